package com.rendato.spectrum.app.util.context;

import com.rendato.util.TimerEx;
import com.rendato.util.TimerTaskEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * This class provides a general mechanism to maintain unused
 * context objects. Context objects have to support ContextCleanUp
 * interface.  When a scheduled context object has not been accessed
 * for its delay, it is removed from its scope.
 * @see com.rendato.spectrum.app.util.context.ContextCleanUp
 * @see com.rendato.spectrum.app.util.context.ContextFactory
 * @see com.rendato.spectrum.app.util.context.ContextCleanUpTask
 */
public class ContextCleanUpManager implements ContextObject
{
    /** 
     * the scope to place the instance of ContextCleanUpManager.
     */

	public static String ATTRIBUTE_SCOPE = ApplicationContext.GLOBAL_SCOPE;
	/** 
	* the name under which the instance of ContextCleanUpManager is placed.
	*/
	
	public static String ATTRIBUTE_NAME = "com.rendato.util.context.contextCleanUpManager";

	/** application parameter that specifies the cleanup delay */
	public static String URL_CONTEXT_CLEANUP_TIMEOUT = "com.rendato.spectrum.context.cleanup.timeout";

	/** the timer that triggers the cleanup */
	private TimerEx timer;
	/** 
	* The value in milliseconds.
	* Set to -1 when deactivated (Direction of default is off)
	* Set to positive when in use (value is in milliseconds).
	*/
	private long globalDelay = -1;

	/** Holds the contextIDs of the instances that have been scheduled */
	private Map<String, ContextCleanUpTask> scheduledMap = Collections.synchronizedMap( new HashMap<String, ContextCleanUpTask>() );


	/** Constructor
	* @param context ApplicationContext of the manager
	* @param id String ID of this instance in the context
	*/
	public ContextCleanUpManager (ApplicationContext context, String id)
	{
	}


	/**
	 * Without the timeout parameter, globalDelay stays -1. The manager then reports not started,
	 * and schedules that rely on the global delay are skipped.
	 */
	@Override
	public void start(ApplicationContext context) throws ContextException 
	{
		// Every schedule call uses this timer, so start() must run before any scheduling.
		timer = new TimerEx( true );

		String delayString = context.getParameter( ContextCleanUpManager.URL_CONTEXT_CLEANUP_TIMEOUT, ApplicationContext.APPLICATION_SCOPE );
		if( delayString != null )
		{
			// The value is in milliseconds. A non-numeric value throws NumberFormatException; zero
			// or negative keeps the manager inactive.
			globalDelay = Long.parseLong( delayString );	
		}
	}

	/**
	* Removes the given id when inactive for the global delay.
	* @param context ApplicationContext that holds the specified scope
	* @param id is String ID to remove
	* @param scope is String scope
	* @throws ContextException
	*/
	public void scheduleCleanUp( ApplicationContext context, String id, String scope) throws ContextException
	{
		scheduleCleanUp( context, id, scope, -1, true );
	}


	/**
	* Removes the given id when inactive for the given delay.If used more than
	* other than the initial invocation, the delay is reset to the new value.
	* @param context ApplicationContext that holds the specified scope
	* @param delay is how long this object can be inactive before remoing it 
	* from the context
	* @param id is String ID to remove
	* @param scope is String scope
	* @throws ContextException
	*/
	public void scheduleCleanUp( ApplicationContext context, String id, String scope, long delay ) throws ContextException
	{
		scheduleCleanUp( context, id, scope, delay, true );
	}


	/**
	* Removes the given id when inactive for the given delay.If used more than
	* other than the initial invocation, the delay is reset to the new value.
	* @param context ApplicationContext that holds the specified scope
	* @param delay is how long this object can be inactive before remoing it 
	* from the context
	* @param id is String ID to remove
	* @param scope is String scope
	* @param repeat determines if timer needs to reschedule itself
	* @throws ContextException
	*/
	public void scheduleCleanUp( ApplicationContext context, String id, String scope, long delay, boolean repeat) throws ContextException
	{
		// A non-positive delay falls back to the global delay. If both are non-positive, nothing
		// is scheduled and no error is raised.
		if( delay <= 0) delay = globalDelay;

		if (delay > 0) // we know delay is positive when started
		{
			try {

				// Keeps one task per id. A repeat call reuses the task with the new delay and
				// keeps its original repeat flag.
				ContextCleanUpTask task = scheduledMap.get( id );
				if( task != null )
				{
					// Cancelled first so the id never has two pending runs.
					task.cancel();
					// this is a scheduled task, let's reset the delay and 
					// reschedule according to the new delay
					task.setDelay( delay );
					timer.schedule(task, delay);
				}
				else
				{
					// create a task that will keep checking if 
					// object is inactive after every delay period
					task = new ContextCleanUpTask( context, id, scope, delay, repeat );
					timer.schedule( task, delay );
					// Put into the map only after scheduling succeeds, so a failed schedule leaves
					// no entry.
					scheduledMap.put( id, task );
				}

			}
			catch(IllegalStateException e)
			{
				// in this case this task was stopped just now, 
				// Nothing to clean up
			}
		}
	}


