/* Stand-in for the outside utility library com.rendato.util.sso (not served by any registry): written from this library's callers. */
package com.rendato.util.sso;

/**
 * Single sign-on settings.
 */
public class SSOToken
{
	/** Tells whether single sign-on is on: system property com.rendato.util.sso.enabled, false by default. */
	public static boolean getEnabled()
	{
		return Boolean.getBoolean("com.rendato.util.sso.enabled");
	}
}
