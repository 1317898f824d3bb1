package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.TableConfig;

import java.awt.event.ActionListener;

/**
 * Defines the data provider interface so that its calling application can 
 * provide the attributes and values per the calling application's needs.
 */
public interface TableDataProvider {
	
	/**
	 * Returns the name of the type of table.
	 * 
	 * @return The name of the type of table.
	 */
	public String getTableName();
	
	/**
	 * Returns the table configuration object used for this table.
	 * 
	 * @return TableConfig The table configuration used for displaying
	 * 	column headers of this table.
	 */
	public TableConfig getTableConfig();

    /**
     * Returns the index of the first selected row in this table.
     * Returns -1 if there is no selected row.
     * 
     * @return The index of the first selected row in this table.  Returns
     *   -1 if there are no selected rows.
     */
	public int getSelectedRow();
	
    /**
     * Returns the index of the first selected column in this table.
     * Returns -1 if there is no selected column.
     * 
     * @return The index of the first selected column in this table.
     *   Returns -1 if there are no selected columns.
     */
    public int getSelectedColumn();
    	
	/**
	 * Returns the column index for the column with the specified columnName in this table.
	 * Returns -1 if the column is not found.
	 * 
	 * @param columnName The name of the column to find in this table.
	 * 
	 * @return The table index of the column with the specified name.  Returns -1
	 * 	if the column name is not found.
	 */
	public int getColumnIndex(String columnName);
	
    /**
     * Returns the value of the cell specified by the rowIndex and colIndex.
     * 
     * @param rowIndex The index corresponding to the row whose value is needed.
     * @param colIndex The index corresponding to the attribute whose value is needed.
     *
     * @return The value of the cell defined by the rowIndex and colIndex. May be null
     * 	if the cell does not have an associated value.
     */
	public Object getValueAt(int rowIndex, int colIndex);

	/**
	 * Registers the listener with the table actions specific to this type
	 * of table.
	 * 
	 * @param listener The action listener tied to the set of actions
	 * 	specific to this type of table.
	 */
	public void addTableActionListener(ActionListener listener);
    
    /**
     * Returns the attribute table model object used as part of this table.
     * 
     * @return The attribute table model used by this table.
     */
    public AttributeTableModel getTableModel();	
}
