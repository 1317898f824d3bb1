package com.rendato.spectrum.app.util.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps message tags to localized text through the render context.
 */
public class LocalizeRenderer extends DefaultRenderer {
    
    private String tag = null;
    private Map reverseTagMap;
    
    public LocalizeRenderer(){
        
    }

	/**
	 * Initialize the object that will render a localized version of the string
	 * given by "newTag". If "newTag" is null, or is not static text, then it is assumed
	 * to be a message tag, and the tag will be looked up within the context resource
	 * bundle

	 *

	 * @param newTag

	 */

    public LocalizeRenderer(String newTag)

    {

	    // An empty tag counts as no tag, so the source becomes the message tag.
	    if ((newTag != null) && (newTag.length() == 0))

            newTag = null;

        tag = newTag;

    }

	

    /**

     * Renders a localized version of the source value.

     *

     * @param source an object returned from the source data provider

     * @param context a render context for the source object

     */

   public Object render(Object source, RenderContext context)

        throws RenderException

    {

        Object renderedObject = source;

        try

        {

			// Without a fixed tag the source must be a String; any failure, the cast included, is
			// wrapped in a RenderException.
			String messageTag = (tag == null) ? (String)source : tag;
            renderedObject = context.getMessage(messageTag);

         }

        catch(Exception except)

        {

            throw new RenderException(LocalizeRenderer.class.getName() + "RENDER_ERROR", context, except);

        }

        return renderedObject;

    }

    /**

     * Returns the object class rendered by this renderer.

     *

     * @param context this context will provide the locale and other context information

     * @return the class type that the rendered object will have

     */

    public Class getRenderedClass(RenderContext context)

    {

        return String.class;

    }

    /**

     * Returns whether the rendered value is editable, which is the case when no fixed tag is set.

     *

     * @param context this context will provide the locale and other context information

     * @return true if no fixed tag is set

     */

    public boolean isEditable(RenderContext context)

    {

        return (tag == null);

    }



  	public Object getEditableValue(Object source, RenderContext context) throws RenderException  {
  		// Replaces each element of the caller's list in place with its text and records text to
  		// tag for setValue; duplicate texts keep the last tag.
  		if(source instanceof List) {
			  // The map is never cleared, so entries from earlier lists remain.
			  if(reverseTagMap == null)
				reverseTagMap = new HashMap();
			List tagList = (List)source;
			for(int i = 0; i < tagList.size(); i++){
				String tag = tagList.get(i).toString();
				String text = context.getMessage(tag);
				tagList.set(i, text);
				reverseTagMap.put(text, tag);
			}
			return source;
		  } else {
			throw new RenderException("LocalizeRenderer.getEditableValue: source value must be a List", context, null);
		  }		  
  	}

  	public Object setValue(Object newValue, RenderContext context) throws RenderException  {
  		// getEditableValue must run first to fill the map; text with no recorded tag yields null.
  		if(reverseTagMap == null)
    		throw new RenderException("LocalizeRenderer.setValue: reverseTagMap is null", context, null);
		if(newValue != null)
    		newValue = reverseTagMap.get(newValue.toString());
		return newValue;
  	}

}
