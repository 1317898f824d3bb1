/* Stand-in for the outside utility library com.rendato.util.net.http (not served by any registry): written from this library's callers. */
package com.rendato.util.net.http;

/**
 * HTTP helpers of the web application.
 */
public class HttpMethod
{
	/**
	 * Returns the base URL that relative links (such as "help/...") are appended to: system
	 * property com.rendato.util.net.http.urlBase, "/" by default.
	 */
	public static String getURLBase()
	{
		return System.getProperty("com.rendato.util.net.http.urlBase", "/");
	}
}
