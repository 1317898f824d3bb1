package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * An object that can be unpacked from and packed to <code>CsPackedInputStream</code>s and
 * <code>CsPackedOutputStream</code>s.
 */
public abstract class AbstractCsPackableObject implements Serializable {

    /**
     * Subclasses fill their state from packed streams through unpack and write it back through
     * pack.
     */
    public AbstractCsPackableObject() {
        super();
    }

    /**
     * unpack from a <code>byte[]</code>.
     * 
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(byte[] buffer) throws IOException {
        // Only the main buffer is used, so the subclass receives a null aux stream.
        unpack(buffer, null);
    }

    /**
     * unpack from a <code>byte[]</code>. Take in two different buffers and
     * call the unpack method which takes in two CsPackedInputStream.
     * 
     * @param buffer stream to unpack
     * @param bufferAux optional stream to unpack
     * @throws IOException if unpacking is unsuccessful
     */
    public void unpack(byte[] buffer, byte[] bufferAux) throws IOException {

        // A null or empty main buffer leaves the object unchanged and never reaches the abstract
        // unpack. Any aux buffer is ignored in that case.
        if (buffer == null)
            return;
        if (buffer.length == 0)
            return;

        final ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
        final CsPackedInputStream byteStream = new CsPackedInputStream(bis);
        CsPackedInputStream byteStreamAux = null;

        // An empty aux buffer counts as absent, so subclasses get null instead of an empty stream.
        if (bufferAux == null || bufferAux.length == 0) {
            unpack(byteStream, null);
        } else {
            final ByteArrayInputStream bisAux = new ByteArrayInputStream(bufferAux);
            byteStreamAux = new CsPackedInputStream(bisAux);
            unpack(byteStream, byteStreamAux);
        }
    }

    /**
     * Unpack from a <code>OctetString</code>.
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
        // ostr must not be null. Unlike the byte[] overload, an empty main string is still passed
        // on to the subclass.
        final ByteArrayInputStream bis = new ByteArrayInputStream(ostr.getAddress());
        final CsPackedInputStream cis = new CsPackedInputStream(bis);
        CsPackedInputStream cisOpt = null;
        // Only a null optional string gives a null aux stream. An empty one still produces a
        // stream.
        if (ostrOpt != null) {
            final ByteArrayInputStream bisOpt = new ByteArrayInputStream(ostrOpt.getAddress());
            cisOpt = new CsPackedInputStream(bisOpt);
        }
        unpack(cis, cisOpt);
    }


    /**
     * Unpack in from a <code>CsPackedInputStream</code>.
     * 
     * @param byteStream To unpack objects from.
     * @throws IOException e
     */
    public void unpack(final CsPackedInputStream byteStream) throws IOException {
        // Single-stream entry point; the aux stream is always null.
        unpack(byteStream, null);
    }

    /**
     * unpack in from one or two <code>CsPackedInputStream</code>s. Subclasses override this method to handle the actual
     * unpacking.
     * 
     * @param byteStream To unpack objects from main stream.
     * @param byteStreamAux To unpack auxiliary objects from optional stream.
     * @throws IOException e
     */
    public abstract void unpack(final CsPackedInputStream byteStream,
            final CsPackedInputStream byteStreamAux) throws IOException;

    /**
     * Pack to a <code>CsPackedOutputStream</code>.
     * 
     * @param byteStream stream to pack to.
     * @throws IOException e
     */
    public abstract void pack(final CsPackedOutputStream byteStream) throws IOException;
}
