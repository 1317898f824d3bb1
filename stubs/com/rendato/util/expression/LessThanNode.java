/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.TypeException;

/**
 * Numeric "<": true when the left operand is less than the right one.
 */
public class LessThanNode extends ComparisonNode
{
	/**
	 * Creates left < right; both operands must be numeric.
	 */
	public LessThanNode(ExpressionNode left, ExpressionNode right) throws TypeException
	{
		super("<", left, right);
	}
}
