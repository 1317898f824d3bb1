package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.parse.ParsePosition;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parse context for renderer expressions. It turns attr(id) into an attribute node bound to that
 * ID. Expressions are evaluated against RendererEvaluationContext.
 */
public class RendererParseContext
  extends DefaultParseContext
{
  /**
   * method names available for methods
   */
  public static final String ATTR_METHOD_NAME = "attr";
  /**
   * Each name matches a method of the same name in RendererEvaluationContext.
   */
  public static final String ATTR_BOOLEAN_METHOD_NAME = "attrBoolean";
  public static final String ATTR_BYTE_METHOD_NAME = "attrByte";
  public static final String ATTR_CHAR_METHOD_NAME = "attrChar";
  public static final String ATTR_SHORT_METHOD_NAME = "attrShort";
  public static final String ATTR_INT_METHOD_NAME = "attrInt";
  public static final String ATTR_LONG_METHOD_NAME = "attrLong";
  public static final String ATTR_FLOAT_METHOD_NAME = "attrFloat";
  public static final String ATTR_DOUBLE_METHOD_NAME = "attrDouble";
  public static final String CONTAINS_STRING_METHOD_NAME = "containsString";

  public Class getEvaluationContextClass()
  {
    // Expressions parsed here run against this class, which defines the attr* and containsString
    // methods named above.
    return RendererEvaluationContext.class;
  }

  public EvaluationContext getEvaluationContext()
  {
    // A new context is created on every call, so parses share no evaluation state.
    return new RendererEvaluationContext();
  }

  /**
   * Generates an expression node for the specified selector.
   *
   * @param methodName Name of the method.
   * @param thisTerm Expression node representing this within method invocation.
   * @param termList List of terms passed into the method.  Null if no arguments.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateMethodNode(String methodName,
                                           ExpressionNode thisTerm,
                                           List termList,
                                           ParsePosition position)
    throws TypeException {
      ExpressionNode expression = null;

      // Only "attr" is handled here. Every other name, including the typed attr* names, goes to
      // DefaultParseContext.
      if (methodName.equals(ATTR_METHOD_NAME)) {
        try {
          // attr takes exactly one argument. Any other count raises INVALID_PARM_COUNT with the
          // source text, line, column and method name.
          if (termList == null || termList.size() != 1) {
            Object[] argList = new Object[] {position.getText(), new Integer(position.lineno()), new Integer(position.column()), ATTR_METHOD_NAME};
            throw new com.rendato.util.expression.parse.ParseException(RendererParseContext.class.getName() + ".INVALID_PARM_COUNT", argList);
          }

          ExpressionNode attributeNode = (ExpressionNode)termList.get(0);
          // The argument is evaluated at parse time with no evaluation context. It must therefore
          // be a constant that yields an Integer, and the attribute ID is fixed when parsing.
          Integer attributeInteger = (Integer)attributeNode.evaluate(null);
          int attributeID = attributeInteger.intValue();

          expression = generateAttributeNode(attributeID);
        }
        catch (TypeException | ClassCastException except) {
          // A type error while evaluating the argument, or an argument that is not an Integer,
          // becomes a TYPE_ERROR parse exception that keeps the original cause.
          Object[] argList = new Object[] {position.getText(), new Integer(position.lineno()), new Integer(position.column()), ATTR_METHOD_NAME};
          throw new ParseException(RendererParseContext.class.getName() + ".TYPE_ERROR", argList, except);
        }
      }
      else {
        expression = super.generateMethodNode(methodName, thisTerm, termList, position);
      }
      return(expression);
  }

  /**
   * Generates an expression node for the specified selector with Attribute ID.
   *
   * @param attributeID Attribute ID to use as this.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttributeNode(int attributeID) {
    // The returned node reads attribute attributeID each time it is evaluated.
    return(new AttributeNode(attributeID));
  }

  /**
   * Generates an expression node for the boolean value defined by the specified selector.
   *
   * @param attributeID Attribute ID to use as this.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttrBooleanNode(int attributeID, ParsePosition position)
    throws TypeException
  {
    // The ID is wrapped in an int constant node and resolved by name. Because the name is not
    // "attr", the superclass builds the call.
    ArrayList argList = new ArrayList(1);
    argList.add(generateIntNode(new Integer(attributeID)));

    return(generateMethodNode(ATTR_BOOLEAN_METHOD_NAME, null, argList, position));
  }

  /**
   * Generates an expression node for the int value defined by the specified selector.
   *
   * @param attributeID Attribute ID to use as this.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttrIntNode(int attributeID, ParsePosition position)
    throws TypeException
  {
    // Same pattern as generateAttrBooleanNode, resolving to attrInt.
    ArrayList argList = new ArrayList(1);
    argList.add(generateIntNode(new Integer(attributeID)));

    return(generateMethodNode(ATTR_INT_METHOD_NAME, null, argList, position));
  }

  /**
   * Generates an expression node for the long value defined by the specified selector.
   *
   * @param attributeID Attribute ID to use as this.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttrLongNode(int attributeID, ParsePosition position)
    throws TypeException
  {
    // Same pattern, resolving to attrLong.
    ArrayList argList = new ArrayList(1);
    argList.add(generateIntNode(new Integer(attributeID)));

    return(generateMethodNode(ATTR_LONG_METHOD_NAME, null, argList, position));
  }

  /**
   * Generates an expression node for the float value defined by the specified selector.
   *
   * @param attributeID Attribute ID to use as this.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttrFloatNode(int attributeID, ParsePosition position)
    throws TypeException
  {
    // Same pattern, resolving to attrFloat.
    ArrayList argList = new ArrayList(1);
    argList.add(generateIntNode(new Integer(attributeID)));

    return(generateMethodNode(ATTR_FLOAT_METHOD_NAME, null, argList, position));
  }

  /**
   * Generates an expression node for the double value defined by the specified selector.
   *
   * @param attributeID Attribute ID to use as this.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateAttrDoubleNode(int attributeID, ParsePosition position)
    throws TypeException
  {
    // Same pattern, resolving to attrDouble.
    ArrayList argList = new ArrayList(1);
    argList.add(generateIntNode(new Integer(attributeID)));

    return(generateMethodNode(ATTR_DOUBLE_METHOD_NAME, null, argList, position));
  }

  /**
   * Generates an expression node which indicates if the specied string is contained within
   * the specified cell object as a substring.
   *
   * @param argList List of terms passed into the method.
   * @param position Text position for the specified term.
   *
   * @return Expression node whose value is the evaluation result of the method invocation.
   */
  public ExpressionNode generateContainsStringNode(List argList, ParsePosition position)
    throws TypeException
  {
    // argList is passed through unchanged: the cell object first, then the substring.
    return(generateMethodNode(CONTAINS_STRING_METHOD_NAME, null, argList, position));
  }

  /**
   * Method called as application entrypoint.  Used for debugging.
   *
   * @param  String[] argList arguments
   */
  static void main(String[] argList) {
    try {
      // Debug entry point that parses an attribute name and prints it back.
      System.err.println(Attribute.toString(Attribute.parseAttrID("AttributeID.DOMAIN_ID")));
    }
    catch (Exception except) {
      System.err.println(except);
      except.printStackTrace(System.err);
    }
  }
}
