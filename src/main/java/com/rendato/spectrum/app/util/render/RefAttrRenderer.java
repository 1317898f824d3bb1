package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic refAttr renderer.  Allows the renderer's refAttr list to be configured
 * from a comma delimited list of attribute IDs.
 */
public class RefAttrRenderer extends DefaultRenderer {
  /**
   * list of attributes referred to by this renderer
   */
  private List refAttrList;

  public RefAttrRenderer() {
    // The list is never null. Each setAttrIDs call appends to it, and duplicates are kept.
    refAttrList = new ArrayList();
  }

  /**
   * set the refAttr list
   * @param s comma delimited list of attribute id's in the form "AttributeID.?"
   */
  public void setAttrIDs(String s) {
    try {
      // Items are parsed in order. The first bad item skips the rest, but IDs already added stay
      // in the list.
      String[] sa = s.split(",");
      for (int i = 0; i < sa.length; i++) {
        refAttrList.add(new Integer(Attribute.parseAttrID(sa[i])));
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Editing is always supported.
   *
   * @param context context within which the object is rendered
   * @return true
   */
  public boolean isEditable(RenderContext context) {
    return(true);
  }

  /**
   * Returns the refAttr list for this renderer, if any
   */
  public List getRefAttrList() throws RenderException {
    // Returns the live list, so changes made by callers affect this renderer.
    return(refAttrList);
  }
}
