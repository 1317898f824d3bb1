/*
 * Collects shared integer constants for schedules: time-unit conversions, day-of-week and month
 * indices, duration kinds, repeat-pattern codes, weekday bit masks, and attribute IDs with a list
 * of those IDs. ScheduleData uses the unit constants to turn start and end times into seconds in
 * getDuration. It uses the day, month, repeat and mask values to build its toString output.
 */
package com.rendato.spectrum.app.util.common;

public interface ScheduleDefs {
	/**
	 * Derived units are multiplied out at compile time, e.g. SECONDS_PER_WEEK = 60 * 60 * 24 * 7 =
	 * 604800, well inside int range; getDuration uses HOURS_PER_DAY / 2 = 12 to turn a 12-hour
	 * clock value into 24-hour form.
	 */
	public static final int HOURS_PER_DAY = 24;
	public static final int HOURS_PER_WEEK = HOURS_PER_DAY * 7;
	public static final int MINUTES_PER_HOUR = 60;
	public static final int MINUTES_PER_DAY = MINUTES_PER_HOUR * 24;
	public static final int MINUTES_PER_WEEK = MINUTES_PER_DAY * 7;
	public static final int SECONDS_PER_MINUTE = 60;
	public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
	public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24; 
	public static final int SECONDS_PER_WEEK = SECONDS_PER_DAY * 7; 
	// Days of the week, starting at 0 for Sunday.
	public static final int SUN = 0;
    /**
     * ScheduleData.toString adds one to a day index to read DateFormatSymbols.getShortWeekdays,
     * whose array is indexed by Calendar day values with Sunday at 1, so SUN + 1 = 1 picks
     * Sunday's name.
     */
    public static final int MON = 1;
    public static final int TUE = 2;
    public static final int WED = 3;
    public static final int THU = 4;
    public static final int FRI = 5;
    public static final int SAT = 6;
	// NOTE: these values must match the corresponding values in
	// Calendar
	public static final int JAN = 0;
	public static final int FEB = 1;
	public static final int MAR = 2;
	public static final int APR = 3;
	public static final int MAY = 4;
	public static final int JUN = 5;
	public static final int JUL = 6;
	public static final int AUG = 7;
	public static final int SEP = 8;
	public static final int OCT = 9;
	public static final int NOV = 10;
	public static final int DEC = 11;
	/**
	 * Value for duration parameters.
	 */
    public static final int SCHEDULE = 0;
	public static final int PERIOD = 1;
    /**
     * Value for duration parameters that use business hours as a schedule period.
     */
    public static final int BUSINESS_HOURS = 2;
	/**
	 * Value for duration parameters that have not been specified.
	 */
	public static final int SCHED_NO_DURATION = 3;
	/**
	 * Values for repeat pattern.
	 */
    public static final int NONE = 0;
    /**
     * ScheduleData.toString switches on these codes and prints Unknown for any other value.
     */
    public static final int DAILY = 1;
    public static final int WEEKLY = 2;
    public static final int MONTHLY = 3;
    public static final int YEARLY = 4;
    /**
     * Options for daily repeat pattern.
     */
	public static final int WEEKDAYS = 0;
	/**
	 * ScheduleData.toString tests only WEEKDAYS and WEEKENDS, so EVERY_DAY, like any other value,
	 * prints the daily day count instead.
	 */
	public static final int WEEKENDS = 1;
	public static final int EVERY_DAY = 2;
    /**
     * Options for days for weekly schedules.
     */
	public static final int SUN_MASK = 1;
	/**
	 * Each mask is 1 shifted left by its day index, so days combine by OR: Monday, Wednesday and
	 * Friday give 2 + 8 + 32 = 42.
	 */
	public static final int MON_MASK = 2;
    public static final int TUE_MASK = 4;
    public static final int WED_MASK = 8;
    public static final int THU_MASK = 16;
    public static final int FRI_MASK = 32;
    public static final int SAT_MASK = 64;
    /**
     * Indexed by the day constants above, e.g. DAY_BIT_MASKS[WED] is 8.
     */
    public static final int[] DAY_BIT_MASKS = { 
    	SUN_MASK, MON_MASK, TUE_MASK, WED_MASK, THU_MASK, FRI_MASK, SAT_MASK
    };
	/*
	 * Schedule attribute constants
	 */
	public static final int SCHEDULE_MTYPE = 66646;
	public static final int DAILY_REPEAT_LIMIT = 76186;
	public static final int DAY_BIT_MASK = 76250;
	public static final int DURATION = 76179;
	public static final int RECURRENCE = 76180;
	public static final int RECURRENCE_MULTIPLIER = 76187;
	public static final int START_DAY = 76260;
	public static final int START_DoM = 76177;
	public static final int START_DoW = 76176;
	public static final int START_HOUR = 76175;
	public static final int START_MINUTE = 76174;
	public static final int START_MONTH = 76178;
	public static final int START_MoY = 76616;
	public static final int START_YEAR = 76259;
    /**
     * ALL_ATTRS below names each attribute constant here except SCHEDULE_MTYPE; a new attribute
     * constant appears in that list only if it is added there too.
     */
    public static final int DESCRIPTION = 76732;
	/*
	 * List of all schedule attributes.
	 */
	public static final int[] ALL_ATTRS =
		{
			ScheduleDefs.START_DoW,
			ScheduleDefs.START_DoM,
			ScheduleDefs.START_MONTH,
			ScheduleDefs.START_DAY,
			ScheduleDefs.START_YEAR,
			ScheduleDefs.START_HOUR,
			ScheduleDefs.START_MINUTE,
			ScheduleDefs.RECURRENCE,
			ScheduleDefs.DURATION,
			ScheduleDefs.DAILY_REPEAT_LIMIT,
			ScheduleDefs.DAY_BIT_MASK,
			ScheduleDefs.RECURRENCE_MULTIPLIER,
			ScheduleDefs.START_MoY,
            ScheduleDefs.DESCRIPTION
		};
}
