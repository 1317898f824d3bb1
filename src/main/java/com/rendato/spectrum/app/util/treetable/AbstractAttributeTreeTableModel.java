package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.table.AbstractAttributeTableModel;
import com.rendato.util.ObjRowList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Table model whose rows are the visible nodes of a MappedTreeModel, kept in depth-first order.
 * Row identifiers are TreePaths, and each row object is the TreeTableNode that mirrors a data
 * node.
 */
public abstract class AbstractAttributeTreeTableModel extends AbstractAttributeTableModel implements AttributeTreeTableModel {

    // =========================================================================================================================
    // Instance Variables
    // =========================================================================================================================

    private boolean      lockedForUpdate = false;
    protected MappedTreeModel treeModel;
    private   List       addRemoveRowList = new ArrayList();
    private   List       removeIDList     = new ArrayList();
    private   boolean    rootVisible      = true;
    private   TreeModelListener myListener;
    private   TreeTableNode rootTreeTableNode;

	// ======================================================================
	// Constructor
	// ======================================================================
	public AbstractAttributeTreeTableModel(MappedTreeModel treeMdl, AttributeColumnMap attrColumnMap) {
	    // Both shorter constructors pass delayListenerSetup = true, so callers of them must call
	    // setupListener themselves or the table will not follow tree changes.
	    this(treeMdl, new ArrayList(), attrColumnMap);
    }
    public AbstractAttributeTreeTableModel(MappedTreeModel treeMdl, List attrIDList, AttributeColumnMap attrColumnMap) {
        this(treeMdl, attrIDList, attrColumnMap, 50, true);
    }
    public AbstractAttributeTreeTableModel(MappedTreeModel treeMdl,
                                           List attrIDList, 
                                           AttributeColumnMap attrColumnMap,
                                           int initialRowCapacity,
                                           boolean delayListenerSetup) {
		super(attrIDList, attrColumnMap, initialRowCapacity);
		treeModel = treeMdl;

		// Rows are built before any listener is attached, so the initial fill cannot interleave
		// with tree events.
		initializeTableFromTree();

		if (!delayListenerSetup) {
		    setupListener();
        }
    }

	/**
	 * Registers the listener once per call; calling it twice attaches two listeners and every
	 * event is handled twice.
	 */
	public void setupListener() {
	    if (treeModel != null) {

		    // Create treeModelListener and setup
		    myListener = new TreeModelListener() {

			    public void treeNodesChanged(TreeModelEvent event)        { 
                    if (!lockedForUpdate) {
                        handleTreeNodesChanged(event); 
                    }
                }
			    public void treeNodesInserted(TreeModelEvent event)       { 
                    handleTreeNodesInserted(event); 
                }
			    public void treeNodesRemoved(TreeModelEvent event)        { 
                    handleTreeNodesRemoved(event); 
                }
			    public void treeStructureChanged(TreeModelEvent event)    { 
                    handleTreeStructureChanged(event); 
                }
		    };

		    treeModel.addTreeModelListener(myListener);
	    }
	}

    /**
     * Detach from the tree model first so no tree events reach this model while its rows are being
     * disposed.
     */
    public void dispose() {
        treeModel.removeTreeModelListener(myListener);
        treeModel = null;

        // The row identifiers for the "rows" are TreePaths. Yet, for some Models
        // each path is not a subPath to the others- so, walking through the tree will
        // not visit all "rows" - so dispose each one individually:

        for (int i=0; i<getRowCount(); i++) {
            // Every row is a TreeTableNode; each one is disposed here, including those that a walk
            // from the root would not reach.
            TreeTableNode remNode = (TreeTableNode)getRowAt(i);
            remNode.dispose();
        }

        super.dispose();
    }

    public MappedTreeModel getMappedTreeModel() {
        return treeModel;
    }

	// =========================================================================================================================
	// Private Methods
	// =========================================================================================================================

