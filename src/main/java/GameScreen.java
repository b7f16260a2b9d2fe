/*
 * Runs one player's game session on a canvas, with 80 ms of game time per tick. start2 builds a
 * primary screen, plus a secondary one in two-player mode. startLevel loads or restarts a level
 * and registers it with the display, and tick then moves sprites, spawners and burgers, checks for
 * level completion and hands control to nextTurn when a turn ends. Key callbacks only set bits in
 * keyMask, which tick reads. The static fields (active player, countdown, gameOver, difficulty,
 * random seed) are shared by both players' screens, so whichever screen is active drives the whole
 * session.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance holds one player's score, lives, level and sprite set, while the statics hold
 * state common to the session; paint, startLevel and exitToMenu lock on the instance so drawing
 * never sees a half-loaded level.
 */
public final class GameScreen extends UiScreen implements UiListener {

    /** Currently active screen (can be primary or secondary in 2-player mode). */
    public static GameScreen active = null;
    /**
     * secondary stays null in one-player games, and updateDeath, nextTurn and getScore use that
     * null to tell the two modes apart.
     */
    private static GameScreen primary = null;
    private static GameScreen secondary = null;

    /** 0 = player 1, 1 = player 2. */
    public static int activeIndex = 0;
    /**
     * Level that nextTurn starts for a player whose levelIndex is still -1, that is, one who has
     * not loaded any level yet.
     */
    private static int startLevel = 0;
    public static int highScore = 0;
    public static boolean resetPending = false;
    /**
     * Three strings set by start2 and indexed by patternIndex; positions 0 to 5 are read, and a
     * space there marks a position with nothing to collect.
     */
    public static String[] rowTexts;
    /**
     * Allocated only in hard mode with pepperEnabled, so every use of it has to sit behind that
     * same check.
     */
    private boolean[] rowDone;
    private int patternIndex;
    private int patternPos;
    /**
     * Direction bits as mapped by onKeyPressed: 1 left, 2 right, 4 up, 8 down; queueKey sets them
     * and onKeyReleased clears them.
     */
    public int keyMask = 0;
    public LevelRenderer level;
    /**
     * -1 means no level is loaded; startLevel compares it with the requested level to choose
     * between a restart and a full reload, which is why reset forces it back to -1.
     */
    public int levelIndex = -1;
    /**
     * Set when the countdown reaches zero; the next tick acts on it by calling requestNextLevel
     * and returns true.
     */
    private boolean levelAdvance = false;
    public int tickCount = 0;
    /**
     * Static, so it is shared by both players; nextTurn also uses it as the counter for the turn
     * popup.
     */
    public static int countdown;
    public int lives;
    private int stepCount;
    /**
     * stepTick counts steps and places the food sprite on the step equal to stepLimit, then reads
     * the next limit from the level data.
     */
    private int stepLimit;

    /** Spawn counter and ticks since the last spawn. */
    private int dropCount;
    /**
     * Spawners may only launch when dropTimer exceeds dropDelay; startLevel sets both to 6, so the
     * first tick raises the timer to 7 and spawning can start at once.
     */
    private int dropTimer;
    public int dropDelay;
    private int score = 0;
    public int burgerCount;
    public Burger[] burgers;
    public ChefSprite player;

    /**
     * Six enemy rings; startLevel reassigns the kind of rings 1, 3, 4 and 5 from the level number.
     */
    public Ring[] spawners;

    public Actor meterSprite;
    public Actor[] hazards;
    public Actor popupSprite;
    public Actor pepperSprite;
    public Actor foodSprite;
    public Actor itemSprite;
    public Actor letterSprite;
    public SpriteLayer layers;
    /**
     * Set by nextTurn when the active player has no lives left; tick then routes every call into
     * updateDeath.
     */
    public boolean levelOver = false;
    public boolean firstLoad = true;
    private boolean blinkPhase = false;
    /**
     * In this mode any key ends the run, lives are forced to 1 and exitToMenu records no score.
     */
    private boolean attractMode;
    private Image barImage;
    private int blinkTimer = 0;
    /**
     * -1 means no message timer is running; otherwise tick adds 80 per tick and cancels the dialog
     * once 2000 is reached.
     */
    private int messageTimer = -1;
    public boolean onePlayer;
    public static boolean idle = false;
    public UiListener listener;

    /** Hard mode enables per-row pattern collection and hazard sprites. */
    public static boolean hardMode = false;

