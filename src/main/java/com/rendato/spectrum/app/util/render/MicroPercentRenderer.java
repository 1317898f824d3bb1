package com.rendato.spectrum.app.util.render;

import java.text.NumberFormat;

/**
 * A renderer that convert a number to a percentage.
 * The source value is assumed to be a number that is
 * a multiple of a million times as large as the true number intended.
 */
public class MicroPercentRenderer extends DefaultRenderer
{
    
    ///////////////////////////////////////////////////////////////////////
    // Renderer API
    
    
    public Object render(Object source, RenderContext context)
    throws RenderException
    {
    
        Object value = source;
    
        // Non-Number sources are returned unchanged.
        if (source instanceof Number) 
        {
            NumberFormat nf = NumberFormat.getNumberInstance(context.getLocale());
            // Set the rendering specific properties.
            nf.setMaximumFractionDigits(6);
            nf.setMinimumIntegerDigits(1);
            nf.setMinimumFractionDigits(1);

        

          
                // Divides by one million: 2500000 renders as "2.5", 1 as "0.000001" and 0 as
                // "0.0", with locale separators and no percent sign. The value passes through its
                // text and a double, so very large longs lose precision.
                Double number = new Double(source.toString());
                number = number.doubleValue()/((double)1000000);
            
            value = nf.format(number);            
        }
        return value;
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
