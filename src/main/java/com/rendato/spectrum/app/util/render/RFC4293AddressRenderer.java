package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.IPAddress;

/**
 * Renders unkown types of IP address values into a common format.
 */
public class RFC4293AddressRenderer extends DefaultRenderer{
  
  /*
   * InetAddressType from RFC4293.
   * Only Ipv4 and Ipv6 are currently supported.
   */
  private final static int RFC4293_IPV4_TYPE = 1;
  
  /**
   * Renders unkown types of IP address values into a common format.
   * @param source  the object to render.
   * @param context  RenderContext.
   * @exception RenderException  If the renderer throws an exception.
   * @return Object  A string containing the formatted IP address or 
   *         the original object if it could not be formatted.
   */
  public Object render(Object source, RenderContext context) throws RenderException{
    
    Object returnValue = null;
    CsObjectID oid = null;
    // Sources that are not a CsObjectID render as null.
    if(source instanceof CsObjectID) {
      oid = (CsObjectID)source;
      int count = oid.get_term_count();
      // An empty OID is returned as is.
      if(count == 0) {
        return(source);
      }
      
      try {
        // The first term is the InetAddressType. Only 1 is treated as IPv4; every other value
        // takes the second path.
        int type = (int) oid.get_term(0);
        
        if(RFC4293_IPV4_TYPE == type) {
          /*
           * The address size follows the type term; always pull it
           * rather than assuming 4.
           */
          int addressSize = (int)oid.get_term(1);
          // The IPv4 layout is type, length, then octets, so 1.4.10.0.0.1 renders 10.0.0.1.
          int addressTerms[] = new int[addressSize];
          
          for(int i=0; i<addressTerms.length; i++) {
            addressTerms[i] = (int)oid.get_term(i+2);
          }
          returnValue = new IPAddress(addressTerms).toString();
          
        } else {
          /*
           * Not IPv4, must be IPv6.
           * Use all remaining terms irrespective of size.
           */
          int addressTerms[] = new int[oid.get_term_count() - 1]; // (ignore the first term [should be 2])
          
          for (int i = 1; i < oid.get_term_count(); i++) {
            addressTerms[i - 1] = (int) oid.get_term(i);
          }
          
          returnValue = new IPAddress(addressTerms).toString();
        }
      } catch (Throwable t) {
        // If anything fails, such as fewer terms than the stated length, the OID's own string form
        // is returned.
        returnValue = source.toString();
        t.printStackTrace();
      }
    }
    return(returnValue);
  }
}
