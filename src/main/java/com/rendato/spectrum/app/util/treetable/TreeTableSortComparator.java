/*
 * Sort comparator for tree table nodes. Each compare records the two nodes in leftNode and
 * rightNode, then defers to TableSortComparator. Cell values for a node come from the sorted
 * model, which maps the source column index to its own index and reads at the node's row index.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.table.TableSortComparator;
import com.rendato.spectrum.app.util.table.TableSortPreference;

public class TreeTableSortComparator extends TableSortComparator {

    protected TreeTableNode leftNode;
	protected TreeTableNode rightNode;
	private FilterAndSortTreeTableModel sortedTableModel;
    
	/**
	 * Builds the comparator with no sort preference set.
	 */
	public TreeTableSortComparator(FilterAndSortTreeTableModel newSortedTableModel) {
		this(newSortedTableModel, null);
	}

	public TreeTableSortComparator(FilterAndSortTreeTableModel newSortedTableModel, TableSortPreference newSortPreference) {
		sortedTableModel = newSortedTableModel;
		sortPreference = newSortPreference;
	}

    protected Object getTableValue(Object source, int sourceColumnIndex) {
        TreeTableNode node = (TreeTableNode) source;
		int columnIndex = sortedTableModel.getColumnIndexFromSource(sourceColumnIndex);
		return sortedTableModel.getValueAt(node.getRowIndex(), columnIndex);
	}

	public int compare(Object leftObject, Object rightObject) {
		// The nodes are kept in fields so subclasses can read them during and after the superclass
		// comparison.
		leftNode = (TreeTableNode) leftObject;
		rightNode = (TreeTableNode) rightObject;
		return super.compare(leftObject, rightObject);
	}

}
