/*
 * Parses table expressions by intercepting the "column" method: a call with one string-typed
 * argument becomes a TableModelColumnNode, and the argument is evaluated at parse time. Any other
 * method name is passed to the parent parse context. The evaluation context it supplies is a
 * TableModelEvaluationContext, which is the type the column node casts to when it reads the
 * current row.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.parse.ParsePosition;
import com.rendato.util.expression.type.ObjectType;
import com.rendato.util.expression.type.TypeException;

import java.util.List;

/**
 *  ParseContext for use with tables based on the AttributeTableModel interface.
 *
 */
public class TableModelParseContext extends RendererParseContext
{
  /**
   * Name of the column method.
   */
  public static final String COLUMN_METHOD_NAME = "column"; //$NON-NLS-1$

  public Class getEvaluationContextClass()
  {
    // Matches the cast in TableModelColumnNode.evaluate, which fails with any other context type.
    return TableModelEvaluationContext.class;
  }

  public EvaluationContext getEvaluationContext()
  {
    // The new context has a null table model and row and column set to -1, so a model and row must
    // be set before column nodes evaluate.
    return new TableModelEvaluationContext();
  }

  public ExpressionNode generateMethodNode(String methodName,
      ExpressionNode thisTerm, List termList, ParsePosition position)
      throws ParseException
  {
    ExpressionNode expression = null;

    try
    {
      // Column
      if (methodName.equals(COLUMN_METHOD_NAME))
      {
        // Exactly one argument is accepted; column() or column("a", "b") fails here with the text,
        // line, column and method name.
        if (termList.size() != 1)
        {
          Object[] argList =
              { position.getText(), new Integer(position.lineno()),
                  new Integer(position.column()), COLUMN_METHOD_NAME };
          throw new ParseException(TableModelParseContext.class.getName()
              + ".INVALID_PARM_COUNT", argList); //$NON-NLS-1$
        }

        ExpressionNode columnNameNode = (ExpressionNode)termList.get(0);

        if (!ObjectType.STRING_TYPE.isAssignableFrom(columnNameNode.getType()))
        {
          Object[] argList =
              { position.getText(), new Integer(position.lineno()),
                  new Integer(position.column()),
                  ObjectType.STRING_TYPE.getTypeClass().getName(),
                  columnNameNode.getType().getTypeClass().getName(),
                  COLUMN_METHOD_NAME };
          throw new ParseException(TableModelParseContext.class.getName()
              + ".INCOMPATIBLE_TYPE", argList); //$NON-NLS-1$
        }

        // Evaluated with a null context during parsing, so the argument must not need row data.
        // The node starts with column index -1 until setColumnIndex assigns one.
        String columnName = (String)columnNameNode.evaluate(null);

        expression = generateColumnNode(columnName);
      }

      else
      {
        expression = super.generateMethodNode(methodName, thisTerm, termList, position);
      }
    }

    catch (ParseException except)
    {
      // Rethrown unchanged so the generic handler below does not wrap it.
      throw except;
    }

    catch (Exception except)
    {
      System.err.println("generated parse exception: " + except);

      except.printStackTrace(System.err);

      // Any other failure, such as an error while evaluating the argument, is printed and then
      // wrapped.
      throw new ParseException("Evaluation error", except);
    }

    return expression;
  }

  public TableModelColumnNode generateColumnNode(String columnName,
      int sourceColumnIndex) throws TypeException
  {
    return new TableModelColumnNode(columnName, sourceColumnIndex);
  }

  public TableModelColumnNode generateColumnNode(String columnName)
      throws TypeException
  {
    return new TableModelColumnNode(columnName);
  }

  static void main(String[] argList)
  {
    try
    {
      // With no argument, the array index exception is caught below and printed.
      System.err.println("parse: '" + argList[0] + "'");

      ExpressionNode expression =
        ExpressionParser.parse(argList[0], new TableModelParseContext());
      
      System.err.println(expression);
    }

    catch (Exception except)
    {
      System.err.println(except);

      except.printStackTrace(System.err);
    }
  }
}
