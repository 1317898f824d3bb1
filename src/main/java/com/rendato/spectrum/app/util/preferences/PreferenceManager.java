package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.xml.XmlValueObject;

import java.awt.Component;

/**
 * This is an interface that defines the API for communicating between an
 * application (or utility) and a preference management system that allows 
 * the user to define properties that are used to influence the behavior of
 * code that is sensitive to such properties.<br>
 * Most preference management systems will need to resort to a platform
 * specific implementation.
 * @see com.rendato.spectrum.app.util.context.ContextObject
 */
public interface PreferenceManager extends ContextObject
    {
    /**
     * This field is the scope that must be used when registering one of these
     * objects in a context tree.
     */
    public static final String ATTRIBUTE_SCOPE = "global";
    /**
     * This field is the attribute name that must be used when registering one
     * of these objects in a context tree.
     */
    public static final String ATTRIBUTE_NAME = "com.rendato.PreferenceManager";
    /**
     * Get a boolean preference value for the named application preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public boolean getBoolean(final String appTag,final String preferenceTag,
        final boolean defaultValue);
    /**
     * Set a boolean preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setBoolean(final String appTag, final String preferenceTag,
        final boolean value);
    /**
     * Get a double precision numeric preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public double getDouble(final String appTag, final String preferenceTag,
        final double defaultValue);
    /**
     * Set a double precision numeric preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setDouble(final String appTag,final String preferenceTag,
        final double value);
    /**
     * Get a floating point numeric preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public float getFloat(final String appTag,final String preferenceTag,
        final float defaultValue);
    /**
     * Set a floating point numeric preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setFloat(final String appTag, final String preferenceTag,
        final float value);
    /**
     * Get an integer numeric preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public int getInteger(final String appTag,final String preferenceTag,
        final int defaultValue);
    /**
     * Set an integer numeric preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setInteger(final String appTag,final String preferenceTag,
        final int value);
    /**
     * Get a long numeric preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public long getLong(final String appTag, final String preferenceTag,
        final long defaultValue);
    /**
     * Set a long numeric preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setLong(final String appTag,final String preferenceTag,
        final long value);
    /**
     * Get a short integer numeric preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public short getShort(final String appTag, final String preferenceTag,
        final short defaultValue);
    /**
     * Set a short integer numeric preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setShort(final String appTag,final String preferenceTag,
        final short value);
    /**
     * Get a String preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public String getString(final String appTag, final String preferenceTag,
        final String defaultValue);
    /**
     * Set a String preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setString(final String appTag, final String preferenceTag,
        final String value);
    /**
     * Get a XmlValueObject preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public XmlValueObject getXmlValueObject(final String appTag, final String preferenceTag,
            final XmlValueObject defaultValue);
    /**
     * Set a XmlValueObject preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setXmlValueObject(final String appTag, final String preferenceTag,
            final XmlValueObject value);
    /**
     * Get an Object preference value for the named application
     * preference
     *
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found (or the value
     * is the wrong type).
     * @return The value for the specified preference.
     * @see #getValue
     */
    public Object getArrayObject(final String appTag, final String preferenceTag,
            final Object defaultValue);
    /**
     * Set an Array preference for an application (or the system level).
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The new value for the specified preference.
     * @return True on success.
     * @see #setValue
     */
    public boolean setArrayObject(final String appTag, final String preferenceTag,
            final Object[] value);
    /**
     * Return the value for a preference. The UI is responsible
     * for interpreting the value based upon the type of the
     * object returned.
     * 
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param defaultValue The default to use if it is not found
     * @return The value for the specified preference
     * @see #setValue(String, String, Object)
     */
    public Object getValue(final String appTag, final String preferenceTag,
        final Object defaultValue);
    /**
     * Overwrite the current value of a preference with an
     * arbitrary object. Pushes the new value onto the appropriate scope.
     *
     * @param appTag The applications preference name, or an empty string if
     * the system level should be targeted.
     * @param preferenceTag The specific preference.
     * @param value The value for the new preference.
     * @see #getValue(String, String, Object)
     */
    public void setValue(final String appTag, final String preferenceTag,
        final Object value);
    /**
     * Return the name of the desired editor for the preference.
     * 
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @return The name of the desired editor for the preference 
     * (generically the full class name of a java class that provide the edit side of
     * a preference property.)
     */
    public String getEditor(final String appTag, final String preferenceTag);
    /**
     * Ask the preference manager to save the users customized 
     * preferences.
     * @return True if they were saved, false if an error occurred.
     * @see #saveUserPreferences(String)
     * @see #saveUserPreferences(String,String)
     */
    public boolean saveUserPreferences();
    /**
     * For users who are authorized to modify more than user preferences, store the
     * UserPreferenceTree for the named obj/tag pair.
     *
     * @param prefsParent tag to allow user to name group of objects
     * @return True if they were saved, false if an error occurred.
     */
    public boolean saveUserPreferences(final String prefsParent);
    /**
     * For users who are authorized to modify more than user preferences, store the
     * UserPreferenceTree for the named obj/tag pair.
     *
     * @param preferenceTag The applications name, or an empty string if
     * the system level should be targeted.
     * @param prefsParent a specific tag
     * @return True if they were saved, false if an error occurred.
     */
    public boolean saveUserPreferences(final String preferenceTag, final String prefsParent);
    /**
     * This is the method called when the user wants to save a set of
     * preferences to disk. This will usually cause a dialog to come up
     * asking for a file name.
     *
     * @param parent The parent component for the dialog (if any)
     * @param prefsToSave The set of preferences to write to disk
     * 
     * @return true if the preferences get saved szccessfully, 
     * 			false if an error occurs
     */
    public boolean saveUserPreferences(final Component parent, final Preference[] prefsToSave);
    /**
     * Save user preferences but do not wait for return. This allows user code to
     * be run after the preferences manager finishes this task.
     * 
     * @param preferenceTag The scope of namespace to target
     * @param prefsParent The group within the name space to target
     * @return true value immediately returned
     */
    public boolean saveUserPreferencesAsync(final String preferenceTag, final String prefsParent);
    /**
     * Replace any preferences for this scope of the tree (USER) 
     * with values from the system default level(s).Note that the
     * scope of the undo is the targeted portion of the preference tree.
     *
     * @param parent the parent component for any dialogs that may be
	 * brought up by application code
	 * @param prefsToDefault the preferences to set to defaults
	 *
	 * @return true if the default values were set successfully
	 */
	public boolean getDefaults(Component parent, Preference[] prefsToDefault);
    /**
     * Returns true if a preference has been [administratively] 
     * locked down to prevent changes. This is an advisory
     * locking mechanism, preference code should honor the lock
     * and avoid any changes from the user's interface to a 
     * locked preference.
     * Note that because of the nature of advisory locking non 
     * compliant prefernce code could still modify locked values.
     * Authentication information will determine whether a lock is 
     * respected.
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @return The value of the lock for the specified preference.
     */
    public boolean isLocked(final String appTag, final String preferenceTag);
    /**
     * Looks up the lock owner of a preference, if it's locked at this level.
     * @return The person who locked this preference, or null if it's not locked at this level.
     */
    public String getLockOwner(final String appTag, final String preferenceTag);
    /**
     * Lock a preference to ensure it is not changed. the user would 
     * possibly be able to unlock a preference, if admin permission
     * indeed prevailed across all objects.
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @param lockOwner The name of the admin who locked the preference, 
     * 			may be null if the obtained from outside source
     * @return True on success.
     */
    public boolean lockPreference(final String appTag, final String preferenceTag, final PreferenceLevel level,
    		final String lockOwner);
    /**
     * Unlock a preference so that it may be changed again.
     * @param appTag The applications preference name
     * @param preferenceTag The specific preference.
     * @return True on success.
     */
    public boolean unlockPreference(final String appTag, final String preferenceTag, final PreferenceLevel level);
    /**
     * The possibilities for preferences would include
     * factory, system, group preferences.  Non-access controlled systems
     * would save all preferences to a User tag to avoid cross-pollination. 
     * @return The level of the preferences
     */
    public PreferenceLevel getPreferenceLevel();
    /**
     * If the preference manager hosts a tag to identify the user or
     * group associated with the preference hierarchy, return it.
     * @return The user or group tag.
     */
    public String getUserOrGroupName();
    /**
     * Add a listener to the specified preference.
     * @param appTag The name of the application
     * @param preferenceTag The name of the specific preference.
     * @param l The listener to be added
     * @return True on completion. Listening should be accomplished.
     */
    public boolean addPreferenceListener(final String appTag, final String preferenceTag,
        final PreferenceListener l);
    /**
     * Remove a listener from the specified preference.
     * @param appTag The name of the application
     * @param preferenceTag The name of the specific preference.
     * @param l The listener to be removed
     * @return True on completion. Listening should be stopped.
     */
    public boolean removePreferenceListener(final String appTag, final String preferenceTag,
        final PreferenceListener l);
    /**
     * Return all preferences as an array of Preference objects.   Only the
     * preferenceName, appName, and value properties will be provided for
     * each preference object in the result set. If the same name/value pairs
     * exist at more than one level in the preference hierarcy then it is 
     * indeterminant which related Preference object will be returned.
     * 
     * @return An array of uniquely named Preference objects.   Will be an
     * empty array if no prefrences are known.
     */
    public Preference [] getAllPreferences ();
    }