    /**
     * Set from start2's mode argument; it picks speed, the two extra lives and pepper at 0, and
     * the high-score slot 3 + difficulty.
     */
    private static int difficulty;
    private static int continues;
    /**
     * Checked first by tick and paint; tick then calls exitToMenu, which clears it again.
     */
    private static boolean gameOver;
    private int deathTimer;
    private static boolean introShown;
    private boolean paused = false;

    /** Seed for nextRandom(). */
    public static int randomSeed = 13915;
    /**
     * Re-entrancy guards: onHide sets inCommand and onMenu sets inKey, and each returns early
     * while either one is set.
     */
    private boolean inCommand = false;
    private boolean inKey = false;

    /** Speed value chosen by difficulty. */
    public static int speed = 180;
    private BitmapFont font;

    public static final int[] bonusPoints = {100, 300, 200, 400, 500};

    public static final int[] riderPoints = {0, 500, 1000, 2000, 4000, 8000, 8000};

    /**
     * Registers sprites in layers with a slot index that rises by one per sprite: food, 32
     * burgers, player, six rings, then the mode-specific sprites, then pepper and popup. Normal
     * mode uses 43 slots (meter at 40); hard mode with both flags uses 47.
     */
    public GameScreen() {
        layers = new SpriteLayer();
        levelIndex = -1;
        // difficulty is static and must already be set, which start2 does before constructing;
        // difficulty 0 gives 5 lives, any other value 3.
        lives = 3 + (difficulty == 0 ? 2 : 0);
        level = new LevelRenderer();
        int slot = 0;
        blinkPhase = false;
        font = BitmapFont.menuFont;

        foodSprite = new Actor(10);
        layers.setSprite(foodSprite, slot++);

        // Burger layers, 32 slots
        burgers = new Burger[32];
        for (int i = 0; i < 32; i++) {
            burgers[i] = new Burger();
            layers.setSprite(burgers[i], slot++);
        }
        player = new ChefSprite();
        player.pepper += difficulty == 0 ? 2 : 0;
        layers.setSprite(player, slot++);

        // 6 spawners
        spawners = new Ring[6];
        spawners[0] = new Ring(2);
        spawners[1] = new Ring(2);
        spawners[2] = new Ring(3);
        spawners[3] = new Ring(2);
        spawners[4] = new Ring(2);
        spawners[5] = new Ring(4);

        layers.setSprite(spawners[0], slot++);
        layers.setSprite(spawners[1], slot++);
        layers.setSprite(spawners[2], slot++);
        layers.setSprite(spawners[3], slot++);
        layers.setSprite(spawners[4], slot++);
        layers.setSprite(spawners[5], slot++);

        if (hardMode) {
            if (Settings.burgerEnabled) {
                itemSprite = new Actor(11);
                layers.setSprite(itemSprite, slot++);
            }
            if (Settings.pepperEnabled) {
                letterSprite = new Actor(17);
                layers.setSprite(letterSprite, slot++);
                rowDone = new boolean[6];
                patternIndex = -1;
                patternPos = 0;
                // Moves patternIndex from -1 to 0 and clears rowDone for the first row.
                advancePattern();
            }
            hazards = new Actor[3];
            for (int i = 0; i < 3; i++) {
                hazards[i] = new Actor(15);
                layers.setSprite(hazards[i], slot++);
            }
        } else {
            meterSprite = new Actor(12);
            layers.setSprite(meterSprite, slot++);
        }

        pepperSprite = new Actor(9);
        layers.setSprite(pepperSprite, slot++);
        popupSprite = new Actor(7);
        layers.setSprite(popupSprite, slot);
    }

    public final void setDisplay(GameCanvas canvas) {
        super.display = canvas;
    }

    /**
     * Records the score unless the level was already over or this is attract mode, then tears down
     * the menus. Screen and instances are cleared under the same lock that paint uses, and message
     * 1 is queued; gameOver is cleared last so the next session does not exit at once.
     */
    public final void exitToMenu() {
        if (!levelOver && !attractMode) {
            // The one-element array is an output slot whose value is ignored here.
            tBurgerTimeMidlet.instance.updateEntry(hardMode ? 0 : 1, difficulty, score, new int[1], false);
            active.loadHighScore();
        }
        MenuManager.clearCommands();
        MenuManager.popAllMenus();
        MenuManager.cancelDialog();
        synchronized (this) {
            GameCanvas.instance.setScreen(null);
            MessageQueue.instance.clear();
            clearInstances();
            if (Settings.gcOnExit) {
                System.gc();
            }
        }
        MessageQueue.instance.show(1, new AudioManager());
        gameOver = false;
    }

