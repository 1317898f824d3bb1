package com.rendato.spectrum.app.util.attribute;

/**
 * Interface fields are compile-time constants and are inlined into the classes that use them, so
 * changing a value needs those classes recompiled. The OP_ values are written as element names by
 * AttributeFilterAttrNode.toXML, so they must stay legal XML names. Each case-ignoring operator is
 * its base name plus OP_IGNORE_CASE_SUFFIX, e.g. "has-prefix" + "-ignore-case" =
 * "has-prefix-ignore-case". ID_XML_TAG is used as an XML attribute on the attribute element, not
 * as a child tag. Each preset-value under a preset-value-list becomes a separate
 * AttributeFilterAttrNode.
 */
public interface AttributeFilterDefs {
	
    /**
     * Contains all logical operators, attribute comparisons, and children nodes for the
     * model search.
     */
    static final String SEARCH_CRITERIA_XML_TAG = "search-criteria";

    /**
     * Stores a list of model IDs that are found by the search
     */
    static final String FILTERED_MODELS_XML_TAG = "filtered-models";

    /**
     * List of the children of a tree node
     */
    static final String CHILD_MODELS_XML_TAG = "child-models";

    /**
     * List of the parents of a tree node
     */
    static final String PARENT_MODELS_XML_TAG = "parent-models";

    /**
     * List of all the contextNodes to apply an action to
     */
    static final String ACTION_MODELS_XML_TAG = "action-models";

    /**
     * If true, duplicate models will be removed
     */
    static final String DUPLICATE_MODELS_XML_TAG = "duplicate-models";

    /**
     * Used for linking to other trees
     */
    static final String DISPLAY_NAME_XML_ATTR = "display-name";

    /**
     * Used for specifying an action to perform on the model
     */
    static final String ACTION_XML_TAG = "action";

    /**
     * Used for relation menus
     */
    static final String RELATION_XML_TAG = "relation";

    /**
     * Used for application specific models (ex. related contextNodes)
     */
    static final String APP_SPECIFIED_MODELS_XML_TAG =
        "application-specified-models";

    /**
     * This tag dictates whether duplicate models will be excluded from the results.  Duplicates can only occur
     * if you search on a one-to-many relation to many.
     */
    static final String EXCLUDE_DUPLICATES_XML_TAG =
        "exclude-duplicates";

    static final String INCLUDE_INPUT_MODELS_XML_TAG =
        "include-input-models";

    /**
     * Indicates what model domain to look at: ALLOBJS, SUBJ, BOTH
     */
    static final String MODEL_DOMAIN_XML_TAG = "model-domain";

    /**
     * Indicates a model type
     */
    static final String MODEL_TYPE_XML_TAG = "model-type";

    /**
     * Indicates a model class
     */
    static final String MODEL_CLASS_XML_TAG = "model-class";

    /**
     * Indicates a model name
     */
    static final String MODEL_NAME_XML_TAG = "model-name";

    /**
     * Indicates a list of model types to expand into
     */
    static final String MODEL_LIST_XML_TAG = "model-list";

    /**
     * Indicates an IP address
     */
    static final String IP_ADDRESS_XML_TAG = "ip-address";

    /**
     * Indicates a range of IP addresses
     */
    static final String IP_ADDRESS_RANGE_XML_TAG = "ip-address-range";

    /**
     * Indicates a list of IP addresses
     */
    static final String IP_ADDRESS_LIST_XML_TAG = "ip-address-list";

    /**
     * Indicates a list of attributes--one of the attributes must match
     */
    static final String ATTRIBUTE_LIST_XML_TAG = "attribute-list";

    /**
     * Used to check if an attribute exists
     */
    static final String HAS_ATTRIBUTE_XML_TAG = "has-attribute";

    /**
     * Used to check the relation specific attribute "can-be-related"
     */
    static final String CAN_BE_RELATED_XML_TAG = "can-be-related";

    /**
     * Used to define any expression to be evaluated
     */
    static final String EXPRESSION_XML_TAG = "expression";

    /**
     * Used to define an attribute condition.
     * Must have a sub element of attribute and comparison
     */
    static final String ATTRIBUTE_XML_TAG = "attribute";

    /**
     * Used to specify an attribute ID
     */
    static final String ID_XML_TAG = "id";

    /**
     * Used to specify a value
     */

    static final String VALUE_XML_TAG = "value";

    /**
     * Used to specify whether low end of range is inclusive
     */
    static final String LOW_INCLUSIVE_XML_TAG = "low-inclusive";

