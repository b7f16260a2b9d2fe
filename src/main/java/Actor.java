/*
 * Runs one small game object whose behaviour depends on its numeric kind. The constructor picks an
 * image, and configure may swap a hazard kind for a lane-specific hazard. The object is armed by
 * tryStart, spawn, placeOnLane or placeSprite. Each frame, tick advances it and tests it against
 * the player and spawners 0 to 5 of GameScreen.active, and paint draws it. A negative frameCol
 * marks it inactive, which is what tick reports. The static counters foodCount and ingredientCount
 * are shared by every instance and are reset by configure for kinds 10 and 11.
 */
import javax.microedition.lcdui.Graphics;

// Sprite used as a hazard, a food item, a pepper shot, the lives and level
// meters, or a score or word popup.
public final class Actor
extends Sprite
{
	private String text = null;
	private boolean showText;
	/**
	 * Indexed by the frameCol of a kind-10 item when the player touches it, so that column must be
	 * 0 to 2; placeOnLane keeps it there for a non-negative perch.
	 */
	private static final int[] pointValues = {500, 1000, 1500};
	/**
	 * Counts placeOnLane calls since configure last ran on a kind-10 actor.
	 */
	public static int foodCount;
	/**
	 * Limits kind-11 starts to two per configure; its low bit also picks the start column.
	 */
	private static int ingredientCount;
	private int age = 0;
	/**
	 * For kind 11 with enhanced settings, a nonzero value counts up from 1 each tick and clears on
	 * reaching 12; meanwhile paint draws a ring whose radius grows with it.
	 */
	private int pauseTimer;
	public int bonus;
	public boolean hitFlag;

	/**
	 * Each kind ends with configure(0); a hazard kind 13 to 16 or 18 therefore becomes a kind-16
	 * actor, because lane 0 maps to spawn slot 0.
	 */
	public Actor(int type)
	{
		kind = type;
		switch (type)
		{
		case 9:
			setImage("char_pepper");
			break;
		case 10:
		case 11:
			setImage("char_food");
			break;
		case 12:
			setImage("char_icons");
			setSize(8, 8);
			break;
		case 16:
			setImage("char_monsters");
			break;
		case 17:
			bonus = 0;
			setImage(new StringBuffer().append("words").append(tBurgerTimeMidlet.selectedLanguage).toString());
			break;
		default:
			break;
		}
		configure(0);
	}

	/**
	 * Leaves the actor inactive with frameCol and state at -1. For hazard kinds, lane % 8 picks
	 * the hazard: even lanes give kind 16, 1 gives 15, 3 gives 13, 5 gives 14 and 7 gives the
	 * lamp, kind 18. A negative lane counts as 0. For example, lane 11 gives 3, a 12 by 28 kind-13
	 * actor. Only the lamp comes out active, at column 0 in state 1.
	 */
	public final void configure(int lane)
	{
		frameCol = -1;
		state = -1;
		int t = kind;
		if (t != 10)
		{
			if (t == 11)
			{
				ingredientCount = 0;
			}
			else
			{
				// Any other kind keeps its image and is only left inactive.
				if (t != 13 && t != 14 && t != 15 && t != 16 && t != 18)
				{
					return;
				}
				int spawn = lane >= 0 ? (lane % 8) : 0;
				switch (spawn)
				{
				case 0:
				case 2:
				case 4:
				case 6:
					kind = 16;
					setImage("char_monsters");
					setSize(12, 12);
					break;
				case 1:
					kind = 15;
					setImage("env_drops");
					setSize(12, 12);
					break;
				case 3:
					kind = 13;
					setImage("env_fire");
					setSize(12, 28);
					break;
				case 5:
					kind = 14;
					setImage("env_drops");
					setSize(12, 12);
					break;
				case 7:
					kind = 18;
					state = 1;
					setImage("env_lamps");
					setSize(32, 20);
					frameCol = 0;
					frameTick = 0;
					break;
				default:
					break;
				}
			}
		}
		else
		{
			foodCount = 0;
		}
	}

	/**
	 * Activates a food item at the level's floor position for this perch. Column perch % 3 selects
	 * both the picture and, through pointValues, the score; for example, perch 4 gives column 1,
	 * worth 1000.
	 */
	public final void placeOnLane(int perch)
	{
		frameCol = perch % 3;
		frameRow = 0;
		frameTick = 0;
		age = 0;
		posY = GameScreen.active.level.getFloorMax(perch);
		posX = GameScreen.active.level.getFloorMin(perch);
		++foodCount;
	}

	/**
	 * Activates the actor at (x, y) and returns true for kinds 11, 13, 14, 15 and 16 only. Kind 11
	 * also needs enhanced settings, an inactive actor, fewer than two starts since configure, and
	 * a random draw whose low two bits are zero, a chance of one in four.
	 */
	public final boolean tryStart(int x, int y)
	{
		switch (kind)
		{
		case 11:
			if (Settings.enhanced && frameCol < 0 && ingredientCount < 2 && ((GameScreen.nextRandom() &3) == 0))
			{
				++ingredientCount;
				// The counter is raised first, so the first start gets column 1 and the second
				// gets column 0.
				frameCol = ingredientCount &1;
				frameRow = 2;
				break;
			}
			return false;
		case 13:
			frameCol = 0;
			frameRow = 0;
			break;
		case 14:
		case 15:
			frameCol = 0;
			state = 1;
			break;
		case 16:
			frameCol = 18;
			frameRow = 7;
			break;
		default:
			return false;
		}
		frameTick = 0;
		posY = y;
		posX = x;
		age = 0;
		return true;
	}

	/**
	 * A pepper shot (type 9) keeps one direction bit, with priority 4, 8, 2 then 1, and starts 256
	 * units that way. For example, dir 6 becomes 4 and y drops by 256. With none of those bits
	 * set, dir and position are kept. Type 17 is placed only in scripted mode, with the column
	 * from dir and the row from bonus. Other types do nothing.
	 */
	public final void spawn(int x, int y, int dir, int type)
	{
		if (type == 9)
		{
			if ((dir &4) != 0)
			{
				dir = 4;
				y -= 256;
			}
			else if ((dir &8) != 0)
			{
				dir = 8;
				y += 256;
			}
			else if ((dir &2) != 0)
			{
				dir = 2;
				x += 256;
			}
			else if ((dir &1) != 0)
			{
				dir = 1;
				x -= 256;
			}
			kind = type;
			posX = x;
			posY = y;
			direction = dir;
			frameTick = 0;
			age = 0;
			frameCol = 0;
			advanceFrame(dir);
			hitFlag = false;
			return;
		}
		if (type == 17 && Settings.scripted)
		{
			kind = type;
			posX = x;
			posY = y;
			frameTick = 0;
			age = 0;
			frameCol = dir;
			frameRow = bonus;
		}
	}

	/**
	 * Builds a fresh Frame telling the base sprite which columns to play for the current kind and
	 * state, or returns null when this kind has no animation under the current settings. The
	 * offset, applied at the end, selects the row. Kind 14 sets offset 1 and falls through into
	 * the kind-15 code.
	 */
	public final Frame getAnimation(int row)
	{
		Frame frame = null;
		int offset = 0;
		switch (kind)
		{
		case 9:
			frame = new Frame() {
				{
					delay = 2;
					looping = true;
				}
			};
			// The shot plays four columns once, beginning at column 4 when it travels in direction
			// 4.
			if (direction == 4)
			{
				frame.start = 4;
			}
			frame.end = frame.start + 4 - 1;
			frame.looping = false;
			break;
		case 13:
			if (Settings.extended)
			{
				frame = new Frame() {
					{
						delay = 2;
						looping = true;
					}
				};
				frame.end = frame.start + 6 - 1;
				frame.looping = false;
				frame.delay = frame.delay * 2;
			}
			break;
		case 14:
			offset = 1;
		case 15:
			if (Settings.extended)
			{
				frame = new Frame() {
					{
						delay = 2;
						looping = true;
					}
				};
				// State 1 plays five columns once, state 2 plays columns 5 and 6 once, and state 3
				// holds column 7.
				switch (state)
				{
				case 1:
				{
					frame.end = frame.start + 5 - 1;
					frame.looping = false;
					break;
				}
				case 2:
				{
					frame.start = 5;
					frame.end = frame.start + 2 - 1;
					frame.looping = false;
					break;
				}
				case 3:
				{
					frame.end = 7;
					frame.start = 7;
					break;
				}
				}
			}
			break;
		case 16:
			if (Settings.extended)
			{
				offset = 7;
				frame = new Frame() {
					{
						delay = 2;
						looping = true;
					}
				};
				frame.start = 18;
				frame.end = frame.start + 3 - 1;
			}
			break;
		case 17:
			if (frameCol >= 0 && Settings.scripted)
			{
				frame = new Frame() {
					{
						delay = 2;
						looping = true;
					}
				};
				// A word shows a single column, set by spawn, on the row given by bonus.
				offset = bonus;
				frame.end = frameCol;
				frame.start = frameCol;
			}
			break;
		case 18:
			frame = new Frame() {
				{
					delay = 2;
					looping = true;
				}
			};
			// The lamp animates only in state 2 under extended settings: four columns once, at
			// delay 6.
			if (state == 2 && Settings.extended)
			{
				frame.end = frame.start + 4 - 1;
				frame.looping = false;
				frame.delay = 6;
			}
			break;
		default:
			break;
		}
		if (frame != null)
		{
			frame.offset = offset;
		}
		return frame;
	}

	/**
	 * Advances the actor by one frame and returns whether it is still active.
	 */
	public final boolean tick()
	{
		switch (kind)
		{
		// A score popup disappears after six ticks.
		case 7:
			if (++age >= 6)
			{
				frameCol = -1;
			}
			break;
		case 9:
			if (frameCol >= 0)
			{
				advanceFrame(direction);
				if (frameCol >= 0)
				{
					// The shot strikes every spawner it overlaps and sets hitFlag, but stays
					// active itself.
					for (int i = 0; i < 6; ++i)
					{
						if (collidesWith(GameScreen.active.spawners[i], 2))
						{
							GameScreen.active.spawners[i].collideWith(this);
							hitFlag = true;
						}
					}
				}
			}
			break;
		case 11:
			// Kind 11 first runs its pause timer, then falls through to the pickup code shared
			// with kinds 10 and 17.
			if (Settings.enhanced && pauseTimer > 0 && ++pauseTimer == 12)
			{
				pauseTimer = 0;
			}
			// falls through
		case 10:
		case 17:
			if (frameCol >= 0)
			{
				// On player contact the item applies its effect and deactivates; without contact
				// it expires after 96 ticks.
				if (collidesWith(GameScreen.active.player, 2))
				{
					switch (kind)
					{
					case 10:
					{
						int points = pointValues[frameCol];
						GameScreen.active.player.addPepper();
						GameScreen.active.addScore(points);
						GameScreen.active.popupSprite.placeSprite(points, posX, posY);
						break;
					}
					case 11:
						// Only column 1 starts the pause timer; every spawner is told of the
						// pickup, wherever it is.
						if (frameCol == 1)
						{
							pauseTimer = 1;
						}
						for (int i = 0; i < 6; ++i)
						{
							GameScreen.active.spawners[i].collideWith(this);
						}
						break;
					case 17:
						if (Settings.scripted)
						{
							GameScreen.active.onPatternHit(bonus, frameCol);
						}
						break;
					default:
						break;
					}
					frameCol = -1;
				}
				if (++age >= 96)
				{
					frameCol = -1;
				}
			}
			break;
		case 13:
			if (frameCol >= 0 && Settings.extended)
			{
				advanceFrame(direction);
				// Kind 13 can hurt only once its animation reaches column 3.
				if (frameCol >= 3)
				{
					if (collidesWith(GameScreen.active.player, 5))
					{
						GameScreen.active.player.collideWith(this);
					}
					for (int i = 0; i < 6; ++i)
					{
						if (collidesWith(GameScreen.active.spawners[i], 5))
						{
							GameScreen.active.spawners[i].collideWith(this);
						}
					}
				}
			}
			break;
		case 14:
		case 15:
			// When an animation ends, frameCol turns negative; state then steps up and the next
			// animation starts. In state 2, collisions are tested 128 units lower and posY is
			// restored afterwards. Entering state 3 adds 253, then 125 per tick. For example, from
			// posY 1000 it reaches 1378, 1503, 1628, 1753 and then 1878, which passes 1792 and
			// ends the drop.
			if (frameCol >= 0 && Settings.extended)
			{
				advanceFrame(direction);
				if (frameCol < 0)
				{
					++state;
					advanceFrame(direction);
					if (state == 3)
					{
						posY += 253;
					}
				}
				if (state == 3)
				{
					posY += 125;
					if (posY > 1792)
					{
						frameCol = -1;
						state = 0;
					}
				}
				if (state == 2)
				{
					posY += 128;
				}
				if (state == 2 || state == 3)
				{
					if (collidesWith(GameScreen.active.player, 2))
					{
						GameScreen.active.player.collideWith(this);
					}
					for (int i = 0; i < 6; ++i)
					{
						if (collidesWith(GameScreen.active.spawners[i], 2))
						{
							GameScreen.active.spawners[i].collideWith(this);
						}
					}
				}
				if (state == 2)
				{
					posY -= 128;
				}
			}
			break;
		case 16:
			if (frameCol >= 0 && Settings.extended)
			{
				// The age limit is checked before animating, so the monster expires at 96 ticks
				// whether or not it touched anyone.
				if (++age >= 96)
				{
					frameCol = -1;
					break;
				}
				advanceFrame(0);
				if (collidesWith(GameScreen.active.player, 2))
				{
					GameScreen.active.player.collideWith(this);
				}
			}
			break;
		case 18:
			if (Settings.extended)
			{
				// A lamp at rest in state 1 starts its cycle, state 2, at once.
				state = 2;
				advanceFrame(direction);
				// At the end of the cycle the lamp returns to column 0, ready to start again next
				// tick; it hurts only at column 3.
				if (frameCol < 0)
				{
					state = 1;
					frameCol = 0;
					frameTick = 0;
				}
				if (frameCol == 3)
				{
					if (collidesWith(GameScreen.active.player, 4))
					{
						GameScreen.active.player.collideWith(this);
					}
					for (int i = 0; i < 6; ++i)
					{
						if (collidesWith(GameScreen.active.spawners[i], 4))
						{
							GameScreen.active.spawners[i].collideWith(this);
						}
					}
				}
				break;
			}
			// Without extended settings the lamp is parked at column 0 in state 1.
			state = 1;
			frameCol = 0;
			frameTick = 0;
			break;
		default:
			break;
		}
		return frameCol >= 0;
	}

	/**
	 * Reuses the actor as a popup only when it is inactive or already a kind-7 score popup. Values
	 * 88888 and 99999 choose a string message shown as kind 8, with x choosing between two strings
	 * for 88888. Any other value shows the number itself at (x, y) as kind 7.
	 */
	public final void placeSprite(int value, int x, int y)
	{
		if (frameCol < 0 || kind == 7)
		{
			showText = true;
			switch (value)
			{
			case 88888:
			case 99999:
				text = value == 99999 ? Strings.strings[46] : x == 1 ? Strings.strings[71] : Strings.strings[70];
				posY = 896;
				// Centres the text: a width of 40 pixels gives (2816 - 840) / 2 = 988, which paint
				// turns into column 44, so the text spans 44 to 84 around the middle, 64.
				posX = (2816 - LevelRenderer.font.getStringWidth(text) * 21) / 2;
				kind = 8;
				break;
			default:
				kind = 7;
				showText = false;
				posY = y;
				posX = x;
				text = String.valueOf(value);
				break;
			}
			frameTick = 0;
			frameCol = 0;
			age = 0;
		}
	}

	/**
	 * Any collision deactivates the actor and reports false.
	 */
	public final boolean collideWith(Sprite other)
	{
		frameCol = -1;
		return false;
	}

	public final void paint(Graphics g)
	{
		switch (kind)
		{
		case 12:
			frameRow = 0;
			if (!GameScreen.hardMode)
			{
				paintLives(GameScreen.active.lives, g);
				paintLevel(GameScreen.active.levelIndex, g);
			}
			break;
		case 7:
		case 8:
			if (frameCol >= 0)
			{
				// World units become pixels at 12 per 256; for example, posX 512 gives 24 - 2 =
				// 22.
				int col = posX * 12 / 256 - 2;
				int row = posY * 12 / 256 + LevelRenderer.offsetY;
				int w = LevelRenderer.font.getStringWidth(text);
				// Kind 8 messages sit on a black box 5 pixels wider than the text, with the text
				// inset by 2 across and 3 down.
				if (showText)
				{
					g.setClip(0, 0, 128, 128);
					g.setColor(0, 0, 0);
					g.fillRect(col, row, w + 5, 12);
					col += 2;
					row += 3;
				}
				if (kind == 7)
				{
					g.setClip(0, 0, 128, 128);
					LevelRenderer.font.drawStringClipped(text, col, row, g);
				}
				else
				{
					// Kind 8 reveals one more character on each paint, starting with two.
					int n = text.length();
					++frameTick;
					int len = frameTick + 1;
					String substr = len > n ? text : text.substring(0, len);
					g.setClip(0, 0, 128, 128);
					LevelRenderer.font.drawStringClipped(substr, col, row, g);
				}
			}
			break;
		case 11:
			// While the pause timer runs, kind 11 draws the ring through pepperSprite instead of
			// its own frame; otherwise it falls through to the default draw.
			if (pauseTimer > 0 && Settings.enhanced)
			{
				GameScreen.active.pepperSprite.paintAround(g, pauseTimer, posX, posY);
				break;
			}
		default:
			drawFrame(g);
			break;
		case 14:
		case 15:
			drawFrame(g);
			// In state 2 a second copy at column 7 is drawn 128 units lower, plus 125 at column 6.
			// Column and position are then restored so that tick sees no change.
			if (state == 2)
			{
				int backupCol = frameCol;
				int backupY = posY;
				posY += 128;
				if (backupCol == 6)
				{
					posY += 125;
				}
				frameCol = 7;
				drawFrame(g);
				posY = backupY;
				frameCol = backupCol;
			}
			break;
		}
	}

	/**
	 * Draws the current image at eight compass points, each ring steps from (cx, cy). Diagonal
	 * steps of 176 are about 250 divided by the square root of two, so all eight points lie at the
	 * same distance. Points left of or above zero are skipped, the column alternates with the low
	 * bit of ring, and the saved fields are restored afterwards.
	 */
	public final void paintAround(Graphics g, int ring, int cx, int cy)
	{
		if (Settings.enhanced)
		{
			int[] dx = {250, 176, 0, -176, -250, -176, 0, 176};
			int[] dy = {0, 176, 250, 176, 0, -176, -250, -176};
			int backupCol = frameCol;
			int backupX = posX;
			int backupY = posY;
			frameCol = ring &1;
			for (int i = 0; i < 8; ++i)
			{
				posX = cx + ring * dx[i];
				posY = cy + ring * dy[i];
				if (posX >= 0 && posY >= 0)
				{
					drawFrame(g);
				}
			}
			posX = backupX;
			posY = backupY;
			frameCol = backupCol;
		}
	}

	/**
	 * Stacks one icon per life after the current one, upwards from pixel y 76, at most ten. For
	 * example, 3 lives draws icons at y 76 and 68.
	 */
	private void paintLives(int n, Graphics g)
	{
		frameCol = 0;
		posX = 2;
		posY = 76;
		int frameH = 8;
		int iconW = 8;
		for (int i = 0; i < n - 1 && i < 10; ++i)
		{
			g.setClip(posX, posY, iconW, frameH);
			g.drawImage(image, posX - frameCol * iconW, posY, Graphics.LEFT | Graphics.TOP);
			posY -= frameH;
		}
	}

	/**
	 * Shows levelIndex + 1 as tally icons upwards from y 76, using the largest of 10, 5 or 1 each
	 * time (columns 3, 2 and 1), at most ten icons. For example, index 6 gives 7 = 5 + 1 + 1,
	 * drawn as three icons.
	 */
	public final void paintLevel(int level, Graphics g)
	{
		posX = 118;
		posY = 76;
		int iconW = 8;
		int frameH = 8;
		int idx = 0;
		int remaining = level + 1;
		while (remaining > 0 && idx < 10)
		{
			int denom = 1;
			frameCol = 1;
			if (remaining / 10 > 0)
			{
				denom = 10;
				frameCol = 3;
			}
			else if (remaining / 5 > 0)
			{
				denom = 5;
				frameCol = 2;
			}
			g.setClip(posX, posY, iconW, frameH);
			g.drawImage(image, posX - frameCol * iconW, posY, Graphics.LEFT | Graphics.TOP);
			posY -= frameH;
			remaining -= denom;
			++idx;
		}
	}

	/**
	 * Sets the word row used by spawn and getAnimation for kind 17.
	 */
	public final void setBonus(int state)
	{
		bonus = state;
	}
}
