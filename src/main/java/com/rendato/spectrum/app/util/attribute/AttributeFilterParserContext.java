/*
 * Converts attribute filters between XML elements and filter node objects, in both directions.
 * Parsing dispatches on the element name in parseNode and builds single-value, list, range and
 * special-purpose nodes. Logical elements become a logical node that is handed this same context.
 * toXMLElement reverses the mapping by testing the node's runtime type and attribute ID. It wraps
 * single-value and list nodes in an element named by their comparison operator. The class holds no
 * fields, so one instance can serve any number of parse or write calls.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.util.net.IPAddress;

import java.util.List;

import org.jdom.Element;

/**
 * Context for parsing AttributeDefFilter objects.
 * Can be used to provide specialized parsing and toXML
 * functionality.
 */

public class AttributeFilterParserContext implements AttributeFilterDefs
{
    public AttributeFilterLogicalNode parseLogicalNode(Element element) throws ConfigException
    {
        return new AttributeFilterLogicalNode(element, this);
    }

    public AttributeFilterNode parseAttributeNode(Element element, String compOp) throws ConfigException
    {
        AttributeFilterNode filterNode = null;  // result to return
        // fromXML may yield either a single node or a List of values. A List is wrapped in an "or"
        // logical node, so matching any one listed value satisfies it. Any other result leaves the
        // method returning null.
        Object parsedData = AttributeFilterAttrNode.fromXML(element, compOp);
        if (parsedData instanceof AttributeFilterAttrNode) {
            filterNode = (AttributeFilterAttrNode)parsedData;
        }
        else if (parsedData instanceof List) {
            filterNode = new AttributeFilterLogicalNode("or", (List)parsedData);
        }

        return filterNode;
    }