	// Returns the nodes below the passed in treePath, with recursive traversal of the
	// expanded children only.  The includeNode flag controls whether the node of the passed in
	// path is added as well or just its children.
	protected List getAddRowList(TreePath tp, boolean includeNode, List returnList) {
	    // The caller's list is cleared and reused as the result, so its previous contents are
	    // lost.
	    returnList.clear();
	    return appendExpandedAndVisibleList(tp, includeNode, returnList);
    }
	/**
	 * Produces nodes in the same depth-first order as table rows: each child comes right before
	 * its own expanded descendants. Recursion passes includeNode = false because the child was
	 * already added just before the recursive call.
	 */
	private List appendExpandedAndVisibleList(TreePath tp, boolean includeNode, List returnList) {
	    // Get this node and add it to return list (optionaly)
	    TreeTableNode parent = getTreeTableNodeForPath(tp);

	    if (includeNode) {
	        returnList.add(parent);
        }

	    // Recursively walk the child branches if expanded
	    if (isExpanded(tp)) {

	        int childCount = getChildCount(parent);
	        for (int i=0; i<childCount; i++) {
	            TreeTableNode child = (TreeTableNode)getChild(parent, i);
	            returnList.add(child);
	            TreePath path = child.getTreePath();

	            // Given the children's treePaths, walk the branches to obtain all of the row paths visible
	            returnList = appendExpandedAndVisibleList(path, false, returnList);
            }
        }

	    return returnList;
    }

	// Returns the row identifiers of the rows that follow the passed in treePath as its descendants.
	// The includeNode flag controls whether the row of the passed in path is included as well.
	// If removeRowList is given, the matching TreeTableNodes are collected into it.
	protected List getRemoveRowList(TreePath tp, boolean includeNode, List remIDList, List removeRowList) {
	    if (removeRowList != null) {
	        removeRowList.clear();
	    }
	    remIDList.clear();

	    return appendRemoveRowList(tp, includeNode, remIDList, removeRowList);
    }
	/**
	 * Appends to both lists without clearing them, so several subtrees can be collected into one
	 * removal batch.
	 */
	private List appendRemoveRowList(TreePath tp, boolean includeNode, List returnIDList, List removeRowList) {

	    // Terms:
	    // returnIDList:  a List containing the rowIdentifiers = TreePaths of the removed "rows"
	    // removeRowList: a List containing the removed TreeTableNodes
	    //

	    // Obtain the start rowIndex
	    int parentRow = getRowForPath(tp);
	    TreeTableNode parentRowNode = getTreeTableNodeForPath(tp);

	    if (parentRowNode != null) {

	        AttributeTreeNode parentNode = parentRowNode.getDataNode();

	        if (includeNode) {
	            returnIDList.add(parentRowNode.getRowIdentifier());
	            if (removeRowList != null) {
                    removeRowList.add(parentRowNode);
                }  
            }

            // Start the search at the next row from the passed in row (tp):
	        for (int i=parentRow+1; i<getRowCount(); i++) {
	            DefaultTreeTableNode rowNode = (DefaultTreeTableNode)getRowAt(i);
	            AttributeTreeNode node     = rowNode.getDataNode();

	            if (!node.isNodeDescendant(parentNode)) {
	                // Descendants are before siblings, so first non-descendant will end search:
	                break;
	            }
	            returnIDList.add(rowNode.getRowIdentifier());
	            if (removeRowList != null) {
                    removeRowList.add(rowNode);
                }
            }
        }

	    return returnIDList;
    }
	/**
	 * Rebuilds all rows from the tree: the root mirror is kept only while it still wraps the
	 * current tree root. Otherwise it is disposed and the subclass creates a new one.
	 */
	private void initializeTableFromTree() {
	    synchronized (addRemoveRowList) {
            addRemoveRowList.clear();

            // Test to make sure rootTreeTableNode is still valid = root on the tree:
            AttributeTreeNode root = (AttributeTreeNode) treeModel.getRoot();

            if ((rootTreeTableNode != null) && (rootTreeTableNode.getDataNode() != root)) {
                rootTreeTableNode.dispose();
                rootTreeTableNode = null;
            }

            // Call the createRootTreeTableNode because the specific model owns these:
            if (rootTreeTableNode == null) {
                rootTreeTableNode = createRootTreeTableNode(root);
            }
            if (rootTreeTableNode != null) {
                TreePath rootPath = rootTreeTableNode.getTreePath();
                // The root is always treated as expanded, so its children become rows even when
                // the root itself is hidden.
                rootTreeTableNode.setExpanded(true);
                if (rootVisible) {
                    addRemoveRowList.add(rootTreeTableNode);
                }
                initStateAndAddVisibleChildren(addRemoveRowList, rootPath, true);
            }

            // The old rows are dropped and the full list is added in one call at index 0.
            rowMap.clear();
            rowList.clear();

            // Setup the model:
            addRowsAtIndexAndFire(addRemoveRowList, 0);
        }
    }

