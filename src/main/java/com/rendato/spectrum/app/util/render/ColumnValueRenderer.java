package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.table.TableDataProvider;
import com.rendato.spectrum.app.util.table.TableMenuContext;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renderer that gives a view to the value found in another column
 * of the selected table
 */
public class ColumnValueRenderer extends DefaultRenderer {
    private String columnName;
    // Should the renderer work with the unrendered value? (Default is false).
    private boolean formatValue = false;
    /**
     * Sentinel compared against both getSelectedRow() and getColumnIndex() results.
     */
    private static final int NOT_FOUND = -1;

    public ColumnValueRenderer(String columnName) {
	this.columnName = columnName;
    }

    /** 
     * Render our value. This will eventually return the value found in another
     * column in the selected table.
     *
     * @param source is a source object attribute.
     * @param context carries together the utility functions we need in
     * order to process expressions and the application context we need
     * in order to retrieve other attribute values.  This method requires
     * the use of the TableMenuContext. If the context is not an 
     * instance of TableMenuContext, this renderer will return null.
     * @return we return a view of the value found in another column of the
     * selected table.
     */
    public Object render(Object source, RenderContext context) {
	Object renderedObject = null;

	// With any other context type the result stays null.
	if (context instanceof TableMenuContext) {
	    TableMenuContext tmc = (TableMenuContext)context;
	    TableDataProvider table = tmc.getTable();
	    TableConfig config = tmc.getTableConfig();
	    int row = table.getSelectedRow();
	    int col = table.getColumnIndex(columnName);

	    // Get the config of the column with the specified name.
	    ColumnConfig columnConfig = getColumnConfig(config, columnName);
	    if (columnConfig != null) {
		int attrID = columnConfig.getContent().getAttributeID();
		// With formatValue set, the value comes straight from the table cell of the selected row.
		// Otherwise the attribute value is tried first and the cell is used only as a fallback.
		if (formatValue && (row != NOT_FOUND) && (col != NOT_FOUND)){
		    renderedObject = table.getValueAt( row, col );
		}
		else{
		    // Get the value of specified column
		    renderedObject = context.getAttrValue( attrID );
		    if ( (null == renderedObject) && (row != NOT_FOUND) && (col != NOT_FOUND) ) {
			renderedObject = table.getValueAt( row, col );
		    }
		    // If we are unable to find the value in any way, then set it as an error.
		    else if (null == renderedObject && col == NOT_FOUND) {
			String errorMsg = new String("Error: column value not found. "
				+ "Make sure column \"" + columnName + "\" is visible in the selected table. ");
			ErrorLog.log(errorMsg);
			// Errors are returned as a Throwable value rather than thrown, so callers receive them
			// as the rendered object.
			renderedObject = new Throwable(errorMsg);
		    }
		}
	    }
	    else {
		String errorMsg = new String("Error: specified column \"" + columnName + "\" was not found in the selected table.");
		ErrorLog.log(errorMsg);
		renderedObject = new Throwable(errorMsg);
	    }
	}
	return renderedObject;
    }

    /**
     * Call this method to notify this renderer that it should operate
     * on relevant information and not the raw data directly. 
     */
    public void formatRenderedValue(){
	formatValue = true;
    }

    /**
     * Finds the column whose formatted name equals the formatted requested name.
     * @return the matching column config or null if not found.
     */
    private ColumnConfig getColumnConfig(TableConfig tc, String columnName) {
	ColumnConfig config = null;
	List allColumns = tc.getColumnList();
	boolean found = false;
	// Both sides go through the same formatString call before they are compared.
	String requestedName = ResourceManager.formatString(columnName, null);

	Iterator iter = allColumns.iterator();
	while (iter.hasNext() && !found) {
	    config = (ColumnConfig)iter.next();
	    String colName = ResourceManager.formatString(config.getName(), null);
	    // If names are equal, then set the output column to the current column.
	    if (requestedName.equals(colName)) {
		found = true;
	    }
	}
	// When nothing matched, the loop leaves config at the last column, so it is reset here.
	if (!found) {
	    config = null;
	}
	return config;
    }

    public Class getRenderedClass(RenderContext context)
    {
	return String.class;
    }
    /** 
     * @return the list of attributes that are needed by this object
     * to transform its content for rendering.
     */
    public List getRefAttrList () {
	// Always a new empty list, never null.
	return new ArrayList();
    }
}
