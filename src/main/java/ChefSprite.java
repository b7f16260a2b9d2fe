/*
 * Drives the player chef as a state machine held in animState. Each update either blinks the chef
 * while moveTimer runs, lets the chef ride hazards[0] in state 8, plays a one-shot animation for
 * states 4 to 7, or reads the controls and walks the chef through GameScreen.active.level.
 * collideWith moves animState according to the kind of sprite touched. getAnimation turns
 * animState and direction into a frame range of frameTable, and paint draws it. update reports
 * false once frameCol has become -1, which happens when the chef drops below the level or an
 * ending animation finishes.
 */
import javax.microedition.lcdui.Graphics;

public final class ChefSprite extends Sprite {
    /**
     * One row per animState: first frame and frames per direction. getAnimation computes start =
     * row[0] + direction * row[1]. For state 1, {2, 2}, facing direction 4, that gives frames 10
     * to 11.
     */
    private static final int[][] frameTable = { { 0, 1 }, { 2, 2 }, { 10, 1 }, { 14, 2 }, { 15, 6 }, { 0, 1 }, { 15, 6 }, { 15, 6 }, { 0, 1 } };

    public int animState;
    public int pepper;
    private boolean visible = true;
    private int animTimer = 0;
    /**
     * -1 means no blinking. reset sets it to 0. update then adds 80 each call and stops at 1000,
     * so the blink lasts 13 updates (13 * 80 = 1040).
     */
    public int moveTimer = -1;
    /**
     * Shared flag, set when a kind 16 sprite hits the chef. It is cleared on every update that
     * reaches the control branch.
     */
    public static boolean hurt = false;

    public ChefSprite() {
        super("char_chef", 12, 12);
        this.kind = 0;
        this.speed = 41;
        this.pepper = 3;
    }

    public final void reset() {
        this.animTimer = 0;
        this.moveTimer = 0;
        this.visible = true;
    }

    public final boolean update(int controls) {
        if (this.frameCol >= 0) {
            if (this.moveTimer >= 0) {
                // Blink while the timer runs
                this.animTimer += 80;
                this.moveTimer += 80;
                // animTimer gains 80 per update against a threshold of 75, so visibility flips on
                // every update while blinking.
                if (this.animTimer >= 75) {
                    this.animTimer = 0;
                    this.visible = !this.visible;
                }
                if (this.moveTimer >= 1000) {
                    this.moveTimer = -1;
                    this.visible = true;
                }
            } else if (this.animState == 8) {
                // While carried, the chef follows hazards[0] 128 units lower, in units where
                // one tile row is 256.
                int y = GameScreen.active.hazards[0].posY + 128;
                // For a kind 14 carrier over a blocked tile, y is clamped so y + 256 stays below
                // row * 256 + 235, and the chef moves to state 5. At row 3 the limit is 1003, so y
                // is held at 747.
                if (GameScreen.active.hazards[0].kind == 14) {
                    int row = this.getRowIndex();
                    if (GameScreen.active.level.isBlocked(this.getTileX(), row, true)) {
                        int limit = row * 256 + 235;
                        if (y + 256 >= limit) {
                            y = limit - 256;
                            this.animState = 5;
                        }
                    }
                }

                this.posY = y;
                // 1792 is seven rows of 256. Below that the chef is taken off and countdown 4
                // starts.
                if (this.posY > 1792) {
                    this.frameCol = -1;
                    GameScreen.active.startCountdown(4);
                }
            } else if (this.animState >= 4) {
                this.advanceFrame(this.direction);
                // A negative frameCol ends the run. State 4 returns to state 0 and tests
                // hazards[0] again. States 5 to 7 start countdown 4 instead.
                if (this.frameCol < 0) {
                    if (this.animState == 4) {
                        this.animState = 0;
                        this.advanceFrame(0);
                        if (this.collidesWith(GameScreen.active.hazards[0], 2)) {
                            GameScreen.active.hazards[0].collideWith(this);
                        }
                    } else {
                        GameScreen.active.startCountdown(4);
                    }
                } else if (this.animState == 5 && !this.collidesWith(GameScreen.active.hazards[0], 2)) {
                    this.animState = 0;
                }
            } else {
                ChefSprite.hurt = false;
                // Keeps a single direction bit, in priority 4, 8, 2, 1. With no bit set, controls
                // stays 0.
                if ((controls & 4) != 0) {
                    controls = 4;
                } else if ((controls & 8) != 0) {
                    controls = 8;
                } else if ((controls & 2) != 0) {
                    controls = 2;
                } else if ((controls & 1) != 0) {
                    controls = 1;
                }

                if (controls != this.direction) {
                    // defaultDirection remembers the last nonzero direction. getAnimation uses it
                    // for facing and throwPepper for aiming when the chef stands still.
                    if (this.direction != 0) {
                        this.defaultDirection = this.direction;
                    }

                    this.direction = controls;
                }

                // While the game countdown runs, state 3 is forced and the pepper sprite is ticked
                // every update.
                if (GameScreen.countdown > 0) {
                    this.animState = 3;
                    GameScreen.active.pepperSprite.tick();
                }

                // States 2 and 3 play their frames out, then drop to walking. Otherwise any
                // pressed direction walks the chef at speed, 41 by default.
                if (this.animState == 2 || this.animState == 3) {
                    this.advanceFrame(this.direction);
                    if (this.frameCol < 0) {
                        this.animState = 1;
                        this.advanceFrame(this.direction);
                    }
                } else if (controls != 0) {
                    this.animState = 1;
                    GameScreen.active.level.moveWalker(this, this.defaultDirection, this.direction, this.speed);
                }
            }
        }

        return this.frameCol != -1;
    }

