package com.rendato.spectrum.app.util.catalog;

/**
 * A MetaRule associates a Relation with the ModelTypes on its left and right hand sides.
 */
public interface CatMetaRule {

    /**
     * Get the Relation associated with this MetaRule.
     */
    CatRelation getRelation();

    /**
     * Get the ModelType on the left hand side of the Relation to which this Meta Rule applies.
     */
    CatModelType getLeftMtype();

    /**
     * Get the ModelType on the right hand side of the Relation to which this Meta Rule applies.
     */
    CatModelType getRightMtype();

}
