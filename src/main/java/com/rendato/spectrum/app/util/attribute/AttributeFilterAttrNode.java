/*
 * Represents one filter condition: an attribute ID, a comparison operator name and a value string.
 * fromXML builds one node or a list of nodes from an attribute element. toXML writes a node back
 * either through a parser context or as an element named after the operator that wraps the
 * attribute and its value. The no-argument constructor leaves the operator at the equals operator.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class AttributeFilterAttrNode implements AttributeFilterNode {

    protected int attrID;
    protected String value=null;
    protected String compOp = AttributeFilterDefs.OP_EQUALS;

    public AttributeFilterAttrNode() {}
    
    public AttributeFilterAttrNode(int attrID, String value, String compOp) {
    	this.attrID = attrID;
    	this.value = value;
    	this.compOp = compOp;
    }

    public AttributeFilterAttrNode (AttributeFilterAttrNode other) {
        this.attrID = other.attrID;
        this.value = other.value;
        this.compOp = other.compOp;
    }

    public Object clone() {
        // Builds a new node from the same int and two strings, so nothing mutable is shared.
        return new AttributeFilterAttrNode(attrID, value, compOp);
    }    

    /**
     * Returns a new AttributeFilterAttrNode for each value or a list of nodes, if there is more than one value
     * @param element
     * @param compOp
     * @return
     * @throws ConfigException
     */
    @SuppressWarnings("unchecked")
	public static Object fromXML(Element element, String compOp) throws ConfigException {
    	// Value sources are tried in order: a value child, then a single preset-value under
    	// prompt-value, then every preset-value in a preset-value-list. One value gives one node.
    	// Several give an ArrayList of nodes sharing ID and operator, so three preset values give
    	// three nodes, and callers must check which type came back.
    	int attrID;

        String idStr = element.getAttributeValue(AttributeFilterDefs.ID_XML_TAG);
        if (idStr == null) {
            throw new ConfigException("AttributeFilterAttrNode: Missing \"id\" attribute");
        }
        try {
            attrID = Attribute.parseAttrID(idStr);
        } catch (Throwable e) {
            throw new ConfigException(
                    "AttributeFilterAttrNode: Invalid attribute ID " + idStr);
        }
        
        List<String> values = new ArrayList<String>();
        // The value child is matched in the element's namespace, while the prompt-value lookups
        // below use getChild without one.
        Element valueNode = element.getChild(AttributeFilterDefs.VALUE_XML_TAG, element.getNamespace());
        if (valueNode != null) {
        	values.add(valueNode.getText());
        } else {
            // get any preset values
        	Element promptValueNode = element.getChild(AttributeFilterDefs.PROMPT_VALUE_TAG);
            if (promptValueNode != null) {
            	Element presetValueNode = promptValueNode.getChild(AttributeFilterDefs.PRESET_VALUE_TAG);
            	if (presetValueNode != null) {
                	values.add(presetValueNode.getText());
            	} else {
            		Element presetValueList = promptValueNode.getChild(AttributeFilterDefs.PRESET_VALUE_LIST_TAG);
            		if (presetValueList != null) {
                		List<Element> presetValList = presetValueList.getChildren(AttributeFilterDefs.PRESET_VALUE_TAG);
                		for (Element presetVal: presetValList) {
                			values.add(presetVal.getText());
                		}           			
            		}
            	}
            }
        }
        
        Object returnObject = null;
        // An element with empty text still counts as a value; the exception is thrown only when no
        // source was found.
        if (values.size() == 0) {
            throw new ConfigException("AttributeFilterAttrNode: Missing \"" + 
            		AttributeFilterDefs.VALUE_XML_TAG + "\" tag");                
        } else if (values.size() == 1) {
        	returnObject = new AttributeFilterAttrNode(attrID, values.get(0), compOp);
        } else {
        	returnObject = new ArrayList();
        	for (String valueString: values) {
        		((List)returnObject).add(new AttributeFilterAttrNode(attrID, valueString, compOp));
        	}
        }
        return returnObject;

    }
    
    public int getAttrID() {
        return attrID;
    }
    
    public void setAttrID(int attrID) {
        this.attrID = attrID;
    }
    
    public void setValue(String value) {
    	this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setComparisonOp(String compOp) {
    	this.compOp = compOp;
    }
    
    public String getComparisonOp() {
    	return compOp;
    }
    
    public List getRefAttrList() {
        // The list is immutable, so callers cannot add to it.
        return Collections.singletonList(new Integer(attrID));
    }

    /**
     * Generates the XML content for use in the AttributeFilter type 
     * @param pc
     * @return XML content
     */
    public Element toXML(AttributeFilterParserContext pc) {
        // A parser context may supply its own element. A null context, or a null element from it,
        // falls back to the default form, where the operator string becomes the element name, as
        // in an equals element wrapping an attribute element with the id and a value child.
        Element element = null;
        if (pc != null) {
            element = pc.toXMLElement(this);
        }
        if (element == null) {
            Element valElem = new Element(AttributeFilterDefs.VALUE_XML_TAG);
            valElem.setText(value);
            Element attrElem = new Element(AttributeFilterDefs.ATTRIBUTE_XML_TAG);
            attrElem.setAttribute(AttributeFilterDefs.ID_XML_TAG, Attribute.toString(attrID));
            attrElem.addContent(valElem);
            element = new Element(compOp);
            element.addContent(attrElem);
        }
        return element;
    }

    public boolean equals(Object o) {
    	if (o instanceof AttributeFilterAttrNode) {
            AttributeFilterAttrNode other = (AttributeFilterAttrNode) o;
            // Values match when both are null or equal as strings; the operator is compared with
            // equals.
            return (this.attrID == other.attrID) &&
            	this.compOp.equals(other.compOp) &&
            	(
            			(this.value == other.value) || 
            			((this.value != null) && (other.value != null) && (this.value.equals(other.value)))
            	);
        }
        return false;
    }
    
    public String toString() {
    	return toString("");
    }
    
    public String toString(String indent) {
        // Joins the indent, the ID as formatted by Attribute.toString, the operator and the value
        // with spaces; a null value prints as "null".
        return indent + Attribute.toString(attrID) + " " + compOp + " " + value;	
    }

}
