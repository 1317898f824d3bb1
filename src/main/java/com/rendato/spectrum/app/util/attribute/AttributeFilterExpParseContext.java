/*
 * Extends the renderer parse context with helpers that build string-comparison expression nodes
 * for attribute filters. Each generate method builds a two-item argument list, holding the
 * attribute node for attrID followed by an ObjectNode with comparisonValue.toString(). It then
 * wraps that list in a method node named by one of the constants. The substring-ignore-case helper
 * is the exception and uses generateContainsStringNode instead. Both evaluation-context methods
 * name AttributeFilterEvaluationContext, so the reported class and the created instance stay in
 * step.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.ObjectNode;
import com.rendato.util.expression.parse.DefaultParsePosition;
import com.rendato.util.expression.type.TypeException;

import java.util.ArrayList;

public class AttributeFilterExpParseContext
extends RendererParseContext
{
  /**
   * These strings become the method names inside generated nodes; changing one changes which
   * method every generated expression of that kind calls.
   */
  public static final String EQUALS_IGNORE_CASE_METHOD_NAME
    = "equalsIgnoreCase";
  public static final String NOT_EQUALS_IGNORE_CASE_METHOD_NAME
    = "notEqualsIgnoreCase";
  public static final String HAS_PREFIX_METHOD_NAME
    = "hasPrefix";
  public static final String HAS_PREFIX_IGNORE_CASE_METHOD_NAME
    = "hasPrefixIgnoreCase";
  public static final String HAS_SUBSTRING_METHOD_NAME
    = "hasSubstring";
  public static final String HAS_SUFFIX_METHOD_NAME
    = "hasSuffix";
  public static final String HAS_SUFFIX_IGNORE_CASE_METHOD_NAME
    = "hasSuffixIgnoreCase";

  /**
   * Must name the same class that getEvaluationContext instantiates.
   */
  public Class getEvaluationContextClass()
  {
    return AttributeFilterEvaluationContext.class;
  }

  public EvaluationContext getEvaluationContext()
  {
    return new AttributeFilterEvaluationContext();
  }

  /**
   * comparisonValue must be non-null because toString is called on it. A number is compared as
   * text: attrID 5 with value 42 yields hasPrefix(attribute 5, "42").
   */
  public ExpressionNode generateHasPrefixNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    // Any TypeException from generateMethodNode passes straight to the caller.
    return generateMethodNode(HAS_PREFIX_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  public ExpressionNode generateHasPrefixIgnoreCaseNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(HAS_PREFIX_IGNORE_CASE_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  public ExpressionNode generateHasSuffixNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(HAS_SUFFIX_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  public ExpressionNode generateHasSuffixIgnoreCaseNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(HAS_SUFFIX_IGNORE_CASE_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  public ExpressionNode generateHasSubstringNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(HAS_SUBSTRING_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  /**
   * Unlike its siblings, this passes the same two arguments to generateContainsStringNode instead
   * of a named method node, and no constant exists for it.
   */
  public ExpressionNode generateHasSubstringIgnoreCaseNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateContainsStringNode(argList, DefaultParsePosition.defaultPosition);
  }

  /**
   * Same argument layout as the prefix helpers, with the attribute first and the string form of
   * the value second.
   */
  public ExpressionNode generateEqualsIgnoreCaseNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(EQUALS_IGNORE_CASE_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }

  public ExpressionNode generateNotEqualsIgnoreCaseNode(int attrID, Object comparisonValue)
    throws TypeException
  {
    ArrayList argList = new ArrayList(2);
    argList.add(generateAttributeNode(attrID));
    argList.add(new ObjectNode(comparisonValue.toString()));

    return generateMethodNode(NOT_EQUALS_IGNORE_CASE_METHOD_NAME, null,
				  argList, DefaultParsePosition.defaultPosition);
  }
}