    public final void init(int level) {
        this.animState = 0;
        this.frameCol = 0;
        this.direction = 0;
        this.defaultDirection = 2;
        // Row 1 of the sprite sheet is used in hard mode and row 0 otherwise. getAnimation sets
        // the same value as offset.
        this.frameRow = GameScreen.hardMode ? 1 : 0;
    }

    public final Frame getAnimation(int direction) {
        int state = this.animState;
        Frame frame = new Frame() {
            {
                end = 0;
                start = 0;
                offset = 0;
                delay = 2;
                looping = true;
            }
        };
        // Delay starts at 2. States 2, 3, 6 and 7 double it to 4. State 4 adds one and then falls
        // through to double it, giving 6. State 0 uses frame 0 or 1, depending on whether
        // defaultDirection is 4.
        switch (state) {
            case 0:
                if (this.defaultDirection == 4) {
                    direction = 1;
                } else {
                    direction = 0;
                }
                break;
            case 2:
                frame.delay <<= 1;
                frame.looping = false;
                break;
            case 3:
                direction = 0;
                frame.delay <<= 1;
                break;
            case 4:
                ++frame.delay;
                // falls through
            case 6:
            case 7:
                direction = 0;
                frame.delay <<= 1;
                frame.looping = false;
                break;
            default:
                break;
        }

        frame.start = frameTable[this.animState][0] + direction * frameTable[this.animState][1];
        frame.end = frame.start + frameTable[this.animState][1] - 1;
        frame.offset = GameScreen.hardMode ? 1 : 0;
        return frame;
    }

    public final boolean collideWith(Sprite other) {
        // While hurt and in state 6, the inner test is false, so nothing changes and false is
        // returned.
        if (ChefSprite.hurt && this.animState == 6) {
            if (this.animState < 6) {
                return true;
            } else {
                return false;
            }
        } else {
            // The result is true only when the chef was below state 6 before this contact.
            boolean collide = this.animState < 6;
            // The kind of sprite met decides: 18 and 13 lead to state 7, 15 and 14 to
            // the carried state 8, 16 to state 4.
            if (other.kind != 18 && other.kind != 13) {
                if (other.kind == 15) {
                    this.animState = 8;
                } else {
                    if (other.kind == 16) {
                        this.animState = 4;
                        ChefSprite.hurt = true;
                    } else if (other.kind == 14) {
                        if (this.animState < 6 && this.animState != 5) {
                            this.animState = 8;
                        }
                    } else if (collide) {
                        this.animState = 6;
                    }
                }
            } else {
                this.animState = 7;
            }
            return collide;
        }
    }

    public final void paint(Graphics g) {
        // State 7 first draws the current frame from row 2, then restores the row so the normal
        // draw below uses the usual row.
        if (this.animState == 7) {
            int pal = this.frameRow;
            this.frameRow = 2;
            this.drawFrame(g);
            this.frameRow = pal;
        }

        if (this.visible) {
            this.drawFrame(g);
        }

    }

    public final void addPepper() {
        ++this.pepper;
    }

    /**
     * Costs one pepper and works only from the idle or walk states.
     */
    public final void throwPepper() {
        if (this.pepper > 0 && this.animState < 2) {
            this.animState = 2;
            // Aims in the direction being held, or in defaultDirection when no direction is held.
            int direction = this.direction == 0 ? this.defaultDirection : this.direction;
            GameScreen.active.pepperSprite.spawn(this.posX, this.posY, direction, 9);
            --this.pepper;
        }

    }
}
