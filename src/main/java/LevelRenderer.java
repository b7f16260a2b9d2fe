/*
 * Builds a 128x128 off-screen image for one level and answers layout and movement questions from
 * the per-theme short arrays in LevelTables. loadTheme must run first: it loads images, picks the
 * layout array, sets offsetY, creates the buffer and paints it through drawTiles, which in hard
 * mode first paints the backdrop through drawScene and optionally drawFrame. Each layout array
 * holds 77 tile cells (7 rows of 11) whose low nibble is a tile code and whose higher bits are
 * path flags, followed by bounds, layer cells, an item list and four trailing entries. Positions
 * use 256 units per cell, so a coordinate shifted right by 8 gives the column or row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the tile background and looks up layouts.
 */
public final class LevelRenderer implements LevelTables {

    /**
     * Layout array of the current theme; entries 0 to 76 are the tile grid read row-major, 11 per
     * row, and the rest is read by the getters below.
     */
    private short[] tiles;

    private Image floorImage;
    private Image bgImage;
    private Image frameTop;
    private Image frameMid;
    private Image frameBot;

    private Image[] trayImages = new Image[4];
    private Image trays32;
    private Image trays16;
    private Image webImage;

    public static BitmapFont font;

    /**
     * Created once by loadTheme and reused by later themes; every draw method here paints into it
     * unless a target is given.
     */
    public  Image buffer;
    /**
     * Top pixel of tile row 0 in the buffer: 23 in hard mode, 9 otherwise.
     */
    public  static int offsetY;

    private int themeIndex;
    /**
     * Set to 116 by drawFrame; drawPanel writes its hard-mode label at this height.
     */
    private int textY;
    /**
     * Shared by two themes: theme 6 cycles it through tray strips 6 to 8 and theme 7 through
     * hazard slots 0 to 2.
     */
    private int trayIndex;
    /**
     * Starts at -1 so the first advance by 4 gives 3.
     */
    private int scrollStep;
    private int animTick;
    /**
     * Tray strip last drawn by theme 2's animation, so the same strip is not redrawn twice in a
     * row.
     */
    private int lastRow;

    public boolean debugGrid;

    private static boolean labelPending = false;

    public boolean highlightOn;
    /**
     * Flag bits (cell bits 4 and up) that select which tiles get a dark red fill while highlightOn
     * is set.
     */
    public int highlightMask;

    /**
     * Load font resources used by the HUD.
     */
    public static final void loadFont() {
        font = BitmapFont.menuFont;
    }

    /** Load the selected theme's tiles and decorations. */
    public final void loadTheme(int theme) {
        // Only the floor strip is needed outside hard mode; the other images are read only by
        // hard-mode paths.
        floorImage = ImageCache.instance.getImage("env_floor");

        if (GameScreen.hardMode) {
            bgImage = ImageCache.instance.getImage("env_bg");
            frameTop = ImageCache.instance.getImage("frametop");
            frameMid = ImageCache.instance.getImage("framemid");
            frameBot = ImageCache.instance.getImage("framebot");

            trayImages[0] = ImageCache.instance.getImage("env_trays96_1");
            trayImages[1] = ImageCache.instance.getImage("env_trays96_2");
            trayImages[2] = ImageCache.instance.getImage("env_trays96_3");
            trayImages[3] = ImageCache.instance.getImage("env_trays96_4");

            trays32 = ImageCache.instance.getImage("env_trays32");
            trays16 = ImageCache.instance.getImage("env_trays16");
            webImage = ImageCache.instance.getImage("env_webs");

            trayIndex = 6;
            animTick = 0;
            scrollStep = -1;
            lastRow = 0;

            offsetY = 23;
        } else {
            offsetY = 9;
        }

        // A negative theme is treated as 0; the modulo below then wraps larger values, so theme 9
        // in hard mode uses layout 1.
        themeIndex = theme >= 0 ? theme : 0;

        if (GameScreen.hardMode) {
            tiles = hardLevels[themeIndex % 8];
        } else {
            tiles = normalLevels[themeIndex % 6];
        }

        if (buffer == null) {
            buffer = Image.createImage(128, 128);
        }
        // Row 0 means a full repaint, including the clear to black.
        drawTiles(0);
    }

