package game;

import app.engine.GameCanvas;
import app.core.render.ImageRenderer;
import javax.microedition.lcdui.Graphics;
import app.sprite.Unit;
import st.effect.ActorEffect;

public final class GameScreen
{
    public int stage;
    GameScreen2 owner;
    private MapScene camera;

    public static Unit hero;
    public boolean cutsceneActive = false;
    public boolean bossActive = false;
    public boolean active2 = false;
    private boolean isFirstFrame = true;

    public static int direction = 0;

    public static int counter = 0;

    private static int gravity = 0;

    private int cooldown = 0;
    private int scoreA = 0;
    private int scoreB = 0;

    public int score = 0;

    public boolean dirty = false;

    private int mode = 0;

    private static int bossHits = 0;
    private int fadeTimer = 0;

    private int digitSpacing = 10;
    private int digitWidth = 9;

    // Width trimmed from the 96px health bar for each health value 0..10
    private int[] healthTable = {96, 83, 71, 59, 47, 36, 27, 18, 11, 4, 0};

    private int animState = -1;
    private int animTick2 = 0;
    private int dialogState = 0;
    private int dialogSpeed = 2;
    private boolean autoAdvance = true;
    private int blinkTick = 0;

    public static int mode2 = 0;
    public static int currentSubStage = 0;
    private int idleTimer = 0;

    private static int[] spriteDelays;
    private static boolean hasPending;
    private static int loadStep;
    public static boolean autoAdvance2;

    private static boolean isDefeated;

    private int bannerY;

    public static boolean cheatEnabled;

    private static boolean introSkipped;

    public static boolean paused;
    private int[] enemyFrames;
    private int[] frameY;
    public int[] enemyX2;
    public int[] enemyY2;
    public int[] enemyKind;
    private int[] enemyTimers;

    public static boolean soundOn;

    private boolean isBlinkDone;

    private int[] frameXs;
    private int[] frameYs;
    private int[] frameWidths;
    private int[] frameHeights;

    public static int bestScore;

    private int killCount;

    public int  lives;

    private int energy;

    private int currentScore;
    private int timeLimit;
    private int hintStep;

    private static long elapsedMillis;

    private int[] colA;
    private int[] colB;
    private int[] colC;
    private int[] colD;

    private int[] colE;

    private boolean[] flagsA;
    private boolean[] flagsB;

    public Unit[] sprites;
    private int[] rowA;
    private int[] idleTicks;
    private int[] attackTicks;
    private int[] patrolTicks;
    public int[] actorXs;
    private int[] enemyType;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyDir;
    private int[] enemyFrame2;
    private int[] enemyState;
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

        GameCanvas.graphics.drawImage(GameScreen2.pianoResources.loadImage(21), 0, bannerY, 20);

        if (flag1)
        {
            GameCanvas.graphics.drawImage(GameScreen2.pianoResources.loadImage(22), 120, bannerY + 61, 17);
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
                    handleAction(1);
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
                    handleAction(2);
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
        TextUtil.drawCentered("\u606d\u559c\u8fc7\u5173", 16776010, 11419930, 120, 5, 17);
    }

    // Draws the remaining time as mm:ss
    private void drawTime(int i, int width, int height)
    {
        int x = 97;
        int min = i / 60;
        int sec = i % 60;

        digitSpacing = 10;

        GameScreen2.smallResources.loadImage(50);
        GameCanvas.drawImageClipped(GameScreen2.smallResources.image, x, height, min / 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.image, x, height, min % 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.image, x, height, 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.image, x, height, sec / 10 * digitWidth, 0, digitWidth, 13);
        x += digitSpacing;
        GameCanvas.drawImageClipped(GameScreen2.smallResources.image, x, height, sec % 10 * digitWidth, 0, digitWidth, 13);
    }

    // Draws six digits right to left
    private void drawDigits(int i, int j, int k)
    {
        GameScreen2.smallResources.loadImage(49);
        j += 48;
        for (int l = 0; l < 6; l++)
        {
            ImageRenderer.drawFrame(GameScreen2.smallResources.image, j, 2, (i % 10) << 3, 0, 8, 11, 24);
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
            ImageRenderer.drawFrame(GameScreen2.smallResources.loadImage(32), x, 20, 9 * (value % 10), 0, 9, 11, 20);
            value /= 10;
            x -= 9;
        }

    }

