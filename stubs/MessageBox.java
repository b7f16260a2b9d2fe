import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the publisher's optional "more games" portal, an upsell and advertising service
 * that is not part of this game and is not rebuilt here. It reports itself available so the main
 * menu shows its entry, and opening it leaves the game where it is.
 */
public final class MessageBox {

    public MessageBox(MIDlet midlet, int leftSoftKey, int rightSoftKey, int fireKey, int a, int b,
            int c, int d, String languageCode) {
    }

    public final boolean isAvailable() {
        return true;
    }

    public final void open(Canvas canvas, BitmapFont font) {
    }
}
