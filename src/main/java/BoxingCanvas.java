import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class BoxingCanvas extends Canvas implements Runnable
{
    private static Random random;
    public static final int[] SKIN_COLOURS = {8079920, 8667697, 13598558, 15310440, 13540484};
    public static final int[] SKIN_COLOUR_SHIFTS = {3, -5, 0, -20, 3, -10, 10, -20, 3, -7, 0, 0, 0, 0, 0, 0, 3, 0, -15, 5};
    public static final int[] GLOVES_COLOURS = {15206148, 15230212, 15239940, 7763574, 5375208, 301544, 320744, 6666814};
    public static final int[] GLOVES_COLOUR_SHIFTS = {0, 0, 0, 0, 3, 25, 0, 0, 3, 30, 0, 0, 3, -180, -100, 0, 3, -100, 0, 0, 3, -160, 0, 0,
            3, -180, 0, 0, 3, 100, -40, 5};
    public static final int[] SHORTS_COLOURS = {15925287, 16665616, 7947454, 8882055, 146672, 1098238, 1113342, 10863179};
    public static final int[] SHORTS_COLOUR_SHIFTS = {3, 155, 30, -10, 3, -180, 0, 0, 3, 77, -70, 0, 3, -180, -100, 0, 3, 30, 10, -10, 0,
            0, 0, 0, 3, -15, 0, 0, 3, -120, -40, 0};
    public int customSkinColour;
    public int customGlovesColour;
    public int customShortsColour;
    public int customExtraColour;
    public BitmapFont menuFont;
    public BitmapFont titleFont;
    public BitmapFont mainFont;
    public BitmapFont textFont;
    private static final int[] PAUSE_MENU_ITEMS = {14, 7, 8, 10, 11, 12, 13};
    private static final int PAUSE_MENU_LAST = PAUSE_MENU_ITEMS.length - 1;
    private static final int[] LANGUAGE_ITEMS = {0, 1, 2, 3, 4};
    public static final int LANGUAGE_LAST = LANGUAGE_ITEMS.length - 1;
    private int subMode;
    private String moreGamesUrl;
    private static int[] optionItems = {15};
    private static int optionLast = optionItems.length - 1;
    private static final int[] HELP_ITEMS = {168, 169, 170, 171, 172};
    private static final int HELP_LAST = HELP_ITEMS.length - 1;
    private boolean overlayActive;
    private boolean clearBeforeLoading;
    private boolean overlayOpen;
    private boolean demoEndShown;
    protected int menuSelection;
    private int optionIndex;
    private int languageSelection;
    private int helpSelection;
    private int pendingAction;
    private int localeReturnOverlay;
    private int slideOffset;
    private int slideTarget;
    private int nextScreenType;
    private int nextScreenParam;
    private int dialogParam;
    private int savedLeftSoftKey;
    private int savedRightSoftKey;
    private int transitionTimer;
    public static int language = 1;
    public AnimatedSprite upArrow;
    public AnimatedSprite downArrow;
    public static final int[] ATTRIBUTE_NAME_IDS = {23, 24, 25, 26, 27};
    private static final int[] LOCALE_RESOURCE_IDS = {1101, 1098, 1102, 1099, 1100};
    public static final int LOCALE_COUNT = LOCALE_RESOURCE_IDS.length;
    public int loadingBarY;
    private boolean clearScreenPending;
    public static int heldKeys = 0;
    public static int softKeyState = 0;
    public int[] pressedKeys;
    public int keyCount;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static boolean spareSetting;
    public int leftSoftKey;
    public int rightSoftKey;
    private Command leftCommand;
    private Command rightCommand;
    public BoxingMIDlet midlet;
    private boolean running;
    private long elapsedMillis;
    private int frameTicks;
    private int lastFrameTicks;
    private int playMode;
    public ImageLoader resources;
    public SpriteSheet sprites;
    public int screenOffsetX;
    public int screenOffsetY;
    public boolean[] unlockFlags;
    private GameScreen currentScreen;
    private GameScreen previousScreen;
    private int[] textOffsets;
    private char[] textChars;
    private byte[] textBytes;
    private int progressStep;
    private int progressMax;
    private int lineCount;
    private int currentTextId;
    private char[][] textBuffer;
    public static String defaultBoxerName = "";
    public int scrollIndex;
    public int scrollMax;
    public int[][] careerStats;
    public int careerWins;
    public int careerLosses;
    public int wonByKnockout;
    public int wonByTko;
    public int wonByDecision;
    public int careerMoney;
    public int[] careerAttrs;
    public int careerEarnings;
    public int careerDivision;
    public int careerRank;
    public int arena;
    public int opponentBoxer;
    public int playerBoxer;
    public int roundNumber;
    public int roundPoints;
    public int careerPosition;
    int loadStep;
    String separator = "";
    public int boxerSkinId;
    public int careerNameLength;
    public char careerChar0;
    public char careerChar1;
    public char careerChar2;
    public char careerChar3;
    public boolean careerCreated;
    public boolean careerFinished;
    public boolean careerFresh;
    public boolean careerTutorial;
    public String careerName;
    private boolean goreDisabled;
    public int spriteInfo1072;
    public int spriteInfo1073;
    public int spriteInfo1061;
    public int spriteInfo1041;
    public int spriteInfo1043;
    public int spriteInfo1058;
    public int spriteInfo1045;
    public int spriteInfo1047;
    public int spriteInfo1059;
    public int spriteInfo1049;
    public int spriteInfo1051;
    public int spriteInfo1053;
    public int spriteInfo1055;
    public int spriteExtra1072;
    private boolean paused;
    public long pauseTime;
    private int fadeMax;
    private int fadeLevel;
    private int fadeSpeed;
    private boolean fadingOut;
    public boolean canDraw;
    public final int SCREEN_HEIGHT_OFFSET;
    public final int SCREEN_WIDTH_OFFSET;
    public final int OFFSET_X;
    public final int OFFSET_Y;
    public final int SCREEN_WIDTH;
    public final int SCREEN_HEIGHT;
    boolean pausedScreen;
    boolean introPending;
    boolean firstShow;
    public static Font systemFont = Font.getFont(0, 0, 8);
    Vector lines;
    private static final String[] SOUND_FILES = {"roundbell.mid", "punch.mid"};
    public Player[] players;
    private static byte currentTrack = -1;
    public static int lastSound = -1;
    String customText;
    int screenLimit;

    // 16.16 fixed point multiplication
    private static final int mulFixed(int a, int b)
    {
        return (int)((long)a * b >> 16);
    }

    public static final int randomBetween(int min, int max)
    {
        return min + (random.nextInt() & 0x7fffffff) % ((max - min) + 1);
    }

    public BoxingCanvas(BoxingMIDlet midlet)
    {
        SCREEN_HEIGHT_OFFSET = 176;
        SCREEN_WIDTH_OFFSET = 220;
        OFFSET_X = -32;
        OFFSET_Y = -50;
        SCREEN_WIDTH = 240;
        SCREEN_HEIGHT = 320;
        pausedScreen = false;
        introPending = true;
        firstShow = true;
        screenLimit = 21;
        System.gc();
        setFullScreenMode(true);
        running = false;
        this.midlet = midlet;
        elapsedMillis = 0L;
        frameTicks = 0;
        lastFrameTicks = 0;
        clearScreenPending = true;
        pressedKeys = new int[4];
        keyCount = 0;
        clearBeforeLoading = false;
        overlayOpen = false;
        overlayActive = false;
        demoEndShown = false;
        menuSelection = 0;
        optionIndex = 0;
        languageSelection = 0;
        helpSelection = 0;
        pendingAction = 0;
        pendingAction = 0;
        slideOffset = 0;
        slideTarget = 0;
        nextScreenType = -1;
        nextScreenParam = -1;
        subMode = 0;
        scrollIndex = 0;
        careerStats = new int[6][2];
        careerWins = 0;
        careerLosses = 0;
        wonByKnockout = 0;
        wonByTko = 0;
        wonByDecision = 0;
        careerMoney = 0;
        careerAttrs = new int[ImageLoader.boxerStats[0].length];
        for (int i = 0; i < careerAttrs.length; i++)
        {
            careerAttrs[i] = 0;
        }
        careerEarnings = 0;
        careerDivision = 0;
        arena = 0;
        opponentBoxer = 0;
        boxerSkinId = 0;
        careerNameLength = 0;
        careerChar0 = '\uffff';
        careerChar1 = '\uffff';
        careerChar2 = '\uffff';
        careerChar3 = '\uffff';
        careerCreated = false;
        careerFresh = false;
        careerTutorial = false;
        careerName = defaultBoxerName;
        language = 1;
        playMode = 2;
        unlockFlags = new boolean[20];
        try
        {
            goreDisabled = this.midlet.getAppProperty("JAMDAT-TurnOffGore").equals("true");
        }
        catch (Exception e)
        {
            goreDisabled = false;
        }
        customSkinColour = 0;
        customGlovesColour = 0;
        customShortsColour = 0;
        init();
        paused = false;
        pauseTime = 0L;
        fadeMax = 14417920;
        fadeLevel = 0;
        fadeSpeed = 16384;
        fadingOut = false;
        canDraw = true;
    }

    public void run()
    {
        long lastTime = System.currentTimeMillis();
        long delta = 0L;
        random = new Random(System.currentTimeMillis());
        try
        {
            running = true;
            while (running)
            {
                if (currentScreen.state == 50)
                {
                    if (!PromoStatus.isDone() && BoxingMIDlet.promoEnabled && introPending)
                    {
                        midlet.showPromo();
                        introPending = false;
                        continue;
                    }
                    currentScreen.setState(48);
                    continue;
                }
                if (!paused && !pausedScreen)
                {
                    tick(delta);
                }
                repaint();
                serviceRepaints();
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e) {}
                delta = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        if (!running)
        {
            try
            {
                midlet.destroyApp(true);
            }
            catch (Exception e) {}
        }
    }

    public void quit()
    {
        saveCareer();
        running = false;
    }

    public void hideNotify()
    {
        pause();
        pausedScreen = false;
    }

    public void showNotify()
    {
        if (!firstShow)
        {
            pausedScreen = false;
        }
        firstShow = false;
        if (running)
        {
            resume();
        }
    }

    public void pause()
    {
        paused = true;
        stopAllSounds();
        currentScreen.pause();
    }

    public void resume()
    {
        if (currentScreen != null)
        {
            if (!currentScreen.isReady())
            {
                currentScreen.load();
            }
            currentScreen.resume();
        }
        clearScreenPending = true;
        clearSoftKeys();
        clearAllKeys();
        keyCount = 0;
        currentScreen.refreshSoftKeys();
        paused = false;
    }

    public boolean isPaused()
    {
        return paused;
    }

    private void resetSettings()
    {
        musicEnabled = true;
        vibrationEnabled = true;
        spareSetting = false;
        playMode = 2;
        language = 1;
    }

    private void resetCareer()
    {
        careerRank = ImageLoader.getBoxerCount() + 1;
        for (int column = 0; column < careerStats[0].length; column++)
        {
            for (int row = 0; row < careerStats.length; row++)
            {
                careerStats[row][column] = 0;
            }
        }
        careerWins = 0;
        careerLosses = 0;
        wonByKnockout = 0;
        wonByTko = 0;
        wonByDecision = 0;
        careerMoney = 0;
        careerAttrs[2] = 0;
        careerAttrs[1] = 0;
        careerAttrs[3] = 0;
        careerAttrs[0] = 0;
        careerAttrs[4] = 0;
        careerEarnings = 0;
        careerDivision = 0;
        arena = 0;
        opponentBoxer = 0;
        boxerSkinId = 0;
        careerNameLength = 0;
        careerChar0 = '\0';
        careerChar1 = '\0';
        careerChar2 = '\0';
        careerChar3 = '\0';
        careerCreated = false;
        careerFinished = false;
        careerFresh = false;
        careerTutorial = false;
        customSkinColour = 0;
        customGlovesColour = 0;
        customShortsColour = 0;
        careerName = "Bruiser";
        clearUnlocks();
    }

    private void init()
    {
        textBuffer = new char[111][58];
        resources = new ImageLoader("/");
        sprites = new SpriteSheet();
        sprites.readFrameRects(resources.openImageStream(1096));
        sprites.readGroups(resources.openImageStream(1097));
        reloadSprites();
        System.out.println("22222");
        spriteInfo1072 = sprites.findFirstIndex(1072);
        spriteInfo1073 = sprites.findFirstIndex(1073);
        spriteInfo1061 = sprites.findFirstIndex(1061);
        spriteInfo1041 = sprites.findFirstIndex(1041);
        spriteInfo1043 = sprites.findFirstIndex(1043);
        spriteInfo1045 = sprites.findFirstIndex(1045);
        spriteInfo1047 = sprites.findFirstIndex(1047);
        spriteInfo1049 = sprites.findFirstIndex(1049);
        spriteInfo1051 = sprites.findFirstIndex(1051);
        spriteInfo1053 = sprites.findFirstIndex(1053);
        spriteInfo1055 = sprites.findFirstIndex(1055);
        spriteInfo1058 = sprites.findFirstIndex(1058);
        spriteInfo1059 = sprites.findFirstIndex(1059);
        spriteExtra1072 = sprites.countOfType(1072);
        titleFont = BitmapFont.load(resources, 1104, 1);
        mainFont = BitmapFont.load(resources, 1105, 0, true);
        menuFont = mainFont;
        BitmapFont outlineFont = BitmapFont.load(resources, 1106, 1);
        menuFont.setFallback(outlineFont);
        textFont = BitmapFont.load(resources, 1103, 1);
        textFont.setFallback(outlineFont);
        BitmapFont titleOutline = BitmapFont.load(resources, 1108, 1);
        BitmapFont mainOutline = BitmapFont.load(resources, 1107, 1);
        mainFont.setFallback(mainOutline);
        titleFont.setFallback(titleOutline);
        careerRank = ImageLoader.getBoxerCount() + 1;
        loadSettings();
        loadCareer();
        setOptionItems(false);
        if (!selectLocale(language) && language < 0)
        {
            localeReturnOverlay = -1;
            language = -1;
        }
        String locale = null;
        try
        {
            locale = midlet.getAppProperty("Force-Locale").toLowerCase();
        }
        catch (Exception e) {}
        if (localeIndex(locale) != -1)
        {
            setOptionItems(false);
        }
        defaultBoxerName = getText(39);
        sprites.loadFrameImages(resources, 113);
        sprites.loadFrameImages(resources, 112);
        sprites.loadFrameImages(resources, 111);
        sprites.loadFrameImages(resources, 110);
        upArrow = sprites.createCursor();
        upArrow.play(113, true, true);
        downArrow = sprites.createCursor();
        downArrow.play(111, true, true);
        players = new Player[SOUND_FILES.length];
        initPlayers();
        currentScreen = new GameScreen2(this, sprites);
        sprites.loadFrameImages(resources, 134);
        currentScreen.init();
        currentScreen.setState(48);
        progressStep = 1;
        System.out.println("66666");
        progressMax = 299;
    }

    public boolean selectLocale(int preferred)
    {
        String locale = null;
        try
        {
            locale = midlet.getAppProperty("Force-Locale").toLowerCase();
        }
        catch (NullPointerException e) {}
        if (locale == null || locale.length() == 0)
        {
            locale = System.getProperty("microedition.locale");
            if (locale == null || locale.length() == 0)
            {
                int index = localeIndex(locale);
                if (index >= 0)
                {
                    loadTexts(resources.openImageStream(LOCALE_RESOURCE_IDS[index]));
                    language = index;
                    return true;
                }
                loadTexts(resources.openImageStream(LOCALE_RESOURCE_IDS[1]));
                language = 1;
                return false;
            }
            locale = locale.toLowerCase();
        }
        if (locale != null && locale.length() != 0)
        {
            int index = localeIndex(locale);
            if (index >= 0)
            {
                loadTexts(resources.openImageStream(LOCALE_RESOURCE_IDS[index]));
                language = index;
                return true;
            }
        }
        loadTexts(resources.openImageStream(LOCALE_RESOURCE_IDS[1]));
        language = -1;
        return false;
    }

    private int localeIndex(String locale)
    {
        int index = -1;
        if (locale != null && locale.length() != 0)
        {
            if (locale.startsWith("de"))
            {
                index = 0;
            }
            else if (locale.startsWith("en"))
            {
                index = 1;
            }
            else if (locale.startsWith("es"))
            {
                index = 2;
            }
            else if (locale.startsWith("fr"))
            {
                index = 3;
            }
            else if (locale.startsWith("it"))
            {
                index = 4;
            }
            else
            {
                index = -1;
            }
        }
        return index;
    }

    private void setOptionItems(boolean withExtras)
    {
        if (withExtras)
        {
            optionItems = new int[]{15, 16, 5};
        }
        else
        {
            optionItems = new int[]{15};
        }
        optionLast = optionItems.length - 1;
    }

    public void reloadTexts()
    {
        defaultBoxerName = getText(39);
        int leftKey = leftSoftKey;
        int rightKey = rightSoftKey;
        midlet.rebuildCommands();
        setSoftKeys(1024, 8);
        setSoftKeys(leftKey, rightKey);
    }

    private final synchronized void tick(long delta)
    {
        if (delta > 100L)
        {
            delta = 100L;
        }
        elapsedMillis += delta;
        if (!overlayActive)
        {
            updateFade(delta);
        }
        if (previousScreen != null)
        {
            previousScreen = null;
            System.gc();
        }
        for (int i = keyCount - 1; i >= 0; i--)
        {
            if (pressedKeys[i] < 0)
            {
                heldKeys &= ~-pressedKeys[i];
            }
        }
        for (int i = keyCount - 1; i >= 0; i--)
        {
            if (pressedKeys[i] > 0)
            {
                heldKeys |= pressedKeys[i];
            }
        }
        if (currentScreen != null && !demoEndShown && !overlayActive)
        {
            if (currentScreen.isReady())
            {
                currentScreen.handleKeys(heldKeys, softKeyState);
                currentScreen.update(delta);
            }
        }
        else
        {
            handleOverlayInput();
            updateOverlay(delta);
        }
        int released = 0;
        for (int bit = 1; bit <= 18; bit++)
        {
            for (int k = 0; k < keyCount; k++)
            {
                if (pressedKeys[k] < 0)
                {
                    released |= -pressedKeys[k];
                }
                else if (released == 1 << bit && pressedKeys[k] > 0)
                {
                    released &= ~pressedKeys[k];
                }
                pressedKeys[k] = 0;
            }
        }
        clearKeys(released);
        keyCount = 0;
        if (elapsedMillis > 1000L)
        {
            lastFrameTicks = frameTicks;
            elapsedMillis = 0L;
            frameTicks = 0;
        }
    }

    public void paint(Graphics graphics)
    {
        graphics.translate(32, 50);
        try
        {
            if (pausedScreen)
            {
                graphics.setColor(0);
                graphics.fillRect(-32, -50, getWidth(), getHeight());
                graphics.setColor(255);
                getFont().drawText(graphics, "\u6309\u5de6\u952e\u7ee7\u7eed", getWidth() / 2 - 32,
                        getHeight() / 2 - 50, 17);
                return;
            }
            if (clearScreenPending)
            {
                graphics.setColor(0);
                graphics.fillRect(-32, -50, 240, 320);
                clearScreenPending = false;
            }
            if (canDraw)
            {
                if (currentScreen != null)
                {
                    if (!currentScreen.isReady())
                    {
                        drawLoading(graphics);
                    }
                    else if (pendingAction != 11 && pendingAction != 13 && !demoEndShown)
                    {
                        currentScreen.paint(graphics);
                    }
                }
                if (demoEndShown || overlayActive)
                {
                    drawOverlay(graphics);
                }
                graphics.setClip(-32, -50, 240, 320);
                if ((!(currentScreen instanceof GameScreen2) || currentScreen.state != 46 && currentScreen.state != 48
                        && currentScreen.state != 49) && canDraw)
                {
                    try
                    {
                        drawSoftKeys(graphics);
                    }
                    catch (Exception e) {}
                }
                frameTicks++;
                return;
            }
            if (currentScreen != null && !currentScreen.isReady())
            {
                drawLoading(graphics);
            }
            return;
        }
        catch (OutOfMemoryError e)
        {
            System.gc();
            try
            {
                Thread.sleep(10L);
                return;
            }
            catch (Exception e2)
            {
                return;
            }
        }
    }

    private void drawSoftKeys(Graphics graphics)
    {
        int width = 240;
        int barY = SCREEN_WIDTH_OFFSET + 50;
        int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        int leftMargin = 5;
        int rightMargin = 5;
        String leftLabel = null;
        String rightLabel = null;
        if (leftCommand != null)
        {
            leftLabel = leftCommand.getLabel();
        }
        if (rightCommand != null)
        {
            rightLabel = rightCommand.getLabel();
        }
        int labelY = barY + 1;
        currentScreen.getSubState();
        if (!(currentScreen instanceof GameScreen2) && pendingAction != 11 && pendingAction != 13 && !demoEndShown)
        {
            if (currentScreen instanceof RaceScreen)
            {
                labelY -= sprites.getPartHeight(134, 0) >> 1;
                sprites.drawFrame(graphics, 134, 0, -32, barY, false, false);
            }
        }
        else
        {
            int barHeight = sprites.getPartHeight(134, 0);
            graphics.setClip(-32, barY - barHeight, 240, barHeight);
            sprites.drawFrame(graphics, 134, 0, -32, barY - barHeight, false, false);
            labelY -= barHeight >> 1;
        }
        if (leftLabel != null)
        {
            getFont().drawText(graphics, leftLabel, -27, labelY - 10, 6);
        }
        if (rightLabel != null)
        {
            getFont().drawText(graphics, rightLabel, 175, labelY - 10, 10);
        }
        graphics.setClip(-32, -50, 240, 320);
    }

    public void drawMenu(Graphics graphics, char style, int width, int frameParam, int[] itemIds, int selected)
    {
        drawMenu(graphics, style, width, frameParam, itemIds, selected, -1);
    }

    public void drawMenu(Graphics graphics, char style, int width, int frameParam, String[] items, int selected)
    {
        drawMenu(graphics, style, width, frameParam, items, selected, -1);
    }

    public void drawMenu(Graphics graphics, char style, int width, int frameParam, int[] itemIds, int selected, int messageId)
    {
        if (itemIds != null)
        {
            String[] items = new String[itemIds.length];
            for (int n = itemIds.length - 1; n >= 0; n--)
            {
                items[n] = getText(itemIds[n]);
            }
            drawMenu(graphics, style, width, frameParam, items, selected, messageId);
        }
        else
        {
            drawMenu(graphics, style, width, frameParam, (String[]) null, selected, messageId);
        }
    }

    public void drawMenu(Graphics graphics, char style, int width, int frameParam, String[] items, int selected, int messageId)
    {
        width += 2;
        int highlightColour = 16716800;
        int padding = 10;
        int rowHeight = 17;
        int headerHeight = 12;
        int border = 3;
        sprites.getPartWidth(121, 0);
        sprites.getPartWidth(120, 0);
        sprites.getPartWidth(122, 0);
        int messageGap = messageId == -1 ? 0 : 10;
        int gap = 10;
        int centreX = 88;
        int centreY = 110;
        int messageHeight = 0;
        if (messageId != -1)
        {
            messageHeight = 10 * (lineCount + 3) + getFont().getCellWidth();
        }
        int height = 38 + messageGap + messageHeight + getFont().getCellWidth();
        if (items == null)
        {
            height -= 34;
        }
        else
        {
            height += 17 * (items.length - 1);
        }
        int top = 110 - (height >> 1);
        int left = 88 - (width >> 1);
        graphics.setClip(left, top, width, height);
        drawFrameBox(graphics, style, left, top, width, height, frameParam);
        if (messageId != -1)
        {
            drawLines(graphics, getFont(), 17, 88, top + 3 + 12 + 10 + getFont().getCellWidth(), 33);
        }
        int longest = 0;
        if (items != null)
        {
            for (int n = 0; n < items.length; n++)
            {
                int length = items[n].length();
                if (length > longest)
                {
                    longest = length;
                }
            }
            int itemsWidth = longest * (getFont().charWidth('X') + getFont().getSpacing());
            if (itemsWidth > width - 6 - 20)
            {
                itemsWidth = width - 6;
            }
            int itemsY = top + 3 + 12 + 10 + messageHeight + messageGap + getFont().getCellWidth();
            graphics.setColor(16716800);
            graphics.drawRect(88 - (itemsWidth >> 1) - 6, itemsY - getFont().getCellWidth() - 1 + selected * 17 + 2, itemsWidth + 35, 18);
            for (int n = 0; n < items.length; n++)
            {
                getFont().drawText(graphics, items[n], centreX, itemsY + n * 17 - 10, 33);
            }
        }
    }

    private void drawFrameBox(Graphics graphics, char style, int x, int y, int width, int height, int frameParam)
    {
        int outerColour = 15765006;
        int innerColour = 16763674;
        int borderColour = 15765006;
        int backgroundColour = 0;
        int titleColour = 16716800;
        int stripeColour0 = 10690316;
        int stripeColour1 = 11607565;
        int stripeColour2 = 13376009;
        int stripeColour3 = 14750981;
        int titleHeight = 15;
        int borderWidth = 3;
        int leftCapWidth = sprites.getPartWidth(121, 0);
        int altLeftCapWidth = sprites.getPartWidth(120, 0);
        int rightCapWidth = sprites.getPartWidth(122, 0);
        int fillColour = 16716800;
        graphics.setColor(0);
        graphics.fillRect(x + 3, y + 3 + 15, width - 6, height - 15 - 6);
        graphics.setColor(15765006);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(16763674);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(15765006);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        int capOffset = 0;
        int capWidth;
        if (style == '\u0001')
        {
            sprites.drawFrame(graphics, 121, 0, x + 3, y + 3, false, false);
            capWidth = leftCapWidth;
        }
        else
        {
            sprites.drawFrame(graphics, 120, 0, x + 3, y + 3, false, false);
            capWidth = altLeftCapWidth;
        }
        sprites.drawFrame(graphics, 122, 0, x + width - 3 - rightCapWidth, y + 3, false, false);
        graphics.setColor(10690316);
        graphics.drawLine(x + 3 + capWidth, y + 3, x + width - 3 - rightCapWidth - 1, y + 3);
        graphics.setColor(11607565);
        graphics.drawLine(x + 3 + capWidth, y + 3 + 1, x + width - 3 - rightCapWidth - 1, y + 3 + 1);
        graphics.setColor(13376009);
        graphics.drawLine(x + 3 + capWidth, y + 3 + 2, x + width - 3 - rightCapWidth - 1, y + 3 + 2);
        graphics.setColor(14750981);
        graphics.drawLine(x + 3 + capWidth, y + 3 + 3, x + width - 3 - rightCapWidth - 1, y + 3 + 3);
        if (style == '\u0001')
        {
            graphics.setColor(16716800);
            graphics.fillRect(x + 3 + capWidth - 2, y + 3, width - 6 - capWidth - rightCapWidth + 6, 15);
        }
        else
        {
            graphics.setColor(16716800);
            graphics.fillRect(x + 3 + capWidth - 4, y + 3, width - 6 - capWidth - rightCapWidth + 8, 15);
        }
    }

    public void drawBar(Graphics graphics, int x, int y, int length, int type)
    {
        int frameWidth = sprites.getPartWidth(100, 0);
        int frameHeight = type == 0 ? sprites.getPartHeight(100, 0) : sprites.getPartHeight(101, 0);
        int barWidth = length - frameWidth;
        if (barWidth < 0)
        {
            barWidth = 0;
        }
        int outlineColour = 10755853;
        int fillColour = 16716800;
        graphics.setColor(10755853);
        graphics.drawRect(x, y, barWidth, frameHeight - 1);
        int spriteId = type == 0 ? 100 : 101;
    }

    public synchronized void keyPressed(int keyCode)
    {
        if (pausedScreen && (keyCode == -6 || keyCode == 21 || keyCode == -21))
        {
            pausedScreen = false;
            return;
        }
        int key = keyCode;
        if (keyCount < pressedKeys.length)
        {
            if (key == 32 || key == 48)
            {
                pressedKeys[keyCount++] = 1;
            }
            if (key == 101 || key == 114 || key == 69 || key == 82 || key == 49)
            {
                pressedKeys[keyCount++] = 2;
            }
            else if (key == 116 || key == 121 || key == 84 || key == 89 || key == 50)
            {
                pressedKeys[keyCount++] = 4;
            }
            else if (key == 117 || key == 105 || key == 85 || key == 83 || key == 51)
            {
                pressedKeys[keyCount++] = 8;
            }
            else if (key == 100 || key == 102 || key == 68 || key == 70 || key == 52)
            {
                pressedKeys[keyCount++] = 16;
            }
            else if (key == 103 || key == 104 || key == 71 || key == 72 || key == 53)
            {
                pressedKeys[keyCount++] = 32;
            }
            else if (key == 106 || key == 107 || key == 74 || key == 75 || key == 54)
            {
                pressedKeys[keyCount++] = 64;
            }
            else if (key == 120 || key == 99 || key == 88 || key == 67 || key == 55)
            {
                pressedKeys[keyCount++] = 128;
            }
            else if (key == 118 || key == 98 || key == 86 || key == 66 || key == 56)
            {
                pressedKeys[keyCount++] = 256;
            }
            else if (key == 110 || key == 109 || key == 78 || key == 77 || key == 57)
            {
                pressedKeys[keyCount++] = 512;
            }
            else if (key == 42)
            {
                pressedKeys[keyCount++] = 2048;
            }
            else if (key == 35)
            {
                pressedKeys[keyCount++] = 1024;
            }
            if (keyCount < pressedKeys.length)
            {
                switch (keyCode)
                {
                    case -22:
                    case -7:
                    case 22:
                        pressedKeys[keyCount++] = 262144;
                        softKeyState |= rightSoftKey;
                        handleCommand(rightCommand);
                        break;
                    case -21:
                    case -6:
                    case 21:
                        pressedKeys[keyCount++] = 131072;
                        softKeyState |= leftSoftKey;
                        handleCommand(leftCommand);
                        break;
                    case 42:
                        pressedKeys[keyCount++] = 2048;
                        break;
                    default:
                        switch (Math.abs(getGameAction(keyCode)))
                        {
                            case 1:
                                pressedKeys[keyCount++] = 8192;
                                break;
                            case 2:
                                pressedKeys[keyCount++] = 32768;
                                break;
                            case 5:
                                pressedKeys[keyCount++] = 65536;
                                break;
                            case 6:
                                pressedKeys[keyCount++] = 16384;
                                break;
                            case 8:
                                pressedKeys[keyCount++] = 4096;
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        }
    }

    public synchronized void keyReleased(int keyCode)
    {
        int key = keyCode;
        if (keyCount < pressedKeys.length)
        {
            if (key == 32 || key == 48)
            {
                pressedKeys[keyCount++] = -1;
            }
            if (key == 101 || key == 114 || key == 69 || key == 82 || key == 49)
            {
                pressedKeys[keyCount++] = -2;
            }
            else if (key == 116 || key == 121 || key == 84 || key == 89 || key == 50)
            {
                pressedKeys[keyCount++] = -4;
            }
            else if (key == 117 || key == 105 || key == 85 || key == 83 || key == 51)
            {
                pressedKeys[keyCount++] = -8;
            }
            else if (key == 100 || key == 102 || key == 68 || key == 70 || key == 52)
            {
                pressedKeys[keyCount++] = -16;
            }
            else if (key == 103 || key == 104 || key == 71 || key == 72 || key == 53)
            {
                pressedKeys[keyCount++] = -32;
            }
            else if (key == 106 || key == 107 || key == 74 || key == 75 || key == 54)
            {
                pressedKeys[keyCount++] = -64;
            }
            else if (key == 120 || key == 99 || key == 88 || key == 67 || key == 55)
            {
                pressedKeys[keyCount++] = -128;
            }
            else if (key == 118 || key == 98 || key == 86 || key == 66 || key == 56)
            {
                pressedKeys[keyCount++] = -256;
            }
            else if (key == 110 || key == 109 || key == 78 || key == 77 || key == 57)
            {
                pressedKeys[keyCount++] = -512;
            }
            else if (key == 42)
            {
                pressedKeys[keyCount++] = -2048;
            }
            else if (key == 35)
            {
                pressedKeys[keyCount++] = -1024;
            }
        }
        if (keyCount < pressedKeys.length)
        {
            switch (keyCode)
            {
                case -22:
                case -7:
                case 22:
                    heldKeys &= ~0x40000;
                    pressedKeys[keyCount++] = -262144;
                    softKeyState &= ~rightSoftKey;
                    break;
                case -21:
                case -6:
                case 21:
                    pressedKeys[keyCount++] = -131072;
                    softKeyState &= ~leftSoftKey;
                    break;
                default:
                    switch (Math.abs(getGameAction(keyCode)))
                    {
                        case 1:
                            pressedKeys[keyCount++] = -8192;
                            break;
                        case 2:
                            pressedKeys[keyCount++] = -32768;
                            break;
                        case 5:
                            pressedKeys[keyCount++] = -65536;
                            break;
                        case 6:
                            pressedKeys[keyCount++] = -16384;
                            break;
                        case 8:
                            pressedKeys[keyCount++] = -4096;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    public void clearKeys(int mask)
    {
        heldKeys &= ~mask;
    }

    public void clearAllKeys()
    {
        heldKeys = 0;
    }

    public void clearSoftKeys()
    {
        softKeyState = 0;
    }

    public void handleCommand(Command command)
    {
        if (command == leftCommand)
        {
            softKeyState = leftSoftKey;
        }
        if (command == rightCommand)
        {
            softKeyState = rightSoftKey;
        }
    }

    public void setSoftKeys(int leftSoftKey, int rightSoftKey)
    {
        if (leftSoftKey != this.leftSoftKey && leftCommand != null)
        {
            removeCommand(leftCommand);
        }
        if (rightSoftKey != this.rightSoftKey && rightCommand != null)
        {
            removeCommand(rightCommand);
        }
        if (leftSoftKey != this.leftSoftKey)
        {
            this.leftSoftKey = leftSoftKey;
            switch (this.leftSoftKey)
            {
                case 1:
                    leftCommand = BoxingMIDlet.cancelCommand;
                    break;
                case 2:
                    leftCommand = BoxingMIDlet.startCommand;
                    break;
                case 4:
                    leftCommand = BoxingMIDlet.selectCommand;
                    break;
                case 8:
                    leftCommand = BoxingMIDlet.backCommand;
                    break;
                case 16:
                    leftCommand = BoxingMIDlet.yesCommand;
                    break;
                case 32:
                    leftCommand = BoxingMIDlet.noCommand;
                    break;
                case 64:
                    leftCommand = BoxingMIDlet.menuCommand;
                    break;
                case 128:
                    leftCommand = BoxingMIDlet.nextCommand;
                    break;
                case 256:
                    leftCommand = BoxingMIDlet.skipCommand;
                    break;
                case 512:
                    leftCommand = BoxingMIDlet.pauseCommand;
                    break;
                case 1024:
                    leftCommand = BoxingMIDlet.okCommand;
                    break;
                case 2048:
                    leftCommand = BoxingMIDlet.clearCommand;
                    break;
                case 4096:
                    leftCommand = BoxingMIDlet.doneCommand;
                    break;
                default:
                    leftCommand = null;
                    break;
            }
            if (leftCommand != null) {}
        }
        if (rightSoftKey != this.rightSoftKey)
        {
            this.rightSoftKey = rightSoftKey;
            switch (this.rightSoftKey)
            {
                case 1:
                    rightCommand = BoxingMIDlet.cancelCommand;
                    break;
                case 2:
                    rightCommand = BoxingMIDlet.startCommand;
                    break;
                case 4:
                    rightCommand = BoxingMIDlet.selectCommand;
                    break;
                case 8:
                    rightCommand = BoxingMIDlet.backCommand;
                    break;
                case 16:
                    rightCommand = BoxingMIDlet.yesCommand;
                    break;
                case 32:
                    rightCommand = BoxingMIDlet.noCommand;
                    break;
                case 64:
                    rightCommand = BoxingMIDlet.menuCommand;
                    break;
                case 128:
                    rightCommand = BoxingMIDlet.nextCommand;
                    break;
                case 256:
                    rightCommand = BoxingMIDlet.skipCommand;
                    break;
                case 512:
                    rightCommand = BoxingMIDlet.pauseCommand;
                    break;
                case 1024:
                    rightCommand = BoxingMIDlet.okCommand;
                    break;
                case 2048:
                    rightCommand = BoxingMIDlet.clearCommand;
                    break;
                case 4096:
                    rightCommand = BoxingMIDlet.doneCommand;
                    break;
                default:
                    rightCommand = null;
                    break;
            }
            if (rightCommand != null) {}
        }
    }

    void addCareerStats(int[][] stats)
    {
        for (int row = 0; row < stats.length; row++)
        {
            for (int column = 0; column < stats[0].length; column++)
            {
                careerStats[row][column] += stats[row][column];
            }
        }
    }

    public void switchScreen(int type)
    {
        switchScreen(type, -1);
    }

    public synchronized void switchScreen(int type, int param)
    {
        canDraw = false;
        switch (type)
        {
            case 0:
                loadingBarY = 248;
                previousScreen = currentScreen;
                if (previousScreen != null)
                {
                    previousScreen.destroy();
                    previousScreen = null;
                    reloadSprites();
                    System.gc();
                }
                currentScreen = new GameScreen2(this, sprites);
                currentScreen.start(param);
                if (param == 13)
                {
                    saveCareer();
                }
                break;
            case 1:
                switch (playMode)
                {
                    case 0:
                    case 1:
                        loadingBarY = 174;
                        break;
                    case 2:
                        loadingBarY = 248;
                        break;
                    default:
                        break;
                }
                previousScreen = currentScreen;
                if (previousScreen != null)
                {
                    previousScreen.destroy();
                    previousScreen = null;
                    reloadSprites();
                    System.gc();
                }
                currentScreen = null;
                currentScreen = new RaceScreen(this, sprites);
                currentScreen.start(param);
                break;
            default:
                break;
        }
        if (paused)
        {
            currentScreen.pause();
        }
        canDraw = true;
    }

    // Text table: header, (offset, length) pairs, then the raw bytes
    private void loadTexts(InputStream stream)
    {
        try
        {
            int header = stream.read() | stream.read() << 8;
            int count = stream.read() | stream.read() << 8;
            int size = stream.read() | stream.read() << 8;
            textOffsets = new int[count << 1];
            for (int n = 0; n < count << 1; n += 2)
            {
                int low = stream.read();
                int high = stream.read();
                textOffsets[n] = low | high << 8;
                int lengthLow = stream.read();
                int lengthHigh = stream.read();
                textOffsets[n + 1] = lengthLow | lengthHigh << 8;
            }
            textBytes = new byte[size];
            for (int n = 0; n < textBytes.length; n++)
            {
                textBytes[n] = (byte) stream.read();
            }
            textChars = new char[size];
            for (int n = 0; n < textChars.length; n++)
            {
                textChars[n] = (char) textBytes[n];
            }
            stream.close();
        }
        catch (Exception e) {}
    }

    public int prepareText(int id, BitmapFont font, int width)
    {
        int count = splitLines(getText(id), 8);
        if (count > 0)
        {
            this.currentTextId = id;
        }
        return count;
    }

    public int prepareText(String text, BitmapFont font, int width)
    {
        return splitLines(text, 8);
    }

    public void drawText(Graphics graphics, int id, BitmapFont font, int x, int y, int anchor)
    {
        graphics.setFont(systemFont);
        font.drawText(graphics, getText(id), x, y, anchor);
    }

    public void drawLines(Graphics graphics, BitmapFont font, int x, int y, int top, int anchor)
    {
        graphics.setFont(systemFont);
        for (int n = 0; n < lines.size(); n++)
        {
            graphics.setColor(255, 255, 255);
            font.drawPlain(graphics, (String) lines.elementAt(n), 28, top + n * 17, 0);
        }
    }

    void drawTextBlock(Graphics graphics, int id, BitmapFont font, int width, int x, int y, int top, int anchor)
    {
        if (currentTextId != id)
        {
            prepareText(id, font, width);
        }
        drawLines(graphics, font, x, y, top, 0);
    }

    private int textOffset(int id)
    {
        return textOffsets[id << 1];
    }

    private int textLength(int id)
    {
        return textOffsets[(id << 1) + 1];
    }

    public String getText(int id)
    {
        try
        {
            if (id == 35)
            {
                return "\u786e\u5b9a\u79bb\u5f00\u751f\u6daf\u6a21\u5f0f|\u5f00\u59cb\u6218\u6597\u5417\uff1f";
            }
            if (id == 124)
            {
                return "\u4f60\u786e\u5b9a\u8981\u521b\u5efa|\u65b0\u62f3\u624b\u5417\uff1f";
            }
            if (id == 34)
            {
                return "\u4f60\u786e\u5b9a\u9000\u51fa\u5417\uff1f";
            }
            if (id == 6)
            {
                if (!BoxingMIDlet.portalBuild && !BoxingMIDlet.carrierBuild)
                {
                    return "\u53d1\u884c\u5546:\u793a\u4f8b\u516c\u53f8|\u63d0\u4f9b\u5546:\u6837\u4f8b\u5de5\u4f5c\u5ba4|\u5ba2\u670d\u7535\u8bdd\uff1a|000-00000000 |\u7f51\u5740\uff1a|www.portal.example|\u5ba2\u670d\u90ae\u7bb1:|service@|portal.example";
                }
                return "\u865a\u62df\u79fb\u52a8|\u4ee3\u7406\u53d1\u884c|\u5ba2\u670dEMAIL:|help@mail.|partner.example|\u5ba2\u670d\u7535\u8bdd:|000-00000001";
            }
            if (id == 43)
            {
                return "\u6392\u540d:";
            }
            if (id == 160)
            {
                return "\u66f4\u591a\u6e38\u620f";
            }
            return new String(textBytes, textOffset(id), textLength(id), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    // Splits the text at '|' into lines and returns the number of separators
    private int splitLines(String text, int limit)
    {
        lineCount = 0;
        for (int n = 0; n < text.length(); n++)
        {
            if (text.charAt(n) == '|')
            {
                lineCount++;
            }
        }
        lines = new Vector<>(lineCount + 1);
        int start = 0;
        for (int n = 0; n < text.length(); n++)
        {
            if (text.charAt(n) == '|')
            {
                String line = text.substring(start, n);
                start = n + 1;
                lines.addElement(line);
            }
        }
        lines.addElement(text.substring(start, text.length()));
        return lineCount;
    }

    public int getLineCount()
    {
        return lineCount;
    }

    public BitmapFont getFont()
    {
        return menuFont;
    }

    public BitmapFont getSmallFont()
    {
        return textFont;
    }

    public void saveSettings()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(11);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicEnabled);
            out.writeBoolean(vibrationEnabled);
            out.writeBoolean(spareSetting);
            out.writeInt(playMode);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("gamesett", true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            out.close();
            bytes.close();
            store.closeRecordStore();
        }
        catch (Exception e) {}
    }

    public void loadSettings()
    {
        musicEnabled = true;
        vibrationEnabled = true;
        spareSetting = false;
        try
        {
            RecordStore store = RecordStore.openRecordStore("gamesett", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            musicEnabled = in.readBoolean();
            vibrationEnabled = in.readBoolean();
            spareSetting = in.readBoolean();
            playMode = in.readInt();
            if (playMode < 0 || playMode > 2)
            {
                throw new Exception("RMS: mPlayMode OoB");
            }
            bytes.close();
            in.close();
        }
        catch (RecordStoreNotFoundException e)
        {
            saveSettings();
        }
        catch (Exception e)
        {
            resetSettings();
            saveSettings();
        }
    }

    public boolean saveCareer()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(150 + careerNameLength * 2 + 20);
            DataOutputStream out = new DataOutputStream(bytes);
            for (int column = 0; column < careerStats[0].length; column++)
            {
                for (int row = 0; row < careerStats.length; row++)
                {
                    out.writeInt(careerStats[row][column]);
                }
            }
            out.writeInt(GameScreen2.pendingScore);
            out.writeInt(RaceScreen.careerGlovesColour);
            out.writeInt(RaceScreen.careerShortsColour);
            out.writeInt(careerWins);
            out.writeInt(careerLosses);
            out.writeInt(wonByKnockout);
            out.writeInt(wonByTko);
            out.writeInt(wonByDecision);
            out.writeInt(careerMoney);
            out.writeInt(careerAttrs[2]);
            out.writeInt(careerAttrs[1]);
            out.writeInt(careerAttrs[3]);
            out.writeInt(careerAttrs[0]);
            out.writeInt(careerAttrs[4]);
            out.writeInt(careerEarnings);
            out.writeInt(careerDivision);
            out.writeInt(careerRank);
            out.writeInt(arena);
            out.writeInt(opponentBoxer);
            out.writeInt(boxerSkinId);
            careerNameLength = careerName.length();
            out.writeInt(careerNameLength);
            out.writeChar(careerChar0);
            out.writeChar(careerChar1);
            out.writeChar(careerChar2);
            out.writeChar(careerChar3);
            out.writeBoolean(careerCreated);
            out.writeBoolean(careerFinished);
            out.writeBoolean(careerFresh);
            out.writeBoolean(careerTutorial);
            out.writeInt(customSkinColour);
            out.writeInt(customGlovesColour);
            out.writeInt(customShortsColour);
            out.writeChars(careerName);
            for (int n = 0; n < 20; n++)
            {
                out.writeBoolean(unlockFlags[n]);
            }
            out.writeBoolean(false);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("gamedata", true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            out.close();
            bytes.close();
            store.closeRecordStore();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean loadCareer()
    {
        int boxerCount = ImageLoader.getBoxerCount();
        careerRank = boxerCount + 1;
        try
        {
            RecordStore store = RecordStore.openRecordStore("gamedata", false);
            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            if (record.length < 170 || record.length > 217)
            {
                throw new RecordStoreNotFoundException();
            }
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            for (int column = 0; column < careerStats[0].length; column++)
            {
                for (int row = 0; row < careerStats.length; row++)
                {
                    careerStats[row][column] = in.readInt();
                }
            }
            GameScreen2.pendingScore = in.readInt();
            RaceScreen.careerGlovesColour = in.readInt();
            RaceScreen.careerShortsColour = in.readInt();
            careerWins = in.readInt();
            if (careerWins < 0)
            {
                throw new Exception("RMS: mCareerWins OoB");
            }
            careerLosses = in.readInt();
            if (careerLosses < 0)
            {
                throw new Exception("RMS: mCareerLosses OoB");
            }
            wonByKnockout = in.readInt();
            if (wonByKnockout < 0)
            {
                throw new Exception("RMS: mWonByKnockout OoB");
            }
            wonByTko = in.readInt();
            if (wonByTko < 0)
            {
                throw new Exception("RMS: mWonByTKO OoB");
            }
            wonByDecision = in.readInt();
            if (wonByDecision < 0)
            {
                throw new Exception("RMS: mWonByDecision OoB");
            }
            careerMoney = in.readInt();
            if (careerMoney < 0)
            {
                throw new Exception("RMS: mCareerMoney OoB");
            }
            careerAttrs[2] = in.readInt();
            if (careerAttrs[2] < 0 || careerAttrs[2] > 100)
            {
                throw new Exception("RMS: mCareerStats[STR] OoB");
            }
            careerAttrs[1] = in.readInt();
            if (careerAttrs[1] < 0 || careerAttrs[1] > 1000)
            {
                throw new Exception("RMS: mCareerStats[STA] OoB");
            }
            careerAttrs[3] = in.readInt();
            if (careerAttrs[3] < 0 || careerAttrs[3] > 100)
            {
                throw new Exception("RMS: mCareerStats[SPE] OoB");
            }
            careerAttrs[0] = in.readInt();
            if (careerAttrs[0] < 0 || careerAttrs[0] > 1000)
            {
                throw new Exception("RMS: mCareerStats[HEA] OoB");
            }
            careerAttrs[4] = in.readInt();
            if (careerAttrs[4] < 0 || careerAttrs[4] > 100)
            {
                throw new Exception("RMS: mCareerStats[RES] OoB");
            }
            careerEarnings = in.readInt();
            if (careerEarnings < 0)
            {
                throw new Exception("RMS: mCareerEarnings OoB");
            }
            careerDivision = in.readInt();
            if (careerDivision < 0)
            {
                throw new Exception("RMS: mCareerDivision OoB");
            }
            careerRank = in.readInt();
            if (careerRank < 0 || careerRank > boxerCount + 1)
            {
                throw new Exception("RMS: mCareerRank OoB");
            }
            arena = in.readInt();
            if (arena < 0 || arena > 4)
            {
                throw new Exception("RMS: mArena OoB");
            }
            opponentBoxer = in.readInt();
            if (opponentBoxer < 0 || opponentBoxer >= boxerCount)
            {
                throw new Exception("RMS: mOpponentBoxer OoB");
            }
            boxerSkinId = in.readInt();
            if (boxerSkinId < 0)
            {
                throw new Exception("RMS: mBoxerSkinID OoB");
            }
            careerNameLength = in.readInt();
            if (careerNameLength < 0 || careerNameLength > 20)
            {
                throw new Exception("RMS: mCareerNameLength OoB");
            }
            careerChar0 = in.readChar();
            careerChar1 = in.readChar();
            careerChar2 = in.readChar();
            careerChar3 = in.readChar();
            careerCreated = in.readBoolean();
            careerFinished = in.readBoolean();
            careerFresh = in.readBoolean();
            careerTutorial = in.readBoolean();
            customSkinColour = in.readInt();
            if (customSkinColour < 0 || customSkinColour >= SKIN_COLOURS.length)
            {
                throw new Exception("RMS: mCustomSkinColour OoB");
            }
            customGlovesColour = in.readInt();
            if (customGlovesColour < 0 || customGlovesColour >= GLOVES_COLOURS.length)
            {
                throw new Exception("RMS: mCustomGlovesColour OoB");
            }
            customShortsColour = in.readInt();
            if (customShortsColour < 0 || customShortsColour >= SHORTS_COLOURS.length)
            {
                throw new Exception("RMS: mCustomShortsColour OoB");
            }
            StringBuffer buffer = new StringBuffer(careerNameLength);
            for (int n = 0; n < careerNameLength; n++)
            {
                buffer.append(in.readChar());
            }
            careerName = buffer.toString();
            for (int n = 0; n < 20; n++)
            {
                unlockFlags[n] = in.readBoolean();
            }
            bytes.close();
            in.close();
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            saveCareer();
            return false;
        }
        catch (Exception e)
        {
            resetCareer();
            saveCareer();
            return false;
        }
    }

    public void promoteDivision()
    {
        clearUnlocks();
        careerDivision++;
        if (careerDivision >= 3)
        {
            careerDivision = 3;
        }
        if (careerDivision == 1)
        {
            careerRank = 15;
        }
        else if (careerDivision == 2)
        {
            careerRank = 11;
        }
        else if (careerDivision == 3) {}
    }

    public byte getRoundLimit()
    {
        if (isCareerMode())
        {
            if (careerDivision == 0)
            {
                return 4;
            }
            return 10;
        }
        return 6;
    }

    private void initPlayers()
    {
        players = new Player[SOUND_FILES.length];
    }

    public void playSound(int sound, int flags)
    {
        if (musicEnabled)
        {
            if (currentTrack != -1)
            {
                if (sound == currentTrack)
                {
                    try
                    {
                        players[currentTrack].stop();
                        players[sound].start();
                    }
                    catch (Exception e) {}
                }
                else
                {
                    try
                    {
                        players[currentTrack].stop();
                        players[currentTrack].deallocate();
                        players[currentTrack].close();
                        players[currentTrack] = null;
                        InputStream resourceAsStream = getClass().getResourceAsStream(SOUND_FILES[sound]);
                        players[sound] = Manager.createPlayer(resourceAsStream, "audio/midi");
                        players[sound].prefetch();
                        players[sound].start();
                    }
                    catch (Exception e)
                    {
                        System.out.println(new StringBuffer().append("Error in creating Player1 ").append(e).toString());
                    }
                }
            }
            else
            {
                try
                {
                    InputStream resourceAsStream = getClass().getResourceAsStream(SOUND_FILES[sound]);
                    players[sound] = Manager.createPlayer(resourceAsStream, "audio/midi");
                    players[sound].prefetch();
                    players[sound].start();
                }
                catch (Exception e)
                {
                    System.out.println(new StringBuffer().append("Error in creating Player2 ").append(e).toString());
                }
            }
            currentTrack = (byte) sound;
        }
    }

    public void stopAllSounds()
    {
        try
        {
            for (int n = SOUND_FILES.length - 1; n >= 0; n--)
            {
                if (players[n] != null)
                {
                    players[n].stop();
                    players[n].deallocate();
                    players[n].close();
                    players[n] = null;
                }
            }
            currentTrack = -1;
        }
        catch (Exception e) {}
    }

    public void stopSound(int sound)
    {
        try
        {
            players[sound].stop();
        }
        catch (Exception e) {}
    }

    public void vibrate(int duration)
    {
        if (vibrationEnabled)
        {
            try
            {
                stopSound(1);
                Display.getDisplay(midlet).vibrate(duration);
            }
            catch (Exception e)
            {
                vibrationEnabled = false;
            }
        }
    }

    public void setCareerMode()
    {
        playMode = 1;
        saveSettings();
    }

    public boolean isCareerMode()
    {
        return playMode == 1;
    }

    public boolean isDemoMode()
    {
        return playMode == 2;
    }

    public void setQuickMode()
    {
        playMode = 0;
        saveSettings();
    }

    public int getPlayMode()
    {
        return playMode;
    }

    public void addMoney(int amount)
    {
        if (amount < 0)
        {
            return;
        }
        careerMoney += amount;
        if (careerMoney > 1000000)
        {
            careerMoney = 1000000;
        }
    }

    public void unlock(int index)
    {
        unlockFlags[index] = true;
    }

    public void clearUnlocks()
    {
        for (int n = 0; n < 20; n++)
        {
            unlockFlags[n] = false;
        }
    }

    public void newCareer(int strength, int stamina, int health, int resilience, int speed, int extra, int rank)
    {
        careerAttrs[2] = strength;
        careerAttrs[1] = stamina;
        careerAttrs[3] = speed;
        careerAttrs[0] = health;
        careerAttrs[4] = resilience;
        careerEarnings = 0;
        careerDivision = 0;
        careerRank = rank;
        careerMoney = 0;
        careerCreated = true;
        careerFinished = false;
        for (int row = 0; row < careerStats.length; row++)
        {
            for (int column = 0; column < careerStats[0].length; column++)
            {
                careerStats[row][column] = 0;
            }
        }
        careerWins = 0;
        careerLosses = 0;
        wonByKnockout = 0;
        wonByTko = 0;
        wonByDecision = 0;
        careerFresh = true;
        careerTutorial = true;
    }

    public void prepareTransition()
    {
    }

    public void setMode(int mode)
    {
    }

    public void handleOutOfMemory()
    {
        switchScreen(0, isCareerMode() ? 13 : 7);
    }

    public void drawPanel(Graphics graphics, int x, int y, int width, int height, int topInset, int bottomInset)
    {
        graphics.setColor(12682593);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(6834487);
        graphics.drawLine(x + 2, y + topInset, x + width - 3, y + topInset);
        graphics.drawLine(x + 2, y + topInset + 1, x + 2, y + height - bottomInset - 1);
        graphics.drawLine(x + width - 3, y + topInset + 1, x + width - 3, y + height - bottomInset - 1);
        graphics.setColor(9791567);
        graphics.fillRect(x + 3, y + topInset + 1, width - 6, height - topInset - bottomInset - 1);
        graphics.setColor(0);
        graphics.drawLine(x + 1, y + height, x + width - 2, y + height);
    }

    private boolean canOpenPauseMenu()
    {
        if (!overlayActive && pendingAction != 11)
        {
            int subState = currentScreen.getSubState();
            int[] blocked = null;
            if (currentScreen instanceof GameScreen2)
            {
                blocked = GameScreen2.noPauseStates;
            }
            else if (currentScreen instanceof RaceScreen)
            {
                blocked = RaceScreen.noPauseStates;
            }
            if (blocked != null)
            {
                for (int n = blocked.length - 1; n >= 0; n--)
                {
                    if (subState == blocked[n])
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void openPauseMenu()
    {
        sprites.loadFrameImages(resources, 120);
        sprites.loadFrameImages(resources, 122);
        if (!isCareerItemVisible() && menuSelection == 2)
        {
            menuSelection--;
        }
        if (canOpenPauseMenu())
        {
            savedLeftSoftKey = leftSoftKey;
            savedRightSoftKey = rightSoftKey;
            overlayActive = true;
            showOverlay(1);
        }
    }

    public boolean isOverlayActive()
    {
        return overlayActive;
    }

    public boolean isCareerItemVisible()
    {
        if (currentScreen == null)
        {
            return false;
        }
        return playMode != 1;
    }

    private void drawOverlay(Graphics graphics)
    {
        if (demoEndShown)
        {
            if (pendingAction != 20)
            {
                overlayOpen = true;
            }
            drawOverlayBackground(graphics);
        }
        switch (pendingAction)
        {
            case 1:
                drawPauseMenu(graphics);
                break;
            case 3:
                drawOptions(graphics);
                break;
            case 4:
                drawHelpMenu(graphics);
                break;
            case 5:
            case 15:
            case 16:
            case 17:
            case 18:
                drawScrollText(graphics);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 19:
            case 21:
            case 22:
                drawConfirm(graphics);
                break;
            case 11:
                drawTransition(graphics);
                break;
            case 12:
                if (subMode == 2)
                {
                    int centreX = 88;
                    int centreY = 130;
                    int boxHeight = 156;
                    int textTop = 42;
                    int textHeight = 134;
                    drawFrameBox(graphics, '\0', 18, 9, 140, 184, 160);
                    int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
                            graphics.getClipHeight()};
                    int linesHeight = 18 * lineCount;
                    int textX = 25;
                    graphics.setClip(0, 42, 176, 134);
                    drawLines(graphics, getSmallFont(), 18, 25, 55, 20);
                    graphics.setClip(-32, -50, 240, 320);
                    break;
                }
                if (subMode == 3)
                {
                    drawConfirm(graphics);
                }
                break;
            case 13:
                drawLanguageMenu(graphics);
                break;
            default:
                break;
        }
    }

    private void drawPauseMenu(Graphics graphics)
    {
        int selection = this.menuSelection;
        int hidden = 0;
        if (!isCareerItemVisible())
        {
            hidden++;
        }
        int[] items = new int[PAUSE_MENU_ITEMS.length - hidden];
        int slot = items.length - 1;
        for (int n = PAUSE_MENU_ITEMS.length - 1; n >= 0; n--)
        {
            if (n == 2 && !isCareerItemVisible())
            {
                if (this.menuSelection >= 2)
                {
                    selection--;
                }
            }
            else
            {
                items[slot] = PAUSE_MENU_ITEMS[n];
                slot--;
            }
        }
        drawMenu(graphics, '\0', 140, 128, items, selection);
    }

    private void drawOptions(Graphics graphics)
    {
        String[] items = new String[optionLast + 1];
        for (int n = 0; n <= optionLast; n++)
        {
            String item = getText(optionItems[n]);
            switch (n)
            {
                case 0:
                    item = new StringBuffer().append(item).append(musicEnabled ? getText(20) : getText(21)).toString();
                    break;
                case 1:
                    item = new StringBuffer().append(item).append(vibrationEnabled ? getText(20) : getText(21)).toString();
                    break;
                default:
                    break;
            }
            items[n] = item;
        }
        drawMenu(graphics, '\0', 180, 10, items, optionIndex);
    }

    private void drawHelpMenu(Graphics graphics)
    {
        drawMenu(graphics, '\0', 140, 11, HELP_ITEMS, helpSelection);
    }

    private void drawScrollText(Graphics graphics)
    {
        int centreX = 88;
        int centreY = 130;
        int boxHeight = 156;
        int textTop = 42;
        int textHeight = 134;
        int titleId = -1;
        switch (pendingAction)
        {
            case 4:
                titleId = 11;
                break;
            case 5:
                titleId = 12;
                break;
            case 12:
                titleId = 160;
                break;
            case 15:
                titleId = 168;
                break;
            case 16:
                titleId = 169;
                break;
            case 17:
                titleId = 170;
                break;
            case 18:
                titleId = 171;
                break;
            default:
                break;
        }
        drawFrameBox(graphics, '\0', 18, 9, 150, 184, titleId);
        if (pendingAction == 5)
        {
            try
            {
                sprites.getPartHeight(134, 0);
                midlet.getAppProperty("MIDlet-Version");
            }
            catch (Exception e) {}
        }
        int[] clip = {graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        int linesHeight = 18 * lineCount;
        int textX = 25;
        graphics.setClip(0, 42, 176, 134);
        drawLines(graphics, getSmallFont(), 18, 25, 42 - (slideOffset >> 0), 20);
        graphics.setClip(-32, -50, 240, 320);
        int visibleHeight = 94;
        int totalHeight = 18 * getLineCount();
        int upState = 0;
        if (slideOffset >> 0 <= 0)
        {
            upState = 2;
        }
        else if (upArrow.getAnimationId() == 112)
        {
            upState = 1;
        }
        int downState = 0;
        if ((slideOffset >> 0) + 94 >= totalHeight)
        {
            downState = 2;
            downArrow.play(111, true, true);
        }
        else if (upState != 1 && downArrow.getAnimationId() == 110)
        {
            downState = 1;
        }
        drawScrollArrows(graphics, 23, 31, 140, 156, upState, downState);
    }

    // Arrow state: 0 idle, 1 pressed, 2 hidden
    public void drawScrollArrows(Graphics graphics, int x, int y, int width, int height, int upState, int downState)
    {
        int activeColour = 16716800;
        int idleColour = 10420226;
        graphics.setColor(10420226);
        graphics.drawLine(x, y + 10, x, y + height - 10);
        graphics.drawLine(x + width - 1, y + 10, x + width - 1, y + height - 10);
        if (upState == 1)
        {
            graphics.setColor(16716800);
        }
        graphics.drawRect(x, y, width - 1, 9);
        if (upState == 1)
        {
            graphics.setColor(10420226);
        }
        else
        {
            graphics.setColor(16716800);
        }
        graphics.fillRect(x + 1, y + 1, width - 2, 8);
        if (upState != 2)
        {
            upArrow.draw(graphics, x + (width >> 1), y + 5);
        }
        if (downState == 1)
        {
            graphics.setColor(16716800);
        }
        else
        {
            graphics.setColor(10420226);
        }
        graphics.drawRect(x, y + height - 10, width - 1, 9);
        if (downState == 1)
        {
            graphics.setColor(10420226);
        }
        else
        {
            graphics.setColor(16716800);
        }
        graphics.fillRect(x + 1, y + height - 10 + 1, width - 2, 8);
        if (downState != 2)
        {
            downArrow.draw(graphics, x + (width >> 1), y + height - 5);
        }
    }

    private void drawConfirm(Graphics graphics)
    {
        int titleId = -1;
        int messageId = -1;
        if (pendingAction == 21)
        {
            graphics.setColor(0);
            graphics.fillRect(-32, -50, getWidth(), getHeight());
            int lineY = 20;
            int centreX = getWidth() / 2;
            int lineHeight = 18;
            graphics.setColor(16777215);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawString("\u4f60\u786e\u5b9a\u8bbf\u95ee", centreX - 32, 20, 17);
            graphics.drawString("\u6e38\u620f\u9891\u9053", centreX - 32, 38, 17);
            graphics.drawString("\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", centreX - 32, 56, 17);
        }
        else if (pendingAction == 22)
        {
            graphics.setColor(0);
            graphics.fillRect(-32, -50, getWidth(), getHeight());
            int lineY = 20;
            int centreX = getWidth() / 2;
            int lineHeight = 18;
            graphics.setColor(16777215);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.drawString("\u66f4\u591a\u7ecf\u5178\u6e38\u620f", centreX - 32, 20, 17);
            graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053.", centreX - 32, 38, 17);
            graphics.drawString("wap.games.example", centreX - 32, 56, 17);
        }
        else
        {
            switch (pendingAction)
            {
                case 6:
                    messageId = 34;
                    break;
                case 7:
                    messageId = playMode == 0 ? 36 : 35;
                    break;
                case 8:
                    messageId = 36;
                    break;
                case 9:
                    messageId = 35;
                    break;
                case 10:
                    messageId = 167;
                    break;
                case 12:
                    messageId = 38;
                    break;
                case 19:
                    messageId = 36;
                    break;
                default:
                    break;
            }
            drawMenu(graphics, '\u0001', 180, dialogParam, (int[]) null, 0, messageId);
        }
    }

    private void drawTransition(Graphics graphics)
    {
        if (clearBeforeLoading)
        {
            clearBeforeLoading = false;
            graphics.setColor(0);
            graphics.fillRect(-32, -50, 240, 320);
        }
        drawLoading(graphics);
    }

    public void drawLoading(Graphics graphics)
    {
        try
        {
            drawProgressBar(graphics, 12127744, 70, loadingBarY, 100, 10, currentScreen.getLoadProgress() % 100, getFont());
        }
        catch (Exception e) {}
    }

    public void drawProgressBar(Graphics graphics, int colour, int x, int y, int width, int height, int percent, BitmapFont font)
    {
        try
        {
            int barY = y == 248 ? 200 : y;
            graphics.setClip(x - 30, barY + 10, width, height + 10);
            graphics.setColor(0);
            graphics.fillRect(x + 1 - 30, barY + 1 + 10, width - 2, height - 2 + 10);
            graphics.setColor(colour);
            graphics.drawRect(x - 30, barY + 10, width - 1, height - 1 + 10);
            graphics.fillRect(x + 2 - 30, barY + 2 + 10, (width * percent * 41 >> 12) - 4, height - 4 + 10);
            if (font != null)
            {
                font.stringWidth(".");
            }
        }
        catch (Exception e) {}
    }

    private void drawLanguageMenu(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.fillRect(-32, -50, 240, 320);
        drawMenu(graphics, '\0', 140, 5, LANGUAGE_ITEMS, languageSelection);
    }

    private void drawOverlayBackground(Graphics graphics)
    {
        int titleY = -10;
        int lineHeight = 14;
        graphics.setColor(0);
        graphics.fillRect(-32, -50, 240, 320);
        if (pendingAction == 20)
        {
            drawText(graphics, 172, mainFont, 88, -10, 17);
            drawTextBlock(graphics, 116, getSmallFont(), 126, 13, 88, 14, 17);
        }
    }

    private void updateOverlay(long delta)
    {
        switch (pendingAction)
        {
            case 5:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
                updateScroll(delta);
                break;
            case 11:
                updateTransition(delta);
                break;
            default:
                break;
        }
    }

    private void updateScroll(long delta)
    {
        upArrow.update((int) delta);
        downArrow.update((int) delta);
        if (!upArrow.isPlaying())
        {
            upArrow.play(113, true, true);
        }
        if (!downArrow.isPlaying())
        {
            downArrow.play(111, true, true);
        }
        int visibleHeight = 94;
        int totalHeight = 18 * getLineCount();
        if ((slideOffset >> 0) + 94 > totalHeight)
        {
            slideOffset = totalHeight - 94 << 0;
            downArrow.play(111, true, true);
        }
        if (slideOffset >> 0 < 0)
        {
            slideOffset = 0;
            upArrow.play(113, true, true);
        }
    }

    private void updateTransition(long delta)
    {
        transitionTimer += (int) delta;
        repaint();
        if (pendingAction == 11 && transitionTimer > 200)
        {
            if (nextScreenType == 1)
            {
                sprites.releaseFrameImages(18);
                System.gc();
            }
            switchScreen(nextScreenType, nextScreenParam);
            overlayActive = false;
            demoEndShown = false;
            pendingAction = -1;
        }
    }

    private void handleOverlayInput()
    {
        switch (pendingAction)
        {
            case 1:
                handlePauseMenu(heldKeys, softKeyState);
                break;
            case 3:
                handleOptions(heldKeys, softKeyState);
                break;
            case 4:
                handleHelpMenu(heldKeys, softKeyState);
                break;
            case 5:
            case 15:
            case 16:
            case 17:
            case 18:
                handleScrollText(heldKeys, softKeyState);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 21:
            case 22:
                handleConfirm(heldKeys, softKeyState);
                break;
            case 12:
                if (subMode == 3)
                {
                    handleConfirm(heldKeys, softKeyState);
                    break;
                }
                if (subMode == 2)
                {
                    handleScrollText(heldKeys, softKeyState);
                }
                break;
            case 13:
                handleLanguageMenu(heldKeys, softKeyState);
                break;
            case 19:
                handleConfirm(heldKeys, softKeyState);
                break;
            case 20:
                handleDemoEnd(heldKeys, softKeyState);
                break;
            default:
                break;
        }
    }

    private void handlePauseMenu(int keys, int softKeys)
    {
        if ((keys & 0x1020) <= 0 && softKeys != 4)
        {
            if (softKeys == 8)
            {
                clearSoftKeys();
                if (playMode == 2 && demoEndShown)
                {
                    showOverlay(20);
                }
                else
                {
                    overlayActive = false;
                    demoEndShown = false;
                    pendingAction = 0;
                    setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
                    currentScreen.refreshSoftKeys();
                }
            }
            else if ((keys & 0x2004) > 0)
            {
                clearKeys(8196);
                menuSelection--;
                if (!isCareerItemVisible() && menuSelection == 2)
                {
                    menuSelection--;
                }
                if (menuSelection < 0)
                {
                    menuSelection = PAUSE_MENU_LAST;
                }
            }
            else if ((keys & 0x4100) > 0)
            {
                clearKeys(16640);
                menuSelection++;
                if (!isCareerItemVisible() && menuSelection == 2)
                {
                    menuSelection++;
                }
                if (menuSelection > PAUSE_MENU_LAST)
                {
                    menuSelection = 0;
                }
            }
        }
        else
        {
            selectPauseItem();
            clearKeys(4128);
            clearSoftKeys();
        }
    }

    private void handleOptions(int keys, int softKeys)
    {
        if ((keys & 0x19070) <= 0 && softKeys != 4)
        {
            if (softKeys == 8)
            {
                clearSoftKeys();
                showOverlay(1);
            }
            else if ((keys & 0x2004) > 0)
            {
                clearKeys(8196);
                optionIndex--;
                if (optionIndex < 0)
                {
                    optionIndex = optionLast;
                }
            }
            else if ((keys & 0x4100) > 0)
            {
                clearKeys(16640);
                optionIndex++;
                if (optionIndex > optionLast)
                {
                    optionIndex = 0;
                }
            }
        }
        else
        {
            clearKeys(102512);
            clearSoftKeys();
            toggleOption();
        }
    }

    private void handleHelpMenu(int keys, int softKeys)
    {
        if ((keys & 0x1020) <= 0 && softKeys != 4)
        {
            if (softKeys == 8)
            {
                clearSoftKeys();
                showOverlay(1);
            }
            else if ((keys & 0x2004) > 0)
            {
                clearKeys(8196);
                helpSelection--;
                if (helpSelection < 0)
                {
                    helpSelection = HELP_LAST;
                }
            }
            else if ((keys & 0x4100) > 0)
            {
                clearKeys(16640);
                helpSelection++;
                if (helpSelection > HELP_LAST)
                {
                    helpSelection = 0;
                }
            }
        }
        else
        {
            clearKeys(4128);
            clearSoftKeys();
            selectHelpItem();
        }
    }

    private void handleScrollText(int keys, int softKeys)
    {
        if (softKeys == 8)
        {
            clearSoftKeys();
            if (pendingAction != 5 && pendingAction != 12)
            {
                showOverlay(4);
            }
            else
            {
                if (pendingAction == 12 && currentScreen instanceof RaceScreen)
                {
                    RaceScreen.swapCounter = 3;
                }
                showOverlay(1);
            }
        }
        scrollText(keys);
    }

    private void scrollText(int keys)
    {
        if ((keys & 0x2004) != 0)
        {
            slideOffset -= 98;
            upArrow.play(112, true, false);
            clearKeys(8196);
        }
        else if ((keys & 0x4100) != 0)
        {
            slideOffset += 98;
            downArrow.play(110, true, false);
            clearKeys(16640);
        }
        else
        {
            slideTarget = 0;
        }
    }

    private void handleConfirm(int keys, int softKeys)
    {
        if ((keys & 0x1020) <= 0 && softKeys != 16 && softKeys != 1024)
        {
            if (softKeys == 32 || softKeys == 8 || softKeys == 1)
            {
                if (pendingAction == 22)
                {
                    saveCareer();
                    quit();
                }
                else if (pendingAction == 19)
                {
                    showOverlay(4);
                }
                else
                {
                    showOverlay(1);
                }
                clearSoftKeys();
                clearAllKeys();
            }
        }
        else
        {
            switch (pendingAction)
            {
                case 6:
                    saveCareer();
                    quit();
                    break;
                case 7:
                    showOverlay(2);
                    break;
                case 8:
                case 9:
                case 10:
                    confirmNewGame();
                    break;
                case 12:
                    try
                    {
                        midlet.platformRequest(moreGamesUrl);
                        break;
                    }
                    catch (Exception e)
                    {
                        showOverlay(1);
                        break;
                    }
                case 19:
                    showOverlay(20);
                    break;
                case 21:
                case 22:
                    saveCareer();
                    quit();
                    break;
                default:
                    break;
            }
            clearKeys(4128);
            clearSoftKeys();
        }
    }

    private void handleLanguageMenu(int keys, int softKeys)
    {
        if ((keys & 0x1020) > 0)
        {
            clearKeys(4128);
            clearSoftKeys();
            loadTexts(resources.openImageStream(LOCALE_RESOURCE_IDS[languageSelection]));
            language = languageSelection;
            reloadTexts();
            saveSettings();
            if (localeReturnOverlay < 0)
            {
                if (currentScreen instanceof GameScreen2)
                {
                    currentScreen.setState(1);
                }
                overlayActive = false;
                pendingAction = 0;
                currentScreen.refreshSoftKeys();
            }
            else
            {
                showOverlay(localeReturnOverlay);
            }
        }
        else if (softKeys == 8)
        {
            clearSoftKeys();
            showOverlay(3);
            currentScreen.refreshSoftKeys();
        }
        else if ((keys & 0x2004) > 0)
        {
            clearKeys(8196);
            if (--languageSelection < 0)
            {
                languageSelection = LANGUAGE_LAST;
            }
        }
        else if ((keys & 0x4100) > 0)
        {
            clearKeys(16640);
            if (++languageSelection > LANGUAGE_LAST)
            {
                languageSelection = 0;
            }
        }
    }

    private void handleDemoEnd(int keys, int softKeys)
    {
        if (softKeys != 64 && softKeys != 8)
        {
            if (softKeys == 2 || (keys & 0x1020) > 0)
            {
                clearKeys(4128);
                clearSoftKeys();
                playMode = 2;
                saveSettings();
                demoEndShown = false;
                arena = 4;
                nextScreenType = 1;
                nextScreenParam = 22;
                this.loadingBarY = 248;
                showOverlay(11);
            }
        }
        else
        {
            clearSoftKeys();
            showOverlay(1);
        }
        scrollText(keys);
    }

    private void confirmNewGame()
    {
        if (nextScreenParam != 13 && nextScreenParam != 16)
        {
            playMode = 0;
        }
        else
        {
            playMode = 1;
        }
        saveSettings();
        saveCareer();
        nextScreenType = 0;
        if (currentScreen instanceof GameScreen2)
        {
            currentScreen.setState(nextScreenParam);
            overlayActive = false;
            demoEndShown = false;
        }
        else
        {
            loadingBarY = 248;
            showOverlay(11);
        }
    }

    private void selectPauseItem()
    {
        switch (menuSelection)
        {
            case 0:
                if (playMode == 2 && demoEndShown)
                {
                    showOverlay(20);
                    break;
                }
                overlayActive = false;
                demoEndShown = false;
                pendingAction = 0;
                setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
                currentScreen.refreshSoftKeys();
                break;
            case 1:
                nextScreenType = 0;
                nextScreenParam = 7;
                dialogParam = 7;
                if (playMode == 0)
                {
                    showOverlay(8);
                    break;
                }
                if (playMode == 1)
                {
                    showOverlay(9);
                    break;
                }
                if (playMode == 2)
                {
                    showOverlay(10);
                }
                break;
            case 2:
                dialogParam = 8;
                if (careerFresh)
                {
                    nextScreenParam = 13;
                }
                else
                {
                    nextScreenParam = 16;
                }
                nextScreenType = 0;
                if (playMode == 2)
                {
                    showOverlay(10);
                    break;
                }
                if (playMode == 0)
                {
                    showOverlay(8);
                    break;
                }
                showOverlay(9);
                break;
            case 3:
                showOverlay(3);
                break;
            case 4:
                showOverlay(4);
                break;
            case 5:
                showOverlay(5);
                break;
            case 6:
                showOverlay(6);
                break;
            default:
                break;
        }
    }

    public void toggleOption()
    {
        switch (optionIndex)
        {
            case 0:
                if (musicEnabled)
                {
                    musicEnabled = false;
                    break;
                }
                musicEnabled = true;
                playSound(1, 0);
                break;
            case 1:
                if (vibrationEnabled)
                {
                    vibrationEnabled = false;
                    break;
                }
                vibrationEnabled = true;
                vibrate(300);
                break;
            default:
                break;
        }
        saveSettings();
    }

    public void selectHelpItem()
    {
        switch (helpSelection)
        {
            case 0:
                showOverlay(15);
                break;
            case 1:
                showOverlay(16);
                break;
            case 2:
                showOverlay(17);
                break;
            case 3:
                showOverlay(18);
                break;
            case 4:
                showOverlay(19);
                break;
            default:
                break;
        }
    }

    public void showOverlay(int overlay)
    {
        switch (overlay)
        {
            case -1:
            case 0:
                overlayActive = false;
                demoEndShown = false;
                break;
            case 1:
                showPauseMenu();
                break;
            case 2:
                startQuickFight();
                break;
            case 3:
                showOptions();
                break;
            case 4:
                showHelpMenu();
                break;
            case 5:
                showScrollText(6);
                break;
            case 6:
                showQuitConfirm();
                break;
            case 7:
            case 8:
                showRestartConfirm();
                break;
            case 9:
                showCareerConfirm();
                break;
            case 10:
                showDemoConfirm();
                break;
            case 11:
                startTransition();
                break;
            case 12:
                showWebScreen();
                break;
            case 13:
                showLanguageMenu();
                break;
            case 15:
                showScrollText(162);
                break;
            case 16:
                showScrollText(163);
                break;
            case 17:
                showScrollText(164);
                break;
            case 18:
                showScrollText("\u51fb\u8d25\u5bf9\u624b|\u53ef\u4ee5\u4ee4\u4f60\u7684\u62f3\u624b|\u83b7\u5f9710\u70b9\u53ef\u81ea\u7531|\u5206\u914d\u7684\u5c5e\u6027\u70b9.|");
                break;
            case 19:
                showHelpExitConfirm();
                break;
            case 20:
                showDemoEnd();
                break;
            case 21:
                showVisitPrompt();
                break;
            case 22:
                showMoreGamesPrompt();
                break;
            default:
                break;
        }
        if (overlay != 20 && this.pendingAction != 20)
        {
            currentScreen.refreshSoftKeys();
        }
        this.pendingAction = overlay;
    }

    private void showPauseMenu()
    {
        setSoftKeys(4, 8);
    }

    private void showMoreGamesPrompt()
    {
        dialogParam = 13;
        prepareText(34, getFont(), 8);
        setSoftKeys(1024, 1);
    }

    private void showVisitPrompt()
    {
        dialogParam = 13;
        prepareText(34, getFont(), 8);
        setSoftKeys(16, 32);
    }

    private void showRestartConfirm()
    {
        prepareText(playMode == 0 ? 36 : 35, getFont(), 172);
        setSoftKeys(16, 32);
    }

    private void showCareerConfirm()
    {
        prepareText(35, getFont(), 172);
        setSoftKeys(16, 32);
    }

    private void showDemoConfirm()
    {
        prepareText(167, getFont(), 172);
        setSoftKeys(16, 32);
    }

    private void startQuickFight()
    {
        playMode = 0;
        saveSettings();
        Random rng = new Random();
        int player = ((rng.nextInt() >> 1) + 1073741823) % ImageLoader.getBoxerCount();
        int opponent;
        do
        {
            opponent = ((rng.nextInt() >> 1) + 1073741823) % ImageLoader.getBoxerCount();
        }
        while (opponent == player || rng.nextInt() > 536870911);
        int arenaIndex = ((rng.nextInt() >> 1) + 1073741823) % 5;
        if (!(currentScreen instanceof GameScreen2))
        {
            switchScreen(0, -1);
        }
        ((GameScreen2) currentScreen).setSelection(player, opponent, arenaIndex);
        overlayActive = false;
        demoEndShown = false;
        currentScreen.setState(10);
    }

    private void showOptions()
    {
        setSoftKeys(4, 8);
    }

    private void showHelpMenu()
    {
        setSoftKeys(4, 8);
    }

    private void showScrollText(int id)
    {
        slideOffset = 0;
        slideTarget = 0;
        int width = 128;
        prepareText(id, getFont(), 128);
        setSoftKeys(-1, 8);
    }

    private void showScrollText(String text)
    {
        slideOffset = 0;
        slideTarget = 0;
        int width = 128;
        prepareText(text, getFont(), 128);
        setSoftKeys(-1, 8);
    }

    private void showHelpExitConfirm()
    {
        dialogParam = 172;
        prepareText(36, getFont(), 172);
        setSoftKeys(16, 32);
    }

    private void showDemoEnd()
    {
        overlayOpen = true;
        demoEndShown = true;
        playMode = 2;
        saveSettings();
        overlayActive = true;
        sprites.loadFrameImages(resources, 134);
        prepareText(116, getFont(), 126);
        setSoftKeys(2, 64);
    }

    private void showQuitConfirm()
    {
        dialogParam = 13;
        prepareText(34, getFont(), 172);
        setSoftKeys(16, 32);
    }

    private void startTransition()
    {
        sprites.loadFrameImages(resources, 134);
        setSoftKeys(-1, -1);
        transitionTimer = 0;
        clearBeforeLoading = true;
    }

    private void showWebScreen()
    {
        switch (subMode)
        {
            case 2:
            {
                slideOffset = 0;
                slideTarget = 0;
                int width = 128;
                splitLines(customText, 128);
                setSoftKeys(-1, 8);
                break;
            }
            case 3:
            {
                dialogParam = 13;
                prepareText(38, getFont(), 172);
                setSoftKeys(16, 32);
                break;
            }
            default:
                break;
        }
    }

    private void showLanguageMenu()
    {
        overlayActive = true;
        sprites.loadFrameImages(resources, 134);
        setSoftKeys(4, -1);
    }

    public void startFadeOut()
    {
        fadingOut = true;
    }

    public void startFadeIn()
    {
        fadingOut = false;
    }

    public void resetFade()
    {
        fadingOut = false;
        stopSound(0);
        fadeLevel = fadeMax;
    }

    public boolean isFadeClear()
    {
        return fadeLevel == 0;
    }

    public boolean isFadingOut()
    {
        return fadingOut && fadeLevel > 0;
    }

    public boolean isFadeFull()
    {
        return fadeLevel >= fadeMax;
    }

    public boolean isFadingIn()
    {
        return !fadingOut && fadeLevel <= fadeMax;
    }

    public void updateFade(long delta)
    {
        if (fadingOut)
        {
            fadeLevel -= mulFixed(fadeSpeed, (int) delta << 16);
            if (fadeLevel < 0)
            {
                fadeLevel = 0;
            }
        }
        else
        {
            fadeLevel += mulFixed(fadeSpeed, (int) delta << 16);
            if (fadeLevel > fadeMax)
            {
                fadeLevel = fadeMax;
            }
        }
    }

    public void drawFade(Graphics graphics)
    {
        int bandHeight = fadeLevel + 32768 >> 16;
        graphics.setColor(0);
        graphics.fillRect(-32, -50, 240, bandHeight);
        graphics.fillRect(-32, 240 - bandHeight, 240, bandHeight + 30);
    }

    public void reloadSprites()
    {
        sprites.releaseAll();
        sprites.loadFrameImages(resources, 134);
        sprites.loadFrameImages(resources, 113);
        sprites.loadFrameImages(resources, 112);
        sprites.loadFrameImages(resources, 111);
        sprites.loadFrameImages(resources, 110);
    }
}
