/*
 * Render context that routes attribute lookups, the model and the rendered attribute ID through
 * its evaluation context, which it creates as a ModelEvaluationContext.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * A render context that fetches attribute values from a data model.
 */
public class ModelRenderContext extends AbstractRenderContext
{
    public ModelRenderContext(ApplicationContext appContext)
    {
        super(appContext);
    }
    
    //////////////////////////////////////////////////////////////////////

    // Abstract methods
    protected RendererEvaluationContext createDefaultEvaluationContext()
    {
        return new ModelEvaluationContext();
    }

    //////////////////////////////////////////////////////////////////////

    // Model access

    public Object getAttrValue(int attrID)
    {
        // The cast holds only while evaluationContext is a ModelEvaluationContext, like the one
        // createDefaultEvaluationContext returns; any other type throws ClassCastException.
        return ((ModelEvaluationContext)evaluationContext).getAttrValue(attrID);
    }
    
    /**
     * Replacing the model changes what every later getAttrValue call on this context returns.
     */
    public void setModel(Model model)
    {
        ((ModelEvaluationContext)evaluationContext).setModel(model);
    }
    
    public Model getModel()
    {
        return ((ModelEvaluationContext)evaluationContext).getModel();
    }
    
    public void setAttrID(int attrID)
    {
        ((ModelEvaluationContext)evaluationContext).setAttrID(attrID);
    }
    
    public int getAttrID()
    {
        return ((ModelEvaluationContext)evaluationContext).getAttrID();
    }
}
