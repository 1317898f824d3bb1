package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.treetable.AbstractAttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.util.expression.parse.ParseContext;

/**
 *  Implementation of the EvaluationContext interface for use with tables based 
 *  on the AttributeTableModel interface.
 *
 */
public class TableModelEvaluationContext extends RendererEvaluationContext
{
  //
  //  Member variables.
  //

  /**
   *  The row index in the table model we are currently evaluating.
   */
  protected int rowIndex;

  /**
   *  The column index in the table model we are currently evaluating.
   */
  protected int columnIndex;

  /**
   *  The table model we are working on.
   */
  protected AttributeTableModel tableModel;

  //
  //  Constructors.
  //

  /**
   *  Create a new TableModelEvauationContext instance.
   *
   */
  public TableModelEvaluationContext()
  {
    // Row and column start at -1 and must be set through the setters before any method that reads
    // the model.
    this(null, -1, -1);
  }

  /**
   *  Create a new TableModelEvauationContext instance.
   *
   */
  public TableModelEvaluationContext(AttributeTableModel newTableModel)
  {
    this(newTableModel, -1, -1);
  }

  /**
   *  Create a new TableModelEvauationContext instance.
   *
   */
  public TableModelEvaluationContext(AttributeTableModel newTableModel,
      int newRowIndex, int newColumnIndex)
  {
    tableModel = newTableModel;
    rowIndex = newRowIndex;
    columnIndex = newColumnIndex;
  }

  //
  //  Public methods.
  //

  public boolean isEditable(int attrID)
  {
    // Editability is asked for the current row, so the answer can change after setRowIndex.
    return tableModel.isEditable(rowIndex, attrID);
  }
  
  public ParseContext getParseContext()
  {
    // Returns a fresh parse context on every call.
    return new TableModelParseContext();
  }

  /**
   *  Set the row index.
   *
   *@param newRowIndex
   */
  public void setRowIndex(int newRowIndex)
  {
    rowIndex = newRowIndex;
  }

  /**
   *  Get the row index.
   *
   *@return    The rowIndex.
   */
  public int getRowIndex()
  {
    return rowIndex;
  }

  /**
   *  Set the column index.
   *
   *@param newColumnIndex
   */
  public void setColumnIndex(int newColumnIndex)
  {
    columnIndex = newColumnIndex;
  }

  /**
   *  Get the column index.
   *
   *@return    The columnIndex.
   */
  public int getColumnIndex()
  {
    return columnIndex;
  }

  /**
   *  Get the table model we are currently working on.
   *
   *@return    The tableModel.
   */
  public AttributeTableModel getTableModel()
  {
    return tableModel;
  }

  /**
   *  Set the table model we are working on.
   *
   *@param newTableModel
   */
  public void setTableModel(AttributeTableModel newTableModel)
  {
    tableModel = newTableModel;
  }

  /**
   *  Get the value of a different column in the current row.
   *
   *@param otherColumnIndex
   *@return                    The rowValueAt value
   */
  public Object getRowValueAt(int otherColumnIndex)
  {
    // Uses the current row but a caller-chosen column, unlike content, which uses columnIndex.
    return tableModel.getValueAt(rowIndex, otherColumnIndex);
  }

  /**
   *  Convert to a string.
   */
  public String toString()
  {
    return "TableModelEvaluationContext: row " + rowIndex;
  }

  /**
   * Return the value of a particular attribute in the current row.
   * 
   * @param attrID the attribute identifier.
   * @return the attribute value.
   */
  public Object getAttrValue(int attrID)
  {
    Object attrVal = null;

    switch (attrID) {
      // these attributes are resolved to the model handle of the row's tree node
      case AttributeID.MODEL_OBJECT:
      case AttributeID.SELECTED_MH:
      {
        // This branch requires the model to be an AbstractAttributeTreeTableModel and the data
        // node to be a ModelTreeNode, otherwise a ClassCastException is thrown. A missing tree
        // node or data node leaves the result null.
        TreeTableNode treeTableNode =
          ((AbstractAttributeTreeTableModel) getTableModel())
            .getNodeForRowIndex(getRowIndex());

        if (treeTableNode != null) {
          AttributeTreeNode treeNode = treeTableNode.getDataNode();

          if (treeNode != null) {
            attrVal = ((ModelTreeNode) treeNode).getMH();
          }
        }

        break;
      }

      default:
        // All other ids are looked up by attribute in the current row.
        attrVal = tableModel.getValueByAttrID(rowIndex, attrID);
        break;
    }

    return attrVal;
  }

  /**
   * Return the class of a particular attribute.
   * 
   * @param attrID the attribute identifier.
   * @return the attribute class.
   */
  public Class getAttrClass(int attrID)
  {
    // The class depends only on the attribute, not on the current row.
    return tableModel.getColumnClassByAttrID(attrID);
  }

  /**
   * Sets the value of a particular attribute in the current row.
   * 
   * @param newValue the new value.
   * @param attrID the attribute identifier.
   */
  public void setAttrValue(Object newValue, int attrID)
  {
    tableModel.setValueByAttrID(newValue, rowIndex, attrID);
  }

  //
  //  Node implementations.
  //

  public Object content()
  {
    return tableModel.getValueAt(rowIndex, columnIndex);
  }

  public String columnName()
  {
    return tableModel.getColumnName(columnIndex);
  }

  public int rowIndex()
  {
    return rowIndex;
  }

  public Object getRowId()
  {
    return tableModel.getIdByRowIndex(rowIndex);

  }

  public boolean even()
  {
    // Parity of the zero-based row: row 0 is even, row 1 odd. Since -1 % 2 is -1, the initial row
    // -1 counts as odd.
    return rowIndex % 2 == 0;
  }

  public boolean odd()
  {
    return !even();
  }
}
