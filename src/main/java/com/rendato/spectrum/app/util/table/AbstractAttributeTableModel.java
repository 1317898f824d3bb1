package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.IdentitySet;
import com.rendato.util.Lock;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Swing table model whose columns are attributes and whose rows are ObjRowList objects. Each row
 * is held twice: in rowList by position and in rowMap by row identifier. A row's stored row index
 * must equal its position in rowList, and the methods below renumber rows after adds, removes,
 * swaps and sorts to keep it so. While tableLock is locked, add, remove and change requests are
 * queued and replayed by unlock().
 */
public abstract class AbstractAttributeTableModel
	extends AbstractTableModel
	implements AttributeTableModel
{
	public static final int[] EMPTY_INT_ARRAY = new int[0];

	protected String debugModelName;

	protected AttributeColumnMap attrColumnMap;

	protected List attrIDList;

	protected RowArrayList rowList;

	protected Map rowMap = new HashMap();
	
	protected Lock tableLock;
	
	protected long lastModified = 0;

	/**
	 * Starts empty, so no cell is editable until setEditableAttrIDs is called. Setting null makes
	 * every attribute column editable.
	 */
	protected int[] editableAttrIDs = EMPTY_INT_ARRAY;
	
	protected boolean commitEnabled = true;

	/**
	 * Scratch list shared by the add, remove and change methods. Each clears it before returning,
	 * and changeRowsAndFire expects to find it empty.
	 */
	protected ArrayList reusableList = new ArrayList();

	/**
	 * One-element array reused as the payload of single-row and single-cell events. The next event
	 * overwrites its element, so listeners must not keep the array.
	 */
	protected Object[] singleObjArray = new Object[1];
	
	/**
	 * Reused by fireTableCellUpdated for cell events. Its identifier and value are cleared after
	 * each event.
	 */
	private RowAttribute reusableRowAttr = new RowAttribute(null,
		new Attribute(0, null));

	private List cachedUpdateList = new ArrayList();

	/**
	 * removingRows, nextIndexToRemove and cumulativeAdjustment describe a batch removal in
	 * progress. getRowById uses them to report indices as they will be once the removal is done.
	 */
	private boolean removingRows = false;

	private int nextIndexToRemove;

	private int cumulativeAdjustment;

	private boolean tableEventsEnabled = true;
	
    /** Comparator for sorting list elements based on row index of objects */
    private static Comparator rowIndexComparator =
        new Comparator() {
            /**
             * Compare two ObjRowList objects using row index.
             *
             * @param o1   ObjRowList to compare
             * @param o2   ObjRowList to compare
             *
             * @return     0 if objects are equal;
             *             a numeric value as specified in the Object.compareTo
             *             method otherwise
             */
            public int compare(Object o1, Object o2) {
                // Orders rows by stored row index, ascending. The run-finding loops in
                // removeRowsAndFire and changeRowsAndFire depend on this order.
                ObjRowList row1 = (ObjRowList) o1;
                ObjRowList row2 = (ObjRowList) o2;
                return row1.getRowIndex() - row2.getRowIndex();
            }
        };


    /****************************************************************
     * Construct an AttributeTableModel with the specified attribute column
     * map.
     *
     * @param attrColumnMap the attribute column map
     ****************************************************************/
	public AbstractAttributeTableModel(AttributeColumnMap attrColumnMap)
	{
		this(new ArrayList(), attrColumnMap);
	}

	/****************************************************************
	 * Construct an AttributeTableModel with the specified attribute id
	 * list and attribute column map.
	 *
	 * @param attrIDList a list of Integer
	 * @param attrColumnMap the attribute column map
	 ****************************************************************/
	public AbstractAttributeTableModel(List attrIDList,
		AttributeColumnMap attrColumnMap)
	{
		this(attrIDList, attrColumnMap, 50);
	}
	
	/****************************************************************
	 * Construct an AttributeTableModel with the specified attribute id
	 * list and attribute column map.
	 *
	 * @param attrIDList a list of Integer
	 * @param attrColumnMap the attribute column map
	 * @param initialRowCapacity number of initial table rows
     ****************************************************************/
	public AbstractAttributeTableModel(List attrIDList,
		AttributeColumnMap attrColumnMap, int initialRowCapacity)
	{
		tableLock = new Lock(getClass(), null);
		rowList = new RowArrayList(initialRowCapacity);
		rowMap = new HashMap(initialRowCapacity);
		
		if (attrColumnMap == null)
		{
			attrColumnMap = new AttributeColumnMap();
		}

		if (attrIDList == null)
		{
			attrIDList = new ArrayList();
		}

		this.attrIDList = attrIDList;
		// Gives the map a column for each initial attribute id. getColumnCount follows attrIDList.
		attrColumnMap.addAll(attrIDList);
		this.attrColumnMap = attrColumnMap;
	}

    /****************************************************************
     * Set the debugging name for this table model.
     *
     * @param debugModelName the debugging name
     ****************************************************************/
	public void setDebugModelName(String debugModelName)
	{
		this.debugModelName = debugModelName;
	}

    /****************************************************************
     * Get the number of rows in the table.
     ****************************************************************/
	public int getRowCount()
	{
		return rowList.size();
	}

    /****************************************************************
     * Get the number of columns in the table.
     ****************************************************************/
	public int getColumnCount()
	{
		return attrIDList.size();
	}

    /****************************************************************
     * Get the value at the specified row and column location.
     *
     * @param rowIndex the table row
     * @param columnIndex the table column
     ****************************************************************/
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Object value = null;

        ObjRowList row = getRowAt(rowIndex);

        if (row != null)
        {
            value = row.getAt(columnIndex);
        }

        return value;
    }

	/****************************************************************
	 * Attempt to convert the specified value to a value of the expected
     * class for the specified column.
	 *
	 * @param newValue the new Object value
	 * @param columnIndex the data column being updated
	 ****************************************************************/
	private Object convertValue(Object newValue, int columnIndex)
	{
		// return if newValue is null
		if (newValue == null)
		{
			return newValue;
		}

		// Only an exact class match is returned as is. A subclass of the column class still goes
		// through conversion.
		Class c = getColumnClass(columnIndex);

		// return if the new value is already of type 'c'
		if (c == newValue.getClass())
		{
			return newValue;
		}

		// return a String if the expected class is a String
		if (c == String.class)
		{
			newValue = newValue.toString();
		}
		// Object by definition is a wildcard... nothing to convert to.
		else if (c == Object.class)
		{
			AttributeColumn col = attrColumnMap.get(
				columnIndex);

			// Pseudo attribute columns may hold any class, so only real attributes log an error.
			// The value is kept either way.
			if (!AbstractAttributeConfig.isPseudoID(col.getAttrID()))
			{
				ErrorLog.log("AbstractAttributeTableModel.setValueAt: " +
					"cannot convert value: the class for column " +
					columnIndex + " is Object");
			}

			return newValue;
		}
		else
		{
			AttributeConfig config = attrColumnMap.getAttrConfig();

			if (config == null)
			{
				ErrorLog.log("AbstractAttributeTableModel.setValueAt: " +
					"cannot convert value: the AttributeConfig in the " +
					"AttributeColumnMap must be set");
				// A null result tells setValueAt to drop the edit.
				return null;
			}

			try
			{
				// Conversion works from the value's string form, so its toString must be parseable
				// as the column class.
				newValue = config.parseAttrValue(-1, newValue.toString(), c);
			}
			catch (Throwable e)
			{
				ErrorLog.logException("setValueAt: " +
					"could not convert value " + newValue +
					" for column " + columnIndex, e, true);
				
				return null;
			}
		}

		return newValue;
	}

    /****************************************************************
     * Set the value at the specified table coordinate.
     *
     * @param newValue the new Object value
     * @param rowIndex the table row
     * @param columnIndex the table column
     ****************************************************************/
    public void setValueAt(Object newValue, int rowIndex, int columnIndex)
    {
        ObjRowList row = getRowAt(rowIndex);

        if (row != null)
        {
			// A null result, from a null input or a failed conversion, leaves the cell unchanged
			// and commits nothing.
			newValue = convertValue(newValue, columnIndex);

			if (newValue == null)
			{
				return;
			}

			Object oldValue = row.getAt(columnIndex);

			if ((oldValue == null) || (newValue == null) ||
				(!(oldValue.equals(newValue))))
			{
				row.setAt(columnIndex, newValue);
				// Listeners are notified before the commit is attempted.
				fireTableCellUpdated(rowIndex, columnIndex);

				if (commitEnabled)
				{
					AttributeColumn column = attrColumnMap.get(
						columnIndex);

					// Subclasses apply the edit here; the default does nothing. With commit
					// disabled, the model is still updated and the event still fired.
					commitNewValueAt(newValue, oldValue, row, column.getAttrID());
				}
			}
		}
    }

	/****************************************************************
	 * Get the class of the expected data in the specified column.
	 *
	 * @param columnIndex the table column
	 ****************************************************************/
	public Class getColumnClass(int columnIndex)
	{
		Class clazz = attrColumnMap != null ?
			attrColumnMap.getColumnClassByIndex(columnIndex) : null;

		// Unknown columns, or a missing map, report Object, which convertValue passes through
		// without converting.
		return clazz != null ? clazz : Object.class;
	}

	/****************************************************************
	 * Add the specified attributes as columns in the table.
	 *
	 * @param newAttrIDList a List of Integer
	 ****************************************************************/
	public void addAttributes(List newAttrIDList)
	{
		// Ids already present are skipped, so a repeated id adds one column. attrIDList is reread
		// from the map only when something was given. Rows and listeners are not touched.
		if ((newAttrIDList != null) && (newAttrIDList.size() > 0))
		{
			Iterator iter = newAttrIDList.iterator();

			while (iter.hasNext())
			{
				// Ids may be any Number; only the int value is used.
				int attrID = ((Number)iter.next()).intValue();

				AttributeColumn attrColumn =
					attrColumnMap.getByAttrID(attrID);

				if (attrColumn == null)
				{
					if (maxDebugOn())
					{
						log("Adding attribute: " +
							Attribute.toString(attrID));
					}

					attrColumnMap.add(new AttributeColumn(attrID));
				}
			}

			attrIDList = attrColumnMap.getAttributeList();
		}
	}

	/****************************************************************
	 * Remove the specified attributes as columns in the table.
	 *
	 * @param remAttrIDList a List of Integer
	 ****************************************************************/
	public void removeAttributes(List remAttrIDList)
	{
	}

	/****************************************************************
	 * Get the class of a specified attribute.
	 *
	 * @param attrID the attribute id
	 ****************************************************************/
	public Class getColumnClassByAttrID(int attrID)
	{
		Class clazz = attrColumnMap != null ?
			attrColumnMap.getColumnClassByAttrID(attrID) : null;

		return clazz != null ? clazz : Object.class;
	}

	/****************************************************************
	 * Get the value for the specified attribute/row location.
	 *
	 * @param rowIndex the table row
	 * @param attrID the attribute id
	 ****************************************************************/
	public Object getValueByAttrID(int rowIndex, int attrID)
	{
		Object value = null;
		// A negative column index means the attribute has no column, and the lookup yields null.
		int columnIndex = attrColumnMap.getColumnIndex(attrID);

		if (columnIndex >= 0)
		{
			value = getValueAt(rowIndex, columnIndex);
		}

		return value;
	}

	/****************************************************************
	 * Set the value for the specified attribute/row location.
	 *
	 * @param rowIndex the table row
	 * @param attrID the attribute id
	 * @param newValue the new Object value
	 ****************************************************************/
	public void setValueByAttrID(Object newValue, int rowIndex, int attrID)
	{
		int columnIndex = attrColumnMap.getColumnIndex(attrID);

		if (columnIndex >= 0)
		{
			setValueAt(newValue, rowIndex, columnIndex);
		}
	}

	/****************************************************************
	 * Get the attribute identifiers of the table.
	 *
	 * @return a List of Integer
	 ****************************************************************/
	public List getAttributeList()
	{
		return attrIDList;
	}
	
	/****************************************************************
	 * Returns the time the data in this table model was last modified.
	 ****************************************************************/
	public long getLastModified()
	{
		return lastModified;
	}

	/****************************************************************
	 * Create a TableModelRenderContext.
	 ****************************************************************/
	public TableModelRenderContext getRenderContext()
	{
		return new TableModelRenderContext(this);
	}
	
	/****************************************************************
	 * Return true if the table model is locked.
	 ****************************************************************/
	public boolean isLocked()
	{
		return tableLock.isLocked();
	}
	
	/****************************************************************
	 * Lock the table model, preventing any updates from being
	 * applied to the table until unlock() is called.
	 ****************************************************************/
	public void lock()
	{
		tableLock.lock();
	}
	
	/****************************************************************
	 * Apply cached add/remove/change row updates to the table.
	 ****************************************************************/
	protected void applyCachedUpdates()
	{
		// Updates replay in the order they were queued. When called from unlock(), the table is
		// unlocked, so each call applies at once instead of queuing again.
		for (int i = 0; i < cachedUpdateList.size(); i++)
		{
			CachedUpdate c = (CachedUpdate)cachedUpdateList.get(i);

			if (minDebugOn())
			{
				log("Applying cached update " + c);
			}

			if (c.type == CachedUpdate.ADD)
			{
				if (c.atIndex >= 0)
				{
					addRowsAtIndexAndFire(c.updateList, c.atIndex);
				}
				else
				{
					addRowsAndFire(c.updateList);
				}
			}
			else if (c.type == CachedUpdate.REMOVE)
			{
				removeRowsAndFire(c.updateList);
			}
			else if (c.type == CachedUpdate.CHANGE)
			{
				changeRowsAndFire(c.updateList);
			}
		}

		cachedUpdateList.clear();
	}

	/****************************************************************
	 * Unlock the table model.
	 *
	 * @see #lock
	 ****************************************************************/
	public void unlock()
	{
		// The add, remove and change methods check the lock under this same monitor, so holding it
		// keeps unlock and replay together. Java monitors are reentrant, so the replayed calls can
		// enter it again.
		synchronized (tableLock)
		{
			try
			{
				// Any exception from unlock is ignored, so the replay check still runs.
				tableLock.unlock();
			}
			catch (Throwable e) {}

			// Replay happens only once isLocked reports false.
			if (!tableLock.isLocked() && (cachedUpdateList.size() > 0))
			{
				applyCachedUpdates();
			}
		}
	}
	
	/****************************************************************
	 * Returns true if the value of the specified cell is editable.
	 *
	 * @param rowIndex the table row
	 * @param columnIndex the table column
	 ****************************************************************/
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		AttributeColumn column = attrColumnMap.get(columnIndex);
		// A missing column yields attribute id 0, which is never editable.
		int attrID = column != null ?	column.getAttrID() : 0;

		// editableAttrIDs set to null allows any attribute; an empty array allows none. A cell
		// that holds null is never editable, nor is one outside the table.
		return (attrID != 0) && (
			(editableAttrIDs == null) ||
			(ArrayUtils.indexOf(editableAttrIDs, attrID) >= 0)) &&
				(getValueAt(rowIndex, columnIndex) != null);
	}
	
	/****************************************************************
	 * If the table cell is editable return the current value.  If
	 * the table cell is not editable, return null.
	 *
	 * @param rowIndex the table row
	 * @param columnIndex the table column
	 ****************************************************************/
	public Object getEditableValueAt(int rowIndex, int columnIndex)
	{
		return isCellEditable(rowIndex, columnIndex) ? getValueAt(rowIndex,
			columnIndex) : null;
	}

	/****************************************************************
	 * Returns true if the an attribute column is editable.
	 *
	 * @param rowIndex the table row
	 * @param attrID the attribute id
	 ****************************************************************/
	public boolean isEditable(int rowIndex, int attrID)
	{
		int columnIndex = attrColumnMap.getColumnIndex(attrID);
		return (columnIndex >= 0) && isCellEditable(rowIndex, columnIndex);
	}
	
	/****************************************************************
	 * Get the attribute column map.
	 *
	 * @return attrColumnMap the attribute column map
	 ****************************************************************/
	public AttributeColumnMap getAttrColumnMap()
	{
		return attrColumnMap;
	}

	/****************************************************************
	 * Set whether changes to the table model are committed immediately.
	 * When attribute values have been changed by the user, a commit
	 * thread should apply the values to the underlying data model.
	 *
	 * @param commitEnabled true if edited values should be committed
	 ****************************************************************/
	public void enableCommit(boolean commitEnabled)
	{
		this.commitEnabled = commitEnabled;
	}
	
	/****************************************************************
	 * Set the editable attribute identifiers.
	 *
	 * @param attrIDs an array of editable attribute ids.
	 ****************************************************************/
	public void setEditableAttrIDs(int[] attrIDs)
	{
		editableAttrIDs = attrIDs;
	}

    protected void commitNewValueAt(Object newValue, Object oldValue,
        ObjRowList row, int attrID)
    {
    }

    /****************************************************************
     * Fires a table changed event.
     ****************************************************************/
    public void fireTableDataChanged()
    {
    	// Spans every row; on an empty table the range is 0 to -1.
    	AttributeTableModelEvent e = new AttributeTableModelEvent(this,
            0, rowList.size() - 1, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.UPDATE, null);
        		
    	if (maxDebugOn())
    	{
    		log("Fire table changed: " + e.getFirstRow() + " - " +
    		       e.getLastRow() + ", " + e.getColumn());    		
    	}
   	
   		fireTableModelEvent(e);
    }
    
    /****************************************************************
     * Generate a table changed event for the specified range of rows.
     ****************************************************************/
    public void fireTableRowsUpdated(int firstRow, int lastRow)
    {
        // A lastRow below firstRow gives an empty payload. Rows outside the table appear as null
        // entries.
        Object[] objList = new Object[Math.max(0, lastRow - firstRow + 1)];

        int j = 0;

        for (int i = firstRow; i <= lastRow; i++)
        {
            objList[j++] = getRowAt(i);
        }

        AttributeTableModelEvent e = new AttributeTableModelEvent(
            this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.UPDATE, objList);
        
        fireTableModelEvent(e);
    }
    
	/****************************************************************
	 * Remove all table rows.
	 ****************************************************************/
	public void removeAllRows()
	{
		// No event is fired when the table is already empty.
		if (rowList.size() > 0)
		{
			rowMap.clear();
			rowList.clear();
			fireTableDataChanged();
		}
	}

    private void removeColumn(int attrID)
    	{
		}
       
	/****************************************************************
	 * Set the AttributeColumnMap.  Any previously captured columns
	 * which are not included in the new map will be removed.
	 *
	 * @param newMap the new attribute column map
	 ****************************************************************/
	protected void replaceAttributeColumnMap(AttributeColumnMap newMap)
	{
		if (minDebugOn())
		{
			log("Updated AttributeColumnMap: " + newMap);
		}
		
		// Check to see if previously captured attributes have been
		// deleted
		int numRows = rowList.size();

		if (numRows > 0)
		{
			// Check to see what attributes from the old map are no
			// longer there
			List newAttrList = newMap.getAttributeList();
			List oldAttrList = attrColumnMap.getAttributeList();
			List removeList = new ArrayList();

			for (int i = 0; i < oldAttrList.size(); i++)
			{
				Integer attrID = (Integer)oldAttrList.get(i);

				if (!newAttrList.contains(attrID))
				{
					// Column indices come from the old map, so this must run before attrColumnMap
					// is replaced.
					removeList.add(new Integer(
						attrColumnMap.getColumnIndex(attrID.intValue())));
				}
			}

			// For each row, for each column index to be removed, remove the
			// current attribute value
			if (removeList.size() > 0)
			{
				if (minDebugOn())
				{
					log("Removing columns: " + removeList);
				}

				Collections.sort(removeList, Collections.reverseOrder());

				for (int i = 0; i < numRows; i++)
				{
					ObjRowList row = (ObjRowList)rowList.get(i);

					// Remove the attribute/column
					for (int j = 0; j < removeList.size(); j++)
					{
						row.removeAt(
							((Integer)removeList.get(j)).intValue());
					}
				}
			}
		}

		// From here columns are read only through the new map. The HEADER_ROW event tells views to
		// rebuild their columns.
		attrColumnMap = newMap;
		attrIDList = attrColumnMap.getAttributeList();

		AttributeTableModelEvent e = new AttributeTableModelEvent(this,
			TableModelEvent.HEADER_ROW);
		
		if (minDebugOn())
		{
			log("Fire table structure changed: " + e.getFirstRow());			
		}

		fireTableModelEvent(e);
	}
	
	/****************************************************************
	 * Temporarily disable the firing of attribute table model events.
	 * However data changes will still take place.
	 *
	 * This can be useful for setting up an intitial state for a table.
	 ****************************************************************/
	public void disableTableEvents()
	{
		// Events fired while disabled are dropped, not queued. After enabling, a data or structure
		// change event is needed for views to catch up.
		tableEventsEnabled = false;
	}

	/****************************************************************
	 * Re-enable the firing of attribute table events.
	 ****************************************************************/
	public void enableTableEvents()
	{
		tableEventsEnabled = true;
	}
	
	/****************************************************************
	 * Indicates whether the firing of attribute table events is
	 * enabled.
	 ****************************************************************/
	public boolean tableEventsEnabled()
	{
		return tableEventsEnabled;
	}

	/****************************************************************
	 * Fires a table structure changed event.
	 ****************************************************************/
	public void fireTableStructureChanged()
	{
		AttributeTableModelEvent e = new AttributeTableModelEvent(this,
			TableModelEvent.HEADER_ROW);
		
		fireTableModelEvent(e);
	}

	/****************************************************************
	 * Safely pass a table model event.
	 *
	 * @param event the table model event
	 ****************************************************************/
	protected void fireTableModelEvent(TableModelEvent event)
	{
		// An exception from a listener is printed and stops this event from reaching the listeners
		// not yet called. The model change already made stands.
		if (tableEventsEnabled)
		{
			try
			{
				this.fireTableChanged(event);
			}
			catch (Throwable e)
			{
				e.printStackTrace(System.err);
			}
		}
	}

	/****************************************************************
	 * Get the table row at the specified index.
	 *
	 * @param rowIndex the row index
	 * @return the table row at the specified index, or null
	 ****************************************************************/
	public ObjRowList getRowAt(int rowIndex)
	{
		// Out-of-range indices give null rather than an exception; getValueAt and setValueAt rely
		// on this.
		return rowIndex >= 0 && rowIndex < rowList.size() ?
			(ObjRowList)rowList.get(rowIndex) : null;
	}

	/****************************************************************
	 * Get the row object with the specified identifier, or null if
	 * none match.
	 *
	 * @param rowID the row identifier
	 * @return the matching row object, or null
	 ****************************************************************/
	public ObjRowList getRowObjectByID(Object rowID)
	{
		return (ObjRowList)rowMap.get(rowID);
	}
	
	/****************************************************************
	 * Get the row index of the row with the specified row
	 * identifier.
	 *
	 * @param rowIdentifier the row identifier to be looked up
	 * @return the index of the row or -1 if does not exist
	 ****************************************************************/
	public int getRowById(Object rowIdentifier)
	{
		int rowIndex = -1;

		ObjRowList rowToGet = (ObjRowList)rowMap.get(rowIdentifier);
		
		if (rowToGet != null)
		{
			// Example: rows 2-3 have been removed and 7 is next. A row stored as 9 now sits at
			// position 7 and is reported as 9 - 2 = 7.
			rowIndex = rowToGet.getRowIndex();
			
			// If a batch of row updates is in progress, the row indices
			// may not have been adjusted yet.  If we are in the middle of
			// deleting a batch of rows that span this row, we need to
			// adjust the row index of this row object to the value it will
			// have after the update.
			if (removingRows)
			{
				if (rowIndex >= nextIndexToRemove)
				{
					rowIndex -= cumulativeAdjustment;
				}
			}
		}
		
		return rowIndex;
	}

	/****************************************************************
	 * Get the row identifier of the specified row.
	 *
	 * @param sourceRowIndex the row index
	 * @return the row identifier
	 ****************************************************************/
	public Object getIdByRowIndex(int sourceRowIndex)
	{
		ObjRowList sourceRow = getRowAt(sourceRowIndex);
		return sourceRow == null ? null : sourceRow.getRowIdentifier();
	}
	
	/****************************************************************
	 * Add a row to the table model.  If a row with the specified
	 * row identifier already exists, then this row is replaced in
	 * the list.
	 *
	 * @param newRow the new row to add
	 * @param fireUpdateEvent if true and the row exists, generates a
	 * dataChanged event for the row.
	 * @return true if row did not exist and was added
	 ****************************************************************/
	private boolean addRow(ObjRowList newRow, boolean fireUpdateEvent)
	{
		// Replace any existing row with the same identifier
		ObjRowList oldRow = (ObjRowList)rowMap.put(
			newRow.getRowIdentifier(), newRow);
		
		// rowMap.put replaces any row with the same identifier, so identifiers stay unique. A
		// replacement takes over the old row's position and index, and the old row leaves the
		// table.
		boolean added = (oldRow == null);
		
		if (added)
		{
			rowList.add(newRow);
			newRow.setRowIndex(rowList.size() - 1);
		}
		else
		{
			newRow.setRowIndex(oldRow.getRowIndex());
			rowList.set(oldRow.getRowIndex(), newRow);			
			
			if (fireUpdateEvent)
			{
				singleObjArray[0] = newRow;
				
				AttributeTableModelEvent e = new AttributeTableModelEvent(this,	
					newRow.getRowIndex(), newRow.getRowIndex(),
					TableModelEvent.ALL_COLUMNS, 
					TableModelEvent.UPDATE, singleObjArray);
				
				if (maxDebugOn())
				{
					log("Fire column changed: " + e.getFirstRow() + " - " +
					    e.getLastRow() + ", " + e.getColumn());	
				}
					
				fireTableModelEvent(e);				
			}
		}
	
		return added;
	}

	/****************************************************************
	 * Add a row to the table model.  If a row with the specified
	 * row identifier already exists, then this row is replaced in
	 * the list.
	 *
	 * @param newRow the new row to add
	 * @return true if row did not exist and was added
	 ****************************************************************/
	public boolean addRow(ObjRowList newRow)
	{
		return addRow(newRow, true);
	}
	
	/****************************************************************
	 * Removes the row with the specified identifier.
	 *
	 * @param rowIdentifier the row identifier to be removed
	 ****************************************************************/
	protected ObjRowList removeRow(Object rowIdentifier)
	{
		// Fires no event. Rows after the removed one are renumbered to close the gap.
		ObjRowList removedRow = (ObjRowList)rowMap.remove(rowIdentifier);
		
		if (removedRow != null)
		{
			int rowIndex = removedRow.getRowIndex();
			rowList.remove(rowIndex);
			adjustRowIndices(rowIndex, rowList.size());
		}
		
		return removedRow;
	}

	/****************************************************************
	 * Send a deleted rows event.
	 ****************************************************************/
    private void fireRowsDeletedEvent(int startRowIndex, int endRowIndex,
        int startListIndex, int endListIndex, List list)
    {
		fireRowsEvent(startRowIndex, endRowIndex, startListIndex, endListIndex,
			list, TableModelEvent.DELETE);
    }

	/****************************************************************
	 * Send an updated rows event.
	 ****************************************************************/
    private void fireRowsUpdatedEvent(int startRowIndex, int endRowIndex,
        int startListIndex, int endListIndex, List list)
    {
		fireRowsEvent(startRowIndex, endRowIndex, startListIndex, endListIndex,
			list, TableModelEvent.UPDATE);
    }

	/****************************************************************
	 * Fire a table update event.
	 ****************************************************************/
	private void fireRowsEvent(int startRowIndex, int endRowIndex,
		int startListIndex, int endListIndex, List list, int eventType)
	{
		// A single row reuses singleObjArray. A range is copied from list positions startListIndex
		// up to endListIndex, end exclusive.
		Object[] objList = singleObjArray;

		if (startRowIndex == endRowIndex)
		{
			singleObjArray[0] = list.get(startListIndex);
			
		}
		else
		{
			objList = list.subList(startListIndex, endListIndex).toArray();
		}

		AttributeTableModelEvent e = new AttributeTableModelEvent(this,	
			startRowIndex, endRowIndex, TableModelEvent.ALL_COLUMNS, 
			eventType, objList);
		
		if (maxDebugOn())
		{
			StringBuffer buf = new StringBuffer();
			buf.append(" (");
			
			for (int i = 0; i < objList.length; i++)
			{				
				buf.append(((ObjRowList)objList[i]).getRowIdentifier());
				buf.append(',');
			}
			
			buf.append(')');
			
			log("Fire rows " + (eventType == TableModelEvent.DELETE ?
				"deleted" : eventType == TableModelEvent.UPDATE ?
				"updated" : "inserted") +
				": " + e.getFirstRow() + " - " + e.getLastRow() +
				", " + e.getColumn() + buf.toString());
		}
		
		fireTableModelEvent(e);
	}
	
	/****************************************************************
     * Removes the contiguous elements in the row list starting with
     * startIndex and ending with endIndex inclusive adjusting the row
     * indices of the rows after endIndex.
     *
     * @param startIndex  the index of the first row to remove
     * @param endIndex    the index of the last row to remove
     * @param adjustToIndex the maximum index value to adjust rows to
     ****************************************************************/
    private void removeRowRange(int startIndex, int endIndex,
        int adjustToIndex)
    {
        // adjustToIndex is an exclusive bound measured before the removal, hence the subtraction
        // of n. Example: removing 2..3 with adjustToIndex 7 renumbers positions 2..4, the rows
        // that were at 4..6. Rows further on keep their old indices until their own run is
        // removed.
        rowList.removeRowRange(startIndex, endIndex);
        
        int n = endIndex - startIndex + 1;
        adjustRowIndices(startIndex, adjustToIndex - n);
    }

	/****************************************************************
	 * Remove the specified row and generate a deleted row fire event.
	 *
	 * @param rowIdentifier the row identifier
	 ****************************************************************/
	public void removeRowAndFire(Object rowIdentifier)
	{
		if (rowIdentifier != null)
		{
			List list = new ArrayList(1);
			list.add(rowIdentifier);
			removeRowsAndFire(list);
		}
	}
		
    /****************************************************************
     * Remove the specified rows, adjust row indices, and fire
     * delete row table model events for the contiguous row ranges.
     * The removedRowList is a list of rowIDs.
     *
     * @param removedRowList the list of rowID to be removed
     ****************************************************************/
    public void removeRowsAndFire(List removedRowList)
    {
		if ((removedRowList == null) || (removedRowList.size() == 0))
		{
			return;
		}

		synchronized (tableLock)
		{
			if (tableLock.isLocked())
			{
				// While locked, the removal is queued for unlock() and no event is fired now.
				cachedUpdateList.add(new CachedUpdate(CachedUpdate.REMOVE,
					removedRowList));

				return;
			}
		}

		if (minDebugOn())
		{
			log("Removed " + removedRowList.size());
		}

        reusableList.clear();

        // capture the row entry for each row and remove it from
        // the row map
		for (int i = 0; i < removedRowList.size(); i++)
		{
	        Object rowIdentifier = removedRowList.get(i);
			// Each row leaves rowMap first. Unknown identifiers are skipped. A repeated identifier
			// finds nothing the second time, so its row is removed once.
			ObjRowList removedRow = (ObjRowList)rowMap.remove(
				rowIdentifier);

			if (removedRow != null)
			{
				int rowIndex = removedRow.getRowIndex();
				
				if (maxDebugOn())
		        {
		        	log("Index: " + rowIndex + "\n" +
					     removedRow.toString(attrColumnMap));
		        }

		        reusableList.add(removedRow);
			}
		}

        if (reusableList.size() == 0)
        {
            return;
        }

        // sort the removed rows by row index
        Collections.sort(reusableList, rowIndexComparator);

        // calculate the number of discontiguous row indices in the
        // removed rows list - this is the number of batches (which may
        // be 1) to be removed
        int batchCount = 0;
        // Counts runs of consecutive stored indices. Example: indices 2, 3, 7, 8 form two runs, so
        // batchCount ends at 2.
        int lastRowIndex = -1;

        for (int i = 0; i < reusableList.size(); i++)
        {
            ObjRowList removedRow = (ObjRowList)reusableList.get(i);
            int removedIndex = removedRow.getRowIndex();

            if ((lastRowIndex >= 0) &&
            	(removedIndex != (lastRowIndex + 1)))
            {
                batchCount++;
            }

            lastRowIndex = removedIndex;
        }
        
        batchCount++;

		// Listeners get the run count and total row count before the first delete event, and
		// fireEndBatchUpdate after the last.
		TableModelEventHelper.fireBeginBatchUpdate(
			this, batchCount, reusableList.size(),
			TableModelEvent.DELETE);
				
		// Rows are removed one run at a time, with events fired between runs. getRowById must
		// correct the indices of rows not yet renumbered.
		removingRows = true;

        // remove each batch of rows (from the model)
        lastRowIndex = -1;
        int lastStartRowIndex = -1;
        int lastStartListIndex = 0;
        cumulativeAdjustment = 0;

        int i;

        // Removed rows carry their original positions, and subtracting cumulativeAdjustment gives
        // their current positions. lastStartRowIndex and lastRowIndex hold current positions.
        // Worked for 2, 3, 7, 8 in a 10-row table: at 7 the gap 7 - 0 - 3 = 4 closes run 2..3,
        // which is removed and reported as rows 2-3. cumulativeAdjustment becomes 2, so the next
        // run starts at 7 - 2 = 5. Row 8 extends it to 6, and the final run is reported as rows
        // 5-6.
        for (i = 0; i < reusableList.size(); i++)
        {
            ObjRowList removedRow = (ObjRowList)reusableList.get(i);
            int removedIndex = removedRow.getRowIndex();

            if (lastRowIndex >= 0)
            {
                // if this table row index is discontiguous then remove
                // the range between last start index and last row index
                if ((removedIndex - cumulativeAdjustment -
                	lastRowIndex) > 1)
                {					
                    removeRowRange(
                    	lastStartRowIndex, lastRowIndex,
                    	removedIndex - cumulativeAdjustment);

					nextIndexToRemove = removedIndex;
                    cumulativeAdjustment += lastRowIndex -
                    	lastStartRowIndex + 1;

					// Each delete event's row numbers refer to the table after the earlier runs
					// were removed. List entries lastStartListIndex up to i hold that run's rows.
					fireRowsDeletedEvent(lastStartRowIndex, lastRowIndex,
						lastStartListIndex, i, reusableList);

                    lastStartRowIndex = removedIndex - cumulativeAdjustment;
                    lastStartListIndex = i;
                }
            }
			
            if (lastStartRowIndex < 0)
            {
                lastStartRowIndex = removedIndex;
            }

            lastRowIndex = removedIndex - cumulativeAdjustment;
        }

        // Cleared before the last run is removed. That run is renumbered by removeRowRange before
        // its event, so no correction is needed.
        removingRows = false;

        // remove the last batch of rows (from the model)
        if (lastStartRowIndex >= 0)
        {
            // This last removal renumbers rows up to the end of the table.
            removeRowRange(
            	lastStartRowIndex, lastRowIndex, rowList.size());

			fireRowsDeletedEvent(lastStartRowIndex, lastRowIndex,
				lastStartListIndex, i, reusableList);
        }

		TableModelEventHelper.fireEndBatchUpdate(this);
        	
		reusableList.clear();
    }

    /****************************************************************
     * Add the specified row to the table.
     *
     * @param newRow the new row object
     ****************************************************************/
    public void addRowAndFire(ObjRowList newRow)
    {
		addRowsAndFire(Collections.singletonList(newRow));
    }

    /****************************************************************
     * Add the specified rows to the table, and fire a table event for
     * the added rows.  Note: any existing rows will not be updated.
     *
     * @param newRowList a list of objects which extends ObjRowList
     ****************************************************************/
    public void addRowsAndFire(List newRowList)
    {
    	addRowsAndFire(newRowList, false);
    }
    
    /****************************************************************
     * Add the specified rows to the table, and fire a table event for
     * the added rows.  Also, if a row which already exists is
     * passed in the list and fireUpdateEvent is true, then an update
     * event will be created for the existing row.
     *
     * @param newRowList a list of objects which extends ObjRowList
     * @param fireUpdateEvent if true an update event will be created
     * for the existing row.
     ****************************************************************/
    public void addRowsAndFire(List newRowList, 
     								boolean fireUpdateEvent)
    {
        if ((newRowList == null) || (newRowList.size() == 0))
        {
            return;
        }

		synchronized (tableLock)
		{
			if (tableLock.isLocked())
			{
				cachedUpdateList.add(new CachedUpdate(CachedUpdate.ADD,
					newRowList));

				return;
			}
		}

        reusableList.clear();

		// New rows are appended, so they occupy firstRow to size - 1 and one insert event covers
		// them. Example: with 5 rows, adding 3 rows where one replaces an existing row gives an
		// insert event for rows 5-6.
		int firstRow = rowList.size();

		if (minDebugOn())
		{
			log("Added " + newRowList.size());
		}

		boolean fireTableChanged = false;

        // add rows to the table
        for (int i = 0; i < newRowList.size(); i++)
        {
            ObjRowList newRow = (ObjRowList)newRowList.get(i);

            if (addRow(newRow, fireUpdateEvent))
            {
	            reusableList.add(newRow);
	            
	            if (maxDebugOn())
	            {
	            	log("Index: " + newRow.getRowIndex() + "\n" +
	            	      newRow.toString(attrColumnMap));
	            }
            }
            else
            {
				// A replaced row keeps its position. Besides any per-row update fired by addRow
				// when fireUpdateEvent is true, a full data change follows the insert event.
				fireTableChanged = true;
            }
        }

		// No insert event when every row was a replacement.
		if (firstRow <= (rowList.size() - 1))
		{
	        AttributeTableModelEvent e = new AttributeTableModelEvent(this, 
	            firstRow, rowList.size() - 1, TableModelEvent.ALL_COLUMNS, 
	            TableModelEvent.INSERT, reusableList.toArray());
	
			if (maxDebugOn())
			{
				log("Fire rows inserted: " + e.getFirstRow() + " - " +
				    e.getLastRow() + ", " + e.getColumn());	
			}
						
	        fireTableModelEvent(e);
		}

        reusableList.clear();

		if (fireTableChanged)
		{
			fireTableDataChanged();
		}
	}

    /****************************************************************
     * Add the specified rows to the table at the specified index, and
     * fire a table event for the added rows.  If a row which already
     * exists is passed in the list, it is replaced and an update
     * event is created for it.
     *
     * @param newRowList a list of objects which extends ObjRowList
     * @param atIndex the index at which to insert the rows
     ****************************************************************/
	public void addRowsAtIndexAndFire(List newRowList, int atIndex)
	{
		// check the parameters
		if ((newRowList == null) || (newRowList.size() == 0))
		{
			return;
		}

		synchronized (tableLock)
		{
			if (tableLock.isLocked())
			{
				cachedUpdateList.add(new CachedUpdate(newRowList, atIndex));
				return;
			}
		}

		reusableList.clear();

		// Only an index past the end is clamped, giving an append. atIndex must not be negative,
		// since rowList.add rejects a negative position.
		int firstRow = atIndex;

		// check that the atIndex does not exceed the end of the table
		if (firstRow > rowList.size())
		{
			firstRow = rowList.size();
		}

		if (minDebugOn())
		{
			log("Added " + newRowList.size());
		}
		
		// pointer is where the next new row goes. New rows go in one after another from firstRow;
		// replacements keep their old place.
		int pointer = firstRow;

		// add rows to the table
		for (int i = 0; i < newRowList.size(); i++)
		{
			ObjRowList newRow = (ObjRowList)newRowList.get(i);

			// Check row list
			ObjRowList oldRow =
				(ObjRowList)rowMap.put(
				newRow.getRowIdentifier(), newRow);

			if (oldRow == null)
			{
				newRow.setRowIndex(pointer);
				rowList.add(pointer, newRow);
				reusableList.add(newRow);
				
				if (maxDebugOn())
				{
					log("Index: " + newRow.getRowIndex() + "\n" +
					newRow.toString(attrColumnMap));
				}
				
				pointer++;
			}
			else
			{				
				
				int rowIndex = oldRow.getRowIndex();				
				if (rowIndex != -1)
				{
					if (rowIndex >= firstRow)
					{	
						rowIndex = rowIndex + (pointer - firstRow);
					}
					
					newRow.setRowIndex(rowIndex);
					rowList.set(rowIndex, newRow);			
						
					singleObjArray[0] = newRow;
						
					AttributeTableModelEvent e = new AttributeTableModelEvent(this,	
						newRow.getRowIndex(), newRow.getRowIndex(),
						TableModelEvent.ALL_COLUMNS, 
						TableModelEvent.UPDATE, singleObjArray);
					
					if (maxDebugOn())
					{
						log("Fire column changed: " + e.getFirstRow() + " - " +
							e.getLastRow() + ", " + e.getColumn());	
					}
							
					fireTableModelEvent(e);										
				}
			}
		}
		
		// Renumbers the rows pushed down by the insertion. Example: with 5 rows and two new rows
		// at index 1, the new rows take 1 and 2, pointer ends at 3, and the old rows 1-4 become
		// 3-6.
		adjustRowIndices(pointer, rowList.size());
		
		AttributeTableModelEvent e = new AttributeTableModelEvent(this,
			firstRow, firstRow + reusableList.size() - 1,
			TableModelEvent.ALL_COLUMNS,
			TableModelEvent.INSERT, reusableList.toArray());

		if (maxDebugOn())
		{
			log("Fire rows inserted: " + e.getFirstRow() + " - " +
			    e.getLastRow() + ", " + e.getColumn());	
		}

		fireTableModelEvent(e);
		reusableList.clear();
	}

	/****************************************************************
	 * Fire a cell update event.
	 *
	 * @param row the table row
	 * @param column the table column
	 ****************************************************************/
	public void fireTableCellUpdated(int row, int column)
	{
		fireTableCellUpdated(row, column, null);
	}
	
	/****************************************************************
	 * Fire a cell update event.
	 *
	 * @param row the table row
	 * @param column the table column
	 * @param rowAttr the changed row attribute, or null to build it
	 * from the cell
	 ****************************************************************/
	protected void fireTableCellUpdated(int row, int column,
		RowAttribute rowAttr)
	{
		// With no rowAttr given, the event carries reusableRowAttr filled from the current cell. A
		// missing row or column fires nothing.
		if (rowAttr == null)
		{	
			rowAttr = reusableRowAttr;
			
			AttributeColumn attrColumn = attrColumnMap
				.get(column);
			
			ObjRowList rowObj = getRowAt(row);
			
			if ((rowObj == null) || (attrColumn == null))
			{
				return;
			}
			
			rowAttr.setRowIdentifier(rowObj.getRowIdentifier());
			rowAttr.getAttribute().setAttrID(attrColumn.getAttrID());
			rowAttr.getAttribute().setValue(rowObj.getAt(column));		
		}
				
		singleObjArray[0] = rowAttr;

		AttributeTableModelEvent e = new AttributeTableModelEvent(this,	
			row, row, column, 
			TableModelEvent.UPDATE, singleObjArray);
		
		if (maxDebugOn())
		{
			log("Fire column changed: " + e.getFirstRow() + " - " +
			    e.getLastRow() + ", " + e.getColumn());	
		}
		
		fireTableModelEvent(e);
		
		// clear the reusable row attribute
		reusableRowAttr.setRowIdentifier(null);
		// Listeners that need the identifier or value must copy them during the event.
		reusableRowAttr.getAttribute().setValue(null);		
	}

	/****************************************************************
	 * Set the specified row attribute, and fire a cell update event
	 * for that row attribute.
	 *
	 * @param rowAttr the row/attribute value pair
	 ****************************************************************/
	public void changeRowAndFire(RowAttribute rowAttr)
	{
		changeRowsAndFire(Collections.singletonList(rowAttr));
	}

	/****************************************************************
	 * Set the specified row attributes, and fire a cell update event
	 * for each row attribute.  If the size of the changedList is
	 * greater than a threshold changes will be batched.
	 *
	 * @param changedList the list of RowAttribute
	 ****************************************************************/
	public void changeRowsAndFire(List changedList)
	{
		if ((changedList == null) || (changedList.size() == 0))
		{
			return;
		}

		synchronized (tableLock)
		{
			if (tableLock.isLocked())
			{
				cachedUpdateList.add(new CachedUpdate(CachedUpdate.CHANGE,
					changedList));

				return;
			}
		}

		if (minDebugOn())
		{
			log("Changed " + changedList.size());
		}

		// Above 500 changes, row-range update events inside a batch replace per-cell events.
		// rowSet compares by identity, so a row changed in several columns is reported once.
		boolean batchUpdates = (changedList.size() > 500);
		IdentitySet rowSet = null;

		if (batchUpdates)
		{
			rowSet = new IdentitySet();
		}

		for (int i = 0; i < changedList.size(); i++)
		{
			RowAttribute rowAttr = (RowAttribute)changedList.get(i);
			Attribute attr = rowAttr.getAttribute();
			
			Object rowIdentifier = rowAttr.getRowIdentifier();
			ObjRowList rowToChange = (ObjRowList)rowMap.get(rowIdentifier);
			
			if (rowToChange != null)
			{
				int attrID = attr.getAttrID();
				int rowIndex = rowToChange.getRowIndex();

                int columnIndex = attrColumnMap.getColumnIndex(attrID);

				if (columnIndex >= 0)
				{
					Object oldValue = rowToChange.getAt(columnIndex);
					Object newValue = attr.getValue();

					// The null checks protect the equals call against NPE.
					if ((oldValue == null) || (newValue == null) ||
						(!(oldValue.equals(newValue))))
					{
        				// Also reached when both values are null, so a null-to-null change still
        				// stores and fires.
        				rowToChange.setAt(columnIndex, newValue);
        				
        				if (batchUpdates)
        				{
        					rowSet.add(rowToChange);
        				}
        				else
        				{
	        				// rowIndex is the row's stored index, which renumbering keeps equal to
	        				// its position.
	        				fireTableCellUpdated(rowIndex,
	        					columnIndex, rowAttr);
        				}
					}
				}
			}
		}

		if (batchUpdates && (rowSet.size() != 0))
		{
            // sort the changed rows by row index
        	reusableList.addAll(rowSet);
            // reusableList is expected empty here; the other users clear it before returning.
            Collections.sort(reusableList, rowIndexComparator);

            // calculate the number of discontiguous row indices in the
            // updated rows list - this is the number of batches (which may
            // be 1) to be updated
            int batchCount = 0;
            // Runs are found as in removeRowsAndFire, but no indices shift because no row is
            // removed.
            int lastRowIndex = -1;

            for (int i = 0; i < reusableList.size(); i++)
            {
                ObjRowList row = (ObjRowList)reusableList.get(i);
                int rowIndex = row.getRowIndex();

                if ((lastRowIndex >= 0) &&
                	((rowIndex - lastRowIndex) > 1))
                {
                    batchCount++;
                }

                lastRowIndex = rowIndex;
            }
            
            batchCount++;

			TableModelEventHelper.fireBeginBatchUpdate(
				this, batchCount, reusableList.size(),
				TableModelEvent.UPDATE);
					
            int i;

			// fire an update event for each batch of rows (the values
			// in the model have already been set)
            lastRowIndex = -1;
            int lastStartRowIndex = -1;
            int lastStartListIndex = 0;

            for (i = 0; i < reusableList.size(); i++)
            {
                ObjRowList row = (ObjRowList)reusableList.get(i);
                int rowIndex = row.getRowIndex();

                if ((lastRowIndex >= 0) && ((rowIndex - lastRowIndex) > 1))
                {
                	fireRowsUpdatedEvent(lastStartRowIndex, lastRowIndex,
                		lastStartListIndex, i, reusableList);

                    lastStartRowIndex = rowIndex;
                    lastStartListIndex = i;
                }

                if (lastStartRowIndex < 0)
				{
					lastStartRowIndex = rowIndex;
				}
				
				lastRowIndex = rowIndex;
            }

            if (lastStartRowIndex >= 0)
            {
            	// When the whole table changed, fire the last row as a
            	// separate event
            	if ((lastStartRowIndex != lastRowIndex) &&
            		(lastStartRowIndex == 0) &&
            		(lastRowIndex == (rowList.size() - 1)))
            	{
                	// Example: with 10 rows all changed, events go out for rows 0-8 and then 9-9.
                	// List index i - 1 is the last row's entry.
                	fireRowsUpdatedEvent(lastStartRowIndex,
                		rowList.size() - 2,
                		lastStartListIndex, i - 1, reusableList);

                	lastStartRowIndex = rowList.size() - 1;
                	lastRowIndex = rowList.size() - 1;
                	lastStartListIndex = i - 1;
            	}

            	fireRowsUpdatedEvent(lastStartRowIndex, lastRowIndex,
                	lastStartListIndex, i, reusableList);
            }
			
			TableModelEventHelper.fireEndBatchUpdate(this);

			reusableList.clear();
		}
	}

	/****************************************************************
     * Change the specified attribute, and fire a cell update event.
     *
     * @param rowIdentifier the row identifier to change
     * @param attrID the column attribute id to change
     * @param newValue the new value
     ****************************************************************/
	protected void changeAttrAndFire(Object rowIdentifier,
		int attrID, Object newValue)
	{
		synchronized (tableLock)
		{
			if (tableLock.isLocked())
			{
				// While locked, the change is queued as a one-element CHANGE update and later
				// applied through changeRowsAndFire.
				List changedList = Collections.singletonList(new RowAttribute(
					rowIdentifier, new Attribute(attrID, newValue)));

				cachedUpdateList.add(new CachedUpdate(CachedUpdate.CHANGE,
					changedList));

				return;
			}
		}

		ObjRowList rowToChange = (ObjRowList)rowMap.get(rowIdentifier);

		if (rowToChange != null)
		{
			int rowIndex = rowToChange.getRowIndex();
			int columnIndex = attrColumnMap.getColumnIndex(attrID);

			if (columnIndex >= 0)
			{
				Object oldValue = rowToChange.getAt(columnIndex);

				// Unlike setValueAt, a null newValue is stored here.
				if (((oldValue == null) || (newValue == null)) ||
					(!(oldValue.equals(newValue))))
				{
					rowToChange.setAt(columnIndex, newValue);
					fireTableCellUpdated(rowIndex, columnIndex);
				}
			}
		}
	}

	/**
     * Adjusts the indices of rows in the row list.  This method is
     * called when rows are added to or deleted from the list to keep
     * each row's stored index equal to its position.
     *
     * @param startRowIndex     index of the first row whose table
     * 							row index may be altered
     * @param endRowIndex       index after the last row whose table
     * 							row index may be altered
     */
    protected void adjustRowIndices(int startRowIndex,
    	int endRowIndex)
    {
        // adjust the rest of the row indices
        int newIndex = startRowIndex;

        // endRowIndex is exclusive. Each row in the range gets its position as its index.
        for (int i = startRowIndex; i < endRowIndex; i++)
        {
            ObjRowList row = (ObjRowList)rowList.get(i);
            row.setRowIndex(newIndex++);
        }
    }
    
    /****************************************************************
     * Adjusts the indices of all rows in the row list.  This method is
     * called when a sort is performed on the rowList.
     *
     * @return true if any row index was changed
     ****************************************************************/
    protected boolean adjustAllRowIndices()
    {
        // adjust the all row indices
    	boolean rowsChanged = false;
    	
    	// Returns whether anything moved, so sortTable fires nothing when the order is unchanged.
    	for (int i = 0; i < rowList.size(); i++)
        {
            ObjRowList row = (ObjRowList)rowList.get(i);
            
            if (row.getRowIndex() != i)
            {	            	
            	row.setRowIndex(i);
            	rowsChanged = true;
            }
        }
        
        return rowsChanged;
    }
    
    /****************************************************************
     * Swap table rows.
     *
     * @param indexRow1 the index of the first row to swap.
     * @param indexRow2 the index of the second row to swap.
     ****************************************************************/
    public void swapRows(int indexRow1, int indexRow2)
    {
    	Object toSwap = rowList.get(indexRow1);
    	rowList.set(indexRow1, rowList.get(indexRow2));
    	rowList.set(indexRow2, toSwap);
    	
    	int min = Math.min(indexRow1, indexRow2);
    	int max = Math.max(indexRow1, indexRow2);
    	
    	adjustRowIndices(min, max+1);		// only the swapped range needs adjusting
    	
		fireTableDataChanged();
    }
    
    /****************************************************************
     * Sort the rows of the table.
     ****************************************************************/
    public void sortTable(Comparator comp)
    {
    	// rowMap is keyed by identifier and needs no change; only the stored indices are
    	// refreshed.
    	Collections.sort(rowList, comp);
    	boolean changed = adjustAllRowIndices();
    	if (changed)
    	{
    		fireTableDataChanged();
    	}
    }
	
	/****************************************************************
	 * Return true if minimum status debugging is on
	 *
	 * @return true when minimum debugging is on
	 ****************************************************************/
	protected boolean minDebugOn()
	{
		// Debug output needs a model name; without one, both levels are off.
		return (debugModelName != null) &&
			DebugLog.DEBUG_MIN && DebugLog.debugOn(debugModelName);
	}

	/****************************************************************
	 * Return true if maximum status debugging is on
	 *
	 * @return true when maximum debugging is on
	 ****************************************************************/
	protected boolean maxDebugOn()
	{
		return (debugModelName != null) &&
			DebugLog.DEBUG_MAX && DebugLog.debugOn(debugModelName);
	}
	
	/****************************************************************
	 * Log a minimum or maximum status message.
	 *
	 * @param text the message to be logged
	 ****************************************************************/
	protected void log(String text)
	{
		DebugLog.log(debugModelName, text);
	}

	/****************************************************************
	 * Dispose this table model.
	 ****************************************************************/
	public void dispose()
	{
	}
	
	/****************************************************************
     * An ArrayList extension that exposes the removeRange method
     ****************************************************************/
    protected static class RowArrayList
        extends ArrayList
    {
        /** Construct an empty RowArrayList */
        public RowArrayList()
        {
            super();
        }
        
        /** Construct an empty RowArrayList with specified number of rows */
        public RowArrayList(int initialRowCapacity)
        {
            super(initialRowCapacity);
        }
        
        /**
         * Expose the removeRange method.
         *
         * @param fromIndex the first index to remove
         * @param toIndex the last index to remove
         */
        public void removeRowRange(int fromIndex, int toIndex)
        {
            // toIndex is inclusive here, while removeRange's end is exclusive. For example, (2, 3)
            // removes elements 2 and 3.
            removeRange(fromIndex, toIndex + 1);
        }
    }

	/****************************************************************
	 * Dump the contents of the table to a string.
	 * @return a string representation of this table model
	 ****************************************************************/
	public String toString()
	{
		StringBuffer sb = new StringBuffer(1000);

		sb.append("------------------------------------------------------");
		sb.append("\n Table Type: " + this.getClass().getName() + "\n");
		sb.append("------------------------------------------------------");
		sb.append("\n");

		for (int i = 0; i < rowList.size(); i++)
		{
			sb.append(((ObjRowList)rowList.get(i))
			    .toString(attrColumnMap) + "\n");
		}

		return sb.toString();
	}
	
	/****************************************************************
	 * A CachedUpdate class defines a cached add, remove or change of
	 * rows to be applied to the table after it is unlocked.
	 ****************************************************************/
	private static class CachedUpdate
	{
		/**
		 * atIndex stays -1 except for an indexed add. applyCachedUpdates appends when it is
		 * negative.
		 */
		static final int ADD = 1;
		static final int REMOVE = 2;
		static final int CHANGE = 3;
		int type;
		List updateList;
		int atIndex = -1;
		
		/****************************************************************
		 * Construct a CachedUpdate object.
		 ****************************************************************/
		CachedUpdate(int type, List updateList)
		{
			this.type = type;
			// The list is copied, so the caller may change or reuse its own list after queuing.
			this.updateList = new ArrayList(updateList);
		}

		/****************************************************************
		 * Construct a CachedUpdate object for rows added at an index.
		 ****************************************************************/
		CachedUpdate(List updateList, int atIndex)
		{
			this.type = ADD;
			this.atIndex = atIndex;
			this.updateList = new ArrayList(updateList);
		}

		/****************************************************************
		 * Return an identifying string.
		 ****************************************************************/
		public String toString()
		{
			return (type == ADD ? "ADD" :
				(type == REMOVE ? "REMOVE" : "CHANGE")) +
				", # updates: " + updateList.size();
		}
	}
}
