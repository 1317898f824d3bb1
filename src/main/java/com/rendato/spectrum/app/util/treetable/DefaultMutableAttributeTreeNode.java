package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.ObjList;
import com.rendato.util.ObjectList;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree node that carries a list of attribute values besides its user object, and caches both its
 * tree path and its index in the parent. All children must be DefaultMutableAttributeTreeNodes,
 * because insert, remove and getIndex cast them.
 */
public class DefaultMutableAttributeTreeNode extends DefaultMutableTreeNode implements AttributeTreeNode {

    /**
     * This list contains the attribute values for this object.
     */
    private ObjList valueList = new ObjectList();

    /**
     * Cached path for this object, so it is not rebuilt from the parent
     * path every time.
     */
    private TreePath uniqueId;
    protected AttributeColumnMap attrColumnMap = null;

    /**
     * Is this node currently visible.
     */
    private boolean currentlyVisible;
    /**
     * Index of this node in the parent's children list, or -1 if unknown.
     */
    private int parentIndex = -1;

    public DefaultMutableAttributeTreeNode() {
        this(null, null);
    }

    public DefaultMutableAttributeTreeNode(Object userObject, AttributeColumnMap attrColMap) {
        this(userObject, attrColMap, true);
    }

    public DefaultMutableAttributeTreeNode(Object userObject, AttributeColumnMap attrColMap, boolean allowsChildren) {
        super(userObject, allowsChildren);
        attrColumnMap = attrColMap;
    }

    /**
     * Each child is cloned and inserted at the same index, so the copy's cached parent indices
     * match the source. The value list is the same object in both nodes, so values set on one show
     * in the other.
     */
    protected DefaultMutableAttributeTreeNode(DefaultMutableAttributeTreeNode node) {
        super(node.getUserObject(), node.getAllowsChildren());

        // the value list is shared, not copied
        valueList = node.valueList;
        attrColumnMap = node.attrColumnMap;

        for (int i = 0; i < node.getChildCount(); i++) {
            AttributeTreeNode clone = (AttributeTreeNode)((AttributeTreeNode)node.getChildAt(i)).clone();
            insert(clone, i);
        }
    }

    /**
     * Every child at or after childIndex moves up by one before the new child takes childIndex.
     * Inserting at 1 among three children turns old indices 1 and 2 into 2 and 3. A child that has
     * a parent is removed from it first, while its cached index still points there.
     */
    public void insert(MutableTreeNode newChild, int childIndex) {
        newChild.removeFromParent();
        // Set the parent index for all the children after this one
        for (int i = childIndex; i < getChildCount(); i++) {
            ((DefaultMutableAttributeTreeNode)getChildAt(i)).setParentIndex(i + 1);
        }
        ((DefaultMutableAttributeTreeNode)newChild).setParentIndex(childIndex);
        super.insert(newChild, childIndex);
    }

    /**
     * The count is read before super.remove, so later siblings shift down against the old list.
     * Removing index 1 of four children turns indices 2 and 3 into 1 and 2.
     */
    public void remove(int childIndex) {
        MutableTreeNode child = (MutableTreeNode)getChildAt(childIndex);
        ((DefaultMutableAttributeTreeNode)child).setParentIndex(-1);

        int count = getChildCount();

        for (int i = childIndex + 1; i < count; i++) {
            DefaultMutableAttributeTreeNode atn = (DefaultMutableAttributeTreeNode)getChildAt(i);
            atn.setParentIndex(atn.getParentIndex() - 1);
        }
        super.remove(childIndex);
    }

    public void removeFromParent() {
        super.removeFromParent();
        // The parent's remove(int) already resets the index; this also covers a node that had no
        // parent.
        parentIndex = -1;
    }

    /**
     * Uses the cached index and falls back to a linear search only when it is -1.
     */
    public int getIndex(TreeNode aChild) {
        int index = ((DefaultMutableAttributeTreeNode)aChild).getParentIndex();
        if (index < 0) {
            index = super.getIndex(aChild);
        }
        return index;
    }

    public int getParentIndex() {
        return parentIndex;
    }

    void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    /** 
     * Returns the tree path of this node. The path is computed once and
     * cached until the node is moved to another parent.
     */
    public TreePath getTreePath() {
        // Built from the parent's path on first call and kept until setParent clears it for the
        // whole subtree.
        if (uniqueId == null) {
            AttributeTreeNode pNode = (AttributeTreeNode)parent;
            if (pNode != null) {
                TreePath parentPath = pNode.getTreePath();
                uniqueId = parentPath.pathByAddingChild(this);
            } else {
                uniqueId = new TreePath(this);
            }
        }
        return uniqueId;
    }

