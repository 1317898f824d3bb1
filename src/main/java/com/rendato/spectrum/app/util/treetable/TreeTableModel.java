/*
 * Declares a model that serves one tree as both a Swing TreeModel and a TableModel, so a row can
 * be addressed by TreeTableNode, by TreePath or by row index. Expansion and visibility state are
 * queried and changed through the same interface, and it also exposes the MappedTreeModel
 * underneath.
 */
package com.rendato.spectrum.app.util.treetable;

import java.util.Enumeration;

import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This interface is a composition of the TreeModel and TableModel interface with some
 * additional methods needed for JTreeTable. It mirrors much of JTree's methods.
 */
public interface TreeTableModel extends TreeModel, TableModel {

    public TreeTableNode getRootTreeTableNode();

    public boolean isCellEditable(TreeTableNode node, int column);
    
    public Object getValueAt(TreeTableNode node, int column);

    public void setValueAt(Object value, TreeTableNode node, int column);

    /**
     * These two methods convert between a node and its row in the table view.
     */
    public int getRowIndex(TreeTableNode node);

    public TreeTableNode getNodeForRowIndex(int row);

    public boolean isRootVisible();

    public void setRootVisible(boolean visibility);

    public Enumeration getExpandedDescendants(TreePath treePath);
    
    public boolean hasBeenExpanded(TreePath treePath);

    public boolean isExpanded(TreePath treePath);
    
    public boolean isExpanded(int row);

    public boolean isCollapsed(TreePath treePath);

    public boolean isCollapsed(int row);

    public int[] expandPath(TreePath treePath);
    
    public void expandRow(int row);

    public void collapsePath(TreePath treePath);

    public void collapseRow(int row);

    /**
     * These two methods convert between a row index and its TreePath.
     */
    public TreePath getPathForRow(int row);

    public int getRowForPath(TreePath treePath);

    public void makeVisible(TreePath treePath);

    public boolean isVisible(TreePath treePath);

    /**
     * The underlying tree model, which keeps the map from IDs to TreePaths.
     */
    public MappedTreeModel getMappedTreeModel();
}
