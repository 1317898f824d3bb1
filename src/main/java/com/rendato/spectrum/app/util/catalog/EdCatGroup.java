package com.rendato.spectrum.app.util.catalog;

/**
 * An editable group. Groups are used to make organizing a large number of Attributes easier.
 */
public interface EdCatGroup extends CatGroup {

    /**
     * Set the parent group.
     *
     * @param parent - the parent group.
     */
    void setParentGroup(CatGroup parent);

    /**
     * Sets the name of the group.
     */
    void setName(String name);

    /**
     * Delete a group.
     */
    void destroy();


}
