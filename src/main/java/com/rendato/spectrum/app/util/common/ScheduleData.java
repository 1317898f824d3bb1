package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleData implements Serializable
{
    /**
     * Month is 0-based like Calendar (JANUARY is 0), and toString relies on that to name it.
     */
    private int startMonth = ScheduleDefs.JAN;
    private int startDay = 1;
	private int startYear = 0;
    private Date startTime = null;
    private Date endTime = null;
    private int repeatPattern = ScheduleDefs.NONE;
    private int dailyPattern = ScheduleDefs.WEEKDAYS;
    private int dailyDayCount = 1;
    private int weeklyWeekCount = 1;
    private int weeklyDays = 0;
    private int monthlyDay = 1;
    private int monthlyMonthCount = 1;
    private int yearlyMonth = 1;
    private int yearlyYearCount = 1;
	private int scheduleDuration = 0;
    private String newSchedName = null;
    /**
     * Taken from the JVM default when the object is built. There is no setter, and getDuration
     * does not use it.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    private String scheduleDescription = null;

    private long[] domainIDs;

    public TimeZone getTimeZone()
    {
        return this.timeZone;
    }

    /**
     * The domain ids associated with this schedule.
     */
    public long[] getDomainIDs() {
        // The array is returned and stored as is, so changes made by the caller show up in this
        // object.
        return domainIDs;
    }

    public void setDomainIDs( long[] domainIDs ) {
        this.domainIDs = domainIDs;
    }
    
	/**
	 * 
	 * @pre start_month >= 0 && start_month <= 11
	 */
	public void setStartMonth(int start_month)
	{
		startMonth = start_month;
	}
	public int getStartMonth()
	{
		return(startMonth);
	}
	/**
	 * 
	 * @pre start_day >= 1 && start_day <= 31 
	 */
	public void setStartDay(int start_day)
	{
		startDay = start_day;
	}
	public int getStartDay()
	{
		return(startDay);
	}
	/**
	 * 
	 * @pre start_year >= 0
	 */
	public void setStartYear(int start_year)
	{
		startYear = start_year;
	}
	public int getStartYear()
	{
		return(startYear);
	}
	public void setStartTime(Date start_time)
	{
		startTime = start_time;
	}
	public Date getStartTime()
	{
		return(startTime);
	}
	public void setEndTime(Date end_time)
	{
		endTime = end_time;
	}
	public Date getEndTime()
	{
		return(endTime);
	}
	
	public void setDuration(int schedule_duration)
	{
		scheduleDuration = schedule_duration;
	}
	/**
	 * Calculate the duration of the schedule, in seconds, based on the
	 * start and end time. If the start and end time are undefined, then
	 * use the 'duration' member (which may, itself, be undefined [set
	 * to 0 seconds]). If duration is 0 and both times are undefined,
	 * then there is no duration for this schedule.
	 */
	public int getDuration()
	{
	    // Only the hour and minute of each time are used. Dates and seconds are ignored, and the
	    // calendar works in the default time zone.
	    int schedule_duration = 0;
	    if( ( startTime != null ) && ( endTime != null ) ) {
	    	GregorianCalendar calendar = new GregorianCalendar();
	    	calendar.setTime( startTime );
	    	int start_hour = calendar.get( Calendar.HOUR );
	    	// HOUR runs 0-11, so adding 12 for PM gives a 24-hour value; for example, 1 PM becomes
	    	// 13.
	    	if( calendar.get( Calendar.AM_PM ) == Calendar.PM ) {
	    	    start_hour += ScheduleDefs.HOURS_PER_DAY / 2;
	    	}
	        int start_minute = calendar.get( Calendar.MINUTE );
	        calendar.setTime( endTime );
			int end_hour = calendar.get( Calendar.HOUR );
	    	if( calendar.get( Calendar.AM_PM ) == Calendar.PM ) {
	    	    end_hour += ScheduleDefs.HOURS_PER_DAY / 2;
	    	}
	        int end_minute = calendar.get( Calendar.MINUTE );
	        int hours = end_hour - start_hour;
	        int minutes = 0;
	        // An end before the start is read as the next day: 22:00 to 02:00 gives -20 + 24 = 4
	        // hours.
	        if( hours < 0 ) {
	        	hours += ScheduleDefs.HOURS_PER_DAY;
	        }
	        // Borrow an hour when the minutes wrap. Example: 22:30 to 01:15 gives 3 hours less
	        // one, plus 60 - 30 + 15 = 45 minutes, so 2 * 3600 + 45 * 60 = 9900 seconds.
	        if( end_minute < start_minute ) {
	        	hours = ( hours + ScheduleDefs.HOURS_PER_DAY - 1 ) % ScheduleDefs.HOURS_PER_DAY;
	        	minutes = ScheduleDefs.MINUTES_PER_HOUR
	        		- start_minute + end_minute;
	        } else {
	        	minutes = end_minute - start_minute;
	        }
	    	schedule_duration = ( hours * ScheduleDefs.SECONDS_PER_HOUR ) + ( minutes* ScheduleDefs.SECONDS_PER_MINUTE );
	    } else {
	    	// Used only when either time is null; setDuration has no effect while both times are
	    	// set.
	    	schedule_duration = scheduleDuration;
	    }
		return( schedule_duration );
	}
	
	/**
	 * The repeat pattern indicates how often the schedule should be
	 * renewed, for example every day, month, year, etc. Valid values
	 * for repeat pattern are: <br>
	 * <ul>
	 * <li>ScheduleDefs.NONE</li>
	 * <li>ScheduleDefs.DAILY</li>
	 * <li>ScheduleDefs.WEEKLY</li>
	 * <li>ScheduleDefs.MONTHLY</li>
	 * <li>ScheduleDefs.YEARLY</li>
	 * </ul>
	 * see ScheduleDefs for more information
	 */ 
	public void setRepeatPattern(int recurrence_type)
	{
		repeatPattern = recurrence_type;
	}
	public int getRepeatPattern()
	{
		return(repeatPattern);
	}

	public void setDailyPattern(int daily_pattern)
	{
		dailyPattern = daily_pattern;
	}
	public int getDailyPattern()
	{
		return(dailyPattern);
	}
	public void setDailyDayCount(int day_count)
	{
		dailyDayCount = day_count;
	}
	/**
	 * In the context of daily repeat pattern, get the number of days
	 * that the pattern should repeat, for example, every 5 days. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getDailyDayCount()
	{
		return(dailyDayCount);
	}
	public void setWeeklyWeekCount(int week_count)
	{
		weeklyWeekCount = week_count;
	}
	/**
	 * In the context of weekly repeat pattern, get the number of weeks
	 * that the pattern should repeat, for example, every 2 weeks. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getWeeklyWeekCount()
	{
		return(weeklyWeekCount);
	}
	public void setWeeklyDays(int day_mask)
	{
		weeklyDays = day_mask;
	}
	/**
	 * In the context of weekly repeat pattern, get the days the pattern 
	 * should trigger, provided as a bit mask. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getWeeklyDays()
	{
		return(weeklyDays);
	}
	/**
	 * 
	 * @pre monthly_day >= 1 && monthly_day <= 31
	 */
	public void setMonthlyDay(int monthly_day)
	{
		monthlyDay = monthly_day;
	}
	/**
	 * In the context of monthly repeat pattern, get the day of the month
	 * the pattern should trigger. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getMonthlyDay()
	{
		return(monthlyDay);
	}
	public void setMonthlyMonthCount(int month_count)
	{
		monthlyMonthCount = month_count;
	}
	/**
	 * In the context of monthly repeat pattern, get the month count,
	 * for example, every 6 months. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getMonthlyMonthCount()
	{
		return(monthlyMonthCount);
	}
	public void setYearlyMonth(int yearly_month)
	{
		yearlyMonth = yearly_month;
	}
	/**
	 * In the context of yearly repeat pattern, get the month the pattern
	 * should repeat. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getYearlyMonth()
	{
		return(yearlyMonth);
	}
	public void setYearlyYearCount(int year_count)
	{
		yearlyYearCount = year_count;
	}
	/**
	 * In the context of yearly repeat pattern, get the number of years
	 * after which the pattern should repeat. <br>
	 * see ScheduleDefs for more information.
	 */
	public int getYearlyYearCount()
	{
		return(yearlyYearCount);
	}
	public void setScheduleName(String schedule_name)
	{
		newSchedName = schedule_name;
	}
	public String getScheduleName()
	{
		return(newSchedName);
	}
	
	public void setScheduleDescription( String schedule_description ) {
	
	    scheduleDescription = schedule_description;
	}
	public String getScheduleDescription() {
	    return( scheduleDescription );
	}
	
	/**
	 * Leaves startYear, timeZone, scheduleDescription and domainIDs untouched, and sets the name
	 * to an empty string rather than null.
	 */
	public void clear()
	{
        startMonth = ScheduleDefs.JAN;
        startDay = 1;
        startTime = null;
        endTime = null;
		scheduleDuration = 0;
        repeatPattern = ScheduleDefs.NONE;
        dailyPattern = ScheduleDefs.WEEKDAYS;
        dailyDayCount = 1;
        weeklyWeekCount = 1;
        weeklyDays = 0;
        monthlyDay = 1;
        monthlyMonthCount = 1;
        yearlyMonth = 1;
        yearlyYearCount = 1;
        newSchedName = "";
	}
	public String toString()
	{
		StringBuffer	sb = new StringBuffer();

		sb.append( "------------------ Schedule Data ------------------\n" );

		// Month and weekday names come from the default locale, so the output differs between
		// locales.
		DateFormatSymbols dfs = new DateFormatSymbols( Locale.getDefault() );
        sb.append( "Time zone: " + timeZone.getDisplayName() + "\n" );
		int start_month = getStartMonth();
        sb.append("Start Month: ").append( start_month );
		sb.append( " (" );
		// A month outside 0-11 matches no case and leaves the parentheses empty.
		switch( start_month )
		{
		    case Calendar.JANUARY: {
		        sb.append( dfs.getMonths()[ 0 ] );
		        break;
		    }
		    case Calendar.FEBRUARY: {
		        sb.append( dfs.getMonths()[ 1 ] );
		        break;
		    }
		    case Calendar.MARCH: {
		        sb.append( dfs.getMonths()[ 2 ] );
		        break;
		    }
		    case Calendar.APRIL: {
		        sb.append( dfs.getMonths()[ 3 ] );
		        break;
		    }
		    case Calendar.MAY: {
		        sb.append( dfs.getMonths()[ 4 ] );
		        break;
		    }
		    case Calendar.JUNE: {
		        sb.append( dfs.getMonths()[ 5 ] );
		        break;
		    }
		    case Calendar.JULY: {
		        sb.append( dfs.getMonths()[ 6 ] );
		        break;
		    }
		    case Calendar.AUGUST: {
		        sb.append( dfs.getMonths()[ 7 ] );
		        break;
		    }
		    case Calendar.SEPTEMBER: {
		        sb.append( dfs.getMonths()[ 8 ] );
		        break;
		    }
		    case Calendar.OCTOBER: {
		        sb.append( dfs.getMonths()[ 9 ] );
		        break;
		    }
		    case Calendar.NOVEMBER: {
		        sb.append( dfs.getMonths()[ 10 ] );
		        break;
		    }
		    case Calendar.DECEMBER: {
		        sb.append( dfs.getMonths()[ 11 ] );
		        break;
		    }
		}
		sb.append( ")" );
		sb.append( "\n" );
		int start_day = getStartDay();
		sb.append( "Start Day: " ).append( start_day ).append( "\n" );
		int start_year = getStartYear();
		sb.append( "Start Year: " ).append( start_year ).append( "\n" );
		Date start_time = getStartTime();
		sb.append( "Start Time: " ).append( start_time ).append( "\n" );
		Date end_time = getEndTime();
		sb.append( "End Time: " ).append( end_time ).append( "\n" );
		// Prints the stored duration field, not getDuration, so a duration derived from the start
		// and end times is not shown.
		sb.append( "Duration: " ).append( scheduleDuration ).append( "\n" );
		sb.append( "Recurrence: " );
		int repeat_pattern = getRepeatPattern();
		switch( repeat_pattern )
		{
			case ScheduleDefs.DAILY: {
				sb.append( "Daily" ).append( "\n" );
				int daily_pattern = getDailyPattern();
				// Any daily pattern other than WEEKDAYS or WEEKENDS, including EVERY_DAY, prints
				// the day count.
				if( daily_pattern == ScheduleDefs.WEEKDAYS )
				{
					sb.append( "  Every Weekday (M-F)" ).append( "\n" );
				}
				else
				if( daily_pattern == ScheduleDefs.WEEKENDS )
				{
					sb.append( "  Every Weekend (Sat/Sun)" ).append( "\n" );
				}
				else
				{
					int daily_count = getDailyDayCount();
					sb.append( "  Every " ).append( daily_count ).append( " day(s)" )
						.append( "\n" );
				}
				break;
			}
			case ScheduleDefs.WEEKLY: {
				int weekly_count = getWeeklyWeekCount();
				int weekly_days = getWeeklyDays();
				sb.append( "Weekly" ).append( "\n" );
				sb.append( "  Every " ).append( weekly_count ).append( " week(s) on " );
				// An empty mask prints no days after "on".
				if( weekly_days != 0 )
				{
					if( ( weekly_days & ScheduleDefs.SUN_MASK ) == ScheduleDefs.SUN_MASK )
					{
						// Weekday constants start at 0 for Sunday, while the short weekday array
						// is indexed from Calendar.SUNDAY (1) upward, hence the +1.
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.SUN + 1 ] );
					}
					if( ( weekly_days & ScheduleDefs.MON_MASK ) == ScheduleDefs.MON_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.MON + 1 ] );
					}
					if( ( weekly_days & ScheduleDefs.TUE_MASK ) == ScheduleDefs.TUE_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.TUE + 1] );
					}
					if( ( weekly_days & ScheduleDefs.WED_MASK ) == ScheduleDefs.WED_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.WED + 1 ]);
					}
					if( ( weekly_days & ScheduleDefs.THU_MASK ) == ScheduleDefs.THU_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.THU + 1 ]);
					}
					if( ( weekly_days & ScheduleDefs.FRI_MASK ) == ScheduleDefs.FRI_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.FRI + 1 ]);
					}
					if( ( weekly_days & ScheduleDefs.SAT_MASK ) == ScheduleDefs.SAT_MASK )
					{
						sb.append( "  " ).append( dfs.getShortWeekdays()[ ScheduleDefs.SAT + 1 ] );
					}
				}
				sb.append( "\n" );
				break;
			}
			case ScheduleDefs.MONTHLY: {
				int monthly_day = getMonthlyDay();
				int month_count = getMonthlyMonthCount();
				sb.append( "Monthly" ).append( "\n" );
				sb.append( "  Day " ).append( monthly_day )
					.append( " of every " ).append( month_count )
					.append( " month(s)" ).append( "\n" );
				break;
			}
			case ScheduleDefs.YEARLY: {
				// Yearly schedules reuse monthlyDay for the day of the month.
				int monthly_day = getMonthlyDay();
				int yearly_month = getYearlyMonth();
				int year_count = getYearlyYearCount();
				sb.append( "Yearly" ).append( "\n" );
				sb.append( "  Day " ).append( monthly_day ).append( " of month " )
					.append( yearly_month ).append( " of every " )
					.append( year_count ).append( " year(s)" )
					.append( "\n" );
				break;
			}
			case ScheduleDefs.NONE:	{
			    sb.append( "None" ).append( "\n" );
			    break;
			}
			// Any repeat pattern outside NONE to YEARLY is shown as Unknown.
			default: {
			    sb.append( "Unknown" ).append( "\n" );
			}
		}

		return( sb.toString() );
	}
}
