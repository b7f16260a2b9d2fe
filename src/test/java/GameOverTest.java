/*
 * Starts at normal difficulty and leaves the chef idle until every life is lost, then checks the
 * continue menu, the saved continues and score, and that its second row returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void aLostGameOffersTheContinuesLeftThenSavesAndReturnsToTheTitle() throws Exception {
        Host.toTitle();
        // Normal difficulty: three lives, and the chef stands still until the enemies catch him.
        GameScreen game = Host.play(Host.DOWN, Host.RIGHT, Host.UP);
        Host.await("the continue menu", () -> MenuManager.depth == 1 && "GAME OVER".equals(Host.menuTitle()), 150000);
        assertEquals("Continue [3]", MenuManager.menuItems[0][0].label);
        int[] record = Host.record();
        // The store already holds one continue fewer than the menu label shows.
        assertEquals("a continue is used up", 2, record[16]);
        assertEquals(GameScreen.getScore(0), record[4]);
        Host.choose(1);
        Host.await("the title", () -> Host.screen() instanceof AudioManager && MenuManager.depth == 0, 5000);
        assertEquals(0, game.lives);
    }
}
