/*
 * Holds one filter condition written as a textual expression and parses it once into an expression
 * tree when read from XML. fromXML stores the normalized element text and parses it with a fresh
 * RendererParseContext. getRefAttrList walks that parsed tree with AttributeLister. toXML writes
 * the raw text back, and equality compares only the text.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.render.AttributeLister;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

import java.util.List;

import org.jdom.Element;

public class AttributeFilterExpNode implements AttributeFilterNode
{
  private String       expression;
  private ExpressionNode expNode;

  public AttributeFilterExpNode()
  {
  }

  public AttributeFilterExpNode(Element element)
    throws ConfigException
  {
    fromXML(element);
  }

  /**
   * The copy shares the same parsed ExpressionNode object instead of parsing again, so a clone and
   * its source hold one tree.
   */
  public AttributeFilterExpNode(AttributeFilterExpNode other)
  {
    expression = other.expression;
    expNode    = other.expNode;
  }

  public Object clone()
  {
    return new AttributeFilterExpNode(this);
  }

  public String getExpression()
  {
    return expression;
  }

  public ExpressionNode getExpressionNode()
  {
    return expNode;
  }

  public List getRefAttrList()
  {
    try {
      return new AttributeLister(expNode).getAttrList();
    }
    catch (ExpressionException exc) {
      // A lister failure yields null rather than a list; AttributeFilterLogicalNode.getRefAttrList
      // skips null child results.
      return null;
    }
  }

  protected void fromXML(Element element)
    throws ConfigException
  {
    expression = element.getTextNormalize();

    try {
      RendererParseContext pc = new RendererParseContext();
      expNode = ExpressionParser.parse(expression, pc);
    }
    catch (Exception exc) {
      throw new ConfigException(
        "AttributeFilterExpNode: error parsing expression \"" +
        expression + "\" : " + exc);
    }
  }

  public Element toXML(AttributeFilterParserContext pc)
  {
    Element element = null;

    // The context may supply its own element for this node; the built-in "expression" form is used
    // only when there is no context or it returns null.
    if (pc != null)
      element = pc.toXMLElement(this);

    if (element == null) {
      element = new Element("expression");

      element.setText(expression);
    }

    return element;
  }

  public boolean equals(Object o)
  {
    if (o instanceof AttributeFilterExpNode) {
      AttributeFilterExpNode other = (AttributeFilterExpNode)o;

      // The parsed tree is not compared, so two nodes with the same text are equal.
      return expression != null && other.expression != null &&
	     expression.equals(other.expression);
    }
    else
      return false;
  }

  public String toString()
  {
    return toString("");
  }

  public String toString(String indent)
  {
    return indent + "expression" + "(" + expression + ")";
  }
}
