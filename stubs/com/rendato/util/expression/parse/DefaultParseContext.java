/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

import com.rendato.util.expression.ComparisonNode;
import com.rendato.util.expression.ConditionalAndNode;
import com.rendato.util.expression.ConditionalOrNode;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.GreaterThanEqualsNode;
import com.rendato.util.expression.GreaterThanNode;
import com.rendato.util.expression.LessThanEqualsNode;
import com.rendato.util.expression.LessThanNode;
import com.rendato.util.expression.MethodNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.Type;
import com.rendato.util.expression.type.TypeException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parse context that resolves calls by reflection: unqualified calls among the public methods of
 * getEvaluationContextClass(), qualified calls among those of the receiver's static type, choosing
 * the most specific applicable method for the arguments' static types.
 */
public class DefaultParseContext implements ParseContext
{
	/**
	 * Creates the context.
	 */
	public DefaultParseContext()
	{
	}

	/**
	 * Returns EvaluationContext: only static fields and Object methods are usable.
	 */
	public Class getEvaluationContextClass()
	{
		return EvaluationContext.class;
	}

	/**
	 * Returns a new, empty evaluation context.
	 */
	public EvaluationContext getEvaluationContext()
	{
		return new EvaluationContext()
		{
		};
	}

	/**
	 * Resolves the method by name and argument types; throws ParseException if none applies.
	 */
	public ExpressionNode generateMethodNode(String methodName, ExpressionNode thisTerm, List termList,
		ParsePosition position) throws TypeException
	{
		Class owner = thisTerm == null ? getEvaluationContextClass()
			: thisTerm.getType() == null ? Object.class : thisTerm.getType().getObjectClass();
		List methods = new ArrayList(Arrays.asList(owner.getMethods()));
		if (owner.isInterface())
			methods.addAll(Arrays.asList(Object.class.getMethods()));
		Method best = null;
		for (int i = 0; i < methods.size(); i++)
		{
			Method method = (Method)methods.get(i);
			if (!method.isBridge() && method.getName().equals(methodName) && accepts(method, termList)
				&& (best == null || (accepts(best, method) && !accepts(method, best))))
				best = method;
		}
		if (best == null)
		{
			List types = new ArrayList();
			for (int i = 0; i < termList.size(); i++)
				types.add(((ExpressionNode)termList.get(i)).getType());
			throw new ParseException("No method " + methodName + "(" + types.toString().replaceAll("^\\[|\\]$", "")
				+ ") in " + owner.getName() + " at " + position);
		}
		return new MethodNode(best, thisTerm, termList);
	}

	/** Tells whether method takes arguments of the types of the given nodes. */
	private static boolean accepts(Method method, List termList)
	{
		Class[] params = method.getParameterTypes();
		if (params.length != termList.size())
			return false;
		for (int i = 0; i < params.length; i++)
			if (!Type.forClass(params[i]).isAssignableFrom(((ExpressionNode)termList.get(i)).getType()))
				return false;
		return true;
	}

	/** Tells whether every parameter of other can be passed to method. */
	private static boolean accepts(Method method, Method other)
	{
		Class[] params = method.getParameterTypes();
		Class[] others = other.getParameterTypes();
		for (int i = 0; i < params.length; i++)
			if (!Type.forClass(params[i]).isAssignableFrom(Type.forClass(others[i])))
				return false;
		return true;
	}

	/**
	 * Returns an int constant.
	 */
	public ExpressionNode generateIntNode(Integer value)
	{
		return new ObjectNode(value, Type.forClass(int.class));
	}

	/**
	 * Returns a String constant.
	 */
	public ExpressionNode generateStringNode(String value)
	{
		return new ObjectNode(value, ObjectType.STRING_TYPE);
	}

	/**
	 * Returns a primitive constant for an Integer, Boolean, Long, Float or Double; throws for anything else.
	 */
	public ExpressionNode generatePrimitiveNode(Object value) throws TypeException
	{
		Class c = value == null ? null : Type.forClass(value.getClass()).getPrimitiveClass();
		if (c == null || c == byte.class || c == short.class || c == char.class)
			throw new TypeException("Not an int, boolean, long, float or double value: " + value);
		return new ObjectNode(value, Type.forClass(c));
	}

	/**
	 * Returns left == right.
	 */
	public ExpressionNode generateEqualsNode(ExpressionNode left, ExpressionNode right) throws TypeException
	{
		return generateBinaryNode(ExpressionParser.EQ, left, right, DefaultParsePosition.defaultPosition);
	}

	/**
	 * Returns left && right.
	 */
	public ExpressionNode generateConditionAndNode(ExpressionNode left, ExpressionNode right) throws TypeException
	{
		return new ConditionalAndNode(left, right);
	}

	/**
	 * Returns left || right.
	 */
	public ExpressionNode generateConditionOrNode(ExpressionNode left, ExpressionNode right) throws TypeException
	{
		return new ConditionalOrNode(left, right);
	}

	/**
	 * Returns the comparison for tokenType (6 <, 7 <=, 8 >, 9 >=, 10 ==, 11 !=); ill-typed or missing
	 * operands throw ParseException with the position.
	 */
	public ExpressionNode generateBinaryNode(int tokenType, ExpressionNode left, ExpressionNode right,
		ParsePosition position) throws TypeException
	{
		if (left == null || right == null)
			throw new ParseException("Missing operand at " + position);
		try
		{
			switch (tokenType)
			{
				case ExpressionParser.LT: return new LessThanNode(left, right);
				case ExpressionParser.LE: return new LessThanEqualsNode(left, right);
				case ExpressionParser.GT: return new GreaterThanNode(left, right);
				case ExpressionParser.GE: return new GreaterThanEqualsNode(left, right);
				case ExpressionParser.EQ: return new ComparisonNode("==", left, right);
				case ExpressionParser.NE: return new ComparisonNode("!=", left, right);
				default: throw new TypeException("Unknown operator token " + tokenType);
			}
		}
		catch (TypeException except)
		{
			throw new ParseException(except.getMessage() + " at " + position, except);
		}
	}
}
