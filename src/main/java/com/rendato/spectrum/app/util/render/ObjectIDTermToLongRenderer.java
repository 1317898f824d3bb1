package com.rendato.spectrum.app.util.render;

/**
 * A renderer which takes a term of an ObjectID and converts it to a long.
 */
public class ObjectIDTermToLongRenderer extends DefaultRenderer
{
    ///////////////////////////////////////////////////////////////////////
    // Renderer API
    public Object render(Object source, RenderContext context)
    throws RenderException {
        Long returnValue = null;
        // Null is passed back as null.
        if(source == null)
           return source;

        try {
              // An unparsable or out-of-range value prints its trace and yields null.
              returnValue = new Long(source.toString());
            }
        catch (Throwable t) {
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
