package com.rendato.spectrum.app.util.render;

/**
 * Renders an SNMP sysUpTime time stamp to an elapsed time string.
 */
public class SysUpTimeRenderer extends TimeElapsedRenderer {
  /**
   * render the sysUpTime value to an elapsed time String
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
    public Object render(Object source, RenderContext context) throws RenderException {
        // A non-numeric source passes -1 on to getTimeString.
        long timeInMillis = -1;

      if (source instanceof Number) {
        // sysUpTime is an unsigned 32-bit count of hundredths of a second
        // (TimeTicks); mask off any sign extension before converting to milliseconds.
          long timeInHundrethsOfASecond = ((Number) source).longValue() & 0xFFFFFFFFL;
        // Example: 100 ticks become 1000 ms. The maximum, 4294967295 ticks, becomes 42949672950
        // ms, about 497 days.
        timeInMillis = timeInHundrethsOfASecond * 10L;      
      }
      return getTimeString(timeInMillis, context);
    }


  /**
   * return the String class
   * @return  String.class
   */
  public Class getRenderedClass(RenderContext context) {
    return(String.class);
  }
}
