import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startAppShowsTheSplashAndCreatesTheScoreRecord() throws Exception {
        Host.start();
        Host.await("the splash screen", () -> Host.screen() instanceof SplashScreen, 10000);
        assertTrue(tBurgerTimeMidlet.instance.started);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3, 0, 0, 1, 0, 0, -1},
                Host.record());
    }
}
