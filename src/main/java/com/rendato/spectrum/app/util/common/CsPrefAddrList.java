/*
 * Keeps a list of IPAddress objects and converts it to and from a packed form: a magic byte, a
 * version byte, a four-byte tag, a four-byte count, then one four-byte int per address. Reading
 * goes through unpack, from either a CsPackedInputStream or a byte array. Writing either builds a
 * byte array by hand or writes the same fields in the same order to a CsPackedOutputStream.
 */
package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsPack;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.IPAddress;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class CsPrefAddrList extends ArrayList implements CsPack, Serializable {
    public static final int TAG_VERSION_ORIGINAL = 1; 
    // The magic number for this structure.
    public static final int TAG_MAGIC_NUMBER = 0x9d;
    public static final int RTR_REDUNDANCY_TAG = 0x23;

    public CsPrefAddrList() {
        super();
    }
    
    public CsPrefAddrList(CsPackedInputStream byteStream) throws IOException {
        super(); 
        unpack(byteStream); 
    }

    public CsPrefAddrList(byte[] buffer) throws IOException {
        super(); 
        // A null or empty buffer leaves the list empty instead of failing on a read.
        if (buffer == null || buffer.length == 0) return; 
        ByteArrayInputStream bis = new ByteArrayInputStream(buffer); 
        CsPackedInputStream byteStream = new CsPackedInputStream(bis); 
        unpack(byteStream); 
    }

    private void unpack(CsPackedInputStream byteStream) throws IOException {
        //  Throw away the magic number, the tag version and the tag. 
        byteStream.readByte(); 
        byteStream.readByte(); 
        byteStream.readUnsignedInt();
        // The count drives the loop, so one address is read per counted entry; the header values
        // read before it are not checked.
        long count = byteStream.readUnsignedInt(); 
        for (int i = 0; i < count; ++i) {
            add(new IPAddress((int)byteStream.readInt())); 
        }
    }
    
    public byte[] pack() {
        // The array holds ten header bytes plus four per address. With three addresses it is 22
        // bytes long: the tag sits at offset 2, the count at 6 and the addresses from 10.
        byte[] buffer = new byte[10 + (size()) * 4]; 
        buffer[0] = (byte)TAG_MAGIC_NUMBER;
        buffer[1] =  (byte)TAG_VERSION_ORIGINAL;
        byte[] tagBuffer = new byte[4]; 
        tagBuffer = packInt(RTR_REDUNDANCY_TAG); 
        addBuffer(buffer, tagBuffer, 2); 
        byte[] sizeBuffer = new byte[4]; 
        sizeBuffer = packInt(size()); 
        addBuffer(buffer, sizeBuffer, 6); 
        byte[] ipAddressBuffer = new byte[4]; 
        for (int i = 0; i < size(); ++i) {
            ipAddressBuffer = packInt(((IPAddress)get(i)).intValue()); 
            addBuffer(buffer, ipAddressBuffer, 10 + (4 * i)); 
        }
        return(buffer); 
    }

    // Adds a buffer of length 4 to the buffer starting at index.
    private void addBuffer(byte[] buffer, byte[] b, int index) {
        for (int i = 0; i < 4; ++i) {
            buffer[index + i] = b[i]; 
        }
    }
    
    // Packs a 32-bit int into a buffer of length 4.
    private byte[] packInt(int v) {
        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; ++i) {
            // Bytes go out lowest first, so 0x23 packs as 0x23, 0, 0, 0; the sign bits carried in
            // by the shift fall outside the four bytes kept.
            buffer[i] = (byte)(v & 0xff);
            v = v >> 8;
        }
        return(buffer); 
    }
    
    public void pack(CsPackedOutputStream byteStream) throws IOException {
        byteStream.writeByte(TAG_MAGIC_NUMBER); 
        byteStream.writeByte(TAG_VERSION_ORIGINAL); 
        byteStream.writeInt(RTR_REDUNDANCY_TAG); 
        byteStream.writeInt(size()); 
        for (int i = 0; i < size(); ++i) {
            byteStream.writeInt(((IPAddress)get(i)).intValue()); 
        }
    }
}
