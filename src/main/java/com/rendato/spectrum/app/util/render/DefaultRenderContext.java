/*
 * Minimal render context over a plain or supplied application context. It supplies no default
 * evaluation context and answers null for every attribute ID, so renderers reading attribute
 * values get nothing from it.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

public class DefaultRenderContext extends AbstractRenderContext
{
    public DefaultRenderContext()
    {
        super(new DefaultApplicationContext());
    }
    
    public DefaultRenderContext(ApplicationContext appContext)
    {
        super (null, appContext);
    }
    
    public DefaultRenderContext(RendererEvaluationContext evalContext, ApplicationContext appContext)
    {
        // not using composite context
        super (evalContext, appContext, null);
    }
    
    protected RendererEvaluationContext createDefaultEvaluationContext()
    {
        // no default
        return null;
    }
    
    public Object getAttrValue(int attrID)
    {
        return null;
    }
}
