package com.rendato.spectrum.app.util.render;

/**
 * A renderer that simply returns the object as rendered by its subrenderers
 * if not null or "" otherwise.
 */
public class NullRenderer extends DefaultRenderer
{
  ///////////////////////////////////////////////////////////////////////

  // Renderer API

  public Object render(Object source, RenderContext context)
    throws RenderException
  {
    // Null becomes "" so callers never get null; anything else passes through unchanged, hence the
    // Object rendered class.
    return (source != null) ? source : "";	
  }

  /**
   * Returns the class of the derived object.
   * 
   * @param context the object provides state and locale information
   * 
   * @return the class type that the rendered object will have
   */
  public Class getRenderedClass(RenderContext context)
  {
    return Object.class;
  }
}
