/*
 * Extends the attribute editor contract so the editor can receive a render context.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RenderContext;

public interface ContextAttributeEditor extends AttributeEditor
{
    public void setContext(RenderContext ctx);
}
