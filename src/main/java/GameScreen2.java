/*
 * Runs the menu and pre-fight screens around the fights: quick-play boxer and arena choice, the
 * intro card, and the career menu, training, record, opponent and ranking screens. An integer
 * state picks which paint, key handler and update routine run. setState loads that screen's sprite
 * frames and resets its fields, sets soft keys, then stores the new state. Most painters draw only
 * when needsRedraw is set; state changes, selection moves and resume set it. Career data lives on
 * the canvas: this code reads rank, division, attributes and record from it, and writes back the
 * chosen opponent, arena and trained attributes before calling saveCareer.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on the inherited fields canvas, state, stateTime, loaded and loadProgress, which are read
 * and assigned here but not declared in this body.
 */
public final class GameScreen2 extends GameScreen implements Runnable
{
    /**
     * Loaded by setState(48) and drawn centred by paint in state 48. update sets it to null once
     * it moves on to state 49.
     */
    public Image logoImage;
    /**
     * Chosen by setState(49) from one of three resource paths, depending on two static flags on
     * BoxingMIDlet. Dropped when update moves from 49 to the splash state 46.
     */
    public Image logoAltImage;
    /**
     * pause() opens the pause menu unless the current state is one of these: the title, the intro,
     * the two states that hand off through leaveScreen, the splash and the two logo states.
     */
    public static final int noPauseStates[] = {
        1, 10, 11, 28, 46, 48, 49
    };
    /**
     * Text ids for the five main-menu rows, drawn top to bottom by paintMainMenu, which skips
     * negative entries such as the initial -1. Slot 0 is rewritten to 118, 122 or 123 as the
     * career advances, and activateItem branches on that id. Slots 1 to 4 open states 18, 19, 20
     * and 45 by row index.
     */
    private int menuSlots[] = {
        -1, 119, 130, 120, 45
    };
    private int menuSlotsAlt[] = {
        47, 48, 49, 50, 51, 52
    };
    /**
     * Fixed in the constructor as menuSlots.length - 1, which is 4. moveCursor wraps selectedIndex
     * between 0 and this value.
     */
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
    /**
     * Ratio between a stored attribute value and one training step, per attribute. Attributes 0
     * and 1 move by 10 per step; the rest move by 1. For example, one step up on attribute 0 adds
     * 10 to points[0], which the screens show as 10 * 410 >> 12 = 1.
     */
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
    /**
     * Text ids for the five attribute row labels, in the row order used by the training and
     * opponent-detail screens.
     */
    private final short attributeNameIds[] = {
        25, 24, 23, 27, 26
    };
    /**
     * Labels for the six rows of the record screen. Row i pairs with canvas.careerStats[i] through
     * statValue.
     */
    private final short punchNameIds[] = {
        74, 75, 76, 77, 78, 79
    };
    /**
     * Portrait frame id for each boxer id from 0 to 19. Ids 10 to 19 reuse frames 23 to 27, and
     * loadOpponentPortrait loads those with a per-boxer palette so that shared frames get
     * different colours. Frame 22, not listed here, is the career player's own portrait.
     */
    private final short portraitIds[] = {
        35, 37, 45, 43, 33, 41, 31, 49, 47, 39, 23, 24, 25, 26, 27, 23, 24, 25, 26, 27
    };
    private final short CFG_O28 = 28;
    private final short CFG_P43 = 43;
    private final short CFG_Q120 = 120;
    private final short CFG_R100 = 100;
    /**
     * Arena picture frames, indexed by centerSelect (0 to 4) on the arena screen.
     */
    private final short arenaImageIds[] = {
        8, 9, 10, 11, 12
    };
    /**
     * Arena name text ids. They are indexed by centerSelect on the arena screen and by opponent id
     * % 5 on the detail screen.
     */
    private final short arenaNameIds[] = {
        148, 149, 150, 151, 152
    };
    public final byte CFG_UA = 0;
    public final byte CFG_UB = 1;
    /**
     * Frame images are loaded and released by frame id on this shared sheet. Painters catch the
     * NullPointerException from drawing a frame that is not loaded, then clear the matching load
     * flag and set needsRedraw, so the next paint loads it again.
     */
    private SpriteSheet sprites;
    private AnimatedSprite animA;
    private AnimatedSprite animB;
    private AnimatedSprite animC;
    /**
     * Ten arrow cursors, two per training row. Even index 2*i animates when row i is lowered and
     * odd index 2*i+1 when it is raised. updateTraining restarts the idle animations 90 and 92
     * once a press animation (89 or 91) ends.
     */
    private AnimatedSprite animList[];
    /**
     * Left and right arrows on the boxer, arena and opponent screens. Index 0 plays 89 on a
     * backward step and index 1 plays 91 on a forward step. updateArrows returns them to the
     * looping 90 and 92 and forces a redraw.
     */
    private AnimatedSprite gloveAnims[];
    /**
     * Main-menu cursor row, from 0 to menuLastIndex. prepareMenu restores it from the state being
     * left.
     */
    private int selectedIndex;
    /**
     * Position in opponentIds of the opponent currently shown or chosen. Every read goes through
     * opponentIds, so it must stay below opponentIds.length.
     */
    private int opponentIndex;
    /**
     * Boxer id of the first entry in the current division, set by updateDivisionBounds. careerRank
     * - divisionBase is the player's 1-based position in that division's table.
     */
    private int divisionBase;
    private int leagueTitleId;
    private int leagueLabelId;
    /**
     * Second argument for canvas.switchScreen in leaveScreen. -1 selects the one-argument call
     * instead.
     */
    private int pendingCommand;
    private int pendingArg;
    /**
     * Copied from canvas.careerPosition by updateCareerEntry and passed into canvas.newCareer when
     * a new career is confirmed.
     */
    private int careerCount;
    /**
     * Boxer id (0 to 9) on the left, player's side of the quick-play select screen. rightSelect is
     * the opponent's side, and centerSelect is the arena (0 to 4).
     */
    private int leftSelect;
    private int rightSelect;
    private int centerSelect;
    /**
     * Highlighted training row, from 0 to 4. It indexes points, startPoints, stepCosts and the
     * arrow pair in animList.
     */
    private int statIndex;
    /**
     * Steps still left to spend on the training screens. It is 135 for a new boxer (state 16) and
     * 10 per upgrade (state 44). Raising a row subtracts steps from it; lowering a row adds them
     * back.
     */
    public static int pendingScore = 0;
    /**
     * The intro body is painted only while this is below one; paintIntro increments it on every
     * call.
     */
    private int tickCount;
    /**
     * Set while frame 22, the career portrait, is loaded. It keeps loadPlayerPortrait and
     * unloadPlayerPortrait from loading or releasing the frame twice.
     */
    private boolean portraitLoaded;
    private final byte maxIndex = 9;
    /**
     * Number of boxers in the current division. The ranking table has divisionSize + 1 rows
     * because the player is inserted among them.
     */
    private int divisionSize;
    /**
     * Boxer ids offered as career opponents, built by loadOpponentList for the current division
     * and rank.
     */
    private int opponentIds[];
    /**
     * Whether the left portrait frame is loaded. On the detail screen it tracks the opponent's
     * portrait instead.
     */
    private boolean leftLoaded;
    private boolean rightLoaded;
    private boolean arenaLoaded;
    /**
     * Set to request a full repaint. Each redraw-on-demand painter clears it before drawing.
     */
    private boolean needsRedraw;
    private int counter;
    private long frameStartMs;
    private int selectTimer;
    private char nameBuffer[];
    private int nameLength;
    /**
     * Working attribute values being edited, in stored units (steps times stepCosts). startPoints
     * holds the values at entry and is the floor that lowering cannot go below.
     */
    private int points[];
    private int startPoints[];
    /**
     * Milliseconds before the next training step may apply. update lowers it by the frame delta
     * and clamps it at 0, and every applied step sets it back to 100.
     */
    private int cooldownTimer;
    /**
     * Set to 500 when a new hold begins. update keeps subtracting while it is not negative, and
     * once it drops below zero each step moves 10 instead of 1.
     */
    private int holdTimer;
    /**
     * Key bits that started the current hold. When a later key set shares no bit with it,
     * holdActive drops and stepping returns to single steps.
     */
    private int heldMask;
    private boolean holdActive;
    private int stepBuffer[];
    /**
     * Shared scratch buffer for numeric text. Every use clears it with setLength(0) first, so no
     * text carries over between draws.
     */
    private StringBuffer textBuf;
    private char alphabet[];
    private int paletteA[];
    private int paletteB[];

