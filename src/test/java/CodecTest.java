/*
 * Calls three routines directly, with no host running: UTF-8 decoding with a stray leading byte,
 * PNG encoding of ARGB pixels read back through ImageIO, and stepping menu choices and sliders
 * past their ends.
 */
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The game's own UTF-8 decoder, PNG encoder and menu value stepping, which need no host. */
public class CodecTest {
    @Test
    public void utf8DecodesOneToThreeByteFormsAndDropsStrayBytes() throws Exception {
        byte[] text = "Aé€".getBytes("UTF-8");
        byte[] withStray = new byte[text.length + 1];
        System.arraycopy(text, 0, withStray, 1, text.length);
        // 0x80 is a continuation byte with no lead byte, so the decoder has to skip it and still
        // read the one-, two- and three-byte characters after it.
        withStray[0] = (byte) 0x80;
        assertEquals("Aé€", Strings.decodeUtf8(withStray, withStray.length));
    }

    @Test
    public void pngEncoderWritesAnImageOfTheGivenSizeAcrossStoredBlocks() throws Exception {
        int[] argb = new int[200 * 100];
        // Only the bottom-right pixel is set, with alpha 0x80, so a wrong row order or lost alpha
        // shows in the read-back value; 100 rows of 200*4+1 bytes make 80100 raw bytes, more than
        // one 65535-byte stored deflate block holds.
        argb[200 * 99 + 199] = 0x80FF0000;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(BitmapFont.encodePng(argb, 200, true)));
        assertEquals(200, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals(0x80FF0000, image.getRGB(199, 99));
    }

    @Test
    public void choicesWrapAndSlidersLoopOnlyWhenAskedTo() {
        // Three entries at index 2: forward wraps to 0, back wraps to 2.
        MenuItem choice = MenuItem.createChoice("", 0, new String[] {"a", "b", "c"}, 2, 0);
        choice.stepForward();
        assertEquals(0, choice.index);
        choice.stepBack();
        assertEquals(2, choice.index);
        // A looping slider over 1 and 2: forward from the top wraps to 1, back from 1 wraps to 2.
        MenuItem players = MenuItem.createSlider("", 0, 1, 2, 2, true);
        players.stepForward();
        assertEquals(1, players.value);
        players.stepBack();
        assertEquals(2, players.value);
        // Looping is off here, and one forward step is expected to give 7.
        MenuItem shown = MenuItem.createSlider("", 0, 0, 0, 7, false);
        shown.stepForward();
        assertEquals(7, shown.value);
    }
}
