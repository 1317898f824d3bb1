package com.rendato.spectrum.app.util.render;

/**
 * A SelectCase where the condition is satisifed by 
 * any source value.
 */
public class DefaultSelectCase extends SelectCase {

    /**
     * Create a DefaultSelectCase that is satisfied
     * for any source value, and yields a transformed source
     * value.
     *
     * @param newYield is the yield expression.
     */
    public DefaultSelectCase(String newYield) {
	super(newYield);
    }

    /**
     * Create a DefaultSelectCase that is satisfied
     * for any source value, and yields a transformed source
     * value.
     *
     * @param newYield is the yield expression.
     * @param edit_display true indicates that this case should be used in the editor drop-down
     */
    public DefaultSelectCase(String newYield, boolean edit_display) {
	super(newYield, edit_display);
    }

    /**
     * @return true
     */
    public boolean satisfies(Object source, RenderContext context) {
        // Satisfied by every source, including null.
        return true;
    }

    /** 
     * @return false
     */
    public boolean isReversible(RenderContext context) {
        // Many sources share one yield, so the source cannot be recovered and yieldFrom returns
        // null.
        return false;
    }

    /**
     * @return null
     */
    public Object yieldFrom(Object yield, RenderContext context) {
        return null;
    }
}
