/* Stand-in for the outside utility library com.rendato.util.resource (not served by any registry): written from this library's callers. */
package com.rendato.util.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Looks up localized texts. A key "a.b.C.name" is searched in the "package" bundles of its
 * prefixes, longest first (a/b/C/package.properties, a/b/package.properties, a/package.properties,
 * then the root package.properties), then in the bundles added with addResourceBundle. A key found
 * nowhere gives the key itself.
 */
public final class ResourceManager
{
	private static final Map<String, Optional<ResourceBundle>> BUNDLES = new ConcurrentHashMap<String, Optional<ResourceBundle>>();
	private static final CopyOnWriteArrayList<String> ADDED = new CopyOnWriteArrayList<String>();

	private ResourceManager()
	{
	}

	/** Adds a bundle, by base name, to search after the key's own package bundles. */
	public static void addResourceBundle(String baseName)
	{
		ADDED.addIfAbsent(baseName);
	}

	/** Returns the text of key in the default locale, or key if there is none. */
	public static String getString(String key)
	{
		return getString(key, null);
	}

	/** Returns the text of "<c's name>.<key>" in the default locale, or that key. */
	public static String getString(Class<?> c, String key)
	{
		return getString(c.getName() + "." + key, null);
	}

	/** Returns the text of key for locale (null: the default), or key if there is none. */
	public static String getString(String key, Locale locale)
	{
		if (key == null)
		{
			return null;
		}
		Locale loc = locale != null ? locale : Locale.getDefault();
		String text = null;
		for (int dot = key.lastIndexOf('.'); text == null && dot > 0; dot = key.lastIndexOf('.', dot - 1))
		{
			text = find(key.substring(0, dot) + ".package", key, loc);
		}
		if (text == null)
		{
			text = find("package", key, loc);
		}
		for (int i = 0; text == null && i < ADDED.size(); i++)
		{
			text = find(ADDED.get(i), key, loc);
		}
		return text != null ? text : key;
	}

	/** Returns the text of key formatted with args (unchanged when args is null). */
	public static String formatString(String key, Object[] args)
	{
		return formatString(key, args, null);
	}

	/** Returns the text of key for locale formatted with args (unchanged when args is null). */
	public static String formatString(String key, Object[] args, Locale locale)
	{
		String text = getString(key, locale);
		return args != null ? new MessageFormat(text, locale != null ? locale : Locale.getDefault()).format(args) : text;
	}

	/** Returns the text of key in bundle baseName, or null. */
	private static String find(String baseName, String key, Locale locale)
	{
		ResourceBundle bundle = BUNDLES.computeIfAbsent(baseName + "|" + locale, k -> load(baseName, locale)).orElse(null);
		return bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
	}

	/** Loads bundle baseName, or nothing if it does not exist. */
	private static Optional<ResourceBundle> load(String baseName, Locale locale)
	{
		try
		{
			return Optional.of(ResourceBundle.getBundle(baseName, locale, ResourceManager.class.getClassLoader()));
		}
		catch (MissingResourceException e)
		{
			return Optional.empty();
		}
	}
}
