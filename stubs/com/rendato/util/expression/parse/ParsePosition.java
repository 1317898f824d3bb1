/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

/**
 * Where a term stands in the parsed text.
 */
public interface ParsePosition
{
	/**
	 * Returns the parsed text.
	 */
	String getText();

	/**
	 * Returns the line, from 1 (0 when there is no text).
	 */
	int lineno();

	/**
	 * Returns the column, from 1 (0 when there is no text).
	 */
	int column();
}
