package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererEvaluationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;

import java.util.List;
import java.util.Locale;

/**
 *  Provides RenderContext capabilities plus context from the TableProvider 
 *  that we are bound to.
 *
 */
public class TableMenuContext implements TableContext, RenderContext
{
  //
  // Member Variables
  //

  private RenderContext rc;
  /**
   * Null when built with the one-argument constructor; the table accessors below then return null
   * instead of delegating.
   */
  private TableDataProvider table;

  //
  // Constructors.
  //

  /**
   *  Create a new TableMenuContext instance.
   *
   */
  public TableMenuContext(RenderContext rc)
  {
    this.rc = rc;
    table = null;
  }

  /**
   *  Create a new TableMenuContext instance.
   *
   */
  public TableMenuContext(RenderContext rc, TableDataProvider table)
  {
    this.rc = rc;
    this.table = table;
  }

  //
  //  Public methods.
  //

  /**
   * Gets the name of the table.
   *
   * @return the name of the table.
   */
  public String getTableName()
  {
    String retVal = null;

    if (table != null)
    {
      retVal = table.getTableName();
    }

    return retVal;
  }

  /**
   * Gets this table's configuration.
   *
   * @return the configuration.
   */
  public TableConfig getTableConfig()
  {
    TableConfig retVal = null;

    if (table != null)
    {
      retVal = table.getTableConfig();
    }

    return retVal;
  }

  /**
   * Gets the table.
   *
   * @return the table.
   */
  public TableDataProvider getTable()
  {
    return table;
  }

  /**
   *  Returns the internal RenderContext.
   *
   *@returns    The RenderContext.
   */
  public RenderContext getRenderContext()
  {
    return rc;
  }

  /**
   *  Determines whether or not the context and associated data are valid.
   *
   *@return    true, if the context is valid, otherwise false.
   */
  public boolean isValid()
  {
    // Validity depends only on the wrapped render context, never on whether a table is bound.
    return rc != null && rc.isValid();
  }

  //
  // RendererContext methods
  //

  public ApplicationContext getApplicationContext()
  {
    // Every RenderContext method below forwards unchanged to the wrapped context and needs rc to
    // be non-null, which isValid reports.
    return rc.getApplicationContext();
  }

  public Object getAttribute(String name)
  {
    return rc.getAttribute(name);
  }

  public int getContextCount()
  {
    return rc.getContextCount();
  }

  public List getContextListAttrValues(int attrID)
  {
    return rc.getContextListAttrValues(attrID);
  }

  public ContextObject getContextObject(String id, String scope)
      throws ContextException
  {
    return rc.getContextObject(id, scope);
  }

  public RendererEvaluationContext getEvaluationContext()
  {
    return rc.getEvaluationContext();
  }

  public Locale getLocale()
  {
    return rc.getLocale();
  }

  public String getMessage(String tag)
  {
    return rc.getMessage(tag);
  }

  public RenderContext getSourceRenderContext()
  {
    return rc.getSourceRenderContext();
  }

  public RenderContext getSubContext(int contextIndex)
  {
    return rc.getSubContext(contextIndex);
  }

  public boolean isEditable(int attrID)
  {
    return rc.isEditable(attrID);
  }

  public void setAttrValue(Object value, int attrID)
  {
    rc.setAttrValue(value, attrID);
  }

  public void setSourceRenderContext(RenderContext newSourceRenderContext)
  {
    rc.setSourceRenderContext(newSourceRenderContext);
  }

  //
  // Object methods.
  //

  /**
   * Get attribute value by id value
   * 
   * @param attr_id the attribute id value
   * @return the attribute value
   */
  public Object getAttrValue(int attr_id)
  {
    Object attribute_value = null;

    // With only a default branch, every id is currently answered by the wrapped context; cases
    // added here would let this context answer ids itself.
    switch (attr_id) {
      default:
        attribute_value = rc.getAttrValue(attr_id);
        break;
    }

    return attribute_value;
  }
  
  /**
   * Gets the table row index.
   * 
   * @return the table row index.
   */
  public Integer getTableRowIndex() {
    // Boxes the bound table's selected row as reported by the table itself.
    return (table != null) ? new Integer(table.getSelectedRow()) : null;
  }

  /**
   * Creates a copy of this object.
   *
   * @return the object copy.
   */
  public Object clone()
  {
    // The copy shares the same render context and table references; neither is duplicated.
    return new TableMenuContext(rc, table);
  }
}
