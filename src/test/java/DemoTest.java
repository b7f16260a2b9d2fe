/*
 * Leaves the title idle until the demo game starts by itself, checks that the scripted chef walks
 * right on level 0 outside hard mode, then presses 8 and expects the title back.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoTest {
    @Test
    public void theIdleTitleRunsTheDemoUntilAKeyIsPressed() {
        Host.toTitle();
        Host.await("the demo", () -> Host.screen() instanceof GameScreen, 25000);
        GameScreen demo = GameScreen.active;
        Host.await("the scripted chef to walk right", () -> demo.player.posX > 1280, 5000);
        assertTrue(demo.getCurrentLevel() == 0 && GameScreen.hardMode == false);
        Host.key('8');
        Host.await("the title", () -> Host.screen() instanceof AudioManager, 5000);
    }
}
