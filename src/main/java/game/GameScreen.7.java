package game;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.engine.render.ImageRenderer;
import app.sprite.Unit;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    public int stage;
    private int lastFrame = -1;
    private int lastTrack = -1;

    private Coords camera;
    public static Unit hero;
    private Unit[] actors;

    public boolean cutsceneActive = false;
    public boolean active2 = false;
    private boolean isFirstFrame = true;
    private static int gravity = 0;

    private int attackTimer = 0;
    private int cooldown = 0;
    private int frames = 0;
    private int choiceTimer = 0;

    private boolean gameOver = false;
    public int score = 0;
    public boolean dirty = false;
    private static int bossHits = 0;
    public static int mode2 = 0;
    public static int currentSubStage = 0;
    public static boolean autoAdvance2;
    private int animCounter;
    private boolean ambushA;
    private boolean ambushB;
    private boolean ambushC;
    private int badgeLevel;
    private boolean showText;
    private int textFrame;
    public static boolean cheatEnabled;

    public int[] enemyY2;
    public int[] enemyKind;

    private int stepTimer;
    private int phase;
    private int panelX;
    private int panelY2;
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
    private int enemyFrame;
    private int bossTimer;
    private int timerG;
    private int bubbleX;
    private int bubbleY;
    private int bannerX2;
    private int bannerY2;
    private int shakeCount;
    private int shakeOffset;
    private int dropPhase;
    private int dropX;
    private int dropTimer;
    private boolean dropFlip;
    private boolean showBubble;
    private boolean showBanner2;
    private boolean showShake;
    private boolean showDrop;
    private int phase3;
    private int timer3;
    private int borderSize;
    private int endingTimer;
    private int killCount;
    public int lives;
    private int energy;
    private int currentScore;
    private int hintStep;
    private int[] hitBoxes;
    private int panelHeightOffset;
    private static long elapsedMillis;
    private static long elapsedTime;
    private static boolean clockRunning;
    private static long lastTick2;
    private static long elapsedMs;
    private static boolean timerPaused;
    public Unit[] sprites;
    public int[] actorYs;
    public int[] actorDirs;

    private static void drawLetterbox(Graphics g, int top, int height) {
        g.setColor(0);
        g.fillRect(0, 0, 240, top);
        g.fillRect(0, top + height, 240, 320);
    }

    private void runIntro() {
        switch (phase) {
            case 0:
                panelX = 110;
                panelY2 = 0;
                stepTimer = 0;
                ++phase;
                break;
            case 1:
                showText = false;
                ++stepTimer;
                panelX -= 5;
                panelY2 += 10;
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
                    GameScreen self = this;
                    requestStage(target, true);
                    sprites[0].posY = 307;
                    hero.posY = 307;
                }
                break;
            default:
                break;
        }

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawLetterbox(GameCanvas.graphics, panelX, panelY2);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            TextUtil.drawText(GameCanvas.graphics, TextUtil.getString(textFrame), 120, 190, 9);
        }
    }

    private static void loadPhotoAsset() {
        try {
            if (Assets.spriteSheet == null) {
                Assets.spriteSheet = new BinImageArchive("piantounew", 72, 72);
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
        GameScreen self = this;
        if (showBackdrop) {
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(37), self.photoX, self.photoY, 33);
        }

        boolean flipped = this.actorFlipped;

        GameScreen self1 = this;
        if (showBoss) {
            Assets.spriteSheet.getImageDefault(15);
            if (flipped) {
                ImageRenderer.drawImage(Assets.spriteSheet.currentImage, self1.actorX - Assets.spriteSheet.currentImage.getWidth() / 2, self1.actorY - Assets.spriteSheet.currentImage.getHeight(), 2);
            } else {
                ImageRenderer.drawImageClipped(Assets.spriteSheet.currentImage, self1.actorX, self1.actorY, 0, 0, Assets.spriteSheet.currentImage.getWidth(), Assets.spriteSheet.currentImage.getHeight(), 33);
            }
        }

        GameScreen self2 = this;
        if (showMoon) {
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(38), self2.balloonX, self2.balloonY, 33);
        }

        drawBadge();
        drawBanner();

        GameScreen self3 = this;
        if (showCrowd) {
            Assets.spriteSheet.getImageDefault(23);
            GameCanvas.graphics.drawImage(Assets.spriteSheet.currentImage, 240, 100, 10);
            if (self3.showSecondCrowd) {
                Assets.spriteSheet.getImageDefault(19 + (self3.stepTimer % 2 == 1 ? 1 : 0));
                GameCanvas.graphics.drawImage(Assets.spriteSheet.currentImage, 120, 100, 10);
            }
        }

        switch (phase) {
            case 0:
                panelX = 110;
                panelY2 = 0;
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
                    panelX -= 5;
                    panelY2 += 10;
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
                    GameScreen self4 = this;
                    requestStage(target, true);
                }
                break;
            default:
                break;
        }

        drawLetterbox(GameCanvas.graphics, panelX, panelY2);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            TextUtil.drawText(GameCanvas.graphics, TextUtil.getString(textFrame), textX, 190, 9);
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

        GameScreen self = this;
        if (showBanner) {
            Assets.spriteSheet.getImageDefault(40);
            GameCanvas.graphics.drawImage(Assets.spriteSheet.currentImage, 141, 160, 40);
            Assets.spriteSheet.getImageDefault(16);
            GameCanvas.graphics.drawImage(Assets.spriteSheet.currentImage, 97, 160, 36);
            if (self.showHighlight) {
                GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(39), 120, 102, 33);
            }
        }

        drawBadge();
        switch (enemyFrame) {
            case 0:
                subTimer = 0;
                showText = false;
                panelX = 110;
                panelY2 = 0;
                stepTimer = 0;
                showBanner = true;
                showHighlight = false;
                ++enemyFrame;
                photoX = 90;
                ambushC = false;
                break;
            case 1:
                ++subTimer;
                if (subTimer < 10) {
                    panelX -= 5;
                    panelY2 += 10;
                } else {
                    subTimer = 0;
                    ++enemyFrame;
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
                    ++enemyFrame;
                    showText = false;
                    panelX = 110;
                    panelY2 = 0;
                    showBanner = false;
                    showHighlight = false;
                    ambushC = true;
                    badgeLevel = 3;
                }
                break;
            case 3:
                ++subTimer;
                if (subTimer > 4) {
                    panelX -= 5;
                    panelY2 += 10;
                }

                if (subTimer > 14) {
                    subTimer = 0;
                    ++enemyFrame;
                    showText = true;
                    textFrame = 54;
                }
                break;
            case 4:
                ++subTimer;
                if (subTimer > 30) {
                    subTimer = 0;
                    ++enemyFrame;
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

        drawLetterbox(GameCanvas.graphics, panelX, panelY2);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            TextUtil.drawText(GameCanvas.graphics, TextUtil.getString(textFrame), textX, 190, 9);
        }
    }

    private void runSceneFour() {
        switch (bossTimer) {
            case 0:
                timerG = 0;
                ++bossTimer;
                panelX = 110;
                panelY2 = 0;
                showText = false;
                break;
            case 1:
                ++timerG;
                panelX -= 5;
                panelY2 += 10;
                if (timerG > 9) {
                    timerG = 0;
                    ++bossTimer;
                    showText = true;
                    textFrame = 56;
                }
                break;
            case 2:
                ++timerG;
                if (timerG == 30) {
                    textFrame = 57;
                }

                if (timerG > 60) {
                    int target = 2;
                    GameScreen self = this;
                    requestStage(target, true);
                    hero.posY = 348;
                }
                break;
            default:
                break;
        }

        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawLetterbox(GameCanvas.graphics, panelX, panelY2);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            TextUtil.drawText(GameCanvas.graphics, TextUtil.getString(textFrame), 120, 190, 9);
        }
    }

    private void runSceneFive() {
        GameCanvas.fillScreen(0);
        if (!ambushC && !showShake && !showDrop) {
            drawTextBox();
        }

        GameScreen self = this;
        if (showBanner2) {
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(41), self.bannerX2, self.bannerY2, 33);
        }

        GameScreen self1 = this;
        if (showBubble) {
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(64), self1.bubbleX, self1.bubbleY, 33);
        }

        GameScreen self2 = this;
        if (showShake) {
            Assets.spriteSheet.getImageDefault(50);
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(50), 120, 107, 3);
            Assets.spriteSheet.getImageDefault(51);
            GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(51), self2.shakeCount >= 5 ? 120 : 120 - self2.shakeOffset + 40, 107, 3);
            if (self2.shakeCount < 5) {
                self2.shakeOffset += 2;
            }
        }

        GameScreen self3 = this;
        if (showDrop) {
            self3.dropFlip = !self3.dropFlip;
            if (self3.dropPhase <= 1) {
                GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(67 + (self3.dropFlip ? 2 : 0)), self3.dropX, 140, 33);
                GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(68 + (self3.dropFlip ? 2 : 0)), 240 - self3.dropX, 140, 33);
            } else {
                GameCanvas.graphics.drawImage(Assets.spriteSheet.getImageDefault(71), 120, 156, 40);
                ImageRenderer.drawImage(Assets.spriteSheet.getImageDefault(71), 120, 140 - Assets.spriteSheet.currentImage.getHeight() + 16, 2);
            }

            switch (self3.dropPhase) {
                case 0:
                    if (self3.dropTimer > 40) {
                        ++self3.dropPhase;
                        self3.dropTimer = 0;
                    }
                    break;
                case 1:
                    self3.dropX += 7;
                    if (self3.dropX > 120) {
                        self3.dropX = 120;
                        ++self3.dropPhase;
                        self3.dropTimer = 0;
                    }
                    break;
                case 2:
                    if (self3.dropTimer > 20) {
                        self3.showDrop = false;
                    }
                    break;
                default:
                    break;
            }

            ++self3.dropTimer;
        }

        drawBadge();
        switch (phase3) {
            case 0:
                timer3 = 0;
                ++phase3;
                bubbleX = 0;
                bannerX2 = 240;
                panelX = 110;
                panelY2 = 0;
                showText = false;
                ambushC = false;
                showBubble = false;
                showBanner2 = false;
                showDrop = false;
                showShake = false;
                break;
            case 1:
                ++timer3;
                panelX -= 5;
                panelY2 += 10;
                if (timer3 > 9) {
                    ++phase3;
                    timer3 = 0;
                    showBubble = true;
                    showBanner2 = true;
                }
                break;
            case 2:
                ++timer3;
                bubbleX += 6;
                bannerX2 -= 6;
                if (timer3 > 9) {
                    ++phase3;
                    timer3 = 0;
                    showText = true;
                    textFrame = 58;
                }
                break;
            case 3:
                ++timer3;
                if (timer3 > 0 && timer3 % 30 == 0) {
                    ++textFrame;
                }

                if (textFrame > 67) {
                    ++phase3;
                    timer3 = 0;
                    showText = false;
                    showBubble = false;
                    showBanner2 = false;
                    showShake = true;
                    shakeCount = 0;
                    shakeOffset = 0;
                }
                break;
            case 4:
                ++timer3;
                shakeCount += timer3 % 4 == 0 ? 1 : 0;
                if (shakeCount > 3) {
                    ++phase3;
                    timer3 = 0;
                    ambushC = true;
                    badgeLevel = 3;
                    panelX = 110;
                    panelY2 = 0;
                    showShake = false;
                }
                break;
            case 5:
                ++timer3;
                if (timer3 < 10) {
                    panelX -= 5;
                    panelY2 += 10;
                } else {
                    showText = true;
                    textFrame = 68;
                }

                if (timer3 > 40) {
                    ++phase3;
                    timer3 = 0;
                    showShake = true;
                    ambushC = false;
                    showText = false;
                }
                break;
            case 6:
                ++timer3;
                shakeCount += timer3 % 4 == 0 ? shakeCount <= 4 ? 1 : 0 : 0;
                if (shakeCount > 4 && timer3 > 60) {
                    ++phase3;
                    timer3 = 0;
                    showShake = false;
                    ambushC = true;
                    panelX = 110;
                    panelY2 = 0;
                }
                break;
            case 7:
                ++timer3;
                if (timer3 < 10) {
                    panelX -= 5;
                    panelY2 += 10;
                    break;
                }

                showText = true;
                textFrame = 69;
                ++phase3;
                timer3 = 0;
                break;
            case 8:
                ++timer3;
                if (timer3 % 30 == 0 && timer3 > 0) {
                    ++textFrame;
                }

                if (timer3 > 59) {
                    ++phase3;
                    timer3 = 0;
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
        drawLetterbox(GameCanvas.graphics, panelX, panelY2);
        if (showText) {
            GameCanvas.graphics.setColor(16777215);
            TextUtil.drawText(GameCanvas.graphics, TextUtil.getString(textFrame), 120, 190, 9);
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
            showMessage("\u90aa\u795e\u50cf", 1);
        }

        if (endingTimer / 2 < 20) {
            drawMessage(120, 14, 17);
        }

        if (endingTimer / 2 == 20 && endingTimer % 2 == 0) {
            showMessage("\u4e0d\u80fd\u8ba9\u9a6c\u5c14\u65af\u5f97\u5230\uff01", 1);
        }

        if (endingTimer / 2 >= 20) {
            graphics.setColor(16777215);
            graphics.drawString("\u90aa\u795e\u50cf", 120, 14, 17);
            drawMessage(120, 37, 17);
        }

        ++endingTimer;
        if (endingTimer / 2 >= 40) {
            Coords.idolSceneDone = true;
            int target = 2;
            GameScreen self = this;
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
            loadStage(code & 0xffff, code >> 16 & 0xffff);
            resetState(2);
            enterPlay(0);
        } else {
            switch (stageId) {
                case 23:
                    {
                        int target = 8;
                        GameScreen self = this;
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
        Assets.uiSheet.getImageDefault(42);
        graphics.drawImage(Assets.uiSheet.currentImage, 2, 318 - panelHeightOffset, 36);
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
            Assets.tickTime = 0L;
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
        lastTick2 = System.currentTimeMillis();
        hero.setFlag(0, true);
    }

    public static void pauseSessionTimer() {
        timerPaused = true;
        elapsedMs += System.currentTimeMillis() - lastTick2;
    }

    public static void resumeSessionTimer() {
        lastTick2 = System.currentTimeMillis();
        timerPaused = false;
    }

    public final void handleRestart(int choice) {
        Assets.challengeMode = false;
        bossHits = 0;
        switch (choice) {
            case 0:
                if (mode2 == 6) {
                    loadStage(2, 0);
                    return;
                }

                if (mode2 != 7 && mode2 != 8) {
                    loadStage(mode2, 0);
                    return;
                }

                loadStage(5, 0);
                return;
            case 1:
                bossHits = 0;
                Assets.challengeMode = true;
                loadStage(1, 2);
                return;
            case 2:
                if (mode2 == 6) {
                    loadStage(2, 0);
                    return;
                }

                if (mode2 != 7 && mode2 != 8) {
                    loadStage(mode2, 0);
                    return;
                }

                loadStage(5, 0);
                return;
            case 3:
                loadStage(mode2, currentSubStage);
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
        Coords.keyUp = false;
        Coords.keyDown = false;
        Coords.keyFire = false;
        Coords.keyLeft = false;
        Coords.keyRight = false;
        Coords.keySoft = false;
        choiceTimer = 0;
        switch (mode) {
            case 0:
                killCount = 3;
                lives = 10;
                energy = 0;
                hintStep = -1;
                if (Assets.challengeMode) {
                    killCount = 1;
                }

                currentScore = 0;
                if (mode2 != 9) {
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
                Coords.keyUp = false;
                Coords.keyDown = false;
                Coords.keyFire = false;
                Coords.keyLeft = false;
                Coords.keyRight = false;
                Coords.keySoft = false;
                if (currentSubStage == 0 && mode2 <= 5) {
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
        if (mode2 != 9) {
            --killCount;
        }

        if (killCount <= 0) {
            if (!Assets.challengeMode) {
                loadStage(mode2, 0);
            }

            int target = 8;
            GameScreen self = this;
            requestStage(target, true);
            return;
        }

        handleRestart(3);
        resetState(1);
        enterPlay(1);
    }

}
