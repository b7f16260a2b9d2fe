/*
 * Models one burger layer that players walk across and that then drops. Walking sets bits in the
 * four-quarter mask lanes through getLaneMask and addLanes, and isComplete reports when all four
 * quarters are set. beginDrop attaches the spawners standing on the layer and sets state 1; update
 * then moves it each tick and strikes the spawners it passes. press bounces it through states 2
 * and 3, four ticks each. The bounce ends either in a resumed drop or in a return to the previous
 * state, scoring the spawners carried. paint draws sagging quarters, the bounce phases or a flat
 * layer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Burger
extends Sprite
{
	/**
	 * Bits 1, 2, 4 and 8 stand for the quarters from left to right; 15 means all four were walked.
	 */
	private int lanes;
	/**
	 * How far posY moved in this tick while dropping; zero otherwise.
	 */
	public int dropOffset;
	/**
	 * The number of spawners attached at beginDrop, and the index into riderPoints used for
	 * scoring.
	 */
	public int stackCount;
	/**
	 * The number of presses since the last beginDrop.
	 */
	public int pressCount;
	/**
	 * The state to return to after a bounce.
	 */
	private int prevState;

	/**
	 * Set by press; while set, paint lifts the layer during the bounce.
	 */
	private boolean falling;

	public int dropRow;
	private int timer;

	private boolean hasCollided;

	public Burger()
	{
		super("env_burger", 16, 4);
		kind = 1;
		speed = 106;
	}

	public final void update()
	{
		dropOffset = 0;
		if (state == 1)
		{
			// The difference in posY before and after the level moves the layer gives dropOffset.
			dropOffset = posY;
			GameScreen.active.level.moveSprite(this, dropRow, 8, speed);
			dropOffset = posY - dropOffset;
			for (int i = 0; i < 6; ++i)
			{
				// A spawner counts as hit only when its collideWith returns true.
				if (collidesWith(GameScreen.active.spawners[i], 3) &&
				    GameScreen.active.spawners[i].collideWith(this))
				{
					if (GameScreen.hardMode && Settings.enhanced)
					{
						// In hard mode with enhanced settings, a hit spawner drops the item
						// at its position.
						if (GameScreen.active.itemSprite.tryStart(GameScreen.active.spawners[i].posX, GameScreen.active.spawners[i].posY))
						{
							hasCollided = true;
						}
					}
					hasCollided = true;
				}
			}
		}
		else if (state == 2)
		{
			++timer;
			if (timer == 4)
			{
				state = 3;
				timer = 0;
			}
		}
		else if (state == 3)
		{
			++timer;
			if (timer == 4)
			{
				// The drop resumes if the layer carried spawners and the presses are at most twice
				// their number, unless the bounce began from state 4. For example, with 2 carried,
				// 4 presses keep it falling, while 5 presses stop it and score riderPoints[2].
				if (stackCount != 0 && stackCount * 2 >= pressCount && prevState != 4)
				{
					state = 1;
					// The drop row is counted in 256-unit cells, e.g. posY 2304 gives 9.
					dropRow = posY >> 8;
				}
				else
				{
					state = prevState;
					if (stackCount > 0)
					{
						// stackCount indexes riderPoints, so it must stay below that table's
						// length.
						int score = GameScreen.riderPoints[stackCount];
						GameScreen.active.addScore(score);
						GameScreen.active.popupSprite.placeSprite(score, posX + 128, posY);
						stackCount = 0;
					}
				}
				timer = 0;
			}
		}
	}

	public final void press(boolean playSound)
	{
		if (state == 0 || state == 4)
		{
			++pressCount;
			prevState = state;
			state = 2;
			timer = 0;
			falling = playSound;
		}
	}

	/**
	 * Hides the bounce states and reports the state the layer will return to.
	 */
	public final int getState()
	{
		return (state == 2 || state == 3) ? prevState : state;
	}

	public final Frame getAnimation(int i)
	{
		return null;
	}

	/**
	 * Clears the walked quarters and returns to idle.
	 */
	public final void reset(int level)
	{
		lanes = 0;
		state = 0;
	}

	public final int getScreenY()
	{
		return posY + 64;
	}

	public final void paint(Graphics g)
	{
		int col = posX * 12 / 256 - 2;
		int row = posY * 12 / 256 + LevelRenderer.offsetY;
		// In hard mode the image is drawn 4 pixels higher under the same 4-pixel clip, so the next
		// band of the sheet shows; frameCol times 16 picks the horizontal cell.
		int yOffset = GameScreen.hardMode ? 4 : 0;
		Image img;
		if ((img = image) != null)
		{
			int x = col;
			// A walked quarter sinks 1 pixel, and an outer quarter sinks 2 when its inner
			// neighbour was walked too; for example, lanes 3 draws the first quarter 2 down, the
			// second 1 down and the rest flat.
			if (state == 0 && lanes != 0)
			{
				// each quarter that was walked over sags a little
				int topY = ((lanes &1) == 0) ? row : row + (((lanes &2) == 0) ? 1 : 2);
				g.setClip(x, topY, 4, 4);
				g.drawImage(img, col - frameCol * 16, topY - yOffset, Graphics.LEFT | Graphics.TOP);
				x += 4;
				topY = ((lanes &2) == 0) ? row : row + 1;
				g.setClip(x, topY, 4, 4);
				g.drawImage(img, col - frameCol * 16, topY - yOffset, Graphics.LEFT | Graphics.TOP);
				x += 4;
				topY = ((lanes &4) == 0) ? row : row + 1;
				g.setClip(x, topY, 4, 4);
				g.drawImage(img, col - frameCol * 16, topY - yOffset, Graphics.LEFT | Graphics.TOP);
				x += 4;
				topY = ((lanes &8) == 0) ? row : row + (((lanes &4) == 0) ? 1 : 2);
				g.setClip(x, topY, 4, 4);
				g.drawImage(img, col - frameCol * 16, topY - yOffset, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				int y;
				// In state 2 the middle 8 pixels sit above the 1-pixel-lower sides, rising by 2
				// per tick when falling is set; in state 3 the sides sit 1 higher and the middle
				// drops back from 8 above, through 4, to the resting row.
				if (state == 2)
				{
					y = row;
					if (falling)
					{
						y -= timer * 2;
					}
					g.setClip(x + 4, y, 8, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
					y++;
					g.setClip(x, y, 4, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
					g.setClip(x + 8 + 4, y, 4, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
				}
				else if (state == 3)
				{
					y = row;
					if (falling)
					{
						y = Math.min(y - (8 - timer * 4), row);
					}
					g.setClip(x + 4, y, 8, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
					y--;
					g.setClip(x, y, 4, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
					g.setClip(x + 8 + 4, y, 4, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					y = row;
					g.setClip(x, y, 16, 4);
					g.drawImage(img, col - frameCol * 16, y - yOffset, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	// Bit of the burger quarter the other sprite stands on, or 0.
	public final int getLaneMask(Sprite other)
	{
		int mask = 0;
		int y = posY;
		// Counts only when the other sprite's bottom, posY + 256, is within 85 units below the
		// layer top. The layer spans 341 units in four quarters of 85. For example, a screen x of
		// posX + 200 falls between x3 and x4 and gives mask 4.
		if (other.posY + 256 >= y && other.posY + 256 < y + 85)
		{
			int x = posX;
			int x2 = x + 85;
			int x3 = x2 + 85;
			int x4 = x3 + 85;
			int screenX;
			if ((screenX = other.getScreenX()) >= x && screenX < posX + 341)
			{
				if (screenX < x2)
				{
					mask = 1;
				}
				else if (screenX >= x2 && screenX < x3)
				{
					mask = 2;
				}
				else if (screenX >= x3 && screenX < x4)
				{
					mask = 4;
				}
				else
				{
					mask = 8;
				}
			}
		}
		return mask;
	}

	public final void addLanes(int mask)
	{
		if (mask != 0)
		{
			lanes |= mask;
		}
	}

	public final boolean isComplete()
	{
		return lanes == 15;
	}

	/**
	 * Resets the counters, then tries to attach each spawner standing on any quarter, counting
	 * those whose attach returns true, before starting the drop.
	 */
	public final void beginDrop()
	{
		hasCollided = false;
		pressCount = 0;
		stackCount = 0;
		for (int i = 0; i < 6; ++i)
		{
			if (getLaneMask(GameScreen.active.spawners[i]) != 0 &&
			    GameScreen.active.spawners[i].attach(this))
			{
				++stackCount;
			}
		}
		state = 1;
		dropRow = posY >> 8;
	}

	/**
	 * Marks the layer as caught, clears its walked quarters and calls stepTick on the game.
	 */
	public final void onCaught()
	{
		state = 4;
		lanes = 0;
		GameScreen.active.stepTick();
	}

	public final void resetToIdle()
	{
		state = 0;
		lanes = 0;
	}
}
