/*
 * Builds each menu of the game as an array of MenuItem objects pushed onto MenuManager under a
 * numeric menu id, and handles the events MenuManager reports back for those ids. Loading the
 * class creates its only instance, which the constructor installs as MenuManager.menuListener;
 * onEvent then switches on the menu id and the item's code, treating key code -5 as select. Static
 * fields carry state between the two sides: showLevelSelect creates the difficulty, level and
 * player items that level-select events read, and showHighScoresMenu fills the score arrays and
 * items that restoreSlots copies back, so each show method must run before events for its menu
 * arrive.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

// Menu event handler
//
// Contains all menu creation methods, event processing,
// and sub-menu navigation logic.
public final class MenuController implements UiListener, Runnable {

    // High scores shown by the high scores menu
    public static int[] shownScores;
    /**
     * Refilled from loadScores entries 0 to 2 on each opening of the high scores menu, alongside
     * shownScores from entries 3 to 5.
     */
    public static int[] savedScores;
    static {
        // Running in the static initializer means the listener is installed the first time
        // MenuController is used, with no separate setup call.
        new MenuController(); // Registers the listener with MenuManager
        int[] arrayInit = new int[] { 51, 54, 54, 50, 51, 0x0033 };
        arrayInit = new int[] { 53, 51, 56, 51, 53, 55 };
    }

    // Menu item references
    private static MenuItem backItem;
    /**
     * Replaced on each showLevelSelect call; onEvent case 1 reads them, so they are only valid
     * after that menu has been built.
     */
    private static MenuItem levelItem;
    private static MenuItem playersItem;
    private static MenuItem difficultyItem;
    public static MenuItem easyScoreItem;
    public static MenuItem normalScoreItem;
    public static MenuItem hardScoreItem;

    /**
     * Set when the pause menu is pushed and cleared on the next onTick.
     */
    public static boolean pauseMenuShown;

    // ============================================================
    //  Static menu creation methods
    // ============================================================

    // --- Main menu ---
    public static final void showMainMenu() {
        // Both checks on menu availability and pause state must stay identical, since the array is
        // sized by the first and filled by the second.
        int itemCount = 5;
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.paused) {
            itemCount = 6;
        }
        int idx = 0;
        MenuItem[] items = new MenuItem[itemCount];
        // Item codes 1 to 5 and 8 are the values matched by onEvent case 7; code 5 appears only
        // when the extra entry is added.
        items[idx++] = MenuItem.createLabel(Strings.strings[55], 1);
        items[idx++] = MenuItem.createLabel(Strings.strings[73], 2);
        items[idx++] = MenuItem.createLabel(Strings.strings[21], 3);
        items[idx++] = MenuItem.createLabel(Strings.strings[52], 4);
        if (tBurgerTimeMidlet.instance.menu.isAvailable() && !tBurgerTimeMidlet.instance.paused) {
            items[idx++] = MenuItem.createLabel(Strings.strings[24], 5);
        }
        items[idx++] = MenuItem.createLabel(Strings.strings[30], 8);
        // Menu id 7 routes this menu's events to case 7 of onEvent.
        MenuManager.pushMenu(Strings.strings[44], (short) 7, items, false);
    }

    // --- Level select ---
    public static final void showLevelSelect() {
        // The code reads loadScores entries up to index 20, so the returned array must be at least
        // 21 long.
        int[] scores = tBurgerTimeMidlet.instance.loadScores();
        String[] difficultyLabels = new String[] { Strings.strings[42], Strings.strings[58], Strings.strings[84] };
        difficultyItem = MenuItem.createChoice(Strings.strings[64], 0, difficultyLabels, scores[19], 0);
        int maxLevel;
        // scores[18] picks which block of per-difficulty progress to use: entries 6..8 when zero,
        // otherwise 9..11.
        if (scores[18] == 0) {
            // scores[19] also offsets into the progress block, so with scores[18] 0, scores[19] 1
            // and scores[7] 3 the level limit is 4.
            maxLevel = scores[6 + scores[19]] + 1;
        } else {
            maxLevel = scores[9 + scores[19]] + 1;
        }
        levelItem = MenuItem.createSlider(Strings.strings[45], 0, 1, maxLevel, 1, true);
        playersItem = MenuItem.createSlider(Strings.strings[59], 0, 1, 2, scores[20], true);
        MenuItem[] items = new MenuItem[4];
        // Item code 1 is the entry onEvent case 1 uses to start a game.
        items[0] = MenuItem.createLabel(Strings.strings[25], 1);
        items[1] = difficultyItem;
        items[2] = levelItem;
        items[3] = playersItem;
        MenuManager.pushMenu(Strings.strings[55], (short) 1, items, false);
    }

    // --- Help topics menu ---
    public static final void showHelpMenu() {
        // Codes 1 to 6 select the help page in onEvent case 3.
        MenuItem[] items = new MenuItem[6];
        items[0] = MenuItem.createLabel(Strings.strings[17], 1);
        items[1] = MenuItem.createLabel(Strings.strings[7], 2);
        items[2] = MenuItem.createLabel(Strings.strings[8], 3);
        items[3] = MenuItem.createLabel(Strings.strings[26], 4);
        items[4] = MenuItem.createLabel(Strings.strings[37], 5);
        items[5] = MenuItem.createLabel(Strings.strings[9], 6);
        MenuManager.pushMenu(Strings.strings[52], (short) 3, items, false);
    }

    // --- High scores menu ---
    public static final void showHighScoresMenu() {
        MenuItem[] items = new MenuItem[3];
        // The three items are created with zero settings and get their values from restoreSlots
        // below.
        easyScoreItem = MenuItem.createSlider(Strings.strings[42], 0, 0, 0, 0, false);
        normalScoreItem = MenuItem.createSlider(Strings.strings[58], 0, 0, 0, 0, false);
        hardScoreItem = MenuItem.createSlider(Strings.strings[84], 0, 0, 0, 0, false);
        items[0] = easyScoreItem;
        items[1] = normalScoreItem;
        items[2] = hardScoreItem;
        // New arrays each time, so values left from an earlier visit are dropped.
        savedScores = new int[3];
        shownScores = new int[3];
        int[] scores = tBurgerTimeMidlet.instance.loadScores();
        savedScores[0] = scores[0];
        savedScores[1] = scores[1];
        savedScores[2] = scores[2];
        shownScores[0] = scores[3];
        shownScores[1] = scores[4];
        shownScores[2] = scores[5];
        // Requires the score items to exist first, since restoreSlots writes into them.
        restoreSlots();
        MenuManager.pushMenu(Strings.strings[21], (short) 4, items, false);
    }

    // --- Options menu ---
    public static final void showOptionsMenu() {
        tBurgerTimeMidlet.instance.loadScores();
        String[] playerLabels = new String[] { Strings.strings[0], Strings.strings[12] };
        MenuItem[] items = new MenuItem[1];
        // Code 3 is the only item here, and onEvent case 8 opens the reset confirmation for it.
        items[0] = MenuItem.createLabel(Strings.strings[28], 3);
        MenuManager.pushMenu(Strings.strings[73], (short) 8, items, false);
    }

    // --- Pause menu ---
    public static final void showPauseMenu() {
        MenuItem[] items = new MenuItem[4];
        // Codes 1 to 4 are handled by onEvent case 9: resume, help, options and quit.
        items[0] = MenuItem.createLabel(Strings.strings[6], 1);
        items[1] = MenuItem.createLabel(Strings.strings[52], 2);
        items[2] = MenuItem.createLabel(Strings.strings[73], 3);
        items[3] = MenuItem.createLabel(Strings.strings[66], 4);
        MenuManager.pushMenu(Strings.strings[78], (short) 9, items, false);
        pauseMenuShown = true;
    }

    // --- Quit confirmation ---
    public static final void showQuitConfirm() {
        MenuItem[] items = new MenuItem[2];
        // Unlike the reset and exit confirmations, the strings[77] entry has code 2 here; case 11
        // treats code 1 as going back and any other code as ending the game.
        items[0] = MenuItem.createLabel(Strings.strings[77], 2);
        items[1] = MenuItem.createLabel(Strings.strings[15], 1);
        MenuManager.pushMenu(Strings.strings[67], (short) 11, items, false);
        // Replaces the low 16 bits of the top menu's selection word with 1 and keeps its upper
        // bits; the entry at position 1 is strings[15] in all three confirmation menus.
        if (MenuManager.depth > 0) {
            MenuManager.menuSelections[MenuManager.depth - 1] &= ~0xFFFF;
            MenuManager.menuSelections[MenuManager.depth - 1] |= 1;
        }
    }

    // --- Continue menu, first entry shows the continues left ---
    public static final void showContinueMenu() {
        // The continues are read once here, so the label does not update while the menu stays
        // open.
        String[] strings = new String[] { Strings.strings[62] + " [" + GameScreen.getContinues() + "]",
                Strings.strings[72] };
        MenuItem[] items = new MenuItem[2];
        items[0] = MenuItem.createLabel(strings[0], 1);
        items[1] = MenuItem.createLabel(strings[1], 2);
        MenuManager.pushMenu(Strings.strings[46], (short) 12, items, true);
    }

    // --- Reset confirmation ---
    public static final void showResetConfirm() {
        MenuItem[] items = new MenuItem[2];
        // Code 1 clears the scores in onEvent case 13; either choice then pops this menu.
        items[0] = MenuItem.createLabel(Strings.strings[77], 1);
        items[1] = MenuItem.createLabel(Strings.strings[15], 2);
        MenuManager.pushMenu(Strings.strings[28], (short) 13, items, false);
        if (MenuManager.depth > 0) {
            MenuManager.menuSelections[MenuManager.depth - 1] &= ~0xFFFF;
            MenuManager.menuSelections[MenuManager.depth - 1] |= 1;
        }
    }

    // --- Exit confirmation ---
    public static final void showExitConfirm() {
        MenuItem[] items = new MenuItem[2];
        items[0] = MenuItem.createLabel(Strings.strings[77], 1);
        items[1] = MenuItem.createLabel(Strings.strings[15], 2);
        // Code 1 exits the game in onEvent case 14; code 2 pops back.
        MenuManager.pushMenu(Strings.strings[49], (short) 14, items, false);
        if (MenuManager.depth > 0) {
            MenuManager.menuSelections[MenuManager.depth - 1] &= ~0xFFFF;
            MenuManager.menuSelections[MenuManager.depth - 1] |= 1;
        }
    }

    // ============================================================
    //  Instance methods
    // ============================================================

    private MenuController() {
        // The constructor is private, so the instance made in the static initializer is the only
        // listener this class installs.
        MenuManager.menuListener = this;
    }

    /**
     * Runs on the thread started by main-menu item 5, so opening that menu does not block the
     * event callback.
     */
    public final void run() {
        tBurgerTimeMidlet.instance.menu.open(tBurgerTimeMidlet.instance.gameScreen, BitmapFont.helpFont);
    }

    // --- UiListener.onEvent ---
    public final void onEvent(short menuId, MenuItem item, int keyCode) {
        int itemCode = item.code;
        // Decode key code
        int menuAction = 0;
        // Canvas.getGameAction throws IllegalArgumentException for a key code that is not valid,
        // so such keys are treated as having no game action.
        try {
            menuAction = GameCanvas.instance.getGameAction(keyCode);
        } catch (Exception e) {
            menuAction = 0;
        }
        if (menuAction == 0) {
            // Without a game action, key 5 is treated the same as the select key -5.
            if (keyCode == Canvas.KEY_NUM5) keyCode = -5;
        }

        switch (menuId) {
            case 1: // level select
                // The order matters: menus and commands are cleared and the loading dialog is
                // shown, and repaint with serviceRepaints paints it before the game setup below
                // starts.
                if (keyCode == -5 && itemCode == 1) {
                    MenuManager.popAllMenus();
                    MenuManager.clearCommands();
                    MenuManager.showDialog(Strings.strings[80], null, null, 0, true);
                    GameCanvas.instance.repaint();
                    GameCanvas.instance.serviceRepaints();
                    GameScreen.setHardMode(false);
                    // Hard mode was just turned off, so the score table is always 1 here.
                    int table = GameScreen.hardMode ? 0 : 1;
                    int difficulty = difficultyItem.index;
                    int players = playersItem.value;
                    // Gives the chosen score table and difficulty 3 continues before the selection
                    // is saved and the game starts.
                    tBurgerTimeMidlet.instance.setContinues(table, difficultyItem.index, 3);
                    tBurgerTimeMidlet.instance.saveLevelMenu(table, difficulty, players);
                    // The level slider counts from 1, while start2 and ScriptRunner take a 0-based
                    // level, so slider value 1 starts level 0.
                    GameScreen.start2(players, levelItem.value - 1, difficulty);
                    ScriptRunner hintScript = new ScriptRunner(levelItem.value - 1, false);
                    MessageQueue.instance.show(2, hintScript);
                    MenuManager.cancelDialog();
                    // The message queue is flushed while holding the audio manager's lock.
                    synchronized (AudioManager.instance.lock) {
                        MessageQueue.instance.flush();
                    }
                    if (AudioManager.instance != null) {
                        AudioManager.instance.hide();
                        AudioManager.instance = null;
                    }
                    // Restarts the key timer so the key that started the game counts as the latest
                    // input.
                    GameCanvas.lastKeyTime = System.currentTimeMillis();
                }
                // Keys other than select, left and right end here.
                if (keyCode != -5 && menuAction != Canvas.LEFT && menuAction != Canvas.RIGHT) {
                    // Key '1' lifts the level limit
                    if (keyCode == Canvas.KEY_NUM1) {
                        levelItem.max = 255;
                        MenuManager.needsRedraw = true;
                    }
                    break;
                }
                // Only the back or difficulty item refreshes the level range.
                if (item != backItem && item != difficultyItem) {
                    break;
                }
                int[] levelData = tBurgerTimeMidlet.instance.loadScores();
                // Recomputes the limit from the block showLevelSelect chose by scores[18].
                levelItem.max = levelData[(levelData[18] == 0 ? 6 : 9) + difficultyItem.index] + 1;
                // Resetting the value to 1 keeps it at or below the new limit.
                levelItem.value = 1;
                MenuManager.needsRedraw = true;
                break;

            case 3: // help topics
                if (keyCode == -5) {
                    // Each topic maps to the string id of its page, which showMessage reads; the
                    // default case covers item 6.
                    Backdrop page = new Backdrop();
                    String title;
                    int pageId;
                    switch (itemCode) {
                        case 1:
                            pageId = 0x0032;
                            title = Strings.strings[17];
                            break;
                        case 2:
                            pageId = 0x0024;
                            title = Strings.strings[7];
                            break;
                        case 3:
                            pageId = 0x001F;
                            title = Strings.strings[8];
                            break;
                        case 4:
                            pageId = 0x0038;
                            title = Strings.strings[26];
                            break;
                        case 5:
                            pageId = 0x0052;
                            title = Strings.strings[37];
                            break;
                        default:
                            pageId = 0x0022;
                            title = Strings.strings[9];
                    }
                    // Each page is read from the /help.txt resource under the id chosen above.
                    page.showMessage(title, pageId, "/help.txt");
                }
                break;

            case 4: // high scores
                // Any event here undoes edits, so the score sliders always show the saved
                // levels.
                restoreSlots();
                MenuManager.needsRedraw = true;
                break;

            case 7: // main menu
                if (keyCode == -5) {
                    switch (itemCode) {
                        case 1:
                            showLevelSelect();
                            break;
                        case 2:
                            showOptionsMenu();
                            break;
                        case 3:
                            showHighScoresMenu();
                            break;
                        case 4:
                            showHelpMenu();
                            break;
                        case 5:
                            // Opens that menu on a new thread via run, as described there.
                            new Thread(this).start();
                            break;
                        case 8:
                            showExitConfirm();
                    }
                }
                break;

            case 8: // options
                try {
                    GameCanvas.instance.getGameAction(keyCode);
                } catch (Exception e) {
                }
                if (keyCode == -5 && itemCode == 3) {
                    showResetConfirm();
                }
                break;

            case 9: // pause
                if (keyCode == -5) {
                    switch (itemCode) {
                        case 1:
                            MenuManager.popAllMenus();
                            break;
                        case 2:
                            showHelpMenu();
                            break;
                        case 3:
                            showOptionsMenu();
                            break;
                        case 4:
                            showQuitConfirm();
                    }
                }
                break;

            case 11: // quit
                if (keyCode == -5) {
                    switch (itemCode) {
                        case 1:
                            // Code 1 only pops this confirmation, returning to the menu below it.
                            MenuManager.popMenu();
                            break;
                        default:
                            GameScreen.setGameOver();
                    }
                }
                break;

            case 12: // continue
                if (keyCode == -5) {
                    switch (itemCode) {
                        case 1:
                            // The active screen is reset before every menu is removed, so play
                            // resumes from a reset state.
                            GameScreen.active.reset();
                            MenuManager.popAllMenus();
                            break;
                        default:
                            GameScreen.setGameOver();
                    }
                }
                break;

            case 13: // reset high scores
                if (keyCode == -5) {
                    if (itemCode == 1) {
                        // Scores are cleared only for code 1; both choices then close the
                        // confirmation.
                        tBurgerTimeMidlet.instance.resetScores();
                    }
                    MenuManager.popMenu();
                }
                break;

            case 14: // exit
                if (keyCode == -5) {
                    if (itemCode == 1) {
                        MenuManager.clearCommands();
                        // Commands are cleared before the game exits.
                        tBurgerTimeMidlet.exitGame();
                    } else {
                        MenuManager.popMenu();
                    }
                }
        }
    }

    // --- UiListener.onPointer ---
    public final void onPointer(int x, int y) {
    }

    // --- UiListener.onCommand ---
    public final void onCommand(Command cmd) {
    }

    // --- UiListener.onKey ---
    public final void onKey(short menuId) {
        // Highlight is disabled for id 4 only
        if (menuId == 4) {
            // Highlight is off only while menu 4 is on top.
            MenuManager.highlightEnabled = false;
        } else {
            // Menus other than 4 always turn the highlight back on, so leaving the high scores
            // menu restores it.
            MenuManager.highlightEnabled = true;
        }
    }

    // --- UiListener.onTick ---
    public final void onTick() {
        // Clears the flag and notifies the active game screen
        if (pauseMenuShown) {
            // Clearing the flag on the next tick means it stays set for at most one tick after the
            // pause menu opens.
            pauseMenuShown = false;
        }
        if (GameScreen.active != null) {
            // The active screen receives onMenu on every tick when one exists, whichever menu is
            // showing.
            GameScreen.active.onMenu();
        }
    }

    // --- Restores the shown high scores ---
    public static final void restoreSlots() {
        // Requires showHighScoresMenu to have filled shownScores and created the score items.
        easyScoreItem.value = shownScores[0];
        // Copies the levels saved in shownScores back into the three score items; onEvent case 4
        // calls this on each event, undoing any change.
        normalScoreItem.value = shownScores[1];
        hardScoreItem.value = shownScores[2];
    }
}
