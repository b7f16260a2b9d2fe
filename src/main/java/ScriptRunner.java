/*
 * Performs one game tick per isAvailable call. Modes -1 and -2 read LevelTables.script as pairs of
 * opcode and argument, turning each pair into a key mask or a pepper throw before ticking; any
 * other mode just ticks the live game and returns its result. handleKey starts the level on the
 * given canvas with the stored mode and replay flag.
 */
import javax.microedition.lcdui.Canvas;

// Runs a level, either live or driven by the recorded demo script.
public final class ScriptRunner
implements KeyHandler
{
	private int mode;
	/**
	 * Index of the current opcode; each completed step moves it on by two entries.
	 */
	private int scriptPointer;
	/**
	 * Counts the ticks spent on a wait opcode.
	 */
	private int waitCounter = 0;
	private boolean replay;

	public ScriptRunner(int mode, boolean replay)
	{
		this.replay = replay;
		this.mode = mode;
	}

	public final boolean isAvailable()
	{
		switch (mode)
		{
		case -1:
		case -2:
		{
			try
			{
				int keyMask = 0;
				// Opcode 0 waits for as many ticks as its argument. Movement opcodes hold their
				// key until the player's coordinate reaches the argument, then move on; for
				// example, opcode 1 with 600 holds key 1 while posX is above 600.
				switch (LevelTables.script[scriptPointer])
				{
				case -99:
					GameScreen.active.exitToMenu();
					return false;
				// Opcode -1 throws pepper.
				case -1:
					GameScreen.active.player.throwPepper();
					scriptPointer += 2;
					break;
				case 0:
					++waitCounter;
					if (waitCounter >= LevelTables.script[scriptPointer + 1])
					{
						scriptPointer += 2;
						waitCounter = 0;
					}
					break;
				case 1:
					if (GameScreen.active.player.posX > LevelTables.script[scriptPointer + 1])
					{
						keyMask = 1;
					}
					else
					{
						scriptPointer += 2;
					}
					break;
				case 2:
					if (GameScreen.active.player.posX < LevelTables.script[scriptPointer + 1])
					{
						keyMask = 2;
					}
					else
					{
						scriptPointer += 2;
					}
					break;
				case 4:
					if (GameScreen.active.player.posY > LevelTables.script[scriptPointer + 1])
					{
						keyMask = 4;
					}
					else
					{
						scriptPointer += 2;
					}
					break;
				case 8:
					if (GameScreen.active.player.posY < LevelTables.script[scriptPointer + 1])
					{
						keyMask = 8;
					}
					else
					{
						scriptPointer += 2;
					}
					break;
				}
				GameScreen.active.keyMask = keyMask;
				// Script mode always returns false; when tick reports the end of the game, the
				// runner exits to the menu instead.
				if (GameScreen.active.tick())
				{
					GameScreen.active.exitToMenu();
				}
				return false;
			}
			catch (Exception e)
			{
				GameScreen.active.exitToMenu();
				return false;
			}
		}
		default:
			return GameScreen.active.tick();
		}
	}

	/**
	 * Any key starts the level on the given canvas, which must be a GameCanvas, and is reported as
	 * handled.
	 */
	public final boolean handleKey(Canvas canvas, int keyId)
	{
		GameScreen.active.setDisplay((GameCanvas) canvas);
		GameScreen.active.startLevel(mode, replay);
		return true;
	}
}
