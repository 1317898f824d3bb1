/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * Map of fixed maximum size that drops the least recently used entry when full.
 */
public class LRUMap extends org.apache.commons.collections.map.LRUMap
{
	/** Creates a map holding at most maxSize entries. */
	public LRUMap(int maxSize)
	{
		super(maxSize);
	}
}