    /**
     * Two nodes are equal if their user objects are equal. A node without a user object is equal
     * to itself alone.
     */
    public boolean equals(Object other) {
        boolean eq = false;
        if (other instanceof AttributeTreeNode) {
            eq = equals((AttributeTreeNode)other);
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
    public boolean equals(AttributeTreeNode node) {
        return (getUserObject() == null) ? (node == this) : getUserObject().equals(node.getUserObject());
    }

    /**
     * hashCode overriden so that the hashtables can see that two user objects are 
     * the same.
     */
    public int hashCode() {
        return (getUserObject() == null) ? super.hashCode() : getUserObject().hashCode();
    }

    /**
     * setParent overridden to be sure cached uniqueIDs are cleared.
     */
    public void setParent(MutableTreeNode newParent) {
        // Only a move to a different non-null parent clears the cache. Every descendant's path
        // embeds this node's path, so all of them are cleared, not just this node.
        if (newParent != null) {
            if (!newParent.equals(getParent())) {
                // Important that we clean any cached information
                uniqueId = null;
                // Make sure the tree path for this object and all of its children
                // are mucked. Everything has to be recalculated later.
                // Enumerations are cool because we don't have to worry
                // about recursion.
                Enumeration e = breadthFirstEnumeration();
                while (e.hasMoreElements()) {
                    DefaultMutableAttributeTreeNode n = (DefaultMutableAttributeTreeNode)e.nextElement();
                    n.uniqueId = null;
                }
            }
        }
        super.setParent(newParent);
    }


    public boolean isNodeAncestor(AttributeTreeNode anotherNode) {
        return super.isNodeAncestor(anotherNode);
    }

    public boolean isNodeDescendant(AttributeTreeNode anotherNode) {
        return isNodeAncestor(anotherNode);
    }

    public void setVisible(boolean visible) {
        currentlyVisible = visible;
    }

    public boolean getVisible() {
        return currentlyVisible;
    }

    /**
     * These methods work on the value list, which is shared with copies made by the copy
     * constructor.
     */
    public void setSafeMode(boolean safe) {
        valueList.setSafeMode(safe);
    }

    public int size() {
        return valueList.size();
    }

    public void clear() {
        valueList.clear();
    }

    public Object getAt(int index) {
        return valueList.getAt(index);
    }

    public void append(Object obj) {
        valueList.append(obj);
    }

    public void setAt(int index, Object obj) {
        valueList.setAt(index, obj);
    }

    public boolean addAll(ObjList other) {
        return valueList.addAll(other);
    }

    public Object removeAt(int index) {
        return valueList.removeAt(index);
    }

    public AttributeColumnMap getAttrColumnMap() {
        return attrColumnMap;
    }

    /**
     * Returns null when there is no column map or the attribute has no column.
     */
    public Object getValueByAttrID(int attrID) {
        AttributeColumnMap attrColumnMap = getAttrColumnMap();
        Object retObject = null;
        if (attrColumnMap != null) {
            int colIndex = attrColumnMap.getColumnIndex(attrID);
            if (colIndex != -1) {
                retObject = getAt(colIndex);
            }
        }
        return retObject;
    }

    /**
     * Does nothing when there is no column map or the attribute has no column.
     */
    public void setValueByAttrID(Object value, int attrID) {
        Object retObject = null;
        if (attrColumnMap != null) {
            int colIndex = attrColumnMap.getColumnIndex(attrID);
            if (colIndex != -1) {
                setAt(colIndex, value);
            }
        }
    }

    public String toString(Object columnMapper) {
        return toString();
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(100);

        String className = this.getClass().getName();
        buf.append(className);
        buf.append(" user object: ");
        buf.append(getUserObject());
        buf.append(", parent index: ");
        buf.append(parentIndex);
        buf.append("\n");

        buf.append(super.toString());

        return buf.toString();
    }


    /**
     * Indents four spaces per level and recurses into every child, giving one line per node.
     */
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
        sb.append(className);
        sb.append(" ( ");
        sb.append(getUserObject());
        sb.append(", ");
        sb.append(parentIndex);
        sb.append(" )\n");
        for (int i = 0; i < getChildCount(); i++) {
            sb.append(((AttributeTreeNode)getChildAt(i)).generateDebugLine(indentCount + 1));
        }
        return sb.toString();
    }

    public String getName() {
        return ((getUserObject() == null) ? "NULL" : getUserObject().toString());
    }

    /**
     * Releases this node: removes all children and detaches it from its parent.
     */
    public void dispose() {
        // removeAllChildren goes through remove(int), so each removed child's cached index becomes
        // -1.
        removeAllChildren();
        removeFromParent();
        parent = null;
    }

    /**
     * Count annotations are not enabled for this node type.
     */
    public boolean countAnnotationEnabled() {
        return false;
    }
}
