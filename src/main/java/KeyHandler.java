import javax.microedition.lcdui.Canvas;

// Pluggable key input handler interface
public interface KeyHandler {
    /**
     * Reports whether this handler can currently take key input.
     */
    boolean isAvailable();
    /**
     * Returns true when the key was consumed.
     */
    boolean handleKey(Canvas canvas, int keyCode);
}
