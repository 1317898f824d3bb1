package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.ReferenceMap;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * The CsModelHandle class is used to separate the model handle bits into two parts
 * that contain the logical space which contains the model and the model id.  The
 * object is basically an integer handle that is simplified to allow applications
 * to more easily extract the logical space from the combination of the scope and
 * model teh handle represents.
 *
 */
public class CsModelHandle implements Serializable, Comparable {
    /**
     * Keep this value unchanged, or instances serialized earlier will no longer deserialize.
     */
    static final long serialVersionUID = 9123057250188069292L;

    private static final Map mhMap = new ReferenceMap(2, 2);
    private static final CsModelHandle searchMH = new CsModelHandle();

    public static final String SEPERATOR = "@";

    /**
     * A handle splits into the low 20 bits for the model ID and the upper 12 bits for the domain.
     * For example, 0x00500123 gives domain 0x00500000 and model ID 0x123.
     */
    public static final int CS_MODEL_BITS = 20;
    public static final int CS_HANDLE_MASK = 0xffffffff;
    /**
     * As an int this mask is 0xFFF00000, which is negative. That is why every use of it is widened
     * through 0xffffffffL.
     */
    public static final int CS_LSCPE_MASK = ~((0x1 << CS_MODEL_BITS) - 1);
    public static final int CS_MODEL_MASK = (0x1 << CS_MODEL_BITS) - 1;

    public static final int CS_NULL_MODEL_HANDLE = 0;
    public static final CsModelHandle NULL_MODEL_HANDLE = new CsModelHandle(CS_NULL_MODEL_HANDLE);

    public static final int CS_WILD_MODEL_HANDLE = 1;
    public static final CsModelHandle WILD_MODEL_HANDLE = new CsModelHandle(CS_WILD_MODEL_HANDLE);

    protected long modelDomainID;
    protected int modelID;

    public static CsModelHandle fromValue(int modelHandle) {
        return new CsModelHandle(modelHandle);
    }

    public static CsModelHandle fromValue(long modelHandle) {
        return new CsModelHandle(modelHandle);
    }

    public static CsModelHandle fromValue(long mdlDomID, int mdlID) {
        return new CsModelHandle(mdlDomID, mdlID);
    }

    public CsModelHandle() {
        super();
        this.modelDomainID = CS_NULL_MODEL_HANDLE;
        this.modelID = CS_NULL_MODEL_HANDLE;
    }

    /**
     * Create a modelHandle object based on the given model handle integer
     * 
     * @param modelHandle the integer model handle
     */
    public CsModelHandle(final int modelHandle) {
        super();
        extractDomainAndModelID(modelHandle);
    }

    /**
     * Create a modelHandle object based on the given model handle
     * 
     * @param modelHandle the model handle as a long value, converted from its unsigned integer
     *            representation
     */
    public CsModelHandle(final long modelHandle) {
        super();
        // The cast keeps only the low 32 bits of the long before splitting.
        extractDomainAndModelID((int) modelHandle);
    }

    /**
     * Create a modelHandle object based on the give model domain id and model id
     * 
     * @param mdlDomID the model domain id as a long value, converted from its unsigned integer
     *            representation
     * @param mdlID the model id as an integer
     */
    public CsModelHandle(final long mdlDomID, final int mdlID) {
        super();
        // The AND with 0xffffffffL stops sign extension. Domain 0x80100000 stays a positive long
        // instead of becoming negative.
        this.modelDomainID = 0xffffffffL & (mdlDomID & CS_LSCPE_MASK);
        // Bits of mdlID above the low 20 are dropped.
        this.modelID = mdlID & CS_MODEL_MASK;
    }

    /**
     * A copy constructor
     */
    public CsModelHandle(CsModelHandle mh) {
        super();
        this.modelDomainID = mh.getModelDomainID();
        this.modelID = mh.getModelID();
    }

