/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * An ObjList that is one table row: it has an identifier and a current row index (-1 when the row
 * is in no table).
 */
public interface ObjRowList extends ObjList
{
	/** Returns the object that identifies this row. */
	Object getRowIdentifier();

	/** Sets the object that identifies this row. */
	void setRowIdentifier(Object rowIdentifier);

	/** Returns the row's current position in its table, or -1. */
	int getRowIndex();

	/** Sets the row's current position in its table. */
	void setRowIndex(int rowIndex);
}
