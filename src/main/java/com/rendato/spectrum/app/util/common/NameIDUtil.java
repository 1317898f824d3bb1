package com.rendato.spectrum.app.util.common;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class NameIDUtil 
{
    /**
     * The character used to separate components of a name ID.
     */
    public static final String SEPERATOR = "@";

    /**
     * The prefix that marks the start of the name ID parameters.
     */
    public static final String ID_PREFIX = "ID:";
    
    /**
     * The string used to identify the begining of a name ID
     */
    public static final String ID_SEPERATOR = SEPERATOR + ID_PREFIX;
    
    public static String getNameIDFromContextName( String contextName )
    {
        String nameID = null;
        
        // Everything after the first "@ID:" is the name ID. The result is null when the marker is
        // absent or nothing follows it. Example: "view@ID:12@7" gives "12@7".
        int nameSepIdx = contextName.indexOf( ID_SEPERATOR );
        if( nameSepIdx >= 0 && nameSepIdx + ID_SEPERATOR.length() < contextName.length() )
        {
            nameID = contextName.substring( nameSepIdx + ID_SEPERATOR.length() );
        }
        
        return( nameID );
    }
    
    /**
     * Appends the name ID to given prefix.
     * @param contextPrefix the beginning of the name ID
     * @param nameID the parameters to append to the end of the prefix (separated by seperators)
     * @return the full name ID
     */
    public static String toContextName( String contextPrefix, String nameID )
    {
        // This reverses getNameIDFromContextName as long as the prefix itself holds no "@ID:".
        return( contextPrefix + ID_SEPERATOR + nameID );
    }
    
    /**
     * Parses out the parameters in a name ID.  Returns a list of Strings.
     */
    public static List getParameterList( String contextName )
    {
        List params = null;
        
        // This looks for "ID:" alone, so no "@" is needed before it. StringTokenizer skips empty
        // pieces: "x@ID:12@@7" gives ["12", "7"]. The result is null when nothing follows.
        int i = contextName.indexOf( ID_PREFIX );
        if( i >= 0 && i + ID_PREFIX.length() < contextName.length() )
        {
            String pStr = contextName.substring( i + ID_PREFIX.length() );
            StringTokenizer st = new StringTokenizer( pStr, SEPERATOR );
            params = new ArrayList( st.countTokens() );
            while( st.hasMoreTokens() )
                params.add( st.nextToken() );
        }
        
        return( params );
    }
}