    /**
     * Called on each tick while levelOver is set; with 80 added per call, the 2000 threshold is
     * reached on the 25th call. Attract mode leaves straight away.
     */
    private void updateDeath() {
        display.repaint();
        deathTimer += 80;
        if (attractMode) {
            exitToMenu();
            return;
        }
        if (deathTimer >= 2000) {
            MenuManager.cancelDialog();
            if (secondary == null) {
                // In one-player games continues left open the continue menu instead of ending the
                // game.
                if (continues <= 0) {
                    gameOver = true;
                } else if (MenuManager.depth == 0) {
                    MenuController.showContinueMenu();
                }
                return;
            }
            // In two-player mode the turn passes to the other player if they still have lives;
            // otherwise the whole game ends.
            GameScreen other = secondary;
            if (active == secondary) {
                other = primary;
            }
            if (other.lives > 0) {
                nextTurn();
            } else {
                gameOver = true;
            }
            return;
        }
    }

    /**
     * Counts up 80 per tick and flips blinkPhase once the limit is exceeded. Because the test is
     * strict, the on phase lasts 26 ticks (2080 > 2000) and the off phase 51 ticks.
     */
    private void updateBlink() {
        blinkTimer += 80;
        if (blinkTimer > (blinkPhase ? 2000 : 4000)) {
            blinkPhase = !blinkPhase;
            blinkTimer = 0;
        }
    }

    /** Advances the game by one tick; returns true when the tick switched screens. */
    public final boolean tick() {
        // Blinking advances even while paused or in menus; the checks below are ordered so that
        // game over, pause, messages, open menus, level advance and death each take priority over
        // gameplay.
        updateBlink();
        if (gameOver) {
            exitToMenu();
            return false;
        }
        if (paused) {
            display.repaint();
            return false;
        }
        if (messageTimer != -1) {
            messageTimer += 80;
            if (messageTimer >= 2000) {
                MenuManager.cancelDialog();
                messageTimer = -1;
            }
        }
        // && binds tighter than ||, so play is frozen while a menu is open, or while result is -1
        // and the level is not over; the screen is still repainted.
        if (MenuManager.result == -1 && !levelOver || MenuManager.depth > 0) {
            display.repaint();
            return false;
        }
        if (levelAdvance) {
            requestNextLevel();
            GameCanvas.lastKeyTime = System.currentTimeMillis();
            return true;
        }
        if (levelOver) {
            updateDeath();
            return false;
        }
        // While moveTimer is non-negative the player is updated without input. Otherwise a false
        // result from update ends the turn in the last branch below.
        if (player.moveTimer >= 0) {
            player.update(0);
        } else if (player.update(keyMask)) {
            level.animate();
            // While the countdown runs, enemies and items stand still; reaching zero schedules the
            // level change for the next tick.
            if (countdown > 0) {
                if (--countdown == 0) {
                    levelAdvance = true;
                }
            } else {
                this.tickCount++;
                pepperSprite.tick();
                foodSprite.tick();
                popupSprite.tick();
                dropTimer++;
                // Idle spawners launch a new enemy once the drop delay has passed
                for (int i = 0; i < spawners.length; i++) {
                    // After a successful spawn dropTimer is 0, which cannot exceed dropDelay, so
                    // at most one ring launches per tick and dropCount steps through the level's
                    // spawn list.
                    if (!spawners[i].update() && dropTimer > dropDelay) {
                        int spawnType = level.getFrameAt(levelIndex, dropCount);
                        if (spawners[i].spawn(spawners[i].kind, spawnType)) {
                            dropCount++;
                            dropTimer = 0;
                        }
                    }
                }
                if (hardMode) {
                    if (Settings.burgerEnabled) {
                        itemSprite.tick();
                    }
                    if (Settings.ghostsEnabled) {
                        for (int i = 0; i < hazards.length; i++) {
                            if (hazards[i] != null) {
                                hazards[i].tick();
                            }
                        }
                    }
                    if (Settings.pepperEnabled) {
                        letterSprite.tick();
                    }
                }
                // Horizontal movement only: check the burgers the player walks over
                if (keyMask != 0 && (keyMask & 4) == 0 && (keyMask & 8) == 0) {
                    for (int i = 0; i < burgerCount; i++) {
                        int hit;
                        if (burgers[i].state == 0 && (hit = burgers[i].getLaneMask(player)) != 0) {
                            burgers[i].addLanes(hit);
                            if (burgers[i].isComplete()) {
                                burgers[i].beginDrop();
                            }
                        }
                    }
                }
            }
            // Burgers in state 0 or 4 are not updated; the level is done only when every used
            // burger is in state 4, and with burgerCount 0 this holds at once.
            boolean allDone = true;
            for (int i = 0; i < burgerCount; i++) {
                if (burgers[i].state != 4 && burgers[i].state != 0) {
                    burgers[i].update();
                }
                if (burgers[i].state != 4) {
                    allDone = false;
                }
            }
            if (allDone) {
                startCountdown(0);
            }
            // highScore is static, so both players' scores feed the same displayed best.
            if (score > highScore) {
                highScore = score;
            }
        } else {
            // In attract mode an ended turn returns true instead of passing the turn.
            if (attractMode) {
                return true;
            }
            nextTurn();
        }
        display.repaint();
        return false;
    }

