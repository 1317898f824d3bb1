/* Stand-in for the outside expression library com.rendato.util.expression (not served by any registry): written from this library's callers. */
package com.rendato.util.expression;

/**
 * Visitor for ExpressionNode.traverseDepthFirst.
 */
public interface ExpressionVisitor
{
	/**
	 * Visits a node; returns true if its children should be visited too.
	 */
	boolean visitNode(ExpressionNode node) throws ExpressionException;
}
