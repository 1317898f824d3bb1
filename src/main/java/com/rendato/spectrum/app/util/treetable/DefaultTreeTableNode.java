package com.rendato.spectrum.app.util.treetable;

import com.rendato.util.ObjList;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/*
 *	This class implements a TreeTableNode as a simple wrapper around a node in
 *	another tree data structure. Attribute values are forwarded to the
 *	underlying node; the child list of wrapper nodes is built lazily.
 */
public class DefaultTreeTableNode implements TreeTableNode {
    /**
     * The row of this node in the view, or -1 when it has no row; visibility is derived from it.
     */
    private int rowIndex;

    private AttributeTreeNode dataNode;
    private TreeTableNode parent;
    private List childList;

    // Whether this node is expanded, and whether it has ever been expanded.
    private boolean expanded;
    private boolean everBeenExpanded;

    // If we contain more than 100 nodes, we will create a
    // map to translate between data nodes and tree table nodes. We use
    // an identity hash map to prevent equals methods from
    // getting called when doing the lookup.
    // Note that there is one map per node with more than 100 children.
    private IdentityHashMap quickMap;

    public DefaultTreeTableNode(TreeTableNode parent, AttributeTreeNode dataNode) {
        this.dataNode = dataNode;
        this.parent = parent;
        expanded = false;
        everBeenExpanded = false;
        rowIndex = -1;
        childList = null;
        quickMap = null;
    }

    /**
     * Two wrappers are equal when their data nodes' user objects are equal, so two wrappers of the
     * same data node compare equal.
     */
    public boolean equals(Object other) {
        boolean eq = false;
        if (other instanceof TreeTableNode) {
            eq = equals((TreeTableNode)other);
        }
        return eq;
    }


    /**
     * Checks whether the given node has an equal user object.
     * 
     * @param node the node to compare with
     * 
     * @return true if the user objects are equal
     */
    public boolean equals(TreeTableNode node) {
        return getUserObject().equals(node.getUserObject());
    }


    /**
     * hashCode overriden so that the hashtables can see that two user objects are 
     * the same.
     */
    public int hashCode() {
        return getUserObject().hashCode();
    }


    // Finds the wrapper child for a data node, using the quick map when present.
    public TreeTableNode getChildTreeTableNode(AttributeTreeNode dataNode) {

        TreeTableNode child = null;
        List children = getChildren();

        // Without the map the search uses equals on the data node; with it only the identical
        // instance is found. Returns null when nothing matches, and builds the child list first if
        // needed.
        if (quickMap == null) {
            for (int i = 0; i < children.size(); i++) {
                TreeTableNode ttn = (TreeTableNode)children.get(i);
                if ((ttn.getDataNode()).equals(dataNode)) {
                    child = ttn;
                    break;
                }
            }
        } else {
            child = (TreeTableNode)quickMap.get(dataNode);
        }
        return child;
    }

    /**
     * Returns the child list, creating it on first use.
     * 
     * @return the list of child TreeTableNodes
     */
    public List getChildren() {
        if (childList == null) {
            childList = createChildrenList();
        }
        return childList;
    }

    /**
     * Takes a snapshot of the data node's children on first use; later changes reach this list
     * only through insertChildren and removeChildren. The map is built from 101 children upward.
     */
    protected List createChildrenList() {

        int childCount = dataNode.getChildCount();

        List childrenList = new ArrayList(childCount);

        // Only build a quick map for large child lists.
        if (childCount > 100) {
            quickMap = new IdentityHashMap();
        }

        for (int i = 0; i < childCount; i++) {
            AttributeTreeNode aChild = (AttributeTreeNode)dataNode.getChildAt(i);
            TreeTableNode tChild = createChildNode(aChild);
            childrenList.add(tChild);
            if (quickMap != null) {
                quickMap.put(aChild, tChild);
            }
        }
        return childrenList;
    }

    /**
     * Subclasses override this to wrap children in another node type.
     */
    protected TreeTableNode createChildNode(AttributeTreeNode treeNode) {
        return new DefaultTreeTableNode(this, treeNode);
    }

    /**
     * Called prior to removing children from the dataNode of this node.
     * Removes the corresponding children from the childList of this node.
     * 
     * @param remNodes AttributeTreeNodes
     */
    public void removeChildren(Object[] remNodes) {
        // A data node with no wrapper gives a null lookup, and removing null from the list removes
        // nothing. List removal uses equals, so the first wrapper with an equal user object goes.
        List children = getChildren();
        for (int i = 0; i < remNodes.length; i++) {
            AttributeTreeNode aChild = (AttributeTreeNode)remNodes[i];
            TreeTableNode tChild = getChildTreeTableNode(aChild);
            children.remove(tChild);
            if (quickMap != null) {
                quickMap.remove(aChild);
            }
        }
    }

