import javax.microedition.lcdui.Graphics;

public final class RaceScreen extends GameScreen implements Runnable {
    public static int careerGlovesColour = 2;
    public static int careerShortsColour = 6;

    private static byte roundCount;

    private final byte roundLimit = 3;

    private final int paintBottomCarBack = 180000;
    private final int countdownStartMs = 11000;
    private final short bonusThreshold = 700;
    private final short stateDelayMs = 1500;
    private final byte spriteStepStart = 1;
    private final byte spriteStepA = 3;
    private final byte spriteStepB = 4;
    private final byte spriteStepC = 5;
    private final byte spriteStepD = 6;
    private final byte spriteStepE = 10;
    private final byte spriteStepF = 12;
    private final byte spriteStepG = 13;
    private final byte stateIdleA = 19;
    private final byte stateIdleB = 20;
    private final byte stateIdleC = 21;
    private final byte stateIdleD = 22;
    private final byte playerFrameA = 23;
    private final byte playerFrameB = 24;

    public static final int[] animSeqA = {1068, 4, 0, 1, 0, 1069, 4, 0, 1, 0, 1070, 4, 0, 1, 0, 1071, 4, 0, 1, 0, 1081, 4, 0, 0, 0, 1082, 4, 0, 0, 0, 1019, 4, 10, 2, 0, 1020, 4, 10, 2, 0, 1021, 4, 10, 2, 0, 1022, 4, 10, 2, 0, 1023, 4, 10, 2, 0, 1086, 4, 10, 2, 0, 1087, 4, 10, 2, 0, 1088, 4, 10, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqB = {1068, 4, 1, 1, 0, 1069, 4, 1, 1, 0, 1070, 4, 1, 1, 0, 1071, 4, 1, 1, 0, 1081, 4, 5, 0, 0, 1082, 4, 5, 0, 0, 1019, 4, 11, 2, 0, 1020, 4, 11, 2, 0, 1021, 4, 11, 2, 0, 1022, 4, 11, 2, 0, 1023, 4, 11, 2, 0, 1086, 4, 11, 2, 0, 1087, 4, 11, 2, 0, 1088, 4, 11, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqC = {1068, 4, 2, 1, 0, 1069, 4, 2, 1, 0, 1070, 4, 2, 1, 0, 1071, 4, 2, 1, 0, 1081, 4, 2, 0, 0, 1082, 4, 2, 0, 0, 1019, 4, 6, 2, 0, 1020, 4, 6, 2, 0, 1021, 4, 6, 2, 0, 1022, 4, 6, 2, 0, 1023, 4, 6, 2, 0, 1086, 4, 6, 2, 0, 1087, 4, 6, 2, 0, 1088, 4, 6, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqD = {1068, 4, 5, 1, 0, 1069, 4, 5, 1, 0, 1070, 4, 5, 1, 0, 1071, 4, 5, 1, 0, 1081, 4, 0, 0, 0, 1082, 4, 0, 0, 0, 1019, 4, 3, 2, 0, 1020, 4, 3, 2, 0, 1021, 4, 3, 2, 0, 1022, 4, 3, 2, 0, 1023, 4, 3, 2, 0, 1086, 4, 3, 2, 0, 1087, 4, 3, 2, 0, 1088, 4, 3, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqE = {1068, 4, 4, 1, 0, 1069, 4, 4, 1, 0, 1070, 4, 4, 1, 0, 1071, 4, 4, 1, 0, 1081, 4, 4, 0, 0, 1082, 4, 4, 0, 0, 1019, 4, 8, 2, 0, 1020, 4, 8, 2, 0, 1021, 4, 8, 2, 0, 1022, 4, 8, 2, 0, 1023, 4, 8, 2, 0, 1086, 4, 8, 2, 0, 1087, 4, 8, 2, 0, 1088, 4, 8, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqF = {1068, 4, 3, 1, 0, 1069, 4, 3, 1, 0, 1070, 4, 3, 1, 0, 1071, 4, 3, 1, 0, 1081, 4, 0, 0, 0, 1082, 4, 0, 0, 0, 1019, 4, 7, 2, 0, 1020, 4, 7, 2, 0, 1021, 4, 7, 2, 0, 1022, 4, 7, 2, 0, 1023, 4, 7, 2, 0, 1086, 4, 7, 2, 0, 1087, 4, 7, 2, 0, 1088, 4, 7, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqG = {1068, 4, 0, 1, 0, 1069, 4, 0, 1, 0, 1070, 4, 0, 1, 0, 1071, 4, 0, 1, 0, 1081, 4, 6, 0, 0, 1082, 4, 6, 0, 0, 1019, 4, 2, 2, 0, 1020, 4, 2, 2, 0, 1021, 4, 2, 2, 0, 1022, 4, 2, 2, 0, 1023, 4, 2, 2, 0, 1086, 4, 2, 2, 0, 1087, 4, 2, 2, 0, 1088, 4, 2, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqH = {1068, 4, 3, 1, 0, 1069, 4, 3, 1, 0, 1070, 4, 3, 1, 0, 1071, 4, 3, 1, 0, 1081, 4, 6, 0, 0, 1082, 4, 6, 0, 0, 1019, 4, 9, 2, 0, 1020, 4, 9, 2, 0, 1021, 4, 9, 2, 0, 1022, 4, 9, 2, 0, 1023, 4, 9, 2, 0, 1086, 4, 9, 2, 0, 1087, 4, 9, 2, 0, 1088, 4, 9, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqI = {1068, 4, 3, 1, 0, 1069, 4, 3, 1, 0, 1070, 4, 3, 1, 0, 1071, 4, 3, 1, 0, 1081, 4, 4, 0, 0, 1082, 4, 4, 0, 0, 1019, 4, 4, 2, 0, 1020, 4, 4, 2, 0, 1021, 4, 4, 2, 0, 1022, 4, 4, 2, 0, 1023, 4, 4, 2, 0, 1086, 4, 4, 2, 0, 1087, 4, 4, 2, 0, 1088, 4, 4, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqJ = {1068, 4, 5, 1, 0, 1069, 4, 5, 1, 0, 1070, 4, 5, 1, 0, 1071, 4, 5, 1, 0, 1081, 4, 5, 0, 0, 1082, 4, 5, 0, 0, 1019, 4, 1, 2, 0, 1020, 4, 1, 2, 0, 1021, 4, 1, 2, 0, 1022, 4, 1, 2, 0, 1023, 4, 1, 2, 0, 1086, 4, 1, 2, 0, 1087, 4, 1, 2, 0, 1088, 4, 1, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqK = {1068, 4, 4, 1, 0, 1069, 4, 4, 1, 0, 1070, 4, 4, 1, 0, 1071, 4, 4, 1, 0, 1081, 4, 3, 0, 0, 1082, 4, 3, 0, 0, 1019, 4, 6, 2, 0, 1020, 4, 6, 2, 0, 1021, 4, 6, 2, 0, 1022, 4, 6, 2, 0, 1023, 4, 6, 2, 0, 1086, 4, 6, 2, 0, 1087, 4, 6, 2, 0, 1088, 4, 6, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqL = {1068, 4, 5, 1, 0, 1069, 4, 5, 1, 0, 1070, 4, 5, 1, 0, 1071, 4, 5, 1, 0, 1081, 4, 4, 0, 0, 1082, 4, 4, 0, 0, 1019, 4, 6, 2, 0, 1020, 4, 6, 2, 0, 1021, 4, 6, 2, 0, 1022, 4, 6, 2, 0, 1023, 4, 6, 2, 0, 1086, 4, 6, 2, 0, 1087, 4, 6, 2, 0, 1088, 4, 6, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqM = {1068, 4, 3, 1, 0, 1069, 4, 3, 1, 0, 1070, 4, 3, 1, 0, 1071, 4, 3, 1, 0, 1081, 4, 5, 0, 0, 1082, 4, 5, 0, 0, 1019, 4, 1, 2, 0, 1020, 4, 1, 2, 0, 1021, 4, 1, 2, 0, 1022, 4, 1, 2, 0, 1023, 4, 1, 2, 0, 1086, 4, 1, 2, 0, 1087, 4, 1, 2, 0, 1088, 4, 1, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqN = {1068, 4, 2, 1, 0, 1069, 4, 2, 1, 0, 1070, 4, 2, 1, 0, 1071, 4, 2, 1, 0, 1081, 4, 0, 0, 0, 1082, 4, 0, 0, 0, 1019, 4, 8, 2, 0, 1020, 4, 8, 2, 0, 1021, 4, 8, 2, 0, 1022, 4, 8, 2, 0, 1023, 4, 8, 2, 0, 1086, 4, 8, 2, 0, 1087, 4, 8, 2, 0, 1088, 4, 8, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqO = {1068, 4, 4, 1, 0, 1069, 4, 4, 1, 0, 1070, 4, 4, 1, 0, 1071, 4, 4, 1, 0, 1081, 4, 4, 0, 0, 1082, 4, 4, 0, 0, 1019, 4, 11, 2, 0, 1020, 4, 11, 2, 0, 1021, 4, 11, 2, 0, 1022, 4, 11, 2, 0, 1023, 4, 11, 2, 0, 1086, 4, 11, 2, 0, 1087, 4, 11, 2, 0, 1088, 4, 11, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqP = {1068, 4, 2, 1, 0, 1069, 4, 2, 1, 0, 1070, 4, 2, 1, 0, 1071, 4, 2, 1, 0, 1081, 4, 3, 0, 0, 1082, 4, 3, 0, 0, 1019, 4, 6, 2, 0, 1020, 4, 6, 2, 0, 1021, 4, 6, 2, 0, 1022, 4, 6, 2, 0, 1023, 4, 6, 2, 0, 1086, 4, 6, 2, 0, 1087, 4, 6, 2, 0, 1088, 4, 6, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqQ = {1068, 4, 3, 1, 0, 1069, 4, 3, 1, 0, 1070, 4, 3, 1, 0, 1071, 4, 3, 1, 0, 1081, 4, 2, 0, 0, 1082, 4, 2, 0, 0, 1019, 4, 6, 2, 0, 1020, 4, 6, 2, 0, 1021, 4, 6, 2, 0, 1022, 4, 6, 2, 0, 1023, 4, 6, 2, 0, 1086, 4, 6, 2, 0, 1087, 4, 6, 2, 0, 1088, 4, 6, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqR = {1068, 4, 4, 1, 0, 1069, 4, 4, 1, 0, 1070, 4, 4, 1, 0, 1071, 4, 4, 1, 0, 1081, 4, 6, 0, 0, 1082, 4, 6, 0, 0, 1019, 4, 1, 2, 0, 1020, 4, 1, 2, 0, 1021, 4, 1, 2, 0, 1022, 4, 1, 2, 0, 1023, 4, 1, 2, 0, 1086, 4, 1, 2, 0, 1087, 4, 1, 2, 0, 1088, 4, 1, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqS = {1068, 4, 1, 1, 0, 1069, 4, 1, 1, 0, 1070, 4, 1, 1, 0, 1071, 4, 1, 1, 0, 1081, 4, 5, 0, 0, 1082, 4, 5, 0, 0, 1019, 4, 8, 2, 0, 1020, 4, 8, 2, 0, 1021, 4, 8, 2, 0, 1022, 4, 8, 2, 0, 1023, 4, 8, 2, 0, 1086, 4, 8, 2, 0, 1087, 4, 8, 2, 0, 1088, 4, 8, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqT = {1068, 4, 5, 1, 0, 1069, 4, 5, 1, 0, 1070, 4, 5, 1, 0, 1071, 4, 5, 1, 0, 1081, 4, 3, 0, 0, 1082, 4, 3, 0, 0, 1019, 4, 11, 2, 0, 1020, 4, 11, 2, 0, 1021, 4, 11, 2, 0, 1022, 4, 11, 2, 0, 1023, 4, 11, 2, 0, 1086, 4, 11, 2, 0, 1087, 4, 11, 2, 0, 1088, 4, 11, 2, 0, 1072, 0, 0, 0, 0};
    public static final int[] animSeqU = {1068, 4, 2, 1, 0, 1069, 4, 2, 1, 0, 1070, 4, 2, 1, 0, 1071, 4, 2, 1, 0, 1081, 4, 6, 0, 0, 1082, 4, 6, 0, 0, 1019, 4, 5, 2, 0, 1020, 4, 5, 2, 0, 1021, 4, 5, 2, 0, 1022, 4, 5, 2, 0, 1023, 4, 5, 2, 0, 1086, 4, 5, 2, 0, 1087, 4, 5, 2, 0, 1088, 4, 5, 2, 0, 1073, 0, 0, 0, 0};
    public static final int[] animSeqV = {1068, 4, 2, 1, 0, 1069, 4, 2, 1, 0, 1070, 4, 2, 1, 0, 1071, 4, 2, 1, 0, 1081, 4, 6, 0, 0, 1082, 4, 6, 0, 0, 1019, 4, 5, 2, 0, 1020, 4, 5, 2, 0, 1021, 4, 5, 2, 0, 1022, 4, 5, 2, 0, 1023, 4, 5, 2, 0, 1086, 4, 5, 2, 0, 1087, 4, 5, 2, 0, 1088, 4, 5, 2, 0, 1061, 0, 0, 0, 0};
    public static final int[] animSeqW = {1068, 4, 0, 1, 0, 1069, 4, 0, 1, 0, 1070, 4, 0, 1, 0, 1071, 4, 0, 1, 0, 1081, 4, 2, 0, 0, 1082, 4, 2, 0, 0, 1019, 4, 5, 2, 0, 1020, 4, 5, 2, 0, 1021, 4, 5, 2, 0, 1022, 4, 5, 2, 0, 1023, 4, 5, 2, 0, 1086, 4, 5, 2, 0, 1087, 4, 5, 2, 0, 1088, 4, 5, 2, 0, 1061, 4, 1, 3, 0};
    public static final int[] noPauseStates = {14, 17, 18};

    private static int currentLabel;
    public final short[] tutorialLabels = {113, 95, 97, 96, 98, 102, 104, 103, 105, 99, 100, 106, 107, 108, 110, 111, 112};

    private final short roundStartDelay = 2000;
    private final short opponentSpeedB = 750;
    private final short opponentSpeedC = 3250;
    private final short opponentSpeedD = 1000;
    private final short gaugeMaxA = 2000;
    private final short gaugeMaxB = 2000;
    private final short trackOffset = 120;
    private final byte carGearMax = 0;
    private final byte carGearMin = 1;
    private final byte carGearStart = 2;
    private final byte carGearA = 0;
    private final byte carGearB = 1;
    private final byte carGearC = 2;
    private final byte carGearD = 2;
    private final byte carWearLimit = 10;
    private final byte enterFinish = 2;
    private final short rpmIdle = 248;
    private final short rpmRedline = 426;
    private final short rpmScale = 16384;
    private final short rpmDecay = 62;
    private final byte gearShiftDelta = -50;
    private final short shiftOffsetA = -32;
    private final short shiftOffsetB = 114;
    private final short shiftOffsetC = -28;
    private final short shiftOffsetD = 94;
    private final short shiftOffsetE = 4;
    private final short shiftOffsetF = -36;
    private final short shiftOffsetG = 2;
    private final short shiftOffsetH = -32;
    private final short shiftOffsetI = 114;
    private final short shiftOffsetJ = -2;
    private final short shiftOffsetK = 4;
    private final short shiftOffsetL = 94;
    private final int colorGaugeA = 2772479;
    private final int colorGaugeB = 1452165;
    private final int colorGaugeC = 16651264;
    private final int colorGaugeD = 9246477;
    private final int colorGaugeE = 16305701;
    private final int colorGaugeF = 8810012;
    private final int colorGaugeG = 16777130;
    private final int colorGaugeH = 0;
    private final short lapSpriteA = 74;
    private final short lapSpriteB = -21;
    private final short lapSpriteC = 22;
    private final short lapSpriteD = 17;
    private final short lapSpriteE = 98;
    private final short lapSpriteF = -32;
    private final short lapSpriteG = 2;
    private final short lapSpriteH = 15;
    private final int colorTextA = 15765006;
    private final int colorTextB = 16763674;
    private final byte textOffsetA = 30;
    private final byte textOffsetB = 8;
    private final short bonusDuration = 15000;
    private final int fixedOne = 327680;
    private final int fixedThird = 21845;
    final int panelHeight = 52;

    private int trackLength;
    private final short[] menuSpriteIds = {74, 75, 76, 77, 78, 79};
    private final short[] trackSpriteIds = {3, 4, 5, 6, 7};
    private byte currentRound;
    private long roundTimeLeft;
    private byte roundsWon;
    private int pendingState;
    private int currentState;
    private boolean stateChanging;
    private boolean playerCrashed;
    private boolean opponentCrashed;
    public static boolean isAnimating = false;
    private int currentIndex;
    protected static int swapCounter;
    private final boolean hudEnabled = true;
    private boolean paused;
    private short scoreA;
    private short scoreB;
    private boolean firstRun;
    private int retryCount;
    private boolean touchActive;
    private boolean keyActive;
    private SpriteSheet resources;
    private RacingCar playerCar;
    private RacingCar opponentCar;
    private RacingCar downedBoxer;
    private RacingCar winner;
    private RacingCar disqualifiedBoxer;
    private AnimatedSprite trackMarker;
    private AnimatedSprite bonusSprite;
    private AnimatedSprite flagSprite;
    private AnimatedSprite impactSprite;
    private int selectedOption;
    private int nextState;
    private int cameraPos;
    private int cameraTarget;
    private int cameraSpeed;
    public int cameraOffsetX;
    private int cameraMin;
    private int cameraMax;
    private int cameraSide;
    private int trackLeft;
    private int trackRight;
    private int playerStartX;
    private int opponentStartX;
    private int groundY;
    private int roadTop;
    private int roadY;
    private int carBaseY;
    private int bellY;
    private int bellSpeed;
    private int bellShownY;
    private int bellHiddenY;
    private long bellRungAt;
    private AnimatedSprite bellSprite;
    private int leftBound;
    private int rightBound;
    private int topBound;
    private int bottomBound;
    private int cameraX;
    private int cameraY;
    private int cameraDistance;
    private boolean needsClear;
    private boolean needsRedrawA;
    private boolean needsRedrawB;
    private int camX;
    private int camY;
    private int steerX;
    private int steerY;
    private int steerZ;
    private int speedScaleA;
    private int speedScaleB;
    private int speedScaleC;
    private int speedScaleD;
    private long frameCounter;
    private int playerSeq;
    private int opponentSeq;
    private boolean shaking;
    private int shakeSign;
    private int shakeAmplitude;
    private int shakeOffset;
    private int shakeTimer;
    private int shakeInterval;
    private int shakeDecay;
    private final int panelWidth;
    private final int panelHeightHalf;

    // Fixed-point helpers (Q16.16)
    private static final int fixedMul(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    private static final int fixedDiv(int num, int den) {
        return (int) (((long) num << 16) / den);
    }

    public RaceScreen(BoxingCanvas gameCanvas, SpriteSheet spriteSheet) {
        super(gameCanvas);
        this.cameraSide = 0;
        System.gc();
        this.resources = spriteSheet;
        this.selectedOption = -1;
        this.nextState = -1;
        this.scoreA = 0;
        this.scoreB = 0;
        this.firstRun = true;
        this.retryCount = 0;
        this.touchActive = false;
        this.keyActive = false;
        this.paused = false;
        this.pendingState = -1;
        this.stateChanging = false;
        this.playerCrashed = false;
        this.opponentCrashed = false;
        if (gameCanvas.titleFont == null) {
            this.panelWidth = 176 >> 1;
            this.panelHeightHalf = 20;
        } else {
            this.panelWidth = gameCanvas.titleFont.stringWidth(gameCanvas.getText(33)) + 6;
            this.panelHeightHalf = gameCanvas.titleFont.getCellWidth() + 6;
        }

        System.gc();
    }

    private void loadAnimSeq(boolean alt, int[] palette, int index) {
        this.resources.setUseAlt(alt);
        this.resources.setPalette(palette);
        this.resources.loadFrameImages(super.canvas.resources, index);
        this.resources.setUseAlt(false);
        this.resources.resetColorOffsets();
        this.resources.clearPalette();
        super.loadProgress += 2;
        System.gc();
    }

    public synchronized void init() {
        try {
            this.initGame();
        } catch (OutOfMemoryError firstError) {
            this.release();

            try {
                Thread.sleep(50L);
            } catch (Exception ignored) {
            }

            System.gc();

            try {
                this.initGame();
            } catch (OutOfMemoryError secondError) {
                if (super.canvas.isPaused()) {
                    return;
                }

                firstError.printStackTrace();
                super.canvas.handleOutOfMemory();
            }
        }
    }

    public void initGame() {
        System.gc();

        try {
            roundCount = super.canvas.getRoundLimit();
            super.loadProgress = 1;
            if (super.canvas.isPaused()) {
                return;
            }
            this.playerSeq = this.getStartFrame(true);
            this.opponentSeq = this.getStartFrame(false);
            this.resources.setUseAlt(false);
            super.loadProgress = 5;
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.copyFrames(super.canvas.spriteInfo1072, this.playerSeq, super.canvas.spriteExtra1072);
            super.loadProgress = 10;
            if (super.canvas.isPaused()) {
                return;
            }
            this.trackMarker = this.resources.createCursor();
            this.trackMarker.play(141, true, false);
            this.bellSprite = this.resources.createCursor();
            this.bellSprite.play(128, true, false);
            this.bellSprite.setLooping(false);
            int screenHeight = 220;
            this.bellY = screenHeight << 16;
            this.bellSpeed = 0;
            this.bellShownY = screenHeight - 33 << 16;
            this.bellHiddenY = screenHeight - 20 << 16;
            this.bellRungAt = 0L;
            this.resources.loadFrameImages(super.canvas.resources, this.trackSpriteIds[super.canvas.arena]);
            super.loadProgress = 15;
            int[] playerFrames = this.getCarFrames(true);
            int[] opponentFrames = this.getCarFrames(false);
            this.loadAnimSeq(false, playerFrames, 13);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 13);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 14);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 14);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 15);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 15);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 129);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 129);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 145);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 145);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 130);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 130);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 16);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 16);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 146);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 146);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 83);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 83);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 144);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 144);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 84);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 84);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 81);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 81);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 82);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 82);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 17);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(true, opponentFrames, 17);
            if (super.canvas.isPaused()) {
                return;
            }
            this.loadAnimSeq(false, playerFrames, 0);
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.setUseAlt(true);
            this.resources.copyFrames(super.canvas.spriteInfo1072, this.opponentSeq, super.canvas.spriteExtra1072);
            this.loadAnimSeq(true, opponentFrames, 0);
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.setUseAlt(false);
            this.resources.resetColorOffsets();
            this.resources.clearPalette();
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.loadFrameImages(super.canvas.resources, 140);
            this.resources.loadFrameImages(super.canvas.resources, 141);
            this.resources.loadFrameImages(super.canvas.resources, 142);
            this.resources.loadFrameImages(super.canvas.resources, 143);
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.loadFrameImages(super.canvas.resources, 97);
            super.loadProgress = 74;
            this.resources.loadFrameImages(super.canvas.resources, 126);
            super.loadProgress = 76;
            this.resources.loadFrameImages(super.canvas.resources, 127);
            super.loadProgress = 78;
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.loadFrameImages(super.canvas.resources, 108);
            super.loadProgress = 80;
            super.loadProgress = 82;
            this.resources.loadFrameImages(super.canvas.resources, 134);
            super.loadProgress = 84;
            super.loadProgress = 86;
            if (super.canvas.isPaused()) {
                return;
            }
            this.resources.loadFrameImages(super.canvas.resources, 120);
            super.loadProgress = 88;
            this.resources.loadFrameImages(super.canvas.resources, 122);
            super.loadProgress = 90;
            this.resources.loadFrameImages(super.canvas.resources, 93);
            this.resources.loadFrameImages(super.canvas.resources, 94);
            this.resources.loadFrameImages(super.canvas.resources, 95);
            super.loadProgress = 92;
            this.resources.loadFrameImages(super.canvas.resources, 96);
            this.resources.loadFrameImages(super.canvas.resources, 128);
            this.resources.loadFrameImages(super.canvas.resources, 123);
            this.resources.loadFrameImages(super.canvas.resources, 77);
            if (super.canvas.isPaused()) {
                return;
            }
            this.trackLeft = (this.resources.getPartWidth(127, 0) - 248) / 2 << 16;
            this.trackRight = this.trackLeft + 16252928;
            this.cameraMin = 240 / 2 << 16;
            this.cameraMax = (this.resources.getPartWidth(127, 0) << 16) - this.cameraMin;
            int step = fixedDiv(this.trackRight - this.trackLeft, 1310720);
            this.playerStartX = this.trackLeft + fixedMul(step, 327680);
            this.opponentStartX = this.trackLeft + fixedMul(step, 983040);
            this.playerCar = new RacingCar(this.trackLeft, this.trackRight, super.canvas);
            super.loadProgress = 94;
            this.opponentCar = new RacingCar(this.trackLeft, this.trackRight, super.canvas);
            this.playerCar.setOpponent(this.opponentCar);
            this.opponentCar.setOpponent(this.playerCar);
            super.loadProgress = 96;
            if (super.canvas.isPaused()) {
                return;
            }
            this.playerCar.setScreen(this);
            this.playerCar.setPosition(this.playerStartX);
            this.playerCar.setAccelRate(1);
            this.playerCar.setPlayerControlled(true);
            this.opponentCar.setScreen(this);
            this.opponentCar.setPosition(this.opponentStartX);
            this.opponentCar.setAccelRate(-1);
            this.opponentCar.setPlayerControlled(false);
            this.roadY = this.resources.getPartHeight(97, 0);
            this.groundY = this.roadY + this.resources.getPartHeight(this.trackSpriteIds[super.canvas.arena], 0);
            this.groundY += 26;
            this.roadTop = 243 - this.resources.getPartHeight(134, 0);
            this.trackLength = this.resources.getPartWidth(127, 0);
            this.roadTop = 270 - this.resources.getPartHeight(126, 0) - this.resources.getPartHeight(134, 0);
            this.carBaseY = this.roadTop + 1;
            if (super.canvas.isPaused()) {
                return;
            }
            int markerRadius = this.resources.getPartWidth(142, 0) >> 1;
            this.leftBound = markerRadius << 16;
            this.rightBound = 176 - markerRadius - 1 << 16;
            this.topBound = this.roadY + markerRadius << 16;
            this.bottomBound = this.roadTop - markerRadius - 1 << 16;
            this.cameraX = this.leftBound + (this.rightBound - this.leftBound >> 1);
            this.cameraY = this.topBound + (this.bottomBound - this.topBound >> 1);
            this.cameraDistance = fixedMul(this.cameraX - this.leftBound, this.cameraX - this.leftBound);
            this.cameraDistance += fixedMul(this.cameraY - this.topBound, this.cameraY - this.topBound);
            if (super.canvas.isPaused()) {
                return;
            }
            this.playerCar.run();
            if (super.canvas.isPaused()) {
                return;
            }
            this.opponentCar.run();
            super.loadProgress = 97;
            super.canvas.setSoftKeys(-1, 64);
            if (super.canvas.isPaused()) {
                return;
            }
            this.speedScaleA = 394264576 / (this.playerCar.getBaseEnergy() << 11);
            this.speedScaleB = 394264576 / (this.opponentCar.getBaseEnergy() << 11);
            this.speedScaleC = 394264576 / (this.playerCar.getCeiling() << 11);
            this.speedScaleD = 394264576 / (this.opponentCar.getCeiling() << 11);
            this.flagSprite = this.resources.createCursor();
            this.flagSprite.play(108, true, true);
            this.impactSprite = this.resources.createCursor();
            super.loadProgress = 100;
            this.resetAll();
            if (super.canvas.isDemoMode()) {
                isAnimating = false;
                this.setState(22);
            } else {
                isAnimating = false;
                this.setState(1);
            }

            this.stopShake();
            super.loaded = true;
        } catch (Exception ignored) {
        }

        System.gc();
    }

    private void resetAll() {
        this.roundTimeLeft = 0L;
        this.currentRound = 0;
        this.roundsWon = 0;
        this.cameraPos = this.cameraMax + this.cameraMin >> 1;
        this.playerCar.setPosition(this.playerStartX);
        this.playerCar.resetRun();
        this.playerCar.resetStats();
        this.playerCar.setBackward();
        this.opponentCar.setPosition(this.opponentStartX);
        this.opponentCar.resetRun();
        this.opponentCar.resetStats();
        this.opponentCar.setBackward();
        super.canvas.setSoftKeys(-1, 64);
        this.needsClear = true;
        this.needsRedrawA = true;
        this.needsRedrawB = true;
        this.frameCounter = 0L;
        this.playerCrashed = false;
        this.opponentCrashed = false;
        this.disqualifiedBoxer = null;
        this.downedBoxer = null;
        this.winner = null;
        this.stopShake();
        isAnimating = false;
        this.setState(1);
    }

    public synchronized void pause() {
        if (super.state != 10 && super.state != 11 && super.state != 12 && super.state != 19 && super.state != 20 && super.state != 14 && super.state != 17 && super.state != 18 && this.stateChanging) {
            super.state = this.currentState;
            super.stateTime = 0L;
        }

        if (super.loaded) {
            boolean block = true;

            for (int i = 0; block && i < noPauseStates.length; i++) {
                if (super.state == noPauseStates[i]) {
                    block = false;
                }
            }

            if (block) {
                super.canvas.openPauseMenu();
            }
        }
    }

    public synchronized void resume() {
        this.needsRedrawA = true;
        this.needsRedrawB = true;
    }

    public synchronized void release() {
        System.gc();
        this.impactSprite = null;
        this.flagSprite = null;
        this.bellSprite = null;
        this.trackMarker = null;
        this.opponentCar = null;
        this.playerCar = null;
        System.gc();
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void paint(Graphics graphics) {
        if (this.needsClear) {
            graphics.setColor(0);
            graphics.fillRect(-32, -50, 240, 320);
            this.needsClear = false;
        }

        if ((super.state == 5 || super.state == 4) && this.downedBoxer == this.playerCar) {
            this.drawPanel(graphics);
            this.frameCounter++;
        } else {
            switch (super.state) {
                case 11:
                    isAnimating = true;
                    this.drawStatsScreen(graphics);
                    break;
                case 12:
                case 19:
                case 20:
                    this.drawResultScreen(graphics);
                    break;
                case 18:
                    this.drawBlankScreen(graphics);
                    break;
                default:
                    if (super.state == 2 && !this.needsRedrawA) {
                        this.drawTrack(graphics);
                    } else {
                        this.drawTrack(graphics);
                        this.needsRedrawA = false;
                    }

                    this.drawCars(graphics);
                    this.drawRoad(graphics);
                    if (super.canvas.isDemoMode()) {
                        this.drawGrid(graphics);
                        this.drawTopPanel(graphics);
                    } else {
                        this.drawGrid(graphics);
                        this.drawBottomPanel(graphics);
                    }

                    this.drawBell(graphics);
                    if (super.canvas.isFadingIn() || super.canvas.isFadingOut() || super.canvas.isFadeFull()) {
                        super.canvas.drawFade(graphics);
                        this.needsRedrawB = true;
                        this.needsRedrawA = true;
                    }

                    switch (super.state) {
                        case 4:
                        case 5:
                            if (this.downedBoxer != this.playerCar) {
                                this.drawLapSprite(graphics);
                            }
                            break;
                        case 6:
                            this.drawMessage(graphics, 135);
                            break;
                        case 10:
                            this.drawResultCard(graphics);
                            break;
                        case 15:
                            if (super.stateTime > 1000L) {
                                this.drawMessage(graphics, 134);
                            }
                            break;
                        case 23:
                            this.drawCountdownSprite(graphics);
                            break;
                        default:
                            break;
                    }
                    break;
            }

            this.frameCounter++;
        }
    }

    private void drawCars(Graphics graphics) {
        if (this.playerCar != null && this.opponentCar != null) {
            if (this.playerCar.isAuxVisible()) {
                this.drawPlayerShadow(graphics);
                this.drawOpponentShadow(graphics);
                this.drawOpponent(graphics);
                this.drawPlayer(graphics);
            } else if (this.opponentCar.isAuxVisible()) {
                this.drawOpponentShadow(graphics);
                this.drawPlayerShadow(graphics);
                this.drawPlayer(graphics);
                this.drawOpponent(graphics);
            } else if (this.playerCar.isNitroTrack()) {
                if (this.opponentCar.isSlowTrack()) {
                    this.drawPlayer(graphics);
                    this.drawOpponent(graphics);
                } else {
                    this.drawOpponent(graphics);
                    this.drawPlayer(graphics);
                }
            } else if (this.playerCar.isSlowTrack()) {
                if (this.playerCar.getTrack() != 4) {
                    this.drawPlayer(graphics);
                    this.drawOpponent(graphics);
                } else {
                    this.drawOpponent(graphics);
                    this.drawPlayer(graphics);
                }
            } else {
                this.drawPlayer(graphics);
                this.drawOpponent(graphics);
            }

            if (this.playerCar.isBusy()) {
                this.drawCarAt(graphics, this.playerCar);
            } else if (this.opponentCar.isBusy()) {
                this.drawCarAt(graphics, this.opponentCar);
            }
        }
    }

    private void drawOpponent(Graphics graphics) {
        this.resources.copyFrames(super.canvas.spriteInfo1072, this.opponentSeq, super.canvas.spriteExtra1072);
        int x = this.screenX(this.opponentCar);
        this.opponentCar.paint(graphics, x, this.carBaseY - 20);
        if (this.opponentCar.isBoosting()) {
            this.flagSprite.draw(graphics, x, this.carBaseY);
        }
    }

    private void drawPlayer(Graphics graphics) {
        this.resources.copyFrames(super.canvas.spriteInfo1072, this.playerSeq, super.canvas.spriteExtra1072);
        int x = this.screenX(this.playerCar);
        this.playerCar.paint(graphics, x, this.carBaseY - 20);
        if (this.playerCar.isBoosting()) {
            this.flagSprite.draw(graphics, x, this.carBaseY);
        }
    }

    private void drawOpponentShadow(Graphics graphics) {
        int x = this.screenX(this.opponentCar);
        this.opponentCar.paintAux(graphics, x, this.carBaseY);
    }

    private void drawPlayerShadow(Graphics graphics) {
        int x = this.screenX(this.playerCar);
        this.playerCar.paintAux(graphics, x, this.carBaseY);
    }

    private void drawBell(Graphics graphics) {
        if (this.bellY < this.bellHiddenY) {
            this.bellSprite.draw(graphics, 176 >> 1, this.bellY >> 16);
        }
    }

    private void drawTopPanel(Graphics graphics) {
        graphics.getClipX();
        graphics.getClipY();
        graphics.getClipWidth();
        graphics.getClipHeight();
        int width = 240;
        int height = this.resources.getPartHeight(97, 0) + 8;
        int outerColor = 15765006;
        int innerColor = 16763674;
        int borderColor = 15765006;
        int backColor = 0;
        graphics.setColor(15765006);
        graphics.drawRect(-32, -50 + 15, width - 1, height - 1);
        graphics.setColor(16763674);
        graphics.drawRect(1 - 32, 1 - 50 + 15, width - 3, height - 3);
        graphics.setColor(15765006);
        graphics.drawRect(2 - 32, 2 - 50 + 15, width - 5, height - 5);
        BitmapFont font = super.canvas.getFont();
        if (!super.canvas.isOverlayActive()) {
            if (this.needsRedrawB) {
                graphics.setColor(0);
                graphics.fillRect(3 - 32, 3 - 50 + 15, width - 6, height - 6);
                super.canvas.drawTextBlock(graphics, currentLabel, super.canvas.getFont(), 240 - 8, 10, 4 - 32, 4 - 50 + 15, 20);
                this.needsRedrawB = false;
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(3 - 32, 3 - 50 + 15, width - 6, height - 6);
            super.canvas.drawText(graphics, 128, font, 176 >> 1, 12 - 50 + 15, 17);
        }

        graphics.setClip(-32, -50 + 15, 240, 320);
    }

    private void drawBottomPanel(Graphics graphics) {
        graphics.getClipX();
        graphics.getClipY();
        graphics.getClipWidth();
        graphics.getClipHeight();
        this.drawGrid(graphics);
        if (this.needsRedrawB) {
            graphics.setColor(0);
            graphics.fillRect(-32, -50, 240, this.resources.getPartHeight(97, 0));
            this.resources.drawFrame(graphics, 97, 0, -32, -50, false, false);
            this.drawCarNames(graphics);
            this.drawPlayerGauge(graphics);
            this.drawPlayerRpm(graphics);
            this.drawOpponentGauge(graphics);
            this.drawOpponentRpm(graphics);
            this.drawRoundNumber(graphics);
            this.needsRedrawB = false;
        } else {
            // Only one gauge is refreshed per frame
            switch ((int) (this.frameCounter & 0xffffL) & 3) {
                case 0:
                    this.drawPlayerGauge(graphics);
                    break;
                case 1:
                    this.drawOpponentGauge(graphics);
                    break;
                case 2:
                    this.drawPlayerRpm(graphics);
                    break;
                case 3:
                    this.drawOpponentRpm(graphics);
                    break;
                default:
                    break;
            }
        }

        if (super.canvas.mainFont != null) {
            this.drawTimer(graphics);
        }

        graphics.setClip(-32, -50, 240, 320);
    }

    private void drawCountdownSprite(Graphics graphics) {
        super.canvas.drawMenu(graphics, '\u0001', 140, -1, (int[]) null, 0, 37);
    }

    private void drawBoxOutline(Graphics graphics, int width, int height) {
        int boxWidth = width + 22;
        int boxHeight = height + 22;
        this.drawBorderBox(graphics, 176 - boxWidth >> 1, 220 - boxHeight >> 1, boxWidth, boxHeight);
    }

    private void drawBorderBox(Graphics graphics, int x, int y, int width, int height) {
        int outerColor = 15765006;
        int innerColor = 16763674;
        int borderColor = 15765006;
        int backColor = 0;
        graphics.setColor(15765006);
        graphics.drawRect(x, y, width - 1, height - 1);
        graphics.setColor(16763674);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(15765006);
        graphics.drawRect(x + 2, y + 2, width - 5, height - 5);
        graphics.setColor(0);
        graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
    }

    private void drawMessage(Graphics graphics, int textId) {
        BitmapFont font = super.canvas.getSmallFont();
        this.drawBoxOutline(graphics, super.canvas.getText(textId).length() * (font.charWidth('x') + font.getSpacing()) - 1 + 30, font.getCellWidth());
        graphics.setColor(16777215);
        super.canvas.drawText(graphics, textId, font, 176 >> 1, (220 >> 1) - 5, 3);
    }

    private void drawStatsScreen(Graphics graphics) {
        BitmapFont font = super.canvas.getFont();
        BitmapFont smallFont = super.canvas.getSmallFont();
        graphics.setColor(5570560);
        graphics.fillRect(-32, -50, 240, 320);
        int titleX = 131;
        int titleY = 27;
        super.canvas.drawText(graphics, 125, super.canvas.titleFont, 131, 27, 17);
        int column1 = 80;
        int column2 = 120;
        int column3 = 160;
        int headerY = 15;
        graphics.setColor(16777215);
        super.canvas.drawText(graphics, 59, smallFont, 81, 15, 17);
        super.canvas.drawText(graphics, 60, smallFont, 125, 15, 17);
        super.canvas.drawText(graphics, 61, smallFont, 162, 15, 24);
        int labelX = 14;
        int firstRowY = 32;
        int rowHeight = 17;
        StringBuffer buffer = new StringBuffer();

        for (int row = 0; row < 6; row++) {
            graphics.setColor(16777215);
            int rowY = 32 + row * 17;
            super.canvas.drawText(graphics, this.menuSpriteIds[row], font, 14, rowY, 20);
            buffer.setLength(0);
            buffer.append(this.playerCar.getStat(row, 0));
            font.drawText(graphics, buffer.toString(), 81, rowY, 17);
            buffer.setLength(0);
            buffer.append(this.playerCar.getStat(row, 1));
            font.drawText(graphics, buffer.toString(), 125, rowY, 17);
            buffer.setLength(0);
            buffer.append(this.playerCar.getStat(row, 4));
            buffer.append(super.canvas.getText(62));
            font.drawText(graphics, buffer.toString(), 162, rowY, 24);
        }

        int separatorColor = 12682593;
        int separatorX = 9;
        int separatorY = 134;
        int separatorBottom = 181;
        int separatorWidth = 162;
        int separatorHeight = 2;
        graphics.setColor(12682593);
        graphics.fillRect(9, 134, 162, 2);
        int lineY = 140;
        super.canvas.drawText(graphics, 66, font, 14, lineY + 4, 20);
        buffer.setLength(0);
        buffer.append(this.opponentCar.getCrashes());
        font.drawText(graphics, buffer.toString(), 160, lineY + 4, 24);
        lineY += 17;
        super.canvas.drawText(graphics, 67, font, 14, lineY + 4, 20);
        buffer.setLength(0);
        buffer.append(this.roundsWon);
        font.drawText(graphics, buffer.toString(), 160, lineY + 4, 24);
        lineY += 17;
        super.canvas.drawText(graphics, 68, font, 14, lineY + 4, 20);
        buffer.setLength(0);
        buffer.append(this.currentRound + 1 - this.roundsWon);
        font.drawText(graphics, buffer.toString(), 160, lineY + 4, 24);
        if (super.canvas.isCareerMode()) {
            int recordY = 209;
            buffer.setLength(0);
            buffer.append(super.canvas.getText(69)).append(super.canvas.careerWins);
            super.canvas.titleFont.drawText(graphics, buffer.toString(), 14, 209, 20);
            buffer.setLength(0);
            buffer.append(super.canvas.getText(70)).append(super.canvas.careerLosses);
            super.canvas.titleFont.drawText(graphics, buffer.toString(), 160, 209, 24);
        }

        buffer.setLength(0);
        this.needsClear = false;
        this.needsRedrawA = false;
    }

    private void drawBlankScreen(Graphics graphics) {
        int centerX = 176 >> 1;
        int centerY = 220 >> 1;
        this.needsClear = false;
        this.needsRedrawA = false;
    }

    public void drawPanel(Graphics graphics) {
        this.needsRedrawA = true;
        this.drawBottomPanel(graphics);
        this.drawTrack(graphics);
        this.drawCars(graphics);
        this.drawRoad(graphics);
        this.resources.drawFrame(graphics, 142, 0, this.camX >> 16, this.camY >> 16, false, false);
        this.resources.drawFrame(graphics, 143, 0, this.cameraX >> 16, this.cameraY >> 16, false, false);
        if (super.state == 5) {
            this.trackMarker.draw(graphics, this.cameraX >> 16, this.cameraY >> 16);
        } else {
            this.drawLapSprite(graphics);
        }
    }

    public void drawLapSprite(Graphics graphics) {
        if (super.stateTime > 1000L && super.stateTime % 1000L < 940L) {
            this.resources.drawFrame(graphics, 140, (int) ((super.stateTime - 1000L) / 1000L), this.cameraX >> 16, this.cameraY >> 16, false, false);
        }
    }

    // Moves the aiming marker by the steering input; it drifts back towards the centre
    private void updateCamera(long dt) {
        int snapDistance = 1638400;
        int dx = 3000;
        int dy = 3000;
        int elasticFactor = 3000;
        int smoothFactor = 0;
        int elasticFactor2 = 0;
        int dt16 = fixedMul(fixedMul(3000, (int) dt << 16), this.steerX);
        int smooth = fixedMul(fixedMul(3000, (int) dt << 16), this.steerY);
        this.camX += dt16;
        this.camY += smooth;
        int dx2 = this.cameraX - this.camX;
        int dy2 = this.cameraY - this.camY;
        int distSq = fixedMul(dx2, dx2) + fixedMul(dy2, dy2);
        int ratio = fixedDiv(this.cameraDistance - distSq, this.cameraDistance);
        int speedScoreB = fixedMul(this.downedBoxer.computeSpeedScore(), ratio);
        int dt16B = fixedMul(speedScoreB, -dt16);
        int smoothB = fixedMul(speedScoreB, -smooth);
        this.camX += dt16B;
        this.camY += smoothB;
        this.camX += BoxingCanvas.randomBetween(0, 2) - 1 << 16;
        this.camY += BoxingCanvas.randomBetween(0, 2) - 1 << 16;
        if (this.camX < this.leftBound) {
            this.camX = this.leftBound;
        } else if (this.camX > this.rightBound) {
            this.camX = this.rightBound;
        }
        if (this.camY < this.topBound) {
            this.camY = this.topBound;
        } else if (this.camY > this.bottomBound) {
            this.camY = this.bottomBound;
        }
        int dx3 = this.cameraX - this.camX;
        int dy3 = this.cameraY - this.camY;
        if (fixedMul(dx3, dx3) + fixedMul(dy3, dy3) < 1638400) {
            this.camX = this.cameraX;
            this.camY = this.cameraY;
            this.playerCar.setNitro(true);
            this.setState(5);
        }
    }

    public void drawResultScreen(Graphics graphics) {
        int halfW = 176 >> 1;
        graphics.setColor(5570560);
        graphics.fillRect(-32, -50, 240, 320);
        switch (super.state) {
            case 12:
                super.canvas.drawText(graphics, 141, super.canvas.titleFont, halfW, 17, 17);
                super.canvas.titleFont.drawText(graphics, super.canvas.careerName, halfW, 31, 17);
                this.resources.drawFrame(graphics, 22, 0, 52, 47, false, false);
                this.drawFrameBox(graphics, 51, 47, 73, 103);
                break;
            case 19: {
                this.resources.getPartHeight(134, 0);
                this.resources.drawFrame(graphics, 147, 0, halfW, 220 - 18 >> 1, false, false);
                this.drawFrameBox(graphics, 18, 49, 140, 100);
                super.canvas.drawText(graphics, 142, super.canvas.titleFont, halfW, 151, 17);
                break;
            }
            case 20:
                if (super.stateTime > 750L) {
                    super.canvas.drawText(graphics, 143, super.canvas.titleFont, halfW, 8, 17);
                }
                if (super.stateTime > 1500L) {
                    int lvl = 144;
                    if (super.canvas.careerDivision == 1) {
                        lvl = 145;
                    } else if (super.canvas.careerDivision == 2) {
                        lvl = 146;
                    }
                    super.canvas.drawText(graphics, lvl, super.canvas.titleFont, halfW, 22, 17);
                }
                this.resources.drawFrame(graphics, 22, 0, 52, 47, false, false);
                this.bonusSprite.draw(graphics, 51, 47);
                this.drawFrameBox(graphics, 51, 47, 73, 103);
                if (super.stateTime > 3000L && super.canvas.careerDivision == 2) {
                    super.canvas.drawText(graphics, 147, super.canvas.titleFont, halfW, 162, 17);
                }
                break;
            default:
                break;
        }
    }

    public void drawFrameBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(15765006);
        graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
        graphics.setColor(16763674);
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    public void update(long dt) {
        if (this.playerCar == null || this.opponentCar == null) return;
        if (this.flagSprite != null) this.flagSprite.update((int) dt);
        if (this.impactSprite != null) this.impactSprite.update((int) dt);
        if (this.impactSprite == null || !this.impactSprite.isPlaying()) {
            this.stopShake();
        }
        this.updateShake(dt);
        if (super.state == 2) this.opponentCar.tick(dt);
        if (super.state == 21) {
            if (this.currentIndex >= 16) this.opponentCar.tick(dt);
            else this.opponentCar.updateTimer(dt);
        }
        this.playerCar.update(dt);
        this.opponentCar.update(dt);
        if (super.state == 17) return;
        if (this.roundTimeLeft - dt <= 7000L && 7000L <= this.roundTimeLeft + (dt << 1)) {
            this.setBellSpeed(-4325);
        }
        if (this.bellRungAt - 4000L - dt <= this.roundTimeLeft && this.roundTimeLeft <= this.bellRungAt - 4000L + (dt << 1)) {
            this.setBellSpeed(4325);
        }
        if (this.bellSpeed != 0) {
            this.bellY += (int) (this.bellSpeed * dt);
            if (this.bellY > this.bellHiddenY) {
                this.bellY = this.bellHiddenY;
                this.bellSpeed = 0;
            } else if (this.bellY < this.bellShownY) {
                this.bellY = this.bellShownY;
                this.bellSpeed = 0;
            }
        }
        this.bellSprite.update((int) dt);
        super.stateTime += dt;
        if (this.playerCar != null && this.playerCar.isShifting()) {
            this.downedBoxer = this.playerCar;
        } else if (this.opponentCar != null && this.opponentCar.isShifting()) {
            this.downedBoxer = this.opponentCar;
        }
        switch (super.state) {
            case 1: this.tickIntro(dt); break;
            case 2: this.tickRaceStart(dt); break;
            case 3: this.tickWait(dt); break;
            case 4: if (super.state != 4) break; this.tickRace(dt); break;
            case 5: this.tickApproach(dt); break;
            case 6: this.tickLapAnim(dt); break;
            case 10: this.tickIdle(dt); break;
            case 15: isAnimating = false; this.updateRound(dt); break;
            case 18: this.tickTimeout(dt); break;
            case 20: this.tickBonus(dt); break;
            case 21: isAnimating = false; this.tickCarSelect(dt); break;
            case 22: this.tickSelect(dt); break;
            case 24: if (super.stateTime > 1500L) this.setState(6); break;
            default: break;
        }
        this.updateCameraTarget();
        this.updateCameraSpeed(dt);
    }

    private void updateRound(long dt) {
        if (super.stateTime > 2000L && super.canvas.isFadeClear()) {
            this.setState(2);
        }
    }

    private void tickSelect(long dt) {
        currentLabel = this.tutorialLabels[this.currentIndex];
        super.canvas.prepareText(this.tutorialLabels[this.currentIndex], super.canvas.getSmallFont(), 176 - 8);
        if (super.stateTime > 2000L && super.canvas.isFadeClear()) {
            this.setState(21);
        }
    }

    private void tickRaceStart(long dt) {
        if (this.checkTimeUp(dt)) return;
        if (this.downedBoxer != null) {
            this.setState(3);
            return;
        }
        if (this.playerCar != null && this.playerCar.hasFinished()) {
            this.disqualifiedBoxer = this.playerCar;
            this.winner = this.opponentCar;
            this.setState(10);
            return;
        }
        if (this.opponentCar != null && this.opponentCar.hasFinished()) {
            this.disqualifiedBoxer = this.opponentCar;
            this.winner = this.playerCar;
            this.setState(10);
            return;
        }
    }

    private void tickCarSelect(long dt) {
        if (this.opponentCar.ready) {
            this.opponentCar.ready = false;
            this.needsRedrawB = false;
            this.currentIndex++;
            swapCounter = 3;
        }
        if (this.opponentCar.timer > 2000) {
            if (swapCounter == 1 || this.needsRedrawB) {
                currentLabel = 114;
                super.canvas.prepareText(114, super.canvas.getSmallFont(), 176 - 8);
                this.needsRedrawB = true;
                swapCounter = 2;
            }
        } else if (this.opponentCar.timer > 0) {
            if (swapCounter == 2 || this.needsRedrawB) {
                currentLabel = 115;
                super.canvas.prepareText(115, super.canvas.getSmallFont(), 176 - 8);
                this.needsRedrawB = true;
                swapCounter = 0;
            }
        } else if (swapCounter == 3 || this.needsRedrawB) {
            currentLabel = this.tutorialLabels[this.currentIndex];
            super.canvas.prepareText(this.tutorialLabels[this.currentIndex], super.canvas.getSmallFont(), 176 - 8);
            this.needsRedrawB = true;
            swapCounter = 1;
        }
    }

    private void tickWait(long dt) {
        if (this.checkTimeUp(dt)) return;
        if (this.downedBoxer.isNitroAction()) {
            this.setState(4);
        }
    }

    private void tickRace(long dt) {
        if (this.checkTimeUp(dt)) return;
        if (this.downedBoxer == this.opponentCar && !this.downedBoxer.isShifting()) {
            this.downedBoxer = null;
            this.setState(2);
        } else if (super.stateTime > 11000L) {
            if (this.downedBoxer.isShifting()) {
                this.winner = this.downedBoxer.getOpponent();
                if (this.winner == this.playerCar) {
                    switch (super.canvas.getPlayMode()) {
                        case 0: this.playerCrashed = true; break;
                        case 1: super.canvas.wonByKnockout++; break;
                        default: break;
                    }
                    this.roundsWon++;
                }
                this.setState(10);
            }
        } else if (this.playerCar != null && this.playerCar.isShifting()) {
            this.updateCamera(dt);
        }
    }

    private void tickApproach(long dt) {
        if (this.checkTimeUp(dt)) return;
        if (super.stateTime >= 700L) {
            this.downedBoxer = null;
            this.setState(2);
        } else {
            this.trackMarker.update((int) dt);
        }
    }

    private void tickLapAnim(long dt) {
        if (super.stateTime > 750L && !super.canvas.isFadeFull()) {
            super.canvas.startFadeIn();
        } else if (super.stateTime > 3250L && super.canvas.isFadeFull()) {
            if (this.currentRound == roundCount - 1) {
                this.setState(10);
            } else if (super.state == 6) {
                this.currentRound++;
                this.setState(15);
            }
        }
    }

    private void tickIdle(long dt) {}

    private void tickBonus(long dt) {
        this.bonusSprite.update((int) dt);
        if (super.canvas.leftSoftKey == -1 && super.canvas.rightSoftKey == -1 && super.stateTime > 3500L) {
            super.canvas.setSoftKeys(2, -1);
        }
    }

    private void tickTimeout(long dt) {
        super.canvas.repaint();
        if (super.stateTime > 200L) {
            this.setState(14);
        }
    }

    public void handleKeys(int keys, int softKeys) {
        if (softKeys == 64) {
            super.canvas.menuSelection = 0;
            super.canvas.stopSound(1);
            super.canvas.clearSoftKeys();

            int clearedBits = 0;
            for (int bit = 1; bit <= 18; bit++) {
                for (int k = 0; k < super.canvas.keyCount; k++) {
                    if (super.canvas.pressedKeys[k] < 0) {
                        clearedBits |= -super.canvas.pressedKeys[k];
                    } else if (clearedBits == (1 << bit) && super.canvas.pressedKeys[k] > 0) {
                        clearedBits &= ~super.canvas.pressedKeys[k];
                    }
                    super.canvas.pressedKeys[k] = 0;
                }
            }
            super.canvas.clearKeys(clearedBits);
            super.canvas.clearAllKeys();
            super.canvas.keyCount = 0;
            super.canvas.openPauseMenu();
        } else {
            switch (super.state) {
                case 2:  handleKeyRaceStart(keys, softKeys); break;
                case 4:  readSteer(keys, softKeys); break;
                case 10:
                case 12:
                case 19:
                case 20: handleKeyResult(keys, softKeys); break;
                case 11: handleKeyStats(keys, softKeys); break;
                case 15: handleKeyLoad(keys, softKeys); break;
                case 21: handleKeyRaceStart(keys, softKeys); break;
                case 23: handleKeyBoost(keys, softKeys); break;
                default: break;
            }
        }
    }

    // ===================== Key handlers =====================
    private void handleKeyLoad(int keys, int softKeys) {
        if (softKeys == 64) {
            super.canvas.clearSoftKeys();
            super.canvas.openPauseMenu();
        }
    }

    private void handleKeyRaceStart(int keys, int softKeys) {
        if (softKeys == 64) {
            super.canvas.clearSoftKeys();
            super.canvas.openPauseMenu();
        } else {
            this.playerCar.handleKeys(keys, softKeys);
        }
    }

    private void handleKeyBoost(int keys, int softKeys) {
        if (softKeys == 16) {
            super.canvas.clearSoftKeys();
            this.resetAll();
        } else if (softKeys == 32) {
            super.canvas.clearSoftKeys();
            this.nextState = 7;
            this.setState(18);
        }
    }

    private void readSteer(int keys, int softKeys) {
        if ((keys & 0x8010) != 0) {
            this.steerX = -65536;
        } else if ((keys & 0x10040) != 0) {
            this.steerX = 65536;
        } else {
            this.steerX = 0;
        }

        if ((keys & 0x2004) != 0) {
            this.steerY = -65536;
        } else if ((keys & 0x4100) != 0) {
            this.steerY = 65536;
        } else {
            this.steerY = 0;
        }
    }

    private boolean isNearFinish() {
        return super.canvas.careerDivision == 0 && super.canvas.careerRank <= 15
                || super.canvas.careerDivision == 1 && super.canvas.careerRank <= 1
                || super.canvas.careerDivision == 2 && super.canvas.careerRank <= 1;
    }

    private void handleKeyResult(int keys, int softKeys) {
        if ((keys & 0x1020) != 0 || softKeys == 2) {
            if (super.state == 10 && super.canvas.isCareerMode() && this.winner == this.playerCar && this.isNearFinish()) {
                super.canvas.clearKeys(4128);
                super.canvas.clearSoftKeys();
                this.setState(12);
            } else if (super.state == 12) {
                super.canvas.clearKeys(4128);
                super.canvas.clearSoftKeys();
                this.setState(19);
            } else if (super.state == 19) {
                super.canvas.clearKeys(4128);
                super.canvas.clearSoftKeys();
                this.setState(20);
            } else if (super.state == 20) {
                super.canvas.clearKeys(4128);
                super.canvas.clearSoftKeys();
                if (super.stateTime > 3500L) {
                    super.canvas.promoteDivision();
                    this.nextState = 44;
                    this.resources.releaseFrameImages(147);
                    super.canvas.setSoftKeys(-1, -1);
                    this.selectedOption = 0;
                    this.setState(18);
                    System.gc();
                }
            } else {
                super.canvas.clearKeys(4128);
                super.canvas.clearSoftKeys();
                this.setState(11);
            }
        }
    }

    private void handleKeyStats(int keys, int softKeys) {
        if ((keys & 0x1020) != 0 || softKeys == 2) {
            super.canvas.clearKeys(4128);
            super.canvas.clearSoftKeys();
            this.selectedOption = 0;
            if (super.canvas.isCareerMode()) {
                if (this.winner == this.playerCar) {
                    this.nextState = 44;
                } else {
                    this.nextState = 13;
                }
                this.setState(18);
            } else {
                isAnimating = false;
                this.setState(23);
            }
        }
    }

    // ===================== State management =====================
    public void setState(int state) {
        System.gc();

        if (state != 2 && state != 21) {
            this.playerCar.setInactive(true);
            this.opponentCar.setInactive(true);
        } else {
            this.playerCar.setInactive(false);
            this.opponentCar.setInactive(false);
        }

        this.currentState = state;
        this.stateChanging = true;

        switch (state) {
            case 1:  this.setNextLevel(); break;
            case 2:  this.enterRound(); break;
            case 3:  this.applyPitStop(); break;
            case 4:  this.applyPitStop2(); break;
            case 5:  this.enterWait(); break;
            case 6:  this.enterFinishRace(); break;
            case 10: this.recordResult(); break;
            case 11:
                isAnimating = true;
                this.enterStatsScreen();
                break;
            case 12: this.enterDialog(); break;
            case 14: this.enterPrepareMenu(); return;
            case 15: this.enterCountdown(state); break;
            case 17: this.enterSettle(); break;
            case 18: this.enterAnimation(); break;
            case 19: this.enterResultCard(); break;
            case 20: this.enterBonusScreen(); break;
            case 21: this.enterMessage(); break;
            case 22: this.enterSelect(); break;
            case 23: this.enterRetryPrompt(); break;
            case 24:
                this.stopShake();
                this.playerCar.finishRound();
                this.opponentCar.finishRound();
                break;
            default:
                break;
        }

        super.stateTime = 0L;
        super.state = state;
        this.stateChanging = false;
        System.gc();
    }

    private void enterSettle() {
        super.canvas.loadingBarY = 248;
        if (this.nextState != -1) {
            super.canvas.switchScreen(this.selectedOption, this.nextState);
            this.nextState = -1;
        } else {
            super.canvas.switchScreen(this.selectedOption);
        }
    }

    private synchronized void enterSelect() {
        if (super.canvas.isPaused()) {
            this.pause();
            return;
        }
        this.currentIndex = 0;
        this.resetCarPositions();
        this.snapCamera();
        super.canvas.resetFade();
        super.canvas.startFadeOut();
        this.playerCar.startRace();
        this.opponentCar.startRace();
    }

    private void enterRetryPrompt() {
        super.canvas.prepareText(37, super.canvas.getSmallFont(), 80);
        super.canvas.setSoftKeys(16, 32);
        this.needsRedrawB = true;
    }

    private synchronized void enterCountdown(int newState) {
        if (super.canvas.isPaused()) {
            this.pause();
            return;
        }
        if (!super.canvas.isDemoMode()) {
            this.setBellSpeed(-4325);
        }
        this.resetCarPositions();
        this.snapCamera();
        super.canvas.startFadeOut();
        this.playerCar.startRace();
        this.opponentCar.startRace();
    }

    private synchronized void enterRound() {
        if (super.state == 15) {
            this.roundTimeLeft = 180000L;
            this.ringBell();
        }
        this.needsRedrawA = true;
        this.needsRedrawB = true;
    }

    private synchronized void enterMessage() {
        this.needsRedrawA = true;
        this.needsRedrawB = true;
    }

    private void setNextLevel() {
        this.playerCar.resetAll();
        this.opponentCar.resetAll();
        super.canvas.resetFade();
        super.canvas.startFadeOut();
        this.bellY = this.bellHiddenY;
        if (!super.canvas.isDemoMode()) {
            this.setBellSpeed(-4325);
        }
    }

    private void tickIntro(long dt) {
        if (super.stateTime > 2000L) {
            this.setState(15);
        }
    }

    private void applyPitStop() {
        if (this.downedBoxer != null) {
            if (this.downedBoxer == this.playerCar) {
                this.opponentCar.setTarget(this.playerCar.getPosition() + 7864320);
            } else {
                this.playerCar.setTarget(this.opponentCar.getPosition() - 7864320);
            }
        }
    }

    private void applyPitStop2() {
        super.canvas.setSoftKeys(-1, 64);
        if (this.downedBoxer != null && this.downedBoxer == this.playerCar) {
            if (BoxingCanvas.randomBetween(0, 1) == 1) {
                this.camX = this.leftBound;
            } else {
                this.camX = this.rightBound;
            }
            if (BoxingCanvas.randomBetween(0, 1) == 1) {
                this.camY = this.topBound;
            } else {
                this.camY = this.bottomBound;
            }
            this.steerX = 0;
            this.steerY = 0;
            this.steerZ = 0;
        }
    }

    private void enterWait() {
        this.trackMarker.play(141, true, false);
    }

    private void enterFinishRace() {
        this.ringBell();
        this.stopShake();
        this.playerCar.finishRound();
        this.opponentCar.finishRound();
        if (this.playerCar.getAccumulatedA() <= this.opponentCar.getAccumulatedA()) {
            this.roundsWon++;
        }
        if (this.currentRound < roundCount - 1) {
            this.playerCar.setTarget(this.trackLeft);
            this.opponentCar.setTarget(this.trackRight);
        }
    }

    private synchronized void recordResult() {
        super.canvas.startFadeOut();
        this.needsRedrawB = true;
        super.canvas.setSoftKeys(2, -1);
        if (this.winner == null) {
            if (this.roundsWon >= roundCount >> 1) {
                this.winner = this.playerCar;
                super.canvas.wonByDecision++;
            } else {
                this.winner = this.opponentCar;
            }
            this.downedBoxer = null;
        }
        if (super.canvas.isCareerMode()) {
            if (this.winner == this.playerCar) {
                super.canvas.careerWins++;
                super.canvas.careerTutorial = true;
                if (super.canvas.careerRank > super.canvas.roundNumber) {
                    super.canvas.careerRank = super.canvas.roundNumber;
                }
                super.canvas.careerEarnings += super.canvas.roundPoints;
                super.canvas.addMoney(super.canvas.roundPoints);
                super.canvas.careerFinished = false;
                super.canvas.careerCreated = false;
                super.canvas.unlock(super.canvas.roundNumber - 1);
            } else {
                super.canvas.careerFinished = false;
                super.canvas.careerTutorial = false;
                if (super.canvas.careerDivision == 0) {
                    super.canvas.careerRank++;
                } else if (super.canvas.careerDivision == 1) {
                    super.canvas.careerRank++;
                }
                if (super.canvas.careerDivision == 2) {
                    super.canvas.careerRank = 9 + 2;
                }
                super.canvas.careerLosses++;
            }
        }
        this.winner.performAction(23);
        this.winner.getOpponent().performAction(24);
    }

    private void enterStatsScreen() {
        this.needsClear = true;
        this.needsRedrawA = true;
        this.bellSpeed = 0;
        this.bellY = this.bellHiddenY;
        isAnimating = true;
        super.canvas.setSoftKeys(2, 64);
    }

    private void enterDialog() {
        super.canvas.reloadSprites();
        System.gc();
        this.resources.setUseAlt(false);
        int[] palette = {1038, 4, 2, 1, 0, 1039, 4, 6, 0, 0, 1040, 0, 0, 0, 0};
        this.resources.setPalette(palette);
        this.resources.loadFrameImages(super.canvas.resources, 22);
        this.resources.resetColorOffsets();
        this.resources.clearPalette();
    }

    private void enterResultCard() {
        this.resources.loadFrameImages(super.canvas.resources, 147);
    }

    private void enterBonusScreen() {
        this.resources.releaseFrameImages(147);
        this.resources.loadFrameImages(super.canvas.resources, 135);
        this.bonusSprite = this.resources.createCursor();
        this.bonusSprite.play(135, true, true);
        super.canvas.setSoftKeys(-1, -1);
        System.gc();
    }

    private void enterAnimation() {
        super.canvas.setSoftKeys(-1, -1);
    }

    private void enterPrepareMenu() {
        super.canvas.setSoftKeys(-1, -1);
        this.selectedOption = 0;
        if (super.canvas.isCareerMode() && super.canvas.careerFresh) {
            int[][] stats = new int[6][2];
            this.playerCar.copyStatsTo(stats);
            super.canvas.addCareerStats(stats);
        } else if (super.canvas.isCareerMode()) {
            this.nextState = 16;
        } else {
            this.nextState = 7;
        }
        super.canvas.saveCareer();
        this.setState(17);
    }

    private void resetCarPositions() {
        this.playerCar.setPosition(this.playerStartX);
        this.opponentCar.setPosition(this.opponentStartX);
    }

    private String formatTime(long millis) {
        if (millis <= 0L) {
            return "0:00";
        }
        long minutes = 0L;
        long seconds = millis / 1000L;
        if (seconds >= 60L) {
            minutes = seconds / 60L;
            seconds %= 60L;
        }
        StringBuffer buffer = new StringBuffer().append(minutes).append(":");
        if (seconds < 10L) {
            buffer.append(0);
        }
        buffer.append(seconds);
        return buffer.toString();
    }

    private void drawTrack(Graphics graphics) {
        this.resources.drawFrame(graphics, this.trackSpriteIds[super.canvas.arena], 0, 0 + this.shakeOffset - 32, this.roadY - 50 + 10, false, false);
        this.drawHorizon(graphics);
    }

    private void drawHorizon(Graphics graphics) {
        int stripY = this.groundY - 52 - 10;
        graphics.setClip(-32, stripY, 240, 13);
        graphics.setColor(0);
        int fillY = this.groundY - 52 - 10;
        graphics.fillRect(-32, fillY, 240, 13);
        graphics.setClip(-32, -50, 240, 320);
        this.resources.drawFrame(graphics, 127, 0, -this.cameraOffsetX + this.shakeOffset, this.groundY - 50 - 7, false, false);
    }

    private void drawRoad(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(-32, this.roadTop - 20, 240, 92);
        int scroll = fixedMul(this.cameraPos, 327680) + 32768 >> 16;
        int tileWidth = this.resources.getPartWidth(126, 0);
        int startX = -(scroll % tileWidth);
        for (int x = startX - 32; x < 240; x += tileWidth) {
            this.resources.drawFrame(graphics, 126, 0, x + this.shakeOffset, this.roadTop, false, false);
        }
        this.drawGrid(graphics);
    }

    private void updateCameraTarget() {
        if (this.playerCar != null && this.opponentCar != null) {
            int distance = this.playerCar.distanceTo(this.opponentCar);
            if (distance <= 176 - 31) {
                this.cameraTarget = this.playerCar.getPosition() + this.opponentCar.getPosition() >> 1;
            } else if (this.cameraSide == 1) {
                int x = this.opponentCar.getPositionInt();
                this.cameraTarget = x - (176 >> 1) + 15 << 16;
            } else {
                int x = this.playerCar.getPositionInt();
                this.cameraTarget = x + (176 >> 1) - 15 << 16;
            }
            if (this.cameraTarget < this.cameraMin) {
                this.cameraTarget = this.cameraMin;
            } else if (this.cameraTarget >= this.cameraMax) {
                this.cameraTarget = this.cameraMax - 1;
            }
        }
    }

    // Spring-damped camera movement, integrated in steps of at most 20 ms
    private void updateCameraSpeed(long dt) {
        int step = 1310720;
        if (dt > 200L) {
            dt = 200L;
        }
        int delta = this.cameraTarget - this.cameraPos;
        int remaining;
        for (remaining = (int) dt << 16; remaining > 1310720; remaining -= 1310720) {
            this.cameraSpeed += fixedMul(fixedMul(426, 1310720), delta);
            this.cameraSpeed -= fixedMul(16384, this.cameraSpeed);
        }
        if (remaining > 0) {
            this.cameraSpeed += fixedMul(fixedMul(426, remaining), delta);
            this.cameraSpeed -= fixedMul(16384, this.cameraSpeed);
        }
        this.cameraPos += this.cameraSpeed;
        if (this.cameraPos >= this.cameraMax) {
            this.cameraPos = this.cameraMax - 1;
            if (this.cameraSpeed > 0) {
                this.cameraSpeed = 0;
            }
        } else if (this.cameraPos < 0) {
            this.cameraPos = 0;
            if (this.cameraSpeed < 0) {
                this.cameraSpeed = 0;
            }
        }
        int pixel = this.cameraPos + 32768 >> 16;
        this.cameraOffsetX = pixel - (176 >> 1);
    }

    private int screenX(RacingCar car) {
        return car.getPositionInt() - this.cameraOffsetX;
    }

    private void snapCamera() {
        this.updateCameraTarget();
        this.cameraPos = this.cameraTarget;
    }

    private void drawCarNames(Graphics graphics) {
        int right = 176 - 2;
        if (this.playerCar != null) {
            super.canvas.getSmallFont().drawText(graphics, this.playerCar.getSubtitle(), -11, -23, 20);
        }
        if (this.opponentCar != null) {
            super.canvas.getSmallFont().drawText(graphics, this.opponentCar.getSubtitle(), right + 7 - 30, -23, 24);
        }
    }

    void drawGrid(Graphics graphics) {
        graphics.setColor(-1441525760);
        int width = super.canvas.getWidth();
        int lineHeight = 15;
        int bottomY = 235;
        int x = -32;
        int diagX = x - lineHeight;
        int column = x;
        while (column <= width) {
            graphics.drawLine(x - 1, lineHeight - 50, diagX - 1, -50);
            graphics.drawLine(diagX - 1, lineHeight - 50, x - 1, -50);
            graphics.drawLine(x + 1, lineHeight - 50, diagX + 1, -50);
            graphics.drawLine(diagX + 1, lineHeight - 50, x + 1, -50);
            graphics.drawLine(x - 1, lineHeight + bottomY, diagX - 1, bottomY);
            graphics.drawLine(diagX - 1, lineHeight + bottomY, x - 1, bottomY);
            graphics.drawLine(x + 1, lineHeight + bottomY, diagX + 1, bottomY);
            graphics.drawLine(diagX + 1, lineHeight + bottomY, x + 1, bottomY);
            column += 20;
            x += 20;
            diagX += 20;
        }
    }

    private void drawPlayerGauge(Graphics graphics) {
        int health = this.playerCar.getEnergyValue();
        int shownHealth = this.playerCar.getEnergyCap();
        this.playerCar.getBaseEnergy();
        if (health < 0) {
            health = 0;
        }
        int fill = ((health << 11) * this.speedScaleA >> 11) + 1024 >> 11;
        graphics.setColor(0);
        graphics.fillRect(-32, -28, 94, 4);
        graphics.setColor(2772479);
        graphics.fillRect(-32, -28, fill, 4);
        if (fill < 94) {
            int shownFill = (shownHealth << 11) * this.speedScaleA >> 22;
            graphics.setColor(1452165);
            graphics.fillRect(-32 + fill, -28, shownFill - fill, 4);
            if (shownFill < 94) {
                graphics.setColor(0);
                graphics.fillRect(-32 + shownFill, -28, 94 - shownFill - 40, 4);
            }
        }
        this.resources.drawFrame(graphics, 93, 0, -2, -50, false, false);
    }

    private void drawPlayerRpm(Graphics graphics) {
        int power = this.playerCar.getPowerValue();
        int shownPower = this.playerCar.getMaxPowerValue();
        this.playerCar.getCeiling();
        if (power < 0) {
            power = 0;
        }
        int fill = ((power << 11) * this.speedScaleC >> 11) + 1024 >> 11;
        graphics.setColor(0);
        graphics.fillRect(-32, -2, 94, 4);
        if (this.playerCar.isCoolingDown() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(-32, -2, fill, 4);
        if (fill < 94) {
            int shownFill = (shownPower << 11) * this.speedScaleC >> 22;
            graphics.setColor(8810012);
            graphics.fillRect(-32 + fill, -2, shownFill - fill, 4);
            if (shownFill < 94) {
                graphics.setColor(0);
                graphics.fillRect(-32 + shownFill, -2, 94 - shownFill - 40, 4);
            }
        }
        this.resources.drawFrame(graphics, 94, 0, -2, -50, false, false);
    }

    private void drawOpponentGauge(Graphics graphics) {
        int health = this.opponentCar.getEnergyValue();
        int shownHealth = this.opponentCar.getEnergyCap();
        this.opponentCar.getBaseEnergy();
        if (health < 0) {
            health = 0;
        }
        int fill = ((health << 11) * this.speedScaleB >> 11) + 1024 >> 11;
        graphics.setColor(0);
        graphics.fillRect(114, -28, 94, 4);
        graphics.setColor(16651264);
        graphics.fillRect(208 - fill, -28, fill, 4);
        if (fill < 94) {
            int shownFill = (shownHealth << 11) * this.speedScaleB >> 22;
            graphics.setColor(9246477);
            graphics.fillRect(208 - shownFill, -28, shownFill - fill, 4);
            if (shownFill < 94) {
                graphics.setColor(0);
                graphics.fillRect(114, -28, 94 - shownFill, 4);
            }
        }
        this.resources.drawFrame(graphics, 95, 0, 2, -50, false, false);
    }

    private void drawOpponentRpm(Graphics graphics) {
        int power = this.opponentCar.getPowerValue();
        int shownPower = this.opponentCar.getMaxPowerValue();
        this.opponentCar.getCeiling();
        if (power < 0) {
            power = 0;
        }
        int fill = ((power << 11) * this.speedScaleD >> 11) + 1024 >> 11;
        graphics.setColor(0);
        graphics.fillRect(114, -2, 94, 4);
        if (this.opponentCar.isCoolingDown() && (System.currentTimeMillis() & 0xffL) > 128L) {
            graphics.setColor(16777130);
        } else {
            graphics.setColor(16305701);
        }
        graphics.fillRect(208 - fill, -2, fill, 4);
        if (fill < 94) {
            int shownFill = (shownPower << 11) * this.speedScaleD >> 22;
            graphics.setColor(8810012);
            graphics.fillRect(208 - shownFill, -2, shownFill - fill, 4);
            if (shownFill < 94) {
                graphics.setColor(0);
                graphics.fillRect(114, -2, 94 - shownFill, 4);
            }
        }
        this.resources.drawFrame(graphics, 96, 0, 2, -50, false, false);
    }

    private void drawTimer(Graphics graphics) {
        graphics.setClip(69, -25, 39, 16);
        this.resources.drawFrameClipped(graphics, 97, 0, -32, -50, false, false, true);
        this.drawRoundNumber(graphics);
        String text = this.formatTime(this.roundTimeLeft);
        super.canvas.mainFont.drawText(graphics, text, 68, -24, 20);
    }

    private void drawRoundNumber(Graphics graphics) {
        StringBuffer buffer = new StringBuffer().append(this.currentRound + 1);
        super.canvas.getSmallFont().drawText(graphics, buffer.toString(), 100, -24, 17);
        buffer.setLength(0);
    }

    int[] getCarFrames(boolean player) {
        int[][] sequences = {animSeqB, animSeqF, animSeqG, animSeqJ, animSeqC, animSeqH, animSeqA, animSeqI, animSeqD, animSeqE, animSeqK, animSeqL, animSeqM, animSeqN, animSeqO, animSeqP, animSeqQ, animSeqR, animSeqS, animSeqT};
        int[] frames;
        if (super.canvas.isDemoMode()) {
            if (player) {
                frames = animSeqV;
            } else {
                frames = animSeqW;
            }
        } else if (player && super.canvas.isCareerMode()) {
            frames = new int[]{1068, 4, careerGlovesColour, 1, 0, 1069, 4, careerGlovesColour, 1, 0, 1070, 4, careerGlovesColour, 1, 0, 1071, 4, careerGlovesColour, 1, 0, 1081, 4, careerShortsColour, 0, 0,
                    1082, 4, careerShortsColour, 0, 0, 1019, 4, 5, 2, 0, 1020, 4, 5, 2, 0, 1021, 4, 5, 2, 0, 1022, 4, 5, 2, 0, 1023, 4,
                    5, 2, 0, 1086, 4, 5, 2, 0, 1087, 4, 5, 2, 0, 1088, 4, 5, 2, 0, 1073, 0, 0, 0, 0};
        } else if (player) {
            frames = sequences[super.canvas.playerBoxer];
        } else {
            frames = sequences[super.canvas.opponentBoxer];
        }
        return frames;
    }

    int getStartFrame(boolean player) {
        int[] palettes = {super.canvas.spriteInfo1045, super.canvas.spriteInfo1047, super.canvas.spriteInfo1055, super.canvas.spriteInfo1053, super.canvas.spriteInfo1043,
                super.canvas.spriteInfo1051, super.canvas.spriteInfo1041, super.canvas.spriteInfo1059, super.canvas.spriteInfo1058, super.canvas.spriteInfo1049,
                this.resources.findFirstIndex(1026), this.resources.findFirstIndex(1027), this.resources.findFirstIndex(1028), this.resources.findFirstIndex(1029), this.resources.findFirstIndex(1030),
                this.resources.findFirstIndex(1026), this.resources.findFirstIndex(1027), this.resources.findFirstIndex(1028), this.resources.findFirstIndex(1029), this.resources.findFirstIndex(1030)};
        if (super.canvas.isDemoMode()) {
            return super.canvas.spriteInfo1061;
        }
        if (player) {
            if (super.canvas.isCareerMode()) {
                return super.canvas.spriteInfo1073;
            }
            return palettes[super.canvas.playerBoxer];
        }
        return palettes[super.canvas.opponentBoxer];
    }

    public void refreshSoftKeys() {
        this.needsRedrawA = true;
        this.needsRedrawB = true;
    }

    // Runs the round clock; returns true once time has run out and the state was changed
    private boolean checkTimeUp(long dt) {
        if (!this.playerCar.isBusy() && !this.opponentCar.isBusy()) {
            this.roundTimeLeft -= dt * 3L;
        }
        if (this.roundTimeLeft < 0L && super.state == 2) {
            if (!this.playerCar.isOpening() && !this.opponentCar.isOpening()) {
                this.setState(6);
            } else {
                this.setState(24);
            }
            this.downedBoxer = null;
            this.roundTimeLeft = 0L;
            return true;
        }
        return false;
    }

    private void drawCarAt(Graphics graphics, RacingCar car) {
        int x = this.screenX(car) + car.getAdjustment();
        int y = this.carBaseY + car.getPenalty();
        this.impactSprite.draw(graphics, x, y);
    }

    public void startShake(int shakeAmplitude, int shakeInterval, int shakeDecay) {
        this.shaking = true;
        this.shakeAmplitude = shakeAmplitude;
        this.shakeInterval = shakeInterval;
        this.shakeDecay = shakeDecay;
        this.impactSprite.play(123, true, false);
    }

    public boolean isEffectIdle() {
        return !this.impactSprite.isPlaying();
    }

    public void updateShake(long dt) {
        if (this.shaking) {
            this.shakeOffset = this.shakeAmplitude * this.shakeSign;
            this.shakeSign = 0 - this.shakeSign;
            this.shakeTimer = (int) (this.shakeTimer + dt);
            if (this.shakeTimer >= this.shakeInterval && this.shakeAmplitude > 0) {
                this.shakeAmplitude -= this.shakeDecay;
                this.shakeTimer = 0;
            }
        }
    }

    private void stopShake() {
        this.shaking = false;
        this.shakeOffset = 0;
        this.shakeAmplitude = 0;
        this.shakeSign = -1;
        this.shakeTimer = 0;
        this.shakeDecay = 0;
        this.shakeInterval = 0;
    }

    private void setBellSpeed(int speed) {
        this.bellSpeed = speed;
    }

    private void ringBell() {
        this.bellSprite.play(128, true, false);
        this.bellRungAt = this.roundTimeLeft;
        super.canvas.playSound(0, 0);
    }

    private void drawResultCard(Graphics graphics) {
        BitmapFont font = super.canvas.getSmallFont();
        int y = 220 >> 2;
        int pad = 8;
        int lineH = 17;
        int margin = 32;
        String career = this.playerCar.getSubtitle();
        String line2;
        String line3;
        if (this.disqualifiedBoxer == this.playerCar) {
            line2 = super.canvas.getText(137);
            line3 = super.canvas.getText(140);
        } else {
            if (this.winner == this.playerCar) {
                line2 = super.canvas.getText(136);
            } else {
                line2 = super.canvas.getText(137);
            }
            if (this.downedBoxer == null) {
                line3 = super.canvas.getText(138);
            } else {
                line3 = super.canvas.getText(139);
            }
        }
        int w = Math.max(font.stringWidth(career), Math.max(font.stringWidth(line2), font.stringWidth(line3)));
        w += 32;
        if (w > 176) {
            w = 176;
        }
        this.drawBorderBox(graphics, 176 - w >> 1, y, w, 69);
        font.drawText(graphics, career, 176 >> 1, y + 8, 1);
        font.drawText(graphics, line2, 176 >> 1, y + 8 + 17, 1);
        font.drawText(graphics, line3, 176 >> 1, y + 8 + 17 + 17, 1);
    }
}
