package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Token stream of a model security string, read by ModelPrivilegeSecurity's SecurityParser.
 * A security string joins community names with '|' (OR) and '&' (AND) and groups them with
 * parentheses, e.g. "a|(b&c)"; blanks are ignored. Tokens: -1 end of input, 1 '|', 2 '&',
 * 3 community name (any run of other non-blank characters; its object is the name String),
 * 4 '(', 5 ')'.
 */
public class SecurityLexer
{
	// Token codes.
	private static final int EOF = -1;
	private static final int OR = 1;
	private static final int AND = 2;
	private static final int NAME = 3;
	private static final int OPEN = 4;
	private static final int CLOSE = 5;

	private Reader reader;
	private int lookahead = -2;
	private String sourceString;
	private int token = EOF;
	private String text = "";
	private boolean pushedBack = false;

	/**
	 * Creates a lexer reading the security string from reader.
	 */
	public SecurityLexer(Reader reader)
	{
		this.reader = reader;
	}

	/**
	 * Sets the source string, used in error messages.
	 */
	public void setSourceString(String sourceString)
	{
		this.sourceString = sourceString;
	}

	public String getSourceString()
	{
		return sourceString;
	}

	/**
	 * Reads the next token, or returns the current one again after pushBack.
	 *
	 * @return the token code
	 */
	public int nextToken() throws IOException
	{
		if (pushedBack)
		{
			pushedBack = false;
			return token;
		}
		int c = read();
		while (c != -1 && Character.isWhitespace((char) c))
		{
			c = read();
		}
		if (c == -1)
		{
			token = EOF;
			text = "";
		}
		else if (c == '|' || c == '&' || c == '(' || c == ')')
		{
			token = (c == '|') ? OR : (c == '&') ? AND : (c == '(') ? OPEN : CLOSE;
			text = String.valueOf((char) c);
		}
		else
		{
			StringBuffer name = new StringBuffer();
			while (c != -1 && "|&()".indexOf(c) < 0 && !Character.isWhitespace((char) c))
			{
				name.append((char) c);
				c = read();
			}
			lookahead = c;
			token = NAME;
			text = name.toString();
		}
		return token;
	}

	/**
	 * Makes the next nextToken call return the current token again.
	 */
	public void pushBack()
	{
		pushedBack = true;
	}

	/**
	 * Returns the text of the current token.
	 */
	public String yytext()
	{
		return text;
	}

	/**
	 * Returns the text of the current token.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * Returns the community name String for a name token, otherwise null.
	 */
	public Object getObject()
	{
		return (token == NAME) ? text : null;
	}

	private int read() throws IOException
	{
		int c = lookahead;
		lookahead = -2;
		return (c != -2) ? c : reader.read();
	}
}
