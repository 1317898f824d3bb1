package com.rendato.spectrum.app.util.render;

/**
 * A SelectCase that is selected if the source is equal to a constant,
 * and yields the constant.
 */
public class ConstantSelectCase extends SelectCase {

    // the constant interpreted for selection.
    private Object constant;

    /**
     * Create a ConstantSelectCase that is satisfied
     * if the source is equal to the constant.
     *
     * @param newConstant is interpreted as a constant.
     * @param newYield is the yielded value, if this case is selected.
     */
    public ConstantSelectCase(Object newConstant, String newYield) {
	super(newYield);
        constant = newConstant;
    }

    /**
     * Create a ConstantSelectCase that is satisfied
     * if the source is equal to the constant.
     *
     * @param newConstant is interpreted as a constant.
     * @param newYield is the yielded value, if this case is selected.
     * @param edit_display true indicates that this case should be used in the editor drop-down
     */
    public ConstantSelectCase(Object newConstant, String newYield, boolean edit_display) {
	super(newYield, edit_display);
        constant = newConstant;
    }

    /**
     * @param source the source object presented to the select
     * @param context is not used
     * @return true if the source is equal to the constant.
     */
    public boolean satisfies(Object source, RenderContext context) {
        // Requires a non-null constant. The constant's equals decides the match, so an Integer 1
        // does not match a Long 1.
        return constant.equals(source);
    }

    /**
     * @return true
     */
    public boolean isReversible(RenderContext context) {
        // Each case maps back to exactly one value, its constant.
        return true;
    }

    /**
     * @param yield information
     * @return the constant
     */
    public Object yieldFrom(Object yield, RenderContext context) {
        // The yield argument is ignored.
        return constant;
    }
}
