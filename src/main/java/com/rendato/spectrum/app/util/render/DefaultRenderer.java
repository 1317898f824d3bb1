package com.rendato.spectrum.app.util.render;

import java.util.List;

/**
 *  A Default trivial renderer that does nothing.
 */
public class DefaultRenderer implements Renderer
{
    /**
     * Default render method, to default to source when appropriate
     *
     * @param source is the source object to be transformed.
     * @param context is the context containing things like application context
     * and evaluation context.
     * @return the render data.
     */
    public Object render(Object source, RenderContext context) throws RenderException {
        // Base renderer passes values through unchanged. Subclasses override only the steps they
        // change.
        return source;
    }

    /**
     * Should return true if this renderer is editable.
     */
    public boolean isEditable(RenderContext context) {
        // Not editable by default. A CompositeRenderer is editable only if every member is.
        return false;
    }

    /**
     * Returns the parsed new value; here the new value unchanged.
     */
    public Object setValue(Object newValue, RenderContext context) throws RenderException {
        // The inverse of an identity render is the identity.
        return newValue;
    }
      
    /**
     * Returns the type of object returned by the render method 
     */ 
    public Class getRenderedClass(RenderContext context)
    {
        return Object.class;
    }

    /**
     * Returns the list of attributes that are needed by this object
     * to transform its content for rendering.
     */
    public List getRefAttrList() throws RenderException {
        // Null means no referenced attributes. CompositeRenderer skips null lists.
        return null;
    }

    /**
     * Will return the value for the editor. Since the rendered value may be formatted, this may
     * need to be parsed before being sent to the editor.  
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException
    {
        return source;
    }
}
