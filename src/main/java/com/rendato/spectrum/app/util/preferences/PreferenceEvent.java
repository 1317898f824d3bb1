package com.rendato.spectrum.app.util.preferences;

import java.util.EventObject;

/**
 *  Preference events for those who are listeners on modeling properties
 *  within the preference management system.
 *  @see com.rendato.spectrum.app.util.preferences.PreferenceManager
 */
public class PreferenceEvent extends EventObject
    {
    /**
     *  Creates a   new preference event
     */
    public PreferenceEvent (final PreferenceManager source,
        final String appName, final String preferenceName)
        {
        // The source is the manager that fired the event. EventObject rejects a null source with
        // IllegalArgumentException.
        super (source);
        this.preferenceName = preferenceName;
        this.appName = appName;
        }
    /**
     *  Gets the preference that was changed.
     */
    public String getPreferenceName ()
        {
        return  this.preferenceName;
        }
    /**
     *  Gets the name of the application whose preferences changed.
     */
    public String getAppName()
        {
        return this.appName;
        }
    // Data members
    /** Tag for the name of the changed preference. */
    private String preferenceName;
    /** Tag for the name of the application containing the changed preference. */
    private String appName;
    }