    /**
     * Used to specify whether high end of range is inclusive
     */
    static final String HIGH_INCLUSIVE_XML_TAG = "high-inclusive";


    /**
     * Case-ignoring XML versions of logical comparison-of-two-values operators.
     * All comparisons are optionally case-ignoring if this suffix is used.
     */
    static final String OP_IGNORE_CASE_SUFFIX = "-ignore-case";

    /**
     * And
     */
    static final String OP_AND = "and";

    /**
     * Or
     */
    static final String OP_OR = "or";

    /**
     * Not
     */
    static final String OP_NOT = "not";

    /**
     * Equals
     */
    static final String OP_EQUALS = "equals";

    /**
     * Greater than
     */
    static final String OP_GREATER_THAN = "greater-than";

    /**
     * Greater than or equal to
     */
    static final String OP_GREATER_THAN_OR_EQUALS = "greater-than-or-equals";

    /**
     * Less than
     */
    static final String OP_LESS_THAN = "less-than";

    /**
     * Less than or equal to
     */
    static final String OP_LESS_THAN_OR_EQUALS = "less-than-or-equals";

    /**
     * Not equals
     */
    static final String OP_NOT_EQUALS = "does-not-equal";

    /**
     * (Case-ignoring) Equals
     */
    static final String OP_EQUALS_IGNORE_CASE = "equals-ignore-case";

    /**
     * (Case-ignoring) Not equals
     */
    static final String OP_NOT_EQUALS_IGNORE_CASE = "does-not-equal-ignore-case";

    /**
     * Has prefix
     */
    static final String OP_HAS_PREFIX = "has-prefix";

    /**
     * Not has prefix
     */
    static final String OP_NOT_HAS_PREFIX = "does-not-have-prefix";

    /**
     * (Case-ignoring) Has prefix
     */
    static final String OP_HAS_PREFIX_IGNORE_CASE = "has-prefix-ignore-case";

    /**
     * (Case-ignoring) Not has prefix
     */
    static final String OP_NOT_HAS_PREFIX_IGNORE_CASE = "does-not-have-prefix-ignore-case";

    /**
     * Has substring
     */
    static final String OP_HAS_SUBSTRING = "has-substring";

    /**
     * Not has substring
     */
    static final String OP_NOT_HAS_SUBSTRING = "does-not-have-substring";

    /**
     * (Case-ignoring) Has substring 
     */
    static final String OP_HAS_SUBSTRING_IGNORE_CASE = "has-substring-ignore-case";

    /**
     * (Case-ignoring) Not has substring
     */
    static final String OP_NOT_HAS_SUBSTRING_IGNORE_CASE = "does-not-have-substring-ignore-case";

    /**
     * (Case-ignoring) PCRE search, in which only the PCRE's resulting RegexPrefilter is case-ignoring;
     * but the PCRE can still have /s to make ".+", for example, match newlines. 
     */
    static final String OP_HAS_PCRE_IGNORE_CASE = "has-pcre-ignore-case";

    /**
     * Pattern matching
     */
    static final String OP_HAS_PATTERN_MATCH = "has-pattern";

    /**
     * (Case-ignoring) Pattern matching
     */
    static final String OP_HAS_PATTERN_MATCH_IGNORE_CASE = "has-pattern-ignore-case";

    /**
     * PCRE search
     */
    static final String OP_HAS_PCRE = "has-pcre";

    /**
     * (Case-ignoring) DOS-like wildcard search, where '*' matches any substring and '?' matches one arb char
     */
    static final String OP_HAS_WILDCARD_IGNORE_CASE = "has-wildcard-ignore-case";

    /**
     * Case-sensitive DOS-like wildcard search, where '*' matches any substring and '?' matches one arb char
     */
    static final String OP_HAS_WILDCARD = "has-wildcard";

    /**
     * Has suffix
     */
    static final String OP_HAS_SUFFIX = "has-suffix";

    /**
     * Not has suffix
     */
    static final String OP_NOT_HAS_SUFFIX = "does-not-have-suffix";

    /**
     * (Case-ignoring) Has suffix
     */
    static final String OP_HAS_SUFFIX_IGNORE_CASE = "has-suffix-ignore-case";

    /**
     * (Case-ignoring) Not has suffix
     */
    static final String OP_NOT_HAS_SUFFIX_IGNORE_CASE = "does-not-have-suffix-ignore-case";

    /**
     * Is derived from relation.  
     */
    static final String OP_IS_DERIVED_FROM = "is-derived-from";

    /**
     * Doesn't have an is derived from for a particular type.
     */
    static final String OP_NOT_IS_DERIVED_FROM = "not-is-derived-from";

