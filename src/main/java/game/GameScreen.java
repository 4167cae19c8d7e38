package game;

import app.image.bin.BinImageArchive;
import javax.microedition.lcdui.Image;
import app.sprite.Unit;

public final class GameScreen {
    public int stage;
    private int lastFrame = -1;
    private int lastTrack = -1;
    GameCanvas game;
    private Scene scene;
    public static Unit activeUnit;
    private Unit[] units;
    public boolean dirty = false;
    public boolean loaded = false;
    public boolean active = false;
    private boolean firstUpdate = true;
    public static int counter = 0;
    public static int direction = 0;
    private static int globalTimer = 0;
    private int attackTimer = 0;
    private int cooldown = 0;
    private int frames = 0;
    private boolean flashing = false;
    private int charge = 0;
    private int messageTimer = 0;
    private int choiceCount = 0;
    private boolean gameOver = false;
    private static int rewardScale = 1;
    private int scoreA = 0;
    private int scoreB = 0;
    public int score = 0;
    private boolean hintShowing = false;
    private int animTick = 0;
    private int animDivisor = 1;
    public boolean cutsceneActive = false;
    private int mode = 0;
    private static int bossHits = 0;
    private int fadeTimer = 0;
    private int digitSpacing = 10;
    private int digitWidth = 9;
    private int[] healthTable = {96, 83, 71, 59, 47, 36, 27, 18, 11, 4, 0};
    private int animState = -1;
    private int animTick2 = 0;
    private int dialogState = 0;
    private int dialogSpeed = 2;
    private boolean autoAdvance = true;
    private int blinkTick = 0;
    private int introPhase = 0;
    private int panelY = 10;
    private int blinkFrame = 0;
    private int panelTarget = 40;
    public static int mode2 = 0;
    public static int currentSubStage = 0;
    private int idleTimer = 0;
    private int[] levelTimes = {360, 310, 500, 310, 270, 600};
    private static int[] spriteDelays;
    private static boolean hasPending;
    private static int loadStep;
    public static boolean ready;
    private static boolean isDefeated;
    private static BinImageArchive resources;
    private int frame = 0;
    private int subFrame = 0;
    private int sceneTimer;
    private static int textDelay;
    private static int textIndex;
    private static String message;
    private static int pageCount;
    private int storyLine;
    private int storyTimer;
    private int storyLineHeight;
    private int storyTop;
    private boolean storyDone;
    private boolean storyFading;
    private boolean storySkipped;
    private boolean letterShown;
    private boolean letterClosed;
    private int letterX;
    private int letterY;
    private int letterScroll;
    private int dialogX;
    private int dialogY;
    private int dialogWidth;
    private boolean dialogOpen;
    private boolean dialogDone;
    private int dialogLine;
    private int dialogTimer;
    private String[] rivalLines;
    private int rivalDelay;
    private static boolean introSeen;
    public static boolean skipIntro;
    private static int introStep;
    private static boolean creditsShown;
    public static boolean tutorialOn;
    private int[] enemyX;
    private int[] enemyY;
    public int[] targetX;
    public int[] targetY;
    public int[] targetState;
    private int[] trailBuffer;
    public static boolean bossMode;
    private int briefingLine;
    private boolean briefingOpen;
    private boolean briefingDone;
    private int briefingTimer;
    private int briefingScroll;
    private int[] shakeX;
    private int[] shakeY;
    private int[] sparkX;
    private int[] sparkY;
    private int shakeTimer;
    private int sparkTimer;
    private int scrollStep;
    private int scrollOffset;
    private int bgX;
    private int bgY;
    private int fgX;
    private int fgY;
    private int fadeStep;
    private int fadeLevel;
    private int fadeDuration;
    private int flashTimer;
    private int flashCount;
    private int flashColor;
    private boolean flashOn;
    private int menuIndex;
    private int menuTimer;
    private int menuScroll;
    private int menuCount;
    private boolean menuOpen;
    private boolean menuLocked;
    private boolean confirmOpen;
    private boolean confirmYes;
    private boolean pauseOpen;
    private int cursorX;
    private int cursorTimer;
    private int cursorFrame;
    private int cursorLimit;
    private boolean cursorVisible;
    private boolean cursorMoved;
    private int centerX;
    private int centerY;
    private int titleY;
    private boolean titleShown;
    private boolean titleFading;
    private int titleTimer;
    private int titleAlpha;
    private int logoFrame;
    private int logoTimer;
    private int logoStep;
    private int endingX;
    private int endingY;
    private int endingTop;
    private int endingLine;
    private int endingTimer;
    private int endingScroll;
    private int endingDelay;
    private int endingStep;
    private boolean endingShown;
    private boolean endingDone;
    private boolean creditsOpen;
    private boolean creditsDone;
    private boolean creditsSkipped;
    private int creditsLine;
    private int creditsTimer;
    private int creditsSpeed;
    private int creditsScroll;
    public static int difficulty;
    private int lives;
    public int level;
    private int health;
    private int healthDrain;
    private int timeLimit;
    private int selectedItem;
    private int[] spriteOffsets;
    private int[] frameHeights;
    private int[] frameFlags;
    private Image[] frameImages;
    private int animFrame;
    private int animStep;
    private static long lastTick;
    private static long tickDelta;
    private static boolean tickReset;
    private static long lastDraw;
    private static long drawDelta;
    private static boolean drawReset;
    private int[] particleX;
    private int[] particleY;
    private int[] particleDx;
    private int[] particleDy;
    private int[] particleLife;
    private boolean[] particleAlive;
    private boolean[] particleFlipped;
    public Unit[] enemies;
    private int[] enemySpawnX;
    private int[] enemySpawnY;
    private int[] enemyType;
    private int[] enemyDelay;
    public int[] itemX;
    public int[] itemY;
    public int[] itemType;
    public int[] itemTimer;
    public int[] itemState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletDx;
    private int[] bulletDy;
    private int[] bulletType;
    private int[] bulletTimer;
    private int[] effectX;
    private int[] effectY;
    private int[] effectType;
    private int[] effectTimer;
    private int[] hitX;
    private int[] hitY;
    private int[] hitTimer;
    private int[] scoreDigits;
    private int[] comboDigits;
    private int[] iconOrder;
    private int[] doorX;
    private int[] doorY;
    private int[] gateX;
    private int[] gateY;
    private boolean gateOpen;
    private int gateTimer;

