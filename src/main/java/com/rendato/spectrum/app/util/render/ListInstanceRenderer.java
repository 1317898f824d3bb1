package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.global.CsObjectID;

/**
 * Renders the value of a list instance by index or oid.  If the source is a list
 * then this renders the value of the instance specified by either the OID or the
 * index
 */
public class ListInstanceRenderer extends DefaultRenderer {

    private int index = -1;
    private CsObjectID oid;

    /**
     * A string the CsObjectID constructor rejects is reported and the previous oid is kept.
     */
    public void setOid(String s) {
        try{
            oid = new CsObjectID(s, 10);
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    public String getOid() {
        return (oid !=null) ? oid.toString() : "";
    }

    public void setIndex(String s) {
    	try{
            // An unparsable index is reported and the previous value is kept; the index is -1
            // until set.
            index = java.lang.Integer.parseInt(s);
        } catch(Throwable t) {
            t.printStackTrace();
        }
	}

    public String getIndex() {
        return java.lang.Integer.toString( index);
    }


    /**
     * Renders the value of the selected instance from the source.
     * @param source - a CsOIDValueList object
     * @param context - the context for the source object
     * @return the value of the selected instance, or null
     */
	public Object render(Object source, RenderContext context)
		throws RenderException {
		Object retValue = null;
		if(source instanceof CsOIDValueList) {
			CsOIDValueList list = (CsOIDValueList)source;
			
			CsOIDValue oidValue = null;
			
			// A set oid takes precedence over the index.
			if(oid != null) {
				oidValue = list.get(oid);
			} else if(list.get_node_count() > index) {
				oidValue = list.get_node(index);
			}
			// Null when the source is not a list or no instance matches.
			retValue = (oidValue != null) ? oidValue.get_value() : null;
			
		}
		return retValue;
    }
    /**
     * Returns the object class rendered by this renderer.
     * @param context this context will provide the locale and other context information
     * @return the class type that the rendered object will have
     */
    public Class getRenderedClass(RenderContext context)
    {
        return Object.class;
    }
}
