package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.table.AttributeTableModel;

import java.util.Locale;

/**
 * The CachedSourceTableModel interface is implemented by AttributeTableModels
 * which report the columns whose values are cached.
 */
public interface CachedSourceTableModel extends AttributeTableModel {

  /**
   * Gets the array of column indexes whose values are cached on calls to getValueAt().
   */
  public int[] getCachedColumnList();

  /**
   * Gets the locale of this model
   */
  public Locale getLocale();
}
