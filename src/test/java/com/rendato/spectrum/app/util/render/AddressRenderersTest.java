/*
 * Checks the renderers that turn network addresses, object identifiers and octet strings into
 * text, with a MappedValueRenderContext as the attribute source. Most renderers take the value
 * directly, while InetAddressRenderer can read both the address type and the address octets from
 * context attributes named by hex IDs. The first test covers expected output. The second covers
 * malformed input: short OIDs, truncated range lists, non-numeric terms, absent references and a
 * wrongly typed type attribute. Each gives null, empty text, a fallback or a RenderException.
 */
package com.rendato.spectrum.app.util.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.util.net.IPAddress;
import com.rendato.util.net.InternetAddress;
import com.rendato.util.net.OctetString;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * J26: addresses, OIDs and octet strings rendered as text.
 */
public class AddressRenderersTest
{
	/**
	 * Attribute IDs for the address type and the address octets; the renderers are configured with
	 * the same numbers as the strings "0x40" and "0x41".
	 */
	private static final int TYPE_ATTR = 0x40;
	private static final int ADDR_ATTR = 0x41;

	private static CsObjectID oid(String s)
	{
		return new CsObjectID(s, 10);
	}

	/**
	 * Keeps only the low eight bits of each int, so values above 127 such as 192 or 0xfe can be
	 * written unsigned.
	 */
	private static byte[] bytes(int... values)
	{
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
		{
			b[i] = (byte) values[i];
		}
		return b;
	}

	/** fe80::1 */
	private static final int[] FE80_1 = { 0xfe, 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };

	/** Renders an InetAddressType/InetAddress attribute pair held in the context. */
	private static Object inet(int type, byte[] address) throws Exception
	{
		// The type is stored as an Integer; the fault test shows that a String type renders empty.
		MappedValueRenderContext rc = new MappedValueRenderContext();
		rc.setAttrValue(type, TYPE_ATTR);
		rc.setAttrValue(new OctetString(address), ADDR_ATTR);
		InetAddressRenderer r = new InetAddressRenderer();
		r.setTypeAttrID("0x40");
		r.setAddressAttrID("0x41");
		return r.render(null, rc);
	}

	/**
	 * Appends b after a; FE80_1 plus 3,0,0,0 gives the 20 octets of a zoned IPv6 address.
	 */
	private static byte[] concat(int[] a, int... b)
	{
		int[] all = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return bytes(all);
	}

