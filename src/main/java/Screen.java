/*
 * Base for screens drawn through a shared 128 by 128 back buffer, which paint creates on first use
 * and Backdrop also draws into. handleResult sets busy. While busy with a menu open, keys go to
 * MenuManager, and rendering is skipped unless a redraw is requested or a result is pending.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Screen extends UiScreen implements KeyHandler {
   public boolean busy = false;
   public static boolean showOverlay = false;
   public static Image backBuffer;

   public abstract void handleKey(int keyCode);

   public abstract void render(Graphics graphics);

   public abstract void onBack();

   public abstract boolean handleKey(Canvas canvas, int code);

   /**
    * Forces an immediate repaint and always returns false.
    */
   public boolean isAvailable() {
      display.repaint();
      display.serviceRepaints();
      return false;
   }

   public final void paint(Graphics graphics) {
      if(backBuffer == null) {
         backBuffer = Image.createImage(128, 128);
      }

      Graphics buffer = backBuffer.getGraphics();
      boolean menuOpen = MenuManager.depth > 0;
      // Rendering is skipped only when the screen is busy with a menu open, no redraw is requested
      // and no result is pending, which keeps the menu's last frame in the buffer.
      if(!this.busy || !menuOpen || MenuManager.needsRedraw || MenuManager.result == -1) {
         this.render(buffer);
      }

      if(showOverlay) {
         MenuManager.paintAll(buffer);
      }

      graphics.drawImage(backBuffer, graphics.getClipX(), graphics.getClipY(),
              Graphics.TOP | Graphics.LEFT);
   }

   public final void onKeyPressed(int keyCode) {
      // Keys are ignored while MenuManager.result is -1.
      if(MenuManager.result != -1) {
         if(this.busy && MenuManager.depth > 0) {
            MenuManager.handleKey(keyCode);
         } else {
            this.handleKey(keyCode);
         }
      }

   }

   public final void onKeyReleased(int keyCode) {
   }

   public final void onCommand2(Command command) {
      boolean menuClosed = MenuManager.depth == 0;
      if(this.busy && menuClosed) {
         this.onBack();
      } else {
         // Here the screen is either not busy or has a menu open, so the command is dropped only
         // when it is not busy and no result is pending.
         if(MenuManager.result != -1 && (!this.busy || menuClosed)) {
            return;
         }

         MenuManager.onCommand(command);
      }

   }

   public final void onShow() {
      if(this.busy && MenuManager.depth > 0) {
         MenuManager.needsRedraw = true;
      }

   }

   public final void handleResult(int count) {
      // A positive count sets up that many menus with commands and marks the screen busy, while
      // zero or less clears the commands and busy.
      if(count > 0) {
         MenuManager.allocateMenus(count);
         MenuManager.pushCommands(Strings.strings[29], "");
         this.busy = true;
      } else {
         MenuManager.pushCommands(null, null);
         this.busy = false;
      }

   }
}
