package com.rendato.spectrum.app.util.attribute;

/**
 * attrID takes values such as those in AttributeID, which lists editable and read-only attributes
 * alike; isEditable reports which ones may be set.
 */
public interface AttributeObjectList {
    /**
     * Returns the value at the specified attribute ID.
     */
    public Object getValueByAttrID(int attrID);

    /**
     * Sets the value of the specified attribute.
     * @param attrID Attribute identifier.
     * @param value Any object value or Null.
     */
    public void setValueByAttrID(int attrID, Object value);

    /**
     * Returns true if the specified attribute ID
     * is editable.
     * @param attrID Attribute ID.
     * @return <b>true</b> if the attribute is editable <b>false</b> otherwise.
     */
    public boolean isEditable(int attrID);

    /**
     * Returns true if this attribute list
     * contains valid data.
     */
    public boolean isValid();
}
