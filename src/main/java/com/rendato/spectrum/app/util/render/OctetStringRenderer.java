package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.OctetString;

/**
 * Renders an octet string. This
 * will render in hex, octal, or just the decimal value of the lowest
 * order byte dependent on setting the radix to 16 or 8.
 */
public class OctetStringRenderer extends DefaultRenderer {

  protected int radix =10;
  protected char deliminator='.';
  protected int minTermLen=0;

  /**
   * Render the object .
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
  public Object render(Object source, RenderContext context)
      throws RenderException {
    OctetString hos=null;
    if (source instanceof OctetString) {
        hos = (OctetString) source;
    } else if (source instanceof CsObjectID) {
        // A CsObjectID is rebuilt from its terms so it renders with the same radix, padding and
        // delimiter as an octet string.
        hos = new OctetString(((CsObjectID)source).get_terms());
    } else if (source instanceof byte[]) {
        hos = new OctetString((byte[])source);
    }

    // Any other type, including null, is returned unchanged.
    return(hos!=null? hos.toString(radix,minTermLen,deliminator): source);
  }

  /**
   * Return the rendered class.
   *
   * @return  the rendered class
   */
  public Class getRenderedClass(RenderContext context) {
    return(CsObjectID.class);
  }

  /**
   * Always returns an empty string; the radix is only set.
   */
  public String getRadix() {
    return "";
  }

  /**
   * Set the radix for the octet string representation.
   * 8, 10 (default), and 16 are supported.
   *
   * @param String s
   */
  public void setRadix(String s) {
    try {
      // Integer.decode accepts "16", "0x10" or "#10", and reads "010" as octal 8. A null argument
      // keeps the current radix. Unparsable text is logged and leaves the radix unchanged.
      radix = s != null? Integer.decode(s).intValue() : radix;
    } catch (Throwable e) {
      System.err.println("OctetStringRenderer: invalid radix: "+s);
    }
  }

  /**
   * Always returns an empty string; the deliminator is only set.
   *
   * @return empty string
   */
  public String getDeliminator() {
    return "";
  }

  /**
   * Set the octet string term deliminator
   * Supports \0 or any other single character.
   * Default is '.'
   *
   * @param String s
   */
  public void setDeliminator(String s) {
    String tdelim = s!=null? s: Character.toString(deliminator);
    if (tdelim.length() > 1) {
      // The two-character text backslash-zero selects the NUL character. Any other multi-character
      // value is logged and leaves the delimiter unchanged.
      if (tdelim.equalsIgnoreCase("\\0"))
         deliminator = '\0';
       else
         System.err.println("OctetStringRenderer: 2invalid deliminator: "+s);
    }
    else
      deliminator = tdelim.charAt(0);
  }

  /**
   * Always returns an empty string; the minimum term length is only set.
   *
   * @return empty string
   */
  public String getMinTermLength() {
    return "";
  }

  /**
   * Set the minimum length to make each term before adding it to the string
   * Default is zero. Terms larger than the minimum do not have padding added.
   * Smaller terms will have padding added as necessary in decimal or hex format.
   *
   * @param String s
   */
  public void setMinTermLength(String s) {
    try {
      // Uses the same decode rules as setRadix. A null or unparsable argument keeps the previous
      // length.
      minTermLen = s != null? Integer.decode(s).intValue() :minTermLen ;
    } catch (Throwable e) {
      System.err.println("OctetStringRenderer: invalid minTermLen: "+s);
    }
  }
}
