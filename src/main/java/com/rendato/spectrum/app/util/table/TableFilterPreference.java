package com.rendato.spectrum.app.util.table;

import com.rendato.util.expression.BooleanNotNode;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.type.TypeException;

import java.util.Map;

import org.jdom.Element;

/**
 * Stores the filter expression, simple column value and simple column index for
 * a table.
 */
public class TableFilterPreference {
    /**
     * A null filter means filtering is off; see isFilteringEnabled.
     */
    private ExpressionNode filter;
    private String simpleFilterColumnName;
    private int simpleFilterColumnIndex;
    /**
     * A null value marks the current filter, if any, as not simple; see isFilterSimple.
     */
    private String simpleFilterContainedValue;
    
    public static final String EXPRESSION_TAG_NAME = "expression";
    public static final String COLUMN_NAME_TAG_NAME = "column-name";
    public static final String VALUE_TAG_NAME = "value";
    public static final String FILTER_TAG_NAME = "filter";
    public static final String EXCLUDE_TAG_NAME = "exclude";
    
    /**
     * Standard constructor to set the filter expression, simple column value and simple column index.
     */
    public TableFilterPreference() {
        filter = null;
        // "All" with index -1 is the all-columns selection, matching the -1 that
        // createSimpleFilter treats as every column.
        simpleFilterColumnName = "All";
        simpleFilterColumnIndex = -1;
        // No simple value at first, so isFilterSimple is true only because filter is null.
        simpleFilterContainedValue = null;
    }

    /**
     * Copy constructor that copies the filter expression, simple column value and
     * simple column index of the source object.
     * 
     * @param source The TableFilterPreference to copy.
     */
    public TableFilterPreference(TableFilterPreference source) {
		// The filter node is shared, not copied, so the copy and the source refer to the same
		// expression object.
		this.filter = source.filter;
		this.simpleFilterColumnName = source.simpleFilterColumnName;
		this.simpleFilterColumnIndex = source.simpleFilterColumnIndex;
		this.simpleFilterContainedValue = source.simpleFilterContainedValue;    	
    }
    
    /**
     * Constructs a TableFilterPreference from the element that export writes. An expression child
     * is parsed with the helper; a value child makes a simple filter on the column-name child,
     * built by the helper and negated when an exclude child is present. A null element gives the
     * default settings.
     * 
     * @param filterElement The element containing the saved instance of this object.
     * @param newColumnNameMap The map of column names to column indices.
     * @param helper The TableFilterHelper used to parse the expression.
     * @throws TypeException if there's a problem parsing the filter.
     */
    public TableFilterPreference(Element filterElement, Map newColumnNameMap, TableFilterHelper helper) throws TypeException {
    	this();
    	if (filterElement != null) {
    		String expressionText = filterElement.getChildText(EXPRESSION_TAG_NAME);
    		String containedValue = filterElement.getChildText(VALUE_TAG_NAME);
    		if (expressionText != null) {
    			setFilter(helper.parseFilter(expressionText));
    		} else if (containedValue != null) {
    			String columnName = filterElement.getChildTextNormalize(COLUMN_NAME_TAG_NAME);
    			int columnIndex = helper.findColumn(columnName);
    			ExpressionNode simpleFilter = helper.createSimpleFilter(columnName, columnIndex, containedValue);
    			setSimpleFilter(columnName, columnIndex, containedValue, filterElement.getChild(EXCLUDE_TAG_NAME) != null ? new BooleanNotNode(simpleFilter) : simpleFilter);
    		}
    	}
    }
    
    /**
     * Exports the filter as a filter element: a simple filter as its column name and value, marked
     * exclude when it is negated, any other filter as its expression text.
     * 
     * @return The filter element, or null when filtering is off.
     */
    public Element export() {
    	Element filterElement = null;
    	if (filter != null) {
    		filterElement = new Element(FILTER_TAG_NAME);
    		if (isFilterSimple()) {
    			filterElement.addContent(new Element(COLUMN_NAME_TAG_NAME).addContent(simpleFilterColumnName));
    			filterElement.addContent(new Element(VALUE_TAG_NAME).addContent(simpleFilterContainedValue));
    			if (filter instanceof BooleanNotNode)
    				filterElement.addContent(new Element(EXCLUDE_TAG_NAME));
    		} else {
    			filterElement.addContent(new Element(EXPRESSION_TAG_NAME).addContent(filter.toString()));
    		}
    	}
    	return filterElement;
    }
    
