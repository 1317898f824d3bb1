/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * A long held in an object that is a Number; base of the counter-like value types.
 */
public class MutableLong extends Number implements Comparable<MutableLong>
{
	private long value;

	/** Creates a holder for value. */
	public MutableLong(long value)
	{
		this.value = value;
	}

	/** Creates a holder for the decimal text s. */
	public MutableLong(String s) throws NumberFormatException
	{
		this(Long.parseLong(s));
	}

	/** {@inheritDoc} */
	public int intValue()
	{
		return (int) value;
	}

	/** {@inheritDoc} */
	public long longValue()
	{
		return value;
	}

	/** {@inheritDoc} */
	public float floatValue()
	{
		return value;
	}

	/** {@inheritDoc} */
	public double doubleValue()
	{
		return value;
	}

	/** Orders by value. */
	public int compareTo(MutableLong other)
	{
		return Long.compare(value, other.value);
	}

	/** Equal to another MutableLong holding the same value. */
	public boolean equals(Object o)
	{
		return o instanceof MutableLong && ((MutableLong) o).value == value;
	}

	/** Hash of the value. */
	public int hashCode()
	{
		return Long.hashCode(value);
	}

	/** Returns the value in decimal. */
	public String toString()
	{
		return Long.toString(value);
	}
}
