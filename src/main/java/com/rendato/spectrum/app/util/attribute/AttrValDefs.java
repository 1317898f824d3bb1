package com.rendato.spectrum.app.util.attribute;

/**
 * Constants defining values some commonly used attributes.
 *
 */
public interface AttrValDefs {
    /**
     * Model state values; 2 and 3 have no constant here.
     */
    public static final int  MODEL_STATE_INITIAL = 0;
    public static final int MODEL_STATE_ACTIVE = 1;
    public static final int MODEL_STATE_DESTROYED = 4;
}
