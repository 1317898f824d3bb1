package com.rendato.spectrum.app.util.catalog;

import com.rendato.spectrum.global.CsObjectID;

/**
 * Represents an editable association between a ModelType and an Attribute.
 */
public interface EdCatMTAttr extends CatMTAttr {

    /** Sets the object id prefix associated with this CatMTAttr. */
    void setOidPrefix(CsObjectID prefix);


    /**
     * Sets the attribute used as object id reference of this CatMTAttr.
     */
    void setOidReference(CatAttribute attr);

    /** Sets the value. */
    void setValue(Object value);

    /** Sets the logging interval. */
    void setLoggingInterval(int loggingInterval);

    /** Sets the polling interval. */
    void setPollingInterval(int pollingInterval);

    /**
     * Sets the polling group.
     */
    void setPollingGroup(int group);

    /** Sets the ModelType to which this CatMTAttr is to be associated. */
    void setMType(CatModelType mtype);


    /**
     * Toggles the 'Memory' property of this CatMTAttr instance.
     */
    void setMemory(boolean memory);


    /**
     * Toggles the 'Database' property of this CatMTAttr instance.
     */
    void setDatabase(boolean database);


    /**
     * Sets whether this attribute is polled.
     */
    void setPolled(boolean isPolled);

    /**
     * Sets whether this attribute is logged.
     */
    void setLogged(boolean isLogged);

}
