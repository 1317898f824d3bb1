package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

/**
 * This class implements a parse context that can be used when parsing expressions destined
 * for the ManagedTableModel through the ManagedTableModelEvaluationContext class.
 *
 */
public class ManagedTableModelParseContext extends TableModelParseContext
{
   /**
    * Matches getParseContext() in ManagedTableModelEvaluationContext, so expressions parsed here
    * are evaluated against the managed context.
    */
   public Class getEvaluationContextClass()
   {
      return(ManagedTableModelEvaluationContext.class);
   }
   
   public EvaluationContext getEvaluationContext()
   {
      // The new context has no table model; setTableModel must be called before any sort or page
      // operator is evaluated.
      return(new ManagedTableModelEvaluationContext());
   }
   
   /**
    * Parses the first argument and prints the tree to standard error. A missing argument is caught
    * and printed like a parse error.
    */
   static void main(String[] argList)
   {
      try
      {
         System.err.println("parse: '" + argList[0] + "'");
         ExpressionNode expression = ExpressionParser.parse(argList[0], new ManagedTableModelParseContext());
         System.err.println(expression);
      }
      catch(Exception except)
      {
         System.err.println(except);
         except.printStackTrace(System.err);
      }
   }
}
