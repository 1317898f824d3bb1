package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextObject;

import java.util.List;
import java.util.Locale;

/**
 * Interface indicating a context that can be used for rendering.
 * Table rows, Java Beans, and Template Properties are examples of render contexts.
 */
public interface RenderContext extends Cloneable {

  /**
   * Returns the attribute indicated by name, or null if none has been set.
   *
   * @param name Name of the attribute
   * @return Value of the specified attribute
   */
  public Object getAttribute(String name);

  /**
   * Returns the user model attribute indicated by attrID.
   *
   * @param attrID ID of the attribute
   * @return Value of the specified AttributeID
   */
  public Object getAttrValue(int attrID);

  /**
   * set the user model attribute indicated by attrID.
   *
   * @param value
   * @param attrID ID of the attribute
   *
   */
  public void setAttrValue(Object value, int attrID);

  /**
   * get whether the indicated attrID is editable for this context
   *
   * @param attrID ID of the attribute
   *
   */
  public boolean isEditable(int attrID);

  /**
   * get the number of contexts which may be retrieved using _p.<attribute in src context>.attributeID
   *
   * @return num contexts
   */
  public int getContextCount();

  /**
   * get the indicated context object
   *
   * @param id ID of the context object to retrieve
   * @param scope scope of the context object, one of the ApplicationContext scopes
   *
   * @return the indicated context object or null if not defined
   */
  public ContextObject getContextObject(String id, String scope)
    throws ContextException;

  /**
   * get the indicated attribute value from the specified contexts within context collection
   *
   * @param attrID ID of the attribute to retrieve
   * @return list indicating the attr value for all contexts
   */
  public List getContextListAttrValues(int attrID);

  /**
   * get the context in the collection of contexts for this context
   *
   * @param index
   *
   * @return the specified context or null if it doesn't exist
   */
  public RenderContext getSubContext(int index);

  /**
   * get the localized message from the key
   * @param key the key to map to a localized message
   * @return the localized message
   */
  public String getMessage(String key);

  /**
   * Returns the locale of the application user.
   * @return the locale of the application user
   */
  public Locale getLocale();

  /**
   * render contexts can define a source so that compound rendering elements which
   * wrap primitive renderers, such as SelectRenderer, will pass on their source render contexts
   * to their wrapped renderers.
   *
   * @return get this context's source render context. May be null for terminal contexts such as Rows
   */
  public RenderContext getSourceRenderContext();

  /**
   * Set this context's source render context.
   * @param sourceContext This context's source render context.  May be null if there is no source context.
   */
  public void setSourceRenderContext(RenderContext sourceContext);

  /**
   * Returns the RendererEvaluationContext associated with this RenderContext.  Typically, RenderableContainers delegate
   * this call to an active Renderer in order to access that renderer's evaluation context.
   */
  public RendererEvaluationContext getEvaluationContext();


  /**
   * Returns the ApplicationContext associated with this RendererContext.  ApplicationContext is optional.
   * @return the application context, if any
   */
  public ApplicationContext getApplicationContext();

  /**
   * Returns true if the underlying base object is valid because it may have been deleted or contexted out of
   * its owning collection.
   * @return true if the underlying base object is valid
   */
  public boolean isValid();
  
  /**
   * Clones this render context.
   * 
   * @return The render context's clone.
   */
  public Object clone();
  
  /**
   * Returns the 1-based index of the table row that represents this render context. Returns null
   * if there is no associated Row, for example in dialogs with single rows.
   * 
   * @return The 1-based index of the table row that represents this render context.
   */
  public Integer getTableRowIndex();

}