    /**
     * Used to define a config param set condition.
     * Must have a sub element of app-name and param-name
     */
    static final String CONFIG_PARAM_SET_XML_TAG = "config-param-set";

    /**
     * Used to specify a config file name
     */
    static final String CONFIG_FILE_NAME_TAG = "config-file-name";

    /**
     * Used for the specify an app name to query config params for 
     */
    static final String APP_NAME_TAG = "app-name";

    /**
     * Used to specify param names for config files
     */
    static final String PARAM_NAME_TAG = "param-name";

    /**
     * Used to define a privilege condition.
     * Must have a sub element of privilege and scope
     */
    static final String HAS_PRIVILEGE_XML_TAG = "has-privilege";

    /**
     * Used to specify a privilege name
     * Applies only to sub elements of the Privilege element
     */
    static final String PRIVILEGE_NAME = "name";

    /**
     * Used to specify a privilege scope
     * Applies only to a sub element of the Privilege element
     */
    static final String PRIVILEGE_SCOPE = "scope";

    /**
     * Used to specify any access for a privilege
     * Applies only to a sub element of the Privilege element
     */
    static final String ANY_ACCESS = "any-access";

    /**
     * Used to specify access (or mask) for a privilege
     * Applies only to a sub element of the Privilege element
     */
    static final String ACCESS = "access";

    /**
     * Used to specify that only managed objects that are devices (MtypeID == -1 for interfaces; MtypeID != -1 for devices) 
     * should be returned; used for Device->Devices action & device/interface search  
     */
    static final String SC_DEVICES_ONLY_TAG = "devices-only-search";

    /**
     * Used to specify that only interfaces for devices that otherwise pass search should be returned, even if ifs don't  
     * Used for Device->Interfaces action search  
     */
    static final String SC_IFS_OF_DEVICES_TAG = "interfaces-of-devices-search";

    /**
     * Specifies that default value(s) for the search condition's attribute/value combo
     * can be obtained from various resources (also comparison operator can be suggested).
     * Included as a sub-element of the value tag of AttrCompare & Attribute sections;
     * GUI can use this to pre-set combo boxes' default values, where the possible sources
     * for the values are the preset tags below.
     */
    static final String PROMPT_VALUE_TAG = "prompt-value";

    /**
     * Specifies a single value to preset; located below prompt-value tag
     */
    static final String PRESET_VALUE_TAG = "preset-value";

    /**
     * Specifies a list of values to preset, with each list element represented
     * by a preset-value tag below this
     */
    static final String PRESET_VALUE_LIST_TAG = "preset-value-list";

    /**
     * Specifies a comparison/containment operator used by all values to be
     * preset in a list of set values, with each preset value being a split-off
     * of the comparison tag in the attribute-compare tag; includes ">",  
     * ">=", "<", "<=", "in", "not-in" (but leave out "like", as this operator
     * throws off the begin-range:end-range mechanism).
     */
    static final String PRESET_COMPARATOR_TAG = "preset-comparator";

    /**
     * Attribute used with the "preset-value" tag that specifies whether the
     * preset value cannot be changed. If this is on, then the whole PRESET_VALUE
     * can be ignored during runtime, as you know automatically that this is your
     * value (though the GUI designer should make this element disabled as well).
     */
    static final String PRESET_VALUE_FIXED_ATTR = "fixed";

    /**
     * If "yes" then value is fixed and can't be changed; else not necessarily.
     */
    static final String PRESET_VALUE_FIXED_ATTR_TRUE = "yes";

    /**
     * Specifies a default value to preset; located below prompt-value tag
     */
    static final String DEFAULT_VALUE_TAG = "default";

    /**
     * Specifies label-string for a prompt (GUI)
     */
    static final String PROMPT_LABEL_STRING_TAG = "label-string";

    /**
     * Specifies symbol into key-localized properties file; will use "tree" as default name
     * for this properties file unless label-package tag is used.
     */
    static final String PROMPT_LABEL_TAG_TAG = "label-tag";

    /**
     * For use with label-tag, you can use this to override the default
     * label tag package name (ex.: for the "Basic Device Tree", you would
     * put trees.device_trees).
     */
    static final String PROMPT_LABEL_PACKAGE_TAG = "label-package";

    /**
     * Special validation (regex and specific keywords) and corresponding error string-tag 
     */
    static final String SPECIAL_VALIDATION_TAG = "special-validation";

    /**
     * Tips for the user from the user manual
     */
    static final String TOOLTIP_TAG = "tooltip";
    

}
