/*
 * Drops everything up to and including the first "-->" in a string, so "<!--60000-->Jan 1" renders
 * as "Jan 1". A string without the marker comes back unchanged, and so do null and non-string
 * sources.
 */
package com.rendato.spectrum.app.util.render;

/**
 * Renderer that removes any text before "-->" in the input string.
 */
public class CommentedTextRenderer extends DefaultRenderer
{
    @Override
    public Object render(Object source, RenderContext context) throws RenderException {
        Object obj = source;

        if (source != null && source instanceof String) {
            String text = (String) source;
            int index = text.indexOf("-->");
            if (index >= 0) {
                text = text.substring(index + 3);
            }
            obj = text;
        }

        return obj;
    }

    @Override
    public Class getRenderedClass(RenderContext context) {
        return String.class;
    }
}
