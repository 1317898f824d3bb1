package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.FilterCounter;
import com.rendato.spectrum.app.util.table.FilterTableManager;
import com.rendato.spectrum.app.util.table.TableFilterPreference;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.TableSortColumn;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.render.ComputedTreeTableModel;
import com.rendato.util.IdentitySet;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree table model that supports sorting and filtering.
 */
public class FilterAndSortTreeTableModel extends ComputedTreeTableModel {
    /**
     * Shared zero-length array handed to toArray so the result is typed as
     * TreeTableSortListener[]; being empty, it can never be changed through sharing.
     */
    private static final TreeTableSortListener[] EMPTY_LISTENER_ARRAY = new TreeTableSortListener[0];

    boolean DEBUG = false;
    private static int flag=0;

    /**
     * Also serves as the monitor for every add/remove row computation, so it has to stay the same
     * object for the life of the model.
     */
    private List addRemoveRowList;

    private List removeIDList = new ArrayList();

    protected TableConfig tableConfig;

    /**
     * Nodes waiting for a deferred sort. It is filled by tree event handlers and drained by
     * SortNodesTask, always under its own lock.
     */
    private Set sortSet = new HashSet();
    protected TableModelEvaluationContext sourceContext;
    private TreeTableSortComparator sortComparator;
    private TableSortPreference sortPreference;
    private TableFilterPreference filterPreference;
    private Set listenerSet = new IdentitySet();
    /**
     * A counter's id is its index in this list. Removed counters leave a null slot, so the ids of
     * the other counters never shift.
     */
    private ArrayList counterList;
    private AttributeTreeTableNode rootNode;
    // Indicates if currently sorting outstanding sort nodes.
    private AtomicInteger sortCounter = new AtomicInteger();

    public FilterAndSortTreeTableModel(MappedTreeModel source, TableConfig tableConfig, ObjRowListRenderContext newRenderContext) throws RenderException {
        this(source, tableConfig, newRenderContext, true);
    }

    public FilterAndSortTreeTableModel(MappedTreeModel source, TableConfig tableConfig, ObjRowListRenderContext newRenderContext, boolean sort) throws RenderException {
        super(source, tableConfig.getColumnList(), newRenderContext);

        this.tableConfig = tableConfig;
        counterList = new ArrayList();
        addRemoveRowList = new ArrayList();
        sortPreference = tableConfig.getDefaultSortPreference();
        filterPreference = new TableFilterPreference();

        rootNode = (AttributeTreeTableNode) getRootTreeTableNode();

        sourceContext = new TableModelEvaluationContext(this);

        if (sortPreference == null) {
            sortPreference = new TableSortPreference();
        }

        // If createRootTreeTableNode already ran during super construction, it created the
        // comparator and handed it to the root node. The null check keeps that single instance.
        // The field has no initializer, so nothing resets it to null after super() returns.
        if (sortComparator == null) {
            sortComparator = createSortComparator();
        }

        // The comparator reads this preference, so it must be set before the first sortTree call.
        sortComparator.setSortPreference(sortPreference);

        if (sort) {
            sortTree();
        }

        // Add a listener to deal with the underlying tree deletion, insertion sorting changes
        setupListener();
    }

    @Override
	protected TreeTableNode createRootTreeTableNode(AttributeTreeNode rootDN) {
        // This can run before the subclass constructor body, when sortComparator is still null, so
        // it is created here on first use.
        if (sortComparator == null) {
            // lazy instantiate sort comparator.
            sortComparator = createSortComparator();
        }
        return new SortedAttributeTreeTableNode(null, rootDN, sortComparator);
    }

    private TreeTableSortComparator createSortComparator() {
        return new TreeTableSortComparator(this);
    }

