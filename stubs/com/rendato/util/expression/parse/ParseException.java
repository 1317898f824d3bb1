/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

import com.rendato.util.expression.type.TypeException;

/**
 * Raised when an expression text or a generated term cannot be parsed.
 */
public class ParseException extends TypeException
{
	/**
	 * Creates the exception with a message.
	 */
	public ParseException(String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 */
	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates the exception from a resource tag and its arguments.
	 */
	public ParseException(String tag, Object[] args)
	{
		super(tag, args, null);
	}

	/**
	 * Creates the exception from a resource tag, its arguments and the cause.
	 */
	public ParseException(String tag, Object[] args, Throwable cause)
	{
		super(tag, args, cause);
	}
}
