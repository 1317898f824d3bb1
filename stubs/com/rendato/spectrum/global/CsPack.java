/* Stand-in for the outside packed-format library com.rendato.spectrum.global (not served by any registry): written from this library's callers. */
package com.rendato.spectrum.global;

import java.io.IOException;

/**
 * An object that writes itself in the packed wire format.
 */
public interface CsPack
{
	/**
	 * Writes this object to the packed stream.
	 */
	void pack(CsPackedOutputStream out) throws IOException;
}
