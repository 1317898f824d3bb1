/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.BooleanHolder;

/**
 * A list of unsigned 32-bit values with a get_first/get_next cursor. Packed form is a 4-byte count,
 * then 4 bytes per value.
 */
public class CsULongList implements CsPack, Serializable
{
	private final List<Long> values = new ArrayList<Long>();

	private int cursor;

	/**
	 * An empty list.
	 */
	public CsULongList()
	{
	}

	/**
	 * Reads the form written by pack.
	 */
	public CsULongList(CsPackedInputStream in) throws IOException
	{
		for (long n = in.readUnsignedInt(); n > 0; n--)
		{
			values.add(in.readUnsignedInt());
		}
	}

	/**
	 * Writes the count, then each value as a 4-byte int.
	 */
	public void pack(CsPackedOutputStream out) throws IOException
	{
		out.writeInt(values.size());
		for (long v : values)
		{
			out.writeInt((int) v);
		}
	}

	/** Appends v. */
	public void add_tail(long v)
	{
		values.add(v);
	}

	/** Removes the first v; returns whether one was found. */
	public boolean rem_by_value(long v)
	{
		return values.remove(Long.valueOf(v));
	}

	/** Number of values. */
	public int get_count()
	{
		return values.size();
	}

	/** Moves the cursor to the start and returns as get_next. */
	public long get_first(BooleanHolder err)
	{
		cursor = 0;
		return get_next(err);
	}

	/** Returns the value at the cursor and advances; sets err.value true (and returns 0) past the end. */
	public long get_next(BooleanHolder err)
	{
		err.value = cursor >= values.size();
		return err.value ? 0 : values.get(cursor++);
	}
}
