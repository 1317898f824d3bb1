package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.IPAddress;

/**
 *
 *  This renderer parses the object ID returned by an oid fetch and
 *  determines if it is an Address (type IpAddress or IpAddrPortPair)
 */
public class InternetAddressOIDRenderer extends ObjectIDRenderer {

    /**
     * Renders the address from the object.
     *
     * @param source - a CsObjectID object
     * @param context - the context for the source object
     * @return an IPAddress object
     */
    public Object render(Object source, RenderContext context)
        throws RenderException {
        IPAddress retIa = null;
        if(source instanceof CsObjectID) {
            CsObjectID oid = (CsObjectID)source;
            try {
                // The first term gives the address length n; the sub-OID from term 2 to 1+n holds
                // the octets, so n = 4 takes terms 2 to 5.
                Long length = oid.get_term(0);
                String iastr = (oid.get_sub_oid(2,1+length.intValue())).toString();
                String[] terms = iastr.split("\\.");
                if(terms != null && terms.length > 0) {
                    byte[] byteTerms = new byte[terms.length];
                    for(int i=0;i<terms.length;i++) {
                        // Terms above 255 wrap when cast to byte.
                        byteTerms[i] = (byte)(Integer.parseInt(terms[i]));
                    }
                    retIa = new IPAddress(byteTerms);
                }
            } catch(Throwable ex) {
                // Any failure prints the trace and null is returned, as for a source that is not a
                // CsObjectID.
                ex.printStackTrace();
            }
        }
        return retIa;
    }
    
    public Class getRenderedClass(RenderContext context)
    {
        return IPAddress.class;
    }
}
