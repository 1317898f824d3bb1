package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.app.util.attribute.RelProperties;

import java.util.List;

/**
 * A Relation represents an association between ModelTypes.
 */
public interface CatRelation {
    /**
     * Get the unique ID of this relation.
     */
    int getRelationID();

    /**
     * Get the name of this relation.
     */
    String getName();

    /** Get the DevInfo object associated with this CatRelation */
    CatDevInfo getDevInfo();

    /**
     * Get the cardinality of this relation.
     */
    RelProperties.Cardinality getCardinality();

    /**
     * Get the list of metarules that contain this relation.
     */
    List<CatMetaRule> getMetaRules();
}