    /**
     * Create a modelHandle object based on the given packed input stream
     * 
     * @param byteStream the buffer holding the integer model handle
     */
    public CsModelHandle(CsPackedInputStream byteStream) throws IOException {
        super();
        // First read the model handle from the wire.
        int modelHandle = (int) byteStream.readUnsignedInt();

        // Extract the model domain id and model id
        extractDomainAndModelID(modelHandle);

    }

    /**
     * Compare two CsModelHandle objects.
     */
    public int compareTo(Object o) {
        // Anything that is not a CsModelHandle, including null, compares as -1.
        int cmp = -1;
        if (o instanceof CsModelHandle) {
            CsModelHandle other = (CsModelHandle) o;
            // compare the two CsModelHandles by their value
            cmp = Long.compare(this.modelDomainID + this.modelID, other.modelDomainID + other.modelID);
        }
        return cmp;
    }

    /**
     * Extract the model domain id and model id from the model handle.
     * 
     * @param modelHandle the model handle as an integer
     */
    private void extractDomainAndModelID(final int modelHandle) {
        // For handle 0x80100005, the domain becomes 0x80100000L and the model ID becomes 5.
        this.modelDomainID = 0xffffffffL & (modelHandle & CS_LSCPE_MASK);
        this.modelID = modelHandle & CS_MODEL_MASK;
    }

    /**
     * Pack the CsModelHandle into the given output stream.
     */
    public void pack(CsPackedOutputStream byteStream) throws IOException {
        // Domain and model ID occupy disjoint bits, so OR rebuilds the original 32-bit handle.
        // Packing and getModelHandle may yield a negative int when the domain's top bit is set.
        // getModelHandleL keeps it unsigned.
        byteStream.writeInt((int) (this.modelDomainID | this.modelID));
    }

    /**
     * Retrieve the integer model handle
     * 
     * @return the model handle as an integer
     */
    public int getModelHandle() {
        return (int) (this.modelDomainID | this.modelID);
    }

    /**
     * Retrieve the integer model handle
     * 
     * @return the model handle as a long
     */
    public long getModelHandleL() {
        return (this.modelDomainID | this.modelID);
    }

    /**
     * Retrieve the model domain id
     * 
     * @return the model domain id as a long value
     */
    public long getModelDomainID() {
        return this.modelDomainID;
    }

    /**
     * Retrieve the model id
     * 
     * @return the model id
     */
    public int getModelID() {
        return this.modelID;
    }

    /**
     * Check if this model handle is a null valued model handle or not
     * 
     * @return the return value is true if this model handle is null value; otherwise, it returns
     *         false
     */
    public boolean isNull() {
        boolean isNullMH = false;
        // The handle counts as null only when both the domain and the model ID are zero.
        if ((this.modelDomainID | this.modelID) == CS_NULL_MODEL_HANDLE) {
            isNullMH = true;
        }
        return isNullMH;
    }

    /**
     * Convert the integer model handle into a readable format
     */
    public String toString() {
        // The hex has no leading zeros. For example, 0x00500123 prints as "0x500123".
        return "0x" + Long.toHexString(this.modelDomainID | this.modelID);
    }

    /**
     * Convert the integer model handle into a format that is usable in as a URL identifier
     */
    public String toURLString() {
        return CsModelHandle.toURLString(this.modelID, this.modelDomainID);
    }

    /**
     * Convert the model id and model domain id into 'CS' model handle format, so that it can be
     * converted to an integer identifier.
     * 
     * @param model_id the model id
     * @param domain_id the model domain id
     * @return model handel as a string
     */
    public static String toURLString(int model_id, long domain_id) {
        // Model ID comes first, then the domain. The example handle becomes "0x123@0x500000".
        return "0x" + Integer.toHexString(model_id) + CsModelHandle.SEPERATOR + "0x"
                + Long.toHexString(domain_id);
    }