	// Walks the TreeTableNodes depth-first and adds the children of visible, expanded
	// parents to the list of rows.
	private void initStateAndAddVisibleChildren(List addList, TreePath path, boolean parVisAndExp) {
	    // Visits the whole mirror tree, but adds a child only when every ancestor down to it is
	    // expanded. The flag turns false at the first collapsed node and stays false below it.
	    TreeTableNode parent = getTreeTableNodeForPath(path);

	    int childCount = getChildCount(parent);
	    for (int i=0; i<childCount; i++) {
	        TreeTableNode child = (TreeTableNode)getChild(parent, i);
	        TreePath childPath = child.getTreePath();

	        if (parVisAndExp) {
	            addRemoveRowList.add(child);
            }

            // Recursion for Depth/expansion of nodes first:
	        boolean childVisAndExp = parVisAndExp & child.getExpanded();
	        initStateAndAddVisibleChildren(addList, childPath, childVisAndExp);
        }
    }
	protected void delayedFireTableDataChanged() {
		// Posted to the event queue, so listeners see the data-changed event only after the
		// current event handling returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableDataChanged();
			}
		});
	}

    public String toString() {
		StringBuffer sb = new StringBuffer(1000);
		sb.append("======================================================"); sb.append("\n");
		sb.append("== Class: " + getClass().getName() + "\n" );
		sb.append("== with "  + getRowCount() + " rows\n" );
		sb.append("======================================================"); sb.append("\n");
		for (int i=0; i<rowList.size(); i++) {
			sb.append("  ROW: " + i + " " + ((TreeTableNode)rowList.get(i)).getName() + " with row index: " + ((TreeTableNode)rowList.get(i)).getRowIndex() + "\n");
		}
		sb.append("======================================================"); sb.append("\n");
		sb.append(getRootTreeTableNode().generateDebugLine(0));
		sb.append("======================================================"); sb.append("\n");
		return sb.toString();
	}

	// ======================================================================
	// AttributeTreeTableModel Methods:
	// ======================================================================
	protected abstract TreeTableNode createRootTreeTableNode(AttributeTreeNode rootNode);
	public TreeTableNode getRootTreeTableNode() {
        return rootTreeTableNode;
    }
    public Object getValueAt(TreeTableNode node, int columnIndex) {
        return node.getAt(columnIndex);
    }
    public void setValueAt(Object aValue, TreeTableNode node, int columnIndex) {
        node.setAt(columnIndex, aValue);
    }
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The tree column always reports editable, whatever the superclass decides for it.
        if (getColumnClass(columnIndex) == TreeTableModel.class) {
            return true;
        }
        return super.isCellEditable(rowIndex, columnIndex);
    }
    public boolean isCellEditable(TreeTableNode node, int columnIndex) {
        int rowIndex = getRowIndex(node);
        // A node with no row (-1) is never editable.
        return rowIndex != -1 ? isCellEditable(rowIndex, columnIndex) : false;

    }
    public int getRowIndex(TreeTableNode node) {
        return node.getRowIndex();
    }
    public TreeTableNode getNodeForRowIndex(int rowIndex) {
        return (TreeTableNode)getRowAt(rowIndex);
    }
    public boolean isRootVisible() {
        return rootVisible;
    }
    /**
     * Adds or removes only the root's own row at index 0; rows of its children stay where they
     * are.
     */
    public void setRootVisible(boolean rootVisible) {
        if (this.rootVisible != rootVisible) {

            synchronized (addRemoveRowList) {
                TreeTableNode node = getRootTreeTableNode();
                addRemoveRowList.clear();

                if (rootVisible) {
                    // Add the root
                    addRemoveRowList.add(node);
                    addRowsAtIndexAndFire(addRemoveRowList, 0);
                    setVisibilityOfNodes(null, addRemoveRowList, true);
                }
                else {
                    // Remove the root
                    removeIDList.clear();
                    removeIDList.add(node.getRowIdentifier());
                    removeRowsAndFire(removeIDList);
                    addRemoveRowList.add(node);
                    setVisibilityOfNodes(null, addRemoveRowList, false);
                }
            }
        }

        this.rootVisible = rootVisible;
    }
    /**
     * Returns null when path is null or not expanded. It returns an empty enumeration when no
     * child below is expanded. The path itself is never included, and only children that currently
     * have a row are reported.
     */
    public Enumeration getExpandedDescendants(TreePath path) {
        // This does not do what the swing doc says:
        //
        //   Returns an Enumeration of the descendants of the path, parent, that are currently expanded. If parent is not currently expanded, this will return null. If you expand/collapse nodes while iterating over the returned Enumeration this may not return all of the expanded paths, or may return paths that are no longer expanded.
        //
        // The problem with this is that- the path may not be visible/expanded all of the way to the root!
        // So, we just return the visible piece visible from the passed in path down:

        if (path != null && isExpanded(path)) {
            Vector elements = appendExpandedChildren(null, path);
            return (elements == null) ? DefaultMutableTreeNode.EMPTY_ENUMERATION : elements.elements();
        }
        return null;
    }
    private Vector appendExpandedChildren(Vector elements, TreePath path) {
        TreeTableNode parent = getTreeTableNodeForPath(path);

        int childCount = getChildCount(parent);
        for (int i=0; i<childCount; i++) {
            TreeTableNode child = (TreeTableNode)getChild(parent, i);
            TreePath childPath = child.getTreePath();

            if (isVisible(childPath) && isExpanded(childPath)) {
                if (elements == null) {
                    elements = new Vector();
                }
                elements.addElement(childPath);

                elements = appendExpandedChildren(elements, childPath);
            }
        }
        return elements;
    }
    public boolean hasBeenExpanded(TreePath path) {
        boolean hbExpanded = false;
        if (path != null) {
            TreeTableNode ttn = getTreeTableNodeForPath(path);
            if (ttn != null) {
                hbExpanded = ttn.getEverBeenExpanded();
            }
        }
        return hbExpanded;
    }
    public boolean isExpanded(TreePath path) {
        boolean expanded = false;
        if (path != null) {
            TreeTableNode ttn = getTreeTableNodeForPath(path);
            if (ttn != null) {
                expanded = ttn.getExpanded();
            }
        }
        return expanded;
    }
    public boolean isExpanded(int row) {
        return isExpanded(getPathForRow(row));
    }
    public boolean isCollapsed(TreePath path) {
        return !isExpanded(path);
    }
    public boolean isCollapsed(int row) {
        return isCollapsed(getPathForRow(row));
    }
    /**
     * Returns the row of path followed by the rows of its direct children, or null if nothing was
     * expanded. For example, a node at row 4 with two leaf children gives {4, 5, 6}. makeVisible
     * expands each ancestor first, recursively up to the root.
     */
    public int [] expandPath(TreePath path) {
        int [] rows = null;
        if (path != null) {
            if (!isVisible(path)) {
                makeVisible(path);
            }
            TreeTableNode ttn = getTreeTableNodeForPath(path);
            if (ttn != null && !isLeaf(ttn)  && !ttn.getExpanded()) {
                // set flag and fire notification
                ttn.setExpanded(true);
                // Rows are inserted before listeners are told, so listeners already see the
                // expanded rows.
                handleTreeExpanded(path);
                fireTreeExpanded(path);

                int count = ttn.getChildCount();
                rows = new int[count+1];
                int index = 0;
                rows[index]= getRowForPath(path);
                index++;
                for (int i=0; i<count; i++) {
                    TreeTableNode child = ttn.getChildAt(i);
                    rows[index]= getRowForPath(child.getTreePath());
                    index++;
                }
            }

        }
        return rows;
    }
    public void expandRow(int row) {
        expandPath(getPathForRow(row));
    }
    /**
     * The expanded flag is always cleared, but rows are removed and listeners notified only when
     * path has a row.
     */
    public void collapsePath(TreePath path) {
        if (path != null) {
            TreeTableNode ttn = getTreeTableNodeForPath(path);
            if (ttn != null && !isLeaf(ttn) && ttn.getExpanded()) {
                // set flag and fire notification
                ttn.setExpanded(false);
                if (isVisible(path)) {
                    handleTreeCollapsed(path);
                    fireTreeCollapsed(path);
                }

            }
        }
    }
    public void collapseRow(int row) {
        collapsePath(getPathForRow(row));
    }
    public TreePath getPathForRow(int row) {
        TreePath foundPath = null;
        ObjRowList objRowList = getRowAt(row);

        if (objRowList != null) {
            foundPath = (TreePath)objRowList.getRowIdentifier();
        }
        return foundPath;
    }
    /**
     * Returns -1 when path is not a row of the table.
     */
    public int getRowForPath(TreePath path) {
        int row = -1;
        ObjRowList foundRow = (ObjRowList)rowMap.get(path);

        if (foundRow != null) {
            row = foundRow.getRowIndex();
        }
        return row;
    }
    public void makeVisible(TreePath path) {
        if (path != null) {
            TreePath parentPath = path.getParentPath();
            if (parentPath != null) {
                expandPath(parentPath);
            }
        }
    }
    private boolean isRoot(TreePath path) {
        return (path != null && ((AttributeTreeNode)treeModel.getRoot()).getTreePath().equals(path));
    }
    /**
     * Visible here means the path currently has a row in the table.
     */
    public boolean isVisible(TreePath path) {
        boolean visible = false;
        if (path != null) {
            TreeTableNode ttn = (TreeTableNode)getRowAt(getRowById(path));
            if (ttn != null) {
                visible = true;
            }
        }
        return visible;
    }
    /**
     * Tries the row map first, which holds only visible nodes. Otherwise it walks the mirror from
     * the root TreeTableNode, matching path components from index 1, so path component 0 is taken
     * to be the root. The result is null as soon as a step has no matching child.
     */
    public TreeTableNode getTreeTableNodeForPath(TreePath path) {
        // this assumes the path starts from the root of the tree...
        TreeTableNode ttn = (TreeTableNode)getRowAt(getRowById(path));
        if (ttn == null) {
            TreeTableNode parent = getRootTreeTableNode();
            if (path.getPathCount() == 1) {
                ttn = parent;
            }
            else {
                int i = 1;
                while (parent != null && i < path.getPathCount()) {
                    AttributeTreeNode atn = (AttributeTreeNode)path.getPathComponent(i);
                    ttn = parent.getChildTreeTableNode(atn);
                    parent = ttn;
                    i++;
                }
            }
        }
        return ttn;
    }
    public Object getValueByAttrID(TreeTableNode node, int attrID) {
        Object value = null;
        int columnIndex = attrColumnMap.getColumnIndex(attrID);
        if (columnIndex >= 0) {
            value = getValueAt(node, columnIndex);
        }
        return value;
    }
    public void setValueByAttrID(Object newValue, TreeTableNode node, int attrID) {
        int columnIndex = attrColumnMap.getColumnIndex(attrID);
        if (columnIndex >= 0) {
            setValueAt(newValue, node, columnIndex);
        }
    }

    // ======================================================================
    // TreeModel Methods:
    // ======================================================================
    public Object getRoot() {
        return getRootTreeTableNode();
    }
    public Object getChild(Object parent, int index) {
        return ((TreeTableNode)parent).getChildAt(index);
    }
    public int getChildCount(Object parent) {
        return ((TreeTableNode)parent).getChildCount();
    }
    /**
     * TreeTableNodes are unwrapped so the underlying model decides leaf status on its own data
     * node.
     */
    public boolean isLeaf(Object node) {
        Object testNode = node;
        if (node instanceof TreeTableNode) {
            testNode = ((TreeTableNode)node).getDataNode();
        }
        return treeModel.isLeaf(testNode);
    }
    public void valueForPathChanged(TreePath path, Object newValue) {
        treeModel.valueForPathChanged(path, newValue);
    }
    public int getIndexOfChild(Object parent, Object child) {
        TreeTableNode node = (TreeTableNode)parent;
        return node.getIndex((TreeTableNode)child);
    }
    /**
     * Listeners are attached to the underlying tree model, so they receive events about data
     * nodes, not TreeTableNodes.
     */
    public void addTreeModelListener(TreeModelListener l) {
        treeModel.addTreeModelListener(l);
    }
    public void removeTreeModelListener(TreeModelListener l) {
        treeModel.removeTreeModelListener(l);
    }

    // ======================================================================
    // TreeExpansionListener Methods:
    // ======================================================================
    public void addTreeExpansionListener(TreeExpansionListener l) {
        listenerList.add(TreeExpansionListener.class, l);
    }
    public void removeTreeExpansionListener(TreeExpansionListener l) {
        listenerList.remove(TreeExpansionListener.class, l);
    }
    public TreeExpansionListener [] getTreeExpansionListeners() {
        return listenerList.getListeners(
            TreeExpansionListener.class);
    }
    /**
     * One event is created lazily and shared by all listeners; with no listeners none is created.
     */
    public void fireTreeExpanded(TreePath path) {
        // Guaranteed to return non-null.
        TreeExpansionListener[] listeners = getTreeExpansionListeners();
        TreeExpansionEvent e = null;

        for (int i=0; i<listeners.length; i++) {
            if (e == null) {
                e = new TreeExpansionEvent(this, path);
            }
            listeners[i].treeExpanded(e);
        }
    }
    public void fireTreeCollapsed(TreePath path) {
        // Guaranteed to return non-null.
        TreeExpansionListener[] listeners = getTreeExpansionListeners();
        TreeExpansionEvent e = null;

        for (int i=0; i<listeners.length; i++) {
            if (e == null) {
                e = new TreeExpansionEvent(this, path);
            }
            listeners[i].treeCollapsed(e);
        }
    }

    // ======================================================================
    // TreeExpansion listener handlers
    // ======================================================================
    protected void handleTreeExpanded(TreePath path) {
        // We must verify that the path is visible before we do anything.  That is,
        // even though expandPath should never have been called with an invisible path,
        // we cannot assume that it will not be called.  Therefore, if we happen to get
        // here with an invisible path that is expanded, we do nothing, as the expanding
        // of an invisible path should not affect the display at all.

        lockedForUpdate = true;

        if (isVisible(path)) {

            synchronized (addRemoveRowList) {
                // includeNode is false because the expanded node already has its row; new rows go
                // directly below it.
                List addList = getAddRowList(path, false, addRemoveRowList);

                if (addList.size() > 0) {
                    int parentRow = getRowForPath(path);

                    // Setup list and install the rows:
                    setVisibilityOfNodes(path, addList, true);
                    addRowsAtIndexAndFire(addList, parentRow+1);
                }
            }
        }
        lockedForUpdate = false;
    }
    protected void handleTreeCollapsed(TreePath path) {
        lockedForUpdate = true;

        // We must verify that the path is visible before we do anything.  That is,
        // even though expandPath should never have been called with an invisible path,
        // we cannot assume that it will not be called.  Therefore, if we happen to get
        // here with an invisible path that is collapsed, we do nothing, as the collapsing
        // of an invisible path should not affect the display at all.

        if (isVisible(path)) {

            synchronized (addRemoveRowList) {

                // The same list fills removeIDList, so checking removeIDList is checking the
                // result. Rows are removed before the nodes' visibility is passed to the tree
                // model.
                List remIDList = getRemoveRowList(path, false, removeIDList, addRemoveRowList);
                if (removeIDList.size() > 0) {
                    removeRowsAndFire(remIDList);
                    setVisibilityOfNodes(path, addRemoveRowList, false);
                }
            }

        }
        lockedForUpdate = false;
    }
    public void handleTreeNodesChanged(TreeModelEvent event) {

        // This is the handler for a setValue call:
        TreePath tp = event.getTreePath();

        // A hidden root has no row but is still handled, since its children may be rows.
        if (isVisible(tp) || (!isRootVisible() && isRoot(tp))) {

            Object[] children = event.getChildren();

            if (children != null) {
                for (int i=0; i<children.length; i++) {
                    AttributeTreeNode node = (AttributeTreeNode)children[i];

                    // Get paths for possibly multiple parents within the tree.  Notify each path.
                    TreePath [] foundPaths = getMappedTreeModel().getTreePaths(node.getUserObject());

                    // Given the children's treePath, find the index of the node and then call fireTableRowsUpdated.
                    for (int k = 0; foundPaths != null  && k < foundPaths.length; k++) {
                        int row = getRowForPath(foundPaths[k]);
                        if (row > -1) {
                            fireTableRowsUpdated(row, row);
                        }
                    }
                }
            }
            else {
                // Without children in the event, row 0 is repainted.
                fireTableRowsUpdated(0, 0); // could have been fired from the tree's rootNode (eg some column data changed)
            }
        }
    }  
    public void handleTreeNodesInserted(TreeModelEvent event) {
        lockedForUpdate = true;

        // The TreePath of the parent node since children are added:
        TreePath tp = event.getTreePath();

        // The indexes of the children and the actual child nodes that are added:
        int     [] childIndices = event.getChildIndices();
        Object  [] children     = event.getChildren();

        // The parent index holds the offset for insertion:
        int parentRow         = getRowForPath(tp);
        // A parent with no mirror node is ignored; the lock is released before the early return.
        TreeTableNode parent  = getTreeTableNodeForPath(tp);  // may return null !!!
        if (parent == null) {
            lockedForUpdate = false;
			return;
        }

        if (childIndices != null  &&  children != null) {
            // The mirror is updated even when the parent is collapsed, so a later expand finds the
            // new children.
            parent.insertChildren(children);
        }

        // We must verify that the path is visible before we do anything.  That is,
        // if we happen to get here with an invisible path, we do nothing, as the insertion
        // of a node under an invisible (not expanded) path should not affect the display at all.
        // An invisible root is handled like a visible, expanded one.
        boolean visible = isVisible(tp);

        if (((visible && isExpanded(tp)) ||
            (!isRootVisible() && isRoot(tp)) ) )     {

            if (childIndices == null || children == null) {
                // Without children in the event, add the rows of the parent path and its expanded descendants:
                synchronized (addRemoveRowList) {
                    List addList = getAddRowList(tp, true, addRemoveRowList);
                    if (addList.size() > 0) {
                        setVisibilityOfNodes(tp, addList, true);
                        addRowsAtIndexAndFire(addList, parentRow+1);
                    }
                }
            } else {

                synchronized (addRemoveRowList) {

                    addRemoveRowList.clear();

                    // One list of rows per inserted child:
                    List  [] childModelArray = new List [childIndices.length];
                    TreeTableNode   [] tChildren       = new TreeTableNode  [childIndices.length];

                    // Compute the list of rows that are visible for each inserted child
                    for (int i=0; i<childIndices.length; i++) {
                        AttributeTreeNode a_child = (AttributeTreeNode)children[i];

                        tChildren[i] = getTreeTableNodeForPath(a_child.getTreePath());

                        childModelArray[i] = appendExpandedAndVisibleList(tChildren[i].getTreePath(), true, new ArrayList());
                        addRemoveRowList.addAll(childModelArray[i]);
                    }

                    if (addRemoveRowList.size() > 0) {
                        setVisibilityOfNodes(tp, addRemoveRowList, true);
                    }

                    // Now add all the row models, but do each add operation separately
                    for (int i=0; i<tChildren.length; i++) {

                        if (childModelArray[i].size() > 0) {

                            int childOffset = getIndexOfChild(parent, tChildren[i]);
                            int childRow = -1;
                            // For example, a previous sibling at row 5 with expanded descendants
                            // at rows 6 and 7 places the new child at row 8.
                            if (childOffset != 0) {

                                // Take the previous sibling and skip past its row and all of its descendant rows:
                                TreeTableNode cttn = (TreeTableNode)getChild(parent, childOffset-1);

                                // Find the previous-sibling's rowIndex and use the next one:
                                TreePath previousPath = cttn.getTreePath();
                                childRow = getRowForPath(previousPath);
                                childRow += 1;

                                TreeTableNode ttn = (TreeTableNode)getRowAt(childRow);
                                TreePath test = null;
                                if (ttn != null) {
                                    test = ttn.getTreePath();
                                }

                                while (true) {
                                    // TreePath.isDescendant is true for previousPath itself and
                                    // anything below it, so the scan skips the sibling's whole
                                    // subtree.
                                    if ((test != null) && (previousPath.isDescendant(test))) {
                                        childRow++;
                                    }
                                    else {
                                        break;
                                    }
                                    ttn = (TreeTableNode)getRowAt(childRow);
                                    test = (ttn == null) ? null : ttn.getTreePath();
                                }
                            }

                            if ( childRow == -1 ) {
                                // The child is the first one: insert at the row of tp + 1 (the first subRow)
                                childRow = getRowForPath(tp);
                                childRow += 1; // start one past parent
                            }

                            // Perform the insertion of rows at the index:
                            if (childRow != -1) {
                                addRowsAtIndexAndFire(childModelArray[i], childRow);
                            }
                        }
                    }
                }
            }
        }
        else if (visible && parentRow >= 0) {
            // Collapsed but visible parent: only its own row is repainted, for example so its leaf
            // state can change.
            fireTableRowsUpdated(parentRow, parentRow);
        }

        lockedForUpdate = false;
    }

    private void handleTreeNodesRemoved(TreeModelEvent event) {

        // This is the main handler for a removeChild call:

        lockedForUpdate = true;

        TreePath parentPath = event.getTreePath();  // path of parent folder
        TreeTableNode parent = getTreeTableNodeForPath( parentPath );

        if ( parent != null ) {
            Object [] remChildren = event.getChildren();

            if (remChildren != null) {
                // The mirror is updated first; the table rows of the removed nodes are still
                // present and are collected below.
                parent.removeChildren(remChildren);
            }

            if ( (parent.getVisible() && parent.getExpanded()) || (!isRootVisible() && isRoot(parentPath)) ) {

                synchronized (addRemoveRowList) {

                    addRemoveRowList.clear();
                    removeIDList.clear();

                    // Obtain list of remIDs (rowIdentifiers) for update to the table's indexes (after removeRowsAndFire)
                    for (int i=0; i<remChildren.length; i++) {
                        AttributeTreeNode remChild = (AttributeTreeNode)remChildren[i];
                        TreePath tp = remChild.getTreePath();

                        // Each removed child contributes its own row and all rows of its expanded
                        // descendants to one batch, removed in a single call.
                        removeIDList = appendRemoveRowList(tp, true, removeIDList, addRemoveRowList);
                    }

                    if (removeIDList.size() > 0) {
                        removeRowsAndFire(removeIDList);
                        setVisibilityOfNodes(parentPath, addRemoveRowList, false);
                    }
                }
            }
            else if (parent.getVisible()){
                // Collapsed but visible parent: just repaint its row
                int parentRow = getRowForPath(parentPath);
                if (parentRow >= 0) {
                    fireTableRowsUpdated(parentRow, parentRow);
                }
            }
        }
        lockedForUpdate = false;
    }
    private void handleTreeStructureChanged(TreeModelEvent event) {
        initializeTableFromTree();
        delayedFireTableDataChanged();
    }

    /**
     * Passes the data nodes behind the TreeTableNodes, not the nodes themselves, to the tree model
     * together with the visible flag.
     */
    private void setVisibilityOfNodes(TreePath parentPath, List nodeList, boolean visible) {
        List visList = new ArrayList(nodeList.size());

        for (int i=0; i<nodeList.size(); i++) {
            TreeTableNode ttn = (TreeTableNode)nodeList.get(i);

            ttn.setVisible(visible);
            visList.add(ttn.getDataNode());
        }

        treeModel.setVisibilityOfNodes(parentPath, visList, visible);
    }
}