    public final void drawBadge(int i, int j, int w, int h, int k)
    {
        if (i - 1 == 9)
        {
            GameCanvas.graphics.drawImage(GameScreen2.smallResources.loadImage(82), w - 9, h + 1, 24);
            return;
        }
        if (autoAdvance)
        {
            GameScreen2.coverResources.loadImage(29);
            ImageRenderer.drawFrame(GameScreen2.coverResources.image, w - 9 * (j < 0 ? 2 : 3) - k, h - 1, 0, 16, 32, 16, 24);
        }
        if (j >= 0)
        {
            ImageRenderer.drawFrame(GameScreen2.smallResources.loadImage(32), w, h + 1, j * 9, 0, 9, 11, 24);
            w -= 9;
            ImageRenderer.drawFrame(GameScreen2.smallResources.loadImage(32), w, h + 1, 90, 0, 9, 11, 24);
            w -= 9;
        }
        ImageRenderer.drawFrame(GameScreen2.smallResources.loadImage(32), w, h + 1, i * 9, 0, 9, 11, 24);
        if ((j < 0) && (j >= -10))
        {
            w -= 12;
            int extraX = (stage != 2) && (stage != 12) && (stage != 9) && (stage != 1) ? 0 : 4;
            ImageRenderer.drawFrame(GameScreen2.smallResources.loadImage(32), w + extraX, h + 1, 90, 0, 9, 11, 24);
        }
    }

    private void setAnimState(int i)
    {
        animState = i;
        animTick2 = 0;
    }

    private void startCountdown(int i)
    {
        dialogState = i;
        setAnimState(2);
    }


