/* Stand-in for the outside utility library com.rendato.util.net (not served by any registry): written from this library's callers. */
package com.rendato.util.net;

import java.io.Serializable;

/**
 * An SNMP octet string: a sequence of bytes. Prints as two-digit hex bytes joined by '-'
 * ("07-D5-01").
 */
public class OctetString implements Serializable
{
	private final byte[] octets;

	/** Wraps octets (not copied). */
	public OctetString(byte[] octets)
	{
		this.octets = octets;
	}

	/** Creates one octet per term (low 8 bits), e.g. from object ID terms. */
	public OctetString(long[] terms)
	{
		octets = new byte[terms.length];
		for (int i = 0; i < terms.length; i++)
		{
			octets[i] = (byte) terms[i];
		}
	}

	/** Parses terms in radix separated by any other characters, e.g. "1.2.255" in radix 10. */
	public OctetString(String text, int radix)
	{
		String[] terms = text.trim().isEmpty() ? new String[0] : text.trim().split("[^0-9A-Za-z]+");
		octets = new byte[terms.length];
		for (int i = 0; i < terms.length; i++)
		{
			octets[i] = (byte) Integer.parseInt(terms[i], radix);
		}
	}

	/** Returns the bytes. */
	public byte[] getAddress()
	{
		return octets;
	}

	/** Returns the bytes as unsigned values 0..255. */
	public int[] getAddressIntArray()
	{
		int[] values = new int[octets.length];
		for (int i = 0; i < octets.length; i++)
		{
			values[i] = octets[i] & 0xff;
		}
		return values;
	}

	/**
	 * Writes each byte in radix, zero-padded to minTermLen digits, joined by delimiter ('\0': no
	 * delimiter).
	 */
	public String toString(int radix, int minTermLen, char delimiter)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < octets.length; i++)
		{
			if (i > 0 && delimiter != '\0')
			{
				sb.append(delimiter);
			}
			String term = Integer.toString(octets[i] & 0xff, radix).toUpperCase();
			for (int pad = term.length(); pad < minTermLen; pad++)
			{
				sb.append('0');
			}
			sb.append(term);
		}
		return sb.toString();
	}

	/** Two-digit upper-case hex bytes joined by '-'. */
	public String toString()
	{
		return toString(16, 2, '-');
	}
}
