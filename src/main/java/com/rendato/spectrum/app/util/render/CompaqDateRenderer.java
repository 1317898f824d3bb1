/*
 * Reads an OctetString's dash-separated hex text as a date and passes the resulting Date to
 * DateRenderer for formatting. Any other kind of source goes straight to DateRenderer.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.net.OctetString;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Renders an Octet String holding a time in Compaq format
 */
public class CompaqDateRenderer extends DateRenderer
{
    private static TimeZone DEFAULT_TZ = new SimpleTimeZone(0, "undef");

    /** 
     *  render the time in Compaq format
     *
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        Object value = null;

        if (source instanceof OctetString) 
        {
            String text = source.toString();
            // At least seven fields are needed. The first two are joined into one hex year, so
            // "07-D8" gives 0x07D8 = 2008; then come month, day, hour, minute and second.
            String[] parts = text.split("-");
            if (parts.length >= 7)
            {
                try
                {
                    int year = Integer.parseInt(parts[0] + parts[1], 16);
                    int month = Integer.parseInt(parts[2], 16);
                    int day = Integer.parseInt(parts[3], 16);
                    int hour = Integer.parseInt(parts[4], 16);
                    int min = Integer.parseInt(parts[5], 16);
                    int sec = Integer.parseInt(parts[6], 16);
                    if (year == 0) value = "";
                    else
                    {
                        // The month is 1-based in the text but 0-based in GregorianCalendar, and
                        // the calendar uses the JVM default time zone.
                        Calendar calendar = new GregorianCalendar(year, month-1, day, hour, min, sec);
                        value = super.render(new Date(calendar.getTimeInMillis()), context);
                    }
                }
                catch (NumberFormatException e)
                {
                }
            }
            // Fewer than seven fields, a non-hex field or a zero year all end here as an empty
            // string.
            if (value == null) value = "";
        }
        else value = super.render(source, context);
        return value;
    }

}
