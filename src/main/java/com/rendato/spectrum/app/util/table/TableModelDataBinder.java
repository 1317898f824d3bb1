package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.table.config.TableConfig;


/**
 * The Interface TableModelDataBinder.
 */
public interface TableModelDataBinder
    extends AttributeTableModel, ContextObject
{
  /**
   * Returns the managed table model which contains this table model.
   * 
   * @return the managed table model which contains this table model.
   */
  public ManagedTableModel getManagedTableModel();

  /**
   * Gets the table configuration.
   * 
   * @return the table configuration.
   */
  public TableConfig getTableConfig();

  /**
   * Returns the current table title. The table title may be null for anonymous
   * (i.e. transient) tables.
   * 
   * @return the current table title.
   */
  public String getTableTitle();

  /**
   * The table title may be null for anonymous (i.e. transient) tables.
   * 
   * @param title the title.
   */
  public void setTableTitle(String title);
}
