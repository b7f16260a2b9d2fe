/*
 * Runs one game from a cheats-enabled JAD: key 3 adds ten pepper, key 7 jumps to level 1 and saves
 * it, and after quitting to the title key 1 lifts the level menu's limit from the level reached to
 * 255.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatsTest {
    @Test
    public void theCheatKeysWorkWhenTheJadEnablesThem() throws Exception {
        // Must be set before the host's first start in this JVM, because Host.start reads the JAD
        // path only while no midlet instance exists.
        System.setProperty("game.jad", "src/test/resources/cheats.jad");
        Host.toTitle();
        GameScreen game = Host.play();
        int pepper = game.player.pepper;
        Host.key('3');
        assertEquals(pepper + 10, game.player.pepper);
        Host.key('7');
        Host.await("the next level", () -> GameScreen.active.levelIndex == 1, 5000);
        assertEquals("the level reached is saved", 1, Host.record()[9]);
        Host.key(Host.RIGHT_SOFT);
        Host.choose(3);
        // In the quit confirmation UP moves to the confirming row; FIRE on the first row only goes
        // back to Pause.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.await("the title", () -> Host.screen() instanceof AudioManager, 5000);
        Host.keys(Host.FIRE, Host.FIRE);
        assertEquals("the level menu offers the level reached", 2, MenuManager.menuItems[1][2].max);
        Host.key('1');
        assertEquals(255, MenuManager.menuItems[1][2].max);
    }
}
