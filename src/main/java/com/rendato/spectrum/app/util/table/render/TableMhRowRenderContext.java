package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;

/**
 * The TableMhRowRenderContext provides contextual information for a
 * model handle in a table row when rendering.
 *
 */
public class TableMhRowRenderContext extends TableModelRenderContext {
  /**
   * Returned for one attribute ID instead of reading the table model.
   */
  CsModelHandle mh;

  /**
   * Constructs a TableMhRowRenderContext object for the specified AttributeTableModel,
   * model handle and row.
   *
   * @param appContext the application context for this render context
   * @param tm the data source for this renderer
   */
  public TableMhRowRenderContext(ApplicationContext appContext, AttributeTableModel tm,
                                 CsModelHandle mh, int rowIndex) {
    super(appContext, tm);
    this.mh = mh;
    // The row is fixed at construction and applies to all attribute lookups.
    this.setRowIndex(rowIndex);
  }

  /**
   * Gets the value for a specified attribute from the table model.
   * Attribute 73555 is answered with the model handle of this context.
   */
  public Object getAttrValue(int attrID) {
      // Only this exact ID is answered from mh. Every other ID goes to the table model for this
      // row.
      return attrID == AttributeID.MODEL_OBJECT ? mh :
                               super.getAttrValue(attrID);
  }

  /**
   * Gets the CsModelHandle object in evaluation context.
   */
  public CsModelHandle getMH() {
      return mh;
  }

  public String toString() {
      // Shows the handle and row, so contexts are distinguishable in logs.
      return "TableMhRowRenderContext: " + mh + ", row: " + getRowIndex();
  }
}
