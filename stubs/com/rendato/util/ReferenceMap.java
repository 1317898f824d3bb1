/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * Map whose keys and values are held by hard (0), soft (1) or weak (2) references.
 */
public class ReferenceMap extends org.apache.commons.collections.map.ReferenceMap
{
	/** Creates a map holding keys and values by the given reference types. */
	public ReferenceMap(int keyType, int valueType)
	{
		super(keyType, valueType);
	}
}
