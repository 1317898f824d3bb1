package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ExpressionVisitor;

import java.util.Map;

/**
 * Helper visitor class for use with FilterCounter.
 * The purpose of this class is to translate the string column names in an expression
 * into column integers.  This adds efficiency to the overall processing of the expression.
 * <br><br>
 * The translation won't occur unless resetColumnNames() is called.
 *
 */
public class FilterColumnIndexer implements ExpressionVisitor
{
   /**
    * Walked depth first by resetColumnNames(); each column node found gets its index written into
    * it, so the expression is changed in place.
    */
   private ExpressionNode expression;
   /**
    * Keys are column names and values must be Integer column indices, because visitNode casts each
    * value to Integer.
    */
   private Map            columnNameMap;
   
   public FilterColumnIndexer(ExpressionNode newExpression, Map newColumnNameMap)
   {
      expression    = newExpression;
      columnNameMap = newColumnNameMap;
   }
   
   /**
    * Translates all of the string column names in the original expression into
    * column integers.
    * <br><br>
    * The column names are found by doing a depth first traversal of the expression,
    * looking for TableModelColumnNode objects.  Once a column node is found, it is
    * resolved to an integer and the string name is discarded.
    * 
    * @exception ExpressionException
    */
   public void resetColumnNames()
         throws ExpressionException
   {
      // A null expression makes this a no-op, so a table with no filter needs no indexing.
      if (expression != null)
         expression.traverseDepthFirst(this);
   }
   
   /**
    * Always returns true so the traversal goes on into every child. Nodes that are not
    * TableModelColumnNode are left untouched.
    */
   public boolean visitNode(ExpressionNode node)
         throws ExpressionException
   {
      if (node instanceof TableModelColumnNode)
      {
         TableModelColumnNode columnNode   = (TableModelColumnNode) node;
         Integer              columnInteger = (Integer) columnNameMap.get(columnNode.getColumnName());
         
         // An unknown column name stops the whole traversal with BAD_COLUMN_NAME and the name.
         // Column nodes visited before it keep the indices already set.
         if (columnInteger == null)
            throw new ExpressionException(FilterColumnIndexer.class.getName() + ".BAD_COLUMN_NAME", new Object[] { columnNode.getColumnName() });

         columnNode.setColumnIndex(columnInteger.intValue());
      }
      
      return(true);
   }
}
