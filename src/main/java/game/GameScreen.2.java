package game;

import app.engine.GameCanvas;
import app.image.bin.BinImageArchive;
import app.sprite.Unit;

public final class GameScreen
{
    public int stage;
    private int lastFrame = -1;
    private int lastTrack = -1;
    private boolean isFirstFrame = true;
    GameScreen2 owner;
    private MapScene camera;
    public static Unit hero;
    public boolean cutsceneActive;
    public boolean bossActive;
    public boolean active2;
    public static int direction;
    public static int counter;
    private static int gravity;
    private int attackTimer;
    public int score;
    public boolean dirty = false;
    private int fadeTimer;
    private int introPhase;
    private int panelY = 10;
    private int blinkFrame;
    public static int mode2;
    public static int currentSubStage;
    private int idleTimer;

    public static boolean autoAdvance2;
    private static boolean isDefeated;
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
    public int[] enemyX2;
    public int[] enemyY2;
    public int[] enemyKind;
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
    private int enemyFrame;
    private int bossTimer;
    private int endingTimer;
    public static int bestScore;
    private int killCount;
    public int lives;
    private int energy;
    private int timeLimit;
    private int hintStep;
    private static long elapsedMillis;
    private static long elapsedTime;
    private static boolean clockRunning;
    private int[] colA;
    private int[] colB;
    private int[] colD;
    private boolean[] flagsA;
    private boolean[] flagsB;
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
            pauseTimer();
        }
        GameScreen self = this;
        actionDone = false;
        switch (self.lastFrame) 
        {
        case 2:
            if (GameScreen2.pianoResources != null) 
            {
                GameScreen2.pianoResources.dispose();
                GameScreen2.pianoResources = null;
            }
            MapScene.releaseSprites();
            resumeTimer();
            suspendRun();
            break;

        case 4:
        case 5:
        case 8:
            if (GameScreen2.pianoResources != null) 
            {
                GameScreen2.pianoResources.dispose();
                GameScreen2.pianoResources = null;
            }
            if (self.lastFrame == 8) 
            {
                self.owner.releaseAnimation();
            }
            break;

        case 13:
            self.owner.showMessageAt("\u8bf7\u653b\u51fb\u9876\u90e8\u95ea\u70c1\u7684\u6c34\u6676\uff0c\u4e00\u5b9a\u662f\u5b83\u63a7\u5236\u4e86\u7236\u4eb2\u3002", 20, 8);
            self.owner.showBackground();
            break;

        case 15:
            self.owner.showBackground();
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
            if (currentSubStage == 0 && (mode2 >= 0 && mode2 <= 5 || mode2 == 9)) 
            {
                GameCanvas.playSoundOnce(GameScreen2.loadImage("end"), false);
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
            owner.showBackground();
            pauseTimer();
            resumeRun();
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
            enemyFrame = 0;
            try 
            {
                if (GameScreen2.pianoResources == null) 
                {
                    GameScreen2.pianoResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.pianoResources.closeStream();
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
                if (GameScreen2.pianoResources == null) 
                {
                    GameScreen2.pianoResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.pianoResources.closeStream();
                }
            }
            catch(Exception ex) { }
            initCursor(120, 160, 11, 0);
            fadeTimer = 0;
            return;

        case 8:
            if (lastFrame != 2 && lastFrame != 12) 
            {
                GameCanvas.playSoundOnce(GameScreen2.loadImage("reworkend"), false);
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
                if (GameScreen2.pianoResources == null) 
                {
                    GameScreen2.pianoResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.pianoResources.closeStream();
                }
            }
            catch(Exception ex) { }
            fadeTimer = 0;
            return;

        case 12:
            GameCanvas.playSoundOnce(GameScreen2.loadImage("reworkend"), false);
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
            GameCanvas.playSoundOnce(GameScreen2.loadImage("boss"), false);
            bossTimer = 0;
            bossActive = true;
            return;

        case 16:
            loadPhotoAsset();
            bossTimer = 0;
            playStageMusic();
            return;

        case 17:
            if (GameScreen2.pianoResources == null) 
            {
                try 
                {
                    GameScreen2.pianoResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.pianoResources.closeStream();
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
            GameCanvas.playSoundLoop(GameScreen2.loadImage("jq_2"));
            try 
            {
                if (GameScreen2.pianoResources == null) 
                {
                    GameScreen2.pianoResources = new BinImageArchive("piantounew", 72, 72);
                    GameScreen2.pianoResources.closeStream();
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
            GameCanvas.playSoundLoop(GameScreen2.loadImage("juqing01"));
            return;

        case 5:
        case 14:
            GameCanvas.playSoundLoop(GameScreen2.loadImage("juqing03"));
            return;

        case 7:
            GameCanvas.playSoundLoop(GameScreen2.loadImage("over"));
            return;

        case 13:
            GameCanvas.playSoundLoop(GameScreen2.loadImage("juqing02"));
            return;

        case 16:
        case 18:
            GameCanvas.playSoundLoop(GameScreen2.loadImage("jq_2"));
            return;

        case 17:
            GameCanvas.playSoundLoop(GameScreen2.loadImage("bg_01"));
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
                GameScreen self = this;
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
                GameScreen self1 = this;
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
                GameScreen self2 = this;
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
                        GameScreen self3 = self2;
                        int clear;
                        if (!self2.owner.isSpecialPressed(53)) 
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
                        if (clear != 0 && self2.hintStep >= 0) 
                        {
                            switch (self2.hintStep) 
                            {
                            default:
                                break;

                            case 1: // '\001'
                                if (self2.energy >= 5) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(15, hero.getLevel());
                                    }
                                    hero.setFlag(3, true);
                                    self2.energy -= 5;
                                    int dir = hero.getLevel();
                                    GameScreen self4 = self2;
                                    self2.attackX = 0;
                                    self4.attackY = 0;
                                    self4.attackDir = dir == 1 ? -1 : 1;
                                    self4.updateMotion();
                                    self4.attackSpeed = 20 * self4.attackDir;
                                    self4.attackStep = 0;
                                    self4.attackTargetY = (hero.posY + hero.offsetY) - 10;
                                } else 
                                {
                                    self2.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 0: // '\0'
                                if (self2.energy >= 3) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(15, hero.getLevel());
                                    }
                                    hero.setFlag(2, true);
                                    self2.energy -= 3;
                                    int dir = hero.getLevel();
                                    GameScreen self4 = self2;
                                    self2.attackX = hero.posX + hero.offsetX;
                                    self4.attackY = hero.posY + hero.offsetY;
                                    self4.attackDir = dir == 1 ? -1 : 1;
                                    self4.updateMotion();
                                } else 
                                {
                                    self2.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 2: // '\002'
                                if (self2.energy >= 5) 
                                {
                                    if (hero.getType() == 2) 
                                    {
                                        hero.setAction(16, hero.getLevel());
                                    }
                                    hero.setFlag(4, true);
                                    self2.energy -= 5;
                                    byte value;
                                    if (hero.getLevel() == 1) 
                                    {
                                        value = -1;
                                    } else
                                    {
                                        value = 1;
                                    }
                                    self2.setupThrow(value, hero.getType() == hero.getType());
                                } else 
                                {
                                    self2.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
                                }
                                break;

                            case 4: // '\004'
                                if (self2.energy >= 5) 
                                {
                                    if (hero.getType() == 5) 
                                    {
                                        hero.setFlag(1, true);
                                        self2.energy -= 5;
                                    } else 
                                    {
                                        self2.owner.showMessage("\u8df3\u8dc3\u4e2d\u65b9\u53ef\u53d1\u52a8\uff01", 20);
                                    }
                                } else 
                                {
                                    self2.owner.showMessage("\u5fcd\u529b\u4e0d\u8db3\uff01", 20);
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
                GameScreen self = this;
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
                GameScreen self = this;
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
                    if (self.owner.isKeyPressed(52) || self.owner.isKeyPressed(102)) 
                    {
                        code = 52;
                    } else
                    if (self.owner.isKeyPressed(54) || self.owner.isKeyPressed(104)) 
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
                        self.handleTouch(1);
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
                        self.handleTouch(2);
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
                        self.handleTouch(0);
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
                        self.handleTouch(3);
                        break;
                    }
                    break;
                }
                int action = key;
                GameScreen self1 = this;
                switch (hero.getType()) 
                {
                default:
                    break;

                case 1:
                case 2:
                    if (action == 50 || action == 116) 
                    {
                        if (self1.owner.isKeyPressed(52) || self1.owner.isKeyPressed(102)) 
                        {
                            action = 49;
                        } else
                        if (self1.owner.isKeyPressed(54) || self1.owner.isKeyPressed(104)) 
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
                        GameScreen self2 = self1;
                        gravity = value;
                        direction = -20;
                        hero.setAction(3, 1);
                        break;

                    case 50: // '2'
                    case 116: // 't'
                        counter = 0;
                        value = 20;
                        self2 = self1;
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
                        self2 = self1;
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
                        if (self1.owner.isKeyPressed(52) || self1.owner.isKeyPressed(102)) 
                        {
                            action = 52;
                        } else
                        if (self1.owner.isKeyPressed(54) || self1.owner.isKeyPressed(104)) 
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
                        self1.camera.walkHero(false);
                        hero.onIdle();
                        break;

                    case 50: // '2'
                    case 116: // 't'
                        self1.camera.walkHero(true);
                        hero.onIdle();
                        break;

                    case 49: // '1'
                    case 114: // 'r'
                        if (hero.getLevel() == 1) 
                        {
                            self1.camera.walkHero(true);
                            hero.onIdle();
                        }
                        break;

                    case 51: // '3'
                    case 121: // 'y'
                        if (hero.getLevel() == 0) 
                        {
                            self1.camera.walkHero(true);
                            hero.onIdle();
                        }
                        break;
                    }
                    break;
                }
                int key2 = key;
                GameScreen self2 = this;
                switch (key2) 
                {
                default:
                    break;

                case -4: 
                    self2.camera.applyPan(10, 0);
                    break;

                case -3: 
                    self2.camera.applyPan(-10, 0);
                    break;

                case -2: 
                    self2.camera.applyPan(0, 10);
                    break;

                case -1: 
                    self2.camera.applyPan(0, -10);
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
                    pauseTimer();
                }
            }
            if (hero != null) 
            {
                updateHeroState();
                hero.tick();
                GameScreen self = this;
                if (GameScreen2.bossPending) 
                {
                    self.spawnEnemies(100);
                } else
                if (MapScene.introPlayed) 
                {
                    self.spawnEnemies(10);
                } else
                if (self.camera.scrolled && self.colA != null && (!MapScene.cutsceneActive && !MapScene.flagK && !MapScene.flagL && !MapScene.flagM)) 
                {
                    // Each slot fires once when the hero reaches the spot a screen width to its left or right.
                    for (int idx = 0; idx < self.colA.length; idx++) 
                    {
                        if ((self.colD[idx] & 1) == 1) 
                        {
                            if (hero.posX > (self.colB[idx] - 240) - 10 && hero.posX < (self.colB[idx] - 240) + 10) 
                            {
                                if (!self.flagsA[idx] && !self.flagsB[idx]) 
                                {
                                    self.spawnFromSlot(idx, 1);
                                    self.flagsB[idx] = true;
                                }
                            } else 
                            {
                                self.flagsA[idx] = false;
                            }
                        }
                        if ((self.colD[idx] & 2) == 2) 
                        {
                            if (hero.posX > (self.colB[idx] + 240) - 10 && hero.posX < (self.colB[idx] + 240) + 10) 
                            {
                                if (!self.flagsA[idx] && !self.flagsB[idx]) 
                                {
                                    self.spawnFromSlot(idx, 0);
                                    self.flagsB[idx] = true;
                                }
                            } else 
                            {
                                self.flagsA[idx] = false;
                            }
                        }
                    }
                }

                GameScreen self1 = this;
                int slot = 0;
                int cell;
                if ((cell = self1.camera.map.findAt(hero.posX, hero.posY)) != -1) 
                {
                    if (hero.speed != cell) 
                    {
                        hero.speed = cell;
                    }
                    self1.camera.handleCellTrigger();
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
            if (!GameScreen2.bossPending && mode2 < 9) 
            {
                if (!clockRunning) {
                    elapsedMillis += System.currentTimeMillis() - elapsedTime;
                    elapsedTime = System.currentTimeMillis();
                }
                if (timeLimit - elapsedMillis / 1000L <= 0L && !MapScene.flagK && !MapScene.flagL && !MapScene.flagM) 
                {
                    int target = 9;
                    GameScreen self = this;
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

}
