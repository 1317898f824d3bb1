package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjRowListModel;
import com.rendato.util.expression.parse.ParseContext;

/**
 * The ObjRowListEvaluationContext class is used to evaluate
 * expressions under an ObjRowList.
 */
public class ObjRowListEvaluationContext extends RendererEvaluationContext {
  /**
   * Used to map attribute IDs to ObjRowList positions when no ObjRowListModel is set.
   */
  protected AttributeColumnMap attrColumnMap;
  protected int columnIndex;
  protected ObjRowList objRowList;
  protected ObjRowListModel objRowListModel;

  /**
   * Constructs an ObjRowListEvaluationContext object with a null ObjRowList.
   */
  ObjRowListEvaluationContext() {
    // With no list, content() and getAttrValue() return null, but rowIndex() needs a list.
    this(null);
  }

  /**
   * Constructs an ObjRowListEvaluationContext object for the specified
   * ObjRowList.
   */
  ObjRowListEvaluationContext(ObjRowList orl) {
    // A column of -1 means no column has been set yet.
    this(orl, null, -1);
  }

  /**
   * Constructs an ObjRowListEvaluationContext object for the specified
   * ObjRowList, AttributeColumnMap and column index.
   */
  ObjRowListEvaluationContext(ObjRowList orl, AttributeColumnMap acMap, int column) {
      objRowList = orl;
      attrColumnMap = acMap;
      columnIndex = column;
      objRowListModel = null;
  }

  /**
   * Gets the parse context used by this evaluator.
   */
  public ParseContext getParseContext() {
    // A new parse context is returned on each call.
    return new ObjRowListParseContext();
  }

  /**
   * Sets the ObjRowList associated with this context to the specified
   * one.
   */
  public void setObjRowList(ObjRowList orl) {
    objRowList = orl;
  }

  /**
   * Gets the ObjRowList associated with this context.
   */
  public ObjRowList getObjRowList() {
    return objRowList;
  }

  /**
   * Sets the ObjRowListModel associated with this context to the specified
   * one.
   */
  public void setObjRowListModel(ObjRowListModel orlm) {
    objRowListModel = orlm;
  }

  /**
   * Gets the ObjRowListModel associated with this context.
   */
  public ObjRowListModel getObjRowListModel() {
    return objRowListModel;
  }

  /**
   * Sets the AttributeColumnMap associated with this context.
   */
  public void setAttributeColumnMap(AttributeColumnMap acMap) {
    attrColumnMap = acMap;
  }

  /**
   * Gets the AttributeColumnMap associated with this context.
   */
  public AttributeColumnMap getAttributeColumnMap() {
    return attrColumnMap;
  }

  /**
   * Sets the column index.
   */
  public void setColumnIndex(int column) {
    columnIndex = column;
  }

  /**
   * Gets the column index.
   */
  public int getColumnIndex() {
    return columnIndex;
  }

  /**
   * Returns the value of the current column in the ObjRowList.
   */
  public Object content() {
    Object value = null;
 
    if (objRowList != null) {
      value = objRowList.getAt(columnIndex);
    }
 
    return value;
  }

  /**
   * Returns the row index currently being evaluated, starting at 0.
   *
   * @return an int representing the current row index
   */
  public int rowIndex() {
    return objRowList.getRowIndex();
  }

  /**
   * Returns true of the row currently being evaluated is even starting with the first row being 0.
   *
   * @return true if the current row index is even
   */
  public boolean even() {
    // Row 0 counts as even, so row 3 is odd.
    return (rowIndex() % 2) == 0;
  }

  /**
   * Returns true of the row currently being evaluated is odd starting with the second row being 1.
   *
   * @return true if the current row index is odd
   */
  public boolean odd() {
    return !even();
  }

  /**
   * Gets the attribute values from the current row.
   *
   * @return the value associated with the specified attribute
   */
  public Object getAttrValue(int attrID) {
    // When a model is set it takes precedence over the column map.
    if (objRowList != null && objRowListModel != null) {
        return objRowListModel.getAttrValue(objRowList, attrID);
    } else {
      Object value = null;

      if (objRowList != null) {
        // Without a model, attrColumnMap must be set whenever a list is present.
        value = objRowList.getAt(attrColumnMap.getColumnIndex(attrID));
      }

      return value;
    }
  }

  /**
   * Set the value of the specified attribute.
   */
  public void setAttrValue(Object newValue, int attrID) {
      if (objRowList != null && objRowListModel != null) {
          objRowListModel.setAttrValue(newValue, objRowList, attrID);
      } else if (objRowList != null) {
          // With no list, the write is dropped silently.
          objRowList.setAt(attrColumnMap.getColumnIndex(attrID), newValue);
      }
  }

  /**
   * Returns true of the specified attribute is editable.
   */
  public boolean isEditable(int attrID) {
      if (objRowList != null && objRowListModel != null) {
          return objRowListModel.isEditable(objRowList, attrID);
      } else {
          // Without a model, attributes are never editable, even when a column map is set.
          return false;
      }
  }
}
