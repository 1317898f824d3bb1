package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

/**
 * The ObjRowListParseContext represents a parsing context required
 * to evaluate expressions.
 */
public class ObjRowListParseContext extends RendererParseContext {
  /**
   * Creates a parse context.
   */
  public ObjRowListParseContext() {
    super();
  }

  /**
   * Gets the EvaluationContext class used with this parse context.
   */
  public Class getEvaluationContextClass() {
      // Must match the type created by getEvaluationContext.
      return ObjRowListEvaluationContext.class;
  }

  /**
   * Gets a new evaluation context.
   * @return an evaluation context
   */
  public EvaluationContext getEvaluationContext() {
    // Each call returns a new context with no ObjRowList.
    return new ObjRowListEvaluationContext();
  }

 /**
  * Parses the first argument and prints the tree. Any failure, including a missing argument, is
  * printed instead of thrown.
  */
 static void main(String[] argList) {
    try {
      System.err.println("parse: '" + argList[0] + "'");
      ExpressionNode expression = ExpressionParser.parse(argList[0], new ObjRowListParseContext());
      System.err.println(expression);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
