/*
 * Formats an elapsed time as a space-padded day count, a localized days label and a zero-padded
 * HH:MM:SS clock. render turns the source into milliseconds and hands it, with the context's
 * locale, to the static getTimeString, which splits the value by divide and remainder and pads
 * each part through normalizeDay and normalize.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.MutableLong;
import com.rendato.util.resource.ResourceManager;

import java.util.Date;
import java.util.Locale;

/**
 * Render time elapsed:
 * # Days HH:MM:SS
 * 
 */
public class TimeElapsedRenderer extends DefaultRenderer {

	/**
	 * Unit sizes for getTimeString's divide-and-remainder chain; each is the next smaller unit
	 * times 60, 60 or 24.
	 */
	public static final long millisInADay =  1000L * 60L * 60L * 24L;
	public static final long millisInAnHour = 1000L * 60L * 60L;
	public static final long millisInAMinute = 1000L * 60L;
	public static final long millisInASecond = 1000L;
	protected static String DAYS = null;

	@Override
	public Object render(Object source, RenderContext context) throws RenderException {				
		long timeInMillis = -1;

		
		// Long and MutableLong sources are read as milliseconds, while any other Number is read as
		// whole seconds, so an Integer 90 becomes 90000 ms. Any other source type keeps the -1
		// marker.
		if ((source instanceof Long) || (source instanceof MutableLong)) {
			timeInMillis = ((Number)source).longValue();
		} else if (source instanceof Number) {
			timeInMillis = ((Number)source).longValue() * 1000L;
		} else if (source instanceof Date) {
			timeInMillis = ((Date)source).getTime();
		} 

		return getTimeString(timeInMillis, context);
	}

	protected String getTimeString(long timeInMillis, RenderContext context) {
		return getTimeString(timeInMillis, context.getLocale());
	}
	
	
	public static String getTimeString(long timeInMillis, Locale locale){
		
		// The label is loaded on each call, in the locale that call passes.
		String days = ResourceManager.getString(TimeElapsedRenderer.class.getName() + ".Days", locale);
		
		String str;
		long daysElapsed;
		long hoursElapsed;
		long minutesElapsed;
		long secondsElapsed;				
		long tmp;
						
		// The -1 marker from render yields an empty string instead of a time.
		if (timeInMillis != -1){
			// Example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "  1 " + days +
			// " 01:01:01". Leftover milliseconds are dropped.
			daysElapsed = timeInMillis/millisInADay;
			tmp = timeInMillis % millisInADay;
			hoursElapsed = tmp/millisInAnHour;
			tmp = tmp % millisInAnHour;
			minutesElapsed = tmp/millisInAMinute;
			tmp = tmp % millisInAMinute;
			secondsElapsed = tmp/millisInASecond;
			StringBuffer sb = new StringBuffer(20);
			sb.append(normalizeDay(daysElapsed)).append(' ').append(days).append(' ')
							   .append(normalize(hoursElapsed)).append(':')
						  	   .append(normalize(minutesElapsed)).append(':')
						  	   .append(normalize(secondsElapsed));
							   
			str = sb.toString();
		} else
			str = "";
		return str;
	}

	private static String normalize(long term) {
		String retString = Long.toString(term);

		// Pads single digits to two places: 5 becomes "05", while 12 stays "12".
		if ( term < 10 ) {
			retString = "0" + Long.toString(term);
		}

		return retString;

	}

	private static String normalizeDay(long term) {
		String retString = Long.toString(term);

		// Pads counts below 100 to three characters: 7 becomes "  7" and 42 becomes " 42". Counts
		// of 100 or more are left unpadded.
		if ( term < 100 ) {
			retString = " " + Long.toString(term);
			if ( term < 10 ) {
				retString = " " + retString;
			}
		}

		return retString;

	}

	public Class getRenderedClass(RenderContext context) {
		return String.class;
	}

} // End class
