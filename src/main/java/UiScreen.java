/*
 * Base class for screens, with shared static helpers for help text. parseMarkup splits a string
 * into Strings and Image/Integer pairs. wrapText breaks that Vector into lines within a width and
 * returns the total height. drawWrappedText then paints the wrapped Vector with the help font,
 * drawing each icon as a 12x12 cell through drawFrame. saveClip and restoreClip keep a single clip
 * rectangle in static fields, so a second save overwrites the first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class UiScreen {
    /**
     * Read from GameCanvas.instance when the screen is built, so the canvas must exist before any
     * screen.
     */
    public GameCanvas display = GameCanvas.instance;
    private static int clipX = 0;
    private static int clipY = 0;
    private static int clipWidth = 1;
    private static int clipHeight = 1;

    public void onShow() {
    }

    public abstract void onCommand2(Command cmd);

    public abstract void paint(Graphics g);

    public abstract void onKeyPressed(int key);

    public abstract void onKeyReleased(int key);

    public void onHide() {
    }

    public static final boolean isWhitespace(char ch) {
        if (ch != ' ' && ch != '\n' && ch != '\t' && ch != '\r') {
            return false;
        }
        return true;
    }

    /**
     * Lines above the clip are not drawn but still advance y, and drawing stops once y reaches the
     * clip bottom. Inline icons push offsetX right by 12. The next String is drawn after them, and
     * offsetX is then reset.
     */
    public static final void drawWrappedText(Graphics g, Vector lines, int originX, int originY, int anchor) {
        int offsetX = 0;
        int y = originY;
        int x = originX;
        BitmapFont font = BitmapFont.helpFont;
        int lineHeight = font.getLineHeight();
        int totalItems = lines.size();
        int maxY = g.getClipY() + g.getClipHeight();
        int minY = g.getClipY() - lineHeight;
        // Centres a text line within a 12 pixel icon cell. With lineHeight 8 this is 2, so icons
        // are drawn 2 pixels higher.
        int glyphBase = (12 - lineHeight) / 2;
        for (int index = 0; index < totalItems; ++index) {
            if (y >= maxY) {
                return;
            }
            String text = null;
            Object entry;
            if ((entry = lines.elementAt(index)) instanceof String) {
                text = (String) entry;
                if (y > minY) {
                    font.drawString(text, x + offsetX, y, g, anchor);
                }
                y += lineHeight;
                offsetX = 0;
            } else if (entry instanceof Image) {
                Image img = (Image) entry;
                int frameIndex = ((Integer) lines.elementAt(++index)).intValue();
                // A negative frame index marks a centred full image on its own lines
                if (frameIndex < 0) {
                    // The full image starts one line below y and is centred in the clip. y then
                    // skips the image plus two lines, matching the height wrapText counted.
                    int imgY = y + lineHeight;
                    g.drawImage(img, (g.getClipWidth() - img.getWidth()) / 2 + g.getClipX(), imgY,
                            Graphics.TOP | Graphics.LEFT);
                    y = imgY + img.getHeight() + lineHeight;
                } else if (y > minY) {
                    drawFrame(img, frameIndex, x + offsetX, y - glyphBase, anchor, g);
                    offsetX += 12;
                }
            }
        }
    }

    /**
     * Words are appended to the current line until the measured line plus width exceeds maxWidth.
     * width holds the inline icons already on the line. Example with 10 pixel characters and
     * maxWidth 50: "aaa bbb" yields "aaa " and "bbb", and 2 * lineHeight is returned. A '\n'
     * forces a break, and an empty line is output when two come together.
     */
    public static final int wrapText(Vector items, BitmapFont font, int maxWidth, Vector output) {
        int y = 0;
        int width = 0;
        int lineHeight = font.getLineHeight();
        int total = items.size();
        for (int index = 0; index < total; ++index) {
            String text = null;
            Object entry;
            if ((entry = items.elementAt(index)) instanceof String) {
                text = (String) entry;
                int length = text.length();
                int pos = 0;
                int lineStart = 0;
                int eol = 0;
                while (true) {
                    // Spaces before a word are stepped over, but lineStart is not moved, so they
                    // stay inside the line's substring.
                    if (pos < length && eol == 0) {
                        char ch;
                        if ((ch = text.charAt(pos)) == '\n') {
                            if (pos != lineStart) {
                                output.addElement(text.substring(lineStart, pos));
                                y += lineHeight;
                            } else {
                                output.addElement("");
                                y += lineHeight;
                            }
                            lineStart = pos + 1;
                            width = 0;
                            ++pos;
                            continue;
                        }
                        if (isWhitespace(ch)) {
                            ++pos;
                            continue;
                        }
                    }
                    if (pos >= length) {
                        eol = 1;
                    }
                    int wordStart = pos;
                    for (; pos < length && eol == 0 && !isWhitespace(text.charAt(pos)); ++pos) {
                    }
                    if (pos >= length) {
                        eol = 1;
                    }
                    // Measures from lineStart to the end of the current word, which is the whole
                    // line including this word.
                    if (pos != lineStart
                            && font.measureWidth(text, lineStart, pos) + width > maxWidth) {
                        if (lineStart != wordStart) {
                            output.addElement(text.substring(lineStart, wordStart));
                            y += lineHeight;
                        }
                        // A word wider than the line gets a line of its own
                        if (pos != wordStart
                                && font.measureWidth(text, wordStart, pos) > maxWidth) {
                            output.addElement(text.substring(wordStart, pos));
                            y += lineHeight;
                            lineStart = pos;
                        } else {
                            // Rewinds to the word, so it is measured again as the start of a fresh
                            // line. Leading spaces are dropped because lineStart is the word
                            // start.
                            pos = wordStart;
                            lineStart = wordStart;
                        }
                        eol = 0;
                        width = 0;
                        continue;
                    }
                    if (eol != 0) {
                        if (lineStart != pos) {
                            output.addElement(text.substring(lineStart, pos));
                            // The next entry starts on a fresh line.
                            width = 0;
                            y += lineHeight;
                        }
                        break;
                    }
                }
                continue;
            }
            if (entry instanceof Image) {
                output.addElement(items.elementAt(index));
                output.addElement(items.elementAt(++index));
                // An inline icon adds 12 to width, which the following string's first line is
                // measured against. A full image adds its height plus two line heights.
                if (((Integer) items.elementAt(index)).intValue() >= 0) {
                    width += 12;
                } else {
                    y += lineHeight * 2 + ((Image) items.elementAt(index - 1)).getHeight();
                }
            }
        }
        return y;
    }

    // Splits text at ^name,frame^ markers into strings and image/frame pairs
    public static final Vector parseMarkup(String input) {
        Vector list = new Vector();
        String remaining = input;
        while (true) {
            boolean open = false;
            boolean macroDone = false;
            int openIndex = 0;
            int index = 0;
            // Text before an opening ^ is added as a String, and the next ^ closes the marker.
            // Example: "Press ^keys,2^ now" gives "Press ", the image, 2, " now".
            while (true) {
                if (index < remaining.length()) {
                    if (remaining.charAt(index) != '^') {
                        ++index;
                        continue;
                    }
                    if (!open) {
                        if (index != 0) {
                            list.addElement(remaining.substring(0, index));
                        }
                        openIndex = index;
                        open = true;
                        ++index;
                        continue;
                    }
                    macroDone = true;
                    String token = remaining.substring(openIndex + 1, index);
                    int frameIndex = 0;
                    int span;
                    // With no comma the frame is 0.
                    if ((span = token.indexOf(',')) != -1) {
                        frameIndex = Integer.parseInt(token.substring(span + 1, token.length()));
                    } else {
                        span = token.length();
                    }
                    Image icon;
                    // A name that ImageCache does not return is dropped with its frame.
                    if ((icon = ImageCache.instance.getImage(token.substring(0, span))) != null) {
                        list.addElement(icon);
                        list.addElement(new Integer(frameIndex));
                    }
                    if (index < remaining.length() - 1) {
                        remaining = remaining.substring(index + 1, remaining.length());
                    } else {
                        remaining = "";
                    }
                }
                // Once no further closed marker is found, what remains is appended as the last
                // String, even when empty, and the list is returned.
                if (open && macroDone) {
                    break;
                }
                list.addElement(remaining);
                return list;
            }
        }
    }

    // Draws one 12x12 cell of a horizontal image strip
    public static final void drawFrame(Image img, int column, int destX, int destY, int anchor,
            Graphics g) {
        // Clips to the overlap of the current clip and the 12x12 cell at destX, destY. The image
        // is shifted left by column times its height, so frames are square with side equal to the
        // image height. Column 3 of a 12 pixel strip is drawn at destX - 36. The previous clip is
        // restored afterwards.
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipWidth = g.getClipWidth();
        int prevClipHeight = g.getClipHeight();
        int maxX = g.getClipX() + prevClipWidth;
        int maxY = g.getClipY() + prevClipHeight;
        int left = prevClipX > destX ? prevClipX : destX;
        int top = prevClipY > destY ? prevClipY : destY;
        int right = maxX < destX + 12 ? maxX : destX + 12;
        int bottom = maxY < destY + 12 ? maxY : destY + 12;
        g.setClip(left, top, right - left, bottom - top);
        g.drawImage(img, -(img.getHeight() * column) + destX, destY, anchor);
        g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }

    public static final void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
