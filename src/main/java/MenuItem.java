/*
 * Holds one menu row: a plain label, a list of choices or an integer slider. Items are built only
 * through the three static factories, since the constructor is private. The stepping methods move
 * a choice index or slider value with wrap-around and raise version on each call. paint draws the
 * label at the left of the current clip and the choice or value at the right or centered, with
 * arrow images taken from MenuManager, so the caller must set the clip to the row's area first.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Object
{
	public static final MenuItem createLabel( final String label, final int code )
	{
		final MenuItem item = new MenuItem();
		item.type = LABEL;
		item.label = label;
		item.code = code;

		return item;
	}


	/**
	 * Precondition: choices is non-empty and index lies in 0..choices.length-1, because paint
	 * reads choices[index] directly; align 0 puts the choice at the right edge and any other value
	 * centers it.
	 */
	public static final MenuItem createChoice( String label, int code, String[] choices, int index, int align )
	{
		final MenuItem item = new MenuItem();

		item.type = CHOICE;
		item.label = label;
		item.code = code;
		item.choices = choices;
		item.index = index;
		item.align = align;

		return item;
	}


	/**
	 * value is stored as given, without clamping to min..max; only a looping slider draws arrows
	 * and moves when stepped.
	 */
	public static final MenuItem createSlider( String label, int code, int min, int max, int value, boolean loop )
	{
		final MenuItem item = new MenuItem();

		item.type = SLIDER;
		item.label = label;
		item.code = code;
		item.value = value;
		item.min = min;
		item.max = max;
		item.loop = loop;

		return item;
	}


	/**
	 * A label ignores stepping; a choice or slider moves one step back, wrapping at the ends.
	 */
	public final void stepBack()
	{
		switch ( type )
		{
			case MenuItem.CHOICE:
				previousChoice();
				break;

			case MenuItem.SLIDER:
				previousValue();
				break;
		}
	}


	public final void stepForward()
	{
		switch ( type )
		{
			case MenuItem.CHOICE:
				nextChoice();
				break;

			case MenuItem.SLIDER:
				nextValue();
				break;
		}
	}


	/**
	 * Same dispatch as stepForward: a choice or slider moves one step forward, and a label does
	 * nothing.
	 */
	public final void advance()
	{
		switch ( type )
		{
			case MenuItem.CHOICE:
				nextChoice();
				break;

			case MenuItem.SLIDER:
				nextValue();
				break;
		}
	}


	/**
	 * Past the last entry it wraps to 0, so with three choices index 2 becomes 0.
	 */
	public final void nextChoice()
	{
		++index;
		if ( index >= choices.length )
			index = 0;

		// version starts at 1 and rises on every call, whether or not anything else changed.
		version++;
	}


	public final void previousChoice()
	{
		--index;
		if ( index < 0 )
			index = choices.length - 1;

		version++;
	}


	/**
	 * Only a looping slider moves; with loop false, value stays put but version still rises.
	 * Example: min 0, max 10, value 10 steps to 0.
	 */
	public final void nextValue()
	{
		if ( loop )
		{
			++value;
			if ( value > max )
				value = min;
		}

		version++;
	}


	/**
	 * Mirrors nextValue: going below min wraps to max, so with min 1 and max 5, value 1 steps to
	 * 5.
	 */
	public final void previousValue()
	{
		if ( loop )
		{
			--value;
			if ( value < min )
				value = max;
		}

		version++;
	}


	/**
	 * The clip is saved first because each arrow draw narrows it to one arrow cell and must
	 * restore the row's clip afterwards; the label is drawn at the clip's left edge and centered
	 * vertically by the font.
	 */
	public final void paint( Graphics g, boolean selected, BitmapFont font )
	{
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		// draw label
		font.drawStringClipped( label, g.getClipX(),
								font.centerY( g.getClipY(), g.getClipHeight() ), g );

		switch ( type )
		{
			case CHOICE:
			{
				final String choice = choices[ index ];
				final int choiceW = font.getStringWidth( choice );
				int arrowLX;
				int stringX;
				int arrowRX;

				// align choice
				if ( align == 0 ) // right
				{
					final int startX = g.getClipX() + g.getClipWidth();
					// The arrow cell is arrowWidth wide; the left arrow sits two cell widths
					// less four pixels before the text, the right one a full cell inside the right
					// edge.
					arrowLX = startX - choiceW - ( ( ( MenuManager.arrowWidth - 2 ) * 2 ) );
					// Example with clip x 0, width 100, arrowWidth 7 and a 20-pixel choice: startX
					// is 100, the left arrow sits at 70, the text at 75 and the right arrow at 93.
					stringX = startX - ( MenuManager.arrowWidth - 2 ) - choiceW;
					arrowRX = startX - MenuManager.arrowWidth;
				}
				else
				{
					// Centers the text in the clip: width 100 and a 20-pixel choice give startX
					// 40, the left arrow at 35 and the right arrow at 60, just after the text.
					final int startX = g.getClipX() + ( ( g.getClipWidth() - choiceW ) / 2 );

					arrowLX = startX - ( MenuManager.arrowWidth - 2 );
					stringX = startX;
					arrowRX = startX + choiceW;
				}

				// left arrow
				int arrowY = g.getClipY() + ( ( g.getClipHeight() - MenuManager.arrowHeight ) / 2 ) - 1;
				// Clipping to one cell shows only one frame of arrowImage; the left arrow uses
				// frame 0 and the right arrow shifts the image one cell left to reveal frame 1.
				g.setClip( arrowLX, arrowY, MenuManager.arrowWidth, MenuManager.arrowHeight );
				g.drawImage( MenuManager.arrowImage, arrowLX - ( MenuManager.arrowWidth * 0 ), arrowY, Graphics.TOP | Graphics.LEFT );
				// Restores the full row clip so the choice string is not cut to the arrow cell.
				g.setClip( clipX, clipY, clipW, clipH );

				// choice string
				font.drawStringClipped( choice, stringX,
										font.centerY( g.getClipY(), g.getClipHeight() ),
										g );

				// right arrow
				arrowY = g.getClipY() + ( ( g.getClipHeight() - MenuManager.arrowHeight ) / 2 ) - 1;
				g.setClip( arrowRX, arrowY, MenuManager.arrowWidth, MenuManager.arrowHeight );
				g.drawImage( MenuManager.arrowImage, arrowRX - ( MenuManager.arrowWidth * 1 ), arrowY, Graphics.TOP | Graphics.LEFT );
				g.setClip( clipX, clipY, clipW, clipH );
			}
			break;

			case SLIDER:
			{
				final String valueStr = String.valueOf( value );
				final int x = g.getClipX() + g.getClipWidth();
				final int valueW = font.getStringWidth( valueStr );
				// Slider text is right-aligned; when looping it shifts left by arrowWidth - 2 to
				// leave room for the right arrow, matching the right-aligned choice layout.
				int stringX = x - valueW;
				int arrowY;

				// left arrow
				if ( loop )
				{
					// Same spacing as a right-aligned choice: two cells less four pixels left of
					// the value.
					final int arrowX = x - valueW - ( ( ( MenuManager.arrowWidth - 2 ) * 2 ) );
					arrowY = g.getClipY() + ( ( g.getClipHeight() - MenuManager.arrowHeight ) / 2 ) - 1;
					g.setClip( arrowX, arrowY, MenuManager.arrowWidth, MenuManager.arrowHeight );
					g.drawImage( MenuManager.arrowImage, arrowX - ( MenuManager.arrowWidth * 0 ), arrowY, Graphics.TOP | Graphics.LEFT );
					g.setClip( clipX, clipY, clipW, clipH );

					stringX -= MenuManager.arrowWidth - 2;
				}

				// value string
				font.drawStringClipped( valueStr, stringX, font.centerY( g.getClipY(), g.getClipHeight() ), g );

				// right arrow
				if ( loop )
				{
					final int arrowX = x - MenuManager.arrowWidth;
					arrowY = g.getClipY() + ( ( g.getClipHeight() - MenuManager.arrowHeight ) / 2 ) - 1;
					g.setClip( arrowX, arrowY, MenuManager.arrowWidth, MenuManager.arrowHeight );
					g.drawImage( MenuManager.arrowImage, arrowX - ( MenuManager.arrowWidth * 1 ), arrowY, Graphics.TOP | Graphics.LEFT );
					g.setClip( clipX, clipY, clipW, clipH );
				}
			}
			break;
		}
	}


						  /**
						   * Private, so every item comes from a factory that sets type together
						   * with its fields.
						   */
						  private MenuItem() {}

	public static final int LABEL  = 0;

	public static final int CHOICE = 1;

	public static final int SLIDER = 2;

	public String label;

	public int code;

	/**
	 * Starts at 1 and rises by one on every step call.
	 */
	public int version = 1;

	/**
	 * One of LABEL, CHOICE or SLIDER; both stepping and paint switch on it.
	 */
	public int type;

	// SLIDER
	public int value;

	public int min;

	public int max;

	/**
	 * When false, the slider neither moves nor shows arrows.
	 */
	public boolean loop;

	// CHOICE
	public String[] choices;

	public int index;

	/**
	 * 0 right-aligns the choice; any other value centers it.
	 */
	public int align;
}
