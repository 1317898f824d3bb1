/*
 * Ordered list of user-entered search strings; get uses list indexing, so an index outside 0 to
 * getSize()-1 throws IndexOutOfBoundsException.
 */
package com.rendato.spectrum.app.util.common;

import java.util.ArrayList;
import java.util.List;

public class SearchUserDataList
{
    private List<String> searchUserData = null;

    //Construction
    public SearchUserDataList( )
    {
        searchUserData = new ArrayList<String>();
    }

    public void add( String theValue )
    {
        searchUserData.add( theValue );
    }

    public String get( int index )
    {
        return searchUserData.get( index );
    }

    public int getSize()
    {
        return searchUserData.size();
    }

}
