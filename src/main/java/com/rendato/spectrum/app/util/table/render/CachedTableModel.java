package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.util.ObjectList;
import com.rendato.util.log.DebugLog;

import javax.swing.event.TableModelEvent;

/**
 * The CachedTableModel class proxies a source table model and caches the cell values it
 * returns, so that the source model is not queried on every getValueAt() call.
 */
public class CachedTableModel extends SourceTableModel implements TableModelEventHelperListener {
    /**
     * Sentinel cached when the source returns null. A null slot can then keep meaning "not fetched
     * yet" or "flushed". It is compared by identity only and is never returned to callers.
     */
    private static final Object NULL_OBJ = new Object();

    public static final int INVALID_COLUMN_INDEX = -1;

    private int[] columnIndexList;
    private ObjectList cachedRowList;

    /**
     * Constructs a CachedTableModel object.
     *
     * @param newSourceTableModel the table model to proxy
     */
    public CachedTableModel(AttributeTableModel newSourceTableModel) {
        super(newSourceTableModel, new TableModelRenderContext());

        init();
    }

    /**
     * Flushes the cache and initializes internal index vectors.
     */
    private void init() {
        // A null source gives zero columns and an empty cache.
        int columnCount = sourceTableModel != null ? sourceTableModel.getColumnCount() : 0;

        // Init column index list
        columnIndexList = new int[columnCount];
        // Every column maps to itself, so all columns are cached, and the cache slot equals the
        // table column. For 3 columns the list is {0, 1, 2}. A negative entry would make
        // getValueAt bypass the cache for that column.
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            columnIndexList[columnIndex] = columnIndex;
        }

        // The row cache is rebuilt after the column list, so a structure change drops every cached
        // row.
        flushCache();
    }

    /**
     * Flushes the cache.
     */
    private void flushCache() {
        int rowCount = sourceTableModel != null ? sourceTableModel.getRowCount() : 0;

        // Replaces all cached rows at once. Row arrays are created lazily by getValueAt, so a
        // position with no array just means nothing was read there yet.
        cachedRowList = new ObjectList(rowCount);
    }

    /**
     * Flushes a cached row.
     */
    private void flushCacheRow(int rowIndex) {
        Object[] rowCellList = (Object[]) cachedRowList.getAt(rowIndex);

        if (rowCellList != null) {
            // Slots are cleared in place. The row array stays in the list, so later rows keep
            // their positions.
            for (int i = 0; i < getColumnCount(); i++) {
                rowCellList[i] = null;
            }
        }
    }

    /**
     * Flushes a cached cell.
     */
    private void flushCacheCell(int rowIndex, int columnIndex) {
        Object[] rowCellList = (Object[]) cachedRowList.getAt(rowIndex);

        if (rowCellList != null) {
            rowCellList[columnIndex] = null;
        }
    }

    /**
     * Gets the cache column index mapped to the specified table column index.
     *
     * @return an int representing the column index in the cache
     */
    private int getCacheColumnIndex(int columnIndex) {
        return columnIndexList[columnIndex];
    }

    /**
     * Gets the specified value for the table in the source table model, caching the value if
     * necessary.
     *
     * @param rowIndex    an int representing the row index the desired cell
     * @param columnIndex an int representing the column index the desired cell
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        int cacheIndex = getCacheColumnIndex(columnIndex);
        Object returnObject = null;

        // Negative cache index means the column is read straight from the source on every call.
        if (cacheIndex > -1) {
            // Get cached value
            Object[] rowCellList = (Object[]) cachedRowList.getAt(rowIndex);

            if (rowCellList == null) {
                // Create first level cache for row
                rowCellList = new Object[columnIndexList.length];

                // The row array is sized to the full column list, so any cached column index fits.
                cachedRowList.setAt(rowIndex, rowCellList);
            }

            // Get second level cache for cell
            returnObject = rowCellList[cacheIndex];

            // Null means never fetched or flushed. NULL_OBJ means fetched, and the source answered
            // null.
            if (returnObject == null) {
                // Not cached or the cache has been flushed, so get the real value and cache it
                returnObject = super.getValueAt(rowIndex, columnIndex);

                if (returnObject != null) {
                    rowCellList[cacheIndex] = returnObject;
                } else {
                    // Cache the NULL_OBJ, since we retrieved a null value
                    // in order to avoid subsequent calls to getValueAt() on
                    // the source model
                    rowCellList[cacheIndex] = NULL_OBJ;
                }
            } else if (returnObject == NULL_OBJ) {
                // Translate the NULL_OBJ to a null
                returnObject = null;
            }
        } else {
            // Column is not cached, just get the value
            returnObject = super.getValueAt(rowIndex, columnIndex);
        }

        return returnObject;
    }

    /**
     * Invoked when the table in the source table model changes.
     */
    public void tableChanged(TableModelEvent event) {
        // This model is passed as the listener, so the cache is invalidated before the forwarded
        // event reaches listeners. Listeners that re-read cells then get fresh values.
        TableModelEventHelper.tableChanged(event, this, getRowCount());

        fireTableChanged(TableModelEventHelper.createForwardEvent(event, this));
    }

    /**
     * Invoked when a table cell in the source table model has been updated.
     *
     * @param rowIndex    an int representing the row index the column update occurred in
     * @param columnIndex an int representing the column index the column update occurred in
     */
    public void tableCellUpdated(int rowIndex,
                                 int columnIndex,
                                 Object[] changedObjectList) {
        // Only this one slot is cleared. The column index is used directly as the slot, which
        // matches the identity mapping built in init.
        flushCacheCell(rowIndex, columnIndex);
    }

    /**
     * Invoked when the entire table in the source table model has changed.
     */
    public void tableDataChanged() {
        // Reallocates for the source's current row count.
        flushCache();
    }

    /**
     * Invoked when rows have been inserted into the source table model.
     *
     * @param firstRowIndex the first inserted row index
     * @param lastRowIndex  the last inserted row index
     */
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        // Since we're maintaining a straight array, we need to invalidate all the rows
        // from the insertion row down
        for (int i = firstRowIndex; i < cachedRowList.size(); i++) {
            // Inserted rows shift every later row down. So each cached row from firstRowIndex to
            // the end is cleared, not just the inserted range.
            flushCacheRow(i);
        }
    }

    /**
     * Invoked when rows have been updated in the source table model.
     *
     * @param firstRowIndex the first updated row index
     * @param lastRowIndex  the last updated row index
     */
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        // Invalidate all the updated rows so they will be re-read
        for (int i = firstRowIndex; i <= lastRowIndex; i++) {
            // The range is inclusive of lastRowIndex.
            flushCacheRow(i);
        }
    }

    /**
     * Invoked when rows have been deleted from the source table model.
     *
     * @param firstRowIndex the first deleted row index
     * @param lastRowIndex  the last deleted row index
     */
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        // Remove all the deleted rows
        for (int i = firstRowIndex; i <= lastRowIndex && firstRowIndex < cachedRowList.size(); i++) {
            // Always removes at firstRowIndex, since each removal shifts the later rows up.
            // Deleting rows 2..4 removes index 2 three times. The size check stops early when the
            // cache holds fewer rows.
            cachedRowList.removeAt(firstRowIndex);
        }
    }

    /**
     * Invoked when the table structure for the source table model has changed.
     */
    public void tableStructureChanged() {
        // The column count may have changed, so the column mapping and all cached rows are
        // rebuilt.
        init();
    }

    private void log(Object s) {
        DebugLog.log(s.toString());
    }
}
