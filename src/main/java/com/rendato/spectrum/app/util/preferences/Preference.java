package com.rendato.spectrum.app.util.preferences;

import java.util.List;

/**
 *  A holding class for various types of preferences.
 */
public class Preference  
    {
    /**
     *  Creates a new empty preference without a value.
     *  
     *  @param appName The application this preference belongs to
     *  @param preferenceName The unique name of the preference.
     */
    public Preference (final String appName,final String preferenceName) 
        {
        this.preferenceName = preferenceName;
        this.appName = appName;
        }
    /**
     *  Creates a new preference with a value.  
     *  The value must be immutable if it is to be used with a 'getXxxValue'
     *  method of a ContextObject.
     *  
     *  @param appName The application this preference belongs to
     *  @param preferenceName The unique name of the preference.
     *  @param value The object that represents the value for this
     *  preference.  Note that this must be an immutable object if it is
     *  to be used with a ContextObject.getXxxValue method!
     */
    public Preference (final String appName,final String preferenceName,
        final Object value)
        {
        this.preferenceName = preferenceName;
        this.appName = appName;
        this.value = value;
        }
    /**
     *  Returns the name of the preference contained in this object.
     */
    public String getPreferenceName () 
        {
        return preferenceName;
        }
    /**
     *  Returns the application name of the preference contained in this object.
     */
    public String getAppName () 
        {
        return appName;
        }
    /**
     *  Returns the value for this preference name.  If the value is wanted
     *  as a particular object type, call something like:<br>     
     *  Object value = Preference.getValue();
     *  if (value instanceof SpecialType)
     *      {
     *      ((SpecialType)value).replaceMe();
     *      }
     */
    public Object getValue ()
        {
        return value;
        }
    
    /**
     * Return the lock owner
     *
     * @return the lock owner who locked this preference
     */
    public String getLockOwner()
        {
    	return lockOwner;
        }
    
    /**
     * Set the lock state of this preference.
     *
     * @param isLocked the lock state
     * @param lockOwner an admin name who set the lock state, may be null
     */
    public void setLockState(final Boolean isLocked, final String lockOwner)
    	{
    	this.lockOwner = lockOwner;
    	// Until this is called, getLockState returns null.
    	lockState = isLocked;
    	}
    
    /**
     * Return the lock state of this preference.
     *
     * @return the lock state
     */
    public Boolean getLockState()
    	{
    	return lockState;
    	}

    /**
     * Updates the value for the preference name.
     * value The object that represents the value for this
     * preference.  Note that this must be an immutable object if it is
     * to be used with a ContextObject!
     */
    public void setValue (final Object value)
    	{
        // Replacing the value sends no notification to any listener.
        this.value = value;
        }

	/**
	 * Returns the names of all sub-preferences of this preference.
	 * If this preference has a primitive value which may not be split
	 * into multiple sub-preferences, this method returns null, and
	 * @see createSubPreference(List).
	 */
	public List getSubPrefNames()
	    {
	    List subPrefs = null;
	    // Values that do not implement PrefValueWithSubPrefs give null, and so does
	    // createSubPreference.
	    if (value instanceof PrefValueWithSubPrefs)
	        {
	        subPrefs = ((PrefValueWithSubPrefs)value).getSubPrefNames();
	        }
	
	    return subPrefs;
	    }
	
	/** 
	 * Create a Preference object to be saved, given a list
	 * of sub-preference names.
	 * @param subPrefNames The sub-preference names.
	 * @return The newly created preference object, if any; or null
	 */
	public Preference createSubPreference(final List subPrefNames)
	    {
	    Preference p = null;
	    if (value instanceof PrefValueWithSubPrefs)
	        {
	        p = ((PrefValueWithSubPrefs)value).createSubPreference(subPrefNames);
	        }
	
	    return p;
	    }
	
    public int hashCode ()
        {
        // Both names must be non-null or this throws. XOR is symmetric, so swapping the app and
        // preference names gives the same hash, and equals still tells them apart.
        return this.appName.hashCode() ^ this.preferenceName.hashCode();
        }

    /**
     * Return true if two preferences have the
     * same application name and preference name.
     * @param o The other preference
     * @return true if the application and preference names are equal
     */
    public boolean equals(final Object o) 
        {
        boolean result = o instanceof Preference;
        if (result) 
            {
            Preference other = (Preference) o;
            // The value and the lock state are ignored, so two preferences with different values
            // compare equal.
            result = appName.equals (other.appName) &&
                preferenceName.equals(other.preferenceName);
            }
        return result;
        }
    /**
     * Return a human-readable representation of
     * this object, suitable for debugging.
     * @return Textual description of this object
     */
    public String toString() 
        {
        return "Preference: "
        	+ "app=" + this.appName + ", "
            + "name=" + this.preferenceName + ", "
            + "value=" + this.value;
        }

    private String  preferenceName;
    private String  appName;
    /** Used to store lock truth table  */
    private Boolean lockState;
    /** The owner of the lock, a name or null */
    private String lockOwner;
    private Object value;
    }
