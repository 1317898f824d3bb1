package com.rendato.spectrum.app.util.attribute;

/**
 * A bounded pool of shared Long objects, so that often repeated values are not boxed again.
 * Each value maps to one slot; a different value hashing to an occupied slot replaces it.
 * Thread-safe.
 */
class LongPool
{
	private final Long[] slots;

	/**
	 * Creates a pool holding at most size values.
	 */
	public LongPool(int size)
	{
		slots = new Long[size];
	}

	/**
	 * Returns a shared Long for the value, boxing it only when its slot holds another value.
	 */
	public synchronized Long getLong(long value)
	{
		int slot = (Long.hashCode(value) & 0x7FFFFFFF) % slots.length;
		Long pooled = slots[slot];
		if ((pooled == null) || (pooled.longValue() != value))
		{
			pooled = Long.valueOf(value);
			slots[slot] = pooled;
		}
		return pooled;
	}
}
