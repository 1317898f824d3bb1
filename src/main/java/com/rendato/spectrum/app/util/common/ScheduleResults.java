/*
 * Carries the outcome of a schedule read. The inherited list holds result values. Public fields
 * hold an error message, the start, recurrence, duration and mask settings, and a description,
 * while private fields with accessors hold a name and a second list.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleResults extends ArrayList  implements Serializable
{
	public String errorMsg;
	
	private String scheduleName;
	
	private List scheduleMHList;
	
    public int startDoW;
    
    public int startDoM;
    
    public int startMoY;
    
    public int startMonth;
    
    public int startDay;
    
    public int startYear;
    
    public int startHour;
    
    public int startMinute;
    
    public int recurrence;
    
    public int duration;
    
    public int dailyRepeatLimit;
    
    public int dayBitMask;
    
    public int recurrenceMultiplier;

    public String scheduleDescription = null;
    
	public String getError()
	{
		return(errorMsg);
	}
	public void setError(String error_msg)
	{
		errorMsg = error_msg;
	}

	
	public String getScheduleName()
	{
		return(scheduleName);
	}
    
    public String getScheduleDescription() {
        return( scheduleDescription );
    }
    public void setScheduleDescription( String sched_description ) {
	    scheduleDescription = sched_description;
	}
	
	public List getScheduleMHList()
	{
		return(scheduleMHList);
	}
	
	public void setScheduleName(String sched_name)
	{
		scheduleName = sched_name;
	}

	/**
	 * Keeps the list passed in, not a copy, so later changes by the caller show through
	 * getScheduleMHList.
	 */
	public void setScheduleMHList(List mhList)
	{
		scheduleMHList = mhList;
	}
		
	public String toString()
	{
		// The inherited list's own text ends the string, after the error, name and second list.
		return("ScheduleResults: errorMsg: " + errorMsg
				+ ", scheduleName = " + scheduleName 
				+ ", scheduleMHList = " + scheduleMHList
				+ ", values: " + super.toString());
	}
}
