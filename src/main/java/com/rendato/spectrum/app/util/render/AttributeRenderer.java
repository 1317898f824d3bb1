package com.rendato.spectrum.app.util.render;

import java.util.Collections;
import java.util.List;

/**
 * Renders the value of one attribute of the render context. Unless value changes are
 * disallowed, edited values are written back to that attribute.
 */
public class AttributeRenderer extends DefaultRenderer
{
	private int attrID;
	private boolean allowValueChange = true;

	/**
	 * Creates a renderer for the given attribute.
	 */
	public AttributeRenderer(int attrID)
	{
		this.attrID = attrID;
	}

	/**
	 * Allows or forbids writing edited values back to the attribute (allowed by default).
	 */
	public void allowValueChange(boolean allow)
	{
		allowValueChange = allow;
	}

	/**
	 * Returns the attribute value from the context; the source is ignored.
	 */
	public Object render(Object source, RenderContext context) throws RenderException
	{
		return context.getAttrValue(attrID);
	}

	/**
	 * Editable when value changes are allowed and the context reports the attribute editable.
	 */
	public boolean isEditable(RenderContext context)
	{
		return allowValueChange && context.isEditable(attrID);
	}

	/**
	 * Writes the new value to the attribute and returns it; returns null and writes nothing
	 * when value changes are not allowed.
	 */
	public Object setValue(Object newValue, RenderContext context) throws RenderException
	{
		Object value = null;
		if (allowValueChange)
		{
			context.setAttrValue(newValue, attrID);
			value = newValue;
		}
		return value;
	}

	/**
	 * The value offered to an editor is the current attribute value.
	 */
	public Object getEditableValue(Object source, RenderContext context) throws RenderException
	{
		return render(source, context);
	}

	/**
	 * Returns a one-element list holding the attribute ID.
	 */
	public List getRefAttrList() throws RenderException
	{
		return Collections.singletonList(Integer.valueOf(attrID));
	}
}
