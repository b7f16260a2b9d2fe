/*
 * Moves and animates one enemy sprite per update tick. update dispatches on state, and the walking
 * states call advance. advance walks to the next tile centre or floor line, then takes a new
 * heading from an order built by fleeOrder, sideOrder or chaseOrder, chosen by how near the player
 * is. pickDirection keeps the first heading in that order that the tile flags allow. tryClimb can
 * switch a walker into a scripted descent run by stepPath. Other sprites change its state through
 * attach and collideWith, and spawn reactivates an inactive ring from a packed tile position.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Enemy driven by its state: -1 inactive, 0 walking, 1/5/7 attached and
 * paired with 0/4/6 one below, 2 climbing down, 3 walking while overlapping hazards[0], 4 and
 * 6 timed pauses, 8 and 9 death animations, 10 a countdown to inactive. Positions use 256 units
 * per tile.
 */
public final class Ring extends Sprite {
    /**
     * Countdown reused per state: 24 for state 4, 48 for 6 and 7, and dropDelay for 10. States 5
     * and 7 fall back to 1 when it runs out.
     */
    private int frameCounter = 0;
    /**
     * Burger the ring rides; set by attach or a kind-1 hit, and read in states 1, 5, 7 and 8 to
     * follow its dropOffset.
     */
    private Burger attachedItem;
    /**
     * Ticked down at the start of each update. While it is positive, every direction order swaps
     * its first and third choices; states 6 and 7 hold it at 72.
     */
    private int waitTimer = 0;
    /**
     * Step of the descent in stepPath: -1 none, 0 line up across, 1 drop, 2 settle.
     */
    private int pathPhase = 0;
    /**
     * Set to 12 by tryClimb and spent once the ring is lined up in phase 0. Phase 2 therefore
     * normally finds it already at 0 and ends on its first tick.
     */
    private int pauseTimer = 0;
    /**
     * Descent target from tryClimb: the column centre across and the floor line of the row found
     * below, both in 256-per-tile units.
     */
    private int targetX = -1;
    private int targetY = -1;
    /**
     * Set on every attached tick, so the first advance afterwards picks a fresh heading before
     * moving.
     */
    private boolean needsSync;
    /**
     * Static, so it is shared by all rings; added to the frame offset in hard mode.
     */
    private static int pixelNudge = 3;
    /**
     * Drawn again on each reset; it decides whether fleeOrder tries 8 or 4 first when moving
     * across.
     */
    private boolean randomFlip;
    /**
     * Limits pickDirection's coin-flip swap of the first two choices to once per spawn.
     */
    private boolean directionsShuffled;
    /**
     * One row per state from 0 to 9: first frame, then frames per heading. Row 2, {18, 3}, is the
     * climb run.
     */
    private static final int[][] stateTable = {
            {0, 2},
            {0, 2},
            {18, 3},
            {0, 2},
            {16, 2},
            {16, 2},
            {16, 2},
            {16, 2},
            {0, 4},
            {0, 4}
    };

    /**
     * The kind selects behaviour and sprite offset; the ring starts inactive.
     */
    public Ring(int kind) {
        super("char_monsters", 12, 12);
        this.kind = kind;
        reset(0);
        // Copied once here; speedLimit reads GameScreen.speed afresh on every call.
        speed = GameScreen.speed;
    }