    /**
     * Starts the quick-play selection with boxers 0 and 1 so the two sides differ.
     * updateDivisionBounds reads canvas career fields, so the canvas must hold career data before
     * this runs. points and startPoints take their length from the first boxerStats row.
     */
    public GameScreen2(BoxingCanvas canvas, SpriteSheet sprites)
    {
        super(canvas);
        System.gc();
        this.sprites = sprites;
        selectedIndex = 0;
        statIndex = 0;
        leftLoaded = false;
        rightLoaded = false;
        arenaLoaded = false;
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
        updateDivisionBounds();
        selectTimer = 0;
        nameBuffer = new char[11];
        nameLength = 0;
        points = new int[ImageLoader.boxerStats[0].length];
        startPoints = new int[ImageLoader.boxerStats[0].length];
        alphabet = new char[27];
        // Fills indexes 0 to 25 with 'A' to 'Z'; index 26 gets a space.
        for(int i = 0; i < 26; i++)
        {
            alphabet[i] = (char)(65 + i);
        }

        alphabet[26] = ' ';
        menuLastIndex = menuSlots.length - 1;
        System.gc();
    }

    /**
     * Loads the arrow frame sets and builds the arrow sprites. Progress goes to loadProgress for
     * the loading display. Each canvas.isPaused check returns before loaded is set, so a paused
     * load leaves the screen unloaded. Any exception is caught and also leaves loaded false.
     */
    protected synchronized void initGame()
    {
        try
        {
            System.gc();
            loadProgress = 1;
            sprites.loadFrameImages(canvas.resources, 90);
            sprites.loadFrameImages(canvas.resources, 89);
            sprites.loadFrameImages(canvas.resources, 92);
            sprites.loadFrameImages(canvas.resources, 91);
            sprites.loadFrameImages(canvas.resources, 100);
            sprites.loadFrameImages(canvas.resources, 88);
            loadProgress = 20;
            if(canvas.isPaused())
                return;
            // These three cursors are created and started here and released in release; no other
            // method in this body reads them.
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
            // Must follow the loads above: with entry id 118 it rebuilds the opponent list and
            // saves the career through applySelection.
            updateCareerEntry();
            loadProgress = 80;
            int count = 10;
            // Ten arrows, two per attribute row. Even ones start the 90 loop and odd ones the 92
            // loop, matching what updateTraining restarts.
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
            // -1 matches no case in paint or handleKeys, so nothing is drawn or handled until
            // setState picks a screen.
            state = -1;
            loadProgress = 100;
            loaded = true;
            System.gc();
        }
        catch(Exception _ex)
        {
        }
    }

    /**
     * Picks the id for the first main-menu row when the career is fresh. The default is 122. It
     * becomes 118 when careerFinished is set, and 123 when no career boxer has been created yet;
     * that last check overrides the others. For example, finished and created gives 118.
     */
    public void updateCareerEntry()
    {
        if(canvas.careerFresh)
        {
            int entryId = 122;
            if(canvas.careerFinished)
                entryId = 118;
            if(!canvas.careerCreated)
                entryId = 123;
            // With a fight already arranged, this rebuilds the opponent list and points
            // opponentIndex at canvas.opponentBoxer. If that boxer is not in the list,
            // opponentIndex keeps its previous value.
            if(entryId == 118)
            {
                updateDivisionBounds();
                loadOpponentList();
                for(int i = 0; i < opponentIds.length; i++)
                    if(opponentIds[i] == canvas.opponentBoxer)
                        opponentIndex = i;
                applySelection();
            }
            if(canvas.careerFresh)
                careerCount = canvas.careerPosition;
            menuSlots[0] = entryId;
        }
    }

    /**
     * The loop stops at the first match in noPauseStates. Before initGame finishes, nothing is
     * opened.
     */
    public void pause()
    {
        if(loaded)
        {
            boolean pausable = true;
            for(int i = 0; pausable && i < noPauseStates.length; i++)
                if(state == noPauseStates[i])
                    pausable = false;

            if(pausable)
                canvas.openPauseMenu();
        }
    }

    /**
     * Forces the next paint to redraw everything and restarts the frame timer.
     */
    public void resume()
    {
        needsRedraw = true;
        frameStartMs = System.currentTimeMillis();
    }

