package com.rendato.spectrum.app.util.render;

/**
 * Formats a CsObjectID as hex numbers.  The default CsObjectID rendering prints
 * out decimal numbers where a space should separate each CsObjectID term.
 * Hex needs to replace the decimal numbers with a period
 * as the term separator.
 */
public class ObjectIdToHexRenderer extends DefaultRenderer {

  /**
   * render the object into hex CsObjectID format
   *
   * @param   source   object to render
   * @return  the rendered object
   * @throws  RenderException if an error occurs during rendering
   */
  public Object render(Object source, RenderContext context)
      throws RenderException {
    String returnObject = "";

    String[] terms;
    int count;
    if(source == null) {
      return(returnObject);
    }

    try {
      // Each period-separated decimal term becomes hex, so "1.3.6.1.255" renders as "1.3.6.1.ff".
      terms = source.toString().split("\\.");
      count = terms != null ? terms.length : 0;
      for (int i = 0; i < count; i++) {
        String str = Integer.toHexString(Integer.parseInt(terms[i]));
        if (i == 0)
          returnObject = str;
        else
          returnObject += "."+str;
      }
    } catch (Throwable t) {
      // A non-numeric term stops the loop, so the terms converted so far are returned, or "" if
      // none were.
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
