package com.rendato.spectrum.app.util.catalog;

/**
 * Editable ModelType. Its name, groups, base ModelTypes and boolean properties can be changed.
 * Base ModelTypes can be added with or without a root ModelType. removeBaseMtype reports whether
 * the base was actually removed.
 */
public interface EdCatModelType extends CatModelType {

    /**
     * Sets the name of the ModelType.
     */
    void setName(String name);

    /** Remove a group from the ModelType. */
    void removeGroup(CatGroup group);

    /**
     * Adds a base ModelType, taking the given root ModelType into account.
     *
     * @param base ModelType to be added.
     * @param rootType the root ModelType.
     */
    void addBaseMtype(CatModelType base, CatModelType rootType);


    /**
     * Adds a base ModelType.
     *
     * @param base ModelType to be added.
     */
    void addBaseMtype(CatModelType base);


    /**
     * Removes a base ModelType from the ModelType.
     *
     * @param base ModelType to be removed from the current ModelType's base ModelType list.
     *
     * @return whether the base ModelType was removed.
     */
    boolean removeBaseMtype(CatModelType base);

    /**
     * Set the visible property for this ModelType.
     */
    void setVisible(boolean visible);

    /**
     * Set the instantiable property for this ModelType
     */
    void setInstantiable(boolean instantiable);

    /**
     * Set the derivable property for this ModelType
     */
    void setDerivable(boolean derivable);

    /**
     * Set the no-destroy property for this ModelType
     */
    void setNoDestroy(boolean nodestroy);


    /**
     * Set the unique property for this ModelType
     */
    void setUnique(boolean unique);

    /**
     * Set the required property for this ModelType
     */
    void setRequired(boolean required);

}
