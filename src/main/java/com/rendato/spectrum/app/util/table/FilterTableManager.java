/*
 * Keeps a filtered view of a source attribute table. rowList maps each shown row position to a
 * source row index, in ascending source order, and is rebuilt by testing every source row against
 * the filter expression and an optional custom filter through one shared evaluation context.
 * Source change callbacks (cell edits and row inserts, updates and deletes) patch rowList in
 * place, shift the stored source indexes and re-fire compact Swing table events. Consecutive row
 * positions are merged into one event through beginBatch, batchRow and endBatch, which must be
 * called in that order. Large delete or update batches bracketed by beginBatchUpdate and
 * endBatchUpdate are skipped row by row and replaced by one rebuild, while counters registered
 * through addNewRowCount are told about each row added incrementally.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

////////////////////////////////////////////////////////////////////////////////////

public class FilterTableManager extends SourceTableModel implements TableModelEventHelperListener
{
	/**
	 * Must stay sorted by ascending source index: initTableRowsWithoutNotify builds it in source
	 * order, addSourceRow inserts at the binary-search position, and the shift loops move every
	 * affected entry by the same amount, so findRowIndexFromSource can bisect it. Entries are
	 * mutable so those shifts happen in place.
	 */
	protected ArrayList rowList; //index is filtered row index, value is source row index (MutableInt)
	/**
	 * One evaluation context reused for every filter test. Callers set its row index just before
	 * applyFilterToContext, and every FilterCounter created here is handed this same context.
	 */
	protected TableModelEvaluationContext sourceContext;

	/**
	 * Holds the filter expression, the enabled flag and the simple-filter settings.
	 * tablePreferenceChanged can replace it with another preference's object, which is why most
	 * readers test it for null.
	 */
	private TableFilterPreference filterPreference;
	/**
	 * Wall-clock time from System.currentTimeMillis of the last rebuild or fired row event.
	 */
	private long lastModified;
	/**
	 * State of the run-merging sequence. inBatch is on only when the batch spans more than one
	 * position, batchStartRow and batchPreviousRow bound the current run of consecutive positions,
	 * and the two list indexes bound that run's slice of the changed-object array.
	 */
	private boolean inBatch;
	private boolean fireBatchUpdate;
	private int batchCount;
	private int batchPreviousRow;
	private int batchStartRow;
	private int batchChangedObjectListIndex;
	private int batchStartChangedObjectListIndex;
	/**
	 * Set by beginBatchUpdate for large deletes or updates. While it is on, tableRowsUpdated and
	 * tableRowsDeleted do nothing, and endBatchUpdate rebuilds instead.
	 */
	private boolean inBatchUpdate = false;
	/**
	 * Counter slots addressed by their index; a null entry is a free slot that addNewRowCount
	 * reuses.
	 */
	private ArrayList counterList;
    /**
     * One-element array reused for every single-row event, so its content is only valid while that
     * event is being delivered; the next event overwrites it.
     */
    private Object[] singleObjList = new Object[1];
    /**
     * Non-null while a full rebuild is queued on the Swing event thread; tableRowsUpdated ignores
     * updates until the queued task clears it.
     */
    protected Runnable tableDataChangedRunnable;
    /**
     * This class only reads it, in initTableRows, and it starts at 0.
     */
    protected int oldRowCount = 0;

	/**
	 * Values of the filterType argument of the four-argument setSimpleFilter.
	 */
	private static final int QUICK_FILTER_INCLUDE = 0;
	private static final int QUICK_FILTER_EXCLUDE = 1;

    public FilterTableManager(AttributeTableModel newSourceTableModel, TableModelRenderContext newRenderContext)
	{
		super(newSourceTableModel, newRenderContext);

		counterList = new ArrayList();
		inBatch = false;
		batchPreviousRow = -1;

		sourceContext = new TableModelEvaluationContext(sourceTableModel);
		filterPreference = new TableFilterPreference();

		// Holds the source lock while the identity mapping is built, so every row count read in
		// the loop comes from the same locked state.
		newSourceTableModel.lock();
		try
		{
			if (newSourceTableModel.getRowCount() > 0)
			{
				// Starts with every source row shown, 0 to n-1 in order, before any filter is
				// applied; init replaces this with the filtered list.
				rowList = new ArrayList(newSourceTableModel.getRowCount());
				for (int i = 0; i < newSourceTableModel.getRowCount(); i++)
					rowList.add(new MutableInt(i));
			}
			else
				rowList = new ArrayList();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs even if filling fails, in which case rowList may stay null; getRowCount and the
			// row methods check for that and act as if the table were empty.
			newSourceTableModel.unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void init()
	{
		// Applies the current filter to the identity mapping built by the constructor and notifies
		// listeners.
		initTableRows();
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void resetColumnList(Map newColumnNameMap)
	{
		if (filterPreference != null)
			filterPreference.resetColumnList(newColumnNameMap);
	}
	////////////////////////////////////////////////////////////////////////////////////

    public long getLastModified()
    {
        return lastModified;
    }
    ////////////////////////////////////////////////////////////////////////////////////

    protected void updateLastModified()
    {
        lastModified = System.currentTimeMillis();
    }
    ////////////////////////////////////////////////////////////////////////////////////

    public TableFilterPreference getFilterPreference()
    {
        return filterPreference;
    }

	public final int getFilteredRowCount()
	{
		return (rowList != null) ? rowList.size() : 0;
	}
	////////////////////////////////////////////////////////////////////////////////////

    public int getRowCount()
    {
        // Listeners see the filtered count, so their row indexes are positions in rowList, not
        // source rows.
        return (rowList != null) ? rowList.size() : 0;
    }
	////////////////////////////////////////////////////////////////////////////////////

	public final int getFilteredSourceRowIndex(int rowIndex)
	{
		// A position outside 0 to size-1 throws from ArrayList; -1 comes back only when rowList is
		// null.
		return (rowList != null) ? ((MutableInt) rowList.get(rowIndex)).intValue() : -1;
	}

    /**
     * Gets the source table row index corresponding to the given row index.
     */
    public int getSourceRowIndex(int rowIndex)
    {
	    return getFilteredSourceRowIndex(rowIndex);
    }
	////////////////////////////////////////////////////////////////////////////////////

	public boolean isFilteringEnabled()
	{
		// With no preference, filtering counts as off, and applyFilterToContext passes every row
		// unless the custom filter rejects it.
		return (filterPreference != null) ? filterPreference.isFilteringEnabled() : false;
	}
	////////////////////////////////////////////////////////////////////////////////////

	public ExpressionNode getFilter()
	{
		return (filterPreference != null) ? filterPreference.getFilter() : null;
	}

    /**
     * Optional extra test applied after the expression filter. It is set without a rebuild, so it
     * only affects rows evaluated afterwards.
     */
    private CustomFilter customFilter = null;

    public void setCustomFilter(CustomFilter cf)
    {
        this.customFilter = cf;
    }

    public CustomFilter getCustomFilter()
    {
        return customFilter;
    }

    public void setFilter(ExpressionNode newFilter)
	{
		// The preference change and the rebuild run under the table lock. An exception is only
		// printed, and unlock in finally always runs.
		lock();

		try
		{
			if (filterPreference != null)
				filterPreference.setFilter(newFilter);

			initTableRows();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void setFilterNoInit(ExpressionNode newFilter)
	{
		// Stores the filter without rebuilding rowList, so the rows and listeners keep the old
		// result until init, tableDataChanged or another rebuild runs.
		if (filterPreference != null)
			filterPreference.setFilter(newFilter);
	}
	////////////////////////////////////////////////////////////////////////////////////

    public void setSimpleFilter(String columnName, String containedValue)
			throws TypeException
	{
		int columnIndex = findColumn(columnName);

		// Skips the rebuild when both the column index and the value match the current simple
		// filter. A null containedValue throws NullPointerException from equals before the lock is
		// taken.
		if (columnIndex != getSimpleFilterColumnIndex() || !(containedValue.equals(getSimpleFilterValue())))
		{
			lock();

			try
			{
				// createSimpleFilter runs inside the try, so a TypeException it throws is caught
				// and printed rather than reaching the caller.
				filterPreference.setSimpleFilter(columnName, columnIndex, containedValue, createSimpleFilter(columnName, columnIndex, containedValue));

				initTableRows();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				unlock();
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	//if filterType is QUICK_FILTER_INCLUDE, include all rows that contain containedValue
	//if filterType is QUICK_FILTER_EXCLUDE, exclude all rows that contain containedValue
	public void setSimpleFilter(String columnName, String containedValue, int filterType, boolean forceUpdate)
	throws TypeException
	{
		int columnIndex = findColumn(columnName);

		// forceUpdate rebuilds even when the column and value are unchanged, since a change in
		// filterType alone is not detected by the other tests.
		if (columnIndex != getSimpleFilterColumnIndex() ||
          !containedValue.equals(getSimpleFilterValue()) || forceUpdate)
		{
			lock();

			try
			{
				ExpressionNode simpleFilter = createSimpleFilter(columnName, columnIndex, containedValue);

				// Any other filterType leaves the preference untouched, but rowList is still
				// rebuilt with the existing filter.
				switch (filterType)
				{
				case QUICK_FILTER_INCLUDE:
					filterPreference.setSimpleFilter(columnName, columnIndex, containedValue, simpleFilter);
					break;

				case QUICK_FILTER_EXCLUDE:
					// Exclusion wraps the same contains-expression in a BooleanNotNode, so rows
					// the include filter accepts are rejected and vice versa.
					filterPreference.setSimpleFilter(columnName, columnIndex, containedValue, new BooleanNotNode(simpleFilter));
					break;
				}
				initTableRows();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				unlock();
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	//this needs to be overridden in subclasses
	public ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue)
			throws TypeException
	{
		// Returns null here, so setSimpleFilter stores a null filter unless a subclass supplies
		// the expression.
		return null;
	}
    ////////////////////////////////////////////////////////////////////////////////////

	public boolean isFilterSimple()
	{
		// With no preference, the filter is reported as simple.
		return (filterPreference != null) ? filterPreference.isFilterSimple() : true;
	}
	////////////////////////////////////////////////////////////////////////////////////

	public int getSimpleFilterColumnIndex()
	{
		return (filterPreference != null) ? filterPreference.getSimpleFilterColumnIndex() : -1;
	}
	////////////////////////////////////////////////////////////////////////////////////

	public String getSimpleFilterColumnName()
	{
		return (filterPreference != null) ? filterPreference.getSimpleFilterColumnName() : null;
	}
	////////////////////////////////////////////////////////////////////////////////////

	public String getSimpleFilterValue()
	{
		return (filterPreference != null) ? filterPreference.getSimpleFilterValue() : null;
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void initTableRows()
	{
		// rowList is replaced first, so getRowCount below compares the new filtered count.
		initTableRowsWithoutNotify();

		updateLastModified();

		// When the count is not below oldRowCount, a data-changed event is sent. Otherwise the
		// event has first row -1, which is TableModelEvent.HEADER_ROW and which JTable handles
		// like a structure change, with all columns and type -1, which is TableModelEvent.DELETE.
		if (oldRowCount <= getRowCount())
		{
			TableModelEventHelper.fireTableDataChanged(this);
		}
		else
		{
			TableModelEvent e = new TableModelEvent(this, -1, -1, -1, -1);
			fireTableChanged(e);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected synchronized void initTableRowsWithoutNotify()
	{
    	// Scanning the source rows in ascending order keeps the new list sorted for
    	// findRowIndexFromSource. Rows brought in by this rebuild are not reported to the
    	// counters.
    	int sourceRowCount = getSourceRowCount();
		rowList = new ArrayList();

		for (int sourceRowIndex = 0; sourceRowIndex < sourceRowCount; sourceRowIndex++)
		{
			// Only the row index is reset; any column index left by tableCellUpdated stays on the
			// shared context.
			sourceContext.setRowIndex(sourceRowIndex);

			if (applyFilterToContext(sourceContext))
				rowList.add(new MutableInt(sourceRowIndex));
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected boolean applyFilterToContext(TableModelEvaluationContext context)
	{
		boolean passesFilter = false;

		if (isFilteringEnabled())
		{
			try
			{
				// The filter must yield a Boolean. A null or non-Boolean result, or a failure
				// while evaluating, is caught and logged with the row and column, and the row is
				// rejected.
				Boolean result = (Boolean) getFilter().evaluate(context);

				if (result.booleanValue())
					passesFilter = true;
			}
			catch (Exception except)
			{
				ErrorLog.logException(FilterTableManager.class, "EVALUATION_ERROR", new Object[] { new Integer(context.getRowIndex()), new Integer(context.getColumnIndex()) }, except, true);
			}
		}
		else
		{
			passesFilter = true;
		}

        // if the original filtering passes, apply custom filtering
        
        if (passesFilter && (customFilter != null))
        {
            // customAction runs once for each row the custom filter rejects, including during full
            // rebuilds and re-evaluations of rows already shown.
            passesFilter = customFilter.evaluate(context);

            if (!passesFilter)
                customFilter.customAction();
        }

        return passesFilter;
	}
   	////////////////////////////////////////////////////////////////////////////////////

    public void dump()
    {
        // Prints the filtered view row by row to standard error, with values separated by commas.
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++)
        {
            System.err.print(rowIndex + ": ");

            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++)
            {
                System.err.print(getValueAt(rowIndex, columnIndex) + ", ");
            }
            System.err.println("");
        }
    }
   	////////////////////////////////////////////////////////////////////////////////////

	protected int getFilteredRowIndexFromSource(int sourceRowIndex)
	{
        // Exact lookup: returns the rowList position holding sourceRowIndex, or -1 when that
        // source row is filtered out.
        return findRowIndexFromSource(sourceRowIndex, false);
	}
   	////////////////////////////////////////////////////////////////////////////////////

	protected int getRowIndexFromSource(int sourceRowIndex)
	{
		return getFilteredRowIndexFromSource(sourceRowIndex);
	}
	////////////////////////////////////////////////////////////////////////////////////

    protected int getRowIndexFromFiltered(int filteredRowIndex)
    {
        // Identity in this class. Subclasses may map a filtered position to another row index,
        // which tableRowsUpdated and updateCell use as the event row.
        return filteredRowIndex;
    }
	////////////////////////////////////////////////////////////////////////////////////

	protected void beginBatch(int firstRowIndex, int lastRowIndex)
	{
		// Resets the run state. A batch whose first and last positions are equal is treated as a
		// single row, so batchRow fires it at once and endBatch fires nothing.
		batchStartRow = firstRowIndex;
		batchPreviousRow = -1;
		batchStartChangedObjectListIndex = 0;
		batchChangedObjectListIndex = -1;
		batchCount = 0;
		fireBatchUpdate = false;

		if (firstRowIndex != lastRowIndex)
			inBatch = true;
		else
			inBatch = false;
	}
   	////////////////////////////////////////////////////////////////////////////////////

	protected boolean okToBatchUpdates(int batchCount)
	{
		// Always true here, so every run of consecutive rows gets its own event. Runs closed while
		// this returns false are not fired, and a false result at the last gap makes endBatch send
		// one data-changed event instead of the final run.
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void batchRow(int filteredRowIndex, int eventType, Object[] changedObjectList)
	{
		//only fire row events if the filteredRowIndex is visible
		//if the filteredRowIndex is -1 then the row is not visible

		if (inBatch)
		{
			if (batchStartRow == -1)
				batchStartRow = filteredRowIndex;

			// A gap closes the current run. Example with positions 3, 4 and 7 after beginBatch(3,
			// 7): 3 opens the run at slice index 0, 4 extends it to index 1, and 7 breaks it, so
			// rows 3 to 4 are fired with objects 0 to 1. Row 7 then starts a new run at index 2,
			// which endBatch fires.
			if ((batchPreviousRow != -1) && (filteredRowIndex != (batchPreviousRow + 1)))
			{
				fireBatchUpdate = !okToBatchUpdates(batchCount);

				if (!fireBatchUpdate)
					TableModelEventHelper.fireTableEvent(this, batchStartRow, batchPreviousRow, -1, eventType, getVisibleChangedObjectList(changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex));

				batchCount++;
				batchStartRow = filteredRowIndex;
				batchChangedObjectListIndex++;
				batchStartChangedObjectListIndex = batchChangedObjectListIndex;
			}
			else
			{
				batchChangedObjectListIndex++;
			}

			batchPreviousRow = filteredRowIndex;
		}
		else
		{
			// Outside a batch, a -1 position means the row is not shown and nothing is fired.
			// Otherwise the list index moves from -1 to 0, so the event carries the first changed
			// object.
			if (filteredRowIndex != -1)
			{
				updateLastModified();

				batchChangedObjectListIndex++;
				TableModelEventHelper.fireTableEvent(this, filteredRowIndex, filteredRowIndex, -1, eventType, getVisibleChangedObjectList(changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex));
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void endBatch(int eventType, Object[] changedObjectList)
	{
		// Fires the run still open after the last batchRow; nothing is sent unless the batch began
		// with more than one position.
		if (inBatch && (batchStartRow != -1))
		{
			batchCount++;

			updateLastModified();
			if (fireBatchUpdate)
				TableModelEventHelper.fireTableDataChanged(this);
			else
				TableModelEventHelper.fireTableEvent(this, batchStartRow, batchPreviousRow, -1, eventType, getVisibleChangedObjectList(changedObjectList, batchStartChangedObjectListIndex, batchChangedObjectListIndex));
		}

		inBatch = false;
	}
	////////////////////////////////////////////////////////////////////////////////////

	private Object[] getVisibleChangedObjectList(Object[] changedObjectList, int firstIndex, int lastIndex)
	{
		// Returns the input array unchanged when it is null or empty, or when the index range is
		// empty. Otherwise it copies entries firstIndex to lastIndex, reusing singleObjList for a
		// single entry; for example, indexes 2 to 4 of a five-element array give a new
		// three-element array.
		Object[] visibleChangedObjectList = changedObjectList;

		if ((changedObjectList != null) && (changedObjectList.length > 0) && (firstIndex <= lastIndex))
		{
			int rowCount = (lastIndex - firstIndex + 1);

			if (rowCount == 1)
				visibleChangedObjectList = singleObjList;
			else
				visibleChangedObjectList = new Object[rowCount];

			for (int index = 0; index < rowCount; index++)
				visibleChangedObjectList[index] = changedObjectList[index + firstIndex];
		}

		return visibleChangedObjectList;
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void beginSourceRowAdjustment(int eventType, int firstSourceRowIndex, int lastSourceRowIndex)
	{
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void endSourceRowAdjustment(int firstRowIndex, int eventType)
	{
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected int addSourceRow(int sourceRowIndex)
	{
		// Inserts at the binary-search position so rowList stays sorted; a source index already
		// present goes in front of the existing entry rather than being rejected. Each live
		// counter is told about rows added this way.
		MutableInt sourceRowInteger = new MutableInt(sourceRowIndex);
		int rowIndex = getNewRowIndex(sourceRowInteger);

		rowList.add(rowIndex, sourceRowInteger);
		incrementCounters(sourceRowIndex);

		return (rowIndex);
	}
   	////////////////////////////////////////////////////////////////////////////////////

	protected void addRow(int sourceRowIndex)
	{
    	if (rowList == null)
        	return;

		int rowIndex = addSourceRow(sourceRowIndex);
		// The page position is taken after insertion, so it reflects the row's final place.
		int visibleRowIndex = getAffectedVisibleRowIndex(rowIndex);

        singleObjList[0] = null;

        //locate the data

	    AttributeTableModel atm = sourceTableModel;
	    // Walks down through chained SourceTableModel wrappers until one is an
	    // AbstractAttributeTableModel, whose row object is sent with the event. Any other model
	    // type ends the walk, and the event then carries null.
	    while (atm != null)
	    {
	        if (atm instanceof AbstractAttributeTableModel)
	        {
				singleObjList[0] = ((AbstractAttributeTableModel) atm).getRowAt(sourceRowIndex);
                break;
	        }
	        else if (atm instanceof SourceTableModel)
	        {
		        atm = ((SourceTableModel) atm).getSourceTableModel();
	        }
	        else
	            break;
	    }

        TableModelEventHelper.fireTableEvent(this, visibleRowIndex, visibleRowIndex, -1, TableModelEvent.INSERT, singleObjList);
	}
   	////////////////////////////////////////////////////////////////////////////////////

    protected int getNewRowIndex(MutableInt sourceRowInteger)
    {
		//We want the returnClosest flag to be on because if we can't find the sourceRowIndex,
		//we still want to know where to insert the rowIndex (for sorting)

		return findRowIndexFromSource(sourceRowInteger.intValue(), true);
    }
  	////////////////////////////////////////////////////////////////////////////////////

    private int findRowIndexFromSource(int sourceRowIndex, boolean returnClosest)
    {
		int firstRowIndex = 0;

    	if (rowList == null)
        	return -1;

        int lastRowIndex = (rowList.size() - 1);

        if (lastRowIndex >= 0)
			while (firstRowIndex <= lastRowIndex)
			{
				int middleRowIndex = (firstRowIndex + lastRowIndex) / 2;
                int comparison = sourceRowIndex - ((MutableInt) rowList.get(middleRowIndex)).intValue();

	            if (comparison < 0)
		            lastRowIndex = middleRowIndex - 1;
    	        else if (comparison > 0)
        	        firstRowIndex = middleRowIndex + 1;
				else
				{
					firstRowIndex = middleRowIndex;
					break;
				}
			}

		// Example with rowList holding 2, 5, 9 and sourceRowIndex 6: middle 1 (value 5) moves
		// first to 2, and middle 2 (value 9) moves last to 1. The loop ends with first past last,
		// so the result is -1 for an exact lookup, or the insertion point 2 with returnClosest. A
		// match breaks with first on the match, which is never past last.
		return (returnClosest || (firstRowIndex <= lastRowIndex)) ? firstRowIndex : -1;
    }
  	////////////////////////////////////////////////////////////////////////////////////

	protected void resetSourceRow(int rowIndex, int newSourceRowIndex)
	{
		if (rowList != null)
		{
			// Rewrites the stored MutableInt in place. The caller must keep the list sorted, which
			// holds when every entry on one side of a range moves by the same amount.
			MutableInt sourceRowIndex = (MutableInt) rowList.get(rowIndex);
		    sourceRowIndex.setValue(newSourceRowIndex);
		}
	}
  	////////////////////////////////////////////////////////////////////////////////////

    protected void removeSourceRow(int rowIndex)
	{
        // Removes by position only: it sends no event and does not touch the counters.
        rowList.remove(rowIndex);
    }
   	////////////////////////////////////////////////////////////////////////////////////

	protected void removeRow(int rowIndex, int sourceRowIndex)
    {
    	if (rowList == null)
        	return;

		// Taken before the entry is removed, while the position still names the row being deleted.
		int visibleRowIndex = getAffectedVisibleRowIndex(rowIndex);

    	removeSourceRow(rowIndex);

        // The event carries the source model's id for the row, looked up by its source index.
        singleObjList[0] = sourceTableModel.getIdByRowIndex(sourceRowIndex);

        TableModelEventHelper.fireTableEvent(this, visibleRowIndex, visibleRowIndex, -1, TableModelEvent.DELETE, singleObjList);
    }
   	////////////////////////////////////////////////////////////////////////////////////

	protected void updateCell(int rowIndex, int columnIndex, Object[] changedObjectList)
	{
		// isRowVisible is always true here; subclasses can use it to suppress cell events for rows
		// outside their view.
		if (isRowVisible(rowIndex))
		{
			int visibleRowIndex = getRowIndexFromFiltered(rowIndex);

			updateLastModified();
			TableModelEventHelper.fireTableCellUpdated(this, visibleRowIndex, columnIndex, changedObjectList);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected boolean isRowVisible(int rowIndex)
	{
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected boolean doesRowAffectVisibleRows(int rowIndex)
	{
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////////

	public int getAffectedVisibleRowIndex(int filteredRowIndex)
	{
		// Identity here, so every filtered row counts as visible. A -1 result tells
		// tableRowsInserted and tableRowsDeleted to fire nothing for that row.
		return filteredRowIndex;
	}

    ////////////////////////////////////////////////////////////////////////////////////

    public int getCurrentPageRowIndex(int rowIndex)
    {
        return (rowIndex);
    }

    ////////////////////////////////////////////////////////////////////////////////////
	// TableModelListener Interface

	public void tableChanged(TableModelEvent event)
	{
		// Passes the event, this manager and the source's current row count to
		// TableModelEventHelper.
		TableModelEventHelper.tableChanged(event, this, ((TableModel) event.getSource()).getRowCount());
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableCellUpdated(int sourceRowIndex, int sourceColumnIndex, Object[] changedObjectList)
	{

		// Changes to columns this view does not map are ignored, even if the filter would now
		// treat the row differently.
		int mappedColumnIndex = getColumnIndexFromSource(sourceColumnIndex);

		if ((mappedColumnIndex != -1) && (sourceContext != null))
		{
			int rowIndex = getFilteredRowIndexFromSource(sourceRowIndex);

			sourceContext.setRowIndex(sourceRowIndex);
			sourceContext.setColumnIndex(sourceColumnIndex);

			// Re-evaluates the whole row, so a cell edit can move it in or out of the view. A
			// newly passing row is added and announced as an insert, a passing row already shown
			// gets a cell update, and a shown row that now fails is removed.
			if (applyFilterToContext(sourceContext))
			{
				if (rowIndex == -1)
					addRow(sourceRowIndex);
				else
					updateCell(rowIndex, mappedColumnIndex, changedObjectList);
			}
			else if (rowIndex != -1)
				removeRow(rowIndex, sourceRowIndex);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableDataChanged()
	{
		initTableRows();
	}
	////////////////////////////////////////////////////////////////////////////////////

	private void insert(int[] rows, int size, int rowToInsert, Object[] objList, Object objToInsert)
	{
		// Binary insert into parallel arrays: rows holds size sorted values, and both arrays need
		// room for one more. Example: rows 2, 6 with size 2 and rowToInsert 4 ends the search with
		// first 1, so 6 shifts to slot 2, 4 goes into slot 1, and objToInsert lands at slot 1 of
		// objList.
		int first = 0;
	    int last = size - 1;

	    while (first <= last)
	    {
	        int middle = (last + first) / 2;
	        int comparison = rowToInsert - rows[middle];

	        if (comparison < 0)
	            last = middle - 1;
	        else if (comparison > 0)
	            first = middle + 1;
	        else
	        {
				first = middle;
				break;
			}
	    }

		// An equal value is placed in front of the existing one, so duplicates are kept.
		System.arraycopy(rows, first, rows, first + 1, size - first);
		rows[first] = rowToInsert;

		System.arraycopy(objList, first, objList, first + 1, size - first);
		objList[first] = objToInsert;
	}
	////////////////////////////////////////////////////////////////////////////////////

	protected void adjustSourceRowsOnInsert(int firstSourceRowIndex, int lastSourceRowIndex)
	{
    	// Shifts stored source indexes at or after the insertion point by the inserted count; for
    	// example, inserting source rows 3 to 4 turns a stored 5 into 7 and leaves 2 alone. This
    	// must run before the new rows are added, because their indexes already fall in the
    	// shifted range.
    	int adjustment = (lastSourceRowIndex - firstSourceRowIndex + 1);

        for (int rowIndex = 0; rowIndex < rowList.size(); rowIndex++)
        {
            int sourceRowIndex = getFilteredSourceRowIndex(rowIndex);

            if (sourceRowIndex >= firstSourceRowIndex)
                resetSourceRow(rowIndex, sourceRowIndex + adjustment);
        }
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableRowsInserted(int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList)
	{
    	if (rowList == null)
            return;
		if (sourceContext == null)
			return;

        beginSourceRowAdjustment(TableModelEvent.INSERT, firstSourceRowIndex, lastSourceRowIndex);

        adjustSourceRowsOnInsert(firstSourceRowIndex, lastSourceRowIndex);

        // Tracks the lowest rowList position used by a new row. If no row passes it stays
        // Integer.MAX_VALUE, which is passed on as -1.
        int firstRowIndex = Integer.MAX_VALUE;

        int insertedRowCount = (lastSourceRowIndex - firstSourceRowIndex + 1);
        int[] newSourceRows = new int[insertedRowCount];
        int newRowCount = 0;

        for (int sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++)
		{
			sourceContext.setRowIndex(sourceRowIndex);

			if (applyFilterToContext(sourceContext))
			{
				// New rows are added one at a time in ascending source order, so rowList stays
				// sorted throughout.
				int rowIndex = addSourceRow(sourceRowIndex);

				if (rowIndex < firstRowIndex)
					firstRowIndex = rowIndex;

				newSourceRows[newRowCount++] = sourceRowIndex;
			}
		}

        endSourceRowAdjustment(firstRowIndex != Integer.MAX_VALUE ? firstRowIndex : -1, TableModelEvent.INSERT);

		if (newRowCount == 0)
			return;

		int[] newRows = new int[newRowCount];
		Object[] newChangedObjectList = new Object[newRowCount];
		int visibleRowCount = 0;

		for (int i = 0; i < newRowCount; i++)
		{
			// Filtered positions are looked up again after all rows are added, so each event uses
			// the final position, as a row of the current page; rows past the page fire nothing.
			// changedObjectList is indexed by offset into the source range.
			int rowIndex = getAffectedVisibleRowIndex(getFilteredRowIndexFromSource(newSourceRows[i]));
			if (rowIndex != -1)
				insert(newRows, visibleRowCount++, rowIndex, newChangedObjectList, (changedObjectList != null) ? changedObjectList[newSourceRows[i] - firstSourceRowIndex] : null);
		}
		newRowCount = visibleRowCount;

		if (newRowCount > 0)
		{
			// beginBatch gets the lowest and highest page positions; consecutive positions are
			// merged into one INSERT event each.
			beginBatch(newRows[0], newRows[newRowCount - 1]);

			for (int i = 0; i < newRowCount; i++)
			{
				int rowIndex = newRows[i];
				batchRow(rowIndex, TableModelEvent.INSERT, newChangedObjectList);
			}

			endBatch(TableModelEvent.INSERT, newChangedObjectList);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableRowsUpdated(int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList)
	{
		if (sourceContext == null)
			return;

		// Updates inside a large batch are left to endBatchUpdate. Updates arriving after a
		// rebuild has been queued are dropped, since that rebuild re-reads every row.
		if (!inBatchUpdate && (tableDataChangedRunnable == null))
		{
            // Arrays are sized for the whole source range; the count is then reused as the fill
            // level of the sorted list.
            int updatedRowCount = lastSourceRowIndex - firstSourceRowIndex + 1;
            int[] updatedRowList = new int[updatedRowCount];
            Object[] updatedChangedObjectList = new Object[updatedRowCount];
			updatedRowCount = 0;

			boolean rowAddedOrRemoved = false;

			for (int sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++)
			{
				int rowIndex = getFilteredRowIndexFromSource(sourceRowIndex);

				sourceContext.setRowIndex(sourceRowIndex);

				// A row whose membership changes makes per-row events unusable, so the scan stops
				// at the first such row and a full rebuild is scheduled instead.
				if (applyFilterToContext(sourceContext))
				{
					if (rowIndex == -1)
					{
						rowAddedOrRemoved = true;
						break;
					}

					// Rows hidden by a subclass are skipped but do not stop the scan.
					if (!isRowVisible(rowIndex))
						continue;

					insert(updatedRowList, updatedRowCount, getRowIndexFromFiltered(rowIndex), updatedChangedObjectList, (changedObjectList != null) ? changedObjectList[sourceRowIndex - firstSourceRowIndex] : null);
					updatedRowCount++;
				}
				else if (rowIndex != -1)
				{
					rowAddedOrRemoved = true;
					break;
				}
			}

			if (rowAddedOrRemoved)
			{
				inBatchUpdate = false;

		        // The rebuild runs later on the Swing event thread. The field stays set until
		        // then, which also stops further updates from queuing a second rebuild.
		        tableDataChangedRunnable = new Runnable()
		        {
			        public void run()
			        {
	                    FilterTableManager.this.tableDataChangedRunnable = null;

	                    initTableRows();
			        }
		        };

		        SwingUtilities.invokeLater(tableDataChangedRunnable);
	        }
			else if (updatedRowCount > 0)
			{
				// Only rows that still pass and are visible are sent, as UPDATE events merged over
				// consecutive positions.
				beginBatch(updatedRowList[0], updatedRowList[updatedRowCount - 1]);

				for (int i = 0; i < updatedRowCount; i++)
					batchRow(updatedRowList[i], TableModelEvent.UPDATE, updatedChangedObjectList);

				endBatch(TableModelEvent.UPDATE, updatedChangedObjectList);
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableRowsDeleted(int firstSourceRowIndex, int lastSourceRowIndex, Object[] changedObjectList)
	{
    	// During a large batch endBatchUpdate rebuilds everything, so no per-row work is done
    	// here, not even shifting the stored source indexes.
    	if (inBatchUpdate)
        	return;

        int deletedRowCount = lastSourceRowIndex - firstSourceRowIndex + 1;
        int[] deletedRowList = new int[deletedRowCount];
        Object[] deletedChangedObjectList = new Object[deletedRowCount];
        int deletedRowIndex = 0;

        // First pass collects the page positions of shown rows in the deleted range, sorted, with
        // their changed objects at matching slots.
        for (int sourceRowIndex = firstSourceRowIndex; sourceRowIndex <= lastSourceRowIndex; sourceRowIndex++)
		{
			int rowIndex = getFilteredRowIndexFromSource(sourceRowIndex);

			// The page position is taken before the row leaves rowList, as in removeRow.
			int visibleRowIndex = (rowIndex != -1) ? getAffectedVisibleRowIndex(rowIndex) : -1;

			if (visibleRowIndex != -1)
			{
				insert(deletedRowList, deletedRowIndex, visibleRowIndex, deletedChangedObjectList, (changedObjectList != null) ? changedObjectList[sourceRowIndex - firstSourceRowIndex] : null);
				deletedRowIndex++;
			}
		}

        beginSourceRowAdjustment(TableModelEvent.DELETE, firstSourceRowIndex, lastSourceRowIndex);

        // Removes entries inside the deleted range and shifts later ones down by the full range
        // size; for example, deleting source rows 3 to 5 removes a stored 4, turns 8 into 5 and
        // keeps 1.
        for (int rowIndex = 0; rowIndex < rowList.size(); rowIndex++)
        {
            int sourceRowIndex = getFilteredSourceRowIndex(rowIndex);

            if (sourceRowIndex >= firstSourceRowIndex && sourceRowIndex <= lastSourceRowIndex)
            {
                removeSourceRow(rowIndex);
                rowIndex--; // decrement rowIndex to compensate for the +1 on the next for loop iteration
            }
            else if (sourceRowIndex > lastSourceRowIndex)
            {
                resetSourceRow(rowIndex, sourceRowIndex - deletedRowCount);
            }
            else
            {
                // Entries before the range keep their value; this call writes back the same
                // number.
                resetSourceRow(rowIndex, sourceRowIndex);
			}
		}

		// The adjustment hook gets the first visible deleted position, or the first deleted source
		// index when none of the deleted rows was shown.
		if (deletedRowIndex > 0)
			endSourceRowAdjustment(deletedRowList[0], TableModelEvent.DELETE);
		else
			endSourceRowAdjustment(firstSourceRowIndex, TableModelEvent.DELETE);

		// From here the count is the number of shown rows deleted, not the size of the source
		// range.
		deletedRowCount = deletedRowIndex;
		if (deletedRowCount > 0)
		{
			// These are positions from before the removal, sorted by insert, and they fire as
			// merged DELETE events.
			beginBatch(deletedRowList[0], deletedRowList[deletedRowCount - 1]);

			for (int i = 0; i < deletedRowCount; i++)
			{
				int rowIndex = deletedRowList[i];
				batchRow(rowIndex, TableModelEvent.DELETE, deletedChangedObjectList);
			}

			endBatch(TableModelEvent.DELETE, deletedChangedObjectList);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public void tableStructureChanged()
	{
		// Rebuilds without the data-changed event that initTableRows would send; the
		// structure-changed event takes its place.
		initTableRowsWithoutNotify();
		updateLastModified();
		TableModelEventHelper.fireTableStructureChanged(this);
	}
	////////////////////////////////////////////////////////////////////////////////////

    public void beginBatchUpdate(int batchCount, int rowCount, int eventType)
    {
		// Chooses one rebuild over per-row events for large batches. DELETE qualifies when
		// filtered rows times batchCount exceeds 2,000,000, or when the source has over 10,000
		// rows and rowCount exceeds a third of them; UPDATE qualifies only by the second test, and
		// other event types never set the flag. Example: 50,000 source rows with 20,000 deleted
		// gives 20,000 > 16,666, so the flag is set.
		int sourceRowCount = getSourceRowCount();

        if (eventType == TableModelEvent.DELETE)
        {
            if ((getRowCount() * batchCount > 2000000) || ((sourceRowCount > 10000) && (rowCount > (sourceRowCount / 3))))
	            inBatchUpdate = true;
        }
        else if (eventType == TableModelEvent.UPDATE)
        {
            if ((sourceRowCount > 10000) && (rowCount > (sourceRowCount / 3)))
	            inBatchUpdate = true;
        }
    }
	////////////////////////////////////////////////////////////////////////////////////

    public void endBatchUpdate()
    {
        // Rebuilds only if beginBatchUpdate set the flag, then clears it either way.
        if (inBatchUpdate)
        {
            initTableRows();
		}

		inBatchUpdate = false;
	}
	////////////////////////////////////////////////////////////////////////////////////

    public void tablePreferenceChanged(TablePreference newPreference)
    {
        lock();

        try
		{
			// Takes the new preference's filter object, which may be null; the readers that test
			// for null then treat filtering as off.
			filterPreference = newPreference.getFilterPreference();
			initTableRows();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			unlock();
		}
	}
	////////////////////////////////////////////////////////////////////////////////////

	public boolean anyNewRowCounts()
	{
		return anyNewRowCounts(true);
	}
	////////////////////////////////////////////////////////////////////////////////////

	public boolean anyNewRowCounts(boolean clearCount)
	{
		boolean returnFlag = false;
		FilterCounter counter;

		// Does not stop at the first hit, so getCount is called on every live counter with the
		// same clearCount flag.
		for (int counterIndex = 0; counterIndex < counterList.size(); counterIndex++)
		{
			counter = (FilterCounter) counterList.get(counterIndex);

			if ((counter != null) && (counter.getCount(clearCount) > 0))
				returnFlag = true;
		}

		return (returnFlag);
	}
    ////////////////////////////////////////////////////////////////////////////////////

    public void incrementCounters(int sourceRowIndex)
    {
	    FilterCounter counter;

	    for (int counterIndex = 0; counterIndex < counterList.size(); counterIndex++)
	    {
		    counter = (FilterCounter) counterList.get(counterIndex);

		    // Free slots are skipped; each live counter receives the source index of the added
		    // row.
		    if (counter != null)
			    counter.addRow(sourceRowIndex);
	    }
    }
	////////////////////////////////////////////////////////////////////////////////////

    public int getNewRowCount(int counterID)
	{
		return getNewRowCount(counterID, true);
	}
    ////////////////////////////////////////////////////////////////////////////////////

	public int getNewRowCount(int counterID, boolean clearCount)
	{
		// An id past the end throws from ArrayList; a freed slot throws IllegalArgumentException
		// naming the id.
		FilterCounter counter = (FilterCounter) counterList.get(counterID);

		if (counter == null)
			throw (new IllegalArgumentException(Integer.toString(counterID)));

		return counter.getCount(clearCount);
	}
	////////////////////////////////////////////////////////////////////////////////////

	public ExpressionNode getRowCountFilter(int counterID)
	{
		FilterCounter counter = (FilterCounter) counterList.get(counterID);

		if (counter == null)
			throw (new IllegalArgumentException(Integer.toString(counterID)));

		return counter.getFilter();
	}
	////////////////////////////////////////////////////////////////////////////////////

    public int addNewRowCount(ExpressionNode newCounterFilter)
	{
    	// Reuses the lowest free slot so ids stay small. Example: with slots A, null, C the new
    	// counter takes id 1; with no free slot it is appended and gets the old size as its id.
    	int newCounterID = 0;

    	// find the first free slot
    	for (; (newCounterID < counterList.size()) && (counterList.get(newCounterID) != null); newCounterID++)
			;

		if (newCounterID < counterList.size())
			counterList.set(newCounterID, new FilterCounter(newCounterFilter, sourceContext));
		else
			counterList.add(new FilterCounter(newCounterFilter, sourceContext));

		return (newCounterID);
	}
    ////////////////////////////////////////////////////////////////////////////////////

    public void removeNewRowCount(int counterID)
	{
		// Frees the slot, failing if it was already free, then drops trailing free slots so the
		// list ends at the highest live id. Example: removing id 2 from A, null, C leaves only A.
		if (counterList.set(counterID, null) == null)
	    	throw (new IllegalArgumentException(Integer.toString(counterID)));

	    // trim trailing free slots
	    for (int counterIndex = counterList.size() - 1; counterIndex >= 0 && counterList.get(counterIndex) == null; counterIndex--)
		    counterList.remove(counterIndex);
    }
    ////////////////////////////////////////////////////////////////////////////////////

	public void setSourceTableModel(AttributeTableModel sourceTableModel)
	{
		// The shared context is pointed at the new model before the superclass call, so filter
		// tests and counters evaluate against the same model.
		sourceContext.setTableModel(sourceTableModel);

		super.setSourceTableModel(sourceTableModel);
	}
	////////////////////////////////////////////////////////////////////////////////////

    protected void log(Object o)
    {
        // Logs through DebugLog using toString, so a null argument throws.
        DebugLog.log(o.toString());
    }
    ////////////////////////////////////////////////////////////////////////////////////
}
