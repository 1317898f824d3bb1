package com.rendato.spectrum.app.util.render;

import com.rendato.util.net.IPAddress;

/**
 * Converts an OID into an IP address.
 */
public class ObjectIdToIPRenderer extends DefaultRenderer {

  /**
   * render the object
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
  public Object render(Object source, RenderContext context)
      throws RenderException {
    Object returnObject = "";

    String[] terms;
    if(source == null) {
      return(returnObject);
    }

    try {
      terms = source.toString().split("\\.");
      if(terms != null && terms.length > 0) {
          byte[] byteTerms = new byte[terms.length];
          for(int i=0; i < terms.length; i++) {
            // The cast keeps only the low 8 bits, so 255 is stored as -1 and 256 as 0. Each term
            // supplies one address byte.
            byteTerms[i] = (byte)Integer.parseInt(terms[i]);
          }
          returnObject = new IPAddress(byteTerms).toString();
      }
    } catch (Throwable t) {
      // On any failure the result stays the empty string.
      t.printStackTrace();
    }
    return(returnObject);
  }
  
  /**
   * return the rendered class
   *
   * @return  the rendered class
   */
  public Class getRenderedClass(RenderContext context) {
    return(String.class);
  }
}
