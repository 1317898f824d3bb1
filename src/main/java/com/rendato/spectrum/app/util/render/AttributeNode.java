package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.ObjectType;

/**
 * Expression node for attr(id): reads the attribute from the RendererEvaluationContext
 * each time it is evaluated.
 */
public class AttributeNode extends ExpressionNode
{
	private int attributeID;

	/**
	 * Creates a node reading the given attribute.
	 */
	public AttributeNode(int attributeID)
	{
		this.attributeID = attributeID;
		resultType = ObjectType.OBJECT_TYPE;
	}

	/**
	 * Returns the ID of the attribute this node reads.
	 */
	public int getAttributeID()
	{
		return attributeID;
	}

	/**
	 * Returns the attribute value; the context must be a RendererEvaluationContext.
	 */
	public Object evaluate(EvaluationContext context) throws ExpressionException
	{
		return ((RendererEvaluationContext) context).getAttrValue(attributeID);
	}

	/**
	 * Leaf node: only this node is visited.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
	{
		return visitor.visitNode(this);
	}

	/**
	 * Prints in the parser's syntax, e.g. attr(0x10001).
	 */
	public String toString()
	{
		return "attr(" + Attribute.toString(attributeID) + ")";
	}
}