    /**
     * Called prior to adding children to the dataNode of this node.
     * Adds the children that are not yet present to the childList of this node.
     * 
     * @param newNodes AttributeTreeNodes
     */
    public void insertChildren(Object[] newNodes) {

        int childCount = dataNode.getChildCount();
        List children = getChildren();

        // The map is created once the data node has more than 100 children, and is filled from the
        // wrappers already in the list.
        if (quickMap == null) {
            if (childCount > 100) {
                quickMap = new IdentityHashMap();
                for (int i = 0; i < children.size(); i++) {
                    TreeTableNode tChild = (TreeTableNode)children.get(i);
                    quickMap.put(tChild.getDataNode(), tChild);
                }
            }
        }
        // New wrappers are appended at the end, not at the data node's index. Duplicates are found
        // by data node identity with the map and by user object equality without it. The new
        // wrapper is dropped when it duplicates an existing one.
        for (int i = 0; i < newNodes.length; i++) {
            AttributeTreeNode aChild = (AttributeTreeNode)newNodes[i];
            TreeTableNode tChild = createChildNode(aChild);
            if (((quickMap != null) && (!(quickMap.containsKey(aChild)))) || ((quickMap == null) && (!(children.contains(tChild))))) {
                children.add(tChild);
                if (quickMap != null) {
                    quickMap.put(aChild, tChild);
                }
            }
        }
    }

    public void setSafeMode(boolean safe) {
        dataNode.setSafeMode(safe);
    }

    public int size() {
        return dataNode.size();
    }

    public void clear() {
        dataNode.clear();
    }

    public Object getAt(int index) {
        return dataNode.getAt(index);
    }

    public void append(Object obj) {
        dataNode.append(obj);
    }

    public void setAt(int index, Object obj) {
        dataNode.setAt(index, obj);
    }

    public boolean addAll(ObjList other) {
        return dataNode.addAll(other);
    }

    public Object removeAt(int index) {
        return dataNode.removeAt(index);
    }

    /**
     * Is this node visible
     * 
     * @return true if we have a row the view
     */
    public boolean getVisible() {
        return getRowIndex() >= 0;
    }

    /**
     * Set the visibility of this node. If not visible, make
     * the rowIndex -1.
     */
    public void setVisible(boolean visible) {
        // A node becomes visible by being given a row, so passing true changes nothing here.
        if (!visible) {
            setRowIndex(-1);
        }
    }

    /**
     * Is this node expanded.
     * 
     * @return true if the node is expanded
     */
    public boolean getExpanded() {
        return expanded;
    }

    public boolean getEverBeenExpanded() {
        return everBeenExpanded;
    }

    /**
     * everBeenExpanded is never reset by collapsing.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            everBeenExpanded = true;
        }
    }

    /**
     * Afterwards any method that reads the data node fails; the child list is kept.
     */
    public void dispose() {
        parent = null;
        dataNode = null;
    }

    /**
     * getRowIdentifier returns what describes this row uniquely, which is
     * the tree path of the node.
     * 
     * @return Object describing the row uniquely
     */
    public Object getRowIdentifier() {
        // The path comes from the data node, so it changes when that node moves to a new parent.
        return getTreePath();
    }

    /**
     * Returns the user object of the underlying data node.
     * 
     * @return the user object
     */
    public Object getUserObject() {
        return dataNode.getUserObject();
    }

    public TreePath getTreePath() {
        return dataNode.getTreePath();
    }

    /**
     * Ignored; the row identifier is always the tree path.
     * 
     * @param rowIdentifier
     */
    public void setRowIdentifier(Object rowIdentifier) {
    }


    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    //
    // TreeNode interface
    //

    public TreeTableNode getChildAt(int childIndex) {
        List children = getChildren();
        return (TreeTableNode)children.get(childIndex);
    }

    public int getChildCount() {
        return getChildren().size();
    }

    public TreeTableNode getParent() {
        return parent;
    }

    /**
     * Compares by identity, unlike equals, and returns -1 when the node is not a child.
     */
    public int getIndex(TreeTableNode node) {
        int index = -1;
        List children = getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == node) {
                index = i;
                break;
            }
        }
        return index;
    }

    public boolean getAllowsChildren() {
        return dataNode.getAllowsChildren();
    }

    /**
     * Leaf status comes from the data node, even when the wrapper child list has not been built.
     */
    public boolean isLeaf() {
        return dataNode.isLeaf();
    }

    //
    // Accessing the wrapped object
    //
    public AttributeTreeNode getDataNode() {
        return dataNode;
    }

    public String toString(Object columnMapper) {
        return toString();
    }

    public String toString() {
        return dataNode.toString();
    }

    public String generateDebugLine(int indentCount) {
        StringBuffer sb = new StringBuffer(100);
        for (int i = 0; i < indentCount; i++) {
            sb.append("    ");
        }
        String className = this.getClass().getName();
        int dot = className.lastIndexOf('.');
        if (dot >= 0) {
            className = className.substring(dot + 1);
        }
        sb.append(className + " ( " + getUserObject() + " )\n");
        for (int i = 0; i < getChildCount(); i++) {
            TreeTableNode child = getChildAt(i);
            // Children are listed only when this node has a row, though getChildCount builds the
            // child list either way.
            if (rowIndex >= 0) {
                sb.append(child.generateDebugLine(indentCount + 1));
            }
        }
        return sb.toString();
    }

    public String getNodeName() {
        return getName();
    }

    public String getName() {
        return ((getUserObject() == null) ? "NULL" : getUserObject().toString());
    }

    /**
     * A root node that is not visible but is expanded is a hidden expanded root.
     * 
     * @return true if this is a hidden expanded root node
     */
    public boolean hiddenExpandedRoot() {
        // True for an expanded root that has no row.
        return !getVisible() && getParent() == null && getExpanded();
    }
}
