/*
 * Starts the host with no locale, then checks that the splash screen shows, the midlet is started,
 * a fresh 24-slot score record is written with its defaults, and the language menu opens on row 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startAppShowsTheSplashCreatesTheScoreRecordAndOffersTheLanguages() throws Exception {
        // A phone that reports no locale still gets the language menu, on the first language.
        System.clearProperty("microedition.locale");
        Host.start();
        Host.await("the splash screen", () -> Host.screen() instanceof SplashScreen, 10000);
        assertTrue(tBurgerTimeMidlet.instance.started);
        // The defaults are 3 in slots 12 to 17, 1 in slot 20 and -1 in slot 23, the slot that
        // later takes the chosen language.
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0, 1, 0, 0, -1},
                Host.record());
        Host.await("the language menu", () -> MenuManager.depth == 1 && "Language".equals(MenuManager.menuTitles[0]),
                30000);
        assertEquals(0, MenuManager.menuSelections[0] & 0xffff);
    }
}
