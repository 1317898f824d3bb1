package com.rendato.spectrum.app.util.render;

import java.util.List;

/**
 * Interface indicating an object that maps one object to a different for display purposes.
 * Renderers allow business objects to have a convenience, formatted object for display purposes.
 * For each render call, a secondary object which indicates the context within which the object is being
 * rendered is passed.  Optional setValue() calls can update the context object if the rendered
 * object was changed.
 */
public interface Renderer {
    /**
     * Returns a rendered (i.a., formatted) version of source which was renderd within context.
     *
     * @param source Object to render
     * @param context Context indicating the object about which the source object is rendered
     * @return An object that is rendered from source
     */
    public Object render(Object source, RenderContext context)
      throws RenderException;

    /**
     * Returns whether the rendered value can be directly edited.
     *
     * @param context Context within which to check edit capability.
     * @return true if the rendered object is directly editable.
     */
     public boolean isEditable(RenderContext context);


  /**
   * Returns the source value as a result of a change in the rendered value.
   * It is assumed that the RenderContext will be updated as a result of this method.
   *
   * @param newValue Rendered object for which the source object should be generated
   * @return The source object for the rendered value.
   */
    public Object setValue(Object newValue, RenderContext context)
      throws RenderException;

      /**
       * Returns the class rendered by this renderer.
       * @return class rendered by this renderer.
       */
      public Class getRenderedClass(RenderContext context);

      /**
       * Returns an list of Integer ref attribute ID objects that this renderer may be dependent on.<BR>
       * Null if there are no ref attributes.
       * @return list of referenced IDs
       */
       public List getRefAttrList() throws RenderException;

       /**
        * Returns the value to offer an editor for source. This need not be a single value:
        * SelectRenderer returns a List of the yields a user may choose from.
        */
       public Object getEditableValue(Object source, RenderContext context) throws RenderException;

}
