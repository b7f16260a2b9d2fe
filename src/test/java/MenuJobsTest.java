/*
 * Walks the title's menus in name order on one running game: the main menu, the portal entry, six
 * help pages, high scores and their reset, and exit. Each test starts on the title with no menu
 * open and leaves it that way, so the next can press FIRE to reach the main menu. The exit test is
 * named with z_ so that it runs last, since it ends the midlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu jobs, one after another on one running game; each starts and ends on the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    @BeforeClass
    public static void title() {
        // Runs once, so all tests share the one game the host starts.
        Host.toTitle();
    }

    @Test
    public void a_mainMenuOpensFromTheTitleAndBackReturns() {
        Host.key(Host.LEFT_SOFT);
        assertEquals("Main menu", Host.menuTitle());
        Host.key(Host.UP);
        // UP from the first of six rows wraps to row 5.
        assertEquals("the highlight wraps to the last row", 5, MenuManager.menuSelections[0] & 0xffff);
        Host.key(Host.DOWN);
        assertEquals(0, MenuManager.menuSelections[0] & 0xffff);
        Host.key(Host.RIGHT_SOFT);
        assertEquals(0, MenuManager.depth);
        assertTrue(Host.screen() instanceof AudioManager);
    }

    @Test
    public void b_moreGamesReachesThePortalAndTheGameGoesOn() {
        Host.key(Host.FIRE);
        assertEquals("More games", MenuManager.menuItems[0][4].label);
        // MessageBox.open does nothing, so the game keeps running with the main menu shown and the
        // highlight still on row 4.
        Host.choose(4);
        Host.sleep(500);
        assertNotNull(tBurgerTimeMidlet.instance);
        assertEquals("Main menu", Host.menuTitle());
        Host.key(Host.DOWN);
        assertEquals(5, MenuManager.menuSelections[0] & 0xffff);
        Host.key(Host.RIGHT_SOFT);
    }

    @Test
    public void c_helpShowsSixPagesThatScrollAndClose() {
        String[] topics = {"Goal", "Controls", "Enemies", "Pepper", "Bonus", "About"};
        Host.key(Host.FIRE);
        Host.choose(3);
        assertEquals("Help", Host.menuTitle());
        for (int i = 0; i < topics.length; i++) {
            Host.choose(i);
            // The text lines are awaited separately because they may be set only after the
            // Backdrop becomes the screen.
            Host.await("the help page", () -> Host.screen() instanceof Backdrop, 3000);
            Backdrop page = (Backdrop) Host.screen();
            assertEquals(topics[i], page.title);
            Host.await("the page text", () -> page.lines != null, 3000);
            if (i == 0) {
                // Holding DOWN pushes the offset below 0; the longer UP hold must bring it back to
                // exactly 0, so scrolling stops at the top.
                Host.hold(Host.DOWN, 800);
                assertTrue(page.scrollOffset < 0);
                Host.hold(Host.UP, 2000);
                assertEquals(0, page.scrollOffset);
            }
            if (i == 5) {
                // Lines can hold non-text parts, so only strings are joined and runs of whitespace
                // collapsed before looking for the vendor and version lines.
                String text = String.join(" ", strings(page.lines)).replaceAll("\\s+", " ");
                assertTrue(text, text.contains("Vendor: Example Games.") && text.contains("Version: 1.0.0"));
            }
            Host.key(Host.RIGHT_SOFT);
            assertEquals("Help", Host.menuTitle());
        }
        // The first back leaves Help for the main menu, the second leaves the main menu for the
        // title.
        Host.keys(Host.RIGHT_SOFT, Host.RIGHT_SOFT);
        assertEquals(0, MenuManager.depth);
    }

    @Test
    public void d_highScoresShowTheSavedScoresUntilReset() throws Exception {
        // Written straight through the midlet so the high-score menu's second row has a known
        // value to show.
        tBurgerTimeMidlet.instance.updateEntry(1, 1, 4321, new int[1], false);
        Host.key(Host.FIRE);
        Host.choose(2);
        assertEquals("High scores", Host.menuTitle());
        assertEquals(4321, MenuManager.menuItems[1][1].value);
        Host.key(Host.RIGHT_SOFT);
        Host.choose(1);
        assertEquals("Options", Host.menuTitle());
        Host.key(Host.FIRE);
        assertEquals("Reset high scores", Host.menuTitle());
        // UP then FIRE confirms the reset, which must zero slot 4 in the store and the shown
        // score.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertEquals("Options", Host.menuTitle());
        assertEquals(0, Host.record()[4]);
        Host.key(Host.RIGHT_SOFT);
        Host.choose(2);
        assertEquals(0, MenuManager.menuItems[1][1].value);
        Host.keys(Host.RIGHT_SOFT, Host.RIGHT_SOFT);
    }

    @Test
    public void z_exitAsksAndEndsOnYes() {
        Host.key(Host.FIRE);
        Host.choose(5);
        assertEquals("Exit the game?", Host.menuTitle());
        // FIRE on the confirmation's first row declines; choosing Exit again with UP then FIRE
        // ends the midlet and clears its instance.
        Host.key(Host.FIRE);
        assertEquals("Main menu", Host.menuTitle());
        Host.choose(5);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertNull(tBurgerTimeMidlet.instance);
    }

    /**
     * Keeps only String entries, dropping images and other parts of a page.
     */
    private static Vector<String> strings(Vector<?> lines) {
        Vector<String> text = new Vector<>();
        for (Object line : lines) {
            if (line instanceof String) {
                text.add((String) line);
            }
        }
        return text;
    }
}
