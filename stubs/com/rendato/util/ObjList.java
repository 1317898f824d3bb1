/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * A growable list of values addressed by position. Reading outside the list gives null, writing
 * past its end grows it.
 */
public interface ObjList
{
	/** Switches the tolerant handling of out-of-range indexes on (the default) or off. */
	void setSafeMode(boolean safe);

	/** Returns the number of positions in the list. */
	int size();

	/** Removes every value. */
	void clear();

	/** Returns the value at index, or null when index is outside the list. */
	Object getAt(int index);

	/** Adds a value at the end. */
	void append(Object obj);

	/** Stores a value at index, growing the list with nulls when index is past the end. */
	void setAt(int index, Object obj);

	/** Appends all values of other; returns true if any were added. */
	boolean addAll(ObjList other);

	/** Removes and returns the value at index, shifting later values down. */
	Object removeAt(int index);

	/** Describes the list, using columnMapper to name the positions. */
	String toString(Object columnMapper);
}