    /**
     * Runs under the instance lock so paint cannot draw a half-loaded level. A request for the
     * level already loaded only restarts it; anything else reloads it in full.
     */
    public final void startLevel(int lvl, boolean attract) {
        synchronized (this) {
            idle = false;
            new Thread() {
                public final void run() {
                    try {
                        Thread.sleep(1250L);
                    } catch (Exception e) {
                    }
                }
            }.start();
            // Negative requests are not recorded; they load level 0.
            if (lvl >= 0) {
                tBurgerTimeMidlet.instance.recordLevel(hardMode ? 0 : 1, difficulty, lvl);
            }
            MenuManager.swapSoftKeys = false;
            // The intro commands are pushed once per session; start2 resets introShown.
            if (!introShown && lvl != -1) {
                MenuManager.allocateMenus(3);
                MenuManager.pushCommands(null, Strings.strings[38]);
                introShown = true;
            }
            countdown = 0;
            keyMask = 0;
            super.display.setScreen(this);
            // A restart keeps burger progress and only hides the food and item sprites by setting
            // frameCol to -1.
            if (levelIndex == lvl && lvl >= 0) {
                // Restart of the same level - keep theme, hide sprites
                if (hardMode && Settings.burgerEnabled) {
                    itemSprite.frameCol = -1;
                }
                foodSprite.frameCol = -1;
            } else {
                // New level - full reload
                attractMode = attract;
                // A negative request maps to level 0, so levelIndex is never negative after this.
                levelIndex = lvl >= 0 ? lvl : 0;
                level.loadTheme(levelIndex);
                burgerCount = level.getSpan(levelIndex);
                // Initialize 32 burger slots, unused ones hidden
                for (int i = 0; i < 32; i++) {
                    if (i < burgerCount) {
                        burgers[i].reset(levelIndex);
                        // Unused slots up to 32 get frameCol -1, which hides them.
                        burgers[i].frameCol = level.getHighByte(levelIndex, i);
                        int x = level.getLayerX(levelIndex, i);
                        int y = level.getLayerY(levelIndex, i);
                        burgers[i].setPosition(x, y);
                    } else {
                        burgers[i].frameCol = -1;
                    }
                }
                stepCount = 0;
                stepLimit = level.getItemAt(levelIndex, 0);
                foodSprite.configure(levelIndex);
                if (hardMode && Settings.burgerEnabled) {
                    itemSprite.configure(levelIndex);
                }
            }
            if (hardMode) {
                if (Settings.pepperEnabled) {
                    letterSprite.configure(levelIndex);
                }
                for (int i = 0; i < hazards.length; i++) {
                    if (hazards[i] != null) {
                        hazards[i].configure(levelIndex);
                    }
                }
            }
            popupSprite.configure(levelIndex);
            this.tickCount = 0;
            player.init(levelIndex);
            // The start position comes from the level data read by getCeilingMin and
            // getCeilingMax.
            player.setPosition(level.getCeilingMin(levelIndex), level.getCeilingMax(levelIndex));
            dropCount = 0;
            // Starting the timer equal to the delay lets the first spawn happen on the first
            // unfrozen tick.
            dropDelay = 6;
            dropTimer = dropDelay;
            for (int i = 0; i < spawners.length; i++) {
                spawners[i].reset(levelIndex);
            }
            // Spawner limits by level
            if (levelIndex >= 2 && (!hardMode || levelIndex >= 4)) {
                if (hardMode) {
                    spawners[3].kind = ((levelIndex & 1) == 0) ? 6 : 5;
                } else {
                    spawners[3].kind = 2;
                }
            } else {
                spawners[3].kind = 20;
            }
            // Below level 2, ring 1 keeps whatever kind reset gave it.
            if (levelIndex >= 2) {
                spawners[1].kind = 4;
            }
            if (levelIndex >= 6 && (!hardMode || levelIndex >= 8)) {
                spawners[4].kind = 2;
            } else {
                spawners[4].kind = 20;
            }
            if (levelIndex >= 12 && (!hardMode || levelIndex >= 16)) {
                spawners[5].kind = 4;
            } else {
                spawners[5].kind = 20;
            }
            if (firstLoad) {
                loadHighScore();
                firstLoad = false;
            }
            // Attract runs get a single life; normal runs reset the player sprite instead.
            if (attractMode) {
                lives = 1;
            } else {
                player.reset();
            }
        }
    }

