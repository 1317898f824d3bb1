package com.rendato.spectrum.app.util.common;

import java.io.Serializable;

/**
 * Base for updates sent to a client data model. Subclasses define clear, empty and clone.
 */
public abstract class ClientDataUpdate implements Serializable, Cloneable {

    public static final int INITIAL_DATA = 1;
    public static final int UPDATE = 2;

    protected int status = INITIAL_DATA;
    protected String dataModelName;
    protected boolean moreData = false;

    protected int sequenceNumber = 0;
    /**
     * Transient: after deserialization this is null until setObjTranslator is called.
     */
    protected transient ClientObjTranslator objTranslator;

    private boolean suffixSet = false;

    protected ClientDataUpdate(String dataModelName) {
        this.dataModelName = dataModelName;
    }

    /**
     * sequenceNumber and suffixSet are not copied. A copy starts at sequence 0, and setSuffix on
     * it appends again to a name that may already carry a suffix.
     */
    protected ClientDataUpdate(ClientDataUpdate other) {
        status = other.status;
        dataModelName = other.dataModelName;
        objTranslator = other.objTranslator;
        moreData = other.moreData;
    }

    /**
     * Clear the data update.
     */
    public abstract void clear();

    public abstract boolean empty();

    @Override
    public abstract Object clone();

    public String getDataModelName() {
        return dataModelName;
    }

    /**
     * Get the data update status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set the data update status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int n) {
        sequenceNumber = n;
    }

    public void setMoreData(boolean value) {
        moreData = value;
    }

    public boolean hasMoreData() {
        return moreData;
    }

    /**
     * Change the name of the data model to which this update is to be applied. The suffix is appended to the standard
     * name only once.
     * 
     * @param suffix the extension to be added on to the standard data model id.
     */
    public void setSuffix(String suffix) {
        // For example, "Model" with suffix "-2" becomes "Model-2". Any later call is ignored.
        if (!suffixSet) {
            dataModelName = dataModelName + suffix;
            suffixSet = true;
        }
    }

    /*
     * Sets the translator that implementations may use for the objects of the update.
     */
    public void setObjTranslator(ClientObjTranslator objTranslator) {
        this.objTranslator = objTranslator;
    }

}
