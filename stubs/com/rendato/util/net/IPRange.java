/* Stand-in for the outside utility library com.rendato.util.net (not served by any registry): written from this library's callers. */
package com.rendato.util.net;

import java.io.Serializable;

/**
 * A range of IP addresses from low to high.
 */
public class IPRange implements Serializable
{
	private final IPAddress low;
	private final IPAddress high;

	/** Creates the range low to high. */
	public IPRange(IPAddress low, IPAddress high)
	{
		this.low = low;
		this.high = high;
	}

	/** Returns "low - high", e.g. "10.0.0.1 - 10.0.0.9". */
	public String toString()
	{
		return low + " - " + high;
	}
}
