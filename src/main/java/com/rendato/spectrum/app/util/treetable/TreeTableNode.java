/*
 * Declares a tree table node that is also a row of values. It wraps a user object and an
 * AttributeTreeNode data node, and it knows its tree path, its parent and its children. It tracks
 * visibility and expansion, including whether the node has ever been expanded. Children are added
 * or removed by passing their user objects.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.util.ObjRowList;

import javax.swing.tree.TreePath;

public interface TreeTableNode extends ObjRowList {

	public Object getUserObject();

	public TreePath getTreePath();

	public boolean getVisible();

	public void setVisible(boolean visible);

	public boolean getExpanded();

    public boolean getEverBeenExpanded();
    
	public void setExpanded(boolean expanded);

	public TreeTableNode getChildAt(int index);

	public int getChildCount();

	public TreeTableNode getParent();

	public int getIndex(TreeTableNode node);

    public void removeChildren(Object[] userObjects);
    
	public void insertChildren(Object[] userObjects);

	public TreeTableNode getChildTreeTableNode(AttributeTreeNode attributeTreeNode);
    
	public boolean getAllowsChildren();

	public boolean isLeaf();

	public AttributeTreeNode getDataNode();

	public boolean hiddenExpandedRoot();

	public String getNodeName();

	public String getName();
    
    public String generateDebugLine(int indentLevel);
    
    public void dispose();
    
}