    /**
     * 0 reads the active player, 1 the primary one, and any other value the secondary one, or -1
     * when there is no second player.
     */
    public static final int getScore(int pi) {
        if (pi == 0) {
            return active.score;
        }
        if (pi == 1) {
            return primary.score;
        }
        return secondary != null ? secondary.score : -1;
    }

    /**
     * The food is placed only on the step that equals the limit; the next limit is looked up by
     * the count read from Actor.foodCount.
     */
    public final void stepTick() {
        stepCount++;
        if (stepCount == stepLimit) {
            foodSprite.placeOnLane(levelIndex);
            stepLimit = level.getItemAt(levelIndex, Actor.foodCount);
        }
    }

    /**
     * Only positive amounts count. In hard mode with pepperEnabled, patternPos moves to the next
     * position that is not done, wrapping to 0 past 5 or at a space; from position 2 with position
     * 3 done it lands on 4.
     */
    public final void addScore(int pts) {
        if (pts > 0) {
            if (hardMode && Settings.pepperEnabled) {
                do {
                    patternPos++;
                    if (patternPos >= 6 || rowTexts[patternIndex].charAt(patternPos) == ' ') {
                        patternPos = 0;
                    }
                } while (rowDone[patternPos]);
            }
            score += pts;
            // This grants a life when the score crosses a multiple of 10000: 9950 + 100 gives
            // 10050, and 50 < 100. An award that crosses several multiples still grants only one
            // life.
            if (score % 10000 < pts) {
                lives++;
            } else if (Settings.pepperEnabled && hardMode && letterSprite.frameCol < 0 && nextRandom() < 10) {
                int bx = nextRandom() % 11;
                int by = nextRandom() % 7;
                if (level.isBlocked(bx, by, true)) {
                    letterSprite.spawn(bx << 8, by << 8, patternPos, 17);
                }
            }
        }
    }

    /**
     * Only counts for the current row and a position not yet collected. The 50 points are added
     * before the position is marked, so addScore's skip loop still treats that position as open.
     */
    public final void onPatternHit(int line, int pos) {
        if (Settings.pepperEnabled && line == patternIndex && !rowDone[pos]) {
            addScore(50);
            rowDone[pos] = true;
            for (int i = 0; i < 6; i++) {
                if (!rowDone[i]) {
                    return;
                }
            }
            // Completing a row gives two lives, shows the row screen, starts a short countdown
            // through startCountdown(3) and moves to the next row.
            lives += 2;
            LevelScreen levelScreen = new LevelScreen(patternIndex);
            MessageQueue.instance.show(3, levelScreen);
            startCountdown(3);
            advancePattern();
            return;
        }
    }

    /**
     * Cycles patternIndex 0, 1, 2, 0. Positions holding a space are pre-marked as done, so only
     * the letters in the row have to be collected.
     */
    private void advancePattern() {
        if (Settings.pepperEnabled) {
            patternIndex++;
            if (patternIndex >= 3) {
                patternIndex = 0;
            }
            for (int i = 0; i < 6; i++) {
                rowDone[i] = false;
            }
            for (int i = 0; i < 6; i++) {
                if (rowTexts[patternIndex].charAt(i) == ' ') {
                    rowDone[i] = true;
                }
            }
            letterSprite.setBonus(patternIndex);
        }
    }

    /**
     * Clears the flag before queueing message 2, so tick requests each level change only once.
     */
    public final void requestNextLevel() {
        levelAdvance = false;
        MessageQueue.instance.show(2, new ScriptRunner(levelIndex + 1, attractMode));
    }

    /**
     * A running countdown is normally left alone, so the first event wins. If the event is not a
     * life loss and the player is hidden or at animState 4 or more, the countdown is cancelled and
     * the player restored before a new one starts. Event 4 costs a life over 48 ticks, and event 3
     * runs only 6 ticks.
     */
    public final void startCountdown(int event) {
        if (countdown != 0 && event != 4 && (player.frameCol < 0 || player.animState >= 4)) {
            countdown = 0;
            player.frameCol = 0;
            player.animState = 3;
        }
        if (countdown == 0) {
            // 48 ticks * 80ms = 3.84s
            countdown = 48;
            if (event == 4) {
                lives--;
            } else if (event == 3) {
                countdown = 6;
            }
        }
    }

