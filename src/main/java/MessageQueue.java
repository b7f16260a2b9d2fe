import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Queue of key handlers, flushed from a timer.
 */
public final class MessageQueue {
	
	/**
	 * The newest queue becomes the shared instance, so creating a second one redirects every
	 * MessageQueue.instance caller.
	 */
	public MessageQueue( Canvas canvas, int period ) {
		instance = this;
		
		this.canvas = canvas;
		this.period = period;
		size = 0;
		head = null;
		tail = null;
	}
	
	
	/**
	 * Stops any running timer first so at most one refresh task exists; the task flushes only once
	 * the head handler reports it is available. The host's showNotify can call this while startApp
	 * does, so start and stop take turns.
	 */
	public final synchronized void start() {
		stop();
		
		refreshTask =
			new TimerTask() {
				public final void run() {
					if (
						( headOf( MessageQueue.this ) != null ) &&
						( headOf( MessageQueue.this ).handler != null ) &&
						headOf( MessageQueue.this ).handler.isAvailable() ) {
						MessageQueue.this.flush();
					}
				}
			};
		
		timer = new Timer();
		timer.schedule( refreshTask, 0, period );
	}
	
	
	public final synchronized void stop() {
		if ( timer != null ) {
			timer.cancel();
			timer = null;
		}
		
		refreshTask = null;
	}
	
	
	/**
	 * Returns false when the handler consumed the key, which restarts polling and halts flush;
	 * null node or handler counts as dismissed.
	 */
	public final boolean tryDismiss( QueueNode node ) {
		if (
			( node != null ) &&
			( node.handler != null ) &&
			node.handler.handleKey( canvas, node.id ) ) {
			start();
			return false;
		}
		
		return true;
	}
	
	
	public final void show( int id, KeyHandler l ) {
		enqueue( new QueueNode( id, l, null ) );
	}
	
	
	/**
	 * Only the first node into an empty queue is tried at once; later ones wait for flush.
	 */
	public final void enqueue( QueueNode msg )
	{
		if ( head == null )
		{
			head = msg;
			tail = head;
			if ( tryDismiss( head ) )
			{
				// a node that does not take the key is dropped, as flush drops it
				head = null;
				tail = null;
				return;
			}
		}
		else
		{
			tail.next = msg;
			tail = msg;
		}

		++size;
	}


	/**
	 * Polling stops while flushing; tryDismiss restarts it when a handler keeps the queue busy.
	 */
	public final void flush()
	{
		stop();

		boolean dismissed = true;

		while ( dismissed && ( head != null ) )
		{
			final QueueNode node = head;

			head = null;
			head = node.next;

			--size;
			System.gc();

			// the next handler decides whether flushing goes on
			dismissed = tryDismiss( head );
		}
	}


	/**
	 * Unlinks every node without calling any handler.
	 */
	public final void clear()
	{
		while ( head != null )
		{
			head = head.next;
		}

		tail = null;
		size = 0;
	}


	public static final QueueNode headOf( MessageQueue queue ) {
		return queue.head;
	}


	public static MessageQueue instance;
	
	private Timer timer								= null;
	
	private Canvas canvas;
	
	private QueueNode head;
	
	private QueueNode tail;
	
	private int size;

	private TimerTask refreshTask					= null;

	private int period;
}
