/* Stand-in for the outside utility library com.rendato.util.net (not served by any registry): written from this library's callers. */
package com.rendato.util.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address held as its octets: 4 for IPv4, 16 for IPv6 (other lengths are kept as given).
 * IPv4 and other lengths print in dotted decimal, IPv6 in RFC 5952 text.
 */
public class IPAddress implements Serializable, Cloneable, Comparable<IPAddress>
{
	/** The address octets, most significant first. */
	protected byte[] address;

	/** Creates an IPv4 address from a big-endian int (a<<24 | b<<16 | c<<8 | d). */
	public IPAddress(int packed)
	{
		this(packed >>> 24, packed >>> 16, packed >>> 8, packed);
	}

	/** Creates the IPv4 address a.b.c.d. */
	public IPAddress(int a, int b, int c, int d)
	{
		this(new int[] { a, b, c, d });
	}

	/** Creates an address from octet values (only the low 8 bits of each count). */
	public IPAddress(int[] octets)
	{
		address = new byte[octets.length];
		for (int i = 0; i < octets.length; i++)
		{
			address[i] = (byte) octets[i];
		}
	}

	/** Creates an address from its octets. */
	public IPAddress(byte[] octets)
	{
		address = octets.clone();
	}

	/** Parses dotted decimal IPv4 text, or IPv6 text (containing ':'). */
	public IPAddress(String text)
	{
		if (text.indexOf(':') >= 0)
		{
			try
			{
				address = InetAddress.getByName(text).getAddress();
			}
			catch (UnknownHostException e)
			{
				throw new IllegalArgumentException("Bad IP address: " + text);
			}
		}
		else
		{
			String[] terms = text.trim().split("\\.");
			address = new byte[terms.length];
			for (int i = 0; i < terms.length; i++)
			{
				address[i] = (byte) Integer.parseInt(terms[i]);
			}
		}
	}

	/** Returns a copy of the octets. */
	public byte[] getAddress()
	{
		return address.clone();
	}

	/** Returns the octets as a big-endian int (the IPv4 form). */
	public int intValue()
	{
		int v = 0;
		for (byte b : address)
		{
			v = (v << 8) | (b & 0xff);
		}
		return v;
	}

	/** Tells whether every octet is zero (0.0.0.0, ::). */
	public boolean isUnspecified()
	{
		for (byte b : address)
		{
			if (b != 0)
			{
				return false;
			}
		}
		return true;
	}

	/** Returns the address as a java.net.InetAddress (no name lookup). */
	public InetAddress getInetAddress() throws UnknownHostException
	{
		return InetAddress.getByAddress(address);
	}

	/** Returns a copy of this address. */
	public Object clone()
	{
		try
		{
			IPAddress copy = (IPAddress) super.clone();
			copy.address = address.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	/** Orders by length, then by octets as unsigned values. */
	public int compareTo(IPAddress other)
	{
		int c = Integer.compare(address.length, other.address.length);
		for (int i = 0; c == 0 && i < address.length; i++)
		{
			c = Integer.compare(address[i] & 0xff, other.address[i] & 0xff);
		}
		return c;
	}

	/** Equal to any IPAddress with the same octets. */
	public boolean equals(Object o)
	{
		return o instanceof IPAddress && java.util.Arrays.equals(address, ((IPAddress) o).address);
	}

	/** Hash of the octets. */
	public int hashCode()
	{
		return java.util.Arrays.hashCode(address);
	}

	/** Dotted decimal ("10.0.0.1"), or for 16 octets IPv6 text ("fe80::1"). */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (address.length != 16)
		{
			for (int i = 0; i < address.length; i++)
			{
				sb.append(i > 0 ? "." : "").append(address[i] & 0xff);
			}
			return sb.toString();
		}
		int[] g = new int[8];
		for (int i = 0; i < 8; i++)
		{
			g[i] = ((address[2 * i] & 0xff) << 8) | (address[2 * i + 1] & 0xff);
		}
		// the longest run of at least two zero groups becomes "::"
		int best = -1;
		int bestLen = 1;
		for (int i = 0; i < 8; i++)
		{
			int j = i;
			while (j < 8 && g[j] == 0)
			{
				j++;
			}
			if (j - i > bestLen)
			{
				best = i;
				bestLen = j - i;
			}
		}
		for (int i = 0; i < 8; i++)
		{
			if (i == best)
			{
				sb.append("::");
				i += bestLen - 1;
				continue;
			}
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':')
			{
				sb.append(':');
			}
			sb.append(Integer.toHexString(g[i]));
		}
		return sb.toString();
	}
}
