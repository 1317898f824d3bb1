/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.TypeException;

/**
 * Raised while evaluating or traversing an expression.
 */
public class ExpressionException extends TypeException
{
	/**
	 * Creates the exception with a message.
	 */
	public ExpressionException(String message)
	{
		super(message);
	}

	/**
	 * Creates the exception with a message and its cause.
	 */
	public ExpressionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Creates the exception from a resource tag and its arguments.
	 */
	public ExpressionException(String tag, Object[] args)
	{
		super(tag, args, null);
	}
}
