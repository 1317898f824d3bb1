/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * Holder for one value, used to return a value through a parameter.
 */
public class MutableObject<T>
{
	private T value;

	/** Creates an empty holder. */
	public MutableObject()
	{
	}

	/** Creates a holder for value. */
	public MutableObject(T value)
	{
		this.value = value;
	}

	/** Returns the value. */
	public T getValue()
	{
		return value;
	}

	/** Replaces the value. */
	public void setValue(T value)
	{
		this.value = value;
	}
}
