/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

/**
 * Base of the two-operand nodes; also holds the value checks the nodes share.
 */
public abstract class BinaryNode extends ExpressionNode
{
	protected final ExpressionNode left;
	protected final ExpressionNode right;
	protected final String operator;

	protected BinaryNode(ExpressionNode left, ExpressionNode right, String operator)
	{
		this.left = left;
		this.right = right;
		this.operator = operator;
	}

	/**
	 * Visits this node, then (if asked) the left and right operands.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		boolean deeper = visitor.visitNode(this);
		if (deeper)
		{
			left.traverseDepthFirst(visitor);
			right.traverseDepthFirst(visitor);
		}
		return deeper;
	}

	public String toString()
	{
		return "(" + left + " " + operator + " " + right + ")";
	}

	/** Rejects operands whose type cannot hold a Boolean; untyped operands pass. */
	static void checkBoolean(ExpressionNode node, String operator) throws TypeException
	{
		Type type = node.getType();
		if (type != null && !type.getObjectClass().isAssignableFrom(Boolean.class))
			throw new TypeException("Operator " + operator + " needs a boolean operand, not " + type + ": " + node);
	}

	static boolean toBoolean(Object value, String operator) throws ExpressionException
	{
		if (!(value instanceof Boolean))
			throw new ExpressionException("Operator " + operator + " got " + value + " instead of a Boolean");
		return ((Boolean)value).booleanValue();
	}

	/** Returns the numeric primitive class of the node's type (unboxed), or null. */
	static Class numericClass(ExpressionNode node)
	{
		Class c = node.getType() == null ? null : node.getType().getPrimitiveClass();
		return c == boolean.class || c == void.class ? null : c;
	}

	static Number toNumber(Object value, String operator) throws ExpressionException
	{
		if (value instanceof Character)
			return Integer.valueOf(((Character)value).charValue());
		if (!(value instanceof Number))
			throw new ExpressionException("Operator " + operator + " got " + value + " instead of a number");
		return (Number)value;
	}
}