    /** Run the theme's per-frame animation. */
    public final void animate() {
        if (!GameScreen.hardMode) {
            return;
        }

        // Themes 0, 4 and 6 have no per-frame work here; theme 6 animates inside drawScene
        // instead.
        switch (themeIndex % 8) {
            case 0:
            case 4:
                return;

            case 1:
            case 3:
            case 5:
                // Starts hazard 0 only while helpers are on and its frameCol is negative.
                if (!Settings.helpersOn
                        || GameScreen.active.hazards[0].frameCol >= 0) {
                    return;
                }
                // Advances by 4 and wraps by 9 past 9: -1, 3, 7, 2, 6, 1, 5, 9, 4, 8, 3, so every
                // column from 1 to 9 is visited before the cycle repeats.
                scrollStep += 4;
                if (scrollStep >= 10) {
                    scrollStep -= 9;
                }

                // Converts the column into 256-unit coordinates; theme 3 starts the hazard at y
                // 768, the others at -234.
                int x = scrollStep << 8;
                int y = (themeIndex % 8) == 3 ? 768 : -234;

                GameScreen.active.hazards[0].tryStart(x, y);
                return;

            case 2:
                if (!Settings.animated) {
                    return;
                }

                Graphics g = buffer.getGraphics();
                // Randomly picks tray strip 3 or 4, and redraws only when the pick differs from
                // the last one and a second random bit is 0, so the strip flickers irregularly.
                int row = 3 + (GameScreen.nextRandom() & 1);

                if (row != lastRow && (GameScreen.nextRandom() & 1) == 0) {
                    lastRow = row;

                    g.setClip(0, 12, 128, 8);
                    x = 128 - trays16.getWidth();
                    // Centers the 16-pixel-wide tray sheet and shifts it up by row*8 so only that
                    // row's 8-pixel strip shows inside the clip at y 12.
                    g.drawImage(trays16, x == 0 ? 0 : x / 2, 12 - row * 8,
                            Graphics.TOP | Graphics.LEFT);
                }
                return;

            case 6:
                return;

            case 7:
                if (!Settings.helpersOn) {
                    return;
                }

                // Theme 7 cycles through helper sprites 0 to 2, moving on only once the current
                // one reports state 1; an out-of-range index restarts at 0.
                if (trayIndex > 2 || trayIndex < 0
                        || GameScreen.active.hazards[trayIndex].state == 1) {
                    trayIndex++;
                    if (trayIndex > 2 || trayIndex < 0) {
                        trayIndex = 0;
                    }
                    GameScreen.active.hazards[trayIndex].state = 2;
                }
                return;

            default:
                return;
        }
    }

    /** Paint the tile field from the given row down. */
    public final void drawTiles(int startRow) {
        Graphics g = buffer.getGraphics();
        // Vertical row of the floor sheet; stays 0 outside hard mode, and hard mode reads it from
        // column 1 of levelParams.
        short scroll = 0;

        if (GameScreen.hardMode) {
            int theme = themeIndex % 8;
            scroll = levelParams[theme][1];
            // drawScene clears the buffer when startRow is 0, so only normal mode needs its own
            // clear below.
            drawScene(theme, startRow);
        } else if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
        }

        // Starting at a later row leaves the rows above untouched; for example hard mode from row
        // 2 starts at 23 + 24 = 47.
        int y = offsetY + startRow * 12;

