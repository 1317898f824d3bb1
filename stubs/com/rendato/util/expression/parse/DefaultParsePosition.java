/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

/**
 * A fixed parse position.
 */
public class DefaultParsePosition implements ParsePosition
{
	/** Position for nodes built in code: no text, line 0, column 0. */
	public static final DefaultParsePosition defaultPosition = new DefaultParsePosition("", 0, 0);

	private final String text;
	private final int line;
	private final int column;

	/**
	 * Creates the position of line and column in text.
	 */
	public DefaultParsePosition(String text, int line, int column)
	{
		this.text = text;
		this.line = line;
		this.column = column;
	}

	public String getText()
	{
		return text;
	}

	public int lineno()
	{
		return line;
	}

	public int column()
	{
		return column;
	}

	public String toString()
	{
		return "line " + line + ", column " + column + (text.length() == 0 ? "" : " of \"" + text + "\"");
	}
}
