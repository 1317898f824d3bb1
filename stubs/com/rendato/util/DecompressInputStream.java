/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads data written through a DeflaterOutputStream, inflating it.
 */
public class DecompressInputStream extends InflaterInputStream
{
	/** Inflates in with inf, reading bufSize bytes at a time. */
	public DecompressInputStream(InputStream in, Inflater inf, int bufSize)
	{
		super(in, inf, bufSize);
	}
}
