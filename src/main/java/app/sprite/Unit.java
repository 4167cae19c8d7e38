/*
 * Holds the state of an animated map unit (position, action type, level, timer, frame and draw
 * mode) and acts as the MapSource for one LayerSet kept in a static field and shared by every
 * instance. The first instance constructed creates that cache, and subclasses later select and
 * draw layers from it. openResource hands out image archives stored in static fields of other
 * classes. The base class leaves setAction, onIdle, render and onAttack empty, so all animation
 * behavior comes from overrides.
 */
package app.sprite;

import app.image.bin.BinImageArchive;
import app.map.source.MapSource;
import app.tiles.LayerSet;
import game.GameScreen2;
import game.MapScene;

public class Unit implements MapSource {

    public int counter;
    public int posX;
    public int posY;
    public int mode;
    public int speed;
    private boolean[] flags;
    public int offsetX;
    public int offsetY;
    public int kind;
    /**
     * Null until the first constructor call creates it; after that every Unit and subclass draws
     * from this same LayerSet.
     */
    public static LayerSet cache = null;
    public boolean dead;
    public int pending;
    public int delay;
    public int stepCount;
    public int stepLimit;
    private int tickCounter;
    public int priority;
    public int divisor;

    public int width, height;
    public int type;
    public int timer;
    public int level;
    public int frame;
    public int baseFrame;
    public int maxStep;
    public int duration;

    /**
     * Only kind 3 yields an archive, picked by index from static fields. Index 3, indices 13 to 19
     * and 21 to 29, anything below 0 or above 30, and every other kind give null, so callers must
     * handle a missing archive.
     */
    public final BinImageArchive openResource(final int kind, final int index) {
        switch (kind) {
            case 3:
                if (index == 0) {
                    return MapScene.rolePicS;
                } else if (index == 1) {
                    return MapScene.rolePicM;
                } else if (index == 2) {
                    return MapScene.rolePicB;
                } else if (index == 4) {
                    return MapScene.enemyMeleeA;
                } else if (index == 5) {
                    return MapScene.enemyMeleeB;
                } else if (index == 6) {
                    return MapScene.enemyShieldA;
                } else if (index == 7) {
                    return MapScene.enemyGuardA;
                } else if (index == 8) {
                    return MapScene.enemyHouzi;
                } else if (index == 9) {
                    return MapScene.enemyFlyMelee;
                } else if (index == 10) {
                    return MapScene.enemyFusion;
                } else if (index == 11) {
                    return MapScene.boss01;
                } else if (index == 12) {
                    return MapScene.boss02;
                } else if (index == 20) {
                    return MapScene.miscPic;
                } else if (index == 30) {
                    return GameScreen2.openingResources;
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    public final int getBaseIndex(final int kind) {
        return 0;
    }

    public Unit() {
        this.maxStep = 10;
        this.counter = 0;
        this.flags = new boolean[5];
        this.kind = 0;
        this.dead = false;
        this.pending = 0;
        this.tickCounter = -1;
        this.priority = 1;
        // Only the first construction builds the cache, passing this instance as its MapSource
        // along with "roledata" and 40; later units reuse the existing cache.
        if (Unit.cache == null) {
            Unit.cache = new LayerSet(this, "roledata", 40);
        }
        this.priority = 1;
        for (int i = 0; i < 5; ++i) {
            this.flags[i] = false;
        }
    }

    public void setAction(final int type, final int level) {
    }

    public void tick() {
        // A negative tickCounter, such as the constructor's -1, skips counting. From 0 it counts
        // up and returns early until it reaches 10, then drops back to -1.
        if (this.tickCounter >= 0) {
            ++this.tickCounter;
            if (this.tickCounter < 10) {
                return;
            }
        }
        this.tickCounter = -1;
    }

    public void onIdle() {
    }

    public void render(final boolean b) {
    }

    public void onAttack(final int n) {
    }

    /**
     * n must be 0 to 4, the size of the array allocated in the constructor; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setFlag(final int n, final boolean b) {
        this.flags[n] = b;
    }

    public final boolean hasFlag(final int n) {
        return this.flags[n];
    }

    public final void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getTimer() {
        return this.timer;
    }

    public final int getType() {
        return this.type;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(final int level) {
        this.level = level;
    }

    /**
     * The first argument is ignored; the result is true only when type is 1 and the stored level
     * equals the given one.
     */
    public final boolean matchesLevel(final int n, final int level) {
        return 1 == this.type && this.level == level;
    }
}
