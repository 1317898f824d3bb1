/*
 * Translates the integer codes of one enumerated attribute into display strings, and back again,
 * using the enumeration table that the application's AttributeConfig holds for attrID. render
 * turns numbers into Integer keys and looks up their strings. setValue reverses this by searching
 * the table's values, and getEditableValue offers the sorted strings as edit choices. Each method
 * fetches the table again through getMappings.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnumeratedAttrRenderer extends DefaultRenderer {
  /**
   * Stays -1 until the constructor or setAttrID sets it. An unparseable ID in setAttrID leaves the
   * previous value.
   */
  private int attrID = -1;

  public EnumeratedAttrRenderer() {
    super();
  }

  public EnumeratedAttrRenderer(int attrID) {
    this.attrID = attrID;
  }

  public String getAttrID() {
    return "";
  }

  public void setAttrID(String id) {
    try {
      this.attrID = Attribute.parseAttrID(id);
    } catch (Throwable e) {
      System.err.println("EnumeratedAttrRenderer: invalid attr ID: " + id);
    }
  }

  /**
   * Returns null after printing the trace on any lookup failure. Callers treat null as having no
   * enumeration.
   */
  private Map getMappings(RenderContext context) {
    try {
      AttributeConfig attrConfig = (AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig",
              "application", context.getApplicationContext());

      return attrConfig.getEnumsByAttrID(this.attrID);
    } catch (Throwable e) {
      e.printStackTrace();

      return null;
    }

  }

  @Override
  public Object render(Object source, RenderContext context) throws RenderException {

    // enumeration keys are always ints, so convert any numeric value to int
    Integer key = null;
    // Other numbers are truncated to int, so a Double 2.7 looks up key 2. Non-numeric sources are
    // returned unchanged.
    if (source instanceof Integer) {
      key = (Integer) source;
    } else if (source instanceof Number) {
      key = new Integer(((Number) source).intValue());
    }

    // if we have a key, look up it and return its value
    if (key != null && source != null) {
      Map enumMap = this.getMappings(context);
      if (enumMap != null) {

        String str = (String) enumMap.get(key);
        // A key with no entry renders as its text, so Integer 5 gives "5". Without a table, the
        // number is returned as is.
        source = (str != null ? str : (source != null ? source.toString() : null));
      }
    }
    return source;
  }

  @Override
  public Class getRenderedClass(RenderContext context) {
    return String.class;
  }

  // this makes the data reversible
  @Override
  public Object setValue(Object newValue, RenderContext context) throws RenderException {

    Map enumMap = this.getMappings(context);
    if (newValue != null && enumMap != null && enumMap.size() > 0) {

      // look up this value to determine the corresponding int
      Map.Entry e;
      // Returns the key of the first entry whose value equals newValue, in map iteration order. An
      // unmatched value is returned unchanged.
      Iterator iter = enumMap.entrySet().iterator();
      while (iter.hasNext()) {

        e = (Map.Entry) iter.next();
        if (newValue.equals(e.getValue())) {
          newValue = e.getKey();
          break;
        }
      }
    }
    return newValue;
  }

  @Override
  public List getRefAttrList() throws RenderException {
    // Reports attrID even when it is still -1.
    return Collections.singletonList(new Integer(this.attrID));
  }

  @Override
  public boolean isEditable(RenderContext context) {
    Map enumMap = this.getMappings(context);
    // Editable only when a non-empty table could be loaded.
    return enumMap != null && enumMap.size() > 0;
  }

  // return sorted list of this attr IDs enumerated values
  @Override
  public Object getEditableValue(Object source, RenderContext context) throws RenderException {
    Map enumMap = this.getMappings(context);
    if (enumMap != null && enumMap.size() > 0) {

      ArrayList list = new ArrayList(enumMap.values());
      // The source is ignored. The choices are all the display strings, sorted in natural order.
      Collections.sort(list);

      source = list;
    } else {
      source = null;
    }

    return source;
  }
}
