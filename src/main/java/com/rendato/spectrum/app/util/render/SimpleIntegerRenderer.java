package com.rendato.spectrum.app.util.render;

import java.text.NumberFormat;

/**
 * Renders an integer or long value to a String.
 */
public class SimpleIntegerRenderer extends DefaultRenderer {
  private static NumberFormat format = NumberFormat.getNumberInstance();
  static {
    format.setParseIntegerOnly(true);
    // With grouping off, 12345 renders as "12345" whatever the default locale.
    format.setGroupingUsed(false);
  }

  /**
   * render the object
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
  public Object render(Object source, RenderContext context)
      throws RenderException {
    String retVal = "";
    long num = 0;

    if( source instanceof Long)
    {
      num = ((Long)source).longValue();
      retVal = format.format(num);
    }
    else if( source instanceof Integer)
    {
      num = ((Integer)source).longValue();
      retVal = format.format(num);
    }

    // Any source other than Integer or Long, including null, renders as "".
    return retVal;
  }

}
