package com.rendato.spectrum.app.util.render;

import java.text.NumberFormat;

/**
 * Renders a Number object to a String Returns a number with at most two decimal places.  So, for
 * example, 16.127 would render to "16.13".  16.0 renders to "16.0" though.
 */
public class RoundNumberRenderer extends DefaultRenderer {
  /**
   * Renderer a number to a String Returns a number with at most two decimal places.  i.e. 16.127
   * will be rendered to 16.13
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
  public Object render(Object source, RenderContext context)
  throws RenderException{
    Object value = source;

    //source is a number
    if (source instanceof Number) {
      // Formatting follows the context's locale, so the decimal separator may be a comma. A
      // numeric source therefore needs a non-null context.
      NumberFormat nf = NumberFormat.getNumberInstance(context.getLocale());
      nf.setMaximumFractionDigits(2);
      Number number = (Number)source;
      //if float or double make sure minFractionDigits is 1.  Round to 16.0 so it is
      //at least displayed as a float.
      if (number instanceof Double || number instanceof Float) {
        // At least one fraction digit is kept, so 16.0 shows as "16.0" rather than "16".
        nf.setMinimumFractionDigits(1);
        // Rounded twice: by round() and then by the two-digit maximum of the format.
        value = nf.format(round(number.doubleValue()));
      }
      else {
        // Other Number types are cut to long, so a BigDecimal of 2.7 shows "2". Grouping follows
        // the locale, so 12345 may show as "12,345".
        value = nf.format(number.longValue());
      }
    }

    return(value);
  }

  /**
   * return the rendered class
   *
   * @return String.class
   */
  public Class getRenderedClass(RenderContext context) {
    return(String.class);
  }

  /**
   * Rounds a double (default) to 2 decimal places.
   * @param doubleValue the double to round
   *
   * @return the rounded double versions
   */
  public static double round(double doubleValue) {
    // Scales to hundredths and rounds to the nearest. For example, 16.127 becomes 1612.7, then
    // 1613, then 16.13.
    return Math.round(doubleValue * 100) / 100.0;
  }


  public static double truncate(double doubleValue, int decimalPlaces) {
    double truncationValue = Math.pow(10, decimalPlaces);
    // The int cast drops extra digits, so truncate(3.789, 2) gives 3.78.
    return (int)((doubleValue) * truncationValue)/truncationValue;
  }

  /**
   *  Rounds a double to the nearest integer.
   * @param doubleValue the double to round
   *
   * @return the rounded integer
   */
  public static int roundToInt(double doubleValue) {
    // For example, 2.6 rounds to 3 and -2.6 rounds to -3.
    return (int) Math.round(doubleValue);
  }
}
