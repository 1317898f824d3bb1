package com.rendato.spectrum.app.util.table;

import javax.swing.event.TableModelListener;

/**
 * TableModelEventHelper calls these on each listener of this type; an exception from one listener
 * is printed and the others are still called.
 */
public interface TableModelListenerEx
    extends TableModelListener
{
  /**
   * Called when a batch update is starting.
   * 
   * @param batchCount the batch count.
   * @param rowCount the table row count.
   * @param eventType the event type.
   */
  public void beginBatchUpdate(int batchCount, int rowCount, int eventType);

  /**
   * Called when a batch update is complete.
   */
  public void endBatchUpdate();
}
