/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * An object identifier: a sequence of unsigned 32-bit terms, written "1.3.6.1". Packed form is an
 * int byte length, then 4 bytes per term.
 */
public class CsObjectID implements CsPack, Serializable
{
	private long[] terms;

	private CsObjectID(long[] terms)
	{
		this.terms = terms;
	}

	/**
	 * Copies other; a null other gives an empty OID.
	 */
	public CsObjectID(CsObjectID other)
	{
		this(other == null ? new long[0] : other.terms.clone());
	}

	/**
	 * Parses dotted terms in the given radix, e.g. ("1.3.6.1", 10). "" gives an empty OID.
	 */
	public CsObjectID(String s, int radix)
	{
		this(new long[0]);
		if (!s.isEmpty())
		{
			String[] parts = s.split("\\.", -1);
			terms = new long[parts.length];
			for (int i = 0; i < parts.length; i++)
			{
				terms[i] = Integer.parseUnsignedInt(parts[i], radix) & 0xFFFFFFFFL;
			}
		}
	}

	/**
	 * packed true: b is the packed term bytes (4 per term, least significant first), as written
	 * after the length by pack. packed false: one term per unsigned byte.
	 */
	public CsObjectID(byte[] b, boolean packed)
	{
		this(new long[packed ? (b.length + 3) / 4 : b.length]);
		for (int i = 0; i < b.length; i++)
		{
			if (packed)
			{
				terms[i / 4] |= (long) (b[i] & 0xFF) << (8 * (i % 4));
			}
			else
			{
				terms[i] = b[i] & 0xFF;
			}
		}
	}

	/**
	 * Reads the form written by pack.
	 */
	public CsObjectID(CsPackedInputStream in) throws IOException
	{
		this(readPacked(in), true);
	}

	private static byte[] readPacked(CsPackedInputStream in) throws IOException
	{
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	/**
	 * Writes the byte length (4 per term), then each term as a 4-byte int.
	 */
	public void pack(CsPackedOutputStream out) throws IOException
	{
		out.writeInt(4 * terms.length);
		for (long t : terms)
		{
			out.writeInt((int) t);
		}
	}

	/** Number of terms. */
	public int get_term_count()
	{
		return terms.length;
	}

	/** Term at a 0-based index. */
	public long get_term(int index)
	{
		return terms[index];
	}

	/** A copy of the terms. */
	public long[] get_terms()
	{
		return terms.clone();
	}

	/** Terms first..last, 1-based and inclusive; terms the OID lacks give an IndexOutOfBoundsException. */
	public CsObjectID get_sub_oid(int first, int last)
	{
		Objects.checkFromToIndex(first - 1, last, terms.length);
		return new CsObjectID(Arrays.copyOfRange(terms, first - 1, last));
	}

	/**
	 * Term by term numeric order; a prefix sorts before the longer OID (1.3 &lt; 1.3.2 &lt; 1.3.10).
	 */
	public static int compare(CsObjectID a, CsObjectID b)
	{
		return Arrays.compare(a.terms, b.terms);
	}

	/** compare(this, other) &gt;= 0. */
	public boolean greaterThanOrEqual(CsObjectID other)
	{
		return compare(this, other) >= 0;
	}

	/** compare(this, other) &lt;= 0. */
	public boolean lessThanOrEqual(CsObjectID other)
	{
		return compare(this, other) <= 0;
	}

	/** Equal when obj is a CsObjectID (or subclass) with the same terms. */
	public boolean equals(Object obj)
	{
		return obj instanceof CsObjectID && Arrays.equals(terms, ((CsObjectID) obj).terms);
	}

	public int hashCode()
	{
		return Arrays.hashCode(terms);
	}

	/** Dotted decimal, e.g. "1.3.6.1"; "" when empty. */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < terms.length; i++)
		{
			sb.append(i > 0 ? "." : "").append(terms[i]);
		}
		return sb.toString();
	}
}
