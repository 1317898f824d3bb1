/*
 * URL-encodes a String source in UTF-8. Any failure, including a null or non-String source, is
 * wrapped in a RenderException.
 */
package com.rendato.spectrum.app.util.render;

import java.net.URLEncoder;

public class EncodeRenderer extends DefaultRenderer {

  @Override
  public Object render(Object source, RenderContext context) throws RenderException {
    try {
      return URLEncoder.encode((String) source, "UTF-8");
    } catch (Throwable e) {
      throw new RenderException("EncodeRenderer.render", context, e);
    }
  }

  @Override
  public Class getRenderedClass(RenderContext context) {
    return String.class;
  }
}
