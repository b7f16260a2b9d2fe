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
        if (tBurgerTimeMidlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128",
                    "--propertiesjad", System.getProperty("game.jad", "game.jad"), "tBurgerTimeMidlet"});
        }
    }

    static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        sleep(60);
        display.keyReleased(code);
        sleep(300);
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
            Thread.currentThread().interrupt();
        }
    }
}
