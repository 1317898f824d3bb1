package com.rendato.spectrum.app.util.preferences;

/**
 * Enumeration of different preference levels.
 * USER, GROUP, SYSTEM, FACTORY etc...
 *
 */
public class PreferenceLevel
    {

	private String level;
    private int value;
    
    /**
     * The constructor is private, so only the six constants below exist and they can be compared
     * with ==.
     */
    private PreferenceLevel(final String l, final int v)
        {
    	level = l;
    	value = v;
        }
    
	public String toString() 
	    {
	    return level;
	    }
	
	public int value()
		{
		return value;
		}
	
    /**
     * Attempt to evaluate a preferences name and determine the
     * preference level of it.
     *
     * @param attrValue the attributes value
     * @return ONE of the PreferenceLevel values,
     * 			PreferenceLevel.UNDEFINED if the level could not be determined
     */
	public static PreferenceLevel evaluate(final String attrValue)
		{
		PreferenceLevel prefLevel = UNDEFINED;
		
		if (attrValue != null)
			{
			// Matched by suffix and case-sensitive, so "SPECTRUM_USER" gives USER and "user" gives
			// UNDEFINED. No level name is a suffix of another, so the order of these checks does
			// not change the result.
			if (attrValue.endsWith(FACTORY.level))
				{
				prefLevel = FACTORY;
				}
			else if (attrValue.endsWith(SYSTEM.level))
				{
				prefLevel = SYSTEM;
				}
			else if (attrValue.endsWith(GROUP.level))
				{
				prefLevel = GROUP;
				}
			else if (attrValue.endsWith(USER.level))
				{
				prefLevel = USER;
				}
			else if (attrValue.endsWith(APPLICATION.level))
				{
				prefLevel = APPLICATION;
				}
			}
		
		return prefLevel;
		}
	
	/**
	 * value() ranks the levels, from USER at 5 down to UNDEFINED at 0.
	 */
	public static final PreferenceLevel USER = new PreferenceLevel("USER", 5);
	
	public static final PreferenceLevel GROUP = new PreferenceLevel("GROUP", 4);
	
	public static final PreferenceLevel SYSTEM = new PreferenceLevel("SYSTEM", 3);

	public static final PreferenceLevel FACTORY = new PreferenceLevel("FACTORY", 2);

	public static final PreferenceLevel APPLICATION = new PreferenceLevel("APPLICATION", 1);
	
	public static final PreferenceLevel UNDEFINED = new PreferenceLevel("UNDEFINED", 0);
    }
