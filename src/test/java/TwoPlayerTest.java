/*
 * Starts with the level menu set by UP, RIGHT and DOWN, then waits as lost lives hand play to a
 * second GameScreen and back to the first, which by then holds 4 lives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class TwoPlayerTest {
    @Test
    public void turnsAlternateOnEachLostLife() {
        Host.toTitle();
        GameScreen first = Host.play(Host.UP, Host.RIGHT, Host.DOWN);
        Host.await("player 2's turn", () -> GameScreen.activeIndex == 1, 60000);
        assertNotSame(first, GameScreen.active);
        assertEquals(4, first.lives);
        Host.await("player 1's turn again", () -> GameScreen.activeIndex == 0, 60000);
        assertEquals(first, GameScreen.active);
    }
}
