/*
 * Sets a German device locale before the host's first start, then checks that Deutsch is
 * preselected, that picking it saves 1 in slot 23, and that the main menu gets its German title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theDeviceLanguageIsOfferedAndTheChoiceIsSavedAndShown() throws Exception {
        System.setProperty("microedition.locale", "de-DE");
        Host.start();
        Host.await("the language menu", () -> MenuManager.depth == 1 && "Language".equals(MenuManager.menuTitles[0]),
                30000);
        // The low 16 bits of a menu selection hold the highlighted row, as Host.choose also reads
        // them.
        assertEquals("Deutsch is preselected", 1, MenuManager.menuSelections[0] & 0xffff);
        Host.key(Host.FIRE);
        Host.await("the title screen", () -> Host.screen() instanceof AudioManager, 10000);
        assertEquals(1, Host.record()[23]);
        Host.key(Host.FIRE);
        Host.await("the main menu", () -> MenuManager.depth == 1, 5000);
        assertEquals("Hauptmenü", MenuManager.menuTitles[0]);
    }
}
