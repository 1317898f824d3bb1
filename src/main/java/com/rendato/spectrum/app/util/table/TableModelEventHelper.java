package com.rendato.spectrum.app.util.table;

import com.rendato.util.log.ErrorLog;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Helper methods for firing and handling table model events, including
 * {@link AttributeTableModelEvent} instances which carry the changed objects.
 * 
 */
public class TableModelEventHelper
{
  //
  // Public methods.
  //

  /**
   * Handle a table model event by parsing the event and calling the
   * appropriate method on the specified listener.
   * 
   * @param event the table model event.
   * @param listener the listener to call on.
   * @param rowCount number of rows in the table.
   */
  public static void tableChanged(TableModelEvent event,
      TableModelEventHelperListener listener, int rowCount)
  {
    // Stays null for plain TableModelEvents, so listeners then receive a null list.
    Object[] changedObjectList = null;

    if (event instanceof AttributeTableModelEvent)
    {
      changedObjectList =
          ((AttributeTableModelEvent)event).getChangedObjectList();
    }

    // Checked before the column so a structure change never reaches the row handlers. Swing's
    // fireTableStructureChanged sends HEADER_ROW as the first row.
    if (event.getFirstRow() == TableModelEvent.HEADER_ROW) // table structure
    {
      listener.tableStructureChanged();
    }

    else if (event.getColumn() == TableModelEvent.ALL_COLUMNS) // some rows
    {
      if (event.getType() == TableModelEvent.INSERT)
      {
        listener.tableRowsInserted(event.getFirstRow(), event.getLastRow(),
            changedObjectList);
      }

      else if (event.getType() == TableModelEvent.DELETE)
      {
        listener.tableRowsDeleted(event.getFirstRow(), event.getLastRow(),
            changedObjectList);
      }

      else if (event.getType() == TableModelEvent.UPDATE)
      {
        // An update from row 0 reaching the last row counts as a full data change. With rowCount
        // 5, rows 0..4 or 0..Integer.MAX_VALUE (what fireTableDataChanged sends) give
        // tableDataChanged; rows 1..4 give tableRowsUpdated. With rowCount 0, any update starting
        // at 0 qualifies.
        if ((event.getFirstRow() == 0) && (event.getLastRow() >= (rowCount - 1))) // all rows
        {
          listener.tableDataChanged();
        }
        else
        {
          listener.tableRowsUpdated(event.getFirstRow(), event.getLastRow(),
              changedObjectList);
        }
      }

      else
      {
        // Only INSERT, DELETE and UPDATE have listener methods; any other type is logged and not
        // delivered.
        ErrorLog.log(TableModelEventHelper.class, "BAD_EVENT_TYPE", //$NON-NLS-1$
            new Object[] {new Integer(event.getType())});
      }
    }

    else if (event.getFirstRow() == event.getLastRow()) // single row
    {
      // A specific column on a single row maps to a cell update regardless of the event type.
      listener.tableCellUpdated(event.getFirstRow(), event.getColumn(),
          changedObjectList);
    }

    else
    {
      // A specific column spanning several rows has no matching listener method, so it is logged
      // and dropped.
      ErrorLog.log(TableModelEventHelper.class, "BAD_EVENT", //$NON-NLS-1$
          new Object[] {new Integer(event.getColumn()),
              new Integer(event.getFirstRow()), new Integer(event.getLastRow()),
              new Integer(event.getType())});
    }
  }

  /**
   * Fires a structure changed event for the specified table model.
   * 
   * @param tableModel the table model.
   */
  public static void fireTableStructureChanged(AbstractTableModel tableModel)
  {
    // Uses Swing's own method, so listeners get a plain TableModelEvent with no changed objects.
    tableModel.fireTableStructureChanged();
  }

  /**
   * Fires a data changed event for the specified table model.
   * 
   * @param tableModel the table model.
   */
  public static void fireTableDataChanged(AbstractTableModel tableModel)
  {
    tableModel.fireTableDataChanged();
  }

  /**
   * Fires a row deletion event for the specified table model.
   * 
   * @param tableModel the table model.
   * @param firstRowIndex the first row deleted.
   * @param lastRowIndex the last row deleted.
   * @param changedObjectList the objects which where deleted.
   */
  public static void fireTableRowsDeleted(AbstractTableModel tableModel,
      int firstRowIndex, int lastRowIndex, Object[] changedObjectList)
  {
    fireTableEvent(tableModel, firstRowIndex, lastRowIndex,
        TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE, changedObjectList);
  }

  /**
   * Fires a row insertion event for the specified table model.
   * 
   * @param tableModel the table model.
   * @param firstRowIndex the first row inserted.
   * @param lastRowIndex the last row inserted.
   * @param changedObjectList the objects which where inserted.
   */
  public static void fireTableRowsInserted(AbstractTableModel tableModel,
      int firstRowIndex, int lastRowIndex, Object[] changedObjectList)
  {
    fireTableEvent(tableModel, firstRowIndex, lastRowIndex,
        TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT, changedObjectList);
  }

