package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.global.CsObjectID;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a CsOIDValueList to a string; either to a list of the individual values
 * or to the value associated with an OID passed in from another attribute value.
 */
public class ObjectIDValueListRenderer extends DefaultRenderer {

    /**
     * index of attribute whiose value is an OID associated with a value to render
     */
    private int refID = -1;

    public ObjectIDValueListRenderer() {
    }

    /**
     * render the object
     * @param   render_source   item to render
     * @return  the rendered object
     * @throws  RenderException if an error occurs during rendering
     */
    public Object render(Object render_source, RenderContext render_context) throws RenderException {
        Object return_value = null;
        if (render_source instanceof CsOIDValueList) {
            CsOIDValueList oid_value_list = (CsOIDValueList) render_source;

            // refID stays -1 until setRefID is called. After that, only the list entry keyed by
            // the OID in that attribute is rendered; otherwise the whole list is joined.
            if (refID != -1) {
                // the OID of the node we want from the list is in another attribute
                // so look it up and render it.
                CsObjectID index = (CsObjectID) render_context.getAttrValue(refID);
                if (index != null) {
                    // If the referenced attribute is unset, or its OID is not in the list, the
                    // result stays null and is not an error.
                    CsOIDValue node = oid_value_list.get(index);
                    if (node != null) {
                        return_value = node.get_value();
                    }
                }
            }
            else {
                // Render the entire list
                StringBuffer string_buffer = new StringBuffer();
                int oid_value_count = oid_value_list.get_node_count();
                for (int oid_index = 0; oid_index < oid_value_count; oid_index++) {
                    CsOIDValue oid_value = oid_value_list.get_node(oid_index);
                    string_buffer.append(oid_value.get_value().toString());
                    // The separator goes only between items, so three values give "a, b, c". An
                    // empty list gives "".
                    if (oid_index + 1 < oid_value_count) {
                        string_buffer.append(", ");
                    }
                }
                return_value = string_buffer.toString();
            }
        }
        // Sources that are not a CsOIDValueList render as null.
        return(return_value);
    }

    /**
     * return the rendered class.  Assume String.  The entire objectID could be rendered into a String.
     * @return  the rendered class
     */
    public Class getRenderedClass(RenderContext render_context) {
        return(String.class);
    }

    /**
     * returns a list of ref attr IDs
     */
    public List getRefAttrList() {
        List refAttrList = new ArrayList();

        if (refID != -1) {
            // With no refID the list is empty, never null.
            refAttrList.add(new Integer(refID));
        }

        return refAttrList;
    }

    /**
     * set the refID
     */
    public void setRefID(String value) {
        // Everything after the first "x" is parsed as hex, so "0x1a" and "1a" both give 26. With
        // no "x", indexOf is -1 and the whole string is used.
        String refIDNoHex = value.substring(value.indexOf("x") + 1);
        refID = Integer.parseInt(refIDNoHex, 16);
    }

    public String getRefID() {
        // Example: refID 26 gives "0x1a". An unset refID of -1 gives "0xffffffff".
        return("0x" + Integer.toHexString(refID));
    }
}
