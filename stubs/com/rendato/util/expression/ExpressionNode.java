/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;

/**
 * A node of an expression tree.
 */
public abstract class ExpressionNode
{
	/** Static type of the node's value; null when unknown. */
	protected Type resultType;

	/**
	 * Creates an untyped node.
	 */
	public ExpressionNode()
	{
	}

	/**
	 * Returns the static type of the node's value, or null when unknown.
	 */
	public Type getType()
	{
		return resultType;
	}

	/**
	 * Returns the class of the node's value (primitive for primitive types), or null when unknown.
	 */
	public Class getEvaluatedClass()
	{
		return resultType == null ? null : resultType.getTypeClass();
	}

	/**
	 * Computes the node's value against the context (which may be null for constants).
	 */
	public abstract Object evaluate(EvaluationContext context) throws ExpressionException;

	/**
	 * Visits this node and, if the visitor returns true, all its children; returns the visitor's answer.
	 */
	public abstract boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException;
}
