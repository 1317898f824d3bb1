package com.rendato.spectrum.app.util.render;

/**
 * This renderer renders a number as a hex number.
 * Equivalent to a HexRenderer except it returns an
 * empty string "" instead of the HexRenderer returned "0x00000000"
 * if the rendered value is 0.
 */
public class HexNoZeroRenderer extends HexRenderer {

  // value if the rendered String is 0
  public static String HEX_ZERO_VALUE = "0x" + "000000" + "00";


  /**
   * Render the value as a hex string if the value isn't 0
   *
   * @param source  value to render
   * @param context context for rendering
   * @return rendered value if not 0
   */
  @Override
  public Object render(Object source, RenderContext context) throws RenderException {
    String ret_val = "";

    String hex_string = (String) super.render(source, context);
    // The parent renders zero, negative numbers and non-numbers as "0x00000000", so all of these
    // become "".
    if (hex_string != null && !hex_string.equals(HEX_ZERO_VALUE)) {
      ret_val = hex_string;
    }

    return ret_val;
  }
}
