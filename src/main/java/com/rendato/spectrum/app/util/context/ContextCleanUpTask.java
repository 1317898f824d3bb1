package com.rendato.spectrum.app.util.context;

import com.rendato.util.TimerTaskEx;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.Date;

/**
 * 
 * This class is a valid TimerTask that performs Context object
 * clean ups.
 * @see TimerTaskEx
 * @see ContextCleanUpManager
 */
class ContextCleanUpTask extends TimerTaskEx
{
    /** the context from which we removed the object */
    private ApplicationContext context;

    /** the id of the context object to remove */
    private String id;

    /** the scope of the context object to remove */
    private String scope;

    /** 
     * how long in milliseconds the object can be inactive 
     * before removing it
     */
    private long delay;

    /**
     * When true, run() reschedules itself if the object was used within the delay.
     */
    private boolean repeat;

    /** for faster referencing the cleanUpManager from within the run method */
    private static ContextCleanUpManager cleanUpMan = null;


    /**
     * Constructor
     * @param context ApplicationContext from which this obejct should be removed
     * @param id the context id of the object to remove
     * @param scope the scope of the id
     * @param delay the delay in milliseconds
     */
    public ContextCleanUpTask (ApplicationContext context, String id, String scope, long delay) throws ContextException
    {
        init (context, id, scope, delay, true);
    }


    /**
     * Constructor
     * @param context ApplicationContext from which this obejct should be removed
     * @param id the context id of the object to remove
     * @param scope the scope of the id
     * @param delay the delay in milliseconds
     * @param repeat boolean to determine if timer needs to reschedule itself
     */
    public ContextCleanUpTask (ApplicationContext context, String id, String scope, long delay, boolean repeat) throws ContextException
    {
        init (context, id, scope, delay, repeat);
    }




    /**
     * this method initializes the variables of the ContextCleanUpTask
     * @param context ApplicationContext from which this obejct should be removed
     * @param id the context id of the object to remove
     * @param scope the scope of the id
     * @param delay the delay in milliseconds
     * @param repeat boolean to determine if timer needs to reschedule itself
     */
    private void init (ApplicationContext context, String id, String scope, long delay, boolean repeat) throws ContextException
    {
        this.context = context;
        this.id = id;
        this.scope = scope;
        this.delay = delay;
        this.repeat = repeat;

        // The manager is looked up once and shared by every task; the first task's context decides
        // which instance is used.
        if (cleanUpMan == null)
        {
            setupCleanUpMan (context);
        }
    }



    /**
     * share the code for setting up cleanUpMan
     * @param context ApplicationContext from which this obejct should be removed
     */
    private static void setupCleanUpMan (ApplicationContext context) throws ContextException
    {
        cleanUpMan = (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
    }

    /**
     *
     * @param delay new delay from which the object should be scheduled.
     */
    void setDelay (long delay)
    {
        // Called by the manager before rescheduling an existing task.
        this .delay = delay;
    }


    /**
     *
     * Runs the TimerTask (CleanUpTask) inorder to clean up the associated
     * Context Objects.
     */
    public void run()
    {
        if (debugOn()) log ("ContextCleanUpTask running for " + id + " at scope " + scope);

        // unschedule this task, not getting
        // into any of the inner ifs precipitates unscheduling
        boolean removeFromSceduled = true;

        // Clearing the flag is the only path that keeps the id in the manager's map.
        try
        {
            ContextCleanUp obj = (ContextCleanUp) context.getObject (id, scope);

            if (obj != null)
            {
                // Locks the object while deciding, so an access-time update made under the same
                // lock cannot interleave with the check.
                synchronized (obj)
                {
                    Date lastAccessed = obj.getLastAccessTime ();

                    if (debugOn()) log ("object last accessed: " + lastAccessed);

                    // With no access time the object is never removed here, but the task still
                    // drops out of the schedule.
                    if (lastAccessed != null)
                    {
                        // Example: with a delay of 300,000 ms and 120,000 ms idle, the task
                        // reschedules for 180,000 ms, i.e. exactly one delay after the last
                        // access.
                        long unaccessedTime = (new Date()).getTime () - lastAccessed.getTime ();

                        if ( debugOn() ) log ("unaccessed time: " + unaccessedTime + " delay: " + delay);

                        if (unaccessedTime >= delay)
                        {
                            if(debugOn()) log ("removing " + id + " from scope = " + scope);
                            ContextFactory.removeContextObject( id, scope, context );
                        }
                        else
                        {
                            // A non-repeating task ends here and the id is unscheduled, while the
                            // object stays in its scope.
                            if (repeat)
                            {
                                removeFromSceduled = false;
                                // scheduled for later removal; the idle limit stays the same
                                long limit = delay;
                                cleanUpMan.scheduleCleanUp( context, id, scope, ( delay - unaccessedTime ) );
                                delay = limit;
                            }
                        }
                    }
                }
            }
            else
            {
                if(debugOn()) log ("object does not exist in the scope");
            }
        }
        catch(Exception e)
        {
            // All exceptions are logged. Other failures before rescheduling schedule another
            // attempt after the delay; a ClassCastException still unschedules the id.
            if (e instanceof ClassCastException)
            {
              ErrorLog.log("ContextCleanUpTask: context object for id " + id + " at scope " + scope + " does not implement ContextCleanUp" );
            }
            else
            {
              ErrorLog.log("ContextCleanUpTask: clean up of id " + id + " at scope " + scope + " failed: " + e );
              if (removeFromSceduled)
              {
                try
                {
                  cleanUpMan.scheduleCleanUp( context, id, scope, delay );
                  removeFromSceduled = false;
                }
                catch(Exception ex)
                {
                  ErrorLog.log("ContextCleanUpTask: could not reschedule id " + id + " at scope " + scope + ": " + ex );
                }
              }
            }
        }

        if (removeFromSceduled)
        {
            // Reached after removal, a missing object, a null access time, a non-repeating task, a
            // ClassCastException or a failed reschedule.
            cleanUpMan.removeFromSceduled( id );
        }
    }


    /**
     * Method debugOn returns true if debuging is on for this class
     *
     * @return boolean
     */
    public final static boolean debugOn()
    {
        // DEBUG_MIN is checked first, so the per-module lookup is skipped when it is false.
        return DebugLog.DEBUG_MIN && DebugLog.debugOn (ApplicationContext.DEBUG_MODULE_NAME);
    }


    /**
     * Method log
     *
     * @param text String to log
     */
    protected void log (String text)
    {
        DebugLog.log (ApplicationContext.DEBUG_MODULE_NAME, text);
    }


    /**
     * <code>toString</code>
     *
     * @return this Task as a string
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append ("ContextCleanUpTask for context object: \"").append (id).append ("\" at scope: ").append (scope);
        if (repeat)
        {
            // The repeat period is shown only for repeating tasks.
            ContextCleanUpManager.generateRepeatTimeString(delay, sb);
        }
        return sb.toString();
    }
}
