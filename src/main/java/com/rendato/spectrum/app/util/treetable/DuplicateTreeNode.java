package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node used to build a duplicate tree. Its user object is the
 * TreePath of the real node it mirrors, as that is how it is stored in the tree.
 */
public class DuplicateTreeNode extends DefaultMutableAttributeTreeNode{
	// This guy holds the child nodes
	private List childList = new ArrayList();
	private AttributeTreeNode realNode = null;
	private boolean isMatch = false;

	/**
	 * The user object is the real node's tree path. getUserObject reads it afresh each time, so it
	 * follows moves of the real node.
	 */
	public DuplicateTreeNode(AttributeTreeNode source)
	{
		realNode = source;
		userObject = realNode.getTreePath();
	}

	public boolean isMatch()
	{
		return isMatch;
	}

	public boolean isMatch(boolean value)
	{
		isMatch = value;
		return isMatch;
	}

	public Object getUserObject()
	{
		return realNode.getTreePath();
	}

	//
	// Intercept a couple of methods and pass them to the real node
	//
	public AttributeColumnMap getAttrColumnMap()
	{
		return realNode.getAttrColumnMap();
	}

	/**
	 * Only the values and the column map come from the real node; the other value methods use this
	 * node's own list.
	 */
	public Object getAt(int index)
	{
		return realNode.getAt(index);
	}


	//
	// Basic tree behavior implemented here
	//
	public TreeNode getChildAt(int index)
	{
		// Children live in childList, not in the inherited child vector. An index out of range
		// gives null instead of an exception.
		if ((index < getChildCount()) && index >= 0)
			return (TreeNode) childList.get(index);
		else
			return null;
	}

	public int getChildCount()
	{
		return childList.size();
	}

	public int getIndex(TreeNode node)
	{
		return childList.indexOf(node);
	}

	public Enumeration children()
	{
		return new myEnum(childList.iterator());
	}

	public void insert(MutableTreeNode child, int index)
	{
		// contains compares user objects, so a second node mirroring the same real path is not
		// added. It is still given this node as its parent.
		if (!childList.contains(child))
			childList.add(index, child);
		child.setParent(this);
	}

	public void remove(int index)
	{
		childList.remove(index);
	}

	public void remove(MutableTreeNode node)
	{
		childList.remove(node);
	}

	/**
	 * Wraps the live list iterator, so changing childList during an enumeration can make the next
	 * call throw ConcurrentModificationException.
	 */
	private static class myEnum implements Enumeration
	{
		Iterator it = null;

		public myEnum(Iterator it)
		{
			this.it = it;
		}

		public boolean hasMoreElements()
		{
			return it.hasNext();
		}

		public Object nextElement()
		{
			return it.next();
		}
	}
}
