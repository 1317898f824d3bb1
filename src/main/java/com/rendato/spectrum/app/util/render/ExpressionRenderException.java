package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionNode;

/**
 * This exception gets thrown if a renderer that is implemented
 * using an expression node gets an error while evaluating its
 * expression.
 */
public class ExpressionRenderException extends RenderException {

  protected static final String DEFAULT_MESSAGE = "Render error";
  protected String message;
  protected RenderContext context;
  protected ExpressionNode expression;

  /**
   * @param newMessage         message to identify the exception
   * @param newContext         context while running render()
   * @param newExpression      the expression being evaluated
   * @param newNestedException the enclosing exception
   */
  public ExpressionRenderException(String newMessage, RenderContext newContext,
                                   ExpressionNode newExpression,
                                   Throwable newNestedException) {

    // The message and context are passed to the superclass. Only the expression is kept here.
    super(newMessage, newContext, newNestedException);

    this.expression = newExpression;
  }

  /**
   * Get the expression being evaluated when the exception occurred.
   * @return the expression being evaluated when the exception occurred
   */
  public ExpressionNode getExpression() {
    return this.expression;
  }

  /**
   * Get a text description of the exception.
   * This is the description from the superclass with
   * the expression appended.
   *
   * @return the exception's message
   */
  @Override
  public String toString() {

    // A null expression appears as "Expression: null".
    return super.toString() + ". Expression: " + this.expression;
  }
}
