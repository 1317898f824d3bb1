package com.rendato.spectrum.app.util.attribute;

/**
 * An attribute value paired with the identifier of the table row it belongs to.
 * Both parts can be replaced, so one instance can be reused for several changes.
 */
public class RowAttribute
{
	private Object rowIdentifier;
	private Attribute attribute;

	/**
	 * Creates a pair of a row identifier and an attribute.
	 */
	public RowAttribute(Object rowIdentifier, Attribute attribute)
	{
		this.rowIdentifier = rowIdentifier;
		this.attribute = attribute;
	}

	/**
	 * Returns the identifier of the row.
	 */
	public Object getRowIdentifier()
	{
		return rowIdentifier;
	}

	/**
	 * Sets the identifier of the row.
	 */
	public void setRowIdentifier(Object rowIdentifier)
	{
		this.rowIdentifier = rowIdentifier;
	}

	/**
	 * Returns the attribute (ID and value).
	 */
	public Attribute getAttribute()
	{
		return attribute;
	}
}