        for (int row = startRow; row < 7; row++) {
            // Columns start at -2, so the 11 cells of 12 pixels span -2 to 130 across the
            // 128-pixel buffer.
            int x = -2;

            for (int col = 0; col < 11; col++) {
                int code = tiles[row * 11 + col] & 0xF;

                // Code 11 is a double-width tile: its clip is 24 pixels wide, starting 6 pixels to
                // the left of the cell.
                if (code != 11) {
                    g.setClip(x, y, 12, 12);
                } else {
                    g.setClip(x - 6, y, 24, 12);
                }

                // The fill goes down before the tile image, so it shows only where the tile image
                // is transparent or absent.
                if (highlightOn && highlightMask != 0 && (((tiles[row * 11 + col] >> 4) & highlightMask) != 0)) {
                    g.setColor(128, 0, 0);
                    g.fillRect(x, y, 12, 12);
                }

                    // Code 0 is an empty cell; other codes pick a 12-pixel column of the floor
                    // sheet.
                    if (code > 0) {
                        int drawY = y;
                        if (GameScreen.hardMode) {
                            drawY = y - 12 * scroll;
                        }

                        int drawX;

                        if (code != 11) {
                            // Shifts the sheet so column code-1 lands in the cell; code 3 at x 22
                            // draws the sheet at -2, exposing its third column.
                            drawX = x - 12 * (code - 1);
                        } else {
                            drawX = x - 12 * (code - 1) - 6;
                        }

                        g.drawImage(floorImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                    }

                if (debugGrid) {
                    g.setColor(0, 255, 0);
                    g.drawRect(x, y, 12, 12);
                }
                x += 12;
            }
            y += 12;
        }
    }

