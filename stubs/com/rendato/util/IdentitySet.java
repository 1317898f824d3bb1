/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A Set that compares its elements by identity (==), not equals.
 */
public class IdentitySet extends AbstractSet
{
	private final IdentityHashMap map = new IdentityHashMap();

	/** {@inheritDoc} */
	public boolean add(Object o)
	{
		return map.put(o, Boolean.TRUE) == null;
	}

	/** {@inheritDoc} */
	public boolean remove(Object o)
	{
		return map.remove(o) != null;
	}

	/** {@inheritDoc} */
	public boolean contains(Object o)
	{
		return map.containsKey(o);
	}

	/** {@inheritDoc} */
	public void clear()
	{
		map.clear();
	}

	/** {@inheritDoc} */
	public Iterator iterator()
	{
		return map.keySet().iterator();
	}

	/** {@inheritDoc} */
	public int size()
	{
		return map.size();
	}
}