    /**
     * Drawn only in attract mode during the on phase with no menu open. Both lines are centred on
     * x 64 inside the bar at y 84; with a 30-pixel bar and baseHeight 10, the text starts at 84 +
     * (30 - 22) / 2 = 88.
     */
    private void drawMessage(Graphics g) {
        if (!blinkPhase || !attractMode || MenuManager.depth != 0) {
            return;
        }
        if (barImage == null) {
            barImage = ImageCache.instance.getImage("mmbar");
        }
        g.drawImage(barImage, 0, 84, Graphics.TOP | Graphics.LEFT);
        int textY = 84 + (barImage.getHeight() - (font.baseHeight * 2 + 2)) / 2;
        String line1 = Strings.strings[61];
        int x1 = 64 - font.getStringWidth(line1) / 2;
        font.drawStringClipped(line1, x1, textY, g);
        String line2 = Strings.strings[60];
        int x2 = 64 - font.getStringWidth(line2) / 2;
        font.drawStringClipped(line2, x2, textY + font.baseHeight + 2, g);
    }

    public final void paint(Graphics g) {
        if (gameOver || paused) {
            return;
        }
        synchronized (this) {
            // With a menu up, no forced redraw and a result already set, only the menus and the
            // message are repainted over the previous frame.
            if (MenuManager.depth != 0 && !MenuManager.needsRedraw && MenuManager.result != -1) {
                MenuManager.paintAll(g);
                drawMessage(g);
                return;
            }
            if (Settings.extraTiles && hardMode && levelIndex % 8 == 6) {
                level.drawTiles(5);
            }
            level.drawHud(null);
            String msgText = "";
            // In hard mode the row shows collected letters and spaces for the rest, drawn after
            // the sprites. Normal mode draws the panel into the buffer with empty text before the
            // sprites.
            if (hardMode) {
                if (Settings.pepperEnabled) {
                    for (int i = 0; i < 6; i++) {
                        msgText += rowDone[i] ? rowTexts[patternIndex].charAt(i) : ' ';
                    }
                }
            } else {
                level.drawPanel(null, msgText);
            }
            layers.background = level.buffer;
            layers.paint(g);
            if (hardMode) {
                level.drawFrame(g, Settings.showFrame);
                level.drawPanel(g, msgText);
            }
            MenuManager.paintAll(g);
            drawMessage(g);
            return;
        }
    }

    /**
     * While highlighting is on, the key goes to highlightMask and the tiles are redrawn; keyMask
     * is left unchanged.
     */
    private void queueKey(int key) {
        if (!level.highlightOn) {
            keyMask |= key;
            return;
        }
        level.highlightMask = key;
        level.drawTiles(0);
    }

    /**
     * Order matters: attract mode ends on any key, a result of -1 swallows keys, and open menus
     * take keys. Key -8 opens the pause menu but still falls through. With cheats on, key 0 runs
     * its cheat and then also throws pepper below.
     */
    public final void onKeyPressed(int key) {
        if (attractMode) {
            gameOver = true;
            return;
        }
        if (MenuManager.result == -1) {
            return;
        }
        if (MenuManager.depth > 0) {
            MenuManager.handleKey(key);
            return;
        }
        if (attractMode) {
            return;
        }
        if (key == -8) {
            onHide();
        }
        if (tBurgerTimeMidlet.cheatsEnabled) {
            if (key == Canvas.KEY_NUM7) {
                requestNextLevel();
                MessageQueue.instance.flush();
            } else if (key == Canvas.KEY_NUM9) {
                level.debugGrid = !level.debugGrid;
                level.drawTiles(0);
            } else if (key == Canvas.KEY_NUM3) {
                player.pepper += 10;
            } else if (key == Canvas.KEY_NUM1) {
                addScore(100000);
                lives += 10;
                if (hardMode) {
                    LevelScreen levelScreen = new LevelScreen(patternIndex);
                    MessageQueue.instance.show(3, levelScreen);
                    startCountdown(3);
                    advancePattern();
                }
            } else if (key == Canvas.KEY_NUM0) {
                lives += 10;
                if (player != null) {
                    player.pepper += 5;
                }
            }
        }
        // Keys 5, 0 and the -5 key throw pepper
        if (key == Canvas.KEY_NUM5 || key == -5 || key == Canvas.KEY_NUM0) {
            player.throwPepper();
            return;
        }
        // Digit keys are tested first; other keys fall back to the canvas's game-action mapping.
        if (key == Canvas.KEY_NUM4) {
            queueKey(1);
            return;
        }
        if (key == Canvas.KEY_NUM6) {
            queueKey(2);
            return;
        }
        if (key == Canvas.KEY_NUM2) {
            queueKey(4);
            return;
        }
        if (key == Canvas.KEY_NUM8) {
            queueKey(8);
            return;
        }
        switch (display.getGameAction(key)) {
            case Canvas.UP:
                queueKey(4);
                break;
            case Canvas.DOWN:
                queueKey(8);
                break;
            case Canvas.LEFT:
                queueKey(1);
                break;
            case Canvas.RIGHT:
                queueKey(2);
                break;
            default:
                break;
        }
    }

