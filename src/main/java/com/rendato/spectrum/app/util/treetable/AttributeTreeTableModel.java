/*
 * Contract for a tree table model whose cells are read and written by attribute ID beneath a given
 * node and which is backed by a MappedTreeModel. It adds a lock and unlock pair, a last-modified
 * stamp, a render context, the attribute list, and registration of tree model and expansion
 * listeners.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.util.List;

import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public interface AttributeTreeTableModel
  extends TreeTableModel
{

  public Object getValueByAttrID(TreeTableNode root, int attrID);

  public Class getColumnClassByAttrID(int attrID);

  public void setValueByAttrID(Object value, TreeTableNode root, int attrID);

  public int findColumn(String columnName);

  public List getAttributeList();

  public long getLastModified();

  public TableModelRenderContext getRenderContext();

  public void lock();

  public void unlock();

  public TreeTableNode getTreeTableNodeForPath(TreePath path);

  public void addTreeModelListener(TreeModelListener l);

  public void removeTreeModelListener(TreeModelListener l);

  public void addTreeExpansionListener(TreeExpansionListener l);

  public void removeTreeExpansionListener(TreeExpansionListener l);

  public MappedTreeModel getMappedTreeModel();

}
