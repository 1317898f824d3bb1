/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the packed wire format: fixed-width little-endian fields (least significant byte first),
 * one-byte chars. mark and reset are those of the wrapped stream.
 */
public class CsPackedInputStream extends FilterInputStream
{
	/**
	 * Reads packed fields from the given stream.
	 */
	public CsPackedInputStream(InputStream in)
	{
		super(in);
	}

	/** Reads n bytes, least significant first, as an unsigned value. */
	private long readLE(int n) throws IOException
	{
		long v = 0;
		for (int i = 0; i < n; i++)
		{
			int b = read();
			if (b < 0)
			{
				throw new EOFException();
			}
			v |= (long) b << (8 * i);
		}
		return v;
	}

	/** Reads one signed byte. */
	public byte readByte() throws IOException
	{
		return (byte) readLE(1);
	}

	/** Reads one byte as 0..255. */
	public int readUnsignedByte() throws IOException
	{
		return (int) readLE(1);
	}

	/** Reads a one-byte char. */
	public char readChar() throws IOException
	{
		return (char) readLE(1);
	}

	/** Reads 2 bytes as 0..65535. */
	public int readUnsignedShort() throws IOException
	{
		return (int) readLE(2);
	}

	/** Reads a 4-byte signed int. */
	public int readInt() throws IOException
	{
		return (int) readLE(4);
	}

	/** Reads 4 bytes as 0..2^32-1. */
	public long readUnsignedInt() throws IOException
	{
		return readLE(4);
	}

	/** Reads an 8-byte long. */
	public long readLong() throws IOException
	{
		return readLE(8);
	}

	/** Reads an 8-byte IEEE 754 double. */
	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	/** Fills b completely; throws EOFException if the stream ends first. */
	public void readFully(byte[] b) throws IOException
	{
		for (int off = 0; off < b.length;)
		{
			int n = read(b, off, b.length - off);
			if (n < 0)
			{
				throw new EOFException();
			}
			off += n;
		}
	}

	/** Reads one-byte chars up to a NUL terminator, which is consumed but not returned. */
	public String readString() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (char c; (c = readChar()) != 0;)
		{
			sb.append(c);
		}
		return sb.toString();
	}
}
