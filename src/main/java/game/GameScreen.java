package game;

import app.engine.GameCanvas;
import app.render.ImageRenderer;
import app.image.bin.BinImageArchive;
import app.sprite.Unit;
import app.sprite.UnitFactory;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import st.effect.ActorEffect;

public final class GameScreen {
    public int stage;
    private int lastFrame = -1;
    private int lastTrack = -1;
    private MapScene scene;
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
    private int animStateTicks = 0;
    private int dialogState = 0;
    private int dialogSpeed = 2;
    private boolean autoAdvance = true;
    private int blinkTick = 0;
    private int introPhase = 0;
    private int panelY = 10;
    private int blinkFrame = 0;
    private int panelTarget = 40;
    public static int chapter = 0;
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
    private static int fadeLevel;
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
    public int lives;
    public int level;
    private int health;
    private int healthDrain;
    private int timeLimit;
    private int selectedItem;
    private int[] frameHeights;
    private Image[] frameImages;
    private int animFrame;
    private int animStep;
    private static long jumpStartY;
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
        jumpStartY = 0L;
        tickDelta = 0L;
        tickReset = true;
        lastDraw = 0L;
        drawDelta = 0L;
        drawReset = true;
    }

    public GameScreen(GameScreen2 owner) {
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
        dialogLines = new String[]{"\u6740\u6b7b\u6211\u7236\u4eb2\u7684\u662f", "\u4f60\u8fd9\u5c0f\u5b50\uff1f",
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
        hitBoxes = new int[]{84, 327, 84, 327, 60, 323, 60, 325, 3082, 55, 179, 41, 108, 328, 72, 328, 179, 38, 59,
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
        slotWidth = new int[]{19, 19, 19, 19, 12, 12, 19, 19, 12, 19, 19, 12, 19, 19, 12, 12, 19, 19, 12, 2, 2, 2, 19};
        int[] altFrameHeights = {19, 19, 19, 19, 19, 19, 12, 12, 12, 12, 12, 12, 12, 19, 19, 12, 12, 19, 12, 2, 2, 2, 19};
        slotHeight = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        frameImages = null;
        animFrame = 0;
        animStep = 1;
        spawnKinds = new int[]{11, 4, 8, 3, 12};
        iconOrder = new int[]{6, 17, 7, 18, 21, 16, 12, 8};
        int[] bridgeX = {857, 972, 857, 972};
        int[] bridgeY = {148, 164, 221, 221};
        int[] wallX = {1113, 1254, 1113, 1254};
        int[] wallY = {116, 100, 186, 186};
        int[] towerX = {1692, 1849, 1692, 1849};
        int[] towerY = {150, 133, 270, 270};
        spawnPointX = new int[]{1656, 1959, 1675, 1870};
        spawnPointY = new int[]{174, 150, 281, 281};
        altSpawnPointX = new int[]{2516, 2761, 2516, 2761};
        altSpawnPointY = new int[]{225, 202, 348, 348};
        gateOpen = false;
        gateTimer = 0;
        this.owner = owner;
        requestStage(0, true);
    }

    public final void reset() {
        counter = 0;
        direction = 0;
        chapter = 0;
        currentSubStage = 0;
        idleTimer = 0;
        hasPending = true;
        ready = true;
        frame = 0;
        subFrame = 0;
        sceneTimer = 0;
        scoreA = 0;
        scoreB = 0;
        fadeTimer = 0;
        animState = -1;
        animStateTicks = 0;
        dialogState = 0;
        introPhase = 0;
        panelY = 10;
        blinkFrame = 0;
        chapter = 0;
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
        if (hero != null) {
            hero = null;
        }
        if (scene != null) {
            scene.release();
            scene = null;
        }
        if (Unit.cache != null) {
            Unit.cache.dispose();
            Unit.cache = null;
        }
    }
    private boolean isFirstFrame = true;
    GameScreen2 owner;
    private MapScene camera;
    public static Unit hero;
    public boolean bossActive;
    public boolean active2;
    private static int gravity;

    public static boolean moveAllowed;
    private static int fadeAlpha;
    private int animState2;
    private boolean ambushA;
    private boolean ambushB;
    private boolean ambushC;
    private boolean ambushD;
    private boolean ambushE;
    private boolean showText;
    private static boolean controlsLocked;
    public static boolean cheatEnabled;
    private static boolean introSkipped;
    public static boolean paused;
    public int[] pickupX;
    public int[] pickupY;
    public int[] pickupStates;
    public static boolean soundOn;
    private int pendingAction;
    private boolean actionDone;
    private int attackX;
    private int attackY;
    private int attackDir;
    private int attackSpeed;
    private int attackStep;
    private int attackTargetY;
    private int stepTimer;
    private int phase;
    private int sceneThreePhase;
    private int bossTimer;
    public static int bestScore;
    private int killCount;
    private int energy;
    private int hintStep;
    private static long elapsedMillis;
    private static long elapsedTime;
    private static boolean clockRunning;
    public Unit[] sprites;
    public int[] actorFrames;
    public int[] actorStates;

    // Switches to the stage queued by requestStage: releases what the old stage held and prepares the new one.
    public final void applyPendingStage() 
    {
        if (lastTrack < 0) 
        {
            return;
        }
        lastFrame = stage;
        stage = lastTrack;
        lastTrack = -1;
        if (!isFirstFrame) 
        {
            isFirstFrame = true;
            return;
        }
        if (soundOn) 
        {
            soundOn = false;
            resumeClock();
        }
        actionDone = false;
        switch (this.lastFrame) 
        {
        case 2:
            if (GameScreen2.openingResources != null) 
            {
                GameScreen2.openingResources.dispose();
                GameScreen2.openingResources = null;
            }
            MapScene.releaseSprites();
            pauseClock();
            pauseSessionTimer();
            break;

        case 4:
        case 5:
        case 8:
            if (GameScreen2.openingResources != null) 
            {
                GameScreen2.openingResources.dispose();
                GameScreen2.openingResources = null;
            }
            if (this.lastFrame == 8) 
            {
                this.owner.releaseAnimation();
            }
            break;

        case 13:
            this.owner.showMessageAt("\u8bf7\u653b\u51fb\u9876\u90e8\u95ea\u70c1\u7684\u6c34\u6676\uff0c\u4e00\u5b9a\u662f\u5b83\u63a7\u5236\u4e86\u7236\u4eb2\u3002", 20, 8);
            this.owner.playBackgroundMusic();
            break;

        case 15:
            this.owner.playBackgroundMusic();
            break;
        }
        GameCanvas.keysDown = 0;
        GameCanvas.heldKeys = 0;
        switch (stage) 
        {
            default:
                GameCanvas.stopSound();
                break;

            case 6:
            case 13:
            case 15:
                break;
        }
        switch (stage) 
        {
        case 1:
            if (MapScene.mapPicA != null) 
            {
                MapScene.mapPicA.dispose();
                MapScene.mapPicA = null;
            }
            if (MapScene.mapPicB != null) 
            {
                MapScene.mapPicB.dispose();
                MapScene.mapPicB = null;
            }
            if (MapScene.mapPicC != null) 
            {
                MapScene.mapPicC.dispose();
                MapScene.mapPicC = null;
            }
            if (currentSubStage == 0 && (chapter >= 0 && chapter <= 5 || chapter == 9)) 
            {
                GameCanvas.playSoundOnce(GameScreen2.loadSound("end"), false);
            }
            try 
            {
                if (GameScreen2.coverResources == null) 
                {
                    GameScreen2.coverResources = new BinImageArchive("cover", 42, 42);
                    GameScreen2.coverResources.closeStream();
                }
            }
            catch(Exception ex) { }
            introPhase = 0;
            panelY = 10;
            blinkFrame = 0;
            idleTimer = 0;
            break;

        case 2:
            owner.playBackgroundMusic();
            resumeClock();
            resumeSessionTimer();
            return;

        case 4:
            System.currentTimeMillis();
            animState2 = 0;
            showText = false;
            ambushA = false;
            ambushB = false;
            ambushC = false;
            ambushD = false;
            ambushE = false;
            playStageMusic();
            fadeAlpha = 20;
            return;

        case 5:
            playStageMusic();
            sceneThreePhase = 0;
            try 
            {
                if (GameScreen2.openingResources == null) 
                {
                    GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.openingResources.closeStream();
                }
            }
            catch(Exception ex) 
            {
                (new StringBuffer()).append("create bin juqing failed!").append(ex).toString();
            }
            return;

        case 6:
            endingTimer = 0;
            bestScore = 11;
            return;

        case 7:
            owner.phase = 0;
            playStageMusic();
            try 
            {
                if (GameScreen2.openingResources == null) 
                {
                    GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.openingResources.closeStream();
                }
            }
            catch(Exception ex) { }
            initCursor(120, 160, 11, 0);
            fadeTimer = 0;
            return;

        case 8:
            if (lastFrame != 2 && lastFrame != 12) 
            {
                GameCanvas.playSoundOnce(GameScreen2.loadSound("reworkend"), false);
            }
            if (!GameScreen2.bossPending && killCount > 0) 
            {
                GameScreen2.gameCleared = true;
                owner.saveSettings();
            }
            fadeTimer = 120;
            owner.loadPiano();
            try 
            {
                if (GameScreen2.openingResources == null) 
                {
                    GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.openingResources.closeStream();
                }
            }
            catch(Exception ex) { }
            fadeTimer = 0;
            return;

        case 12:
            GameCanvas.playSoundOnce(GameScreen2.loadSound("reworkend"), false);
            attackTimer = 0;
            return;

        case 13:
            loadPhotoAsset();
            cutsceneActive = true;
            stepTimer = 0;
            phase = 0;
            playStageMusic();
            return;

        case 14:
            loadPhotoAsset();
            phase = 0;
            stepTimer = 0;
            playStageMusic();
            return;

        case 15:
            loadPhotoAsset();
            GameCanvas.playSoundOnce(GameScreen2.loadSound("boss"), false);
            bossTimer = 0;
            bossActive = true;
            return;

        case 16:
            loadPhotoAsset();
            bossTimer = 0;
            playStageMusic();
            return;

        case 17:
            if (GameScreen2.openingResources == null) 
            {
                try 
                {
                    GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.openingResources.closeStream();
                }
                catch(Exception ex) 
                {
                    Exception exception = ex;
                    exception.printStackTrace();
                }
            }
            playStageMusic();
            return;

        case 18:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("jq_2"));
            try 
            {
                if (GameScreen2.openingResources == null) 
                {
                    GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.openingResources.closeStream();
                }
            }
            catch(Exception ex) { }
            initCursor(120, 160, 11, 0);
            fadeTimer = 0;
            return;
        }
    }

    public final void playStageMusic() 
    {
        GameCanvas.stopSound();
        switch (stage) 
        {
        case 4:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("juqing01"));
            return;

        case 5:
        case 14:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("juqing03"));
            return;

        case 7:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("over"));
            return;

        case 13:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("juqing02"));
            return;

        case 16:
        case 18:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("jq_2"));
            return;

        case 17:
            GameCanvas.playSoundLoop(GameScreen2.loadSound("bg_01"));
            return;
        }
    }

    public final void requestStage(int stageId) 
    {
        requestStage(stageId, true);
    }

    public final void requestStage(int stageId, boolean force) 
    {
        isFirstFrame = true;
        lastTrack = stageId;
    }

    public final void handleInput()
    {
        if (dirty) {
            return;
        }
        if (owner.promptVisible) 
        {
            return;
        }
        switch (stage) 
        {
        default:
            break;

        case 2:
            if (!isDead()) 
            {
                int key1 = GameCanvas.prevKey;
                switch (hero.getType()) 
                {
                default:
                    break;

                case 5:
                    switch (key1) {
                    case 53: // '5'
                    case 103: // 'g'
                        if (!hero.hasFlag(1)) {
                            hero.setAction(8, hero.getLevel());
                        }
                        break;

                    case 50: // '2'
                    default:
                        break;
                    }
                    break;

                case 6:
                case 12:
                    switch (key1) {
                    case 49: // '1'
                    case 114: // 'r'
                        if (hero.getLevel() == 0) 
                        {
                            counter = -10;
                            direction = -15;
                            hero.setAction(5, 1);
                        } else
                        if (hero.getType() == 6 && hero.getLevel() == 1) 
                        {
                            hero.posX = hero.posX + 24;
                            hero.setAction(18, 1);
                        }
                        break;

                    case 51: // '3'
                    case 121: // 'y'
                        if (hero.getLevel() == 1) 
                        {
                            direction = -15;
                            counter = 10;
                            hero.setAction(5, 0);
                        } else
                        if (hero.getType() == 6 && hero.getLevel() == 0) 
                        {
                            hero.posX = hero.posX - 24;
                            hero.setAction(18, 0);
                        }
                        break;

                    default:
                        break;
                    }
                    break;
                }
                int key2 = GameCanvas.prevKey;
                switch (hero.getType()) 
                {
                default:
                    break;

                case 1:
                case 2:
                    switch (key2) {
                    case 53: // '5'
                    case 103: // 'g'
                        hero.setAction(7, hero.getLevel());
                        break;

                    case 50: // '2'
                    case 51: // '3'
                    case 49: // '1'
                    case 114: // 'r'
                    case 121: // 'y'
                    case 116: // 't'
                    case 117: // 'u'
                    case 118: // 'v'
                    case 119: // 'w'
                    case 120: // 'x'
                    default:
                        break;
                    }
                    break;
                }
                int key3 = GameCanvas.prevKey;
                switch (hero.getType()) 
                {
                default:
                    break;

                case 2:
                case 5:
                    switch (key3) 
                    {
                    default:
                        break;

                    case 56: // '8'
                    case 98: // 'b'
                        int clear;
                        if (!this.owner.isSpecialPressed(53)) 
                        {
                            int idx = 0;
                            while (true)
                            {
                                if (idx >= 5) 
                                {
                                    clear = 1;
                                    break;
                                }
                                if (hero.hasFlag(idx)) 
                                {
                                    (new StringBuffer()).append("effect : ").append(idx).toString();
                                    clear = 0;
                                    break;
                                }
                                idx++;
                            }
                        } else 
                        {
                            clear = 0;
                        }
                        if (clear != 0 && this.hintStep >= 0) 
                        {
                            switch (this.hintStep) 
                            {
                            default:
                                break;

                            case 1: // '\001'
                                if (this.energy >= 5) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(15, hero.getLevel());
                                    }
                                    hero.setFlag(3, true);
                                    this.energy -= 5;
                                    int dir = hero.getLevel();
                                    this.attackX = 0;
                                    this.attackY = 0;
                                    this.attackDir = dir == 1 ? -1 : 1;
                                    this.updateMotion();
                                    this.attackSpeed = 20 * this.attackDir;
                                    this.attackStep = 0;
                                    this.attackTargetY = (hero.posY + hero.offsetY) - 10;
                                } else 
                                {
                                    this.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 0: // '\0'
                                if (this.energy >= 3) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(15, hero.getLevel());
                                    }
                                    hero.setFlag(2, true);
                                    this.energy -= 3;
                                    int dir = hero.getLevel();
                                    this.attackX = hero.posX + hero.offsetX;
                                    this.attackY = hero.posY + hero.offsetY;
                                    this.attackDir = dir == 1 ? -1 : 1;
                                    this.updateMotion();
                                } else 
                                {
                                    this.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 2: // '\002'
                                if (this.energy >= 5) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(16, hero.getLevel());
                                    }
                                    hero.setFlag(4, true);
                                    this.energy -= 5;
                                    byte value;
                                    if (hero.getLevel() == 1) 
                                    {
                                        value = -1;
                                    } else
                                    {
                                        value = 1;
                                    }
                                    this.setupThrow(value, hero.getType() == hero.getType());
                                } else 
                                {
                                    this.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 4: // '\004'
                                if (this.energy >= 5) 
                                {
                                    if (hero.getType() == 5) 
                                    {
                                        hero.setFlag(1, true);
                                        this.energy -= 5;
                                    } else 
                                    {
                                        this.owner.showMessage("\u8df3\u8dc3\u4e2d\u65b9\u53ef\u53d1\u52a8\uff01", 20);
                                    }
                                } else 
                                {
                                    this.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            switch (GameCanvas.prevKey) 
            {
            case -6: 
                int target = 3;
                requestStage(target, true);
                break;
            }
            break;
        }
    }

    public final void handleKeyPress(int key)
    {
        if (dirty) {
            return;
        }
        switch (stage) 
        {
        default:
            break;

        case 2:
            if (!isDead()) 
            {
                int code = key;
                if (GameCanvas.pressedKey == 268435455 && !GameScreen2.hasPendingInput() && hero.getType() == 1) 
                {
                    hero.setAction(2, hero.getLevel());
                }
                int keyCopy = code;
                int kind;
                switch (code) 
                {
                default:
                    kind = -1;
                    break;

                case -7: // '\371'
                case -6: // '\372'
                case -5: // '\373'
                case -4: // '\374'
                case -3: // '\375'
                case -2: // '\376'
                case -1: // '\377'
                    kind = 0;
                    break;

                case 49: // '1'
                case 50: // '2'
                case 51: // '3'
                case 52: // '4'
                case 53: // '5'
                case 54: // '6'
                case 102: // 'f'
                case 103: // 'g'
                case 104: // 'h'
                case 114: // 'r'
                case 116: // 't'
                case 121: // 'y'
                    kind = 1;
                    break;

                case 56: // '8'
                case 98: // 'b'
                    kind = 2;
                    break;
                }
                int kindCopy = kind;
                if (kind == -1) 
                {
                    if (this.owner.isKeyPressed(52) || this.owner.isKeyPressed(102)) 
                    {
                        code = 52;
                    } else
                    if (this.owner.isKeyPressed(54) || this.owner.isKeyPressed(104)) 
                    {
                        code = 54;
                    }
                } else
                if (kindCopy == 0) 
                {
                    if (hero.getType() == 1) 
                    {
                        GameCanvas.pressedKey = 268435455;
                    }
                } else
                if (kindCopy == 2 && hero.getType() == 1) 
                {
                    hero.setAction(2, hero.getLevel());
                    GameCanvas.pressedKey = 268435455;
                    GameCanvas.heldKeys = 0;
                    GameCanvas.keysDown = 0;
                }
                switch (code) 
                {
                case 53: // '5'
                case 55: // '7'
                case 57: // '9'
                case 97: // 'a'
                case 99: // 'c'
                case 100: // 'd'
                case 101: // 'e'
                case 105: // 'i'
                case 106: // 'j'
                case 107: // 'k'
                case 108: // 'l'
                case 109: // 'm'
                case 110: // 'n'
                case 111: // 'o'
                case 112: // 'p'
                case 113: // 'q'
                case 115: // 's'
                case 117: // 'u'
                case 118: // 'v'
                case 119: // 'w'
                case 120: // 'x'
                default:
                    break;

                case 52: // '4'
                case 102: // 'f'
                    switch (hero.getType()) 
                    {
                    default:
                        break;

                    case 1:
                    case 2:
                        this.handleTouch(1);
                        break;
                    }
                    break;

                case 50: // '2'
                case 116: // 't'
                    switch (hero.getType()) 
                    {
                    default:
                        break;

                    case 1: // '\001'
                    case 2: // '\002'
                        this.handleTouch(2);
                        break;
                    }
                    break;

                case 54: // '6'
                case 104: // 'h'
                    switch (hero.getType()) 
                    {
                    default:
                        break;

                    case 1:
                    case 2:
                        this.handleTouch(0);
                        break;
                    }
                    break;

                case 56: // '8'
                case 98: // 'b'
                    switch (hero.getType()) 
                    {
                    default:
                        break;

                    case 1:
                    case 2:
                        this.handleTouch(3);
                        break;
                    }
                    break;
                }
                int action = key;
                switch (hero.getType()) 
                {
                default:
                    break;

                case 1:
                case 2:
                    if (action == 50 || action == 116) 
                    {
                        if (this.owner.isKeyPressed(52) || this.owner.isKeyPressed(102)) 
                        {
                            action = 49;
                        } else
                        if (this.owner.isKeyPressed(54) || this.owner.isKeyPressed(104)) 
                        {
                            action = 51;
                        }
                    }
                    switch (action) {
                    default:
                        break;

                    case 49: // '1'
                    case 114: // 'r'
                        controlsLocked = false;
                        isDefeated = false;
                        counter = -7;
                        int value = 20;
                        gravity = value;
                        direction = -20;
                        hero.setAction(3, 1);
                        break;

                    case 50: // '2'
                    case 116: // 't'
                        counter = 0;
                        value = 20;
                        gravity = value;
                        direction = -20;
                        hero.setAction(3, hero.getLevel());
                        break;

                    case 51: // '3'
                    case 121: // 'y'
                        controlsLocked = false;
                        isDefeated = false;
                        counter = 7;
                        value = 20;
                        gravity = value;
                        direction = -20;
                        hero.setAction(3, 0);
                        break;
                    }
                    break;

                case 5:
                    if (controlsLocked) 
                    {
                        break;
                    }
                    if (action == 268435455) 
                    {
                        if (this.owner.isKeyPressed(52) || this.owner.isKeyPressed(102)) 
                        {
                            action = 52;
                        } else
                        if (this.owner.isKeyPressed(54) || this.owner.isKeyPressed(104)) 
                        {
                            action = 54;
                        }
                    }
                    switch (action) 
                    {
                    default:
                        break;

                    case -4: 
                    case 54: // '6'
                    case 104: // 'h'
                        if (counter < 0) 
                        {
                            counter = 0;
                        } else
                        if (counter == 0) 
                        {
                            counter = 7;
                            hero.setLevel(0);
                        }
                        break;

                    case -3: 
                    case 52: // '4'
                    case 102: // 'f'
                        if (counter > 0) 
                        {
                            counter = 0;
                        } else
                        if (counter == 0) 
                        {
                            counter = -7;
                            hero.setLevel(1);
                        }
                        break;
                    }
                    break;

                case 12:
                    switch (action) 
                    {
                    default:
                        break;

                    case 56: // '8'
                    case 98: // 'b'
                        this.camera.walkHero(false);
                        hero.onIdle();
                        break;

                    case 50: // '2'
                    case 116: // 't'
                        this.camera.walkHero(true);
                        hero.onIdle();
                        break;

                    case 49: // '1'
                    case 114: // 'r'
                        if (hero.getLevel() == 1) 
                        {
                            this.camera.walkHero(true);
                            hero.onIdle();
                        }
                        break;

                    case 51: // '3'
                    case 121: // 'y'
                        if (hero.getLevel() == 0) 
                        {
                            this.camera.walkHero(true);
                            hero.onIdle();
                        }
                        break;
                    }
                    break;
                }
                switch (key) 
                {
                default:
                    break;

                case -4: 
                    this.camera.applyPan(10, 0);
                    break;

                case -3: 
                    this.camera.applyPan(-10, 0);
                    break;

                case -2: 
                    this.camera.applyPan(0, 10);
                    break;

                case -1: 
                    this.camera.applyPan(0, -10);
                    break;
                }
            }
            if (GameCanvas.pressedKey != -3 && GameCanvas.pressedKey != -4 && GameCanvas.pressedKey != -2 && GameCanvas.pressedKey != -1 && MapScene.isPanning()) 
            {
                camera.decayPan();
            }
            break;
        }
    }

    public final void updateStage() 
    {
        if (dirty) 
        {
            return;
        }
        switch (stage) 
        {
        default:
            break;

        case 2:
            if (soundOn) 
            {
                pendingAction++;
                if (pendingAction > 120) 
                {
                    soundOn = false;
                    resumeClock();
                }
            }
            if (hero != null) 
            {
                updateHeroState();
                hero.tick();
                if (GameScreen2.bossPending) 
                {
                    this.spawnRandom(100);
                } else
                if (MapScene.introPlayed) 
                {
                    this.spawnRandom(10);
                } else
                if (this.camera.scrolled && this.objectTypes != null && (!MapScene.cutsceneActive && !MapScene.boss22Fight && !MapScene.boss23Fight && !MapScene.boss24Fight)) 
                {
                    // Each slot fires once when the hero reaches the spot a screen width to its left or right.
                    for (int idx = 0; idx < this.objectTypes.length; idx++) 
                    {
                        if ((this.objectParams[idx] & 1) == 1) 
                        {
                            if (hero.posX > (this.objectX[idx] - 240) - 10 && hero.posX < (this.objectX[idx] - 240) + 10) 
                            {
                                if (!this.objectDone[idx] && !this.objectUsed[idx]) 
                                {
                                    this.spawnFromObject(idx, 1);
                                    this.objectUsed[idx] = true;
                                }
                            } else 
                            {
                                this.objectDone[idx] = false;
                            }
                        }
                        if ((this.objectParams[idx] & 2) == 2) 
                        {
                            if (hero.posX > (this.objectX[idx] + 240) - 10 && hero.posX < (this.objectX[idx] + 240) + 10) 
                            {
                                if (!this.objectDone[idx] && !this.objectUsed[idx]) 
                                {
                                    this.spawnFromObject(idx, 0);
                                    this.objectUsed[idx] = true;
                                }
                            } else 
                            {
                                this.objectDone[idx] = false;
                            }
                        }
                    }
                }

                int slot = 0;
                int cell;
                if ((cell = this.camera.map.cellIndexAt(hero.posX, hero.posY)) != -1) 
                {
                    if (hero.speed != cell) 
                    {
                        hero.speed = cell;
                    }
                    this.camera.loadTile();
                }
            }
            if (camera != null) 
            {
                camera.updateCamera(hero.posX, hero.posY - 70, !introSkipped && hero.getType() != 2 && hero.getType() != 18 && hero.getType() != 4 && hero.getType() != 14 || MapScene.isPanning(), true);
                if (hero.getType() == 5 && hero.getTimer() > 1) 
                {
                    introSkipped = false;
                }
                if (hero.getType() == 1) 
                {
                    introSkipped = false;
                }
            }
            if (!GameScreen2.bossPending && chapter < 9) 
            {
                if (!clockRunning) {
                    elapsedMillis += System.currentTimeMillis() - elapsedTime;
                    elapsedTime = System.currentTimeMillis();
                }
                if (timeLimit - elapsedMillis / 1000L <= 0L && !MapScene.boss22Fight && !MapScene.boss23Fight && !MapScene.boss24Fight) 
                {
                    int target = 9;
                    requestStage(target, true);
                    return;
                }
            }
            break;

        case 6:
            if (camera != null) 
            {
                camera.updateCamera(hero.posX, hero.posY - 70, true, true);
            }
            break;

        case 8:
            if (hero != null) 
            {
                hero.tick();
                return;
            }
            break;

        case 13:
            if (camera != null) 
            {
                camera.updateCamera(hero.posX, hero.posY - 200, true, true);
                return;
            }
            break;

        case 15: 
            return;
        }
    }


	/** 玩家单位 */

	public boolean done = false;

	/** 坠落时的竖直速度 */
	/** 坠落时的水平速度 */

	/** 伤害闪光标志 */
	/** 伤害闪光帧计数 */



	/** 奖励乘数 */
	/** 教程步骤，大于 10 表示教程结束 */


	// ========== 教学流程状态 ==========

	/** 每 animDivisor 帧推进一格教学提示动画 */


	/** 主状态机编号 */



	private int[] pickupIds;

	/** 槽位状态：2 为空闲，4 为已生成 */
	private int[] pickupTimers;


	/** 当前得分 */
	private int currentScore;



	private int[] enemyState;
	private int[] hitW;
	private int[] enemyFrames;

	private void updateHeroState() {
		// 按角色状态更新位置
		switch (hero.getType()) {
		case 7:
		case 4:
			break;
		case 18:
			camera.handleStep(hero.getTimer());
			break;
		case 14: {
			// 先切换朝向，再尝试水平移动
			hero.setLevel(hero.getLevel() == 0 ? 1 : 0);
			int dir = hero.getLevel() == 0 ? 1 : -1;
			int moveResult = camera.tryMoveHero(dir * 10);
			if (moveResult < 1) {
				if (moveResult == -1) {
					hero.setLevel(hero.getLevel() == 0 ? 1 : 0); // 不可通行——撤销方向修改
				}
			} else {
				hero.setLevel(hero.getLevel() == 0 ? 1 : 0);
				hero.posX += (hero.getLevel() == 0 ? -1 : 1) * 10;
				hero.posY -= 5;
			}
			break;
		}
		case 3:
			if (hero.getTimer() >= 1) {
				hero.posY -= gravity;
			}
			break;
		case 5:
			// 垂直速度逐渐增加（模拟重力）
			if ((direction += 2) >= 2 && isDefeated) {
				counter /= 2;
				isDefeated = false;
			}
			direction = (direction > 20 ? 20 : direction);
			if (camera.updateHeroMotion()) {
				isDefeated = false;
				break;
			}
			if (hero.getType() != 5) {
				isDefeated = false;
			}
			hero.posY += (direction);
			hero.posX += counter;
			break;
		case 8:
			direction += 2;
			direction = (direction > 20 ? 20 : direction);
			if (!camera.updateHeroMotion()) {
				hero.posY += (direction);
				hero.posX += (counter);
			}
			break;
		}
	}

	// ========== 敌方碰撞 ==========
	private boolean hitsEnemy(int rx, int ry, int rw, int rh, int ei) {
		if (!(pickupX[ei] + 10 > rx && pickupX[ei] - 10 < rx + rw
				&& pickupY[ei] > ry && pickupY[ei] - 29 < ry + rh))
			return false;
		return true;
	}

	private boolean hitsSprite(int bx, int by, int bw, int bh, int j) {
		switch (sprites[j].kind) {
			case 12:
			case 21:
				if (!(sprites[j].posX + sprites[j].width / 2 - 15 > bx
						&& sprites[j].posX - sprites[j].width / 2 + 15 < bx + bw
						&& sprites[j].posY + 50 - sprites[j].height / 2 > by
						&& sprites[j].posY + 50 - sprites[j].height / 2 < by + bh))
					return false;
				return true;
			case 24:
				// 判定区域随状态变化
				switch (sprites[j].getType()) {
					case 2:
						if (!(sprites[j].posX - 18 > bx
								&& sprites[j].posX - 66 < bx + bw
								&& sprites[j].posY - 81 > by
								&& sprites[j].posY - 156 < by + bh))
							return false;
						return true;
					case 15:
						if (!(sprites[j].posX > bx
								&& sprites[j].posX - 56 < bx + bw
								&& sprites[j].posY - 10 > by
								&& sprites[j].posY - 59 < by + bh))
							return false;
						return true;
					case 16:
						if (!(sprites[j].posX + 35 > bx
								&& sprites[j].posX - 20 < bx + bw
								&& sprites[j].posY - 62 > by
								&& sprites[j].posY - 115 < by + bh))
							return false;
						return true;
					default:
						return false;
				}
			case 26:
				if (!(sprites[j].posX + 30 > bx
						&& sprites[j].posX - 30 < bx + bw
						&& sprites[j].posY - 71 > by
						&& sprites[j].posY - 71 < by + bh))
					return false;
				return true;
			default:
				if (!(sprites[j].posX + sprites[j].width / 2 - 10 > bx
						&& sprites[j].posX - sprites[j].width / 2 + 10 < bx + bw
						&& sprites[j].posY - 10 > by
						&& sprites[j].posY - sprites[j].height + 10 < by + bh))
					return false;
				return true;
		}
	}

	/**
	 * 距上次受击超过 10 帧时，扣减 sprites[0] 的生命并开始伤害闪光。
	 */
	private void damageBoss() {
		if (frames > 10) {
			sprites[0].maxStep--;
			frames = 0;
			flashing = true;
			choiceCount = 3;
			charge = 0;
		}
	}

	private void onSpriteDestroyed(int sprIdx) {
		// 按种类加分
		switch (sprites[sprIdx].kind) {
			case 2:
			case 6:
			case 9:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				currentScore += 100;
				break;
			case 3:
			case 7:
			case 11:
				currentScore += 200;
				break;
			case 4:
				currentScore += 200;
				break;
			case 5:
			case 12:
			case 21:
				currentScore += 200;
				break;
			case 8:
				currentScore += 500;
				break;
			case 10:
			case 20:
			case 25:
				currentScore += 500;
				break;
		}
		switch (sprites[sprIdx].kind) {
			case 13:
			case 14:
			case 23:
				damageBoss();
				if (sprites[sprIdx].maxStep <= 0) {
					sprites[sprIdx].timer = 0;
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			case 22:
				if (sprites[sprIdx].maxStep <= 0) {
					currentScore += 2000;
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			case 24:
				if (sprites[sprIdx].getType() != 17 && sprites[sprIdx].getType() != 18) {
					damageBoss();
					if (sprites[sprIdx].maxStep == 12) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(17, sprites[sprIdx].level);
					} else if (sprites[sprIdx].maxStep == 6) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(18, sprites[sprIdx].level);
						sprites[sprIdx].setSize(60, 100);
					} else if (sprites[sprIdx].maxStep <= 0) {
						sprites[sprIdx].timer = 0;
						sprites[sprIdx].setAction(5, sprites[sprIdx].level);
						gameOver = true;
					}
				}
				break;
			case 26:
				if (frames > 10) {
					sprites[sprIdx].maxStep--;
					sprites[sprIdx].setAction(14, sprites[sprIdx].level);
					sprites[sprIdx].timer = 0;
				}
				damageBoss();
				if (sprites[sprIdx].maxStep <= 0) {
					currentScore += 2000;
					sprites[0].setAction(5, sprites[sprIdx].level);
					sprites[sprIdx].setAction(5, sprites[sprIdx].level);
					gameOver = true;
				}
				break;
			default:
				sprites[sprIdx].setAction(5, sprites[sprIdx].level);
				if (MapScene.introPlayed) {
					if (++bossHits >= 10) {
						hero.setFlag(3, false);
						hero.setFlag(0, false);
						hero.setFlag(2, false);
						hero.setFlag(1, false);
						hero.setFlag(4, false);
						pauseClock();
						gameOver = true;
					}
				} else {
					if (GameScreen2.bossPending) {
						bossHits++;
						int area = GameCanvas.randomInRange(0, 10);
						if (area <= 1) {
							// 在被击落处生成掉落物
							int y = sprites[sprIdx].posY;
							int x = sprites[sprIdx].posX;

							if (pickupStates == null)
								allocate();
							for (int i2 = 0; i2 < pickupStates.length; i2++) {
								if (pickupStates[i2] == 2) {
									pickupIds[i2] = GameCanvas.randomInRange(0, 9);
									pickupX[i2] = x;
									pickupY[i2] = y;
									pickupTimers[i2] = 0;
									pickupStates[i2] = 4;
									break;
								}
							}
						}
					}
				}
				break;
		}
	}

	private boolean hitsItem(int rx, int ry, int rw, int rh, int ei) {
		switch (enemyType[ei]) {
			case 0:
			case 1:
			case 5:
				if (!(enemyX[ei] + 12 > rx && enemyX[ei] - 12 < rx + rw && enemyY[ei] + 5 >= ry
						&& enemyY[ei] - 5 <= ry + rh))
					return false;
				break;
			case 6:
				if (!(enemyX[ei] + 25 > rx && enemyX[ei] - 25 < rx + rw && enemyY[ei] + 25 >= ry
						&& enemyY[ei] - 25 <= ry + rh))
					return false;
				break;
			case 2:
			case 8:
			case 9:
				if (!(enemyX[ei] + 15 > rx && enemyX[ei] - 15 < rx + rw
						&& enemyY[ei] + 15 >= ry && enemyY[ei] - 15 <= ry + rh))
					return false;
				break;

			case 3:
			case 7:
				if (!(enemyX[ei] + 10 > rx && enemyX[ei] - 10 < rx + rw
						&& enemyY[ei] + 10 >= ry && enemyY[ei] - 10 <= ry + rh))
					return false;
				break;
			case 4:
				if (!(enemyX[ei] + 15 > rx && enemyX[ei] - 15 < rx + rw
						&& enemyY[ei] + 15 >= ry && enemyY[ei] - 15 <= ry + rh))
					return false;
				break;
			case 10:
				return false;
			default:
				return false;
		}
		return true;
	}

	/**
	 * 类别 8/9 的物品离场时，递减 sprites[0] 的计数。
	 */
	private void releaseItemOwner(int ei) {
		if (enemyType[ei] == 8 || enemyType[ei] == 9) {
			if (sprites[0] != null)
				sprites[0].stepCount--;
		}
	}

	// ---- 物品槽位消费 ----
	private void clearItemSlot(int ei) {
		enemyState[ei] = 2;
		enemyFrames[ei] = 0;
		if (sprites[hitW[ei]] != null)
			sprites[hitW[ei]].stepCount--;
	}

	/**
	 * 拾取物品对应得分。
	 */
	private int getItemReward(int kind) {
		switch (sprites[kind].kind) {
			case 15:
				return 10 * rewardScale;
			case 20:
				return 20;
			case 25:
				return 20;
		}
		return 10;
	}

	/** 计时器运行时在 0..7 之间循环 */
	private void advanceTimer() {
		if (scoreA > 0) {
			scoreA += 1;
			scoreA %= 8;
		}
	}

	// ==================== 闪红效果 ====================
	private void drawFlash(int countVal) {
		if (flashing) {
			if (charge % 2 == 0) {
				GameCanvas.fillScreen(0xff0000);
			}
			charge++;
			if (charge > countVal) {
				charge = 0;
				flashing = false;
			}
		}
	}

	private void paintTutorial(Graphics g) {
		if (chapter != 9)
			return;

		// 动画提示
		if (hintShowing) {
			GameScreen2.smallResources.getImageDefault(45);
			ImageRenderer.drawRegion(GameScreen2.smallResources.currentImage, 55, 55, 0, animTick % 2 * 15, 87, 15, 17);
			animTick++;
			if (animTick > 20) {
				animTick = 0;
				hintShowing = false;
			}
		}
		// 是否开启教程的按键选择
		if (owner.promptVisible) {
			switch (GameCanvas.prevKey) {
				case -6:
				case -5:
				case 53:
				case 103:
					GameScreen2.walkHint = GameScreen2.attackHint = GameScreen2.lampHint = GameScreen2.itemHint = true;
					owner.hidePrompt();
					score = 1;
					break;
				case 268435455:
					break;
				default:
					GameScreen2.walkHint = GameScreen2.attackHint = GameScreen2.lampHint = GameScreen2.itemHint = false;
					hintShowing = false;
					owner.hidePrompt();
					score = 11;
					break;
			}
			return;
		}

		if (score > 10) return;
		if (!owner.messageSticky) {
			switch (score) {
				case -1:
					owner.showMessage("当前版本，主角无敌", -1);
					if (!GameScreen2.tutorialEnabled) {
						score = 11;
					}
					animTick = 0;
					break;
				case 0:
					owner.showPrompt("是否开启教程？", false);
					hero.setAction(2, hero.getLevel());
					animTick = 0;
					break;
				case 1:
					owner.showMessageAt("按4、6键行走", -1, 1);
					hero.setAction(2, hero.getLevel());
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					GameScreen2.walkHint = GameScreen2.attackHint = GameScreen2.lampHint = GameScreen2.itemHint = true;
					break;
				case 2:
					owner.showMessageAt("按1、2、3键跳跃", -1, 2);
					hero.setAction(2, hero.getLevel());
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					break;
				case 3:
					if (hero.getType() != 5) {
						owner.showMessageAt("按方向键浏览地图", -1, 3);
						hero.setAction(2, hero.getLevel());
						dirty = true;
						animTick = 0;
						GameCanvas.pressedKey = 268435455;
					}
					break;
			}

			if (GameScreen2.walkHint && hero.getType() == 6) {
				owner.showMessageAt("", -1, 4);
				GameScreen2.walkHint = false;
				animTick = 0;
				GameCanvas.pressedKey = 268435455;
			}
			// 有敌人进入屏幕时提示攻击
			if (GameScreen2.attackHint && sprites != null) {
				boolean found = false;
				for (int i = 0; i < sprites.length; i++) {
					if (sprites[i] != null && MapScene.worldToScreenX(sprites[i].posX) >= 10 && camera.screenX(sprites[i].posX) <= 230) {
						found = true;
						break;
					}
				}
				if (found) {
					GameScreen2.attackHint = false;
					owner.showMessageAt("按5键攻击敌人！", -1, 5);
					dirty = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					return;
				}
			}
			if (GameScreen2.lampHint && MapScene.cameraX + MapScene.viewWidth > 955) {
				GameScreen2.lampHint = false;
				owner.showMessageAt("路灯可被击落！", -1, 6);
				dirty = true;
				animTick = 0;
				GameCanvas.pressedKey = 268435455;
			}
			if (GameScreen2.itemHint && hintStep > -1) {
				GameScreen2.itemHint = false;
				if (hintStep != 4) {
					hintShowing = true;
					animTick = 0;
					GameCanvas.pressedKey = 268435455;
					return;
				}
			}
		}

		// 提示框打开时绘制对应的按键动画
		if (owner.messageSticky && owner.messageSlot > -1) {
			switch (owner.messageSlot) {
				case 1: {// 行走提示
					int sx = 0, sy = 0;
					animDivisor = 2;
					GameScreen2.smallResources.getImageDefault(59 + animTick / animDivisor);
					g.drawImage(GameScreen2.smallResources.currentImage, MapScene.worldToScreenX(hero.posX - 10) + ((animTick / animDivisor) << 1),
							MapScene.worldToScreenY(hero.posY - 45), 24);
					GameCanvas.drawImageMirrored(GameScreen2.smallResources.currentImage, MapScene.worldToScreenX(hero.posX + 10) - ((animTick / animDivisor) << 1),
							MapScene.worldToScreenY(hero.posY - 45), 20);
					g.drawImage(GameScreen2.smallResources.getImageDefault(57), MapScene.worldToScreenX(hero.posX - 10 - 16) + ((animTick / animDivisor) << 1),
							MapScene.worldToScreenY(hero.posY - 45 + 6), 24);
					g.drawImage(GameScreen2.smallResources.getImageDefault(55), MapScene.worldToScreenX(hero.posX + 10 + 16) - ((animTick / animDivisor) << 1),
							MapScene.worldToScreenY(hero.posY - 45 + 6), 20);
					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}

				case 2: { // 跳跃提示
					animDivisor = 2;
					int y = camera.screenY(hero.posY - hero.height);
					int x = MapScene.worldToScreenX(hero.posX) + 5;
					int off = ((animTick / animDivisor) << 1), offY = ((animTick / animDivisor) << 1);
					GameScreen2.smallResources.getImageDefault(59 + animTick / animDivisor);
					GameCanvas.drawImage(GameScreen2.smallResources.currentImage, x - 10, y - 37 - offY, 5);
					GameCanvas.drawSprite(GameScreen2.smallResources.getImageDefault(67 + animTick / animDivisor), x - 10 - off, y - offY,
							40, 2);
					GameCanvas.drawSprite(GameScreen2.smallResources.getImageDefault(67 + animTick / animDivisor), x + 10 + off, y - offY,
							36, 0);

					g.drawImage(GameScreen2.smallResources.getImageDefault(53), x + 10 + 12, y - 18 - offY,
							20);
					g.drawImage(GameScreen2.smallResources.getImageDefault(51), x - 10 - 12 - off, y - 18 - offY,
							24);

					g.drawImage(GameScreen2.smallResources.getImageDefault(52), x - 1 + off, y - 15 - offY,
							33);

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 3: {// 浏览地图提示
					animDivisor = 2;
					int y = camera.screenY(hero.posY - hero.height / 2);
					int x = MapScene.worldToScreenX(hero.posX) + 5;
					int off = (animTick / animDivisor % 2 * 3), offY = (animTick / animDivisor % 2 * 3);
					switch (animTick / animDivisor) {
						case 0:
							g.drawImage(GameScreen2.smallResources.getImageDefault(64), x, y, 3);
							break;
						case 1:
						case 3:
							g.drawImage(GameScreen2.smallResources.getImageDefault(64), x, y, 3);
							g.drawImage(GameScreen2.smallResources.getImageDefault(65), x, y, 3);
							break;
						case 2:
							g.drawImage(GameScreen2.smallResources.getImageDefault(65), x, y, 3);
							g.drawImage(GameScreen2.smallResources.getImageDefault(66), x, y, 3);
							break;
					}
					GameScreen2.smallResources.getImageDefault(58);
					g.drawImage(GameScreen2.smallResources.currentImage, x, y - hero.height / 2 - offY,
							33);
					GameCanvas.drawImageFlipped(GameScreen2.smallResources.currentImage, x, y + hero.height / 2 + offY,
							17);
					GameCanvas.drawSprite(GameScreen2.smallResources.currentImage, x - 35 - off, y,
							10, 6);
					GameCanvas.drawSprite(GameScreen2.smallResources.currentImage, x + 35 + off, y,
							6, 5);

					animTick++;
					if (animTick / animDivisor > 3)
						animTick = 0;
					break;
				}
				case 4: {// 朝向一侧的跳跃提示
					animDivisor = 2;
					int y = camera.screenY(hero.posY - hero.height) + 40;
					int x = MapScene.worldToScreenX(hero.posX) + 20;
					if (hero.getLevel() == 0)
						x = x - 40;
					int off = ((animTick / animDivisor) << 1), offY = ((animTick / animDivisor) << 1);
					if (hero.getLevel() == 1) {
						GameCanvas.drawSprite(GameScreen2.smallResources.getImageDefault(67 + animTick / animDivisor), x + 10 + off, y - offY,
								36, 0);
						g.drawImage(GameScreen2.smallResources.getImageDefault(53), x + 10 + 12 + off, y - 18 - offY,
								20);
					} else {
						GameCanvas.drawSprite(GameScreen2.smallResources.getImageDefault(67 + animTick / animDivisor), x - 10 - off, y - offY,
								40, 2);
						g.drawImage(GameScreen2.smallResources.getImageDefault(51), x - 10 - 12 - off, y - 18 - offY,
								24);
					}

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 5: {// 攻击提示
					animDivisor = 2;
					int y = camera.screenY(hero.posY - hero.height);
					int x = MapScene.worldToScreenX(hero.posX + ((hero.getLevel() == 1) ? -1 : 1) * 40);
					GameScreen2.smallResources.getImageDefault(61);
					GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, y, animTick / animDivisor * 26, 0, 26, 20);
					g.drawImage(GameScreen2.smallResources.getImageDefault(54), x + 7, y + animTick / animDivisor * 3, 20);
					g.drawImage(GameScreen2.smallResources.getImageDefault(63), x + 12 + 10, y + 3, 40);
					GameCanvas.drawImageMirrored(GameScreen2.smallResources.getImageDefault(63), x + 12 - 10, y + 3, 36);

					animTick++;
					if (animTick / animDivisor > 1)
						animTick = 0;
					break;
				}
				case 6:// 路灯提示：在路灯处画扩散的红圈
					if (animTick < 5)
						animTick = 5;
					g.setColor(0xff0000);
					g.drawArc(MapScene.worldToScreenX(895 - animTick), camera.screenY(186) - animTick, animTick << 1, animTick << 1, 0, 360);
					animTick += 5;
					if (animTick > 30)
						animTick = 5;
					break;
				case 7: {
					animDivisor = 2;
					GameScreen2.smallResources.getImageDefault(61);
					GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 120, 100,
							animTick / animDivisor * 26, 0, 26, 20);
					g.drawImage(GameScreen2.smallResources.getImageDefault(56), 120, 140 + animTick / animDivisor * 3, 17);
					animTick++;
					if ((animTick / animDivisor) > 1)
						animTick = 0;
					break;
				}
			}
		}
	}

   private Unit[] actors;
   private int choiceTimer = 0;
   private int animCounter;
   private int bannerY;
     private int badgeLevel;
     private int boxX;
    private int bannerX;
    private int bannerHp;
     private boolean textHidden;
     private int textFrame;
     private String[] dialogLines;
        private int messageDelay;
     private int[] pickupTiles;
     private int flyX;
     private int flyY;
     private int[] hitBoxes;
     private int[] slotWidth;
     private int[] slotHeight;
     public int[] actorXs;
     public int[] actorYs;
     public int[] actorDirs;
     private int[] enemyDir;

    public final void render(Graphics graphics) {
        switch (this.stage) {
            case 1:
                if (this.introPhase == 1) {
                    if (this.idleTimer <= this.panelTarget) {
                        this.idleTimer += 2;
                        if (this.idleTimer > this.panelTarget) {
                            this.idleTimer = this.panelTarget;
                        }

                        if (this.idleTimer == this.panelTarget) {
                            this.restoreScene(0);
                            this.idleTimer = this.panelTarget + 1;
                        }
                    } else {
                        if (this.idleTimer == 50) {
                            this.camera.handleAction(chapter, currentSubStage, 0);
                        }

                        if (this.idleTimer == 60) {
                            if (GameScreen2.bossPending) {
                                this.initCursor(1750, 286, 2, 0);
                            } else {
                                int anchor = this.getAnchor(chapter, currentSubStage);
                                this.initCursor(this.hitBoxAt(anchor << 1), this.hitBoxAt((anchor << 1) + 1), this.slotWidth[anchor], this.slotHeight[anchor]);
                            }

                            this.camera.handleAction(chapter, currentSubStage, 1);
                        }

                        if (this.idleTimer == 70) {
                            this.camera.handleAction(chapter, currentSubStage, 2);
                        }

                        if (this.idleTimer == 80) {
                            this.camera.handleAction(chapter, currentSubStage, 3);
                        }

                        if (this.idleTimer == 90) {
                            this.camera.handleAction(chapter, currentSubStage, 4);
                        }

                        if (this.idleTimer == 95) {
                            this.camera.handleAction(chapter, currentSubStage, 5);
                        }

                        ++this.idleTimer;
                    }
                }

                GameCanvas.fillScreen(0);
                
                if (!GameScreen2.bossPending && chapter != 6 && chapter != 7 && chapter != 8) {
                    this.drawBadge(chapter + 1, currentSubStage + 1, 150, this.panelY - 9 - 20, 0);
                }
                
                GameScreen2.smallResources.getImageDefault(39);
                ImageRenderer.drawRow(GameScreen2.smallResources.currentImage, 0, this.panelY - 9, 240);
                ImageRenderer.drawRow(GameScreen2.smallResources.currentImage, 0, 320 - this.panelY, 240);
                int killDigit = this.killCount - 1;
                int counterY = 320 - this.panelY + 20;
                GameScreen2.smallResources.getImageDefault(37);
                GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 120, counterY, 80, 0, 9, 11);
                GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 132, counterY, killDigit << 3, 0, 8, 11);
                GameScreen2.smallResources.getImageDefault(38);
                graphics.drawImage(GameScreen2.smallResources.currentImage, 115, 320 - this.panelY + 20 - 4, 24);
                if (this.introPhase == 0) {
                    this.panelY += 20;
                    if (this.panelY > 155) {
                        this.introPhase = 1;
                        this.panelY = 155;
                    }
                } else if (this.introPhase == 1) {
                    GameScreen2.smallResources.getImageDefault(40 + this.blinkFrame % 2);
                    int barWidth = 240 * this.idleTimer / 100;
                    ImageRenderer.drawRow(GameScreen2.smallResources.currentImage, 0, 155, barWidth);
                    ++this.blinkFrame;
                    this.blinkFrame %= 2;
                    if (this.idleTimer >= 100) {
                        cheatEnabled = false;
                        this.requestStage(2);
                        if (0 > chapter || chapter > 5) {
                            this.resumeClock();
                        } else if (currentSubStage == 0) {
                            this.timeLimit = this.levelTimes[chapter];
                            this.resetClock();
                        } else {
                            this.resumeClock();
                        }
                    }
                }
                break;
            case 2:
                this.camera.map.draw(0, 0);
                this.drawSlots(0, 0);

                this.advanceTimer();
                
                this.drawFlash(this.choiceCount);

                boolean updateSprites = !this.dirty;
                if (this.sprites != null) {
                    for (int i = 0; i < this.sprites.length; ++i) {
                        if (this.sprites[i] != null && this.isFrozen(i)) {
                            this.sprites[i].render(true);
                            if (updateSprites) {
                                this.updateSprite(i);
                            }
                        }
                    }
                }
                
                hero.render(true);

                this.tick(0, 0);
                
                // Black bars when the visible level is narrower than the screen
                if (this.camera.boundRight - this.camera.boundLeft < MapScene.viewWidth) {
                    int visibleWidth = this.camera.boundRight - this.camera.boundLeft;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, (240 - visibleWidth) / 2, 320);
                    graphics.fillRect(240 - (240 - visibleWidth) / 2, 0, (240 - visibleWidth) / 2, 320);
                }

                this.drawHud(graphics);
                this.drawCornerIcon(graphics, false);
                if (hero != null && hero.getType() != 5) {
                    switch (hero.getType()) {
                        case 7:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.pickupIds.length; ++i) {
                                    if (this.pickupStates[i] == 0 && this.hitsEnemy(hero.posX + (hero.getLevel() == 0 ? 20 : -66), hero.posY - 52, 56, 44, i)) {
                                        this.markCollected(i);
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.pickupIds.length; ++i) {
                                    if (this.pickupStates[i] == 0 && this.hitsEnemy(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.markCollected(i);
                                    }
                                }
                            }
                    }

                    if (hero.hasFlag(1)) {
                        for (int i = 0; i < this.pickupIds.length; ++i) {
                            if (this.pickupStates[i] == 0 && this.hitsEnemy(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.markCollected(i);
                            }
                        }
                    }

                    for (int i = 0; i < this.pickupIds.length; ++i) {
                        if (this.pickupStates[i] == 4 || this.pickupStates[i] == 1) {
                            int left = hero.posX - hero.getWidth() / 2;
                            int top = hero.posY - hero.getHeight();
                            int width = hero.getWidth();
                            int height = hero.getHeight();
                            if (this.pickupX[i] > left && this.pickupX[i] < left + width && this.pickupY[i] - 10 > top && this.pickupY[i] - 10 < top + height) {
                                switch (this.pickupIds[i]) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                        this.hintStep = this.pickupIds[i];
                                        this.setAnimState(5);
                                        break;
                                    case 3:
                                        if (hero.getType() != 1 && hero.getType() != 2) {
                                            this.startSessionTimer();
                                        } else {
                                            hero.setAction(17, hero.getLevel());
                                        }
                                        break;
                                    case 5:
                                        this.energy += 10;
                                        this.setAnimState(4);
                                        break;
                                    case 6:
                                        this.energy += 5;
                                        this.setAnimState(4);
                                        break;
                                    case 7:
                                        this.startCountdown(this.currentScore);
                                        this.currentScore += 500;
                                        break;
                                    case 8:
                                        this.startCountdown(this.currentScore);
                                        this.currentScore += 1000;
                                        break;
                                    case 9:
                                        this.lives += 3;
                                        if (this.lives > 10) {
                                            this.lives = 10;
                                        }

                                        this.setAnimState(3);
                                        break;
                                    case 10:
                                        if (GameScreen2.extraSetting <= 0) {
                                            this.owner.showMessageAt("\u6c99\u6f0f\u53ef\u4ee5\u8ba9\u65f6\u95f4\u6682\u505c,\u4e14\u4f7f\u654c\u4eba\u65e0\u6cd5\u884c\u52a8", 10, 7);
                                            GameScreen2.extraSetting = 1;
                                            GameCanvas.writeSaveField(1, 257, 0);
                                        }

                                        soundOn = true;
                                        this.pendingAction = 0;
                                        this.pauseClock();
                                        break;
                                    case 11: {
                                        int screenX = MapScene.worldToScreenX(this.pickupX[i]);
                                        int screenY = MapScene.worldToScreenY(this.pickupY[i]);
                                        if (!this.actionDone) {
                                            this.flyX = screenX;
                                            this.flyY = screenY;
                                            this.actionDone = true;
                                        }
                                        break;
                                    }
                                }

                                if (!GameScreen2.bossPending) {
                                    this.camera.map.disableTile(this.pickupTiles[i], false);
                                }

                                this.pickupStates[i] = 2;
                            }
                        }
                    }
                }

                if (hero != null && this.sprites != null) {
                    switch (hero.getType()) {
                        case 7:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.sprites.length; ++i) {
                                    if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5 && this.hitsSprite(hero.posX + (hero.getLevel() == 0 ? 20 : -66), hero.posY - 52, 56, 44, i)) {
                                        this.onSpriteDestroyed(i);
                                    }
                                }

                                for (int i = 0; i < this.enemyFrames.length; ++i) {
                                    if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX + (hero.getLevel() == 0 ? 20 : -66), hero.posY - 52, 56, 44, i)) {
                                        this.clearItemSlot(i);
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.sprites.length; ++i) {
                                    if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5 && this.hitsSprite(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.onSpriteDestroyed(i);
                                    }
                                }

                                for (int i = 0; i < this.enemyFrames.length; ++i) {
                                    if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.clearItemSlot(i);
                                    }
                                }
                            }
                    }

                    if (hero.hasFlag(1)) {
                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5 && this.hitsSprite(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.onSpriteDestroyed(i);
                            }
                        }

                        for (int i = 0; i < this.enemyFrames.length; ++i) {
                            if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.clearItemSlot(i);
                            }
                        }
                    }
                }

                collision:
                if (this.sprites != null) {
                    if (this.isPlayerActive()) {
                        if (this.cooldown >= 20) {
                            for (int i = 0; i < this.sprites.length; ++i) {
                                if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5) {
                                    switch (this.sprites[i].kind) {
                                        case 13:
                                        case 14:
                                        case 22:
                                        case 24:
                                            if (Math.abs(hero.posX - this.sprites[i].posX) <= (this.sprites[i].getWidth() + 20) / 2 && Math.abs(hero.posY - this.sprites[i].posY) <= 75) {
                                                if (hero.getType() == 1) {
                                                    hero.setAction(14, hero.getLevel());
                                                } else {
                                                    hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                                }
                                                break collision;
                                            }
                                            break;
                                        case 17:
                                            if (this.sprites[i].type == 12) {
                                                int distanceX = Math.abs(hero.posX - this.sprites[i].posX);
                                                hero.getType();
                                                if (distanceX <= 50 && Math.abs(hero.posY - this.sprites[i].posY) <= (hero.getType() == 5 ? this.sprites[i].height - 40 : 40)) {
                                                    if (hero.getType() == 1) {
                                                        hero.setAction(14, hero.getLevel());
                                                    } else {
                                                        hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                                    }
                                                }
                                                break;
                                            }
                                            // other variants use the default range check
                                        default: {
                                            int distanceX = Math.abs(hero.posX - this.sprites[i].posX);
                                            hero.getType();
                                            if (distanceX <= 20 && Math.abs(hero.posY - this.sprites[i].posY) <= (hero.getType() == 5 ? this.sprites[i].height - 20 : 20)) {
                                                switch (this.sprites[i].kind) {
                                                    case 5:
                                                    case 12:
                                                    case 21:
                                                        break;
                                                    default:
                                                        if (hero.getType() == 1) {
                                                            hero.setAction(14, hero.getLevel());
                                                        } else {
                                                            hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                                        }
                                                }
                                                break collision;
                                            }
                                            break;
                                        }
                                        case 23:
                                            if (Math.abs(hero.posX - this.sprites[i].posX) <= this.sprites[i].getWidth() / 2 && Math.abs(hero.posY - this.sprites[i].posY + 20) <= 30) {
                                                if (hero.getType() == 1) {
                                                    hero.setAction(14, hero.getLevel());
                                                } else {
                                                    hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                                }
                                                break collision;
                                            }
                                            break;
                                    }

                                    if (this.sprites[i].getType() == 4 && this.sprites[i].timer > 1) {
                                        int range = 0;
                                        switch (this.sprites[i].kind) {
                                            case 2:
                                            case 6:
                                            case 9:
                                                range = 80;
                                                break;
                                            case 3:
                                            case 11:
                                                range = 0;
                                                break;
                                            case 4:
                                                range = 80;
                                                break;
                                            case 14:
                                            case 15:
                                                range = 100;
                                                break;
                                            case 16:
                                            case 17:
                                            case 19:
                                                range = 40;
                                                break;
                                            case 18:
                                                range = 0;
                                        }

                                        if (this.sprites[i].level == 1 && hero.posX >= this.sprites[i].posX - range && hero.posX < this.sprites[i].posX && Math.abs(hero.posY - this.sprites[i].posY) <= 20) {
                                            if (hero.getType() == 1) {
                                                hero.setAction(14, hero.getLevel());
                                            } else {
                                                hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                            }
                                            break collision;
                                        }

                                        if (this.sprites[i].level == 0 && hero.posX <= this.sprites[i].posX + range && hero.posX > this.sprites[i].posX && Math.abs(hero.posY - this.sprites[i].posY) <= 20) {
                                            if (hero.getType() == 1) {
                                                hero.setAction(14, hero.getLevel());
                                            } else {
                                                hero.setAction(14, hero.posX >= this.sprites[i].posX ? 1 : 0);
                                            }
                                            break collision;
                                        }
                                    }
                                }
                            }

                            for (int i = 0; i < this.enemyType.length; ++i) {
                                if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && Math.abs(hero.posX - this.enemyX[i]) <= 25 && Math.abs(hero.posY - hero.getHeight() / 2 - this.enemyY[i]) <= 35) {
                                    hero.setAction(14, this.enemyDir[i] == 1 ? 0 : 1);
                                    if (this.enemyType[i] != 5 && this.enemyType[i] != 7 && this.enemyType[i] != 8 && this.enemyType[i] != 10) {
                                        this.enemyState[i] = 0;
                                        this.enemyFrames[i] = 0;
                                        this.releaseItemOwner(i);
                                    }
                                    break collision;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < this.enemyType.length; ++i) {
                            if (this.enemyState[i] == 1) {
                                switch(hero.getType()) {
                                    case 8:
                                    case 12:
                                        break;
                                    default:
                                        if (this.enemyType[i] != 5 && this.enemyType[i] != 7 && this.enemyType[i] == 8 && Math.abs(hero.posX - this.enemyX[i]) <= 25 && Math.abs(hero.posY - hero.getHeight() / 2 - this.enemyY[i]) <= 35) {
                                            if (hero.getType() != 7 && hero.getType() != 8) {
                                                this.enemyState[i] = 0;
                                                this.releaseItemOwner(i);
                                            } else {
                                                this.enemyState[i] = 2;
                                            }

                                            this.enemyFrames[i] = 0;
                                        }
                                }
                            }
                        }
                    }

                    ++this.cooldown;
                }

                if (this.gameOver && (hero.getType() == 2 || hero.getType() == 1)) {
                    hero.setAction(9, hero.getLevel());
                }

                if ((hero.getType() == 11 || hero.getType() == 9) && MapScene.introPlayed && bossHits >= 10) {
                    if (this.choiceTimer == 0) {
                        this.flashing = true;
                        this.choiceCount = 11;
                        this.charge = 0;
                    }

                    ++this.choiceTimer;
                    if (this.choiceTimer >= 30 || (GameCanvas.prevKey == -6 || GameCanvas.prevKey == -7 || GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53 || GameCanvas.prevKey == 103) && this.choiceTimer > 20) {
                        this.flashing = false;
                        this.charge = 0;
                        this.selectStage(chapter == 1 ? 7 : 17);
                    }
                }

                this.paintTutorial(graphics);
                // Collected coin flies towards the counter in the top-left corner
                if (this.actionDone) {
                    GameScreen2.smallResources.getImageDefault(26);
                    GameCanvas.graphics.drawImage(GameScreen2.smallResources.currentImage, this.flyX, this.flyY, 3);
                    int angle = GameCanvas.angle(this.flyX - 40, this.flyY - 30);
                    this.flyX -= GameScreen2.scaledCosine(angle, 20);
                    this.flyY -= GameScreen2.scaledSine(angle, 20);
                    if (this.flyX <= 40 || this.flyY <= 30) {
                        if (hero.getType() != 5) {
                            ++this.killCount;
                        }

                        this.actionDone = false;
                    }
                }

                if (hero != null) {
                    switch(hero.getType()) {
                        case 6:
                        case 12:
                            if (this.isDead()) {
                                ++this.attackTimer;
                                if (this.attackTimer >= 40) {
                                    this.takeDamage(1);
                                    this.attackTimer = 0;
                                }
                            }
                            break;
                        case 10:
                            ++this.attackTimer;
                            if (this.attackTimer >= 55) {
                                this.takeDamage(1);
                                this.attackTimer = 0;
                            }
                    }
                }

                ++this.frames;
                break;
            case 3:
                this.camera.map.draw(0, 0);
                this.owner.paintMenu(graphics);
                break;
            case 4:
                if (GameScreen2.openingResources == null) {
                    try {
                        GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                        GameScreen2.openingResources.closeStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                if (this.showText) {
                    GameCanvas.graphics.setColor(16777215);
                    Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(this.textFrame), 120, 190, 9);
                }

                GameCanvas.graphics.setClip(0, this.bannerY, 240, 103);
                this.drawBanner();
                this.drawBadge();
                if (this.ambushD) {
                    this.drawTextBox();
                    GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(36), 5, this.boxX, 36);
                }

                if (this.ambushE) {
                    GameCanvas.graphics.setColor(4587563);
                    GameCanvas.graphics.fillRect(0, 62, 240, 98);
                    GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(64), this.bannerX + 4, 160, 40);
                    GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(48), this.bannerX - 13, 160, 36);
                    GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(49), this.bannerX - 27, 139, 40);
                }

                GameCanvas.graphics.setClip(0, 0, 240, 320);
                switch (this.animState2) {
                    case 0:
                        this.ambushA = true;
                        ++this.animFrame;
                        --this.animCounter;
                        this.ambushB = this.animFrame > 10 ? this.animFrame / 2 % 2 == 1 : false;
                        if (this.animFrame > 10) {
                            this.showText = true;
                            this.textFrame = this.animFrame > 36 ? (this.animFrame > 62 ? 3 : 2) : 1;
                        }

                        if (this.animFrame > 88) {
                            ++this.animState2;
                            this.animFrame = 0;
                            this.showText = false;
                            ++this.textFrame;
                            this.ambushA = false;
                            this.badgeLevel = 0;
                            this.showText = false;
                        }
                        break;
                    case 1:
                        ++this.animFrame;
                        this.badgeLevel += this.animFrame > 3 ? 1 : 0;
                        this.ambushC = this.animFrame > 3;
                        this.showText = this.animFrame > 10;
                        if (this.animFrame > 36) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushC = false;
                            this.showText = false;
                        }
                        break;
                    case 2:
                        ++this.animFrame;
                        this.ambushA = this.animFrame > 3;
                        this.ambushB = this.ambushA ? this.animFrame / 2 % 2 == 1 : false;
                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 52) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushA = false;
                            this.ambushD = false;
                            this.showText = false;
                        }
                        break;
                    case 3:
                        ++this.animFrame;
                        this.ambushD = this.animFrame > 3;
                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 52) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushD = false;
                            this.textHidden = false;
                            this.showText = false;
                        }
                        break;
                    case 4:
                        ++this.animFrame;
                        this.ambushE = this.animFrame > 3;
                        this.showText = this.bannerHp <= 0;
                        if (this.bannerHp > 0 && this.bannerX == 120) {
                            this.bannerHp -= 8;
                        }

                        if (this.animFrame > 3 && this.bannerX != 120) {
                            this.bannerX -= 5;
                            if (this.bannerX < 120) {
                                this.bannerX = 120;
                            }
                        }

                        if (this.animFrame > 49) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushE = false;
                            this.showText = false;
                        }
                        break;
                    case 5:
                        ++this.animFrame;
                        this.ambushA = this.animFrame > 3;
                        this.ambushB = this.ambushA ? this.animFrame / 2 % 2 == 1 : false;
                        this.showText = this.animFrame > 6;
                        this.ambushB = this.animFrame / 2 % 2 == 1;
                        if (this.animFrame > 32) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.badgeLevel = 3;
                            this.ambushA = false;
                            this.showText = false;
                        }
                        break;
                    case 6:
                        ++this.animFrame;
                        this.ambushC = this.animFrame > 3;
                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 32) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushC = false;
                            this.showText = false;
                        }
                        break;
                    case 7:
                        ++this.animFrame;
                        this.ambushE = this.animFrame > 3;
                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 32) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushE = false;
                            this.showText = false;
                        }
                        break;
                    case 8:
                        ++this.animFrame;
                        this.ambushA = this.animFrame > 3;
                        this.ambushB = this.ambushA ? this.animFrame / 2 % 2 == 1 : false;
                        if (this.animFrame - 6 - 26 >= 0 && (this.animFrame - 6 - 26) % 26 == 0) {
                            ++this.textFrame;
                        }

                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 106) {
                            this.animFrame = 0;
                            ++this.animState2;
                            ++this.textFrame;
                            this.ambushA = false;
                            this.showText = false;
                        }
                        break;
                    case 9:
                        ++this.animFrame;
                        this.ambushD = this.animFrame > 3;
                        this.boxX += this.animFrame > 3 ? 3 : 0;
                        if (this.animFrame > 36) {
                            this.animFrame = 0;
                            ++this.animState2;
                            this.ambushD = false;
                            this.showText = false;
                        }
                        break;
                    case 10:
                        if (this.animFrame / 2 % 2 == 0 && this.animFrame < 8) {
                            GameCanvas.graphics.setColor(16777215);
                            GameCanvas.graphics.fillRect(0, 0, 240, 320);
                        }

                        ++this.animFrame;
                        if (this.animFrame > 7) {
                            this.ambushE = true;
                            this.showText = this.animFrame > 10;
                        }

                        if (this.animFrame > 36) {
                            this.animFrame = 0;
                            ++this.animState2;
                            this.ambushE = false;
                            this.showText = false;
                            ++this.textFrame;
                        }
                        break;
                    case 11:
                        ++this.animFrame;
                        this.ambushA = this.animFrame > 3;
                        this.ambushB = this.ambushA ? this.animFrame / 2 % 2 == 1 : false;
                        if (this.animFrame - 6 - 26 >= 0 && (this.animFrame - 6 - 26) % 26 == 0) {
                            ++this.textFrame;
                        }

                        this.showText = this.animFrame > 6;
                        if (this.animFrame > 132) {
                            this.animFrame = 0;
                            ++this.animState2;
                            this.ambushA = false;
                            this.showText = false;
                            this.setChapter(0, 0);
                            this.resetState(0);
                            this.setMode(1);
                        }
                }

                switch (GameCanvas.prevKey) {
                    case -7:
                        this.frame = 46;
                        this.setChapter(0, 0);
                        this.resetState(0);
                        this.setMode(1);
                        return;
                    default:
                        this.owner.drawButton(2, false);
                        return;
                }
            case 5:
                this.runSceneThree();
                break;
            case 6:
                this.camera.map.draw(0, 0);
                this.updateAndDraw(0, 0, false);
                if (hero.getType() != 2) {
                    hero.setAction(2, 1);
                }

                this.updateHeroState();
                hero.tick();
                hero.render(true);
                if (bestScore > 0) {
                    drawBorders(graphics, bestScore);
                    --bestScore;
                } else {
                    this.drawIdolScene(graphics);
                }
                break;
            case 7:
                this.owner.paintFrame(graphics);
                switch (GameCanvas.prevKey) {
                    case -7:
                        this.frame = 21;
                        this.requestStage(8);
                        return;
                    default:
                        graphics.drawString("\u5267\u7ec8", 210, 290, 20);
                        return;
                }
            case 8:
                this.drawResult(graphics, this.killCount > 0 && bossHits < 100);
                break;
            case 9:
                this.camera.map.draw(0, 0);
                ImageRenderer.fillRect(0, 0, 240, 320, 0);
                ImageRenderer.fillRect(0, 110, 240, 100, 1850475);
                ImageRenderer.drawRow(GameScreen2.smallResources.getImageDefault(39), 0, 101, 240);
                ImageRenderer.drawRow(GameScreen2.smallResources.getImageDefault(39), 0, 210, 240);
                graphics.setColor(16777215);
                graphics.drawString("\u6e38\u620f\u8d85\u65f6\uff01", 120, 151, 17);
                GameScreen2.drawLeftText("\u7ee7\u7eed\u6311\u6218", 16777215);
                GameScreen2.drawRightText("\u8fd4\u56de\u83dc\u5355", 16777215);
                switch (GameCanvas.prevKey) {
                    case -7:
                        this.reset();
                        this.owner.setPendingState(2);
                        return;
                    case -6:
                        this.handleRestart(0);
                        this.resetState(0);
                        this.setMode(1);
                        return;
                    default:
                        return;
                }
            case 10:
                GameCanvas.fillScreen(0);
                return;
            case 11:
                GameCanvas.fillScreen(0);
                this.endStage();
                return;
            case 12:
                this.camera.map.draw(0, 0);
                this.drawSlots(0, 0);
                this.advanceTimer();
                this.drawFlash(this.choiceCount);
                this.tick(0, 0);
                this.drawHud(graphics);
                this.drawCornerIcon(graphics, false);
                ++this.attackTimer;
                if (this.attackTimer >= 60) {
                    this.loseLife();
                }
                break;
            case 13:
                this.camera.map.draw(0, this.scoreA % 8 == 2 ? 0 : 160 - this.hitBoxes[(this.getAnchor(6, 0) << 1) + 1]);
                this.updateAndDraw(0, 0, false);
                if (hero.getType() != 2) {
                    hero.setAction(2, 1);
                }

                this.updateHeroState();
                this.sprites[0].posY = 160;
                hero.posY = 160;
                hero.render(true);
                this.runIntro();
                break;
            case 14:
                this.runSceneTwo();
                break;
            case 15:
                this.camera.map.draw(0, this.scoreA % 8 == 2 ? 0 : 160 - this.hitBoxes[(this.getAnchor(7, 0) << 1) + 1]);
                if (hero.getType() != 2) {
                    hero.setAction(2, 1);
                }

                this.updateHeroState();
                hero.posY = 180;
                hero.render(true);
                this.runSceneFour();
                break;
            case 16:
                this.runSceneFive();
                break;
            case 18:
                GameCanvas.fillScreen(0);
                this.messageDelay = this.frame == 0 ? 10 : (this.frame != 21 && this.frame % 3 == 0 ? 10 : 20);
                dialog:
                if (this.frame > 0 && this.frame <= 20) {
                    this.drawStage(graphics, 100, 4);
                    switch (this.frame % 3) {
                        case 0:
                            this.messageDelay = 5;
                            break dialog;
                        case 1:
                            break;
                        case 2:
                            graphics.setColor(16777215);
                            if (this.frame % 3 == 2) {
                                this.drawText(120, 231, 17);
                            } else {
                                graphics.drawString(this.dialogLines[(this.frame / 3 << 1) + 1], 120, 231, 17);
                            }

                            if (this.dialogLines[(this.frame / 3 << 1) + 1].length() == 0) {
                                this.messageDelay = 1;
                            }
                            break;
                        default:
                            break dialog;
                    }

                    // The first line is shown while typing it and while the second line is typed
                    graphics.setColor(16777215);
                    if (this.frame % 3 == 1) {
                        this.drawText(120, 208, 17);
                    } else {
                        graphics.drawString(this.dialogLines[this.frame / 3 << 1], 120, 208, 17);
                    }

                    if (this.dialogLines[this.frame / 3 << 1].length() == 0) {
                        this.messageDelay = 1;
                    }
                } else if (this.frame > 20) {
                    this.drawStage(graphics, 100, 3);
                    graphics.setColor(16777215);
                    this.drawText(120, 208, 17);
                }

                if (this.frame == 20) {
                    this.messageDelay = 20;
                }

                ++this.messageTimer;
                if (this.messageTimer > this.messageDelay) {
                    this.messageTimer = 0;
                    ++this.frame;
                    if (this.frame > 0 && this.frame <= 20) {
                        switch (this.frame % 3) {
                            case 1:
                                this.showText(this.dialogLines[this.frame / 3 << 1], 1);
                                break;
                            case 2:
                                this.showText(this.dialogLines[(this.frame / 3 << 1) + 1], 1);
                                break;
                            default:
                                break;
                        }
                    } else if (this.frame > 20) {
                        this.showText("......", 1);
                    }

                    if (this.frame == 19) {
                        this.resetFade();
                    }

                    if (this.frame > 21) {
                        this.selectStage(1);
                    }
                }

                switch (GameCanvas.prevKey) {
                    case -7:
                        this.frame = 21;
                        this.selectStage(1);
                        return;
                    default:
                        this.owner.drawButton(2, false);
                }
        }

    }











    // Width trimmed from the 96px health bar for each health value 0..10










    private boolean isBlinkDone;

    private int[] frameXs;
    private int[] frameYs;
    private int[] frameWidths;










    private int[] rowA;
    private int[] idleTicks;
    private int[] attackTicks;
    private int[] patrolTicks;
    private int[] enemyVy;


    private void updateHighScore()
    {
        if (GameScreen2.totalScore < currentScore)
        {
            GameScreen2.totalScore = currentScore;
            owner.saveSettings();
        }
    }

    // Result screen; flag marks the final "stage cleared" variant without the retry option
    private void drawResult(Graphics g, boolean flag)
    {
        GameCanvas.fillScreen(2080);
        GameCanvas.fillScreen(0);

        boolean flag1 = (fadeTimer / 2) % 2 == 1;

        GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(21), 0, bannerY, 20);

        if (flag1)
        {
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(22), 120, bannerY + 61, 17);
        }

        fadeTimer++;


        if (GameScreen2.bossPending)
        {
            int j1 = 160 - (28 * (2 + (bossHits >= 100 ? 1 : 0)) + 10) / 2 + 10;
            GameScreen2.drawOutlinedText(g, "\u6740\u654c\uff1a" + bossHits + "\uff01", 120, j1, 17, 11599614, 17020);

            String s = bossHits <= 24 ? "\u5c0f\u5fcd" : bossHits <= 50 ? "\u4e0b\u5fcd" : bossHits <= 75 ? "\u4e2d\u5fcd" : bossHits <= 99 ? "\u4e0a\u5fcd" : "\u8d85\u5fcd";

            j1 += 28;
            GameScreen2.drawOutlinedText(g, "\u8bc4\u4ef7\uff1a" + s, 120, j1, 17, 11599614, 17020);

            if (bossHits >= 100)
            {
                j1 += 28;
                GameScreen2.drawOutlinedText(g, "\u4f60\u592a\u725b\u4e86\uff01", 120, j1, 17, 11599614, 17020);
            }

            GameScreen2.drawLeftText("\u7ee7\u7eed\u6311\u6218", 16777215);
            GameScreen2.drawRightText("\u8fd4\u56de\u83dc\u5355", 0xffffff);

            switch (GameCanvas.prevKey)
            {
                case -6:
                    handleRestart(1);
                    resetState(0);
                    setMode(1);
                    return;

                case -7:
                    updateHighScore();
                    reset();
                    owner.setPendingState(2);
                    break;

                default:
                    break;
            }
            return;
        }

        int j = 28 * ((currentScore >= GameScreen2.totalScore ? 3 : 2) + (flag ? 2 : 0)) + 10;
        int k1 = 160 - j / 2 + 10;

        GameScreen2.drawOutlinedText(g, "\u6700\u9ad8\u5206\uff1a" + GameScreen2.totalScore, 120, k1, 17, 11599614, 17020);
        k1 += 28;

        GameScreen2.drawOutlinedText(g, "\u5f97\u5206\uff1a" + currentScore, 120, k1, 17, 11599614, 17020);

        k1 += 28;

        String s1 = currentScore > GameScreen2.totalScore ? "\u606d\u559c\u4f60\uff0c\u6253\u7834\u8bb0\u5f55\uff01" : currentScore == GameScreen2.totalScore ? "\u606d\u559c\u4f60\uff0c\u4e0e\u8bb0\u5f55\u6301\u5e73\uff01" : "";
        GameScreen2.drawOutlinedText(g, s1, 120, k1, 17, 11599614, 17020);

        if (!flag)
        {
            GameScreen2.drawLeftText("\u7ee7\u7eed\u6311\u6218", 16777215);
            GameScreen2.drawRightText("\u8fd4\u56de\u83dc\u5355", 0xffffff);
            switch (GameCanvas.prevKey)
            {
                default:
                    break;

                case -6:
                    updateHighScore();
                    handleRestart(2);
                    resetState(0);
                    setMode(1);
                    return;

                case -7:
                    updateHighScore();
                    reset();
                    owner.setPendingState(2);
                    break;
            }
            return;
        }
        GameScreen2.drawRightText("\u8fd4\u56de\u83dc\u5355", 0xffffff);
        switch (GameCanvas.prevKey)
        {
            default:
                break;

            case -7:
                updateHighScore();
                reset();
                owner.setPendingState(2);
                break;
        }
        Dialog.drawOutlined("\u606d\u559c\u8fc7\u5173", 16776010, 11419930, 120, 5, 17);
    }

    // Draws the remaining time as mm:ss
    private void drawTime(int i, int width, int height)
    {
        int x = 97;
        int min = i / 60;
        int sec = i % 60;

        digitSpacing = 10;

        GameScreen2.smallResources.getImageDefault(50);
        GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, height, min / 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, height, min % 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, height, 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, height, sec / 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, x, height, sec % 10 * digitWidth, 0, digitWidth, 13);
    }

    // Draws six digits right to left
    private void drawDigits(int i, int j, int k)
    {
        GameScreen2.smallResources.getImageDefault(49);
        j += 48;
        for (int l = 0; l < 6; l++)
        {
            ImageRenderer.drawRegion(GameScreen2.smallResources.currentImage, j, 2, (i % 10) << 3, 0, 8, 11, 24);
            i /= 10;
            j -= 8;
        }

    }

    private void drawCounter(int value, int x, int i)
    {
        String s = (new StringBuffer()).append("").append(value).toString();
        int clipH = s.length();
        x = 212 + (clipH - 1) * 9;
        for (int j = 0; j < clipH; j++)
        {
            ImageRenderer.drawRegion(GameScreen2.smallResources.getImageDefault(32), x, 20, 9 * (value % 10), 0, 9, 11, 20);
            value /= 10;
            x -= 9;
        }

    }

    public final void drawBadge(int i, int j, int w, int h, int k)
    {
        if (i - 1 == 9)
        {
            GameCanvas.graphics.drawImage(GameScreen2.smallResources.getImageDefault(82), w - 9, h + 1, 24);
            return;
        }
        if (autoAdvance)
        {
            GameScreen2.coverResources.getImageDefault(29);
            ImageRenderer.drawRegion(GameScreen2.coverResources.currentImage, w - 9 * (j < 0 ? 2 : 3) - k, h - 1, 0, 16, 32, 16, 24);
        }
        if (j >= 0)
        {
            ImageRenderer.drawRegion(GameScreen2.smallResources.getImageDefault(32), w, h + 1, j * 9, 0, 9, 11, 24);
            w -= 9;
            ImageRenderer.drawRegion(GameScreen2.smallResources.getImageDefault(32), w, h + 1, 90, 0, 9, 11, 24);
            w -= 9;
        }
        ImageRenderer.drawRegion(GameScreen2.smallResources.getImageDefault(32), w, h + 1, i * 9, 0, 9, 11, 24);
        if ((j < 0) && (j >= -10))
        {
            w -= 12;
            int extraX = (stage != 2) && (stage != 12) && (stage != 9) && (stage != 1) ? 0 : 4;
            ImageRenderer.drawRegion(GameScreen2.smallResources.getImageDefault(32), w + extraX, h + 1, 90, 0, 9, 11, 24);
        }
    }

    private void setAnimState(int i)
    {
        animState = i;
        animStateTicks = 0;
    }

    private void startCountdown(int i)
    {
        dialogState = i;
        setAnimState(2);
    }


    private void drawHud(Graphics graphics)
    {
        autoAdvance = true;

        if (chapter == 9)
        {
            energy = 99;
        }

        graphics.setClip(0, 0, 240, 320);

        GameScreen2.smallResources.getImageDefault(46);
        graphics.drawImage(GameScreen2.smallResources.currentImage, -3, 4, 20);

        // animState selects which HUD element blinks
        if (hintStep >= 0)
        {
            if ((animState != 5) || (animStateTicks % 2 != 0))
            {
                GameScreen2.smallResources.getImageDefault(15 + hintStep);
                graphics.drawImage(GameScreen2.smallResources.currentImage, 54, 44, 3);
            }
        }

        if ((hintStep != 4) && (blinkTick > 0))
        {
            blinkTick = 0;
            isBlinkDone = true;
        }

        if ((!isBlinkDone) && (hintStep == 4) && (hintStep == 4) && (!isBlinkDone))
        {
            GameScreen2.smallResources.getImageDefault(80);
            ImageRenderer.drawRegion(GameScreen2.smallResources.currentImage, 55, 55, 0, 15 * (blinkTick % 2), 92, 15, 17);
            if (blinkTick > 40)
            {
                blinkTick = 0;
                isBlinkDone = true;
            }
            blinkTick++;
        }

        if ((animState != 0) || (animStateTicks % 2 != 0))
        {
            GameScreen2.smallResources.getImageDefault(37);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 63, 18, 80, 0, 9, 11);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 75, 18, (killCount - 1) << 3, 0, 8, 11);
        }

        if ((animState != 1) || (animStateTicks % 2 != 0))
        {

            if ((chapter != 9) && (!MapScene.boss23Fight) && (!MapScene.boss24Fight) && (!MapScene.boss22Fight) && (!MapScene.cutsceneActive) && (!GameScreen2.bossPending))
            {
                if (timeLimit - (int) elapsedMillis / 1000 < 0)
                {
                    drawTime(0, 97, dialogSpeed);
                } else
                {
                    drawTime(timeLimit - (int) elapsedMillis / 1000, 97, dialogSpeed);
                }
            }
        }

        if ((!GameScreen2.bossPending) && (chapter != 9))
        {
            if (animState != 2)
            {
                drawDigits(currentScore, 184, 2);
            } else
            {
                // Counts the shown score up towards the real one
                if (dialogState < currentScore)
                {
                    dialogState += 100;
                    if (dialogState >= currentScore)
                    {
                        dialogState = currentScore;
                        setAnimState(-1);
                    }
                }
                drawDigits(dialogState, 184, 2);
            }
        }

        if (MapScene.introPlayed)
        {
            GameScreen2.smallResources.getImageDefault(6);
            graphics.drawImage(GameScreen2.smallResources.currentImage, 178, 16, 20);
            drawCounter(10 - bossHits, 212, 20);
        } else if (GameScreen2.bossPending)
        {
            GameScreen2.smallResources.getImageDefault(5);
            graphics.drawImage(GameScreen2.smallResources.currentImage, 178, 16, 20);
            drawCounter(bossHits, 212, 20);
        } else if ((chapter != 6) && (chapter != 7) && (chapter != 8))
        {
            drawBadge(chapter + 1, currentSubStage + 1, 238, 15, 0);
            autoAdvance = true;
        }


        if ((animState != 3) || (animStateTicks % 2 != 0))
        {
            int clipH = lives;
            int l2 = 0;
            if (clipH < 0)
            {
                clipH = l2;
            }

            if (clipH > 10)
            {
                clipH = 10;
            }

            GameScreen2.smallResources.getImageDefault(36);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 62, 25, 0, 0, 96 - healthTable[clipH], 9);
        }

        if ((animState != 4) || (animStateTicks % 2 != 0))
        {
            int clipH = energy;
            int l1 = 0;
            if (clipH < 0)
            {
                clipH = l1;
            }
            if (clipH > 100)
            {
                clipH = 100;
            }

            GameScreen2.smallResources.getImageDefault(47);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.currentImage, 65, 42, 0, 0, clipH * 48 / 100, 9);
        }

        if (animState >= 0)
        {
            if (animState != 2)
            {
                animStateTicks++;
                if (animStateTicks > 10)
                {
                    setAnimState(-1);
                }
            }
        }

        if (MapScene.cutsceneActive)
        {
            if ((!MapScene.cutsceneHold) && (MapScene.cutsceneStep))
            {

                int i2 = 0;
                if ((sprites != null) && (sprites[0] != null))
                {
                    i2 = sprites[0].maxStep;
                }
                GameScreen2.smallResources.getImageDefault(2);
                graphics.drawImage(GameScreen2.smallResources.currentImage, 90, 320, 40);
                GameScreen2.smallResources.getImageDefault(4);
                graphics.drawImage(GameScreen2.smallResources.currentImage, 240, 320, 40);

                graphics.setColor(0);
                graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - i2) * 147) / 10, 7);
            }
            else
            {
                drawResult(graphics, MapScene.stageCleared);
            }
        }

        if (MapScene.boss22Fight)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }
            MapScene.boss01.getImageDefault(0);
            graphics.drawImage(MapScene.boss01.currentImage, 90, 320, 40);
            GameScreen2.smallResources.getImageDefault(4);
            graphics.drawImage(GameScreen2.smallResources.currentImage, 240, 320, 40);
            if (sprites[0] != null)
            {
                graphics.setColor(0);
                graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - sprites[0].maxStep) * 147) / 10, 7);
            }
        }

        if (MapScene.boss23Fight)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }

            MapScene.boss02.getImageDefault(0);
            graphics.drawImage(MapScene.boss02.currentImage, 90, 320, 40);

            GameScreen2.smallResources.getImageDefault(4);
            graphics.drawImage(GameScreen2.smallResources.currentImage, 240, 320, 40);

            graphics.setColor(0);
            graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - i2) * 147) / 10, 7);
        }

        if (MapScene.boss24Fight)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }
            MapScene.boss02.getImageDefault(18);
            graphics.drawImage(MapScene.boss02.currentImage, 90, 320, 40);
            GameScreen2.smallResources.getImageDefault(4);
            graphics.drawImage(GameScreen2.smallResources.currentImage, 240, 320, 40);

            graphics.setColor(0);
            if (sprites[0] == null)
            {
                graphics.fillRect(238 - ((22 - i2) * 147) / 22, 311, 0, 7);
            }
            else
            {
                graphics.fillRect(238 - ((22 - i2) * 147) / 22, 311, ((22 - sprites[0].maxStep) * 147) / 22, 7);
            }
        }
    }

    private static void drawBorders(Graphics g, int i)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, i * 320 / 20);
        g.fillRect(0, 320 - i * 320 / 20, 240, i * 320 / 20);
    }

    private void initCursor(int x, int y, int action, int level)
    {
        if (hero == null)
        {
            hero = new ActorEffect(this);
        }
        hero.setSize(50, 70);
        hero.setAction(action, level);
        hero.posX = x;
        hero.posY = y;
    }

    public final void setMode(int i)
    {
        mode = i;
        requestStage(11, true);
    }

    // Frees the stage's resources and decides which screen follows
    private void endStage()
    {
        if (killCount <= 0)
        {
            requestStage(8, true);
        } else
        {
            cooldown = 0;
            scoreA = 0;

            scoreB = 0;
            bossHits = 0;

            if (GameScreen2.openingResources != null)
            {
                GameScreen2.openingResources.dispose();
                GameScreen2.openingResources = null;
            }
            if (GameScreen2.coverResources != null)
            {
                GameScreen2.coverResources.clearCache();
                GameScreen2.coverResources = null;
            }
            if (GameScreen2.smallResources != null)
            {
                GameScreen2.smallResources.clearCache();
            }
            if (Unit.cache != null)
            {
                Unit.cache.releaseLayers();
            }

            if (camera != null)
            {
                camera.release();
            }

            if (sprites != null)
            {
                for (int i = 0; i < sprites.length; i++)
                {
                    if (sprites[i] != null)
                    {
                        sprites[i] = null;
                    }
                }

            }
            sprites = null;
            pickupIds = null;

            pickupTiles = null;
            pickupX = null;
            pickupY = null;
            pickupStates = null;
            pickupTimers = null;
            frameXs = null;
            frameYs = null;
            frameWidths = null;
            frameHeights = null;
            objectTypes = null;
            objectX = null;
            objectY = null;
            objectParams = null;

            objectStates = null;
            objectDone = null;
            objectUsed = null;
            rowA = null;
            idleTicks = null;
            attackTicks = null;
            patrolTicks = null;
            actorXs = null;
            enemyType = null;
            enemyX = null;
            enemyY = null;

            enemyDir = null;
            enemyFrames = null;
            enemyState = null;
            enemyVy = null;

            MapScene.flagF = false;
            MapScene.cutsceneActive = false;
            MapScene.introPlayed = false;
            MapScene.boss22Fight = false;
            MapScene.boss23Fight = false;
            MapScene.boss24Fight = false;

            if ((chapter == 8) && (!GameScreen2.bossPending))
            {
                GameScreen2.highestLevel = 6;
                GameScreen2.levelUnlocked[6] = true;
            }

            if (!GameScreen2.bossPending)
            {
                if ((chapter <= 5) || (chapter == 9))
                {
                    if (chapter <= 5)
                    {
                        GameScreen2.highestLevel = chapter + 1;
                        GameScreen2.levelUnlocked[chapter + 1] = true;
                    } else if (chapter == 9)
                    {
                        GameScreen2.highestLevel = 0;
                        GameScreen2.levelUnlocked[0] = true;
                    }
                    owner.saveSettings();
                }
            }

            if (mode == 1)
            {
                if (camera == null)
                {
                    camera = new MapScene(this);
                }
                camera.setViewport(0, 0, 240, 320);
                requestStage(1, true);
                idleTimer = 0;
            }

            if (mode == 0)
            {
                if (chapter == 0 && currentSubStage == 0)
                {
                    requestStage(4, true);
                } else if (chapter != 3 || currentSubStage != 1000)
                {
                    setMode(1);
                }
            }

            cooldown = 20;
            introSkipped = false;
        }
    }

    public final void restoreScene(int i)
    {
        camera.handleAction(chapter, currentSubStage, 0);
    }

    public static int getAnchor(int i, int j)
    {
        return (j + spriteDelays[i]) - 44;
    }

    public final void setChapter(int i, int j)
    {
        chapter = i;
        currentSubStage = j;
    }

    public final void startWait()
    {
        idleTimer = 51;
    }

    // Moves the hero in direction i; repeated blocked moves knock the hero back
    private void handleTouch(int i)
    {
        if (!camera.isGrounded(i))
        {
            return;
        }
        hasPending = true;
        moveAllowed = true;
        if (camera.handleCellTrigger(i, hero.posX, hero.posY))
        {
            loadStep = 0;
            if (hasPending)
            {
                switch (i)
                {
                    case 0:
                    case 1:
                        if (hero.matchesLevel(1, i))
                        {
                            hero.onIdle();
                        } else
                        {
                            hero.setAction(1, i);
                        }
                        break;
                }
            }
            return;
        }
        if ((hero.getType() == 2) && (hero.getLevel() != i))
        {
            hero.setAction(2, i);
        }
        if (hero.getType() == 1)
        {
            hero.setAction(2, hero.getLevel());
        }
        if (moveAllowed)
        {
            if (camera.getGroundState() == 1)
            {
                loadStep++;
                counter = hero.getLevel() != 1 ? 7 : -7;
                if (loadStep > 3)
                {
                    isDefeated = true;
                    GameScreen.gravity = 12;
                    direction = -GameScreen.gravity;
                    hero.setAction(3, hero.getLevel());
                }
            } else
            {
                loadStep++;
                if (loadStep > 5)
                {
                    counter = hero.getLevel() != 1 ? 7 : -7;
                    GameScreen.gravity = 30;
                    direction = -20;
                    hero.setAction(3, hero.getLevel());
                }
            }
        }
    }

    private void drawBackdrop(Graphics graphics, int i)
    {
        graphics.setClip(0, 0, 240, 320);

        graphics.setColor(815);

        graphics.fillRect(0, i, 240, 98);

        graphics.setClip(0, 0, 240, 320);
    }

	
	private int scrollX;
	private static String pendingText;
	private static int playRate;
	private int badgeX;
	private int badgeY;
	
	
	
	
	
	
	
	
	
	private int originX;
	private int originY;
	private int spacing;
	private int step;
	private int frameIndex;
	private int maxSpeed;
	private int airTime;
	private int velocityY;
	
	private static long lastTimerMs;
	private static long elapsedMs;
	private static boolean timerPaused;
	
	private void drawStage(Graphics g, int y, int mode) {
		switch (mode) {
        default:
        break;

        case 0:
            g.setClip(0, 0, 240, 320);
            g.setColor(0x80D);
            g.fillRect(0, y, 240, 98);
            g.drawImage(
        		 ((BinImageArchive) null).getImageDefault(29), 120, y,
                    20);
            g.setClip(0, 0, 240, 320);
            break;

        case 1:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(1);
            g.drawImage(
        	        ((BinImageArchive) null).currentImage, 120, y,
                    17);
            if (frame >= 44 && stage == 4) {
                drawFade(0, y, 240, 198);
                break;
            }
            break;

        case 2:
            ((BinImageArchive) null).getImageDefault(2);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage, 120, y,
                    17);
            break;

        case 3:
            drawBackdrop(g, y);
            GameScreen2.openingResources.getImageDefault(37);
            g.drawImage(
        		 GameScreen2.openingResources.currentImage, 120, y + 98,
                    33);
            break;

        case 4:
            GameScreen2.openingResources.getImageDefault(53);
            g.drawImage(
        		 GameScreen2.openingResources.currentImage, 120, y,
                    17);
            if (frame == 20 && stage == 7) {
                drawFade(0, y, 240, 198);
                break;
            }
            break;

        case 5:
            drawBackdrop(g, y);
            break;

        case 6:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            g.drawImage(
            		 ((BinImageArchive) null).currentImage,
                    210, y + 98, 40);
            break;

        case 7:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    210, y + 98, 40);
            ((BinImageArchive) null).getImageDefault(8);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    210
                    - ((BinImageArchive) null).readFrameFlag(
                        6) + 9, y + 98, 40);
            break;

        case 8:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(3);
            g.drawImage(
        		 ((BinImageArchive) null).currentImage,
                    0, y + 98, 36);
            break;

        case 9:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(5);
            g
                    .drawImage(
                            ((BinImageArchive) null).currentImage, 177,
                            y + 98, 36);
            break;

        case 10:
            drawBackdrop(g, y);
            ((BinImageArchive) null).getImageDefault(5);
            g
                    .drawImage(
            		((BinImageArchive) null).currentImage, 177,
                            y + 98, 36);
            ((BinImageArchive) null).getImageDefault(6);
            GameCanvas.
                    drawImageMirrored(
                    		((BinImageArchive) null).currentImage, 0,
                            y + 98, 36);
            break;

        case 11:
            drawStage(g, y, 0);
            g.setClip(0, 0, 240, 320);
            ((BinImageArchive) null).getImageDefault(12);
            // repeat the 229 pixel wide layer on both sides of scrollX
            for(int j1 = scrollX; j1 + 229 < 240;)
            {
                j1 += 229;
                g.drawImage(
                		((BinImageArchive) null).currentImage, j1,
                        y + 98, 36);
            }

            for(int k1 = scrollX; k1 > 0;)
            {
                k1 -= 229;
                g.drawImage(
                		((BinImageArchive) null).currentImage, k1,
                        y + 98, 36);
            }

            g.drawImage(
            		((BinImageArchive) null).currentImage, scrollX,
                    y + 98, 36);
            g.setClip(0, 0, 240, 320);
            for(int model = 0; model < 2; model++)
            {
            	Unit sprite = null;
                if(model == 0)
                {
                 sprite.onAttack(4);
                } else
                {
                	sprite.render(false);
                }
                 sprite.tick();
            }

            if(frame == 20)
            {
                drawFade(0, y, 240, 198);
            }
            break;
        }
	}

	private static void resetFade() {
		fadeAlpha = 20;
	}

	private static void drawFade(int x, int y, int w, int h) {
		GameCanvas.graphics.setClip(0, 0, 240,
				320);

		ImageRenderer
				.fillOverlay(0, y, 240, 198, 0);
		if ((fadeAlpha += 40) > 255)
			fadeAlpha = 255;
	}

	private static void showText(String s, int x) {
		pendingText = s;
		fadeLevel = 0;
		playRate = 1;
	}

	private static void drawText(int color, int y, int align) {
		if ((fadeLevel += playRate) > pendingText.length())
			fadeLevel = pendingText.length();

		GameCanvas.graphics.drawSubstring(pendingText, 0,
				fadeLevel, 120, y, 17);
	}

	private void drawBanner() {
		if (!ambushA)
			return;
		GameCanvas.graphics.drawImage(
				 GameScreen2.openingResources.getImageDefault(21), 0, bannerY,
				20);
		if (ambushB)
			GameCanvas.graphics.drawImage(
					 GameScreen2.openingResources.getImageDefault(22), 120, bannerY + 61,
					17);
		if (animCounter > 0)
			ImageRenderer
					.fillOverlay(0, bannerY, 240, 103, 0);
	}

	private void drawBadge() {
		if (!ambushC)
			return;
		GameCanvas.graphics.drawImage(
				 GameScreen2.openingResources.getImageDefault(28), badgeX, badgeY,
				33);
		if (badgeLevel > 0) {
			GameCanvas.graphics.drawImage(
					 GameScreen2.openingResources.getImageDefault(29), badgeX,
					badgeY - 22, 33);
			GameCanvas.graphics.drawImage(
					 GameScreen2.openingResources.getImageDefault(30), badgeX, badgeY,
					17);
		}
		if (badgeLevel > 1) {
			GameCanvas.graphics.drawImage(
					 GameScreen2.openingResources.getImageDefault(31), badgeX,
					badgeY - 42, 33);
			GameCanvas.graphics.drawImage(
					 GameScreen2.openingResources.getImageDefault(32), badgeX, badgeY + 12,
					17);
		}
	}

	public final boolean handleKey(int key, int action) {
		if (hero.hasFlag(1))
			hero.setFlag(1, false);
		switch (key) {
		case 5:
			if (hero.getType() == 18)
				introSkipped = true;
			jumpStartY = hero.posY;
			if (hero.getType() == 14) {
				controlsLocked = true;
				counter = hero
						.getLevel() == 1 ? 7 : -7;
				hero.posY -= 4;
				direction = 1;
			} else
				controlsLocked = false;
			paused = counter != 0;
			break;

		case 14:
			cooldown = 0;
			hero.posY -= 24;
			lives--;
			cheatEnabled = lives <= 0;
			break;

		case 6:
		case 12:
			attackTimer = 0;
			break;

		case 4:
			if (controlsLocked) {
				if (lives <= 0) {
					GameCanvas.stopSound();
					GameCanvas
							.playSoundOnce(GameScreen2.loadSound("reworkend"), false);
					hero.setAction(10, action);
					return false;
				} else {
					controlsLocked = false;
					hero.setAction(
							4,
							action == 1 ? 0 : 1);
					return false;
				}
			}
			if (hero.posY
					- jumpStartY > 72) {
				hero.setAction(
						13,
						hero.getLevel());
				return false;
			}
			break;
		}
		return true;
	}
	
	private boolean isDead() {
		if (lives <= 0)
			return true;
		return false;
	}

	public final void allocate() {
		pickupIds = new int[10];
 	    pickupTiles = new int[10];
		pickupX = new int[10];
 	    pickupY = new int[10];
 	    pickupStates = new int[10];
		pickupTimers = new int[10];
		for (int idx = 0; idx < pickupStates.length; idx++)
			pickupStates[idx] = 2;
	}

	public final void initSlots() {
		int sheets [] = camera.map.attributeLayer.getTileCodes();
		int slotCount = 0;
		for (int idx = 0; idx < sheets.length; idx++) {
			if (((sheets[idx] >> 15) & 1) == 1)
				continue;
			if (!camera.map.attributeLayer.tileActive[idx])
				continue;
			switch (camera.map.attributeLayer.tileKinds[idx]) {
			case 1:
			case 3:
				slotCount++;
				break;
			}
		}

		pickupIds = new int[slotCount];
	    pickupTiles = new int[slotCount];
		pickupX = new int[slotCount];
	 	pickupY = new int[slotCount];
		pickupStates = new int[slotCount];
		pickupTimers = new int[slotCount];
		int slot = 0;
		for (int idx = 0; idx < sheets.length; idx++) {
			if (((sheets[idx] >> 15) & 1) == 1)
				continue;
			if (!camera.map.attributeLayer.tileActive[idx])
				continue;
			switch (camera.map.attributeLayer.tileKinds[idx]) {
			case 1:
			case 3:
				pickupIds[slot] = camera.map.attributeLayer.tileKindArgs[idx];
	 	 	    pickupTiles[slot] = idx;
				pickupStates[slot] = 0;
				pickupTimers[slot] = 0;
				pickupX[slot] = camera.map.attributeLayer.getOffsetX()[idx] + 10;
		 		pickupY[slot] = camera.map.attributeLayer.getOffsetY()[idx] + 29;
				slot++;
				break;
			}
		}

	}

	private void markCollected(int idx) {
		pickupStates[idx] = 3;
		pickupTimers[idx] = 0;
		if (!GameScreen2.bossPending)
			camera.map.disableTile(this.pickupTiles[idx], false);
	}

	private void drawSlots(int camX, int camY) {
		if (pickupIds == null)
			return;
		for (int idx = 0; idx < pickupStates.length; idx++) {
			if (pickupStates[idx] == 2)
				continue;
			if (pickupStates[idx] == 0)
				continue;
			if (pickupStates[idx] == 3) {
				if (pickupTimers[idx] / 2 > 1)
					drawIcon(pickupIds[idx], pickupX[idx],
							pickupY[idx] + camY);
				Unit.cache.selectLayer(0x179 + pickupTimers[idx] / 2);
				Unit.cache.drawCurrent(0 + camera.screenX(pickupX[idx])
						- Unit.cache.getAnchorX(), camY
						+ MapScene.worldToScreenY(pickupY[idx] - 14)
						- Unit.cache.getAnchorY(), 0);
				pickupTimers[idx]++;
				if (pickupTimers[idx] / 2 > 3) {
					pickupTimers[idx] = 0;
					pickupStates[idx] = 4;
				}
				continue;
			}
			if (pickupStates[idx] == 4) {
				if (!camera.snapItemToGround(idx))
					pickupY[idx] += 10;
				else {
					pickupStates[idx] = 1;
					pickupTimers[idx] = 0;
				}
				drawIcon(pickupIds[idx], 0 + pickupX[idx],
						camY + pickupY[idx]);
			}
			if (pickupStates[idx] == 1) {
				int addY = 0;
				switch (pickupTimers[idx] / 2) {
				case 1:
					addY = -1;
					break;

				case 2:
					addY = -2;
					break;

				case 3:
					addY = -1;
					break;
				}
				drawIcon(pickupIds[idx], 0 + pickupX[idx], camY
						+ pickupY[idx] + addY);
				Unit.cache.selectLayer(211 + pickupTimers[idx] / 2);
				Unit.cache.drawCurrent(MapScene
						.worldToScreenX(0 + pickupX[idx] - Unit.cache.getAnchorX()),
						MapScene.worldToScreenY(camY + pickupY[idx] - Unit.cache.getAnchorY()),
						0);
				pickupTimers[idx]++;
				if (pickupTimers[idx] / 2 > 3)
					pickupTimers[idx] = 0;
			}
		}

	}

	private void drawIcon(int idx, int px, int py) {
		GameScreen2.smallResources.getImageDefault(27);
		GameCanvas.graphics.drawImage(
				GameScreen2.smallResources.currentImage, MapScene
						.worldToScreenX(px), MapScene.worldToScreenY(py), 33);
		GameScreen2.smallResources.getImageDefault(idx + 15);
		GameCanvas.graphics.drawImage(
				GameScreen2.smallResources.currentImage, MapScene
						.worldToScreenX(px), MapScene.worldToScreenY(py) - 10, 3);
	}

	private void drawOrbit(int centerX, int centerY, int radius,
			int slots, int idx) {
		if (frameXs == null) {
			frameXs = new int[3];
			frameYs = new int[3];
		}
		int x = 0;
		int y1 = 0;
		int round = 360 / slots;
		int f = slots != 6 ? 30 : 15;
		// each slot circles the centre and hits whatever it touches
		for (int fi = 0; fi < slots; fi++) {
			x = centerX
					- (radius * GameCanvas.sine((frameXs[idx] * f + round * fi) % 360) >> 10)
					- 13;
			y1 = centerY - (radius * GameCanvas.cosine((frameXs[idx] * f + round * fi) % 360) >> 10)
					- 44;
			Unit.cache.selectLayer(0xfa + frameYs[idx]);
			if (MapScene
					.isRectVisible(x, y1, Unit.cache.getWidth(),
							Unit.cache.getHeight())) {
				Unit.cache.drawCurrent(MapScene.worldToScreenX(x), MapScene
						.worldToScreenY(y1), 0);
				int bottom = y1;
				if (pickupIds != null) {
					for (int i = 0; i < pickupIds.length; i++) {
						if (pickupStates[i] != 0)
							continue;
						if (hitsEnemy(x, bottom, 30, 36, i))
							markCollected(i);
					}
				}

				if (sprites != null) {
					for (int i = 0; i < sprites.length; i++)
						if (sprites[i] != null
								&& sprites[i].getType() != 6
								&& sprites[i].getType() != 5
								&& hitsSprite(x, bottom, 30, 36, i))
							onSpriteDestroyed(i);

				}
				if (enemyFrames != null) {
					for (int i = 0; i < enemyFrames.length; i++)
						if ((enemyState[i] == 1
								|| enemyState[i] == 4
								|| enemyState[i] == 3 || this.enemyState[i] == 5)
								&& hitsItem(x, bottom, 30, 36, i))
							clearItemSlot(i);

				}
			}
		}

		frameYs[idx]++;
		frameYs[idx] %= 4;
		
		frameXs[idx]++;
	}

	private void setupThrow(int x, boolean moved) {
		if (frameXs == null) {
			frameXs = new int[3];
			frameYs = new int[3];
		}
		for (int i = 0; i < 3; i++) {
			frameXs[i] = 0;
			frameYs[i] = 0;
		}

		frameWidths = new int[3];
		frameHeights = new int[3];
		spacing = x;
		originX = hero.posX + hero.offsetX
				+ spacing
				* (hero.getWidth() / 2 + (moved ? 20 : 0));
		originY = hero.posY + hero.offsetY;
		step = 0;
	}

	private void updateMotion() {
		if (attackDir < 0)
			attackX -= 20;
		else
			attackX += 20;
		if (hero.getType() == 2)
			attackY -= 30;
		if (hero.getType() == 5) {
			if (direction >= 0)
				attackY += 10;
			else
				attackY -= 10;
		}
	}

    public final void update() {
        if(hero.hasFlag(0))
        {
            drawOrbit(hero.posX + hero.offsetX, hero.posY + hero.offsetY, 50, 6, 0);
            if(!timerPaused)
            {
                elapsedMs += System.currentTimeMillis() - lastTimerMs;
                lastTimerMs = System.currentTimeMillis();
                if(elapsedMs / 1000L >= 12L)
                {
                    hero.setFlag(0, false);
                }
            }
            active = true;
        }
        if(hero.hasFlag(4))
        {
            int rad = step * 10 + 5;
            if(rad > 30)
            {
                rad = 30;
            }
            for(int idx = 0; idx < 3; idx++)
            {
                frameWidths[idx] = originX + 15 * step * spacing;
                frameHeights[idx] = originY - (5 + idx * 10) * step;
                drawOrbit(frameWidths[idx], frameHeights[idx], rad, 3, idx);
            }

            step++;
            if(MapScene.worldToScreenX(frameWidths[0]) >= 290 || MapScene.worldToScreenX(frameWidths[0]) <= -50)
            {
                hero.setFlag(4, false);
            }
            active = false;
        }
        if(hero.hasFlag(2))
        {
        	Unit.cache.selectLayer(0xd7 + frameIndex);
            if(MapScene.isRectVisible(((0 + attackX) - Unit.cache.getAnchorX()), ((0 + attackY) - Unit.cache.getAnchorY()), Unit.cache.getWidth(), Unit.cache.getHeight()))
            {
                if(attackDir > 0)
                {
                    Unit.cache.drawCurrent(MapScene.worldToScreenX(0 + attackX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(0 + attackY) - Unit.cache.getAnchorY(), 0);
                } else
                {
                    Unit.cache.drawCurrent(MapScene.worldToScreenX(0 + attackX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(0 + attackY) - Unit.cache.getAnchorY(), 2);
                }
                if(pickupIds != null)
                {
                    for(int idx = 0; idx < pickupIds.length; idx++)
                    {
                        if (pickupStates[idx] == 0 &&
                                hitsEnemy(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            markCollected(idx);
                            hero.setFlag(2, false);
                        }
                    }
                }

                if(sprites != null)
                {
                    for(int idx = 0; idx < sprites.length; idx++)
                    {
                        if(sprites[idx] != null && sprites[idx].getType() != 6 && sprites[idx].getType() != 5 &&
                                hitsSprite(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            onSpriteDestroyed(idx);
                            hero.setFlag(2, false);
                        }
                    }

                }
                if(enemyFrames != null)
                {
                    for(int idx = 0; idx < enemyFrames.length; idx++)
                    {
                        if((enemyState[idx] == 1 || enemyState[idx] == 4 || enemyState[idx] == 3 || enemyState[idx] == 5) &&
                                hitsItem(0 + attackX - ((attackDir == 1) ? 30 : 10), 0 + attackY - 10, 40, 40, idx))
                        {
                            clearItemSlot(idx);
                            hero.setFlag(2, false);
                        }
                    }

                }
            }
            if(++frameIndex > 3)
            {
                frameIndex = 0;
            }
            attackX += attackDir * 15;
            if(MapScene.worldToScreenX(attackX) > 250 || MapScene.worldToScreenX(attackX) < -10)
            {
                hero.setFlag(2, false);
            }
        }
        if(hero.hasFlag(3))
        {
            int heroX = hero.posX + hero.offsetX;
            Unit.cache.selectLayer(0xdb + frameIndex);
            if(MapScene.isRectVisible((heroX + attackX) - Unit.cache.getAnchorX(), (0 + attackTargetY + attackY) - Unit.cache.getAnchorY(), Unit.cache.getWidth(), Unit.cache.getHeight()))
            {
                if(attackSpeed > 0)
                {
                    Unit.cache.drawCurrent(MapScene.worldToScreenX(heroX + attackX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(0 + attackTargetY + attackY) - Unit.cache.getAnchorY(), 0);
                } else
                {
                    Unit.cache.drawCurrent(MapScene.worldToScreenX(heroX + attackX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(0 + attackTargetY + attackY) - Unit.cache.getAnchorY(), 2);
                }
                if(pickupIds != null)
                {
                    for(int idx = 0; idx < pickupIds.length; idx++)
                    {
                        if (pickupStates[idx] == 0 &&
                                hitsEnemy(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            markCollected(idx);
                            hero.setFlag(3, false);
                        }
                    }
                }

                if(sprites != null)
                {
                    for(int idx = 0; idx < sprites.length; idx++)
                    {
                        if(sprites[idx] != null && sprites[idx].getType() != 6 && sprites[idx].getType() != 5 &&
                                hitsSprite(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            onSpriteDestroyed(idx);
                        }
                    }

                }
                if(enemyFrames != null)
                {
                    for(int idx = 0; idx < enemyFrames.length; idx++)
                    {
                        if((enemyState[idx] == 1 || enemyState[idx] == 4 || enemyState[idx] == 3 || enemyState[idx] == 5) &&
                                hitsItem(hero.posX + hero.offsetX + attackX - ((attackSpeed > 0) ? 30 : 10), 0 + attackTargetY + attackY - 10, 40, 40, idx))
                        {
                            clearItemSlot(idx);
                        }
                    }

                }
                if(attackStep >= 1 &&
                        Math.abs((heroX + attackX) - (hero.posX + hero.offsetX)) <= 10 &&
                        Math.abs((0 + attackTargetY + attackY) - (hero.posY + hero.offsetY)) <= 20)
                {
                    hero.setFlag(3, false);
                    return;
                }
            }
            if(++frameIndex > 3)
            {
                frameIndex = 0;
            }
            attackX += attackSpeed;
            int attackDirNow = (attackSpeed >= 0) ? 1 : -1;
            int attackXbelow0 = (attackX >= 0) ? 1 : 0;

            if(attackX >= maxSpeed)
            {
                attackSpeed -= 2;
            }
            if(attackX <= -maxSpeed)
            {
                attackSpeed += 2;
            }
            attackTargetY += velocityY;

            int attackXbelow1 = (attackSpeed >= 0) ? 1 : -1;
            if(attackXbelow1 != attackDirNow)
            {
                attackStep++;
                airTime = 0;
                if(Math.abs((hero.posY + hero.offsetY) - attackTargetY) <= 30)
                {
                    attackTargetY = hero.posY + hero.offsetY;
                    velocityY = 0;
                } else if(hero.posY + hero.offsetY > attackTargetY)
                {
                    velocityY = 2;
                } else
                {
                    velocityY = -2;
                }
            }
            if(((attackX >= 0) ? 1 : 0) != attackXbelow0)
            {
                airTime = 0;
            }
            if(attackSpeed > 20)
            {
                attackSpeed = 20;
            }
            if(attackSpeed < -20)
            {
                attackSpeed = -20;
            }
            airTime++;
            if(attackStep >= 6)
            {
                hero.setFlag(3, false);
            }
        }
    }








    private int letterboxTop;
    private int letterboxHeight;
    private boolean showBackdrop;
    private boolean showBoss;
    private boolean showMoon;
    private boolean showHighlight;
    private boolean showCrowd;
    private int photoY;
    private int photoX;
    private int actorX;
    private int actorY;
    private boolean actorFlipped;
    private boolean showSecondCrowd;
    private int balloonX;
    private int balloonY;
    private int textX;
    private boolean flashWhite;
    private boolean showBanner;
    private int subTimer;
    private int sceneFourTimer;
    private int bubbleX;
    private int bubbleY;
    private int sceneFiveBannerX;
    private int sceneFiveBannerY;
    private int shakeCount;
    private int shakeOffset;
    private int dropPhase;
    private int dropX;
    private int dropTimer;
    private boolean dropFlip;
    private boolean showBubble;
    private boolean showSceneFiveBanner;
    private boolean showShake;
    private boolean showDrop;
    private int sceneFivePhase;
    private int sceneFiveTimer;
    private int borderSize;
    private int panelHeightOffset;

    private static void drawLetterbox(Graphics g, int top, int height) {
        g.setColor(0);
        g.fillRect(0, 0, 240, top);
        g.fillRect(0, top + height, 240, 320);
    }

    private void runIntro() {
        switch (phase) {
            case 0:
                letterboxTop = 110;
                letterboxHeight = 0;
                stepTimer = 0;
                ++phase;
                break;
            case 1:
                showText = false;
                ++stepTimer;
                letterboxTop -= 5;
                letterboxHeight += 10;
                if (stepTimer > 9) {
                    stepTimer = 0;
                    ++phase;
                    showText = true;
                    textFrame = 21;
                }
                break;
            case 2:
                ++stepTimer;
                if (stepTimer % 30 == 0 && stepTimer > 0) {
                    ++textFrame;
                }

                if (textFrame > 25) {
                    stepTimer = 0;
                    ++phase;
                    showText = false;
                    int target = 2;
                    requestStage(target, true);
                    sprites[0].posY = 307;
                    hero.posY = 307;
                }
                break;
            default:
                break;
        }

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawLetterbox(GameCanvas.graphics, letterboxTop, letterboxHeight);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(textFrame), 120, 190, 9);
        }
    }

    private static void loadPhotoAsset() {
        try {
            if (GameScreen2.openingResources == null) {
                GameScreen2.openingResources = new BinImageArchive("piantounew", 72, 72);
                GameScreen2.openingResources.closeStream();
            }
        } catch (Exception ex) {
            // ignored
        }
    }


    private void runSceneTwo() {
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawTextBox();
        if (showBackdrop) {
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(37), this.photoX, this.photoY, 33);
        }

        boolean flipped = this.actorFlipped;

        if (showBoss) {
            GameScreen2.openingResources.getImageDefault(15);
            if (flipped) {
                GameCanvas.drawImage(GameScreen2.openingResources.currentImage, this.actorX - GameScreen2.openingResources.currentImage.getWidth() / 2, this.actorY - GameScreen2.openingResources.currentImage.getHeight(), 2);
            } else {
                ImageRenderer.drawRegion(GameScreen2.openingResources.currentImage, this.actorX, this.actorY, 0, 0, GameScreen2.openingResources.currentImage.getWidth(), GameScreen2.openingResources.currentImage.getHeight(), 33);
            }
        }

        if (showMoon) {
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(38), this.balloonX, this.balloonY, 33);
        }

        drawBadge();
        drawBanner();

        if (showCrowd) {
            GameScreen2.openingResources.getImageDefault(23);
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.currentImage, 240, 100, 10);
            if (this.showSecondCrowd) {
                GameScreen2.openingResources.getImageDefault(19 + (this.stepTimer % 2 == 1 ? 1 : 0));
                GameCanvas.graphics.drawImage(GameScreen2.openingResources.currentImage, 120, 100, 10);
            }
        }

        switch (phase) {
            case 0:
                letterboxTop = 110;
                letterboxHeight = 0;
                stepTimer = 0;
                ++phase;
                showBoss = true;
                actorX = -50;
                actorY = 160;
                showCrowd = false;
                ambushA = false;
                ambushC = false;
                showMoon = false;
                showSecondCrowd = false;
                break;
            case 1:
                ++stepTimer;
                if (stepTimer < 10) {
                    letterboxTop -= 5;
                    letterboxHeight += 10;
                }

                if (stepTimer < 15 && stepTimer > 5) {
                    actorX += 24;
                }

                if (stepTimer > 15) {
                    stepTimer = 0;
                    ++phase;
                    showBackdrop = true;
                    photoX = 170;
                }
                break;
            case 2:
                photoX -= 10;
                ++stepTimer;
                if (stepTimer > 9) {
                    stepTimer = 0;
                    ++phase;
                    showText = true;
                    textFrame = 26;
                    textX = 60;
                }
                break;
            case 3:
                ++stepTimer;
                if (stepTimer % 30 == 0 && stepTimer > 0) {
                    ++textFrame;
                }

                if (textFrame > 28) {
                    stepTimer = 0;
                    ++phase;
                    textX = 180;
                }
                break;
            case 4:
                ++stepTimer;
                if (stepTimer > 16) {
                    stepTimer = 0;
                    ++phase;
                    showText = false;
                    ambushA = true;
                    showBackdrop = false;
                    showBoss = false;
                    animCounter = 12;
                    ambushB = false;
                }
                break;
            case 5:
                ++stepTimer;
                if (animCounter > 0) {
                    --animCounter;
                }

                if (stepTimer > 12) {
                    stepTimer = 0;
                    ++phase;
                    showText = true;
                    textFrame = 30;
                    textX = 120;
                    showBackdrop = false;
                    showBoss = false;
                }
                break;
            case 6:
                ++stepTimer;
                ambushB = stepTimer / 2 % 2 == 1;
                if (stepTimer % 30 == 0 && stepTimer > 0) {
                    ++textFrame;
                }

                if (stepTimer > 59) {
                    stepTimer = 0;
                    ++phase;
                    showText = false;
                    ambushA = false;
                    ambushC = true;
                    badgeLevel = 0;
                }
                break;
            case 7:
                ++stepTimer;
                ++badgeLevel;
                if (stepTimer == 10) {
                    showText = true;
                    textFrame = 32;
                }

                if (stepTimer > 40) {
                    stepTimer = 0;
                    ++phase;
                    showText = false;
                    ambushB = false;
                    ambushC = false;
                }
                break;
            case 8:
                ++stepTimer;
                ambushA = stepTimer > 3;
                ambushB = ambushA;
                if (stepTimer == 12) {
                    showText = true;
                    textFrame = 33;
                }

                if (stepTimer > 42) {
                    stepTimer = 0;
                    ++phase;
                    ambushA = false;
                    showCrowd = true;
                }
                break;
            case 9:
                ++stepTimer;
                if (stepTimer > 3) {
                    showSecondCrowd = true;
                }

                if (stepTimer > 26) {
                    stepTimer = 0;
                    ++phase;
                    actorFlipped = true;
                    showSecondCrowd = false;
                    showCrowd = false;
                }
                break;
            case 10:
                ++stepTimer;
                if (stepTimer == 3) {
                    showBackdrop = true;
                    showBoss = true;
                    showText = true;
                    textFrame = 34;
                }

                actorX -= showBoss ? 2 : 0;
                flashWhite = stepTimer == 10;
                if (stepTimer > 15) {
                    stepTimer = 0;
                    ++phase;
                    showText = false;
                    showBackdrop = false;
                    showBoss = false;
                }
                break;
            case 11:
                ++stepTimer;
                if (stepTimer < 7) {
                    flashWhite = stepTimer % 2 == 1;
                }

                ambushC = stepTimer > 7 && stepTimer < 17;
                showMoon = stepTimer >= 17;
                if (stepTimer > 27) {
                    showText = true;
                    textFrame = 35;
                }

                if (stepTimer > 27) {
                    stepTimer = 0;
                    ++phase;
                    ++textFrame;
                }
                break;
            case 12:
                ++stepTimer;
                if (stepTimer > 30) {
                    stepTimer = 0;
                    ++phase;
                    ++textFrame;
                    showMoon = false;
                    int target = 5;
                    requestStage(target, true);
                }
                break;
            default:
                break;
        }

        drawLetterbox(GameCanvas.graphics, letterboxTop, letterboxHeight);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(textFrame), textX, 190, 9);
        }

        if (flashWhite) {
            GameCanvas.graphics.setColor(16777215);
            GameCanvas.graphics.fillRect(0, 0, 240, 320);
        }
    }

    private static void drawTextBox() {
        GameCanvas.graphics.setColor(815);
        GameCanvas.graphics.fillRect(0, 62, 240, 98);
    }

    private void runSceneThree() {
        GameCanvas.fillScreen(0);
        if (!ambushC) {
            drawTextBox();
        }

        if (showBanner) {
            GameScreen2.openingResources.getImageDefault(40);
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.currentImage, 141, 160, 40);
            GameScreen2.openingResources.getImageDefault(16);
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.currentImage, 97, 160, 36);
            if (this.showHighlight) {
                GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(39), 120, 102, 33);
            }
        }

        drawBadge();
        switch (sceneThreePhase) {
            case 0:
                subTimer = 0;
                showText = false;
                letterboxTop = 110;
                letterboxHeight = 0;
                stepTimer = 0;
                showBanner = true;
                showHighlight = false;
                ++sceneThreePhase;
                photoX = 90;
                ambushC = false;
                break;
            case 1:
                ++subTimer;
                if (subTimer < 10) {
                    letterboxTop -= 5;
                    letterboxHeight += 10;
                } else {
                    subTimer = 0;
                    ++sceneThreePhase;
                    showText = true;
                    textFrame = 37;
                }
                break;
            case 2:
                ++subTimer;
                if (subTimer > 0 && subTimer % 30 == 0) {
                    ++textFrame;
                }

                showHighlight = textFrame > 40;
                if (textFrame > 53) {
                    subTimer = 0;
                    ++sceneThreePhase;
                    showText = false;
                    letterboxTop = 110;
                    letterboxHeight = 0;
                    showBanner = false;
                    showHighlight = false;
                    ambushC = true;
                    badgeLevel = 3;
                }
                break;
            case 3:
                ++subTimer;
                if (subTimer > 4) {
                    letterboxTop -= 5;
                    letterboxHeight += 10;
                }

                if (subTimer > 14) {
                    subTimer = 0;
                    ++sceneThreePhase;
                    showText = true;
                    textFrame = 54;
                }
                break;
            case 4:
                ++subTimer;
                if (subTimer > 30) {
                    subTimer = 0;
                    ++sceneThreePhase;
                    textFrame = 55;
                    badgeLevel = 1;
                }
                break;
            case 5:
                ++subTimer;
                if (subTimer > 20) {
                    selectStage(11);
                }
                break;
            default:
                break;
        }

        drawLetterbox(GameCanvas.graphics, letterboxTop, letterboxHeight);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(textFrame), textX, 190, 9);
        }
    }

    private void runSceneFour() {
        switch (bossTimer) {
            case 0:
                sceneFourTimer = 0;
                ++bossTimer;
                letterboxTop = 110;
                letterboxHeight = 0;
                showText = false;
                break;
            case 1:
                ++sceneFourTimer;
                letterboxTop -= 5;
                letterboxHeight += 10;
                if (sceneFourTimer > 9) {
                    sceneFourTimer = 0;
                    ++bossTimer;
                    showText = true;
                    textFrame = 56;
                }
                break;
            case 2:
                ++sceneFourTimer;
                if (sceneFourTimer == 30) {
                    textFrame = 57;
                }

                if (sceneFourTimer > 60) {
                    int target = 2;
                    requestStage(target, true);
                    hero.posY = 348;
                }
                break;
            default:
                break;
        }

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawLetterbox(GameCanvas.graphics, letterboxTop, letterboxHeight);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(textFrame), 120, 190, 9);
        }
    }

    private void runSceneFive() {
        GameCanvas.fillScreen(0);
        if (!ambushC && !showShake && !showDrop) {
            drawTextBox();
        }

        if (showSceneFiveBanner) {
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(41), this.sceneFiveBannerX, this.sceneFiveBannerY, 33);
        }

        if (showBubble) {
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(64), this.bubbleX, this.bubbleY, 33);
        }

        if (showShake) {
            GameScreen2.openingResources.getImageDefault(50);
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(50), 120, 107, 3);
            GameScreen2.openingResources.getImageDefault(51);
            GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(51), this.shakeCount >= 5 ? 120 : 120 - this.shakeOffset + 40, 107, 3);
            if (this.shakeCount < 5) {
                this.shakeOffset += 2;
            }
        }

        if (showDrop) {
            this.dropFlip = !this.dropFlip;
            if (this.dropPhase <= 1) {
                GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(67 + (this.dropFlip ? 2 : 0)), this.dropX, 140, 33);
                GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(68 + (this.dropFlip ? 2 : 0)), 240 - this.dropX, 140, 33);
            } else {
                GameCanvas.graphics.drawImage(GameScreen2.openingResources.getImageDefault(71), 120, 156, 40);
                GameCanvas.drawImage(GameScreen2.openingResources.getImageDefault(71), 120, 140 - GameScreen2.openingResources.currentImage.getHeight() + 16, 2);
            }

            switch (this.dropPhase) {
                case 0:
                    if (this.dropTimer > 40) {
                        ++this.dropPhase;
                        this.dropTimer = 0;
                    }
                    break;
                case 1:
                    this.dropX += 7;
                    if (this.dropX > 120) {
                        this.dropX = 120;
                        ++this.dropPhase;
                        this.dropTimer = 0;
                    }
                    break;
                case 2:
                    if (this.dropTimer > 20) {
                        this.showDrop = false;
                    }
                    break;
                default:
                    break;
            }

            ++this.dropTimer;
        }

        drawBadge();
        switch (sceneFivePhase) {
            case 0:
                sceneFiveTimer = 0;
                ++sceneFivePhase;
                bubbleX = 0;
                sceneFiveBannerX = 240;
                letterboxTop = 110;
                letterboxHeight = 0;
                showText = false;
                ambushC = false;
                showBubble = false;
                showSceneFiveBanner = false;
                showDrop = false;
                showShake = false;
                break;
            case 1:
                ++sceneFiveTimer;
                letterboxTop -= 5;
                letterboxHeight += 10;
                if (sceneFiveTimer > 9) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    showBubble = true;
                    showSceneFiveBanner = true;
                }
                break;
            case 2:
                ++sceneFiveTimer;
                bubbleX += 6;
                sceneFiveBannerX -= 6;
                if (sceneFiveTimer > 9) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    showText = true;
                    textFrame = 58;
                }
                break;
            case 3:
                ++sceneFiveTimer;
                if (sceneFiveTimer > 0 && sceneFiveTimer % 30 == 0) {
                    ++textFrame;
                }

                if (textFrame > 67) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    showText = false;
                    showBubble = false;
                    showSceneFiveBanner = false;
                    showShake = true;
                    shakeCount = 0;
                    shakeOffset = 0;
                }
                break;
            case 4:
                ++sceneFiveTimer;
                shakeCount += sceneFiveTimer % 4 == 0 ? 1 : 0;
                if (shakeCount > 3) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    ambushC = true;
                    badgeLevel = 3;
                    letterboxTop = 110;
                    letterboxHeight = 0;
                    showShake = false;
                }
                break;
            case 5:
                ++sceneFiveTimer;
                if (sceneFiveTimer < 10) {
                    letterboxTop -= 5;
                    letterboxHeight += 10;
                } else {
                    showText = true;
                    textFrame = 68;
                }

                if (sceneFiveTimer > 40) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    showShake = true;
                    ambushC = false;
                    showText = false;
                }
                break;
            case 6:
                ++sceneFiveTimer;
                shakeCount += sceneFiveTimer % 4 == 0 ? shakeCount <= 4 ? 1 : 0 : 0;
                if (shakeCount > 4 && sceneFiveTimer > 60) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    showShake = false;
                    ambushC = true;
                    letterboxTop = 110;
                    letterboxHeight = 0;
                }
                break;
            case 7:
                ++sceneFiveTimer;
                if (sceneFiveTimer < 10) {
                    letterboxTop -= 5;
                    letterboxHeight += 10;
                    break;
                }

                showText = true;
                textFrame = 69;
                ++sceneFivePhase;
                sceneFiveTimer = 0;
                break;
            case 8:
                ++sceneFiveTimer;
                if (sceneFiveTimer % 30 == 0 && sceneFiveTimer > 0) {
                    ++textFrame;
                }

                if (sceneFiveTimer > 59) {
                    ++sceneFivePhase;
                    sceneFiveTimer = 0;
                    ambushC = false;
                    showText = false;
                    showDrop = true;
                    dropX = 60;
                    dropPhase = 0;
                    dropTimer = 0;
                }
                break;
            case 9:
                if (!showDrop) {
                    selectStage(22);
                }
                break;
            default:
                break;
        }

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawLetterbox(GameCanvas.graphics, letterboxTop, letterboxHeight);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(textFrame), 120, 190, 9);
        }
    }

    private void drawIdolScene(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, borderSize);
        graphics.fillRect(0, 320 - borderSize, 240, borderSize);
        borderSize += 10;
        if (borderSize > 60) {
            borderSize = 60;
        }

        if (borderSize != 60) {
            return;
        }

        graphics.setColor(16777215);
        if (endingTimer / 2 == 0 && endingTimer % 2 == 0) {
            showText("\u90aa\u795e\u50cf", 1);
        }

        if (endingTimer / 2 < 20) {
            drawText(120, 14, 17);
        }

        if (endingTimer / 2 == 20 && endingTimer % 2 == 0) {
            showText("\u4e0d\u80fd\u8ba9\u9a6c\u5c14\u65af\u5f97\u5230\uff01", 1);
        }

        if (endingTimer / 2 >= 20) {
            graphics.setColor(16777215);
            graphics.drawString("\u90aa\u795e\u50cf", 120, 14, 17);
            drawText(120, 37, 17);
        }

        ++endingTimer;
        if (endingTimer / 2 >= 40) {
            MapScene.cutsceneStep = true;
            int target = 2;
            requestStage(target, true);
        }
    }

    public final void selectStage(int stageId) {
        if (stageId >= 1 && stageId <= 22) {
            int index;
            int packed;
            // low 16 bits: chapter, high 16 bits: sub-stage within the chapter
            switch ((index = stageId - 1) + 1) {
                case 1:
                case 2:
                case 3:
                    packed = 0 + (index + 1 - 1 << 16);
                    break;
                case 4:
                case 5:
                case 6:
                    packed = 1 + (index + 1 - 4 << 16);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                    packed = 2 + (index + 1 - 7 << 16);
                    break;
                case 11:
                case 12:
                case 13:
                    packed = 3 + (index + 1 - 11 << 16);
                    break;
                case 14:
                case 15:
                case 16:
                    packed = 4 + (index + 1 - 14 << 16);
                    break;
                case 17:
                case 18:
                case 19:
                    packed = 5 + (index + 1 - 17 << 16);
                    break;
                case 20:
                    packed = 6;
                    break;
                case 21:
                    packed = 7;
                    break;
                case 22:
                    packed = 8;
                    break;
                default:
                    packed = 0;
                    break;
            }

            int code = packed;
            setChapter(code & 0xffff, code >> 16 & 0xffff);
            resetState(2);
            setMode(0);
        } else {
            switch (stageId) {
                case 23:
                    {
                        int target = 7;
                        requestStage(target, true);
                        break;
                    }
                default:
                    break;
            }
        }

        stage = 10;
    }

    private int hitBoxAt(int index) {
        return hitBoxes[index];
    }

    private void drawCornerIcon(Graphics graphics, boolean selected) {
        GameScreen2.smallResources.getImageDefault(42);
        graphics.drawImage(GameScreen2.smallResources.currentImage, 2, 318 - panelHeightOffset, 36);
    }

    private static void resetClock() {
        elapsedMillis = 0L;
        clockRunning = true;
        elapsedTime = System.currentTimeMillis();
    }

    public static void pauseClock() {
        if (!clockRunning) {
            elapsedMillis += System.currentTimeMillis() - elapsedTime;
            System.currentTimeMillis();
            GameScreen2.startTime = 0L;
            clockRunning = true;
        }
    }

    public static void resumeClock() {
        if (clockRunning) {
            clockRunning = false;
            elapsedTime = System.currentTimeMillis();
        }
    }

    public static void startSessionTimer() {
        timerPaused = false;
        elapsedMs = 0L;
        lastTimerMs = System.currentTimeMillis();
        hero.setFlag(0, true);
    }

    public static void pauseSessionTimer() {
        timerPaused = true;
        elapsedMs += System.currentTimeMillis() - lastTimerMs;
    }

    public static void resumeSessionTimer() {
        lastTimerMs = System.currentTimeMillis();
        timerPaused = false;
    }

    public final void handleRestart(int choice) {
        GameScreen2.bossPending = false;
        bossHits = 0;
        switch (choice) {
            case 0:
                if (chapter == 6) {
                    setChapter(2, 0);
                    return;
                }

                if (chapter != 7 && chapter != 8) {
                    setChapter(chapter, 0);
                    return;
                }

                setChapter(5, 0);
                return;
            case 1:
                bossHits = 0;
                GameScreen2.bossPending = true;
                setChapter(1, 2);
                return;
            case 2:
                if (chapter == 6) {
                    setChapter(2, 0);
                    return;
                }

                if (chapter != 7 && chapter != 8) {
                    setChapter(chapter, 0);
                    return;
                }

                setChapter(5, 0);
                return;
            case 3:
                setChapter(chapter, currentSubStage);
                break;
            default:
                break;
        }
    }

    public final void resetState(int mode) {
        if (hero != null) {
            hero.setFlag(3, false);
            hero.setFlag(0, false);
            hero.setFlag(2, false);
            hero.setFlag(4, false);
            hero.setFlag(1, false);
        }

        gameOver = false;
        bossHits = 0;
        GameCanvas.keysDown = 0;
        choiceTimer = 0;
        switch (mode) {
            case 0:
                killCount = 3;
                lives = 10;
                energy = 0;
                hintStep = -1;
                if (GameScreen2.bossPending) {
                    killCount = 1;
                }

                currentScore = 0;
                if (chapter != 9) {
                    resetClock();
                    return;
                }
                break;
            case 1:
                lives = 10;
                energy /= 2;
                hintStep = -1;
                return;
            case 2:
                pauseClock();
                if (hero != null) {
                    hero.setFlag(3, false);
                    hero.setFlag(0, false);
                    hero.setFlag(2, false);
                    hero.setFlag(4, false);
                    hero.setFlag(1, false);
                }

                bossHits = 0;
                GameCanvas.keysDown = 0;
                if (currentSubStage == 0 && chapter <= 5) {
                    lives = 10;
                    energy = 0;
                    hintStep = -1;
                }
                break;
            default:
                break;
        }
    }

    private void takeDamage(int amount) {
        --lives;
        if (lives <= 0) {
            loseLife();
        }
    }

    private void loseLife() {
        if (chapter != 9) {
            --killCount;
        }

        if (killCount <= 0) {
            if (!GameScreen2.bossPending) {
                setChapter(chapter, 0);
            }

            int target = 8;
            requestStage(target, true);
            return;
        }

        handleRestart(3);
        resetState(1);
        setMode(1);
    }

	private int spawnCooldown = 0;
	private boolean busy = false;
	private static int reservedSlots = 0;
	private static boolean inProgress;
	public static boolean enabled;
	public int[] slotData;
	public int[] slotFlags;
	public int[] slotTimes;
	public static boolean freeze;
	public static int tick;
	public int unitCount;

	// spawnable map objects collected by loadSlots()
	private int[] objectTypes;
	private int[] objectX;
	private int[] objectY;
	private int[] objectParams;
	private int[] objectStates;
	private boolean[] objectUsed;
	private boolean[] objectDone;

	private int[] sourceSlot;   // index into the object list a unit came from, -1 if none


	private int[] spawnKinds;
	private int[] spawnPointX;
	private int[] spawnPointY;
	private int[] altSpawnPointX;
	private int[] altSpawnPointY;

	/** Whether the hero is in a state in which enemies may attack it. */
	public final boolean isPlayerActive() {
		switch (hero.getType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 13:
				return true;
			case 5:
				if (!inProgress) {
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	/** Allocates the unit slots on first use and clears all of them. */
	public final void resetSlots()
	{
		if (sprites == null)
		{
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorXs = new int[10];
			actorYs = new int[10];
			actorDirs = new int[10];
			actorFrames = new int[10];
			actorStates = new int[10];
			enemySpeed = new int[10];
		}

		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = null;
			sourceSlot[i] = -1;
			idleTicks[i] = 0;
			attackTicks[i] = 0;
			patrolTicks[i] = 0;
			actorXs[i] = 0;
			actorYs[i] = 0;
			actorDirs[i] = 0;
			actorFrames[i] = 0;
			actorStates[i] = 0;
		}

		if (enemyState == null)
			allocateArrays();

		for (int i = 0; i < enemyFrames.length; i++)
		{
			enemyType[i] = 0;
			enemyX[i] = 0;
			enemyY[i] = 0;
			enemyDir[i] = 0;
			enemyFrames[i] = 0;
			enemyState[i] = 0;
			enemyVy[i] = 0;
		}
	}

	private void allocateArrays()
	{
		enemyType     = new int[10];
		enemyX      = new int[10];
		enemyY      = new int[10];
		enemyDir          = new int[10];
		enemyFrames          = new int[10];
		enemyState     = new int[10];
		enemyVy  = new int[10];
		enemyHomeX        = new int[10];
		enemyRadius  = new int[10];
		enemyAngle       = new int[10];
		hitH       = new int[10];
		hitW   = new int[10];
		hitY  = new int[10];
		hitX = new int[10];
		enemySpeed  = new int[10];
	}

	/** Collects the spawnable objects of the current map. */
	public final void loadSlots()
	{
		final int[] flags = this.camera.map.attributeLayer.getTileCodes();

		int count = 0;

		// entries with bit 15 set are skipped
		for (int s = 0; s < flags.length; s++)
		{
			if ((flags[s] >> 15 & 1) != 1 && this.camera.map.attributeLayer.tileActive[s] && this.camera.map.attributeLayer.getTileSets()[s] == 3)
				count++;
		}

		allocateArrays();

		objectTypes = new int[count];
		objectX = new int[count];
		objectY = new int[count];
		objectUsed = new boolean[count];
		objectDone = new boolean[count];
		objectParams = new int[count];
		objectStates = new int[count];

		int p = 0;
		for (int s = 0; s < flags.length; s++)
		{
			if ((flags[s] >> 15 & 1) != 1 && this.camera.map.attributeLayer.tileActive[s] && this.camera.map.attributeLayer.getTileSets()[s] == 3)
			{
				objectTypes[p] = this.camera.map.attributeLayer.tileKinds[s];
				objectParams[p] = this.camera.map.attributeLayer.tileKindArgs[s];
				objectX[p] = this.camera.map.attributeLayer.getOffsetX()[s];
				objectY[p] = this.camera.map.attributeLayer.getOffsetY()[s];
				objectUsed[p] = false;
				objectDone[p] = false;
				objectStates[p] = 0;
				p++;
			}
		}
	}

	/** Sets the collision size of a unit according to its kind. */
	private void setUnitSize(int slot) {
		switch (sprites[slot].kind) {
			case 2:
			case 15:
			case 16:
			case 17:
				sprites[slot].setSize(44, 72);
				return;
			case 3:
				sprites[slot].setSize(60, 78);
				return;
			case 4:
				sprites[slot].setSize(50, 74);
				return;
			case 5:
				sprites[slot].setSize(70, 70);
				return;
			case 6:
				sprites[slot].setSize(50, 70);
				return;
			case 7:
				sprites[slot].setSize(50, 70);
				break;
			case 8:
				sprites[slot].setSize(50, 70);
				return;
			case 9:
				sprites[slot].setSize(44, 72);
				return;
			case 10:
				sprites[slot].setSize(50, 70);
				return;
			case 11:
				sprites[slot].setSize(56, 68);
				return;
			case 12:
			case 21:
				sprites[slot].setSize(80, 80);
				return;
			case 13:
				sprites[slot].setSize(50, 100);
				return;
			case 14:
				sprites[slot].setSize(70, 80);
				return;
			case 18:
				sprites[slot].setSize(50, 71);
				return;
			case 19:
				sprites[slot].setSize(45, 35);
				return;
			case 20:
			case 25:
				sprites[slot].setSize(60, 70);
				return;
			case 22:
				sprites[slot].setSize(50, 70);
				return;
			case 23:
				sprites[slot].setSize(60, 90);
				return;
			case 24:
				sprites[slot].setSize(70, 100);
				return;
			default:
				break;
		}
	}

	/** Spawns a random unit at one of the spawn points if there is room. */
	private void spawnRandom(int waveMode) {
		if (sprites == null) {
			loadSlots();
			resetSlots();
		}
		if (waveMode == 10) {
			int alive = 0;
			for (int s = 0; s < sprites.length; s++) {
				if (sprites[s] != null) {
					alive++;
				}
			}
			if (alive + reservedSlots >= 10) {
				return;
			}
			if (alive < 3) {
				int point;
				if ((point = GameCanvas.randomInRange(0, 3)) <= 1) {
					spawn(8, chapter == 4 ? altSpawnPointX[point] : spawnPointX[point], chapter == 4 ? altSpawnPointY[point] : spawnPointY[point], point == 0 ? 0 : 1);
					return;
				}
				spawn(GameCanvas.randomInRange(0, 1) == 0 ? 7 : 6, chapter == 4 ? altSpawnPointX[point] : spawnPointX[point], chapter == 4 ? altSpawnPointY[point] : spawnPointY[point], point == 2 ? 0 : 1);
			}
			return;
		}
		int alive = 0;
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] != null) {
				alive++;
			}
		}
		if (alive < 4) {
			int point;
			if ((point = GameCanvas.randomInRange(0, 3)) <= 1) {
				spawn(8, spawnPointX[point], spawnPointY[point], point == 0 ? 0 : 1);
				return;
			}
			spawn(spawnKinds[GameCanvas.randomInRange(0, spawnKinds.length - 1)], spawnPointX[point], spawnPointY[point], point == 2 ? 0 : 1);
		}
	}

	/** Places a unit of the given kind in slot 0. */
	public final void placeFirst(int kind, int facing, int x, int y) {
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorXs = new int[10];
			actorYs = new int[10];
			actorDirs = new int[10];
			actorFrames = new int[10];
			actorStates = new int[10];
		}
		sprites[0] = UnitFactory.create(kind);
		sprites[0].posX = x;
		sprites[0].posY = y;
		idleTicks[0] = 0;
		attackTicks[0] = 1;
		patrolTicks[0] = 0;
		setUnitSize(0);
		switch (sprites[0].kind) {
			case 22:
			case 24:
				sprites[0].setAction(2, facing);
				break;
			case 23:
				sprites[0].setAction(13, facing);
				break;
			default:
				sprites[0].setAction(1, facing);
				break;
		}
		switch (sprites[0].kind) {
			case 13:
				sprites[0].maxStep = 10;
				return;
			case 24:
				return;
			default:
				sprites[0].maxStep = 10;
				return;
		}
	}

	/** Puts a unit of the given kind into the first free slot. */
	public final void spawn(int kind, int x, int y, int facing) {
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorXs = new int[10];
			actorYs = new int[10];
			actorDirs = new int[10];
			actorFrames = new int[10];
			actorStates = new int[10];
		}
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] == null) {
				sprites[s] = UnitFactory.create(kind);
				sprites[s].posX = x;
				sprites[s].posY = y;
				idleTicks[s] = 0;
				attackTicks[s] = 0;
				patrolTicks[s] = 0;
				setUnitSize(s);
				switch (sprites[s].kind) {
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 21:
						sprites[s].setAction(1, facing);
						return;
					case 10:
					case 13:
					case 14:
					case 20:
					case 22:
					case 25:
					case 26:
						sprites[s].setAction(2, facing);
						return;
					case 23:
						sprites[s].setAction(13, facing);
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	/** Spawns the unit described by map object {@code index} into the first free slot. */
	private void spawnFromObject(int index, int facing) {
		spawnCooldown = 20;
		if (sprites == null) {
			sprites = new Unit[10];
			sourceSlot = new int[10];
			idleTicks = new int[10];
			attackTicks = new int[10];
			patrolTicks = new int[10];
			actorXs = new int[10];
			actorYs = new int[10];
			actorDirs = new int[10];
			actorFrames = new int[10];
			actorStates = new int[10];
		}
		for (int s = 0; s < sprites.length; s++) {
			if (sprites[s] == null) {
				sprites[s] = UnitFactory.create(objectTypes[index] - 20);
				sprites[s].posX = objectX[index];
				sprites[s].posY = objectY[index];
				sourceSlot[s] = index;
				idleTicks[s] = 0;
				attackTicks[s] = 0;
				patrolTicks[s] = 0;
				setUnitSize(s);
				switch (sprites[s].kind) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 15:
					case 16:
					case 17:
					case 19:
					case 21:
						sprites[s].setAction(1, facing);
						return;
					case 10:
					case 13:
					case 14:
					case 18:
					case 20:
					case 22:
					case 25:
					case 26:
						sprites[s].setAction(2, facing);
						return;
					case 23:
						sprites[s].setAction(13, facing);
						break;
					default:
						break;
				}
				return;
			}
		}
	}

	/** Whether the unit faces the hero and the hero is within its reach. */
	private boolean canSeeHero(int slot) {
		if (isPlayerActive()) {
			int range = 0;
			switch (sprites[slot].kind) {
				case 2:
				case 9:
					range = 40;
					break;
				case 3:
				case 7:
				case 8:
				case 11:
					range = 200;
					break;
				case 4:
					range = 60;
					break;
				case 6:
					range = 60;
					break;
				case 13:
					range = 180;
					break;
				case 14:
					range = 100;
					break;
				case 15:
					range = 40;
					break;
				case 16:
				case 17:
				case 19:
					range = 100;
					break;
				case 18:
					range = 150;
					break;
				case 22:
					range = 200;
					break;
				case 23:
					range = 150;
					break;
				default:
					break;
			}
			if (sprites[slot].level == 1 && sprites[slot].posX - hero.posX <= range && sprites[slot].posX - hero.posX >= 0) {
				if (sprites[slot].kind == 23) {
					return true;
				}
				if (Math.abs(sprites[slot].posY - hero.posY) <= 20) {
					return true;
				}
			}
			if (sprites[slot].level == 0 && sprites[slot].posX - hero.posX >= -range && sprites[slot].posX - hero.posX < 0) {
				if (sprites[slot].kind == 23) {
					return true;
				}
				if (Math.abs(sprites[slot].posY - hero.posY) <= 20) {
					return true;
				}
			}
		}
		return false;
	}

	/** Horizontal attack reach of the unit in the given slot. */
	private int attackRange(int slot) {
		int range = 0;
		switch (sprites[slot].kind) {
			case 2:
			case 9:
			case 16:
			case 17:
			case 19:
				range = 40;
				break;
			case 3:
			case 7:
			case 8:
			case 11:
				range = 200;
				break;
			case 4:
				range = 60;
				break;
			case 6:
				range = 60;
				break;
			case 13:
				range = 180;
				break;
			case 14:
				range = 100;
				break;
			case 15:
				range = 40;
				break;
			case 18:
				range = 150;
				break;
			case 22:
				range = 200;
				break;
			case 23:
				range = 150;
				break;
			default:
				break;
		}
		return range;
	}

	/** Lets attacking unit kinds strike at the hero once their timer has run. */
	private void updateAttack(int slot) {
		int attacks;
		switch (sprites[slot].kind) {
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 22:
			case 23:
			case 24:
				attacks = 1;
				break;
			default:
				attacks = 0;
				break;
		}
		if (attacks == 0) {
			return;
		}
		if (!isPlayerActive()) {
			return;
		}
		patrolTicks[slot]++;
		if (Math.abs(sprites[slot].posY - hero.posY) > 20) {
			return;
		}
		if (patrolTicks[slot] < 10) {
			return;
		}
		if (sprites[slot].posX < hero.posX && sprites[slot].level == 1 && hero.posX - sprites[slot].posX <= attackRange(slot)) {
			sprites[slot].setAction(2, 0);
			patrolTicks[slot] = 0;
		}
		if (sprites[slot].posX > hero.posX && sprites[slot].level == 0 && hero.posX - sprites[slot].posX >= -attackRange(slot)) {
			sprites[slot].setAction(2, 1);
			patrolTicks[slot] = 0;
		}
	}
	public boolean started = false;
	public boolean ended = false;
	private boolean godMode = false;
	private int TASK = 0;
	private int LIFE = 0;
	public int state = 0;
	public static int stageNumber = 0;
	public static int areaNumber = 0;
	public static boolean demoMode;
	public int[] itemCounts;
	public int[] upgradeLevels;
	public int enemyCount;
	//Tất cả các đối tượng
	public int[] spawnTimers;
	private boolean burstActive;
	private int burstTicks;

	private void updateSprite(int index) {
        this.sprites[index].tick();
        if(this.sprites[index].getType()!=5&&this.sprites[index].getType()!=6) {
        	if(idleTicks[index]>=50) {
        		if(this.sprites[index].posX + this.sprites[index].width<=MapScene.cameraX-240||
        		this.sprites[index].posX + this.sprites[index].width<=camera.boundLeft||
        		this.sprites[index].posX - this.sprites[index].width>=MapScene.cameraX+480||
        		this.sprites[index].posX - this.sprites[index].width>=camera.boundRight)
        		this.sprites[index].setAction(6,sprites[index].getLevel());
        	}
        	this.idleTicks[index]++;
        	if(this.sprites[index].posY - this.sprites[index].height>=MapScene.cameraY+320) {
        		this.sprites[index].setAction(6,sprites[index].getLevel());
        	}
        	
        	
        }
        
        if (this.sprites[index].getType() == 6) {
        	 this.sprites[index] = null;
        	 // trong các cảnh đặc biệt ô xuất hiện không được giải phóng
        	 if(GameScreen2.bossPending||MapScene.cutsceneActive||MapScene.introPlayed||MapScene.boss22Fight||MapScene.boss23Fight||MapScene.boss24Fight)
        	 {}
        	 else objectUsed[sourceSlot[index]] = false;
        	 
        	 idleTicks[index]=0;
        	 attackTicks[index]=0;
        	 patrolTicks[index]=0;
        	 return;
         }
        if(!soundOn||(this.sprites[index].getType()==5||this.sprites[index].getType()==6||this.sprites[index].getType()==3))
        switch (this.sprites[index].kind) {//trí tuệ
            case 2:
            case 6:
            case 7:
            case 9:
            case 15:
            case 16:
            case 17:
            case 19:{
            	int step = 3;
            	if(this.sprites[index].kind == 6)
            		step = 6;
            	if(this.sprites[index].kind == 7)
            		step = 8;
            	switch (this.sprites[index].getType()) {
            	case 1:
            		updateAttack(index);
            	if(camera.moveEnemyX(this.sprites[index].level, index, step, false)){
            		if(this.canSeeHero(index) || (this.sprites[index].kind == 7 && GameCanvas.randomInRange(0, 100) > 95)){
            			if (attackTicks[index] == 0)
            				switch(this.sprites[index].kind) {
            				case 16:
            					this.sprites[index].setAction(10,this.sprites[index].level);
            					actorXs[index] = -16;
            					break;
            				case 17:
							case 19:
            					this.sprites[index].setAction(10,this.sprites[index].level);
								actorXs[index] = this.sprites[index].kind == 19 ? -14 : -12 ;
            					break;
            				default:
            					this.sprites[index].setAction(4,this.sprites[index].level);
            					break;
            				}
            			else {//dí nè
            				this.sprites[index].posX += this.sprites[index].level == 1 ? -step : step;
            			}
            			attackTicks[index]++;
                          if(attackTicks[index] > this.getItemReward(index)) attackTicks[index]=0;
                          return;
            		}
            		this.sprites[index].posX += this.sprites[index].level == 1 ? -step : step;
            	}
            	else
            	{
            		this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
            	}
            	break;
            	case 3:
            		if(!camera.enemyClimbStep(this.sprites[index].level,index))
        			{
            			this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
        			}
            		actorXs[index]+=2;
            		if (actorXs[index] > 20) actorXs[index] = 20;
            		if (!camera.tryEnemyDrop(this.sprites[index].level,index)) {
            			this.sprites[index].posY += actorXs[index];
                        actorXs[index] += 2;
                        if (actorXs[index] > 20) actorXs[index] = 20;
            		}
            		else {this.sprites[index].setAction(11,this.sprites[index].level);}
                	if(actorXs[index] > 10) {actorXs[index] = 10; break;}
            		break;
            	case 4://tấn công
            		if (this.sprites[index].kind == 7){
                		if (this.sprites[index].getTimer() == 1) {
                			spawnEnemy(0,this.sprites[index].posX + (this.sprites[index].level == 1?-20:20),this.sprites[index].posY - this.sprites[index].getHeight()/2,this.sprites[index].level,0);//tạo đối tượng mới
                		}
                    }
            		break;
            	case 10:
            		
            			int xiaoyingVelGain = (this.sprites[index].kind == 17) ? 2 : 5;
                        if (this.sprites[index].timer > xiaoyingVelGain) {
                        	if(!camera.enemyClimbStep(this.sprites[index].level,index))
                			{
                    			this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
                			}
                        	actorXs[index]+=2;
                    		if (actorXs[index] > 20) actorXs[index] = 20;
                    		if (actorXs[index] >= 0) {actorXs[index] = 0;
                    			this.sprites[index].setAction(12,this.sprites[index].level);
                                this.sprites[index].timer = 0;
                    		}
                    		this.sprites[index].posY += actorXs[index];
                        }
            		break;
            	case 12:
            		switch (this.sprites[index].kind) {
            		case 17:
            			if(!camera.enemyClimbStep(this.sprites[index].level,index))
            			{
                			this.sprites[index].posX += this.sprites[index].level == 1 ? -6 : 6;
            			}
            			break;
            		}
                	break;
            }
            break;
            }
            case 3:
            case 11:
            case 18:
            	switch (this.sprites[index].getType()) {
            	case 1:
            		if(!this.isPlayerActive()) {
            			if(camera.moveEnemyX(this.sprites[index].level, index, 3, true)) {
            				 this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
            			}else
            				{ this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
            				}
            		} 
            		else {
                    	if(MapScene.worldToScreenX(this.sprites[index].posX) >= 20 
                    			&&
                    			MapScene.worldToScreenX(this.sprites[index].posX) < 220
                    			&&
                    		Math.abs(this.sprites[index].posY - GameScreen.hero.posY) <= 20) {
                            this.sprites[index].setAction(2,this.sprites[index].getLevel());
                        } 
                    	
                    	
                    	else {
                    		
                            if (this.sprites[index].posX - GameScreen.hero.posX > 100 && this.sprites[index].level == 0 && patrolTicks[index] >= 10) {
                            	patrolTicks[index] = 0;
                            	this.sprites[index].setAction(1,1);
                            }
                            if (this.sprites[index].posX - GameScreen.hero.posX < -100 && this.sprites[index].level == 1 && patrolTicks[index] >= 10) {
                            	patrolTicks[index] = 0;
                            	this.sprites[index].setAction(1,0);
                            }
                            if(camera.moveEnemyX(this.sprites[index].level, index, 3, true)){
               			 		this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
               		 		}
                            else if(Math.abs(this.sprites[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.sprites[index].posX,this.sprites[index].posY,this.sprites[index].level))
                            {
                            	this.sprites[index].posX += this.sprites[index].level == 1 ? -20 : 20;
                            	this.sprites[index].setAction(3,this.sprites[index].level);
                            }
                            else if(patrolTicks[index] >= 10){
                            	patrolTicks[index] = 0;
    	               		 	this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
    	               		 }
                            patrolTicks[index]++;
                    	}
                    }
            		break;
            	case 2:
            		if(this.isPlayerActive()) {
            			if(Math.abs(this.sprites[index].posY - GameScreen.hero.posY) <= 20 
            					&& MapScene.worldToScreenX(this.sprites[index].posX) >= 20
                    			&&
                    			MapScene.worldToScreenX(this.sprites[index].posX) < 220) {
            				if(this.canSeeHero(index)) {
            					if (attackTicks[index] == 0)
            						this.sprites[index].setAction(4,this.sprites[index].level);
            					
            					attackTicks[index]++;
            					if(attackTicks[index] > 20) { attackTicks[index] = 0;  break;}
            					return;
          				   
          				   }
            				else if(this.sprites[index].level == 1 && GameScreen.hero.posX > this.sprites[index].posX)
            					this.sprites[index].setAction(2,0);
            				else if(this.sprites[index].level == 0 && GameScreen.hero.posX < this.sprites[index].posX)
            					this.sprites[index].setAction(2,1);
            				}
            			else {
            				this.sprites[index].setAction(1, this.sprites[index].getLevel());
            				break;
            			}
            		}
            		else {
            			this.sprites[index].setAction(1, this.sprites[index].getLevel());
            				return;
            			}
            		
            		break;
            		
            	case 4://tấn công
            		if (this.sprites[index].kind == 18)
	        		{
            				if (this.sprites[index].timer == 2) {
            					spawnEnemy(5,this.sprites[index].posX + (this.sprites[index].level == 1?-20:20),this.sprites[index].posY - this.sprites[index].getHeight()/2,this.sprites[index].level,0);
	        			}
            				if (this.sprites[index].timer > 2){
            					if (this.actorDirs[0]== 0){
            						this.sprites[index].setAction(2,this.sprites[index].level);
            						break;
            					}
	                }
	        		}
            		else
            		if (this.sprites[index].timer == 2) {
            			spawnEnemy(this.sprites[index].kind == 3?1:this.sprites[index].kind == 11?4:0
            					,this.sprites[index].posX + (this.sprites[index].kind==3?28:this.sprites[index].kind==11?50:0) * (this.sprites[index].level == 0?1:-1)
            					,this.sprites[index].posY - (this.sprites[index].kind==3?47:this.sprites[index].kind==11?40:0)
            					
            					,this.sprites[index].level,0);//tạo đối tượng mới
            		}
            		break;
            	case 3:
            		if(camera.tryEnemyDrop(this.sprites[index].level,index))
            			this.sprites[index].setAction(1,this.sprites[index].level);
            		else {
            			this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
                        this.sprites[index].posY += 15;
            		}
            		break;
            	
            	}
            		break;
            case 4:
            	switch (this.sprites[index].getType()) {
            	case 1:
            		if(!this.isPlayerActive()) {
            			if(camera.moveEnemyX(this.sprites[index].level, index, 3, true)) {
            				 this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
            			}else
            				{ this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
            				}
            			break;
            		}
            		if (Math.abs(this.sprites[index].posX - GameScreen.hero.posX) < 60) {
            			if(this.canSeeHero(index)) {
            				if (attackTicks[index] == 0)
            					this.sprites[index].setAction(4,this.sprites[index].level);
            				attackTicks[index]++;
            				if(attackTicks[index] > 3) attackTicks[index] = 0;
            				break;
            			}
            			if (Math.abs(this.sprites[index].posY - GameScreen.hero.posY) < 20) {
            				if(this.sprites[index].level == 1 && GameScreen.hero.posX > this.sprites[index].posX)
            					this.sprites[index].setAction(1,0);
            				if(this.sprites[index].level == 0 && GameScreen.hero.posX < this.sprites[index].posX)
            					this.sprites[index].setAction(1,1);
            			}
            			if(camera.moveEnemyX(this.sprites[index].level, index, 3, true)) {
            				this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
            				break;
            			}
            			if(Math.abs(this.sprites[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.sprites[index].posX,this.sprites[index].posY,this.sprites[index].level)) {
            				this.sprites[index].posX += this.sprites[index].level == 1 ? -20 : 20;
            				this.sprites[index].setAction(3,this.sprites[index].level);
            				break;
            			}
            			this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
            			break;
            		}
            		if (this.sprites[index].posX - GameScreen.hero.posX > 60 && this.sprites[index].level == 0 && patrolTicks[index] >= 10) {
            			patrolTicks[index] = 0;
            			this.sprites[index].setAction(1,1);
            		}
            		if (this.sprites[index].posX - GameScreen.hero.posX < -60 && this.sprites[index].level == 1 && patrolTicks[index] >= 10) {
            			patrolTicks[index] = 0;
            			this.sprites[index].setAction(1,0);
            		}
            		if(camera.moveEnemyX(this.sprites[index].level, index, 3, true)){
            			this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
            		}
            		else if(Math.abs(this.sprites[index].posY - GameScreen.hero.posY)>20&&camera.canPlaceCell(this.sprites[index].posX,this.sprites[index].posY,this.sprites[index].level))
            		{
            			this.sprites[index].posX += this.sprites[index].level == 1 ? -20 : 20;
            			this.sprites[index].setAction(3,this.sprites[index].level);
            		}
            		else if(patrolTicks[index] >= 10){
            			patrolTicks[index] = 0;
            			this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);
            		}
            		patrolTicks[index]++;
            		break;
            	case 3:
            		if(camera.tryEnemyDrop(this.sprites[index].level,index)) {
            			switch (this.sprites[index].kind) {
            			case 16:
            			case 17:
            			case 19:
            				this.sprites[index].setAction(11,this.sprites[index].level);
            				break;
            			default:
            				this.sprites[index].setAction(1,this.sprites[index].level);
            				break;
            			}
            			break;
            		}
            		this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
            		this.sprites[index].posY += 15;
            		break;
            	}
            	break;
            case 12:
            case 21:
            	switch (this.sprites[index].getType()) {
            	case 1:
            		if (Math.abs(GameScreen.hero.posX - this.sprites[index].posX) <= 30 
            				&& Math.abs(GameScreen.hero.posY - GameScreen.hero.height + 30 - this.sprites[index].posY) <= 10) {
            			if (this.isPlayerActive()) {
            				if (this.cooldown >= 20){
            					if (this.attackTicks[index] == 0) {
            						if (GameScreen.hero.getType() == 1)
                						GameScreen.hero.setAction(14, GameScreen.hero.getLevel());
                					else
                						GameScreen.hero.setAction(14, (this.sprites[index].level == 1?0:1));   		 		
            					}
            					this.attackTicks[index]++;
            					if (this.attackTicks[index] > 5){
            						this.attackTicks[index] = 0;
            					}
            				}
            			}
            		}
            		camera.updateEnemyTracking(index);
            		break;
            	}
            	break;
            case 5:
            	switch (this.sprites[index].getType()) {
            	case 1:
            		if (Math.abs(hero.posX - this.sprites[index].posX) <= 50 
            				&& Math.abs(hero.posY - this.sprites[index].posY) <= 10) {
            			if (this.isPlayerActive()) {
            				if (this.cooldown >= 20){
            					if (this.attackTicks[index] == 0) {
            						if (hero.getType() == 1)
                						hero.setAction(14, hero.getLevel());
                					else
                						hero.setAction(14, (this.sprites[index].level == 1?0:1));   		 		
            					}
            					this.attackTicks[index]++;
            					if (this.attackTicks[index] > 10){
            						this.attackTicks[index] = 0;
            					}
            				}
            			}
            		}
            		camera.turnEnemy(index);
            		break;
            	}
                    break;
            case 8: {
            	int korilFlightAnimationOffset = 0;
            	switch (this.sprites[index].getType()) {
            	case 1:
            		if(camera.moveEnemyX(this.sprites[index].level, index, 6, false)){
            			if(this.canSeeHero(index) || GameCanvas.randomInRange(0, 100) > 90){
           			if (this.attackTicks[index] == 0)
       				{
           				this.sprites[index].setAction(4,this.sprites[index].level);
       				}
           			else {
           				this.sprites[index].posX += this.sprites[index].level == 1 ? -6 : 6;
           			}
           			attackTicks[index]++;
                    if(attackTicks[index] > 10) {attackTicks[index] = 0; break;}
                    return;
           		}
            		this.sprites[index].posX += this.sprites[index].level == 1 ? -6 : 6;
            		
            	}
            	else
            	{ this.sprites[index].posY -= 24;
        		this.actorXs[index] = -15;
        		this.sprites[index].setAction(3,this.sprites[index].level);
        		break;
            	}
            		break;
            	case 7:
            	case 8:
            			if(camera.enemyAtWall(index)) {
            				this.sprites[index].posY -= 5;
            				break;
            			}
        		this.sprites[index].posY -= 24;
        		this.actorXs[index] = -15;
        		this.sprites[index].setAction(3,this.sprites[index].level);
        		break;
            	case 3:
            			if(camera.moveEnemy(this.sprites[index].level,index))
            			{
            				break;
            			}
            			else {
            			this.sprites[index].posY += this.actorXs[index];
               			this.sprites[index].posX += ((this.sprites[index].level == 1?-1:1) << 2);
                         this.actorXs[index] += 2;
                         if(this.actorXs[index] > 10) {this.actorXs[index] = 10; break;}
            			}
            		break;
                case 4:
                	if (this.sprites[index].getTimer() == 1) {
                			spawnEnemy(0,this.sprites[index].posX + (this.sprites[index].level == 1?-20:20),this.sprites[index].posY - this.sprites[index].getHeight()/2,this.sprites[index].level,0);//tạo đối tượng mới
                			break;
            		
                	}
            		break;
            	}
            	break;
            }
            case 22:
            	switch (this.sprites[index].getType()) {
            	
                case 1:
                	sprites[index].stepLimit++;
                	if(camera.checkEnemyPath(this.sprites[index].level, index, 3)) {//nếu khả dĩ
               		 this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
               		 if (this.sprites[index].posX < GameScreen.hero.posX && this.sprites[index].level == 1 && Math.abs(this.sprites[index].posY - GameScreen.hero.posY) < 20 && this.patrolTicks[index] >= 10) {
               			 patrolTicks[index] = 0;
                  		 this.sprites[index].setAction(2,0);
               			break;
               		 }
               		 if (this.sprites[index].posX > GameScreen.hero.posX && this.sprites[index].level == 0 && Math.abs(this.sprites[index].posY - GameScreen.hero.posY) < 20 && this.patrolTicks[index] >= 10) {
               			patrolTicks[index] = 0;
         	      		 this.sprites[index].setAction(2,1);
               			break;
               		 }
               		 if (this.sprites[index].stepCount < 6 && this.sprites[index].stepLimit >=15) {
		            	     spawnEnemy(7,168,74,sprites[index].level,index);
		            	     sprites[index].stepCount++;
		            	     sprites[index].stepLimit = 0;
               		 }
               	 } else this.sprites[index].setAction(1,this.sprites[index].level == 1 ? 0 : 1);//cạnh tường
                patrolTicks[index]++;         	
                break;
            	case 5:
                    if ((elapsedMillis += 1000L) / 1000L > timeLimit && this.sprites[index].counter > 40) {
                        godMode = false;
                        TASK = 0;
                        requestStage(14);
                        return;
                    }
                    godMode = true;
                    TASK = 0;
                    LIFE = 3;
                	break;
            	}
            	break;
            case 20:
            case 10:
            case 25:
            	 if (hero.posX > sprites[index].posX && sprites[index].level == 1) {
                 	sprites[index].setAction(2,0);
                 } else if (hero.posX < sprites[index].posX && sprites[index].level == 0) {
                 	sprites[index].setAction(2,1);
                    }
                 switch (sprites[index].getType()) {
            	
                case 1:
                	if (Math.abs(hero.posX - sprites[index].posX) < 120) {
                		 	sprites[index].setAction(2, (hero.posX > sprites[index].posX ? 0 : 1));
                            break;
                	}
                	else{
                		if(camera.moveEnemyX(this.sprites[index].level, index, 5, false))
           			 {
                			 this.sprites[index].posX += (this.sprites[index].level == 1 ? -1 : 1) * 3;
           			 }
                		else {
                			sprites[index].setAction(2, this.sprites[index].level);
                		}
                		
                	}
                break;
            	case 2:
            		if (Math.abs(hero.posX - sprites[index].posX) > 120) {
            			if(camera.moveEnemyX(this.sprites[index].level, index, 5, false))
            			{
            			sprites[index].setAction(sprites[index].kind==25?2:1, (hero.posX > sprites[index].posX ? 0 : 1));
            				break;
            			}
            		}
        			this.attackTicks[index]++;
                    if (this.attackTicks[index] > this.getItemReward(index)) {
                        this.attackTicks[index] = 0;
                    }
                    if (this.attackTicks[index] == 1) {
                        sprites[index].setAction(4, (hero.posX > sprites[index].posX ? 0 : 1));
                        break;
                    }
                	sprites[index].setAction(2, (hero.posX > sprites[index].posX ? 0 : 1));
                break;
                
            	case 4://bắn ra
            		if (Math.abs(hero.posX - sprites[index].posX) > 120 && camera.moveEnemyX(this.sprites[index].level, index, 5, false))
           			 {
            			sprites[index].setAction((sprites[index].kind==25)?2:1, (hero.posX > sprites[index].posX ? 0 : 1));break;}
            		switch (sprites[index].kind) {
            	case 20:
            		case 25:
            			if (sprites[index].timer== 5){
            			spawnEnemy(sprites[index].kind==20||sprites[index].kind==25?6:3,sprites[index].posX+(15*(sprites[index].level == 0?1:-1)),sprites[index].posY - 64,sprites[index].level,0);
            			}
            			
            			break;
            		default:
            			if (sprites[index].timer / 2 == 2||sprites[index].timer / 2 == 6){
                			if(sprites[index].timer % 2 == 0)
            			spawnEnemy(sprites[index].kind==20||sprites[index].kind==25?6:3,sprites[index].posX+(15*(sprites[index].level == 0?1:-1)),sprites[index].posY - 64,sprites[index].level,0);
            			}
            		break;
            	}
            		if (sprites[index].timer / 2 == 7) {
                        sprites[index].setAction(2, sprites[index].getLevel());
                        break;
                    }
            		break;
                }
            	break;
            case 13:
            	switch (sprites[index].getType()) {
            		case 1:
            			if (Math.abs(this.sprites[index].posX - hero.posX) >= 90 && Math.abs(this.sprites[index].posX - hero.posX) <= 100
            					|| Math.abs(this.sprites[index].posX - hero.posX) < 90 && this.sprites[index].posX <= camera.boundLeft +40) {
            				this.sprites[index].setAction(2, 0);break;}
            			int direction = 0;
            			if	(this.sprites[index].posX > hero.posX -90) {
            				direction=-1;
            				}
            			else {
            				direction = 1;
            				}
            			if (camera.checkEnemyPath(direction == -1 ?1:0, index, 2)) {//nếu khả dĩ
            				this.sprites[index].posX += direction << 1;
            			} else
            				this.sprites[index].setAction(2, 0);//cạnh tường
                        break;
                
            		case 2:
            			if (Math.abs(this.sprites[index].posX - hero.posX) >= 90 && Math.abs(this.sprites[index].posX - hero.posX) <= 100
                				|| Math.abs(this.sprites[index].posX - hero.posX) < 90 && this.sprites[index].posX <= camera.boundLeft +40) {
                			if (this.attackTicks[index] == 0)
   					{
                			this.sprites[index].setAction(4,this.sprites[index].level);
   					}
			   				this.attackTicks[index]++;
			                  if(this.attackTicks[index] > 30) this.attackTicks[index]=0;
			                  return;
               			
				} else{
            				this.sprites[index].setAction(1, (byte)0);return;
            				}
                	case 4:
                		if (this.sprites[index].getTimer()==13){
                			spawnEnemy(2,this.sprites[index].posX + 40,this.sprites[index].posY-38, 0, 0);
                		}
                		break;
                	case 5:
                		elapsedMillis += 1000L;
	                    if (this.sprites[index].counter > 40) {
	                        godMode = false;
	                        TASK = 0;
	                     	requestStage(18);
	                        return;
	                    }
	                    godMode = true;
	                    TASK = 0;
	                    LIFE = 3;
	                    break;
	                }
                	break;
            case 14:
            	
            	switch (sprites[index].getType()) {
        		case 1:
        		if(camera.checkEnemyPath(this.sprites[index].level, index, 3)) {//nếu khả dĩ
        			if(this.canSeeHero(index)) {
        				if (this.attackTicks[index] == 0)
        					this.sprites[index].setAction(4, this.sprites[index].level);
        				else
        					this.sprites[index].setAction(2, this.sprites[index].level);
   					
   					attackTicks[index]++;
                      if(attackTicks[index] > 10) {attackTicks[index]=0; break;}
   					return;
      				   	
                	}
                	this.sprites[index].posX += this.sprites[index].level == 1 ? -3 : 3;
                	break;
            	}
            	else
                {this.sprites[index].setAction(1, this.sprites[index].level == 1 ? 0 : 1);
    			return;
                }
                    case 2:
	   					if(this.canSeeHero(index)) {
	   						if (this.attackTicks[index] == 0)
		   					{
		   						this.sprites[index].setAction(4,this.sprites[index].level);
		   					}
		   					attackTicks[index]++;
		                    if(attackTicks[index] > 10) {attackTicks[index] = 0; break;}
		                    return;
	      				   	
	      				   }
	       					else{
	       				    this.sprites[index].setAction(1, this.sprites[index].level);
	       				    return;	
	       					}
                    case 5:
                        if ((elapsedMillis += 1000L) / 1000L > timeLimit && this.sprites[index].counter > 40) {
                            godMode = false;
                            TASK = 0;
                            selectStage(11);
                            return;
                        }
                        godMode = true;
                        TASK = 0;
                        LIFE = 3;
                        break;
                }
            	break;
            case 23:
            	this.sprites[index].stepLimit ++;
            	switch (this.sprites[index].getType()) {
                
                case 4:
                	
                	int korilFlightAnimationOffset = 0;
	        		if (this.sprites[index].timer == 14){
	        			spawnEnemy(8,this.sprites[index].posX+(this.sprites[index].level == 1?-45:45),this.sprites[index].posY - 112,this.sprites[index].level,index);
	        			spawnEnemy(8,this.sprites[index].posX+(this.sprites[index].level == 1?45:-45),this.sprites[index].posY - 112,this.sprites[index].level,index);
	        			sprites[index].stepLimit = 0;
	        			sprites[index].stepCount+=2;
	        		}
	        		break;
                case 2:
                	if(sprites[index].stepCount <= 2&&sprites[index].stepLimit > 3) {
                		sprites[index].stepLimit = 0;
		            	sprites[index].setAction(4, this.sprites[index].level);
		            	
                	} else
                		sprites[index].setAction(13, this.sprites[index].level);
                	break;
                case 5:
	                    if (this.sprites[index].counter > 40) {
	                        godMode = false;
	                        TASK = 0;
	                     	requestStage(16);
	                        return;
	                    }
	                    godMode = true;
	                    TASK = 0;
	                    LIFE = 3;
	                    break;
	                case 13:
		                this.sprites[index].posX += this.sprites[index].level == 1 ? -4 : 4;
		                if (this.sprites[index].level == 0 && camera.boundRight - this.sprites[index].posX < 120
		                		|| this.sprites[index].level == 1 && this.sprites[index].posX - camera.boundLeft<120) {
		                	this.sprites[index].setAction(2, (byte)(1 - this.sprites[index].level));break;}
		                	if(sprites[index].stepCount <= 2&&sprites[index].stepLimit > 3) {
		            		sprites[index].stepLimit = 0;
		                	this.sprites[index].setAction(4, this.sprites[index].level);
		                }
		            this.patrolTicks[index]++;break;
            	}
                break;
                
            
            case 24:
            	this.sprites[index].stepLimit ++;
            	switch (this.sprites[index].getType()) {
                
                case 17:
                    if (this.sprites[index].timer == 13) {
                    	 spawnEnemy(10, this.sprites[index].posX - 44, this.sprites[index].posY - 30, 1, index);
                    }
                    break;
                case 5:
                    elapsedMillis += 1000L;
                    if (this.sprites[index].counter > 40) {
                        godMode = false;
                        TASK = 0;
                     	selectStage(23);
                        return;
                    }
                    godMode = true;
                    TASK = 0;
                    LIFE = 3;
                    break;
                case 2:
                case 15:
                case 16:
                	if (this.burstActive) {
                		this.burstTicks++;
                		if (this.burstTicks >= 4 && this.burstTicks < 15) {
                		if (this.burstTicks % 2 == 1) {
                			spawnEnemy(9,this.sprites[index].posX - 35,this.sprites[index].posY - 170,1,index);//tạo đối tượng mới
                		}
                		sprites[index].stepLimit = 0;
                		}
                		
                		if (this.burstTicks > 15) {
                			this.burstActive = false;
                			break;
                		}
                	}
                	else {
                		if (this.sprites[index].stepLimit > 30) {
                			this.sprites[index].timer = 0;
                			this.burstActive = true;
                			this.burstTicks = 0;
                			break;
                		}
                	}
                	break;
                case 4:
                	if (this.sprites[index].timer >= 4 && this.sprites[index].timer < 13) {
                		if (this.sprites[index].timer % 2 == 1) {
                			spawnEnemy(9,this.sprites[index].posX - 35,this.sprites[index].posY - 170,1,index);//tạo đối tượng mới
                	}
                		sprites[index].stepLimit = 0;
                	}
                	if (this.sprites[index].getTimer() > 14) {
                		this.sprites[index].setAction(2, this.sprites[index].getLevel());
                	}
                    break;
            }
            	break;
        }
	}






    private int[] enemySpeed;
    private int[] hitH;
    private int[] enemyAngle;
    private int[] enemyRadius;
    private int[] enemyHomeX;

    private void spawnEnemy(int type, int spawnX, int spawnY,
                            int screenCentered, int parentIdx)
    {

        for (int i = 0; i < enemyType.length; i++)
        {
            if (enemyState[i] == 0)
            {
                enemyType[i]  = type;
                enemyFrames[i]    = 0;
                enemyDir[i]   = screenCentered;
                enemyState[i] = type == 5 ? 3 : (type == 7 || type == 8 ? 5 : 1);

                enemyX[i]     = spawnX;
                enemyY[i]     = spawnY;
                enemyHomeX[i] = spawnX;

                if (type == 3 || type == 6 || type == 9)
                {
                    enemyVy[i] = -GameCanvas.randomInRange(5, 15);
                }

                // Type 7 orbits around its parent unit.
                if (type == 7)
                {
                    enemyAngle[i]  = 90;
                    enemyRadius[i] = GameCanvas.randomInRange(40, 70);
                    hitW[i]        = parentIdx;
                    hitX[i]      = spawnX;
                    hitY[i]      = GameCanvas.randomInRange(
                            sprites[parentIdx].posY - 150 + 30,
                            sprites[parentIdx].posY - 150 - 30);

                    hitH[i] = GameCanvas.randomInRange(8, 12);
                }

                // Type 8 is aimed at the hero.
                if (type == 8)
                {
                    if (hero.getType() != 6)
                    {
                        enemyAngle[i] = GameCanvas.angle(
                                hero.posX - spawnX,
                                hero.posY - sprites[parentIdx].posY + 112);
                    }
                    else
                    {
                        enemyAngle[i] = GameCanvas.randomInRange(20, 160);
                    }
                }

                enemySpeed[i] = GameCanvas.randomInRange(2, 8);
                return;
            }
        }
    }


    private boolean isFrozen(int idx)
    {

        switch (sprites[idx].kind)
        {
        case 26:

            return true;

        default:

            return false;
        }
    }

    private void updateAndDraw(int p1, int p2, boolean doEverything)
    {
        if (sprites == null)
        {
            return;
        }

        for (int i = 0; i < sprites.length; i++)
        {
            if (sprites[i] == null || isFrozen(i))
            {
                continue;
            }

            sprites[i].render(true);
            if (doEverything)
            {
                updateSprite(i);
            }
        }

        if (doEverything && enemyFrames != null)
        {
            for (int i = 0; i < enemyType.length; i++)
            {
                if (enemyState[i] == 0)
                {
                    continue;
                }

                if (enemyType[i] != 5
                        && enemyType[i] != 7
                        && enemyType[i] != 8
                        && (enemyX[i] <= MapScene.cameraX - 40
                            || enemyX[i] >= MapScene.cameraX + 240 + 40
                            || enemyY[i] <= MapScene.cameraY - 40
                            || enemyY[i] >= MapScene.cameraY + 320 + 10))
                {
                    enemyState[i] = 0;
                    continue;
                }

                if (enemyType[i] == 8
                        && (enemyX[i] <= MapScene.cameraX - 20
                            || enemyX[i] >= MapScene.cameraX + 240 + 20
                            || enemyY[i] <= MapScene.cameraY - 20
                            || enemyY[i] >= MapScene.cameraY + 320 + 20))
                {
                    enemyState[i] = 0;
                    releaseItemOwner(i);
                    continue;
                }

                switch (enemyState[i])
                {
                    case 3:
                        enemyX[i] += enemyDir[i] == 1 ? -10 : 10;

                        if (Math.abs(enemyX[i] - enemyHomeX[i]) >= 150)
                        {
                            enemyDir[i]   = enemyDir[i] == 1 ? 0 : 1;
                            enemyState[i] = 4;
                        }
                        break;

                    case 4:
                        enemyX[i] += enemyDir[i] == 1 ? -10 : 10;

                        if (Math.abs(enemyX[i] - enemyHomeX[i]) <= 10)
                        {
                            enemyDir[i]   = enemyDir[i] == 1 ? 0 : 1;
                            enemyState[i] = 0;
                        }
                        break;

                    case 5:
                        switch (enemyType[i])
                        {
                            case 7:
                                int d    = 0;
                                int angle = 0;

                                if (sprites[hitW[i]] != null)
                                {
                                    if (sprites[hitW[i]].getType() != 5)
                                    {
                                        hitX[i] = sprites[hitW[i]].posX;
                                    }
                                    else
                                    {
                                        enemyState[i] = 0;
                                    }
                                }
                                else
                                {
                                    enemyState[i] = 0;
                                }

                                angle      = GameCanvas.angle(enemyX[i] - hitX[i], enemyY[i] - hitY[i]);
                                enemyX[i] -= GameScreen2.scaledCosine(angle, 20);
                                enemyY[i] -= GameScreen2.scaledSine(angle, 20);
                                d         = (int)(GameCanvas.isqrt((long)(
                                        (enemyX[i] - hitX[i]) * (enemyX[i] - hitX[i])
                                        + (enemyY[i] - hitY[i]) * (enemyY[i] - hitY[i]))));

                                if (d <= enemyRadius[i])
                                {
                                    enemyX[i]     = hitX[i] + GameScreen2.scaledCosine(angle, enemyRadius[i]);
                                    enemyY[i]     = hitY[i] + GameScreen2.scaledSine(angle, enemyRadius[i]);
                                    enemyAngle[i] = angle;
                                    enemyState[i] = 1;
                                }
                                break;

                            case 8:
                                enemyX[i] += GameScreen2.scaledCosine(enemyAngle[i], 10);
                                enemyY[i] += GameScreen2.scaledSine(enemyAngle[i], 10);

                                if (enemyFrames[i] > 20)
                                {
                                    enemyState[i]  = 1;
                                    enemyFrames[i] = 0;

                                    hitX[i] = enemyX[i]
                                            + (GameCanvas.randomInRange(0, 1) == 1
                                                    ? GameCanvas.randomInRange(20, 30)
                                                    : -GameCanvas.randomInRange(20, 30));

                                    hitY[i]        = enemyY[i];
                                    enemyRadius[i] = Math.abs(hitX[i] - enemyX[i]);
                                    enemyAngle[i]  = hitX[i] > enemyX[i] ? 179 : 1;

                                    if (hitY[i] > 160)
                                    {
                                        hitH[i] = hitX[i] > enemyX[i] ? -10 : 10;
                                    }
                                    else
                                    {
                                        hitH[i] = hitX[i] > enemyX[i] ? 10 : -10;
                                    }
                                }
                                break;
                        }
                        break;

                    case 1:
                        switch (enemyType[i])
                        {
                            case 0:
                            case 1:
                                enemyX[i] += enemyDir[i] == 1 ? -10 : 10;
                                break;
                            case 2:
                                enemyX[i] += 10;
                                enemyY[i] += 3;
                                break;
                            case 10:
                                enemyX[i] -= 20;
                                break;


                            case 3:
                            case 6:
                                enemyX[i] += enemyDir[i] == 1 ? -4 : 4;
                                enemyY[i] += enemyVy[i];
                                enemyVy[i] += 2;
                                break;

                            case 9:
                                enemyX[i] -= enemySpeed[i];
                                enemyY[i] += enemyVy[i];
                                enemyVy[i] += 2;
                                break;


                            case 4:
                                enemyX[i] += enemyDir[i] == 1 ? -6 : 6;
                                break;

                            case 7:
                                if (sprites[hitW[i]] != null)
                                {
                                    if (sprites[hitW[i]].getType() != 5)
                                    {
                                        hitX[i] = sprites[hitW[i]].posX;
                                    }
                                    else
                                    {
                                        enemyState[i] = 0;
                                    }
                                }
                                else
                                {
                                    enemyState[i] = 0;
                                }

                                enemyX[i]     = hitX[i] + GameScreen2.scaledCosine(enemyAngle[i], enemyRadius[i]);
                                enemyY[i]     = hitY[i] + GameScreen2.scaledSine(enemyAngle[i], enemyRadius[i]);
                                enemyAngle[i] = enemyAngle[i] - hitH[i];

                                if (enemyAngle[i] <= 0)
                                {
                                    enemyAngle[i] = 359;
                                }
                                break;

                            case 8:
                                enemyX[i]     = hitX[i] + GameScreen2.scaledCosine(enemyAngle[i], enemyRadius[i]);
                                enemyY[i]     = hitY[i] + GameScreen2.scaledSine(enemyAngle[i], enemyRadius[i]);
                                enemyAngle[i] = enemyAngle[i] + hitH[i];

                                if (enemyAngle[i] < 0)
                                {
                                    enemyAngle[i] += 360;
                                }

                                if (enemyFrames[i] > 20)
                                {
                                    if (isPlayerActive())
                                    {
                                        enemyAngle[i] = GameCanvas.angle(
                                                hero.posX - enemyX[i],
                                                hero.posY - enemyY[i] + 112);
                                    }

                                    enemyState[i]  = 5;
                                    enemyFrames[i] = 0;
                                }
                                break;
                        }
                        break;
                }
            }
        }

        int x = p1;
        int y = p2;

        if (doEverything && enemyFrames != null)
        {
            for (int i = 0; i < enemyType.length; i++)
            {
                if (enemyState[i] == 0)
                {
                    continue;
                }

                if (enemyState[i] == 2)
                {
                    // Exit animation; the slot is released once it finishes.
                    Unit.cache.selectLayer(377 + enemyFrames[i] / 2);
                    Unit.cache.drawCurrent(
                            x + camera.screenX(enemyX[i]) - Unit.cache.getAnchorX(),
                            y + MapScene.worldToScreenY(enemyY[i]) - Unit.cache.getAnchorY(), 0);

                    enemyFrames[i]++;

                    if (enemyFrames[i] / 2 > 3)
                    {
                        enemyFrames[i] = 0;
                        enemyState[i]  = 0;
                        releaseItemOwner(i);
                    }
                }
                else if (enemyState[i] == 1 || enemyState[i] == 5)
                {
                    switch (enemyType[i])
                    {
                        case 0:
                            Unit.cache.selectLayer(215 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 1:
                            Unit.cache.selectLayer(269);
                            break;
                        case 2:
                            Unit.cache.selectLayer(367 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 3:
                            Unit.cache.selectLayer(230 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 4:
                            Unit.cache.selectLayer(174 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 6:
                            Unit.cache.selectLayer(120 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 7:
                            Unit.cache.selectLayer(30 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 8:
                            Unit.cache.selectLayer(40 + enemyFrames[i] % 2);
                            enemyFrames[i]++;
                            break;
                        case 9:
                            Unit.cache.selectLayer(55 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                        case 10:
                            Unit.cache.selectLayer(59 + enemyFrames[i] % 4);
                            enemyFrames[i]++;
                            if (enemyFrames[i] > 3) enemyFrames[i] = 0;
                            break;
                    }

                    if (enemyDir[i] == 0)
                    {
                        Unit.cache.drawCurrent(
                                x + camera.screenX(enemyX[i]) - Unit.cache.getAnchorX(),
                                y + MapScene.worldToScreenY(enemyY[i]) - Unit.cache.getAnchorY(), 0);
                    }
                    else
                    {
                        Unit.cache.drawCurrent(
                                x + camera.screenX(enemyX[i]) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()),
                                y + MapScene.worldToScreenY(enemyY[i]) - Unit.cache.getAnchorY(), 2);
                    }
                }
                else if (enemyState[i] == 4 || enemyState[i] == 3)
                {
                    switch (enemyType[i])
                    {
                        case 5:
                            enemyFrames[i]++;
                            Unit.cache.selectLayer(135 + enemyFrames[i] % 2);
                            break;
                    }

                    if (enemyDir[i] == 0)
                    {
                        Unit.cache.drawCurrent(
                                x + camera.screenX(enemyX[i]) - Unit.cache.getAnchorX(),
                                y + MapScene.worldToScreenY(enemyY[i]) - Unit.cache.getAnchorY(), 0);
                    }
                    else
                    {
                        Unit.cache.drawCurrent(
                                x + camera.screenX(enemyX[i]) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()),
                                y + MapScene.worldToScreenY(enemyY[i]) - Unit.cache.getAnchorY(), 2);
                    }
                }
            }
        }
    }

    private void tick(int bgIdx, int groundLevel)
    {
        updateAndDraw(0, groundLevel, !dirty);
    }

}
