/*
 * Animates one unit kind by stepping through layers of the shared Unit.cache. setAction(type,
 * level) picks a first layer (baseFrame), a frame count (duration) and ticks per frame (divisor)
 * from per-kind tables, and maps level to the draw mode. tick advances timer once per call and
 * derives frame = baseFrame + timer / divisor; when a pass ends it either loops, holds on a final
 * frame or chains into another action. render selects that frame and draws it at the unit's screen
 * position. setAction must run before tick, because tick divides by divisor, which starts at 0.
 */
package st.effect;

import game.GameScreen;
import game.MapScene;
import app.sprite.Unit;

public final class TypedUnit extends Unit {

    /**
     * Unit's constructor runs first, so the shared cache exists before any field set here is used.
     * maxStep is 1 by default, 10 for kinds 22 and 26, and 22 for kind 24.
     */
    public TypedUnit(final int kind) {
        this.maxStep = 1;
        this.kind = kind;
        this.delay = 0;
        this.stepCount = 0;
        this.stepLimit = 0;
        this.counter = 0;
        switch (this.kind) {
            case 22:
            case 26:
                this.maxStep = 10;
                break;
            case 24:
                this.maxStep = 22;
                break;
            default:
                break;
        }
    }

    /**
     * True for kinds 15 to 19 and 22 to 26, and false for 20, 21 and every other kind. setAction
     * uses it to hold each layer longer for these kinds: divisor 2 in type 1 and divisor 3 in type
     * 13.
     */
    private boolean isSiege() {
        switch (this.kind) {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            case 20:
            case 21:
            default:
                return false;
        }
    }

