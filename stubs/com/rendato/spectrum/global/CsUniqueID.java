/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.Serializable;

/**
 * A 64-bit unique id (of an alarm or event). Packed form is 8 bytes.
 */
public class CsUniqueID implements CsPack, Serializable
{
	private long id;

	/**
	 * The null id, 0.
	 */
	public CsUniqueID()
	{
	}

	/**
	 * Reads the form written by pack.
	 */
	public CsUniqueID(CsPackedInputStream in) throws IOException
	{
		id = in.readLong();
	}

	/**
	 * Writes the id as an 8-byte long.
	 */
	public void pack(CsPackedOutputStream out) throws IOException
	{
		out.writeLong(id);
	}

	/** Equal when obj is a CsUniqueID with the same id. */
	public boolean equals(Object obj)
	{
		return obj instanceof CsUniqueID && id == ((CsUniqueID) obj).id;
	}

	public int hashCode()
	{
		return Long.hashCode(id);
	}

	/** The id in hex, e.g. "0x1f". */
	public String toString()
	{
		return "0x" + Long.toHexString(id);
	}
}
