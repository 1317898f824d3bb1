package com.rendato.spectrum.app.util.catalog;

/**
 * An editable MetaRule, associating a Relation with the ModelTypes on its left and right hand sides.
 */
public interface EdCatMetaRule extends CatMetaRule {

    /** Delete this meta rule. */
    void destroy();

}
