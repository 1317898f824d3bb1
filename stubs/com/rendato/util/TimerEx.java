/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer for TimerTaskEx tasks, running them on one background thread (a java.util.Timer).
 * Scheduling after runAllTasksAndStop() throws IllegalStateException.
 */
public class TimerEx
{
	private final Timer timer;
	private final Set pending = new IdentitySet();
	private volatile boolean stopped;

	/** Creates a timer whose thread is a daemon thread if isDaemon is true. */
	public TimerEx(boolean isDaemon)
	{
		timer = new Timer("TimerEx", isDaemon);
	}

	/** Runs task once after delay milliseconds. */
	public void schedule(TimerTaskEx task, long delay)
	{
		synchronized (task)
		{
			TimerTask entry = entry(task, false);
			timer.schedule(entry, delay);
			scheduled(task, entry);
		}
	}

	/** Runs task after delay milliseconds and then every period milliseconds. */
	public void schedule(TimerTaskEx task, long delay, long period)
	{
		synchronized (task)
		{
			TimerTask entry = entry(task, true);
			timer.schedule(entry, delay, period);
			scheduled(task, entry);
		}
	}

	/** Stops the timer, then runs every task that was still scheduled once, in this thread. */
	public void runAllTasksAndStop()
	{
		stopped = true;
		timer.cancel();
		List<TimerTaskEx> tasks;
		synchronized (pending)
		{
			tasks = new ArrayList<TimerTaskEx>(pending);
		}
		for (TimerTaskEx task : tasks)
		{
			task.cancel();
			task.run();
		}
	}

	/** Describes the state and the scheduled tasks. */
	public String toString()
	{
		StringBuilder sb = new StringBuilder("TimerEx ").append(stopped ? "stopped" : "running");
		synchronized (pending)
		{
			sb.append(", ").append(pending.size()).append(" scheduled task(s)");
			for (Object task : pending)
			{
				sb.append("\n    ").append(task);
			}
		}
		return sb.toString();
	}

	/** Called by TimerTaskEx.cancel(). */
	void unscheduled(TimerTaskEx task)
	{
		synchronized (pending)
		{
			pending.remove(task);
		}
	}

	/** Records entry as the task's current schedule. */
	private void scheduled(TimerTaskEx task, TimerTask entry)
	{
		task.timer = this;
		task.entry = entry;
		synchronized (pending)
		{
			pending.add(task);
		}
	}

	/** Builds the java.util.Timer entry that runs task unless it was cancelled or rescheduled. */
	private TimerTask entry(final TimerTaskEx task, final boolean repeating)
	{
		return new TimerTask()
		{
			public void run()
			{
				synchronized (task)
				{
					if (task.entry != this)
					{
						return;
					}
					if (!repeating)
					{
						task.entry = null;
						unscheduled(task);
					}
				}
				task.run();
			}
		};
	}
}
