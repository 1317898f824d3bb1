/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the packed wire format read by CsPackedInputStream: fixed-width little-endian fields,
 * one-byte chars. Unbuffered: every byte goes straight to the wrapped stream.
 */
public class CsPackedOutputStream extends FilterOutputStream
{
	/**
	 * Writes packed fields to the given stream.
	 */
	public CsPackedOutputStream(OutputStream out)
	{
		super(out);
	}

	/** Writes the low n bytes of v, least significant first. */
	private void writeLE(long v, int n) throws IOException
	{
		for (int i = 0; i < n; i++)
		{
			out.write((int) (v >>> (8 * i)));
		}
	}

	/** Writes the low byte of v. */
	public void writeByte(int v) throws IOException
	{
		writeLE(v, 1);
	}

	/** Writes 1 for true, 0 for false. */
	public void writeBoolean(boolean v) throws IOException
	{
		writeLE(v ? 1 : 0, 1);
	}

	/** Writes the low byte of v as a one-byte char. */
	public void writeChar(int v) throws IOException
	{
		writeLE(v, 1);
	}

	/** Writes the low 2 bytes of v. */
	public void writeShort(int v) throws IOException
	{
		writeLE(v, 2);
	}

	/** Writes a 4-byte int. */
	public void writeInt(int v) throws IOException
	{
		writeLE(v, 4);
	}

	/** Writes an 8-byte long. */
	public void writeLong(long v) throws IOException
	{
		writeLE(v, 8);
	}

	/** Writes an 8-byte IEEE 754 double. */
	public void writeDouble(double v) throws IOException
	{
		writeLong(Double.doubleToLongBits(v));
	}

	/**
	 * Writes the length of s as an int, then the low byte of each char: the length-prefixed
	 * text that AttributeUtils.unpackSpectrumAttr reads back for a text string.
	 */
	public void writeBytes(String s) throws IOException
	{
		writeInt(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			writeLE(s.charAt(i), 1);
		}
	}
}