    /**
     * Masks clear single bits: -2 is ~1, -3 is ~2, -5 is ~4 and -9 is ~8. Both the digit test and
     * the game-action test run, so a key mapped either way is released.
     */
    public final void onKeyReleased(int key) {
        if (MenuManager.depth != 0 || MenuManager.result == -1) {
            return;
        }
        if (key == Canvas.KEY_NUM4) {
            keyMask &= -2;
        } else if (key == Canvas.KEY_NUM6) {
            keyMask &= -3;
        } else if (key == Canvas.KEY_NUM2) {
            keyMask &= -5;
        } else if (key == Canvas.KEY_NUM8) {
            keyMask &= -9;
        }
        switch (display.getGameAction(key)) {
            case Canvas.UP:
                keyMask &= -5;
                break;
            case Canvas.DOWN:
                keyMask &= -9;
                break;
            case Canvas.LEFT:
                keyMask &= -2;
                break;
            case Canvas.RIGHT:
                keyMask &= -3;
                break;
            default:
                break;
        }
    }

    /**
     * 16-bit generator: the new low byte is the low byte of seed * 3, the new
     * high byte is the returned value.
     */
    public static final int nextRandom() {
        int t3 = randomSeed * 3;
        int hiByte = t3 >> 8 & 0xFF;
        // + binds tighter than &, so this is (low byte + hiByte) & 255. With seed 258 (0x0102): t3
        // = 0x306, hiByte = 3, sum = 5, and the new seed is 0x0506.
        int sum = (randomSeed & 0xFF) + hiByte & 255;
        randomSeed = (sum << 8) | (t3 & 0xFF);
        return sum;
    }

    /**
     * Attract runs report level 0 whatever is loaded.
     */
    public final int getCurrentLevel() {
        if (attractMode) {
            return 0;
        }
        return levelIndex;
    }

    public final void onCommand(Command command) {}

    public final void onEvent(short menuId, MenuItem entry, int index) {}

    public final void onKey(short menuId) {}

    public final void onTick() {
    }

    /**
     * In attract mode the command exits; with no menu open it opens the pause menu, and otherwise
     * MenuManager handles it.
     */
    public final void onCommand2(Command cmd) {
        if (attractMode) {
            exitToMenu();
            return;
        }
        if (MenuManager.depth == 0) {
            onHide();
        } else if (MenuManager.result == -1 || MenuManager.depth > 0) {
            MenuManager.onCommand(cmd);
        }
    }

    public final void onPointer(int x, int y) {
        MenuManager.resultListener = listener;
    }

    /**
     * serviceRepaints is called after leaving the lock, since paint needs the same lock and
     * serviceRepaints waits for painting to finish.
     */
    public final void onState() {
        synchronized (this) {
            MenuManager.needsRedraw = true;
            GameCanvas.instance.repaint();
        }
        GameCanvas.instance.serviceRepaints();
        if (attractMode) {
            exitToMenu();
        }
    }

    /**
     * Attract mode ends the game. Otherwise a dialog with resultIndex 7 or 8 is cancelled and
     * repainted at once, and then the pause menu opens if no menu remains.
     */
    public final void onHide() {
        if (inCommand || inKey) {
            return;
        }
        inCommand = true;
        if (attractMode) {
            setGameOver();
        } else {
            if (MenuManager.result == -1 && (MenuManager.resultIndex == 7 || MenuManager.resultIndex == 8)) {
                MenuManager.cancelDialog();
                display.repaint();
                display.serviceRepaints();
            }
            if (MenuManager.depth == 0 && MenuManager.result != -1) {
                MenuController.showPauseMenu();
            }
        }
        inCommand = false;
    }

