package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.render.AttributeRenderer;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.event.TableModelEvent;

/**
 * The ComputedTableModel class proxies any table model and renders cell values based on a
 * parameter configuration.  This model uses TableModelRenderContext objects when it
 * invokes Renderers to evaluate the value of cells.
 */
public class ComputedTableModel extends SourceTableModel
        implements CachedSourceTableModel, TableModelEventHelperListener {
    /**
     * List of ColumnConfig objects, in display order. It is kept so init can rebuild the columns
     * after structure or attribute changes.
     */
    private List columnConfigList;
    private ArrayList computedColumnList;
    /**
     * Maps attribute ID (Integer) to its position in the source attribute list. For [10, 20] this
     * is {10:0, 20:1}.
     */
    private HashMap attributeMap;
    /**
     * Maps a source column index to the list of computed column indexes whose renderers reference
     * that attribute.
     */
    private HashMap columnUpdateMap;
    private long lastModified;

    /**
     * Constructs a ComputedTableModel object based on the specified model, configuration and
     * render context objects.
     *
     * @param newSourceTableModel the source model handling any user GUI interaction
     * @param columnConfigList    a List of ColumnConfig objects describing the table
     * @param newRenderContext    the renderer context to be used when evaluating cell values
     * @exception com.rendato.spectrum.app.util.render.RenderException when there is a problem creating the renderers for this model
     */
    public ComputedTableModel(AttributeTableModel newSourceTableModel,
                              List columnConfigList,
                              TableModelRenderContext newRenderContext)
            throws RenderException {
        super(newSourceTableModel, newRenderContext);

        // Nesting is rejected: this model's column indexes are computed columns, not source
        // attribute columns.
        if (newSourceTableModel instanceof ComputedTableModel) {
            throw new IllegalArgumentException("ComputedTableModel must not be created with a ComputedTableModel as the source");
        }

        // Must be assigned before init, which iterates it.
        this.columnConfigList = columnConfigList;

        init();
    }

    /**
     * Initializes the model.  Called after a structure change occurs on the source table.
     */
    private void init() throws RenderException {
        // Must be built before the loop below, because addColumnUpdateMap looks attributes up in
        // this map. A null source gives an empty map, so no column gets targeted updates.
        initAttributeMap(sourceTableModel != null ? sourceTableModel.getAttributeList() : new ArrayList());

        // Rebuilt from scratch, so mappings from the old attribute list do not survive.
        columnUpdateMap = new HashMap();

        computedColumnList = new ArrayList(columnConfigList.size());

        int columnIndex = 0;

        for (Iterator configIterator = columnConfigList.iterator();
             configIterator.hasNext(); ) {  // configuration for each column to be displayed
            ColumnConfig columnConfig = (ColumnConfig) configIterator.next();
            ParamConfig contentConfig = columnConfig.getContent();
            Renderer renderer = null;

            // Without content the column keeps a null renderer. It is still added, so column
            // indexes stay aligned with configuration order. Such a column reads as null, is not
            // editable, and reports Object.class.
            if (contentConfig != null) {
                renderer = contentConfig.getRenderer();

                // The renderer's referenced attributes decide which source cell updates refresh
                // this column.
                List attrRefList = (renderer != null) ? renderer.getRefAttrList() : null;

                if (attrRefList != null) {
                    addColumnUpdateMap(attrRefList, columnIndex);
                }
            }

            // Create the computed column
            ComputedColumn computedColumn = new ComputedColumn(renderer, columnConfig.getName());

            computedColumnList.add(computedColumn);

            // The column index equals the position in the configuration list and in
            // computedColumnList.
            columnIndex++;
        }
    }

    /**
     * Initializes the map of attribute IDs to column indexes based on the specified list of
     * attribute IDs.
     */
    private void initAttributeMap(List attrList) {
        attributeMap = new HashMap();

        int index = 0;

        for (Iterator iterator = attrList.iterator(); iterator.hasNext(); ) {
            Integer attrID = (Integer) iterator.next();

            // If an attribute ID appears twice, the later position overwrites the earlier one.
            attributeMap.put(attrID, new Integer(index));

            index++;
        }
    }

    /**
     * Add the specified column indexes to the columnUpdateMap to indicate the list of columns that
     * should be update if the specified list of attributes change.
     */
    private void addColumnUpdateMap(List attrRefList, int columnIndex) {
        for (Iterator iterator = attrRefList.iterator(); iterator.hasNext(); ) {
            Integer attrID = (Integer) iterator.next();

            Integer attrColumnIndex = (Integer) attributeMap.get(attrID);

            // Referenced attributes missing from the source are skipped. Changes to them are never
            // mapped to this column.
            if (attrColumnIndex != null) {
                List indexList = (List) columnUpdateMap.get(attrColumnIndex);

                if (indexList == null) {
                    indexList = new ArrayList();

                    columnUpdateMap.put(attrColumnIndex, indexList);
                }

                // An attribute referenced twice by one renderer adds the column twice. It then
                // gets two update events.
                indexList.add(new Integer(columnIndex));
            }
        }
    }

    /**
     * Gets the array of column indexes whose values are cached on calls to getValueAt().
     */
    public int[] getCachedColumnList() {
        // Only columns with a renderer that is not an AttributeRenderer are reported. For
        // renderers [attribute, other, null, other] the result is {1, 3}.
        int computedColumnCount = computedColumnList.size();

        int[] initialComplexColumnList = new int[computedColumnCount];

        int complexColumnCount = 0;

        for (int index = 0; index < computedColumnCount; index++) {
            Renderer renderer = getRenderer(index);

            if (renderer != null &&
                    !(renderer instanceof AttributeRenderer)) {
                // Cell renderer is more than a simple attribute, so it should be cached
                initialComplexColumnList[complexColumnCount] = index;

                complexColumnCount++;
            }
        }

        // Copies into an array sized to the number of columns that qualified.
        int[] complexColumnList = new int[complexColumnCount];

        for (int index = 0; index < complexColumnCount; index++) {
            complexColumnList[index] = initialComplexColumnList[index];
        }

        return complexColumnList;
    }

    /**
     * Gets the renderer used to compute values for the specified table column.
     *
     * @return the Renderer for the column
     */
    private Renderer getRenderer(int columnIndex) {
        ComputedColumn computedColumn = (ComputedColumn) computedColumnList.get(columnIndex);

        return computedColumn.getRenderer();
    }

    /**
     * Updates the last modified time to the current time.
     */
    private void updateLastModified() {
        lastModified = System.currentTimeMillis();
    }

    /**
     * Gets the time the content of this model last changed.
     *
     * @return the time the model content last changed
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * Gets the number of columns in this model.
     *
     * @return an int representing the number of columns in model limited to the columns in the
     * configuration
     */
    public int getColumnCount() {
        // The column count comes from the configuration, not from the source model.
        return computedColumnList.size();
    }

    /**
     * Gets the data type of the column specified by columnIndex.
     *
     * @param columnIndex an int representing the column whose data type is desired
     * @return a Class representing the data type for the column
     */
    public Class getColumnClass(int columnIndex) {
        Class columnClass = null;

        Renderer renderer = getRenderer(columnIndex);

        if (renderer != null) {
            // Get the class of the object rendered by this renderer
            columnClass = renderer.getRenderedClass(renderContext);
        }

        // Falls back to Object.class when there is no renderer or the renderer reports no class.
        if (columnClass == null) {
            columnClass = Object.class;
        }

        return columnClass;
    }

    /**
     * Gets the name of the specified table column.
     *
     * @param columnIndex an int representing the column index whose name is desired
     * @return a String representing the title of the column
     */
    public String getColumnName(int columnIndex) {
        ComputedColumn computedColumn = (ComputedColumn) computedColumnList.get(columnIndex);

        return computedColumn.getName();
    }

    /**
     * Gets the locale of this model
     */
    public Locale getLocale() {
        return renderContext.getLocale();
    }

    /**
     * Gets the specified value for the table by using in the renderer configured for the column at
     * the specified row and column.
     *
     * @param rowIndex    an int representing the row index the desired cell
     * @param columnIndex an int representing the column index the desired cell
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;

        Renderer renderer = getRenderer(columnIndex);

        if (renderer != null) {
            // The render context is shared across calls. Row and column must be set before every
            // renderer call, or it would see the previous cell.
            renderContext.setRowIndex(rowIndex);
            renderContext.setColumnIndex(columnIndex);

            try {
                // The renderer gets the cell's data from the context, not from the value argument.
                value = renderer.render(null, renderContext);   // value is unknown
            } catch (RenderException except) {
                // Log this error and continue
                ErrorLog.logException(
                        getClass(),
                        "RENDER_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);

                // Logs the nested cause separately from the wrapping exception.
                ErrorLog.logException(
                        getClass(),
                        "NESTED_RENDER_ERROR",
                        new Object[]{except.toString()},
                        except.getNestedException(),
                        true);
            } catch (Throwable except) {
                // Any other failure is logged too, and the cell reads as null instead of failing
                // the table.
                ErrorLog.logException(
                        ComputedTableModel.class,
                        "UNKNOWN_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);
            }
        }

        return value;
    }

    /**
     * Gets the evaluation context of the render context used by this model.
     *
     * @return a EvaluationContext set by this model
     */
    public TableModelEvaluationContext getEvaluationContext() {
        return (TableModelEvaluationContext) renderContext.getEvaluationContext();
    }

    /**
     * Sets the TableModelRenderContext to use while rendering contents of the table.
     */
    public void setRenderContext(TableModelRenderContext newRenderContext) {
        renderContext = newRenderContext;

        // The context is rebound to the source model, since renderers read attributes from it.
        renderContext.setTableModel(sourceTableModel);
    }

    /**
     * Returns true if the cell indicated by the specified rowIndex and columnIndex is editable.
     *
     * @param rowIndex    the table's current row index for the requested cell
     * @param columnIndex the table's current column index for the requested cell
     * @return boolean true if the cell is editable; otherwise false
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        boolean isEditable = false;

        Renderer renderer = getRenderer(columnIndex);

        if (renderer != null) {
            // Attempt to determine of the specified cell in the specified row is editable.
            renderContext.setRowIndex(rowIndex);
            renderContext.setColumnIndex(columnIndex);

            try {
                // A failing renderer leaves the cell not editable.
                isEditable = renderer.isEditable(renderContext);
            } catch (Throwable except) {
                ErrorLog.logException(
                        ComputedTableModel.class,
                        "UNKNOWN_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);
            }
        }

        return isEditable;
    }

    /**
     * Gets the editable value of the specified table cell.
     *
     * @param rowIndex    the table's current row index for the requested cell
     * @param columnIndex the table's current column index for the requested cell
     * @return the Object editable value of the specified table cell if it is editable; otherwise null
     */
    public Object getEditableValueAt(int rowIndex, int columnIndex) {
        Object value = null;

        Renderer renderer = getRenderer(columnIndex);

        if (renderer != null) {
            // Attempt to get the editable value from the renderer of the specified cell in the
            // specified row.
            renderContext.setRowIndex(rowIndex);
            renderContext.setColumnIndex(columnIndex);

            try {
                // A failing renderer yields null as the editable value.
                value = renderer.getEditableValue(null, renderContext);   // value is unknown
            } catch (RenderException except) {
                // Log this error and continue
                ErrorLog.logException(
                        getClass(),
                        "GET_EDITABLE_VALUE_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);

                ErrorLog.logException(
                        getClass(),
                        "NESTED_GET_EDITABLE_VALUE_ERROR",
                        new Object[]{except.toString()},
                        except.getNestedException(),
                        true);
            } catch (Throwable except) {
                ErrorLog.logException(
                        ComputedTableModel.class,
                        "UNKNOWN_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);
            }
        }

        return value;
    }

    /**
     * Sets the value in the cell at columnIndex and rowIndex to newValue.
     *
     * @param newValue    the desired new value for the table cell
     * @param rowIndex    the table's current row index for the requested cell
     * @param columnIndex the table's current column index for the requested cell
     */
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        Renderer renderer = getRenderer(columnIndex);

        if (renderer != null) {
            renderContext.setRowIndex(rowIndex);
            renderContext.setColumnIndex(columnIndex);

            try {
                // A failing set is only logged. Nothing signals the caller.
                renderer.setValue(newValue, renderContext);
            } catch (RenderException except) {
                // Log this error and continue
                ErrorLog.logException(getClass(),
                        "SET_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                newValue},
                        except,
                        true);

                ErrorLog.logException(getClass(),
                        "SET_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                newValue},
                        except.getNestedException(),
                        true);
            } catch (Throwable except) {
                ErrorLog.logException(
                        ComputedTableModel.class,
                        "UNKNOWN_ERROR",
                        new Object[]{new Integer(rowIndex),
                                new Integer(columnIndex),
                                getColumnName(columnIndex),
                                renderer.getClass().getName(),
                                renderContext.getClass().getName()},
                        except,
                        true);
            }
        }
    }

    /**
     * Invoked when the table in the source table model changes.
     */
    public void tableChanged(TableModelEvent event) {
        // The helper dispatches to the callbacks below. The timestamp is then updated for every
        // source event, whatever its type.
        TableModelEventHelper.tableChanged(event, this, getRowCount());

        updateLastModified();
    }

    /**
     * Invoked when a table cell in the source table model has been updated.  Based on the
     * rowIndex and columnIndex indicated the update, the columns that could have been affected
     * by this update are updated.
     *
     * @param rowIndex    an int representing the row index the column update occurred in
     * @param columnIndex an int representing the column index the column update occurred in
     */
    public void tableCellUpdated(int rowIndex,
                                 int columnIndex,
                                 Object[] changedObjectList) {
        // The column index here is a source column. It is looked up as an Integer key, matching
        // the values stored by initAttributeMap.
        List indexList = (List) columnUpdateMap.get(new Integer(columnIndex));

        if (indexList != null) {
            for (Iterator iterator = indexList.iterator(); iterator.hasNext(); ) {
                int affectedColumnIndex = ((Integer) iterator.next()).intValue();

                // One cell event is fired per computed column that references the changed
                // attribute.
                TableModelEventHelper.fireTableCellUpdated(this, rowIndex, affectedColumnIndex, changedObjectList);
            }
        } else {
            // Update whole row since we don't know which columns are affected
            TableModelEventHelper.fireTableRowsUpdated(this, rowIndex, rowIndex, changedObjectList);
        }
    }

    /**
     * Invoked when the entire table in the source table model has changed.
     */
    public void tableDataChanged() {
        TableModelEventHelper.fireTableDataChanged(this);
    }

    /**
     * Invoked when rows have been inserted into the source table model.
     *
     * @param firstRowIndex the first inserted row index
     * @param lastRowIndex  the last inserted row index
     */
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        TableModelEventHelper.fireTableRowsInserted(this, firstRowIndex, lastRowIndex, changedObjectList);
    }

    /**
     * Invoked when rows have been updated in the source table model.
     *
     * @param firstRowIndex the first updated row index
     * @param lastRowIndex  the last updated row index
     */
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        TableModelEventHelper.fireTableRowsUpdated(this, firstRowIndex, lastRowIndex, changedObjectList);
    }

    /**
     * Invoked when rows have been deleted from the source table model.
     *
     * @param firstRowIndex the first deleted row index
     * @param lastRowIndex  the last deleted row index
     */
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        TableModelEventHelper.fireTableRowsDeleted(this, firstRowIndex, lastRowIndex, changedObjectList);
    }

    /**
     * Invoked when the table structure for the source table model has changed.
     * Renderers will be rebound.
     */
    public void tableStructureChanged() {
        try {
            // If init throws partway, the computed columns may be only partly rebuilt. The
            // structure event is still fired afterwards.
            init();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        TableModelEventHelper.fireTableStructureChanged(this);
    }

    /**
     * Adds the attributes defined by the specified attribute ID list to this table model and
     * reinitializes the computed columns.
     *
     * @param attrIDList the list of attribute IDs to add to the table
     */
    public void addAttributes(List attrIDList) {
        // The source attributes are changed first, so init maps the updated attribute list.
        super.addAttributes(attrIDList);

        try {
            init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the attributes defined by the specified attribute ID list from this table model and
     * reinitializes the computed columns.
     *
     * @param attrIDList the list of attribute IDs to remove from the table
     */
    public void removeAttributes(List attrIDList) {
        // The source attributes are changed first, so init maps the updated attribute list.
        super.removeAttributes(attrIDList);

        try {
            init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
