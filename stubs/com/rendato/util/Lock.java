/* Stand-in for the outside utility library com.rendato.util (not served by any registry): written from this library's callers. */
package com.rendato.util;

/**
 * A counting, non-blocking lock flag: lock() and unlock() calls pair up, and the lock is held
 * while more lock() than unlock() calls have been made. Owners queue work while it is held.
 */
public class Lock
{
	private final Class<?> owner;
	private final String name;
	private int count;

	/** Creates an unlocked lock for owner; name may be null. */
	public Lock(Class<?> owner, String name)
	{
		this.owner = owner;
		this.name = name;
	}

	/** Takes the lock once more. */
	public synchronized void lock()
	{
		count++;
	}

	/** Releases one lock() call; throws IllegalStateException when not locked. */
	public synchronized void unlock()
	{
		if (count == 0)
		{
			throw new IllegalStateException(this + " is not locked");
		}
		count--;
	}

	/** Tells whether the lock is held. */
	public synchronized boolean isLocked()
	{
		return count > 0;
	}

	/** Names the owner and the lock count. */
	public String toString()
	{
		return "Lock " + (name != null ? name : owner.getName()) + " (" + count + ")";
	}
}
