/*
 * Starts one game with the level menu untouched and runs two tests on it in name order. The first
 * walks, drops a layer, watches an enemy move and throws pepper; the second pauses, resumes and
 * quits, then checks the score reached both the store and the high-score menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game from the level menu: playing it, pausing it, quitting it, and its score afterwards. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * Shared by both tests; b_ expects the game a_ leaves running.
     */
    static GameScreen game;

    @BeforeClass
    public static void start() {
        Host.toTitle();
        game = Host.play();
    }

    @Test
    public void a_theChefWalksDropsALayerThrowsPepperAndEnemiesMove() {
        ChefSprite chef = game.player;
        int x = chef.posX;
        Host.hold(Host.RIGHT, 2000);
        assertTrue(chef.posX > x);
        // A layer counts as dropped once its state leaves 0; the score must also have risen.
        Host.await("a layer walked over to drop", () -> dropped() && GameScreen.getScore(0) > 0, 3000);
        Ring enemy = game.spawners[0];
        // The first spawner's state turns to 0 once its enemy is out, and its position is then
        // sampled to see it move.
        Host.await("an enemy", () -> enemy.state == 0, 10000);
        int ex = enemy.posX, ey = enemy.posY;
        Host.await("the enemy to move", () -> enemy.posX != ex || enemy.posY != ey, 2000);
        // A throw is only expected to spend pepper when the chef's animation state is below 2 and
        // the pepper sprite's frame column is negative.
        Host.await("the chef free to throw", () -> chef.animState < 2 && game.pepperSprite.frameCol < 0, 15000);
        int pepper = chef.pepper;
        Host.key(Host.FIRE);
        assertEquals(pepper - 1, chef.pepper);
        // This run uses the default JAD, so key 3 must leave the pepper count as it is, unlike in
        // CheatsTest.
        Host.key('3');
        assertEquals("cheat keys are off without GameCheats", pepper - 1, chef.pepper);
    }

    @Test
    public void b_pauseResumesAndQuitsAfterConfirm() throws Exception {
        Host.key(Host.RIGHT_SOFT);
        assertEquals("Pause", Host.menuTitle());
        // Tick counts half a second apart must match, proving the game loop halts while Pause is
        // open.
        int ticks = game.tickCount;
        Host.sleep(500);
        assertEquals("no ticks while paused", ticks, game.tickCount);
        Host.choose(0);
        assertEquals(0, MenuManager.depth);
        // More ticks, or the level having ended, shows that play resumed.
        Host.await("the game to go on", () -> game.tickCount > ticks || game.levelOver, 3000);
        Host.key(Host.RIGHT_SOFT);
        Host.choose(3);
        assertEquals("Quit this game?", Host.menuTitle());
        Host.key(Host.FIRE);
        assertEquals("Pause", Host.menuTitle());
        int score = GameScreen.getScore(0);
        Host.choose(3);
        // UP moves to the confirming row; FIRE alone on the first row returned to Pause above.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.await("the title", () -> Host.screen() instanceof AudioManager, 5000);
        // Quitting saves the score in slot 3, and the first row of the high-score menu then shows
        // it.
        assertEquals(score, Host.record()[3]);
        Host.key(Host.FIRE);
        Host.choose(2);
        assertEquals(score, MenuManager.menuItems[1][0].value);
    }

    private static boolean dropped() {
        for (int i = 0; i < game.burgerCount; i++) {
            if (game.burgers[i].state != 0) {
                return true;
            }
        }
        return false;
    }
}
