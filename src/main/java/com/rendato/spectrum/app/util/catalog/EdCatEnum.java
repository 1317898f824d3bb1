package com.rendato.spectrum.app.util.catalog;

/**
 * Represents an editable enumeration used to define the set of valid values an attribute can have.
 */
public interface EdCatEnum extends CatEnum {

    /**
     * Set the value of the enum.
     */
    void setValue(int value);

    /**
     * Sets the string portion of the enum.
     */
    void setString(String str);
}
