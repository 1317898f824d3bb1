package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.xml.XmlValueObject;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Holds the column preferences for an individual table.
 */
public class TableColumnPreference implements XmlValueObject {
	public static final String COLUMN_LIST_TAG_NAME = "column-list";
	public static final String COLUMN_NAME_TAG_NAME = "column-name";
	public static final String COLUMN_WIDTHS_TAG_NAME = "widths";	
	
	/**
	 * Display order of the columns. A position in this list is the view column index, and each
	 * TableColumn's source index points into the source columns. Example: [Name@2, Status@0] shows
	 * source column 2 first.
	 */
	private ArrayList columnList;
	/**
	 * Keyed by column name rather than by index, so widths survive reordering and column resets.
	 * Values are Integer objects.
	 */
	private Map columnWidthMap = new HashMap();
	
	/**
	 * Creates an instance of this class by initializing the column list to 
	 * an empty list.
	 */
	public TableColumnPreference() {
		columnList = new ArrayList();
	}

	/**
	 * Creates an instance of this by initializing the column list to have the
	 * same columns as the specified newColumnList. 
	 * 
	 * @param newColumnList The list of columns to copy into the column list.
	 */
	public TableColumnPreference(List newColumnList) {
		// Only the list is copied; the TableColumn objects are shared with newColumnList, so a
		// later resetColumnList also changes the source indices seen through that list.
		columnList = new ArrayList(newColumnList);
	}
	
	/**
	 * Creates an instance of this class by initializing the column width map
	 * to have the same column widths as the specified newColumnWidthMap.
	 * Note that the newColumnWidthMap has the map of [columnName, columnWidth].
	 * 
	 * @param newColumnWidthMap The column width map used to initialize the column widths
	 * 	for this table and its columns.
	 */
	public TableColumnPreference(Map newColumnWidthMap) {
		columnList = new ArrayList();
		// Starts with no columns; only the widths are set.
		columnWidthMap = new HashMap(newColumnWidthMap);
	}
	
	/**
	 * Standard copy constructor to create a TableColumnPreference object that is 
	 * a copy of the source object.
	 * 
	 * @param source The source TableColumnPreference object to clone.
	 */
	public TableColumnPreference(TableColumnPreference source) {
		// Columns are cloned because resetColumnList and setSourceIndex change TableColumn objects
		// in place, and sharing them would let a reset on the copy alter the source. The width map
		// holds immutable Integers, so a shallow map copy is enough.
		this.columnList = cloneColumnList(source.columnList);
		this.columnWidthMap = new HashMap(source.columnWidthMap);
	}

	/**
	 * Creates an instance of this class and assigns the column list based on the 
	 * list of columns specified in columnListElement.
	 * 
	 * @param columnListElement Holds the string of source column names which
	 * 	corresponds to the list of selected columns for the table preference.
	 * @param newColumnNameMap The string to column index map used to lookup the 
	 * 	source index values for each column name.
	 */
	public TableColumnPreference(Element columnListElement, Map newColumnNameMap) {
		columnList = new ArrayList();
		
		if (columnListElement != null) {
			// Retrieves all of the column elements and add them to 
			// the column list of this column configuration preference.
			List columnElementList = columnListElement.getChildren(COLUMN_NAME_TAG_NAME);
			Iterator iterator = columnElementList.iterator();
			while (iterator.hasNext()) {
				Element columnNameElement = (Element)iterator.next();
				String columnName = columnNameElement.getText();
				
				// Look up the column index from the map of valid column names.
				int columnIndex = -1;
				// Names with no map entry are logged and dropped, so every column built here takes
				// its index from the map. Duplicate names are kept as separate columns.
				Integer columnInteger = (Integer) newColumnNameMap.get(columnName);
				if (columnInteger != null) {
					columnIndex = columnInteger.intValue();
					addColumn(columnName, columnIndex);
				} else {
					ErrorLog.log(TableColumnPreference.class, "BAD_COLUMN_NAME", new Object[]{columnName});
				}
			}
		}
	}

