/*
 * Lets filter and render expressions ask a ManagedTableModel for the current cell's sort position,
 * sort direction and page-relative row, using the inherited rowIndex and columnIndex, which
 * callers set before evaluating. tableManager mirrors the superclass model so these calls need no
 * cast.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.parse.ParseContext;

/**
 * This class adds some functionality to the base TableModelEvaluationContext class
 * to help with the evaluation of expressions against the ManagedTableModel class.
 *
 */
public class ManagedTableModelEvaluationContext extends TableModelEvaluationContext
{
   private ManagedTableModel tableManager;
   
   public ManagedTableModelEvaluationContext()
   {
      // With no model, sortOrder, isAscending and filteredRowIndex throw NullPointerException
      // until setTableModel is called.
      this(null);
   }
   
   public ManagedTableModelEvaluationContext(ManagedTableModel newTableManager)
   {
      super(newTableManager);
      
      tableManager = newTableManager;
   }
   
   public ManagedTableModelEvaluationContext(ManagedTableModel newTableManager,
                                             int               newRowIndex,
                                             int               newColumnIndex)
   {
      super(newTableManager, newRowIndex, newColumnIndex);
      
      tableManager = newTableManager;
   }
   
   public void setTableModel(AttributeTableModel newTableModel)
   {
      super.setTableModel(newTableModel);
      
      // Any model that is not a ManagedTableModel fails this cast with ClassCastException.
      tableManager = (ManagedTableModel) newTableModel;
   }
   
   public ParseContext getParseContext()
   {
      return(new ManagedTableModelParseContext());
   }
   
   public int sortOrder()
   {
      return(tableManager.getColumnSortIndex(columnIndex));
   }
   
   public boolean isAscending()
   {
      boolean isAscending = true;
      int     sortIndex   = tableManager.getColumnSortIndex(columnIndex);

      // A negative sort index means the column is unsorted, so the result stays ascending.
      if (sortIndex >= 0)
         isAscending = tableManager.getIsAscending(sortIndex);
      
      return(isAscending);
   }
   
   public int filteredRowIndex()
   {
      return(tableManager.getCurrentPageRowIndex(this.rowIndex));
   }
}
