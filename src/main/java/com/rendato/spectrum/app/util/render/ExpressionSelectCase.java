package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;

import java.util.List;

/**
 * A SelectCase that selects based on an expression.
 * The yielded object is based on the expressions value.
 * <p/>
 * If the expression returns true, then the yielded value is returned.
 * Otherwise, this case returns null, meaning that other cases in the
 * select should be tried.
 * <p/>
 * This case is <b>not</b> reversible.
 */
public class ExpressionSelectCase extends SelectCase {

  // the expression to be tested for
  private ExpressionNode expression;

  /**
   * Base constructor
   *
   * @param newExpression the expression to be tested
   * @param newYield      the yielded object when this case is satisfied
   */
  public ExpressionSelectCase(ExpressionNode newExpression, String newYield) {
    // The yielded value is held by SelectCase. This class only adds the test.
    super(newYield);
    this.expression = newExpression;
  }

  /**
   * Constructor for use in creating an edit CaseBlock
   *
   * @param newExpression the expression to be tested
   * @param newYield      the yielded object when this case is satisfied
   * @param edit_display  true if this case is for an edit tag
   */
  public ExpressionSelectCase(ExpressionNode newExpression, String newYield, boolean edit_display) {
    // edit_display is passed through to SelectCase unchanged.
    super(newYield, edit_display);
    this.expression = newExpression;
  }

  /**
   * Determine if the expression evaluates to true for the source
   * @param source source value to evaluate the expression with
   * @param renderContext rendering context
   * @return the result of the expression
   */
  @Override
  public boolean satisfies(Object source, RenderContext renderContext)
          throws RenderException {

    boolean isSatisfied = false;
    RendererEvaluationContext evaluationContext = null;
    if (renderContext != null) {
      evaluationContext = renderContext.getEvaluationContext();
    }
    // As with rendering, the source is stored in the evaluation context before the expression
    // reads it.
    if (evaluationContext != null) {
      evaluationContext.setValue(source);
    }
    try {
      // Unboxing means a null or non-Boolean result throws here. That is caught below and reported
      // as an ExpressionRenderException.
      isSatisfied = (Boolean) this.expression.evaluate(evaluationContext);
    } catch (Exception except) {
      // The message is the class name joined to "RENDER_ERROR" with no separator.
      throw new ExpressionRenderException(ExpressionSelectCase.class.getName() +
                                          "RENDER_ERROR", renderContext, this.expression, except);
    }
    return isSatisfied;
  }


  /**
   * Get the list of attributes that is referenced by the expression.
   *
   * @return the list of attributes in the expression for this renderer
   * @throws RenderException if the attribute list cannot be determined
   */
  @Override
  public List getRefAttrList() throws RenderException {
    AttributeLister lister = new AttributeLister(this.expression);
    List refAttrList = null;
    try {
      refAttrList = lister.getAttrList();
    } catch (ExpressionException except) {
      // No render context exists when listing attributes, so null is passed.
      throw new ExpressionRenderException(ExpressionSelectCase.class.getName()
                                          + "ATTR_LIST_ERROR", null, this.expression, except);
    }
    return refAttrList;
  }

  /**
   * Determine if this select case is reversible.
   * Expression selects are not reversible.
   * @param context context to test
   * @return false
   */
  @Override
  public boolean isReversible(RenderContext context) {
    // Always false. yieldFrom returns null for the same reason.
    return false;
  }

  /**
   * Reverse a yielded object; not supported by expression selects.
   * @param source the yielded object
   * @param context rendering context
   * @return null
   */
  @Override
  public Object yieldFrom(Object source, RenderContext context)
          throws RenderException {
    return null;
  }
}
