package com.rendato.spectrum.app.util.table;

/**
 * Holds information for each column of the table.
 */
public class TableColumn {
	/**
	 * Display name; it is also the key used for lookups and width preferences elsewhere in this
	 * package.
	 */
	private String columnName;
	/**
	 * Index into the source column set; -1 while the name has not been resolved against a column
	 * name map.
	 */
	private int sourceIndex;
	
	/**
	 * Creates an instance of this class and assigns the specified column name 
	 * and source column index.
	 * 
	 * @param newColumnName The display name of the column.
	 * @param newSourceIndex The source column index of the column.
	 */
	TableColumn(String newColumnName, int newSourceIndex) {
		this.columnName = newColumnName;
		this.sourceIndex = newSourceIndex;
	}
	
    /**
	 * Standard object clone.  The new clone will have the same types of field data.
	 * 
	 * @return The cloned object that represents this object.
	 */
	@Override
	public Object clone() {
		// Strings are immutable and the index is a primitive, so setSourceIndex on the copy never
		// changes this column.
		return new TableColumn(columnName, sourceIndex);
	}
    
	/**
	 * Returns the name of this column.
	 * 
	 * @return The name of this column.
	 */
	String getColumnName() {
		return columnName;
	}

	/**
	 * Returns the source index of this column.
	 * 
	 * @return The source index of this column.
	 */
	int getSourceIndex() {
		return sourceIndex;
	}

	/**
	 * Sets this column's source index to the specified index value.
	 * 
	 * @param newSourceIndex The new source index value for this column.
	 */
	void setSourceIndex(int newSourceIndex) {
		this.sourceIndex = newSourceIndex;
	}
	
    /**
     * Standard to string display.
     *
     * @return String The to string display of this object
     */
    @Override
    public String toString() {
        // Produces name@index, for example "Status@3", or "Status@-1" for a column not yet
        // resolved.
        return columnName + "@" + sourceIndex;
    }
}
