import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Indexed list of sprites drawn in order over an optional background.
public final class SpriteLayer {

	public Image background=null;
	private Sprite [] sprites=null;
	
	// Set bigger array and optionally migrate the old content there.
	public final void resizeSprites(int newTotal,boolean intact) {
		if (sprites==null) intact=false;
		Sprite[] newSprites=new Sprite[newTotal];
		if (intact) for (int i=0,length=sprites.length;i<length;i++)
			newSprites[i]=sprites[i];
		sprites=newSprites;
	}
	
	// Install sprite at the given position in the array.
	public final void setSprite(Sprite sprite,int index) {
		// Grows the array to exactly index+1, keeping the existing sprites. A negative index
		// throws.
		if (sprites==null || index>=sprites.length) resizeSprites(index+1,true);
		sprites[index]=sprite;
	}
	
	// Draw the sprites and background with clipping.
	public final void paint(Graphics scr) {
	  if (scr != null) {
	    // Background first, then sprites in index order, so higher indices paint over lower ones.
	    // Null slots are skipped.
	    scr.setClip(0, 0, 128, 128);
	    if (background != null)
	      scr.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
	    if (sprites != null) {
	      for (int i = 0; i < sprites.length; i++)
	        if (sprites[i] != null)
	          sprites[i].paint(scr);
	    }
	  }
	}

}
