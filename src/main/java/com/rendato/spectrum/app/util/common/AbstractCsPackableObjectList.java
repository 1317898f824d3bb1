package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * This class provides support for unpacking both optional and main attributes from packable objects of type AbstractCsPackableObject to be placed on a list (of the
 * type provide by type param T).
 */
public abstract class AbstractCsPackableObjectList<T extends AbstractCsPackableObject> extends ArrayList<T> implements
        Serializable
{

    /**
     * A list that unpacks its elements from one main stream and an optional aux stream.
     */
    public AbstractCsPackableObjectList() {
        super();
    }

    /**
     * Shallow copy: the new list holds the same element objects as m.
     */
    public AbstractCsPackableObjectList(final AbstractCsPackableObjectList m) {
        super(m);
    }

    /**
     * unpack in the data into new copy of objects from a <code>byte[]</code>.
     *
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(final byte[] buffer) throws IOException {
        // Only the main buffer is used, so the subclass receives a null aux stream.
        unpack(buffer, null);
    }

    /**
     * unpack in the data into new copy of objects from a <code>byte[]</code>. Take in two different buffers
     * and call the unpack method which takes in two CsPackedInputStream.
     *
     * @param buffer stream to unpack
     * @param bufferAux optional stream to unpack
     *
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(final byte[] buffer, final byte[] bufferAux) throws IOException {
        // A null or empty main buffer leaves the list untouched and the abstract unpack is not
        // called. Any aux buffer is ignored then.
        if (buffer == null) {
            return;
        }
        if (buffer.length == 0) {
            return;
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        final CsPackedInputStream byteStream = new CsPackedInputStream(bis);
        CsPackedInputStream byteStreamAux = null;

        // An empty aux buffer is treated as absent, so subclasses see null rather than an empty
        // stream.
        if (bufferAux == null || bufferAux.length == 0) {
            unpack(byteStream, null);
        }
        else {
            final ByteArrayInputStream bisAux = new ByteArrayInputStream(bufferAux);
            byteStreamAux = new CsPackedInputStream(bisAux);
            unpack(byteStream, byteStreamAux);
        }
    }

    /**
     * Unpack from a <code>OctetString</code> into a new copy of the objects.
     *
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(final OctetString ostr) throws IOException {
        unpack(ostr, null);
    }

    /**
     * Unpack from a main and an optional <code>OctetString</code>.
     *
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(final OctetString ostr, final OctetString ostrOpt) throws IOException {
        // ostr must not be null. An empty main string is still handed to the subclass, unlike the
        // byte[] overload.
        final ByteArrayInputStream bis = new ByteArrayInputStream(ostr.getAddress());
        final CsPackedInputStream cis = new CsPackedInputStream(bis);
        CsPackedInputStream cisOpt = null;
        // Only a null optional string leaves the aux stream null. An empty one still becomes a
        // stream.
        if (ostrOpt != null) {
            final ByteArrayInputStream bisOpt = new ByteArrayInputStream(ostrOpt.getAddress());
            cisOpt = new CsPackedInputStream(bisOpt);
        }
        unpack(cis, cisOpt);
    }

    /**
     * unpack in the <code>CsPackedInputStream</code> into a new copy of the objects.
     *
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(final CsPackedInputStream byteStream) throws IOException {
        // Single-stream entry point; the subclass always gets a null aux stream.
        unpack(byteStream, null);
    }

    /**
     * Subclasses must override this method to handle the actual unpacking from main and aux streams.
     * 
     * @throws IOException if unpacking is unsuccessful
     */
    public abstract void unpack(final CsPackedInputStream byteStream, final CsPackedInputStream byteStreamAux) throws IOException;

    /**
     * Pack to a <code>CsPackedOutputStream</code>.
     *
     * @param byteStream stream to pack to.
     * @throws IOException If packing is unsuccessful.
     */
    abstract void pack(final CsPackedOutputStream byteStream) throws IOException;

    /**
     * <i>Does not return a packed string, use pack for that</i>
     *
     * @return a string listing each element of the list with its index.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // For two elements a and b the output is "([0] a\n[1] b\n)", so the closing parenthesis
        // follows the last newline.
        final StringBuffer buffer = new StringBuffer();
        if (this.size() == 0) {
            buffer.append("(empty list)");
        }
        else {
            buffer.append("(");
            for (int i = 0; i < this.size(); i++) {
                buffer.append("[" + i + "] " + get(i) + "\n");
            }
            buffer.append(")");
        }
        return buffer.toString();
    }
}
