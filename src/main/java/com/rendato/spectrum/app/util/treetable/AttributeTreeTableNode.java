/*
 * Tree table node that also exposes its attribute-to-column map and can read values by attribute
 * ID.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;

public interface AttributeTreeTableNode
  extends TreeTableNode
{

  public AttributeColumnMap getAttrColumnMap();

  public Object getValueByAttrID(int attrID);

}
