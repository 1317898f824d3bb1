/* Stand-in for the outside utility library com.rendato.util.net (not served by any registry): written from this library's callers. */
package com.rendato.util.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An IP address of any type (IPv4 or IPv6) with a packed form: one length byte followed by the
 * octets.
 */
public class InternetAddress extends IPAddress
{
	/** Creates the unspecified address 0.0.0.0. */
	public InternetAddress()
	{
		super(0);
	}

	/** Creates a copy of other. */
	public InternetAddress(IPAddress other)
	{
		super(other.address);
	}

	/** Unpacks the packed form made by pack(). */
	public InternetAddress(byte[] packed)
	{
		super(java.util.Arrays.copyOfRange(packed, 1, 1 + (packed[0] & 0xff)));
	}

	/** Reads one packed address from in. */
	public InternetAddress(InputStream in) throws IOException
	{
		super(read(in));
	}

	/** Parses IPv4 or IPv6 text. */
	public InternetAddress(String text)
	{
		super(text);
	}

	/** Returns the packed form: length byte, then the octets. */
	public byte[] pack()
	{
		byte[] packed = new byte[address.length + 1];
		packed[0] = (byte) address.length;
		System.arraycopy(address, 0, packed, 1, address.length);
		return packed;
	}

	/** Returns ip as an InternetAddress with the same octets. */
	public static InternetAddress convertToInternetAddress(IPAddress ip)
	{
		return new InternetAddress(ip);
	}

	/** Reads the octets of one packed address. */
	private static byte[] read(InputStream in) throws IOException
	{
		int len = in.read();
		byte[] octets = in.readNBytes(Math.max(len, 0));
		if (len < 0 || octets.length < len)
		{
			throw new EOFException();
		}
		return octets;
	}
}