    /** Paint the hard-mode backdrop and decorations. */
    public final void drawScene(int theme, int startRow) {
        Graphics g = buffer.getGraphics();
        int width = buffer.getWidth();
        // Column 0 of levelParams gives the backdrop's horizontal shift in 8-pixel units.
        short scroll = levelParams[theme][0];

        if (startRow == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
        }

        if (startRow == 0) {
            int offset = scroll * 8;

            // The backdrop is copied in 8-pixel columns, each clipped to its own column, all
            // shifted left by the same offset.
            for (int x = 0; x < width; x += 8) {
                g.setClip(x, 12, 8, 112);
                g.drawImage(bgImage, x - offset, 12, Graphics.TOP | Graphics.LEFT);
            }

            short top;

            // A negative entry in column 4 means no top tray strip; otherwise it chooses the
            // 8-pixel row of trays16 to show at y 12.
            if ((top = levelParams[theme][4]) >= 0) {
                g.setClip(0, 12, 128, 8);
                int x = 128 - trays16.getWidth();
                g.drawImage(trays16, x == 0 ? 0 : x / 2, 12 - top * 8,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        short tray;

        // Column 2 chooses which of the four 96-wide tray images to draw at y 64; a negative value
        // skips it.
        if ((tray = levelParams[theme][2]) >= 0) {
            g.setClip(0, 64, 128, 48);
            int x = 128 - trayImages[0].getWidth();
            g.drawImage(trayImages[tray], x == 0 ? 0 : x / 2, 64, Graphics.TOP | Graphics.LEFT);
        }

        int trayY;

        // With animation on, theme 6 moves to the next trays32 strip every third call, cycling 6,
        // 7, 8, 6 and ignoring column 3.
        if (theme == 6 && Settings.animated) {
            if (++animTick >= 3) {
                animTick = 0;
                trayIndex++;
                if (trayIndex > 8) {
                    trayIndex = 6;
                }
            }
            trayY = trayIndex;
        } else {
            trayY = levelParams[theme][3];
        }

        if (trayY >= 0) {
            g.setClip(0, 96, 128, 16);
            int x = 128 - trays32.getWidth();
            g.drawImage(trays32, x == 0 ? 0 : x / 2, 96 - trayY * 16, Graphics.TOP | Graphics.LEFT);
        }

        if (theme == 4) {
            g.setClip(0, 12, 56, 32);
            g.drawImage(webImage, 0, 12, Graphics.TOP | Graphics.LEFT);
            g.setClip(72, 80, 56, 32);
            g.drawImage(webImage, 72, 48, Graphics.TOP | Graphics.LEFT);
        } else if (theme == 7) {
            // Places the three theme 7 hazards at x 563, 1126 and 1689, all at y -234.
            int x = 563;
            for (int k = 0; k < 3; k++) {
                GameScreen.active.hazards[k].setPosition(x, -234);
                x += 563;
            }
        }

        short count;

        // Column 5 is a count of extra tray bands, column 6 their strip kind, and columns 7 onward
        // the tile row of each band.
        if ((count = levelParams[theme][5]) > 0) {
            short kind = levelParams[theme][6];
            int col = 7;

            for (int k = 0; k < count; k++, col++) {
                short slot;

                // Bands above the row being repainted are skipped so a partial redraw does not
                // redraw them.
                if ((slot = levelParams[theme][col]) < startRow) {
                    continue;
                }

                int y = offsetY + slot * 12;
                g.setClip(0, y, 128, 16);
                int x = 128 - trays32.getWidth();
                g.drawImage(trays32, x == 0 ? 0 : x / 2, y - kind * 16,
                        Graphics.TOP | Graphics.LEFT);

                // Kinds 0 and 5 also get an 8-pixel strip just below the band; the strip row
                // alternates with column parity, so kind 0 uses row 2 at column 7 and row 1 at
                // column 8.
                if (kind == 0 || kind == 5) {
                    int h = kind + 1 + (col & 1);
                    y += 15;
                    int hy = y - h * 8;
                    int x2 = 128 - trays16.getWidth();
                    g.setClip(0, y, 128, 8);
                    g.drawImage(trays16, x2 == 0 ? 0 : x2 / 2, hy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // The frame is painted into the buffer only while frameVisible is false.
        if (!Settings.frameVisible) {
            drawFrame(g, true);
        }
    }

    /** Paint hard-mode border pieces. */
    public final void drawFrame(Graphics g, boolean full) {
        if (full) {
            // Fills y 0 to 104 with the middle piece in 8-pixel strips before the top and bottom
            // pieces are drawn over it.
            for (int y = 0; y < 108; y += 8) {
                g.setClip(0, y, 128, 8);
                g.drawImage(frameMid, 0, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, 128, 128);
        g.drawImage(frameTop, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(frameBot, 0, 108, Graphics.TOP | Graphics.LEFT);
        textY = 116;
    }

    /** Write HUD labels, into the backdrop buffer when no target is given. */
    public final void drawHud(Graphics g) {
        // A null target means the labels become part of the cached backdrop.
        if (g == null) {
            g = buffer.getGraphics();
        }

        // Only normal mode gets this 9-pixel black header with its labels.
        if (!GameScreen.hardMode) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 9);

            // The left label depends on whether GameScreen.activeIndex is 0.
            if (GameScreen.activeIndex == 0) {
                font.drawStringClipped(Strings.strings[83], 3, 1, g);
            } else {
                font.drawStringClipped(Strings.strings[79], 3, 1, g);
            }

            font.drawStringClipped(Strings.strings[18], 51, -10, g);
            font.drawStringClipped(Strings.strings[4], 63, 1, g);
        }
    }

    /** Draw every number on the panel plus the level label. */
    public final void drawPanel(Graphics g, String s1) {
        int score = GameScreen.getScore(0);

        Graphics target = g;
        if (g == null) {
            target = buffer.getGraphics();
        }

        // Always null outside hard mode and when painting into the buffer; drawNumber does not
        // read this argument.
        Image f = GameScreen.hardMode ? (g == null ? null : frameTop)
                                      : null;

        // Score is right-aligned to x 44 in hard mode and x 58 otherwise.
        drawNumber(target, f, 0, 1, score,
                GameScreen.hardMode ? 44 : 58, GameScreen.hardMode ? 3 : 1);

        if (GameScreen.hardMode) {
            int lives;

            // Shows one fewer than the active lives, clamped to 0 so it never goes negative.
            if ((lives = GameScreen.active.lives - 1) < 0) {
                lives = 0;
            }

            drawNumber(target, f, 0, 1, lives, 129, 3);
            font.drawStringClipped(s1, 60, textY, target);
        } else {
            drawNumber(target, f, 0, 1, GameScreen.highScore, 64, -10);
        }

        drawNumber(target, f, 0, 1, GameScreen.active.player.pepper,
                GameScreen.hardMode ? 101 : 126, GameScreen.hardMode ? 3 : 1);

        if (GameScreen.hardMode) {
            Image f1 = frameBot;
            // Level numbers shown are 1-based, so levelIndex 0 is shown as 1.
            int i = GameScreen.active.levelIndex + 1;
            labelPending = true;
            if (labelPending) {
                String label = new StringBuffer().append(Strings.strings[43]).append(i).toString();
                labelPending = false;
                font.drawStringClipped(label, 50, 3, target);
            } else {
                drawNumber(target, f1, 0, 1, i, 74, 3);
            }
        }
    }

    /** Right-align a number over a black box. */
    public static final void drawNumber(Graphics g, Image unused, int unusedY, int unusedMode, int value, int x, int y) {
        // x is the right edge: the digits and a black box of the same width are placed to its
        // left, so a value of 120 at x 44 ends at pixel 44.
        String digits = Integer.toString(value);
        
        int width = font.getStringWidth(digits);

        g.setColor(0, 0, 0);
        g.fillRect(x - width, y, width, font.baseHeight);

        x -= font.getStringWidth(digits);

        font.drawStringClipped(digits, x, y, g);
    }

    /** Return the layout's entry count stored at index 79. */
    public final int getSpan(int theme) {
        if (GameScreen.hardMode) {
            // Index 79 holds N, the number of layer cells stored at indexes 80 to 79+N.
            return hardLevels[theme % 8][79];
        } else {
            return normalLevels[theme % 6][79];
        }
    }

    /** Read the high byte of one layout cell. */
    public final int getHighByte(int theme, int col) {
        if (GameScreen.hardMode) {
            // Layer cells start at index 80, so col 0 reads index 80.
            return (hardLevels[theme % 8][79 + col + 1] & 0xFF00) >> 8;
        } else {
            return (normalLevels[theme % 6][79 + col + 1] & 0xFF00) >> 8;
        }
    }

    /** Return a layer's x decoded from its layout cell. */
    public final int getLayerX(int theme, int col) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][79 + col + 1];
        } else {
            cell = normalLevels[theme % 6][79 + col + 1];
        }
        // Bits 4 to 7 give the column in 256 units, minus 42; a nibble of 2 gives 470.
        return (((cell >> 4) & 0xF) * 256) - 42;
    }

    /** Return a layer's y decoded from its layout cell. */
    public final int getLayerY(int theme, int col) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][79 + col + 1];
        } else {
            cell = normalLevels[theme % 6][79 + col + 1];
        }
        // Low nibble gives the row; row 3 gives 768+168=936.
        return ((cell & 0xF) * 256) + 168;
    }

    /** Return the minimum ceiling column from the layout. */
    public final int getCeilingMin(int theme) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][77];
        } else {
            cell = normalLevels[theme % 6][77];
        }
        // Unlike the max getters, this uses every bit above the low nibble, not just bits 4 to 7.
        return ((cell >> 4) * 256);
    }

    /** Return the maximum ceiling column from the layout. */
    public final int getCeilingMax(int theme) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][77];
        } else {
            cell = normalLevels[theme % 6][77];
        }
        // The low nibble of index 77 in 256 units, minus 21; a nibble of 5 gives 1259.
        return ((cell & 0xF) * 256) - 21;
    }

    /** Return the minimum floor row from the layout. */
    public final int getFloorMin(int theme) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][78];
        } else {
            cell = normalLevels[theme % 6][78];
        }
        // Index 78 packs the floor bounds in the same way as index 77 packs the ceiling bounds.
        return ((cell >> 4) * 256);
    }

    /** Return the maximum floor row from the layout. */
    public final int getFloorMax(int theme) {
        short cell;
        if (GameScreen.hardMode) {
            cell = hardLevels[theme % 8][78];
        } else {
            cell = normalLevels[theme % 6][78];
        }
        return ((cell & 0xF) * 256) - 21;
    }

    /** Return one entry of the layout's item list, or 999 past its end. */
    public final int getItemAt(int targetIndex, int index) {
        if (GameScreen.hardMode) {
            int level = targetIndex % 8;
            // The item count M sits right after the layer cells, at 80+N; items follow at 81+N,
            // and any index from M upward gets 999.
            if (index >= hardLevels[level][79 + hardLevels[level][79] + 1]) {
                return 999;
            }
            return hardLevels[level][79 + hardLevels[level][79] + 2 + index];
        } else {
            int level = targetIndex % 6;
            if (index >= normalLevels[level][79 + normalLevels[level][79] + 1]) {
                return 999;
            }
            return normalLevels[level][79 + normalLevels[level][79] + 2 + index];
        }
    }

    /** Return one of the four layout entries that follow the item list. */
    public final int getFrameAt(int theme, int frame) {
        int col = frame & 3;

        int base;
        if (GameScreen.hardMode) {
            int level = theme % 8;
            base = 79 + hardLevels[level][79] + 1;

            // Skips past M and the M items: the four entries start at 81+N+M, and frame & 3 picks
            // one of them.
            int divA = hardLevels[level][base] + 1;
            return hardLevels[level][base + divA + col];
        } else {
            int level = theme % 6;
            base = 79 + normalLevels[level][79] + 1;

            int divA = normalLevels[level][base] + 1;
            return normalLevels[level][base + divA + col];
        }
    }

    /** Return whether a tile column/row holds a blocking tile. */
    public final boolean isBlocked(int col, int row, boolean any) {
        // Cells outside the 11 by 7 grid never block.
        if (row < 0 || row >= 7 || col < 0 || col >= 11) {
            return false;
        }

        int tile = tiles[row * 11 + col] & 0xF;

        // Codes 1 and 5 always block; with any set, every code from 1 to 8 blocks.
        if (tile == 1 || tile == 5) {
            return true;
        }

        if (any && tile > 0 && tile < 9) {
            return true;
        }
        return false;
    }

    /** Walk one burger by the supplied direction. */
    public final int moveSprite(Burger burger, int dropRow, int dir, int step) {
        int dist = step;
        // Column and row of the burger's cell; here indexes that cell in the tile grid.
        int present = burger.getScreenX() >> 8;
        int row = burger.posY >> 8;
        int here = present + row * 11;

        int settled = 0;
        boolean stopped = false;
        int event = 0;

        // Tile stops apply only once the burger is below its own dropRow.
        if (row > dropRow) {
            if ((tiles[here] & 0xF) == 11) {
                // On a code 11 tile the distance is to sub-row 235 counted with the half-cell offset
                // of 128 (posY sub-row 107); reaching it exactly triggers the catch.
                dist = 235 - ((burger.posY & 255) + 128);
                if (dist == 0) {
                    burger.onCaught();
                    event = 50;
                    stopped = true;
                }
            } else if ((tiles[here] & 0xF) != 0) {
                int ceiling = tiles[here] >> 4;
                // A nonzero tile with flag bit 1 or 2 stops the burger at sub-row 168; exactly
                // reaching it resets the burger to idle and counts as settled.
                if ((ceiling & 1) != 0 || (ceiling & 2) != 0) {
                    dist = Math.abs(168 - (burger.posY & 255));
                    if (dist == 0) {
                        burger.resetToIdle();
                        event = 50;
                        settled = 1;
                    }
                }
            }
        }

        // A stop from a code 11 tile skips this loop, and the loop ends at the first burger that
        // stops this one.
        for (int i = 0; !stopped && i < GameScreen.active.burgerCount; i++) {
            Burger other = GameScreen.active.burgers[i];

            if (burger != other && burger.dropRow == other.dropRow) {
                // An idle burger below within dist+85 units is set dropping, and this burger
                // stops.
                if (other.getState() == 0) {
                    if (burger.posY < other.posY) {
                        if (burger.posY + dist + 85 > other.posY) {
                            event = 50;
                            other.beginDrop();
                            stopped = true;
                        }
                    }
                } else if (other.getState() == 4) {
                    if (burger.posY < other.posY && burger.posY + dist + 85 > other.posY) {
                        // Clips the move so this burger ends 85 units above the other; with posY
                        // 1000 and the other at 1200 the distance becomes 115.
                        dist = other.posY - (burger.posY + 85);
                        burger.onCaught();
                        event = 50;
                        stopped = true;
                        break;
                    }
                }
            }
        }

        // Awards 50 when any stop, catch or push happened above, else 0.
        GameScreen.active.addScore(event);

        burger.move(dir, step, dist);

        if (stopped || settled != 0) {
            burger.press(stopped);
        }

        return dist;
    }

    /** Walk one sprite along the tile paths by the supplied direction. */
    public final int moveWalker(Sprite sprite, int dir, int request, int step) {
        int px = sprite.getScreenX();
        int fx = px & 0xFF;
        int topY = sprite.getScreenY();
        int py = sprite.posY;
        // Reads the cell under the sprite's feet, one row below posY; fx and fy are the offsets
        // inside that cell.
        py += 256;
        int fy = py & 0xFF;
        int col = px >> 8;
        int row = py >> 8;
        int tile = tiles[row * 11 + col] >> 4;
        int mask = request;

        int outDir = request;
        // 256 is a full cell and stays the distance when nothing below shortens it.
        int dist = 256;

        if (request == 1 || request == 2) {
            // At sub-row 235, the row's standing line, a move without the matching flag bit is
            // limited to the cell center at 128.
            if (fy == 235) {
                if ((tile & mask) == 0) {
                    dist = Math.abs(128 - fx);
                }
            } else if (dir == 4) {
                boolean handled = false;

                // Keeps moving in direction 4 down to the standing line while the current cell
                // carries the flag and the sprite is past it.
                if ((tiles[row * 11 + col] >> 4 & mask) != 0 && fy > 235) {
                    handled = true;
                    outDir = dir;
                    dist = fy - 235;
                }

                if (!handled) {
                    int lower;
                    // Otherwise looks at the cell holding the sprite's top; if it carries the
                    // flag, the sprite goes on to that cell's standing line.
                    if ((lower = topY >> 8) < row) {
                        if ((tiles[lower * 11 + col] >> 4 & mask) != 0) {
                            outDir = dir;
                            dist = py - ((lower + 1) * 256 - 21);
                        } else {
                            dist = 0;
                        }
                    } else {
                        dist = 0;
                    }
                }
            } else if (dir == 8) {
                int lower;
                // In direction 8 the sprite goes on to the current cell's standing line when the
                // cell carries the flag, or turns to direction 4 toward the upper cell's line.
                if ((tiles[row * 11 + col] >> 4 & mask) != 0) {
                    outDir = dir;
                    dist = (row + 1) * 256 - 21 - py;
                } else if ((lower = topY >> 8) < row) {
                    if ((tiles[lower * 11 + col] >> 4 & mask) != 0) {
                        outDir = 4;
                        dist = py - ((lower + 1) * 256 - 21);
                    } else {
                        dist = 0;
                    }
                } else {
                    dist = 0;
                }
            } else if ((tile & mask) != 0) {
                outDir = 8;
                dist = (row + 1) * 256 - 21 - py;
            } else {
                dist = 0;
            }
        } else if (request == 4 || request == 8) {
            // Requests 4 and 8 need the flag in the current cell; off center the sprite first
            // slides toward 128 using direction 2, or 1 when right of center, so fx 100 gives
            // direction 2 and distance 28.
            if ((tile & mask) != 0) {
                if (fx == 128) {
                    outDir = request;
                } else if (Math.abs(fx - 128) <= 128) {
                    outDir = 2;
                    if (fx > 128) {
                        outDir = 1;
                    }
                    dist = Math.abs(fx - 128);
                } else {
                    dist = 0;
                }
            } else if (outDir == 4) {
                dist = fy - 235;
            } else if (outDir == 8) {
                dist = 235 - fy;
            }
        }

        // A zero distance leaves the sprite where it is; the caller still gets the 0.
        if (dist != 0) {
            sprite.move(outDir, step, dist);
        }

        return dist;
    }

    /** Return a tile's flag bits at a column/row, or 0 out of bounds. */
    public final int getTileFlags(int col, int row) {
        // Cells outside the grid report no flags.
        if (col < 0 || row < 0 || col >= 11 || row >= 7) {
            return 0;
        }
        return (tiles[row * 11 + col]) >> 4;
    }
}
