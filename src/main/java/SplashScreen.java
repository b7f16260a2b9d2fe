/*
 * Plays the startup sequence frame by frame from render, where each call adds 80 to elapsed and
 * advances phase. A publisher logo fades in and out on white, skipped when logos are off, then a
 * game logo on black, then a title with a blinking overlay while a thread loads fonts. Once fonts
 * exist it pushes a language menu; onEvent stores the choice, loads its strings and sets loadStep
 * to 2, after which render keeps the prompt and reset hands over to the message queue. handleKey
 * is the entry point, and launch sets ready and started.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen implements UiListener, Runnable 
{
	/**
	 * Left empty; the splash sequence does nothing on these callbacks.
	 */
	public final void onKey(short menuId) {}
	public final void onTick() {}
	public final void handleKey(int keyCode) {}
	public final void onBack() {}

	/**
	 * Returns the index of the language with that code, or -1; codes sit at even string entries
	 * from 86, names at the following odd ones.
	 */
	private int indexOfLanguage(String code)
	{
		// i counts from 5 down to 0, so six languages are checked; a null code never matches and
		// gives -1.
		int i = 6;
		while (i-- > 0)
		{
            if (Strings.strings[86 + (i * 2)].equals(code))
            	return i;
		}
		
		return -1;
	}
	
	public final void showLanguageMenu()
	{
		// A language already chosen skips detection; otherwise the order is the language property,
		// then the Force-Locale rule, then the device locale, then index 0.
		if (tBurgerTimeMidlet.selectedLanguage < 0)
		{
			// check for 'language' property
			String language = tBurgerTimeMidlet.instance.getAppProperty("language");
			
			if (language == null)
			{
				// check for 'force menu'
				final String forceMarker = tBurgerTimeMidlet.instance.getAppProperty("Force-Locale");
				int index = -1;
				
				if (forceMarker != null)
				{
					// For a value like auto-fr, the first two letters of the device locale are
					// tried first, then the code after the five-character prefix, here fr.
					if (forceMarker.startsWith("auto-"))
					{
						// check operating locale first
						language = System.getProperty("microedition.locale");
						
						if (language != null)
							index = indexOfLanguage(language.substring(0, 2));
						
						if (index < 0)
						{
							// check auto language
							language = forceMarker.substring(5);
							index = indexOfLanguage(language);
						}
					}
					else if (forceMarker.equals("menu"))
						index = 0;
				}
				
				// Also reached when Force-Locale is absent or is neither an auto- value nor menu.
				if (index < 0)
				{
					// last resort: use the operating locale
					language = System.getProperty("microedition.locale");
					
					if (language != null)
						language = language.substring(0, 2);
					
					index = indexOfLanguage(language);
				}

				tBurgerTimeMidlet.selectedLanguage = index;
			}
			else
			{
				tBurgerTimeMidlet.selectedLanguage = indexOfLanguage(language);
			}
			
			// nothing else to try
			if (tBurgerTimeMidlet.selectedLanguage < 0)
				tBurgerTimeMidlet.selectedLanguage = 0;
		}
		
		MenuManager.allocateMenus( 1 );
		
        busy = true;

		final int count = 6;
        // Each label uses the odd entry after a code, its name, and its index as code, which
        // onEvent later stores as the selected language.
        final MenuItem[] languageMenu = new MenuItem[count];
		for (int i = 0; i < count; ++i)
            languageMenu[i] = MenuItem.createLabel(Strings.strings[86 + (i * 2) + 1 ], i);

        MenuManager.needsRedraw = true;
        MenuManager.menuListener = this;
		// Event id 15 is the value onEvent switches on for this menu.
		MenuManager.pushMenu(Strings.strings[14], (short)15, languageMenu, true);
		// preselect the current language
		MenuManager.menuSelections[MenuManager.depth - 1] &= ~0xffff;
		MenuManager.menuSelections[MenuManager.depth - 1] |= tBurgerTimeMidlet.selectedLanguage;
        MenuManager.clearCommands();
		MenuManager.pushCommands(Strings.strings[35], null);
	}
	
	private void buildFades(int color, int width)
	{
		fadeFrames = new int[8][];
		
		for ( int i = 8; i-- > 0; )
		{
			// Each frame is a width-by-16 strip of one ARGB color, drawn eight times by drawFade
			// to cover 128 rows.
			final int[] data = new int[width * 16];

			// Alpha rises with i: frame 0 gets 255*1/9 = 28 and frame 7 gets 255*8/9 = 226, so no
			// frame is fully opaque.
			final int alpha = 255 * ( i + 1 ) / 9;

			int j = data.length;

			while ( j-- > 0 )
            {
                
				data[ j ] = ( alpha << 24 ) | ( 0xffffff & color );
                
            }

            
			fadeFrames[ i ] = data;
            
		}
		
	}

	
	private void drawFade(Graphics g, int index) 
	{
		final int[] data = fadeFrames[index];		

		for ( int y = 0; y < 128; y += 16 )
            
		{
            
			// A scan length of 128 fits strips built with width 128, and alpha processing blends
			// the color over what is already drawn.
			g.drawRGB( data, 0, 128, 0, y, 128, 16, true );
            
		}
		
	}

	
	public final void showPrompt(int language)
	{
        // Reads the entry at 86 + 2 * language, the code slot that indexOfLanguage compares
        // against.
        String skipPrompt = Strings.strings[86 + (language * 2)];
        
        tBurgerTimeMidlet.instance.menu = new MessageBox(
				tBurgerTimeMidlet.instance,
				-6,
				-7,
				-5,
				2, 1,
				4, 1, skipPrompt);
	}
	
	
	public final void run()
	{
		// Runs on the thread started in phase 11; phase 9 keeps showing the title until
		// BitmapFont.helpFont is set.
		BitmapFont.loadFonts();
	}
	
	
	public final void render( Graphics g )
	{
		if ( !ready || !started ) 
		{
			// Until handleKey and launch finish, the screen is filled white when logos are on and
			// black otherwise, matching the phase that follows.
			g.setColor(tBurgerTimeMidlet.logoEnabled ? 0xffffff : 0);
			g.fillRect(0, 0, 128, 128);
			return;	
		}
		
		// Each render counts as 80 units, so the waits for more than 3000 below end after 38
		// renders (38 * 80 = 3040).
		elapsed += 80;
		
		// skip publisher screen?
		if (!tBurgerTimeMidlet.logoEnabled && phase == 1)
		{
			phase = 5;
		}
		
		if ( phase == 1 )
		{
			g.setColor(0xffffff );
			g.fillRect(0, 0, 128, 128);
			phase = 2;
			frame = 0;
		} 
		else if ( phase == 2 )
		{
			if ( frame == 0 ) buildFades( 0xffffff, 128 );
			g.setColor(0xffffff);
			g.fillRect(0, 0, 128, 128);
			g.drawImage( publisherLogo,
					( 128 - publisherLogo.getWidth() ) / 2,
						  64 - ( publisherLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );
			// Drawing frame 7 first and frame 0 last lowers the white overlay's alpha, fading the
			// logo in.
			drawFade( g, 7 - frame );
			if ( ++frame == 8 )
			{
				phase = 3;
				elapsed = 0;
			}
		}
		else if ( phase == 3 )
		{
			g.setColor( 0xffffffff );
			g.fillRect( 0, 0, 128, 128 );
            
			g.drawImage( publisherLogo,
					( 128 - publisherLogo.getWidth() ) / 2,
						  64 - ( publisherLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );			
			// elapsed was zeroed when phase 2 ended, so the logo is held for 38 renders.
			if ( elapsed > 3000 )
			{
				// Black frames drawn from 0 upward in phase 4 darken the logo; phase 5 then fills
				// the screen black.
				buildFades( 0, 128 );
				phase = 4;
				frame = 0;
			}
		}
		else if ( phase == 4 )
		{
			g.setColor(0xffffff );
			g.fillRect(0, 0, 128, 128);
			g.drawImage( publisherLogo,
					( 128 - publisherLogo.getWidth() ) / 2,
						  64 - ( publisherLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );
			drawFade( g, frame );
			if ( ++frame == 8 )
			{
	    		phase = 5;	    		
			}
		}
		
		else if ( phase == 5 )
		{
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
			phase = 6;
			frame = 0;
		}
		else if ( phase == 6 )
		{
			// buildFades runs once per fade, on frame 0 only.
			if ( frame == 0 ) buildFades( 0, 128 );
			g.setColor(0xff000000);
			g.fillRect(0, 0, 128, 128);
			g.drawImage( gameLogo,
					( 128 - gameLogo.getWidth() ) / 2,
						  64 - ( gameLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );

			drawFade( g, 7 - frame );
			if ( ++frame == 8 )
			{
				phase = 7;
				elapsed = 0;
				fadeFrames = null;
			}
			
		}
		else if ( phase == 7 )
		{
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
			g.drawImage( gameLogo,
					( 128 - gameLogo.getWidth() ) / 2,
						  64 - ( gameLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );

			if ( elapsed > 3000 )
			{
				frame = 0;				
				phase = 8;
				buildFades( 0, 128 );
			}
		}
		else if ( phase == 8 )
		{
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
			g.drawImage( gameLogo,
					( 128 - gameLogo.getWidth() ) / 2,
						  64 - ( gameLogo.getHeight() / 2 ), Graphics.TOP | Graphics.LEFT );
			drawFade( g, frame );
			if ( ++frame == 8 )
			{
				// Phase 11 comes next, before 9; it waits until elapsed exceeds 80, which is the
				// second render, and then starts font loading.
				phase = 11;
				fadeFrames = null;
				elapsed = 0;
			}
		}
		else if ( phase == 11 )
		{
			g.setColor(0);
			g.fillRect(0, 0, 128, 128);
			if ( elapsed > 80 )
			{
				(new Thread(this)).start();
				elapsed = 0;
				phase = 9;
			}
			
		}
		else if ( phase == 9 )
		{
			if ( titleImage == null )
			{
				titleImage = ImageCache.instance.getImage( "title" );
				titleOverlay = ImageCache.instance.getImage( "title2" );
			}
			g.drawImage( titleImage, 0, 0, Graphics.TOP | Graphics.LEFT );
			g.setColor(0);
			g.fillRect( 0, 112, 128, 16);
			// The overlay shows during the second half of each 1000-unit cycle, which makes it
			// blink.
			if ( elapsed % 1000 > 500 ) g.drawImage( titleOverlay, 91, 14, Graphics.TOP | Graphics.RIGHT );
			if ( elapsed > 3000 )
			{				
				// Phase 9 ends only once 3000 units have passed and the font thread has set
				// helpFont; until then the title stays.
				if ( BitmapFont.helpFont != null )
				{
					MenuManager.menuFont = BitmapFont.menuFont;
					MenuManager.titleFont = BitmapFont.menuFont;
					Backdrop.font = BitmapFont.helpFont;
					LevelRenderer.loadFont();
					MenuManager.smallFont = BitmapFont.helpFont;
					// Phase 10 matches no branch above, so later renders fall through to the
					// loadStep checks.
					phase = 10;
					showOverlay = true;
				}
			}
		}
		else if (loadStep < 2)
		{
			// loadStep 0 opens the menu once; at 1, render only tiles the background while the
			// menu waits for onEvent.
			if (loadStep == 0)
			{
				loadStep = 1;
				showLanguageMenu();
			}
		
			MenuManager.tileRow(g, MenuManager.backgroundImage);
		}
		else
		{
			// Keeps the prompt of the language just chosen
			if (tBurgerTimeMidlet.instance.menu == null)
			{
				showPrompt(0);
			}
			reset();
		}
	}
	
	public final void onEvent(short eventId, MenuItem item, int listIndex)
    {
		final int dataCode = item.code;
		
		switch (eventId)
		{
		// language menu
		case 15:
			// -5 is the list index treated as accept; any other value leaves the menu open.
			if (listIndex == -5) // accept
			{
				// persist choice
				tBurgerTimeMidlet.selectedLanguage = dataCode;
				tBurgerTimeMidlet.instance.setSelectedLanguage(tBurgerTimeMidlet.selectedLanguage);
				// Creating the prompt here means render's later showPrompt(0) is skipped, because
				// menu is no longer null.
				showPrompt(dataCode);
				// load string table
				Strings.loadLanguage(dataCode);				
				// show game
				loadStep = 2;
				busy = false;
				MenuManager.popAllMenus();
			}
			break;
		}
    }
	
	
	public final void onPointer( int type, int presses )
	{
		// Only type 8 is handled: one press turns music on, and any other count turns it off and
		// clears the pending reset.
		if ( type == 8 ) 
		{	
			// Accept music choice and continue to load game
			if ( presses == 1 ) 
			{
				MusicPlayer.instance.enabled = true;
			}
			else 
			{
				MusicPlayer.instance.enabled = false;
				GameScreen.resetPending = false;
			}
			int[] lastRun = tBurgerTimeMidlet.instance.loadScores();
			// resetPending becomes true only with music on and entry 21 equal to 1, and otherwise
			// keeps its value; entry 21 is then stored as 0 when pending and -1 otherwise,
			// together with entry 22.
			if ( MusicPlayer.instance.enabled && lastRun[21] == 1 ) GameScreen.resetPending = true;
			lastRun[21] = GameScreen.resetPending ? 0 : -1;
			tBurgerTimeMidlet.instance.setLastResult(lastRun[21], lastRun[22]);
			// Prevent an existing prompt from being replaced
			if (tBurgerTimeMidlet.instance.menu == null)
			{
				showPrompt(0);
			}
			reset();
		}
		
	}
	
	public final void reset()
	{
		// Frees the logos, the publisher one only when it was loaded, before queuing the next
		// handler.
		ImageCache.instance.evict( "gmode" );
		if (tBurgerTimeMidlet.logoEnabled) ImageCache.instance.evict( "namco" );
		gameLogo = publisherLogo = null; 
		Runtime.getRuntime().gc();
		MenuManager.clearCommands();
		// MessageQueue.show enqueues the AudioManager with id 1, and on an empty queue offers it
		// the key at once; flush then pops the head and offers the key to each following handler
		// while they decline.
		MessageQueue.instance.show( 1, new AudioManager() );
		MessageQueue.instance.flush();		
	}

	public final void onCommand( Command cmd ) {}

	public final boolean handleKey( Canvas canvas, int id )
	{
		// ready set to false keeps render on its blank fill until launch runs.
		try {
			ready = false;
			display = (GameCanvas) canvas;
			gameLogo = ImageCache.instance.getImage( "gmode" );
			if (tBurgerTimeMidlet.logoEnabled) publisherLogo = ImageCache.instance.getImage( "namco" );
			MenuManager.smallFont = BitmapFont.helpFont;
			MenuManager.titleColor = 0xffffff;
			MenuManager.resultListener = this;	
			display.setScreen( this );
			launch();
		} catch ( Exception e ) { started = true; ready = true; }
		// Returning true tells MessageQueue.tryDismiss the key was taken, which keeps this node at
		// the head and restarts the queue timer.
		return true;
	}
	public final void launch()
	{
		try {
			// ready is set before Settings.load and started after it, so render stays blank until
			// settings have loaded.
			ready = true;
			Settings.load( GameCanvas.instance );
			started = true;
			display.repaint();
		} catch ( Exception e ) { started = true; ready = true; }
	}
	
	public final boolean flushRepaint()
	{
		// serviceRepaints waits for the pending paint to finish before returning.
		GameCanvas.instance.repaint();
		GameCanvas.instance.serviceRepaints();		
		return false;
	}

	/**
	 * 0 before the language menu, 1 while it is shown, and 2 once a choice is accepted.
	 */
	public int loadStep = 0;
	
	/**
	 * Runs 1 to 8 for the logos, then 11, 9 and 10, as render advances it.
	 */
	public int phase = 1;
	
	public int elapsed;
	
	private boolean started = false;

	public boolean ready;
	
	public Image gameLogo;
	
	public Image publisherLogo;
	
	private Image titleImage;
	
	private Image titleOverlay;
	
	/**
	 * Fade step from 0 to 8 within the current phase.
	 */
	public int frame;
	
	/**
	 * Eight fade strips, or null when phase 6 or 8 has released them.
	 */
	private int[][] fadeFrames;
}
