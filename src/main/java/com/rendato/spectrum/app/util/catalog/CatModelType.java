package com.rendato.spectrum.app.util.catalog;

import java.util.List;

/**
 * A catalog ModelType with its ID, name and DevInfo, the attributes assigned to it (as MTAttrs),
 * its groups, and its links to base and derived ModelTypes. getBaseMtypes returns only the direct
 * bases. The boolean properties (visible, instantiable, derivable, no-destroy, unique, required)
 * are read-only here and are changed through EdCatModelType.
 */
public interface CatModelType {

    /**
     * Get the unique ID assigned to this instance of ModelType.
     */
    int getMtypeID();

    /**
     * Get the name of ModelType.
     */
    String getName();

    /** Get the DevInfo object associated with this ModelType */
    CatDevInfo getDevInfo();

    /**
     * Get all attributes that have been assigned to this CatModelType.
     *
     * @return a list of MTAttr objects for this ModelType.
     */
    List<CatMTAttr> getMTAttrs();

    /**
     * Returns the MTAttr associated with the given attribute.
     */
    CatMTAttr getMTAttr(CatAttribute attribute);

    /**
     * The groups associated with this ModelType.
     */
    List<CatGroup> getGroups();

    /**
     * Determine if this {@link CatModelType} is derived from the given {@link CatModelType}.
     *
     * @param mtype - the {@link CatModelType} for which to check.
     *
     * @return whether this ModelType is derived from mtype.
     */
    boolean isDerivedFrom(CatModelType mtype);

    /**
     * Returns the direct base ModelTypes of this ModelType.
     *
     * @return The base ModelTypes for the ModelType.
     */
    List<CatModelType> getBaseMtypes();

    /**
     * Return the derived ModelTypes.
     */
    List<CatModelType> getDerivedMtypes();

    /**
     * Get the visible property for this ModelType.
     */
    boolean isVisible();

    /**
     * Get the instantiable property for this ModelType
     *
     * @return true if this ModelType is instantiable, false if it is not
     */
    boolean isInstantiable();

    /**
     * Get the derivable property for this ModelType
     *
     * @return true if this ModelType is derivable (i.e. can have a derived type), false if it is not
     */
    boolean isDerivable();

    /**
     * Get the no-destroy property for this ModelType
     *
     * @return the no-destroy property of this ModelType
     */
    boolean isNoDestroy();


    /**
     * Get the unique property for this ModelType
     *
     * @return true if this ModelType is unique, false if it is not
     */
    boolean isUnique();

    /**
     * Get the required property for this ModelType
     *
     * @return true if this ModelType is required, false otherwise
     */
    boolean isRequired();
}
