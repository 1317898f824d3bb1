/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Array-backed ObjList. In safe mode (the default) reads outside the list give null, writes past
 * the end grow it with nulls and negative writes are ignored; with safe mode off such indexes throw
 * IndexOutOfBoundsException.
 */
public class ObjectList implements ObjList, Cloneable, Serializable
{
	private Object[] values;
	private int size;
	private boolean safe = true;

	/** Creates an empty list. */
	public ObjectList()
	{
		this(10);
	}

	/** Creates an empty list with room for initialCapacity values. */
	public ObjectList(int initialCapacity)
	{
		values = new Object[Math.max(initialCapacity, 1)];
	}

	/** {@inheritDoc} */
	public void setSafeMode(boolean safe)
	{
		this.safe = safe;
	}

	/** {@inheritDoc} */
	public int size()
	{
		return size;
	}

	/** {@inheritDoc} */
	public void clear()
	{
		Arrays.fill(values, 0, size, null);
		size = 0;
	}

	/** {@inheritDoc} */
	public Object getAt(int index)
	{
		return inRange(index, size) ? values[index] : null;
	}

	/** {@inheritDoc} */
	public void append(Object obj)
	{
		setAt(size, obj);
	}

	/** {@inheritDoc} */
	public void setAt(int index, Object obj)
	{
		if (!inRange(index, Integer.MAX_VALUE))
		{
			return;
		}
		if (index >= values.length)
		{
			values = Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
		}
		values[index] = obj;
		size = Math.max(size, index + 1);
	}

	/** {@inheritDoc} */
	public boolean addAll(ObjList other)
	{
		int n = other.size();
		for (int i = 0; i < n; i++)
		{
			append(other.getAt(i));
		}
		return n > 0;
	}

	/** {@inheritDoc} */
	public Object removeAt(int index)
	{
		if (!inRange(index, size))
		{
			return null;
		}
		Object old = values[index];
		System.arraycopy(values, index + 1, values, index, size - index - 1);
		values[--size] = null;
		return old;
	}

	/** Returns toString(); subclasses name the positions with the mapper. */
	public String toString(Object columnMapper)
	{
		return toString();
	}

	/** Lists the values, e.g. "[a, null, b]". */
	public String toString()
	{
		return Arrays.toString(Arrays.copyOf(values, size));
	}

	/** Returns a copy holding the same values (the values themselves are not copied). */
	public Object clone()
	{
		try
		{
			ObjectList copy = (ObjectList) super.clone();
			copy.values = values.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	/** True if 0 <= index < limit; otherwise false in safe mode, else throws. */
	private boolean inRange(int index, int limit)
	{
		if (index >= 0 && index < limit)
		{
			return true;
		}
		if (safe)
		{
			return false;
		}
		throw new IndexOutOfBoundsException("index " + index + ", size " + size);
	}
}
