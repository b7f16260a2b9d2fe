/**
 * Feature switches read across the game; every feature is on in this build. The game paints its
 * own 128x128 picture and soft-key bar, so the canvas runs in full-screen mode.
 */
public final class Settings {

    /**
     * Each switch is a public, non-final static set to true here, so any class can change it at
     * run time; load reads nothing back, so such a change is not kept.
     */
    public static boolean enabled = true, enhanced = true, extended = true, scripted = true;
    public static boolean burgerEnabled = true, pepperEnabled = true, ghostsEnabled = true;
    public static boolean helpersOn = true, animated = true, extraTiles = true;
    // The frame is drawn over the scene either way; the two switches must agree.
    public static boolean frameVisible = true, showFrame = true;
    public static boolean gcOnExit = true;

    // Called before the canvas becomes current, so the first event already sees the whole screen.
    public static final void bind(GameCanvas canvas) {
        canvas.setFullScreenMode(true);
    }

    // Set again once the canvas is current.
    public static final void apply(GameCanvas canvas) {
        canvas.setFullScreenMode(true);
    }

    // The switches are fixed in this build, so there is nothing stored to read back.
    public static final void load(GameCanvas canvas) {
    }
}
