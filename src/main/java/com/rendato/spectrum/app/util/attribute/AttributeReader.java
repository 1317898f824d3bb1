package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/** Interface to a class that provides attribute values based on model handles.
 */

public interface AttributeReader
{
    /**
     * Returns values of attribute dataID for the handles in mh. stopWatching() takes one handle at
     * a time.
     */
    public Object[] getValue(int dataID, CsModelHandle mh[], boolean intern,
                             ApplicationContext appContext);
    
    public void stopWatching(int dataID, CsModelHandle mh);
}
