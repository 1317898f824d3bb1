/*
 * Returns the message given at construction for every source and ignores the context, so its
 * output never varies.
 */
package com.rendato.spectrum.app.util.render;

public class MessageRenderer extends DefaultRenderer
{

  String message;


	public MessageRenderer(String newMessage)
	{
		message = newMessage;
	}
	
	
    public Object render(Object source, RenderContext context)
        throws RenderException
    {
        return message;
    }

    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }
}
