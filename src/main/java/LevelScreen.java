/*
 * Plays a short animated intro for one of three modes (0, 1 or 2) before a level. handleKey builds
 * the hero, pieces, rings and falling burgers for the chosen mode and installs the screen;
 * isAvailable then advances the scene one step per call and returns whether the intro is finished;
 * paint draws everything and types out the title, subtitle and hint. The revealed counter is
 * advanced only in paint but read by isAvailable to decide completion, so the intro ends only as
 * fast as frames are painted. handleKey must run before the other two, since hero and pieces stay
 * null until it assigns them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends UiScreen implements KeyHandler {
    private ChefSprite hero = null;
    private Actor[] pieces = null;
    private Ring[] rings = null;
    private Burger[] bubbles = null;

    private int mode;                 // intro scenario (0, 1 or 2)
    private int trackId;              // scene index passed to drawScene
    private int frameCounter;         // general-purpose frame counter

    private int phase = 0;            // number of rings started so far
    private boolean launched = false; // hero has reached the target piece
    private boolean settled = false;  // bubble stacking done flag
    private boolean complete = false; // intro screen done

    private boolean titleShown = false; // title has been typed out
    private boolean hintShown = false;  // subtitle has been typed out
    private int revealed = 0;           // characters revealed in the typewriter effect
    private int tick = 0;               // frame counter pacing the reveal

    private static String title;
    private static String[] subtitles;
    private static String[] hints;

    /**
     * The texts are static, so each new LevelScreen overwrites them for every instance; subtitles
     * and hints are indexed by mode.
     */
    public LevelScreen(int mode) {
        title = Strings.strings[11];
        subtitles = new String[]{
                Strings.strings[57],
                Strings.strings[81],
                Strings.strings[57]
        };
        hints = new String[]{
                Strings.strings[33],
                Strings.strings[2],
                Strings.strings[5]
        };
        this.mode = mode;
    }

    /**
     * Returns complete while Settings.enabled is set, otherwise true at once without changing any
     * state.
     */
    public final boolean isAvailable() {
        if (Settings.enabled) {
            frameCounter++;

            // update hero animation state
            hero.advanceFrame(launched ? 1 : 2);

            if (!launched) {
                // The hero walks right by speed until launch; after it, once its frame column
                // drops below 0 it switches to animState 3.
                hero.posX += hero.speed;
            } else if (hero.frameCol < 0) {
                hero.animState = 3;
                hero.advanceFrame(0);
            }

            switch (mode) {
                case 0:
                case 1:
                    // start the 5 rings one after another
                    if (phase == 0) {
                        // The hero starts at x 256 and has already moved by speed this frame, so
                        // the first ring spawns at once unless speed is negative.
                        if (hero.posX >= 256) {
                            rings[0].spawn(phase + 2, 5);
                            phase++;
                        }
                    } else if (phase < 5) {
                        // Each further ring waits for the previous one to reach x 256; spawn gets
                        // phase+2, matching the Ring(k+2) it was built with, e.g. phase 3 spawns
                        // rings[3] with (5, 5).
                        if (rings[phase - 1].posX >= 256) {
                            rings[phase].spawn(phase + 2, 5);
                            phase++;
                        }
                    } else if (!launched) {
                        // wait for hero to collide with main object
                        if (hero.collidesWith(pieces[0], 2)) {
                            // The hero turns, every ring reacts to the piece, and the piece's
                            // frame column becomes -1; frameCounter restarts so the later exit
                            // wait counts from here.
                            hero.direction = 1;
                            hero.animState = 2;
                            for (int i = 0; i < 5; i++)
                                rings[i].collideWith(pieces[0]);

                            launched = true;
                            pieces[0].frameCol = -1;
                            frameCounter = 0;
                        }
                    } else if (!settled && bubbles != null) {
                        // animate bubbles falling
                        if (bubbles != null) {
                            // Mode 1 has no bubbles, so it skips this branch. frameCounter is
                            // reset on each settling call, so the final branch's wait of more than
                            // 6 frames starts only after stacking ends; exit then also needs
                            // revealed to pass the hint length by 2.
                            if (settleBubbles()) settled = true;
                            frameCounter = 0;
                        }
                    } else {
                        // allow exit once the hint text is fully revealed
                        if (frameCounter > 6)
                            complete = hintShown && revealed >= hints[mode].length() + 2;
                    }

                    // animate active rings
                    for (int i = 0; i < 5; i++) {
                        // state == 10 marks a ring as finished; once set, that ring is no longer
                        // animated or moved.
                        if (rings[i].state != 10) {
                            // Before launch rings travel with the hero; after it, a ring whose
                            // frame column falls below 0 is marked finished.
                            rings[i].advanceFrame(2);
                            if (!launched)
                                rings[i].posX += hero.speed;
                            else if (rings[i].frameCol < 0)
                                rings[i].state = 10;
                        }
                    }
                    break;

                case 2:
                    // The loop stops at the first piece hit: a hit on pieces[2] sets launched,
                    // while a hit on pieces[0] or pieces[1] sets it to false.
                    for (int i = 0; i < 3; i++) {
                        if (hero.collidesWith(pieces[i], 2)) {
                            hero.animState = 2;
                            pieces[i].frameCol = -1;

                            // only the last piece starts the bubbles
                            launched = (i == 2);
                            break;
                        }
                    }

                    // Unlike modes 0 and 1 there is no frame wait: once the stack is done,
                    // completion depends only on the typed hint.
                    if (launched && settleBubbles()) {
                        // allow exit once the hint text is fully revealed
                        complete = hintShown && revealed >= hints[mode].length() + 2;
                    }
                    break;
            }

            display.repaint(); // force canvas redraw
            return complete;
        }
        return true;
    }

    /**
     * Each call drops every bubble still above y 1280 by 106, then clamps it to 85 above the one
     * before it. Bubble 0 is never clamped: from -768 it needs 20 calls to reach 1352, the first
     * value at or past 1280, and stops there; bubble 1 then rests at 1267 and bubble 9 at 587.
     * Neighbours start 256 apart and fall at the same rate, so a bubble closes the gap only after
     * the one below has stopped. Returns true in the call where bubble 9 is clamped, and false
     * when Settings.enabled is unset.
     */
    public final boolean settleBubbles() {
        if (Settings.enabled) {
            // animate 10 bubbles falling stacked, colliding with each other
            for (int i = 0; i < 10; i++) {
                if (bubbles[i].posY < 1280) {
                    bubbles[i].posY += 106; // fall down
                    if (i > 0 && bubbles[i].posY > bubbles[i - 1].posY - 85) {
                        // stop above previous bubble
                        bubbles[i].posY = bubbles[i - 1].posY - 85;
                        if (i == 9)
                            return true; // all stacked
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the intro scene for the current mode and makes this the canvas's screen; launched,
     * settled, complete and the typewriter state are not reset here.
     */
    public final boolean handleKey(Canvas canvas, int key) {
        if (Settings.enabled) {
            GameScreen.idle = true;
            display = (GameCanvas) canvas;
            frameCounter = 0;
            phase = 0;

            // initialize hero actor
            hero = new ChefSprite();
            hero.posY = 1280;
            // The hero starts at x 256, the same threshold that triggers the first ring.
            hero.posX = 256;
            hero.init(0);
            hero.animState = 1;
            hero.advanceFrame(2);

            // configure level scenario and entity arrays based on mode
            switch (mode) {
                case 0:
                    trackId = 7;
                    rings = new Ring[5];
                    // Only pieces[0] is filled; paint skips null entries. Mode 1 differs from mode
                    // 0 in trackId, piece frame column and having no bubbles.
                    pieces = new Actor[2];
                    pieces[0] = new Actor(11);
                    pieces[0].configure(0);
                    pieces[0].posY = 1280;
                    pieces[0].posX = 1792;
                    pieces[0].frameCol = 1;
                    pieces[0].frameRow = 2;
                    bubbles = new Burger[10];
                    break;

                case 1:
                    trackId = 3;
                    rings = new Ring[5];
                    pieces = new Actor[2];
                    pieces[0] = new Actor(11);
                    pieces[0].configure(0);
                    pieces[0].posY = 1280;
                    pieces[0].posX = 1792;
                    pieces[0].frameCol = 0;
                    pieces[0].frameRow = 2;
                    break;

                case 2:
                    trackId = 2;
                    // No rings are made here; paint only draws rings when the array is not null.
                    pieces = new Actor[3];
                    for (int k = 0; k < 3; k++) {
                        pieces[k] = new Actor(10);
                        pieces[k].configure(0);
                        pieces[k].frameCol = k;
                        pieces[k].frameRow = 1;
                        pieces[k].posY = 1280;
                        // The three pieces sit at x 768, 1024 and 1280, between the hero's start
                        // and bubble column.
                        pieces[k].posX = (k + 3) << 8; // staggered positions
                    }
                    bubbles = new Burger[10];
                    break;
            }

            // initialize rings
            if (rings != null) {
                for (int k = 0; k < 5; k++) {
                    // Ring k gets k+2, the same value spawn later passes for that ring.
                    rings[k] = new Ring(k + 2);
                    rings[k].reset(0);
                }
            }

            // configure burger bubbles initial spawn points
            if (bubbles != null) {
                for (int k = 0; k < 10; k++) {
                    bubbles[k] = new Burger();
                    bubbles[k].reset(0);
                    // Bubbles start 256 apart above the top, from -768 for bubble 0 to -3072 for
                    // bubble 9, all at x 2048.
                    bubbles[k].posY = -(256 * (k + 3)); // stacked above the top
                    bubbles[k].posX = 2048;
                }
                // per-bubble frames
                bubbles[0].frameCol = 1;
                bubbles[1].frameCol = 2;
                bubbles[2].frameCol = 5;
                bubbles[3].frameCol = 2;
                bubbles[4].frameCol = 5;
                bubbles[5].frameCol = 2;
                bubbles[6].frameCol = 5;
                bubbles[7].frameCol = 4;
                bubbles[8].frameCol = 3;
                bubbles[9].frameCol = 0;
            }

            // Renders the scene for trackId; paint later copies level.buffer as its backdrop.
            GameScreen.active.level.drawScene(trackId, 0);
            display.setScreen(this);
        }
        return true;
    }

    public final void onCommand2(Command command) {
    }

    /**
     * Key and command events are ignored while the intro plays.
     */
    public final void onKeyPressed(int key) {
    }

    public final void onKeyReleased(int key) {
    }

    /**
     * Draws back to front: backdrop, pieces, rings, bubbles, text, hero, frame and panel, so the
     * hero covers any text it passes.
     */
    public final void paint(Graphics g) {
        if (Settings.enabled) {
            synchronized (this) {
                // repaint base level background layer
                g.setClip(0, 0, 128, 128);
                g.drawImage(GameScreen.active.level.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

                // draw dynamic active objects
                for (int i = 0; i < pieces.length; i++)
                    if (pieces[i] != null) pieces[i].paint(g);

                if (rings != null)
                    for (int i = 0; i < 5; i++)
                        rings[i].paint(g);

                if (bubbles != null)
                    for (int i = 0; i < 10; i++)
                        bubbles[i].paint(g);

                // pace typewriter reveal
                tick++;
                // revealed grows by one every third paint, e.g. a 10-character hint needs revealed
                // of 12, about 36 paints after the subtitle finishes.
                if (tick > 2) {
                    tick = 0;
                    revealed++;
                }

                // type out title, subtitle and hint one after another
                if (titleShown) {
                    // Once typed, the title is drawn whole each frame, centred in the 128-pixel
                    // width.
                    LevelRenderer.font.drawStringClipped(title,
                            (128 - LevelRenderer.font.getStringWidth(title)) / 2,
                            24, g);

                    if (hintShown) {
                        // draw static subtitle and typewriter hint
                        LevelRenderer.font.drawStringClipped(subtitles[mode],
                                (128 - LevelRenderer.font.getStringWidth(subtitles[mode])) / 2,
                                36, g);

                        // The hint keeps being typed with no reset, so revealed goes on growing
                        // past its length, which the exit check in isAvailable relies on.
                        typeText(g, hints[mode], 48);
                    } else {
                        // revealed restarts at 0 when the subtitle finishes, so the hint types out
                        // from its first character.
                        hintShown = typeText(g, subtitles[mode], 36);
                        if (hintShown) revealed = 0; // reset reveal counter for next line
                    }
                } else {
                    titleShown = typeText(g, title, 24);
                    if (titleShown) revealed = 0;
                }

                // draw hero actor
                hero.paint(g);

                GameScreen.active.level.drawFrame(g, true);

                // draw panel text
                String panelText = GameScreen.rowTexts[mode];
                // The bottom panel text is chosen by mode from GameScreen.rowTexts.
                GameScreen.active.level.drawPanel(g, panelText);
            }
        }
    }

    /**
     * Draws the first revealed characters, centred by the full text's width so letters do not
     * shift as more appear; returns true once revealed reaches the text's length.
     */
    private boolean typeText(Graphics g, String text, int y) {
        if (Settings.enabled) {
            int len = text.length();
            // revealed can exceed the length, so it is clamped to keep substring in range.
            String substr = text.substring(0, revealed > len ? len : revealed);
            LevelRenderer.font.drawStringClipped(substr,
                    (128 - LevelRenderer.font.getStringWidth(text)) / 2,
                    y, g);

            if (revealed >= len) {
                return true; // fully revealed
            }
            return false;
        }
        return false;
    }
}
