package com.rendato.spectrum.app.util.security;

import java.io.IOException;
import java.io.Reader;

/**
 * Token stream of a community string, read by ModelPrivilegeSecurity's CommStringParser.
 * A community string is name,access entries separated by ':', e.g. "public,1:admin,2", as
 * UserSecurity reads it. Tokens: -1 end of input, 1 ':', 2 ',', 3 name (any run of other
 * characters, blanks included), 4 a run of decimal digits (an access level, or an all-digit
 * name). The object of tokens 3 and 4 is their text.
 */
public class CommStringLexer
{
	// Token codes.
	private static final int EOF = -1;
	private static final int SEPARATOR = 1;
	private static final int COMMA = 2;
	private static final int NAME = 3;
	private static final int DIGITS = 4;

	private Reader reader;
	private int lookahead = -2;
	private String sourceString;
	private int token = EOF;
	private String text = "";
	private boolean pushedBack = false;

	/**
	 * Creates a lexer reading the community string from reader.
	 */
	public CommStringLexer(Reader reader)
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
		if (c == -1)
		{
			token = EOF;
			text = "";
		}
		else if (c == ':' || c == ',')
		{
			token = (c == ':') ? SEPARATOR : COMMA;
			text = String.valueOf((char) c);
		}
		else
		{
			StringBuffer name = new StringBuffer();
			boolean digits = true;
			while (c != -1 && c != ':' && c != ',')
			{
				digits = digits && c >= '0' && c <= '9';
				name.append((char) c);
				c = read();
			}
			lookahead = c;
			token = digits ? DIGITS : NAME;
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
	 * Returns the text of a name or digits token, otherwise null.
	 */
	public Object getObject()
	{
		return (token == NAME || token == DIGITS) ? text : null;
	}

	private int read() throws IOException
	{
		int c = lookahead;
		lookahead = -2;
		return (c != -2) ? c : reader.read();
	}
}
