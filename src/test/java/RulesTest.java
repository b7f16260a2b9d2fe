/*
 * Exercises the rules directly on a level that is loaded but never ticked, so each call runs once
 * and can be traced. It covers the score record, the four walked quarters of a layer, falling
 * layers squashing and carrying enemies, extra lives at each ten thousand points, and help-text
 * markup and wrapping.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the jobs, on a level loaded but not ticked, so each step is taken by hand. */
public class RulesTest {
    static GameScreen game;

    @BeforeClass
    public static void level() {
        Host.start();
        // Waiting for the fonts first matters because the markup and wrapping tests use the loaded
        // fonts and images.
        Host.await("the fonts", () -> MenuManager.depth == 1 && LevelRenderer.font != null, 30000);
        // Builds the game and level 0 by hand, leaving its layers and spawners loaded but never
        // ticked.
        GameScreen.start2(1, 0, 0);
        game = GameScreen.active;
        game.startLevel(0, false);
    }

    @Test
    public void theRecordKeepsHighScoresProgressAndContinues() throws Exception {
        tBurgerTimeMidlet midlet = tBurgerTimeMidlet.instance;
        int[] before = new int[1];
        // The first call stores 500, uses a continue (slot 17 goes from 3 to 2) and reports the
        // earlier count, 3, in before[0]; the lower 100 then leaves 500 saved.
        midlet.updateEntry(1, 2, 500, before, true);
        midlet.updateEntry(1, 2, 100, new int[1], false);
        assertEquals(3, before[0]);
        assertEquals(500, Host.record()[5]);
        assertEquals(2, Host.record()[17]);
        // With continues at 0, the next entry reports 0, and the saved count wraps back to 3.
        midlet.setContinues(1, 2, 0);
        midlet.updateEntry(1, 2, 0, before, true);
        assertEquals(0, before[0]);
        assertEquals("no continues left wraps to three", 3, Host.record()[17]);
        // A lower level never replaces the saved one: 4 then 2 leaves 4.
        midlet.recordLevel(1, 1, 4);
        midlet.recordLevel(1, 1, 2);
        assertEquals(4, Host.record()[10]);
        // Clears scores such as slot 5 but keeps the level progress in slot 10.
        midlet.resetScores();
        assertEquals(0, Host.record()[5]);
        assertEquals("progress survives a reset", 4, Host.record()[10]);
    }

    @Test
    public void aLayerDropsOnceAllFourQuartersAreWalkedOver() {
        Burger layer = new Burger();
        layer.setPosition(1000, 1000);
        ChefSprite chef = new ChefSprite();
        int mask = 0;
        for (int quarter = 0; quarter < 4; quarter++) {
            // The aimed point is x = 1000 + 85*quarter + 10, y = 1040, offset by -128 and -256 as
            // the chef's position; quarter 2 gives x = 1052 and must yield bit 4, and only after
            // all four bits does the layer count as complete.
            chef.setPosition(1000 + 85 * quarter + 10 - 128, 1000 + 40 - 256);
            assertEquals(1 << quarter, layer.getLaneMask(chef));
            layer.addLanes(layer.getLaneMask(chef));
            assertEquals(quarter == 3, layer.isComplete());
        }
        // A point 10 left of the layer's edge, or 90 rather than 40 below its top, lies outside
        // every lane and gives mask 0.
        chef.setPosition(1000 - 128 - 10, 1000 + 40 - 256);
        assertEquals("left of the layer", 0, layer.getLaneMask(chef));
        chef.setPosition(1000, 1000 + 90 - 256);
        assertEquals("below the layer", 0, layer.getLaneMask(chef));
    }

    @Test
    public void aFallingLayerSquashesTheEnemyBelowAndCarriesTheOneOnTop() {
        Burger falling = game.burgers[0], carrier = game.burgers[4];
        Ring below = game.spawners[0], rider = game.spawners[1];
        // Both enemies are spawned by hand: one is placed 51 less in y than the falling layer, so
        // its first update reaches it, and one stands 100 into the carrier layer.
        below.spawn(2, 0x14);
        below.setPosition(falling.posX, falling.posY - 51);
        rider.spawn(2, 0x14);
        rider.setPosition(carrier.posX + 100, carrier.posY + 40 - 256);
        int score = GameScreen.getScore(0);
        falling.beginDrop();
        falling.update();
        assertEquals("squashed", 8, below.state);
        // Squashing adds the first bonus value to player 0's score.
        assertEquals(score + GameScreen.bonusPoints[0], GameScreen.getScore(0));
        carrier.beginDrop();
        // beginDrop by itself puts the enemy on the layer into riding state 1 and counts it in
        // stackCount.
        assertEquals("riding", 1, rider.state);
        assertEquals(1, carrier.stackCount);
        int y = rider.posY;
        // After one update each, the rider has moved by exactly the layer's drop offset.
        carrier.update();
        rider.update();
        assertTrue(carrier.dropOffset > 0);
        assertEquals(y + carrier.dropOffset, rider.posY);
    }

    @Test
    public void eachTenThousandPointsGivesOneLife() {
        int lives = game.lives;
        // Tops the score up to 9950 within its current ten thousand: from 2300, add 7650; the next
        // 100 reaches 10050 and gives a life, and the 100 after that, at 10150, gives none.
        game.addScore(9950 - GameScreen.getScore(0) % 10000);
        assertEquals(lives, game.lives);
        game.addScore(100);
        assertEquals(lives + 1, game.lives);
        game.addScore(100);
        assertEquals(lives + 1, game.lives);
    }

    @Test
    public void markupSplitsTextAroundImagesAndWrappingKeepsWordsWithinTheWidth() {
        // Five parts: the text before, the char_icons image, the Integer 3 after its comma, "
        // now", and "!"; the unknown name missing leaves nothing, not even its text.
        Vector<?> parts = UiScreen.parseMarkup("eat ^char_icons,3^ now^missing^!");
        assertEquals(5, parts.size());
        assertEquals("eat ", parts.get(0));
        assertTrue(parts.get(1) instanceof Image);
        assertEquals(3, ((Integer) parts.get(2)).intValue());
        assertEquals(" now", parts.get(3));
        assertEquals("!", parts.get(4));

        BitmapFont font = BitmapFont.helpFont;
        Vector<Object> text = new Vector<>();
        text.add("the chef walks over\nlayers unbelievablylongword x");
        Vector<Object> lines = new Vector<>();
        // The height returned is the line count times the line height; a word too long for 60 gets
        // its own line after "layers", and only lines without a space may exceed the width.
        int height = UiScreen.wrapText(text, font, 60, lines);
        assertEquals(lines.size() * font.getLineHeight(), height);
        assertEquals("layers", ((String) lines.get(lines.indexOf("unbelievablylongword") - 1)).trim());
        for (Object line : lines) {
            String s = ((String) line).trim();
            assertTrue(s, font.getStringWidth(s) <= 60 || s.indexOf(' ') < 0);
        }
        assertEquals("the line break is kept", "walks over", lines.get(1));

        Vector<Object> two = new Vector<>();
        two.add("the");
        two.add("chef walks over");
        lines.clear();
        UiScreen.wrapText(two, font, font.getStringWidth("chef walks over"), lines);
        assertEquals("each entry starts on a fresh line", "chef walks over", lines.get(1));
    }
}
