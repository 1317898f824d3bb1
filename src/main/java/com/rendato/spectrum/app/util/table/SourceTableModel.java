/*
 * Wraps another AttributeTableModel and forwards reads, writes, locking, attribute and row-id
 * calls to it. Row and column indices pass through mapping hooks (getSourceRowIndex,
 * getSourceColumnIndex, getRowIndexFromSource, getColumnIndexFromSource), which are identity here
 * so that subclasses can remap them. The model registers itself as a listener on the wrapped model
 * and re-fires each event it receives with itself as the source. The render context is bound to
 * this model and chained to the wrapped model's context, and that chain is rebuilt when the source
 * is swapped. With no wrapped model, most queries return empty defaults such as 0, null, false or
 * Object.class.
 */
package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class SourceTableModel extends AbstractTableModel implements AttributeTableModel,
    TableModelListenerEx {
    // the source table model
    protected AttributeTableModel sourceTableModel;

    protected TableModelRenderContext renderContext;

    /**
     * Leaves sourceTableModel and renderContext null, so every forwarding method falls back to its
     * empty default until setSourceTableModel supplies a source.
     */
    protected SourceTableModel() {
    }

    public SourceTableModel(AttributeTableModel newSourceTableModel,
                            TableModelRenderContext newRenderContext) {
        sourceTableModel = newSourceTableModel;

        if (sourceTableModel != null) {
            // Registering here is what routes the source's events into tableChanged, which
            // re-fires them to this model's own listeners.
            sourceTableModel.addTableModelListener(this);
        }

        renderContext = newRenderContext;

        if (renderContext != null) {
            // The context is tied to this wrapper, and its source context is chained to the
            // wrapped model's context. A null source leaves that chain null.
            renderContext.setTableModel(this);
            renderContext.setSourceRenderContext((sourceTableModel != null) 
                    ? sourceTableModel.getRenderContext() : null);
        }
    }

    public int getColumnCount() {
        return (sourceTableModel != null) ? sourceTableModel.getColumnCount() : 0;
    }

    public Class getColumnClass(int columnIndex) {
        // The column index is mapped through getSourceColumnIndex before the source is asked, so
        // any column remapping in a subclass applies here.
        return (sourceTableModel != null)
        ? sourceTableModel.getColumnClass(getSourceColumnIndex(columnIndex)) : Object.class;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return (sourceTableModel != null) 
                ? sourceTableModel.getColumnName(getSourceColumnIndex(columnIndex)) : null;
    }

    public int getRowCount() {
        // Rows are not remapped at this level, so this returns the same count as
        // getSourceRowCount.
        return (sourceTableModel != null) ? sourceTableModel.getRowCount() : 0;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Both indices go through the mapping hooks. With the identity hooks here, cell (2, 3)
        // reads the source's cell (2, 3).
        return (sourceTableModel != null)
        ? sourceTableModel.getValueAt(
            getSourceRowIndex(rowIndex), getSourceColumnIndex(columnIndex)) : null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (sourceTableModel != null)
        ? sourceTableModel.isCellEditable(getSourceRowIndex(rowIndex),
            getSourceColumnIndex(columnIndex)) : false;
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        if (sourceTableModel != null) {
            sourceTableModel.setValueAt(newValue, getSourceRowIndex(rowIndex),
                getSourceColumnIndex(columnIndex));
        }
    }

    public Class getColumnClassByAttrID(int attrID) {
        return (sourceTableModel != null) 
                ? sourceTableModel.getColumnClassByAttrID(attrID) : Object.class;
    }

    public Object getValueByAttrID(int rowIndex, int attrID) {
        // Only the row index is mapped. Attribute IDs are passed to the source unchanged.
        return (sourceTableModel != null) 
                ? sourceTableModel.getValueByAttrID(getSourceRowIndex(rowIndex), attrID) : null;
    }

    public void setValueByAttrID(Object newValue, int rowIndex, int attrID) {
        if (sourceTableModel != null) {
            sourceTableModel.setValueByAttrID(newValue, getSourceRowIndex(rowIndex), attrID);
        }
    }

    public List getAttributeList() {
        return (sourceTableModel != null) ? sourceTableModel.getAttributeList() : new ArrayList();
    }

    public TableModelRenderContext getRenderContext() {
        return renderContext;
    }

    public long getLastModified() {
        return (sourceTableModel != null) ? sourceTableModel.getLastModified() : 0;
    }

    /**
     * Locking is delegated, so this wrapper and its source share one lock. With no source, lock
     * and unlock do nothing.
     */
    public void lock() {
        if (sourceTableModel != null) {
            sourceTableModel.lock();
        }
    }

    public void unlock() {
        if (sourceTableModel != null) {
            sourceTableModel.unlock();
        }
    }

    public int getSourceRowCount() {
        return (sourceTableModel != null) ? sourceTableModel.getRowCount() : 0;
    }

    public AttributeTableModel getSourceTableModel() {
        return sourceTableModel;
    }

    /**
     * This is one of the five identity hooks that every forwarding method calls. Overriding them
     * is how a subclass filters or reorders rows and columns without touching the forwarding code.
     */
    protected int getSourceRowIndex(int rowIndex) {
        return rowIndex;
    }

    protected int getSourceColumnIndex(int columnIndex) {
        return columnIndex;
    }

    protected int getSourceColumnIndex(String columnName) {
        // Name lookups go to the source's findColumn, and the result is -1 when there is no
        // source.
        return (sourceTableModel != null) ? sourceTableModel.findColumn(columnName) : -1;
    }

    protected int getColumnIndexFromSource(int sourceColumnIndex) {
        return sourceColumnIndex;
    }

    protected int getRowIndexFromSource(int sourceRowIndex) {
        return sourceRowIndex;
    }

    public void setSourceTableModel(AttributeTableModel sourceTableModel) {
        // lock the old model
        AttributeTableModel oldSource = this.sourceTableModel;

        // The old source stays locked while its listener is removed and the new source is
        // attached. It is unlocked before it is disposed.
        if (oldSource != null) {
            oldSource.lock();

            // remove the listener
            oldSource.removeTableModelListener(this);
        }

        // point the renderContext to the right source
        if (renderContext != null) {
            // This reads the parameter, not the field, so the render context is already chained to
            // the new source before the field is replaced.
            renderContext.setSourceRenderContext((sourceTableModel != null) 
                    ? sourceTableModel.getRenderContext() : null);
        }

        // reset the underlying data
        this.sourceTableModel = sourceTableModel;

        if (this.sourceTableModel != null) {
            this.sourceTableModel.addTableModelListener(this);
        }

        // now unlock the model
        if (oldSource != null) {
            oldSource.unlock();
            oldSource.dispose();
        }

        if (this.sourceTableModel != null) {
            // A HEADER_ROW event sent through tableChanged reaches listeners as a forwarded event
            // from this model, marking a structure change after the swap. No event is fired when
            // the new source is null.
            tableChanged(new TableModelEvent(sourceTableModel, TableModelEvent.HEADER_ROW));
        }
    }

    public void dispose() {
        // Disposal runs only when nothing listens to this model. Otherwise the call does nothing
        // and the source stays attached. When it runs, it also disposes the wrapped model and
        // unlinks the render context.
        if (listenerList.getListenerCount() == 0) {
            if (sourceTableModel != null) {
                sourceTableModel.removeTableModelListener(this);
                sourceTableModel.dispose();
            }

            sourceTableModel = null;

            if (renderContext != null) {
                renderContext.setSourceRenderContext(null);
                renderContext.setTableModel(null);
            }
        }
    }

    public boolean hasBeenDisposed() {
        // Disposal is inferred from a null source, so a model built with the no-arg constructor,
        // or given a null source, also reports true.
        return sourceTableModel == null;
    }

    public void tableChanged(TableModelEvent event) {
        // Each source event is rebuilt by createForwardEvent for this model and fired to this
        // model's own listeners.
        fireTableChanged(TableModelEventHelper.createForwardEvent(event, this));
    }

    public int getRowById(Object rowIdentifier) {
        int retValue = -1;

        if (sourceTableModel != null) {
            // The identifier is resolved in source coordinates and then mapped back through
            // getRowIndexFromSource. The result stays -1 when there is no source.
            int sourceRowIndex = sourceTableModel.getRowById(rowIdentifier);
            retValue = getRowIndexFromSource(sourceRowIndex);
        }

        return retValue;
    }

    public Object getIdByRowIndex(int rowIndex) {
        Object retValue = null;

        if (sourceTableModel != null) {
            int sourceRowIndex = getSourceRowIndex(rowIndex);
            retValue = sourceTableModel.getIdByRowIndex(sourceRowIndex);
        }

        return retValue;
    }

    public Object getEditableValueAt(int rowIndex, int columnIndex) {
        return (sourceTableModel != null)
        ? sourceTableModel.getEditableValueAt(getSourceRowIndex(rowIndex),
            getSourceColumnIndex(columnIndex)) : null;
    }

    public boolean isEditable(int rowIndex, int attrID) {
        return (sourceTableModel != null) ? sourceTableModel.isEditable(getSourceRowIndex(rowIndex),
            attrID) : false;
    }

    public void addAttributes(List attrIDList) {
        if (sourceTableModel != null) {
            sourceTableModel.addAttributes(attrIDList);
        }
    }

    public void removeAttributes(List attrIDList) {
        if (sourceTableModel != null) {
            sourceTableModel.removeAttributes(attrIDList);
        }
    }

    public void beginBatchUpdate(int batchCount, int rowCount, int eventType) {
        // Batch begin and end notices are fired from this model itself rather than passed on to
        // the source.
        TableModelEventHelper.fireBeginBatchUpdate(this, batchCount, rowCount, eventType);
    }

    public void endBatchUpdate() {
        TableModelEventHelper.fireEndBatchUpdate(this);
    }

    /**
     * Returns a string that displays and identifies this
     * object's properties.
     *
     * @return a String representation of this object
     */
    @Override
    public String toString() {
        // The dump reads every row and column through this model's own getValueAt and
        // getIdByRowIndex, so it shows the mapped view. The capacity of 1000 is only a starting
        // size.
        StringBuffer sb = new StringBuffer(1000);
        sb.append("------------------------------------------------------");
        sb.append("\n Table Type: " + this.getClass().getName() + "\n");
        sb.append("------------------------------------------------------");
        sb.append("\n");

        for (int r = 0; r < this.getRowCount(); r++) {
            sb.append("\nRow: ").append(r).append(" id = ").append(this.getIdByRowIndex(r)).append(
                "\n");

            for (int c = 0; c < this.getColumnCount(); c++) {
                sb.append("    Column: ").append(c).append(" value = ");
                sb.append(this.getValueAt(r, c)).append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * This compact variant prints one line per row, holding the row id and only the requested
     * attributes as name=value pairs. Names come from Attribute.toString.
     */
    public String toString(int[] attrs) {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("------------------------------------------------------");
        sb.append("\n Table Type: " + this.getClass().getName() + "\n");
        sb.append("------------------------------------------------------");
        sb.append("\n");

        for (int r = 0; r < this.getRowCount(); r++) {
            sb.append("\nRow: ").append(r).append(" id = ").append(this.getIdByRowIndex(r));

            for (int a = 0; a < attrs.length; a++) {
                sb.append(" ").append(Attribute.toString(attrs[a]));
                sb.append("=").append(this.getValueByAttrID(r, attrs[a]));
            }
        }

        return sb.toString();
    }
}