	@Test
	public void j26_addressesOidsAndOctetStringsAsText() throws Exception
	{
		RenderContext rc = new MappedValueRenderContext();

		assertEquals("10.0.0.1", inet(1, bytes(10, 0, 0, 1)));
		assertEquals("fe80::1", inet(2, bytes(FE80_1)));
		// zone index: the last four octets, in the packed (least significant first) order
		assertEquals("192.168.1.1%5", inet(3, bytes(192, 168, 1, 1, 5, 0, 0, 0)));
		// For an IPv6 address with a zone, the final group is printed as 0001, unlike the plain
		// fe80::1 above.
		assertEquals("fe80::0001%3", inet(4, concat(FE80_1, 3, 0, 0, 0)));
		// a fixed type 5 prints every group in full
		InetAddressRenderer fixed = new InetAddressRenderer();
		// With a fixed type no type attribute is needed, and only the address attribute is read.
		fixed.setType("5");
		fixed.setAddressAttrID("0x41");
		MappedValueRenderContext five = new MappedValueRenderContext();
		five.setAttrValue(new OctetString(concat(new int[] { 0x20, 0x01, 0x0d, 0xb8 }, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9)),
			ADDR_ATTR);
		assertEquals("2001:0db8:0000:0000:0000:0000:0000:0009", fixed.render(null, five));
		InetAddressRenderer typed = new InetAddressRenderer();
		// A fixed type 1 with no address attribute renders the passed OID, taking its four terms
		// as the octets.
		typed.setType("1");
		assertEquals("10.1.2.3", typed.render(oid("10.1.2.3"), rc));

		TypePrependedInetAddressRenderer prepended = new TypePrependedInetAddressRenderer();
		assertEquals("10.0.0.7", prepended.render(oid("1.10.0.0.7"), rc));
		assertEquals("fe80::1", prepended.render(oid("2.254.128.0.0.0.0.0.0.0.0.0.0.0.0.0.1"), rc));

		RFC4293AddressRenderer rfc = new RFC4293AddressRenderer();
		// For IPv4 the type is followed by a length term: type 1, length 4, then 10.0.0.1.
		assertEquals("10.0.0.1", rfc.render(oid("1.4.10.0.0.1"), rc));
		assertEquals("fe80::1", rfc.render(oid("2.254.128.0.0.0.0.0.0.0.0.0.0.0.0.0.1"), rc));

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		CsPackedOutputStream out = new CsPackedOutputStream(buf);
		// A range list is a packed count followed by a start and an end address for each range. It
		// renders as 'start - end' lines joined by newlines.
		out.writeInt(2);
		out.write(new InternetAddress("10.0.0.1").pack());
		out.write(new InternetAddress("10.0.0.9").pack());
		out.write(new InternetAddress("192.168.0.1").pack());
		out.write(new InternetAddress("192.168.0.20").pack());
		assertEquals("10.0.0.1 - 10.0.0.9\n192.168.0.1 - 192.168.0.20",
			new IPRangeListRenderer().render(new OctetString(buf.toByteArray()), rc));

		assertEquals("192.168.1.200", new ObjectIdToIPRenderer().render(oid("192.168.1.200"), rc));
		// Each term is converted to lowercase hex without padding, so 255 becomes ff while 1, 3
		// and 6 are unchanged.
		assertEquals("1.3.6.1.ff", new ObjectIdToHexRenderer().render(oid("1.3.6.1.255"), rc));

		ObjectIDRenderer term = new ObjectIDRenderer();
		// Terms count from 1: term 3 of 1.3.6.1.4 is 6, and start 2 to end 4 gives 3.6.1, with
		// both ends included.
		term.setTerm("3");
		assertEquals(oid("6"), term.render(oid("1.3.6.1.4"), rc));
		ObjectIDRenderer range = new ObjectIDRenderer();
		range.setStartTerm("2");
		range.setEndTerm("4");
		assertEquals(oid("3.6.1"), range.render(oid("1.3.6.1.4"), rc));
		ObjectIDRenderer tail = new ObjectIDRenderer();
		// Without an end the range runs to the last term, so starting at term 4 of the five-term
		// 1.3.6.1.4 gives 1.4.
		tail.setStartTerm("4");
		assertEquals(oid("1.4"), tail.render(oid("1.3.6.1.4"), rc));
		assertEquals(oid("4.5.6"), tail.render(oid("1.3.6.4.5.6"), rc)); // the default end holds for one value only

		assertEquals(new IPAddress("10.1.2.3"), new InternetAddressOIDRenderer().render(oid("4.10.1.2.3.99"), rc));
		assertEquals(42, new ObjectIDTermToIntRenderer().render(oid("42"), rc));
		// 2^32 fits a long, though the int renderer turns the same text into 0 in the fault test.
		assertEquals(4294967296L, new ObjectIDTermToLongRenderer().render("4294967296", rc));

		CsOIDValueList values = new CsOIDValueList(String.class);
		values.add(oid("1.1"), "a");
		values.add(oid("1.2"), "b");
		values.add(oid("1.3"), "c");
		// Values are joined with ', ' in list order.
		assertEquals("a, b, c", new ObjectIDValueListRenderer().render(values, rc));
		ObjectIDValueListRenderer byRef = new ObjectIDValueListRenderer();
		byRef.setRefID("0x50");
		rc.setAttrValue(oid("1.2"), 0x50);
		// With a reference ID, the entry whose OID equals the referenced attribute's value, 1.2,
		// is picked, and that ID is reported as referenced.
		assertEquals("b", byRef.render(values, rc));
		assertEquals(Arrays.asList(0x50), byRef.getRefAttrList());

		OctetStringRenderer octets = new OctetStringRenderer();
		// The default is decimal octets joined by dots, and a byte[] works as well as an
		// OctetString.
		assertEquals("10.255.1", octets.render(bytes(10, 255, 1), rc));
		octets.setRadix("16");
		// Radix 16 with a minimum term length of 2 gives zero-padded uppercase pairs such as 0A,
		// and an OID's terms are treated as octets too.
		octets.setMinTermLength("2");
		octets.setDeliminator(":");
		assertEquals("0A:FF:01", octets.render(new OctetString(bytes(10, 255, 1)), rc));
		assertEquals("01:03:06", octets.render(oid("1.3.6"), rc));
		// The Java literal is backslash-zero, which the renderer takes as no delimiter at all.
		octets.setDeliminator("\\0");
		assertEquals("0AFF01", octets.render(bytes(10, 255, 1), rc));

		// without single sign-on no name is looked up: the address passes through
		IPAddress ip = new IPAddress("127.0.0.1");
		assertSame(ip, new FullHostNameFromIPRenderer().render(ip, rc));
	}