    /**
     * Runs one tick: counts waitTimer down, applies the current state's step, then advances the
     * animation unless that step set moved. Returns false once the ring is inactive.
     */
    public final boolean update() {
        if (waitTimer > 0) {
            waitTimer--;
        }

        // States that move the sprite themselves or stop animating set moved, which skips the
        // frame step at the end.
        moved = false;

        switch (state) {
            // Inactive rings take no frame step.
            case -1 -> moved = true;
            case 0, 3 -> {
                // State 3 lasts only while the ring still overlaps hazards[0].
                if (state == 3 && !collidesWith(GameScreen.active.hazards[0], 2)) {
                    state = 0;
                }
                advance();
                // Touching the player hands the hit to the player. Otherwise a kind 6 ring between
                // 256 and 2304 across, with ghosts enabled, starts hazards[0] at its own position
                // when that hazard shows no frame.
                if (collidesWith(GameScreen.active.player, 2)) {
                    GameScreen.active.player.collideWith(this);
                } else if (kind == 6 && Settings.ghostsEnabled
                        && posX > 256 && posX < 2304
                        && GameScreen.active.hazards[0].frameCol < 0) {
                    GameScreen.active.hazards[0].tryStart(posX, posY);
                }
            }
            case 1, 5, 7 -> {
                // State 7 keeps waitTimer pinned at 72 for as long as it lasts.
                if (state == 7) {
                    waitTimer = 72;
                }
                // States 5 and 7 run down the frameCounter left by their timed pause, then become
                // plain state 1.
                if (state != 1 && --frameCounter <= 0) {
                    state = 1;
                }
                needsSync = true;
                if (attachedItem == null) {
                    // With no item the ring hangs 128 units below hazards[0].
                    int nextY = GameScreen.active.hazards[0].posY + 128;
                    // With a kind 14 hazard on a blocked row, the ring's bottom is held at that
                    // row's floor line and it walks off in state 3. For example, tileY 3 gives a
                    // limit of 1003, so nextY is capped at 747.
                    if (GameScreen.active.hazards[0].kind == 14) {
                        int tileY = getRowIndex();
                        if (GameScreen.active.level.isBlocked(getTileX(), tileY, true)) {
                            int limit = tileY * 256 + 235;
                            if (nextY + 256 >= limit) {
                                nextY = limit - 256;
                                state = 3;
                                waitTimer = 72;
                            }
                        }
                    }
                    posY = nextY;
                    // 1792 is seven tiles. Below that the ring is hidden and counts down dropDelay
                    // ticks in state 10.
                    if (posY > 1792) {
                        frameCol = -1;
                        state = 10;
                        frameCounter = GameScreen.active.dropDelay;
                        moved = true;
                    }
                } else {
                    posY += attachedItem.dropOffset;
                    // Once the item rests (state 0 or 4), the ring drops back one state (1 to 0, 5
                    // to 4, 7 to 6) and faces 8. direction is set directly, so defaultDirection
                    // keeps its old value.
                    if (attachedItem.state == 0 || attachedItem.state == 4) {
                        state--;
                        direction = 8;
                    }
                }
            }
            case 2 -> {
                stepPath();
                if (collidesWith(GameScreen.active.player, 2)) {
                    GameScreen.active.player.collideWith(this);
                }
            }
            case 4 -> {
                // This pause comes from a kind 9 hit; 24 ticks later the ring walks again.
                if (--frameCounter <= 0) {
                    state = 0;
                }
            }
            case 6 -> {
                // The 72 set here outlasts the pause, so the first and third choices stay swapped
                // for 72 ticks after walking resumes.
                waitTimer = 72;
                if (--frameCounter <= 0) {
                    state = 0;
                }
            }
            case 8 -> {
                // The death run sinks at half the item's drop offset. Once advanceFrame returns 0
                // or more, the ring waits dropDelay ticks in state 10.
                if (attachedItem != null) {
                    posY += attachedItem.dropOffset / 2;
                }
                if (advanceFrame(direction) >= 0) {
                    state = 10;
                    frameCounter = GameScreen.active.dropDelay;
                }
                moved = true;
            }
            case 9 -> {
                if (advanceFrame(direction) >= 0) {
                    state = 10;
                    frameCounter = GameScreen.active.dropDelay;
                }
                moved = true;
            }
            case 10 -> {
                // The state ends when the count lands on 0; a dropDelay of 30 gives 30 ticks.
                frameCounter--;
                if (frameCounter == 0) {
                    state = -1;
                }
                moved = true;
            }
        }

        // Every other state animates here, in the current heading.
        if (!moved) {
            advanceFrame(direction);
        }

        return state != -1;
    }