    /**
     * Returns null when the element name matches none of the recognized tags, so callers must
     * handle null. Only the single-value and list branches apply compOp. The range, has-attribute,
     * expression and other special nodes are built from the element alone.
     */
    public AttributeFilterNode parseNode(Element element, String compOp) throws ConfigException
    {
        AttributeFilterNode attrFilterNode = null;
        
        String elemName = element.getName();

        if ("model-domain".equals(elemName)) { 
            String domain = element.getTextNormalize();
            int attrID = 0;
            // A "0x" prefix marks a numeric domain ID, which is stored in decimal form, e.g.
            // "0x1F" becomes "31". Any other text is taken as a domain name. Malformed hex text
            // makes Long.decode throw NumberFormatException.
            if (domain.startsWith("0x")) {
                attrID = AttributeID.DOMAIN_ID;
                domain = Long.decode(domain).toString();
            } else {
                attrID = AttributeID.DOMAIN_NAME;
            }
            attrFilterNode = new AttributeFilterAttrNode(attrID, domain, compOp);
        } else if ("model-type".equals(elemName)) {
            String mtype = element.getTextNormalize();
            int attrID = 0;
            // Uses the same split as for domains: hex text such as "0x10" is stored as the decimal
            // handle "16", and other text as a model type name.
            if (mtype.startsWith("0x")) {
                attrID = AttributeID.MTYPE_HANDLE;
                mtype = Long.decode(mtype).toString();
            } else {
                attrID = AttributeID.MTYPE_NAME;
            }           
            attrFilterNode = new AttributeFilterAttrNode(attrID, mtype,
                compOp);
        } else if ("model-class".equals(elemName)) {
            attrFilterNode = new AttributeFilterAttrNode(AttributeID.MODEL_CLASS,
                element.getTextNormalize(), compOp);
        } else if ("model-name".equals(elemName)) {
            // Unlike the other tags, getText keeps the name's leading, trailing and inner
            // whitespace exactly as written.
            String mname = element.getText();
            attrFilterNode = new AttributeFilterAttrNode(AttributeID.MODEL_NAME, 
                mname, compOp);
        } else if ("model-list".equals(elemName)) {
            // model-list values are typed as Long and ip-address-list values as IPAddress. The
            // comparison operator is set after construction because these list constructors do not
            // take it.
            AttributeFilterListNode listNode = new AttributeFilterListNode(
                AttributeID.MODEL_OBJECT, Long.class, element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        } else if ("ip-address".equals(elemName)) {
            String ip = element.getTextNormalize();
            attrFilterNode = new AttributeFilterAttrNode(AttributeID.NETWORK_ADDRESS, ip, compOp);
        } else if ("ip-address-range".equals(elemName)) {
            attrFilterNode = new AttributeFilterRangeNode(AttributeID.NETWORK_ADDRESS, element);
        } else if ("ip-address-list".equals(elemName)) {
            AttributeFilterListNode listNode = new AttributeFilterListNode(
                AttributeID.NETWORK_ADDRESS, IPAddress.class, element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        } else if ("has-attribute".equals(elemName)) {
            attrFilterNode = new AttributeFilterHasAttrNode(element);
        } else if ("attribute-list".equals(elemName)) {
            AttributeFilterListNode listNode = new AttributeFilterListNode(element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        } else if ("can-be-related".equals(elemName)) {
            attrFilterNode = new CanBeRelatedNode(element);
        } else if ("config-param-set".equals(elemName)) {
            attrFilterNode = new ConfigParamSetNode(element);
        } else if ("has-privilege".equals(elemName)) {
            attrFilterNode = new HasPrivilegeNode(element);
        } else if ("expression".equals(elemName)) {
            attrFilterNode = new AttributeFilterExpNode(element);
        } else if ("search-criteria".equals(elemName)) {
            attrFilterNode = new ExistingSearchNode(element);
        }                
        
        return attrFilterNode;
    }

    /**
     * Returns null for node kinds and attribute IDs that none of the branches below handle.
     */
    public Element toXMLElement(AttributeFilterNode node)
    {
        Element element = null;
        if (node instanceof AttributeFilterAttrNode) {
            AttributeFilterAttrNode aNode = (AttributeFilterAttrNode)node;
            Element attrElem = null;
            // DOMAIN_ID values are stored in decimal and written back as lowercase hex, e.g. "31"
            // becomes "0x1f". A parse-and-write round trip therefore does not keep the original
            // letter case.
            if (aNode.getAttrID() == AttributeID.DOMAIN_ID) {
                String value = "0x" + Long.toHexString(
                    Long.decode(aNode.getValue()).longValue());
                attrElem = new Element("model-domain");
                attrElem.setText(value);
            } else if (aNode.getAttrID() == AttributeID.DOMAIN_NAME) {
                attrElem = new Element("model-domain");
                attrElem.setText(aNode.getValue());
            } else if (aNode.getAttrID() == AttributeID.MTYPE_HANDLE) {
                // Masking to the low 32 bits keeps a negative stored handle from printing as 16
                // hex digits. For example, "-1" becomes 0xFFFFFFFFL after the mask and is written
                // as "0xffffffff".
                String value = "0x" + Long.toHexString(
                    Long.decode(aNode.getValue()).longValue() & 0xFFFFFFFFL);
                attrElem = new Element("model-type");
                attrElem.setText(value);
            } else if (aNode.getAttrID() == AttributeID.MTYPE_NAME) {
                attrElem = new Element("model-type");
                attrElem.setText(aNode.getValue());
            } else if (aNode.getAttrID() == AttributeID.MODEL_CLASS) {
                attrElem = new Element("model-class");
                attrElem.setText(aNode.getValue());
            } else if (aNode.getAttrID() == AttributeID.MODEL_NAME) {
                attrElem = new Element("model-name");
                attrElem.setText(aNode.getValue());
            } else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS) {
                attrElem = new Element("ip-address");
                attrElem.setText(aNode.getValue());
            } else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS) {
                attrElem = new Element("ip-address");
                attrElem.setText(aNode.getValue());
            }
            // The attribute element becomes the only child of a new element whose tag name is the
            // node's comparison operator string.
            if (attrElem != null) {
                element = new Element(aNode.getComparisonOp());
                element.addContent(attrElem);
            }
        } else if (node instanceof AttributeFilterListNode) {
            AttributeFilterListNode aNode = (AttributeFilterListNode)node;
            Element attrElem = null;
            StringBuffer sb = new StringBuffer();
            boolean firstTime = true;
            String [] valueList = aNode.getValueList();
            // Values are joined with commas and no spaces, e.g. ["1","2","3"] gives "1,2,3". An
            // empty array gives empty text.
            for (int i = 0; i < valueList.length; i++) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    sb.append(',');
                }
                sb.append(valueList[i]);
            }
            if (aNode.getAttrID() == AttributeID.MODEL_OBJECT) {
                attrElem = new Element("model-list");
                attrElem.setText(sb.toString());
            } else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS) {
                attrElem = new Element("ip-address-list");
                attrElem.setText(sb.toString());
            }
            if (attrElem != null) {
                element = new Element(aNode.getComparisonOp());
                element.addContent(attrElem);
            }
        } else if (node instanceof AttributeFilterRangeNode) {
            AttributeFilterRangeNode aNode = (AttributeFilterRangeNode)node;
            // Range nodes are written without a comparison-operator wrapper. Their low-inclusive
            // and high-inclusive children are the same tags AttributeFilterRangeNode reads when
            // parsing.
            if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS) {
                element = new Element("ip-address-range");
                Element low = new Element("low-inclusive");
                low.setText(aNode.getLowValue());
                element.addContent(low);
                Element high = new Element("high-inclusive");
                high.setText(aNode.getHighValue());
                element.addContent(high);
            }
        } else if (node instanceof AttributeFilterHasAttrNode) {
            AttributeFilterHasAttrNode aNode = (AttributeFilterHasAttrNode)node;
            element = new Element("has-attribute");
            // The attribute ID is written as the string that Attribute.toString produces for it.
            element.setText(Attribute.toString(aNode.getAttrID()));
        } else if (node instanceof CanBeRelatedNode) {
            CanBeRelatedNode aNode = (CanBeRelatedNode)node;
            element = new Element("can-be-related");
            // Both IDs are written with a "0x" prefix and masked to 32 bits.
            element.setText("0x" + Long.toHexString(aNode.getRelationID() & 0xFFFFFFFFL));
            element.setAttribute("mtypeID", "0x" + Long.toHexString(aNode.getMTypeID() & 0xFFFFFFFFL));
        } else if (node instanceof ConfigParamSetNode) {
            // Children are written in this order: file name, then app name, then parameter name.
            ConfigParamSetNode aNode = (ConfigParamSetNode)node;
            element = new Element("config-param-set");
            Element child = new Element("config-file-name");
            child.setText(aNode.getFileName());
            element.addContent(child);
            child = new Element("app-name");
            child.setText(aNode.getAppName());
            element.addContent(child);
            child = new Element("param-name");
            child.setText(aNode.getParamName());
            element.addContent(child);
        }
        return element;
    }

}