    /**
     * A null argument is ignored. Otherwise the new comparator takes over the current preference
     * and the whole tree is resorted at once.
     */
    public void setSortComparator(TreeTableSortComparator sc) {
        if (sc != null) {
            sortComparator = sc;
            sortComparator.setSortPreference(sortPreference);
            // Only the root node is checked for being a sorted node.
            TreeTableNode root = getRootTreeTableNode();
            if (root instanceof SortedAttributeTreeTableNode) {
                ((SortedAttributeTreeTableNode) root).setSortComparator(sc);
            }
            sortTree();
        }
    }

    /**
     * This only replaces the preference. The comparator keeps the old one and nothing is resorted;
     * tablePreferenceChanged is the path that does both.
     */
    public void setSortPreference(TableSortPreference pref) {
        sortPreference = pref;
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    public TableFilterPreference getFilterPreference() {
        return filterPreference;
    }

    /**
     * Returns true if new rows have been found which match any counter.
     * This is only an indicator of whether a NEW ROW IS IN THIS TABLE
     * not that it is in one of the parts of the table the user will see
     * (not collapsed nodes).
     */
    public boolean anyNewRowCounts() {
        return anyNewRowCounts(true);
    }

    /**
     * Returns true if new rows have been found which match any counter.
     * This is only an indicator of whether a NEW ROW IS IN THIS TABLE
     * not that it is in one of the parts of the table the user will see
     * (not collapsed nodes)
     */
    public boolean anyNewRowCounts(boolean clearCount) {
        // The loop does not stop at the first hit, so every counter is read and, with clearCount,
        // every counter is cleared.
        boolean returnFlag = false;
        for (int counterIndex = 0; counterIndex < counterList.size(); counterIndex++) {
            FilterCounter counter = (FilterCounter) counterList.get(counterIndex);
            if (counter != null) {
                if ((counter.getCount(clearCount)) > 0)
                    returnFlag = true;
            }
        }

        return returnFlag;
    }

    /**
     * Null slots belong to removed counters and are skipped.
     */
    public void incrementCounters(int sourceRowIndex) {
        for (int counterIndex = 0; counterIndex < counterList.size(); counterIndex++) {
            FilterCounter counter = (FilterCounter) counterList.get(counterIndex);
            if (counter != null) {
                counter.addRow(sourceRowIndex);
            }
        }
    }

    /**
     * An empty preference means no sort and no sort events. The counter, not a boolean, keeps
     * isSorting true until the outermost of any nested or overlapping sorts ends.
     */
    public void sortTree() {
        if (!sortPreference.isEmpty()) {
            sortCounter.incrementAndGet();
            sortAffectedNode(getRootTreeTableNode(), true);
            sortCounter.decrementAndGet();
        }
    }

    /**
     * Determines if a given node could affect sort.
     * This return will be true if node is currently visible, or is an
     * expanded root that is hidden.
     */
    public boolean sortableNode(TreeTableNode n) {
        return n.getVisible() || n.hiddenExpandedRoot();
    }

    public boolean isSorting() {
        return sortCounter.get() > 0;
    }

    /**
     * Order matters. The remove list is taken from the rows as they stand before sorting, then the
     * children are sorted, the old rows are removed, and the add list is built from the new order
     * and filtered again. Both lists are computed under the same lock as rearrange. The node must be
     * a SortedAttributeTreeTableNode. The timestamp is updated even when the node is not sortable.
     */
    public void sortAffectedNode(TreeTableNode affectedNode, boolean recurseChildren) {
        TreePath affectedPath = affectedNode.getTreePath();
        if (sortableNode(affectedNode)) {
            fireSortStarted(affectedPath);
            synchronized (addRemoveRowList) {
                List remIDList = getRemoveRowList(affectedPath, false, removeIDList, addRemoveRowList);
                ((SortedAttributeTreeTableNode) affectedNode).sortVisibleChildren(recurseChildren);
                if (removeIDList.size() > 0) {
                    removeRowsAndFire(remIDList);
                }

                List addList = getAddRowList(affectedPath, false, addRemoveRowList);
                if (addList.size() > 0) {
                    // Children start right under the parent row. For example, a parent at row 4
                    // gets its first child at row 5.
                    int parentRow = affectedNode.getRowIndex();
                    addRowsAtIndexAndFire(addList, parentRow + 1);
                }
                recursiveFilter((AttributeTreeTableNode) affectedNode, false);
            }
            fireSortFinished(affectedPath);
        }
        updateLastModified();
    }

    public static void dumpList(List arrayList) {
        System.err.println("Contents of arrayList: ");
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i) instanceof TreeTableNode) {
                System.err.println("    " + i + ") " + dumpNode((TreeTableNode) arrayList.get(i)));
            } else {
                System.err.println("    " + i + ") " + arrayList.get(i).toString());
            }
        }
    }

    /**
     * rowList holds MutableInt row indices in the new order. Each row is followed by its
     * descendants, then all of the node's descendants are removed and the ordered list is
     * reinserted under the node. For example, a node at row 2 with children at rows 3 and 4, where
     * row 4 has a child at row 5, given rowList [4, 3], becomes [row4, row5, row3] inserted from
     * row 3.
     */
    public void rearrange(AttributeTreeTableNode node, List rowList) {
        ArrayList orderedRowList = new ArrayList(rowList.size());
        int nodeRowIndex = node.getRowIndex();
        // addIndex only numbers the debug output.
        int addIndex = nodeRowIndex;

        if (DEBUG) {
            System.err.println("CHILDREN OF " + dumpNode(node) + " index: " + nodeRowIndex);
            addIndex++;
        }

            for (int i = 0; i < rowList.size(); i++) {
                int index = ((MutableInt) rowList.get(i)).intValue();
                ObjRowList orl = getRowAt(index);
                // Indices with no row are dropped, so the ordered list can be shorter than
                // rowList.
                if (orl != null) {
                    orderedRowList.add(orl);
                        if (DEBUG) {
                            System.err.println("   " + addIndex + ") " + dumpNode(getNodeForRowIndex(index)));
                            addIndex++;
                        }
                    // Add the descendants of this row right after it.
                    TreePath path = getPathForRow(index);
                    if (path != null) {
                        synchronized (addRemoveRowList) {
                            List descendantRows = getAddRowList(path, false, addRemoveRowList);
                            for (int j = 0; j < descendantRows.size(); j++) {
                                AttributeTreeTableNode attn = (AttributeTreeTableNode) descendantRows.get(j);
                                orderedRowList.add(attn);
                                if (DEBUG) {
                                    System.err.println("         " + addIndex + ") " + dumpNode(attn));
                                    addIndex++;
                                }
                            }
                        }
                    }
                }
            }

            // Now ready to remove all the children (and their children) and reinsert them at this index.
            TreePath path = node.getTreePath();
            if (path != null) {
                synchronized (addRemoveRowList) {
                    List removeTheseRows = getRemoveRowList(node.getTreePath(), false, addRemoveRowList, null);

                    removeRowsAndFire(removeTheseRows);

                    // Add at row index + 1 because the parent row itself stays in place;
                    // only its descendants are resorted.
                    addRowsAtIndexAndFire(orderedRowList, nodeRowIndex + 1);
                    recursiveFilter(node, false);
                }
            }
    }

    /**
        * Access related methods
        */
    protected void initTableRows() {
        // Every filter or preference change ends here, so each one produces a full data-changed
        // event.
        initTableRowsWithoutNotify(null);

        updateLastModified();

        TableModelEventHelper.fireTableDataChanged(this);
    }

    public ExpressionNode getFilter() {
        return filterPreference.getFilter();
    }

    protected void initTableRowsWithoutNotify(TreeNode node) {
        // in an override this method the root node should be checked to make sure it is not null
        if (node == null)
            node = (TreeNode) treeModel.getRoot();
        // The rows are rebuilt from the expanded tree without events, so rows an earlier filter
        // removed come back, and are then filtered.
        TreePath path = ((AttributeTreeNode) node).getTreePath();
        synchronized (addRemoveRowList) {
            List addList = getAddRowList(path, isRootVisible(), addRemoveRowList);
            rowMap.clear();
            rowList.clear();
            for (int i = 0; i < addList.size(); i++)
                addRow((ObjRowList) addList.get(i));
        }
        recursiveFilter((AttributeTreeTableNode) getTreeTableNodeForPath(path), true);
    }

    // Returns the row index of the node's parent, or -1 if there is none.
    private int getParentRowIndex(AttributeTreeTableNode attn) {
        // -1 for a null node and for a node without a parent.
        int retValue = -1;
        if (attn != null) {
            AttributeTreeTableNode parentNode = (AttributeTreeTableNode)(attn.getParent());
            if (parentNode != null) {
                retValue = getRowIndex(parentNode);
            }
        }
        return retValue;
    }

    /**
     * Debug text only; a null node gives "NODE IS NULL" instead of throwing.
     */
    public static String dumpNode(TreeTableNode tn) {
        String retString = "";
        AttributeTreeTableNode node = (AttributeTreeTableNode) tn;
        if (node != null) {
            Object modelName = node.getValueByAttrID(AttributeID.MODEL_NAME);
            if (modelName != null) {
                retString = new String("*** Node: " + modelName.toString());
            } else
            retString = new String("*** Node: value is NULL");
        } else
            retString = new String("NODE IS NULL");

        return retString;
    }

    private int recursiveFilter(AttributeTreeTableNode attn, boolean initialRecursion) {
        int nodesPassed = 0;
        int rowIndex = getRowIndex(attn);
        if ((attn != null) && (((rowIndex >= 0) && !isCollapsed(rowIndex)) || attn.hiddenExpandedRoot())) {
            int count = attn.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    AttributeTreeTableNode childNode = (AttributeTreeTableNode)attn.getChildAt(i);
                    if (childNode != null) {
                        nodesPassed += recursiveFilter(childNode,initialRecursion);
                    }
                }
            }
        }
        // A node that fails keeps its row while a node shown below it passes. Only the initial
        // pass, which a full data-changed event follows, removes rows without an event.
        if (rowIndex >= 0) {
            sourceContext.setRowIndex(rowIndex);
            if (applyFilterToContext(sourceContext)) {
                nodesPassed++;
            } else if (nodesPassed == 0) {
                if (initialRecursion)
                    removeRow(attn.getRowIdentifier());
                else
                    removeRowAndFire(attn.getRowIdentifier());
                attn.setVisible(false);
            }
        }

        return nodesPassed;
    }

    public void resetColumnList(Map newColumnNameMap) {
        filterPreference.resetColumnList(newColumnNameMap);
    }

    /**
     * The comparator gets the new sort preference, and the tree is resorted after the rebuild, so
     * rows the new filter brings back are sorted too.
     */
    public void tablePreferenceChanged(TablePreference newPreference) {
        filterPreference = newPreference.getFilterPreference();

        sortPreference = newPreference.getSortPreference();
        if (sortComparator != null) {
            sortComparator.setSortPreference(sortPreference);
        }

        // Filtering or sorting may have changed so have to rebuild the table.
        initTableRows();
        sortTree();
    }

    /* filtering related methods */
    private boolean applyFilterToContext(TableModelEvaluationContext context) {
        // With filtering disabled every row passes. Any exception during evaluation, including a
        // result that is not a Boolean, is logged with the row and column and makes the row fail.
        boolean passesFilter = false;
        if (isFilteringEnabled()) {
            try {
                Boolean result = (Boolean) getFilter().evaluate(context);
                if (result) {
                    passesFilter = true;
                }
            } catch (Exception except) {
                ErrorLog.logException(FilterTableManager.class, "EVALUATION_ERROR", new Object[]{new Integer(context.getRowIndex()), new Integer(context.getColumnIndex())}, except, true);
            }
        } else {
            passesFilter = true;
        }

        return passesFilter;
    }

    /**
     * Returns true if this table model should filter out rows
     */
    public boolean isFilteringEnabled() {
        return filterPreference.isFilteringEnabled();
    }

    /**
     * Set the filter expression used to filter the table rows
     */
    public void setFilter(ExpressionNode newFilter) {
        filterPreference.setFilter(newFilter);

        initTableRows();
    }

    /*For simple filter save */
    public boolean isFilterSimple() {
        return filterPreference.isFilterSimple();
    }

    public int getSimpleFilterColumnIndex() {
        return filterPreference.getSimpleFilterColumnIndex();
    }

    public String getSimpleFilterColumnName() {
        return filterPreference.getSimpleFilterColumnName();
    }

    public String getSimpleFilterValue() {
        return filterPreference.getSimpleFilterValue();
    }

    /**
     * Both counts come from rowList here, so the filtered and source counts are always equal.
     */
    final public int getFilteredRowCount() {
        return rowList.size();
    }

    public int getSourceRowCount() {
        return rowList.size();
    }

    /**
     * Returns no expression by default; subclasses supply the simple filter here.
     */
    public ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue) throws TypeException {
        // Override this method to customize the simple filter (exclude certain rows, specify certain row, etc.)
        return null;
    }

    /**
     * The rebuild is skipped when both column index and value are unchanged. containedValue must
     * not be null, because equals is called on it.
     */
    public void setSimpleFilter(String columnName, String containedValue) throws TypeException {
        int columnIndex = findColumn(columnName);
        if ((columnIndex != getSimpleFilterColumnIndex()) || !containedValue.equals(getSimpleFilterValue())) {
            filterPreference.setSimpleFilter(columnName, columnIndex, containedValue, createSimpleFilter(columnName, columnIndex, containedValue));
            initTableRows();
        }
    }

    /* Sort
        */
    protected void updateCell(int rowIndex, int columnIndex, Object[] changedObjectList) {
        // Only rows on a visible path fire an update. The row index is passed on unchanged as the
        // visible index.
        if (isVisible(getPathForRow(rowIndex))) {
            int visibleRowIndex = rowIndex;

            updateLastModified();

            TableModelEventHelper.fireTableCellUpdated(this, visibleRowIndex, columnIndex, changedObjectList);
        }

    }

    public TableSortPreference getSortPreference() {
        return sortPreference;
    }

    public void setPrimarySortColumn(String columnName) {
        // Sort changes all follow the same steps: update the preference, resort, stamp, then fire
        // a full data-changed event.
        sortPreference.setPrimarySortColumn(columnName, getSourceColumnIndex(columnName));

        sortTree();

        updateLastModified();

        fireTableDataChanged();
    }

    public void addSortColumn(int columnIndex, boolean isAscending) {
        // The preference stores source column indices, so view indices are converted first.
        // getSortColumn converts back.
        int sourceColumnIndex = getSourceColumnIndex(columnIndex);

        sortPreference.addSortColumn(getColumnName(columnIndex), sourceColumnIndex, isAscending);

        sortTree();

        updateLastModified();

        fireTableDataChanged();
    }

    public void removeSortColumn(int columnIndex) {
        int sourceColumnIndex = getSourceColumnIndex(columnIndex);

        sortPreference.removeSortColumn(sourceColumnIndex);

        sortTree();

        updateLastModified();

        fireTableDataChanged();
    }

    public void setSortColumns(String primaryColumnName, boolean primaryIsAscending, String secondaryColumnName, boolean secondaryIsAscending, String tertiaryColumnName, boolean tertiaryIsAscending) {
        // Empty slots are shifted up so the sort columns have no gaps. ("", "", "C") becomes ("C",
        // null, null), and (null, "B", "C") becomes ("B", "C", null).
        if ((primaryColumnName == null) || (primaryColumnName.length() == 0)) {
            primaryColumnName = secondaryColumnName;
            primaryIsAscending = secondaryIsAscending;
            secondaryColumnName = tertiaryColumnName;
            secondaryIsAscending = tertiaryIsAscending;
            tertiaryColumnName = null;

            if ((primaryColumnName == null) || (primaryColumnName.length() == 0)) {
                primaryColumnName = secondaryColumnName;
                primaryIsAscending = secondaryIsAscending;
                secondaryColumnName = null;
            }
        }

        if ((secondaryColumnName == null) || (secondaryColumnName.length() == 0)) {
            secondaryColumnName = tertiaryColumnName;
            secondaryIsAscending = tertiaryIsAscending;
            tertiaryColumnName = null;
        }

        // The model is only resorted and refreshed when at least one of the three positions
        // differs from the current preference.
        if (!sortPreference.equalsSortColumn(0, primaryColumnName, primaryIsAscending) || !sortPreference.equalsSortColumn(1, secondaryColumnName, secondaryIsAscending) || !sortPreference.equalsSortColumn(2, tertiaryColumnName, tertiaryIsAscending)) {
            setNormalizedSortColumns(primaryColumnName, primaryIsAscending, secondaryColumnName, secondaryIsAscending, tertiaryColumnName, tertiaryIsAscending);
        }
    }

    protected void setNormalizedSortColumns(String primaryColumnName, boolean primaryIsAscending, String secondaryColumnName, boolean secondaryIsAscending, String tertiaryColumnName, boolean tertiaryIsAscending) {
        sortPreference.setSortColumn(0, primaryColumnName, getSourceColumnIndex(primaryColumnName), primaryIsAscending);
        sortPreference.setSortColumn(1, secondaryColumnName, getSourceColumnIndex(secondaryColumnName), secondaryIsAscending);
        sortPreference.setSortColumn(2, tertiaryColumnName, getSourceColumnIndex(tertiaryColumnName), tertiaryIsAscending);

        sortTree();

        updateLastModified();

        fireTableDataChanged();
    }

    public void changeSortColumnDirection(int columnIndex, boolean isAscending) {
        int sourceColumnIndex = getSourceColumnIndex(columnIndex);

        sortPreference.changeSortColumnDirection(sourceColumnIndex, isAscending);

        sortTree();

        updateLastModified();

        fireTableDataChanged();
    }

    public int getSortSize() {
        return sortPreference.getSortSize();
    }

    public int getSortLimit() {
        return sortPreference.getSortLimit();
    }

    public void setSortLimit(int newSortLimit) {
        // Only the limit changes; the tree is not resorted here.
        if (newSortLimit != getSortLimit()) {
            sortPreference.setSortLimit(newSortLimit);
        }
    }

    public int getColumnSortIndex(int columnIndex) {
        int sourceColumnIndex = getSourceColumnIndex(columnIndex);

        return sortPreference.getColumnSortIndex(sourceColumnIndex);
    }

    public int getSortColumn(int sortIndex) {
        return getColumnIndexFromSource(sortPreference.getSortColumn(sortIndex));
    }

    public String getSortColumnName(int sortIndex) {
        return sortPreference.getSortColumnName(sortIndex);
    }

    public boolean getIsAscending(int sortIndex) {
        return sortPreference.getIsAscending(sortIndex);
    }

    /**
     * Equivalent to calling getNewRowCount(counterID, true)
     * @see #getNewRowCount(int, boolean)
     */
    public int getNewRowCount(int counterID) {
        return getNewRowCount(counterID, true);
    }

    public int getNewRowCount(int counterID, boolean clearCount) {
        // counterID is a slot from addNewRowCount. A removed slot throws IllegalArgumentException,
        // and an index past the end throws from List.get.
        FilterCounter counter = (FilterCounter) counterList.get(counterID);
        if (counter == null) {
            throw new IllegalArgumentException(Integer.toString(counterID));
        }
        return counter.getCount(clearCount);
    }

    public ExpressionNode getRowCountFilter(int counterID) {
        FilterCounter counter = (FilterCounter) counterList.get(counterID);
        if (counter == null) {
            throw new IllegalArgumentException(Integer.toString(counterID));
        }
        return counter.getFilter();
    }

    public int addNewRowCount(ExpressionNode newCounterFilter) {
        // The first free slot is reused. With slots [A, null, C], the new counter gets id 1.
        int newCounterID = 0;
        while (newCounterID < counterList.size() && (counterList.get(newCounterID) != null))
            newCounterID++;
        if (newCounterID < counterList.size())
            counterList.set(newCounterID, new FilterCounter(newCounterFilter, sourceContext));
        else
            counterList.add(new FilterCounter(newCounterFilter, sourceContext));
        return newCounterID;
    }

    public void removeNewRowCount(int counterID) {
        // Removing an id twice throws IllegalArgumentException. Only trailing nulls are trimmed,
        // so [A, null, C] with id 2 removed becomes [A] while A keeps id 0.
        if (counterList.set(counterID, null) == null)
            throw new IllegalArgumentException(Integer.toString(counterID));
        // Trim trailing empty counter slots.
        for (int counterIndex = counterList.size() - 1; counterIndex >= 0 && counterList.get(counterIndex) == null; counterIndex--)
            counterList.remove(counterIndex);
    }

    /** Table model listener methods **/

    public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
    }

    public void tableDataChanged() {
    }

    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
    }

    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
    }

    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
    }

    public void tableStructureChanged() {
    }

    public static void printTreePath(TreePath e) {
        // Every element of the path must be an AttributeTreeTableNode with a non-null value, or
        // this throws.
        Object[] list = e.getPath();
        Object value = null;

        for (int i = 0; i < list.length; i++) {
            AttributeTreeTableNode node = (AttributeTreeTableNode) list[i];
            value = node.getValueByAttrID(AttributeID.MODEL_NAME);
            System.err.print(value.toString() + ".");

        }
    }

    @Override
	public void handleTreeExpanded(TreePath path) {
        // The base handling runs first; the sort below then works on the tree as it stands after
        // expansion.
        super.handleTreeExpanded(path);
        TreeTableNode affectedNode = getTreeTableNodeForPath(path);

        // Only sortable nodes need to be sorted.
        if (affectedNode != null && sortableNode(affectedNode)) {
            // Sort immediately so the changes are ready when the expansion reaches the display.
            sortCounter.incrementAndGet();
            // Only the expanded node's own children are reordered; deeper levels are not
            // re-sorted.
            sortAffectedNode(affectedNode, false);
            sortCounter.decrementAndGet();
        }
    }

    private boolean sortedColumnChanged(AttributeTreeModelEvent e) {
        boolean result = false;
        // An empty preference never needs a resort. The loops stop at the first changed attribute
        // that maps to a sorted column.
        if (!sortPreference.isEmpty()) {
            int[] attrIDs = e.getChangedAttrIDs();
            // A null value means changed in all columns.
            if (attrIDs == null) {
                result = true;
            } else {
                Iterator si = sortPreference.iterator();
                while (si.hasNext() && !result) {
                    TableSortColumn sortCol = (TableSortColumn) si.next();
                    for (int i = 0; i < attrIDs.length; i++) {
                        if (isColumnAttrID(attrIDs[i], getColumnIndexFromSource(sortCol.getSourceColumnIndex()))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
	public void handleTreeNodesChanged(TreeModelEvent e) {
        super.handleTreeNodesChanged(e);
        TreePath path = e.getTreePath();
        TreeTableNode affectedNode = getTreeTableNodeForPath(path);

        if (affectedNode != null && sortableNode(affectedNode)) {

            // Only resort when a sorted column may have changed, or the changed node must be
            // filtered again.
            if (isFilteringEnabled() || !(e instanceof AttributeTreeModelEvent) || sortedColumnChanged((AttributeTreeModelEvent) e)) {
                // Same batching as for inserts: one pending task per batch, and the set collapses
                // repeat changes to the same node.
                synchronized (sortSet) {
                    if (sortSet.size() < 1) {
                        // The sort runs later on the Swing event thread, not inside this event
                        // handler.
                        SwingUtilities.invokeLater(new SortNodesTask());
                    }
                    sortSet.add(affectedNode);
                }
            }
        }
    }

    @Override
	public void handleTreeNodesInserted(TreeModelEvent e) {
        super.handleTreeNodesInserted(e);
        TreePath path = e.getTreePath();
        // Each inserted node that got a row is counted, as a flat table counts its added rows.
        Object[] children = e.getChildren();
        for (int i = 0; children != null && i < children.length; i++) {
            int row = getRowForPath(((AttributeTreeNode) children[i]).getTreePath());
            if (row >= 0)
                incrementCounters(row);
        }
        TreeTableNode affectedNode = getTreeTableNodeForPath(path);

        // Only sortable nodes need to be sorted.
        if (affectedNode != null && sortableNode(affectedNode)) {
            // Defer the sort; the affected nodes are collected and sorted later on the event thread.
            synchronized (sortSet) {
                // Only schedule a task when the set is empty; a pending task drains the whole set.
                if (sortSet.size() < 1) {
                    SwingUtilities.invokeLater(new SortNodesTask());
                }
                sortSet.add(affectedNode);
            }
        }
    }

    @Override
	public void dispose() {
        super.dispose();
    }


    /**
     * A copy is taken under the lock, so listeners can be added or removed while events are fired,
     * and no listener is called while the lock is held.
     */
    protected TreeTableSortListener[] getListeners() {
        TreeTableSortListener[] listeners;
        synchronized (listenerSet) {
            listeners = (TreeTableSortListener[]) listenerSet.toArray(EMPTY_LISTENER_ARRAY);
        }
        return listeners;
    }

    public void addSortListener(TreeTableSortListener listener) {
        if (listener != null) {
            synchronized (listenerSet) {
                listenerSet.add(listener);
            }
        }
    }

    public void removeSortListener(TreeTableSortListener listener) {
        if (listener != null) {
            synchronized (listenerSet) {
                listenerSet.remove(listener);
            }
        }
    }

    /**
     * A failing listener does not stop the others. The stack trace is always printed; the log line
     * only appears when minDebugOn is true.
     */
    protected void fireSortStarted(TreePath treePath) {
        TreeTableSortListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            try {
                listeners[i].sortOfTreeTableModelStarting(this, treePath);
            } catch (Exception e) {
                if (minDebugOn())
                    log("listener ERROR processing start sort notification for listener: " + listeners[i].getClass() + "@" + System.identityHashCode(listeners[i]) + " with exception: ");
                e.printStackTrace();
            }
        }
    }

    protected void fireSortFinished(TreePath treePath) {
        TreeTableSortListener[] listeners = getListeners();
        for (int i = 0; i < listeners.length; i++) {
            try {
                listeners[i].sortOfTreeTableModelFinished(this, treePath);
            } catch (Exception e) {
                if (minDebugOn())
                    log("listener ERROR processing sort finished notification for listener: " + listeners[i].getClass() + "@" + System.identityHashCode(listeners[i]) + " with exception: ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the nodes collected in the sort set.
     */
    private class SortNodesTask implements Runnable {
        @Override
        public void run() {
            List sortList;
            // The set is copied and cleared under the lock. A node arriving after this schedules a
            // new task.
            synchronized (sortSet) {
                // Copy and clear the set so that new nodes can be collected
                // for a later task while the current ones are processed.
                sortList = new ArrayList(sortSet);
                sortSet.clear();
            }

            // isSorting stays true across the whole batch, not just each node.
            sortCounter.incrementAndGet();
            for (int i = 0; i < sortList.size(); i++) {
                TreeTableNode node = (TreeTableNode) sortList.get(i);
                // Nodes whose data node is null by the time the task runs are skipped.
                if (node != null && node.getDataNode() != null) {
                    sortAffectedNode(node, false);
                }
            }
            sortCounter.decrementAndGet();
        }
    }

}
