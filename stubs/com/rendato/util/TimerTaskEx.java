/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.util.TimerTask;

/**
 * A task for TimerEx. Unlike java.util.TimerTask it may be scheduled again after cancel() or
 * after it ran, also from inside its own run().
 */
public abstract class TimerTaskEx implements Runnable
{
	/** The timer the task is scheduled on, null when not scheduled. */
	TimerEx timer;

	/** The java.util.Timer entry of the current schedule, null when not scheduled. */
	TimerTask entry;

	/** Creates an unscheduled task. */
	protected TimerTaskEx()
	{
	}

	/**
	 * Cancels the pending runs of the task; a run in progress completes. Returns true if a pending
	 * run was prevented.
	 */
	public boolean cancel()
	{
		synchronized (this)
		{
			if (entry == null)
			{
				return false;
			}
			boolean prevented = entry.cancel();
			entry = null;
			timer.unscheduled(this);
			return prevented;
		}
	}
}