    static {
        int[] emptySlots = {-1, -1, -1, -1, -1, -1};
        spriteDelays = new int[]{44, 47, 50, 54, 57, 60, 63, 64, 65, 66};
        hasPending = true;
        loadStep = 0;
        ready = true;
        isDefeated = false;
        resources = null;
        textDelay = 20;
        textIndex = 0;
        message = "";
        pageCount = 1;
        introSeen = false;
        skipIntro = false;
        introStep = 0;
        creditsShown = false;
        tutorialOn = true;
        bossMode = false;
        difficulty = 0;
        lastTick = 0L;
        tickDelta = 0L;
        tickReset = true;
        lastDraw = 0L;
        drawDelta = 0L;
        drawReset = true;
    }

    public GameScreen(GameCanvas game) {
        int[] stageTimes = {20, 10, 10, 10, 10, 10, 10, 20, 20, 8, 9, 40, 40};
        sceneTimer = 0;
        String[] prologueLines = {"...\u7236\u4eb2\u4ed6", "\u4e0e\u67d0\u4eba\u51b3\u6597\u88ab\u6253\u8d25\u4e86",
                "\u4e3a\u4ec0\u4e48\u800c\u6218.\u7136\u540e\u6218\u6b7b", "\u6211\u5374\u4e0d\u5f97\u800c\u77e5",
                "\u5728\u7236\u4eb2\u6b7b\u540e\u7b2c\u4e8c\u5929", "\u6211\u5728\u7236\u4eb2\u7684\u623f\u95f4",
                "\u53d1\u73b0\u4e86\u7ed9\u6211\u7684\u4fe1", "\u9f99\u513f\uff1a",
                "\u7236\u4eb2\u8fd9\u5c31\u53bb\u51b3\u6597", "\u5982\u679c\u6211\u4e00\u53bb\u4e0d\u5f52",
                "\u4f60\u8981\u5c06\u6211\u4eec\u96bc\u5bb6", "", "\u5bb6\u4f20\u7684\u9f99\u4e4b\u5251\u5e26\u4e0a",
                "\u53bb\u627e\u7f8e\u56fd\u7684\u8003\u53e4\u5b66\u8005", "\u6c83\u5c14\u7279.\u53f2\u5bc6\u65af", "",
                "\u575a\u5f3a\u7684\u6d3b\u4e0b\u53bb", "", "\u7236\u4eb2", "",
                "\u6211\u4e00\u5b9a\u4f1a\u4e3a\u4f60\u62a5\u4ec7", ""};
        int[] prologueLayout = {11, 11, 11, 11, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 1, 1, 3, 3};
        storyLine = 0;
        storyTimer = 0;
        storyLineHeight = 10;
        storyTop = 57;
        storyDone = false;
        storyFading = false;
        storySkipped = false;
        letterShown = false;
        letterClosed = false;
        letterX = 120;
        letterY = 126;
        letterScroll = 0;
        dialogX = 160;
        dialogY = 172;
        dialogWidth = 80;
        dialogOpen = false;
        dialogDone = false;
        dialogLine = 0;
        dialogTimer = 0;
        rivalLines = new String[]{"\u6740\u6b7b\u6211\u7236\u4eb2\u7684\u662f", "\u4f60\u8fd9\u5c0f\u5b50\uff1f",
                "\u6740\u6b7b...?\u54fc", "\u7684\u786e\u51b3\u6597\u8fc7", "\u4f46\u4f60\u7236\u4eb2",
                "\u8fd8\u6d3b\u7740...", "\u4ec0\u4e48\uff01\u4f60\u8fd9\u5c0f\u5b50\u73b0\u5728\u8fd8",
                "\u80e1\u8bf4\u516b\u9053\uff01", "\u4e0d\u662f\u80e1\u8bf4\u516b\u9053...", "",
                "\u4ece\u8fd9\u513f\u5f80\u524d\u8d70", "\u4f60\u5c31\u4f1a\u77e5\u9053",
                "\u8fd9\u4e2a\u4e16\u4e0a\u7684...\u5730\u72f1", ""};
        rivalDelay = 20;
        String[] agentLines = {"\u654c\u4eba\u7a76\u7adf\u662f", "\u4ec0\u4e48\u6765\u5386?",
                "\u4ed6\u4eec\u76ef\u4e0a\u4e86\u6211,", "\u8fd9\u662f\u53ef\u4ee5\u80af\u5b9a\u7684!", "\u662f\u8c01?",
                "\u662f\u4e2a\u5973\u4eba?", "\u8fd9\u91cc\u5df2\u7ecf\u5b89\u5168\u4e86,",
                "\u5feb\u70b9\u79bb\u5f00\u8fd9\u91cc\u5427!", "\u55ef\uff0c\u4f46\u662f...",
                "\u5728\u79bb\u5f00\u4e4b\u524d...", "\u592a\u5927\u610f\u4e86!\u4f60\u7a76\u7adf",
                "\u662f\u8c01?\u8fd9\u53c8\u662f\u54ea...", "\u9ebb\u9189\u5df2\u7ecf\u5931\u6548?",
                "\u9192\u8fc7\u6765\u4e86\u5417?", "\u6211\u8981\u544a\u8bc9\u4f60\u4e00\u4e2a",
                "\u9057\u61be\u7684\u6d88\u606f\uff0c", "\u4f60\u5728\u5bfb\u627e\u7684", "\u8003\u53e4\u5b66\u8005",
                "\u6c83\u5c14\u5854-\u53f2\u5bc6\u65af", "\u5df2\u7ecf\u88ab\u6740\u4e86\u3002", "\u4ec0\u4e48!?", "",
                "\u4e00\u4e2a\u81ea\u79f0\u90aa\u9b3c\u738b", "\u7684\u7537\u4eba\uff0c\u5360\u9886\u4e86",
                "\u53f2\u5bc6\u65af\u8c03\u67e5\u7684", "\u53e4\u4ee3\u795e\u6bbf.",
                "\u4ed6\u4eec\u4f01\u56fe\u91ca\u653e", "\u5c01\u5370\u5728\u795e\u6bbf\u4e2d\u7684",
                "\u53e4\u4ee3\u90aa\u795e.", "\u4e0d\u8fc7\uff0c\u7834\u89e3\u5c01\u5370\u7684",
                "\u94a5\u5319\u5728\u6211\u8fd9\u91cc.", "", "......", "",
                "\u90aa\u50cf\u4e00\u5171\u6709\u4e24\u5c0a,", "\u6211\u624b\u4e0a\u7684\u8fd9\u5c0a,",
                "\u662f\u5f71\u4e4b\u90aa\u795e\u50cf.", "\u800c\u53e6\u4e00\u5c0a",
                "\u5149\u4e4b\u90aa\u795e\u50cf\u5df2\u7ecf", "\u88ab\u90aa\u9b3c\u738b\u7684\u624b\u4e0b",
                "\u9a6c\u5c14\u65af\u62a2\u593a\u8d70\u4e86!", "", "......", "",
                "\u5728\u8910\u8272\u6708\u4eae\u95ea\u8000\u65f6,", "\u5149\u548c\u5f71\u5373\u53d8\u5f62\u4e3a",
                "\u590d\u6d3b\u6697\u4e4b\u738b...", "\u8fd9\u662f\u795e\u6bbf\u4e2d",
                "\u8c03\u67e5\u51fa\u7684\u4fe1\u606f.", "", "\u4f60\u5230\u5e95\u662f\u4ec0\u4e48\u4eba?", "",
                "\u6211\u662fCIA", "\u7279\u6b8a\u673a\u6784\u7684\u4eba", "\u6211\u5e0c\u671b\u4f60",
                "\u628a\u5149\u4e4b\u90aa\u795e\u50cf", "\u62a2\u593a\u56de\u6765.", "", "\u5982\u679c\u6211\u8bf4",
                "\u6211\u4e0d\u613f\u610f\u5462?", "\u4f60\u4e00\u5b9a\u4f1a\u53bb\u7684,",
                "\u56e0\u4e3a\u4e0e\u4f60\u7236\u4eb2", "\u51b3\u6597\u7684\u4eba\u5c31\u662f",
                "\u90aa\u9b3c\u738b\u7684\u624b\u4e0b:", "\u739b\u5c14\u65af\u3002", "", "\u4ec0\u4e48!?", ""};
        int[] agentSpeakers = {0, 0, 0, 0, -1, -1, -1, -1, 1, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 1, -1, -1, -1, -1, -1, -1, 1,
                1, -1, -1, -1, -1, -1, -1, 1, 1, -1, -1, -1, -1, -1, -1, 1, 1};
        briefingLine = 0;
        briefingOpen = false;
        briefingDone = false;
        briefingTimer = 0;
        briefingScroll = 0;
        scrollStep = 1;
        scrollOffset = 0;
        fadeStep = 15;
        fadeLevel = 0;
        fadeDuration = 60;
        flashTimer = 0;
        flashCount = 0;
        flashColor = 0;
        flashOn = false;
        menuIndex = 0;
        menuTimer = 0;
        menuScroll = 0;
        menuCount = 0;
        menuOpen = false;
        menuLocked = false;
        confirmOpen = false;
        confirmYes = false;
        pauseOpen = false;
        cursorX = 160;
        cursorTimer = 0;
        cursorFrame = 0;
        cursorLimit = 160;
        cursorVisible = false;
        cursorMoved = false;
        centerX = 120;
        centerY = 160;
        titleY = 120;
        titleShown = false;
        titleFading = false;
        titleTimer = 0;
        titleAlpha = 0;
        logoFrame = 0;
        logoTimer = 0;
        logoStep = 0;
        endingX = 160;
        endingY = 240;
        endingTop = 160;
        endingLine = 0;
        endingTimer = 0;
        endingScroll = 0;
        endingDelay = 60;
        endingStep = 0;
        endingShown = false;
        endingDone = false;
        creditsOpen = false;
        creditsDone = false;
        creditsSkipped = false;
        creditsLine = 0;
        creditsTimer = 0;
        creditsSpeed = 5;
        creditsScroll = 0;
        lives = 3;
        level = 1;
        health = 100;
        healthDrain = 0;
        timeLimit = 180;
        selectedItem = -1;
        spriteOffsets = new int[]{84, 327, 84, 327, 60, 323, 60, 325, 3082, 55, 179, 41, 108, 328, 72, 328, 179, 38, 59,
                324, 3049, 349, 270, 348, 80, 348, 58, 348, 3154, 344, 250, 344, 68, 348, 68, 348, 274, 344, 60, 307,
                83, 348, 48, 308, 58, 322};
        int[] altSpriteOffsets = {84, 327, 84, 327, 60, 323, 60, 323, 60, 325, 179, 41, 3082, 55, 72, 328, 179, 38, 59,
                324, 179, 41, 270, 348, 80, 348, 108, 328, 72, 328, 250, 344, 179, 38, 59, 324, 274, 344, 60, 283, 83,
                296, 48, 284, 58, 322};
        int[] smallSpriteOffsets = {80, 218, 84, 218, 60, 218, 60, 218, 2055, 32, 118, 28, 64, 218, 72, 218, 119, 38,
                59, 218, 2042, 232, 182, 224, 80, 232, 58, 232, 2103, 232, 167, 232, 68, 232, 68, 232, 184, 232, 60,
                197, 60, 198, 48, 190, 58, 215};
        int[] smallAltSpriteOffsets = {80, 218, 84, 218, 40, 218, 60, 218, 60, 218, 2042, 232, 2055, 32, 2042, 232,
                2042, 232, 2042, 232, 118, 28, 2042, 232, 2042, 232, 64, 218, 72, 218, 2042, 232, 119, 38, 59, 218,
                2042, 232, 60, 197, 60, 198, 48, 190, 58, 215};
        frameHeights = new int[]{19, 19, 19, 19, 12, 12, 19, 19, 12, 19, 19, 12, 19, 19, 12, 12, 19, 19, 12, 2, 2, 2, 19};
        int[] altFrameHeights = {19, 19, 19, 19, 19, 19, 12, 12, 12, 12, 12, 12, 12, 19, 19, 12, 12, 19, 12, 2, 2, 2, 19};
        frameFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        frameImages = null;
        animFrame = 0;
        animStep = 1;
        int[] menuOrder = {11, 4, 8, 3, 12};
        iconOrder = new int[]{6, 17, 7, 18, 21, 16, 12, 8};
        int[] bridgeX = {857, 972, 857, 972};
        int[] bridgeY = {148, 164, 221, 221};
        int[] wallX = {1113, 1254, 1113, 1254};
        int[] wallY = {116, 100, 186, 186};
        int[] towerX = {1692, 1849, 1692, 1849};
        int[] towerY = {150, 133, 270, 270};
        doorX = new int[]{1656, 1959, 1675, 1870};
        doorY = new int[]{174, 150, 281, 281};
        gateX = new int[]{2516, 2761, 2516, 2761};
        gateY = new int[]{225, 202, 348, 348};
        gateOpen = false;
        gateTimer = 0;
        this.game = game;
        requestStage(0, true);
    }

    public final void reset() {
        counter = 0;
        direction = 0;
        mode2 = 0;
        currentSubStage = 0;
        idleTimer = 0;
        hasPending = true;
        ready = true;
        game.frameCount = 0;
        frame = 0;
        subFrame = 0;
        sceneTimer = 0;
        scoreA = 0;
        scoreB = 0;
        fadeTimer = 0;
        animState = -1;
        animTick2 = 0;
        dialogState = 0;
        introPhase = 0;
        panelY = 10;
        blinkFrame = 0;
        mode2 = 0;
        currentSubStage = 0;
        idleTimer = 0;
        hasPending = true;
        loadStep = 0;
        ready = true;
        isDefeated = false;
        frame = 0;
        subFrame = 0;
        sceneTimer = 0;
        textDelay = 20;
        introStep = 0;
        animFrame = 0;
        animStep = 1;
        requestStage(0, true);
        units = null;
        if (activeUnit != null) {
            activeUnit = null;
        }
        if (scene != null) {
            scene.dispose();
            scene = null;
        }
        if (Unit.current != null) {
            Unit.current.dispose();
            Unit.current = null;
        }
    }
}
