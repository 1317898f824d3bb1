package com.rendato.spectrum.app.util.render;

/**
 * A renderer which takes a term of an ObjectID and converts it to an int.
 */
public class ObjectIDTermToIntRenderer extends DefaultRenderer
{
    ///////////////////////////////////////////////////////////////////////
    // Renderer API

    public Object render(Object source, RenderContext context)
    throws RenderException
    {
        int returnValue = 0;
        // Null gives 0.
        if(source == null)
            return returnValue;

        try
        {
            // Decimal text only; an unparsable or out-of-range value prints its trace and yields
            // 0, so a 0 result cannot be told apart from a failure.
            returnValue = Integer.parseInt(source.toString());
        }
        catch (Throwable t)
        {
              t.printStackTrace();
        }
        return returnValue;
    }
    
    /**
     * Returns the class of the derived object.
     * 
     * @param context the object provides state and locale information
     * @return the class type that the rendered object will have
     */
    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }
}
