package com.rendato.spectrum.app.util.config;

/**
 * This is a syntax enforced enum class. It enforces a correct value for a
 * table orientation to avoid typos when creating new views and tables. It also
 * simplifies code comparison. Callers must use the reference names, and no
 * others are allowed. Callers are expected to be able to compare an orientation
 * variable to a reference object by using "==".
 */
public class Orientation {

    private String orientation = null;

    /**
     * The private constructor makes HORIZONTAL and VERTICAL the only instances, which is what lets
     * callers compare with "==".
     */
    private Orientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Gives "horizontal" or "vertical".
     */
    public String toString() {
        return orientation;
    }

    /** valid reference for horizontal calling parameter. */
    public static final Orientation HORIZONTAL = new Orientation("horizontal");

    /** valid reference for vertical calling parameter. */
    public static final Orientation VERTICAL = new Orientation("vertical");

}
