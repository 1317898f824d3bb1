/*
 * Filter condition naming a single attribute ID, read from and written to a "has-attribute"
 * element whose text is that ID. fromXML parses the normalized text with Attribute.parseAttrID.
 * toXML writes it back with Attribute.toString unless the parser context supplies its own element.
 * The referenced-attribute list is exactly that one ID, and equality compares only the ID.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class AttributeFilterHasAttrNode implements AttributeFilterNode
{
  /**
   * Stays 0 when the no-argument constructor is used and nothing is set.
   */
  protected int attrID;

  public AttributeFilterHasAttrNode()
  {
  }

  public AttributeFilterHasAttrNode(Element element)
    throws ConfigException
  {
    fromXML(element);
  }

  public AttributeFilterHasAttrNode(int attrID)
  {
    this.attrID = attrID;
  }

  public AttributeFilterHasAttrNode(AttributeFilterHasAttrNode other)
  {
    attrID = other.attrID;
  }

  public Object clone()
  {
    return new AttributeFilterHasAttrNode(attrID);
  }

  public int getAttrID()
  {
    return attrID;
  }

  public void setAttrID(int attrID)
  {
    this.attrID = attrID;
  }

  public List getRefAttrList()
  {
    // Boxed as Integer so AttributeFilterLogicalNode can merge it with other children's IDs in a
    // set.
    return Collections.singletonList(new Integer(attrID));
  }

  protected void fromXML(Element element)
    throws ConfigException
  {
    String idStr = element.getTextNormalize();

    if (idStr == null)
      throw new ConfigException("AttributeFilterHasAttrNode: "
				    + "Missing \"id\" attribute");

    try {
      attrID = Attribute.parseAttrID(idStr);
    }
    catch (Throwable exc) {
      throw new ConfigException("AttributeFilterHasAttrNode: "
				    + "Invalid attribute ID " + idStr);
    }
  }

  public Element toXML(AttributeFilterParserContext pc)
  {
    Element element = null;

    // The context may replace the default element; null from it falls back to the built-in form.
    if (pc != null)
      element = pc.toXMLElement(this);

    if (element == null) {
      element = new Element("has-attribute");

      element.setText(Attribute.toString(attrID));
    }

    return element;
  }

  public boolean equals(Object o)
  {
    if (o instanceof AttributeFilterHasAttrNode) {
      AttributeFilterHasAttrNode other = (AttributeFilterHasAttrNode)o;
      return attrID == other.attrID;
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
    return indent + "has-attribute " + Attribute.toString(attrID);
  }
}
