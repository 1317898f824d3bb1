package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;
import com.rendato.util.expression.type.ObjectType;

/**
 *  Expression tree node class for column lookups in AttributeTableModel models.
 *  Expects a TableModelEvaluationContext to be passed to the evaluate method.
 *
 */
public class TableModelColumnNode extends ExpressionNode
{
  //
  //  Member variables.
  //

  /**
   *  The name of the column.
   */
  private String columnName;

  /**
   *  The index of the column.
   */
  private int columnIndex;

  //
  //  Constructors.
  //

  /**
   *  Create a new TableModelColumnNode.
   *
   *
   */
  public TableModelColumnNode(String newColumnName)
  {
    columnName = newColumnName;
    // An index of -1 means none is assigned yet; evaluate passes the index through as is, so the
    // name alone never locates the column.
    columnIndex = -1;
    resultType = ObjectType.OBJECT_TYPE;
  }

  public TableModelColumnNode(String newColumnName, int newColumnIndex)
  {
    columnName = newColumnName;
    columnIndex = newColumnIndex;
    resultType = ObjectType.OBJECT_TYPE;
  }

  //
  //  Public methods.
  //

  public String getColumnName()
  {
    return columnName;
  }

  public int getColumnIndex()
  {
    return columnIndex;
  }

  public void setColumnIndex(int newColumnIndex)
  {
    columnIndex = newColumnIndex;
  }
  
  public Object evaluate(EvaluationContext context) throws ExpressionException
  {
    // The context must be a TableModelEvaluationContext, or a ClassCastException is thrown. The
    // value comes from the context's current row at this node's column index.
    TableModelEvaluationContext tableContext = (TableModelEvaluationContext) context;
    
    return tableContext.getRowValueAt(columnIndex);
  }

  //
  //  Node implementation.
  //

  public boolean traverseDepthFirst(ExpressionVisitor visitor) throws ExpressionException
  {
    return visitor.visitNode(this);
  }

  public String toString()
  {
    // Prints in the parser's syntax, e.g. column("Name").
    return "column(\"" + columnName + "\")";
  }
}