    /**
     * Returns the ring to inactive and hidden, drops any item and draws a new randomFlip.
     */
    public final void reset(int i) {
        attachedItem = null;
        randomFlip = coinFlip();
        state = -1;
        frameCol = -1;
        directionsShuffled = false;
    }

    /**
     * Activates an inactive ring; fails if it is already active or for kind 20. pos packs the tile
     * row in its low 4 bits and the column above them.
     */
    public final boolean spawn(int kind, int pos) {
        if (state != -1 || kind == 20) return false;
        this.kind = kind;
        frameCol = 0;
        state = 0;
        // pos 0x35 gives column 3 and row 5, so posX is 768 and posY is 1280 - 21 = 1259.
        posX = pos >> 4 << 8;
        posY = (pos & 0xF) << 8;
        // Subtracting 21 puts posY + 256 on the row's floor line, row * 256 + 235, the same line
        // that distanceToEdge and tryClimb use.
        posY -= 21;
        // Column 0 faces 2; any other column faces 1.
        direction = (pos >> 4) > 0 ? 1 : 2;
        defaultDirection = direction;
        directionsShuffled = false;
        waitTimer = 0;
        pathPhase = -1;
        pauseTimer = 0;
        needsSync = false;
        // Sets the first frame so the ring shows at once.
        advanceFrame(direction);
        return true;
    }

    /**
     * Builds the frame run for the current state; returns null while inactive.
     */
    public final Frame getAnimation(int i) {
        Frame f = null;

        if (state > -1) {
            f = new Frame();
            f.start = stateTable[state][0];

            // States 2 and 4 to 7 use the same frames whatever the heading. All other states step
            // forward by heading index i times the run length.
            switch (state) {
                case 2:
                case 4:
                case 5:
                case 6:
                case 7:
                    break;
                case 8:
                case 9:
                    // States 8 and 9 raise i from 0 or 1 to 2 or 3, stop the loop and fall through
                    // to the default. State 8 with i 1 therefore starts at 0 + 3 * 4 = 12 and ends
                    // at 15.
                    if (i <= 1) {
                        i += 2;
                    }
                    f.looping = false;
                default:
                    f.start += i * stateTable[state][1];
                    break;
            }

            // Kind 5 gives offset 3, or 6 in hard mode.
            f.offset = kind - 2;
            if (GameScreen.hardMode) f.offset += pixelNudge;
            // end ends the run; state 2 spans frames 18 to 20.
            f.end = f.start + stateTable[state][1] - 1;
        }

        return f;
    }

    /**
     * State 9 first draws an extra frame from row 8, at the column wrapped into its 4-frame run.
     * It then restores row and column, so the normal frame draws over it.
     */
    public final void paint(Graphics graphics) {
        if (state == 9) {
            int savedRow = frameRow, savedCol = frameCol;
            frameRow = 8;
            frameCol %= stateTable[state][1];
            drawFrame(graphics);
            frameCol = savedCol;
            frameRow = savedRow;
        }

        drawFrame(graphics);
    }

    /**
     * Only a walking (0) or paused (4, 6) ring accepts an item, moving to its attached twin 1, 5
     * or 7. frameCounter carries over, so a paused ring finishes its pause before becoming state
     * 1.
     */
    public final boolean attach(Burger attached) {
        if (state != 0 && state != 4 && state != 6) return false;
        this.attachedItem = attached;
        state++;
        return true;
    }

