/* Stand-in for the outside utility library com.rendato.util.log (not served by any registry): written from this library's callers. */
package com.rendato.util.log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Debug output to standard error, switched by a level and per module. The level (0 off, 1 min,
 * 2 moderate, 3 max) comes from system property com.rendato.util.log.DebugLog.level; modules are on
 * when added with on=true or named (by name or short name) in the comma list of system property
 * com.rendato.util.log.DebugLog.modules.
 */
public final class DebugLog
{
	private static final int LEVEL = Integer.getInteger("com.rendato.util.log.DebugLog.level", 0);

	/** True at debug level 1 (minimum) and above. */
	public static final boolean DEBUG_MIN = LEVEL >= 1;

	/** True at debug level 2 (moderate) and above. */
	public static final boolean DEBUG_MOD = LEVEL >= 2;

	/** True at debug level 3 (maximum). */
	public static final boolean DEBUG_MAX = LEVEL >= 3;

	private static final Set<String> ON = ConcurrentHashMap.newKeySet();
	private static final Map<String, String> SHORT_NAMES = new ConcurrentHashMap<String, String>();

	static
	{
		for (String m : System.getProperty("com.rendato.util.log.DebugLog.modules", "").split(","))
		{
			if (!m.trim().isEmpty())
			{
				ON.add(m.trim());
			}
		}
	}

	private DebugLog()
	{
	}

	/** Registers a module; it is on if on is true or its short name is listed in the property. */
	public static void addModule(String name, String shortName, String description, boolean on)
	{
		SHORT_NAMES.put(name, shortName);
		if (on || ON.contains(shortName))
		{
			ON.add(name);
		}
	}

	/** Tells whether debug output is on for module. */
	public static boolean debugOn(String module)
	{
		return ON.contains(module);
	}

	/** Prints message for module. */
	public static void log(String module, String message)
	{
		String shortName = SHORT_NAMES.get(module);
		System.err.println("DEBUG [" + (shortName != null ? shortName : module) + "] " + message);
	}

	/** Prints message. */
	public static void log(String message)
	{
		System.err.println("DEBUG " + message);
	}
}
