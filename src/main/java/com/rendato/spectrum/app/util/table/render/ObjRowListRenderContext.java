package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjRowListModel;

/**
 * The ObjRowListRenderContext provides contextual information from an
 * ObjRowList when rendering.
 *
 */
public class ObjRowListRenderContext extends AbstractRenderContext {
  /**
   * Constructs a ObjRowListRenderContext object.
   *
   * @param appContext the application context for this render context
   */
  public ObjRowListRenderContext(ApplicationContext appContext) {
    super(appContext);
  }

  /**
   * Creates evaluation context for this render context
   */
  protected RendererEvaluationContext createDefaultEvaluationContext() {
    // Every accessor below casts evaluationContext to ObjRowListEvaluationContext. Any other
    // context type would fail with ClassCastException.
    return new ObjRowListEvaluationContext();
  }

  /**
   * Gets the attribute values from the current row.
   *
   * @return the value associated with the specified attribute
   */
  public Object getAttrValue(int attrID) {
    // Delegates, so the model-over-column-map precedence of the evaluation context applies here.
    return ((ObjRowListEvaluationContext)evaluationContext).getAttrValue(attrID);
  }

  /**
   * Sets the ObjRowList associated with this context to the specified
   * one.
   */
  public void setObjRowList(ObjRowList orl) {
    ((ObjRowListEvaluationContext)evaluationContext).setObjRowList(orl);
  }

  /**
   * Gets the ObjRowList associated with this context.
   */
  public ObjRowList getObjRowList() {
    // Reads from the evaluation context, which holds all state for this render context.
    return ((ObjRowListEvaluationContext)evaluationContext).getObjRowList();
  }

  /**
   * Sets the ObjRowListModel associated with this context to the specified
   * one.
   */
  public void setObjRowListModel(ObjRowListModel orlm) {
    ((ObjRowListEvaluationContext)evaluationContext).setObjRowListModel(orlm);
  }

  /**
   * Gets the ObjRowListModel associated with this context.
   */
  public ObjRowListModel getObjRowListModel() {
    return ((ObjRowListEvaluationContext)evaluationContext).getObjRowListModel();
  }

  /**
   * Sets the AttributeColumnMap associated with this context.
   */
  public void setAttributeColumnMap(AttributeColumnMap acMap) {
    ((ObjRowListEvaluationContext)evaluationContext).setAttributeColumnMap(acMap);
  }

  /**
   * Gets the AttributeColumnMap associated with this context.
   */
  public AttributeColumnMap getAttributeColumnMap() {
    return ((ObjRowListEvaluationContext)evaluationContext).getAttributeColumnMap();
  }

  /**
   * Sets the column index.
   */
  public void setColumnIndex(int column) {
    ((ObjRowListEvaluationContext)evaluationContext).setColumnIndex(column);
  }

  /**
   * Gets the column index.
   */
  public int getColumnIndex() {
    // Reads the evaluation context's column, which is -1 until it is set.
    return ((ObjRowListEvaluationContext)evaluationContext).getColumnIndex();
  }
}
