/*
 * Holds one secure domain as an address plus a name and a display string, and can be copied,
 * cloned, compared and serialized. The address field is typed as the wider IPAddress, so a
 * deserialized object may hold another IPAddress type. Both getSecureDomainAddress and readObject
 * convert that value to an InternetAddress when needed. The default constructor starts with a
 * fresh InternetAddress and "None" for both strings.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SecureDomain implements Serializable
{
    /**
     * Fixed so that Java serialization keeps recognising earlier streams of this class when its
     * fields change.
     */
    static final long serialVersionUID = - 8379798650072357411L;
    /**
     * Typed as IPAddress so a deserialized value of another IPAddress type can be held until it is
     * converted to InternetAddress.
     */
    private IPAddress secureDomainAddress = null;
    public String secureDomainName = null; 
    public String secureDomainDisplay = null; 

    public SecureDomain() {
        // If the address cannot be built, the error is logged and the address stays null, while
        // the name and display are still set.
        try {
            secureDomainAddress = new InternetAddress();
        } 
        catch (Throwable t) {
            ErrorLog.logException("Error creating default secureDomainAddress: ", t, true);
        }
        secureDomainName = new String("None");
        secureDomainDisplay = new String("None");
    }

    public SecureDomain(SecureDomain copyDom) {
        try {
            // Goes through the getter, so an address in copyDom that is not yet an InternetAddress
            // is converted before it is copied.
            secureDomainAddress = new InternetAddress(copyDom.getSecureDomainAddress());
        } 
        catch (Throwable t) {
            ErrorLog.logException("Error creating secureDomainAddress: ", t, true);
        }
        secureDomainName = new String(copyDom.secureDomainName);
        secureDomainDisplay = new String(copyDom.secureDomainDisplay);
    }


    public final boolean equals(Object inSecureDomain) {
        boolean retVal = false;

        // Requires the exact same runtime class, so an instance of a subclass never equals a plain
        // SecureDomain.
        if(inSecureDomain == null || !getClass().equals(inSecureDomain.getClass())) {
            retVal = false;
        }else{
            SecureDomain compareSD = (SecureDomain)inSecureDomain; 
            // A null address matches only another null address, and the name and display must
            // match exactly.
            if ((secureDomainAddress == null ? compareSD.secureDomainAddress == null
                    : secureDomainAddress.equals(compareSD.secureDomainAddress))
                && secureDomainName.equals(compareSD.secureDomainName)
                && secureDomainDisplay.equals(compareSD.secureDomainDisplay))
                retVal = true;
            else 
                retVal = false;
        } 
        return retVal;
    }

    public final Object clone() {
        SecureDomain ret_dom = new SecureDomain();
        // Starts from the default constructor and then replaces its default address with a clone
        // of this one.
        ret_dom.secureDomainAddress = (InternetAddress) secureDomainAddress.clone();
        ret_dom.secureDomainName = new String(secureDomainName);
        ret_dom.secureDomainDisplay = new String(secureDomainDisplay);
        return ret_dom;
    }
    
    
    public void setSecureDomainAddress(InternetAddress ip) {
        secureDomainAddress = ip;
    }

   public InternetAddress getSecureDomainAddress() {
      // An unspecified address becomes a fresh default InternetAddress, and any other address is
      // converted. A failed conversion prints the trace and leaves the field unchanged.
      if (!(secureDomainAddress instanceof InternetAddress)) {
          if (secureDomainAddress != null && secureDomainAddress.isUnspecified()) {
              secureDomainAddress = new InternetAddress();
          }
          else {
              try {
                  secureDomainAddress = InternetAddress.convertToInternetAddress(secureDomainAddress);
              }
              catch (Throwable t) {
                  t.printStackTrace();
              }
          }
      }
         
         return (InternetAddress) secureDomainAddress;
   }       
            
    private void readObject(ObjectInputStream in) 
       throws IOException, ClassNotFoundException {
          in.defaultReadObject();
    // Runs after the default fields are restored, so the address read from the stream is
    // normalised before use. A null address becomes a default one, so a normal return never leaves
    // the field null.
    if (!(secureDomainAddress instanceof InternetAddress) && secureDomainAddress != null) {
        if (secureDomainAddress.isUnspecified()) {
            secureDomainAddress = new InternetAddress();
        }
        else {
            secureDomainAddress = InternetAddress.convertToInternetAddress(secureDomainAddress);
        }
    }
    if(secureDomainAddress == null){
        secureDomainAddress = new InternetAddress();
    }
    }


    public final String toString() 
    {
        // Produces three newline-separated lines: the address, then the name, then the display
        // string.
        StringBuffer buffer = new StringBuffer();
        buffer.append(secureDomainAddress + "\n");
        buffer.append(secureDomainName + "\n");
        buffer.append(secureDomainDisplay);
        return buffer.toString();
    }
}
