/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * A changeable int. Equality and hash code follow the current value, so one instance can be reused
 * as a probe key.
 */
public class MutableInt extends Number implements Comparable<MutableInt>
{
	private int value;

	/** Creates a holder for value. */
	public MutableInt(int value)
	{
		this.value = value;
	}

	/** Replaces the value. */
	public void setValue(int value)
	{
		this.value = value;
	}

	/** {@inheritDoc} */
	public int intValue()
	{
		return value;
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
	public int compareTo(MutableInt other)
	{
		return Integer.compare(value, other.value);
	}

	/** Equal to another MutableInt holding the same value. */
	public boolean equals(Object o)
	{
		return o instanceof MutableInt && ((MutableInt) o).value == value;
	}

	/** Returns the value. */
	public int hashCode()
	{
		return value;
	}

	/** Returns the value in decimal. */
	public String toString()
	{
		return Integer.toString(value);
	}
}
