package com.rendato.spectrum.app.util.render;

import com.rendato.util.ArrayUtils;

/**
 * Renders an array or list as its elements' text without the surrounding brackets.
 */
public class ListRenderer extends DefaultRenderer

{

    public static final String SEPARATOR = ", ";
    public static final String EMPTY_STRING = "";

    ///////////////////////////////////////////////////////////////////////

    // Renderer API

        

    /**

     * Renders the string from the object.

     *

     * @param source - an array or list object

     * @param context - the context for the source object

     * @return a String object

     */

    public Object render(Object source, RenderContext context)

        throws RenderException {
    String listString = ArrayUtils.toString(source);
    // Whichever of a brace and a square bracket opens first is the outer one. Only the text between
    // it and the last closing one of its kind is kept, so "[1, 2]" becomes "1, 2". Text with
    // neither is returned unchanged.
    int openIndex = listString.indexOf('{');
    int squareIndex = listString.indexOf('[');
    if(openIndex != -1 && (squareIndex == -1 || openIndex < squareIndex)) {
        int closeIndex = listString.lastIndexOf('}');
        listString = listString.substring(openIndex + 1,closeIndex);
    } else {
        openIndex = squareIndex;
        if(openIndex != -1) {
            int closeIndex = listString.lastIndexOf(']');
            listString = listString.substring(openIndex + 1,closeIndex);
        }
    }
    return listString;
    
    }


    /**

     * Returns the object class rendered by this renderer.

     * @param context this context will provide the locale and other context information

     * @return the class type that the rendered object will have

     */

    public Class getRenderedClass(RenderContext context)

    {

        return String.class;

    }
}
