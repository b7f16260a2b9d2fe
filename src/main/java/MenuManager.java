/*
 * Keeps a yes/no dialog, a stack of menus and a two-label soft-key bar on static state. The bar's
 * labels come from parallel command stacks: a dialog and the first menu each push a command pair,
 * and closing them pops it. handleSoftKey turns key codes into the top Command for
 * commandListener. onCommand turns a command into a dialog result or a menu action, and handleKey
 * moves the menu selection. paintAll draws the open dialog, or else the top menu, then the bar.
 * allocateMenus must run before any menu is pushed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu and dialog handling with a soft-key command bar.
public final class MenuManager implements CommandListener {

	public static MenuManager INSTANCE = new MenuManager();
	// Passed to the result listener together with the dialog result.
	public static int resultIndex;
	// -1 while a dialog is open, 1 for OK, 0 for cancel, -2 when closed without an answer.
	public static int result;
	// Tiles forming the dialog box.
	public static Image tileImage;
	// Image tiled along the top of the screen behind the dialog.
	public static Image backgroundImage;
	// Fonts for the command bar labels and the dialog text.
	public static BitmapFont font,smallFont;
	public static Vector wrappedLines;
	/**
	 * Height returned by wrapText for the dialog text; paintDialog sizes and centres the box from
	 * it.
	 */
	private static int textHeight;
	// Does the fire key (-5) also act as the left soft key?
	public static boolean swapSoftKeys=false;
	
	/**
	 * Receives the top left or right Command from handleSoftKey; while null, handleSoftKey returns
	 * false for every key.
	 */
	public static UiListener commandListener=null;
	
	/**
	 * Parallel stacks that pushCommands and popCommands change together, so their sizes stay equal
	 * and the top pair holds the labels the bar shows.
	 */
	private static Vector leftCommands=new Vector();
	private static Vector rightCommands=new Vector();
	
	// Draw the background row behind the dialog?
	private static boolean showBackground=false;
	public static int titleColor;
  
	/**
	 * Called by notifyResult with resultIndex and a result of 1 or 0; cancelDialog closes a dialog
	 * without calling it.
	 */
	public static UiListener resultListener;
	/**
	 * Box geometry computed during a full redraw in paintMenu and reused by paintMenuItem when
	 * single lines are repainted later.
	 */
	public static int menuWidth;
	public static int menuHeight;
	public static int menuX;
	public static int menuY;
	
	// Was an extra command pair pushed for a menu of type 4?
	private static boolean pendingPop=false;
	
	/**
	 * Null labels become empty strings, and handleSoftKey skips commands with empty labels, so
	 * null disables that key while both stacks stay the same size.
	 */
	public final static void pushCommands(String someLabel,String otherLabel) {
		peekCommands();
		if (someLabel == null) someLabel = "";
		if (otherLabel == null) otherLabel = "";
		Command newLeft =new Command(someLabel,Command.OK,1);
		Command newRight=new Command(otherLabel,Command.CANCEL,1);
		
		leftCommands.addElement(newLeft );
		rightCommands.addElement(newRight);
	}
	
	public final static void popCommands() {
		peekCommands();
		if (leftCommands.size()>0){
			leftCommands.removeElementAt(leftCommands.size()-1); rightCommands.removeElementAt(rightCommands.size()-1);
		}
		if (leftCommands.size()>0) {
			leftCommands.elementAt(leftCommands.size()-1);
		}
		if (rightCommands.size()>0) rightCommands.elementAt(rightCommands.size()-1);
	}
	
	public final static void clearCommands() {
		while (leftCommands.size()>0 || rightCommands.size()>0)
			popCommands();
	}
	
	private static void peekCommands() {
		if (leftCommands.size()>0) {
			leftCommands .elementAt(leftCommands .size()-1);
			rightCommands.elementAt(rightCommands.size()-1);
		}
	}
	
	/**
	 * Clears the bar in black from one pixel above getBarTop to the bottom, then draws the left
	 * label 5 px from the left and the right label right-aligned 5 px from the right. If font is
	 * unset, menuFont is adopted first.
	 */
	public final static void paintCommandBar(Graphics scr) {
		if (font==null) font=menuFont;
		scr.setClip(0,0,128,128);
		int u=getBarTop(); u--;
		scr.setColor(0xff000000); scr.fillRect(0,u,128,128-u+1);
    String leftStr = null;
		String rightStr = null;
		if(leftCommands.size()>0 && leftCommands.lastElement()!=null) leftStr=((Command)leftCommands.lastElement()).getLabel();
		if(rightCommands.size()>0 && rightCommands.lastElement()!=null) rightStr=((Command)rightCommands.lastElement()).getLabel();
		if (leftStr!=null) font.drawStringClipped(leftStr,5,128- font.baseHeight-5,scr);
		if (rightStr!=null) font.drawStringClipped(rightStr,128- font.getStringWidth(rightStr)-5,128- font.baseHeight-5,scr);
		scr.setClip(0,0,128,128);
	}
  
	/**
	 * Font height plus 5 px above and below: for baseHeight 8 the bar starts at 128 - 18 = 110.
	 */
	public static final int getBarTop() {
		return 128 - (font.baseHeight + 5 + 5);
	}
	
	/**
	 * An open dialog is closed first so its command pair is popped before the new one is pushed.
	 * The text is wrapped at 90 px with smallFont, result -1 marks the dialog open, and
	 * selectionMsg is kept for the listener.
	 */
	public static final void showDialog(String text,String okText,String cancelText,int selectionMsg,boolean back) {
		cancelDialog();
		Vector slice;
		slice =new Vector(1);
		slice.addElement(text);
		wrappedLines=new Vector();
		textHeight=UiScreen.wrapText(slice,smallFont,90,wrappedLines);
		result=-1;
		resultIndex=selectionMsg; showBackground=back;
		pushCommands(okText,cancelText);
	}
	
	// Close an open dialog without notifying the result listener.
	public final static void cancelDialog() {
		// Only an open dialog owns the top command pair, so popping in any other state would
		// remove a menu's labels.
		if (result==-1) {
			popCommands();
			result=-2;
		}
	}

	private static void notifyResult() {
		popCommands();
		if (resultListener!=null) resultListener.onPointer(resultIndex,result);
	}
	
	// Draw a stream of graphics repeated without gaps.
	public final static void tileRow(Graphics scr,Image img) {
		int width=img.getWidth();
		for (int i=0,u=0;i<128;i+=width)
			scr.drawImage(img,i,u,Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * tileImage is read as a 3×3 grid of square cells, a third of its width each: corner cells for
	 * the corners, edge-middle cells for the sides, the centre cell inside. Each cell is placed by
	 * clipping one tile at the target and shifting the image under it. The caller's clip is
	 * restored before the text is drawn.
	 */
	public final static void paintDialog(Graphics scr) {
	  if (result != -1)
	    return;
	  if (showBackground) {
	    tileRow(scr, backgroundImage);
	  }
	  int tileWidth = tileImage.getWidth() / 3;
	  int border = tileWidth * 2;
	  int width, height;
	  int round = tileWidth;
	  
	  // Round the box size up to whole tiles.
	  int inner = textHeight + 12;
	  // A full tile is added even when inner is already a multiple: with 8 px tiles, inner 32
	  // gives 40 and inner 30 gives 32; width 102 becomes 104.
	  height = inner + (round - inner % round);
	  width = 102 + (round - 102 % round);
	  // Tiles between the corners: (104 - 16) / 8 = 11, which with left = 12 ends exactly at right
	  // = 108.
	  int miniWidth = (width - border) / round;
	  int miniHeight = (height - border) / round;
	  int left = (128 - width) / 2;
	  int top = (128 - height) / 2;
	  int right = left + width - tileWidth;
	  int bottom = top + height - tileWidth;
	  
	  int clipX = scr.getClipX();
	  int clipY = scr.getClipY();
	  int clipWidth = scr.getClipWidth();
	  int clipHeight = scr.getClipHeight();

	  // top-left corner
	  scr.setClip(left, top, tileWidth, tileWidth);
    scr.drawImage(tileImage, left, top, Graphics.LEFT | Graphics.TOP);
    
    // top-right corner
    scr.setClip(right, top, tileWidth, tileWidth);
    scr.drawImage(tileImage, right - round - round, top, Graphics.LEFT | Graphics.TOP);

    // bottom-right corner
    scr.setClip(right, bottom, tileWidth, tileWidth);
    scr.drawImage(tileImage, right - round - round, bottom - round - round, Graphics.LEFT | Graphics.TOP);

    // bottom-left corner
    scr.setClip(left, bottom, tileWidth, tileWidth);
    scr.drawImage(tileImage, left, bottom - round - round, Graphics.LEFT | Graphics.TOP);
    
	  // top and bottom sides
	  for (int i = 0, x = left + round; i < miniWidth; i++) {
	    scr.setClip(x, top, tileWidth, tileWidth);
	    scr.drawImage(tileImage, x - tileWidth, top, Graphics.LEFT | Graphics.TOP);
      scr.setClip(x, bottom, tileWidth, tileWidth);
      scr.drawImage(tileImage, x - tileWidth, bottom - round - round, Graphics.LEFT | Graphics.TOP);
	    x += round;
	  }
	  
	  // left and right edges
	  for (int i = 0, y = top + round; i < miniHeight; i++) {
	    scr.setClip(left, y, tileWidth, tileWidth);
	    scr.drawImage(tileImage, left, y - round, Graphics.LEFT | Graphics.TOP);
      scr.setClip(right, y, tileWidth, tileWidth);
      scr.drawImage(tileImage, right - round - round, y - round, Graphics.LEFT | Graphics.TOP);
	    y += round;
	  }
	  
	  // centre
	  for (int i = 0, y = top + round; i < miniHeight; i++) {
	    for (int j = 0, x = left + round; j < miniWidth; j++) {
	      scr.setClip(x, y, tileWidth, tileWidth);
        scr.drawImage(tileImage, x - round, y - round, Graphics.LEFT | Graphics.TOP);
	      x += round;
	    }
	    y += round;
	  }
	  
    scr.setClip(clipX, clipY, clipWidth, clipHeight);

	  scr.setColor(titleColor);
	  UiScreen.drawWrappedText(scr,wrappedLines,128/2,top+(height-textHeight)/2,Graphics.HCENTER|Graphics.TOP);
	}
	
  // Title and packed type/selection of each menu on the stack.
  public static int [] menuSelections;
  /**
   * Indexed by stack level, bottom at 0 and top at depth - 1; menuSelections packs a value in its
   * upper 16 bits and the selected line in its lower 16.
   */
  public static String [] menuTitles;
  // Items of each menu on the stack and the stack depth.
  public static MenuItem [][] menuItems;
  public static int depth, arrowHeight;
  public static UiListener menuListener;
  public static Image headerImage,footerImage,itemImage;
  
  public static Image arrowImage;
  
  public static boolean menuVisible=false;
  public static BitmapFont menuFont,titleFont;
  
  /**
   * Makes paintMenu redraw header, every line and footer instead of only the lines whose version
   * is non-zero.
   */
  public static boolean needsRedraw;
  public static int arrowWidth;
  public static int selectedColor,normalColor;
  
  
  /**
   * Must run before pushMenu or popMenu, which lock on menuItems; pushing more than maxDepth menus
   * overruns the arrays.
   */
  public static final void allocateMenus(int maxDepth) {
    menuItems    = new MenuItem[maxDepth][];
    menuTitles   = new String[maxDepth];
    menuSelections = new int[maxDepth];
    depth = 0;
  }

	
	// Is going back from the top menu disabled?
	public static boolean suppressBack;
	
	// Push a menu onto the stack.
	public static final void pushMenu(String title,short selectedIndex,MenuItem [] items,boolean lastMenu) {
		// One command pair serves the whole stack: it is pushed for the first menu and replaced
		// when lastMenu differs from suppressBack. With lastMenu the right label is empty, so the
		// right soft key cannot leave. selectedIndex 4 pushes another pair with an empty left
		// label, which the next popMenu removes through pendingPop. selectedIndex goes into the
		// upper 16 bits; the selected line starts at 0.
		synchronized (menuItems) {
			String leftLabel  = Strings.strings[10];
			String rightLabel = Strings.strings[1];
			if (lastMenu) rightLabel=null;
			if (selectedIndex==4) { pendingPop=true; leftLabel=null; pushCommands(null,rightLabel); }
			boolean freshSet=depth==0, needsChange=suppressBack!=lastMenu;
			if (freshSet || needsChange) {
				if (needsChange && !freshSet) popCommands();
				pushCommands(leftLabel,rightLabel);
			}
			suppressBack=lastMenu;
			menuTitles[depth]=title;
			menuItems [depth]=items;
			menuSelections[depth]=selectedIndex<<16;
			depth++;
			needsRedraw=true;
			// Notify the listener of the new top menu.
			if (menuListener!=null) menuListener.onKey((short)(menuSelections[depth-1]>>16&65535));
		}
	}

	// Pop the top menu and notify the listener.
	public final static void popMenu() {
		// When the stack empties, the stack's command pair is popped and the listener gets onTick;
		// otherwise it gets onKey with the new top menu's upper 16 bits, as pushMenu sends.
		synchronized (menuItems) {
			if (depth>0) {
				if (pendingPop) { pendingPop=false; popCommands(); }
				depth--;
				menuItems [depth]=null;
				menuTitles[depth]=null;
        
				switch (depth) {
					case 0:
						popCommands();
						if (menuListener!=null) menuListener.onTick();
						break;
					default:
						if (menuListener!=null) menuListener.onKey((short)(menuSelections[depth-1]>>16&65535));
				}
				
				needsRedraw=true;
			}
		}
	}
	
	public final static void popAllMenus() {
		while (depth>0) popMenu();
	}
	
	
	
	/**
	 * Needs depth > 0, which paintAll checks. A full redraw centres a 126 px box in the clip:
	 * header 20, footer 10 and three 15 px items give 75 px. Later calls repaint only lines with
	 * non-zero version and decrement it, so each increment from handleKey causes one repaint.
	 */
	public final static void paintMenu(Graphics scr) {
		int stackIndex=depth-1;
		if (needsRedraw) {
			menuWidth=126;
			menuHeight=headerImage.getHeight()+footerImage.getHeight()+itemImage.getHeight()*menuItems[stackIndex].length;
			menuX=scr.getClipX()+(scr.getClipWidth()-menuWidth)/2;
			menuY = scr.getClipY() + ( scr.getClipHeight() - menuHeight) / 2;

			int u=menuY;
			drawStretchedImage(scr,headerImage,menuWidth,menuX,u);
			titleFont.drawStringClipped(menuTitles[stackIndex],menuX+(menuWidth-titleFont.getStringWidth(menuTitles[stackIndex]))/2,u+(headerImage.getHeight()-titleFont.baseHeight)/2+3,scr);
			UiScreen.saveClip(scr);
			for (int ui=0;ui<menuItems[stackIndex].length;ui++) paintMenuItem(scr,ui,stackIndex);
			u=menuY+menuHeight-footerImage.getHeight();
			drawStretchedImage(scr,footerImage,menuWidth,menuX,u);
			UiScreen.restoreClip(scr);
			needsRedraw=false;
		}
		UiScreen.saveClip(scr);
		for (int ui=0;ui<menuItems[stackIndex].length;ui++)
			if (menuItems[stackIndex][ui].version!=0) { paintMenuItem(scr,ui,stackIndex); menuItems[stackIndex][ui].version--; }
		UiScreen.restoreClip(scr);
	}

  // Highlight the selected menu item?
  public static boolean highlightEnabled=true;
	// Draw a single menu line with the specific sub-object inside the MenuItem.
	public final static void paintMenuItem(Graphics scr,int displayULine,int stackIndex) {
		// The fill colour goes down first with the item image over it, then the clip narrows 9 px
		// per side for the item's own paint. The selected flag passed to paint ignores
		// highlightEnabled.
		int lineHeight=itemImage.getHeight();
		int u=menuY+headerImage.getHeight()+ displayULine*lineHeight;
		int offsetX=menuX+9;
		int width =menuWidth-(9*2);
		int menuSelection=menuSelections[stackIndex]&65535;
		if (displayULine==menuSelection && highlightEnabled) scr.setColor(selectedColor);
		else scr.setColor(normalColor);
		scr.setClip(menuX,u,menuWidth,itemImage.getHeight());
		scr.fillRect(menuX,u,menuWidth,lineHeight);
		drawStretchedImage(scr,itemImage,menuWidth,menuX,u);
		scr.setClip(offsetX,u,width,lineHeight);
		menuItems[stackIndex][displayULine].paint(scr,displayULine==menuSelection,menuFont);
	}
	
	// Draw the image's left and right ends and stretch its middle pixel column across the width.
	public final static void drawStretchedImage(Graphics scr,Image edge,int width,int offsetX,int u) {
		// For a 21 px image and width 126, pixelEnd is 10: columns 0-9 go at the left, column 10
		// is repeated 106 times one pixel wide, and columns 11-20 fill the last 10 px.
		final int pixelEnd=(edge.getWidth()-1)/2;
		int height=edge.getHeight();
		
		scr.setClip(offsetX,u,pixelEnd,height);
		scr.drawImage(edge,offsetX,u,Graphics.LEFT | Graphics.TOP);
		int innerWidth=width-pixelEnd*2;

		for (int i=0;i<innerWidth;i++) {
			scr.setClip(offsetX+i+pixelEnd,u,1,height);
			scr.drawImage(edge,offsetX+i,u,Graphics.LEFT | Graphics.TOP);
		}
		scr.setClip(offsetX + width - pixelEnd, u, pixelEnd, height);
		scr.drawImage(edge,offsetX+innerWidth-1,u,Graphics.LEFT | Graphics.TOP);
	}
  
	/**
	 * Key -6, or the fire key -5 with swapSoftKeys, sends the top left command; -7 sends the top
	 * right one. Commands with empty labels are not sent. Returns true only when a command was
	 * sent.
	 */
	public static final boolean handleSoftKey(int keyCode) {
		if (commandListener!=null) {
			if (keyCode!=-6 && (!swapSoftKeys || keyCode!=-5)) {
				if (keyCode == -7 && rightCommands.size()>0 && rightCommands.lastElement()!=null && ((Command)rightCommands.lastElement()).getLabel().compareTo("") != 0) {
					commandListener.onCommand((Command)rightCommands.lastElement());
					return true;
				}
			} else if (leftCommands.size()>0 && leftCommands.lastElement()!=null && ((Command)leftCommands.lastElement()).getLabel().compareTo("") != 0) {
				commandListener.onCommand((Command)leftCommands.lastElement());
				return true;
			}
		}
		return false;
	}
  
	// Change the active item with navigation keys.
	public static final void handleKey(int keyCode) {
		if (depth>0) {
			int stackIndex=depth-1;
			// Use and update the selection of the top menu.
			int u=menuSelections[stackIndex]&65535,size=menuItems[stackIndex].length;
			short scopeID=(short)(menuSelections[stackIndex]>>16&65535);
			int myGameAction = 0;
			try {
			  myGameAction = GameCanvas.instance.getGameAction(keyCode);
			} catch (Exception e) {}
			if (myGameAction == 0) {
			  switch (keyCode) {
			    case '2':
			      myGameAction = Canvas.UP;
			      break;
			    case '4':
			      myGameAction = Canvas.LEFT;
			      break;
			    case '6':
			      myGameAction = Canvas.RIGHT;
			      break;
			    case '8':
			      myGameAction = Canvas.DOWN;
			      break;
			    default:
			      break;
			  }
			}
			switch (myGameAction) {
				case Canvas.UP        : menuItems[stackIndex][u].version++; u--; if (u<0) u=size-1; menuItems[stackIndex][u].version++; break;
				case Canvas.DOWN      : menuItems[stackIndex][u].version++; u++; if (u>=size) u=0; menuItems[stackIndex][u].version++; break;
				case Canvas.LEFT:  menuItems[stackIndex][u].stepBack(); break;
				case Canvas.RIGHT: menuItems[stackIndex][u].stepForward(); break;
				default               : break;
			}
			menuSelections[stackIndex]=scopeID<<16|u&65535;
      switch (keyCode) {
        // Key -8 leaves the menu unless suppressBack is set and returns before the listener hears
        // of the key.
        case -8      :
          if (!suppressBack) popMenu();
          return;
        case -5        :
        case '5'       : menuItems[stackIndex][u].advance(); break;
      }
			if (menuListener!=null) menuListener.onEvent(scopeID,menuItems[stackIndex][u], keyCode);
		}
	}
  
	// Handle a soft-key command for the open dialog or the top menu.
  public final static void onCommand(Command c) {
		// With a dialog open, OK sets result 1 and CANCEL 0 before notifying. Otherwise, with a
		// menu open, CANCEL pops it and OK acts as the fire key through handleKey(-5).
		if (result==-1) {
			if (c.getCommandType()==Command.OK){
        result=1;
        notifyResult(); // Select
        return;
      }
      if (c.getCommandType()==Command.CANCEL){
        result=0;
        notifyResult(); // Cancel
        return;
      }
		} else if (depth>0) switch (c.getCommandType()) {
		  case Command.CANCEL: popMenu(); break;
		  case Command.OK: handleKey(-5); return;
		}
	}
  
  public final static void paintAll(Graphics scr) {
    scr.setClip(0,0,128,128);
    if(result==-1) {
      paintDialog(scr);
      // Repaint the whole menu once the dialog is gone.
      needsRedraw=true;
    } else if (depth>0 && menuVisible) {
      // Same lock as pushMenu and popMenu, so the stack cannot change while it is painted.
      synchronized (MenuManager.menuItems) {
        paintMenu(scr);
      }
    }
    paintCommandBar(scr);
  }
  
  public final void commandAction(Command command, Displayable displayable) {
    if(System.currentTimeMillis()-GameCanvas.lastKeyTime < 250)
      return;
    
  }
}
