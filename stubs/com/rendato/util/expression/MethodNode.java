/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

import com.rendato.util.expression.type.Type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A method call. A static method is called statically; an instance method is called on the value
 * of thisTerm or, without thisTerm, on the evaluation context. Its type is the method's return type.
 */
public class MethodNode extends ExpressionNode
{
	private final Method method;
	private final ExpressionNode thisTerm;
	private final List arguments;

	/**
	 * Creates a call of method on thisTerm (null: the evaluation context) with the argument nodes.
	 */
	public MethodNode(Method method, ExpressionNode thisTerm, List arguments)
	{
		this.method = method;
		this.thisTerm = thisTerm;
		this.arguments = new ArrayList(arguments);
		resultType = Type.forClass(method.getReturnType());
	}

	/**
	 * Returns the name of the called method.
	 */
	public String getMethodName()
	{
		return method.getName();
	}

	/**
	 * Returns the argument nodes (read-only).
	 */
	public List getArguments()
	{
		return Collections.unmodifiableList(arguments);
	}

	/**
	 * Evaluates the receiver and arguments and calls the method; failures become ExpressionException.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		boolean isStatic = Modifier.isStatic(method.getModifiers());
		Object target = thisTerm != null ? thisTerm.evaluate(context) : isStatic ? null : context;
		Object[] values = new Object[arguments.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((ExpressionNode)arguments.get(i)).evaluate(context);
		if (target == null && !isStatic)
			throw new ExpressionException("No object to call " + method.getName() + " on: " + this);
		try
		{
			return method.invoke(target, values);
		}
		catch (InvocationTargetException except)
		{
			throw new ExpressionException("Call failed: " + this + ": " + except.getCause(), except.getCause());
		}
		catch (IllegalAccessException | IllegalArgumentException except)
		{
			throw new ExpressionException("Cannot call " + method + ": " + except, except);
		}
	}

	/**
	 * Visits this node, then (if asked) the receiver and every argument.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		boolean deeper = visitor.visitNode(this);
		if (deeper)
		{
			if (thisTerm != null)
				thisTerm.traverseDepthFirst(visitor);
			for (int i = 0; i < arguments.size(); i++)
				((ExpressionNode)arguments.get(i)).traverseDepthFirst(visitor);
		}
		return deeper;
	}

	public String toString()
	{
		StringBuilder text = new StringBuilder(thisTerm == null ? "" : thisTerm + ".");
		text.append(method.getName()).append('(');
		for (int i = 0; i < arguments.size(); i++)
			text.append(i == 0 ? "" : ", ").append(arguments.get(i));
		return text.append(')').toString();
	}
}
