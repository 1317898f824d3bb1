package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.config.FieldConfig;
import com.rendato.spectrum.app.util.config.FieldPrivilegeListener;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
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

/**
 * Table manager that maintains the visible columns and keeps the source
 * table model's attributes in step with them.
 */
public class ColumnTableManager extends PageTableManager implements FieldPrivilegeListener {
    /**
     * Maps each configured column name to its Integer index in the tableConfig column list.
     * columnPreference holds the visible columns in display order.
     */
    private Map                  columnNameMap;
    private TableColumnPreference columnPreference;

    /**
     * columnNameMap must exist before initSourceAttributes, which resets the columns from it. The
     * privilege listeners registered here are removed again in dispose.
     */
    public ColumnTableManager(AttributeTableModel newSourceTableModel, TableConfig newTableConfig, TableModelRenderContext newRenderContext) {
        super(newSourceTableModel, newTableConfig, newRenderContext);
        this.initColumnNameMap();
        this.updateLastModified();
        this.initSourceAttributes();

        // Add privilege checking support for tableConfig
        Iterator colIter = newTableConfig.getColumnList().iterator();
        while (colIter.hasNext()) {
            ColumnConfig columnConfig = (ColumnConfig) colIter.next();
            columnConfig.addPrivilegeListener(this);
        }
    }

    /**
     * The configured default is copied, so later edits to the live preference leave the config's
     * default unchanged.
     */
    protected TableColumnPreference getDefaultColumnPreference() {
        TableColumnPreference pref = this.tableConfig.getDefaultColumnPreference();
        if (pref == null) {
            pref = createDefaultColumnPreference(this.tableConfig.getColumnList());
        }
        else {
            pref = new TableColumnPreference(pref);
        }

        return pref;
    }

    /**
     * columnPreference is assigned before resetColumnList, because the override resets the
     * preference only when it is non-null.
     */
    protected void initSourceAttributes() {
        // Initialize column preference to the default column preference
        columnPreference = this.getDefaultColumnPreference();

        // Init the column names from the table config
        this.resetColumnList(columnNameMap);
        // A null old preference means every attribute of the new one is added and nothing is
        // removed.
        this.updateSourceAttributes(null, columnPreference);	// init
    }

    /**
     * Computes the difference between the two preferences. For example, old [1,2,3] and new
     * [2,3,4] add [4] and remove [1]. Removal runs before addition. When both preferences are null
     * nothing changes.
     */
    private void updateSourceAttributes(TableColumnPreference oldPreference, TableColumnPreference newPreference) {
        List attrIDsToRemove = null;
        List attrIDsToAdd    = null;

        // Remove unused or add new attribute id's to tablemodel in this case
        if (oldPreference != null && newPreference != null) {
            // To recheck set of attrIDs, need to add new ones to tablemodel
            // and remove all old unneeded attribute id's
            List oldAttrIDs = this.tableConfig.getAttributeList(oldPreference);
            List newAttrIDs = this.tableConfig.getAttributeList(newPreference);

            // Remove old unused from old list and add new from new list that don't match
            attrIDsToRemove = new ArrayList(oldAttrIDs.size());
            attrIDsToAdd    = new ArrayList(newAttrIDs.size());

            for (int i = 0; i < newAttrIDs.size(); i++) {
                Number attrID = (Number) newAttrIDs.get(i);

                if (!oldAttrIDs.contains(attrID)) {
                    // Add only those not already listed
                    attrIDsToAdd.add(attrID);
                }
                else {
                    // If this old attr id is in list also, remove from old list
                    // since we know we don't want to remove it.
                    oldAttrIDs.remove(attrID);
                }
            }

            // Only old unmatched left in list
            attrIDsToRemove.addAll(oldAttrIDs);
        }
        else if (newPreference != null) {
            attrIDsToAdd = this.tableConfig.getAttributeList(newPreference);
        }

        // Remove unused id's to tablemodel in this case
        if (attrIDsToRemove != null && attrIDsToRemove.size() > 0) {
            if (this.sourceTableModel != null) {
                this.sourceTableModel.removeAttributes(attrIDsToRemove);
            }
        }

        // Add new id's to tablemodel in this case
        if (attrIDsToAdd != null && attrIDsToAdd.size() > 0) {
            if (this.sourceTableModel != null) {
                this.sourceTableModel.addAttributes(attrIDsToAdd);
            }
        }
    }

