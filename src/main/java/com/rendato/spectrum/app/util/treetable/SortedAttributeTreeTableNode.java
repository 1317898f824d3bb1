package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.table.TableSortPreference;

import java.util.Collections;
import java.util.List;

/**
 * A node in an AttributeTreeTable model whose children are automatically sorted that is compatible with 
 * DefaultAttributeTreeTableModel. Children are sorted only when the comparator has a non-empty
 * sort preference.
 */
public class SortedAttributeTreeTableNode extends DefaultAttributeTreeTableNode {
    /* Comparator used to order the children */
    private TreeTableSortComparator sortComparator;

    /**
     * Children are sorted only when the comparator's preference is non-null and non-empty and
     * there are at least two children.
     */
    public SortedAttributeTreeTableNode(TreeTableNode parent, AttributeTreeNode dataNode, TreeTableSortComparator sortComparator) {
        super(parent, dataNode);
        this.sortComparator = sortComparator;
    }

    /**
     * Retrieves the children and sorts them if appropriate
     */
    protected List createChildrenList() {
        List children = super.createChildrenList();
        sortChildren(children);
        return children;
    }

    /**
     * Creates a sorted child node with this node as its parent
     */
    protected TreeTableNode createChildNode(AttributeTreeNode treeNode) {
        // Children share this comparator, so the whole subtree sorts the same way.
        return new SortedAttributeTreeTableNode(this, treeNode, sortComparator);
    }

    /**
     * Insert the children and sorts them if appropriate
     */
    public void insertChildren(AttributeTreeNode[] newNodes) {
        super.insertChildren(newNodes);
        // Re-sorts after inserting, so new nodes take their place by the sort preference instead
        // of by insertion order.
        sortChildren(getChildren());
    }

    /**
     * Sort from this node on down of all visible children (visible meaning show up in the table).
     */
    public void sortVisibleChildren(boolean recurseChildren) {
        // Also sort under a hidden, expanded root node
        if ((getExpanded() && getVisible()) || hiddenExpandedRoot()) {
            // Nodes that are collapsed or hidden are left unsorted, and the recursion stops there.
            List sortedChildren = 
              sortChildren(getChildren());
            if (recurseChildren) {
                for (int i=0; i < sortedChildren.size(); i++) {
                    // The cast holds because createChildNode only creates
                    // SortedAttributeTreeTableNode children.
                    SortedAttributeTreeTableNode child = (SortedAttributeTreeTableNode)sortedChildren.get(i);
                    child.sortVisibleChildren(recurseChildren);
                }
            }
        }        
    }

    /**
     * If appropriate, sort the children
     */
    private List sortChildren(List children) {
        // Only sort the children if we have children that can be sorted
        TableSortPreference sortPreference = sortComparator.getSortPreference();
        if (sortPreference != null && !sortPreference.isEmpty() && children.size() > 1) {
            // Sorts the given list in place and returns that same list.
            Collections.sort(children,sortComparator);
        }
        return children;
    }

    /**
     * Recursively call setSortComparator on this node's children.
     */
    public void setSortComparator(TreeTableSortComparator sc) {
        // Replace the sort comparator and then set it on any child nodes
        this.sortComparator = sc;
        // Only replaces the comparator down the subtree; existing children are not re-sorted until
        // a sort is requested.
        List children = getChildren();
        for (int i=0; i < children.size(); i++) {
            SortedAttributeTreeTableNode ttn = (SortedAttributeTreeTableNode)children.get(i);
            ttn.setSortComparator(sc);
        }
    }
}
