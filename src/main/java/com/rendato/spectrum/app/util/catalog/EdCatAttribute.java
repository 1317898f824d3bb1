package com.rendato.spectrum.app.util.catalog;

import java.util.List;

/**
 * Represents an editable attribute that can be assigned to a ModelType.
 */
public interface EdCatAttribute extends CatAttribute {

    /**
     * Sets the name of the attribute.
     */
    void setName(String name);


    /**
     * Sets the attribute type associated with this CatAttribute.
     */
    void setType(CatAttrType type);

    /**
     * Set the enum values for this attribute.
     *
     * @param enums - a {@link List} of {@link CatEnum}.
     */
    void setEnumerations(List<CatEnum> enums);

    /**
     * Set the group to which this attribute is assigned.
     */
    void setGroup(CatGroup group);

    /**
     * Delete this attribute.
     */
    void destroy();

    /**
     * Sets the external property.
     */
    void setExternal(boolean external);

    /**
     * Sets the readable property of the attribute.
     *
     * @param readable Indicates if the attribute's value is readable.
     */
    void setReadable(boolean readable);

    /**
     * Sets the writable property of the attribute.
     *
     * @param writable - <code>true</code> if this attribute is writable; <code>false</code> otherwise.
     */
    void setWritable(boolean writable);


    /**
     * Set the shared property of the attribute.
     */
    void setShared(boolean shared);

    /**
     * Sets the guaranteed property of the attribute.
     *
     * @param guaranteed Indicates whether the attribute is guaranteed.
     */
    void setGuaranteed(boolean guaranteed);

    /**
     * Sets the global property of the attribute.
     */
    void setGlobal(boolean global);

    /**
     * Sets the preserve property of the attribute.
     */
    void setPreserve(boolean preserve);


    /**
     * Sets the originating MType ID.
     */
    void setOriginatingMtype(int mtypeID);

}
