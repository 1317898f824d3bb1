/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;

/**
 * A constant; literals and static fields are parsed into it.
 */
public class ObjectNode extends ExpressionNode
{
	private final Object value;

	/**
	 * Creates a constant whose type is the value's class (the null type for null).
	 */
	public ObjectNode(Object value)
	{
		this(value, value == null ? ObjectType.NULL_TYPE : Type.forClass(value.getClass()));
	}

	/**
	 * Creates a constant of the given type, e.g. a primitive int holding an Integer.
	 */
	public ObjectNode(Object value, Type type)
	{
		this.value = value;
		resultType = type;
	}

	/**
	 * Returns the constant; the context is not used.
	 */
	public Object evaluate(EvaluationContext context)
	{
		return value;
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
		if (value instanceof String)
			return "\"" + ((String)value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		if (value instanceof Character)
			return "'" + value + "'";
		return value instanceof Long ? value + "L" : String.valueOf(value);
	}
}
