/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;

/**
 * Names a type, as in a cast; evaluates to its Class.
 */
public class TypeNode extends ExpressionNode
{
	final Class typeClass;

	/**
	 * Creates a node naming the given class (primitive classes allowed).
	 */
	public TypeNode(Class typeClass)
	{
		this.typeClass = typeClass;
		resultType = Type.forClass(Class.class);
	}

	/**
	 * Returns the named class.
	 */
	public Object evaluate(EvaluationContext context)
	{
		return typeClass;
	}

	/**
	 * Visits this node.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		return visitor.visitNode(this);
	}

	public String toString()
	{
		return typeClass.getName();
	}
}
