package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.global.CsObjectID;

/**
 * Render ip address from oid, assuming that ipaddress oid is prepended with addr type
 *
 */

public class
TypePrependedInetAddressRenderer
	extends InetAddressRenderer
{

    public Object 
    render(Object source, RenderContext context)
        throws RenderException
    {
        Object value = null;

        
        if (source instanceof CsObjectID) {
            CsObjectID oid = (CsObjectID) source;
            int count = oid.get_term_count();

            // Needs more than two terms; otherwise, or for a non-OID source, null is returned.
            // type is set from term 0 before the superclass renders the sub-OID.
            if ( count > 2 ) {
                type = (int)oid.get_term(0);
                value = super.render(oid.get_sub_oid(2,count), context);
            }
        }

        return value;
    }

}
