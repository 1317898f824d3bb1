/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * ObjectList that is a table row: an identifier plus the row's current index (-1 until a table
 * places it).
 */
public class ObjectRowList extends ObjectList implements ObjRowList
{
	/** The object that identifies this row. */
	protected Object rowIdentifier;

	/** The row's current position in its table, -1 when in none. */
	protected int rowIndex = -1;

	/** Creates a row with the given identifier. */
	public ObjectRowList(Object rowIdentifier)
	{
		this.rowIdentifier = rowIdentifier;
	}

	/** Creates a row without identifier, with room for initialCapacity values. */
	public ObjectRowList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/** Creates a row with the given identifier and room for initialCapacity values. */
	public ObjectRowList(Object rowIdentifier, int initialCapacity)
	{
		super(initialCapacity);
		this.rowIdentifier = rowIdentifier;
	}

	/** {@inheritDoc} */
	public Object getRowIdentifier()
	{
		return rowIdentifier;
	}

	/** {@inheritDoc} */
	public void setRowIdentifier(Object rowIdentifier)
	{
		this.rowIdentifier = rowIdentifier;
	}

	/** {@inheritDoc} */
	public int getRowIndex()
	{
		return rowIndex;
	}

	/** {@inheritDoc} */
	public void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}

	/** Describes the row, e.g. "Row 42, index 3: [a, b]". */
	public String toString()
	{
		return "Row " + rowIdentifier + ", index " + rowIndex + ": " + super.toString();
	}
}
