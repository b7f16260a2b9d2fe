/*
 * Shows a scrolling full-screen text page over the previous screen, then returns to that screen
 * when dismissed. show installs the page as the canvas screen and as the MenuManager result
 * listener, and keeps both earlier ones for close to restore; showMessage then builds the text and
 * sets ready. paint draws into the shared Screen.backBuffer, wraps the text lazily through
 * drawText, and shifts scrollOffset by the direction that the key handlers set. The scroll bar it
 * computes sets canScrollUp and canScrollDown, which gate the next frame's movement.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop extends UiScreen implements UiListener {
   public UiScreen previousScreen;
   public UiListener previousListener;
   public String title;
   public Vector lines;
   /**
    * 0 holds still, 1 moves the text upward (down key) and 2 moves it back toward the top; the key
    * handlers set it and paint applies it once per frame.
    */
   public int scrollDirection;
   public int textHeight;
   public boolean canScrollUp;
   public boolean canScrollDown;
   /**
    * Zero or a negative vertical shift of the text in pixels, where 0 shows the top.
    */
   public int scrollOffset;
   public Vector pendingText;
   public boolean ready;
   public boolean backgroundDrawn;
   public static Image topImage;
   public static Image tileImage;
   public static Image bottomImage;
   public static int backgroundColor;
   public static int textColor;
   public static BitmapFont font;

   public Backdrop() {
      this.scrollDirection = 0;
      this.ready = false;
      this.backgroundDrawn = false;
      this.scrollOffset = 0;
   }

   public final void show(String title, int mode) {
      this.title = title;
      // The current screen and listener are kept so that close can put them back.
      this.previousScreen = GameCanvas.instance.screen;
      GameCanvas.instance.setScreen(this);
      this.previousListener = MenuManager.resultListener;
      MenuManager.resultListener = this;
      MenuManager.pushCommands(null, Strings.strings[1]);
   }

   public final void showMessage(String title, int textId, String extra) {
      this.show(title, 0);
      // A reused screen wraps the new text and draws its frame and title again, from the top.
      this.lines = null;
      this.textHeight = 0;
      this.scrollOffset = 0;
      this.backgroundDrawn = false;
      String message;
      if((message = Strings.strings[textId]) != null) {
         // Some ids change the looked-up string: 50 is swapped when logoEnabled is set, 34 gets
         // vendor and version lines, and 82 gets another string appended.
         if (textId == 50 && tBurgerTimeMidlet.logoEnabled) {
            message = Strings.strings[53];
         }

         if (textId == 34) {
            // The blank-line separator before internalVersion is added only when that string is
            // not empty.
            String info = "\n\n" + Strings.strings[69] + " " + tBurgerTimeMidlet.vendor + "." + "\n\n" + Strings.strings[54] + " " + tBurgerTimeMidlet.version + (tBurgerTimeMidlet.internalVersion.compareTo("") == 0?"":"\n\n") + tBurgerTimeMidlet.internalVersion;
            if (tBurgerTimeMidlet.logoEnabled) {
               message = message + info;
            } else {
               message = info;
            }
         }

         if (textId == 82 && tBurgerTimeMidlet.logoEnabled) {
            message = message + "\n\n" + Strings.strings[23];
         }

         Vector parsed = UiScreen.parseMarkup(message);
         this.pendingText = parsed;
         // For id 34, an image, an Integer -1 and the first parsed element of string 63 follow the
         // text, and wrapText lays them out with it.
         if (textId == 34) {
            this.pendingText.addElement(ImageCache.instance.getImage("spl"));
            this.pendingText.addElement(new Integer(-1));
            this.pendingText.addElement(UiScreen.parseMarkup(Strings.strings[63]).elementAt(0));
         }
      } else {
         // A missing string gives one empty line, so drawText wraps nothing and textHeight stays
         // 0, which keeps the scroll bar hidden.
         this.lines = new Vector();
         this.lines.addElement("");
      }

      GameCanvas.lastKeyTime = System.currentTimeMillis();
      this.ready = true;
   }

   public final void paint(Graphics graphics) {
      Graphics buffer = Screen.backBuffer.getGraphics();
      buffer.setClip(0, 0, Screen.backBuffer.getWidth(), Screen.backBuffer.getHeight());
      if (!this.ready) {
         buffer.setColor(-16777216);
         buffer.fillRect(0, 0, 128, 128);
      }

      MenuManager.paintDialog(buffer);
      MenuManager.paintCommandBar(buffer);
      buffer.setClip(0, 0, 128, MenuManager.getBarTop());
      // While a result of -1 is pending, or before the text is ready (the buffer is then black),
      // only the dialog and command bar are shown and the scroll state is not advanced.
      if(MenuManager.result == -1 || !this.ready) {
         graphics.drawImage(Screen.backBuffer, graphics.getClipX(), graphics.getClipY(),
                 Graphics.TOP | Graphics.LEFT);
         return;
      }

      // Each frame moves 6 pixels. Upward movement is clamped at offset 0, and downward movement
      // stops once the previous frame's scroll bar reported the end.
      if (this.scrollDirection == 1 && this.canScrollDown) {
         this.scrollOffset -= 6;
      } else if (this.scrollDirection == 2 && this.canScrollUp) {
         this.scrollOffset += 6;
         if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
         }
      }

      int bottomY = 112 - bottomImage.getHeight();
      // The frame and title stay in the back buffer, so they are drawn only on the first frame
      // after showMessage clears backgroundDrawn.
      if (!this.backgroundDrawn) {
         buffer.setColor(-16777216);
         buffer.fillRect(0, 0, 128, 112);
         buffer.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);

         // A tile is drawn at every pixel row, each overlapping the last, to fill the space
         // between the top and bottom images.
         for (int y = topImage.getHeight(); y < bottomY; ++y) {
            buffer.drawImage(tileImage, 0, y, Graphics.TOP | Graphics.LEFT);
         }

         buffer.drawImage(bottomImage, 0, bottomY, Graphics.TOP | Graphics.LEFT);
         buffer.setColor(-1);
         MenuManager.titleFont.drawStringClipped(this.title, (buffer.getClipWidth() - MenuManager.titleFont.getStringWidth(this.title)) / 2, 7, buffer);
      }

      int topY = topImage.getHeight();
      // Each frame redraws only the text box, a 112-wide area at x 6 between the top image and
      // bottomY, and fills it with backgroundColor first.
      buffer.setClip(6, topY, 112, bottomY - topY);
      buffer.setColor(backgroundColor);
      buffer.fillRect(buffer.getClipX(), buffer.getClipY(), buffer.getClipWidth(), buffer.getClipHeight());
      buffer.setColor(textColor);
      // The text is inset 6 pixels inside the box, so it starts at x 12 and wraps to a width of
      // 112 - 12 = 100.
      int textX = buffer.getClipX() + 6;
      int textY = buffer.getClipY() + this.scrollOffset + 6;
      this.drawText(buffer, textX, textY, buffer.getClipWidth() - textX, buffer.getClipHeight() - textY);
      buffer.setClip(0, 0, Screen.backBuffer.getWidth(), Screen.backBuffer.getHeight());
      int contentHeight = this.textHeight;
      int visibleHeight = bottomY - bottomImage.getHeight() - topY;
      if (contentHeight > visibleHeight) {
         // scroll bar along the right edge
         buffer.setClip(0, 0, 128, 128);
         int trackHeight = bottomY - topImage.getHeight();
         buffer.setColor(-16777216);
         buffer.fillRect(119, topY + 1, 3, trackHeight - 1);
         if (!this.backgroundDrawn) {
            buffer.setColor(-1);
            buffer.drawRect(118, topY, 4, trackHeight);
         }

         buffer.setColor(-1);
         // Example: a topImage 20 high and a bottomImage 10 high give bottomY 102, visibleHeight
         // 72 and trackHeight 82, and a textHeight of 144 makes the thumb 80 * 72 / 144 = 40 high.
         // Because textHeight exceeds visibleHeight here, the divisor on the next line is
         // positive.
         int thumbHeight = (trackHeight - 2) * visibleHeight / this.textHeight;
         int thumbY = (trackHeight - thumbHeight - 2) * Math.abs(this.scrollOffset) / (this.textHeight - visibleHeight);
         this.canScrollDown = true;
         // Continuing the example, offset -72 gives thumbY 40 * 72 / 72 = 40, which is below the
         // limit of 41, so scrolling down is still allowed. Offset -78 gives 43, which is clamped
         // to 41 and stops further downward scrolling.
         if (thumbY >= trackHeight - 1 - thumbHeight) {
            thumbY = trackHeight - 1 - thumbHeight;
            this.canScrollDown = false;
         }

         buffer.fillRect(119, thumbY + topY + 1, 3, thumbHeight);
         this.canScrollUp = false;
         if (this.scrollOffset < 0) {
            this.canScrollUp = true;
         }
      } else {
         this.canScrollDown = false;
         this.canScrollUp = false;
      }

      graphics.drawImage(Screen.backBuffer, graphics.getClipX(), graphics.getClipY(),
              Graphics.TOP | Graphics.LEFT);
      // Set after the first full frame so that later frames skip the frame, the title and the
      // scroll bar outline.
      this.backgroundDrawn = true;
   }

   public final int drawText(Graphics graphics, int x, int y, int width, int height) {
      // pending text is wrapped into lines on the first draw
      if (this.lines == null && this.pendingText != null) {
         this.lines = new Vector();
         int wrappedHeight = UiScreen.wrapText(this.pendingText, font, width, this.lines);
         // The helpFont base height is added under the wrapped lines as padding, and it also
         // counts in the scroll bar ratio.
         this.textHeight = wrappedHeight + BitmapFont.helpFont.baseHeight;
         this.pendingText = null;
      }

      if (this.lines != null) {
         UiScreen.drawWrappedText(graphics, this.lines, x, y, Graphics.TOP | Graphics.LEFT);
      }

      // The returned value is the y just below the text.
      return this.textHeight + y;
   }

   public final void onKey(short key) {
   }

   public final void onTick() {
   }

   public final void onPointer(int action, int value) {
      if(action == 1) {
         this.close();
      }

   }

   /**
    * Clearing the direction stops the text from scrolling if the screen is hidden while a key is
    * held.
    */
   public final void onHide() {
      this.scrollDirection = 0;
   }

   public final void onCommand(Command command) {
   }

   public final void onKeyPressed(int keyCode) {
      if(keyCode == -8) {
         this.close();
      } else {
         // Canvas game actions 6 and 1 are DOWN and UP, and holding either one keeps scrolling
         // until the matching release.
         int gameAction = super.display.getGameAction(keyCode);
         if(gameAction == 6) {
            this.scrollDirection = 1;
         } else if(gameAction == 1) {
            this.scrollDirection = 2;
         }
      }
   }

   public final void onKeyReleased(int keyCode) {
      int gameAction = super.display.getGameAction(keyCode);
      if(gameAction == 6 || gameAction == 1) {
         this.scrollDirection = 0;
      }

   }

   public final void onCommand2(Command command) {
      // Command type 3 is Command.CANCEL.
      if(command.getCommandType() == 3) {
         this.close();
      }

   }

   public final void onEvent(short event, MenuItem item, int value) {
   }

   public final void close() {
      MenuManager.popCommands();
      GameCanvas.instance.setScreen(this.previousScreen);
      // With ready false, a later paint clears to black and shows only the dialog and the command
      // bar until showMessage runs again.
      this.ready = false;
      MenuManager.resultListener = this.previousListener;
      MenuManager.needsRedraw = true;
      GameCanvas.instance.repaint();
      MenuManager.needsRedraw = true;
   }
}
