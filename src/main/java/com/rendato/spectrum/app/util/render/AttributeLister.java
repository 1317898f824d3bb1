package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.MethodNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Visitor that collects the IDs of the attributes an expression reads: those of attr(id)
 * nodes and the constant argument of the typed calls (attrInt(id) and the like).
 */
public class AttributeLister implements ExpressionVisitor
{
	/** Names of the typed attribute calls of RendererEvaluationContext. */
	private static final List TYPED_ATTR_METHODS = Arrays.asList(new String[] {
		RendererParseContext.ATTR_BOOLEAN_METHOD_NAME, RendererParseContext.ATTR_BYTE_METHOD_NAME,
		RendererParseContext.ATTR_CHAR_METHOD_NAME, RendererParseContext.ATTR_SHORT_METHOD_NAME,
		RendererParseContext.ATTR_INT_METHOD_NAME, RendererParseContext.ATTR_LONG_METHOD_NAME,
		RendererParseContext.ATTR_FLOAT_METHOD_NAME, RendererParseContext.ATTR_DOUBLE_METHOD_NAME });

	private ExpressionNode expression;
	private List attrList;

	/**
	 * Creates a lister for the expression, which may be null.
	 */
	public AttributeLister(ExpressionNode expression)
	{
		this.expression = expression;
	}

	/**
	 * Returns the Integer IDs of the attributes read by the expression, each once, in
	 * traversal order; empty for a null expression.
	 */
	public List getAttrList() throws ExpressionException
	{
		attrList = new ArrayList();
		if (expression != null)
		{
			expression.traverseDepthFirst(this);
		}
		return attrList;
	}

	/**
	 * Records the attribute read by the node, if any; always continues into the children.
	 */
	public boolean visitNode(ExpressionNode node) throws ExpressionException
	{
		Integer attrID = null;
		if (node instanceof AttributeNode)
		{
			attrID = Integer.valueOf(((AttributeNode) node).getAttributeID());
		}
		else if (node instanceof MethodNode)
		{
			MethodNode method = (MethodNode) node;
			List args = method.getArguments();
			if (TYPED_ATTR_METHODS.contains(method.getMethodName()) && args.size() == 1)
			{
				// The ID argument is a constant, so it evaluates without a context.
				attrID = Integer.valueOf(((Number) ((ExpressionNode) args.get(0)).evaluate(null)).intValue());
			}
		}
		if ((attrID != null) && !attrList.contains(attrID))
		{
			attrList.add(attrID);
		}
		return true;
	}
}
