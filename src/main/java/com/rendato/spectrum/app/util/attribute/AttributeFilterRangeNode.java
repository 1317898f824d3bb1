/*
 * Holds a filter condition requiring an attribute's value to fall between a low and a high bound,
 * both inclusive, kept as unparsed strings. It is built either from XML, which must contain
 * low-inclusive and high-inclusive children, or from explicit values. It writes itself back to XML
 * only through a parser context's toXMLElement. Equality and hashing cover the attribute ID and
 * both bounds, and the node reports that single attribute as the one it refers to.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An AttributeFilterNode implementation that provides an
 * AttributeDef filter specification based on an inclusive
 * value range of an attribute.
 */

public class AttributeFilterRangeNode implements AttributeFilterNode
{
    /**
     * The AttrDef attribute to filter
     */
    protected int attrID;

    /**
     * The inclusive low value of the range.
     */
    protected String lowValueStr = null;

    /**
     * The inclusive high value of the range.
     */
    protected String highValueStr = null;

    /**
     * Leaves both bounds null and attrID at 0 until the setters are called.
     */
    public AttributeFilterRangeNode()
    {
    }

    /**
     * attrID is set here because fromXML reads only the two bound children. A missing child throws
     * ConfigException.
     */
    public AttributeFilterRangeNode(int attrID, Element element) throws ConfigException
    {
        this.attrID = attrID;
        fromXML(element);
    }

    public AttributeFilterRangeNode(int attrID, String lowValueStr, String highValueStr)
    {
        this.attrID = attrID;
        this.lowValueStr = lowValueStr;
        this.highValueStr = highValueStr;
    }

    /**
     * Copies the fields directly. Sharing the String bounds is harmless because Strings are
     * immutable.
     */
    public AttributeFilterRangeNode(AttributeFilterRangeNode other)
    {
        this.attrID = other.attrID;
        this.lowValueStr = other.lowValueStr;
        this.highValueStr = other.highValueStr;
    }

    public void setLowValue(String lowValueStr)
    {
        this.lowValueStr = lowValueStr;
    }

    public String getLowValue()
    {
        return lowValueStr;
    }

    public void setHighValue(String highValueStr)
    {
        this.highValueStr = highValueStr;
    }

    public String getHighValue()
    {
        return highValueStr;
    }

    public int getAttrID()
    {
        return attrID;
    }

    public void setAttrID(int attrID)
    {
        this.attrID = attrID;
    }

    public Object clone()
    {
        return new AttributeFilterRangeNode(this);
    }

    private void fromXML(Element element) throws ConfigException
    {
        Element lowNode = element.getChild("low-inclusive", element.getNamespace());
        if (lowNode == null)
            throw new ConfigException("AttributeFilterRangeNode: Missing \"low-inclusive\" tag");
        lowValueStr = lowNode.getTextNormalize();

        Element highNode = element.getChild("high-inclusive", element.getNamespace());
        if (highNode == null)
            throw new ConfigException("AttributeFilterRangeNode: Missing \"high-inclusive\" tag");
        highValueStr = highNode.getTextNormalize();
    }

    /**
     * Returns null when no context is given, since serialization is done by the context.
     */
    public Element toXML(AttributeFilterParserContext pc)
    {
        Element element = null;
        if (pc != null) {
            element = pc.toXMLElement(this);
        }
        return element;
    }

    public List getRefAttrList()
    {
        return Collections.singletonList(new Integer(attrID));
    }

    public boolean equals(Object o)
    {
        if (o instanceof AttributeFilterRangeNode) {
            AttributeFilterRangeNode other = (AttributeFilterRangeNode)o;
            // Two bounds are equal when both are null or both hold equal text. A null bound never
            // equals a non-null one.
            return (attrID == other.attrID &&
                ((lowValueStr == other.lowValueStr) || (lowValueStr != null && other.lowValueStr != null && lowValueStr.equals(other.lowValueStr))) &&
                ((highValueStr == other.highValueStr) || (highValueStr != null && other.highValueStr != null && highValueStr.equals(other.highValueStr))));
        } else {
            return false;
        }
    }

    public int hashCode()
    {
        // Combines the same fields that equals compares, with null bounds contributing 0. For
        // example, attrID 5 with both bounds null gives 5*31*31 = 4805.
        int result = attrID;
        result = 31 * result + (lowValueStr == null ? 0 : lowValueStr.hashCode());
        result = 31 * result + (highValueStr == null ? 0 : highValueStr.hashCode());
        return result;
    }

    public String toString()
    {
        return toString("");
    }

    public String toString(String indent)
    {
        // Renders the range as two comparisons joined by "and", using the attribute name from
        // Attribute.toString. Null bounds are printed as "null".
        return indent + Attribute.toString(attrID) + " >= " + lowValueStr + " and " + 
        		Attribute.toString(attrID) + " <= " + highValueStr;
    }

}