    /**
     * Drops the arrow sprites and releases the six frame sets in the reverse order initGame loaded
     * them. It then has the canvas reload its sprites and switch to mode 1. Once this has run,
     * paint or update calls in the arrow states would dereference the nulled arrays.
     */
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
        canvas.reloadSprites();
        canvas.setMode(1);
        System.gc();
    }

    /**
     * Dispatches on state. Drawing coordinates throughout are offset so that (-32, -50) is the
     * top-left corner, matching the full clip (-32, -50, 240, 320) restored after clipped draws.
     */
    public void paint(Graphics g)
    {
        switch(state)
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
            // paintIntro increments tickCount, so the intro card is drawn once and later frames
            // leave it on screen.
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

        // Centres the logo on the canvas size, shifted by the same (-32, -50) offset. For example,
        // a 240-wide canvas and a 100-wide logo give x = (240 - 100) / 2 - 32 = 38.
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

    /**
     * Fills white and draws frame 75 anchored at the middle of a 176 by 220 layout, once per
     * needsRedraw.
     */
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

    /**
     * Layers the backdrop frame 18 with title frames 79 and 136, all at the top-left offset.
     */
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

    /**
     * Draws both fighters' names and portraits with the centre frame 152. In career mode the left
     * side shows the player's portrait (frame 22) and the right side shows the chosen opponent.
     * Otherwise both come from the quick-play selection. It increments tickCount even when nothing
     * is drawn.
     */
    private void paintIntro(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            int centerX = 176 >> 1;
            // Computed but not read in this method; the fixed rows below position the panels.
            int bottomY = 220 - sprites.getPartHeight(134, 0) - 4;
            drawBackdrop(g);
            canvas.drawText(g, 153, canvas.getSmallFont(), centerX, 0, 17);
            g.setColor(15765006);
            g.drawRect(8, 15, 167, 17);
            g.drawRect(0, 155, 167, 17);
            g.setColor(26553);
            g.fillRect(8, 16, 168, 16);
            g.setColor(12127744);
            g.fillRect(0, 156, 168, 16);
            String leftName = canvas.isCareerMode() ? canvas.careerName : ImageLoader.boxerNames[leftSelect][1];
            String rightName = canvas.isCareerMode() ? ImageLoader.boxerNames[opponentIds[opponentIndex]][1] : ImageLoader.boxerNames[rightSelect][1];
            if(!canvas.isCareerMode())
            {
                sprites.drawFrame(g, portraitIds[leftSelect], 0, 9, 33, false, false);
                // The right portrait is placed by its own size so that its bottom-right corner
                // meets (167, 155). For example, a frame 60 wide and 80 high is drawn at (107,
                // 75).
                sprites.drawFrame(g, portraitIds[rightSelect], 0, 167 - sprites.getPartWidth(portraitIds[rightSelect], 0), 155 - sprites.getPartHeight(portraitIds[rightSelect], 0), false, true);
            } else
            {
                // The career branch clips each portrait to its box and then restores the full
                // clip. The old clip values are read but not restored.
                int oldClipX = g.getClipX();
                int oldClipY = g.getClipY();
                int oldClipW = g.getClipWidth();
                int oldClipH = g.getClipHeight();
                g.setClip(9, 33, 70, 90);
                sprites.drawFrame(g, 22, 0, 9, 33, false, false);
                g.setClip(97, 65, 70, 89);
                sprites.drawFrame(g, portraitIds[opponentIds[opponentIndex]], 0, 167 - sprites.getPartWidth(portraitIds[opponentIds[opponentIndex]], 0), 165 - sprites.getPartHeight(portraitIds[opponentIds[opponentIndex]], 0), false, true);
                g.setClip(-32, -50, 240, 320);
            }
            g.setColor(15765006);
            g.drawRect(8, 32, 72, 92);
            g.drawRect(95, 63, 72, 92);
            sprites.drawFrame(g, 152, 0, centerX, 94, false, false);
        }
        tickCount++;
    }

    /**
     * Draws both selection panels and the stats of the boxers in leftSelect and rightSelect. The
     * arrows are drawn every frame so their animation runs even when the panels are not redrawn.
     * State 7 highlights the left panel and state 8 the right one.
     */
    private void paintBoxerSelect(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            int centerX = 176 >> 1;
            int clip[] = {
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
            };
            BitmapFont font = canvas.getSmallFont();
            drawBackdrop(g);
            // portrait frames and the dark area under the stats
            g.setColor(0);
            g.drawRect(9, 26, 70, 117);
            g.drawRect(97, 26, 70, 117);
            g.fillRect(9, 138, 71, 100);
            g.fillRect(93, 138, 75, 100);
            // Load-on-demand: a portrait is loaded only if its flag is clear. A draw that fails
            // with NullPointerException clears the flag and keeps needsRedraw set for another try.
            if(!leftLoaded)
            {
                sprites.loadFrameImages(canvas.resources, portraitIds[leftSelect]);
                leftLoaded = true;
            }
            try
            {
                g.setClip(10, 27, 69, 88);
                sprites.drawFrame(g, portraitIds[leftSelect], 0, 9, 26, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                leftLoaded = false;
            }
            if(!rightLoaded)
            {
                sprites.loadFrameImages(canvas.resources, portraitIds[rightSelect]);
                rightLoaded = true;
            }
            try
            {
                g.setClip(98, 27, 69, 88);
                sprites.drawFrame(g, portraitIds[rightSelect], 0, 97, 26, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                rightLoaded = false;
            }
            g.setClip(-32, -50, 240, 320);
            g.setColor(16716800);
            g.drawRect(5, 118, 74, 27);
            g.drawRect(93, 118, 74, 27);
            g.setColor(10420226);
            g.fillRect(6, 119, 73, 26);
            g.fillRect(94, 119, 73, 26);
            String leftNames[] = ImageLoader.boxerNames[leftSelect];
            font.drawText(g, leftNames[0], 11, 120, 20);
            font.drawText(g, leftNames[1], 11, 120, 20);
            String rightNames[] = ImageLoader.boxerNames[rightSelect];
            font.drawText(g, rightNames[0], 99, 120, 20);
            font.drawText(g, rightNames[1], 99, 120, 20);
            textBuf.setLength(0);
            for(int i = 0; i < 2; i++)
            {
                int stats[] = ImageLoader.boxerStats[i == 0 ? leftSelect : rightSelect];
                int labelX = i == 0 ? 11 : 99;
                int valueX = i == 0 ? 78 : 166;
                // Row j shows stat index 2, 1, 0, 4 and 3 in turn; handleSetupKeys passes points
                // to newCareer in the same order. Stats 0 and 1 are stored about ten times larger
                // and are scaled with * 410 >> 12. For example, 850 * 410 = 348500, and 348500 >>
                // 12 = 85.
                for(int j = 0; j < BoxingCanvas.ATTRIBUTE_NAME_IDS.length; j++)
                {
                    canvas.drawText(g, BoxingCanvas.ATTRIBUTE_NAME_IDS[j], font, labelX - 5, 140 + j * 17 + 7, 20);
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
            // Moves the highlight and hint text to the right panel while the opponent is being
            // chosen.
            if(state == 8)
            {
                activeX = 95;
                otherX = 7;
                hintId = 132;
            }
            canvas.drawText(g, hintId, canvas.titleFont, 12, -2, 20);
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
        // The arrows follow whichever panel is active.
        if(state == 8)
        {
            leftArrowX = 85;
            rightArrowX = 170;
        }
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    /**
     * Shows the picture and name of the arena at centerSelect. The frame is loaded once per
     * arenaLoaded flag, which handleArenaKeys clears when the choice moves.
     */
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
            canvas.drawText(g, 133, canvas.titleFont, 176 >> 1, 17, 17);
            if(!arenaLoaded)
            {
                sprites.loadFrameImages(canvas.resources, arenaImageIds[centerSelect]);
                arenaLoaded = true;
            }
            sprites.drawFrame(g, arenaImageIds[centerSelect], 0, 28, 43, false, false);
            g.setColor(0);
            g.drawRect(28, 43, 119, 99);
            canvas.drawText(g, arenaNameIds[centerSelect], canvas.titleFont, 176 >> 1, 149, 17);
            drawFrame(g, panelX, panelY, panelW, panelH);
        }
        int leftArrowX = 19;
        int rightArrowX = 151;
        int arrowY = 150;
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    /**
     * Repaints everything on every call, regardless of needsRedraw. It draws the career portrait
     * clipped to its box, the division label and position (careerRank - divisionBase), the
     * player's name, the cursor bar and the non-negative menuSlots rows.
     */
    private void paintMainMenu(Graphics g)
    {
        int topY = 43;
        int textX = 95;
        int rowHalf = sprites.getPartHeight(100, 0) >> 1;
        int rowStep = sprites.getPartHeight(100, 0);
        needsRedraw = false;
        drawBackdrop(g);
        canvas.drawText(g, 129, canvas.titleFont, 16, 17, 20);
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
        int confirmTextId = 124;
        textBuf.setLength(0);
        String txt = canvas.getText(64);
        textBuf.append(txt).append(canvas.separator).append("");
        textBuf.setLength(0);
        canvas.drawText(g, leagueLabelId, canvas.getSmallFont(), textX, 122, 20);
        canvas.getSmallFont().drawText(g, (new StringBuffer()).append(canvas.getText(43)).append(" ").append(canvas.careerRank - divisionBase).toString(), textX, 119, 20);
        canvas.drawPanel(g, 16, 165, 153, 23, 4, 4);
        canvas.titleFont.drawText(g, canvas.careerName, 72, 171, 17);
        // Cursor bar y from the row height of frame 100. For example, with a row step of 20 and
        // selectedIndex 2, cursorY = 43 + 40 + 3 - 15 = 71.
        int cursorY = topY + selectedIndex * rowStep + 3 - 15;
        canvas.drawBar(g, 94, cursorY, 176 - 92 + 50, 0);
        for(int i = 0; i < menuSlots.length; i++)
            if(menuSlots[i] >= 0)
                canvas.drawText(g, menuSlots[i], canvas.getSmallFont(), textX, topY + rowStep * i + rowHalf - 20, 6);

        // State 20 draws the reset confirmation over the menu using text 124, which
        // prepareResetConfirm prepared.
        if(state == 20)
            canvas.drawMenu(g, '\001', 160, 120, (int[])null, 0, confirmTextId);
    }

    /**
     * Serves both editing (states 16, 17 and 44) and read-only viewing (state 19). Editing states
     * show the working points, the remaining pendingScore, the row highlight and the arrow pairs.
     * State 19 shows the saved careerAttrs instead. State 17 adds the confirmation box over the
     * editing view.
     */
    private void paintTrainingMenu(Graphics g)
    {
        // Because + binds tighter than >>, this is 49 + ((9 + cellWidth) >> 1). For example, a
        // cell width of 7 gives 49 + 8 = 57.
        int pointsY = 49 + (9 + canvas.getSmallFont().getCellWidth() >> 1);
        needsRedraw = false;
        drawBackdrop(g);
        int titleId = -1;
        switch(state)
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
        canvas.drawText(g, titleId, canvas.titleFont, 16, 0, 20);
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
        if(state != 16 && state != 17 && state != 44)
        {
            rowTop = 59;
        } else
        {
            g.drawLine(68, 46, 157, 46);
            g.setColor(0);
            g.drawLine(68, 68, 157, 68);
            g.setColor(14053381);
            canvas.drawText(g, 40, canvas.getSmallFont(), 70, 28, 20);
            canvas.drawText(g, 41, canvas.getSmallFont(), 110, 28, 20);
            textBuf.setLength(0);
            textBuf.append(pendingScore);
            canvas.getSmallFont().drawText(g, textBuf.toString(), 150, pointsY - 10, 10);
            textBuf.setLength(0);
            canvas.drawBar(g, 67, 72 + statIndex * 17 + 10, 110, 0);
            rowTop = 72;
        }
        // Rows 0 and 1 are stored in tens, so both arrays scale them with * 410 >> 12 for display.
        // For example, points[0] = 270 shows as 27.
        int shownPoints[] = {
            points[0] * 410 >> 12, points[1] * 410 >> 12, points[2], points[3], points[4]
        };
        int currentStats[] = {
            canvas.careerAttrs[0] * 410 >> 12, canvas.careerAttrs[1] * 410 >> 12, canvas.careerAttrs[2], canvas.careerAttrs[3], canvas.careerAttrs[4]
        };
        int leftArrowX = 135;
        // Lifts each arrow by half the height of frame 90 so that it is centred on its row.
        int animOffset = -(sprites.getPartHeight(90, 0) >> 1);
        for(int i = 0; i < 5; i++)
        {
            int rowY = rowTop + i * 17 + 8;
            g.setColor(0xffffff);
            canvas.drawText(g, attributeNameIds[i], canvas.getSmallFont(), 70, rowY, 6);
            textBuf.setLength(0);
            if(state != 16 && state != 17 && state != 44)
                textBuf.append(currentStats[i]).append(canvas.getText(62));
            else
                textBuf.append(shownPoints[i]).append(canvas.getText(62));
            canvas.getSmallFont().drawText(g, textBuf.toString(), 146, rowY, 10);
            textBuf.setLength(0);
            if(state == 16 || state == 17 || state == 44)
            {
                animList[2 * i].draw(g, leftArrowX, rowY + animOffset + 5);
                animList[2 * i + 1].draw(g, 176, rowY + animOffset + 5);
            }
        }

        if(state == 17)
            canvas.drawMenu(g, '\001', 160, 22, (int[])null, 0, 42);
    }

    /**
     * Two nested rectangles: the outer one in the cream colour and the inner one, inset by one
     * pixel, in the gold colour.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(15765006);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(16763674);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Lists the six careerStats rows as hits, attempts and hit percentage, then the knockout and
     * decision win counts and the career win and loss totals.
     */
    private void paintRecord(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            drawBackdrop(g);
            g.setColor(0xffffff);
            canvas.drawText(g, 59, canvas.getSmallFont(), 100, 15, 17);
            canvas.drawText(g, 60, canvas.getSmallFont(), 125, 15, 17);
            canvas.drawText(g, 61, canvas.getSmallFont(), 159, 15, 24);
            textBuf.setLength(0);
            int pad = 14;
            int startY = 32;
            int step = 17;
            for(int i = 0; i < 6; i++)
            {
                g.setColor(0xffffff);
                int y = startY + i * step;
                canvas.drawText(g, punchNameIds[i], canvas.getFont(), pad, y, 20);
                textBuf.setLength(0);
                textBuf.append(statValue(i, 0));
                canvas.getFont().drawText(g, textBuf.toString(), 100, y, 17);
                textBuf.setLength(0);
                textBuf.append(statValue(i, 1));
                canvas.getFont().drawText(g, textBuf.toString(), 125, y, 17);
                textBuf.setLength(0);
                // Column 4 of statValue is the percentage, truncated by integer division.
                textBuf.append(statValue(i, 4)).append(canvas.getText(62));
                canvas.getFont().drawText(g, textBuf.toString(), 159, y, 24);
            }

            g.setColor(12682593);
            g.fillRect(9, 134, 162, 2);
            g.setColor(0xffffff);
            int listY = 144;
            canvas.drawText(g, 92, canvas.getFont(), pad, listY + 4, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.wonByKnockout);
            canvas.getFont().drawText(g, textBuf.toString(), 157, listY + 4, 24);
            listY += step;
            canvas.drawText(g, 93, canvas.getFont(), pad, listY, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.wonByDecision);
            canvas.getFont().drawText(g, textBuf.toString(), 157, listY, 24);
            listY += step;
            int summaryY = 209;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(69)).append(canvas.careerWins);
            canvas.titleFont.drawText(g, textBuf.toString(), pad, summaryY, 20);
            textBuf.setLength(0);
            textBuf.append(canvas.getText(70)).append(canvas.careerLosses);
            canvas.titleFont.drawText(g, textBuf.toString(), 127, summaryY, 24);
            textBuf.setLength(0);
        }
    }

    /**
     * Shows the opponent at opponentIndex: position label, portrait, stats, arena, round limit and
     * purse. Only the arrows are drawn on frames without needsRedraw.
     */
    private void paintDetails(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            BitmapFont font = canvas.getSmallFont();
            drawBackdrop(g);
            canvas.drawText(g, 122, canvas.titleFont, 16, 17, 20);
            canvas.drawBar(g, 13, 108, 102, 0);
            int idX = 39;
            int idY = 112;
            textBuf.setLength(0);
            // The header reads as position, zhSuffix, then list length. For example, the second of
            // three opponents shows 2, the suffix, then 3.
            textBuf.append(opponentIndex + 1).append(zhSuffix).append(opponentIds.length);
            font.drawText(g, textBuf.toString(), idX, idY, 20);
            int clip[] = {
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
            };
            if(!leftLoaded)
            {
                // Boxer ids above 9 share portrait frames, so they load through the palette path;
                // ids 0 to 9 load plainly.
                if(opponentIds[opponentIndex] > 9)
                    loadOpponentPortrait(false);
                else
                    sprites.loadFrameImages(canvas.resources, portraitIds[opponentIds[opponentIndex]]);
                leftLoaded = true;
            }
            try
            {
                // When the player is second in the division and this opponent is the division's
                // first boxer, text 44 replaces the numbered position. Otherwise the position is
                // opponent id - divisionBase + 1.
                if(canvas.careerRank - divisionBase == 2 && opponentIds[opponentIndex] == divisionBase)
                {
                    canvas.mainFont.drawText(g, canvas.getText(44), 46, 94, 17);
                } else
                {
                    String sep = " ";
                    if(BoxingCanvas.language == 2)
                        sep = "";
                    canvas.mainFont.drawText(g, (new StringBuffer()).append(canvas.getText(43)).append(sep).append(opponentIds[opponentIndex] - divisionBase + 1).toString(), 46, 94, 17);
                }
                g.setClip(17, 38, 59, 54);
                sprites.drawFrame(g, portraitIds[opponentIds[opponentIndex]], 0, 11, 37, false, false);
            }
            catch(NullPointerException e1)
            {
                needsRedraw = true;
                leftLoaded = false;
            }
            g.setClip(-32, -50, 240, 320);
            int opponentId = opponentIds[opponentIndex];
            // Works on a copy so that the boost below does not change the shared ImageLoader
            // table.
            int stats[] = new int[ImageLoader.boxerStats[0].length];
            System.arraycopy(ImageLoader.boxerStats[opponentId], 0, stats, 0, stats.length);
            stats[1] = stats[1] * 410 >> 12;
            stats[0] = stats[0] * 410 >> 12;
            // In divisions 2 and 3 every stat gains 10, capped at 100. For example, 95 becomes 100
            // and 60 becomes 70.
            if(canvas.careerDivision == 2 || canvas.careerDivision == 3)
            {
                for(int i = stats.length - 1; i >= 0; i--)
                {
                    stats[i] += 10;
                    if(stats[i] > 100)
                        stats[i] = 100;
                }
            }
            canvas.titleFont.drawText(g, ImageLoader.boxerNames[opponentId][0], 92, 36, 20);
            canvas.titleFont.drawText(g, ImageLoader.boxerNames[opponentId][1], 92, 53, 20);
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
                canvas.drawText(g, attributeNameIds[i], font, 108, y, 20);
                font.drawText(g, lines[i], 160, y, 24);
            }

            int infoY = 137;
            drawFrame(g, 3, infoY - 8 + 40, 177, 63);
            // The arena follows the opponent id, as in applySelection. For example, opponent 7
            // fights in arena 2.
            int arena = opponentId % 5;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(54)).append(canvas.getText(arenaNameIds[arena]));
            font.drawText(g, textBuf.toString(), 10, infoY + 40, 20);
            infoY += 17;
            textBuf.setLength(0);
            textBuf.append(canvas.getText(55)).append(canvas.getRoundLimit());
            font.drawText(g, textBuf.toString(), 10, infoY + 40, 20);
            infoY += 17;
            textBuf.setLength(0);
            String txt = canvas.getText(56);
            String suffix = "";
            // For language 2, the last character of text 56 moves to after the purse amount.
            if(BoxingCanvas.language == 2)
            {
                suffix = txt.substring(txt.length() - 1);
                txt = txt.substring(0, txt.length() - 1);
            }
            textBuf.append(txt).append(purseFor(opponentIds[opponentIndex])).append(suffix);
            font.drawText(g, textBuf.toString(), 10, infoY + 40, 20);
            textBuf.setLength(0);
        }
        int leftArrowX = 18;
        int rightArrowX = 28;
        int arrowY = 111;
        gloveAnims[0].draw(g, leftArrowX, arrowY);
        gloveAnims[1].draw(g, rightArrowX, arrowY);
    }

    /**
     * Builds the division table with the player inserted at position careerRank - divisionBase,
     * then draws up to 24 names in two columns of 12.
     */
    private void paintRanking(Graphics g)
    {
        if(needsRedraw)
        {
            needsRedraw = false;
            BitmapFont smallFont = canvas.getSmallFont();
            BitmapFont font = canvas.getFont();
            drawBackdrop(g);
            canvas.drawText(g, 45, canvas.titleFont, 6, 7, 20);
            canvas.drawText(g, leagueTitleId, smallFont, 6, 21, 20);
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
            // Darkens every second row, from the second row on, over the lighter table fill.
            for(int i = 0; i < 6; i++)
                g.fillRect(tableX, tableY + i * 2 * rowH + rowH, tableW, rowH);

            g.setColor(12682593);
            g.drawRect(tableX, tableY, tableW, tableH);
            g.drawLine(numberColX, tableY, numberColX, 219);
            g.drawLine(midX, tableY, midX, 219);
            g.drawLine(secondColX, tableY, secondColX, 219);
            // Rows above the player use boxer id i + divisionBase, and rows below shift up by one
            // id. For example, with base 14 and rank 17 the player is at index 2: rows 0 and 1
            // show ids 14 and 15, and rows 3 to 6 show ids 16 to 19.
            String names[] = new String[divisionSize + 1];
            for(int i = 0; i < names.length; i++)
                if(i + 1 < rank - divisionBase)
                    names[i] = ImageLoader.boxerNames[i + divisionBase][1];
                else
                if(i + 1 == rank - divisionBase)
                    names[i] = canvas.careerName;
                else
                    names[i] = ImageLoader.boxerNames[(i - 1) + divisionBase][1];

            int xPos = numberColX;
            int rowY = firstRowY;
            int listCount = maxRows < names.length ? maxRows : names.length;
            for(int i = 0; i < listCount; i++)
            {
                font.drawText(g, Integer.toString(i + 1), xPos - 7, rowY, 24);
                font.drawText(g, names[i], xPos + 2, rowY, 20);
                rowY += rowH;
                // After the twelfth name, drawing restarts at the top of the second column.
                if(i == 11)
                {
                    xPos = secondColX;
                    rowY = firstRowY;
                }
            }

        }
    }

    /**
     * The load and prepare helpers run before state is assigned, so prepareMenu,
     * prepareBoxerSelect and prepareCreation see the screen being left. Every path that stores the
     * new state also clears stateTime and the canvas keys.
     */
    public void setState(int screen)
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

        // These states hand off through leaveScreen and return without storing state or clearing
        // keys.
        case 11: // '\013'
        case 28: // '\034'
            leaveScreen();
            return;

        // Before a career is fresh the menu cannot open. The call goes to creation (state 16), or
        // opens the pause menu when creation is already showing.
        case 13: // '\r'
            if(!canvas.careerFresh)
            {
                if(state == 16)
                    canvas.openPauseMenu();
                else
                    setState(16);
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
                // If the image cannot be read, the exception is printed and logoImage stays null.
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
        state = screen;
        stateTime = 0L;
        needsRedraw = true;
        canvas.clearAllKeys();
        canvas.clearSoftKeys();
        System.gc();
    }

    private void loadMenuImages()
    {
        sprites.loadFrameImages(canvas.resources, 18);
        sprites.loadFrameImages(canvas.resources, 51);
        loadPlayerPortrait();
    }

    private void loadSplashImages()
    {
        sprites.loadFrameImages(canvas.resources, 75);
    }

    private void loadTitleImages()
    {
        sprites.loadFrameImages(canvas.resources, 18);
        sprites.loadFrameImages(canvas.resources, 79);
        sprites.loadFrameImages(canvas.resources, 136);
    }

    private void loadSelectImages()
    {
        sprites.loadFrameImages(canvas.resources, 152);
        sprites.loadFrameImages(canvas.resources, 18);
    }

    /**
     * Career mode loads the player's portrait and the arranged opponent, and saves that choice
     * through applySelection. Quick play frees the career portrait, loads the left boxer and
     * copies the selections to the canvas. The opponent portrait is loaded with the alt flag on or
     * through the palette path, and the flag is turned off afterwards.
     */
    private void loadIntroImages()
    {
        sprites.loadFrameImages(canvas.resources, 18);
        sprites.loadFrameImages(canvas.resources, 152);
        int opponentId = 0;
        if(canvas.isCareerMode())
        {
            loadPlayerPortrait();
            opponentId = opponentIds[opponentIndex];
            applySelection();
        } else
        {
            unloadPlayerPortrait();
            sprites.loadFrameImages(canvas.resources, portraitIds[leftSelect]);
            opponentId = rightSelect;
            setSelection(leftSelect, rightSelect, centerSelect);
        }
        if(opponentId > 9)
        {
            loadOpponentPortrait(true);
        } else
        {
            sprites.setUseAlt(true);
            sprites.loadFrameImages(canvas.resources, portraitIds[opponentId]);
        }
        sprites.setUseAlt(false);
    }

    private void loadTrainingImages()
    {
        loadPlayerPortrait();
        sprites.loadFrameImages(canvas.resources, 18);
    }

    private void loadRecordImages()
    {
        sprites.loadFrameImages(canvas.resources, 77);
    }

    /**
     * Sets where the loading bar is drawn and passes pendingArg to the canvas. pendingCommand is
     * reset after use so a later call takes the one-argument path.
     */
    private void leaveScreen()
    {
        canvas.loadingBarY = 174;
        if(pendingCommand != -1)
        {
            canvas.switchScreen(pendingArg, pendingCommand);
            pendingCommand = -1;
        } else
        {
            canvas.switchScreen(pendingArg);
        }
    }

    /**
     * Upgrade mode gives 10 steps to spend, starting from the saved attributes. Because
     * startPoints equals the saved values, lowering can only undo steps added in this visit.
     */
    private void prepareUpgrade()
    {
        statIndex = 0;
        pendingScore = 10;
        for(int i = 0; i < points.length; i++)
        {
            startPoints[i] = canvas.careerAttrs[i];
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

    /**
     * Keeps both load flags only when moving from state 7 to 8, where the portraits already on
     * screen stay valid. Every other entry forces both portraits to load again.
     */
    private void prepareBoxerSelect(int target)
    {
        canvas.prepareTransition();
        if(target != 8 || state != 7)
        {
            leftLoaded = false;
            rightLoaded = false;
        }
        if(target == 7)
            canvas.setSoftKeys(4, 64);
        else
            canvas.setSoftKeys(4, 64);
    }

    private void prepareArenaSelect()
    {
        canvas.prepareTransition();
        arenaLoaded = false;
        canvas.setSoftKeys(4, 64);
    }

    /**
     * Stores the state early and repaints before setState stores it again. It also primes
     * leaveScreen to call switchScreen(1).
     */
    private void prepareIntro(int nextScreen)
    {
        canvas.setSoftKeys(-1, -1);
        state = nextScreen;
        canvas.repaint();
        pendingCommand = -1;
        pendingArg = 1;
    }

    /**
     * Sets the boxer id range, table title and label for careerDivision. Division 0 covers ids 14
     * to 19 (size 6), division 1 covers 0 to 13, division 2 covers 0 to 9, and division 3 covers 0
     * to 19. careerRank is clamped to divisionBase + divisionSize + 1, the last table row. Other
     * division values leave every field unchanged.
     */
    private void updateDivisionBounds()
    {
        if(canvas.careerDivision == 0)
        {
            divisionSize = 19 - 14 + 1;
            divisionBase = 14;
            leagueTitleId = 157;
            leagueLabelId = 154;
            if(canvas.careerRank > 19 + 2)
                canvas.careerRank = 19 + 2;
        } else
        if(canvas.careerDivision == 1)
        {
            divisionSize = 13 - 0 + 1;
            divisionBase = 0;
            leagueTitleId = 158;
            leagueLabelId = 155;
            if(canvas.careerRank > 13 + 2)
                canvas.careerRank = 13 + 2;
        } else
        if(canvas.careerDivision == 2)
        {
            divisionSize = 9 - 0 + 1;
            divisionBase = 0;
            leagueTitleId = 159;
            leagueLabelId = 156;
            if(canvas.careerRank > 9 + 2)
                canvas.careerRank = 9 + 2;
        } else
        if(canvas.careerDivision == 3)
        {
            divisionSize = 19 - 0 + 1;
            divisionBase = 0;
            leagueTitleId = 159;
            leagueLabelId = 156;
            if(canvas.careerRank > 19 + 2)
                canvas.careerRank = 19 + 2;
        }
    }

    /**
     * Puts the cursor back on the row that opened the screen being left, using the same
     * index-to-state mapping as activateItem. Any other previous state selects row 0.
     */
    private void prepareMenu()
    {
        updateDivisionBounds();
        switch(state)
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
        canvas.showOverlay(0);
        canvas.setSoftKeys(4, 64);
    }

    /**
     * Coming back from the confirmation (state 17) keeps the edited points. Any other entry saves
     * the career, zeroes every attribute and gives 135 steps. Soft key 2048 then offers the even
     * split in handleTrainingKeys.
     */
    private void prepareCreation()
    {
        if(state == 17)
        {
            canvas.setSoftKeys(2, 64);
        } else
        {
            canvas.saveCareer();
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
        canvas.prepareText(42, canvas.getSmallFont(), 152);
        canvas.setSoftKeys(16, 32);
    }

    private void prepareRecord()
    {
        canvas.setSoftKeys(1024, 64);
    }

    private void prepareResetConfirm()
    {
        canvas.prepareText(124, canvas.getSmallFont(), 152);
        canvas.setSoftKeys(16, 32);
    }

    private void prepareRanking()
    {
        canvas.setSoftKeys(1024, 64);
    }

    /**
     * Frees the career portrait and rebuilds the opponent list with the first opponent selected,
     * so that opponentIndex is valid for the new list.
     */
    private void prepareDetails()
    {
        opponentIndex = 0;
        unloadPlayerPortrait();
        loadOpponentList();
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

    /**
     * States 10, 46, 48 and 49 have no handler and ignore keys.
     */
    public void handleKeys(int keys, int action)
    {
        switch(state)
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

    /**
     * Quick play goes to boxer select (state 7). Career play goes to the menu when the career is
     * fresh, otherwise to creation (state 16).
     */
    private int nextScreenId()
    {
        if(canvas.getPlayMode() == 1)
        {
            if(canvas.careerFresh)
                return 13;
            else
                return 16;
        } else
        {
            return 7;
        }
    }

    /**
     * Both checks run on 0x1020 key bits or soft action 256. When Activation reports no activation
     * and the licensed flag is set, the order dialog opens and the title stays. Otherwise the
     * title frames are freed, and the flow either opens the pause menu with overlay 20 in demo
     * mode or moves to nextScreenId.
     */
    private void handleTitleKeys(int keys, int action)
    {
        if((keys & 0x1020) > 0 || action == 256)
        {
            if(!Activation.isActivated() && BoxingMIDlet.licensed)
            {
                canvas.midlet.showOrderDialog();
            } else
            {
                releaseTitleImages();
                if(canvas.isDemoMode())
                {
                    canvas.openPauseMenu();
                    canvas.showOverlay(20);
                } else
                {
                    setState(nextScreenId());
                }
                canvas.clearKeys(4128);
                canvas.clearSoftKeys();
            }
        }
    }

    /**
     * Key bits 0x8010 step the active side backwards and 0x10040 forwards, wrapping between 0 and
     * 9. Confirming in state 7 stores playerBoxer and moves to 8; confirming in 8 stores
     * opponentBoxer and moves to arena choice. Back from 8 returns to 7, and back from 7 opens the
     * pause menu.
     */
    private void handleBoxerKeys(int keys, int action)
    {
        boolean leftChanged = false;
        boolean rightChanged = false;
        int previousSelect = 0;
        if((keys & 0x8010) > 0)
        {
            if(state == 7)
            {
                previousSelect = leftSelect;
                leftSelect--;
                if(leftSelect < 0)
                    leftSelect = 9;
                leftChanged = true;
            } else
            if(state == 8)
            {
                previousSelect = rightSelect;
                rightSelect--;
                if(rightSelect < 0)
                    rightSelect = 9;
                rightChanged = true;
            }
            gloveAnims[0].play(89, true, false);
            canvas.clearKeys(32784);
        } else
        if((keys & 0x10040) > 0)
        {
            if(state == 7)
            {
                previousSelect = leftSelect;
                leftSelect++;
                if(leftSelect > 9)
                    leftSelect = 0;
                leftChanged = true;
            } else
            if(state == 8)
            {
                previousSelect = rightSelect;
                rightSelect++;
                if(rightSelect > 9)
                    rightSelect = 0;
                rightChanged = true;
            }
            gloveAnims[1].play(91, true, false);
            canvas.clearKeys(65600);
        } else
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            if(state == 7)
            {
                canvas.playerBoxer = leftSelect;
                setState(8);
                canvas.setSoftKeys(4, 64);
            } else
            {
                canvas.opponentBoxer = rightSelect;
                setState(9);
                leftChanged = true;
                rightChanged = true;
            }
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        } else
        if(action == 8)
        {
            if(state == 7)
                canvas.openPauseMenu();
            else
            if(state == 8)
                setState(7);
            canvas.clearSoftKeys();
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
        // Portrait frames are shared by frame id. A side's old frame is released only if the other
        // side is not showing the same boxer.
        if(state == 8 && leftChanged && rightChanged)
        {
            sprites.releaseFrameImages(portraitIds[leftSelect]);
            sprites.releaseFrameImages(portraitIds[rightSelect]);
            leftLoaded = false;
            rightLoaded = false;
            System.gc();
        } else
        if(leftChanged)
        {
            if(previousSelect != rightSelect)
            {
                sprites.releaseFrameImages(portraitIds[previousSelect]);
                leftLoaded = false;
            }
            sprites.loadFrameImages(canvas.resources, portraitIds[leftSelect]);
            needsRedraw = true;
            System.gc();
        } else
        if(rightChanged)
        {
            if(previousSelect != leftSelect)
            {
                sprites.releaseFrameImages(portraitIds[previousSelect]);
                rightLoaded = false;
                System.gc();
            }
            sprites.loadFrameImages(canvas.resources, portraitIds[rightSelect]);
            needsRedraw = true;
            System.gc();
        }
    }

    /**
     * Releases the current arena frame before the index moves, wrapping between 0 and 4.
     * Confirming starts the intro (state 10), and back returns to opponent choice (state 8).
     */
    private void handleArenaKeys(int keys, int action)
    {
        if((keys & 0x8010) > 0)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            centerSelect--;
            if(centerSelect < 0)
                centerSelect = 5 - 1;
            gloveAnims[0].play(89, true, false);
            arenaLoaded = false;
            needsRedraw = true;
            System.gc();
            canvas.clearKeys(32784);
        } else
        if((keys & 0x10040) > 0)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            centerSelect++;
            if(centerSelect >= 5)
                centerSelect = 0;
            gloveAnims[1].play(91, true, false);
            arenaLoaded = false;
            needsRedraw = true;
            System.gc();
            canvas.clearKeys(65600);
        } else
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            setState(10);
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        } else
        if(action == 8)
        {
            sprites.releaseFrameImages(arenaImageIds[centerSelect]);
            setState(8);
            canvas.clearSoftKeys();
            System.gc();
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
    }

    /**
     * 0x1020 key bits or soft action 4 activate the highlighted row. Soft actions 64 and 8 open
     * the pause menu, and any other key goes to moveCursor.
     */
    private void handleMenuKeys(int keys, int action)
    {
        if((keys & 0x1020) <= 0 && action != 4)
        {
            if(action == 64 || action == 8)
            {
                canvas.clearSoftKeys();
                canvas.openPauseMenu();
            } else
            {
                moveCursor(keys);
            }
        } else
        {
            activateItem();
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        }
    }

    /**
     * Confirm keys, back or soft action 1024 free the record frame and return to the menu.
     */
    private void handleRecordKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            releaseRecordImages();
            setState(13);
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
    }

    /**
     * Confirming arranges the shown opponent through applySelection and saves it. When slot 0
     * still reads 122 it becomes 118, so the menu then offers the fight itself. Stepping wraps
     * around opponentIds and releases the old portrait so that paintDetails loads the new one.
     */
    private void handleDetailKeys(int keys, int action)
    {
        boolean changed = false;
        // Read before opponentIndex moves, so the frame released below is the one that was on
        // screen.
        int previousOpponent = opponentIds[opponentIndex];
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 4)
        {
            if(menuSlots[0] == 122)
                menuSlots[0] = 118;
            applySelection();
            needsRedraw = true;
            sprites.releaseFrameImages(portraitIds[previousOpponent]);
            leftLoaded = false;
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
            setState(13);
            System.gc();
            return;
        }
        if((keys & 0x8000) > 0 || (keys & 0x10) > 0)
        {
            opponentIndex--;
            if(opponentIndex < 0)
                opponentIndex = opponentIds.length - 1;
            gloveAnims[0].play(89, true, false);
            changed = true;
            canvas.clearKeys(32784);
        } else
        if((keys & 0x10000) > 0 || (keys & 0x40) > 0)
        {
            opponentIndex++;
            if(opponentIndex >= opponentIds.length)
                opponentIndex = 0;
            gloveAnims[1].play(91, true, false);
            changed = true;
            canvas.clearKeys(65600);
        } else
        if(action == 8)
        {
            needsRedraw = true;
            sprites.releaseFrameImages(portraitIds[previousOpponent]);
            leftLoaded = false;
            setState(13);
            canvas.clearSoftKeys();
            System.gc();
            return;
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
        if(changed)
        {
            needsRedraw = true;
            sprites.releaseFrameImages(portraitIds[previousOpponent]);
            leftLoaded = false;
            System.gc();
        }
    }

    private void handleStatsKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            setState(13);
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
    }

    private void handleRankingKeys(int keys, int action)
    {
        if((keys & 0x1000) > 0 || (keys & 0x20) > 0 || action == 8 || action == 1024)
        {
            setState(13);
            canvas.clearKeys(4128);
            canvas.clearSoftKeys();
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
    }

    /**
     * Bits 0x2004 move up and 0x4100 move down, wrapping between row 0 and menuLastIndex. Only the
     * bits that were handled are cleared.
     */
    public void moveCursor(int keys)
    {
        if((keys & 0x2004) > 0)
        {
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = menuLastIndex;
            canvas.clearKeys(8196);
        } else
        if((keys & 0x4100) > 0)
        {
            selectedIndex++;
            if(selectedIndex > menuLastIndex)
                selectedIndex = 0;
            canvas.clearKeys(16640);
        }
    }

    /**
     * Row 0 acts on menuSlots[0]: 118 starts the intro, 122 opens opponent details and 123 opens
     * the first upgrade. Any other id does nothing.
     */
    public void activateItem()
    {
        switch(selectedIndex)
        {
        case 0: // '\0'
            switch(menuSlots[0])
            {
            case 118: // 'v'
                setState(10);
                return;

            case 122: // 'z'
                setState(23);
                return;

            case 123: // '{'
                setState(44);
                return;

            default:
                return;
            }

        case 1: // '\001'
            setState(18);
            break;

        case 2: // '\002'
            setState(19);
            break;

        case 3: // '\003'
            setState(20);
            break;

        case 4: // '\004'
            setState(45);
            break;
        }
    }

    /**
     * Advances stateTime and the hold and cooldown timers, then runs the current state's update.
     * The logo states each last more than 3000 ms, chaining 48 to 49 to 46; updateSplash then goes
     * on to the title. Exceptions from any update are caught here.
     */
    public void update(long delta)
    {
        try
        {
            stateTime += delta;
            if(holdTimer >= 0)
                holdTimer -= delta;
            cooldownTimer -= delta;
            if(cooldownTimer < 0)
                cooldownTimer = 0;
            switch(state)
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
                if(stateTime > 3000L)
                {
                    setState(49);
                    logoImage = null;
                }
                break;

            case 49: // '1'
                if(stateTime > 3000L)
                {
                    setState(46);
                    logoAltImage = null;
                }
                break;
            }
        }
        catch(Exception e) { }
    }

    /**
     * Reads careerStats[row] as hits in [0] and attempts in [1]. Column 0 returns hits and 1
     * returns attempts. Column 3 returns misses, 4 the hit percentage and 5 the miss percentage;
     * both percentages are 0 when there are no attempts. Any other column returns -1. For example,
     * 3 hits in 8 attempts gives 300 / 8 = 37 for column 4.
     */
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

    /**
     * After 3000 ms the title is shown and only then are the splash frames released.
     */
    private void updateSplash(long delta)
    {
        if(stateTime >= 3000L)
        {
            setState(1);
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

    /**
     * The intro card stays on screen for at least 120 ms. Then state 11 runs leaveScreen, which
     * calls switchScreen(1).
     */
    private void updateIntro(long delta)
    {
        if(stateTime >= 120L)
        {
            pendingCommand = -1;
            pendingArg = 1;
            setState(11);
        }
    }

    private void updateDetails(long delta)
    {
        updateArrows(delta);
    }

    /**
     * Once a press animation ends, the idle loop is restarted and a repaint is forced. The press
     * animation is the one-shot 89 or 91 started by a key handler.
     */
    private void updateArrows(long delta)
    {
        if(!gloveAnims[0].isPlaying())
        {
            gloveAnims[0].play(90, true, true);
            needsRedraw = true;
        }
        if(!gloveAnims[1].isPlaying())
        {
            gloveAnims[1].play(92, true, true);
            needsRedraw = true;
        }
        gloveAnims[0].update((int)delta);
        gloveAnims[1].update((int)delta);
    }

    /**
     * Keeps the ten row arrows looping. When every attribute has reached 100 steps (points[i] >=
     * 100 * stepCosts[i], so 1000 for rows 0 and 1), the soft keys switch to the confirm pair.
     */
    private void updateTraining(long delta)
    {
        for(int i = 0; i < animList.length; i++)
        {
            if(!animList[i].isPlaying())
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

    /**
     * Division 3 offers every id in descending order, 19 down to 0. Division 2 offers only
     * careerRank - 2. Other divisions walk down from the id two places above the player,
     * collecting up to three ids. For example, base 0 and rank 7 give [5, 4, 3]. At rank 3 id 0 is
     * skipped and only [1] is offered. At rank 1 the list is empty.
     */
    private void loadOpponentList()
    {
        if(canvas.careerDivision == 3)
        {
            opponentIds = new int[divisionSize];
            for(int i = 0; i < opponentIds.length; i++)
                opponentIds[opponentIds.length - i - 1] = i;

        } else
        if(canvas.careerDivision != 2)
        {
            Vector targets = new Vector(3);
            for(int i = (canvas.careerRank - divisionBase) - 2; i >= 0; i--)
            {
                // the lowest opponent is only offered near the bottom of the ranking
                if(i != 0 || canvas.careerRank - divisionBase <= 2)
                    targets.addElement(new Integer(i + divisionBase));
                if(targets.size() >= 3)
                    break;
            }
            // Copies the ids in the same order they were collected, nearest to the player first.
            opponentIds = new int[targets.size()];
            for(int i = opponentIds.length - 1; i >= 0; i--)
                opponentIds[i] = ((Integer)targets.elementAt(i)).intValue();
            targets = null;
        } else
        {
            opponentIds = new int[1];
            opponentIds[0] = canvas.careerRank - 2;
        }
    }

    /**
     * Writes the arranged fight to the canvas and saves the career. The arena is id % 5, the round
     * number is id + 1, and the points come from purseFor.
     */
    private void applySelection()
    {
        int arena = opponentIds[opponentIndex] % 5;
        canvas.arena = arena;
        canvas.opponentBoxer = opponentIds[opponentIndex];
        canvas.roundNumber = opponentIds[opponentIndex] + 1;
        canvas.roundPoints = purseFor(opponentIds[opponentIndex]);
        canvas.careerFinished = true;
        canvas.saveCareer();
    }

    /**
     * The purse depends on the opponent id: 500000 for id 0, 25000 for ids 1 to 4, 15000 for 5 to
     * 8, 6000 for 9 to 11, and 1000 for all higher ids.
     */
    private int purseFor(int boxerId)
    {
        if(boxerId == 0)
            return 500000;
        if(boxerId < 5)
            return 25000;
        if(boxerId < 9)
            return 15000;
        if(boxerId < 12)
            return 6000;
        else
            return 1000;
    }

    /**
     * Edits one attribute row at a time in whole steps. A press moves 1 step, and after the same
     * keys have been held for 500 ms each move is 10 steps. Moves are spaced at least 100 ms apart
     * by cooldownTimer. Lowering refunds steps to pendingScore; raising spends them. The soft keys
     * are then set from what remains.
     */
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
        // Current and starting values of the row in steps. For example, points[0] = 50 with
        // stepCosts[0] = 10 gives 5.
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
                // Lowering never goes below the starting count. For example, 5 steps now, 3 at
                // entry and an accelerated move of 10 are trimmed to 2, leaving points[0] at 30.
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
                // During creation the refunded total is held at 135, the full budget. In upgrade
                // mode it is not capped here.
                if(state == 16)
                {
                    pendingScore += accelerated;
                    if(135 < pendingScore)
                        pendingScore = 135;
                } else
                if(state == 44)
                    pendingScore += accelerated;
            }
            // More than 130 steps left during creation offers the even split (2048). Some steps
            // left hides the confirm key, and none left offers confirm (soft key 2).
            if(state == 16 && pendingScore > 130)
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
                // In creation each row is limited to 30 steps and the move is trimmed to the steps
                // left. For example, 28 steps with a move of 10 and 5 left becomes 2 steps.
                // Upgrade mode limits each row to 100 steps.
                int cap = state == 16 ? 30 : 10;
                cooldownTimer = 100;
                if(state == 16)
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
                if(state == 44)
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
                // A step applies only while steps remain. Afterwards the spent amount leaves
                // pendingScore, which never goes below zero.
                if(accelerated > 0 && 0 < pendingScore)
                {
                    int allowed = state == 16 ? 30 * stepCosts[statIndex] - originalFirst : 10 * stepCosts[statIndex];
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
            if(state == 16 && pendingScore > 130)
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
            canvas.clearKeys(8196);
        } else
        if((keys & 0x4100) > 0)
        {
            statIndex++;
            if(4 < statIndex)
                statIndex = 0;
            canvas.clearKeys(16640);
        } else
        if(action == 2 || (canvas.leftSoftKey == 2 || canvas.rightSoftKey == 2) && (keys & 0x1020) > 0)
        {
            if(state == 16)
            {
                setState(17);
            } else
            if(state == 44)
            {
                for(int i = 0; i < points.length; i++)
                {
                    canvas.careerAttrs[i] = points[i];
                }
                if(menuSlots[0] == 123)
                    menuSlots[0] = 122;
                canvas.careerCreated = true;
                canvas.saveCareer();
                setState(13);
            }
            canvas.clearSoftKeys();
        } else
        if(state == 16 && action == 2048)
        {
            // The even split gives each row 135 / 5 = 27 steps, so rows 0 and 1 get 270 and the
            // others 27. pendingScore becomes 135 - 135 = 0 and the confirm key appears.
            int each = 135 / points.length;
            for(int i = 0; i < points.length; i++)
                points[i] = each * stepCosts[i];

            pendingScore = 135 - each * points.length;
            if(pendingScore > 0)
                canvas.setSoftKeys(-1, 64);
            else
                canvas.setSoftKeys(2, 64);
            canvas.clearSoftKeys();
        } else
        if(action == 8)
        {
            canvas.clearSoftKeys();
            setState(13);
        } else
        if(action == 64)
        {
            canvas.clearSoftKeys();
            canvas.openPauseMenu();
        }
    }

    /**
     * Confirming in state 17 starts the career. The attribute order matches the stat order on the
     * select screen, and the count after careerCount is one above ImageLoader's boxer count. The
     * career gets the default name and is saved, and menu slot 0 becomes 122. Confirming a reset
     * (state 20) reopens creation, where prepareCreation zeroes the attributes. Cancel returns to
     * creation with the points kept, or to the menu.
     */
    private void handleSetupKeys(int keys, int action)
    {
        if((keys & 0x1020) > 0 || action == 16)
        {
            if(state == 17)
            {
                canvas.newCareer(points[2], points[1], points[0], points[4], points[3], careerCount, ImageLoader.getBoxerCount() + 1);
                canvas.careerNameLength = BoxingCanvas.defaultBoxerName.length();
                canvas.careerName = BoxingCanvas.defaultBoxerName;
                canvas.saveCareer();
                menuSlots[0] = 122;
                setState(13);
            } else
            if(state == 20)
                setState(16);
            canvas.clearSoftKeys();
            canvas.clearKeys(4128);
        } else
        if(action == 32 || action == 8)
        {
            switch(state)
            {
            case 17: // '\021'
                setState(16);
                break;

            case 20: // '\024'
                setState(13);
                break;
            }
            canvas.clearSoftKeys();
            canvas.clearAllKeys();
        }
    }

    /**
     * Frame 22 is loaded with a palette set just for this load. The palette and colour offsets are
     * cleared right after, so later frame loads are not recoloured.
     */
    private void loadPlayerPortrait()
    {
        if(portraitLoaded)
            return;
        sprites.setUseAlt(false);
        int colors[] = {
            1038, 4, 2, 1, 0, 1039, 4, 6, 0, 0, 1040, 0, 0, 0, 0
        };
        sprites.setPalette(colors);
        sprites.loadFrameImages(canvas.resources, 22);
        sprites.resetColorOffsets();
        sprites.clearPalette();
        System.gc();
        portraitLoaded = true;
    }

    /**
     * Loads the shared portrait frame for the current opponent, recoloured with that opponent's
     * palette. The alt flag is set as given and is not reset here, so loadIntroImages resets it
     * afterwards.
     */
    private void loadOpponentPortrait(boolean useAlt)
    {
        sprites.setUseAlt(useAlt);
        int colors[] = opponentPalette();
        sprites.setPalette(colors);
        sprites.loadFrameImages(canvas.resources, portraitIds[opponentIds[opponentIndex]]);
        sprites.resetColorOffsets();
        sprites.clearPalette();
    }

    /**
     * Releases frame 22 only if it is loaded, so repeated calls are harmless.
     */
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

    /**
     * Returns the palette for the current opponent's boxer id. The table has one entry per id from
     * 0 to 19.
     */
    int[] opponentPalette()
    {
        int colors[][] = {
            Palettes.boxer0, Palettes.boxer1, Palettes.boxer2, Palettes.boxer3, Palettes.boxer4, Palettes.boxer5, Palettes.boxer6, Palettes.boxer7, Palettes.boxer8, Palettes.boxer9, Palettes.boxer10, Palettes.boxer11, 
            Palettes.boxer12, Palettes.boxer13, Palettes.boxer14, Palettes.boxer15, Palettes.boxer16, Palettes.boxer17, Palettes.boxer18, Palettes.boxer19
        };
        return colors[opponentIds[opponentIndex]];
    }

    /**
     * Draws the full-screen backdrop frame 18 at the shared top-left offset. It is the first layer
     * of most screens.
     */
    public void drawBackdrop(Graphics g)
    {
        sprites.drawFrame(g, 18, 0, -32, -50, false, false);
    }

    /**
     * Copies the quick-play choices into this screen and onto the canvas fields read when the
     * fight starts.
     */
    public void setSelection(int leftSelect, int rightSelect, int centerSelect)
    {
        this.leftSelect = leftSelect;
        this.rightSelect = rightSelect;
        this.centerSelect = centerSelect;
        canvas.playerBoxer = this.leftSelect;
        canvas.opponentBoxer = this.rightSelect;
        canvas.arena = this.centerSelect;
    }

    /**
     * Requests only a full repaint; soft keys themselves are left unchanged.
     */
    public void refreshSoftKeys()
    {
        needsRedraw = true;
    }

    /**
     * Appended between the opponent's position and the list length in the paintDetails header.
     */
    String zhSuffix = "\u7684";
}
