/*
 * Contract for a cloneable, mutable tree node that is also an ObjList and reads and writes its
 * values by attribute ID. It reaches the column layout through an AttributeColumnMap, reports its
 * tree path and ancestry, and can be hidden, disposed and written out as indented debug text.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjList;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public interface AttributeTreeNode
  extends Cloneable, MutableTreeNode, ObjList
{

  public Object clone();

  public Object getUserObject();

  public TreePath getTreePath();

  public boolean isNodeAncestor(AttributeTreeNode anotherNode);

  public boolean isNodeDescendant(AttributeTreeNode anotherNode);

  public AttributeColumnMap getAttrColumnMap();

  public Object getValueByAttrID(int attrID);

  public void setValueByAttrID(Object value, int attrID);

  public void setVisible(boolean isVisible);

  public boolean getVisible();

  public boolean countAnnotationEnabled();

  public void dispose();

  public String generateDebugLine(int indentLevel);

  public String getName();

}
