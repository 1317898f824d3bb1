package com.rendato.spectrum.app.util.render;

import java.util.List;

/**
 * Interface indicating an object that maps one class yield into another class
 * given an evaluable selection criteria
 */
public abstract class SelectCase {
    protected String yield;
    /**
     * Defaults to true; only the two-argument constructor can clear it. A false value hides the
     * yield from SelectRenderer's editable list.
     */
    protected boolean editDisplay = true;

    public SelectCase(String newYield) {
        yield = newYield;
        editDisplay = true;
    }

  public SelectCase(String newYield, boolean edit_display) {
      yield = newYield;
      editDisplay = edit_display;
  }

  /**
     * get this case's yield object
     */
    public String getYield() {
        return(yield);
    }

  public boolean getEditDisplay() { return editDisplay; }

    /**
     * Returns true if the yield is equal to the yield defined by the case
     *
     * @param testYield Object to test for being yielded
     * @return boolean true if yield yielded by case
     */
    public boolean isYield(Object testYield) {
        // Uses String.equals, so the match is case-sensitive and a non-String testYield never
        // matches.
        return(yield.equals(testYield));
    }

    /**
     * Returns true if the rendered: source pair satisfy the yield case
     *
     */
    public abstract boolean satisfies(Object source, RenderContext context) throws RenderException;

    /**
     * Returns true if a source object can be derived from this case's yield
     *
     */
    public abstract boolean isReversible(RenderContext context);

    /**
     * Returns a source object from a yield
     *
     */
    public abstract Object yieldFrom(Object source, RenderContext context) throws RenderException;
    /**
     * Returns an list of ref attributes that this renderer may be dependent on.
     * @return ref attribute IDs, or null if none
     * @throws RenderException
     */
    public List getRefAttrList() throws RenderException {
      // The default null means no dependencies; SelectRenderer skips null lists.
      return(null);
    }

}
