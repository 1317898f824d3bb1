/*
 * Converts attribute values between Java objects and two binary forms, and between numbers,
 * strings and a target value class. packAttrValue and unPackAttrValue use a Java object stream: a
 * one-byte tag is written first and picks how the value that follows is read back.
 * unpackSpectrumAttr and packSpectrumAttr use the packed Spectrum stream: an optional attribute
 * ID, then a type ID, then the value in a layout chosen by that type. Each pack method and its
 * unpack partner must agree on tags and field order, or later reads go out of step. getInteger and
 * getLong share two static pools that hand out reused boxed values when a caller asks for pooling.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.common.Counter;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Gauge;
import com.rendato.spectrum.app.util.common.TimeTicks;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

public class AttributeUtils
{
    /**
     * Static pools shared by every caller of getInteger and getLong; they are used only when the
     * poolable flag is true.
     */
    private static IntegerPool intPool = new IntegerPool(100);
    private static LongPool longPool = new LongPool(50);
    /**
     * Tags that packAttrValue writes and unPackAttrValue matches. Changing any value makes
     * previously packed data unreadable. Any tag not listed, such as 3, makes unPackAttrValue
     * throw.
     */
    private static final byte INTEGER_TYPE = 1;
    private static final byte LONG_TYPE = 2;
    private static final byte OBJECT_TYPE = 4;
    private static final byte BOOLEAN_TYPE = 5;
    private static final byte BYTE_TYPE = 6;
    private static final byte SHORT_TYPE = 7;
    private static final byte FLOAT_TYPE = 8;
    private static final byte DOUBLE_TYPE = 9;
    private static final byte MODEL_HANDLE_TYPE=10;
    
    private static final String HEX_PREFIX1 = "0x";
    private static final String HEX_PREFIX2 = "0X";

    /**
     * Upper bound on each buffer that readPackedBytes allocates. A large declared length therefore
     * does not allocate its whole size before the bytes have been read.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Reads exactly len bytes in chunks of at most READ_CHUNK_SIZE. For example, len 20000 reads
     * 8192, 8192, then 3616 bytes. A negative length throws IOException, and zero returns an empty
     * array.
     */
    private static byte[] readPackedBytes(CsPackedInputStream is, int len)
        throws IOException
    {
        if (len < 0) {
            throw new IOException(
                              "AttributeUtils.unpackSpectrumAttr: invalid length " + len);
        }
        // The initial capacity is also capped, so a length of 5 starts with 5 bytes and a huge
        // length starts with 8192.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, READ_CHUNK_SIZE));
        int remaining = len;
        while (remaining > 0) {
            byte[] chunk = new byte[Math.min(remaining, READ_CHUNK_SIZE)];
            is.readFully(chunk);
            buf.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return buf.toByteArray();
    }

    /**
     * Widens each byte to the range 0..255 by masking with 0xFF, so a raw byte -1 becomes 255 and
     * -64 becomes 192. The IPAddress constructors used below take these ints.
     */
    private static int[] readPackedUnsignedBytes(CsPackedInputStream is, int len)
        throws IOException
    {
        byte[] b = readPackedBytes(is, len);
        int ia[] = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            ia[i] = b[i] & 0xFF;
        }
        return ia;
    }

    /**
     * With poolable set, the Integer comes from intPool; otherwise a new instance is created on
     * every call.
     */
    public static Integer getInteger(int intValue, boolean poolable)
    {
        return (poolable ? intPool.getInteger(intValue) : new Integer(intValue));
    }

    
    public static Long getLong(long longValue, boolean poolable)
    {
        return (poolable ? longPool.getLong(longValue) : new Long(longValue));
    }

    
    /**
     * Pooling a string means interning it, so equal strings share one instance. A null strValue
     * with poolable set throws NullPointerException.
     */
    public static String getString(String strValue, boolean poolable)
    {
        return (poolable ? strValue.intern() : strValue);
    }

    
    /**
     * Packs an attribute value.  If attrValue is a String or other object,
     * store as Object no matter what type of object it is.  If attrValue
     * is a number, convert to the canonical form for its type.
     * 
     * @param out
     * @param value the attribute value to pack
     */
    public static void packAttrValue(ObjectOutputStream out, Object value)
        throws IOException
    {
        // Null is still written with a tag, so unPackAttrValue reads the object tag and gets null
        // back from readObject.
        if (value == null) {
            out.writeByte(OBJECT_TYPE);
            out.writeObject(value);
        }
        else if (value.getClass() == Integer.class) {
            out.writeByte(INTEGER_TYPE);
            out.writeInt(((Integer) value).intValue());
        }
        else if (value.getClass() == Long.class) {
            out.writeByte(LONG_TYPE);
            out.writeLong(((Long) value).longValue());
        }
        else if (value.getClass() == Boolean.class) {
            out.writeByte(BOOLEAN_TYPE);
            out.writeBoolean(((Boolean) value).booleanValue());
        }
        else if (value.getClass() == Byte.class) {
            out.writeByte(BYTE_TYPE);
            out.writeByte(((Byte) value).byteValue());
        }
        else if (value.getClass() == Short.class) {
            out.writeByte(SHORT_TYPE);
            out.writeShort(((Short) value).shortValue());
        }
        else if (value.getClass() == Float.class) {
            out.writeByte(FLOAT_TYPE);
            out.writeFloat(((Float) value).floatValue());
        }
        else if (value.getClass() == Double.class) {
            out.writeByte(DOUBLE_TYPE);
            out.writeDouble(((Double) value).doubleValue());
        }
        else if (value.getClass() == CsModelHandle.class ) {
            // Only the int handle is written. unPackAttrValue rebuilds the object through
            // CsModelHandle.fromValue.
            out.writeByte(MODEL_HANDLE_TYPE);
            out.writeInt(((CsModelHandle)value).getModelHandle());
        }
        else {
            out.writeByte(OBJECT_TYPE);
            out.writeObject(value);
        }
    }

    
    /**
     * Unpacks an attribute value packed using packAttrValue().  Returns an
     * attribute value in an Object reference.  All numbers will be returned
     * as the corresponding object type as described by the inner types in
     * the java.lang package (Integer, Byte, etc).  Uses pooled objects for
     * appropriate values.
     *
     * Strings, IP addresses and queries must be handled as regular Objects -
     * they are not optimized.
     * 
     * @param in
     * @return the unpacked attribute value
     * @throws IOException
     */
    public static Object unPackAttrValue(ObjectInputStream in, boolean poolable)
        throws IOException, ClassNotFoundException
    {
        Object value = null;
        // The tag must be read before the value because it alone decides how many bytes follow and
        // how to read them.
        byte type = in.readByte();

        // Then attribute itself.
        if (type == INTEGER_TYPE) {
            int intValue = in.readInt();

            value = getInteger(intValue, poolable);
        }
        else if (type == LONG_TYPE) {
            long longValue = in.readLong();

            value = getLong(longValue, poolable);
        }
        else if (type == BOOLEAN_TYPE) {
            boolean boolValue = in.readBoolean();

            value = (boolValue ? Boolean.TRUE : Boolean.FALSE);
            // no need to poolable here, there are only two possible values
        }
        else if (type == BYTE_TYPE) {
            byte byteValue = in.readByte();

            value = new Byte(byteValue);
        }
        else if (type == SHORT_TYPE) {
            short shortValue = in.readShort();

            value = new Short(shortValue);
        }
        else if (type == FLOAT_TYPE) {
            float floatValue = in.readFloat();

            value = new Float(floatValue);
        }
        else if (type == DOUBLE_TYPE) {
            double doubleValue = in.readDouble();

            value = new Double(doubleValue);
        }
        else if (type == MODEL_HANDLE_TYPE) {
            int modelHandle = in.readInt();

            value = CsModelHandle.fromValue(modelHandle);
        }
        else if (type == OBJECT_TYPE) {
            // Covers strings, nulls and every class not given its own tag. Whatever readObject
            // returns is passed through unchanged, and poolable is ignored.
            value = in.readObject();
        }
        else {
            // Reached for an unknown tag, for example a stream not written by packAttrValue or one
            // that is out of step.
            throw new IOException(
                              "AttributeUtils.unPackAttrValue: invalid value type " + type);
        }

        return (value);
    }

    
    /**
     * Converts a Object containing a number to another number type.
     * 
     * @param valueObj the object to convert
     * @param valueClass the type of return object
     * @return the converted object; objects that are not numbers, or target
     *         classes not handled here, are parsed from their string form
     * @throws Exception
     */
    public static Object convertAttrValue(Object valueObj, Class valueClass)
        throws Exception
    {
        Object value = null;
        // Records whether the Number branch produced a result; when it did not, the value is
        // parsed from its string form.
        boolean valueConverted = false;

        // Only the target classes listed here use the numeric accessors. For example, Integer 5 to
        // Counter gives new Counter(5L), and Float 2.5 to Integer gives 2 because intValue
        // truncates. A Number aimed at any other class goes through parseAttrValue, so Float 2.5
        // to Boolean gives Boolean.valueOf("2.5"), which is FALSE.
        if (valueObj instanceof Number) {
            // First handle Spectrumatic type classes.
            if (valueClass == Integer.class) {
                value = new Integer(((Number) valueObj).intValue());
                valueConverted = true;
            } 
            else if (valueClass == Long.class) {
                value = new Long(((Number) valueObj).longValue());
                valueConverted = true;
            } 
            else if (valueClass == Double.class) {
                value = new Double(((Number) valueObj).doubleValue());
                valueConverted = true;
            } 
            else if (valueClass == Counter.class) {
                value = new Counter(((Number) valueObj).longValue());
                valueConverted = true;
            } 
            else if (valueClass == TimeTicks.class) {
                value = new TimeTicks(((Number) valueObj).longValue());
                valueConverted = true;
            } 
            else if (valueClass == Gauge.class) {
                value = new Gauge(((Number) valueObj).longValue());
                valueConverted = true;
            } 
            else if (valueClass == CsModelHandle.class) {
                value = new CsModelHandle(((Number) valueObj).longValue());
                valueConverted = true;
            }
        }

        if (!valueConverted) {
            // Non-numbers, and numbers for unlisted classes, are converted through toString(). A
            // null valueObj throws NullPointerException here.
            value = parseAttrValue(valueObj.toString(), valueClass);
        }

        return (value);
    }

    
    /**
     * Numeric classes decode with Long.decode, which accepts decimal, 0x, 0X or # hex, and a
     * leading 0 for octal, so "0x10" gives 16. The Integer and CsModelHandle branches then keep
     * only the low 32 bits, so "0xFFFFFFFF" becomes -1.
     */
    public static Object parseAttrValue(String valueStr, Class valueClass)
        throws Exception
    {
        Object value = null;

        // First handle Java type classes.
        if (valueClass == Integer.class) {
            value = new Integer(Long.decode(valueStr).intValue());
        }
        else if (valueClass == Long.class) {
            value = Long.decode(valueStr);
        }
        else if (valueClass == Boolean.class) {
            // Boolean.valueOf yields true only for "true" in any case; every other string,
            // including null, gives false.
            value = Boolean.valueOf(valueStr);
        }
        else if (valueClass == Double.class) {
            value = Double.valueOf(valueStr);
        }
        else if (valueClass == Counter.class) {
            value = new Counter(Long.decode(valueStr).longValue());
        }
        else if (valueClass == TimeTicks.class) {
            value = new TimeTicks(Long.decode(valueStr).longValue());
        }
        else if (valueClass == Gauge.class) {
            value = new Gauge(Long.decode(valueStr).longValue());
        }
        else if (valueClass == CsModelHandle.class) {
            value = new CsModelHandle((Long.decode(valueStr).intValue()));
        }
        else if (valueClass == String.class) {
            value = valueStr;
        }
        else if (valueClass == OctetString.class) {
            // getBytes() encodes with the platform default charset, so non-ASCII text can give
            // different bytes on different hosts.
            value = new OctetString(valueStr.getBytes());
        }
        else if (valueClass == byte[].class) {
            value = new OctetString(valueStr, 10).getAddress();
        }
        else if ((valueStr != null) && (valueStr.length() > 0)) {
            // Must be enum or other server-side value, use reflection to
            // invoke constructor taking a string parameter.
            Constructor ctor = valueClass.getConstructor(new Class[] { String.class });

            value = ctor.newInstance(new Object[] {valueStr });
        }

        return (value);
    }

    
    public static Attribute unpackSpectrumAttr(CsPackedInputStream is ) throws IOException
    {
        return unpackSpectrumAttr( is, true ); // unpack attr id by default
    }
    
    
    public static Attribute unpackSpectrumAttr(CsPackedInputStream is,
        boolean unpackAttrId) throws IOException
    {
        Attribute av = null;
        // -1 marks an ID that was not read. packSpectrumAttr writes the ID only when it is zero or
        // more, so a value packed without an ID can be read with unpackAttrId false.
        int attrID = (unpackAttrId ? is.readInt() : -1);
        int type = is.readInt();
        Object value = null;

        // A type with no case leaves value null. No value bytes are consumed, and the method
        // returns null.
        switch (type) {
        case 1:        // Boolean - Unsigned Byte
            // Any nonzero byte is true; only 0 gives false.
            int v = (int) is.readUnsignedByte();
            value = new Boolean(v > 0);
            break;
        case 3:        // Integer - 32 bit
        case 4:        // Enumeration
        case 6:        // Date
        case 8:        // TimeTicks
        case 9:        // Counter
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 22:
            value = new Integer(is.readInt());
            break;
        case 5:        // Real - Double
            value = new Double(is.readDouble());
            break;
        case 16: {    // Text String
            int len = is.readInt();
            // Text is read as a length prefix followed by that many raw bytes, and is decoded
            // below with the platform default charset.
            byte b[] = readPackedBytes(is, len);

            value = new String(b);
            break;
            }
        case 17:        // Machine String
            value = new String(is.readString());
            break;
        case 18: {        // Object ID
            int len = is.readInt();
            byte b[] = readPackedBytes(is, len);

            value = new CsObjectID(b, true);
            break;
        }
        case 19: {        // Hidden - IP Address
            int len = is.readInt();
            int ia[] = readPackedUnsignedBytes(is, len);

            // Pad addresses shorter than four bytes to an IPv4 address.
            if ((len > 0) && (len < 4)) {
                int[] terms = { 0, 0, 0, 0 };
                System.arraycopy(ia, 0, terms, 0, ia.length);
                value = new IPAddress(terms[0], terms[1], terms[2],
                        terms[3]);
            } else {
                value = new IPAddress(ia);
            }
            break;
        }
        case 20: {    // Agent id - IP Address
            int len = is.readInt();
            int ia[] = readPackedUnsignedBytes(is, len);
            value = new IPAddress(ia);
            break;
        }
        case 24:        // 64 bit integer (positive long).
            value = new Long(is.readLong());
            break;
        case 25: { // Ip Address of any type
            int len = is.readInt();
            byte[] bytes = readPackedBytes(is, len);
            value = new InternetAddress(bytes);
            break;
        }
        }

       // No Attribute is created unless a case produced a value, so callers must handle a null
       // result.
       if(value != null) {
           av = new Attribute(attrID, value);
       }
        return av;
    }


    /**
     * Writes the attribute ID only when it is zero or more, then the type ID from spectrumType,
     * then the value. The value is cast according to spectrumType, so a value of the wrong class
     * throws ClassCastException. A type with no case writes only the header.
     */
    public static void packSpectrumAttr(CsPackedOutputStream os, Attribute attribute,
            SpectrumType spectrumType) throws IOException
    {
        int attrID = attribute.getAttrID();
        Object value = attribute.getValue();

        if (attrID >= 0) {
            os.writeInt(attrID);
        }

        os.writeInt(spectrumType.getTypeID());

        switch (spectrumType) {
            case BOOLEAN: {
                os.writeBoolean(((Boolean) value).booleanValue());
                break;
            }
            
            case INTEGER:        // Integer - 32 bit
            case ENUM:                // Enumeration - 32 bit
            case DATE_TIME:            // Date - 32 bit
            case TIME_TICKS:    // TimeTicks - 32 bit
            case COUNTER:        // Counter - 32 bit
            case GAUGE:            // Gauge - 32 bit
            case MODEL:            // Model Handle
            case MODEL_TYPE:    // Model Type Handle
            case RELATION:            // Relation Handle
            case MODEL_DOMAIN:    // Landscape Handle
            case ATTRIBUTE_ID:
            case ATTR_GROUP_ID: {
                // Every type in this group is written as a 32-bit int, so a wider Number keeps
                // only its low 32 bits.
                os.writeInt(((Number) value).intValue());
                break;
            }
            
            case REAL: {            // Real - Double
                os.writeDouble(((Number) value).doubleValue());
                break;
            }
            
            // The string is written as an int length followed by each byte. The bytes come from
            // toString() in the platform default charset.
            case OCTET_STRING: {            // Octet String
                byte b[] = value.toString().getBytes();
                
                os.writeInt(b.length);
                for (byte element : b) {
                    os.writeByte(element);
                }

                break;
            }
            
            case TEXT_STRING: {            // Text String
                os.writeBytes((String)value);
                break;
            }
            
            // CsObjectID writes its own layout to the stream.
            case OBJECT_ID: {            // Object ID
                ((CsObjectID) value).pack(os);
                break;
            }
            
            case IP_ADDR:    // IP Address
            case AGENT_ID: {    // Agent id - IP Address
                // The address is length-prefixed, so a four-byte address writes 4 and then its
                // four bytes.
                byte b[] = ((IPAddress)value).getAddress();
                
                os.writeInt(b.length);
                for (byte element : b) {
                    os.writeByte(element);
                }
                
                break;
            }

            case ULONG64: { // 64 bit integer
                os.writeLong(((Number) value).longValue());
                break;
            }
            
            case INTERNET_ADDRESS: {
                // The InternetAddress is first packed to a byte array, then written as an int
                // length followed by each byte.
                byte b[] = ((InternetAddress) value).pack();
                os.writeInt(b.length);
                for (byte element : b) {
                    os.writeByte(element);
                }
                
                break;
            }
        }
    }
}
