/*
 * Holds the inputs of one search: application and imposed application names, a criteria name and
 * optional criteria XML, a boundary object with a flag for prompting for it, a list of dynamic
 * data with a display flag, and a one-shot flag. Constructors set the names, criteria and flags,
 * and setters fill in the rest. The copy constructor duplicates another instance, and toString
 * renders every field as labelled text.
 */
package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
  *  The SearchConfigBase object is a container for storing the components
  *  of a search transaction.
  */

public class SearchConfigBase implements Serializable
{
	/////////////////////////////////////////////////////////////////////////////
	//  Input Items													 		   //
	/////////////////////////////////////////////////////////////////////////////
	protected String	appName = null;
	protected String	imposedAppName = null;
	protected String	searchCriteria = null;
	/**
	 * Typed as Object, so callers of getBoundry must cast it to whatever type was stored.
	 */
	protected Object	boundry = null;

	protected boolean	requiresBoundryPrompt = false;

	// Part of the search transaction is a set of data.
	protected List		dynamicData = new ArrayList();
	protected boolean	displayDynamic = false;
	protected boolean 	oneShot = false;

    /**
     * Set only through setSearchCriteriaXML or the copy constructor; the other constructors leave
     * it null.
     */
    private String searchCriteriaXML;

	public SearchConfigBase()
	{}

	/**
	 *  @param appName -			The full application name of this search
	 * 								configuration.
	 *  @param imposedAppName -	The full imposed name of this search configuration
	 *  @param searchCriteria - 	The name of the search criteria to be used.
	 *  @param oneShot -			Whether this is a one shot search.
	 */
	public SearchConfigBase( String appName, String imposedAppName, 
				 String searchCriteria, boolean oneShot )
	{
		// Leaves boundry null, requiresBoundryPrompt false and dynamicData an empty list.
		this.appName = appName;
		this.imposedAppName = imposedAppName;
		this.searchCriteria = searchCriteria;
		this.oneShot = oneShot;
	}

	/**
	 * Same as the above constructor, except it sets an additional attribute.
	 */
	public SearchConfigBase( String appName, String imposedAppName,
				 String searchCriteria, boolean oneShot,
				 boolean requiresBoundryPrompt )
	{
		this.appName = appName;
		this.imposedAppName = imposedAppName;
		this.searchCriteria = searchCriteria;
		this.oneShot = oneShot;
		this.requiresBoundryPrompt = requiresBoundryPrompt;
	}
	
	/**
	 * Copy constructor
	 */
	public SearchConfigBase( SearchConfigBase other ) {
	    this.appName = other.appName;
	    this.imposedAppName = other.imposedAppName;
		this.searchCriteria = other.searchCriteria;
        this.searchCriteriaXML = other.searchCriteriaXML;
        // The boundary object is shared with other, not copied, so changes to it show in both
        // instances.
        this.boundry = other.boundry;
        this.requiresBoundryPrompt = other.requiresBoundryPrompt;
        
        // A non-empty source list is copied into a new ArrayList so the two instances do not share
        // it; a null or empty source leaves this instance with its own fresh empty list, so null
        // never carries over.
        if ( other.dynamicData != null && other.dynamicData.size() > 0 ) 
            this.dynamicData = new ArrayList( other.dynamicData );
        
        // These flags are only ever set to true here; since both default to false, the result
        // matches a direct copy.
        if ( other.displayDynamic )
            this.displayDynamic = true;
        
        if ( other.oneShot ) 
            this.oneShot = true;
	}
	    
	public void setSearchCriteriaXML( String searchCriteriaXML )
    {
	    this.searchCriteriaXML = searchCriteriaXML;
    }
	
	public String getSearchCriteriaXML()
	{
	    return this.searchCriteriaXML;
	}
	public String getAppName()
	{
		return( appName );
	}
	
	public String getImposedAppName() {
	    return( imposedAppName );
	}
	
	public String getSearchCriteria()
	{
		return( searchCriteria );
	}
	
	public boolean isOneShot()
	{
		return(oneShot);
	}
	

	public Object getBoundry()
	{
		return( boundry );
	}

	public void setBoundry( Object boundry )
	{
		this.boundry = boundry;
	}

	/**
	 * Returns the live list, so additions through it change this configuration.
	 */
	public List getDynamicData()
	{
		return( dynamicData );
	}

	public void setDynamicData( List dynamicData )
	{
		// May be null; toString checks for null before listing elements.
		this.dynamicData = dynamicData;
	}
	

	public boolean getDisplayDynamic()
	{
		return( displayDynamic );
	}

	public void setDisplayDynamic( boolean displayDynamic )
	{
		this.displayDynamic = displayDynamic;
	}

	public void setRequiresBoundryPrompt( boolean b )
	{
		requiresBoundryPrompt = b;
	}

	public boolean getRequiresBoundryPrompt()
	{
		return( requiresBoundryPrompt );
	}


	public String toString()
	{
		StringBuffer		buf = new StringBuffer();

		buf.append( "app name          = " );
		buf.append( appName );
		buf.append( "imposed appname  = " );
		buf.append( imposedAppName );
		buf.append( "\nsearch criteria = " );
		buf.append( searchCriteria );
        buf.append( "\nsearch criteria XML = " );
        buf.append( searchCriteriaXML );
		buf.append( "\ndynamic data    = ");

		// Each element goes on its own line after the label; a null or empty list prints nothing.
		if( dynamicData != null && dynamicData.size() > 0 )
		{
			for( int i = 0; i < dynamicData.size(); i++ )
			{
				buf.append( "\n" );
				buf.append( dynamicData.get( i ) );
			}
		}

		buf.append( "\nboundry         = ");
		buf.append( boundry );
		buf.append( "\none shot        = ");
		buf.append( oneShot );
		buf.append( "\ndisplayDynamic  = ");
		buf.append( displayDynamic );
		buf.append( "\n");

		return( buf.toString() );
	}
}
