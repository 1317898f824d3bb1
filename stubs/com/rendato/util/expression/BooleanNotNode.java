/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

/**
 * Logical "!".
 */
public class BooleanNotNode extends ExpressionNode
{
	private final ExpressionNode operand;

	/**
	 * Creates !operand; the operand must be boolean (or untyped).
	 */
	public BooleanNotNode(ExpressionNode operand) throws TypeException
	{
		BinaryNode.checkBoolean(operand, "!");
		this.operand = operand;
		resultType = BooleanType.TYPE;
	}

	/**
	 * Returns the negated Boolean value of the operand.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		return Boolean.valueOf(!BinaryNode.toBoolean(operand.evaluate(context), "!"));
	}

	/**
	 * Visits this node, then (if asked) the operand.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		boolean deeper = visitor.visitNode(this);
		if (deeper)
			operand.traverseDepthFirst(visitor);
		return deeper;
	}

	public String toString()
	{
		return "!" + operand;
	}
}
