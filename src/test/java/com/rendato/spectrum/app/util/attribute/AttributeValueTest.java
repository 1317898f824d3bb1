/*
 * Exercises AttributeUtils conversions: text to a typed value, a value to another class, pooled
 * sharing of boxed numbers and strings, and two binary encodings. One encoding writes tagged
 * values into Java object streams, and the other is the server's packed format of attribute ID,
 * type code and value. The packed helper runs a Packer lambda against an in-memory
 * CsPackedOutputStream and returns an input stream over exactly those bytes. The chars helper lets
 * tests hand-build packets with chosen lengths and terminators. Java serialization of Attribute,
 * AttributeColumn and AttributeColumnMap is checked as well.
 */
package com.rendato.spectrum.app.util.attribute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J12 (attribute values to and from text and types) and J13 (attribute values packed).
 */
public class AttributeValueTest
{
	/**
	 * A fresh folder for each test; only the column-map test wires a context into it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Packs with a CsPackedOutputStream, as the server would. */
	private interface Packer
	{
		/**
		 * Lambda target for packed; declared to throw IOException so the pack calls can be written
		 * inline.
		 */
		void pack(CsPackedOutputStream out) throws IOException;
	}

	/**
	 * The bytes are fully written before the input stream is created, so the reader sees exactly
	 * what the Packer produced and hits end of stream after it.
	 */
	private static CsPackedInputStream packed(Packer p) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		p.pack(new CsPackedOutputStream(bos));
		return new CsPackedInputStream(new ByteArrayInputStream(bos.toByteArray()));
	}

	/** Writes one byte per char, with no length and no terminator. */
	private static void chars(CsPackedOutputStream out, String s) throws IOException
	{
		// writeByte keeps only the low 8 bits of each char, so only characters up to 0xFF survive
		// unchanged.
		for (char c : s.toCharArray())
		{
			out.writeByte(c);
		}
	}

	private static Object serialRoundTrip(Object o) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(o);
		out.close();
		return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}

	/**
	 * Packs the attribute with the given server type, then unpacks it, reading the ID back; the
	 * value's class may change on the way, as COUNTER shows.
	 */
	private static Attribute spectrumRoundTrip(int attrID, Object value, SpectrumType type) throws IOException
	{
		return AttributeUtils.unpackSpectrumAttr(packed(out -> AttributeUtils.packSpectrumAttr(out, new Attribute(attrID, value), type)));
	}

	@Test
	public void j12_textParsedAndValuesConvertedToAttributeTypesWithPooling() throws Exception
	{
		// Hex text is read as unsigned 32 bits, so 0xFFFFFFFF becomes Integer -1. For Boolean,
		// "yes" is not taken as true.
		assertEquals(Integer.valueOf(-1), AttributeUtils.parseAttrValue("0xFFFFFFFF", Integer.class));
		assertEquals(Long.valueOf(16), AttributeUtils.parseAttrValue("0x10", Long.class));
		assertEquals(Boolean.TRUE, AttributeUtils.parseAttrValue("TRUE", Boolean.class));
		assertEquals(Boolean.FALSE, AttributeUtils.parseAttrValue("yes", Boolean.class));
		assertEquals(Double.valueOf(2.5), AttributeUtils.parseAttrValue("2.5", Double.class));
		// 0x64 is 100; the result is a Counter, not a plain Long.
		Object counter = AttributeUtils.parseAttrValue("0x64", Counter.class);
		assertTrue(counter instanceof Counter);
		assertEquals(100L, ((Counter) counter).longValue());
		assertEquals(new CsModelHandle(0x00500123), AttributeUtils.parseAttrValue("0x00500123", CsModelHandle.class));
		assertEquals("abc", AttributeUtils.parseAttrValue("abc", String.class));
		// OctetString holds the text's bytes, while byte[] is parsed from dotted decimals, so 255
		// is stored as (byte) 255, which is -1.
		assertArrayEquals("abc".getBytes(), ((OctetString) AttributeUtils.parseAttrValue("abc", OctetString.class)).getAddress());
		assertArrayEquals(new byte[] { 1, 2, (byte) 255 }, (byte[]) AttributeUtils.parseAttrValue("1.2.255", byte[].class));
		// any other class through its String constructor; empty text gives null
		assertEquals(new IPAddress(10, 0, 0, 1), AttributeUtils.parseAttrValue("10.0.0.1", IPAddress.class));
		assertNull(AttributeUtils.parseAttrValue("", IPAddress.class));

		// numbers convert (narrowing), anything else goes through its text
		assertEquals(Integer.valueOf(1), AttributeUtils.convertAttrValue(Long.valueOf(4294967297L), Integer.class));
		// As with the narrowing just above, where 4294967297 is 2^32 + 1 and keeps only its low 32
		// bits to become 1, numbers convert by value; here Integer 7 becomes a Gauge holding 7.
		Object gauge = AttributeUtils.convertAttrValue(Integer.valueOf(7), Gauge.class);
		assertTrue(gauge instanceof Gauge);
		assertEquals(7L, ((Gauge) gauge).longValue());
		assertTrue(AttributeUtils.convertAttrValue(Integer.valueOf(9), TimeTicks.class) instanceof TimeTicks);
		assertEquals(new CsModelHandle(0x00500123), AttributeUtils.convertAttrValue(Integer.valueOf(0x00500123), CsModelHandle.class));
		// A String is not a number, so it goes through text parsing: "42" becomes Long 42.
		assertEquals(Long.valueOf(42), AttributeUtils.convertAttrValue("42", Long.class));
		assertEquals(Float.valueOf(3f), AttributeUtils.convertAttrValue(Integer.valueOf(3), Float.class));

		// pooled values are shared, unpooled are not
		assertSame(AttributeUtils.getInteger(100000, true), AttributeUtils.getInteger(100000, true));
		assertNotSame(AttributeUtils.getInteger(100000, false), AttributeUtils.getInteger(100000, false));
		// The unpooled Long is checked only for equal value, not for identity.
		assertSame(AttributeUtils.getLong(5000000000L, true), AttributeUtils.getLong(5000000000L, true));
		assertEquals(Long.valueOf(5000000000L), AttributeUtils.getLong(5000000000L, false));
		// new String forces an instance distinct from the literal; the pooled lookup returns the
		// literal's own instance, while the unpooled one returns its argument unchanged.
		String s = new String("pooled-text");
		assertSame("pooled-text", AttributeUtils.getString(s, true));
		assertSame(s, AttributeUtils.getString(s, false));
	}

	@Test
	public void j12_badTextOrClassWithoutStringConstructorThrows() throws Exception
	{
		try
		{
			// Non-numeric text for a numeric class throws NumberFormatException rather than
			// returning null.
			AttributeUtils.parseAttrValue("abc", Integer.class);
			fail("not a number");
		}
		catch (NumberFormatException expected)
		{
		}
		try
		{
			// A String that is not a number goes through the target class's String constructor,
			// and Object has none, so reflection fails with NoSuchMethodException.
			AttributeUtils.convertAttrValue("x", Object.class);
			fail("Object has no String constructor");
		}
		catch (NoSuchMethodException expected)
		{
		}
	}

	@Test
	public void j13_valuesRoundTripThroughObjectAndPackedServerStreams() throws Exception
	{
		// One value of each kind the tagged format handles, including null, a handle with the high
		// bit set (0x80100005), and an IPAddress.
		Object[] values = { Integer.valueOf(100000), Long.valueOf(-7), Boolean.TRUE, Byte.valueOf((byte) -3), Short.valueOf((short) 300),
			Float.valueOf(1.5f), Double.valueOf(-2.25), new CsModelHandle(0x80100005), "text", null, new IPAddress(10, 1, 2, 3) };
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		for (Object v : values)
		{
			// No count is written, so the reader must read exactly as many values, in the same
			// order.
			AttributeUtils.packAttrValue(out, v);
		}
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		for (Object v : values)
		{
			// assertSame on the class checks that the exact type comes back: Byte and Short stay
			// as they are and are not widened.
			Object back = AttributeUtils.unPackAttrValue(in, true);
			assertEquals(v, back);
			if (v != null)
			{
				assertSame(v.getClass(), back.getClass());
			}
		}

		// packed server format: ID, type code, value
		CsObjectID oid = new CsObjectID("1.3.6.1.4294967295", 10);
		// The last arc, 4294967295, is the largest unsigned 32-bit value; the ID 0x1006e is
		// written and read back with the value.
		Attribute a = spectrumRoundTrip(0x1006e, oid, SpectrumType.OBJECT_ID);
		assertEquals(0x1006e, a.getAttrID());
		assertEquals(oid, a.getValue());
		// A COUNTER value written from Long -5 is read back as Integer -5.
		assertEquals(Integer.valueOf(-5), spectrumRoundTrip(1, Long.valueOf(-5), SpectrumType.COUNTER).getValue());
		assertEquals(Boolean.TRUE, spectrumRoundTrip(1, Boolean.TRUE, SpectrumType.BOOLEAN).getValue());
		assertEquals(Double.valueOf(0.5), spectrumRoundTrip(1, Double.valueOf(0.5), SpectrumType.REAL).getValue());
		assertEquals("octets", spectrumRoundTrip(1, "octets", SpectrumType.OCTET_STRING).getValue());
		assertEquals(new IPAddress(192, 168, 0, 9), spectrumRoundTrip(1, new IPAddress(192, 168, 0, 9), SpectrumType.IP_ADDR).getValue());
		// 1L << 40 (1099511627776) needs more than 32 bits and comes back as a Long.
		assertEquals(Long.valueOf(1L << 40), spectrumRoundTrip(1, Long.valueOf(1L << 40), SpectrumType.ULONG64).getValue());
		InternetAddress v6 = new InternetAddress("fe80::1");
		assertEquals(v6, spectrumRoundTrip(1, v6, SpectrumType.INTERNET_ADDRESS).getValue());
		// a negative ID is not written; read it back without an ID
		Attribute noID = AttributeUtils.unpackSpectrumAttr(packed(o -> AttributeUtils.packSpectrumAttr(o, new Attribute(-1, 42), SpectrumType.INTEGER)), false);
		assertEquals(Integer.valueOf(42), noID.getValue());
	}

	@Test
	public void j13_attributeColumnAndColumnMapSerialize() throws Exception
	{
		// The catalog knows 0x1006e only; 0x12345 is deliberately left unregistered.
		CatalogAttributeConfig catalog = Example.catalog(Example.wire(tmp.getRoot().getPath()));
		catalog.addAttribute(0x1006e, "Model_Name", "Text String", String.class);
		AttributeColumnMap map = new AttributeColumnMap(Arrays.asList(0x1006e, 0x12345), catalog);
		// An explicit column index of 7, beyond the 0 and 1 already used, shows that indexes need
		// not be contiguous.
		map.add(new AttributeColumn(0x10000, Integer.class, 7));

		// The copy equals the original even though its attribute config comes back null, so
		// equality does not depend on the config.
		AttributeColumnMap back = (AttributeColumnMap) serialRoundTrip(map);
		assertEquals(map, back);
		assertNull(back.getAttrConfig());
		assertEquals(1, back.getColumnIndex(0x12345));
		assertEquals(7, back.getColumnIndex(0x10000));
		// classes were resolved through the catalog before writing; unknown ones travel as Object
		assertSame(String.class, back.getColumnClassByAttrID(0x1006e));
		assertSame(Object.class, back.getColumnClassByAttrID(0x12345));
		assertSame(Integer.class, back.getColumnClassByIndex(7));

		Attribute attr = (Attribute) serialRoundTrip(new Attribute(0x1006e, new IPAddress(10, 0, 0, 1)));
		assertEquals(0x1006e, attr.getAttrID());
		assertEquals(new IPAddress(10, 0, 0, 1), attr.getValue());
		// A column built from an ID alone defaults to Object as its class and -1 as its index.
		AttributeColumn col = (AttributeColumn) serialRoundTrip(new AttributeColumn(0x12345));
		assertEquals(0x12345, col.getAttrID());
		assertSame(Object.class, col.getValueTypeClass());
		assertEquals(-1, col.getColumnIndex());
	}

	@Test
	public void j13_handPackedServerKindsAndBadInput() throws Exception
	{
		// text string with a length, machine string NUL-terminated
		Attribute text = AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(16); o.writeInt(2); chars(o, "hi"); }));
		// The packet is ID 5, type code 16, length 2, then the two bytes of "hi".
		assertEquals(5, text.getAttrID());
		assertEquals("hi", text.getValue());
		// Type code 17 has no length and is read up to the 0 byte.
		assertEquals("xy", AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(17); chars(o, "xy"); o.writeByte(0); })).getValue());
		// a short hidden IP address is padded on the right to IPv4
		assertEquals(new IPAddress(10, 1, 0, 0),
			AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(19); o.writeInt(2); o.writeByte(10); o.writeByte(1); })).getValue());
		// an unknown type code gives no attribute
		assertNull(AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(2); })));
		try
		{
			// Type code 18 with length -4 is rejected with an IOException whose message names the
			// bad length.
			AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(18); o.writeInt(-4); }));
			fail("negative length");
		}
		catch (IOException expected)
		{
			assertTrue(expected.getMessage().contains("invalid length -4"));
		}
		try
		{
			// The stated length is 10 but only 3 bytes follow, so reading runs off the end with
			// EOFException.
			AttributeUtils.unpackSpectrumAttr(packed(o -> { o.writeInt(5); o.writeInt(16); o.writeInt(10); chars(o, "abc"); }));
			fail("truncated");
		}
		catch (EOFException expected)
		{
		}
		// object streams: an unknown tag is rejected
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		// A lone tag byte 3 stands in the place where unPackAttrValue expects a value's type tag.
		out.writeByte(3);
		out.close();
		try
		{
			AttributeUtils.unPackAttrValue(new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())), false);
			fail("tag 3");
		}
		catch (IOException expected)
		{
			// The message names the rejected tag value.
			assertTrue(expected.getMessage().contains("invalid value type 3"));
		}
	}
}
