package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjectList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.event.TableModelEvent;

/**
 * The SortTableManager is a filter table model that also sorts its rows.
 * <p>
 * A comparator is used to sort the data, and it is driven by the
 * TableSortPreference returned by getSortPreference.
 */
public class SortTableManager extends FilterTableManager {
    private static final int SORT_TIMER_DELAY = 500;

    protected TableConfig tableConfig;

    private TableSortComparator sortComparator;
    private TableSortPreference sortPreference;

    /**
     * Single-shot timer that merges sort requests. isRunning reports true only while a sort is
     * still owed, so getNewRowIndex can tell when new rows need not be placed in sorted order.
     */
    private class SortTimer extends Timer {
        boolean sortPending = true;

        SortTimer(ActionListener sortTask) {
            super(SORT_TIMER_DELAY, sortTask);
        }

        @Override
        public void restart() {
            // Set before restarting, so a sort requested after an earlier one finished counts as
            // pending again.
            sortPending = true;
            super.restart();
        }

        @Override
        public boolean isRunning() {
            // Treat the timer as stopped once the pending sort has run, whatever the Swing timer
            // itself reports.
            return super.isRunning() && sortPending;
        }
    }

    private SortTimer sortTimer = null;

    /**
     * Indexed by source row. Each slot holds a MutableInt with that source row's index in rowList,
     * or null when it has none, which lookups report as -1.
     */
    private ObjectList sourceRowList;
    /**
     * Set by addRow and removeRow. The map is then rebuilt lazily on the next lookup or source
     * adjustment rather than once per row.
     */
    private boolean sourceRowListDirty = false;

    public SortTableManager(AttributeTableModel newSourceTableModel, TableConfig newTableConfig,
                            TableModelRenderContext newRenderContext) {
        super(newSourceTableModel, newRenderContext);

        tableConfig = newTableConfig;
        // A table with no configured default gets an empty preference, so the first sort does
        // nothing.
        sortPreference = tableConfig.getDefaultSortPreference();

        if (sortPreference == null) {
            sortPreference = new TableSortPreference();
        }

        // setup the comparator that will be used for sorting
        sortComparator = new TableNumericOrderSortComparator(this, sortPreference);

        // first time through lets sort
        sort(false);

        // Built after sorting because it records positions in the sorted rowList.
        initSourceRowList();
    }

    public TableConfig getTableConfig() {
        return tableConfig;
    }

    /**
     * Rebuilds the whole map from rowList's current order. For example, rowList holding source
     * rows 7, 2, 5 gives slot 7 -> 0, slot 2 -> 1 and slot 5 -> 2, and every other slot stays
     * unset.
     */
    private void initSourceRowList() {
        // init the array to hold the source rows
        sourceRowList = new ObjectList(rowList.size());

        // initial source row list hash to row list
        for (int i = 0; i < rowList.size(); i++) {
            int sourceIndex = getFilteredSourceRowIndex(i);
            sourceRowList.setAt(sourceIndex, new MutableInt(i));
        }
    }

    /**
     * Each request within SORT_TIMER_DELAY (500 ms) restarts the countdown, so a burst of updates
     * produces a single sort once they stop.
     */
    private void startSortTimer() {
        if (sortTimer != null) {
            sortTimer.restart();
        } else {
            ActionListener sortTask = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // sortPending is cleared only after the sort and before the event. Listeners
                    // reacting to fireTableDataChanged then see no pending sort, and newly added
                    // rows go back to binary-search placement.
                    lock();

                    try {
                        sort();
                        // the pending sort is done before listeners are notified
                        sortTimer.sortPending = false;
                        fireTableDataChanged();
                    } finally {
                        unlock();
                    }
                }
            };

