package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A condition for a list of string values. This condition is true if
 * the attribute has a value that is one of the values in the list. For
 * example, it could be true if the "name" attribute has the value
 * "localhost" or "host2.example".
 * <p>
 * An empty string value is specified with a "\"\"" in the list
 * e.g. "host1,\"\",host3".
 */
public class AttributeFilterListNode implements AttributeFilterNode
{
  /**
   * Marks an empty value in the comma-separated list. StringTokenizer skips empty tokens, so ""
   * cannot be written any other way.
   */
  static public final String  EMPTY_STR = "\"\"";

  /**
   * MIN_VALUE means the ID is not set. In that case fromXML reads it from the element's "id"
   * attribute.
   */
  protected int        attrID = Integer.MIN_VALUE;
  protected Class      valueClass;
  protected String[]   valueList = null;
  protected String     compOp = "equals";


  public AttributeFilterListNode()
  {
  }

  public AttributeFilterListNode(int attrID, Class valueClass, String[] valueList)
  {
    this.attrID      = attrID;
    this.valueClass  = valueClass;
    this.valueList   = valueList;
  }

  public AttributeFilterListNode(int attrID, Class valueClass, Element element)
    throws ConfigException
  {
    this.attrID = attrID;
    this.valueClass = valueClass;
    fromXML(element);
  }

  public AttributeFilterListNode(Element element)
    throws ConfigException
  {
    fromXML(element);
  }

  /**
   * The copy shares the value array with the original.
   */
  public AttributeFilterListNode(AttributeFilterListNode other)
  {
    this.attrID      = other.attrID;
    this.valueList   = other.valueList;
    this.valueClass  = other.valueClass;
    this.compOp      = other.compOp;
  }

  public Class getValueClass()
  {
    return this.valueClass;
  }

  public String[] getValueList()
  {
    return this.valueList;
  }

  public int getAttrID()
  {
    return attrID;
  }

  public void setAttrID(int attrID)
  {
    this.attrID = attrID;
  }

  /**
   * Specifies the type of comparison operator to be used with all the values.
   *
   * @param compOp comparison operator; also used as the element name in XML
   */
  public void setComparisonOp(String compOp)
  {
    this.compOp = compOp;
  }

  /**
   * Returns the type of comparison operator.
   *
   * @return the comparison operator
   */
  public String getComparisonOp()
  {
    return compOp;
  }

  public Object clone()
  {
    return new AttributeFilterListNode(this);
  }

  private void fromXML(Element element)
    throws ConfigException
  {
    // Example: "host1, \"\" ,host3" becomes {"host1", "", "host3"}. Consecutive commas add no
    // entry, and a value can never contain a comma.
    String   text = element.getTextNormalize();
    ArrayList list = new ArrayList();
    StringTokenizer st = new StringTokenizer(text, ",");
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      list.add(s.equals(EMPTY_STR) ? "" : s);
    }
    valueList = (String[])list.toArray(new String[0]);

    // The XML "id" attribute is read only when the constructor did not supply an ID, so a caller's
    // ID takes precedence.
    if (attrID == Integer.MIN_VALUE) {
      String idStr = element.getAttributeValue("id");

      try {
        attrID = Attribute.parseAttrID(idStr);
      }
      catch (Throwable exc) {
	throw new ConfigException("AttributeFilterListNode: "
				      + "Invalid attribute ID "
				      + idStr);
      }
    }
  }

  public Element toXML(AttributeFilterParserContext pc)
  {
    Element element = null;

    if (pc != null)
      element = pc.toXMLElement(this);

    if (element == null) {
      StringBuffer sb = new StringBuffer();
      boolean firstTime = true;
      for (int i = 0; i < valueList.length; ++i) {
	if (firstTime) {
	  firstTime = false;
	}
	else {
	  sb.append(',');
	}

	// Empty values are written as EMPTY_STR so fromXML reads them back as empty strings. For
	// example, {"a", "", "b"} becomes a,"",b.
	sb.append(valueList[i].length() == 0 ? EMPTY_STR : valueList[i]);
      }

      Element attrElem = new Element("attribute-list");
      attrElem.setAttribute("id", Attribute.toString(attrID));
      attrElem.setText(sb.toString());

      // Output shape is <compOp><attribute-list id="...">values</attribute-list></compOp>, with
      // the operator as the outer element name.
      element = new Element(compOp);
      element.addContent(attrElem);
    }

    return element;
  }

  public List getRefAttrList()
  {
    return Collections.singletonList(new Integer(attrID));
  }

  public boolean equals(Object o)
  {
    if (o instanceof AttributeFilterListNode) {
      AttributeFilterListNode other = (AttributeFilterListNode)o;

      // Equality checks the ID and the values in order. The comparison operator and value class
      // are not compared.
      return attrID == other.attrID &&
        (valueList == other.valueList ||
         (valueList != null && other.valueList != null &&
          Arrays.equals(valueList, other.valueList)));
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
    StringBuffer buf = new StringBuffer(indent);
    buf.append(compOp);
    buf.append(' ');
    // Values are joined with '|', e.g. "equals a|b".
    for (int i = 0; i < valueList.length; ++i) {
      if (i > 0)
        buf.append('|');
      buf.append(valueList[i]);
    }
    return buf.toString();
  }
}
