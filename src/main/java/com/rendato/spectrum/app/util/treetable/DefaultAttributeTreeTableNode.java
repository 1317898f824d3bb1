/*
 * Tree table node that passes attribute reads and writes through to its wrapped AttributeTreeNode
 * and creates child nodes of its own type.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;

public class DefaultAttributeTreeTableNode
  extends DefaultTreeTableNode
  implements AttributeTreeTableNode
{

  public DefaultAttributeTreeTableNode(TreeTableNode parent,
    AttributeTreeNode node)
  {
    super(parent, node);
  }

  protected TreeTableNode createChildNode(AttributeTreeNode node)
  {
    return(new DefaultAttributeTreeTableNode(this, node));
  }

  public AttributeColumnMap getAttrColumnMap()
  {
    return(getDataNode().getAttrColumnMap());
  }

  public Object getValueByAttrID(int attrID)
  {
    return(getDataNode().getValueByAttrID(attrID));
  }

  public void setValueByAttrID(Object value, int attrID)
  {
    getDataNode().setValueByAttrID(value, attrID);
  }

  /**
   * Finds the column of the MODEL_NAME attribute through the data node's column map and reads that
   * cell with getAt; the cast requires the cell to hold a String.
   */
  public String getNodeName()
  {
    // the node name column is found through a fixed attribute ID
    return((String)getAt(getAttrColumnMap().getColumnIndex(AttributeID.MODEL_NAME)));
  }

  public String getName()
  {
    // Example: name cell X and user object Y give "X (Y)". There is no cast here, so a non-String
    // cell is turned into text by the concatenation.
    return(getAt(getAttrColumnMap().getColumnIndex(AttributeID.MODEL_NAME)) + " ("
      + getUserObject() + ")");
  }

}
