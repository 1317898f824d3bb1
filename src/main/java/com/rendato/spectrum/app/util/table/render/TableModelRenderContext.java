/*
 * Holds the row, column and table model that renderers read while drawing a table cell, by keeping
 * a TableModelEvaluationContext as the evaluation context inherited from AbstractRenderContext.
 * Constructors either build that context from a given table model or reuse the one left by the
 * base constructor, and the index and model accessors delegate to it.
 */
package com.rendato.spectrum.app.util.table.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.AbstractRenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;

public class TableModelRenderContext extends AbstractRenderContext {


    // this presumes that evaluationContext is a TableModelEvaluationContext
    protected TableModelEvaluationContext tmEvaluationContext;


    public TableModelRenderContext() {
        super();
        applicationContext = createApplicationContext();
        // The cast throws ClassCastException if the inherited context is another type, and a null
        // one makes the row and column accessors fail with NullPointerException.
        tmEvaluationContext = (TableModelEvaluationContext)evaluationContext;
    }

    public TableModelRenderContext(final AttributeTableModel newTableModel) {
        super();
        applicationContext = createApplicationContext();
        // Both fields point at the same new context, so index changes made through setRowIndex are
        // seen by getAttrValue, which reads evaluationContext.
        tmEvaluationContext = createEvaluationContext(newTableModel);
        evaluationContext = tmEvaluationContext;
    }

    public TableModelRenderContext(final ApplicationContext applicationContext) {
        super(applicationContext);
        tmEvaluationContext = (TableModelEvaluationContext) evaluationContext;
    }

    public TableModelRenderContext(final ApplicationContext applicationContext, final AttributeTableModel newTableModel) {
        super(applicationContext);
        tmEvaluationContext = createEvaluationContext(newTableModel);
        evaluationContext = tmEvaluationContext;
    }

    public TableModelEvaluationContext createEvaluationContext(final AttributeTableModel newTableModel) {
        return new TableModelEvaluationContext(newTableModel);
    }

    public TableModelEvaluationContext createEvaluationContext() {
        return new TableModelEvaluationContext();
    }

    @Override
    public RendererEvaluationContext createDefaultEvaluationContext() {
        return createEvaluationContext();
    }

    public ApplicationContext createApplicationContext() {
        return new DefaultApplicationContext();
    }

    public void setRowIndex(final int newRowIndex) {
        tmEvaluationContext.setRowIndex(newRowIndex);
    }

    public int getRowIndex() {
        return tmEvaluationContext.getRowIndex();
    }

    public void setColumnIndex(final int newColumnIndex) {
        tmEvaluationContext.setColumnIndex(newColumnIndex);
    }

    public int getColumnIndex() {
        return tmEvaluationContext.getColumnIndex();
    }

    public AttributeTableModel getTableModel() {
        return tmEvaluationContext.getTableModel();
    }

    /**
     * Changes the model on the shared context in place rather than replacing the context, so both
     * fields stay on one object.
     */
    public void setTableModel(final AttributeTableModel newTableModel) {
        tmEvaluationContext.setTableModel(newTableModel);
    }

    @Override
    public Object getAttrValue(final int attrID) {
        return evaluationContext.getAttrValue(attrID);
    }
}
