package com.rendato.spectrum.app.util.security;

import com.rendato.util.ArrayUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;

/**
 * This is a container class for the XML specification for privileges read
 * from the XML files (an Element from JDOM).
 */

public class Privilege implements Serializable {

	/**
	 * Used to specify this privileges name.
	 */
	private String name = null;
	
	/**
	 * Used to specify this privileges scope.
	 */
	private String scope = null;
	
	/**
	 * Used to specify this privileges type.
	 */
	private String type = null;
	
	/**
	 * Used to specify this privileges unique ID.
	 */
	private String uniqueID = null;
	
	/**
	 * Whether further children exist in a hierarchical tree.
	 */
	private boolean impliesChildren = false;
	
	/**
	 * Used to specify the name of this group this Privilege refers to.
	 */
	private String group = null;
	
	/**
	 * The label to use when displaying this Privilege object.
	 */
	private String label = null;
	
	/**
	 * The description of this Privilege when needed.
	 */
	private String description = null;
	
	/**
	 * The licenses that this Privilege will appear under.
	 */
	private Set licenses = null;
	
	/**
	 * Is the xml tag that will specify a label to display.
	 */
	public static final String LABEL_ATTRIBUTE = "label";
	
	/**
	 * The description tag for the Privilege that may not exist
	 */
	public static final String DESC_ATTRIBUTE = "desc";
		
	/**
	 * The group tag for this Privilege if applicable.
	 */
	public static final String GROUP_ATTRIBUTE = "group";
	
	/**
	 * The scope attribute
	 */
	private static final String SCOPE_ATTRIBUTE = "scope";
	
	/**
	 * The type attribute
	 */
	private static final String TYPE_ATTRIBUTE = "type";	
	
	/**
	 * The implies children attribute
	 */
	public static final String IMPLIES_ATTRIBUTE = "implies-children";
	
	/**
	 * Default top-level scope for Privileges
	 */
	public static final String TOP_LEVEL = "privs";	
	

	/**
	 * The name for the Privilege licenses that this tree will show up under.
	 */
	public static final String DEFAULT_LICENSE = "Operator";
	
	/**
	 * Creates a new Privilege for use when processing data elements.  This
	 * will use the XML descriptor from the tree.
	 */
	public Privilege(Element configElement, String scope,
									Set licIds, String defaultGroup) {
		// The three-argument constructor runs first, so its group, including the TOP_LEVEL
		// default, is already set before this override.
		this(configElement, scope, licIds);
		if (group != null) {
			// This overrides the default groups normal group.
			if (defaultGroup != null) {
				// Replaces the computed group with scope + "." + defaultGroup, ignoring any scope
				// attribute on a group child. For example, scope "privs" and defaultGroup "admin"
				// give "privs.admin".
				group = scope + "." + defaultGroup;
			}
		}
	}
	
	
	public Privilege(Element configElement, String scope, Set licIds) {
		name = configElement.getName();
		this.scope = scope;
		// The element's tag name becomes the name. For example, scope "privs" and element <alarms>
		// give "privs.alarms".
		this.uniqueID = scope + "." + name;
		// A null set becomes a new set holding only DEFAULT_LICENSE. Otherwise the caller's set is
		// kept by reference, so later changes to it show through getLicenses.
		if (licIds == null) {
			licenses = new HashSet();
			licenses.add(DEFAULT_LICENSE);
		} else {
			licenses = licIds;
		}
		
		String labelEl = configElement.getChildText(LABEL_ATTRIBUTE);
		if (labelEl == null) {
			label = name;
		} else {
			label = labelEl; 
		}
		String descEl = configElement.getChildText(DESC_ATTRIBUTE);
		if (descEl == null) {
			// With neither a label nor a desc child, tag <alarms> gives the description
			// "alarms.desc".
			description = this.label + ".desc";
		} else {
			description = descEl;
		}
		Element impliesEl = configElement.getChild(IMPLIES_ATTRIBUTE);
		// Only the presence of the implies-children child matters; its content is never read.
		if (impliesEl != null) {
			impliesChildren = true;
		} 
		String groupEl = configElement.getChildText(GROUP_ATTRIBUTE);
		// Without a group child, the group is the bare TOP_LEVEL "privs" with no scope prefix.
		if (groupEl == null) {
			// The default for the top level.
			this.group = TOP_LEVEL; 
		} else {
			// There may be a different scope.
			String modelScope = configElement.getChild(GROUP_ATTRIBUTE).
									getAttributeValue(SCOPE_ATTRIBUTE);
			// A scope attribute on the group child wins over the constructor scope. For example,
			// <group scope="model">g</group> gives "model.g", and without the attribute, scope
			// "privs" gives "privs.g".
			if (modelScope == null) {
				modelScope = scope;
			}
			group = modelScope + "." + groupEl;
		}
		// Type is read as an attribute of this element, while label, desc and group are child
		// elements despite their constant names.
		type = configElement.getAttributeValue(TYPE_ATTRIBUTE);
	}
	
	public Set getLicenses() {
		return licenses;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUniqueID() {
		return uniqueID;
	}
	
	public boolean getImpliesChildren() {
		return impliesChildren;
	}
	
	public String getScope() {
		return scope;
	}
	
	public String getType() {
		return type;
	}
	
	public String getGroup() {
		return group;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Privilege:");
		buf.append("\nname = ");
		buf.append(name);
		buf.append("\nscope = ");
		buf.append(scope);
		buf.append("\nuniqueID = ");
		buf.append(uniqueID);
		buf.append("\nlabel tag = ");
		buf.append(label);
		buf.append("\ndesc tag = ");
		buf.append(description);
		buf.append("\ngroup tag = ");
		buf.append(group);
		buf.append("\nlicenses = ");
		buf.append(ArrayUtils.toString(licenses));
		buf.append("\ntype = ");
		buf.append(type);
		buf.append("\nimplies = ");
		buf.append(impliesChildren);
		buf.append("\n");
		return buf.toString();
	}
}
