package com.rendato.spectrum.app.util.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Renders a source as the yield of the first case it satisfies, trying cases in the order they
 * were added.
 */
public class SelectRenderer extends DefaultRenderer {
    ArrayList caseList = new ArrayList();

    /**
     * Add a SelectCase to this switch's list.
     */
    public void addCase(SelectCase newCase) {
        caseList.add(newCase);
    }

    /**
     * Returns a rendered (i.a., formatted) version of source
     *
     * @param source Object to render
     * @return An object that is rendered from source
     */
    public Object render(Object source, RenderContext context) throws RenderException {
        Object renderedObject = null;
        Iterator iterator = caseList.iterator();

        // The first match wins, so specific cases must be added before catch-all ones. If no case
        // matches, the result is null.
        while ((renderedObject == null) && iterator.hasNext()) {
            SelectCase selectCase = (SelectCase)iterator.next();

            if (selectCase.satisfies(source, context)) {
                renderedObject = selectCase.getYield();
            }
        }
        return(renderedObject);
    }

    /**
     * Checks to see if this switch is editable.  In fact, this switch is editable is all
     * of its cases are editable.
     *
     * @param context context within which the object is rendered
     * @return true if all cases are editable.
     */
    public boolean isEditable(RenderContext context) {
        boolean isEditable = true;
        Iterator iterator = caseList.iterator();

        // Stops at the first case that is neither a DefaultSelectCase nor reversible. An empty
        // case list counts as editable.
        while (isEditable && iterator.hasNext()) {
            SelectCase selectCase = (SelectCase)iterator.next();

      //all default selectcases can always be reversed
      isEditable = selectCase instanceof com.rendato.spectrum.app.util.render.DefaultSelectCase || selectCase.isReversible(context);
        }

        return(isEditable);
    }



    /**
     * Returns the source object for the given rendered value
     *
     * @param newValue rendered value
     * @param context context within which the object is rendered
     * @return the source object, or null if no case yields the value
     */
    public Object setValue(Object newValue, RenderContext context) throws RenderException {
    Object sourceObject = null;
    Iterator iterator = caseList.iterator();

    // Reverse lookup: the first case whose yield equals newValue converts it back. If that returns
    // null, later cases with the same yield are tried.
    while ((sourceObject == null) && iterator.hasNext()) {
        SelectCase selectCase = (SelectCase)iterator.next();

        if (selectCase.isYield(newValue)) {
        sourceObject = selectCase.yieldFrom(newValue, context);
    }
    }
    return(sourceObject);
    }

    /**
     * Returns the class rendered by this renderer.  In this case, the class must be a String.
     * @param context render context
     * @return class rendered by this renderer.
     */
    public Class getRenderedClass(RenderContext context) {
        return(String.class);
    }

    /**
     * returns refAttr list for this renderer
     * @return list of Integer attrIDs that this renderer may depend on when rendering.
     * @throws RenderException
     */
    public List getRefAttrList() throws RenderException {
    // The set drops IDs shared by several cases, so the order of the returned list is not defined.
    Set set = new HashSet();
    Iterator iterator = caseList.iterator();

    while (iterator.hasNext()) {
        SelectCase selectCase = (SelectCase)iterator.next();
        List rendererAttrList = selectCase.getRefAttrList();

        if (rendererAttrList != null) {
            set.addAll(rendererAttrList);
        }
    }
    return(new ArrayList(set));
    }

    /**
     * returns the editable value for this renderer.
   * @param source object to render
     * @param context render context
     * @return list of the yields of reversible, displayed cases
     * @throws RenderException
     */
    public Object getEditableValue(Object source, RenderContext context) throws RenderException
    {
        List list = new ArrayList();
        Iterator iterator = caseList.iterator();

        while (iterator.hasNext())
        {
            SelectCase selectCase = (SelectCase)iterator.next();
      // Only reversible cases flagged for edit display are offered, in case order; duplicate
      // yields are kept.
      if (selectCase.isReversible(context) && selectCase.getEditDisplay())
      {
                list.add(selectCase.getYield());
      }
        }
    return(list);
    }
}
