/*
 * Filter-and-sort tree table model whose shown columns come from a TableColumnPreference laid over
 * the column configs of a TableConfig. A column index is a position in the view held by the
 * preference, while a source index points into the config's column list, and columnNameMap maps
 * names to source indexes. Whenever columns are shown or hidden or the preference is replaced, the
 * attribute IDs those columns need are compared and only the difference goes to addAttributes or
 * removeAttributes, so the tree loads what the shown columns use. Structural changes then update
 * the last-modified stamp and fire a table structure change.
 */
package com.rendato.spectrum.app.util.treetable;

import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.table.ColumnTableManager;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TableFilterHelper;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColumnTreeTableModel
  extends FilterAndSortTreeTableModel
{

  /**
   * Column name to source index (an Integer) in the config's column list, reloaded from the config
   * by initColumnNameMap; it covers hidden columns as well as shown ones.
   */
  private Map columnNameMap;
  /**
   * Shown columns in display order, with their source indexes and widths; setColumnList and
   * tablePreferenceChanged replace this object rather than editing it.
   */
  private TableColumnPreference columnPreference;

  public ColumnTreeTableModel(MappedTreeModel treeModel,
    TableConfig tableConfig, ObjRowListRenderContext renderContext)
    throws RenderException
  {
    super(treeModel, tableConfig, renderContext, false);

    // Load the name map from the config before the column preference and its attributes are set
    // up.
    initColumnNameMap();

    updateLastModified();

    // Builds the default preference and adds every attribute its columns need to the tree.
    initSourceAttributes();

    if (this.columnPreference != null) {
      // Sorting runs last, after the preference exists and its attributes have been added to the
      // tree.
      super.sortTree();
    }
  }

  /**
   * Both branches return a new object, so later edits to the model's preference go to that object
   * and not to the config's default instance.
   */
  protected TableColumnPreference getDefaultColumnPreference()
  {
    TableColumnPreference defaultPreference =
      this.tableConfig.getDefaultColumnPreference();

    if (defaultPreference == null) {
      // no default preference was configured, so create one
      defaultPreference = createDefaultColumnPreference(
        this.tableConfig.getColumnList());
    }
    else {
      // create a copy of the default preference
      defaultPreference = new TableColumnPreference(defaultPreference);
    }

    return(defaultPreference);
  }

  protected void initSourceAttributes()
  {
    // Passing null as the old preference makes updateSourceAttributes add the whole attribute list
    // and remove nothing.
    this.columnPreference = getDefaultColumnPreference();

    updateSourceAttributes(null, this.columnPreference);
  }

  /**
   * Compares the attribute lists of two preferences: IDs only in the new one are added, IDs only
   * in the old one are removed, and shared IDs stay as they are. If the old preference is null,
   * the new list is added whole; if the new one is null, nothing happens. Example: old [1,2,3] and
   * new [2,4] give add [4] and remove [1,3].
   */
  private void updateSourceAttributes(
    TableColumnPreference oldColumnPreference,
    TableColumnPreference newColumnPreference)
  {
    List attrIDsToRemove = null;
    List attrIDsToAdd = null;

    if ((oldColumnPreference != null) && (newColumnPreference != null)) {
      List oldAttrIDs = this.tableConfig.getAttributeList(
        oldColumnPreference);
      List newAttrIDs = this.tableConfig.getAttributeList(
        newColumnPreference);

      // only remove and add the attributes that differ between the two
      // preferences
      attrIDsToRemove = new ArrayList(oldAttrIDs.size());
      attrIDsToAdd = new ArrayList(newAttrIDs.size());

      for (int i = 0; i < newAttrIDs.size(); i++) {
        Number attrID = (Number)newAttrIDs.get(i);

        if (!oldAttrIDs.contains(attrID)) {
          attrIDsToAdd.add(attrID);
        }
        else {
          // attrID is typed as Number, so this is remove(Object) and drops the matching element
          // rather than an index. What is left in oldAttrIDs after the loop is the list of IDs to
          // remove.
          oldAttrIDs.remove(attrID);
        }
      }
      attrIDsToRemove.addAll(oldAttrIDs);
    }
    else if (newColumnPreference != null) {
      attrIDsToAdd = this.tableConfig.getAttributeList(newColumnPreference);
    }

    if ((attrIDsToRemove != null) && (attrIDsToRemove.size() > 0)) {
      removeAttributes(attrIDsToRemove);
    }

    if ((attrIDsToAdd != null) && (attrIDsToAdd.size() > 0)) {
      addAttributes(attrIDsToAdd);
    }
  }

  private void initColumnNameMap()
  {
    this.columnNameMap = this.tableConfig.getColumnNameMap();
  }

  /**
   * Lists every configured column in config order, so each view index equals its source index; for
   * example, configs [Name, Size] put Name at 0 and Size at 1.
   */
  private static TableColumnPreference createDefaultColumnPreference(
    List columnConfigList)
  {
    TableColumnPreference defaultPreference =
      new TableColumnPreference();
    int columnCount = columnConfigList.size();

    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      ColumnConfig columnConfig = (ColumnConfig)columnConfigList.get(
        columnIndex);

      defaultPreference.addColumn(columnConfig.getName(), columnIndex);
    }

    return(defaultPreference);
  }

  public Map getColumnNameMap()
  {
    return(this.columnNameMap);
  }

  public TableColumnPreference getColumnPreference()
  {
    return(this.columnPreference);
  }

  protected void reconfigureTable()
  {
    // reload the column name map from the config
    initColumnNameMap();

    // The inherited column list and the preference are both reset to the freshly loaded map.
    resetColumnList(this.columnNameMap);
  }

  // also updates the column preference after the super's list is reset
  public void resetColumnList(Map newColumnNameMap)
  {
    super.resetColumnList(newColumnNameMap);

    this.columnPreference.resetColumnList(newColumnNameMap);
  }

  public int getColumnCount()
  {
    // Counts only the columns in the preference, meaning the shown ones, not every configured
    // column.
    return(this.columnPreference.getColumnCount());
  }

  public String getColumnName(int columnIndex)
  {
    return(this.columnPreference.getColumnName(columnIndex));
  }

  public int findColumn(String columnName)
  {
    return(this.columnPreference.findColumn(columnName));
  }

  /**
   * The attribute IDs of the visible columns in display order, taken from each column's config,
   * so hidden columns are left out.
   */
  public List getAttributeList()
  {
    List columnConfigList = this.tableConfig.getColumnList();

    int columnCount = getColumnCount();

    ArrayList attributeList = new ArrayList(columnCount);

    for (int index = 0; index < columnCount; index++) {
      // The config list is in source order while the preference may reorder or leave out columns,
      // so each view index is translated first. Example: preference [Size, Name] over configs
      // [Name, Size] yields Size's attributes, then Name's. addAll does not drop duplicates, so an
      // attribute used by two columns appears twice.
      ColumnConfig columnConfig = (ColumnConfig)columnConfigList.get(
        getSourceColumnIndex(index));

      attributeList.addAll(columnConfig.getAttributeList());
    }

    return(attributeList);
  }

  public int getSourceColumnIndex(int columnIndex)
  {
    return(this.columnPreference.getSourceColumnIndex(columnIndex));
  }

  /**
   * Looks the name up in the config's name map rather than the preference, so hidden columns also
   * resolve; a null or unknown name gives -1.
   */
  public int getSourceColumnIndex(String columnName)
  {
    int sourceColumnIndex = -1;

    if (columnName != null) {
      Integer columnInteger = (Integer)this.columnNameMap.get(columnName);

      if (columnInteger != null) {
        sourceColumnIndex = columnInteger.intValue();
      }
    }

    return(sourceColumnIndex);
  }

  public int getColumnIndexFromSource(int sourceColumnIndex)
  {
    // Maps a source index to its position in the current view using the preference.
    return(this.columnPreference.getColumnIndexFromSource(sourceColumnIndex));
  }

  public int getColumnIndexFromSource(String columnName)
  {
    // Goes through the name map first, so a name missing from the map passes -1 on to the
    // preference.
    return(getColumnIndexFromSource(getSourceColumnIndex(columnName)));
  }

  /**
   * Hides a shown column. An unknown name is ignored, any sort on the column is dropped, and only
   * the attributes that no remaining column needs are removed from the tree.
   */
  public void removeColumn(String columnName)
  {
    int columnIndex = findColumn(columnName);

    if (columnIndex == -1) {
      return;
    }

    // The sort is cleared before removeColumn shifts the view indexes, while columnIndex still
    // refers to this column.
    if (getColumnSortIndex(columnIndex) != -1) {
      removeSortColumn(columnIndex);
    }

    this.columnPreference.removeColumn(columnIndex);

    // remove the corresponding attrID from the tree
    ColumnConfig columnConfig = (ColumnConfig)this.tableConfig.getColumnList(
      ).get(getSourceColumnIndex(columnName));

    // get the attribute list and prune all attributes from the list which
    // are still needed by the current column preference
    List attrIDList = new ArrayList(columnConfig.getAttributeList());
    // Taken after the column has left the preference, so it holds only the attributes of the
    // remaining columns. Example: removing a column with [5,7] while another shown column uses 7
    // removes only 5.
    List prefAttrList = this.tableConfig.getAttributeList(this.columnPreference);

    for (Iterator iter = attrIDList.iterator(); iter.hasNext(); ) {
      Object attrID = iter.next();

      if (prefAttrList.contains(attrID)) {
        iter.remove();
      }
    }

    if (attrIDList.size() > 0) {
      removeAttributes(attrIDList);
    }

    // The stamp and the event come after the tree and the preference agree.
    updateLastModified();

    fireTableStructureChanged();
  }

  /**
   * Appends the named column after the last shown column and passes all of its config's attributes
   * to addAttributes, including any that other shown columns already use; showHideColumns filters
   * those out.
   */
  public void addColumn(String newColumnName)
  {
    int sourceColumnIndex = getSourceColumnIndex(newColumnName);

    this.columnPreference.addColumn(getColumnCount(), newColumnName,
      sourceColumnIndex);

    // add the corresponding attrID to the data tree
    ColumnConfig columnConfig = (ColumnConfig)this.tableConfig.getColumnList(
      ).get(sourceColumnIndex);

    List attrIDList = columnConfig.getAttributeList();

    addAttributes(attrIDList);

    updateLastModified();

    fireTableStructureChanged();
  }

  /**
   * Batch form of addColumn and removeColumn that changes the tree once in each direction. New
   * columns are appended in iteration order and their attributes are added in one call, then
   * hidden columns are removed and only attributes that no remaining column needs are removed in
   * one call. Hide names that are not shown are skipped.
   */
  public void showHideColumns(Collection newColumnNames, Collection hideColumnNames)
  {
    // Taken before any column is added, so new columns add only attributes that were not already
    // needed.
    HashSet prefAttrSet = new HashSet(this.tableConfig.getAttributeList(this.columnPreference));
    // A set, so an attribute shared by several new columns is added once.
    HashSet attrIDSet = new HashSet();

    // first add any new columns
    for (Iterator iter = newColumnNames.iterator(); iter.hasNext(); ) {
      String newColumnName = (String)iter.next();
      int sourceColumnIndex = getSourceColumnIndex(newColumnName);

      this.columnPreference.addColumn(getColumnCount(), newColumnName,
        sourceColumnIndex);

      // add the corresponding attrID to the data tree
      ColumnConfig columnConfig = (ColumnConfig)this.tableConfig.getColumnList(
        ).get(sourceColumnIndex);

      List attrIDList = new ArrayList(columnConfig.getAttributeList());
      if (attrIDList != null) {
        attrIDList.removeAll(prefAttrSet);
        attrIDSet.addAll(attrIDList);
      }
    }

    if (attrIDSet.size() > 0) {
      addAttributes(new ArrayList(attrIDSet));
    }

    //  now remove columns
    HashSet remAttrIDSet = new HashSet();

    for (Iterator iter = hideColumnNames.iterator(); iter.hasNext(); ) {
      String columnName = (String)iter.next();
      int columnIndex = findColumn(columnName);

      if (columnIndex == -1) {
        continue;
      }

      if (getColumnSortIndex(columnIndex) != -1) {
        removeSortColumn(columnIndex);
      }

      this.columnPreference.removeColumn(columnIndex);

      // remove the corresponding attrID from the tree
      ColumnConfig columnConfig = (ColumnConfig)this.tableConfig.getColumnList(
        ).get(getSourceColumnIndex(columnName));

      List attrIDList = columnConfig.getAttributeList();
      if (attrIDList != null) {
        remAttrIDSet.addAll(attrIDList);
      }
    }

    // now remove all attributes from the set where they are detected in the
    // current preference
    prefAttrSet.clear();
    // Rebuilt after every addition and removal, so an attribute used by a newly shown column is
    // kept. Example: hiding a column with [3] while a newly shown column also uses 3 removes
    // nothing.
    prefAttrSet.addAll(this.tableConfig.getAttributeList(this.columnPreference));
    remAttrIDSet.removeAll(prefAttrSet);
    if (remAttrIDSet.size() > 0) {
      removeAttributes(new ArrayList(remAttrIDSet));
    }

    updateLastModified();
    fireTableStructureChanged();
  }

  public ExpressionNode createSimpleFilter(String columnName, int columnIndex,
    String containedValue)
    throws TypeException
  {
    // The parse context comes from the render context's evaluation context and is cast to
    // TableModelParseContext; a parse context of another type throws ClassCastException.
    return(TableFilterHelper.createSimpleFilter(columnName, columnIndex,
      containedValue, (TableModelParseContext)getRenderContext(
      ).getEvaluationContext().getParseContext(), this.columnPreference,
      this.tableConfig.getColumnList()));
  }

  public ExpressionNode createSimpleAllFilter(String containedValue)
    throws TypeException
  {
    // Same inputs as createSimpleFilter, but the filter is not tied to a single column.
    return(TableFilterHelper.createSimpleAllFilter(containedValue,
      (TableModelParseContext)getRenderContext().getEvaluationContext(
      ).getParseContext(), this.columnPreference, this.tableConfig.getColumnList()));
  }

  /**
   * Takes a source index into the config's column list, not a view index; a null config entry
   * counts as not filterable.
   */
  public boolean isColumnFilterable(int sourceColumnIndex)
  {
    boolean isFilterable = false;

    List columnConfigList = this.tableConfig.getColumnList();

    ColumnConfig columnConfig = (ColumnConfig)columnConfigList.get(
      sourceColumnIndex);

    if (columnConfig != null) {
      isFilterable = columnConfig.isFilterable();
    }

    return(isFilterable);
  }

  public List getFilterableColumnList()
  {
    // Shown columns in view order, each translated to its source index for the filterable check.
    int columnCount = this.columnPreference.getColumnCount();
    List columnNameList = new ArrayList(columnCount);

    for (int index = 0; index < columnCount; index++) {
      int sourceColumnIndex = this.columnPreference.getSourceColumnIndex(index);
      if (isColumnFilterable(sourceColumnIndex)) {
        columnNameList.add(this.columnPreference.getColumnName(index));
      }
    }

    return(columnNameList);
  }

  public List getColumnNameList()
  {
    int columnCount = this.columnPreference.getColumnCount();
    List columnNameList = new ArrayList(columnCount);

    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      String columnName = this.columnPreference.getColumnName(columnIndex);

      columnNameList.add(columnName);
    }

    return(columnNameList);
  }

  /**
   * Every name in the name map that the preference does not show, sorted in natural String order.
   */
  public List getHiddenColumnNameList()
  {
    List hiddenColumnNameList = new ArrayList(this.columnNameMap.keySet());

    int columnCount = this.columnPreference.getColumnCount();

    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      String columnName = this.columnPreference.getColumnName(columnIndex);

      hiddenColumnNameList.remove(columnName);
    }

    Collections.sort(hiddenColumnNameList);
    return(hiddenColumnNameList);
  }

  public List getSourceColumnNameList()
  {
    // All configured column names, shown or hidden, sorted.
    List sourceColumnNameList = new ArrayList(this.columnNameMap.keySet());
    Collections.sort(sourceColumnNameList);

    return(sourceColumnNameList);
  }

  /**
   * Replaces the preference with one listing the given names in the given order. Names missing
   * from the name map are logged and skipped, and only the attribute difference from the old
   * preference is applied to the tree.
   */
  public void setColumnList(List columnNameList)
  {
    TableColumnPreference oldColumnPref = this.columnPreference;
    // The new preference starts from the old width map, so column widths carry over.
    this.columnPreference = new TableColumnPreference(oldColumnPref.getColumnWidthMap());

    int columnCount = columnNameList.size();

    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      String columnName = (String)columnNameList.get(columnIndex);

      Integer columnInteger = (Integer)this.columnNameMap.get(columnName);

      if (columnInteger != null) {
        int sourceColumnIndex = columnInteger.intValue();
        this.columnPreference.addColumn(columnName, sourceColumnIndex);
      }
      else {
        ErrorLog.log(ColumnTableManager.class, "BAD_COLUMN_NAME",
          new Object[] { columnName });
      }
    }

    updateSourceAttributes(oldColumnPref, this.columnPreference);

    fireTableStructureChanged();
    updateLastModified();
  }

  public void tablePreferenceChanged(TablePreference newPreference)
  {
    super.tablePreferenceChanged(newPreference);

    // The comparison must run while this.columnPreference still holds the old preference;
    // assigning first would compare the new preference with itself and change no attributes.
    updateSourceAttributes(this.columnPreference, newPreference.getColumnPreference());

    this.columnPreference = newPreference.getColumnPreference();

    fireTableStructureChanged();
  }

  public void swapSourceColumnIndices(int columnIndex, int newColumnIndex)
  {
    // Changes only the preference: no event is fired and no attributes are touched.
    this.columnPreference.swapSourceColumnIndices(columnIndex, newColumnIndex);
  }

  public void setColumnWidthPreference(String colName, int colWidth)
  {
    // Stored in the preference only; no table event is fired.
    this.columnPreference.setColumnWidthPreference(colName, colWidth);
  }

  public int getColumnWidthPreference(String colName)
  {
    return this.columnPreference.getColumnWidthPreference(colName);
  }

}