  /**
   * Fires a row update event for the specified table model.
   * 
   * @param tableModel the table model.
   * @param firstRowIndex the first row updated.
   * @param lastRowIndex the last row updated.
   * @param changedObjectList the objects which where updated.
   */
  public static void fireTableRowsUpdated(AbstractTableModel tableModel,
      int firstRowIndex, int lastRowIndex, Object[] changedObjectList)
  {
    fireTableEvent(tableModel, firstRowIndex, lastRowIndex,
        TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE, changedObjectList);
  }

  /**
   * Fires a cell update event for the specified table model.
   * 
   * @param tableModel the table model.
   * @param rowIndex the cell row index.
   * @param columnIndex the cell column index.
   * @param changedObjectList the objects which where updated.
   */
  public static void fireTableCellUpdated(AbstractTableModel tableModel,
      int rowIndex, int columnIndex, Object[] changedObjectList)
  {
    // The row is passed as both first and last, matching the single-row test in tableChanged.
    fireTableEvent(tableModel, rowIndex, rowIndex, columnIndex,
        TableModelEvent.UPDATE, changedObjectList);
  }

  /**
   * Fires a table change event for the specified table model. Sets the table
   * model for the event in a copy of the original event which is created.
   * 
   * @param tableModel the table model.
   * @param event the event to be forwarded.
   */
  public static void fireTableChanged(AbstractTableModel tableModel,
      TableModelEvent event)
  {
    // The original event is left as is; the copy names the given model as its source, so its
    // listeners see that model.
    tableModel.fireTableChanged(createForwardEvent(event, tableModel));
  }

  /**
   * Create a forwarded event for the specified change event and the new table
   * model upon which to send the event. If the initiating event is a
   * AttributeTableModelEvent then an AttributeTableModelEvent is created else a
   * TableModelEvent is created.
   * 
   * @param event the event.
   * @param newTableModel the newTableModel.
   * @return the forwarded event.
   */
  public static TableModelEvent createForwardEvent(TableModelEvent event,
      AbstractTableModel newTableModel)
  {
    TableModelEvent newEvent;

    if (event instanceof AttributeTableModelEvent)
    {
      // The changed object array is passed by reference, not copied.
      newEvent =
          new AttributeTableModelEvent(newTableModel, event.getFirstRow(),
              event.getLastRow(), event.getColumn(), event.getType(),
              ((AttributeTableModelEvent)event).getChangedObjectList());
    }
    else
    {
      newEvent =
          new TableModelEvent(newTableModel, event.getFirstRow(),
              event.getLastRow(), event.getColumn(), event.getType());
    }

    return newEvent;
  }

  //
  // Helper methods.
  //

  /**
   * Fires an event for the specified table model. If the changed object list is
   * not null then an AttributeTableModelEvent is created else a TableModelEvent
   * is created.
   * 
   * @param tableModel the table model.
   * @param firstRowIndex the first row of the event.
   * @param lastRowIndex the last row of the event.
   * @param columnIndex the column index for the event.
   * @param eventType the event type.
   * @param changedObjectList the objects to be associated with the change.
   */
  public static void fireTableEvent(AbstractTableModel tableModel,
      int firstRowIndex, int lastRowIndex, int columnIndex, int eventType,
      Object[] changedObjectList)
  {
    TableModelEvent newEvent;

    // Only null selects a plain TableModelEvent; an empty array still produces an
    // AttributeTableModelEvent.
    if (changedObjectList != null)
    {
      newEvent =
          new AttributeTableModelEvent(tableModel, firstRowIndex, lastRowIndex,
              columnIndex, eventType, changedObjectList);
    }
    else
    {
      newEvent =
          new TableModelEvent(tableModel, firstRowIndex, lastRowIndex,
              columnIndex, eventType);
    }

    tableModel.fireTableChanged(newEvent);
  }

  /**
   * Calls the {@link TableModelListenerEx#beginBatchUpdate(int, int, int)} on
   * all associated listeners of the table model with a specified local copy of
   * the update count of the table model.
   * 
   * @param tableModel the table model.
   * @param batchCount the batch count.
   * @param rowCount the row count.
   * @param eventType the event type.
   */
  public static void fireBeginBatchUpdate(AbstractTableModel tableModel,
      int batchCount, int rowCount, int eventType)
  {
    TableModelListener[] l = tableModel.getTableModelListeners();

    // Listeners that are not TableModelListenerEx are skipped. A failure in one listener is
    // printed and does not stop the rest from being notified.
    for (int i = 0; l != null && i < l.length; i++)
    {
      try
      {
        if (l[i] instanceof TableModelListenerEx)
        {
          ((TableModelListenerEx)l[i]).beginBatchUpdate(batchCount, rowCount,
              eventType);
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Calls the {@link TableModelListenerEx#endBatchUpdate()} on all associated
   * listeners of the table model.
   * 
   * @param tableModel the table model.
   */
  public static void fireEndBatchUpdate(AbstractTableModel tableModel)
  {
    TableModelListener[] l = tableModel.getTableModelListeners();

    // Every TableModelListenerEx is told, whether or not its beginBatchUpdate call succeeded.
    for (int i = 0; l != null && i < l.length; i++)
    {
      try
      {
        if (l[i] instanceof TableModelListenerEx)
        {
          ((TableModelListenerEx)l[i]).endBatchUpdate();
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}
