package com.rendato.spectrum.app.util.table;

import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/*
 * Table model event that can carry the changed objects.
 */
public class AttributeTableModelEvent extends TableModelEvent {
	/**
	 * Null for every constructor without an Object[] parameter. The array is kept by reference, so
	 * later changes made by the sender are visible to listeners.
	 */
	protected Object[] changedObjectList;

	/**
	 * @param source the <code>TableModel</code> that originated the event;
	 * 				 a <code>null</code> value is permitted but we don't
	 * 				 recommend it.
	 * 
	 */
	public AttributeTableModelEvent(TableModel source) {
		// Swing treats this form as all rows changed: firstRow 0, lastRow Integer.MAX_VALUE, all
		// columns.
		super(source);
		this.changedObjectList = null;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param row the single row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 */
	public AttributeTableModelEvent(TableModel source, int row) {
		// firstRow and lastRow are both set to row.
		super(source, row);
		this.changedObjectList = null;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param row the row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param newChangedObjectList the new value or objects that change at the row,
	 *                             can be null
	 */
	public AttributeTableModelEvent(TableModel source, int row, Object[] newChangedObjectList) {
		super(source, row);
		this.changedObjectList = newChangedObjectList;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow) {
		super(source, firstRow, lastRow);
		this.changedObjectList = null;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 * @param newChangedObjectList the new value or objects that change at the row,
	 *                             can be null
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, Object[] newChangedObjectList) {
		super(source, firstRow, lastRow);
		this.changedObjectList = newChangedObjectList;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 * @param column column index that changed; ALL_COLUMNS
	 * 			indicates all columns changed
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, int column) {
		super(source, firstRow, lastRow, column);
		this.changedObjectList = null;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 * @param column column index that changed; ALL_COLUMNS
	 * 			indicates all columns changed
	 * @param newChangedObjectList the new value or objects that change at the row,
	 *                             can be null
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, int column, Object[] newChangedObjectList) {
		super(source, firstRow, lastRow, column);
		this.changedObjectList = newChangedObjectList;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 * @param column column index that changed; ALL_COLUMNS
	 * 			indicates all columns changed
	 * @param type the type of event -- INSERT, UPDATE or DELETE
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, int column, int type) {
		super(source, firstRow, lastRow, column, type);
		this.changedObjectList = null;
	}

	/**
	 * @param source the <code>TableModel</code> that originated the event
	 * @param firstRow the first row that changed; <code>HEADER_ROW</code> indicates
	 *        that all rows have been modified
	 * @param lastRow the last row that changed
	 * @param column column index that changed; ALL_COLUMNS
	 * 			indicates all columns changed
	 * @param type the type of event -- INSERT, UPDATE or DELETE
	 * @param newChangedObjectList the new value or objects that change at the row,
	 *                             can be null
	 */
	public AttributeTableModelEvent(TableModel source, int firstRow, int lastRow, int column, int type, Object[] newChangedObjectList) {
		super(source, firstRow, lastRow, column, type);
		this.changedObjectList = newChangedObjectList;
	}

	/**
	 * @return the new changed object value or list of object values
	 */
	public Object[] getChangedObjectList() {
		// Returns the stored array itself, or null when none was given.
		return this.changedObjectList;
	}

	public String toString() {
		// Any type other than INSERT or DELETE prints as UPDATE. Only firstRow and column print
		// symbolic names; lastRow is always numeric. For example, (model, 3) gives "type: UPDATE,
		// firstRow: 3, lastRow: 3, column: ALL_COLUMNS, changedObjectList: null".
		return "AttributeTableModelEvent: type: " + ((getType() == TableModelEvent.INSERT) ? "INSERT" : (getType() == TableModelEvent.DELETE) ? "DELETE" : "UPDATE") + ", firstRow: " + ((getFirstRow() == TableModelEvent.HEADER_ROW) ? "HEADER_ROW" : Integer.toString(getFirstRow())) + ", lastRow: " + getLastRow() + ", column: " + ((getColumn() == TableModelEvent.ALL_COLUMNS) ? "ALL_COLUMNS" : Integer.toString(getColumn())) + ", changedObjectList: " +  Arrays.toString(this.changedObjectList);
	}
}