    private void initColumnNameMap() {
        this.columnNameMap = this.tableConfig.getColumnNameMap(true);
    }

    // Allow override subclasses to override this method
    public void init() {
    }

    /**
     * Lists every configured column in config order, so each visible index equals its source
     * index.
     */
    private static TableColumnPreference createDefaultColumnPreference(List columnConfigList) {
        TableColumnPreference defaultPreference = new TableColumnPreference();

        int columnCount = columnConfigList.size();

        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            ColumnConfig columnConfig = (ColumnConfig) columnConfigList.get(columnIndex);
            defaultPreference.addColumn(columnConfig.getName(), columnIndex);
        }

        return defaultPreference;
    }

    public Map getColumnNameMap() {
        return this.columnNameMap;
    }

    public TableColumnPreference getColumnPreference() {
        return this.columnPreference;
    }

    /**
     * The old columnPreference is still needed by updateSourceAttributes and is replaced only
     * after the difference has been applied.
     */
    protected void reconfigureTable(TableColumnPreference pref) {
        this.initColumnNameMap();
        this.updateSourceAttributes(columnPreference, pref);
        columnPreference = pref;

        // Reset the columns and notify listeners of the new structure
        this.resetColumnList(columnNameMap);
        this.fireTableStructureChanged();
    }
    
    /**
     * Resets the column list from the given column name map.
     * @param newColumnNameMap map of column names to source column indices
     */
    @Override
    public void resetColumnList(Map newColumnNameMap) {
        super.resetColumnList(newColumnNameMap);

        // columnPreference is null until initSourceAttributes assigns it.
        if (this.columnPreference != null) {
            this.columnPreference.resetColumnList(newColumnNameMap);
        }
    }

    public int getColumnCount() {
        return (this.columnPreference != null) ? this.columnPreference.getColumnCount() : 0;
    }

    public String getColumnName(int columnIndex) {
        return (this.columnPreference != null) ? this.columnPreference.getColumnName(columnIndex) : null;
    }

    public int findColumn(String columnName) {
        return (this.columnPreference != null) ? this.columnPreference.findColumn(columnName) : -1;
    }

    /**
     * Returns the attribute IDs of the visible columns in display order, taken from each column's
     * config at that column's source index.
     */
    public List getAttributeList() {
        List columnConfigList = this.tableConfig.getColumnList();
        int  columnCount = this.getColumnCount();
        List attributeList = new ArrayList(columnCount);

        for (int index = 0; index < columnCount; index++) {
            ColumnConfig columnConfig = (ColumnConfig) columnConfigList.get(this.getSourceColumnIndex(index));
            attributeList.addAll(columnConfig.getAttributeList());
        }

        return attributeList;
    }

    public int getSourceColumnIndex(int columnIndex) {
        return (this.columnPreference != null) ? this.columnPreference.getSourceColumnIndex(columnIndex) : -1;
    }

    public int getSourceColumnIndex(String columnName) {
        int sourceColumnIndex = -1;

        if ((columnName != null) && (this.columnNameMap != null)) {
            Integer columnInteger = (Integer) this.columnNameMap.get(columnName);

            if (columnInteger != null) {
                sourceColumnIndex = columnInteger.intValue();
            }
        }

        return sourceColumnIndex;
    }

    public int getColumnIndexFromSource(int sourceColumnIndex) {
        return (this.columnPreference != null) ? this.columnPreference.getColumnIndexFromSource(sourceColumnIndex) : -1;
    }

    /**
     * An unknown or hidden name returns without taking the lock.
     */
    public void removeColumn(String columnName) {
        int columnIndex = this.findColumn(columnName);

        if (columnIndex == ManagedTableModel.INVALID_COLUMN) {
            return;
        }

        this.lock();
        try {
            // Remove any sort column with that index first
            if (this.getColumnSortIndex(columnIndex) != ManagedTableModel.INVALID_COLUMN) {
                // The sort column is dropped while columnIndex still names this column, before the
                // removal shifts later indices.
                this.removeSortColumn(columnIndex);
            }

            // Remove column next
            this.columnPreference.removeColumn(columnIndex);

            // Remove id's from source attribute table model, but make sure
            // that path not used in preference being saved
            ColumnConfig columnConfig   = (ColumnConfig) this.tableConfig.getColumnList().get(this.getSourceColumnIndex(columnName));
            List         attrIDList     = new ArrayList(columnConfig.getAttributeList());
            List         prefAttrList   = this.tableConfig.getAttributeList(this.columnPreference);
            Iterator     iter           = attrIDList.iterator();

            // Attributes still used by a remaining visible column are dropped from the removal
            // list, so the source model keeps reading them.
            while (iter.hasNext()) {
                Object attrID = iter.next();
                if (prefAttrList.contains(attrID)) {
                    iter.remove();
                }
            }

            if (attrIDList.size() > 0) {
                if (this.sourceTableModel != null) {
                    this.sourceTableModel.removeAttributes(attrIDList);
                }
            }

            // Update last modified
            this.updateLastModified();

            // Fire table change
            this.fireTableStructureChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Make sure to unlock even with a throw or else deadlock.
            this.unlock();
        }
    }

    public void addColumn(String newColumnName) {
        this.lock();
        try {
            // Add column next
            int sourceColumnIndex = this.getSourceColumnIndex(newColumnName);
            // A shown column is always appended after the current last column.
            this.columnPreference.addColumn(this.getColumnCount(), newColumnName, sourceColumnIndex);

            // Add id's to source attribute table model
            ColumnConfig columnConfig   = (ColumnConfig) this.tableConfig.getColumnList().get(sourceColumnIndex);
            List         attrIDList     = columnConfig.getAttributeList();

            // ..or just add it directly to the sourceTableModel
            if (this.sourceTableModel != null) {
                this.sourceTableModel.addAttributes(attrIDList);
            }

            // Update last modified
            this.updateLastModified();

            // Fire table change
            this.fireTableStructureChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Make sure to unlock even with a throw or else deadlock.
            this.unlock();
        }
    }
    
    /**
     * Columns are shown first, then hidden. The removal set is filtered against the final
     * preference, so shared attributes survive. For example, hiding A (attrs 1,2) while showing B
     * (attrs 2,5) adds 5 and removes only 1.
     */
    public void showHideColumns(Collection newColumnNames, Collection hideColumnNames) {
        this.lock();
        try {
            // Get current set of preference attributes not to add or remove
            HashSet prefAttrSet = new HashSet(this.tableConfig.getAttributeList(this.columnPreference));

            // Collect new list of attribute ids to add
            HashSet newAttrIDSet = new HashSet();
            
            Iterator         iter            = newColumnNames.iterator();
            while (iter.hasNext()) {
                String newColumnName = (String)iter.next();

                // Add column next
                int sourceColumnIndex = this.getSourceColumnIndex(newColumnName);
                this.columnPreference.addColumn(this.getColumnCount(), newColumnName, sourceColumnIndex);

                // Add id's to source attribute table model
                ColumnConfig columnConfig   = (ColumnConfig) this.tableConfig.getColumnList().get(sourceColumnIndex);
                List         attrIDList     = new ArrayList(columnConfig.getAttributeList());

                if (attrIDList != null) {
                    // Remove any attribute id's already in the prefAttrList
                    attrIDList.removeAll(prefAttrSet);

                    // Add remaining ones to new attrIDList
                    newAttrIDSet.addAll(attrIDList);		
                }
            }

            // Collect attribute ids of the hidden columns to remove
            HashSet remAttrIDSet = new HashSet();
            
            iter            = hideColumnNames.iterator();
            while (iter.hasNext()) {
                String columnName = (String) iter.next();
                
                int columnIndex = this.findColumn(columnName);

                // Names that are not visible are skipped.
                if (columnIndex == ManagedTableModel.INVALID_COLUMN) {
                    continue;
                }

                // Remove any sort column with that index first
                if (this.getColumnSortIndex(columnIndex) != ManagedTableModel.INVALID_COLUMN) {
                    this.removeSortColumn(columnIndex);
                }

                // Remove column next
                this.columnPreference.removeColumn(columnIndex);

                // Remove id's from source attribute table model, but make sure
                // that path not used in preference being saved
                ColumnConfig columnConfig   = (ColumnConfig) this.tableConfig.getColumnList().get(this.getSourceColumnIndex(columnName));
                List         attrIDList     = columnConfig.getAttributeList();

                if (attrIDList != null) {
                    // Add all attribute id's to removal list
                    remAttrIDSet.addAll(attrIDList);
                }
            }

            // Make final modifications to source table model if present
            if (this.sourceTableModel != null) {
                // Add new attribute id's
                if (newAttrIDSet.size() > 0) {
                    this.sourceTableModel.addAttributes(new ArrayList(newAttrIDSet));
                }

                // Remove preference attrs from the removal set, then remove
                prefAttrSet.clear();
                // The preference has changed since prefAttrSet was filled, so it is rebuilt before
                // filtering removals.
                prefAttrSet.addAll(this.tableConfig.getAttributeList(this.columnPreference));
                remAttrIDSet.removeAll(prefAttrSet);

                if(remAttrIDSet.size() > 0) {
                    this.sourceTableModel.removeAttributes(new ArrayList(remAttrIDSet));                      
                }
            }

            // Update last modified
            this.updateLastModified();

            // Fire table change
            this.fireTableStructureChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Make sure to unlock even with a throw or else deadlock.
            this.unlock();
        }
    }    

    public ExpressionNode createSimpleFilter(String columnName, int columnIndex, String containedValue) throws TypeException {
        return TableFilterHelper.createSimpleFilter(columnName, columnIndex, containedValue, (TableModelParseContext)this.getRenderContext().getEvaluationContext().getParseContext(), this.columnPreference, this.tableConfig.getColumnList());
    }
    
    public ExpressionNode createSimpleAllFilter(String containedValue) throws TypeException {
        return TableFilterHelper.createSimpleAllFilter(containedValue, (TableModelParseContext)this.getRenderContext().getEvaluationContext().getParseContext(), this.columnPreference, this.tableConfig.getColumnList());
    }    
    
    public boolean isColumnFilterable(int sourceColumnIndex) {
        boolean isFilterable = false;

        List columnConfigList = this.tableConfig.getColumnList();
        ColumnConfig columnConfig  = (ColumnConfig) columnConfigList.get(sourceColumnIndex);
            
        if (columnConfig != null) {
            isFilterable = columnConfig.isFilterable();        
        }
        
        return isFilterable;
    }    
    
    public List getFilterableColumnList() {
        int columnCount = columnPreference.getColumnCount();
        List columnNameList = new ArrayList(columnCount);

        for (int index = 0; index < columnCount; index++) {
            int sourceColumnIndex = columnPreference.getSourceColumnIndex(index);
            
            if (this.isColumnFilterable(sourceColumnIndex)) {
                columnNameList.add(columnPreference.getColumnName(index));
            }
        }

        return columnNameList;
    }    
    
    public List getColumnNameList() {
        int columnCount = (this.columnPreference != null) ? this.columnPreference.getColumnCount() : 0;
        List columnNameList = new ArrayList(columnCount);

        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            String columnName = this.columnPreference.getColumnName(columnIndex);
            columnNameList.add(columnName);
        }

        return columnNameList;
    }

    /**
     * Returns a sorted list of all column names not in current preference.
     *
     * @return The list of column names that are not in the columnPreference.
     */
    public List getHiddenColumnNameList() {
        // First make copy of all column names
        List hiddenColumnNameList = (this.columnNameMap != null) ? new ArrayList(this.columnNameMap.keySet()) : new ArrayList();

        int columnCount = (this.columnPreference != null) ? this.columnPreference.getColumnCount() : 0;

        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            String columnName = this.columnPreference.getColumnName(columnIndex);
            hiddenColumnNameList.remove(columnName);
        }

        Collections.sort(hiddenColumnNameList);

        return hiddenColumnNameList;
    }

    public List getSourceColumnNameList() {
        List sourceColumnNameList = (this.columnNameMap != null) ? new ArrayList(this.columnNameMap.keySet()) : new ArrayList();
        Collections.sort(sourceColumnNameList);

        return sourceColumnNameList;
    }

    /**
     * Column widths carry over from the old preference. Names missing from columnNameMap are
     * logged and skipped, and the list order becomes the display order.
     */
    public void setColumnList(List columnNameList) {
        this.lock();
        try {
            TableColumnPreference oldColumnPref = this.columnPreference;
            columnPreference = new TableColumnPreference(oldColumnPref.getColumnWidthMap());

            int columnCount = columnNameList.size();

            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                String  columnName      = (String) columnNameList.get(columnIndex);
                Integer columnInteger   = (Integer) this.columnNameMap.get(columnName);

                if (columnInteger != null) {
                    int sourceColumnIndex = columnInteger.intValue();
                    this.columnPreference.addColumn(columnName, sourceColumnIndex);
                }
                else {
                    ErrorLog.log(ColumnTableManager.class, "BAD_COLUMN_NAME", new Object[] {columnName});
                }
            }

            // Change attributes in source table model
            this.updateSourceAttributes(oldColumnPref, columnPreference);

            // Change table structure
            this.fireTableStructureChanged();

            // Update last modified
            this.updateLastModified();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Make sure to unlock even with a throw or else deadlock.
            this.unlock();
        }
    }

    /**
     * The new preference object is used directly, not copied. The difference is applied before
     * columnPreference is replaced.
     */
    public void tablePreferenceChanged(TablePreference newPreference) {
        this.lock();
        try {
            super.tablePreferenceChanged(newPreference);

            // Change columns if changed
            this.updateSourceAttributes(this.columnPreference, newPreference.getColumnPreference());

            this.columnPreference = newPreference.getColumnPreference();
            this.resetColumnList(this.columnNameMap);

            // Change table structure
            this.fireTableStructureChanged();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Make sure to unlock even with a throw or else deadlock.
            this.unlock();
        }
    }

    public void swapSourceColumnIndices(int columnIndex, int newColumnIndex) {
        this.columnPreference.swapSourceColumnIndices(columnIndex, newColumnIndex);
    }

    public void setColumnWidthPreference(String colName, int colWidth) {
        this.columnPreference.setColumnWidthPreference(colName, colWidth);
    }

    public int getColumnWidthPreference(String colName) {
        return this.columnPreference.getColumnWidthPreference(colName);
    }

    /**
     * Only adds preference attributes missing from the source model; never removes any.
     */
    public void tableStructureChanged() {
        super.tableStructureChanged();

        // Add preference attribute id's missing from the sourceTableModel
        List sourceAttrList = (this.sourceTableModel != null) ? this.sourceTableModel.getAttributeList() : new ArrayList();
        List prefAttrList   = this.tableConfig.getAttributeList(this.columnPreference);
        Iterator iter = prefAttrList.iterator();

        while (iter.hasNext()) {
            Object attrID = iter.next();
            if (sourceAttrList.contains(attrID)) {
                iter.remove();
            }
        }

        if ((prefAttrList.size() > 0) && this.sourceTableModel != null) {
            this.sourceTableModel.addAttributes(prefAttrList);
        }
    }

    // FieldPrivilegeListener implementation
    public void privilegeChanged(FieldConfig fieldConfig) {
        // Any privilege change discards the current column choices and returns to the default
        // preference.
        this.reconfigureTable(this.getDefaultColumnPreference());
    }

    /**
     * Undoes the listener registration made in the constructor.
     */
    public void dispose() {
        super.dispose();

        // Remove privilege checking support for tableConfig
        Iterator colIter = this.tableConfig.getColumnList().iterator();
        while (colIter.hasNext()) {
            ColumnConfig columnConfig = (ColumnConfig) colIter.next();
            columnConfig.removePrivilegeListener(this);
        }
    }
}