	/**
	* Cleans up a memory hog when inactive for the given delay.
	* @param task is the TimerTaskEx that that holds all of the cleanup logic.
	* @param period is the milliseconds dealy before calling the cleanup.
	* @param repeated is set to true for recurring checks
	*/
	public void scheduleCleanUp( TimerTaskEx task, long period, boolean repeated )
	{

		// Unlike the id-based overloads, a non-positive global delay is still handed to the timer
		// here.
		if( period <= 0 ) period = globalDelay;

		try
		{
			// A repeated task first runs after one period and then every period.
			if( repeated )
				timer.schedule( task, period, period );
			else
				timer.schedule( task, period );
		}
		catch( IllegalStateException e )
		{
		}
	}

	/**
	* Remove a task previously scheduled by the ContextCleanUpTask.
	* <b>This method is package private and should not be accessed
	* by any other class.</b>
	* @param id is String ID of entry to remove
	* @see ContextCleanUpTask
	*/
	void removeFromSceduled( String id )
	{
		// Called by the task when it finishes without rescheduling itself.
		scheduledMap.remove( id );
	}


	/** 
	* returns <code>true</code> if an id is currently scheduled.
	* @param id is String ID of entry to look up
	* @return <code>true</code> if scheduled False if not found
	*/
	public boolean isScheduled( String id )
	{
		return scheduledMap.get( id ) != null;
	}


	/**
	* returns <code>true</code> if the manager is in service
	* @return <code>true</code> if in service False if not
	*/
	@Override
	public boolean isStarted()
	{
		// A timer can exist while this is still false, e.g. after start() without the timeout
		// parameter.
		return globalDelay > 0;
	}


	/**
	* Deactivates the cleanup 
	*/
	@Override
	public void stop() 
	{
		// Reset first so later schedules that rely on the global delay become no-ops.
		globalDelay = -1;
		timer.runAllTasksAndStop();
	}


	/**
	* Returns a formated String based on the timer 
	* @return a String with a brief description of current state
	*/
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer( 200 );
		buf.append( timer.toString() );

		buf.append( "\n\nScheduled Context IDs:\n" );

		synchronized( scheduledMap )
		{
			Iterator i = scheduledMap.keySet().iterator();
			while ( i.hasNext() )
			{
				buf.append( i.next() );
				buf.append('\n');
			}
		}

		return buf.toString();
	}


	/**
	* Method generateRepeatTimeString appends the given delay
	* in hours, minutes, and seconds
	* @param timerDelay is the delay in milliseconds
	* @param sb is the string buffer to be appended to
	*/
	public static void generateRepeatTimeString( long timerDelay, StringBuffer sb )
	{
		// Example: 3,723,000 ms gives 1 h, leaving 123,000, which gives 2 min and 3 s, printed as
		// "01:02:03". Leftover milliseconds are dropped.
		long hoursElapsed =  timerDelay / 3600000L;
		timerDelay %= 3600000L;

		long minutesElapsed =  timerDelay / 60000L;
		timerDelay %= 60000L;

		long secondsElapsed = timerDelay / 1000L;

		sb.append(" set to repeat every: ").append(normalize(hoursElapsed)).append(':').append(normalize(minutesElapsed)).append(':').append(normalize(secondsElapsed));
	}


	private static String normalize(long term)
	{
		String retString = Long.toString(term);
		// Pads to two digits only; 100 hours or more print all of their digits.
		if (term < 10)
		{
			retString = "0" + term;
		}
		return retString;
	}

}