	@Test
	public void j26_faults_malformedInputs() throws Exception
	{
		RenderContext rc = new MappedValueRenderContext();
		// a count without ranges, no ranges, a range cut short
		assertEquals("No IP ranges", new IPRangeListRenderer().render(new OctetString(bytes(0, 0, 0, 0)), rc));
		assertNull(new IPRangeListRenderer().render(new OctetString(new byte[0]), rc));
		// The bytes hold a count of 1 and a complete first address, then a second address that
		// stops after two bytes.
		byte[] cut = concat(new int[] { 1, 0, 0, 0 }, 4, 10, 0, 0, 1, 4, 10);
		assertThrows(RenderException.class, () -> new IPRangeListRenderer().render(new OctetString(cut), rc));
		// an IPv4 OID shorter than its stated length gives the OID text
		assertEquals("1.4.10.0", new RFC4293AddressRenderer().render(oid("1.4.10.0"), rc));
		assertNull(new RFC4293AddressRenderer().render("1.4.10.0.0.1", rc));
		assertNull(new InternetAddressOIDRenderer().render(oid("4.10.0"), rc));
		// non-numeric terms
		assertEquals("", new ObjectIdToIPRenderer().render("10.x.0.1", rc));
		assertEquals("1.a", new ObjectIdToHexRenderer().render("1.10.z", rc));
		// 2^32 overflows an int and renders 0 rather than failing, whereas the long renderer
		// returns null for non-numeric text.
		assertEquals(0, new ObjectIDTermToIntRenderer().render("4294967296", rc));
		assertNull(new ObjectIDTermToLongRenderer().render("x", rc));
		// too few terms for a type-prepended address
		assertNull(new TypePrependedInetAddressRenderer().render(oid("1.10"), rc));
		// an OID reference whose value is missing renders nothing
		ObjectIDValueListRenderer byRef = new ObjectIDValueListRenderer();
		// Attribute 51 was never set in this context, so no entry is chosen and the result is
		// null.
		byRef.setRefID("51");
		CsOIDValueList values = new CsOIDValueList(String.class);
		values.add(oid("1.1"), "a");
		assertNull(byRef.render(values, rc));
		// a type value that is not a number renders empty
		MappedValueRenderContext badType = new MappedValueRenderContext();
		// The type is the String "1" rather than an Integer, so the result is empty text even
		// though the address is valid IPv4.
		badType.setAttrValue("1", TYPE_ATTR);
		badType.setAttrValue(new OctetString(bytes(10, 0, 0, 1)), ADDR_ATTR);
		InetAddressRenderer r = new InetAddressRenderer();
		r.setTypeAttrID("0x40");
		r.setAddressAttrID("0x41");
		assertEquals("", r.render(null, badType));
	}
}
