/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;

/**
 * The constant true.
 */
public class TrueExpressionNode extends ObjectNode
{
	/**
	 * Creates a node that always evaluates to Boolean.TRUE.
	 */
	public TrueExpressionNode()
	{
		super(Boolean.TRUE, BooleanType.TYPE);
	}
}
