package game;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.engine.render.ImageRenderer;
import javax.microedition.lcdui.Graphics;
import app.sprite.Unit;

public final class GameScreen {
   public int stage;
   private int lastFrame = -1;
   Game owner;
   private Coords camera;
   public static Unit hero;
   private Unit[] actors;
   public boolean cutsceneActive = false;
   public boolean active2 = false;
   private boolean isFirstFrame = true;
   public static int counter = 0;
   private static int gravity = 0;
   private int attackTimer = 0;
   private int cooldown = 0;
   private int frames = 0;
   private boolean flashing = false;
   private int charge = 0;
   private int choiceCount = 0;
   private int choiceTimer = 0;
   private boolean gameOver = false;
   private int scoreA = 0;
   public int score = 0;
   public boolean dirty = false;
   private static int bossHits = 0;
   private int introPhase = 0;
   private int panelY = 10;
   private int blinkFrame = 0;
   private int panelTarget = 40;
   public static int mode2 = 0;
   public static int currentSubStage = 0;
   private int idleTimer = 0;
   private int[] levelTimes = new int[]{360, 310, 500, 310, 270, 600};
    public static boolean autoAdvance2;
   private int frame = 0;
   private int messageTimer = 0;
   private int animState2;
   private int animFrame;
   private int animCounter;
   private int bannerY;
   private boolean ambushA;
     private boolean ambushB;
     private boolean ambushC;
     private boolean ambushD;
     private boolean ambushE;
     private int badgeLevel;
     private int boxX;
    private int bannerX;
    private int bannerHp;
     private boolean textHidden;
     private boolean showText;
     private int textFrame;
     private String[] dialogLines;
        private int messageDelay;
     public static boolean cheatEnabled;
     public static boolean paused;
     private int[] enemyFrames;
     private int[] frameY;
     public int[] enemyX2;
     public int[] enemyY2;
     public int[] enemyKind;
     public static boolean soundOn;
     private int pendingAction;
     private boolean actionDone;
     private int flyX;
     private int flyY;
     public static int bestScore;
     private int killCount;
     public int lives;
     private int energy;
     private int currentScore;
     private int timeLimit;
     private int hintStep;
     private int[] hitBoxes;
     private int[] slotWidth;
     private int[] slotHeight;
     public Unit[] sprites;
     public int[] actorXs;
     public int[] actorYs;
     public int[] actorDirs;
     public int[] actorFrames;
     private int[] enemyType;
     private int[] enemyX;
     private int[] enemyY;
     private int[] enemyDir;
     private int[] enemyFrame2;
     private int[] enemyState;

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
                            this.camera.loadSection(mode2, currentSubStage, 0);
                        }

                        if (this.idleTimer == 60) {
                            if (Game.demoMode) {
                                this.initCursor(1750, 286, 2, 0);
                            } else {
                                int anchor = this.getAnchor(mode2, currentSubStage);
                                this.initCursor(this.getLookup(anchor << 1), this.getLookup((anchor << 1) + 1), this.slotWidth[anchor], this.slotHeight[anchor]);
                            }

                            this.camera.loadSection(mode2, currentSubStage, 1);
                        }

                        if (this.idleTimer == 70) {
                            this.camera.loadSection(mode2, currentSubStage, 2);
                        }

                        if (this.idleTimer == 80) {
                            this.camera.loadSection(mode2, currentSubStage, 3);
                        }

                        if (this.idleTimer == 90) {
                            this.camera.loadSection(mode2, currentSubStage, 4);
                        }

                        if (this.idleTimer == 95) {
                            this.camera.loadSection(mode2, currentSubStage, 5);
                        }

                        ++this.idleTimer;
                    }
                }

                GameCanvas.fillScreen(0);
                
                if (!Game.demoMode && mode2 != 6 && mode2 != 7 && mode2 != 8) {
                    this.drawBadge(mode2 + 1, currentSubStage + 1, 150, this.panelY - 9 - 20, 0);
                }
                
                Game.images.getImage(39);
                ImageRenderer.drawRow(Game.images.currentImage, 0, this.panelY - 9, 240);
                ImageRenderer.drawRow(Game.images.currentImage, 0, 320 - this.panelY, 240);
                int killDigit = this.killCount - 1;
                int counterY = 320 - this.panelY + 20;
                Game.images.getImage(37);
                GameCanvas.drawImageClipped(Game.images.currentImage, 120, counterY, 80, 0, 9, 11);
                GameCanvas.drawImageClipped(Game.images.currentImage, 132, counterY, killDigit << 3, 0, 8, 11);
                Game.images.getImage(38);
                graphics.drawImage(Game.images.currentImage, 115, 320 - this.panelY + 20 - 4, 24);
                if (this.introPhase == 0) {
                    this.panelY += 20;
                    if (this.panelY > 155) {
                        this.introPhase = 1;
                        this.panelY = 155;
                    }
                } else if (this.introPhase == 1) {
                    Game.images.getImage(40 + this.blinkFrame % 2);
                    int barWidth = 240 * this.idleTimer / 100;
                    ImageRenderer.drawRow(Game.images.currentImage, 0, 155, barWidth);
                    ++this.blinkFrame;
                    this.blinkFrame %= 2;
                    if (this.idleTimer >= 100) {
                        cheatEnabled = false;
                        this.requestStage(2);
                        if (0 > mode2 || mode2 > 5) {
                            this.pauseTimer();
                        } else if (currentSubStage == 0) {
                            this.timeLimit = this.levelTimes[mode2];
                            this.resetTimer();
                        } else {
                            this.pauseTimer();
                        }
                    }
                }
                break;
            case 2:
                this.camera.drawBackground(0, 0);
                this.updateWorld(0, 0);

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
                if (this.camera.rightEdge - this.camera.leftEdge < Coords.screenWidth) {
                    int visibleWidth = this.camera.rightEdge - this.camera.leftEdge;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, (240 - visibleWidth) / 2, 320);
                    graphics.fillRect(240 - (240 - visibleWidth) / 2, 0, (240 - visibleWidth) / 2, 320);
                }

                this.drawHud(graphics);
                this.drawOverlay(graphics, false);
                if (hero != null && hero.getType() != 5) {
                    switch (hero.getType()) {
                        case 7:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.enemyFrames.length; ++i) {
                                    if (this.enemyKind[i] == 0 && this.hitsEnemy(hero.posX + (hero.getLevel() == 0 ? 20 : -66), hero.posY - 52, 56, 44, i)) {
                                        this.markCollected(i);
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.enemyFrames.length; ++i) {
                                    if (this.enemyKind[i] == 0 && this.hitsEnemy(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.markCollected(i);
                                    }
                                }
                            }
                    }

                    if (hero.hasFlag(1)) {
                        for (int i = 0; i < this.enemyFrames.length; ++i) {
                            if (this.enemyKind[i] == 0 && this.hitsEnemy(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.markCollected(i);
                            }
                        }
                    }

                    for (int i = 0; i < this.enemyFrames.length; ++i) {
                        if (this.enemyKind[i] == 4 || this.enemyKind[i] == 1) {
                            int left = hero.posX - hero.getWidth() / 2;
                            int top = hero.posY - hero.getHeight();
                            int width = hero.getWidth();
                            int height = hero.getHeight();
                            if (this.enemyX2[i] > left && this.enemyX2[i] < left + width && this.enemyY2[i] - 10 > top && this.enemyY2[i] - 10 < top + height) {
                                switch (this.enemyFrames[i]) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                        this.hintStep = this.enemyFrames[i];
                                        this.setAnimState(5);
                                        break;
                                    case 3:
                                        if (hero.getType() != 1 && hero.getType() != 2) {
                                            this.startRun();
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
                                        if (Game.hourglassHintShown <= 0) {
                                            this.owner.showMessageAt("\u6c99\u6f0f\u53ef\u4ee5\u8ba9\u65f6\u95f4\u6682\u505c,\u4e14\u4f7f\u654c\u4eba\u65e0\u6cd5\u884c\u52a8", 10, 7);
                                            Game.hourglassHintShown = 1;
                                            GameCanvas.writeSaveField(1, 257, 0);
                                        }

                                        soundOn = true;
                                        this.pendingAction = 0;
                                        this.resumeTimer();
                                        break;
                                    case 11: {
                                        int screenX = Coords.toScreenX(this.enemyX2[i]);
                                        int screenY = Coords.toScreenY(this.enemyY2[i]);
                                        if (!this.actionDone) {
                                            this.flyX = screenX;
                                            this.flyY = screenY;
                                            this.actionDone = true;
                                        }
                                        break;
                                    }
                                }

                                if (!Game.demoMode) {
                                    this.camera.map.setVisible(this.frameY[i], false);
                                }

                                this.enemyKind[i] = 2;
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
                                        this.clearItemSlot(i);
                                    }
                                }

                                for (int i = 0; i < this.enemyFrame2.length; ++i) {
                                    if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX + (hero.getLevel() == 0 ? 20 : -66), hero.posY - 52, 56, 44, i)) {
                                        this.strikeItem(i);
                                    }
                                }
                            }
                            break;
                        case 8:
                            if (hero.getTimer() > 0) {
                                for (int i = 0; i < this.sprites.length; ++i) {
                                    if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5 && this.hitsSprite(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.clearItemSlot(i);
                                    }
                                }

                                for (int i = 0; i < this.enemyFrame2.length; ++i) {
                                    if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX + (hero.getLevel() == 0 ? 26 : -70), hero.posY - 52, 56, 44, i)) {
                                        this.strikeItem(i);
                                    }
                                }
                            }
                    }

                    if (hero.hasFlag(1)) {
                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (this.sprites[i] != null && this.sprites[i].getType() != 6 && this.sprites[i].getType() != 5 && this.hitsSprite(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.clearItemSlot(i);
                            }
                        }

                        for (int i = 0; i < this.enemyFrame2.length; ++i) {
                            if ((this.enemyState[i] == 1 || this.enemyState[i] == 4 || this.enemyState[i] == 3 || this.enemyState[i] == 5) && this.hitsItem(hero.posX - 42, hero.posY - 72, 84, 84, i)) {
                                this.strikeItem(i);
                            }
                        }
                    }
                }

                collision:
                if (this.sprites != null) {
                    for (int i = 0; i < this.enemyType.length; ++i) {
                        if (this.enemyType[i] == 8) {
                            new StringBuffer().append(0).append("......").toString();
                        }
                    }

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
                                            if (this.sprites[i].variant == 12) {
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
                                        this.enemyFrame2[i] = 0;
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

                                            this.enemyFrame2[i] = 0;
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

                if ((hero.getType() == 11 || hero.getType() == 9) && Coords.cleared && bossHits >= 10) {
                    if (this.choiceTimer == 0) {
                        this.flashing = true;
                        this.choiceCount = 11;
                        this.charge = 0;
                    }

                    ++this.choiceTimer;
                    if (this.choiceTimer >= 30 || (GameCanvas.prevKey == -6 || GameCanvas.prevKey == -7 || GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53 || GameCanvas.prevKey == 103) && this.choiceTimer > 20) {
                        this.flashing = false;
                        this.charge = 0;
                        this.selectStage(mode2 == 1 ? 7 : 17);
                    }
                }

                this.paintTutorial(graphics);
                // Collected coin flies towards the counter in the top-left corner
                if (this.actionDone) {
                    Game.images.getImage(26);
                    GameCanvas.graphics.drawImage(Game.images.currentImage, this.flyX, this.flyY, 3);
                    int angle = GameCanvas.angle(this.flyX - 40, this.flyY - 30);
                    this.flyX -= Game.cosScaled(angle, 20);
                    this.flyY -= Game.sinScaled(angle, 20);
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
                                    this.consumeShot(1);
                                    this.attackTimer = 0;
                                }
                            }
                            break;
                        case 10:
                            ++this.attackTimer;
                            if (this.attackTimer >= 55) {
                                this.consumeShot(1);
                                this.attackTimer = 0;
                            }
                    }
                }

                ++this.frames;
                break;
            case 3:
                this.camera.drawBackground(0, 0);
                this.owner.paintMenu(graphics);
                break;
            case 4:
                if (Game.cutsceneImages == null) {
                    try {
                        Game.cutsceneImages = new BinImageArchive("piantounew", 72, 72);
                        Game.cutsceneImages.closeStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
                if (this.showText) {
                    GameCanvas.graphics.setColor(16777215);
                    TextUtil.drawCentered(GameCanvas.graphics, TextUtil.getText(this.textFrame), 120, 190, 9);
                }

                GameCanvas.graphics.setClip(0, this.bannerY, 240, 103);
                this.drawBanner();
                this.drawIntroSprites();
                if (this.ambushD) {
                    this.drawTextBox();
                    GameCanvas.graphics.drawImage(Game.cutsceneImages.getImage(36), 5, this.boxX, 36);
                }

                if (this.ambushE) {
                    GameCanvas.graphics.setColor(4587563);
                    GameCanvas.graphics.fillRect(0, 62, 240, 98);
                    GameCanvas.graphics.drawImage(Game.cutsceneImages.getImage(64), this.bannerX + 4, 160, 40);
                    GameCanvas.graphics.drawImage(Game.cutsceneImages.getImage(48), this.bannerX - 13, 160, 36);
                    GameCanvas.graphics.drawImage(Game.cutsceneImages.getImage(49), this.bannerX - 27, 139, 40);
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
                            this.setOrigin(0, 0);
                            this.resetState(0);
                            this.setMode(1);
                        }
                }

                switch (GameCanvas.prevKey) {
                    case -7:
                        this.frame = 46;
                        this.setOrigin(0, 0);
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
                this.camera.drawBackground(0, 0);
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
                    this.drawOpeningTitle(graphics);
                }
                break;
            case 7:
                this.owner.paintEnding(graphics);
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
                this.camera.drawBackground(0, 0);
                ImageRenderer.fillRect(0, 0, 240, 320, 0);
                ImageRenderer.fillRect(0, 110, 240, 100, 1850475);
                ImageRenderer.drawRow(Game.images.getImage(39), 0, 101, 240);
                ImageRenderer.drawRow(Game.images.getImage(39), 0, 210, 240);
                graphics.setColor(16777215);
                graphics.drawString("\u6e38\u620f\u8d85\u65f6\uff01", 120, 151, 17);
                Game.drawLeftSoftKey("\u7ee7\u7eed\u6311\u6218", 16777215);
                Game.drawRightSoftKey("\u8fd4\u56de\u83dc\u5355", 16777215);
                switch (GameCanvas.prevKey) {
                    case -7:
                        this.reset();
                        this.owner.showMenu(2);
                        return;
                    case -6:
                        this.handleAction(0);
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
                this.reset3();
                return;
            case 12:
                this.camera.drawBackground(0, 0);
                this.updateWorld(0, 0);
                this.advanceTimer();
                this.drawFlash(this.choiceCount);
                this.tick(0, 0);
                this.drawHud(graphics);
                this.drawOverlay(graphics, false);
                ++this.attackTimer;
                if (this.attackTimer >= 60) {
                    this.loseLife();
                }
                break;
            case 13:
                this.camera.drawBackground(0, this.scoreA % 8 == 2 ? 0 : 160 - this.hitBoxes[(this.getAnchor(6, 0) << 1) + 1]);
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
                this.camera.drawBackground(0, this.scoreA % 8 == 2 ? 0 : 160 - this.hitBoxes[(this.getAnchor(7, 0) << 1) + 1]);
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
                                this.showLine(this.dialogLines[this.frame / 3 << 1], 1);
                                break;
                            case 2:
                                this.showLine(this.dialogLines[(this.frame / 3 << 1) + 1], 1);
                                break;
                            default:
                                break;
                        }
                    } else if (this.frame > 20) {
                        this.showLine("......", 1);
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
}
