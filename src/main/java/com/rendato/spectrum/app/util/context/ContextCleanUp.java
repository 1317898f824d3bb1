package com.rendato.spectrum.app.util.context;

import java.util.Date;

/**
 * This interface is to be implemented by context objects when used with
 * the ContextCleanUpManager class.  
 * @see ContextCleanUpManager
 */
public interface ContextCleanUp extends ContextObject
{
    /** the default timeout of context object's unused life span in seconds */
    public static final long DEFAULT_PURGE_DELAY = 5 * 60; // 5 minutes = 300 seconds
    /** the default timeout of context object's unused life span in milliseconds */
    public static final long DEFAULT_PURGE_DELAY_MILLIS = DEFAULT_PURGE_DELAY * 1000;

    /**
     * Set the last access time. Note, the implementing object does 
     * not have to use java.util.Date to represent the access time.
     */
    public void setLastAccessTime();

    /**
     * Get the last access time
     * @return java.util.Date that holds the last time the ContextCleanUp object 
     * was accessed, or null if not set.
     */
    public Date getLastAccessTime();
}