    /**
     * Reacts to the other sprite's kind; ignored while inactive or in state 10. Returns true
     * only for a Burger hit, which scores bonusPoints[kind - 2] and starts the state 8 death.
     */
    public final boolean collideWith(Sprite other) {
        if (other != null && state > -1 && state < 10) {
            // Applies to any state from 0 to 9 and keeps attachedItem.
            if (other.kind == 9) {
                state = 4;
                frameCounter = 24;
            } else if (other.kind == 1) {
                // Requiring state < 8 makes a dying ring score only once.
                if (state < 8) {
                    attachedItem = (Burger) other;
                    state = 8;
                    // Indexed by kind - 2, so this ring's kind must be at least 2.
                    int points = GameScreen.bonusPoints[this.kind - 2];
                    GameScreen.active.addScore(points);
                    GameScreen.active.popupSprite.placeSprite(points, posX, posY);
                    return true;
                }
            } else if (other.kind == 11) {
                if (state < 8) {
                    // A kind 11 sprite on frame 1 pauses the ring for 48 ticks, keeping the
                    // attached variant 7 if it was attached. On frame 0 it kills the ring.
                    if (other.frameCol == 1) {
                        if (state == 1 || state == 5 || state == 7) {
                            state = 7;
                        } else {
                            state = 6;
                        }
                        frameCounter = 48;
                    } else if (other.frameCol == 0) {
                        state = 9;
                        attachedItem = null;
                    }
                }
            } else if (other.kind == 18 || other.kind == 13) {
                // Kinds 18 and 13 kill outright; a ring already in state 9 keeps its running
                // animation.
                if (state != 9) {
                    state = 9;
                    attachedItem = null;
                }
            } else if ((other.kind == 15 || other.kind == 14) && state < 8 && state != 3
                    && (other.kind != 14 || state != 2)) {
                // Kinds 15 and 14 knock a live ring to state 1 with no item, except in state 3;
                // kind 14 also spares state 2.
                state = 1;
                attachedItem = null;
            }
        }

        return false;
    }

    /**
     * Returns the units left in the current heading to the next tile centre (128 across) or floor
     * line (235 down). It uses the low 8 bits, wraps into 0 to 255, and returns 0 exactly on the
     * line. Heading 2 from 100 gives 28; heading 1 from 100 gives 228.
     */
    private int distanceToEdge() {
        int raw = 0, offset = posY + 256;
        int dist = 0;

        raw = getScreenX();
        raw &= 0xFF;
        offset &= 0xFF;

        switch (direction) {
            case 1:
                dist = raw - 128;
                if (dist < 0) {
                    dist += 256;
                }
                break;
            case 2:
                dist = 128 - raw;
                if (dist < 0) {
                    dist += 256;
                }
                break;
            case 4:
                dist = offset - 235;
                if (dist < 0) {
                    dist += 256;
                }
                break;
            case 8:
                dist = 235 - offset;
                if (dist < 0) {
                    dist += 256;
                }
                break;
        }

        return dist;
    }

    /**
     * Spends one tick's speed budget, first up to the next centre or floor line. If any budget is
     * left there, it tries a descent or turns and spends the rest. Budget 14 with 5 to go moves 5,
     * then 9 in the new heading; starting on the line spends all 14 after turning.
     */
    private void advance() {
        // After being attached, the ring picks its heading again before moving.
        if (needsSync) {
            setDirection(pickDirection());
            needsSync = false;
        }

        int budget = speedLimit();
        int travel = distanceToEdge();
        if (travel > budget) travel = budget;

        if (travel > 0) {
            budget -= travel;
            GameScreen.active.level.moveWalker(this, defaultDirection, direction, travel);
        }

        if (budget <= 0) return;
        if (tryClimb()) return;

        setDirection(pickDirection());
        GameScreen.active.level.moveWalker(this, defaultDirection, direction, budget);
    }

    private void stepPath() {
        switch (pathPhase) {
            case 0 -> {
                // Phase 0 lines up with targetX at up to speedLimit per tick. A short move from
                // moveWalker sets moved, which skips this tick's frame step.
                int delta = getScreenX() - targetX;
                if (delta != 0) {
                    int dir = 0;
                    if (delta < 0) {
                        dir = 1;
                        delta = -delta;
                    }

                    int step = speedLimit();
                    if (step > delta) step = delta;

                    if (GameScreen.active.level.moveWalker(this, defaultDirection, (dir != 0 ? 2 : 1), step) < step) {
                        moved = true;
                    }
                } else {
                    // Once lined up, the ring waits out pauseTimer before dropping.
                    if (pauseTimer > 0) {
                        pauseTimer--;
                    }
                    if (pauseTimer <= 0) {
                        pathPhase = 1;
                    }
                }
            }
            case 1 -> {
                // Drops at most 50 per tick until the bottom reaches targetY; a 120 gap takes 50,
                // 50, then 20.
                int dy = targetY - (posY + 256);
                if (dy > 50) dy = 50;
                posY += dy;

                if (posY + 256 >= targetY) {
                    pathPhase = 2;
                }
            }
            case 2 -> {
                if (pauseTimer > 0) {
                    pauseTimer--;
                }
                if (pauseTimer <= 0) {
                    // Facing 8 first makes 8 the defaultDirection whenever the picked heading
                    // differs from it; walking then resumes.
                    setDirection(8);
                    setDirection(pickDirection());
                    pathPhase = -1;
                    state = 0;
                }
            }
        }
    }

