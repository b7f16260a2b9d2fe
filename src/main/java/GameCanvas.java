/*
 * Hosts the current UiScreen, forwarding paint, key and command events to it, or fills the 128 by
 * 128 area when no screen is set. Construction binds Settings, records the static instance, makes
 * the canvas current, and links it both ways with MenuManager for commands. hideNotify and
 * showNotify stop and restart the message queue, and pause or resume a non-idle active game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
extends Canvas
implements UiListener
{
	public UiScreen screen;
	public static GameCanvas instance;

	public static long lastKeyTime = 0;

	public GameCanvas(Display display)
	{
		Settings.bind(this);
		instance = this;
		display.setCurrent(this);
		setCommandListener(MenuManager.INSTANCE);
		MenuManager.commandListener = this;
	}

	/**
	 * The new screen gets onShow before the repaint; a null screen leaves paint to draw the plain
	 * fill.
	 */
	public final void setScreen(UiScreen screen)
	{
		this.screen = screen;
		if (this.screen != null)
		{
			this.screen.onShow();
			repaint();
		}
	}

	public final void onCommand(Command command)
	{
		if (screen != null)
		{
			screen.onCommand2(command);
		}
	}

	public final void paint(Graphics g)
	{
		if (screen != null)
		{
			screen.paint(g);
		}
		else
		{
			g.setColor(tBurgerTimeMidlet.logoEnabled ? 0xFFFFFF : 0);
			g.fillRect(0, 0, 128, 128);
		}
	}

	public final void keyPressed(int keyCode)
	{
		if (keyCode == -10)
		{
			return;
		}
		// Presses less than 250 ms after lastKeyTime are dropped.
		if (System.currentTimeMillis() - lastKeyTime < 250)
		{
			return;
		}
		// Soft keys that MenuManager handles are not passed on to the screen.
		if (!MenuManager.handleSoftKey(keyCode))
		{
			if (screen != null)
			{
				screen.onKeyPressed(keyCode);
			}
		}
	}

	public final void keyReleased(int keyCode)
	{
		if (screen != null)
		{
			screen.onKeyReleased(keyCode);
		}
	}

	public final void keyRepeated(int keyCode)
	{
	}

	public final void pauseCurrent()
	{
		if (screen != null)
		{
			screen.onHide();
		}
	}
	public final void onPointer(int x, int y)
	{
	}
	public final void onEvent(short command, MenuItem menu, int tick)
	{
	}
	public final void onKey(short command)
	{
	}
	public final void onTick()
	{
	}

	public final void hideNotify()
	{
		// Nothing is paused before the midlet instance exists.
		if (tBurgerTimeMidlet.instance == null)
		{
			return;
		}
		if (tBurgerTimeMidlet.instance.started)
		{
			if (GameScreen.active != null && !GameScreen.idle)
			{
				GameScreen.active.onHide();
			}
			if (instance != null)
			{
				instance.pauseCurrent();
			}
			MessageQueue.instance.stop();
		}
	}

	public final void showNotify()
	{
		// When the midlet has not started or is suspended, the queue stays stopped and the
		// suspended flag is cleared, so the next showNotify can resume.
		if (tBurgerTimeMidlet.instance.started && !Prefs.suspended)
		{
			MessageQueue.instance.start();
			if (GameScreen.active != null && !GameScreen.idle)
			{
				GameScreen.active.onState();
			}
		}
		else
		{
			Prefs.suspended = false;
		}
	}
}