    /**
     * Extract the model id and model domain id from the given model handle string.
     * 
     * @param url_string containing the model id and model domain id
     * @return CsModelHandle object
     */
    public static CsModelHandle fromURLString(String url_string) {
        // Separate the model ID from the domain ID
        final int at_index = url_string.indexOf(CsModelHandle.SEPERATOR);

        // Convert the model ID
        final String model_id_str = url_string.substring(0, at_index);
        // Integer.decode accepts the "0x" prefix that toURLString writes. A string without the
        // separator makes substring throw.
        final int model_id = Integer.decode(model_id_str).intValue();

        // Convert the domain ID
        final String domain_id_str = url_string.substring(at_index + 1);
        // intValue narrows to 32 bits. The unsigned mask in the constructor then restores domains
        // with the top bit set.
        final long domain_id = Long.decode(domain_id_str).intValue();

        return CsModelHandle.fromValue(domain_id, model_id);
    }

    /**
     * Convert a prefix and a model handle into a string form
     * 
     * @param prefix a prefix string
     * @param mh a model handle
     * @return string of form "prefixString<separator><hexModelHandle>"
     */
    public static String toContextName(final String prefix, final CsModelHandle mh) {
        // The handle part uses toString's hex form, for example "pfx@0x500123". fromContextName
        // parses it back.
        return prefix + CsModelHandle.SEPERATOR + mh;
    }

    /**
     * Convert a string of form "prefixString<separator><hexModelHandle>" into a model handle
     * 
     * @param id - a conforming string
     * @return model handle
     * @throws ContextException - if the string is malformed
     */
    public static CsModelHandle fromContextName(final String id) throws ContextException {
        CsModelHandle retMH = null;
        int sep_index = id.indexOf(CsModelHandle.SEPERATOR);
        // The separator must exist and must not be the last character. Only the text up to a
        // second separator, if any, is parsed.
        if ((sep_index >= 0) && (sep_index < (id.length() - 1))) {
            String str = null;
            int next_index = id.indexOf(CsModelHandle.SEPERATOR, sep_index + 1);
            if (next_index >= 0) {
                str = id.substring(sep_index + 1, next_index);
            } else {
                str = id.substring(sep_index + 1);
            }
            try {
                Long mhInt = Long.decode(str);
                // Long.decode accepts values up to 0xffffffff, and intValue keeps their 32 bits.
                int mh = mhInt.intValue();
                if (mh != CS_NULL_MODEL_HANDLE) {
                    retMH = CsModelHandle.fromValue(mh);
                } else {
                    // This exception is caught just below and rethrown wrapped, so every failure
                    // reaches callers as a ContextException.
                    throw (new ContextException("Invalid model handle suffix tag", id, null,
                            CsModelHandle.class.getName()));
                }
            } catch (Throwable t) {
                throw (new ContextException("Invalid model handle suffix tag", id, null,
                        CsModelHandle.class.getName(), t));
            }
        } else {
            throw (new ContextException("Invalid model handle suffix tag", id, null,
                    CsModelHandle.class.getName()));
        }
        return retMH;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // This uses the same two fields as equals, so equal handles always share a hash code.
        return ((int) (this.modelDomainID | this.modelID));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean isTheSame = false;
        if (obj instanceof CsModelHandle) {
            isTheSame = this.equals((CsModelHandle) obj);
        }
        return isTheSame;
    }

    /**
     * Check if this model handle is the same as the given model handle by comparing the model ID
     * and the domain ID
     * 
     * @param other
     * @return value is true if the model handles are the same; otherwise, it returns false
     */
    public boolean equals(CsModelHandle other) {
        boolean isTheSame = false;
        if (other != null && this.modelDomainID == other.modelDomainID
                && this.modelID == other.modelID) {
            isTheSame = true;
        }
        return isTheSame;
    }

    /**
     * Deserialized state passes back through the masking constructor, and a new instance is
     * returned.
     */
    private Object readResolve() throws ObjectStreamException {
        return CsModelHandle.fromValue(this.modelDomainID, this.modelID);
    }

}
