package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.global.CsObjectID;

/**
 * Links one ModelType to one attribute and holds that pair's own settings: its value, object id
 * prefix and reference, polling and logging intervals and group, and the memory, database, polled
 * and logged flags.
 */
public interface CatMTAttr {

    /**
     * Get the mtype that is associated with this MTAttr.
     *
     * @return The ModelType associated with this MTAttr.
     */
    CatModelType getMtype();

    /**
     * Get the attribute that is associated with this CatMTAttr. A CatMTAttr is an association between an attribute and
     * a ModelType.
     */
    CatAttribute getAttribute();

    /**
     * Returns true if the attribute value is inherited from one of the ModelType's base ModelTypes.
     */
    boolean isInherited();

    /**
     * Get the object id prefix associated with this CatMTAttr.
     */
    CsObjectID getOidPrefix();

    /**
     * Get the attribute used as object id reference of this CatMTAttr.
     */
    CatAttribute getOidReference();

    /** Gets the value that this CatMTAttr refers to. */
    Object getValue();

    /** Gets the logging interval. */
    int getLoggingInterval();

    /** Gets the polling interval. */
    int getPollingInterval();

    /**
     * Gets the polling group.
     */
    int getPollingGroup();


    /**
     * Returns the 'Memory' flag associated with this CatMTAttr instance.
     */
    boolean isMemory();

    /**
     * Returns the 'Database' flag associated with this CatMTAttr instance.
     */
    boolean isDatabase();

    /**
     * Indicates whether this attribute is polled.
     */
    boolean isPolled();

    /**
     * Indicates whether this attribute is logged.
     */
    boolean isLogged();
}
