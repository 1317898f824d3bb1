package com.rendato.spectrum.app.util.preferences;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.IdentityReferenceMap;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A PreferenceManager which manages in-memory preference values.
 * @see com.rendato.spectrum.app.util.preferences.PreferenceManager
 */
public class DefaultPreferenceManager implements PreferenceManager
{

/**
 * Creates an empty in-memory preference manager.
 */
public DefaultPreferenceManager (final ApplicationContext app, final String id)
    {
    }
/**
 * Allow the manager to set up internals and ready itself for use.
 * @param context The application context; where this object lives.
 * @see com.rendato.spectrum.app.util.preferences.PreferenceManager
 */
public void start (final ApplicationContext context) throws ContextException
    {
    }
/**
 * Tell the object if it is ready for use.  This manager is always ready.
 */
public boolean isStarted ()
    {
    return true;
    }
/**
 * Allow the manager to release persistent resources and revert to being
 * not ready for use.
 * @see com.rendato.spectrum.app.util.preferences.PreferenceManager
 */
public void stop ()
    {
    }
/**
 * Given an application tag (a/k/a name) locate the map of preferences
 * stored for it.  If we have not been asked for this application, prior
 * to this point, return an empty (but new) map.
 * @param appTag The tag (a/k/a name) of the application.
 * @return The map for application tag.
 */
private Map<String, Object> getMap(String appTag)
    {
    // A null application tag shares the value map of the empty tag, so values set with null and
    // with "" are the same. Listeners are not normalized this way and stay keyed by the tag as
    // given.
    if (appTag == null)
        {
        appTag = "";
        }

    Map<String, Object> m = prefMap.get(appTag);
    if (m == null)
        {
        // Even a plain read creates and keeps an empty map for a new tag, so prefMap gains an
        // entry for every distinct tag ever queried.
        m = new HashMap<String, Object>();
        prefMap.put(appTag, m);
        }
    return m;
    }
public boolean getBoolean(String appTag, String preferenceTag, boolean defaultValue)
    {
    // A stored value of another wrapper type is not converted. A stored Integer 5 read through
    // getLong yields the default, and the same holds for each typed getter below.
    Object o = getValue(appTag, preferenceTag, new Boolean(defaultValue));

    return o instanceof Boolean ? ((Boolean)o).booleanValue() : defaultValue;
    }
public boolean setBoolean(String appTag, String preferenceTag, boolean value)
    {
    setValue(appTag, preferenceTag, new Boolean(value));
    return true;
    }
public double getDouble(String appTag, String preferenceTag, double defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, new Double(defaultValue));

    return o instanceof Double ? ((Double)o).doubleValue() : defaultValue;
    }
public boolean setDouble(String appTag, String preferenceTag,double value)
    {
    setValue(appTag, preferenceTag, new Double(value));
    return true;
    }
public float getFloat (String appTag, String preferenceTag, float defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, new Float(defaultValue));

    return o instanceof Float ? ((Float)o).floatValue() : defaultValue;
    }
public boolean setFloat(String appTag, String preferenceTag, float value)
    {
    setValue(appTag, preferenceTag, new Float(value));
    return true;
    }
public int getInteger(String appTag, String preferenceTag, int defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, new Integer(defaultValue));

    return o instanceof Integer ? ((Integer)o).intValue() : defaultValue;
    }
public boolean setInteger(String appTag, String preferenceTag, int value)
    {
    setValue(appTag, preferenceTag, new Integer(value));
    return true;
    }
public long getLong(String appTag, String preferenceTag, long defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, new Long(defaultValue));

    return o instanceof Long ? ((Long)o).longValue() : defaultValue;
    }
public boolean setLong(String appTag, String preferenceTag, long value)
    {
    setValue(appTag, preferenceTag, new Long(value));
    return true;
    }
public short getShort(String appTag, String preferenceTag, short defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, new Short(defaultValue));

    return o instanceof Short ? ((Short)o).shortValue() : defaultValue;
    }
public boolean setShort(String appTag, String preferenceTag, short value)
    {
    setValue(appTag, preferenceTag, new Short(value));
    return true;
    }
public String getString(String appTag, String preferenceTag, String defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, defaultValue);

    // Any stored object is returned through toString, not only strings. A stored Integer 5 reads
    // as "5", so the default is used only when nothing is stored.
    return o != null ? o.toString() : defaultValue;
    }
public boolean setString(String appTag, String preferenceTag, String value)
    {
    setValue(appTag, preferenceTag, value);
    return true;
    }
public XmlValueObject getXmlValueObject(String appTag, String preferenceTag, XmlValueObject defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, defaultValue);

    return o instanceof XmlValueObject ? (XmlValueObject)o : defaultValue;
    }
public boolean setXmlValueObject(String appTag,String preferenceTag, XmlValueObject value)
    {
    setValue(appTag, preferenceTag, value);
    return true;
    }
public Object getArrayObject(String appTag, String preferenceTag, Object defaultValue)
    {
    Object o = getValue(appTag, preferenceTag, defaultValue);

    return o != null ? o : defaultValue;
    }
public boolean setArrayObject(String appTag, String preferenceTag, Object[] value)
    {
    setValue(appTag, preferenceTag, value);
    return true;
    }
/*
 * Because of the getXxxValue() methods, the value object
 * should always be IMMUTABLE.
 */