    /**
     * Only a kind 5 ring on a blocked tile whose flags lack 0x8, so with no open heading 8, looks
     * for a drop.
     */
    private boolean tryClimb() {
        int tileX = getTileX(), tileY = getTileY();

        if (kind != 5
                || !GameScreen.active.level.isBlocked(tileX, tileY, false)
                || (GameScreen.active.level.getTileFlags(tileX, tileY) & 0x8) != 0) {
            return false;
        }

        int found = -1;

        // Finds the nearest blocked row below, up to row 6.
        for (int row = tileY + 1; row < 7; row++) {
            if (GameScreen.active.level.isBlocked(tileX, row, false)) {
                found = row;
                break;
            }
        }

        // Descends only when the player is on that row or lower, and then only on a coin flip.
        // Tile (4, 2) with row 5 found targets 1152 across and 1515 down.
        if (found == -1 || GameScreen.active.player.getTileY() < found || !coinFlip()) {
            return false;
        }

        pathPhase = 0;
        state = 2;
        pauseTimer = 12;
        targetX = tileX * 256 + 128;
        targetY = found * 256 + 235;
        return true;
    }

    /**
     * Returns the first heading in the built order whose bit is set in the tile flags, or 0 if
     * none. The headings 1, 2, 4 and 8 double as flag bits.
     */
    private int pickDirection() {
        int tileX = getTileX(), tileY = getTileY();
        int flags = GameScreen.active.level.getTileFlags(tileX, tileY);
        int[] dirs = buildDirections();

        if (!directionsShuffled) {
            if (coinFlip()) swap(0, 1, dirs);
            directionsShuffled = true;
        }

        for (int i = 0; i < 4; i++) {
            if ((dirs[i] & flags) != 0) {
                return dirs[i];
            }
        }

        return 0;
    }

    /**
     * Tells whether heading dir closes on the player along its axis: 1 is toward smaller x, 2
     * larger x, 4 smaller y, 8 larger y.
     */
    private boolean isApproaching(int dir) {
        int px = GameScreen.active.player.posX;
        int py = GameScreen.active.player.posY;

        switch (dir) {
            case 1:
                if (px < posX) return true;
                break;
            case 2:
                if (px > posX) return true;
                break;
            case 4:
                if (py < posY) return true;
                break;
            case 8:
                if (py > posY) return true;
                break;
        }

        return false;
    }

    /**
     * The threshold grows by 1 every 144 ticks; tickCount 288 gives 2 + 2 = 4, so the roll is true
     * when nextRandom is below 4.
     */
    private boolean chanceRoll() {
        int limit = 2 + (GameScreen.active.tickCount / 12) / 12;
        return GameScreen.nextRandom() < limit;
    }

    /**
     * Uses the low bit of the next random number.
     */
    private boolean coinFlip() {
        return 1 == (GameScreen.nextRandom() & 1);
    }

    private void swap(int a, int b, int[] dirs) {
        int tmp = dirs[a];
        dirs[a] = dirs[b];
        dirs[b] = tmp;
    }

    /**
     * Swaps dir into index at, moving the old occupant to dir's slot; does nothing if dir is
     * absent.
     */
    private void moveToFront(int dir, int at, int[] dirs) {
        for (int i = 0; i < 4; i++) {
            if (dirs[i] == dir) {
                dirs[i] = dirs[at];
                dirs[at] = dir;
                return;
            }
        }
    }

