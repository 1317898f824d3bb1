/*
 * Evaluates renderer expressions against a Model. Attribute values are read from the model by
 * attribute ID, and when a value is a CsOIDValueList, the node at the current index is unwrapped
 * to its plain value. The model, attribute ID and index are mutable state, so set them before
 * calling content() or getAttrValue.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.util.expression.parse.ParseContext;

/** 
 * A context used to evaluate renderer expressions using a data model.
 */
public class ModelEvaluationContext extends RendererEvaluationContext
{
    protected int attributeID;
    protected Model model;
    /**
     * No constructor assigns index, so it stays 0 until setIndex is called.
     */
    protected int index;
    
    ModelEvaluationContext()
    {
        this(null);
    }
    
    ModelEvaluationContext(Model mdl)
    {
        // -1 means no rendered attribute is defined, which attributeID() reports.
        this(mdl, -1);
    }
    
    ModelEvaluationContext(Model mdl, int attrID)
    {      
        model = mdl;      
        attributeID = attrID;
    }

    public ParseContext getParseContext()
    {
        return new ModelParseContext();
    }
    
    public void setModel(Model mdl)
    {
        model = mdl;
    }
    
    public Model getModel()
    {
        return model;
    }
    
    public void setAttrID(int attrID)
    {
        attributeID = attrID;
    }
    
    public int getAttrID()
    {
        return attributeID;
    }
    
    public void setIndex(int i)
    {
        index = i;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public Object getAttrValue(int attrID)
    {
        Object value = null;
        
        if(model != null)
        {
            value = model.getValueByAttrID(attrID);
            // A list-valued attribute is reduced to one entry: with the default index 0, the first
            // node's value is returned.
            if(value != null && value instanceof CsOIDValueList)
            {    
                 value = ((CsOIDValueList)value).get_node(index);
                 
                 if(value != null)
                 {
                    value = ((CsOIDValue)value).get_value();
                 }
            }
              
        }
        return value;
    }
    
    /** 
     * Returns the value of the content variable in the context or null if not defined.
     */
    public Object content()
    {
        // The result depends on both attributeID and index, so it changes after setAttrID or
        // setIndex.
        return getAttrValue(attributeID);            
    }
    
    /** 
     * Returns the ID of the rendered attribute or -1 if not defined.
     */
    public int attributeID()
    {
        return attributeID;
    }
    
}
