import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's Headless host, with the README's flags, and
 * presses keys through the host the way a player does.
 */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static synchronized void start() {
        // Only the first call in a JVM starts the host, so game.jad and system properties set
        // after that have no effect. Being synchronized keeps two callers from starting it twice.
        if (tBurgerTimeMidlet.instance == null) {
            // 128 by 128 matches the picture the game paints itself.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128",
                    "--propertiesjad", System.getProperty("game.jad", "game.jad"), "tBurgerTimeMidlet"});
        }
    }

    /** Starts the game, takes the preselected language and waits for the title screen. */
    static void toTitle() {
        start();
        await("the language menu", () -> MenuManager.depth == 1 && "Language".equals(MenuManager.menuTitles[0]), 30000);
        key(FIRE);
        await("the title screen", () -> screen() instanceof AudioManager && MenuManager.depth == 0, 10000);
    }

    /** From the title: opens the main menu, picks Play and starts with the level menu as it is. */
    static GameScreen play(int... levelMenuKeys) {
        keys(FIRE, FIRE);
        await("the level menu", () -> "Play".equals(menuTitle()), 5000);
        keys(levelMenuKeys);
        key(FIRE);
        await("the game", () -> screen() instanceof GameScreen, 10000);
        return GameScreen.active;
    }

    static String menuTitle() {
        return MenuManager.depth == 0 ? null : MenuManager.menuTitles[MenuManager.depth - 1];
    }

    /** Moves the highlight of the top menu down to the row and selects it. */
    static void choose(int row) {
        int top = MenuManager.depth - 1;
        // Only the low 16 bits of menuSelections hold the highlighted row.
        for (int i = 0; (MenuManager.menuSelections[top] & 0xffff) != row; i++) {
            // More presses than the menu has rows means the row does not exist, so stop instead of
            // pressing forever.
            if (i > MenuManager.menuItems[top].length) {
                throw new AssertionError("no row " + row + " in " + MenuManager.menuTitles[top]);
            }
            key(DOWN);
        }
        key(FIRE);
    }

    static void hold(int code, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        sleep(millis);
        display.keyReleased(code);
        // The pause after release lets the game handle this key before the next one arrives.
        sleep(300);
    }

    static void key(int code) {
        // A 60 ms tap; use hold for longer presses such as walking or scrolling.
        hold(code, 60);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    static void await(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static UiScreen screen() {
        return GameCanvas.instance == null ? null : GameCanvas.instance.screen;
    }

    /** Reads the "highScores" record from the host's record store, not from the game's cache. */
    static int[] record() throws Exception {
        // Opens with false, so the store must already exist. Record 1 holds 24 ints in the game's
        // order.
        RecordStore store = RecordStore.openRecordStore("highScores", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] slots = new int[24];
        for (int i = 0; i < 24; i++) {
            slots[i] = in.readInt();
        }
        return slots;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so a caller further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