            sortTimer = new SortTimer(sortTask);
            sortTimer.setRepeats(false);
            sortTimer.start();
        }
    }

    @Override
    protected void initTableRowsWithoutNotify() {
        // Rows rebuilt without notification are sorted and remapped before anyone reads them.
        super.initTableRowsWithoutNotify();

        // first time through lets sort
        sort(false);

        initSourceRowList();
    }

    @Override
    protected boolean okToBatchUpdates(int batchCount) {
        // sorting tables only batch small updates
        return batchCount <= 25;
    }

    @Override
    protected void beginSourceRowAdjustment(int eventType, int firstSourceRowIndex,
                                            int lastSourceRowIndex) {
        // on delete the old source row list is discarded
        if (eventType == TableModelEvent.DELETE) {
            sourceRowList = new ObjectList(rowList.size());
        } else {
            // Pending addRow or removeRow changes are folded into the map before source indexes
            // shift.
            if (sourceRowListDirty) {
                initSourceRowList();
                sourceRowListDirty = false;
            }

            // if the number of rows added is large, then defer the sort
            int count = lastSourceRowIndex - firstSourceRowIndex + 1;

            // Only inserts of more than 20000 rows with an active sort are deferred. While the
            // timer is pending, each new row is placed near the end instead of being
            // binary-searched into place.
            if (eventType == TableModelEvent.INSERT && count > 20000
                && !sortPreference.isEmpty()) {
                startSortTimer();
            }
        }

    }

    @Override
    protected void endSourceRowAdjustment(int firstRowIndex, int eventType) {
        // The adjustment itself has brought the map up to date, so no lazy rebuild is requested.
        sourceRowListDirty = false;

        // after an insert reset the source row hash
        // from the firstRowIndex to the end, since everything was shifted
        // from the source row index to the end of the list
        if (eventType == TableModelEvent.INSERT) {
            // Every row from firstRowIndex to the end has its source index recorded again. For
            // example, an insert at row 3 of 10 rows remaps rows 3 through 9.
            if (firstRowIndex >= 0) {
                for (int i = firstRowIndex; i < rowList.size(); i++) {
                    setSourceRow(i, getFilteredSourceRowIndex(i));
                }
            }
        }
    }

    @Override
    protected void addRow(int sourceRowIndex) {
        sourceRowListDirty = true;
        super.addRow(sourceRowIndex);
    }

    @Override
    protected void removeRow(int rowIndex, int sourceRowIndex) {
        sourceRowListDirty = true;
        super.removeRow(rowIndex, sourceRowIndex);
    }

    @Override
    protected int addSourceRow(int sourceRowIndex) {
        int rowIndex = super.addSourceRow(sourceRowIndex);
        // Keeps the map in step with each row the superclass places.
        setSourceRow(rowIndex, sourceRowIndex);
        return rowIndex;
    }

    /**
     * Reuses the MutableInt already in the slot, and only creates one when the slot is empty.
     */
    protected void setSourceRow(int rowIndex, int newSourceRowIndex) {
        MutableInt index = (MutableInt) sourceRowList.getAt(newSourceRowIndex);

        if (index == null) {
            index = new MutableInt(rowIndex);
        }

        sourceRowList.setAt(newSourceRowIndex, index);

        index.setValue(rowIndex);
    }

    @Override
    protected void resetSourceRow(int rowIndex, int newSourceRowIndex) {
        setSourceRow(rowIndex, newSourceRowIndex);
        super.resetSourceRow(rowIndex, newSourceRowIndex);
    }

    /**
     * Walks from the highest source index down so that moving an entry up by adjustment never
     * overwrites an entry that has not been moved yet. For example, inserting source rows 4..6
     * gives adjustment 3, so slot 9 moves to 12 first, then 8 to 11, down to slot 4 moving to 7.
     */
    @Override
    protected void adjustSourceRowsOnInsert(int firstSourceRowIndex, int lastSourceRowIndex) {
        // if data was added we have to adjust all the rows to bring the
        // rowIndex up to date. We start at the end of the sourceRowList
        // and reset all the records down to the firstSourceRowIndex
        int adjustment = (lastSourceRowIndex - firstSourceRowIndex) + 1;

        for (int i = sourceRowList.size() - 1; i >= firstSourceRowIndex; i--) {
            MutableInt rowIndex = (MutableInt) sourceRowList.getAt(i);

            // The slot that the row's current source index points at is cleared before the entry
            // is stored again at i + adjustment.
            if (rowIndex != null) {
                // clean up the old index
                sourceRowList.setAt(getFilteredSourceRowIndex(rowIndex.intValue()), null);

                // update the array 
                resetSourceRow(rowIndex.intValue(), i + adjustment);
            }
        }
    }

    @Override
    protected int getFilteredRowIndexFromSource(int sourceRowIndex) {
        // not found
        int rowIndex = -1;

        if (sourceRowListDirty) {
            initSourceRowList();
            sourceRowListDirty = false;
        }

        MutableInt index = (MutableInt) sourceRowList.getAt(sourceRowIndex);

        if (index != null) {
            rowIndex = index.intValue();
        }

        return rowIndex;
    }

    public void setSortComparator(TableSortComparator sc) {
        if (sc != null) {
            sortComparator = sc;
            sortComparator.setSortPreference(sortPreference);
            this.sort();
        }
    }

    public TableSortPreference getSortPreference() {
        return sortPreference;
    }

    @Override
    public void resetColumnList(Map newColumnNameMap) {
        super.resetColumnList(newColumnNameMap);
        // The preference holds source column indexes, so it must be remapped whenever the column
        // mapping changes.
        sortPreference.resetColumnList(newColumnNameMap);
    }

    public Object getValueAtSource(int sourceRowIndex, int sourceColumnIndex) {
        return sourceTableModel != null ? 
                    sourceTableModel.getValueAt(sourceRowIndex, sourceColumnIndex) : null;
    }

    @Override
    protected int getNewRowIndex(MutableInt sourceRowInteger) {
        int newRowIndex;
        // While a deferred sort is pending, new rows go at rowList.size() - 1, clamped to 0 for an
        // empty list, and the timer's sort puts them in order later.
        if (sortTimer != null && sortTimer.isRunning()) {
            // a sort is pending, put these near the end of the list
            newRowIndex = rowList.size() - 1;

            if (newRowIndex < 0) {
                newRowIndex = 0;
            }
        } else if (!sortPreference.isEmpty()) {
            // put them in the right place in the list
            int lastRowIndex = rowList.size() - 1;

            if (lastRowIndex < 0) {
                lastRowIndex = 0;
            }

            // afterEquals true puts the new row after all rows that compare equal to it, so ties
            // keep their arrival order. A result equal to rowList.size() means append.
            newRowIndex = findSortedRowIndex(sourceRowInteger, 0, lastRowIndex, true);
        } else {
            newRowIndex = super.getNewRowIndex(sourceRowInteger);
        }

        return newRowIndex;
    }

    private void sort() {
        sort(true);
    }

    private void sort(boolean reinitSourceRowList) {
        // An empty preference leaves rowList in filter order and leaves the map as it is.
        if (sortPreference.isEmpty()) {
            return;
        }

        // Collections.sort is stable, so rows comparing equal keep their relative order.
        Collections.sort(rowList, sortComparator);

        if (reinitSourceRowList) {
            initSourceRowList();
        }
    }

    public int getSortSize() {
        return sortPreference.getSortSize();
    }

    public int getSortLimit() {
        return sortPreference.getSortLimit();
    }

    public void setSortLimit(int newSortLimit) {
        if (newSortLimit != getSortLimit()) {
            // Only the limit is stored; no resort or event follows.
            this.lock();

            try {
                sortPreference.setSortLimit(newSortLimit);

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                this.unlock();
            }
        }
    }

    public int getSortColumn(int sortIndex) {
        return getColumnIndexFromSource(sortPreference.getSortColumn(sortIndex));
    }

    public String getSortColumnName(int sortIndex) {
        return sortPreference.getSortColumnName(sortIndex);
    }

    public int getColumnSortIndex(int columnIndex) {
        // first get the source column index
        int sourceColumnIndex = getSourceColumnIndex(columnIndex);

        // then find the sortIndex for this column
        return sortPreference.getColumnSortIndex(sourceColumnIndex);
    }

    public boolean getIsAscending(int sortIndex) {
        return sortPreference.getIsAscending(sortIndex);
    }

    public void setPrimarySortColumn(String columnName) {
        this.lock();

        try {
            // Each sort change follows the same steps under the lock: update the preference,
            // resort (which rebuilds the map), stamp the modification time, then notify. Listeners
            // therefore never see unsorted rows. An exception is printed and the lock is still
            // released.
            sortPreference.setPrimarySortColumn(columnName, getSourceColumnIndex(columnName));
            this.sort();
            this.updateLastModified();
            this.fireTableDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    public void addSortColumn(int columnIndex, boolean isAscending) {
        this.lock();

        try {
            // first get the source column index
            int sourceColumnIndex = getSourceColumnIndex(columnIndex);

            // add the requested sort column
            sortPreference.addSortColumn(
                getColumnName(columnIndex), sourceColumnIndex, isAscending);

            // do sort and let everyone know
            this.sort();
            this.updateLastModified();
            this.fireTableDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    public void changeSortColumnDirection(int columnIndex, boolean isAscending) {
        this.lock();

        try {
            // first get the source column index
            int sourceColumnIndex = getSourceColumnIndex(columnIndex);

            // change the direction of the requested sort column
            sortPreference.changeSortColumnDirection(sourceColumnIndex, isAscending);

            // do sort and let everyone know
            this.sort();
            this.updateLastModified();
            this.fireTableDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    public void removeSortColumn(int columnIndex) {
        this.lock();

        try {
            // first get the source column index
            int sourceColumnIndex = getSourceColumnIndex(columnIndex);

            // remove the sort on this column
            sortPreference.removeSortColumn(sourceColumnIndex);

            // do sort and let everyone know
            this.sort();
            this.updateLastModified();
            this.fireTableDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    public void setSortColumns(String primaryColumnName, boolean primaryIsAscending,
                               String secondaryColumnName, boolean secondaryIsAscending,
                               String tertiaryColumnName, boolean tertiaryIsAscending) {
        // Empty names are shifted out so the filled slots stay contiguous, and each ascending flag
        // moves with its name. For example, ("", "B", "C") becomes ("B", "C", null), ("", "", "C")
        // becomes ("C", null, null), and ("A", "", "C") becomes ("A", "C", null).
        String newPrimaryColumnName = primaryColumnName;
        boolean newPrimaryIsAscending = primaryIsAscending;
        String newSecondaryColumnName = secondaryColumnName;
        boolean newSecondaryIsAscending = secondaryIsAscending;
        String newTertiaryColumnName = tertiaryColumnName;
        boolean newTertiaryIsAscending = tertiaryIsAscending;

        // just incase the order we are getting passed in is somehow stange
        // normalize the value so that we don't have empty columns
        // set in between columns
        if ((newPrimaryColumnName == null) || (newPrimaryColumnName.length() == 0)) {
            newPrimaryColumnName = secondaryColumnName;
            newPrimaryIsAscending = secondaryIsAscending;
            newSecondaryColumnName = tertiaryColumnName;
            newSecondaryIsAscending = tertiaryIsAscending;
            newTertiaryColumnName = null;

            if ((newPrimaryColumnName == null) || (newPrimaryColumnName.length() == 0)) {
                newPrimaryColumnName = newSecondaryColumnName;
                newPrimaryIsAscending = newSecondaryIsAscending;
                newSecondaryColumnName = null;
            }
        }

        if ((newSecondaryColumnName == null) || (newSecondaryColumnName.length() == 0)) {
            newSecondaryColumnName = newTertiaryColumnName;
            newSecondaryIsAscending = newTertiaryIsAscending;
            newTertiaryColumnName = null;
        }

        // then if something is different make the change
        if (
            (!sortPreference.equalsSortColumn(0, newPrimaryColumnName, newPrimaryIsAscending))
                || (!sortPreference.equalsSortColumn(1, 
                        newSecondaryColumnName, newSecondaryIsAscending))
                || (!sortPreference.equalsSortColumn(2, 
                        newTertiaryColumnName, newTertiaryIsAscending))) {
            // The table is locked and resorted only when one of the three slots actually differs.
            setNormalizedSortColumns(
                newPrimaryColumnName, newPrimaryIsAscending, newSecondaryColumnName,
                newSecondaryIsAscending, newTertiaryColumnName, newTertiaryIsAscending);
        }
    }

    protected void setNormalizedSortColumns(String newPrimaryColumnName,
                                            boolean newPrimaryIsAscending,
                                            String newSecondaryColumnName,
                                            boolean newSecondaryIsAscending,
                                            String newTertiaryColumnName,
                                            boolean newTertiaryIsAscending) {
        this.lock();

        try {
            sortPreference.setSortColumn(
                 0, newPrimaryColumnName, getSourceColumnIndex(newPrimaryColumnName),
                 newPrimaryIsAscending);
            sortPreference.setSortColumn(
                 1, newSecondaryColumnName, getSourceColumnIndex(newSecondaryColumnName),
                 newSecondaryIsAscending);
            sortPreference.setSortColumn(
                 2, newTertiaryColumnName, getSourceColumnIndex(newTertiaryColumnName),
                 newTertiaryIsAscending);

            // do sort and let everyone know
            this.sort();
            this.updateLastModified();
            this.fireTableDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    /**
     * @param   searchInteger is the MutableInt that should match an exact value in the list
     * @param   firstSearchRow is the index of the first row to search from
     * @param   lastSearchRow is the end of the range to search, exclusive
     * @return  int of the found match, or firstSearchRow if there is none
     * This method walks the rows that sort equal to searchInteger and
     * returns the one holding exactly the same value.
     */
    protected int findExactMatch(MutableInt searchInteger, int firstSearchRow, int lastSearchRow) {
        // The scan stops at the first row that compares unequal, so the range must begin at the
        // first row of an equal run. A match at firstSearchRow and no match at all return the same
        // index.
        int foundIndex = firstSearchRow;

        boolean isEnd = false;

        for (int searchIndex = firstSearchRow; searchIndex < lastSearchRow && !isEnd; searchIndex++) {
            MutableInt currentInteger = (MutableInt) rowList.get(searchIndex);
            int comparison = sortComparator.compare(currentInteger, searchInteger);

            if (comparison == 0) {
                // Equal sort keys are not enough here; the MutableInt values themselves must
                // match.
                if (searchInteger.intValue() == ((MutableInt) rowList.get(searchIndex)).intValue()) {
                    foundIndex = searchIndex;
                    isEnd = true;
                }
            } else {
                isEnd = true;
            }
        }

        return foundIndex;
    }

    /**
     * @param   searchRowInteger is the int of the row we are searching for
     * @param   firstRowIndex is the first row to search from
     * @param   lastRowIndex is the last row in the range to search from
     * @param   afterEquals is a flag which indicates if we should return an
     *          an index of the next greater value, or the last smaller value
     * @return int of the sorted row listing
     * This method finds the place to insert a row into an already sorted
     * list.
     */
    protected int findSortedRowIndex(MutableInt searchRowInteger, int firstRowIndex,
                                     int lastRowIndex, boolean afterEquals) {
        // get the middle of the range
        int middleRowIndex;

        // calculate the row midpoint in this range, if there are any
        // rows to search
        if (rowList.size() > 0) {
            // use a binary search to lookup the next row index
            while (firstRowIndex <= lastRowIndex) {
                middleRowIndex = (lastRowIndex + firstRowIndex) / 2;

                int comparison = sortComparator.compare(searchRowInteger,
                                         (MutableInt) rowList.get(middleRowIndex));

                // set the range based on the result of the last compare
                if (comparison < 0) {
                    lastRowIndex = middleRowIndex - 1;
                } else if (comparison > 0) {
                    firstRowIndex = middleRowIndex + 1;
                } else {
                    // found a match
                    if (afterEquals) {
                        // this is typically set for addRow
                        // note that this is an equivalent, not necessarily
                        // an exact match
                        firstRowIndex = middleRowIndex + 1;
                    } else {
                        lastRowIndex = middleRowIndex - 1;
                    }
                }
            }
        }

        // Returns the insertion point. With keys [1, 3, 3, 5] and a search for 3, afterEquals true
        // gives 3 and false gives 1. An empty list returns firstRowIndex unchanged.
        return firstRowIndex;
    }

    @Override
    public void tablePreferenceChanged(TablePreference newPreference) {
        this.lock();
        try {
            // The preference and comparator are updated before the superclass handles the change,
            // so whatever it does uses the new sort settings.
            sortPreference = newPreference.getSortPreference();
            if (sortComparator != null) {
                sortComparator.setSortPreference(sortPreference);
            }
            super.tablePreferenceChanged(newPreference);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.unlock();
        }
    }

    @Override
    public void tableCellUpdated(int sourceRowIndex, int sourceColumnIndex,
                                 Object[] changedObjectList) {
        super.tableCellUpdated(sourceRowIndex, sourceColumnIndex, changedObjectList);

        if ((sortPreference == null) || (sortPreference.isEmpty())) {
            return;
        }

        // is the sourceColumnIndex one of the sort columns
        Iterator si = sortPreference.iterator();

        while (si.hasNext()) {
            TableSortColumn sort_col = (TableSortColumn) si.next();

            // Only an edit to a sort column triggers a resort, and one match is enough.
            if (sort_col.getSourceColumnIndex() == sourceColumnIndex) {
                // the timer performs the sort
                startSortTimer();
                break;
            }
        }
    }

    @Override
    public void tableRowsUpdated(int firstSourceRowIndex, int lastSourceRowIndex,
                                 Object[] changedObjectList) {
        super.tableRowsUpdated(firstSourceRowIndex, lastSourceRowIndex, changedObjectList);

        // Any row update with an active sort schedules a resort, whichever columns changed.
        if (
            (sortPreference != null) && (!sortPreference.isEmpty())
                && (tableDataChangedRunnable == null)) {
            startSortTimer();
        }
    }
}
