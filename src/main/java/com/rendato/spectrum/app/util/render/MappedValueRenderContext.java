package com.rendato.spectrum.app.util.render;

import java.util.HashMap;

/**
 * A render context that maintains a separate map of values for each renderer
 * instead of fetching values from a shared store.
 */
public class MappedValueRenderContext extends AbstractRenderContext
{
  ///////////////////////////////////////////////////////////////////////

  // Abstract methods

  protected RendererEvaluationContext createDefaultEvaluationContext()
  {
    // getAttrValue casts to this type, so the evaluation context must stay the one created here.
    return new MappedValueEvaluationContext();
  }

  //////////////////////////////////////////////////////////////////////

  // Attribute access

  public Object getAttrValue(int attrID)
  {
    return((MappedValueEvaluationContext)evaluationContext).getAttrValue(attrID);
  }

  //////////////////////////////////////////////////////////////////////

  // Inner classes

  private class MappedValueEvaluationContext extends RendererEvaluationContext
  {
        private HashMap values;

        public MappedValueEvaluationContext()
        {
            values = new HashMap();
        }

        public void setAttrValue(Object value, int attrID)
        {
            // Keyed by the boxed attribute ID; a second value for an ID replaces the first.
            values.put(attrID, value);
        }

        public Object getAttrValue(int attrID)
        {
            // Null when no value was stored for the ID.
            return values.get(attrID);
        }
  }
}
