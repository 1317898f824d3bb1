package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.app.util.attribute.RelProperties;

/**
 * An editable ModelTypeCatalog.
 */
public interface EdModelTypeCatalog extends ModelTypeCatalog {

    /**
     * Creates a ModelType derived from the given mtype.
     *
     * @param rootMtype - {@link CatModelType} to create the sub type from.
     * @param name - name of sub model type to be created.
     * @param visible - visible property of the new type.
     * @param instantiable - instantiable property of the new type.
     * @param derivable - derivable property of the new type.
     * @param noDestroy - no-destroy property of the new type.
     * @param unique - unique property of the new type.
     * @param required - required property of the new type.
     *
     * @return the CatModelType which has been created
     */
    CatModelType createMtype(CatModelType rootMtype, String name, boolean visible, boolean instantiable, boolean derivable,
            boolean noDestroy, boolean unique, boolean required);

    /**
     * Create a Relation.
     *
     * @param name - name of the relation
     * @param cardinality - cardinality of the relation
     */
    CatRelation createRelation(String name, RelProperties.Cardinality cardinality);

    /**
     * Create an attribute assigned to a ModelType.
     *
     * @param mtype - {@link CatModelType} which will have the attribute added to it.
     * @param name - name of the attribute.
     * @param type - {@link CatAttrType} of the attribute.
     * @param external - external property of the attribute.
     * @param readable - readable property of the attribute.
     * @param writable - writable property of the attribute.
     * @param shared - shared property of the attribute.
     * @param guaranteed - guaranteed property of the attribute.
     * @param global - global property of the attribute.
     * @param preserve - preserve property of the attribute.
     *
     * @return - the created {@link CatAttribute}
     */
    CatAttribute createAttribute(CatModelType mtype, String name, CatAttrType type, boolean external,
            boolean readable, boolean writable, boolean shared, boolean guaranteed, boolean global,
            boolean preserve);

    /**
     * Create a group for the given ModelType.
     *
     * @param mtype - {@link CatModelType} which has the associated {@link CatGroup}.
     * @param name - name of the new Group.
     *
     * @return the created <code>CatGroup</code>
     */
    CatGroup createGroup(CatModelType mtype, String name);


    /**
     * Commit any changes made to the catalog.
     */
    void commit();


    /**
     * Checks if major revision can be performed.
     *
     * @return <code>true</code> if major revision can be performed, <code>false</code> otherwise.
     */
    boolean isMR();

}
