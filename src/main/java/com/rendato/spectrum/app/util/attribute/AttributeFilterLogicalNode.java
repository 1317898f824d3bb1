/*
 * Interior node of a filter tree, holding a logical operator name and an ordered list of child
 * nodes. fromXML takes the operator from the element name and hands nested "and", "or" and "not"
 * children back to the parser context. Other children go through parseComparisonNode, with a
 * fallback to parseNode as "equals" when that yields null. AttributeFilterParser reuses the
 * protected parse helpers through a throwaway instance. clone copies the children deeply,
 * getRefAttrList merges their IDs without duplicates, and toXML and toString recurse over children
 * in order.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class AttributeFilterLogicalNode implements AttributeFilterNode
{
  /**
   * Defaults to "or"; parsing from XML overwrites it with whatever the element is named.
   */
  protected String                   logicalOp = "or";
  protected List<AttributeFilterNode> filterNodeList = new ArrayList<AttributeFilterNode>();

  public AttributeFilterLogicalNode()
  {

  }

  public AttributeFilterLogicalNode(String logOp)
  {
    logicalOp = logOp;
  }

  public AttributeFilterLogicalNode(Element element,AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    fromXML(element,parserContext);
  }

  public AttributeFilterLogicalNode(String logOp, List<AttributeFilterNode> childList)
  {
    logicalOp = logOp;

    // Children are copied into this node's own list, so later changes to childList do not affect
    // it, though the child objects are shared.
    for (AttributeFilterNode child : childList)
      filterNodeList.add(child);
}

  public List<AttributeFilterNode> getFilterNodeList() {
    // Returns the live list; edits through it change this node.
    return filterNodeList;
  }

  public String getLogicalOp() {
    return logicalOp;
  }

  protected AttributeFilterNode parseAttrFilterNode(Element element,String compOp,
                                                    AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    return  parserContext.parseNode(element, compOp);
  }

  /**
   * Returns null when the name is not a listed comparison, the element has no children, or
   * preset-comparator is its only child. Callers treat that null as "parse as an equals
   * condition".
   */
  protected AttributeFilterNode parseComparisonNode(Element element,AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    AttributeFilterNode attrFilterNode = null;

    String elemName = element.getName();

    if (("equals".equals(elemName)) ||
	("greater-than".equals(elemName)) ||
	("greater-than-or-equals".equals(elemName)) ||
	("less-than".equals(elemName)) ||
	("less-than-or-equals".equals(elemName)) ||
	("does-not-equal".equals(elemName)) ||
	("equals-ignore-case".equals(elemName)) ||
	("does-not-equal-ignore-case".equals(elemName)) ||
	("has-prefix".equals(elemName)) ||
	("does-not-have-prefix".equals(elemName)) ||
	("has-prefix-ignore-case".equals(elemName)) ||
	("does-not-have-prefix-ignore-case".equals(elemName)) ||
	("has-substring".equals(elemName)) ||
	("does-not-have-substring".equals(elemName)) ||
	("has-substring-ignore-case".equals(elemName)) ||
	("has-pcre".equals(elemName)) ||
	("has-pcre-ignore-case".equals(elemName)) ||
	("has-wildcard".equals(elemName)) ||
	("has-wildcard-ignore-case".equals(elemName)) ||
	("has-pattern".equals(elemName)) ||
	("has-pattern-ignore-case".equals(elemName)) ||
	("does-not-have-substring-ignore-case".equals(elemName)) ||
	("has-suffix".equals(elemName)) ||
	("does-not-have-suffix".equals(elemName)) ||
	("has-suffix-ignore-case".equals(elemName)) ||
	("does-not-have-suffix-ignore-case".equals(elemName)) ||
	("is-derived-from".equals(elemName)) ||
	("not-is-derived-from".equals(elemName))) {
      List childList = element.getChildren();
      if (childList.size() > 0) {
        Element child = (Element)childList.get(0);
        String childName = child.getName();
        // A leading preset-comparator replaces the operator with its trimmed text, and the operand
        // moves to the second child. For example, an equals element holding preset-comparator
        // "has-prefix" and then attribute is parsed with operator "has-prefix".
        if ("preset-comparator".equals(childName)) {
          elemName = child.getTextTrim();
          if (childList.size() > 1) {
            child = (Element)childList.get(1);
            childName = child.getName();
          }
          else {
            child = null;
            childName = null;
          }
        }


	// Only the first operand child is used; any further children are ignored.
	if (null != child)
	{
	  // An attribute operand goes to parseAttributeNode; any other element goes to parseNode with
	  // the operator.
	  if ("attribute".equals(childName)) {
	    attrFilterNode = parserContext.parseAttributeNode(child,elemName);
	  }
	  else  {
	    attrFilterNode = parseAttrFilterNode(child, elemName,parserContext);
	  }

	}
      }
    }

    return attrFilterNode;
  }


  private void fromXML(Element element,AttributeFilterParserContext parserContext)
    throws ConfigException
  {
    logicalOp = element.getName();

    Iterator<Element> children = element.getChildren().iterator();

    while (children.hasNext())  {

      Element child = children.next();
      String childName = child.getName();

      if ("and".equals(childName) ||
	  "or".equals(childName) ||
	  "not".equals(childName))
      {
	filterNodeList.add(parserContext.parseLogicalNode(child));
      }

      else
      {
	AttributeFilterNode attrFilterNode = parseComparisonNode(child,parserContext);
	// An unrecognised element falls back to an equals condition built from the element itself.
	if (null == attrFilterNode){
	  attrFilterNode = parserContext.parseNode(child, "equals");
	}

	// Null results from comparison parsing are skipped rather than stored.
	if (null != attrFilterNode)
	  filterNodeList.add(attrFilterNode);


      }
    }
  }

  public Object clone()
  {
    // Each child's clone is cast back to AttributeFilterNode, which relies on that child returning
    // its own kind of node.
    AttributeFilterLogicalNode object = new AttributeFilterLogicalNode();

    for (int i=0; i<filterNodeList.size(); i++)
    {
      AttributeFilterNode node = filterNodeList.get(i);
      Object nodeObject  = node.clone();
      object.filterNodeList.add((AttributeFilterNode)nodeObject);
    }
    object.logicalOp = logicalOp;

    return object;
  }


  public List getRefAttrList()
  {
    // The set removes duplicate IDs across children, so the result does not follow child order;
    // children referencing [3] and [3, 7] yield 3 and 7 once each.
    HashSet  attrSet = new HashSet();

    for (int i=0; i<filterNodeList.size(); i++) {
      AttributeFilterNode node = filterNodeList.get(i);
      List                attrList = node.getRefAttrList();
      // A child returning null, such as an expression node whose lister failed, contributes
      // nothing.
      if (attrList != null)
        attrSet.addAll(attrList);
    }

    return new ArrayList(attrSet);
  }

  public Element toXML(AttributeFilterParserContext pc)
  {
    // The logical node itself never asks the context for a replacement element; only its children
    // are passed the context.
    Element element = new Element(logicalOp);

    for (int i=0; i<filterNodeList.size(); i++) {
      AttributeFilterNode node = filterNodeList.get(i);
      element.addContent(node.toXML(pc));
    }
    return element;
  }

  public boolean equals(Object o)
  {
    if (o instanceof AttributeFilterLogicalNode) {
      AttributeFilterLogicalNode other = (AttributeFilterLogicalNode)o;
      // List.equals compares children pairwise in order using each child's equals, so the same
      // children in a different order are not equal.
      return logicalOp.equals(other.logicalOp) &&
             filterNodeList.equals(other.filterNodeList);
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
    StringBuffer buf = new StringBuffer();

    buf.append(indent + logicalOp + "\n");

    // Each nesting level indents its children two more spaces than its own line.
    String nodeIndent = indent + "  ";

    for (int i=0; i<filterNodeList.size(); i++) {
      AttributeFilterNode node = filterNodeList.get(i);
      buf.append(node.toString(nodeIndent) + "\n");
    }

    return buf.toString();
  }
}
