/*
 * Binds expression parsing to ModelEvaluationContext; each getEvaluationContext call returns a new
 * context with no model.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

public class ModelParseContext extends RendererParseContext
{
    public Class getEvaluationContextClass()
    {
        return ModelEvaluationContext.class;		
    }		
	
	public EvaluationContext getEvaluationContext()
    {
        return new ModelEvaluationContext();
    }	
	
	/**
	 * Parses the first argument and prints the expression tree to standard error; with no
	 * argument, the caught exception's trace is printed.
	 */
	static void main(String[] argList)
	{
		try {
			System.err.println("parse: '" + argList[0] + "'");
			ExpressionNode expression = ExpressionParser.parse(argList[0], new ModelParseContext());
			System.err.println(expression);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
