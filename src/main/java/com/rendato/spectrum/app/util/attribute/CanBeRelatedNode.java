package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * An <code>AttributeFilterNode</code> that represents a model type that can be
 * related to another model by a given relation.
 * 
 */

public class CanBeRelatedNode implements AttributeFilterNode
{
    // The ID of the relation attribute.
    private int relationID;

    // The ID of the model type.
    private int mtypeID;

  
    /**
     * Empty constructor required by default XML unmarshaller.
     */
    public CanBeRelatedNode()
    {
    }

    
    /**
     * Constructs a new can be related node based on the specified JDOM XML
     * <code>element</code>.
     * 
     * @param element
     *            The Filter JDOM element.
     * @throws ConfigException
     *             If the XML element is invalid.
     */
    public CanBeRelatedNode(Element element) throws ConfigException
    {
        // If the element is invalid, the constructor throws and no instance exists.
        fromXML(element);
    }

    
    /**
     * Constructs a new <code>CanBeRelatedNode</code> with the specified
     * relationID and mtypeID.
     * 
     * @param relationID
     *            The ID of the relation to test.
     * @param mtypeID
     *            The ID of the mtype to test.
     */
    public CanBeRelatedNode(int relationID, int mtypeID)
    {
        this.relationID = relationID;
        this.mtypeID = mtypeID;
    }

    
    /**
     * Constructs a new <code>CanBeRelatedNode</code> initialized with the
     * values of <code>other</code>.
     * 
     * @param other
     *            The instance to copy.
     */
    public CanBeRelatedNode(CanBeRelatedNode other)
    {
        this.relationID = other.relationID;
        this.mtypeID = other.mtypeID;
    }

    
    /**
     * Overridden to return a new clone of this instance.
     * 
     * @see Object#clone()
     */
    public Object clone()
    {
        // The clone is built through the two-int constructor instead of super.clone(). Subclass
        // fields are therefore not carried over.
        return new CanBeRelatedNode(this.relationID, this.mtypeID);
    }

    
    /**
     * Returns the ID of the relation attribute.
     * 
     * @return The relation ID.
     */
    public int getRelationID()
    {
        return relationID;
    }

    
    /**
     * Sets the relation ID
     * @param relationID The ID of the relation to set.
     */
    public void setRelationID(int relationID)
    {
        this.relationID = relationID;
    }

    
    /**
     * @return Returns the ID of the model type attribute.
     */
    public int getMTypeID()
    {
        return mtypeID;
    }

    
    /**
     * @param mtypeID The ID of the mtype to set.
     */
    public void setMTypeID(int mtypeID)
    {
        this.mtypeID = mtypeID;
    }


    /**
     * Returns an empty list since this node does not reference any attributes.
     * 
     * @see AttributeFilterNode#getRefAttrList()
     */
    public List getRefAttrList()
    {
        // The shared immutable empty list is returned, so callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    
    /**
     * Sets the fields of this instance based on the specified JDOM XML
     * <code>element</code>.
     * 
     * @param element
     *            The Filter JDOM element.
     * @throws ConfigException
     *             If the XML element is invalid.
     */
    protected void fromXML(Element element) throws ConfigException
    {
        // Read the relation ID from the element text value.
        String idStr = element.getTextNormalize();
        // Empty text passes this check. It then fails Long.decode below and is reported as an
        // invalid relation ID.
        if (idStr == null) {
            throw new ConfigException("CanBeRelatedNode: missing relation ID");
        }
        try {
            // Decoding as long accepts unsigned 32-bit hex: "0xFFFFFFFF" becomes -1. Wider values
            // are truncated, so "0x100000001" becomes 1.
            relationID = Long.decode(idStr).intValue();
        }
        catch (Throwable e) {
            // Catching Throwable turns any decode failure into a ConfigException that carries the
            // offending text.
            throw new ConfigException("CanBeRelatedNode: invalid relation ID " + idStr);
        }
        
        // Read the mtype ID from the attribute list.
        idStr = element.getAttributeValue("mtypeID");
        // Unlike the relation ID, the mtype ID comes from the "mtypeID" attribute.
        if (idStr == null) {
            throw new ConfigException("CanBeRelatedNode: missing mtype ID");
        }
        try {
            mtypeID = Long.decode(idStr).intValue();
        }
        catch (Throwable e) {
            throw new ConfigException("CanBeRelatedNode: invalid mtype ID " + idStr);
        }
    }

    
    /**
     * Returns a JDOM XML element representing this node.
     * 
     * @param pc A context for parsing, or null if none.
     * @return A JDOM element representing this node.
     */
    public Element toXML(AttributeFilterParserContext pc)
    {
        Element element = null;
        
        // The parser context gets the first chance to build the element. The default form is used
        // when pc is null or returns null.
        if (pc != null) {
            element = pc.toXMLElement(this);
        }
        
        if (element == null) {
            element = new Element("can-be-related");
            // IDs are written as masked unsigned hex so that fromXML() decodes the same int, e.g.
            // -1 is written as 0xffffffff.
            element.setText("0x" 
                            + Long.toHexString((long) relationID & 0xFFFFFFFFL));
            element.setAttribute( "mtypeID", "0x" + Long.toHexString((long) mtypeID & 0xFFFFFFFFL) );
        }
        
        return element;
    }

    
    /**
     * Overridden to compare this instance to an <code>Object</code> for
     * equality. Two <code>CanBeRelatedNode</code> instances are considered
     * equal if they have equivalent relation IDs and mtype IDs.
     * 
     * @param o The <code>Object</code> to compare this instance to.
     * @return True if <code>o</code> equals this instance, false if not.
     */
    public boolean equals(Object o)
    {   
        // instanceof lets a subclass instance compare equal when both IDs match.
        if (o instanceof CanBeRelatedNode) {
            CanBeRelatedNode other = (CanBeRelatedNode) o;
            
            return (relationID == other.relationID && mtypeID == other.mtypeID);
        }
        else {
            return false;
        }
    }

    
    /**
     * Overridden to return a description of the mtype and relation
     * associated with this node.
     */
    public String toString()
    {
        return toString("");
    }

    
    /**
     * Returns the text description of this node, padded on the left with the
     * specified <code>indent</code>.
     * 
     * @param indent The whitespace to prepend to the text description.
     * @return The text description.
     */
    public String toString(String indent)
    {
        // The order is mtype first, then relation, the reverse of the XML form, where the text
        // holds the relation.
        return indent
            + "0x" + Long.toHexString((long) mtypeID & 0xFFFFFFFFL) 
            + " related by 0x" + Long.toHexString((long) relationID & 0xFFFFFFFFL);
    }
}
