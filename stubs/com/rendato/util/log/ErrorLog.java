/* Stand-in for the outside utility library com.rendato.util.log (not served by any registry): written from this library's callers. */
package com.rendato.util.log;

import com.rendato.util.resource.ResourceManager;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Error output to standard error. Keyed messages are looked up as "<class name>.<key>" through
 * ResourceManager, for the given class and then each superclass, and formatted with the arguments.
 */
public final class ErrorLog
{
	private ErrorLog()
	{
	}

	/** Prints message. */
	public static void log(String message)
	{
		System.err.println("ERROR: " + message);
	}

	/** Prints the text of key for class c, formatted with args. */
	public static void log(Class<?> c, String key, Object[] args)
	{
		log(text(c, key, args));
	}

	/** Prints message followed by t, and t's stack trace if printStackTrace is true. */
	public static void logException(String message, Throwable t, boolean printStackTrace)
	{
		log(t != null ? message + t : message);
		if (t != null && printStackTrace)
		{
			t.printStackTrace();
		}
	}

	/** Prints the text of key for class c formatted with args, followed by t (may be null). */
	public static void logException(Class<?> c, String key, Object[] args, Throwable t, boolean printStackTrace)
	{
		logException(text(c, key, args) + (t != null ? ": " : ""), t, printStackTrace);
	}

	/** Finds and formats the text of key; without text, gives the key and the arguments. */
	private static String text(Class<?> c, String key, Object[] args)
	{
		for (Class<?> k = c; k != null; k = k.getSuperclass())
		{
			String tag = k.getName() + "." + key;
			String text = ResourceManager.getString(tag);
			if (!text.equals(tag))
			{
				return args != null ? MessageFormat.format(text, args) : text;
			}
		}
		return c.getName() + "." + key + (args != null ? " " + Arrays.toString(args) : "");
	}
}
