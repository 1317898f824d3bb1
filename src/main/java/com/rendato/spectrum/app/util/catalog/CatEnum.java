package com.rendato.spectrum.app.util.catalog;

/**
 * An Enum represents a single-selection value for an attribute. The Enum is a string value associated with an integer
 * value.
 */
public interface CatEnum {

    /**
     * Get the value of the Enum.
     */
    int getValue();

    /**
     * Get the string associated with the Enum.
     */
    String getString();

}
