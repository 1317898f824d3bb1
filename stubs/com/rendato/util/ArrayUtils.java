/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Static helpers for arrays.
 */
public final class ArrayUtils
{
	private ArrayUtils()
	{
	}

	/**
	 * Describes o: an array (also a nested or primitive one) as "{a, b}", null as "{}", anything
	 * else by String.valueOf.
	 */
	public static String toString(Object o)
	{
		if (o == null)
		{
			return "{}";
		}
		if (!o.getClass().isArray())
		{
			return String.valueOf(o);
		}
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0, n = Array.getLength(o); i < n; i++)
		{
			Object e = Array.get(o, i);
			sb.append(i > 0 ? ", " : "").append(e != null && e.getClass().isArray() ? toString(e) : String.valueOf(e));
		}
		return sb.append('}').toString();
	}

	/** Describes a list, writing Integer elements in hex, e.g. "[0x10, 0x2a]"; null gives "null". */
	public static String toHexString(List l)
	{
		if (l == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < l.size(); i++)
		{
			Object e = l.get(i);
			sb.append(i > 0 ? ", " : "").append(e instanceof Integer ? "0x" + Integer.toHexString((Integer) e) : String.valueOf(e));
		}
		return sb.append(']').toString();
	}

	/** Returns the first index of value in array, or -1 if absent or array is null. */
	public static int indexOf(int[] array, int value)
	{
		for (int i = 0; array != null && i < array.length; i++)
		{
			if (array[i] == value)
			{
				return i;
			}
		}
		return -1;
	}
}