	/**
	 * Sets the state of the table column preference based on the specified 
	 * XML element.
	 * 
	 * @param element The XML element that contains the state of the TableColumnPreference
	 * 	object.
	 */
	@Override
	public void fromXml(Element element) {
		Element columnListElem = element.getChild(COLUMN_LIST_TAG_NAME);
		if (columnListElem != null) {
			List columnNameList = columnListElem.getChildren(COLUMN_NAME_TAG_NAME);
			Iterator iterator = columnNameList.iterator();
			while (iterator.hasNext()) {
				Element columnNameElement = (Element)iterator.next();
				String columnName = columnNameElement.getText();
				// Appends to any columns already present rather than replacing them. Source
				// indices stay -1 until resetColumnList resolves the names.
				addColumn(columnName, -1);
			}
		}

		// Initialize each of the column widths
		Element widthElement = element.getChild(COLUMN_WIDTHS_TAG_NAME);
		if (widthElement != null) {
			List widthElementList = widthElement.getChildren("column");
			Iterator iterator = widthElementList.iterator();
			while (iterator.hasNext()) {
				Element columnElement = (Element)iterator.next();
				String columnName = columnElement.getText();
				// Each entry has the form <column w="width">name</column>. A missing or
				// non-numeric w makes parseInt throw; that entry is skipped and the remaining
				// widths still load.
				String width = columnElement.getAttributeValue("w");
				try {
					setColumnWidthPreference(columnName, Integer.parseInt(width));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates an XML element that represents the current state of this class.
	 * 
	 * @return The XML element that represents the state of this class.
	 */
	@Override
	public Element toXml() {
		Element preferenceElement = new Element("pref");
		// An empty column list writes no column-list element, and fromXml treats a missing element
		// as no columns.
		if (columnList.size() > 0) {
			preferenceElement.addContent(export());
		}
		
		// Create a column width object
		if (columnWidthMap.size() > 0) {
			Element widthElement = new Element(COLUMN_WIDTHS_TAG_NAME);
			// Iteration follows HashMap order, so the order of the column elements can differ from
			// one run to the next.
			for (Iterator iterator = columnWidthMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Element columnElement = new Element("column");
				columnElement.addContent((String)entry.getKey());
				columnElement.setAttribute("w", entry.getValue().toString());
				widthElement.addContent(columnElement);
			}
			preferenceElement.addContent(widthElement);		
		}
		
		return preferenceElement;
	}
	
	/**
	 * Creates the column list element holding the name of each column.
	 * 
	 * @return The column list element.
	 */	
	public Element export() {
		Element columnListElement = new Element(COLUMN_LIST_TAG_NAME);
		Iterator iterator = columnList.iterator();
		while (iterator.hasNext()) {
			TableColumn column = (TableColumn) iterator.next();
			Element columnNameElement = new Element(COLUMN_NAME_TAG_NAME);
			columnNameElement.addContent(column.getColumnName());
			columnListElement.addContent(columnNameElement);
		}

		return columnListElement;
	}
	
	/**
	 * Re-initializes each column source index to use the corresponding source
	 * index values from the specified newColumnNameMap. Removes any columns that do
	 * not have a corresponding column name entry in newColumnNameMap.
	 * 
	 * @param newColumnNameMap The set of valid column names to set the update the
	 * 	source index values. The entryset contains the map of [columnName, sourceColumnIndex].
	 */
	public void resetColumnList(Map newColumnNameMap) {
		// Update the column list to use the new source index values
		Iterator iterator = columnList.iterator();
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException. Surviving columns are updated in place, so lists
		// obtained from getColumnList see the new indices.
		while (iterator.hasNext()) {
			TableColumn column = (TableColumn) iterator.next();
			
			// Set the source index to the updated source index value
			Integer columnInteger = (Integer) newColumnNameMap.get(column.getColumnName());
			if (columnInteger == null) {
				// If the column does not match, then remove it from the column list.
				iterator.remove();
			} else {
				int newSourceColumnIndex = columnInteger.intValue();
				column.setSourceIndex(newSourceColumnIndex);
			}
		}
	}	

    /**
	 * Standard object clone.  The new clone will have the same types of field data.
	 * 
	 * @return The cloned object that represents this object.
	 */
	@Override
	public Object clone() {
		return new TableColumnPreference(this);
	}
    
    /**
     * Performs a deep clone of the specified columnList.
     * 
     * @param columnList The list of columns to clone.
     * 
     * @return The set of cloned columns.
     */
    private static ArrayList cloneColumnList(ArrayList columnList) {
        ArrayList newColumnList = new ArrayList(columnList.size());
        
        Iterator iterator = columnList.iterator();
        while (iterator.hasNext()) {
            // Add a clone of the current column to the new list.
            TableColumn column = (TableColumn)iterator.next();
            newColumnList.add(column.clone());
        }
        
        return newColumnList;
    }
	
	/**
	 * Returns the column index that corresponds to the column with the specified
	 * name. If there is no column that contains a matching name, the method 
	 * return -1.
	 * 
	 * @param columnName The name of the column to find.
	 * 
	 * @return The model index of the specified column name.
	 */
	public int findColumn(String columnName) {
		// Returns the view position of the first column with a matching name, not its source
		// index; later duplicates are ignored. Example: [Name@2, Status@0] with "Status" gives 1.
		int foundColumnIndex = -1;
		columnList.iterator();
		int index=0;

		while (index < columnList.size() && foundColumnIndex == -1) {
			TableColumn column = (TableColumn)columnList.get(index);
			if (column.getColumnName().equals(columnName)) {
				foundColumnIndex = index;
			}
			index++;
		}
		
		return foundColumnIndex;
	}
	
	/**
	 * Returns the column list for this column configuration.
	 * 
	 * @return The column list for this column configuration.
	 */
	public List getColumnList() {
		// The live list is returned, so changes made through it alter this preference directly.
		return columnList;
	}
	
	/**
	 * Returns the number of columns defined in this column preference object.
	 * 
	 * @return The number of columns in the column list.
	 */
	public int getColumnCount() {
		return columnList.size();
	}
	
	/**
	 * Inserts the TableColumn specified by TableColumn at the specified index.
	 * 
	 * @param newColumnIndex Index at which column is to be added.
	 * @param newColumnName Specifies the column display name to insert.
	 * @param newSourceIndex Specifies the source column index that corresponds 
	 * 	to newColumnName.
	 */
	public void addColumn(int newColumnIndex, String newColumnName, int newSourceIndex) {
		// newColumnIndex must lie between 0 and getColumnCount() inclusive; otherwise ArrayList
		// throws IndexOutOfBoundsException.
		columnList.add(newColumnIndex, new TableColumn(newColumnName, newSourceIndex));
	}
	
	/**
	 * Appends the specified to the end of the column list.
	 * 
	 * @param newColumnName Specifies the column display name for column to insert.
	 * @param newSourceIndex Specifies the source column index that corresponds 
	 * 	to newColumnName.
	 */
	public void addColumn(String newColumnName, int newSourceIndex) {
		columnList.add(new TableColumn(newColumnName, newSourceIndex));
	}
	
	/**
	 * Removes the column at the specified index.
	 * 
	 * @param columnIndex Index of the column to remove.
	 */
	public void removeColumn(int columnIndex) {
		// This is not range-checked, unlike the lookup methods; an invalid index throws
		// IndexOutOfBoundsException.
		columnList.remove(columnIndex);
	}

	/**
	 * Remove all of the items from the column list.
	 */
	public void clear() {
		columnList.clear();
	}
	
	/**
	 * Does nothing; the specified column list is not retained.
	 * 
	 * @param newColumnList The column list, which is ignored.
	 */
	public void setColumnList(List newColumnList) {
	}
	
	/**
	 * Returns the source index of the column specified by the columnIndex.
	 * 
	 * @param columnIndex The index of the column whose source index will be
	 * 	returned.
	 * 
	 * @return The source index of the specified column.
	 */
	public int getSourceColumnIndex(int columnIndex) {
		// -1 is returned both for an out-of-range index and for a column whose source index is
		// unresolved, so callers cannot tell the two apart.
		int sourceColumnIndex = -1;
		if (columnIndex >= 0 && columnIndex < columnList.size()) {
			sourceColumnIndex = ((TableColumn)columnList.get(columnIndex)).getSourceIndex();
		}
		return sourceColumnIndex;
	}
	
	/**
	 * Similar to the getSourceColumn method, except that
	 * it searches the columnList for the specified sourceColumnIndex.
	 * 
	 * @param sourceColumnIndex The source column index to search the
	 *  column configuration for.
	 * 
	 * @return The table column index for the specified source column index.
	 */
	public int getColumnIndexFromSource(int sourceColumnIndex) {
		int columnIndex;

		// Search for sourceColumnIndex in the column
		for (columnIndex = 0; columnIndex < columnList.size() && getSourceColumnIndex(columnIndex) != sourceColumnIndex; columnIndex++)
			;

		// The loop ends with columnIndex equal to size when nothing matched. Example: [Name@2,
		// Status@0] with source 0 gives 1, and with source 5 gives -1. Searching for -1 finds the
		// first unresolved column.
		if (columnIndex >= columnList.size()) {
			columnIndex = -1;
		}		

		return columnIndex;
	}

	/**
	 * Returns the column name of the column specified by the selected column index.
	 * 
	 * @param columnIndex The index of the column whose column name will be
	 * 	returned.
	 * 
	 * @return The column name of the specified column.
	 */
	public String getColumnName(int columnIndex) {
		String columnName = null;
		if (columnIndex >= 0	&& columnIndex < columnList.size()) {
			TableColumn column = (TableColumn)columnList.get(columnIndex);
			if (column != null) {
				columnName = column.getColumnName();
			}
		}
		return columnName;
	}	
	
	/**
	 * Swaps the two specified columns in the column list. Does nothing if
	 * either index is out of range.
	 * 
	 * @param columnIndex The first column to be permuted.
	 * @param newColumnIndex The second column to be permuted.
	 */
	public void swapSourceColumnIndices(int columnIndex, int newColumnIndex) {
		Object swap = null;
		if (columnIndex >= 0 && newColumnIndex >= 0 && columnIndex < columnList.size() && newColumnIndex < columnList.size()) {
			// Whole TableColumn entries are swapped, so each one keeps its name and source index
			// and only the view positions change.
			swap = columnList.get(columnIndex);
			columnList.set(columnIndex, columnList.get(newColumnIndex));
			columnList.set(newColumnIndex, swap);
		}
	}
	
	/**
	 * @return A map containing the column name to width entries,
	 * as represented by Integer objects, for each column stored
	 * by this object.
	 */
	public Map getColumnWidthMap() {
		// The live map is returned; changes made through it are written out by toXml.
		return columnWidthMap;
	}
	
	/**
	 * Sets the column widths for the columns specified by newColumnWidthMap.
	 * Note that only the specified column widths are modified, and any columns
	 * not specified by newColumnWidthMap will not be set.
	 * 
	 * @param newColumnWidthMap The column name to column width map
	 * 	indicating the column widths to set in this column configuration.
	 */
	public void setColumnWidths(Map newColumnWidthMap) {
		// Unlike setColumnWidthPreference there is no UNDEFINED_COLUMN_WIDTH check here, so such
		// values are stored as given.
		columnWidthMap.putAll(newColumnWidthMap);
	}
	
	/**
	 * Sets the preferred width for colName to colWidth. If colWidth
	 * is ColumnConfig.UNDEFINED_COLUMN_WIDTH, then the
	 * preference for the specified column name is deleted from the
	 * set of column name/width preferences stored by this object.
	 * 
	 * @param colName The column name for the column to store a width preference for.
	 * @param colWidth The width to use for colName.
	 */
	public void setColumnWidthPreference(String colName, int colWidth) {
		// Removing the entry instead of storing the undefined value keeps it out of the map and so
		// out of toXml.
		if (colWidth == ColumnConfig.UNDEFINED_COLUMN_WIDTH) {
			columnWidthMap.remove(colName);
		} else {
			columnWidthMap.put(colName, new Integer(colWidth));
		}
	}	
	/**
	 * Gets the preferred width for colName. Returns ColumnConfig.UNDEFINED_COLUMN_WIDTH
	 * if there is no preference set for colName, or if either colName or the stored
	 * width for colName is null.
	 * 
	 * @param colName The column name for the column to get the width for.
	 * 
	 * @return The column width for the specified column name.
	 */
	public int getColumnWidthPreference(String colName) {
		int returnValue;
		
		if (colName != null && columnWidthMap != null) {
			Integer width = (Integer)columnWidthMap.get(colName);
			if (width != null) {
				returnValue = width.intValue();
			} else {
				returnValue = ColumnConfig.UNDEFINED_COLUMN_WIDTH;
			}
		} else {
			returnValue = ColumnConfig.UNDEFINED_COLUMN_WIDTH;
		}
		
		return returnValue;
	}

    /**
     * Standard to string display.
     *
     * @return String The to string display of this object
     */
    @Override
    public String toString() {
        return "TableColumnPreference:\n" +
        		"  columns: " + columnList + "\n" +
        		"  widths: " + columnWidthMap;
    }
}
