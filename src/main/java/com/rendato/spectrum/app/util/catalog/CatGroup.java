package com.rendato.spectrum.app.util.catalog;

/**
 * Groups are used to make organizing a large number of Attributes easier. Groups are assigned to individual
 * Attribute instances.
 *
 * @see CatAttribute
 */
public interface CatGroup {

    /**
     * Get the unique ID assigned to this instance of Group.
     */
    int getGroupID();

    /**
     * Get the name of Group.
     */
    String getName();

    /** Get the DevInfo object associated with this Group */
    CatDevInfo getDevInfo();

    /**
     * Get the ID of the originating ModelType.
     */
    int getOriginatingMtypeID();


    /**
     * Get the ModelType in which this Group was originally defined.
     */
    CatModelType getOriginatingMtype();

    /**
     * Get the ID of the parent group.
     */

    int getParentGroupID();

    /**
     * Gets the parent group.
     */
    CatGroup getParentGroup();

}