	/**
	 * Re-initializes the simple filter column index and the column indices used by
	 * the filter expression from the specified newColumnNameMap. The simple filter
	 * column index becomes -1 if its column name has no entry in newColumnNameMap.
	 * 
	 * @param newColumnNameMap The set of valid column names to set the update the
	 * 	source index values. The entryset contains the map of [columnName, sourceColumnIndex].
	 */
	public void resetColumnList(Map newColumnNameMap) {
		try {
			if (simpleFilterColumnName != null) {
				// If the name, "All" included, has no map entry, the index becomes -1, which
				// selects all columns; the name itself is kept.
				Integer columnInteger = (Integer) newColumnNameMap.get(simpleFilterColumnName);
	    		if (columnInteger != null) {
	    			simpleFilterColumnIndex = columnInteger.intValue();
	    		} else {
	    			simpleFilterColumnIndex = -1;
				}			
			} else {
				// A null name is normalised to the all-columns selection.
				simpleFilterColumnName = "All";
				simpleFilterColumnIndex = -1;
			}
			
			if (filter != null) { 
				FilterColumnIndexer indexer = new FilterColumnIndexer(filter, newColumnNameMap);
				// This runs after the simple index update, so if re-indexing throws
				// ExpressionException the simple index has already changed. Filtering is then
				// turned off.
				indexer.resetColumnNames();
			}
		} catch (ExpressionException except) {
			setFilter(null);
		}
	}	
    /**
     * Clones this object.
     * @return a clone of the object.
     */
    @Override
    public Object clone() {
        return new TableFilterPreference(this);
    }
    
    /**
     * Returns true if a filter is being used
     * @return true if a filter is being used.
     */
    public boolean isFilteringEnabled() {
        return filter != null;
    }
    
    /**
     * Returns the filter expression.
     * 
     * @return The filter expression.
     */
    public ExpressionNode getFilter() {
        return filter;
    }
    
    /**
     * Sets the filter expression that is not considered to be
     * simple filtering.
     * 
     * @param newFilter The filter to use as the current filter expression.
     */
    public void setFilter(ExpressionNode newFilter) {
        // Clear the simple filtering informaton to prevent it from being used.
        simpleFilterColumnIndex = -1;
        // Clearing the contained value makes isFilterSimple false for any non-null newFilter; the
        // column name is kept. setFilter(null) turns filtering off.
        simpleFilterContainedValue = null;
        
        this.filter = newFilter;
    }
    
    /**
     * Returns the simple filter column name.
     * 
     * @return The simple filter column name.
     */
    public String getSimpleFilterColumnName() {
    	return simpleFilterColumnName;
    }
    
    /**
     * Returns the simple filter column index.
     * 
     * @return The simple filter column index.
     */
    public int getSimpleFilterColumnIndex() {
        return simpleFilterColumnIndex;
    }
    
    
    /**
     * Returns the simple filter value.
     * 
     * @return The simple filter value.
     */
    public String getSimpleFilterValue() {
    	// Never returns null; when there is no simple value the result is "".
    	String filterValue = "";
    	if (simpleFilterContainedValue != null) {
    		filterValue = simpleFilterContainedValue;
    	}
        return filterValue;
    }
    
    /**
     * Sets the simple filter with the specified columnName,
     * columnIndex and containedValue, along with the
     * corresponding newFilter.
     * 
     * @param columnName The name of the column used to apply this simple filter.
     * @param columnIndex The index of the column used to apply this simple filter.
     * @param containedValue The simple value used to for the string containment filter.
     * @param newFilter The corresponding filter object used to apply the filtering operations.
     */
    public void setSimpleFilter(String columnName, int columnIndex, String containedValue, ExpressionNode newFilter) {
        filter = newFilter;
        simpleFilterColumnName = columnName;
        simpleFilterColumnIndex = columnIndex;
        // A null containedValue with a non-null newFilter marks the filter as not simple.
        simpleFilterContainedValue = containedValue;
    }
    
    /**
     * Indicates whether the filter is considered to be a simple filter.
     * Simple filters are only used to filter using a single string value.
     * 
     * @return True if there is no filter or the filter is a simple filter, false otherwise.
     */
    public boolean isFilterSimple() {
        // Example: no filter gives true; a filter set through setSimpleFilter with "abc" gives
        // true; a filter set through setFilter gives false.
        return filter == null || simpleFilterContainedValue != null;
    }
}
