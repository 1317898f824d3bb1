package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Has-privilege filter node, used to filter on privileges
 * 
 *
 */
public class HasPrivilegeNode implements AttributeFilterNode {
    
    private String privName;
    private String privScope;
    private String access;
    private boolean anyAccess;
    
    public HasPrivilegeNode() {
    }
    
    /**
     * Create a new HasPrivilegeNode from the supplied XML element.
     * @param privilegeElem   The element which we are using to create this
     * @throws ConfigException when construction fails
     */
    public HasPrivilegeNode(Element privilegeElem) throws ConfigException {
        // Throws ConfigException when the element has no name child.
        fromXML(privilegeElem);
    }
    
    /**
     * Create a new HasPrivilegeNode with the privilege name and scope
     * attributes
     * @param privName The name of the privilege
     * @param privScope The scope of the privilege
     * @param anyAccess Whether any access suffices
     * @param access The access to check the privilege for
     */
    public HasPrivilegeNode(String privName, String privScope, boolean anyAccess, String access) {
        this.privName = privName;
        this.privScope = privScope;
        this.anyAccess = anyAccess;
        this.access = access;
    }
    
    public HasPrivilegeNode(HasPrivilegeNode other) {
        // All four fields are copied, and clone relies on this.
        this.privName = other.privName;
        this.privScope = other.privScope;
        this.anyAccess = other.anyAccess;
        this.access = other.access;
    }
    
    @Override
    public Object clone() {
        return new HasPrivilegeNode(this);
    }
    
    
    public String getPrivName() {
        return this.privName;
    }
    
    public String getPrivScope() {
        return this.privScope;
    }
    
    public boolean getAnyAccess() {
        return this.anyAccess;
    }
    
    public String getAccess() {
        return this.access;
    }
    
    
    public void setPrivName(String privName) {
        this.privName = privName;
    }
    
    public void setPrivScope(String privScope) {
        this.privScope = privScope;
    }
    
    public void setAccess(String access) {
        this.access = access;
    }
    
    public void setAnyAccess(boolean anyAccess) {
        this.anyAccess = anyAccess;
    }
    
    
    @Override
    public List getRefAttrList() {
        // This is the attribute HasPrivilegeExpNode reads when no access is configured.
        return Collections.singletonList(new Integer(AttributeID.SECURITY_STRING));
    }
    
    
    /**
     * Initializes this instance from an xml element.
     *
     * @param element   Element from which this object is created
     * @throws com.rendato.spectrum.app.util.config.ConfigException if this object could not be constructed
     *          from the specified element
     */
    protected void fromXML(Element element)
            throws ConfigException {
        
        // JDOM's getChildTextNormalize trims and collapses whitespace and returns null for a
        // missing child. Scope and access may therefore be null.
        this.privName = element.getChildTextNormalize("name", element.getNamespace());
        this.privScope = element.getChildTextNormalize("scope", element.getNamespace());
        this.access = element.getChildTextNormalize("access", element.getNamespace());
        // any-access is a presence flag, and its content is ignored.
        this.anyAccess = (element.getChild("any-access", element.getNamespace()) != null);
        
        
        // Only the name is required.
        if (privName == null) {
            throw new ConfigException(
                    "HasPrivilegeNode: privilege name not specified.");
        }
    }
    
    /**
     * Returns an Element representing this node.
     *
     * @param pc    Parse context which this node's Element will be
     *              generated in
     * @return Element representing this node
     */
    @Override
    public Element toXML(AttributeFilterParserContext pc) {
        Element element = null;
        
        // An element already supplied by the parser context takes precedence over building a new
        // one.
        if (pc != null) {
            // Check the parse context for an existing reference node
            element = pc.toXMLElement(this);
        }
        
        // If we didn't get an element back, then create our own
        if (element == null) {
            element = new Element("has-privilege");          
            
            Element e = new Element("name");
            e.setText(privName);
            element.addContent(e);
            e = new Element("scope");
            e.setText(privScope);
            element.addContent(e);
            
            // any-access takes precedence: access is not written when anyAccess is true.
            if (anyAccess) {
                e = new Element("any-access");
                element.addContent(e);
            } else if (access != null){
                e = new Element("access");
                e.setText(access);
                element.addContent(e);
            }
        }
        
        return element;
    }
    
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof HasPrivilegeNode) {
            HasPrivilegeNode other = (HasPrivilegeNode)o;
            // Access and scope are compared null-safely. Name is dereferenced, so this node's
            // name must be non-null.
            return this.privName.equals(other.privName)
                && (this.privScope == null ? other.privScope == null : this.privScope.equals(other.privScope))
                && this.anyAccess == other.anyAccess
                && ((this.access == null && other.access == null) 
                    || (this.access != null && other.access != null && this.access.equals(other.access)));
        }
        return false;
    }

    @Override
    public String toString() {
        return toString("");
    }

    @Override
    public String toString(String indent) {
        return indent+"has-privilege"+" " + privName +"@"+privScope;
    }

}
