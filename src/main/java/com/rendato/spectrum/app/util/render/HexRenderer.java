/*
 * Renders a non-negative number as "0x" followed by lowercase hex digits, zero-padded to at least
 * HEX_LENGTH digits. Negative and non-numeric sources give the all-zero default.
 */
package com.rendato.spectrum.app.util.render;

/**
 * This renderer renders a number as a hex number.
 */
public class HexRenderer extends DefaultRenderer {

  // number of hex characters to display
  public static int HEX_LENGTH = 8;

  @Override
  public Object render(Object source, RenderContext context)
          throws RenderException {
    String ret_val = "0x" + "000000" + "00";

    if (source instanceof Number) {
      Number number = (Number) source;
      // Fractions are truncated, so 3.9 renders as "0x00000003".
      long long_val = number.longValue();
      if (long_val >= 0) {
        String hex_str = Long.toHexString(long_val);
        String pad = "";
        int hex_str_length = hex_str.length();
        // For 255 the hex is "ff", so six zeros are added, giving "0x000000ff". Longer values are
        // never truncated.
        for (int i = hex_str_length; i < HEX_LENGTH; i++) {
          pad = pad + "0";
        }
        ret_val = "0x" + pad + hex_str;
      }
    }
    return ret_val;
  }

  @Override
  public Class getRenderedClass(RenderContext context) {
    return String.class;
  }


}
