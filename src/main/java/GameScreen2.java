import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends GameScreen implements Runnable
{
    public Image logoImage;
    public Image logoAltImage;
    public static final int screenIds[] = {
        1, 10, 11, 28, 46, 48, 49
    };
    private int menuSlots[] = {
        -1, 119, 130, 120, 45
    };
    private int menuSlotsAlt[] = {
        47, 48, 49, 50, 51, 52
    };
    private final int menuLastIndex;
    private final byte CFG_1 = 1;
    private final byte CFG_2 = 2;
    private final byte CFG_3 = 3;
    private final byte CFG_4 = 4;
    private final byte CFG_8 = 8;
    private final byte CFG_H = 120;
    private final short CFG_LIMIT_B = 135;
    private final short CFG_STEP_A = 10;
    private final short CFG_MAX_A = 100;
    private final short CFG_MAX_B = 30;
    private final short CFG_ZERO = 0;
    private final short CFG_1B = 1;
    private final short CFG_2B = 2;
    private final short CFG_3B = 3;
    private final short CFG_4B = 4;
    private final short CFG_FIVE = 5;
    private final byte stepCosts[] = {
        10, 10, 1, 1, 1
    };
    private final byte CFG_1C = 1;
    private final byte CFG_TEN = 10;
    private final byte CFG_TENB = 10;
    private final byte CFG_1D = 1;
    private final byte CFG_1E = 1;
    private final int TICK_LIMIT = 1000;
    private final byte CFG_SIXTEEN = 16;
    private final byte CFG_SEVENTEEN = 17;
    private final byte CFG_EIGHTA = 8;
    private final byte CFG_SIXTY_SIX = 66;
    private final byte CFG_NINE = 9;
    private final byte CFG_3C = 3;
    private final byte CFG_NINETY_SEVEN = 97;
    private final byte CFG_THIRTY = 30;
    private final byte CFG_THIRTEEN = 13;
    private final byte CFG_FIFTEEN = 15;
    private final int COLOR_RED_A = 16716800;
    private final int COLOR_BLUE_A = 10420226;
    private final int COLOR_DARK = 1210853;
    private final int COLOR_RED_B = 16716800;
    private final int COLOR_GREEN = 15765006;
    private final int COLOR_CREAM = 16763674;
    private final short WIDTH_A = 70;
    private final short WIDTH_B = 90;
    private final int COLOR_GREY = 14053381;
    private final int COLOR_PLUM_A = 16255;
    private final int COLOR_PLUM_B = 19085;
    private final int COLOR_PLUM_C = 22693;
    private final int COLOR_PLUM_D = 26553;
    private final int COLOR_ROW_A = 7933952;
    private final int COLOR_ROW_B = 9244416;
    private final int COLOR_ROW_C = 10817280;
    private final int COLOR_ROW_D = 12127744;
    private final int COLOR_BLACK = 0;
    private final byte CFG_X = 104;
    private final byte CFG_Y = 28;
    private final byte CFG_Z = 81;
    private final byte CFG_AA = 12;
    private final byte CFG_B = 21;
    private final byte CFG_C = 85;
    private final byte CFG_D = 60;
    private final byte CFG_E = 3;
    private final byte CFG_F = 3;
    private final byte CFG_G = 19;
    private final byte CFG_H2 = 19;
    private final int CFG_W160 = 160;
    private final byte CFG_I = 3;
    private final byte CFG_J = 10;
    private final short CFG_M100 = 100;
    private final short CFG_N500  = 500;
    private final short lapNames[] = {
        25, 24, 23, 27, 26
    };
    private final short menuIds[] = {
        74, 75, 76, 77, 78, 79
    };
    private final short trackIds[] = {
        35, 37, 45, 43, 33, 41, 31, 49, 47, 39, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27
    };
    private final short CFG_O28 = 28;
    private final short CFG_P43 = 43;
    private final short CFG_Q120 = 120;
    private final short CFG_R100 = 100;
    private final short arenaImageIds[] = {
        8, 9, 10, 11, 12
    };
    private final short arenaNameIds[] = {
        148, 149, 150, 151, 152
    };
    public final byte CFG_UA = 0;
    public final byte CFG_UB = 1;
    private SpriteSheet sprites;
    private AnimatedSprite animA;
    private AnimatedSprite animB;
    private AnimatedSprite animC;
    private AnimatedSprite animList[];
    private AnimatedSprite gloveAnims[];
    private int selectedIndex;
    private int roundIndex;
    private int roundBase;
    private int leagueTitleId;
    private int leagueLabelId;
    private int pendingCommand;
    private int pendingArg;
    private int careerCount;
    private int leftSelect;
    private int rightSelect;
    private int centerSelect;
    private int statIndex;
    public static int pendingScore = 0;
    private int tickCount;
    private boolean portraitLoaded;
    private final byte maxIndex = 9;
    private int roundCount;
    private int roundList[];
    private boolean leftDirty;
    private boolean rightDirty;
    private boolean nameDirty;
    private boolean needsRedraw;
    private int counter;
    private long frameStartMs;
    private int selectTimer;
    private char nameBuffer[];
    private int nameLength;
    private int points[];
    private int startPoints[];
    private int cooldownTimer;
    private int holdTimer;
    private int heldMask;
    private boolean holdActive;
    private int stepBuffer[];
    private StringBuffer textBuf;
    private char alphabet[];
    private int paletteA[];
    private int paletteB[];

    public GameScreen2(GameHost canvas, SpriteSheet sprites)
    {
        super(canvas);
        System.gc();
        this.sprites = sprites;
        selectedIndex = 0;
        statIndex = 0;
        leftDirty = false;
        rightDirty = false;
        nameDirty = false;
        needsRedraw = true;
        tickCount = 0;
        stepBuffer = new int[3];
        textBuf = new StringBuffer();
        careerCount = 0;
        leftSelect = 0;
        rightSelect = 1;
        centerSelect = 0;
        pendingCommand = -1;
        counter = 0;
        updateRoundBounds();
        selectTimer = 0;
        nameBuffer = new char[11];
        nameLength = 0;
        points = new int[BoxerData.boxerStats[0].length];
        startPoints = new int[BoxerData.boxerStats[0].length];
        alphabet = new char[27];
        for(int i = 0; i < 26; i++)
        {
            alphabet[i] = (char)(65 + i);
        }

        alphabet[26] = ' ';
        menuLastIndex = menuSlots.length - 1;
        System.gc();
    }

    protected synchronized void initGame()
    {
        try
        {
            System.gc();
            loadProgress = 1;
            sprites.loadFrames(canvas.sprites, 90);
            sprites.loadFrames(canvas.sprites, 89);
            sprites.loadFrames(canvas.sprites, 92);
            sprites.loadFrames(canvas.sprites, 91);
            sprites.loadFrames(canvas.sprites, 100);
            sprites.loadFrames(canvas.sprites, 88);
            loadProgress = 20;
            if(canvas.isPaused())
                return;
            animA = sprites.createCursor();
            animA.play(88, true, true);
            animB = sprites.createCursor();
            animB.play(88, true, true);
            animC = sprites.createCursor();
            animC.play(88, true, true);
            loadProgress = 30;
            loadProgress = 50;
            loadProgress = 60;
            if(canvas.isPaused())
                return;
            int colorsA[] = {
                92, 43, 84, 75
            };
            int colorsB[] = {
                77, 53, 99, 94
            };
            paletteA = colorsA;
            paletteB = colorsB;
            loadProgress = 70;
            if(canvas.isPaused())
                return;
            updateCareerEntry();
            loadProgress = 80;
            int count = 10;
            animList = new AnimatedSprite[count];
            for(int i = 0; i < count; i++)
            {
                animList[i] = sprites.createCursor();
                if(i % 2 == 0)
                    animList[i].play(90, true, true);
                else
                    animList[i].play(92, true, true);
            }

            loadProgress = 90;
            if(canvas.isPaused())
                return;
            gloveAnims = new AnimatedSprite[2];
            gloveAnims[0] = sprites.createCursor();
            gloveAnims[0].play(90, true, true);
            gloveAnims[1] = sprites.createCursor();
            gloveAnims[1].play(92, true, true);
            canvas.loadStep = 0;
            portraitLoaded = false;
            frameStartMs = System.currentTimeMillis();
            screenId = -1;
            loadProgress = 100;
            loaded = true;
            System.gc();
        }
        catch(Exception _ex)
        {
        }
    }

    public void updateCareerEntry()
    {
        if(canvas.careerMode)
        {
            int entryId = 122;
            if(canvas.careerActive)
                entryId = 118;
            if(!canvas.careerDone)
                entryId = 123;
            if(entryId == 118)
            {
                updateRoundBounds();
                loadRoundList();
                for(int i = 0; i < roundList.length; i++)
                    if(roundList[i] == canvas.careerIndex)
                        roundIndex = i;
                applySelection();
            }
            if(canvas.careerMode)
                careerCount = canvas.careerPosition;
            menuSlots[0] = entryId;
        }
    }

    public void exitIfIdle()
    {
        if(loaded)
        {
            boolean isIdle = true;
            for(int i = 0; isIdle && i < screenIds.length; i++)
                if(screenId == screenIds[i])
                    isIdle = false;

            if(isIdle)
                canvas.openMenu();
        }
    }

    public void resetFrameTimer()
    {
        needsRedraw = true;
        frameStartMs = System.currentTimeMillis();
    }

    public synchronized void release()
    {
        System.gc();
        gloveAnims[1] = null;
        gloveAnims[0] = null;
        gloveAnims = null;
        for(int i = 0; i < animList.length; i++)
            animList[i] = null;

        animList = null;
        animC = null;
        animB = null;
        animA = null;
        sprites.releaseFrameImages(88);
        sprites.releaseFrameImages(100);
        sprites.releaseFrameImages(91);
        sprites.releaseFrameImages(92);
        sprites.releaseFrameImages(89);
        sprites.releaseFrameImages(90);
        canvas.releaseScreenImages();
        canvas.setMode(1);
        System.gc();
    }

    public void paintScreen(Graphics g)
    {
        switch(screenId)
        {
        default:
            break;

        case 1: // '\001'
            paintTitle(g);
            break;

        case 7: // '\007'
        case 8: // '\b'
            paintBoxerSelect(g);
            break;

        case 9: // '\t'
            paintArenaSelect(g);
            break;

        case 10: // '\n'
            if(needsRedraw && tickCount < 1)
                paintIntro(g);
            break;

        case 13: // '\r'
        case 20: // '\024'
            paintMainMenu(g);
            break;

        case 16: // '\020'
        case 17: // '\021'
        case 19: // '\023'
        case 44:
            paintTrainingMenu(g);
            break;

        case 18: // '\022'
            if(needsRedraw)
                paintRecord(g);
            break;

        case 23: // '\027'
            paintDetails(g);
            break;

        case 45: // '-'
            paintRanking(g);
            break;

        case 46: // '.'
            paintSplash(g);
            break;

        case 48: // '0'
            if(needsRedraw)
            {
                needsRedraw = false;
                int scrW = canvas.getWidth();
                int scrH = canvas.getHeight();
                g.setColor(0xffffff);
                g.fillRect(-32, -50, scrW, scrH);
                g.drawImage(logoImage, (scrW - logoImage.getWidth()) / 2 - 32, (scrH - logoImage.getHeight()) / 2 - 50, 0);
            }
            break;

        case 49: // '1'
            if(needsRedraw)
            {
                needsRedraw = false;
                int scrW = canvas.getWidth();
                int scrH = canvas.getHeight();
                g.setColor(0xffffff);
                g.fillRect(-32, -50, scrW, scrH);
                g.drawImage(logoAltImage, (scrW - logoAltImage.getWidth()) / 2 - 32, (scrH - logoAltImage.getHeight()) / 2 - 50, 0);
            }
            break;
        }
    }

    private void paintSplash(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            g.setColor(0xffffff);
            g.fillRect(-32, -50, 240, 320);
            sprites.drawFrame(g, 75, 0, 176 >> 1, 220 >> 1, false, false);
        }
    }

    private void paintTitle(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            sprites.drawFrame(g, 18, 0, -32, -50, false, false);
            sprites.drawFrame(g, 79, 0, -32, -50, false, false);
            sprites.drawFrame(g, 136, 0, -32, -50, false, false);
        }
    }

    private void paintIntro(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            int centerX = 176 >> 1;
            int bottomY = 220 - sprites.getPartHeight(134, 0) - 4;
            drawBackdrop(g);
            canvas.drawSprite(g, 153, canvas.getSmallMenu(), centerX, 0, 17);
            g.setColor(15765006);
            g.drawRect(8, 15, 167, 17);
            g.drawRect(0, 155, 167, 17);
            g.setColor(26553);
            g.fillRect(8, 16, 168, 16);
            g.setColor(12127744);
            g.fillRect(0, 156, 168, 16);
            String leftName = canvas.isModeOne() ? canvas.selectedName : BoxerData.boxerNames[leftSelect][1];
            String rightName = canvas.isModeOne() ? BoxerData.boxerNames[roundList[roundIndex]][1] : BoxerData.boxerNames[rightSelect][1];
            if(!canvas.isModeOne())
            {
                sprites.drawFrame(g, trackIds[leftSelect], 0, 9, 33, false, false);
                sprites.drawFrame(g, trackIds[rightSelect], 0, 167 - sprites.getPartWidth(trackIds[rightSelect], 0), 155 - sprites.getPartHeight(trackIds[rightSelect], 0), false, true);
            } else
            {
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipW = g.getClipWidth();
                int oldClipH = g.getClipHeight();
                g.setClip(9, 33, 70, 90);
                sprites.drawFrame(g, 22, 0, 9, 33, false, false);
                g.setClip(97, 65, 70, 89);
                sprites.drawFrame(g, trackIds[roundList[roundIndex]], 0, 167 - sprites.getPartWidth(trackIds[roundList[roundIndex]], 0), 165 - sprites.getPartHeight(trackIds[roundList[roundIndex]], 0), false, true);
                g.setClip(-32, -50, 240, 320);
            }
            g.setColor(15765006);
            g.drawRect(8, 32, 72, 92);
            g.drawRect(95, 63, 72, 92);
            sprites.drawFrame(g, 152, 0, centerX, 94, false, false);
        }
        tickCount++;
    }

    private void paintBoxerSelect(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            int centerX = 176 >> 1;
            int clip[] = {
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
            };
            BitmapFont font = canvas.getSmallMenu();
            drawBackdrop(g);
            // portrait frames and the dark area under the stats
            g.setColor(0);
            g.drawRect(9, 26, 70, 117);
            g.drawRect(97, 26, 70, 117);
            g.fillRect(9, 138, 71, 100);
            g.fillRect(93, 138, 75, 100);
            if(!leftDirty)
            {
                sprites.loadFrames(canvas.sprites, trackIds[leftSelect]);
                leftDirty = true;
            }
            try
            {
                g.setClip(10, 27, 69, 88);
                sprites.drawFrame(g, trackIds[leftSelect], 0, 9, 26, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                leftDirty = false;
            }
            if(!rightDirty)
            {
                sprites.loadFrames(canvas.sprites, trackIds[rightSelect]);
                rightDirty = true;
            }
            try
            {
                g.setClip(98, 27, 69, 88);
                sprites.drawFrame(g, trackIds[rightSelect], 0, 97, 26, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                rightDirty = false;
            }
            g.setClip(-32, -50, 240, 320);
            g.setColor(16716800);
            g.drawRect(5, 118, 74, 27);
            g.drawRect(93, 118, 74, 27);
            g.setColor(10420226);
            g.fillRect(6, 119, 73, 26);
            g.fillRect(94, 119, 73, 26);
            String leftNames[] = BoxerData.boxerNames[leftSelect];
            font.drawText(g, leftNames[0], 11, 120, 20);
            font.drawText(g, leftNames[1], 11, 120, 20);
            String rightNames[] = BoxerData.boxerNames[rightSelect];
            font.drawText(g, rightNames[0], 99, 120, 20);
            font.drawText(g, rightNames[1], 99, 120, 20);
            textBuf.setLength(0);
            for(int i = 0; i < 2; i++)
            {
                int stats[] = BoxerData.boxerStats[i == 0 ? leftSelect : rightSelect];
                int labelX = i == 0 ? 11 : 99;
                int valueX = i == 0 ? 78 : 166;
                for(int j = 0; j < GameHost.statLabelIds.length; j++)
                {
                    canvas.drawSprite(g, GameHost.statLabelIds[j], font, labelX - 5, 140 + j * 17 + 7, 20);
                    switch(j)
                    {
                    case 0: // '\0'
                        textBuf.append(stats[2]);
                        break;

                    case 1: // '\001'
                        textBuf.append(stats[1] * 410 >> 12);
                        break;

                    case 2: // '\002'
                        textBuf.append(stats[0] * 410 >> 12);
                        break;

                    case 3: // '\003'
                        textBuf.append(stats[4]);
                        break;

                    case 4: // '\004'
                        textBuf.append(stats[3]);
                        break;
                    }
                    font.drawText(g, textBuf.toString(), valueX - 20, 140 + j * 17 + 7, 24);
                    textBuf.setLength(0);
                }

            }

            int hintId = 131;
            int activeX = 7;
            int otherX = 95;
            if(screenId == 8)
            {
                activeX = 95;
                otherX = 7;
                hintId = 132;
            }
            canvas.drawSprite(g, hintId, canvas.menuThree, 12, -2, 20);
            drawFrame(g, activeX - 4, 24, 79, 94);
            drawFrame(g, activeX - 4, 116, 79, 124);
            g.setColor(5851144);
            g.drawRect(otherX - 4, 24, 78, 215);
            g.drawRect(otherX + 1 - 4, 25, 76, 213);
            g.fillRect(otherX + 2 - 4, 116, 75, 2);
            sprites.drawFrame(g, 152, 0, centerX, 82, false, false);
        }
        int leftArrowX = -3;
        int rightArrowX = 82;
        int arrowY = 154;
        if(screenId == 8)
        {
            leftArrowX = 85;
            rightArrowX = 170;
        }
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    private void paintArenaSelect(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            int panelX = 13;
            int panelY = 34;
            int panelW = 150;
            int panelH = 134;
            drawBackdrop(g);
            canvas.drawSprite(g, 133, canvas.menuThree, 176 >> 1, 17, 17);
            if(!nameDirty)
            {
                sprites.loadFrames(canvas.sprites, arenaImageIds[centerSelect]);
                nameDirty = true;
            }
            sprites.drawFrame(g, arenaImageIds[centerSelect], 0, 28, 43, false, false);
            g.setColor(0);
            g.drawRect(28, 43, 119, 99);
            canvas.drawSprite(g, arenaNameIds[centerSelect], canvas.menuThree, (176 >> 1) - 40, 149, 17);
            drawFrame(g, panelX, panelY, panelW, panelH);
        }
        int leftArrowX = 19;
        int rightArrowX = 151;
        int arrowY = 150;
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    private void paintMainMenu(Graphics g)
    {
        int topY = 43;
        int textX = 95;
        int rowHalf = sprites.getPartHeight(100, 0) >> 1;
        int rowStep = sprites.getPartHeight(100, 0);
        needsRedraw = false;
        drawBackdrop(g);
        canvas.drawSprite(g, 129, canvas.menuThree, 16, 17, 20);
        int clip[] = {
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        };
        g.setClip(19, 46, 59, 95);
        sprites.drawFrame(g, 22, 0, 12, 43, false, false);
        g.setClip(-32, -50, 240, 320);
        sprites.drawFrame(g, 51, 0, 0, -16, false, false);
        g.setColor(11294030);
        g.drawLine(19, 43, 77, 43);
        g.drawLine(19, 141, 77, 141);
        g.setColor(6030083);
        g.drawLine(19, 44, 77, 44);
        g.drawLine(19, 142, 77, 142);
        g.setColor(3017995);
        g.drawLine(19, 45, 77, 45);
        g.drawLine(19, 143, 77, 143);
        g.setColor(14053381);
        g.drawRect(92, 120, 92, 38);
        g.setColor(0);
        g.fillRect(93, 121, 91, 37);
        int hintY = 124;
        textBuf.setLength(0);
        String txt = canvas.getText(64);
        textBuf.append(txt).append(canvas.separator).append("");
        textBuf.setLength(0);
        canvas.drawSprite(g, leagueLabelId, canvas.getSmallMenu(), textX, 122, 20);
        canvas.getSmallMenu().drawText(g, (new StringBuffer()).append(canvas.getText(43)).append(" ").append(canvas.careerRank - roundBase).toString(), textX, 119, 20);
        canvas.drawBar(g, 16, 165, 153, 23, 4, 4);
        canvas.menuThree.drawText(g, canvas.selectedName, 72, 171, 17);
        int cursorY = topY + selectedIndex * rowStep + 3 - 15;
        canvas.drawGlyph(g, 94, cursorY, 176 - 92 + 50, 0);
        for(int i = 0; i < menuSlots.length; i++)
            if(menuSlots[i] >= 0)
                canvas.drawSprite(g, menuSlots[i], canvas.getSmallMenu(), textX, topY + rowStep * i + rowHalf - 20, 6);

        if(screenId == 20)
            canvas.drawHint(g, '\001', 160, 120, (int[])null, 0, hintY);
    }

    private void paintTrainingMenu(Graphics g)
    {
        int pointsY = 49 + (9 + canvas.getSmallMenu().getCellWidth() >> 1);
        needsRedraw = false;
        drawBackdrop(g);
        int titleId = -1;
        switch(screenId)
        {
        case 16: // '\020'
        case 17: // '\021'
        case 44:
            titleId = 127;
            break;

        case 19: // '\023'
            titleId = 130;
            break;
        }
        canvas.drawSprite(g, titleId, canvas.menuThree, 16, 0, 20);
        int clip[] = {
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
        };
        g.setClip(-3, 45, 67, 97);
        sprites.drawFrame(g, 22, 0, -5, 45, false, false);
        g.setColor(14053381);
        g.drawRect(-3, 45, 66, 96);
        g.setColor(0);
        g.drawRect(-2, 46, 64, 94);
        g.setClip(-32, -50, 240, 320);
        int rowTop;
        if(screenId != 16 && screenId != 17 && screenId != 44)
        {
            rowTop = 59;
        } else
        {
            g.drawLine(68, 46, 157, 46);
            g.setColor(0);
            g.drawLine(68, 68, 157, 68);
            g.setColor(14053381);
            canvas.drawSprite(g, 40, canvas.getSmallMenu(), 70, 28, 20);
            canvas.drawSprite(g, 41, canvas.getSmallMenu(), 110, 28, 20);
            textBuf.setLength(0);
            textBuf.append(pendingScore);
            canvas.getSmallMenu().drawText(g, textBuf.toString(), 150, pointsY - 10, 10);
            textBuf.setLength(0);
            canvas.drawGlyph(g, 67, 72 + statIndex * 17 + 10, 110, 0);
            rowTop = 72;
        }
        int shownPoints[] = {
            points[0] * 410 >> 12, points[1] * 410 >> 12, points[2], points[3], points[4]
        };
        int currentStats[] = {
            canvas.boxerStats[0] * 410 >> 12, canvas.boxerStats[1] * 410 >> 12, canvas.boxerStats[2], canvas.boxerStats[3], canvas.boxerStats[4]
        };
        int leftArrowX = 135;
        int animOffset = -(sprites.getPartHeight(90, 0) >> 1);
        for(int i = 0; i < 5; i++)
        {
            int rowY = rowTop + i * 17 + 8;
            g.setColor(0xffffff);
            canvas.drawSprite(g, lapNames[i], canvas.getSmallMenu(), 70, rowY, 6);
            textBuf.setLength(0);
            if(screenId != 16 && screenId != 17 && screenId != 44)
                textBuf.append(currentStats[i]).append(canvas.getText(62));
            else
                textBuf.append(shownPoints[i]).append(canvas.getText(62));
            canvas.getSmallMenu().drawText(g, textBuf.toString(), 146, rowY, 10);
            textBuf.setLength(0);
            if(screenId == 16 || screenId == 17 || screenId == 44)
            {
                animList[2 * i].draw(g, leftArrowX, rowY + animOffset + 5);
                animList[2 * i + 1].draw(g, 176, rowY + animOffset + 5);
            }
        }

        if(screenId == 17)
            canvas.drawHint(g, '\001', 160, 22, (int[])null, 0, 42);
    }

    public void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(15765006);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(16763674);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private void paintRecord(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            drawBackdrop(g);
            g.setColor(0xffffff);
            canvas.drawSprite(g, 59, canvas.getSmallMenu(), 100, 15, 17);
            canvas.drawSprite(g, 60, canvas.getSmallMenu(), 125, 15, 17);
            canvas.drawSprite(g, 61, canvas.getSmallMenu(), 159, 15, 24);
            textBuf.setLength(0);
            int pad = 14;
            int startY = 32;
            int step = 17;
            for(int i = 0; i < 6; i++)
            {
                g.setColor(0xffffff);
                int y = startY + i * step;
                canvas.drawSprite(g, menuIds[i], canvas.getOpponentMenu(), pad, y, 20);
                textBuf.setLength(0);
                textBuf.append(statValue(i, 0));
                canvas.getOpponentMenu().drawText(g, textBuf.toString(), 100, y, 17);
                textBuf.setLength(0);
                textBuf.append(statValue(i, 1));
                canvas.getOpponentMenu().drawText(g, textBuf.toString(), 125, y, 17);
                textBuf.setLength(0);
                textBuf.append(statValue(i, 4)).append(canvas.getText(62));
                canvas.getOpponentMenu().drawText(g, textBuf.toString(), 159, y, 24);
            }

            g.setColor(12682593);
            g.fillRect(9, 134, 162, 2);
            g.setColor(0xffffff);
            int listY = 144;
            canvas.drawSprite(g, 92, canvas.getOpponentMenu(), pad, listY + 4, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.matchesPlayed);
            canvas.getOpponentMenu().drawText(g, textBuf.toString(), 157, listY + 4, 24);
            listY += step;
            canvas.drawSprite(g, 93, canvas.getOpponentMenu(), pad, listY, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.matchesWon);
            canvas.getOpponentMenu().drawText(g, textBuf.toString(), 157, listY, 24);
            listY += step;
            int summaryY = 209;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(69)).append(canvas.highScore);
            canvas.menuThree.drawText(g, textBuf.toString(), pad, summaryY, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.getText(70)).append(canvas.totalScore);
            canvas.menuThree.drawText(g, textBuf.toString(), 127, summaryY, 24);
            textBuf.setLength(0);
        }
    }

    private void paintDetails(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            BitmapFont font = canvas.getSmallMenu();
            drawBackdrop(g);
            canvas.drawSprite(g, 122, canvas.menuThree, 16, 17, 20);
            canvas.drawGlyph(g, 13, 108, 102, 0);
            int idX = 39;
            int idY = 112;
            textBuf.setLength(0);
            textBuf.append(roundIndex + 1).append(zhSuffix).append(roundList.length);
            font.drawText(g, textBuf.toString(), idX, idY, 20);
            int clip[] = {
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
            };
            if(!leftDirty)
            {
                if(roundList[roundIndex] > 9)
                    loadOpponentPortrait(false);
                else
                    sprites.loadFrames(canvas.sprites, trackIds[roundList[roundIndex]]);
                leftDirty = true;
            }
            try
            {
                if(canvas.careerRank - roundBase == 2 && roundList[roundIndex] == roundBase)
                {
                    canvas.menuTwo.drawText(g, canvas.getText(44), 46, 94, 17);
                } else
                {
                    String sep = " ";
                    if(GameHost.localeIndex == 2)
                        sep = "";
                    canvas.menuTwo.drawText(g, (new StringBuffer()).append(canvas.getText(43)).append(sep).append(roundList[roundIndex] - roundBase + 1).toString(), 46, 94, 17);
                }
                g.setClip(17, 38, 59, 54);
                sprites.drawFrame(g, trackIds[roundList[roundIndex]], 0, 11, 37, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                leftDirty = false;
            }
            g.setClip(-32, -50, 240, 320);
            int opponentId = roundList[roundIndex];
            int stats[] = new int[BoxerData.boxerStats[0].length];
            System.arraycopy(BoxerData.boxerStats[opponentId], 0, stats, 0, stats.length);
            stats[1] = stats[1] * 410 >> 12;
            stats[0] = stats[0] * 410 >> 12;
            if(canvas.careerType == 2 || canvas.careerType == 3)
            {
                for(int i = stats.length - 1; i >= 0; i--)
                {
                    stats[i] += 10;
                    if(stats[i] > 100)
                        stats[i] = 100;
                }
            }
            canvas.menuThree.drawText(g, BoxerData.boxerNames[opponentId][0], 92, 36, 20);
            canvas.menuThree.drawText(g, BoxerData.boxerNames[opponentId][1], 92, 53, 20);
            int listY = 68;
            String lines[] = new String[5];
            textBuf.setLength(0);
            lines[0] = textBuf.append(stats[0]).append(canvas.getText(62)).toString();
            textBuf.setLength(0);
            lines[1] = textBuf.append(stats[1]).append(canvas.getText(62)).toString();
            textBuf.setLength(0);
            lines[2] = textBuf.append(stats[2]).append(canvas.getText(62)).toString();
            textBuf.setLength(0);
            lines[3] = textBuf.append(stats[3]).append(canvas.getText(62)).toString();
            textBuf.setLength(0);
            lines[4] = textBuf.append(stats[4]).append(canvas.getText(62)).toString();
            for(int i = 0; i < lines.length; i++)
            {
                int y = listY + i * 17;
                canvas.drawSprite(g, lapNames[i], font, 108, y, 20);
                font.drawText(g, lines[i], 160, y, 24);
            }

            int infoY = 137;
            drawFrame(g, 3, infoY - 8 + 40, 177, 46);
            int arena = opponentId % 5;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(54)).append(canvas.getText(arenaNameIds[arena]));
            font.drawText(g, textBuf.toString(), 10, infoY + 40, 20);
            infoY += 17;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(55)).append(canvas.getOpponentIndex());
            font.drawText(g, textBuf.toString(), 10, infoY + 40, 20);
            infoY += 17;
            textBuf.setLength(0);
            String txt = canvas.getText(56);
            String suffix = "";
            if(GameHost.localeIndex == 2)
            {
                suffix = txt.substring(txt.length() - 1);
                txt = txt.substring(0, txt.length() - 1);
            }
            textBuf.append(txt).append(scoreValue(roundList[roundIndex])).append(suffix);
            textBuf.setLength(0);
        }
        int leftArrowX = 18;
        int rightArrowX = 28;
        int arrowY = 111;
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    private void paintRanking(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            BitmapFont smallFont = canvas.getSmallMenu();
            BitmapFont font = canvas.getOpponentMenu();
            drawBackdrop(g);
            canvas.drawSprite(g, 45, canvas.menuThree, 6, 7, 20);
            canvas.drawSprite(g, leagueTitleId, smallFont, 6, 21, 20);
            int maxRows = 24;
            int rank = canvas.careerRank;
            int tableH = 180;
            int tableX = 15;
            int tableY = 40;
            int tableW = 176 - 30 + 20;
            int firstRowY = 43;
            int numberColX = 30;
            int midX = tableX + (tableW >> 1);
            int secondColX = midX + 15;
            int rowH = 17;
            g.setColor(6834487);
            g.fillRect(tableX, tableY, tableW, tableH);
            g.setColor(2957336);
            for(int i = 0; i < 6; i++)
                g.fillRect(tableX, tableY + i * 2 * rowH + rowH, tableW, rowH);

            g.setColor(12682593);
            g.drawRect(tableX, tableY, tableW, tableH);
            g.drawLine(numberColX, tableY, numberColX, 219);
            g.drawLine(midX, tableY, midX, 219);
            g.drawLine(secondColX, tableY, secondColX, 219);
            String names[] = new String[roundCount + 1];
            for(int i = 0; i < names.length; i++)
                if(i + 1 < rank - roundBase)
                    names[i] = BoxerData.boxerNames[i + roundBase][1];
                else
                if(i + 1 == rank - roundBase)
                    names[i] = canvas.selectedName;
                else
                    names[i] = BoxerData.boxerNames[(i - 1) + roundBase][1];

            int xPos = numberColX;
            int rowY = firstRowY;
            int listCount = maxRows < names.length ? maxRows : names.length;
            for(int i = 0; i < listCount; i++)
            {
                font.drawText(g, Integer.toString(i + 1), xPos - 7, rowY, 24);
                font.drawText(g, names[i], xPos + 2, rowY, 20);
                rowY += rowH;
                if(i == 11)
                {
                    xPos = secondColX;
                    rowY = firstRowY;
                }
            }

        }
    }

    public void setScreen(int screen)
    {
        System.gc();
        needsRedraw = true;
        switch(screen)
        {
        case 1: // '\001'
            loadTitleImages();
            prepareTitle();
            break;

        case 7: // '\007'
        case 8: // '\b'
            loadSelectImages();
            prepareBoxerSelect(screen);
            break;

        case 9: // '\t'
            prepareArenaSelect();
            break;

        case 10: // '\n'
            loadIntroImages();
            prepareIntro(screen);
            break;

        case 11: // '\013'
        case 28: // '\034'
            leaveScreen();
            return;

        case 13: // '\r'
            if(!canvas.careerMode)
            {
                if(screenId == 16)
                    canvas.openMenu();
                else
                    setScreen(16);
                return;
            }
            loadMenuImages();
            prepareMenu();
            break;

        case 16: // '\020'
            loadTrainingImages();
            prepareCreation();
            break;

        case 17: // '\021'
            prepareSetupConfirm();
            break;

        case 18: // '\022'
            loadRecordImages();
            prepareRecord();
            break;

        case 19: // '\023'
            loadTrainingImages();
            prepareStats();
            break;

        case 20: // '\024'
            prepareResetConfirm();
            break;

        case 23: // '\027'
            prepareDetails();
            break;

        case 44:
            loadTrainingImages();
            prepareUpgrade();
            break;

        case 45: // '-'
            prepareRanking();
            break;

        case 46: // '.'
            loadSplashImages();
            prepareSplash();
            break;

        case 48: // '0'
            try
            {
                logoImage = Image.createImage("/logo_0.png");
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            break;

        case 49: // '1'
            try
            {
                if(BoxingMIDlet.freeEdition)
                    logoAltImage = Image.createImage("/logo_1_sina.png");
                else if (BoxingMIDlet.enabled)
                    logoAltImage = Image.createImage("/logo_1_sina_mbox.png");
                else
                    logoAltImage = Image.createImage("/logo_1.png");
            }
            catch(IOException e1)
            {
                e1.printStackTrace();
            }
            break;
        }
        screenId = screen;
        stateTimer = 0L;
        needsRedraw = true;
        canvas.refreshSoftKeys();
        canvas.clearKeyState();
        System.gc();
    }

    private void loadMenuImages()
    {
        sprites.loadFrames(canvas.sprites, 18);
        sprites.loadFrames(canvas.sprites, 51);
        loadPlayerPortrait();
    }

    private void loadSplashImages()
    {
        sprites.loadFrames(canvas.sprites, 75);
    }

    private void loadTitleImages()
    {
        sprites.loadFrames(canvas.sprites, 18);
        sprites.loadFrames(canvas.sprites, 79);
        sprites.loadFrames(canvas.sprites, 136);
    }

    private void loadSelectImages()
    {
        sprites.loadFrames(canvas.sprites, 152);
        sprites.loadFrames(canvas.sprites, 18);
    }

    private void loadIntroImages()
    {
        sprites.loadFrames(canvas.sprites, 18);
        sprites.loadFrames(canvas.sprites, 152);
        int activeIndex = 0;
        if(canvas.isModeOne())
        {
            loadPlayerPortrait();
            activeIndex = roundList[roundIndex];
            applySelection();
        } else
        {
            unloadPlayerPortrait();
            sprites.loadFrames(canvas.sprites, trackIds[leftSelect]);
            activeIndex = rightSelect;
            setSelection(leftSelect, rightSelect, centerSelect);
        }
        if(activeIndex > 9)
        {
            loadOpponentPortrait(true);
        } else
        {
            sprites.setUseAlt(true);
            sprites.loadFrames(canvas.sprites, trackIds[activeIndex]);
        }
    }

    private void loadTrainingImages()
    {
        loadPlayerPortrait();
        sprites.loadFrames(canvas.sprites, 18);
    }

    private void loadRecordImages()
    {
        sprites.loadFrames(canvas.sprites, 77);
    }

    private void leaveScreen()
    {
        canvas.pendingScreen = 174;
        if(pendingCommand != -1)
        {
            canvas.goToScreenArg(pendingArg, pendingCommand);
            pendingCommand = -1;
        } else
        {
            canvas.goToScreen(pendingArg);
        }
    }

    private void prepareUpgrade()
    {
        statIndex = 0;
        pendingScore = 10;
        for(int i = 0; i < points.length; i++)
        {
            startPoints[i] = canvas.boxerStats[i];
            points[i] = startPoints[i];
        }

        canvas.setSoftKeys(-1, 64);
    }

    private void prepareSplash()
    {
    }

    private void prepareTitle()
    {
        canvas.setSoftKeys(-1, 256);
    }

    private void prepareBoxerSelect(int target)
    {
        canvas.prepareTransition();
        if(target != 8 || screenId != 7)
        {
            leftDirty = false;
            rightDirty = false;
        }
        if(target == 7)
            canvas.setSoftKeys(4, 64);
        else
            canvas.setSoftKeys(4, 64);
    }

    private void prepareArenaSelect()
    {
        canvas.prepareTransition();
        nameDirty = false;
        canvas.setSoftKeys(4, 64);
    }

    private void prepareIntro(int nextScreen)
    {
        canvas.setSoftKeys(-1, -1);
        screenId = nextScreen;
        canvas.repaint();
        pendingCommand = -1;
        pendingArg = 1;
    }

    private void updateRoundBounds()
    {
        if(canvas.careerType == 0)
        {
            roundCount = 19 - 14 + 1;
            roundBase = 14;
            leagueTitleId = 157;
            leagueLabelId = 154;
            if(canvas.careerRank > 19 + 2)
                canvas.careerRank = 19 + 2;
        } else
        if(canvas.careerType == 1)
        {
            roundCount = 13 - 0 + 1;
            roundBase = 0;
            leagueTitleId = 158;
            leagueLabelId = 155;
            if(canvas.careerRank > 13 + 2)
                canvas.careerRank = 13 + 2;
        } else
        if(canvas.careerType == 2)
        {
            roundCount = 9 - 0 + 1;
            roundBase = 0;
            leagueTitleId = 159;
            leagueLabelId = 156;
            if(canvas.careerRank > 9 + 2)
                canvas.careerRank = 9 + 2;
        } else
        if(canvas.careerType == 3)
        {
            roundCount = 19 - 0 + 1;
            roundBase = 0;
            leagueTitleId = 159;
            leagueLabelId = 156;
            if(canvas.careerRank > 19 + 2)
                canvas.careerRank = 19 + 2;
        }
    }

    private void prepareMenu()
    {
        updateRoundBounds();
        switch(screenId)
        {
        case 18: // '\022'
            selectedIndex = 1;
            break;

        case 19: // '\023'
            selectedIndex = 2;
            break;

        case 20: // '\024'
            selectedIndex = 3;
            break;

        case 45: // '-'
            selectedIndex = 4;
            break;

        default:
            selectedIndex = 0;
            break;
        }
        canvas.clearOverlay();
        canvas.setSoftKeys(4, 64);
    }

    private void prepareCreation()
    {
        if(screenId == 17)
        {
            canvas.setSoftKeys(2, 64);
        } else
        {
            canvas.saveProgress();
            statIndex = 0;
            pendingScore = 135;
            for(int i = 0; i < points.length; i++)
            {
                startPoints[i] = 0;
                points[i] = 0;
            }

            canvas.setSoftKeys(2048, 64);
        }
    }

    private void prepareSetupConfirm()
    {
        canvas.showDialog(42, canvas.getSmallMenu(), 152);
        canvas.setSoftKeys(16, 32);
    }

    private void prepareRecord()
    {
        canvas.setSoftKeys(1024, 64);
    }

    private void prepareResetConfirm()
    {
        canvas.showDialog(124, canvas.getSmallMenu(), 152);
        canvas.setSoftKeys(16, 32);
    }

    private void prepareRanking()
    {
        canvas.setSoftKeys(1024, 64);
    }

    private void prepareDetails()
    {
        roundIndex = 0;
        unloadPlayerPortrait();
        loadRoundList();
        canvas.setSoftKeys(4, 8);
    }

    private void prepareStats()
    {
        canvas.setSoftKeys(1024, 64);
    }

    private void releaseSplashImages()
    {
        sprites.releaseFrameImages(75);
        System.gc();
    }

    private void releaseTitleImages()
    {
        sprites.releaseFrameImages(136);
        sprites.releaseFrameImages(79);
        System.gc();
    }

    private void releaseRecordImages()
    {
        sprites.releaseFrameImages(77);
        System.gc();
    }

    public void handleKeys(int keys, int action)
    {
        switch(screenId)
        {
        case 1: // '\001'
            handleTitleKeys(keys, action);
            break;

        case 7: // '\007'
        case 8: // '\b'
            handleBoxerKeys(keys, action);
            break;

        case 9: // '\t'
            handleArenaKeys(keys, action);
            break;

        case 13: // '\r'
            handleMenuKeys(keys, action);
            break;

        case 16: // '\020'
        case 44:
            handleTrainingKeys(keys, action);
            break;

        case 17: // '\021'
        case 20: // '\024'
            handleSetupKeys(keys, action);
            break;

        case 18: // '\022'
            handleRecordKeys(keys, action);
            break;

        case 19: // '\023'
            handleStatsKeys(keys, action);
            break;

        case 23: // '\027'
            handleDetailKeys(keys, action);
            break;

        case 45: // '-'
            handleRankingKeys(keys, action);
            break;

        default:
            break;
        }
    }

    private int nextScreenId()
    {
        if(canvas.getPlayMode() == 1)
        {
            if(canvas.careerMode)
                return 13;
            else
                return 16;
        } else
        {
            return 7;
        }
    }

    private void handleTitleKeys(int keys, int action)
    {
        if((keys & 0x1020) > 0 || action == 256)
        {
            if(!Activation.isActivated() && BoxingMIDlet.licensed)
            {
                canvas.midlet.showActivation();
            } else
            {
                releaseTitleImages();
                if(canvas.isModeTwo())
                {
                    canvas.openMenu();
                    canvas.setNextState(20);
                } else
                {
                    setScreen(nextScreenId());
                }
                canvas.consumeKeys(4128);
                canvas.clearKeyState();
            }
        }
    }

    private void handleBoxerKeys(int keys, int action)
    {
        boolean leftChanged = false;
        boolean rightChanged = false;
        int previousSelect = 0;
        if((keys & 0x8010) > 0)
        {
            if(screenId == 7)
            {
                previousSelect = leftSelect;
                leftSelect--;
                if(leftSelect < 0)
                    leftSelect = 9;
                leftChanged = true;
            } else
            if(screenId == 8)
            {
                previousSelect = rightSelect;
                rightSelect--;
                if(rightSelect < 0)
                    rightSelect = 9;
                rightChanged = true;
            }
            gloveAnims[0].play(89, true, false);
            canvas.consumeKeys(32784);
        } else
        if((keys & 0x10040) > 0)
        {
            if(screenId == 7)
            {
                previousSelect = leftSelect;
                leftSelect++;
                if(leftSelect > 9)
                    leftSelect = 0;
                leftChanged = true;
            } else
            if(screenId == 8)
            {
                previousSelect = rightSelect;
                rightSelect++;
                if(rightSelect > 9)
                    rightSelect = 0;
                rightChanged = true;
            }
            gloveAnims[1].play(91, true, false);
            canvas.consumeKeys(65600);
        } else
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            if(screenId == 7)
            {
                canvas.playerSlot = leftSelect;
                setScreen(8);
                canvas.setSoftKeys(4, 64);
            } else
            {
                canvas.opponentSlot = rightSelect;
                setScreen(9);
                leftChanged = true;
                rightChanged = true;
            }
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        } else
        if(action == 8)
        {
            if(screenId == 7)
                canvas.openMenu();
            else
            if(screenId == 8)
                setScreen(7);
            canvas.clearKeyState();
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
        if(screenId == 8 && leftChanged && rightChanged)
        {
            sprites.releaseFrameImages(trackIds[leftSelect]);
            sprites.releaseFrameImages(trackIds[rightSelect]);
            leftDirty = false;
            rightDirty = false;
            System.gc();
        } else
        if(leftChanged)
        {
            if(previousSelect != rightSelect)
            {
                sprites.releaseFrameImages(trackIds[previousSelect]);
                leftDirty = false;
            }
            sprites.loadFrames(canvas.sprites, trackIds[leftSelect]);
            needsRedraw = true;
            System.gc();
        } else
        if(rightChanged)
        {
            if(previousSelect != leftSelect)
            {
                sprites.releaseFrameImages(trackIds[previousSelect]);
                rightDirty = false;
                System.gc();
            }
            sprites.loadFrames(canvas.sprites, trackIds[rightSelect]);
            needsRedraw = true;
            System.gc();
        }
    }

    private void handleArenaKeys(int keys, int action)
    {
        if((keys & 0x8010) > 0)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            centerSelect--;
            if(centerSelect < 0)
                centerSelect = 5 - 1;
            gloveAnims[0].play(89, true, false);
            nameDirty = false;
            needsRedraw = true;
            System.gc();
            canvas.consumeKeys(32784);
        } else
        if((keys & 0x10040) > 0)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            centerSelect++;
            if(centerSelect >= 5)
                centerSelect = 0;
            gloveAnims[1].play(91, true, false);
            nameDirty = false;
            needsRedraw = true;
            System.gc();
            canvas.consumeKeys(65600);
        } else
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            setScreen(10);
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        } else
        if(action == 8)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            setScreen(8);
            canvas.clearKeyState();
            System.gc();
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
    }

    private void handleMenuKeys(int keys, int action)
    {
        if((keys & 0x1020) <= 0 && action != 4)
        {
            if(action == 64 || action == 8)
            {
                canvas.clearKeyState();
                canvas.openMenu();
            } else
            {
                moveCursor(keys);
            }
        } else
        {
            activateItem();
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        }
    }

    private void handleRecordKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            releaseRecordImages();
            setScreen(13);
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
    }

    private void handleDetailKeys(int keys, int action)
    {
        boolean changed = false;
        int previousRound = roundList[roundIndex];
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            if(menuSlots[0] == 122)
                menuSlots[0] = 118;
            applySelection();
            needsRedraw = true;
            sprites.releaseFrameImages(trackIds[previousRound]);
            leftDirty = false;
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
            setScreen(13);
            System.gc();
            return;
        }
        if((keys & 0x8000) > 0 || (keys & 0x10) > 0)
        {
            roundIndex--;
            if(roundIndex < 0)
                roundIndex = roundList.length - 1;
            gloveAnims[0].play(89, true, false);
            changed = true;
            canvas.consumeKeys(32784);
        } else
        if((keys & 0x10000) > 0 || (keys & 0x40) > 0)
        {
            roundIndex++;
            if(roundIndex >= roundList.length)
                roundIndex = 0;
            gloveAnims[1].play(91, true, false);
            changed = true;
            canvas.consumeKeys(65600);
        } else
        if(action == 8)
        {
            needsRedraw = true;
            sprites.releaseFrameImages(trackIds[previousRound]);
            leftDirty = false;
            setScreen(13);
            canvas.clearKeyState();
            System.gc();
            return;
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
        if(changed)
        {
            needsRedraw = true;
            sprites.releaseFrameImages(trackIds[previousRound]);
            leftDirty = false;
            System.gc();
        }
    }

    private void handleStatsKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            setScreen(13);
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
    }

    private void handleRankingKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            setScreen(13);
            canvas.consumeKeys(4128);
            canvas.clearKeyState();
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
    }

    public void moveCursor(int keys)
    {
        if((keys & 0x2004) > 0)
        {
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = menuLastIndex;
            canvas.consumeKeys(8196);
        } else
        if((keys & 0x4100) > 0)
        {
            selectedIndex++;
            if(selectedIndex > menuLastIndex)
                selectedIndex = 0;
            canvas.consumeKeys(16640);
        }
    }

    public void activateItem()
    {
        switch(selectedIndex)
        {
        case 0: // '\0'
            switch(menuSlots[0])
            {
            case 118: // 'v'
                setScreen(10);
                return;

            case 122: // 'z'
                setScreen(23);
                return;

            case 123: // '{'
                setScreen(44);
                return;

            default:
                return;
            }

        case 1: // '\001'
            setScreen(18);
            break;

        case 2: // '\002'
            setScreen(19);
            break;

        case 3: // '\003'
            setScreen(20);
            break;

        case 4: // '\004'
            setScreen(45);
            break;
        }
    }

    public void updateTimers(long delta)
    {
        try
        {
            stateTimer += delta;
            if(holdTimer >= 0)
                holdTimer -= delta;
            cooldownTimer -= delta;
            if(cooldownTimer < 0)
                cooldownTimer = 0;
            switch(screenId)
            {
            case 7: // '\007'
            case 8: // '\b'
                updateBoxerSelect(delta);
                break;

            case 9: // '\t'
                updateArenaSelect(delta);
                break;

            case 10: // '\n'
                updateIntro(delta);
                break;

            case 16: // '\020'
            case 44:
                updateTraining(delta);
                break;

            case 23: // '\027'
                updateDetails(delta);
                break;

            case 46: // '.'
                updateSplash(delta);
                break;

            case 48: // '0'
                if(stateTimer > 3000L)
                {
                    setScreen(49);
                    logoImage = null;
                }
                break;

            case 49: // '1'
                if(stateTimer > 3000L)
                {
                    setScreen(46);
                    logoAltImage = null;
                }
                break;
            }
        }
        catch(Exception e) { }
    }

    private int statValue(int row, int column)
    {
        int attempts = canvas.careerStats[row][1];
        int hits = canvas.careerStats[row][0];
        switch(column)
        {
        default:
            return -1;

        case 0: // '\0'
            return hits;

        case 1: // '\001'
            return attempts;

        case 3: // '\003'
            return attempts - hits;

        case 4: // '\004'
            if(attempts == 0)
                return 0;
            else
                return (hits * 100) / attempts;

        case 5: // '\005'
            if(attempts == 0)
                return 0;
            else
                return ((attempts - hits) * 100) / attempts;
        }
    }

    private void updateSplash(long delta)
    {
        if(stateTimer >= 3000L)
        {
            setScreen(1);
            releaseSplashImages();
        }
    }

    private void updateBoxerSelect(long delta)
    {
        updateArrows(delta);
    }

    private void updateArenaSelect(long delta)
    {
        updateArrows(delta);
    }

    private void updateIntro(long delta)
    {
        if(stateTimer >= 120L)
        {
            pendingCommand = -1;
            pendingArg = 1;
            setScreen(11);
        }
    }

    private void updateDetails(long delta)
    {
        updateArrows(delta);
    }

    private void updateArrows(long delta)
    {
        if(!gloveAnims[0].isFinished())
        {
            gloveAnims[0].play(90, true, true);
            needsRedraw = true;
        }
        if(!gloveAnims[1].isFinished())
        {
            gloveAnims[1].play(92, true, true);
            needsRedraw = true;
        }
        gloveAnims[0].update((int)delta);
        gloveAnims[1].update((int)delta);
    }

    private void updateTraining(long delta)
    {
        for(int i = 0; i < animList.length; i++)
        {
            if(!animList[i].isFinished())
            {
                if(i % 2 == 0)
                    animList[i].play(90, true, true);
                else
                    animList[i].play(92, true, true);
            }
            animList[i].update((int)delta);
        }

        boolean full = true;
        for(int i = 0; i < 5; i++)
            if(points[i] < 100 * stepCosts[i])
                full = false;

        if(full)
            canvas.setSoftKeys(2, 64);
    }

    private void loadRoundList()
    {
        if(canvas.careerType == 3)
        {
            roundList = new int[roundCount];
            for(int i = 0; i < roundList.length; i++)
                roundList[roundList.length - i - 1] = i;

        } else
        if(canvas.careerType != 2)
        {
            Vector targets = new Vector(3);
            for(int i = (canvas.careerRank - roundBase) - 2; i >= 0; i--)
            {
                // the lowest opponent is only offered near the bottom of the ranking
                if(i != 0 || canvas.careerRank - roundBase <= 2)
                    targets.addElement(new Integer(i + roundBase));
                if(targets.size() >= 3)
                    break;
            }
            roundList = new int[targets.size()];
            for(int i = roundList.length - 1; i >= 0; i--)
                roundList[i] = ((Integer)targets.elementAt(i)).intValue();
            targets = null;
        } else
        {
            roundList = new int[1];
            roundList[0] = canvas.careerRank - 2;
        }
    }

    private void applySelection()
    {
        int arena = roundList[roundIndex] % 5;
        canvas.arenaSlot = arena;
        canvas.careerIndex = roundList[roundIndex];
        canvas.opponentSlot = canvas.careerIndex;
        canvas.roundNumber = roundList[roundIndex] + 1;
        canvas.roundPoints = scoreValue(roundList[roundIndex]);
        canvas.careerActive = true;
        canvas.saveProgress();
    }

    private int scoreValue(int roundId)
    {
        if(roundId == 0)
            return 500000;
        if(roundId < 5)
            return 25000;
        if(roundId < 9)
            return 15000;
        if(roundId < 12)
            return 6000;
        else
            return 1000;
    }

    private void handleTrainingKeys(int keys, int action)
    {
        int accelerated = 1;
        if(holdActive)
        {
            if((heldMask & keys) == 0)
                holdActive = false;
            else
            if(holdTimer < 0)
                accelerated = 10;
        }
        int originalFirst = points[statIndex] / stepCosts[statIndex];
        int capFirst = startPoints[statIndex] / stepCosts[statIndex];
        if((keys & 0x8010) > 0)
        {
            AnimatedSprite animation = animList[statIndex << 1];
            boolean consumed = false;
            if(!holdActive || (heldMask & keys) == 0)
            {
                heldMask = keys;
                holdActive = true;
                holdTimer = 500;
            }
            if(cooldownTimer <= 0)
            {
                cooldownTimer = 100;
                if(originalFirst - accelerated < capFirst)
                    accelerated = originalFirst - capFirst;
                if(accelerated > 0 && originalFirst > capFirst)
                {
                    points[statIndex] -= accelerated * stepCosts[statIndex];
                    if(originalFirst < capFirst)
                        points[statIndex] = capFirst;
                    consumed = true;
                    animation.play(89, true, false);
                }
            }
            if(consumed)
            {
                if(screenId == 16)
                {
                    pendingScore += accelerated;
                    if(135 < pendingScore)
                        pendingScore = 135;
                } else
                if(screenId == 44)
                    pendingScore += accelerated;
            }
            if(screenId == 16 && pendingScore > 130)
                canvas.setSoftKeys(2048, 64);
            else
            if(pendingScore > 0)
                canvas.setSoftKeys(-1, 64);
            else
            if(pendingScore <= 0)
                canvas.setSoftKeys(2, 64);
        } else
        if((keys & 0x10040) > 0)
        {
            AnimatedSprite animation = animList[statIndex * 2 + 1];
            boolean consumed = false;
            if(!holdActive || (heldMask & keys) == 0)
            {
                heldMask = keys;
                holdActive = true;
                holdTimer = 500;
            }
            if(cooldownTimer <= 0)
            {
                int cap = screenId == 16 ? 30 : 10;
                cooldownTimer = 100;
                if(screenId == 16)
                {
                    if(originalFirst + accelerated > cap)
                    {
                        int allowed = cap - originalFirst;
                        if(allowed < accelerated)
                            accelerated = allowed;
                    }
                    if(originalFirst + accelerated > 135)
                    {
                        int allowed = 135 - originalFirst;
                        if(allowed < accelerated)
                            accelerated = allowed;
                    }
                    if(accelerated > pendingScore)
                    {
                        int allowed = pendingScore;
                        if(allowed < accelerated)
                            accelerated = allowed;
                    }
                } else
                if(screenId == 44)
                {
                    if(originalFirst + accelerated > 100)
                    {
                        int allowed = 100 - originalFirst;
                        if(allowed < accelerated)
                            accelerated = allowed;
                    }
                    if(accelerated > pendingScore)
                    {
                        int allowed = pendingScore;
                        if(allowed < accelerated)
                            accelerated = allowed;
                    }
                }
                if(accelerated > 0 && 0 < pendingScore)
                {
                    int allowed = screenId == 16 ? 30 * stepCosts[statIndex] - originalFirst : 10 * stepCosts[statIndex];
                    if(allowed > 0)
                    {
                        points[statIndex] += accelerated * stepCosts[statIndex];
                        if(allowed < 0)
                            points[statIndex] = cap * stepCosts[statIndex] + capFirst;
                        consumed = true;
                        animation.play(91, true, false);
                    }
                }
                if(consumed)
                {
                    pendingScore -= accelerated;
                    if(0 > pendingScore)
                        pendingScore = 0;
                }
            }
            if(screenId == 16 && pendingScore > 130)
                canvas.setSoftKeys(2048, 64);
            else
            if(pendingScore > 0)
                canvas.setSoftKeys(-1, 64);
            else
            if(pendingScore <= 0)
                canvas.setSoftKeys(2, 64);
        } else
        if((keys & 0x2004) > 0)
        {
            statIndex--;
            if(0 > statIndex)
                statIndex = 4;
            canvas.consumeKeys(8196);
        } else
        if((keys & 0x4100) > 0)
        {
            statIndex++;
            if(4 < statIndex)
                statIndex = 0;
            canvas.consumeKeys(16640);
        } else
        if(action == 2 || (canvas.modeA == 2 || canvas.modeB == 2) && (keys & 0x1020) > 0)
        {
            if(screenId == 16)
            {
                setScreen(17);
            } else
            if(screenId == 44)
            {
                for(int i = 0; i < points.length; i++)
                {
                    canvas.boxerStats[i] = points[i];
                }
                if(menuSlots[0] == 123)
                    menuSlots[0] = 122;
                canvas.careerDone = true;
                canvas.saveProgress();
                setScreen(13);
            }
            canvas.clearKeyState();
        } else
        if(screenId == 16 && action == 2048)
        {
            int each = 135 / points.length;
            for(int i = 0; i < points.length; i++)
                points[i] = each * stepCosts[i];

            pendingScore = 135 - each * points.length;
            if(pendingScore > 0)
                canvas.setSoftKeys(-1, 64);
            else
                canvas.setSoftKeys(2, 64);
            canvas.clearKeyState();
        } else
        if(action == 8)
        {
            canvas.clearKeyState();
            setScreen(13);
        } else
        if(action == 64)
        {
            canvas.clearKeyState();
            canvas.openMenu();
        }
    }

    private void handleSetupKeys(int keys, int action)
    {
        if((keys & 0x1020) > 0 || action == 16)
        {
            if(screenId == 17)
            {
                canvas.createPlayer(points[2], points[1], points[0], points[4], points[3], careerCount, BoxerData.getBoxerCount() + 1);
                canvas.careerCharCount = GameHost.playerName.length();
                canvas.selectedName = GameHost.playerName;
                canvas.saveProgress();
                menuSlots[0] = 122;
                setScreen(13);
            } else
            if(screenId == 20)
                setScreen(16);
            canvas.clearKeyState();
            canvas.consumeKeys(4128);
        } else
        if(action == 32 || action == 8)
        {
            switch(screenId)
            {
            case 17: // '\021'
                setScreen(16);
                break;

            case 20: // '\024'
                setScreen(13);
                break;
            }
            canvas.clearKeyState();
            canvas.refreshSoftKeys();
        }
    }

    private void loadPlayerPortrait()
    {
        if(portraitLoaded)
            return;
        sprites.setUseAlt(false);
        int colors[] = {
            1038, 4, 2, 1, 0, 1039, 4, 6, 0, 0, 1040, 0, 0, 0, 0
        };
        sprites.setPalette(colors);
        sprites.loadFrames(canvas.sprites, 22);
        sprites.resetColorOffsets();
        sprites.clearPalette();
        System.gc();
        portraitLoaded = true;
    }

    private void loadOpponentPortrait(boolean useAlt)
    {
        sprites.setUseAlt(useAlt);
        int colors[] = opponentPalette();
        sprites.setPalette(colors);
        sprites.loadFrames(canvas.sprites, trackIds[roundList[roundIndex]]);
        sprites.resetColorOffsets();
        sprites.clearPalette();
    }

    private void unloadPlayerPortrait()
    {
        if(!portraitLoaded)
        {
            return;
        } else
        {
            sprites.releaseFrameImages(22);
            System.gc();
            portraitLoaded = false;
            return;
        }
    }

    int[] opponentPalette()
    {
        int colors[][] = {
            Palettes.boxer0, Palettes.boxer1, Palettes.boxer2, Palettes.boxer3, Palettes.boxer4, Palettes.boxer5, Palettes.boxer6, Palettes.boxer7, Palettes.boxer8, Palettes.boxer9, Palettes.boxer10, Palettes.boxer11, 
            Palettes.boxer12, Palettes.boxer13, Palettes.boxer14, Palettes.boxer15, Palettes.boxer16, Palettes.boxer17, Palettes.boxer18, Palettes.boxer19
        };
        return colors[roundList[roundIndex]];
    }

    public void drawBackdrop(Graphics g)
    {
        sprites.drawFrame(g, 18, 0, -32, -50, false, false);
    }

    public void setSelection(int leftSelect, int rightSelect, int centerSelect)
    {
        this.leftSelect = leftSelect;
        this.rightSelect = rightSelect;
        this.centerSelect = centerSelect;
        canvas.playerSlot = this.leftSelect;
        canvas.opponentSlot = this.rightSelect;
        canvas.arenaSlot = this.centerSelect;
    }

    public void invalidate()
    {
        needsRedraw = true;
    }

    String zhSuffix = "\u7684";
}
