/*
 * Hands each rendering operation to a renderer picked on every call by a DynamicRendererFactory,
 * using the attribute ID parsed from the configuration element. The factory class is registered in
 * a static block and fetched once from the application context at construction. The
 * referenced-attribute list is requested from it there and then cached. When the factory returns
 * no renderer, render yields null and isEditable false, while setValue and getEditableValue return
 * their input unchanged.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;

import java.util.List;

import org.jdom.Element;

/**
 * A Renderer that become another renderer at runtime dependending on the
 * content of the current row
 */
public class DynamicRenderer extends DefaultRenderer
{
    private Integer attrID; 
    private List refAttrList;
    private DynamicRendererFactory factory;

    /* register my factory */
    static
    {
        ContextFactory.registerContextObject("com.rendato.util.config.DynamicRendererFactory",
            DynamicRendererFactory.class);
    }
   
    public DynamicRenderer(RefConfigFactory refConfigFactory, Element element, ParseContext parseContext)
        throws Exception
    {
        ApplicationContext context = refConfigFactory.getAppContext();
        String s = element.getTextNormalize();
        // The element's normalized text is parsed as an attribute ID with the supplied parse
        // context.
        attrID =  new Integer(Attribute.parseAttrID(s, parseContext));
        // store ref to parse context
        context.setObject("DynamicRendererFactory.parseContext", 
            "sub-application", parseContext);        
        factory =  (DynamicRendererFactory)ContextFactory.getContextObject(
            "com.rendato.util.config.DynamicRendererFactory", "global", context);
        // Computed once here; getRefAttrList returns this same list on every call without asking a
        // per-call renderer.
        refAttrList = factory.getRefAttrList(attrID);
    }
    
    public Object render(Object source, RenderContext context)  
        throws RenderException
    {
        // The factory is asked again on every call with the current render context, so the
        // delegate can differ from one call to the next.
        Renderer r = factory.getRenderer(attrID, context);
        return (r != null) ? r.render(source, context) : null;
    }
    
    public List getRefAttrList() throws RenderException
    {
        return refAttrList; 
    }
    
    public Object setValue(Object newValue, RenderContext context) 
        throws RenderException
    {
        Renderer r = factory.getRenderer(attrID, context);
        return (r != null) ? r.setValue(newValue, context) 
            : super.setValue(newValue, context);       
    }
    
    public boolean isEditable(RenderContext context)
    {
        Renderer r = factory.getRenderer(attrID, context);
        return (r != null) && r.isEditable(context);
    }
    
    public Object getEditableValue(Object source, RenderContext context)  
        throws RenderException
    { 
        Renderer r = factory.getRenderer(attrID, context);
        return (r != null) ? r.getEditableValue(source, context) : super.getEditableValue(source, context);
    }

    public String toString()
    {
        // The referenced-attribute list is printed in hex through ArrayUtils.
        return "DynamicRenderer: " + Attribute.toString(attrID.intValue())
            + ", refAttrList " + ArrayUtils.toHexString(refAttrList); 
    }
}
