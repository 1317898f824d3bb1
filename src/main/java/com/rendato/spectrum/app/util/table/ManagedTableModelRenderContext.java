package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

/**
 * An implementation of TableModelRenderContext that is of smart enough to
 * create an appropriate evaluation context for accessing a ManagedTableModel.
 *
 */
public class ManagedTableModelRenderContext extends TableModelRenderContext
{
   public ManagedTableModelRenderContext()
   {
   }

   public ManagedTableModelRenderContext(ManagedTableModel newTableModel)
   {
      super(newTableModel);
   }

   public TableModelEvaluationContext createEvaluationContext()
   {
      // This context has no table model until setTableModel is called on it.
      return(new ManagedTableModelEvaluationContext());
   }

   public TableModelEvaluationContext createEvaluationContext(AttributeTableModel newTableModel)
   {
      // The cast requires a ManagedTableModel; a plain AttributeTableModel throws
      // ClassCastException.
      return(new ManagedTableModelEvaluationContext((ManagedTableModel) newTableModel));
   }
}