    /**
     * Clearing direction and keyMask stops a key that was held when the menu opened from moving
     * the player after it closes.
     */
    public final void onMenu() {
        if (inKey || inCommand || gameOver) {
            return;
        }
        inKey = true;
        if (!attractMode) {
            MenuManager.popAllMenus();
            active.player.direction = 0;
            active.keyMask = 0;
        }
        inKey = false;
    }

    /**
     * Restores a player's starting lives, pepper and pattern row. Setting levelIndex to -1 makes
     * startLevel take the full-reload branch; a levelIndex of -1 reloads level 0.
     */
    public final void reset() {
        levelOver = false;
        score = 0;
        lives = 3 + (difficulty == 0 ? 2 : 0);
        player.pepper = 3 + (difficulty == 0 ? 2 : 0);
        deathTimer = 0;
        if (hardMode && Settings.pepperEnabled) {
            patternIndex = -1;
            patternPos = 0;
            advancePattern();
        }
        // Force a full reload of the level
        int lvl = levelIndex;
        levelIndex = -1;
        startLevel(lvl, attractMode);
    }

    public static final boolean setHardMode(boolean mode) {
        hardMode = mode;
        return mode;
    }

    public static final int getContinues() {
        return continues;
    }

    public static final void setGameOver() {
        gameOver = true;
    }

    /**
     * The slot is 3 + difficulty, so difficulty 2 reads top[5].
     */
    private void loadHighScore() {
        int[] top = tBurgerTimeMidlet.instance.loadScores();
        highScore = top[3 + difficulty];
    }

    /**
     * rowTexts must be set before constructing, because the constructor's advancePattern reads it.
     * difficulty_ == 2 creates a second player, and a mode outside 0 to 2 keeps the previous
     * speed.
     */
    public static final void start2(int difficulty_, int startLevel_, int mode) {
        rowTexts = new String[]{Strings.strings[27], Strings.strings[65], Strings.strings[13]};
        startLevel = startLevel_;
        difficulty = mode;
        introShown = false;
        switch (difficulty) {
            case 0:
                speed = 180;
                break;
            case 1:
                speed = 210;
                break;
            case 2:
                speed = 240;
                break;
        }
        primary = new GameScreen();
        primary.onePlayer = startLevel_ == 0;
        if (difficulty_ == 2) {
            secondary = new GameScreen();
            secondary.onePlayer = primary.onePlayer;
        } else {
            secondary = null;
        }
        active = primary;
        activeIndex = 0;
    }

    public static final void clearInstances() {
        active = null;
        primary = null;
        secondary = null;
    }

    /**
     * While the other player has lives and the decremented countdown is still non-negative, this
     * only shows the turn popup; from 0 it drops to -1 and the handover happens at once.
     */
    public static final void nextTurn() {
        // While the other player still has lives, count down with the turn popup
        if ((activeIndex == 0 && secondary != null && secondary.lives > 0 || activeIndex == 1 && primary.lives > 0)
                && --countdown >= 0) {
            active.popupSprite.placeSprite(88888, activeIndex, 0);
            return;
        }
        int[] pos = {0};
        // The position written into pos is not used.
        tBurgerTimeMidlet.instance.updateEntry(hardMode ? 0 : 1, difficulty, active.score, pos, false);
        active.loadHighScore();

        // The turn passes to player 2 only from player 1; otherwise it returns to player 1 if they
        // can still play, or stays put.
        if (activeIndex == 0 && secondary != null && secondary.lives > 0 && !secondary.levelOver) {
            active = secondary;
            activeIndex = 1;
        } else if (primary.lives > 0 && !primary.levelOver) {
            active = primary;
            activeIndex = 0;
        }

        if (active.lives > 0) {
            // A player who has never loaded a level starts at startLevel.
            int lvl = (active.levelIndex < 0) ? startLevel : active.levelIndex;
            MessageQueue.instance.show(2, new ScriptRunner(lvl, active.attractMode));
            MessageQueue.instance.flush();
        } else {
            active.levelOver = true;
            active.deathTimer = 0;
            active.messageTimer = -1;
            MusicPlayer.instance.release();
            MenuManager.showDialog(Strings.strings[46], null, null, 0, false);
            int[] continuesLeft = {0};
            // Only one-player, non-attract games write continuesLeft; otherwise it stays 0.
            if (!active.attractMode && secondary == null) {
                tBurgerTimeMidlet.instance.updateEntry(hardMode ? 0 : 1, difficulty, active.score, continuesLeft, true);
                active.loadHighScore();
            }
            // Continues from the score table apply only to one-player games.
            if (secondary == null) {
                continues = continuesLeft[0];
            } else {
                continues = 0;
            }
        }
    }
}
