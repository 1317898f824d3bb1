package com.rendato.spectrum.app.util.treetable;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This is a Specialized MappedTreeModel that handles building trees where there
 * is some overlap.
 */
public class DuplicateMappedTreeModel extends MappedTreeModel
{
	/**
	 * Create a DuplicateMappedTreeModel with a source to build from.
	 *
	 * @param source     A MappedTreeModel to be cloned
	 */
	public DuplicateMappedTreeModel(MappedTreeModel source)
	{
		// The root is set once it has been wrapped in a DuplicateTreeNode
		super(null);

		// The source root is wrapped, not reused, so the source tree is left as it is.
		DuplicateTreeNode newRoot = new DuplicateTreeNode((AttributeTreeNode) source.getRoot());
		setRoot(newRoot);
	}

	public void addPath(TreePath tpath)
	{
		Object[] path = tpath.getPath();
		DuplicateTreeNode node = null;
		// Starts at 1 so each element has a parent. The parent is the first node in this model for
		// the previous element's tree path, and an unknown parent throws. Only the node for the
		// last element keeps isMatch true; nodes added earlier in the loop are reset.
		for (int x = 1; x < path.length; x++)
		{
			if (node != null)
				node.isMatch(false);

			Object tmppath = ((AttributeTreeNode) path[x - 1]).getTreePath();
			TreePath[] pathForLast = getTreePaths(tmppath);
			if ((pathForLast == null) || (pathForLast.length <= 0))
			{
				throw new IllegalArgumentException("Attempting to add a node" +
					" with an unknown parent  node to a DuplicateMappedTreeModel.");
			}

			MutableTreeNode last = (MutableTreeNode) pathForLast[0].getLastPathComponent();
			node = new DuplicateTreeNode((AttributeTreeNode) path[x]);
			if (!addNode(node, last, 0))
				node = null;
		}
	}

	/**
	 * Routed through addNode, so only DuplicateTreeNodes are accepted and user objects that are
	 * already mapped are skipped without notice.
	 */
	public void insertNodeInto(MutableTreeNode newChild, MutableTreeNode parent,
		int index)
	{
		addNode(newChild, parent, index);
	}

	/**
	 * Inserts only when the child's user object is not yet mapped and the parent's is. Returns
	 * whether it inserted.
	 */
	private boolean addNode(MutableTreeNode newChild, MutableTreeNode parent, int index)
	{
		boolean rv = false;

		if ((newChild instanceof DuplicateTreeNode) && (parent instanceof DuplicateTreeNode))
		{
			DuplicateTreeNode newNode = (DuplicateTreeNode) newChild;
			DuplicateTreeNode parentNode = (DuplicateTreeNode) parent;
			if (!treePathIDMap.containsKey(newNode.getUserObject()))
			{
				if (treePathIDMap.containsKey(parentNode.getUserObject()))
				{
					super.insertNodeInto(newChild, parent, index);
					rv = true;
				}
			}

			newNode.isMatch(true);
		}
		else
			throw new IllegalArgumentException("Adding node of class " + newChild.getClass()
				+ " to parent of class " + parent.getClass() + " in DuplicateMappedTreeModel. "
				+ "Only DuplicateTreeNode allowed");

		return rv;
	}
}
