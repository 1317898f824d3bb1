/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression.parse;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.List;

/**
 * Builds the nodes for the parser and says what expressions are evaluated against.
 */
public interface ParseContext
{
	/**
	 * Returns the class whose public methods unqualified calls resolve to.
	 */
	Class getEvaluationContextClass();

	/**
	 * Returns a new evaluation context for the parsed expressions.
	 */
	EvaluationContext getEvaluationContext();

	/**
	 * Builds the call thisTerm.methodName(termList), or methodName(termList) when thisTerm is null.
	 */
	ExpressionNode generateMethodNode(String methodName, ExpressionNode thisTerm, List termList,
		ParsePosition position) throws TypeException;

	/**
	 * Builds a comparison; tokenType is one of ExpressionParser.LT, LE, GT, GE, EQ, NE (6 to 11).
	 */
	ExpressionNode generateBinaryNode(int tokenType, ExpressionNode left, ExpressionNode right,
		ParsePosition position) throws TypeException;

	/**
	 * Builds left && right.
	 */
	ExpressionNode generateConditionAndNode(ExpressionNode left, ExpressionNode right) throws TypeException;

	/**
	 * Builds left || right.
	 */
	ExpressionNode generateConditionOrNode(ExpressionNode left, ExpressionNode right) throws TypeException;
}
