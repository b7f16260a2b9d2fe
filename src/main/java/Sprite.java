/*
 * An abstract sprite with a fixed-point map position, 256 units per tile. It draws one cell of a
 * sprite sheet chosen by frameCol and frameRow. Subclasses supply the per-direction Frame. move
 * steps the position and calls advanceFrame, which walks that Frame. collidesWith tests proximity
 * in several box shapes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Animated, positioned and sized drawable rectangle.
public abstract class Sprite {

	public int posX=-1,posY=-1; // Map position in fixed-point units, 256 per tile
	public Image image=null;
	// Frame column and row in the sprite sheet.
	public int  frameCol=0,frameRow=0;
	/**
	 * Frame cell size in pixels, also the step between cells in the sheet.
	 */
	private int width=12,height=12;
	public boolean moved=false;
	public int frameTick;
	public int defaultDirection=0;
	public int direction=2;
	public int speed=10;
	public int kind,state;
	
	public Sprite() { }
	
	public Sprite(String url,int width,int height) {
		image = ImageCache.instance.getImage(url);
		this.width=width; this.height=height;
	}
	
	public final void setImage(String url) {
		image = ImageCache.instance.getImage(url);
	}
	
	public final void setPosition(int x,int y) {
		posX=x; posY=y;
	}
	
	public final void setSize(int width,int height) {
		this.width=width; this.height=height;
	}
	
	public abstract void paint(Graphics g);
	
	public final void drawFrame(Graphics g) {
      // 256 units map to 12 px: posX 512 gives 24 - 2 = 22. frameCol -1, set when a non-looping
      // animation ends, hides the sprite.
      int x = (posX * 12 >> 8) - 2;
      int y = (posY * 12 >> 8) + LevelRenderer.offsetY;
      if (frameCol < 0 || width <= 0 || height <= 0 || image == null)
        return;
      g.setClip(x, y, width, height);
      g.drawImage(image, x - frameCol * width, y - frameRow * height, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Mode 2 collides when both axis distances are under 128 units, half a tile: dx 100 and dy -50
	 * collide. Modes 3 to 5 use lopsided windows, with dx allowed up to 212, 543 or 123 units when
	 * this sprite is left of other. A hidden sprite never collides.
	 */
	public final boolean collidesWith(Sprite other,int manh) {
	  if (frameCol < 0 || other.frameCol < 0)
	    return false;
	  int w = 0;
	  switch (manh) {
	  case 2:
	    w = 128;
	    break;
	  case 3:
	    if ((posX >= other.posX && posX - other.posX < 128) || (posX < other.posX && other.posX - posX < 213)) {
        if (posY + 85 < other.posY + 256 && other.posY + 256 - (posY + 85) < 128)
          return true; 
	    }
      return false;
	  case 4:
	    if (other.posY + 128 - (posY + 420) < 0)
	      if ((posX >= other.posX && posX - other.posX < 128) || (posX < other.posX && other.posX - posX < 544))
	        return true;
	    return false;
	  case 5:
	    if (posY - other.posY < 128)
	      if ((posX >= other.posX && posX - other.posX < 128) || (posX < other.posX && other.posX - posX < 124))
          return true;
	    return false;
	  }
    // Square test; any other mode leaves w at 0 and never collides.
    if ((posX >= other.posX && posX - other.posX < w) || (posX < other.posX && other.posX - posX < w)) {
      if ((posY >= other.posY && posY - other.posY < w) || (posY < other.posY && other.posY - posY < w))
        return true;
      return false;
    }
    return false;
	}
	
	// Position offset by half a tile.
	public final int getScreenX() { return posX + 128; }
	public int getScreenY() { return posY + 128; }

	public final int dirToIndex(int direction) {
		int index=
			direction==1 ? 3 :
			direction==2 ? 2 : 
			direction==4 ? 1 : 0;
		return index;
	}
	
  /**
   * Moves by the smaller of speed and remaining along the first set bit, tested as 8, 4, 2, 1:
   * speed 10 with 4 remaining moves 4 and returns 0.
   */
  public final int move(int direction,int remaining,int speed) {
    // Move by at most speed along the first matching direction bit.
    int step = (speed < remaining) ? speed : remaining;
    if ((direction & 8) != 0) {
      posY += step;
      remaining -= step;
    } else if ((direction & 4) != 0) {
      posY -= step;
      remaining -= step;
    } else if ((direction & 2) != 0) {
      posX += step;
      remaining -= step;
    } else if ((direction & 1) != 0) {
      posX -= step;
      remaining -= step;
    }
    advanceFrame(direction);
    moved = true;
    return remaining;
  }
  
	/**
	 * Rounds to the nearest tile: 383 gives 1, 384 gives 2.
	 */
	public final int getTileX() { return (posX + 128) / 256; }
	public final int getTileY() { return (posY + 128) / 256; }
	
	// Advance one grapics tick in the animation, start it later again if needed.
	public final int advanceFrame(int direction) {
		// After a restart, a frame shows for delay + 1 calls: with delay 2, ticks go 1, 2, then
		// the frame advances. Returns the Frame's nextState only when a non-looping animation
		// ends, otherwise -1.
		int nextState=-1;
		if (direction == 0)
		  direction = defaultDirection;
		int index = dirToIndex(direction);
		int frameNew = frameCol;
		Frame frame = getAnimation(index);
    if (frame != null) {
      // Leaving the frame range or changing row restarts the animation at start.
      if (frameNew < frame.start || frameNew > frame.end || frameRow != frame.offset) {
        frameNew = frame.start;
        frameTick = 0;
      } else if (frameTick < frame.delay) {
        frameTick++;
      } else {
        frameTick = 0;
        frameNew++;
        if (frameNew > frame.end) {
          if (frame.looping) {
            frameNew = frame.start;
          } else {
            frameNew = -1;
            nextState = frame.nextState;
          }
        }
      }
      frameRow = frame.offset;
      frameCol = frameNew;
    }
		return nextState;
	}

  public final int getRowIndex() {
    return  (posY + 256 - (128 + 107)) / 256 + 1;
  }

	public abstract Frame getAnimation(int direction);
}
