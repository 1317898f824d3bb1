/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.BooleanType;
import com.rendato.util.expression.type.TypeException;

import java.util.Objects;

/**
 * Comparison with one of < <= > >= == !=. Numeric operands (primitive or boxed) are promoted to
 * long or double; == and != compare references with a null-safe equals unless one side is a
 * primitive number.
 */
public class ComparisonNode extends BinaryNode
{
	private final boolean numeric;
	private final boolean floating;

	/**
	 * Creates left operator right; relational operators need numeric operands.
	 */
	public ComparisonNode(String operator, ExpressionNode left, ExpressionNode right) throws TypeException
	{
		super(left, right, operator);
		Class l = numericClass(left);
		Class r = numericClass(right);
		boolean equality = operator.equals("==") || operator.equals("!=");
		numeric = l != null && r != null
			&& (!equality || left.getType().getTypeClass().isPrimitive() || right.getType().getTypeClass().isPrimitive());
		floating = numeric && (l == float.class || l == double.class || r == float.class || r == double.class);
		if (!numeric && !(equality && related(objectClass(left), objectClass(right))))
			throw new TypeException("Operator " + operator + " cannot compare " + left.getType() + " with "
				+ right.getType() + ": " + left + " " + operator + " " + right);
		resultType = BooleanType.TYPE;
	}

	private static Class objectClass(ExpressionNode node)
	{
		return node.getType() == null ? Object.class : node.getType().getObjectClass();
	}

	private static boolean related(Class a, Class b)
	{
		return a.isAssignableFrom(b) || b.isAssignableFrom(a) || a.isInterface() || b.isInterface();
	}

	/**
	 * Evaluates both operands and returns the Boolean result.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		Object a = left.evaluate(context);
		Object b = right.evaluate(context);
		if (!numeric || a == null || b == null)
		{
			if (operator.equals("==") || operator.equals("!="))
				return Boolean.valueOf(Objects.equals(a, b) == operator.equals("=="));
			throw new ExpressionException("Operator " + operator + " got a null operand: " + this);
		}
		Number x = toNumber(a, operator);
		Number y = toNumber(b, operator);
		int sign;
		if (floating)
		{
			double dx = x.doubleValue();
			double dy = y.doubleValue();
			if (Double.isNaN(dx) || Double.isNaN(dy))
				return Boolean.valueOf(operator.equals("!="));
			sign = dx < dy ? -1 : dx > dy ? 1 : 0;
		}
		else
			sign = Long.compare(x.longValue(), y.longValue());
		switch (operator)
		{
			case "<": return Boolean.valueOf(sign < 0);
			case "<=": return Boolean.valueOf(sign <= 0);
			case ">": return Boolean.valueOf(sign > 0);
			case ">=": return Boolean.valueOf(sign >= 0);
			case "==": return Boolean.valueOf(sign == 0);
			default: return Boolean.valueOf(sign != 0);
		}
	}
}
