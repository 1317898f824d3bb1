package com.rendato.spectrum.app.util.render;

import com.rendato.util.net.IPAddress;
import com.rendato.util.sso.SSOToken;

import java.net.InetAddress;

/**
 * This renderer gets the full host name from a given IP address
 */
public class FullHostNameFromIPRenderer extends DefaultRenderer {

  /**
   * Render the canonical host name for the given IP address.
   *
   * @param source  object from which to get the canonical host name for
   * @param context the context within which this renderer is being invoked.
   */
  @Override
  public Object render(Object source, RenderContext context) throws RenderException {
    // A non-IPAddress source, or any failure during lookup, yields this empty string.
    String retVal = "";
    
    // return the source unchanged if SSO is disabled
    if (!SSOToken.getEnabled()) {
      return source;
    }
    
    if (source instanceof IPAddress) {
      try {
        IPAddress ip = (IPAddress) source;
        InetAddress ipAddr = ip.getInetAddress();
        // This may perform a reverse lookup. When the lookup fails, the JDK returns the address
        // text instead of throwing.
        retVal = ipAddr.getCanonicalHostName();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
    return retVal;
  }

}
