/*
 * Swing tree model event that also carries the IDs of the attributes that changed, so a listener
 * learns which values changed for the given children and not only which nodes.
 */
package com.rendato.spectrum.app.util.treetable;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

public class AttributeTreeModelEvent
  extends TreeModelEvent
{

  // IDs of the attributes which have changed
  protected int[] attrIDs;

  public AttributeTreeModelEvent(Object source, TreePath path,
    int[] childIndices, Object[] children, int[] attrIDs)
  {
    super(source, path, childIndices, children);
    this.attrIDs = attrIDs;
  }

  public int[] getChangedAttrIDs()
  {
    // Returns the same array reference passed to the constructor, which may be null.
    return this.attrIDs;
  }

}
