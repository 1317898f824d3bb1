package com.rendato.spectrum.app.util.render;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;

import java.util.List;

/**
 * A renderer that renders an expression.
 * <p/>
 * <table border=1>
 * <tr><td><b>Requests Resources</b></td><td>Yes</td></tr>
 * <tr><td><b>Configurable</b></td><td>No</td></tr>
 * <tr><td><b>Editable</b></td><td>Maybe.
 *                                 Yes if <i>reversible</i>
 *                                 has been set to true when this renderer was
 *                                 constructed.</td></tr>
 * </table>
 */
public class ExpressionRenderer extends DefaultRenderer {

  // the expression to be rendered
  private ExpressionNode expression;
  // indicates if this renderer is reversible
  private boolean reversible = false;


  /**
   * Create a renderer using the passed expression.
   *
   * @param newExpression the expression to be rendered
   * @param reversible    true if the renderer is editable
   */
  public ExpressionRenderer(ExpressionNode newExpression, boolean reversible) {

    // The null check below runs after the assignment. Because construction fails on null, other
    // methods may assume expression is set.
    this.expression = newExpression;
    this.reversible = reversible;

    // check for errors
    if (this.expression == null) {
      // The message is the class name joined to the key with no separator, e.g.
      // "...ExpressionRendererNULL_EXPRESSION".
      throw new IllegalArgumentException(ExpressionRenderer.class.getName() + "NULL_EXPRESSION");
    }
  }

  @Override
  public Object render(Object source, RenderContext renderContext)
          throws RenderException {

    RendererEvaluationContext evaluationContext = null;
    if (renderContext != null) {
      evaluationContext = renderContext.getEvaluationContext();
    }
    // With no render context, the expression is evaluated with a null context.
    if (evaluationContext != null) {
      // The source is stored in the shared evaluation context, replacing the previous value, so
      // the expression reads it from there.
      evaluationContext.setValue(source);
    }
    Object renderedObject = null;
    try {
      renderedObject = this.expression.evaluate(evaluationContext);
    } catch (Exception except) {
      // Runtime and checked exceptions alike are wrapped together with the failing expression.
      throw new ExpressionRenderException(ExpressionRenderer.class.getName()
                                          + "RENDER_ERROR", renderContext, this.expression, except);
    }
    return renderedObject;
  }


  @Override
  public Class getRenderedClass(RenderContext context) {
    // Derived from the expression's declared type, not from any rendered value.
    return this.expression.getType().getObjectClass();
  }

  /**
   * Get the list of attributes that is referenced by the expression
   * for this renderer.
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
      // No render context is available here, so null is passed.
      throw new ExpressionRenderException(ExpressionRenderer.class.getName()
                                          + "ATTR_LIST_ERROR", null, this.expression, except);
    }
    return refAttrList;
  }

  /**
   * Determine if the renderer is editable given the passed context.
   * The renderer is editable if it was set as reversible when it was constructed.
   *
   * @param context the render context
   */
  @Override
  public boolean isEditable(RenderContext context) {
    return this.reversible;
  }

  /**
   * Reverse render the renderer if it is reversible.
   *
   * @param newValue new value for renderer to render in reverse
   * @param context  the render context
   * @return the new data if the renderer is reversible, otherwise null
   * @throws RenderException if the renderer cannot be reversed render
   */
  @Override
  public Object setValue(Object newValue, RenderContext context)
          throws RenderException {

    Object value = null;
    // A non-reversible renderer returns null whatever value is given.
    if (this.reversible) {
      value = newValue;
    }
    return value;
  }

  /**
   * Return an object suitable for rendering the variable.
   */
  @Override
  public Object getEditableValue(Object source, RenderContext context)
          throws RenderException {

    // The edit value is just the rendered value of the source.
    return render(source, context);
  }
}