public Object getValue(String appTag, String preferenceTag, Object defaultValue)
    {
    // A stored null cannot be told apart from a missing entry; both give the default.
    Object o = getMap(appTag).get(preferenceTag);

    return o != null? o : defaultValue;
    }
/*
 * Because of the getXxxValue() methods, the value object
 * should always be IMMUTABLE.
 */
public void setValue(String appTag, String preferenceTag, Object value)
    {
    // Optimize on the notification - only send it if the value
    // is different from what was there before...
    Object v = getValue(appTag, preferenceTag, null);

    // The old value must be read before the put. With the order reversed, the comparison below
    // would see the new value and never fire.
    getMap(appTag).put(preferenceTag, value);

    // Values equal by equals send no event. Storing anything where nothing was stored always
    // fires, and so does replacing a value with null.
    if (v == null || !v.equals(value))
        {
        // Listeners run synchronously here, after the map already holds the new value, so they can
        // read it back.
        firePreferenceChanged(appTag, preferenceTag);
        }
    }
public String getEditor(String appTag, String preferenceTag)
    {
    return null;
    }
public boolean saveUserPreferences()
    {
    return true; // no error
    }
public boolean saveUserPreferences(String appName)
    {
    return true; // no error
    }
public boolean saveUserPreferences(String appName,String prefName)
    {
    return true;
    }
public boolean saveUserPreferences(Component parent, Preference[] prefsToSave)
    {
    return true;
    }
public boolean saveUserPreferencesAsync(String appName,String prefName)
    {
    return true;
    }
public boolean getDefaults(Component parent, Preference[] prefs)
    {
    return true;
    }
public boolean isLocked(String appTag,String preferenceTag)
    {
    return false;
    }
public String getLockOwner(String appTag,String preferenceTag)
    {
    return null;
    }
public boolean lockPreference(String appTag, String preferenceTag, PreferenceLevel level, String lockOwner)
    {
    return true;
    }
public boolean unlockPreference(String appTag, String preferenceTag, PreferenceLevel level)
    {
    return true;
    }
public PreferenceLevel getPreferenceLevel()
    {
    return PreferenceLevel.APPLICATION;
    }
public String getUserOrGroupName()
    {
    return null;
    }
private void firePreferenceChanged(String appTag, String prefTag)
    {
    // Looked up by the tag exactly as passed to setValue. A listener added under "" is not told of
    // a change set with a null tag, even though both tags share one value map.
    Map<String, IdentityReferenceMap> m = listenerMap.get(appTag);

    if (m != null)
        {
        IdentityReferenceMap lm = m.get(prefTag);
        if (lm != null)
            {
            PreferenceEvent event = null;

            // Lock in the contents - some listeners may be removed during
            // this notification process.  The listeners actually *are* the
            // values of the map.
            Object[] l = lm.values().toArray();
            // Notify in reverse order...

            for (int i = l.length - 1; i >= 0; i--)
                {
                if (l[i] != null)
                    {
                    // Avoid creating event if not needed as well as
                    // allocating event AFTER null test so that we
                    // create the minimum number of needed Event objects.
                    if (event == null)
                        {
                        // One event object is shared by every listener notified for this change.
                        event = new PreferenceEvent(this, appTag, prefTag);
                        }
                    ((PreferenceListener)l[i]).valueChanged(event);
                    }
                }
            }
        }
    }
public boolean addPreferenceListener(String appTag, String preferenceTag, PreferenceListener l)
    {
    // Nested maps are created on first use. The listener is stored as both key and value, and
    // notification reads the values.
    Map<String, IdentityReferenceMap> m = listenerMap.get(appTag);
    if (m == null)
        {
        m = new HashMap<String, IdentityReferenceMap>();
        listenerMap.put(appTag, m);
        }
    IdentityReferenceMap lm = m.get(preferenceTag);
    if (lm == null)
        {
        lm = new IdentityReferenceMap(2,2);
        m.put(preferenceTag, lm);
        }
    lm.put(l, l);
    return true;
    }
public boolean removePreferenceListener(String appTag, String preferenceTag, PreferenceListener l)
    {
    // Unknown application or preference tags fall through and still return true. Inner maps
    // emptied by removal are kept.
    Map<String, IdentityReferenceMap> m = listenerMap.get(appTag);
    if (m != null)
        {
        IdentityReferenceMap lm = m.get(preferenceTag);
        if (lm != null)
            {
            lm.remove(l);
            }
        }
    return true;
    }
public Preference[] getAllPreferences ()
    {
    List<Preference> all = new ArrayList<Preference>();
    for (Map.Entry<String, Map<String, Object>> app : prefMap.entrySet())
        {
        for (Map.Entry<String, Object> pref : app.getValue().entrySet())
            {
            all.add(new Preference(app.getKey(), pref.getKey(), pref.getValue()));
            }
        }
    return all.toArray(new Preference[all.size()]);
    }
// Data members...
/**
 * mapping by app name to map by preference name to preference value.
 */
private Map<String, Map<String, Object>> prefMap    = new HashMap<String, Map<String, Object>>();
/**
 * mapping by app name to map by preference name to identity map of listeners.
 */
private Map<String, Map<String, IdentityReferenceMap>> listenerMap = new HashMap<String, Map<String, IdentityReferenceMap>>();
}
