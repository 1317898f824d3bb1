/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import org.apache.commons.collections.map.ReferenceIdentityMap;

/**
 * Map comparing keys by identity, holding keys and values by hard (0), soft (1) or weak (2)
 * references.
 */
public class IdentityReferenceMap extends ReferenceIdentityMap
{
	/** Creates a map holding keys and values by the given reference types. */
	public IdentityReferenceMap(int keyType, int valueType)
	{
		super(keyType, valueType);
	}
}
