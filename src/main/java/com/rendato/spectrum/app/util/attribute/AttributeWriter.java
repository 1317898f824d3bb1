package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.MutableObject;

import java.util.Locale;

/** Interface to a class that provides attribute value modifications based on model handles.
 */

public interface AttributeWriter
{
    /**
     * Modify the value of the specified attribute instance.
     * @param attrID The ID for the attribute to modify.
     * @param mh The handles for the model containing the attribute.
     * @param value Holder for the attribute value.
     * @param appContext The application context.
     * @param locale The Locale for converting values to/from string values.
     * @return An error message string, or null for no error. 
     * 
     */
    String setValue(int attrID, CsModelHandle mh, MutableObject<Object> value,
                  ApplicationContext appContext, Locale locale);
}