    @Override
    public final void setAction(final int type, final int level) {
        // Every call restarts the animation, because timer and frame go to 0 before the type's
        // tables are applied. Type 6, and any type without a case below, keeps only that reset and
        // leaves baseFrame, duration, divisor and mode as the previous action left them.
        this.type = type;
        this.timer = 0;
        this.frame = 0;
        switch (this.type) {
            case 1:
                // Each table is a chain of kind tests ending in 0, so a kind missing from a table
                // gets layer 0 or, for duration, 0 frames. Example: kind 2 gets baseFrame 415,
                // divisor 1 and duration 6, so tick loops through layers 415 to 420, one per call.
                this.baseFrame = (this.kind == 2) ? 415
                        : (this.kind == 3) ? 263
                        : (this.kind == 4) ? 395
                        : (this.kind == 9) ? 337
                        : (this.kind == 11) ? 186
                        : (this.kind == 5) ? 225
                        : (this.kind == 12) ? 279
                        : (this.kind == 10) ? 246
                        : (this.kind == 7) ? 421
                        : (this.kind == 6) ? 421
                        : (this.kind == 8) ? 421
                        : (this.kind == 14) ? 323
                        : (this.kind == 13) ? 371
                        : (this.kind == 15) ? 96
                        : (this.kind == 16) ? 114
                        : (this.kind == 17) ? 153
                        : (this.kind == 18) ? 13
                        : (this.kind == 19) ? 164
                        : (this.kind == 20) ? 127
                        : (this.kind == 21) ? 19
                        : (this.kind == 22) ? 34
                        : (this.kind == 25) ? 127
                        : 0;
                // Example: siege kind 15 has baseFrame 96, duration 4 and divisor 2, so each of
                // layers 96 to 99 is shown for two calls, giving an 8-call loop.
                this.divisor = (isSiege() ? 2 : 1);
                this.level = level;
                // Level 1 selects draw mode 2 and level 0 selects mode 0; any other level leaves
                // mode unchanged. Every case below repeats this mapping.
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 2) ? 6
                        : (this.kind == 3) ? 6
                        : (this.kind == 4) ? 6
                        : (this.kind == 9) ? 6
                        : (this.kind == 11) ? 6
                        : (this.kind == 5) ? 5
                        : (this.kind == 12) ? 4
                        : (this.kind == 10) ? 4
                        : (this.kind == 7) ? 6
                        : (this.kind == 6) ? 6
                        : (this.kind == 8) ? 6
                        : (this.kind == 14) ? 6
                        : (this.kind == 13) ? 6
                        : (this.kind == 15) ? 4
                        : (this.kind == 16) ? 4
                        : (this.kind == 17) ? 4
                        : (this.kind == 18) ? 4
                        : (this.kind == 19) ? 4
                        : (this.kind == 20) ? 6
                        : (this.kind == 21) ? 4
                        : (this.kind == 22) ? 4
                        : (this.kind == 25) ? 6
                        : 0;
                break;
            case 2:
                this.baseFrame = (this.kind == 2) ? 413
                        : (this.kind == 3) ? 261
                        : (this.kind == 4) ? 387
                        : (this.kind == 9) ? 334
                        : (this.kind == 11) ? 183
                        : (this.kind == 10) ? 242
                        : (this.kind == 14) ? 315
                        : (this.kind == 13) ? 347
                        : (this.kind == 15) ? 100
                        : (this.kind == 16) ? 118
                        : (this.kind == 17) ? 157
                        : (this.kind == 18) ? 17
                        : (this.kind == 19) ? 168
                        : (this.kind == 20) ? 133
                        : (this.kind == 25) ? 133
                        : (this.kind == 22) ? 38
                        : (this.kind == 23) ? 42
                        : (this.kind == 26) ? 26
                        : (this.kind == 24) ? 81
                        : 0;
                this.duration = 0;
                // Type 2 always uses 2 ticks per frame. Kind 24, with baseFrame 81 and duration 5,
                // therefore plays layers 81 to 85 over 10 calls.
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 2) ? 2
                        : (this.kind == 3) ? 2
                        : (this.kind == 4) ? 2
                        : (this.kind == 9) ? 3
                        : (this.kind == 11) ? 3
                        : (this.kind == 10) ? 4
                        : (this.kind == 14) ? 3
                        : (this.kind == 13) ? 3
                        : (this.kind == 15) ? 2
                        : (this.kind == 17) ? 2
                        : (this.kind == 18) ? 2
                        : (this.kind == 19) ? 2
                        : (this.kind == 20) ? 2
                        : (this.kind == 25) ? 2
                        : (this.kind == 22) ? 2
                        : (this.kind == 23) ? 2
                        : (this.kind == 26) ? 4
                        : (this.kind == 24) ? 5
                        : 0;
                break;
            case 3:
                this.baseFrame = (this.kind == 2) ? 415
                        : (this.kind == 3) ? 254
                        : (this.kind == 4) ? 389
                        : (this.kind == 11) ? 178
                        : (this.kind == 8) ? 307
                        : (this.kind == 16) ? 108
                        : (this.kind == 17) ? 150
                        : (this.kind == 19) ? 161
                        : 0;
                // Only kinds 16 and 17 step every 2 ticks here. Kind 3 gets duration 0, so its
                // loop never leaves baseFrame 254.
                this.divisor = ((this.kind == 17 || this.kind == 16) ? 2 : 1);
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 2) ? 6
                        : (this.kind == 3) ? 0
                        : (this.kind == 4) ? 1
                        : (this.kind == 11) ? 1
                        : (this.kind == 8) ? 4
                        : (this.kind == 16) ? 3
                        : (this.kind == 17) ? 1
                        : (this.kind == 19) ? 1
                        : 0;
                break;
            case 4:
                this.baseFrame = (this.kind == 2) ? 408
                        : (this.kind == 3) ? 255
                        : (this.kind == 4) ? 390
                        : (this.kind == 9) ? 329
                        : (this.kind == 11) ? 179
                        : (this.kind == 10) ? 234
                        : (this.kind == 7) ? 270
                        : (this.kind == 6) ? 170
                        : (this.kind == 8) ? 270
                        : (this.kind == 14) ? 318
                        : (this.kind == 13) ? 350
                        : (this.kind == 15) ? 91
                        : (this.kind == 18) ? 0
                        : (this.kind == 20) ? 124
                        : (this.kind == 23) ? 44
                        : (this.kind == 25) ? 124
                        : (this.kind == 24) ? 71
                        : 0;
                // Kinds 10, 20, 23 and 25 step every 2 ticks. For kind 23, duration 11 means the
                // pass lasts 22 calls before tick chains it into type 13.
                this.divisor = ((this.kind == 10 || this.kind == 20 || this.kind == 23 || this.kind == 25) ? 2 : 1);
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 2) ? 5
                        : (this.kind == 3) ? 4
                        : (this.kind == 4) ? 5
                        : (this.kind == 9) ? 5
                        : (this.kind == 11) ? 4
                        : (this.kind == 10) ? 8
                        : (this.kind == 7) ? 4
                        : (this.kind == 6) ? 4
                        : (this.kind == 8) ? 4
                        : (this.kind == 14) ? 5
                        : (this.kind == 13) ? 17
                        : (this.kind == 15) ? 5
                        : (this.kind == 18) ? 2
                        : (this.kind == 20) ? 3
                        : (this.kind == 25) ? 3
                        : (this.kind == 23) ? 11
                        : (this.kind == 24) ? 2
                        : 0;
                break;
            case 5:
                // Layer 377 is the default start. Kinds 14, 13, 26, 23 and 24 start at 194
                // instead, and kind 22 at 38, because the later assignment overrides the earlier
                // ones.
                this.baseFrame = 377;
                if (this.kind == 14 || this.kind == 13 || this.kind == 26 || this.kind == 23 || this.kind == 24) {
                    this.baseFrame = 194;
                }
                this.baseFrame = (this.kind == 22) ? 38 : this.baseFrame;
                this.divisor = 1;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                // Kind 22 runs 2 frames, kinds 14, 13, 26 and 23 run 8, and every other kind,
                // including kind 24, runs 4.
                this.duration = ((this.kind == 22) ? 2 : 4);
                if (this.kind == 14 || this.kind == 13 || this.kind == 26 || this.kind == 23) {
                    this.duration = 8;
                    break;
                }
                break;
            case 7:
                this.baseFrame = 381;
                this.divisor = 1;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 2;
                break;
            case 8:
                this.baseFrame = 383;
                this.divisor = 1;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 4;
                break;
            case 9:
                // Type 9 holds a single layer. With divisor 2 and duration 1, tick switches the
                // unit to type 2 on the second call. Kinds other than 14, 13 and 22 hold layer 0.
                this.baseFrame = (this.kind == 14) ? 315
                        : (this.kind == 13) ? 347
                        : (this.kind == 22) ? 38
                        : 0;
                this.duration = 0;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 1;
                break;
            case 10:
                this.baseFrame = (this.kind == 16) ? 102
                        : (this.kind == 17) ? 137
                        : (this.kind == 19) ? 159
                        : 0;
                // Only kind 17 steps every tick here; kinds 16 and 19 step every 2 ticks.
                this.divisor = ((this.kind == 17) ? 1 : 2);
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 16) ? 5
                        : (this.kind == 17) ? 4
                        : (this.kind == 19) ? 3
                        : 0;
                break;
            case 11:
                this.baseFrame = (this.kind == 16) ? 111
                        : (this.kind == 17) ? 151
                        : (this.kind == 19) ? 162
                        : 0;
                this.divisor = ((this.kind == 16) ? 2 : 1);
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 16) ? 3
                        : (this.kind == 17) ? 2
                        : (this.kind == 19) ? 2
                        : 0;
                break;
            case 12:
                this.baseFrame = (this.kind == 16) ? 107
                        : (this.kind == 17) ? 141
                        : (this.kind == 19) ? 161
                        : 0;
                this.divisor = 1;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = (this.kind == 16) ? 2
                        : (this.kind == 17) ? 9
                        : (this.kind == 19) ? 1
                        : 0;
                break;
            case 13:
                // Only kind 23 animates here: layers 42 and 43 at 3 ticks each make a 6-call loop.
                // Every other kind stays on layer 0.
                this.baseFrame = ((this.kind == 23) ? 42 : 0);
                this.divisor = (isSiege() ? 3 : 1);
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = ((this.kind == 23) ? 2 : 0);
                break;
            case 14:
                this.baseFrame = 23;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                // Only kind 26 gets a frame. Any other kind has duration 0, so it passes straight
                // to type 2 on its first tick.
                this.duration = ((this.kind == 26) ? 1 : 0);
                break;
            case 15:
                // Types 15 to 18 use the fixed start layers 86, 80, 73 and 63 for every kind, all
                // at 2 ticks per frame.
                this.baseFrame = 86;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 5;
                break;
            case 16:
                this.baseFrame = 80;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 1;
                break;
            case 17:
                this.baseFrame = 73;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 7;
                break;
            case 18:
                this.baseFrame = 63;
                this.divisor = 2;
                this.level = level;
                if (this.level == 1) {
                    this.mode = 2;
                } else if (this.level == 0) {
                    this.mode = 0;
                }
                this.frame = this.baseFrame;
                this.duration = 8;
                break;
            default:
                break;
        }
    }

    @Override
    public final void tick() {
        // while the flag is set only types 5 and 6 keep going
        if (GameScreen.soundOn && this.type != 5 && this.type != 6) {
            return;
        }
        // Every case first advances timer, and the frame index is timer / divisor past baseFrame,
        // so with divisor 2 each layer shows for two calls. Type 6 and any unlisted type change
        // nothing here.
        switch (this.type) {
            case 1: {
                ++this.timer;
                // Type 1 loops: once timer / divisor reaches duration the timer wraps to 0, so the
                // frame never passes baseFrame + duration - 1.
                if (this.timer / this.divisor >= this.duration) {
                    this.timer = 0;
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 2: {
                ++this.timer;
                switch (this.kind) {
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 22: {
                        // For these kinds, one pass of type 2 chains into type 1 at the same
                        // level. setAction has already zeroed timer, so the frame assignment after
                        // the switch lands on type 1's baseFrame.
                        if (this.timer / this.divisor >= this.duration) {
                            this.setAction(1, this.getLevel());
                            this.timer = 0;
                            break;
                        }
                        break;
                    }
                    // Kind 23 and all remaining kinds simply loop type 2.
                    case 23: {
                        if (this.timer / this.divisor >= this.duration) {
                            this.timer = 0;
                            break;
                        }
                        break;
                    }
                    default: {
                        if (this.timer / this.divisor >= this.duration) {
                            this.timer = 0;
                            break;
                        }
                        break;
                    }
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 3: {
                ++this.timer;
                switch (this.kind) {
                    case 16:
                    case 17:
                    case 19: {
                        // Kinds 16, 17 and 19 play type 3 once and then hold one step past the
                        // last counted frame. Kind 16 (base 108, divisor 2, duration 3) shows 108,
                        // 109, 109, 110, 110 on calls 1 to 5, then 111 from the sixth call on.
                        this.frame = ((this.timer / this.divisor >= this.duration) ? (this.baseFrame + this.duration) : (this.baseFrame + this.timer / this.divisor));
                        break;
                    }
                    default: {
                        if (this.timer / this.divisor >= this.duration) {
                            this.timer = 0;
                        }
                        this.frame = this.baseFrame + this.timer / this.divisor;
                        break;
                    }
                }
                break;
            }
            case 4: {
                ++this.timer;
                switch (this.kind) {
                    case 18:
                    case 24: {
                        // Kinds 18 and 24 play once and hold the last frame, baseFrame + duration
                        // - 1. Kind 24 (base 71, duration 2, divisor 1) shows 72 from the first
                        // call on.
                        this.frame = ((this.timer / this.divisor >= this.duration) ? (this.baseFrame + this.duration - 1) : (this.baseFrame + this.timer / this.divisor));
                        break;
                    }
                    case 23: {
                        // Kind 23 ends its pass by chaining into type 13, which then loops layers
                        // 42 and 43.
                        if (this.timer / this.divisor >= this.duration) {
                            this.setAction(13, this.getLevel());
                            this.timer = 0;
                        }
                        this.frame = this.baseFrame + this.timer / this.divisor;
                        break;
                    }
                    case 25: {
                        // Kind 25 chains into type 2 instead of type 1.
                        if (this.timer / this.divisor >= this.duration) {
                            this.setAction(2, this.getLevel());
                            this.timer = 0;
                        }
                        this.frame = this.baseFrame + this.timer / this.divisor;
                        break;
                    }
                    default: {
                        if (this.timer / this.divisor >= this.duration) {
                            this.setAction(1, this.getLevel());
                            this.timer = 0;
                        }
                        this.frame = this.baseFrame + this.timer / this.divisor;
                        break;
                    }
                }
                break;
            }
            case 5: {
                ++this.timer;
                // Each completed pass wraps the timer. Kinds other than 14, 13, 22, 23, 26 and 24
                // then switch to type 6, which both tick and render leave untouched, so the unit
                // stops animating and is no longer drawn.
                if (this.timer / this.divisor >= this.duration) {
                    this.timer = 0;
                    if (this.kind != 14 && this.kind != 13 && this.kind != 22 && this.kind != 23 && this.kind != 26 && this.kind != 24) {
                        this.setAction(6, this.level);
                    }
                }
                // Kind 22 stays on its last type-5 layer, 38 + 2 - 1 = 39, instead of following
                // the timer.
                this.frame = ((this.kind == 22) ? (this.baseFrame + this.duration - 1) : (this.baseFrame + this.timer / this.divisor));
                break;
            }
            case 7:
            case 8: {
                ++this.timer;
                if (this.timer / this.divisor >= this.duration) {
                    this.timer = 0;
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 9: {
                ++this.timer;
                // Type 9 shows only baseFrame. When the pass ends, setAction(2) switches the
                // action, and the assignment below then picks up type 2's first layer.
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(2, this.getLevel());
                }
                this.frame = this.baseFrame;
                break;
            }
            case 10: {
                ++this.timer;
                // Type 10 plays once and holds on baseFrame + duration - 1 while timer keeps
                // counting.
                this.frame = ((this.timer / this.divisor >= this.duration) ? (this.baseFrame + this.duration - 1) : (this.baseFrame + this.timer / this.divisor));
                break;
            }
            case 11: {
                ++this.timer;
                // Type 11 chains into type 1, type 12 into type 3, type 17 into 15 and type 18
                // into 16 when their pass ends; setAction resets the timer in each case.
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(1, this.getLevel());
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 12: {
                ++this.timer;
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(3, this.getLevel());
                    this.timer = 0;
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 15:
            case 16:
            // Types 13, 15 and 16 loop the same way types 7 and 8 do.
            case 13: {
                ++this.timer;
                if (this.timer / this.divisor >= this.duration) {
                    this.timer = 0;
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 17: {
                ++this.timer;
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(15, this.getLevel());
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
            case 14: {
                ++this.timer;
                // Type 14 holds baseFrame and hands over to type 2 when its pass ends.
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(2, this.getLevel());
                }
                this.frame = this.baseFrame;
                break;
            }
            case 18: {
                ++this.timer;
                if (this.timer / this.divisor >= this.duration) {
                    this.setAction(16, this.getLevel());
                }
                this.frame = this.baseFrame + this.timer / this.divisor;
                break;
            }
        }
    }

    @Override
    public final void render(boolean b) {
        // Each drawn type selects layer frame in the shared cache. It sets offsetX and offsetY to
        // the vector from the anchored position to the layer's centre, then draws at the unit's
        // screen position minus the anchor. Types 6 and unlisted types draw nothing.
        switch (this.type) {
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 8:
            case 7:
            case 1:
            case 2:
            case 3:
            case 4:
            case 10:
            case 11:
            case 12:
            case 13: {
                Unit.cache.selectLayer(this.frame);
                // In mode 2 the horizontal anchor is measured from the layer's right edge (width -
                // anchorX) instead of its left. Example: width 40 and anchorX 10 give offsetX =
                // -(40 - 10) + 20 = -10 and draw 30 left of the screen x, while other modes give
                // offsetX 10 and draw 10 left of it.
                if (this.mode == 2) {
                    this.offsetX = -(Unit.cache.getWidth() - Unit.cache.getAnchorX()) + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    // The last argument is 8 for kind 8, 6 for kind 7, 7 for kind 6 and -1
                    // otherwise; type 9 below passes 9 for every kind.
                    Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, (this.kind == 8) ? 8 : ((this.kind == 7) ? 6 : ((this.kind == 6) ? 7 : -1)));
                    break;
                }
                this.offsetX = -Unit.cache.getAnchorX() + Unit.cache.getWidth() / 2;
                this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, (this.kind == 8) ? 8 : ((this.kind == 7) ? 6 : ((this.kind == 6) ? 7 : -1)));
                break;
            }
            case 9: {
                Unit.cache.selectLayer(this.frame);
                if (this.mode == 2) {
                    this.offsetX = -(Unit.cache.getWidth() - Unit.cache.getAnchorX()) + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, 9);
                    break;
                }
                this.offsetX = -Unit.cache.getAnchorX() + Unit.cache.getWidth() / 2;
                this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, 9);
                break;
            }
            case 5: {
                // counter counts the type-5 draws made over the unit's lifetime. Nothing here
                // resets it, and only kind 26 uses its value.
                ++this.counter;
                // These kinds draw a single layer with drawCurrent, raised by half the height set
                // through setSize.
                if (this.kind != 14 && this.kind != 13 && this.kind != 22 && this.kind != 23 && this.kind != 24 && this.kind != 26) {
                    Unit.cache.selectLayer(this.frame);
                    if (this.mode == 2) {
                        this.offsetX = -(Unit.cache.getWidth() - Unit.cache.getAnchorX()) + Unit.cache.getWidth() / 2;
                        this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                        Unit.cache.drawCurrent(MapScene.worldToScreenX(this.posX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY() - this.height / 2, this.mode);
                        break;
                    }
                    this.offsetX = -Unit.cache.getAnchorX() + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    Unit.cache.drawCurrent(MapScene.worldToScreenX(this.posX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY() - this.height / 2, this.mode);
                    break;
                }
                // The remaining kinds first draw a fixed backing layer (315, 347, 38, 42 or 80),
                // and then draw the animated frame over it. For kind 26 the backing layer is 24 on
                // its first type-5 draw and 25 after that.
                Unit.cache.selectLayer((this.kind == 14) ? 315 : ((this.kind == 13) ? 347 : ((this.kind == 22) ? 38 : ((this.kind == 23) ? 42 : ((this.kind == 26) ? (24 + ((this.counter > 1) ? 1 : 0)) : ((this.kind == 24) ? 80 : 0))))));
                if (this.mode == 2) {
                    this.offsetX = -(Unit.cache.getWidth() - Unit.cache.getAnchorX()) + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, -1);
                } else if (this.kind != 22) {
                    this.offsetX = -Unit.cache.getAnchorX() + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY(), 20, this.mode, -1);
                }
                Unit.cache.selectLayer(this.frame);
                if (this.mode == 2) {
                    this.offsetX = -(Unit.cache.getWidth() - Unit.cache.getAnchorX()) + Unit.cache.getWidth() / 2;
                    this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                    // Kind 24's animated frame is drawn with y reduced by 40 relative to its
                    // backing layer.
                    Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - (Unit.cache.getWidth() - Unit.cache.getAnchorX()), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY() + ((this.kind == 24) ? -40 : 0), 20, this.mode, -1);
                    break;
                }
                this.offsetX = -Unit.cache.getAnchorX() + Unit.cache.getWidth() / 2;
                this.offsetY = -Unit.cache.getAnchorY() + Unit.cache.getHeight() / 2;
                Unit.cache.drawCurrentWithFlags(MapScene.worldToScreenX(this.posX) - Unit.cache.getAnchorX(), MapScene.worldToScreenY(this.posY) - Unit.cache.getAnchorY() + ((this.kind == 24) ? -40 : 0), 20, this.mode, -1);
                break;
            }
        }
    }
}
