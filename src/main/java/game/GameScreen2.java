/*
 * Runs the game's front-end screens as a state machine: the intro animation, title and main menu,
 * new/continue and stage-select menus, the volume slider, scrolling text lists, the
 * activation/order screens and the exit screens. When state 6 is active it hands each frame to a
 * GameScreen scene. Callers request a state with setPendingState, and the change takes effect only
 * when changeState runs. changeState releases resources of the old state, does entry work for the
 * new one and clears the key bitmasks. paintScreen both draws and handles input for the current
 * state, reading GameCanvas.prevKey or pressedKey, then draws the GameLogic renderer, a yes/no
 * prompt and a timed message overlay. Save data is read in loadState step 11 and written by
 * saveSettings through numbered save fields, and much of the state is static so other classes can
 * share it.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.GameCanvas;
import app.engine.SoundClip;
import app.engine.TextTable;
import app.render.ImageRenderer;
import app.image.bin.BinImageArchive;
import app.image.bin.ImageParams;
import app.map.source.MapSource;
import app.tiles.LayerSet;
import app.net.order.OrderRequest;

public final class GameScreen2 implements MapSource {
    /**
     * Target of platformRequest, used both by exitGame and by the last step of the state 126 exit
     * flow.
     */
    private static final String PORTAL_URL = "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel";

    /**
     * Set just before the portal request in state 126 step 2 and by main-menu item 3; in state 126
     * it decides whether requestStop follows the request.
     */
    private static boolean exitRequested;
    private Image background = null;
    /**
     * Step of the state 126 exit flow: 0 shows the confirmation question, 1 shows linkTexts, and
     * reaching 2 opens the portal; changeState resets it to 0 on entry.
     */
    private int exitStep;
    /**
     * Drawn one per row on exit step 1, centered at x 120 from y 88 with 23 px between rows.
     */
    private String[] linkTexts = {"\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053",
            "wap.games.example"};
    /**
     * Guards the one-time save-record load in initialize, so later calls only request state 5
     * again.
     */
    private boolean initialized = false;
    /**
     * Released on every state change, told to prepareLoad after the entry work, and drawn at the
     * end of each paintScreen.
     */
    private GameLogic renderer;
    private GameCanvas platform;
    private GameScreen scene;
    /**
     * Current screen state; paintScreen dispatches on it, and the constructor starts it at -1 so
     * the first change records -1 as previousState.
     */
    static int currentState;
    /**
     * Requested next state, or -1 when none; changeState consumes it and resets it to -1.
     */
    private static int pendingState = -1;
    /**
     * State left by the last change; initCoverMenu, state 11 (mode) and paintSlider (where to
     * return) read it.
     */
    static int previousState = -1;
    /**
     * Reset to 0 on every applied state change.
     */
    public static int transitionPhase;
    /**
     * Archive opened in loadState step 1; dialog text, tables and the two text lists are read from
     * its numbered entries.
     */
    private static BinImageArchive rawResources;
    /**
     * Small sprite archive used for banners, list icons, arrows, slider and prompt borders.
     */
    public static BinImageArchive smallResources;
    public static BinImageArchive coverResources;
    public static BinImageArchive openingResources;
    /**
     * Worker whose thread is started once save data has been read in loadState step 11.
     */
    private static TickThread worker = null;
    public static long startTime = 0L;
    /**
     * When false, changeState swaps states but skips every exit and entry action and sets the flag
     * back to true; setPendingState sets it to true.
     */
    private static boolean transitionEnabled = true;
    /**
     * Set on entering state 11: 0 when the list screen was opened from the main menu (state 2), 1
     * otherwise. It picks the back target and whether left/right switches between the two lists.
     */
    private static int mode = 0;
    /**
     * Layer set for the intro animation, created lazily by paintFrame and freed by
     * releaseAnimation, which state 6 calls every frame.
     */
    private LayerSet animation = null;
    private boolean showLogo = false;
    private int frame = 0;
    /**
     * Intro animation phase, advanced by paintFrame from 0 up to 10; phase 10 has no exit of its
     * own.
     */
    public int phase = 0;
    /**
     * Layer of the intro animation to draw this frame.
     */
    private int layerIndex = 0;
    /**
     * The intro draws black above y topBlind and below y topBlind + blindOffset; the gap between
     * them is the visible band.
     */
    private int topBlind;
    private int blindOffset;
    /**
     * Dialog index of the caption shown under the intro animation when showLogo is set.
     */
    private int logoFrame;
    /**
     * Promotion text for state 122, with the number 12 appended between its two parts; entering
     * state 122 splits it into lines stored in pageBreaks.
     */
    private String promoText = new StringBuffer()
            .append("\u54c6\u5566A\u68a62009\u5e74\u5ea6\u7535\u5f71\u540c\u540d\u624b\u6e38\u706b\u70ed\u4e0a\u5e02\uff0c\u83b7\u5f97\u6e38\u620f\u5b8c\u6574\u7248\uff0c\u53ea\u987b\u6fc0\u6d3b\u8d39\u7528")
            .append(12)
            .append("\u5143\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff08\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51\uff0c\u5982\u679c\u60a8\u4ee5\u524d\u6210\u529f\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u5219\u672c\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6536\u8d39\uff09\uff01")
            .toString();
    /**
     * Animated strip drawn next to the main menu; loaded on entering state 2 and dropped on
     * entering state 6.
     */
    private Image hotImage;
    /**
     * Image for state 123, loaded on entry; it is drawn only if loading succeeded.
     */
    private Image lastImage;
    /**
     * Cycles 0..49; hotFrame % 5 / 3 gives 0 for remainders 0-2 and 1 for 3-4, so the strip's
     * source y alternates between 0 and 10.
     */
    private int hotFrame;
    /**
     * State 120 returns to the main menu when this equals 2, and otherwise resumes the game.
     */
    private static byte exitMode = -1;
    /**
     * Set to 1 in state 120 when activation succeeded without a charge, and to 0 before moving on
     * to the promotion screen.
     */
    private static byte confirmFlag = 0;
    /**
     * Order request whose parameters are filled and which is started on entering state 121; state
     * 120 shows its response text.
     */
    private OrderRequest order = new OrderRequest(this);
    /**
     * Line layout of promoText: entry 0 holds the line count and entry i the character count of
     * line i; drawWrappedText reads it.
     */
    private byte[] pageBreaks;
    /**
     * Frame counter 0..29 for the progress dots in state 121.
     */
    private int dotTimer = 0;
    /**
     * Vertical scroll of the promotion text, kept between 270 - lineCount * 18 and 0.
     */
    private int scrollOffset = 0;
    private boolean confirmExit;
    private boolean requestDone;
    /**
     * Title-screen stage; values below 3 run a short black lead-in, and 3 shows the blinking
     * prompt and accepts a key.
     */
    private int introStage = 0;
    /**
     * Title-screen frame counter: counts to 10 during the lead-in, then cycles 0..11 for the
     * blink.
     */
    private int introTimer = 0;
    private int marginLeft;
    private int marginTop;
    /**
     * Volume slider position, 0..sliderMax; paintSlider copies it into setting when the slider
     * closes.
     */
    public static int selection;
    public static int sliderMax;
    /**
     * Stored volume setting (save field 225); a stored 0 is read back as 2 in both initialize and
     * loadState.
     */
    public static int setting;
    /**
     * List shown in state 11; refreshList points it at chapterList or newsList.
     */
    private TextTable activeList;
    private TextTable chapterList;
    private TextTable newsList;
    /**
     * Number of lines in activeList, copied by refreshList.
     */
    private int listSize;
    /**
     * First visible list line; ten lines are shown from here.
     */
    private int listScroll;
    /**
     * When true, paintScreen draws a yes/no panel over the bottom of the screen and state 2 and
     * paintMenu treat soft keys as prompt answers.
     */
    public boolean promptVisible;
    private String promptText;
    /**
     * Message overlay counter: 0 means no message, setMessage sets 1, and each painted frame adds
     * 1.
     */
    private int textState;
    private String messageText;
    /**
     * Wrapped layout of messageText in the same form as pageBreaks: entry 0 is the line count and
     * entry i is a character count.
     */
    private byte[] messageLines;
    /**
     * Frame count at which the message clears, or -1 to keep it until a key press.
     */
    private int messageDuration;
    public boolean messageSticky;
    /**
     * Vertical shift of the message block; showMessageAt uses it to move the block up.
     */
    private int messageOffset;
    public int messageSlot;
    /**
     * Main-menu item that opened state 11: 1 is stage select, 4 the volume slider, 5 and 6 the two
     * text lists. It also picks the label frame shown at the top.
     */
    private int screenIndex;
    /**
     * Y of the label that slides up from its main-menu row to y 15 on entering state 11.
     */
    private int menuY;
    /**
     * Bounce offsets for the list-switch arrows and the back button; each reverses direction once
     * it leaves 0..5, so it swings between -1 and 6.
     */
    private int arrowOffset;
    private int arrowSpeed;
    private int hoverOffset;
    private int hoverSpeed;
    /**
     * Bottom-right anchor point of drawButton: x 240 - buttonInset, y buttonBaseY - hoverOffset.
     */
    private int buttonBaseY;
    private int buttonInset;
    /**
     * Main-menu cursor 0..7; refreshList also sets it so the cursor lands on the list item when
     * the menu comes back.
     */
    private int selectedMenu;
    private int animTimer;
    /**
     * Main-menu slide-in distance, starting at 200 on entry to state 2 and shrinking by slideStep
     * (31) each frame until it reaches 0.
     */
    private int slideOffset;
    private int slideStep;
    /**
     * Extra per-row delay in units of slideStep, set to 0, 2, ... 14 by initCoverMenu so rows
     * settle one after another.
     */
    private int[] itemOffsets;
    /**
     * True while the main menu slides in; no row is highlighted and no key is read until
     * itemOffsets[7] reaches 0.
     */
    private boolean sliding;
    /**
     * Cursor-move timer: 0 means idle, a direction key sets it to 1 and advanceAnim adds 1 each
     * frame. The cursor moves when it reaches 4 * moveInterval and the timer resets once moveTimer
     * / moveInterval exceeds 6.
     */
    private int moveTimer;
    private int moveDirection;
    private int moveInterval;
    /**
     * Cursor of the two-item new/continue submenu (state 7).
     */
    private int selectedSub;
    /**
     * Cursor of the four-item in-game menu drawn by paintMenu.
     */
    public int menuIndex;
    /**
     * When true, paintMenu shows the volume slider in place of its item list.
     */
    private boolean volumeMode;
    /**
     * Which confirmed prompt paintMenu is waiting on: 3 returns to the main menu and 4 stops the
     * application.
     */
    private int promptResult;
    /**
     * Cursor of the stage-select list, counted over unlocked levels only.
     */
    private int selectedStage;
    /**
     * ImageParams table built once in the static initializer.
     */
    public static ImageParams[] colorSchemes;
    public static int extraSetting;
    /**
     * Save field 17: 1 + the chapter to continue from; the continue item needs it to be at least
     * 1.
     */
    public static int highestLevel;
    /**
     * Save field 33, one flag per index 0..6; stage select lists as many rows as there are set
     * flags.
     */
    public static boolean[] levelUnlocked;
    public static int totalScore;
    /**
     * Save field 209; main-menu item 2 stays closed until it is true.
     */
    public static boolean gameCleared;
    /**
     * Cleared whenever a stage starts from a menu; playBackgroundMusic plays the boss track while
     * it is set.
     */
    public static boolean bossPending;
    public static boolean musicPaused;
    public static boolean tutorialDone;
    public static boolean hintShown;
    public static boolean walkHint, attackHint, lampHint, itemHint;
    public static boolean tutorialEnabled = true;
    public static boolean cheatEnabled;
    public static boolean resumeAllowed;

    static {
        GameCanvas.font.stringWidth("\u6b63");
        selection = 0;
        sliderMax = 4;
        setting = 0;
        colorSchemes = new ImageParams[]{new ImageParams(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
                new ImageParams(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
                new ImageParams(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
                new ImageParams(new int[]{10812, 4892}, new int[]{10812, 4892}),
                new ImageParams(new int[]{6622212, 11546410, 16539729, 16749465},
                new int[]{6452343, 10597558, 13952747, 16056319}), new ImageParams(16777215),
                new ImageParams(new int[]{1717350, 4353456, 7710457, 11327743},
                new int[]{6295560, 11742758, 16736593, 16748953}),
                new ImageParams(new int[]{1717350, 4353456, 7710457, 11327743},
                new int[]{2118659, 6066719, 9558079, 12573561}),
                new ImageParams(new int[]{1717350, 4353456, 7710457, 11327743},
                new int[]{989468, 3093054, 4804697, 6054248}), new ImageParams(16711680), new ImageParams(0)};
        extraSetting = 0;
        highestLevel = 0;
        levelUnlocked = new boolean[]{false, false, false, false, false, false, false};
        totalScore = 0;
        gameCleared = false;
        bossPending = false;
        musicPaused = false;
        tutorialDone = false;
        hintShown = false;
        cheatEnabled = false;
        resumeAllowed = false;
    }

    /**
     * Loads the save record only on the first call and then always requests state 5 and resets
     * GameLogic.loadState to -1.
     */
    public final void initialize() {
        if (!initialized) {
            initialized = true;
            GameCanvas.loadRecord();
            // A stored setting of 0 is replaced by 2.
            if ((setting = GameCanvas.readSaveField(225, 0)) == 0) {
                setting = 2;
            }
        }
        setPendingState(5);
        GameLogic.loadState = -1;
    }

    /**
     * Sets the menu, message and animation defaults and creates the GameLogic renderer with this
     * screen as its owner; the scene itself is created later by loadState.
     */
    public GameScreen2(GameCanvas canvas) {
        int[] widths = {258, 206, 142, 72, 74};
        int[] offsets = {-46, 9, 7, 9, 7};
        marginLeft = 50;
        marginTop = 5;
        int[] positions = {20, 19, 57, 19, 78, 29, 99, 22, 120, 25, 144, 18, 167, 18, 187, 22, 209, 20};
        promptVisible = false;
        promptText = "";
        textState = 0;
        messageText = "";
        messageDuration = 10;
        messageSticky = false;
        messageOffset = 0;
        messageSlot = -1;
        screenIndex = 0;
        menuY = 0;
        arrowOffset = 0;
        arrowSpeed = 1;
        hoverOffset = 0;
        hoverSpeed = 1;
        buttonBaseY = 315;
        buttonInset = 15;
        selectedMenu = 0;
        animTimer = 0;
        slideOffset = 0;
        slideStep = 31;
        itemOffsets = new int[8];
        moveTimer = 0;
        moveDirection = 1;
        moveInterval = 1;
        selectedSub = 0;
        menuIndex = 0;
        volumeMode = false;
        promptResult = 0;
        selectedStage = 0;
        platform = canvas;
        currentState = -1;
        renderer = new GameLogic(this);
    }

    /**
     * Multiplies the sine value by radius and shifts right by 10, dividing by 1024 and rounding
     * toward negative infinity. For example, a sine value of 512 and radius 100 give 51200 >> 10 =
     * 50.
     */
    public static int scaledSine(int angle, int radius) {
        return GameCanvas.sine(angle) * radius >> 10;
    }

    /**
     * Same fixed-point scaling as scaledSine, applied to the cosine value.
     */
    public static int scaledCosine(int angle, int radius) {
        return GameCanvas.cosine(angle) * radius >> 10;
    }

    /**
     * Performs one loading step chosen by step / 10. Steps 0-9 create the scene, 10-19 open the
     * archives and read dialog and table data, 20-39 do nothing, and 110-119 read the save fields
     * and start the worker thread.
     */
    public final void loadState(int step) throws IOException {
        switch (step / 10) {
            case 0:
                scene = new GameScreen(this);
                return;
            case 1:
                (rawResources = new BinImageArchive("raw", 0, 0)).closeStream();
                (smallResources = new BinImageArchive("small", 83, 83)).closeStream();
                MapScene.loadSprites();
                // Entry 1 of the raw archive holds the dialog table and entry 3 the tables loaded
                // into GameCanvas; the stream is closed again afterward.
                Dialog.dialogData = new TextTable(rawResources.openStreamAt(1));
                GameCanvas.loadTables(rawResources.openStreamAt(3));
                rawResources.closeStream();
                return;
            case 2:
                return;
            case 3:
                return;
            case 11:
                GameCanvas.loadRecord();
                highestLevel = GameCanvas.readSaveField(17, 0);
                totalScore = GameCanvas.readSaveField(148, 0);
                gameCleared = GameCanvas.readSaveField(209, 0) == 1;
                // Reads one unlock flag per level from save field 33, indexes 0..6; a stored 1
                // means unlocked.
                for (int i = 0; i < 7; i++) {
                    levelUnlocked[i] = GameCanvas.readSaveField(33, i) == 1;
                }
                extraSetting = GameCanvas.readSaveField(257, 0);
                if ((setting = GameCanvas.readSaveField(225, 0)) == 0) {
                    setting = 2;
                }
                // The worker starts only after every save field has been read.
                worker = new TickThread();
                new Thread(worker).start();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the game clocks only while in play (state 6 with scene stage 2). It also stops sound
     * and zeroes both key bitmasks so no key stays latched while hidden.
     */
    public final void onHide() {
        System.out.println("gs hideNotify");
        if (currentState == 6 && scene.stage == 2) {
            GameScreen.pauseClock();
            GameScreen.pauseSessionTimer();
        }
        GameCanvas.stopSound();
        GameCanvas.keysDown = 0;
        GameCanvas.heldKeys = 0;
    }

    /**
     * Mirrors onHide: resumes the clocks in play and clears keys. It then restarts the cover loop
     * in states 0 and 2; in state 6 it plays background music during stage 2 and the stage music
     * otherwise.
     */
    public final void onShow() {
        System.out.println("gs showNotify");
        if (currentState == 6 && scene.stage == 2) {
            GameScreen.resumeClock();
            GameScreen.resumeSessionTimer();
        }
        GameCanvas.keysDown = 0;
        GameCanvas.heldKeys = 0;
        if (currentState == 2 || currentState == 0) {
            GameCanvas.playSoundLoop(loadSound("cover"));
        }
        if (currentState == 6) {
            if (scene.stage == 2) {
                playBackgroundMusic();
                return;
            }
            scene.playStageMusic();
        }
    }

    /**
     * Maps the key code to a bit index and tests that bit of keysDown; for example key 50 maps to
     * index 2 and tests bit 2. Unmapped codes give false.
     */
    public final boolean isKeyPressed(int keyCode) {
        if (keyToIndex(keyCode) < 0) {
            return false;
        }
        if ((GameCanvas.keysDown >> keyToIndex(keyCode) & 1) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests key code 53, which maps to bit 5, in heldKeys.
     */
    public final boolean isSpecialPressed(int keyCode) {
        if (keyToIndex(53) < 0) {
            return false;
        }
        if ((GameCanvas.heldKeys >> keyToIndex(53) & 1) > 0) {
            return true;
        }
        return false;
    }

    /**
     * True while any bit of keysDown is set.
     */
    public static boolean hasPendingInput() {
        if (GameCanvas.keysDown != 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps digit codes 48..57 to bits 0..9, 42 to 10 and 35 to 11, and the negative codes -1..-7
     * to bits 12..18; other codes give -1. Elsewhere in this class -1 is grouped with 50, -2 with
     * 56, -3 with 52, -4 with 54 and -5 with 53.
     */
    public static int keyToIndex(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode - 48;
        }
        switch (keyCode) {
            case -7:
                return 13;
            case -6:
                return 12;
            case -5:
                return 14;
            case -4:
                return 16;
            case -3:
                return 15;
            case -2:
                return 18;
            case -1:
                return 17;
            case 35:
                return 11;
            case 42:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * Applies a pending state: records previousState, swaps in the new state and clears the
     * request. It then releases the renderer, cleans up after the old state and does entry work
     * for the new one in two switches with a key reset between them. It ends with
     * renderer.prepareLoad. It does nothing when no state is pending.
     */
    public final void changeState() {
        if (pendingState < 0) {
            return;
        }
        previousState = currentState;
        currentState = pendingState;
        pendingState = -1;
        if (!transitionEnabled) {
            transitionEnabled = true;
            return;
        }
        transitionPhase = 0;
        renderer.release();
        // Leaving the title or main menu stops the cover music; leaving state 11 clears and drops
        // both text lists.
        switch (previousState) {
            case 0:
                GameCanvas.stopSound();
                break;
            case 2:
                GameCanvas.stopSound();
                break;
            case 11:
                if (chapterList != null) {
                    chapterList.clear();
                }
                if (newsList != null) {
                    newsList.clear();
                }
                chapterList = null;
                newsList = null;
                activeList = null;
                break;
            default:
                break;
        }
        switch (currentState) {
            case 2:
                confirmExit = false;
                lastImage = null;
                if (hotImage == null) {
                    try {
                        hotImage = Image.createImage("/logo/hotG.png");
                    } catch (Exception ex) {}
                }
                break;
            case 6:
                hotImage = null;
                break;
            // Entering state 121 fills the order parameters and starts the request; state 121 then
            // animates dots until the order code moves on.
            case 121:
                order.clearParams();
                order.addParam("sender", "202");
                order.addParam("cpId", "CP_ID");
                order.addParam("cpServiceId", "CP_SERVICE_ID");
                order.addParam("channelId", "CHANNEL_ID");
                order.start();
                dotTimer = 0;
                break;
            // Greedy wrap: each line starts at 6 characters and grows while the next character
            // still fits in 230 px. A line ends with split characters when split + 1 would be too
            // wide. For example, if 11 characters from start measure more than 230 px but 10 do
            // not, the line gets 10 characters and the next starts 10 further on.
            case 122:
                {
                    // Split the promo text into lines no wider than 230 pixels; entry 0 holds the line count
                    String content = promoText;
                    int length = content.length();
                    int split = 6;
                    int start = 0;
                    int lineCount = 0;
                    // Every line but the last has at least 6 characters, so length / 6 lines plus
                    // the last line plus the count slot fit in this array.
                    byte[] breaks = new byte[length / 6 + 2];
                    while (true) {
                        // The remaining text fits in the current window, so it becomes the last
                        // line and the count is written to slot 0.
                        if (length <= start + split) {
                            lineCount++;
                            breaks[lineCount] = (byte) (length - start);
                            breaks[0] = (byte) lineCount;
                            pageBreaks = breaks;
                            break;
                        }
                        if (GameCanvas.font.substringWidth(content, start, split + 1) > 230) {
                            lineCount++;
                            breaks[lineCount] = (byte) split;
                            start += split;
                            split = 6;
                            continue;
                        }
                        split++;
                    }
                    break;
                }
            case 123:
                if (lastImage == null) {
                    try {
                        lastImage = Image.createImage("/logo/last.png");
                    } catch (Exception ex) {}
                }
                break;
            case 125:
                // State 125 ends the application at once through exitGame.
                GameCanvas.setActive(false);
                exitGame();
                break;
            default:
                break;
        }
        // Clearing both bitmasks keeps the key that caused the change from acting again in the new
        // state.
        GameCanvas.keysDown = 0;
        GameCanvas.heldKeys = 0;
        switch (currentState) {
            case 0:
                GameCanvas.playSoundLoop(loadSound("cover"));
                initCoverMenu();
                loadPiano();
                selectedMenu = 0;
                break;
            case 2:
                GameCanvas.playSoundLoop(loadSound("cover"));
                initCoverMenu();
                loadPiano();
                // Starts the slide-in from 200 px; rows stay inert until sliding ends.
                slideOffset = 200;
                sliding = true;
                bossPending = false;
                break;
            case 11:
                // Starts the label at its own main-menu row (y 110 + 26 per item) so it appears to
                // rise from where it was chosen.
                menuY = 110 + screenIndex * 26;
                mode = previousState == 2 ? 0 : 1;
                // Lists are loaded only for the two list screens; the second one is loaded only
                // from the main menu, and with mode 1 left/right switching stays off.
                if (screenIndex >= 5) {
                    chapterList = loadList(2);
                    if (mode == 0) {
                        newsList = loadList(0);
                    }
                }
                refreshList();
                break;
            case 126:
                exitStep = 0;
                break;
            default:
                break;
        }
        renderer.prepareLoad();
    }

    /**
     * Returns openingResources whatever the index and frame.
     */
    public final BinImageArchive openResource(int index, int frame) {
        return openingResources;
    }

    /**
     * Base index 0 for every index.
     */
    public final int getBaseIndex(int index) {
        return 0;
    }

    /**
     * Opens the opening archive once; if loading fails the field stays null and a later call tries
     * again.
     */
    public final void loadPiano() {
        if (openingResources == null) {
            try {
                (openingResources = new BinImageArchive("piantounew", 72, 72)).closeStream();
            } catch (Exception ex) {}
        }
    }

    /**
     * Clears the screen, creates the layer set on first use and advances the intro timeline by one
     * frame. It then draws the layer, the black bars and the caption.
     */
    public final void paintFrame(Graphics g) {
        GameCanvas.fillScreen(0);
        try {
            if (animation == null) {
                animation = new LayerSet(this, "onedata", 48);
            }
        } catch (Exception ex) {}
        switch (phase) {
            case 0:
                // Phase 0 sets up the first reveal: layer 20, top bar at 110, gap 0.
                frame = 0;
                phase++;
                topBlind = 110;
                blindOffset = 0;
                layerIndex = 20;
                break;
            // Over ten frames the top bar rises 5 px and the gap widens 10 px per frame: topBlind
            // 110 → 60 and blindOffset 0 → 100, so the visible band ends at y 60..160.
            case 1:
                frame++;
                topBlind -= 5;
                blindOffset += 10;
                if (frame > 9) {
                    frame = 0;
                    phase++;
                    layerIndex = 8;
                }
                break;
            // Adds one layer on frames where frame / 2 is even, from 8 up to 12; then caption 71
            // shows until frame 41 ends the phase.
            case 2:
                frame++;
                if (layerIndex < 12) {
                    layerIndex += frame / 2 % 2 == 0 ? 1 : 0;
                } else {
                    showLogo = true;
                    logoFrame = 71;
                }
                if (frame > 40) {
                    frame = 0;
                    phase++;
                    layerIndex = 0;
                    showLogo = false;
                    logoFrame = 72;
                }
                break;
            // After a 10-frame pause the caption advances every 30 frames, starting at once at
            // frame 10. From 72 it reaches 73, 74, 75 and then 76 at frame 100, which ends the
            // phase.
            case 3:
                frame++;
                if (frame >= 10) {
                    showLogo = true;
                    if ((frame - 10) % 30 == 0) {
                        logoFrame++;
                    }
                    if (logoFrame > 75) {
                        frame = 0;
                        phase++;
                        layerIndex = 12;
                    }
                }
                break;
            // Captions advance every 30 frames until the value passes 78.
            case 4:
                frame++;
                if (frame % 30 == 0 && frame > 0) {
                    logoFrame++;
                }
                if (logoFrame > 78) {
                    frame = 0;
                    phase++;
                    layerIndex = 13;
                }
                break;
            // Same pacing until the caption passes 80; then the bars reset for a second reveal and
            // the caption hides.
            case 5:
                frame++;
                if (frame % 30 == 0 && frame > 0) {
                    logoFrame++;
                }
                if (logoFrame > 80) {
                    frame = 0;
                    phase++;
                    layerIndex = 20;
                    topBlind = 110;
                    blindOffset = 0;
                    showLogo = false;
                }
                break;
            // Second reveal with the same 10-frame bar motion as phase 1.
            case 6:
                frame++;
                topBlind -= 5;
                blindOffset += 10;
                if (frame > 9) {
                    frame = 0;
                    phase++;
                    layerIndex = 14;
                }
                break;
            // Steps layers 14 → 19 on alternate frame pairs; phase 8 then sees layer 19 already
            // set and moves on next frame with caption 81.
            case 7:
                frame++;
                if (layerIndex < 19) {
                    layerIndex += frame / 2 % 2 == 0 ? 1 : 0;
                }
                if (layerIndex == 19) {
                    frame = 0;
                    phase++;
                    showLogo = true;
                }
                break;
            case 8:
                frame++;
                if (layerIndex < 19) {
                    layerIndex += frame / 2 % 2 == 0 ? 1 : 0;
                }
                if (layerIndex == 19) {
                    frame = 0;
                    phase++;
                    showLogo = true;
                    logoFrame = 81;
                }
                break;
            // Captions 81..84 advance every 30 frames, then the animation switches to layer 1.
            case 9:
                frame++;
                if (frame % 30 == 0 && frame > 0) {
                    logoFrame++;
                }
                if (logoFrame > 84) {
                    frame = 0;
                    phase++;
                    layerIndex = 1;
                }
                break;
            // Final phase: layers 1 → 7 on frames where frame / 2 is odd; it never advances phase.
            case 10:
                frame++;
                if (layerIndex < 7) {
                    layerIndex += frame / 2 % 2 == 1 ? 1 : 0;
                }
                break;
            default:
                break;
        }
        // Restores the full 240x320 clip after drawing the layer.
        if (layerIndex >= 0) {
            animation.selectLayer(layerIndex);
            animation.drawCurrent(0, 0, 0);
            g.setClip(0, 0, 240, 320);
        }
        // Black bars above and below the opening gap
        g.setColor(0);
        g.fillRect(0, 0, 240, topBlind);
        // The height of 320 runs past the bottom of the screen, so the lower bar always reaches y
        // 320.
        g.fillRect(0, topBlind + blindOffset, 240, 320);
        g.setColor(16777215);
        if (showLogo) {
            GameCanvas.graphics.setColor(16777215);
            Dialog.drawWrapped(GameCanvas.graphics, Dialog.getDialog(logoFrame), 120, 190, 9);
        }
    }

    /**
     * Opens the cover archive once and sets the staggered row delays. The title counters reset
     * only when the previous state was not the title screen.
     */
    private void initCoverMenu() {
        if (coverResources == null) {
            try {
                (coverResources = new BinImageArchive("cover", 42, 42)).closeStream();
            } catch (Exception ex) {}
        }
        // i << 1 gives delays 0, 2, 4 ... 14, so row 7 settles last.
        for (int i = 0; i < 8; i++) {
            itemOffsets[i] = i << 1;
        }
        if (previousState != 0) {
            introTimer = 0;
            introStage = -2;
            introStage = 0;
        }
    }

    /**
     * Disposes the intro layer set if present and asks for garbage collection.
     */
    public final void releaseAnimation() {
        if (animation != null) {
            animation.dispose();
            animation = null;
        }
        System.gc();
    }

    /**
     * Records the requested state. States 9, 3, 10 and 8 are aliases: each sets screenIndex (6, 5,
     * 4, 1) and re-requests state 11. For example, setPendingState(10) leaves pendingState 11 with
     * screenIndex 4, which shows the volume slider.
     */
    public final void setPendingState(int state) {
        transitionEnabled = true;
        pendingState = state;
        if (state == 9) {
            screenIndex = 6;
            setPendingState(11);
        }
        if (state == 3) {
            screenIndex = 5;
            setPendingState(11);
        }
        if (state == 10) {
            screenIndex = 4;
            setPendingState(11);
        }
        if (state == 8) {
            screenIndex = 1;
            setPendingState(11);
        }
    }

    /**
     * Left soft-key label at (6, 300), anchor 20 = TOP|LEFT.
     */
    public static void drawLeftText(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 6, 300, 20);
    }

    /**
     * Right soft-key label at (234, 300), anchor 24 = TOP|RIGHT.
     */
    public static void drawRightText(String text, int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, 234, 300, 24);
    }

    /**
     * Draws and reads input for the current state. The first switch covers activation and
     * exit-confirmation states 120-124, the second the title, menus, game, lists and exit flow.
     * Renderer output, the prompt panel and the message overlay go on top. A prevKey of 268435455
     * is treated as no key.
     */
    public final void paintScreen(Graphics g) {
        switch (currentState) {
            case 120:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                drawWrappedText(g, order.getResponse(), 120, 140, 17);
                if (OrderRequest.activated) {
                    drawLeftText("\u7ee7\u7eed", 16777215);
                } else {
                    drawLeftText("\u8fd4\u56de", 16777215);
                    drawRightText("\u9000\u51fa", 16777215);
                }
                // Right soft key stops the application; confirm saves and resumes play or the menu
                // if activated, and otherwise goes to the promotion screen.
                switch (GameCanvas.prevKey) {
                    case -7:
                        GameCanvas.requestStop();
                        break;
                    case -6:
                    case -5:
                    case 53:
                        if (OrderRequest.activated) {
                            // An uncharged activation also sets save flag 241 before saving.
                            if (order.charged) {
                                GameCanvas.saveRecord();
                            } else {
                                confirmFlag = 1;
                                GameCanvas.setSaveFlag((byte) 1, 241);
                                GameCanvas.saveRecord();
                            }
                            GameCanvas.setActive(true);
                            if (exitMode == 2) {
                                setPendingState(2);
                                break;
                            }
                            setPendingState(6);
                            scene.requestStage(6);
                            break;
                        }
                        confirmFlag = 0;
                        setPendingState(122);
                        break;
                    default:
                        break;
                }
                break;
            case 121:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    int fontHeight = GameCanvas.fontHeight;
                    int y = 160 - fontHeight;
                    g.drawString("\u6fc0\u6d3b\u4e2d", 120, y, 17);
                    // Dots grow every 5 frames up to five and wrap at 30; for example dotTimer 17
                    // draws 3 dots at x 103, 111 and 119.
                    dotTimer++;
                    dotTimer %= 30;
                    for (int i = 0; i < dotTimer / 5; i++) {
                        g.fillRect(103 + (i << 3), y + fontHeight + 5, 2, 2);
                    }
                    break;
                }
            case 122:
                {
                    byte lineCount = pageBreaks[0];
                    // Scrolling is needed from 17 lines on, since (17 + 1) * 18 = 324 > 320.
                    boolean scrolling = (lineCount + 1) * 18 > 320;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    if (!scrolling) {
                        // Centers short text: with 6 lines the block starts at y 160 - 3 * 18 =
                        // 106.
                        drawWrappedText(g, promoText, 120, 160 - lineCount / 2 * 18, 17);
                    } else {
                        // The clip limits scrolled text to the 270 px band from y 18; the arrows
                        // mark more text above or below.
                        g.setClip(0, 18, 240, 270);
                        drawWrappedText(g, promoText, 120, 18 + scrollOffset, 17);
                        g.setClip(0, 0, 240, 320);
                        if (scrollOffset < 0) {
                            g.fillTriangle(120, 2, 114, 6, 126, 6);
                        }
                        if (scrollOffset > 270 - lineCount * 18) {
                            g.fillTriangle(120, 318, 114, 314, 126, 314);
                        }
                    }
                    drawLeftText("\u6fc0\u6d3b", 16777215);
                    drawRightText("\u9000\u51fa", 16777215);
                    switch (GameCanvas.prevKey) {
                        case -7:
                            GameCanvas.requestStop();
                            break;
                        case -6:
                            GameCanvas.setActive(false);
                            setPendingState(121);
                            break;
                        case -2:
                        case 56:
                            scrollOffset -= 18;
                            // Lower scroll limit 270 - lines * 18; with 20 lines that is -90,
                            // showing the last rows at the band's bottom.
                            if (scrollOffset < 270 - lineCount * 18) {
                                scrollOffset = 270 - lineCount * 18;
                            }
                            break;
                        case -1:
                        case 50:
                            scrollOffset += 18;
                            if (scrollOffset > 0) {
                                scrollOffset = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 123:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    if (lastImage != null) {
                        g.drawImage(lastImage, 120, 0, 17);
                    }
                    g.setColor(16777215);
                    String moreGames = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f";
                    String channel = "\u5c3d\u5728\u6e38\u620f\u9891\u9053";
                    g.drawString("wap.games.example", 120, 161, 17);
                    g.drawString(channel, 120, 133, 17);
                    g.drawString(moreGames, 120, 110, 17);
                    drawLeftText("\u786e\u8ba4", 16777215);
                    drawRightText("\u9000\u51fa", 16777215);
                    switch (GameCanvas.prevKey) {
                        case -7:
                            GameCanvas.requestStop();
                            break;
                        case -6:
                        case -5:
                        case 53:
                            confirmExit = true;
                            setPendingState(125);
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 124:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                // Exit confirmation: the right soft key goes back to the main menu, confirm goes
                // on to state 123.
                g.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", 120, 151, 17);
                drawLeftText("\u662f", 16777215);
                drawRightText("\u5426", 16777215);
                switch (GameCanvas.prevKey) {
                    case -7:
                        setPendingState(2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        setPendingState(123);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (currentState) {
            case 0:
                GameCanvas.fillScreen(0);
                drawLogoBanner(GameCanvas.graphics);
                // Black lead-in: introTimer counts to 10, then introStage becomes 3 and the timer
                // restarts.
                if (introStage < 3) {
                    if (introTimer < 0) {
                        GameCanvas.fillScreen(0);
                        introTimer++;
                    } else {
                        ImageRenderer.fillRect(0, 0, 240, 320, 0);
                        introTimer++;
                        if (introTimer > 10) {
                            introTimer = 0;
                            introStage = 3;
                        }
                    }
                }
                if (introStage == 3) {
                    // introTimer cycles 0..11, so the prompt shows for the first 6 frames of each
                    // 12.
                    if (introTimer / 6 == 0) {
                        drawOutlinedText(GameCanvas.graphics, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 120, 255, 17, 16777215, 0);
                    }
                    introTimer++;
                    introTimer %= 12;
                    // Any key leaves the title for the main menu.
                    if (GameCanvas.prevKey != 268435455) {
                        setPendingState(2);
                    }
                }
                drawBottomBanner();
                break;
            case 2:
                {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    // The slide offset is read once so every row this frame uses the same value.
                    int slide = slideOffset;
                    drawMenuBar(g, false, 120);
                    int y = 110;
                    // Rows are 26 px apart from y 110; outside the highlighted row each label is
                    // drawn shifted left by slide + itemOffsets[i] * slideStep.
                    for (int i = 0; i < 8; i++) {
                        // 1698939408 packs one menu label frame per 4-bit nibble
                        if (i == selectedMenu && !sliding) {
                            drawSelector(g, 1698939408 >> (i << 2) & 0xf, y);
                            // With moveInterval 1 the cursor moves when moveTimer reaches 4, three
                            // frames after the key press, and advanceAnim resets the timer at 7.
                            if (moveTimer / moveInterval == 4 && moveTimer % moveInterval == 0) {
                                if (moveDirection == 1) {
                                    selectedMenu = GameCanvas.nextIndex(selectedMenu, 8, true);
                                } else {
                                    selectedMenu = GameCanvas.prevIndex(selectedMenu, 8, true);
                                }
                            }
                            advanceAnim();
                        } else {
                            coverResources.getImageDefault(29);
                            // Row delays count down only once the shared slide has finished, one
                            // step per frame.
                            if (slide == 0) {
                                itemOffsets[i] = itemOffsets[i] <= 0 ? 0 : itemOffsets[i] - 1;
                            }
                            if (sliding && itemOffsets[7] == 0) {
                                sliding = false;
                            }
                            ImageRenderer.drawRegion(coverResources.currentImage, 120 - slide - itemOffsets[i] * slideStep, y, 0,
                                    (1698939408 >> (i << 2) & 0xf) << 4, 64, 16, 17);
                        }
                        y += 26;
                    }
                    if (!sliding) {
                        if (hotImage != null) {
                            GameCanvas.drawImageClipped(hotImage, 168, 191, 0, hotFrame % 5 / 3 * 10, 22, 10);
                            hotFrame = (hotFrame + 1) % 50;
                        }
                    }
                    if (sliding) {
                        // From 200, six steps of 31 leave 14, and the seventh clamps to 0; keys
                        // are skipped while sliding.
                        slideOffset -= slideStep;
                        if (slideOffset < 0) {
                            slideOffset = 0;
                        }
                        break;
                    }
                    // Keys are read only when no cursor move is in progress; an open prompt takes
                    // the soft keys first.
                    if (moveTimer == 0) {
                        if (promptVisible) {
                            switch (GameCanvas.prevKey) {
                                case -7:
                                    hidePrompt();
                                    break;
                                case -6:
                                    hidePrompt();
                                    GameCanvas.requestStop();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        int chosen = -1;
                        switch (GameCanvas.prevKey) {
                            case -6:
                            case -5:
                            case 53:
                            case 103:
                                chosen = selectedMenu;
                                break;
                            case -2:
                            case 56:
                            case 98:
                                if (moveTimer == 0) {
                                    moveDirection = 1;
                                    moveTimer = 1;
                                }
                                break;
                            case -1:
                            case 50:
                            case 116:
                                if (moveTimer == 0) {
                                    moveDirection = -1;
                                    moveTimer = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        // Items open, in order: new/continue, stage select (needs level 0
                        // unlocked), a mode that needs the game cleared, exit, volume, the two
                        // lists and the exit confirmation.
                        switch (chosen) {
                            case 0:
                                setPendingState(7);
                                break;
                            case 1:
                                if (!levelUnlocked[0]) {
                                    showMessage("\u76ee\u524d\u6ca1\u6709\u53ef\u9009\u5173\u5361\uff01", 10);
                                    break;
                                }
                                setPendingState(8);
                                break;
                            case 2:
                                if (!gameCleared) {
                                    showMessage("\u901a\u5173\u540e\u65b9\u53ef\u8fdb\u5165\uff01", 20);
                                    break;
                                }
                                scene.handleRestart(1);
                                scene.resetState(0);
                                scene.setMode(1);
                                setPendingState(6);
                                resumeAllowed = false;
                                break;
                            case 3:
                                exitRequested = true;
                                setPendingState(125);
                                break;
                            case 4:
                                setPendingState(10);
                                break;
                            case 5:
                                setPendingState(3);
                                break;
                            case 6:
                                setPendingState(9);
                                break;
                            case 7:
                                setPendingState(124);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            // Game state: frees the intro animation, then applies the pending stage, updates,
            // handles input and the pressed key, and renders, in that order.
            case 6:
                releaseAnimation();
                scene.applyPendingStage();
                scene.updateStage();
                scene.handleInput();
                scene.handleKeyPress(GameCanvas.pressedKey);
                scene.render(g);
                break;
            case 7:
                {
                    int chosen = -1;
                    // The right soft key returns to the main menu; confirm picks the highlighted
                    // item.
                    switch (GameCanvas.prevKey) {
                        case -7:
                            setPendingState(2);
                            break;
                        case -6:
                        case -5:
                        case 53:
                        case 103:
                            chosen = selectedSub;
                            break;
                        case -2:
                        case 56:
                        case 98:
                            if (moveTimer == 0) {
                                moveDirection = -1;
                                moveTimer = 1;
                            }
                            break;
                        case -1:
                        case 50:
                        case 116:
                            if (moveTimer == 0) {
                                moveDirection = -1;
                                moveTimer = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    switch (chosen) {
                        // Item 0 starts chapter 9 and enables resume.
                        case 0:
                            bossPending = false;
                            scene.setChapter(9, 0);
                            scene.resetState(0);
                            scene.setMode(0);
                            setPendingState(6);
                            highestLevel = GameScreen.chapter + 1;
                            scene.score = 1;
                            resumeAllowed = true;
                            if (true == false) {
                                scene.score = 11;
                            }
                            break;
                        case 1:
                            // Item 1 needs highestLevel of at least 1 and restarts chapter
                            // highestLevel - 1.
                            if (highestLevel < 1) {
                                showMessage("\u76ee\u524d\u4e0d\u80fd\u7ee7\u7eed\u6e38\u620f\uff01", 10);
                                break;
                            }
                            bossPending = false;
                            scene.setChapter(highestLevel - 1, 0);
                            scene.resetState(0);
                            scene.setMode(1);
                            setPendingState(6);
                            resumeAllowed = false;
                            if (false == false) {
                                scene.score = 11;
                            }
                            break;
                        default:
                            break;
                    }
                    drawMenuBar(g, false, 120);
                    int y = 130;
                    // Two rows 28 px apart from y 130, each label frame taken from a nibble of
                    // 135.
                    for (int i = 0; i < 2; i++) {
                        if (i == selectedSub) {
                            drawSelector(g, 135 >> (i << 2) & 0xf, y);
                            if (moveTimer / moveInterval == 4 && moveTimer % moveInterval == 0) {
                                if (moveDirection == 1) {
                                    selectedSub = GameCanvas.nextIndex(selectedSub, 2, true);
                                } else {
                                    selectedSub = GameCanvas.prevIndex(selectedSub, 2, true);
                                }
                            }
                            advanceAnim();
                        } else {
                            coverResources.getImageDefault(29);
                            ImageRenderer.drawRegion(coverResources.currentImage, 120, y, 0, 16 * (135 >> (i << 2) & 0xf), 64, 16, 17);
                        }
                        y += 28;
                    }
                    drawButton(1, true);
                    break;
                }
            case 8:
                paintStageSelect(g);
                break;
            case 11:
                GameCanvas.fillScreen(0);
                // The label rises 40 px per frame and is clamped at 15; content and keys appear
                // only once it has arrived. For example, screenIndex 5 starts at 240 and lands
                // after six steps.
                if (menuY <= 15) {
                    ImageRenderer.fillRect(0, 0, 240, 320, 0);
                    coverResources.getImageDefault(29);
                    ImageRenderer.drawRegion(coverResources.currentImage, 120, menuY, 0, (1698939408 >> (screenIndex << 2) & 0xf) << 4, 64, 16, 17);
                    animTimer++;
                    animTimer %= 6;
                    // Bouncing arrows hint that left/right switches lists; shown only for the two
                    // lists opened from the main menu.
                    if (mode == 0 && screenIndex >= 5) {
                        smallResources.getImageDefault(35);
                        g.drawImage(smallResources.currentImage, 170 + arrowOffset, 25, 6);
                        GameCanvas.drawImageMirrored(smallResources.currentImage, 70 - arrowOffset, 25, 10);
                        arrowOffset += arrowSpeed;
                        if (arrowOffset > 5 || arrowOffset < 0) {
                            arrowSpeed = -arrowSpeed;
                        }
                    }
                } else {
                    coverResources.getImage(29, (byte) -1);
                    ImageRenderer.drawRegion(coverResources.currentImage, 120, menuY, 0, (1698939408 >> (screenIndex << 2) & 0xf) << 4, 64, 16, 17);
                }
                menuY -= 40;
                if (menuY < 15) {
                    menuY = 15;
                }
                if (menuY <= 15) {
                    // Left/right cycles between screens 5 and 6, wrapping, and reloads the active
                    // list with scroll 0.
                    if (mode == 0 && screenIndex >= 5) {
                        switch (GameCanvas.prevKey) {
                            case -4:
                            case 54:
                            case 104:
                                screenIndex++;
                                if (screenIndex > 6) {
                                    screenIndex = 5;
                                }
                                refreshList();
                                break;
                            case -3:
                            case 52:
                            case 102:
                                screenIndex--;
                                if (screenIndex < 5) {
                                    screenIndex = 6;
                                }
                                refreshList();
                                break;
                            default:
                                break;
                        }
                    }
                    switch (screenIndex) {
                        case 1:
                            paintStageSelect(g);
                            break;
                        case 4:
                            paintSlider(g);
                            break;
                        case 5:
                        case 6:
                            {
                                // List screens read pressedKey; the right soft key returns to the
                                // main menu in mode 0 and otherwise resumes the game with stage 3.
                                switch (GameCanvas.pressedKey) {
                                    case -7:
                                        if (mode == 0) {
                                            setPendingState(2);
                                            break;
                                        }
                                        setPendingState(6);
                                        scene.requestStage(3);
                                        break;
                                    case -2:
                                    case 56:
                                    case 98:
                                        // Scrolling down stops once the last ten lines are shown.
                                        if (listScroll + 10 < listSize) {
                                            listScroll = GameCanvas.nextIndex(listScroll, listSize, false);
                                        }
                                        break;
                                    case -1:
                                    case 50:
                                    case 116:
                                        if (listScroll > 0) {
                                            listScroll = GameCanvas.prevIndex(listScroll, listSize, false);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                int y = 60;
                                // Scroll bar track and thumb
                                g.setColor(9546);
                                g.drawRect(230, 60, 2, 220);
                                g.setColor(745597);
                                g.fillRect(231, 60, 1, 220);
                                g.setColor(4848122);
                                // Thumb height 2200 / lineCount is ten lines' share of the 220 px
                                // track; for example 44 lines give a 50 px thumb, at y 115 when
                                // listScroll is 11.
                                g.fillRect(231, 60 + listScroll * 220 / activeList.lineCount, 1, 2200 / activeList.lineCount);
                                g.setColor(11063039);
                                for (int line = listScroll; line < listScroll + 10 && line < listSize; line++) {
                                    // A line of the form img:n draws icon 15 + n; for n below 5
                                    // image 27 is drawn behind it at (10, y). The row advances by
                                    // the height of image 27 plus 2, while text rows take 20 px.
                                    if (activeList.getLine(line).startsWith("img:")) {
                                        String imageIndex;
                                        if (Integer.parseInt(imageIndex = activeList.getLine(line).substring(4, activeList.getLine(line).length()))
                                                < 5) {
                                            smallResources.getImageDefault(27);
                                            g.drawImage(smallResources.currentImage, 10, y, 20);
                                        }
                                        smallResources.getImageDefault(15 + Integer.parseInt(imageIndex));
                                        g.drawImage(smallResources.currentImage, 20, y + 10, 3);
                                        y += smallResources.getImageDefault(27).getHeight() + 2;
                                    } else {
                                        g.drawString(activeList.getLine(line), 10, y, 20);
                                        y += 20;
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    drawButton(1, true);
                }
                break;
            case 126:
                // At step 0 the right soft key returns to the menu and at step 1 it stops the
                // application; the left soft key advances the step, and step 2 opens the portal.
                switch (GameCanvas.prevKey) {
                    case -7:
                        switch (exitStep) {
                            case 0:
                                setPendingState(2);
                                break;
                            case 1:
                                GameCanvas.requestStop();
                                break;
                            default:
                                break;
                        }
                        break;
                    case -6:
                        exitStep++;
                        switch (exitStep) {
                            case 2:
                                {
                                    exitRequested = true;
                                    String url = PORTAL_URL;
                                    try {
                                        STA.instance.platformRequest(url);
                                    } catch (Exception ex) {}
                                    if (exitRequested) {
                                        GameCanvas.requestStop();
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                switch (exitStep) {
                    case 0:
                        GameCanvas.fillScreen(0);
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                g.setColor(16777215);
                int y = 88;
                switch (exitStep) {
                    case 0:
                        g.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", 120, 160, 17);
                        break;
                    case 1:
                        for (int i = 0; i < linkTexts.length; i++) {
                            g.drawString(linkTexts[i], 120, y, 17);
                            y += 23;
                        }
                        break;
                    default:
                        break;
                }
                // Soft-key labels switch between the question's answers and the link page's
                // labels.
                drawLeftText(exitStep == 0 ? "\u662f" : "\u786e\u8ba4", 16777215);
                drawRightText(exitStep == 0 ? "\u5426" : "\u9000\u51fa", 16777215);
                break;
            default:
                break;
        }
        renderer.draw();
        if (promptVisible) {
            // Prompt panel: filled band from y 245, 66 px tall, bordered by image 39 at y 236 and
            // y 311; the answer labels sit at the bottom corners with anchors 36 (BOTTOM|LEFT) and
            // 40 (BOTTOM|RIGHT).
            ImageRenderer.fillRect(0, 245, 240, 66, 1850475);
            ImageRenderer.drawRow(smallResources.getImageDefault(39), 0, 236, 240);
            ImageRenderer.drawRow(smallResources.getImageDefault(39), 0, 311, 240);
            drawOutlinedText(g, promptText, 120, 264, 17, 11599614, 17020);
            drawOutlinedText(g, "\u662f", 5, 306, 36, 11599614, 17020);
            drawOutlinedText(g, "\u5426", 235, 306, 40, 11599614, 17020);
        }
        // Requiring textState > 1 keeps a key from closing a message shown earlier in the same
        // frame.
        if (GameCanvas.prevKey != 268435455 && textState > 1) {
            clearMessage();
        }
        if (textState > 0) {
            if (messageText.length() > 0) {
                // Centers a block of 28 px per line plus 10 on y 160; for one line that is y 141
                // before messageOffset.
                int y = 160 - (28 * messageLines[0] + 10) / 2 + messageOffset;
                if (messageLines[0] == 1) {
                    drawOutlinedText(g, messageText, 120, y + 10, 17, 11599614, 17020);
                } else {
                    int start = 0;
                    // Draws at most two lines, each from a running start offset and the next
                    // line's character count, clipped to the text length.
                    for (int line = 0; line < 2 && line < messageLines[0]; line++) {
                        if (line == 0) {
                            start = 0;
                        } else {
                            start += messageLines[line];
                        }
                        int end;
                        if (line + 1 >= messageLines[0]) {
                            end = messageText.length();
                        } else {
                            end = start + messageLines[line + 1];
                        }
                        if (end >= messageText.length()) {
                            end = messageText.length();
                        }
                        drawOutlinedText(g, messageText.substring(start, end), 120, y + 10 + line * 28, 17, 11599614, 17020);
                    }
                }
            }
            textState++;
            // With duration 10 the message is drawn for textState 1..9 and cleared when it reaches
            // 10; -1 keeps it until a key.
            if (messageDuration != -1 && textState >= messageDuration) {
                clearMessage();
            }
        }
    }

    /**
     * Draws each pageBreaks line centered at x 120 with anchor 17 (TOP|HCENTER), 18 px apart from
     * y; the x and anchor arguments are not used.
     */
    private void drawWrappedText(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(GameCanvas.font);
        g.setColor(16777215);
        int start = 0;
        for (int line = 0; line < pageBreaks[0]; line++) {
            if (line == 0) {
                start = 0;
            } else {
                // Each line starts where the previous one ended, by adding that line's character
                // count.
                start += pageBreaks[line];
            }
            int end;
            if (line + 1 >= pageBreaks[0]) {
                end = text.length();
            } else {
                end = start + pageBreaks[line + 1];
            }
            if (end >= text.length()) {
                end = text.length();
            }
            if (start < end) {
                g.drawString(text.substring(start, end), 120, y + 18 * line, 17);
            }
        }
    }

    /**
     * Requests state 120, which shows the order response.
     */
    public final void startActivation() {
        setPendingState(120);
    }

    /**
     * Tries the portal request, then always calls notifyDestroyed, since request exceptions are
     * swallowed.
     */
    private void exitGame() {
        requestDone = false;
        try {
            STA.instance.platformRequest(PORTAL_URL);
        } catch (Exception ex) {}
        requestDone = true;
        STA.instance.notifyDestroyed();
    }

    /**
     * Opens the opening archive if needed and draws image 44 centered at the top.
     */
    private void drawLogoBanner(Graphics g) {
        if (openingResources == null) {
            try {
                (openingResources = new BinImageArchive("piantounew", 72, 72)).closeStream();
            } catch (Exception ex) {}
        }
        openingResources.getImageDefault(44);
        g.drawImage(openingResources.currentImage, 120, 0, 17);
    }

    /**
     * Image 13 is drawn bottom-centered at y 320 (anchor 33 = BOTTOM|HCENTER).
     */
    private void drawBottomBanner() {
        smallResources.getImageDefault(13);
        GameCanvas.graphics.drawImage(smallResources.currentImage, 120, 320, 33);
    }

    /**
     * Clears the screen and draws both banners on GameCanvas.graphics; the three arguments are not
     * used.
     */
    private void drawMenuBar(Graphics g, boolean flag, int x) {
        GameCanvas.fillScreen(0);
        drawLogoBanner(GameCanvas.graphics);
        drawBottomBanner();
    }

    /**
     * Draws the volume image and hides bars from selection up: bar i is 6 px wide at x 134 + 9i
     * and 11 + 4i px tall. For example selection 2 covers bars 2 and 3.
     */
    private void paintSlider(Graphics g) {
        smallResources.getImageDefault(48);
        g.drawImage(smallResources.currentImage, 120, 170, 3);
        g.setColor(0);
        for (int i = selection; i < 4; i++) {
            g.fillRect(134 + i * 9, 170 - (i << 2), 6, 11 + (i << 2));
        }
        switch (GameCanvas.prevKey) {
            case -7:
            case -6:
            case -5:
                // Goes back to the main menu when opened from it with no boss pending, else to the
                // game; either way the new setting is saved.
                if (previousState == 2 && !bossPending) {
                    setPendingState(2);
                } else {
                    volumeMode = false;
                    setPendingState(6);
                }
                setting = selection;
                saveSettings();
                return;
            case -4:
            case 54:
            case 104:
                selection = GameCanvas.nextIndex(selection, 5, false);
                // Volume is 80 * selection / 4, so positions 0..4 give 0, 20, 40, 60 and 80.
                GameCanvas.volume = 80 * selection / sliderMax;
                GameCanvas.playSoundOnce(loadSound("huolun"), false);
                break;
            case -3:
            case 52:
            case 102:
                selection = GameCanvas.prevIndex(selection, 5, false);
                GameCanvas.volume = 80 * selection / sliderMax;
                GameCanvas.playSoundOnce(loadSound("huolun"), false);
                return;
            default:
                break;
        }
    }

    /**
     * Shows the yes/no panel with the given text; the flag is not used.
     */
    public final void showPrompt(String text, boolean flag) {
        promptVisible = true;
        promptText = text;
    }

    public final void hidePrompt() {
        promptVisible = false;
        promptText = "";
    }

    /**
     * Sets the duration first because setMessage checks it for -1 to mark the message sticky.
     */
    public final void showMessage(String text, int duration) {
        messageDuration = duration;
        setMessage(text);
        messageOffset = 0;
    }

    public final void showMessageAt(String text, int duration, int slot) {
        showMessage(text, duration);
        // Shifts the block so it starts at y 75; for one line the default top is 141, so the
        // offset is -66.
        messageOffset = 75 - (160 - (28 * messageLines[0] + 10) / 2);
        messageSlot = slot;
    }

    /**
     * Starts a new message with counter 1 and wraps it to 200 px; the duration set before the call
     * is kept.
     */
    private void setMessage(String text) {
        messageOffset = 0;
        textState = 1;
        messageText = text;
        messageSlot = -1;
        messageLines = TextTable.wrapText(messageText, 200, 6);
        if (messageDuration == -1) {
            messageSticky = true;
        }
    }

    /**
     * Hides the message and restores the 10-frame default. It raises scene.score by one while it
     * is below 4, stepping again past 0, so -1 becomes 1, and clears scene.dirty.
     */
    private void clearMessage() {
        textState = 0;
        messageLines = null;
        messageDuration = 10;
        messageSlot = -1;
        messageSticky = false;
        if (scene.score < 4) {
            scene.score++;
            if (scene.score == 0) {
                scene.score++;
            }
        }
        scene.dirty = false;
    }

    /**
     * Draws the text four times offset by 1 px in the outline color, then once on top in the text
     * color.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int textColor, int outlineColor) {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Reads one table from the raw archive at the given entry, or returns null if reading fails.
     */
    private TextTable loadList(int index) {
        TextTable table = null;
        try {
            table = new TextTable(rawResources.openStreamAt(index));
            rawResources.closeStream();
        } catch (Exception ex) {
        }
        return table;
    }

    /**
     * Draws the label for the given type at the bottom-right corner (anchor 40 = BOTTOM|RIGHT);
     * with animate set it bobs by hoverOffset.
     */
    public final void drawButton(int type, boolean animate) {
        switch (type) {
            case 0:
                Dialog.drawOutlined("\u786e\u5b9a", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            case 1:
                Dialog.drawOutlined("\u8fd4\u56de", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            case 2:
                Dialog.drawOutlined("\u8df3\u8fc7", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            case 3:
                Dialog.drawOutlined("\u7ee7\u7eed\u6311\u6218", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            case 4:
                Dialog.drawOutlined("\u8fd4\u56de\u83dc\u5355", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            case 5:
                Dialog.drawOutlined("\u5267\u7ec8", 16776010, 11419930, 240 - buttonInset, buttonBaseY - hoverOffset, 40);
                break;
            default:
                break;
        }
        if (animate) {
            hoverOffset += hoverSpeed;
            if (hoverOffset > 5 || hoverOffset < 0) {
                hoverSpeed = -hoverSpeed;
            }
        }
    }

    /**
     * Points activeList at the chosen list and starts it at the top; it also moves the main-menu
     * cursor onto that item.
     */
    private void refreshList() {
        switch (screenIndex) {
            case 5:
                activeList = chapterList;
                listSize = activeList.lineCount;
                break;
            case 6:
                activeList = newsList;
                listSize = activeList.lineCount;
                break;
            default:
                break;
        }
        listScroll = 0;
        selectedMenu = screenIndex;
    }

    /**
     * Draws the highlight image 8 px above the row, then the label as a 64x16 region of image 29
     * at source y labelIndex * 16.
     */
    private void drawSelector(Graphics g, int labelIndex, int y) {
        coverResources.getImage(13, (byte) -1);
        g.drawImage(coverResources.currentImage, 120, y - 8, 17);
        coverResources.getImageDefault(29);
        ImageRenderer.drawRegion(coverResources.currentImage, 120, y, 0, labelIndex << 4, 64, 16, 17);
    }

    /**
     * Advances the shared 0..5 animation counter and a running cursor-move timer, resetting the
     * timer once it passes 6 intervals.
     */
    private void advanceAnim() {
        animTimer++;
        animTimer %= 6;
        if (moveTimer > 0) {
            moveTimer++;
        }
        if (moveTimer / moveInterval > 6) {
            moveTimer = 0;
        }
    }

    /**
     * In-game menu: either the volume slider or four items 28 px apart from y 90, whose labels
     * depend on whether volume is 0. An open prompt takes the soft keys. Otherwise the right soft
     * key resumes play and confirm picks the item.
     */
    public final void paintMenu(Graphics g) {
        if (volumeMode) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            paintSlider(g);
            drawButton(1, true);
            return;
        }
        ImageRenderer.fillRect(0, 0, 240, 320, 0);
        g.setColor(16777215);
        int y = 90;
        for (int i = 0; i < 4; i++) {
            // Label frames packed per nibble; the sound item label depends on whether volume is off
            if (i == menuIndex) {
                drawSelector(g, (GameCanvas.volume == 0 ? 431288 : 431272) >> (i << 2) & 0xf, y);
                if (moveTimer / moveInterval == 4 && moveTimer % moveInterval == 0) {
                    if (moveDirection == 1) {
                        menuIndex = GameCanvas.nextIndex(menuIndex, 4, true);
                    } else {
                        menuIndex = GameCanvas.prevIndex(menuIndex, 4, true);
                    }
                }
                advanceAnim();
            } else {
                coverResources.getImageDefault(29);
                ImageRenderer.drawRegion(coverResources.currentImage, 120, y, 0, 16 * ((GameCanvas.volume == 0 ? 431288 : 431272) >> (i << 2) & 0xf), 64, 16,
                        17);
            }
            y += 28;
        }
        if (promptVisible) {
            // The left soft key acts on promptResult: 4 stops the application, 3 resets the scene
            // and returns to the main menu. The right soft key only closes the prompt.
            switch (GameCanvas.prevKey) {
                case -7:
                    break;
                case -6:
                    if (promptResult == 4) {
                        hidePrompt();
                        scene.reset();
                        GameCanvas.requestStop();
                        return;
                    }
                    if (promptResult == 3) {
                        scene.reset();
                        setPendingState(2);
                        break;
                    }
                    return;
                default:
                    return;
            }
            hidePrompt();
            return;
        }
        int chosen = -1;
        switch (GameCanvas.prevKey) {
            case -7:
                scene.requestStage(2);
                break;
            case -6:
            case -5:
            case 53:
            case 103:
                chosen = menuIndex;
                break;
            case -2:
            case 56:
            case 98:
                if (moveTimer == 0) {
                    moveDirection = 1;
                    moveTimer = 1;
                }
                break;
            case -1:
            case 50:
            case 116:
                if (moveTimer == 0) {
                    moveDirection = -1;
                    moveTimer = 1;
                }
                break;
            default:
                break;
        }
        // Items: resume, volume slider, chapter list (state 3 maps to state 11 screen 5) and a
        // quit prompt.
        switch (chosen) {
            case 0:
                scene.requestStage(2);
                return;
            case 1:
                volumeMode = true;
                return;
            case 2:
                setPendingState(3);
                scene.requestStage(2);
                return;
            case 3:
                showPrompt("\u786e\u5b9a\u9000\u51fa\uff1f", true);
                promptResult = 3;
                return;
            case 4:
                setPendingState(126);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null after printing the stack trace if the sound cannot be created.
     */
    public static SoundClip loadSound(String name) {
        try {
            return new SoundClip(name);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stops current sound, then plays the boss loop if any intro, cutscene or boss flag is set.
     * Otherwise it plays a per-chapter loop; chapters 6, 7 and 8 get none.
     */
    public final void playBackgroundMusic() {
        GameCanvas.stopSound();
        if (!MapScene.introPlayed && !MapScene.cutsceneActive && !bossPending && !MapScene.boss22Fight && !MapScene.boss23Fight && !MapScene.boss24Fight) {
            switch (GameScreen.chapter) {
                case 0:
                    GameCanvas.playSoundLoop(loadSound("bg01"));
                    return;
                case 1:
                    GameCanvas.playSoundLoop(loadSound("bg02"));
                    return;
                case 2:
                    GameCanvas.playSoundLoop(loadSound("bg_01"));
                    return;
                case 3:
                    GameCanvas.playSoundLoop(loadSound("bg_02"));
                    return;
                case 4:
                    GameCanvas.playSoundLoop(loadSound("bg01"));
                    return;
                case 5:
                    GameCanvas.playSoundLoop(loadSound("bg02"));
                    break;
                case 9:
                    GameCanvas.playSoundLoop(loadSound("bg_02"));
                    return;
                default:
                    break;
            }
            return;
        }
        GameCanvas.playSoundLoop(loadSound("boss"));
    }

    /**
     * Lists one row per set unlock flag, starting with entry 0; row i stands for levelUnlocked[i].
     * Confirm starts that level's chapter, and up/down wrap the cursor over the shown rows.
     */
    private void paintStageSelect(Graphics g) {
        int unlockedCount = 0;
        for (int i = 0; i < 7; i++) {
            if (levelUnlocked[i]) {
                unlockedCount++;
            }
        }
        int chosen = -1;
        switch (GameCanvas.prevKey) {
            case -7:
                setPendingState(2);
                break;
            case -6:
            case -5:
            case 53:
            case 103:
                chosen = selectedStage;
                break;
            case -2:
            case 56:
            case 98:
                selectedStage = GameCanvas.nextIndex(selectedStage, unlockedCount, true);
                break;
            case -1:
            case 50:
            case 116:
                selectedStage = GameCanvas.prevIndex(selectedStage, unlockedCount, true);
                break;
            default:
                break;
        }
        if (chosen >= 0) {
            if (levelUnlocked[chosen]) {
                // Row 0 maps to chapter 9 and row i to chapter i - 1; for example row 3 starts
                // chapter 2.
                int level = chosen == 0 ? 9 : chosen - 1;
                bossPending = false;
                scene.setChapter(level, 0);
                scene.resetState(0);
                scene.setMode(1);
                setPendingState(6);
                resumeAllowed = false;
                if (false == false) {
                    scene.score = 11;
                }
            } else {
                setMessage("\u76ee\u524d\u4e0d\u80fd\u9009\u62e9\u6b64\u5173\uff01");
            }
        }
        // Centers rows 32 px apart in a 230 px band from y 50; with 3 rows the first is at 50 + 67
        // + 12 = 129.
        int y = 50 + (230 - unlockedCount * 32) / 2 + 12;
        for (int i = 0; i < unlockedCount; i++) {
            if (i == 0) {
                scene.drawBadge(10, -1, 150, y, 10);
            } else {
                scene.drawBadge(i, -1, 150, y, 10);
            }
            if (i == selectedStage) {
                // animTimer / 3 alternates images 43 and 44 every three frames for the pair of
                // arrows beside the chosen row.
                smallResources.getImageDefault(43 + animTimer / 3);
                g.drawImage(smallResources.currentImage, 50, y + 9, 3);
                GameCanvas.drawImageMirrored(smallResources.currentImage, 190, y + 9, 3);
                animTimer++;
                animTimer %= 6;
            }
            y += 32;
        }
    }

    /**
     * Only command 1 has an effect; it restores the scene with 0.
     */
    public final void handleCommand(int command) {
        switch (command) {
            case 1:
                scene.restoreScene(0);
                break;
            default:
                break;
        }
    }

    /**
     * Only option 1 has an effect; it starts the scene's wait.
     */
    public final void handleOption(int option) {
        switch (option) {
            case 1:
                scene.startWait();
                break;
            default:
                break;
        }
    }

    /**
     * Writes every saved value and commits the record. Field 17 depends on the chapter: 3 for
     * chapter 6, 5 for chapter 8, 0 for chapter 9, unchanged for chapter 7, and highestLevel
     * otherwise.
     */
    public final void saveSettings() {
        switch (GameScreen.chapter) {
            case 6:
                GameCanvas.writeSaveField(3, 17, 0);
                break;
            case 7:
                break;
            case 8:
                GameCanvas.writeSaveField(5, 17, 0);
                break;
            case 9:
                GameCanvas.writeSaveField(0, 17, 0);
                break;
            default:
                GameCanvas.writeSaveField(highestLevel, 17, 0);
                break;
        }
        GameCanvas.writeSaveField(totalScore, 148, 0);
        GameCanvas.writeSaveField(gameCleared ? 1 : 0, 209, 0);
        GameCanvas.writeSaveField(extraSetting, 257, 0);
        for (int i = 0; i < 7; i++) {
            GameCanvas.writeSaveField(levelUnlocked[i] ? 1 : 0, 33, i);
        }
        GameCanvas.writeSaveField(setting, 225, 0);
        GameCanvas.saveRecord();
    }
}
