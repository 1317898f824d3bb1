package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.BooleanType;

/**
 * An expression node which evaluates to true if the model type held in an
 * attribute is derived from (or equal to) a given model type.
 */
public class IsDerivedFromExpNode extends ExpressionNode
{
	// Members.
	private AttributeConfig attrConfig;
	private int attrID;
	private Object value;

	/**
	 * Construct a new instance.
	 *
	 * @param attrConfig configuration that knows the model type hierarchy
	 * @param attrID attribute holding the model type to test
	 * @param value the base model type, a Number
	 */
	public IsDerivedFromExpNode(AttributeConfig attrConfig, int attrID, Object value)
	{
		this.attrConfig = attrConfig;
		this.attrID = attrID;
		this.value = value;

		// Set result type field defined in base class.
		this.resultType = BooleanType.TYPE;
	}

	/**
	 * Evaluates the comparison against the attribute value of the context.
	 *
	 * @param context The current evaluation context. This must be of type
	 *            RendererEvaluationContext.
	 * @return Boolean.TRUE if the attribute's model type is derived from the value;
	 *         Boolean.FALSE otherwise, or if the attribute has no value.
	 */
	public Object evaluate(EvaluationContext context)
	{
		Object result = Boolean.FALSE;

		// ClassCastException if context is not a RendererEvaluationContext or a value is not a Number.
		Number mtype = (Number) ((RendererEvaluationContext) context).getAttrValue(attrID);

		if (mtype != null)
		{
			// The base (filter value) first, the attribute value second.
			result = Boolean.valueOf(attrConfig.isDerivedFrom(((Number) value).intValue(), mtype.intValue()));
		}

		return result;
	}

	/**
	 * Leaf node: only this node is visited.
	 *
	 * @param visitor The visitor to be given control.
	 */
	public boolean traverseDepthFirst(ExpressionVisitor visitor)
		throws ExpressionException
	{
		return visitor.visitNode(this);
	}

	/**
	 * Describes the attribute and the base model type.
	 */
	public String toString()
	{
		return Attribute.toString(attrID) + " is derived from " + value;
	}
}
