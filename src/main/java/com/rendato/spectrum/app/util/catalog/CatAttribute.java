package com.rendato.spectrum.app.util.catalog;

import java.util.List;

/**
 * Represents an attribute that can be assigned to a ModelType.
 */
public interface CatAttribute {

    /**
     * Get the unique ID assigned to this instance of Attribute.
     */
    int getAttributeID();

    /**
     * Get the name of the CatAttribute.
     */
    String getName();

    /** Get the DevInfo object associated with this attribute */
    CatDevInfo getDevInfo();

    /**
     * Get the attribute type associated with this CatAttribute.
     */
    CatAttrType getType();

    /**
     * Get a list of enumerations for this attribute.
     */
    List<CatEnum> getEnumerations();


    /**
     * Get the ModelType in which this CatAttribute was originally defined.
     */
    CatModelType getOriginatingMtype();

    /**
     * Get the group to which this attribute is assigned.
     */
    CatGroup getGroup();

    /**
     * Return the external property.
     * 
     * @return the external property.
     */
    boolean isExternal();


    /**
     * Indicates whether the attribute's value is readable.
     * 
     * @return <code>true</code> if the value is readable.
     */
    boolean isReadable();


    /**
     * Indicates whether the attribute's value is modifiable.
     * 
     * @return <code>true</code> if the value can be set.
     */
    boolean isWritable();


    /**
     * Return the shared property
     * 
     * @return the shared property.
     */
    boolean isShared();

    /**
     * Return the guaranteed property.
     * 
     * @return the guaranteed property.
     */
    boolean isGuaranteed();

    /**
     * Return the global property
     * 
     * @return the global property.
     */
    boolean isGlobal();

    /**
     * Return the preserve property
     * 
     * @return the preserve property.
     */
    boolean isPreserve();


}
