package com.rendato.spectrum.app.util.attribute;

/**
 * A bounded pool of shared Integer objects, so that often repeated values are not boxed again.
 * Each value maps to one slot; a different value hashing to an occupied slot replaces it.
 * Thread-safe.
 */
class IntegerPool
{
	private final Integer[] slots;

	/**
	 * Creates a pool holding at most size values.
	 */
	public IntegerPool(int size)
	{
		slots = new Integer[size];
	}

	/**
	 * Returns a shared Integer for the value, boxing it only when its slot holds another value.
	 */
	public synchronized Integer getInteger(int value)
	{
		int slot = (value & 0x7FFFFFFF) % slots.length;
		Integer pooled = slots[slot];
		if ((pooled == null) || (pooled.intValue() != value))
		{
			pooled = Integer.valueOf(value);
			slots[slot] = pooled;
		}
		return pooled;
	}
}
