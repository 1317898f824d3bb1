/* Stand-in for the outside utility library com.rendato.util.thread (not served by any registry): written from this library's callers. */
package com.rendato.util.thread;

/**
 * A unit of work that a worker thread performs.
 */
public interface ThreadTask
{
	/** Does the work. */
	void performTask();

	/** Names the task. */
	String getName();
}
