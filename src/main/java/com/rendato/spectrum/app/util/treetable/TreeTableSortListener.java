/*
 * Callback pair fired around a sort of a tree table model, passing the model and the last sorted
 * path.
 */
package com.rendato.spectrum.app.util.treetable;

import javax.swing.tree.TreePath;

public interface TreeTableSortListener {
    public void sortOfTreeTableModelStarting(TreeTableModel source, TreePath lastSortedPath);
    public void sortOfTreeTableModelFinished(TreeTableModel source, TreePath lastSortedPath);
}
