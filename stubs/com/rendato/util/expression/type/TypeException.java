/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.type;

import java.util.Arrays;

/**
 * Raised when an expression is ill-typed; base of the parse and evaluation exceptions.
 */
public class TypeException extends Exception
{
	/**
	 * Creates the exception with a message.
	 */
	public TypeException(String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 */
	public TypeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * For the tagged subclasses: the message is the resource tag followed by its arguments.
	 */
	protected TypeException(String tag, Object[] args, Throwable cause)
	{
		super(tag + " " + Arrays.toString(args), cause);
	}
}
