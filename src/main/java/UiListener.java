/*
 * Callbacks a screen receives: commands, pointer taps, menu item events with a value, key codes
 * and timer ticks.
 */
import javax.microedition.lcdui.Command;

public abstract interface UiListener {
      public abstract void onCommand(Command command);

      public abstract void onPointer(int x, int y);

      public abstract void onEvent(short id, MenuItem item, int value);

      public abstract void onKey(short key);

      public abstract void onTick();
}