    /**
     * Writes dir at index at after shifting entries; [a, b, c, d] with b sent to 3 gives [a, c, d,
     * b].
     */
    private void insertAt(int dir, int at, int[] dirs) {
        int src = 0, dst = 0;

        while (dst < 4) {
            if (src == at) src++;
            if (dirs[dst] == dir) dst++;
            if (src >= 4 || dst >= 4) break;
            int tmp = dirs[src];
            dirs[src] = dirs[dst];
            dirs[dst] = tmp;
            dst++;
            src++;
        }

        dirs[at] = dir;
    }

    /**
     * Builds the toward-player order with the reverse heading last and the current heading second.
     * When the current heading approaches the player, kind 5 and a chanceRoll each swap the first
     * two, so both together cancel.
     */
    private int[] chaseOrder() {
        int[] dirs = directionsTo(false);
        insertAt(opposite(direction), 3, dirs);
        boolean approaching = isApproaching(direction);
        moveToFront(direction, 1, dirs);
        if (approaching && kind == 5) swap(0, 1, dirs);
        if (approaching && chanceRoll()) swap(0, 1, dirs);
        if (waitTimer > 0) swap(0, 2, dirs);
        return dirs;
    }

    /**
     * Within 576 units of the player across, returns the heading (1 or 2) toward a resting layer
     * one column nearer the player in the same row, else 0.
     */
    private int findNeighbourSlot() {
        int dx = posX - GameScreen.active.player.posX;
        boolean right = true;
        if (dx < 0) {
            right = false;
            dx = -dx;
        }

        if (dx > 576) return 0;

        int tileX = getTileX(), tileY = getTileY();

        for (int k = 0; k < GameScreen.active.burgerCount; k++) {
            Sprite other = GameScreen.active.burgers[k];
            // Only burgers in state 0 count.
            if (other.state != 0) continue;
            int otherX = other.posX, otherY = other.posY;
            int col = (otherX + 42) / 256;
            if ((otherY - 168) / 256 != tileY) continue;
            // A ring right of the player (dx > 0) checks column tileX - 1 and returns 1; otherwise
            // it checks tileX + 1 and returns 2.
            if (right ? col == tileX - 1 : col == tileX + 1) return 1 + (right ? 0 : 1);
        }

        return 0;
    }

    /**
     * This order is used when the ring is level with the player.
     */
    private int[] fleeOrder() {
        int[] dirs;

        // Moving vertically, the current heading goes to rank 1 and its reverse to rank 3 of the
        // toward-player order.
        if (direction == 4 || direction == 8) {
            dirs = directionsTo(false);
            insertAt(direction, 1, dirs);
            insertAt(opposite(direction), 3, dirs);
        } else {
            // Moving across, the two vertical headings fill ranks 0 and 2 in randomFlip's order,
            // with the current heading at 1 and its reverse at 3. A heading away from the player
            // drops to rank 2; one toward it may lead on a chanceRoll.
            dirs = new int[4];
            if (randomFlip) {
                dirs[0] = 8;
                dirs[2] = 4;
            } else {
                dirs[0] = 4;
                dirs[2] = 8;
            }
            dirs[1] = direction;
            dirs[3] = opposite(direction);
            if (!isApproaching(direction)) {
                swap(1, 2, dirs);
            } else if (chanceRoll()) {
                swap(0, 1, dirs);
            }
        }

        int slot;
        // Kind 6 also ranks the heading toward a neighbouring resting burger third.
        if (kind == 6 && (slot = findNeighbourSlot()) != 0) {
            insertAt(slot, 2, dirs);
        }

        if (waitTimer > 0) swap(0, 2, dirs);
        return dirs;
    }

