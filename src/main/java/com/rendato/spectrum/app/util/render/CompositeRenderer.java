package com.rendato.spectrum.app.util.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  An ordered list of renderers that tranform data in the order
 *  specified. i.e., each Renderer gets its input from the output
 *  of the Renderer that precedes it.
 */
public class CompositeRenderer extends DefaultRenderer
{

    /**
     * The ArrayList containing our renderers.
     * The first renderer has output become input for the 
     * next renderer, in the order contained in the list.
     */
    ArrayList rendererList = new ArrayList();

    public CompositeRenderer()
    {
    }

    /** 
     * Add a renderer to our list.
     * @param newRenderer is the new renderer to be added.
     */
    public void addRenderer(Renderer newRenderer)
    {
        rendererList.add(newRenderer);
    }

    /** 
     *  render source data by running through each renderer in
     *  our ordered list.
     *
     *  @param source is a source object (often a String).
     *  @param context carries together the utility functions we need in
     *  order to process expressions and the application context we need
     *  in order to retrieve other attribute values.
     *
     *  @return renderedObject our new value, following completion of
     *  our renderer list in the order contained therein.
     */
    public Object render(Object source, RenderContext context)
        throws RenderException
    {
        // Each renderer receives the previous one's output. An empty list returns the source
        // unchanged.
        Object renderedObject = source;

        for (int i = 0; i < rendererList.size(); i++) {
            Renderer renderer = (Renderer)rendererList.get(i);
            renderedObject = renderer.render(renderedObject, context);
        }

        return renderedObject;
    }

    /**
     * @return an iterator for the renderers that make up this composite.
     */
    public Iterator iterator() {
        // This is the live list's iterator, so removing through it changes the composite.
        return rendererList.iterator();
    }

    /**
     * @return true if the list is not empty and every renderer in it is editable.
     */
    public boolean isEditable(RenderContext context) {
        // An empty composite is not editable. The loop stops at the first renderer that is not
        // editable.
        boolean isEditable = rendererList.size() > 0;
        for (int i = 0; isEditable && i < rendererList.size(); i++) {
            Renderer renderer = (Renderer) rendererList.get(i);
            isEditable = renderer.isEditable(context);
        }
        return isEditable;
    }

    /**
     * Passes the new value through each renderer's setValue, from the
     * last renderer in the list to the first.
     * 
     * @param newValue - the new value to parse.
     * @param context RenderContext
     * @return newValue the parsed new value.
     * @throws RenderException if can not set for some reason.
     */
    public Object setValue(Object newValue, RenderContext context)
            throws RenderException
    {
        Object sourceObject = newValue;
        // This runs in reverse of render: the last renderer produced the displayed value, so it
        // parses the new value first.
        for (int index = rendererList.size() - 1; index >= 0; index--) {

            Renderer renderer = (Renderer) rendererList.get(index);
            sourceObject = renderer.setValue(sourceObject, context);
        }
        return sourceObject;
    }

    public Class getRenderedClass(RenderContext context)
    {
        // Requires at least one renderer. The last renderer's output is the composite's final
        // result.
        return ((Renderer) rendererList.get(rendererList.size()-1)).getRenderedClass(context);
    }

    /**
     * @return the list of attributes that are needed by this object
     * to transform its content for rendering.
     */
    public List getRefAttrList() throws RenderException
    {
        // The set drops attributes shared by several renderers, and the result keeps no order.
        // Null lists are skipped.
        Set set = new HashSet();
        Iterator iterator = rendererList.iterator();
        while (iterator.hasNext())
        {
            Renderer renderer = (Renderer) iterator.next();
            List rendererAttrList = renderer.getRefAttrList();
            if (rendererAttrList != null){
                set.addAll(rendererAttrList);
            }
        }
        return new ArrayList(set);
    }
	
    /**
     * Passes the source through each renderer's getEditableValue, in the
     * order of the list, from first to last.
     *
     * @param source <code>Object</code> The object to transform
     * @param context <code>RenderContext</code> Rendering context.
     *
     * @return <code>Object</code>. The transformed object.
     *
     * @exception RenderException If can not render for some reason.
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException
    {
		Object value = source;
		// Runs in the same first-to-last order as render.
		for (int i = 0; i < rendererList.size(); i++)
		{
			Renderer renderer = (Renderer)rendererList.get(i);
			value = renderer.getEditableValue(value, context);
		}

		return value;
	}
}
