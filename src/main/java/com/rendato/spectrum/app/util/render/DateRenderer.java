/*
 * Turns millisecond or second counts, Dates and SNMP DateAndTime OctetStrings into date-time
 * strings formatted for the context's locale. One SimpleDateFormat per locale is cached in a
 * static map shared by every instance. The cache is cleared whenever the "time-format" preference
 * from the PreferenceManager differs from the one last seen, and each cached pattern is adjusted
 * for 12- or 24-hour display. Output may carry a "<!--millis-->" prefix, the form
 * CommentedTextRenderer removes. Sources that give no date render as the configurable empty
 * string.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.MutableLong;
import com.rendato.util.net.OctetString;
import com.rendato.util.resource.ResourceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateRenderer extends DefaultRenderer
{
    public static final String TIMEZONE_PARAM = "timezone";
    public static final String TIMEZONENAME_PARAM = "timezonename";
    public static final String TIMEFORMAT_PREF = "time-format";
    
	/**
	 * These resource strings are searched for inside the time-format preference value. A
	 * preference containing neither leaves the locale's default pattern.
	 */
	public static final String TWELVE_HOUR_PREF = ResourceManager.getString(DateRenderer.class, "12HourPreference");
	public static final String TWENTYFOUR_HOUR_PREF = ResourceManager.getString(DateRenderer.class, "24HourPreference");
	
    private String emptyString = "";
    private static Map formatMap = Collections.synchronizedMap(new HashMap()); 
    /**
     * Shared by all instances and read or changed only under the formatMap lock, it is compared on
     * each render to detect a changed preference.
     */
    private static String lastTimePref = null;
    
    private PreferenceManager preferenceManager = null;
    
    private boolean prependTimeComment = true;
    
    public void setPrependTimeComment(boolean b) {
    	prependTimeComment = b;
    }

    public String getPrependTimeComment() {
    	return Boolean.toString(prependTimeComment);
    }

    public void setPrependTimeComment(String s) {
    	prependTimeComment = Boolean.valueOf(s).booleanValue();
    }
    
	/**
	 * @return Returns the emptyString.
	 */
	public String getEmptyString() {
		return emptyString;
	}
	/**
	 * @param empty_string The resource key of the emptyString to set.
	 */
	public void setEmptyString(String empty_string) {
		// The argument is a resource key looked up through ResourceManager, not the text itself;
		// null resets the value to "".
		if (empty_string != null)
			emptyString = ResourceManager.getString(empty_string);
		else
			emptyString = "";
	}

    public boolean isEditable(RenderContext context)
    {
        return true;
    }

    /**
     * Convert an 8- or 11-octet DateAndTime field from an SNMP OctetString
     * into a UNIX date object.
     * @param octetStr OctetString holding the DateAndTime
     * @return Java UNIX style date object
     */
    public static Date dateAndTime(OctetString octetStr)
    {
        Date date = null;
        int[] intArray = octetStr.getAddressIntArray();
        // Indices 0 to 7 are read, so a non-empty array needs at least eight entries; an empty
        // array yields null.
        int size = intArray.length;
        TimeZone timezone = new SimpleTimeZone(0, "undef");
        if (size != 0)
        {
            // An 11-octet value ends with the UTC offset: sign, hours and minutes
            if (size == 11)
            {
                int utcOffsetSign = intArray[size-3];
                int utcOffsetHours = intArray[size-2];
                int utcOffsetMins = intArray[size-1];
    
                // 45 is the character '-'
                if (utcOffsetSign == 45)
                {
                    utcOffsetHours *= -1;
                    utcOffsetMins *= -1;
                }
    
                // Example: '+', 5, 30 gives 5*3600000 + 30*60000 = 19800000 ms. An 8-octet value
                // keeps the zero offset, meaning UTC.
                int utcOffsetMillis = utcOffsetHours * 60 * 60 * 1000 +
                                        utcOffsetMins * 60 * 1000;
    
                // The rawOffset is the number of milliseconds hour/minutes offset from UTC time
                timezone.setRawOffset(utcOffsetMillis);
            }

            // The year is two big-endian octets: 0x07, 0xD8 gives (7 << 8) + 216 = 2008.
            int year = (intArray[0] << 8) + intArray[1];
            int month = intArray[2];
            int day = intArray[3];
            int hour = intArray[4];
            int min = intArray[5];
            int sec = intArray[6];
            int deciSec = intArray[7];

            Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, min, sec + (deciSec / 1000));
            calendar.setTimeZone(timezone);

            long milliSecSinceEpoch = calendar.getTimeInMillis();

            date = new Date( milliSecSinceEpoch );       
        }
        return date;
    }


    /** 
     *  render the date portion of the object.
     *
     *  @param source is a source object (often a String).
     *  @param context carries together the utility functions we need in
     *  order to process expressions and the application context we need
     *  in order to retrieve other attribute values.
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        Date date = null;
        String sortableString = null;
        
        // Positive Long and MutableLong values are milliseconds. A negative Long fails this test
        // and is handled by the seconds branch below, where -1 yields the empty string. Zero of
        // any numeric type produces no date.
        if (((source instanceof Long) || (source instanceof MutableLong)) 
                && ((Number) source).longValue() > 0)
        {
            if (((Number) source).longValue() == -1) {
                sortableString = emptyString;
            }
            else {
                date = new Date(((Number) source).longValue());
            }
        }
        // Other numbers are taken as seconds.
        else if ((source instanceof Number) && ((Number) source).longValue() != 0){
            if (((Number) source).longValue() == -1) {
                sortableString = emptyString;
            }
            else {
                // Seconds are scaled to milliseconds, so Integer 60 becomes Date(60000).
                date = new Date(1000 * ((Number) source).longValue());
            }
        }
        else if (source instanceof Date)
        {
            date = (Date)source;
        }
        else if (source instanceof OctetString)
        {
            date = dateAndTime((OctetString) source);
        }
        
        if (date != null)
        {
        	Locale locale = context.getLocale();
        	SimpleDateFormat formater;
			// Without a PreferenceManager the preference is "", which matches neither the 12- nor
			// the 24-hour setting.
			PreferenceManager pm = getOrCreatePreferenceManager(context.getApplicationContext());
			String timePref = (pm != null) ? pm.getString("common"
					, TIMEFORMAT_PREF, "") : "";

			// If the time pref has been changed, drop the cached formaters of every locale.
			synchronized(formatMap) {
			// The first render only records the preference. Each later render clears the cache for
			// every locale when the preference has changed.
			if (lastTimePref == null) lastTimePref = timePref;
			if (!lastTimePref.equals(timePref))
			{
				lastTimePref = timePref;
				formatMap.clear();
			}
			formater = (SimpleDateFormat) formatMap.get(locale);
			
			if(formater == null) {
				// The format is a medium date with a long time for the locale. The pattern is
				// edited before caching, so the edit runs once per locale per preference value.
				formater = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
				
				if (timePref.contains(TWENTYFOUR_HOUR_PREF)) {
					String formatPattern = formater.toPattern();
					// For 24-hour display, hour letter h becomes H and the " a" AM/PM marker is
					// removed.
					formatPattern = formatPattern.replace("h", "H");
					formatPattern = formatPattern.replace(" a", "");
					formater.applyPattern(formatPattern);
				}
				else if (timePref.contains(TWELVE_HOUR_PREF)) {
					String formatPattern = formater.toPattern();
					formatPattern = formatPattern.replace("H", "h");
					// For 12-hour display, H becomes h, and " a" is added after the seconds when
					// the pattern has no marker.
					if (!formatPattern.contains("a"))
						formatPattern = formatPattern.replace("ss", "ss a");
					formater.applyPattern(formatPattern);
				}
				formatMap.put(locale, formater);
			}
			}
			
			// The cached formatter is shared across threads and instances and its time zone
			// changes on every call, so setting the zone and formatting must happen under one
			// lock.
			synchronized(formater) {
				// A TimeZone stored in the context under "timezone" is used; anything else falls
				// back to the JVM default zone.
				Object clientTimeZone = context.getAttribute(TIMEZONE_PARAM);
				if ((clientTimeZone != null) && (clientTimeZone instanceof TimeZone))
				{
					formater.setTimeZone((TimeZone) clientTimeZone);
				}
				else
				{
					formater.setTimeZone( TimeZone.getDefault() );
				}
	
				if (prependTimeComment)
					sortableString = "<!--" + date.getTime() + "-->" + formater.format(date);
				else
					sortableString = formater.format(date);
			}
        }
        else if (null == sortableString)
        {
            // This is reached for zero, null and unsupported sources.
            sortableString = emptyString;
        }
	
        return sortableString;
    }

	public Class getRenderedClass(RenderContext context)
	{
		return String.class;
	}

	private PreferenceManager getOrCreatePreferenceManager(ApplicationContext appContext)
	{
		// The lookup is lazy. A failure is swallowed and leaves the field null, so the lookup is
		// retried on the next render.
		if (preferenceManager == null)
		{
			try
			{
				preferenceManager = (PreferenceManager) ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", "global",
                    appContext);
			}
			catch(Throwable t) {}
		}
		return preferenceManager;
	}

	

}