    /**
     * This order is used when the ring is in line with the player across. Kind 4 starts flipped,
     * and a chanceRoll inverts that.
     */
    private int[] sideOrder() {
        int[] dirs = directionsTo(false);
        boolean flip = kind == 4;
        if (chanceRoll()) flip = !flip;

        // When flipped while moving vertically, headings 1 and 2 are sent toward the front with
        // insertAt and may swap on a coin flip. Otherwise only the reverse heading is sent last.
        if (flip && (direction == 4 || direction == 8)) {
            insertAt(1, 0, dirs);
            insertAt(2, 1, dirs);
            insertAt(opposite(direction), 3, dirs);
            insertAt(direction, 2, dirs);
            if (coinFlip()) swap(0, 1, dirs);
        } else {
            insertAt(opposite(direction), 3, dirs);
        }

        if (waitTimer > 0) swap(0, 2, dirs);
        return dirs;
    }

    private int opposite(int dir) {
        switch (dir) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 4:
                return 8;
            case 8:
                return 4;
        }
        return 0;
    }

    /**
     * True within 32 units, an eighth of a tile, of the player's y; isCloseX does the same across.
     */
    private boolean isCloseY() {
        int py = posY;
        int other = GameScreen.active.player.posY;
        int dy = py >= other ? py - other : other - py;
        return dy < 32;
    }

    private boolean isCloseX() {
        int px = posX, other = GameScreen.active.player.posX;
        int dx = px >= other ? px - other : other - px;
        return dx < 32;
    }

    /**
     * The level-with-player check wins: same-height rings use fleeOrder, same-column rings use
     * sideOrder, and the rest use chaseOrder.
     */
    private int[] buildDirections() {
        if (isCloseY()) return fleeOrder();
        if (isCloseX()) return sideOrder();
        return chaseOrder();
    }

    /**
     * Toward the player along the larger tile distance first, away from it last, the other axis
     * between; ties lead vertically and swapAxes swaps the axes.
     */
    private int[] directionsTo(boolean swapAxes) {
        // Ring at tile (2, 5) with the player at (4, 1): dx is -2 and dy is 4, so with swapAxes
        // false the order is 4, 2, 1, 8.
        int[] dirs = new int[4];
        int tileX = getTileX(), tileY = getTileY();
        int playerX = GameScreen.active.player.getTileX(), playerY = GameScreen.active.player.getTileY();
        int dx = tileX - playerX, dy = tileY - playerY;

        boolean horiz = (dx >= 0 ? dx : -dx) <= (dy >= 0 ? dy : -dy);

        if (horiz && swapAxes || !horiz && !swapAxes) {
            if (dx < 0) {
                dirs[0] = 2;
                dirs[3] = 1;
            } else {
                dirs[0] = 1;
                dirs[3] = 2;
            }
            if (dy < 0) {
                dirs[1] = 8;
                dirs[2] = 4;
            } else {
                dirs[1] = 4;
                dirs[2] = 8;
            }
        } else {
            if (dx < 0) {
                dirs[1] = 2;
                dirs[2] = 1;
            } else {
                dirs[1] = 1;
                dirs[2] = 2;
            }
            if (dy < 0) {
                dirs[0] = 8;
                dirs[3] = 4;
            } else {
                dirs[0] = 4;
                dirs[3] = 8;
            }
        }

        return dirs;
    }

    /**
     * Per-tick budget: GameScreen.speed, plus 40 for hard-mode kind 3, plus level*10 and 5 per 60
     * ticks, capped at 500, over 12. 100 at level 2 after 600 ticks gives 170/12 = 14; never above 41.
     */
    private int speedLimit() {
        int level = GameScreen.active.getCurrentLevel(), ticks = GameScreen.active.tickCount;
        int bonus = GameScreen.hardMode && kind == 3 ? 40 : 0;

        int limit = GameScreen.speed + bonus + level * 10 + (ticks / 60) * 5;
        if (limit > 500) limit = 500;

        return limit / 12;
    }

    /**
     * Records the outgoing heading in defaultDirection only on a real change, so repeating the
     * same heading keeps the older one; moveWalker is passed both.
     */
    private void setDirection(int dir) {
        if (dir != direction) {
            defaultDirection = direction;
            direction = dir;
        }
    }
}
