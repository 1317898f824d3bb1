/*
 * Cuts a CsObjectID down to one term or to a range of terms chosen by the setters; any other
 * source renders as null. Terms are 1-based, and a setting counts only when it lies between 1 and
 * the OID's term count, so unset (-1) or out-of-range settings leave the OID whole.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;

public class ObjectIDRenderer extends DefaultRenderer
{
    private int term = -1;
    private int startTerm = -1;
    private int endTerm = -1;

    ///////////////////////////////////////////////////////////////////////
    // Renderer API
    public Object render(Object source, RenderContext context)  throws RenderException
    {
        Object value = null;
        if(source instanceof CsObjectID)
        {
            CsObjectID oid = (CsObjectID)source;

            // A valid single term takes precedence over any range settings.
            if(isValidTerm(term,oid))
            {
                oid = oid.get_sub_oid(term, term);
            }
            else if(isValidTerm(startTerm,oid) || isValidTerm(endTerm,oid))
            {
                // If only one end is valid, the other is widened to the OID's edge: with startTerm
                // 3, endTerm unset and six terms, the result spans terms 3 to 6.
                int first = startTerm, last = endTerm;
                if(!isValidTerm(startTerm,oid))
                {
                    first = 1;
                }
                else if(!isValidTerm(endTerm,oid))
                {
                    last = oid.get_term_count();
                }
                oid = oid.get_sub_oid(first, last);
            }
            value = oid;
        }
        return value;
    }

    /**
     * Returns the CsObjectID class.
     *
     * @param context the object provides state and locale information
     * @return the class type of this renderer
     */
    public Class getRenderedClass(RenderContext context)
    {
        return CsObjectID.class;
    }


    public String getTerm()
    {
        return "";
    }
    public void setTerm(String s)
    {
        try
        {
             // Integer.decode accepts decimal, hex (0x or #) and leading-zero octal; null resets
             // the term to -1, while a malformed string keeps the previous value.
             term = (s != null) ? java.lang.Integer.decode(s).intValue() : -1;
        }
        catch(Throwable t)
        {
            System.err.println("ObjectIDRenderer: invalid term: " + s);
        }
    }

    public String getStartTerm()
    {
        return "";
    }
    public void setStartTerm(String s)
    {
        try
        {
             startTerm = (s != null) ? java.lang.Integer.decode(s).intValue() : -1;
        }
        catch(Throwable t)
        {
            System.err.println("ObjectIDRenderer: invalid startTerm: " + s);
        }
    }

     public String getEndTerm()
    {
        return "";
    }
    public void setEndTerm(String s)
    {
        try
        {
             endTerm = (s != null) ? java.lang.Integer.decode(s).intValue() : -1;
        }
        catch(Throwable t)
        {
            System.err.println("ObjectIDRenderer: invalid endTerm: " + s);
        }
    }

    private boolean isValidTerm(int index, CsObjectID oid)
    {
        return (index >= 1 && index <= oid.get_term_count());
    }
}