    private void drawHud(Graphics graphics)
    {
        autoAdvance = true;

        if (mode2 == 9)
        {
            energy = 99;
        }

        graphics.setClip(0, 0, 240, 320);

        GameScreen2.smallResources.loadImage(46);
        graphics.drawImage(GameScreen2.smallResources.image, -3, 4, 20);

        // animState selects which HUD element blinks
        if (hintStep >= 0)
        {
            if ((animState != 5) || (animTick2 % 2 != 0))
            {
                GameScreen2.smallResources.loadImage(15 + hintStep);
                graphics.drawImage(GameScreen2.smallResources.image, 54, 44, 3);
            }
        }

        if ((hintStep != 4) && (blinkTick > 0))
        {
            blinkTick = 0;
            isBlinkDone = true;
        }

        if ((!isBlinkDone) && (hintStep == 4) && (hintStep == 4) && (!isBlinkDone))
        {
            GameScreen2.smallResources.loadImage(80);
            ImageRenderer.drawFrame(GameScreen2.smallResources.image, 55, 55, 0, 15 * (blinkTick % 2), 92, 15, 17);
            if (blinkTick > 40)
            {
                blinkTick = 0;
                isBlinkDone = true;
            }
            blinkTick++;
        }

        if ((animState != 0) || (animTick2 % 2 != 0))
        {
            GameScreen2.smallResources.loadImage(37);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.image, 63, 18, 80, 0, 9, 11);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.image, 75, 18, (killCount - 1) << 3, 0, 8, 11);
        }

        if ((animState != 1) || (animTick2 % 2 != 0))
        {

            if ((mode2 != 9) && (!MapScene.flagL) && (!MapScene.flagM) && (!MapScene.flagK) && (!MapScene.cutsceneActive) && (!GameScreen2.bossPending))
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

        if ((!GameScreen2.bossPending) && (mode2 != 9))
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
            GameScreen2.smallResources.loadImage(6);
            graphics.drawImage(GameScreen2.smallResources.image, 178, 16, 20);
            drawCounter(10 - bossHits, 212, 20);
        } else if (GameScreen2.bossPending)
        {
            GameScreen2.smallResources.loadImage(5);
            graphics.drawImage(GameScreen2.smallResources.image, 178, 16, 20);
            drawCounter(bossHits, 212, 20);
        } else if ((mode2 != 6) && (mode2 != 7) && (mode2 != 8))
        {
            drawBadge(mode2 + 1, currentSubStage + 1, 238, 15, 0);
            autoAdvance = true;
        }


        if ((animState != 3) || (animTick2 % 2 != 0))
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

            GameScreen2.smallResources.loadImage(36);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.image, 62, 25, 0, 0, 96 - healthTable[clipH], 9);
        }

        if ((animState != 4) || (animTick2 % 2 != 0))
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

            GameScreen2.smallResources.loadImage(47);
            GameCanvas.drawImageClipped(GameScreen2.smallResources.image, 65, 42, 0, 0, clipH * 48 / 100, 9);
        }

        if (animState >= 0)
        {
            if (animState != 2)
            {
                animTick2++;
                if (animTick2 > 10)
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
                GameScreen2.smallResources.loadImage(2);
                graphics.drawImage(GameScreen2.smallResources.image, 90, 320, 40);
                GameScreen2.smallResources.loadImage(4);
                graphics.drawImage(GameScreen2.smallResources.image, 240, 320, 40);

                graphics.setColor(0);
                graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - sprites[0].maxStep) * 147) / 10, 7);
            }
            else
            {
                drawResult(graphics, MapScene.stageCleared);
            }
        }

        if (MapScene.flagK)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }
            MapScene.boss01.loadImage(0);
            graphics.drawImage(MapScene.boss01.image, 90, 320, 40);
            GameScreen2.smallResources.loadImage(4);
            graphics.drawImage(GameScreen2.smallResources.image, 240, 320, 40);
            if (sprites[0] != null)
            {
                graphics.setColor(0);
                graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - sprites[0].maxStep) * 147) / 10, 7);
            }
        }

        if (MapScene.flagL)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }

            MapScene.boss02.loadImage(0);
            graphics.drawImage(MapScene.boss02.image, 90, 320, 40);

            GameScreen2.smallResources.loadImage(4);
            graphics.drawImage(GameScreen2.smallResources.image, 240, 320, 40);

            graphics.setColor(0);
            graphics.fillRect(238 - ((10 - i2) * 147) / 10, 311, ((10 - sprites[0].maxStep) * 147) / 10, 7);
        }

        if (MapScene.flagM)
        {
            int i2 = 0;
            if (sprites[0] != null)
            {
                i2 = sprites[0].maxStep;
            }
            MapScene.boss02.loadImage(18);
            graphics.drawImage(MapScene.boss02.image, 90, 320, 40);
            GameScreen2.smallResources.loadImage(4);
            graphics.drawImage(GameScreen2.smallResources.image, 240, 320, 40);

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

            if (GameScreen2.pianoResources != null)
            {
                GameScreen2.pianoResources.dispose();
                GameScreen2.pianoResources = null;
            }
            if (GameScreen2.coverResources != null)
            {
                GameScreen2.coverResources.release();
                GameScreen2.coverResources = null;
            }
            if (GameScreen2.smallResources != null)
            {
                GameScreen2.smallResources.release();
            }
            if (Unit.cache != null)
            {
                Unit.cache.clear();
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
            enemyFrames = null;

            frameY = null;
            enemyX2 = null;
            enemyY2 = null;
            enemyKind = null;
            enemyTimers = null;
            frameXs = null;
            frameYs = null;
            frameWidths = null;
            frameHeights = null;
            colA = null;
            colB = null;
            colC = null;
            colD = null;

            colE = null;
            flagsA = null;
            flagsB = null;
            rowA = null;
            idleTicks = null;
            attackTicks = null;
            patrolTicks = null;
            actorXs = null;
            enemyType = null;
            enemyX = null;
            enemyY = null;

            enemyDir = null;
            enemyFrame2 = null;
            enemyState = null;
            enemyVy = null;

            MapScene.flagF = false;
            MapScene.cutsceneActive = false;
            MapScene.introPlayed = false;
            MapScene.flagK = false;
            MapScene.flagL = false;
            MapScene.flagM = false;

            if ((mode2 == 8) && (!GameScreen2.bossPending))
            {
                GameScreen2.highestLevel = 6;
                GameScreen2.levelUnlocked[6] = true;
            }

            if (!GameScreen2.bossPending)
            {
                if ((mode2 <= 5) || (mode2 == 9))
                {
                    if (mode2 <= 5)
                    {
                        GameScreen2.highestLevel = mode2 + 1;
                        GameScreen2.levelUnlocked[mode2 + 1] = true;
                    } else if (mode2 == 9)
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
                if (mode2 == 0 && currentSubStage == 0)
                {
                    requestStage(4, true);
                } else if (mode2 != 3 || currentSubStage != 1000)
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
        camera.handleAction(mode2, currentSubStage, 0);
    }

    public static int getAnchor(int i, int j)
    {
        return (j + spriteDelays[i]) - 44;
    }

    public final void setOrigin(int i, int j)
    {
        mode2 = i;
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
        autoAdvance2 = true;
        if (camera.tryHeroMove(i, hero.posX, hero.posY))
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
        if (autoAdvance2)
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
}
