/*
 * Pulls one attribute's value out of a List of Attribute objects, where the attribute ID is fixed
 * at construction. Editing is unsupported: isEditable is false and getEditableValue returns null.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;

import java.util.ArrayList;
import java.util.List;

public class EventRenderer extends DefaultRenderer {

  public static final int EVENT_ID_LIST = 73554;

  /**
   * Static and shared by every instance. getRefAttrList returns this same list object, filled once
   * by the static block.
   */
  private static List attrIDList = new ArrayList();

  static {
    attrIDList.add(new Integer(EVENT_ID_LIST));
    attrIDList.add(new Integer(AttributeID.DOMAIN_NAME));
  }

  int attributeID;
  int eventCode;

  Attribute attribute = null;

  public EventRenderer(int eventcode, int newAttributeID) {

    attributeID = newAttributeID;
    eventCode = eventcode;

    // A probe with a null value, used only as the search key for indexOf. Matching therefore
    // relies on Attribute.equals.
    attribute = new Attribute(attributeID, /*value*/
                                     null);
  }

  public int getAttributeID() {
    return attributeID;
  }

  public int getEventCode() {
    return eventCode;
  }

  @Override
  public Object render(Object source, RenderContext context) {

    Object renderedObject = null;
    // A non-List source, or a list without the attribute, renders as null.
    if (source != null && source instanceof List) {

      List varData = (List) source;

      // same eventcode has multiple attr ids
      int pos = varData.indexOf(attribute);

      if (pos >= 0) {
        // When the list holds several matches, the first one's value is used.
        renderedObject = ((Attribute) varData.get(pos)).getValue();
      }
    }
    return renderedObject;
  }

  @Override
  public boolean isEditable(RenderContext context) {
    return false;
  }

  @Override
  public Object getEditableValue(Object source, RenderContext context) throws RenderException {
    return null;
  }

  @Override
  public Object setValue(Object newValue, RenderContext context) {
    return newValue;
  }

  @Override
  public Class getRenderedClass(RenderContext context) {
    return Integer.class;
  }

  @Override
  public List getRefAttrList() {
    return attrIDList;
  }
}
