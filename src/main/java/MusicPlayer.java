/*
 * Holds one media Player and reacts to its events. At end of media it releases the player unless
 * looping is set, and device availability events resume or pause it. Every call swallows its
 * exceptions.
 */
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener{
    
	public static MusicPlayer instance=new MusicPlayer();
	public boolean enabled=true,looping=false;
	
	private Player player;

	static {
		new Hashtable();
	}

	// Stop the player and deallocate memory.
	public final void release() {
		try {
			if (player!=null) { player.stop(); player.close(); player=null; }
		} catch (Exception e) { }
	}
	
	// Stop the player for a pause if enabled.
	public final void pause() {
		// With no player the stop call throws a NullPointerException, which the catch discards.
		try {
			if (enabled) player.stop();
		} catch (Exception e) { }
	}

	// Resume from a pause if enabled.
	public final void resume() {
		try {
			if (enabled) player.start();
		} catch (Exception e) { }
	}
	
	public final void playerUpdate(javax.microedition.media.Player player,java.lang.String event,java.lang.Object evdata) {
		if (event.equals("endOfMedia"))
			 { if (!looping) release(); }
		else if (event.equals("deviceAvailable" )) resume();
		else if (event.equals("deviceUnavailable")) pause();
	}
  
}
