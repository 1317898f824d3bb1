package com.rendato.spectrum.app.util.catalog;

/**
 * An AttributeType defines a set of possible values for an attribute.
 */
public interface CatAttrType {

    /**
     * Get the name of the attribute type.
     */
    String getName();

    /**
     * Get the list property.
     * 
     * @return <code>true</code> if this attribute type represents a list;
     *         <code>false</code> if this attribute type represents a single item value.
     */
    boolean isList();


    /**
     * The <code>CsTRep</code> for the Attribute Type represents the data type used to hold any values.
     */
    int getTRep();

    /**
     * Get the class of each element of the value or list of values. For example, if this is an attribute that represents
     * a list of strings, this method would return <code>String.class</code>.
     */
    Class getValueClass();
}
