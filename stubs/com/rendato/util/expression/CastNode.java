/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

/**
 * A cast "(Type) operand": its static type is the named type. At run time a reference is checked
 * and a number is converted to the named primitive.
 */
public class CastNode extends ExpressionNode
{
	private final TypeNode typeNode;
	private final ExpressionNode operand;

	/**
	 * Creates the cast; throws if the operand's type can never be cast to the named type.
	 */
	public CastNode(TypeNode typeNode, ExpressionNode operand) throws TypeException
	{
		this.typeNode = typeNode;
		this.operand = operand;
		resultType = Type.forClass(typeNode.typeClass);
		Type from = operand.getType();
		if (from == null)
			return;
		Class to = resultType.getObjectClass();
		Class of = from.getObjectClass();
		boolean numbers = BinaryNode.numericClass(this) != null && BinaryNode.numericClass(operand) != null;
		if (!numbers && !(to.isAssignableFrom(of) || of.isAssignableFrom(to) || to.isInterface() || of.isInterface()))
			throw new TypeException("Cannot cast " + from + " to " + resultType + ": " + operand);
	}

	/**
	 * Returns the operand's value, checked against or converted to the named type.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		Object value = operand.evaluate(context);
		Class c = resultType.getTypeClass();
		if (value == null && !c.isPrimitive())
			return null;
		if (c.isPrimitive() && c != boolean.class && value != null)
		{
			Number n = BinaryNode.toNumber(value, "cast");
			if (c == int.class)
				return Integer.valueOf(n.intValue());
			if (c == long.class)
				return Long.valueOf(n.longValue());
			if (c == double.class)
				return Double.valueOf(n.doubleValue());
			if (c == float.class)
				return Float.valueOf(n.floatValue());
			if (c == short.class)
				return Short.valueOf(n.shortValue());
			if (c == byte.class)
				return Byte.valueOf(n.byteValue());
			return Character.valueOf((char)n.intValue());
		}
		if (!resultType.getObjectClass().isInstance(value))
			throw new ExpressionException("Cannot cast " + value + " to " + resultType);
		return value;
	}

	/**
	 * Visits this node, then (if asked) the type node and the operand.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		boolean deeper = visitor.visitNode(this);
		if (deeper)
		{
			typeNode.traverseDepthFirst(visitor);
			operand.traverseDepthFirst(visitor);
		}
		return deeper;
	}

	public String toString()
	{
		return "((" + typeNode + ") " + operand + ")";
	}
}
