package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.log.ErrorLog;

/**
 * A FilterCounter object can be used to maintain a count of all the rows
 * in a source AttributeTableModel that match a particular filter expression.
 * <br><br>
 * The main point of this class is that it can increment its count over time.
 * <br><br>
 * Here is a typical usage scenario:
 * <ol>
 * <li> Create a FilterCounter object.
 * <li> The count is initially 0.
 * <li> As each row is inserted into the source AttributeTableModel, then pass the row index to the addRow() method.
 *      The value of count will be incremented if the row matches the filter expression.
 * <li> At any time, call getCount() to get the current count.
 * </ol>
 * When using a FilterCounter in this way, it's important to set the column of rowIndex
 * of the TableModelEvaluationContext object to match the current source row as
 * it's being inserted. This allows things like sort index to pick up the correct
 * sort position.
 *
 */
public class FilterCounter
{
   private TableModelEvaluationContext sourceContext; // Calling part should set the rowIndex and columnIndex
   private ExpressionNode              filter;
   /**
    * Matching rows counted since construction or since the last clearing getCount call.
    */
   private int                         count;
      
   public FilterCounter(ExpressionNode     newFilter,
                        TableModelEvaluationContext newSourceContext)
   {
      sourceContext = newSourceContext;
      filter        = newFilter;
      count         = 0;
   }
   
   /**
    * Explicit incrementing of the count value
    */
   public void increment()
   {
      // No upper bound check; past Integer.MAX_VALUE the int wraps negative.
      count++;
   }
   
   /**
    * Returns the current count and clears it.
    * 
    * @return
    */
   public int getCount()
   {
      // Reading through this overload resets the count to zero. Use getCount(false) to read it
      // without clearing.
      return(getCount(true));
   }
   
   /**
    * Returns the current count and then clears it if clearCount is true.
    * 
    * @param clearCount
    * @return
    */
   public int getCount(boolean clearCount)
   {
      int returnCount = count;
      
      if (clearCount)
         count = 0;
      
      return(returnCount);
   }
   
   public ExpressionNode getFilter()
   {
      return(filter);
   }

   
   /**
    * This method is a convenient way to both check against the filter
    * and increment the count in one fell swoop.
    * <br><br>
    * See the comments at the top of the class definition for a discussion
    * on how it is to be used.
    * 
    * If the expression that resulted from the parse of the filter string
    * requires a sorting index, the following steps should be taken prior to
    * allowing FilterCounter to operate in this mode:
    * <ol>
    * <li> Setup the row to be inserted in the source AttributeTableModel
    * <li> Once sorting is correctly set, set sourceContext.setRowIndex() to sourceContext.getSortOrder()+1
    * <li> Now call the addRow() method with the unfiltered source row index.
    * </ol>
    * At this point, once the new row is added, the sort index will be properly set
    * and any sort index dependent expressions will be properly accounted for while
    * keeping the count correct.
    * 
    * @param sourceRowIndex
    */
   public void addRow(int sourceRowIndex)
   {
      // The row index is set before evaluation so that row-dependent operators, such as sort
      // position, see this row. The column index is left as the caller set it.
      sourceContext.setRowIndex(sourceRowIndex);
      
      if (applyFilter())
         increment();
   }
   
   /**
    * Pass the current row to the filter expression and return a boolean
    * result.  This is called with the TableModelEvaluation context properly set
    * to allow the rowIndex to be properly accounted for when dealing with
    * expressions that depend on sorting order.
    * 
    * @return
    */
   private boolean applyFilter()
   {
      boolean passesFilter = false;
      
      // A null filter matches every row, so addRow then counts each row it is given.
      if (filter != null)
      {
         try
         {
            // The filter must yield a Boolean. A null or non-Boolean result throws, is caught
            // below, and the row is not counted.
            Boolean result = (Boolean) filter.evaluate(sourceContext);
      
            if (result.booleanValue())
               passesFilter = true;
         }
         catch(Exception except)
         {
            // Any evaluation failure is logged with the row and column indices and the row counts
            // as not matching. addRow never passes the exception on.
            ErrorLog.logException(FilterCounter.class,
                                  "EVALUATION_ERROR",
                                  new Object[] { new Integer(sourceContext.getRowIndex()),
                                                 new Integer(sourceContext.getColumnIndex()) },
                                  except,
                                  true);
         }
      }
      else
      {
         passesFilter = true;
      }
      
      return(passesFilter);
   }
}
