package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.Model;

/**
 * A renderer that returns the value at a particular index in the Model array.
 */
public class ModelRenderer extends DefaultRenderer
{
    ///////////////////////////////////////////////////////////////////////
    // Attributes
    private int attrIndex;

    /**
     * The index of the value to return from the model.
     *
     * @param id the index as a string
     * */
    public String getAttrIndex()
    {
        return Integer.toString(attrIndex);
    }
    public void setAttrIndex(String id)
    {
        try
        {
            // An unparsable index is reported and the previous index is kept; it is 0 until set.
            attrIndex = Integer.parseInt(id);
        }
        catch(Throwable t)
        {
            System.err.println("ModelRenderer: invalid attr index: " + id);
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////
    // Renderer API

    public Object render(Object source, RenderContext context)
        throws RenderException {
        Object value = source;
        if(source instanceof Model[])
        {    
            Model[] models = (Model[])source;
            // Only the first model of an array is used; an empty array gives null.
            value = (models.length > 0) ? models[0] : null;
        }
        // Sources that are not models pass through unchanged.
        if(value instanceof Model)
        {            
            Model model = (Model)value;
            value = model.getAt(attrIndex);
        }
        return value;
    }
    
}
