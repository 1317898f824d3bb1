/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

/**
 * Short-circuit "||".
 */
public class ConditionalOrNode extends BinaryNode
{
	/**
	 * Creates left || right; both must be boolean (or untyped).
	 */
	public ConditionalOrNode(ExpressionNode left, ExpressionNode right) throws TypeException
	{
		super(left, right, "||");
		checkBoolean(left, operator);
		checkBoolean(right, operator);
		resultType = BooleanType.TYPE;
	}

	/**
	 * Evaluates the right operand only when the left one is false.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		return Boolean.valueOf(toBoolean(left.evaluate(context), operator) || toBoolean(right.evaluate(context), operator));
	}
}
