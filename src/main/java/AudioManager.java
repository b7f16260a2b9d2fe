/*
 * Runs a title screen that draws a backdrop, a blinking second image and a two-line prompt on a
 * bar. The prompt alternates between shown and hidden on a schedule kept by isAvailable, which is
 * called once per tick. handleKey(Canvas, int) loads the images and makes this the current screen.
 * After that, a key press while active with no menu open goes to the main menu. Twenty seconds of
 * idling instead starts a GameScreen run, queues a ScriptRunner and hides the screen. render and
 * onBack share lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AudioManager extends Screen {
    /**
     * Set by each constructor call, so it refers to the most recently built screen.
     */
    public static AudioManager instance;
    public Image titleImage, titleImage2, menuBar;
    public int blinkTimer;
    public int blinkDuration = 0;
    public boolean blinkOn;
    public BitmapFont font;
    private int phaseTimer = 0;
    private int timer = 0;
    private boolean showPrompt;
    private boolean active;
    /**
     * render and onBack both hold this lock, so the main menu is never opened in the middle of a
     * draw.
     */
    public Object lock = new Object();
    /**
     * While true, onBack does nothing.
     */
    public boolean assetsReady = false;

    public AudioManager() {
        instance = this;
    }

    public final void onBack() {
        synchronized (lock) {
            if (!assetsReady) {
                MenuController.showMainMenu();
            }
        }
    }

    public final void handleKey(int i) {
        if (active && MenuManager.depth == 0)
            onBack();
    }

    /**
     * Each call counts 80; nothing advances while a menu is open or result is -1. The prompt shows
     * for 2000 and hides for blinkDuration, 0 on the first call so it appears at once, then 4000.
     * The overlay toggles every 7 calls (560). After 20 s idle with no menu open the demo is queued
     * and true lets the queue move on to it.
     */
    public final boolean isAvailable() {
        super.isAvailable();

        // Zeroing timer here makes the 20 s idle count restart from nothing each time a menu
        // closes.
        if (MenuManager.depth > 0 || MenuManager.result == -1) {
            timer = 0;
            return false;
        }

        phaseTimer += 80;
        // The strict > makes each phase run one call past its length: the shown phase flips on the
        // 26th call, at 2080.
        if (phaseTimer > (showPrompt ? 2000 : blinkDuration)) {
            showPrompt = !showPrompt;
            phaseTimer = 0;
        }

        // This is set after the comparison, so only the very first check uses 0, which reveals the
        // prompt on call one.
        if (blinkDuration == 0) {
            blinkDuration = 4000;
        }

        blinkTimer += 80;

        if (blinkTimer > 500) {
            blinkTimer = 0;
            blinkOn = !blinkOn;
        }

        timer += 80;
        // 20000 / 80 is 250 calls of uninterrupted idling.
        if (timer >= 20000) {
            GameScreen.start2(1, 0, 0);
            MessageQueue.instance.show(2, new ScriptRunner(-1, true));
            MenuManager.clearCommands();
            // hide clears active, so keys stop reaching onBack once the run has started.
            hide();
            return true;
        }
        display.repaint();

        return false;
    }

    public final boolean handleKey(Canvas canvas, int id) {
        display = (GameCanvas) canvas;
        titleImage = ImageCache.instance.getImage("title");
        titleImage2 = ImageCache.instance.getImage("title2");
        menuBar = ImageCache.instance.getImage("mmbar");
        font = BitmapFont.menuFont;
        // On first entry blinkDuration is still 0, so the first tick reveals the prompt.
        showPrompt = false;
        handleResult(4);
        active = true;
        display.setScreen(this);

        return true;
    }

    public final void render(Graphics graphics) {
        synchronized (lock) {

            // titleImage2's right edge sits at x 91.
            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (blinkOn) {
                graphics.drawImage(titleImage2, 91, 14, Graphics.TOP | Graphics.RIGHT);
            }

            if (showPrompt && MenuManager.depth == 0) {

                graphics.drawImage(menuBar, 0, 84, Graphics.TOP | Graphics.LEFT);
                // Centres two text lines of baseHeight with a 2-unit gap inside the bar. A bar 30
                // high with baseHeight 10 gives (30 - 22) / 2 = 4, so y = 88.
                int y = 84 + (menuBar.getHeight() - (font.baseHeight * 2 + 2)) / 2;
                String text = Strings.strings[40];
                // Each line is centred on x 64, with string 40 drawn above string 39.
                font.drawStringClipped(text, 64 - font.getStringWidth(text) / 2, y, graphics);
                text = Strings.strings[39];
                font.drawStringClipped(text, 64 - font.getStringWidth(text) / 2, y + font.baseHeight + 2, graphics);
            }

        }
    }

    public final void hide() {
        active = false;
    }

}
