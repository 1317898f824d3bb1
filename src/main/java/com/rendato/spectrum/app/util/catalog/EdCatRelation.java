package com.rendato.spectrum.app.util.catalog;

/**
 * An editable Relation, representing an association between ModelTypes.
 */
public interface EdCatRelation extends CatRelation {

    /**
     * Sets the name of the relation.
     */
    void setName(String s);

    /** Delete this relation. */
    void destroy();

    /**
     * Add a meta rule between two given ModelTypes.
     */
    CatMetaRule addMetaRule(CatModelType leftMtype, CatModelType rightMtype);
}
