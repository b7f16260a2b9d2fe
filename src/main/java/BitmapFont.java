/*
 * Loads two bitmap fonts from jar resources and draws or measures strings with them. Each glyph's
 * coverage bytes become a white image whose alpha is that byte, built by writing a small PNG in
 * memory and decoding it with Image.createImage. readFont parses the glyph count, the sorted
 * character codes, five metric bytes per glyph and one packed block of coverage bytes, then the
 * constructor adjusts the metrics and builds one Image per non-empty glyph. Drawing and measuring
 * find each character's glyph by binary search over charMap, falling back to the '?' glyph, and
 * add up per-glyph advances minus spacing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font renderer
//
// Renders text using individual glyph images. Each glyph image is built
// as an uncompressed PNG (CRC32 + zlib stored blocks) and decoded by Image.createImage.
public final class BitmapFont {

    // PNG signature and IHDR chunk start (bytes 0-15), followed by the complete IEND chunk (bytes 16-27)
    private static final byte[] pngHeader = new byte[] {
        -119, 80, 78, 71, 13, 10, 26, 10,
        0, 0, 0, 13,
        73, 72, 68, 82,
        0, 0, 0, 0,
        73, 69, 78, 68,
        -82, 66, 96, -126
    };

    // CRC32 lookup table for PNG chunk integrity
    public static int[] crcTable = new int[256];
    static {
        // Each of the 256 entries is built independently by eight shift-and-xor rounds on its own
        // index, so the loop direction does not matter; crc32 then handles one input byte per
        // lookup instead of eight bit steps.
        for (int n = 256 - 1; n >= 0; n--) {
            int c = n;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = -306674912 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTable[n] = c;
        }
    }

    // --- Singleton font instances ---
    public static BitmapFont menuFont;
    /**
     * Both fonts stay null for any font whose loading throws, because loadFonts swallows the
     * exception separately for each font.
     */
    public static BitmapFont helpFont;

    // --- Instance fields ---
    private byte[] glyphMetrics;    // 5 bytes per glyph: {width, height, y_offset, x_offset, advance}
    /**
     * Must be sorted ascending, since every lookup here is a binary search that compares character
     * codes.
     */
    private char[] charMap;         // Sorted characters of the glyphs
    private Image[] glyphImages;    // Per-character bitmap glyphs
    public final int baseHeight;    // Font height (line height is 1.5x)
    /**
     * Index of '?' in charMap, or 1 when '?' is absent; charIndices and measureWidth use it for
     * any character without a glyph.
     */
    private final int defaultIndex; // Fallback glyph index
    /**
     * Added to y on every drawString call, so the menu font (yOffset -2) draws two pixels higher
     * than the given position.
     */
    private final int yOffset;

    // --- Public fields ---
    public int spacing;

    // --- Static font loading ---
    public static final void loadFonts() {
        try {
            // Menu font: height 5, spacing -1 and drawn 2 px higher; if anything throws, menuFont
            // is left as it was and the stream is not closed.
            DataInputStream dis = new DataInputStream(Class.forName("java.lang.Object").getResourceAsStream("/menu_font.rpf"));
            menuFont = readFont(5, dis, -1, false, -2);
            dis.close();
        } catch (Exception e) {
        }
        try {
            DataInputStream dis = new DataInputStream(Class.forName("java.lang.Object").getResourceAsStream("/help_font.rpf"));
            // Help font: height 6, spacing -1 and no vertical shift, loaded even when the menu
            // font failed.
            helpFont = readFont(6, dis, -1, false, 0);
            dis.close();
        } catch (Exception e) {
        }
    }

    // --- Instance init ---
    private BitmapFont(int height, char[] chars, byte[] metrics, int[] offsets,
                       byte[] pixelData, int spacing, boolean padding, int yOffset) {
        charMap = chars;
        glyphMetrics = metrics;
        this.spacing = spacing;
        baseHeight = height;
        this.yOffset = yOffset;
        // metrics and glyphMetrics are the same array, so the digit widths set here and the
        // first-glyph advance written next both change what drawing and measuring read; e.g. a
        // second-glyph advance of 9 gives the first glyph 9 - 9 / 3 = 6.
        normalizeMetrics();

        // First glyph's advance is two thirds of the second glyph's advance
        metrics[4] = (byte) (metrics[9] - metrics[9] / 3);

        // Create per-glyph images from pixelData + metrics
        glyphImages = new Image[charMap.length];

        // Glyph i owns w * h coverage bytes starting at offsets[i]; glyphs with zero width or
        // height keep a null image, which drawGlyphs skips while still advancing the pen.
        for (int i = charMap.length; --i >= 0;) {
            int m = i * 5;
            byte w = metrics[m++];
            byte h = metrics[m];
            int pixels = w * h;
            if (pixels != 0) {
                int dataOffset = offsets[i];
                int[] rgba = new int[pixels];
                for (int p = pixels; --p >= 0;) {
                    // Shifting the byte left by 24 discards its sign extension, so the byte
                    // becomes the alpha and the colour is always white: 0xFF gives opaque white,
                    // 0x00 a fully transparent pixel.
                    rgba[p] = pixelData[dataOffset + p] << 24 | 0xFFFFFF;
                }
                // encodePng recovers the glyph height as pixels / w, so the array must hold
                // exactly w * h values.
                byte[] png = encodePng(rgba, w, true);
                glyphImages[i] = Image.createImage(png, 0, png.length);
            }
        }

        // Binary search for default character ('?')
        int lo = 0;
        // Same search as charIndices: the ends are tested first because the loop stops once hi and
        // lo are adjacent and may not land on them. Tracing {' ', '!', '?', 'A'}: mid 1 is below
        // '?', so lo becomes 1 and mid 2, which matches and ends the search.
        int hi = charMap.length - 1;
        int mid = (lo + hi) / 2;
        if (charMap[hi] == '?') {
            mid = hi;
        } else if (charMap[0] != '?') {
            while (hi - lo > 1) {
                if (charMap[mid] > '?') {
                    hi = mid;
                } else if (charMap[mid] >= '?') {
                    break;
                } else {
                    lo = mid;
                }
                mid = (hi + lo) / 2;
            }
            if (charMap[mid] != '?') {
                // With no '?' glyph, the second glyph becomes the fallback.
                mid = 1;
            }
        } else {
            mid = 0;
        }
        defaultIndex = mid;
    }

    // --- Character normalization ---
    private void normalizeMetrics() {
        // Requires charMap to contain '0' with '1' to '9' in the nine slots after it; those ten
        // glyphs are given one common advance.
        int digitStart = 0;
        // Find first digit '0'
        while (charMap[digitStart] != '0') digitStart++;
        // Find max advance among digits 0-9
        byte maxWidth = 0;
        // At this point each advance already includes width plus x_offset, added by readFont.
        for (int i = digitStart + 10; --i >= digitStart;) {
            if (maxWidth < glyphMetrics[i * 5 + 4]) {
                maxWidth = glyphMetrics[i * 5 + 4];
            }
        }
        // Center digits horizontally
        for (int i = digitStart + 10; --i >= digitStart;) {
            // Every digit gets the widest digit's advance and is centred in it, so numbers with
            // the same count of digits are equally wide; e.g. maximum 7 and width 5 give x_offset
            // (7 - 5) / 2 = 1.
            glyphMetrics[i * 5 + 3] = (byte) ((maxWidth - glyphMetrics[i * 5]) / 2);
            glyphMetrics[i * 5 + 4] = (byte) maxWidth;
        }
    }

    public final int getLineHeight() {
        // Adds half the height, rounded down: height 6 gives 9 and height 5 gives 7.
        return baseHeight + (baseHeight >> 1);
    }

    // --- Font binary loader ---
    private static BitmapFont readFont(int height, DataInputStream dis, int spacing,
                                       boolean padding, int yOffset) throws IOException {
        // Expected layout: a short glyph count, one two-byte char per glyph, five metric bytes per
        // glyph, then every glyph's coverage bytes back to back in the same order.
        int numGlyphs = dis.readShort();
        char[] chars = new char[numGlyphs];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = dis.readChar();
        }
        byte[] metrics = new byte[chars.length * 5];
        dis.readFully(metrics);
        int imgOffset = 0;
        int[] offsets = new int[numGlyphs];
        for (int i = 0; i < numGlyphs; i++) {
            int m = i * 5;
            // Offsets accumulate width times height, so a 3x5 first glyph makes the second glyph's
            // data start at 15.
            offsets[i] = imgOffset;
            byte w;
            imgOffset += (w = metrics[m++]) * metrics[m++];
            m++;
            // t is the x_offset byte (index 3); the y_offset byte at index 2 is skipped.
            byte t = metrics[m];
            m++;
            // advance += width + x_offset
            metrics[m] += w + t;
        }
        byte[] imageData = new byte[imgOffset];
        // imageData is sized by the total of all w * h, so the stream must hold exactly that many
        // bytes after the metrics.
        dis.readFully(imageData);
        return new BitmapFont(height, chars, metrics, offsets, imageData, spacing, padding, yOffset);
    }

    // --- Drawing ---
    public final void drawStringClipped(String text, int x, int y, Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Draws against a fixed 128x128 clip, then restores the caller's clip so later drawing is
        // unaffected.
        g.setClip(0, 0, 128, 128);
        drawString(text, x, y, g, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public final void drawString(String text, int x, int y, Graphics g, int style) {
        if (text != null && text.length() > 0) {
            int[] indices = charIndices(text);
            // Style bit 1 (the value of Graphics.HCENTER) centres the text on x using the total
            // width from indices[0]; width 40 at x 64 starts drawing at 44.
            if ((style & 1) > 0) {
                drawGlyphs(g, indices, x - indices[0] / 2, y + yOffset);
            } else {
                drawGlyphs(g, indices, x, y + yOffset);
            }
        }
    }

    public final void drawGlyphs(Graphics g, int[] indices, int x, int y) {
        // indices[0] holds the width, so glyph indices are read from position 1 on and count is
        // one less than the array length.
        int count = indices.length - 1;
        int px = x;
        for (int i = 0; i < count; i++) {
            int idx = indices[i + 1];
            // Same as idx * 5, the start of this glyph's five metric bytes.
            int m = (idx << 2) + idx;
            if (glyphImages[idx] != null) {
                g.drawImage(glyphImages[idx], px + glyphMetrics[m + 3], y + glyphMetrics[m + 2],
                        Graphics.TOP | Graphics.LEFT);
            }
            // With spacing -1 each glyph moves the pen one pixel past its stored advance.
            px += glyphMetrics[m + 4] - spacing;
        }
    }

    // --- Glyph lookup ---
    public final int[] charIndices(String text) {
        int len;
        // Returns null for empty text, which is why drawString checks the length before calling.
        if ((len = text.length()) == 0) {
            return null;
        } else {
            int total = 0;
            // result[0] will hold the total width and result[1..len] the glyph index of each
            // character.
            int[] result = new int[len + 1];
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                int lo = 0;
                int hi = charMap.length - 1;
                int mid = (lo + hi) / 2;
                // Binary search as in the constructor; a character with no glyph is mapped to
                // defaultIndex.
                if (charMap[hi] == c) {
                    mid = hi;
                } else if (charMap[0] != c) {
                    while (hi - lo > 1) {
                        if (charMap[mid] > c) {
                            hi = mid;
                        } else if (charMap[mid] >= c) {
                            break;
                        } else {
                            lo = mid;
                        }
                        mid = (hi + lo) / 2;
                    }
                    if (charMap[mid] != c) {
                        mid = defaultIndex;
                    }
                } else {
                    mid = 0;
                }
                byte[] m = glyphMetrics;
                result[i + 1] = mid;
                // Spacing is subtracted once per character, so for spacing -1 advances of 6 and 4
                // add 7 and 5.
                total += m[mid * 5 + 4] - spacing;
            }
            // A non-negative spacing is added back once, so spacing 2 with advances 4 and 2 gives
            // 2 + 0 + 2 = 4; a negative spacing adds nothing, keeping the earlier example at 12.
            result[0] = total + (spacing < 0 ? 0 : spacing);
            return result;
        }
    }

    public final int getStringWidth(String s) {
        // s must not be null; the result equals the width charIndices stores in its first slot.
        return measureWidth(s, 0, s.length());
    }

    /**
     * Sums advances for text[start, end) exactly as charIndices does; an empty range returns the
     * spacing, or 0 when it is negative.
     */
    public final int measureWidth(String text, int start, int end) {
        int total = 0;
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            int lo = 0;
            int hi = charMap.length - 1;
            int mid = (lo + hi) / 2;
            if (charMap[hi] == c) {
                mid = hi;
            } else if (charMap[0] != c) {
                while (hi - lo > 1) {
                    if (charMap[mid] > c) {
                        hi = mid;
                    } else if (charMap[mid] >= c) {
                        break;
                    } else {
                        lo = mid;
                    }
                    mid = (hi + lo) / 2;
                }
                if (charMap[mid] != c) {
                    mid = defaultIndex;
                }
            } else {
                mid = 0;
            }
            total += glyphMetrics[mid * 5 + 4] - spacing;
        }
        return total + (spacing < 0 ? 0 : spacing);
    }

    public final int centerY(int top, int height) {
        // Places baseHeight-tall text in the middle of a band: top 10, height 20 and base height 6
        // give 10 + 14 / 2 = 17.
        return top + (height - baseHeight) / 2;
    }

    // --- PNG encoder ---
    public static final byte[] encodePng(int[] argb, int width, boolean alpha) {
        // width must be positive; each row of width values becomes one scanline and the rows are
        // read from argb in order.
        int height = argb.length / width;
        int bpp = alpha ? 4 : 3; // bytes per pixel
        // A stored deflate block records its length in 16 bits, so each block holds only whole
        // scanlines totalling at most 65535 bytes; an RGBA row 5 pixels wide is 21 bytes including
        // its filter byte, giving 3120 rows per block.
        int maxLines = 65535 / (width * bpp + 1); // max scanlines per deflate block
        // Rounds up, so 3121 rows with a limit of 3120 need two blocks.
        int numBlocks = ((height - 1) / maxLines) + 1;
        // total IDAT size: filter bytes + block headers + data + zlib header + adler32
        int idatLen = height * (width * bpp + 1) + numBlocks * 5 + 6;
        byte[] png = new byte[57 + idatLen]; // 57 = signature(8) + IHDR chunk(25) + IDAT framing(12) + IEND chunk(12)

        // Copy PNG signature and IHDR start
        System.arraycopy(pngHeader, 0, png, 0, 16);

        // Width and height
        png[16] = (byte)(width >> 24);
        // Width and height are stored big-endian, as the IHDR layout requires.
        png[17] = (byte)(width >> 16);
        png[18] = (byte)(width >> 8);
        png[19] = (byte)width;
        png[20] = (byte)(height >> 24);
        png[21] = (byte)(height >> 16);
        png[22] = (byte)(height >> 8);
        png[23] = (byte)height;

        // Bit depth 8, color type 6 (RGBA) or 2 (RGB)
        png[24] = 8;
        // Colour type 6 carries an alpha byte per pixel, which the glyph images rely on for their
        // shape.
        png[25] = (byte)(alpha ? 6 : 2);
        // compression, filter, interlace = 0
        png[26] = 0;
        png[27] = 0;
        png[28] = 0;

        // IHDR CRC
        int pos = writeCrc(png, 12, 29);

        // IDAT chunk length
        png[pos++] = (byte)(idatLen >> 24);
        // writeCrc checksummed bytes 12 to 28 (the IHDR type and its 13 data bytes) and put the
        // CRC at 29 to 32, so pos is 33 and the IDAT length fills 33 to 36.
        png[pos++] = (byte)(idatLen >> 16);
        png[pos++] = (byte)(idatLen >> 8);
        png[pos++] = (byte)idatLen;
        // The IDAT CRC starts here because it covers the chunk type and data, while the length
        // written just before counts only the data.
        int idatStart = pos;
        // "IDAT" marker
        png[pos++] = 0x49; // I
        png[pos++] = 0x44; // D
        png[pos++] = 0x41; // A
        png[pos++] = 0x54; // T
        // zlib header (deflate, 32K window)
        png[pos++] = 0x78;
        png[pos++] = 0x01;

        // Write scanlines with deflate uncompressed blocks
        int srcOff = 0;
        // Adler-32 starts with sums 1 and 0 and runs over the uncompressed bytes, filter bytes
        // included.
        int adler1 = 1;
        int adler2 = 0;

        int remaining = numBlocks;
        while (--remaining >= 0) {
            // Each block takes as many rows as fit, the last one taking the remainder: 7000 rows
            // with a limit of 3120 split into 3120, 3120 and 760.
            int lines = height > maxLines ? maxLines : height;
            // Only the last block sets the final-block bit; every header byte has block type 0,
            // stored and uncompressed.
            boolean lastBlock = (remaining == 0);

            int blockBytes;
            blockBytes = lines * (width * bpp + 1);
            height -= lines;

            // Deflate block header (0x00 = not final, 0x01 = final)
            png[pos++] = (byte)(lastBlock ? 1 : 0);
            // Block length (little-endian)
            png[pos++] = (byte)blockBytes;
            // LEN is little-endian, unlike the PNG fields, and the one's complement NLEN written
            // next lets a decoder check it.
            png[pos++] = (byte)(blockBytes >> 8);
            // Block length complement
            png[pos++] = (byte)(~blockBytes);
            png[pos++] = (byte)(~blockBytes >> 8);

            int linesLeft = lines;
            while (--linesLeft >= 0) {
                // Filter byte = 0 (no filter)
                png[pos++] = 0;
                // Filter type 0 means the pixel bytes follow exactly as given.
                int pixelsLeft = width;
                while (--pixelsLeft >= 0) {
                    int pixel = argb[srcOff++];
                    png[pos++] = (byte)(pixel >> 16); // R
                    png[pos++] = (byte)(pixel >> 8);  // G
                    png[pos++] = (byte)pixel;          // B
                    if (alpha) {
                        // Bytes go out as R, G, B, then A, the order colour type 6 expects, taken
                        // from the packed ARGB int.
                        png[pos++] = (byte)(pixel >> 24); // A
                    }
                }
            }

            // Adler32 checksum
            int remaining2 = blockBytes;
            // Walks forward over the bytes just written for this block, starting at pos -
            // blockBytes; reducing modulo 65521 after every byte keeps both sums far from int
            // overflow.
            while (remaining2 > 0) {
                int b = png[pos - remaining2] & 0xFF;
                adler1 = (adler1 + b) % 65521;
                adler2 = (adler2 + adler1) % 65521;
                --remaining2;
            }
        }

        // Write Adler32 checksum in big-endian
        png[pos++] = (byte)(adler2 >> 8);
        // The second sum goes first, both big-endian; each is below 65521, so two bytes hold it.
        png[pos++] = (byte)adler2;
        png[pos++] = (byte)(adler1 >> 8);
        png[pos++] = (byte)adler1;

        // IDAT CRC
        int crcPos = writeCrc(png, idatStart, pos);

        // Copy IEND chunk
        System.arraycopy(pngHeader, 16, png, crcPos, 12);

        // writeCrc returned the position after the IDAT CRC, and the copied 12-byte IEND ends
        // exactly at png.length.
        return png;
    }

    private static int crc32(byte[] data, int offset, int length) {
        // Starts from all ones and inverts the result, the CRC-32 convention PNG uses.
        int crc = -1;
        while (length-- > 0) {
            // The low byte of crc xor the next input byte picks the table entry, which is combined
            // with crc shifted right by one byte.
            crc = crcTable[(crc ^ data[offset++]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }

    private static int writeCrc(byte[] data, int start, int end) {
        int crc = crc32(data, start, end - start);
        // Writes the CRC big-endian into the four bytes after end, so the array must have that
        // room; returns the index just past them.
        data[end++] = (byte)(crc >> 24);
        data[end++] = (byte)(crc >> 16);
        data[end++] = (byte)(crc >> 8);
        data[end++] = (byte)crc;
        return end;
    }
}
