package com.rendato.spectrum.app.util.config;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.util.expression.parse.ParseContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * This class holds certain information common to the view objects
 * the XML for which may be extended to contain conditional display information.
 */
public abstract class ExtensibleViewConfig extends AbstractBaseConfig {

    protected String privilegeTag = null;
    protected String scopeTag = null;
    protected String subviewRenderer = null;
    protected Map rendererParamMap;
    protected ParamConfig content = null;
    protected Set requiredAttributes = null;
    protected boolean expandedByDefault = false;
    
    /**
     * Construct an ExtensibleViewConfig.
     */
    protected ExtensibleViewConfig() {
        super();
        // Because both constructors set it, the set is never null, so addRequiredAttributes needs
        // no null check.
        requiredAttributes = new HashSet();
        // always require this attribute
        requiredAttributes.add(new Integer(AttributeID.SECURITY_STRING));
    }

    /**
     * Copy constructor that shares the original members.
     */
    protected ExtensibleViewConfig(ExtensibleViewConfig from) {
        super(from);
        privilegeTag = from.privilegeTag;
        scopeTag = from.scopeTag;
        subviewRenderer = from.subviewRenderer;
        content = from.content;
        // Only the required-attribute set is copied, so adding attributes to the copy leaves the
        // original unchanged. All other members are shared. The original's set must be a HashSet
        // for this cast. expandedByDefault is not copied, so a copy starts false until setExpanded
        // is called.
        requiredAttributes = (Set) ((HashSet) from.requiredAttributes)
                .clone();
        rendererParamMap = from.rendererParamMap;        
    }
    
    /**
     * Returns the set of required attributes that may be seeded
     * into the ModelRenderContext prior to evaluating the display condition.
     */
    public List getRequiredAttributes() {
        // A new list on every call, so changing it does not alter the set.
        return new ArrayList(requiredAttributes);
    }    
    
    /**
     * Adds attribute/s to the set of required attributes.
     */
    public void addRequiredAttributes(List attrs) {
        if (attrs != null) {
            // Duplicates are absorbed by the set.
            requiredAttributes.addAll(attrs);
        }
    }
    
    /**
     * If non-null, this names the renderer to use for the subview.
     */
    public String getSubviewRenderer() {
        return subviewRenderer;
    }
    
   /**
    * Return the renderer Parameters for the subview-renderer
    */
   public Map getSubviewRendererParamMap() {
      return rendererParamMap;
   }
    
    /**
     * Gets the String for the privilege tag, if it exists
     */
    public String getPrivilegeTag() {
        return privilegeTag;
    }

    /**
     * Gets the String for the scope tag, if it exists
     */
    public String getScopeTag() {
        return scopeTag;
    }    
    
    /**
     * Gets the conditional content
     */
    public ParamConfig getContent() {
        return content;
    }
        
    /**
     * Returns true if a display condition has been specified and parsed,
     * false otherwise.
     */
    public boolean conditionalDisplay() {
        return content != null;
    }
    
    /**
     * Gets the expanded flag, if present is true, false otherwise
     */
    public boolean getExpanded() {
        return expandedByDefault;
    }
    
    /**
     * Sets the expanded flag
     */
    public void setExpanded(boolean expand) {
        expandedByDefault=expand;
    }
    
    /**
     * Handles the privilege, subview-renderer and display-if tags. It returns false for any other
     * tag so the caller can report it. A missing child element leaves the matching field null.
     */
    protected boolean updateFromExtendedXML(Element child, ParseContext parse_context, 
            RefConfigFactory reference_factory, String imposed_app_name) throws ConfigException {
        boolean found_ext_tag = false;
        String child_name = child.getName();        
        if ("privilege".equals(child_name)) {
            this.privilegeTag = child.getChildTextNormalize("name", child.getNamespace());
            this.scopeTag = child.getChildTextNormalize("scope", child.getNamespace());
            found_ext_tag = true;
        }
        else if ("subview-renderer".equals(child_name)) {
            // Unlike the privilege tag, the name is read without the child's namespace.
            this.subviewRenderer = child.getChildTextNormalize("name");
            this.rendererParamMap = ParamConfig.getParameterMap(child);
            found_ext_tag = true;
        }
        else if ("display-if".equals(child_name)) {
            // This sets this class's content, which is what conditionalDisplay tests. Each
            // display-if adds to the required attributes and never removes any, so repeated tags
            // accumulate.
            this.content = (ParamConfig)reference_factory.getConfigObject(child, parse_context, ParamConfig.class, imposed_app_name);
            if (content != null) {
                this.addRequiredAttributes(this.content.getAttributeList());
            }
            found_ext_tag = true;
        }
        return found_ext_tag;
    }
}
