package com.rendato.spectrum.app.util.table;

import javax.swing.event.TableModelListener;

/**
 * Receives the decoded callbacks from TableModelEventHelper.tableChanged instead of raw events.
 * Row ranges are inclusive, as carried by the event, and changedObjectList is null when the source
 * event was a plain TableModelEvent. An update covering row 0 through the last row arrives as
 * tableDataChanged, not tableRowsUpdated.
 */
public interface TableModelEventHelperListener
    extends TableModelListener
{
  /**
   * A single cell in the table was updated to new values.
   * 
   * @param rowIndex the row index of the updated cell.
   * @param columnIndex the colum index of the updated cell.
   * @param changedObjectList the list of objects which were added.
   */
  public void tableCellUpdated(int rowIndex, int columnIndex,
      Object[] changedObjectList);

  /**
   * New rows have been added to the table model. The new rows begin at
   * <code>firstRowIndex</code> and end at <code>lastRowIndex</code>. The
   * changedObjectList if not null, is an array of objects either added to the
   * table model or used in some other way to fire the event.
   * 
   * @param firstRowIndex the first row index of the added rows.
   * @param lastRowIndex the last row index of the added rows.
   * @param changedObjectList the array of objects which were added.
   */
  public void tableRowsInserted(int firstRowIndex, int lastRowIndex,
      Object[] changedObjectList);

  /**
   * Some values in the table have been updated. The updated data begins at
   * <code>firstRowIndex</code> and ends at <code>lastRowIndex</code>. The
   * changedObjectList if not null, is an array of objects either modified in
   * the table model or used in some other way to fire the event.
   * 
   * @param firstRowIndex the first row index of the updated rows.
   * @param lastRowIndex the last row index of the updated rows.
   * @param changedObjectList the array of objects which were updated.
   */
  public void tableRowsUpdated(int firstRowIndex, int lastRowIndex,
      Object[] changedObjectList);

  /**
   * Some rows have been been removed. The deleted rows start from
   * <code>firstRowIndex</code> and ends at <code>lastRowIndex</code>. The
   * changedObjectList if not null, is an array of objects removed from the
   * table model or used in some other way to fire the event.
   * 
   * @param firstRowIndex the first row index of the deleted rows.
   * @param lastRowIndex the last row index of the deleted rows.
   * @param changedObjectList the array of objects which were deleted.
   */
  public void tableRowsDeleted(int firstRowIndex, int lastRowIndex,
      Object[] changedObjectList);

  /**
   * All the data in the table model has changed.
   */
  public void tableDataChanged();

  /**
   * The structure of the table model has changed.
   */
  public void tableStructureChanged();
}
