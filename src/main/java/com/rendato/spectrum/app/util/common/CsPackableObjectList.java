package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.OctetString;

import java.io.IOException;

/**
 * Generic list for storing a list of CsPackableObject instances.
 * This class provides an easley managed place to store collections of 
 * CsPackableObject objects as well as built in support for packing and 
 * unpacking functions.
 */
public class CsPackableObjectList<T extends AbstractCsPackableObject> extends
        AbstractCsPackableObjectList<T> {

    /**
     * The class type to unpack.
     */
    private Class<T> nodeClass = null;

    /**
     * Constructs an empty CsPackableObjectList and sets its class type.
     * 
     * @param c the node class type
     */
    public CsPackableObjectList(Class<T> c) {
        // unpack needs nodeClass. Constructors that do not set it require setNodeClass before any
        // unpack.
        nodeClass = c;
    }

    /**
     * Constructs an empty CsPackableObjectList.
     */
    public CsPackableObjectList() {
    }

    /**
     * Constructs a CsPackableObjectList from the specified list.
     * 
     * @param list the CsPackableObjectList to be copied
     */
    public CsPackableObjectList(CsPackableObjectList list) {
        // The copy does not set nodeClass.
        super(list);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks a packed CsPackedInputStream of nodes.
     * 
     * @param c the node class type
     * @param byteStream the CsPackedInputStream to unpack
     * @throws IOException if the specified input stream is invalid
     */
    public CsPackableObjectList(Class<T> c, CsPackedInputStream byteStream) throws IOException {

        nodeClass = c;
        unpack(byteStream, null);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks packed CsPackedInputStreams of nodes.
     * 
     * @param c the node class type
     * @param byteStream the CsPackedInputStream to unpack
     * @param byteStreamAux the auxiliary CsPackedInputStream
     * @throws IOException if the specified input stream is invalid
     */
    public CsPackableObjectList(Class<T> c, CsPackedInputStream byteStream,
            CsPackedInputStream byteStreamAux) throws IOException {

        nodeClass = c;
        unpack(byteStream, byteStreamAux);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks a packed byte array of nodes.
     * 
     * @param c the node class type
     * @param buffer the byte array to unpack
     * @throws IOException if the specified byte array is invalid
     */
    public CsPackableObjectList(Class<T> c, byte[] buffer) throws IOException {

        nodeClass = c;
        this.unpack(buffer, null);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks packed byte arrays of nodes.
     * 
     * @param c the node class type
     * @param buffer the byte array to unpack
     * @param bufferAux the auxiliary byte array
     * @throws IOException if the specified byte array is invalid
     */
    public CsPackableObjectList(Class<T> c, byte[] buffer, byte[] bufferAux) throws IOException {

        nodeClass = c;
        unpack(buffer, bufferAux);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks a packed OctetString of node objects.
     * 
     * @param c the node class type
     * @param ostr the OctetString to unpack
     * @throws IOException if the specified byte array is invalid
     */
    public CsPackableObjectList(Class<T> c, OctetString ostr) throws IOException {

        nodeClass = c;
        unpack(ostr, null);
    }

    /**
     * Constructs a CsPackableObjectList and unpacks packed OctetStrings of node objects.
     * 
     * @param c the node class type
     * @param ostr the OctetString to unpack
     * @param ostrAux the auxiliary OctetString
     * @throws IOException if the specified byte array is invalid
     */
    public CsPackableObjectList(Class<T> c, OctetString ostr, OctetString ostrAux)
            throws IOException {

        nodeClass = c;
        unpack(ostr, ostrAux);
    }

    /**
     * Unpacks the packed input stream, creating one node of the node class for each
     * packed entry.
     * 
     * @param byteStream the packed input stream to unpack
     * @param byteStreamOpt the packed input stream for node to reference
     * @throws IOException if the specified IO stream is invalid
     */
    public void unpack(CsPackedInputStream byteStream, CsPackedInputStream byteStreamOpt)
            throws IOException {
        // The count is unsigned. Each node is created through its class's no-argument constructor.
        // A reflective failure is rethrown as an IOException. IOExceptions from a node
        // propagate.
        long count = byteStream.readUnsignedInt();
        try {
            for (int i = 0; i < count; i++) {
                T node = nodeClass.newInstance();
                // Every node receives the same optional stream, which may be null.
                node.unpack(byteStream, byteStreamOpt);
                add(node);
            }
        } catch (IllegalAccessException ex) {
            throw new IOException(ex);
        } catch (InstantiationException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Packs data contained in this CsPackableObjectList into the packed output stream.
     * 
     * @param byteStream the packed output stream to pack
     */
    public void pack(CsPackedOutputStream byteStream) throws IOException {
        // Only the primary stream is written: the size, then each node in order, matching the
        // count prefix that unpack reads.
        byteStream.writeInt(size());

        for (int i = 0; i < size(); i++) {
            ((AbstractCsPackableObject) get(i)).pack(byteStream);

        }
    }

    /**
     * Set the class for this CsPackableObjectList to use.
     * 
     * @param c the node class type to specify
     */
    public void setNodeClass(Class<T> c) {
        nodeClass = c;
    }

} // CsPackableObjectList
