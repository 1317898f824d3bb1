/*
 * Hand-packs bytes with CsPackedOutputStream through the Packer lambdas and the bytes helper,
 * reads them back with the server structure classes via the in helper, and checks the decoded
 * fields and, where a pack method exists, that repacking gives identical bytes. The structures
 * covered are model handles, ID-to-domain maps, impact scopes, IP address lists, packable object
 * lists with an auxiliary stream, event messages and attribute values. The last two tests check
 * the string forms of model handles and name IDs, and that each malformed context name raises a
 * ContextException carrying the bad name.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.util.attribute.SpectrumType;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.spectrum.global.CsPackedInputStream;
import com.rendato.spectrum.global.CsPackedOutputStream;
import com.rendato.spectrum.global.CsUniqueID;
import com.rendato.util.net.IPAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/**
 * J17 (packed server structures) and J18 (model-handle and name-ID strings).
 */
public class PackedStructuresTest
{
	/** Packs with a CsPackedOutputStream, as the server would. */
	private interface Packer
	{
		/**
		 * A functional interface, so the lambdas below can throw IOException while they write.
		 */
		void pack(CsPackedOutputStream out) throws IOException;
	}

	private static byte[] bytes(Packer p) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Each call packs into a fresh stream, so the returned array holds only what the packer
		// wrote.
		p.pack(new CsPackedOutputStream(bos));
		return bos.toByteArray();
	}

	private static CsPackedInputStream in(byte[] b)
	{
		return new CsPackedInputStream(new ByteArrayInputStream(b));
	}

	private static CsUniqueID uid(long id) throws IOException
	{
		// A unique ID is read from one packed long, so uid(7) equals the ID that the map and event
		// bytes write as the long 7.
		return new CsUniqueID(in(bytes(o -> o.writeLong(id))));
	}

	/** Writes one byte per char and a NUL terminator. */
	private static void cstring(CsPackedOutputStream out, String s) throws IOException
	{
		for (char c : s.toCharArray())
		{
			out.writeByte(c);
		}
		// An empty string writes only this terminator, which is how the event bytes carry an empty
		// type name.
		out.writeByte(0);
	}

	/** A packable node reading one int from the main stream and, if given, one from the aux stream. */
	public static class Node extends AbstractCsPackableObject
	{
		int main;
		/**
		 * -1 is left in place when no aux stream is given, so a test can tell whether aux was
		 * read.
		 */
		int aux = -1;

		public Node()
		{
		}

		Node(int main)
		{
			this.main = main;
		}

		public void unpack(CsPackedInputStream byteStream, CsPackedInputStream byteStreamAux) throws IOException
		{
			main = byteStream.readInt();
			// With a null aux stream, aux keeps its -1.
			if (byteStreamAux != null)
			{
				aux = byteStreamAux.readInt();
			}
		}

		public void pack(CsPackedOutputStream byteStream) throws IOException
		{
			// Only main is written, so a repacked list matches the main stream and never includes
			// the aux ints.
			byteStream.writeInt(main);
		}
	}

	@Test
	public void j17_modelHandleIdToDomainMapAndImpactScopeUnpackAndRepack() throws Exception
	{
		// A handle whose domain has the high bit set survives pack and unpack: domain 0x80100000,
		// model ID 5.
		CsModelHandle mh = new CsModelHandle(in(bytes(o -> new CsModelHandle(0x80100005).pack(o))));
		assertEquals(0x80100000L, mh.getModelDomainID());
		assertEquals(5, mh.getModelID());

		// After a leading int 1, the int 2 is the entry count; each entry is a model handle int
		// followed by a unique-ID long, and lookups map each ID to that handle's domain.
		byte[] map = bytes(o -> { o.writeInt(1); o.writeInt(2);
			o.writeInt(0x00500123); o.writeLong(7);
			o.writeInt(0x80600001); o.writeLong(9); });
		IdToDomainMap idMap = new IdToDomainMap(map);
		assertEquals(2, idMap.get_map_count());
		assertEquals(0x00500000L, idMap.getDomainID(uid(7)));
		assertEquals(0x80600000L, idMap.getDomainID(uid(9)));
		// An ID with no entry maps to CS_NULL_DOMAIN_ID.
		assertEquals(IdToDomainMap.CS_NULL_DOMAIN_ID, idMap.getDomainID(uid(8)));
		// Repacking reproduces the input exactly.
		assertArrayEquals(map, idMap.cvt_to_buff());

		// After the short version 1 and the count 2, each entry gives a type, a severity, a model
		// count and the handles: type 1 with severity 10 and two models, then type 2 with severity
		// 5 and one model, for a total of 15.
		byte[] scope = bytes(o -> { o.writeShort(1); o.writeInt(2);
			o.writeInt(1); o.writeInt(10); o.writeInt(2); o.writeInt(0x500001); o.writeInt(0x500002);
			o.writeInt(2); o.writeInt(5); o.writeInt(1); o.writeInt(0x600001); });
		ImpactScope is = new ImpactScope(scope);
		assertEquals(2, is.get_impact_count());
		assertEquals(10, is.get_severity_by_type(1));
		assertEquals(15, is.get_total_impact_severity());
		assertEquals(2, is.get_models_by_type(1).get_count());
		// The first impact type is returned through the BooleanHolder out parameter call as 1.
		assertEquals(1L, is.get_impact_types().get_first(new org.omg.CORBA.BooleanHolder()));
		assertArrayEquals(scope, is.cvt_to_buff());
	}

	@Test
	public void j17_addressListsUnpackAndPackInBothForms() throws Exception
	{
		byte[] packed = bytes(o -> { o.writeInt(2); o.writeInt(0x0A000001); o.writeInt(0xC0A80101); });
		CsIPAddrList ips = new CsIPAddrList(packed);
		assertEquals(Arrays.asList(new IPAddress(10, 0, 0, 1), new IPAddress(192, 168, 1, 1)), ips);
		assertArrayEquals(packed, bytes(ips::pack));

		CsPrefAddrList pref = new CsPrefAddrList();
		pref.addAll(ips);
		// The no-argument pack returns the same bytes as packing to a stream.
		byte[] direct = pref.pack();
		assertArrayEquals(bytes(pref::pack), direct);
		// That form puts the byte 0x9d, the byte 1 and the int 0x23 before the count and the
		// addresses.
		assertArrayEquals(bytes(o -> { o.writeByte(0x9d); o.writeByte(1); o.writeInt(0x23); o.writeInt(2); o.writeInt(0x0A000001); o.writeInt(0xC0A80101); }),
			direct);
		// Both the byte-array constructor and the stream constructor read the prefixed form back
		// to the same addresses.
		assertEquals(ips, new CsPrefAddrList(direct));
		assertEquals(ips, new CsPrefAddrList(in(direct)));
	}

	@Test
	public void j17_packableObjectListRoundTripsAndSharesTheAuxStream() throws Exception
	{
		CsPackableObjectList<Node> list = new CsPackableObjectList<Node>(Node.class);
		list.add(new Node(7));
		list.add(new Node(-9));
		// The main stream holds the list as packed; the aux stream holds one int per node, in node
		// order.
		byte[] main = bytes(list::pack);
		byte[] aux = bytes(o -> { o.writeInt(100); o.writeInt(200); });

		// Aux is read in step with main, so node i gets the i-th aux int: 100 and 200.
		CsPackableObjectList<Node> back = new CsPackableObjectList<Node>(Node.class, main, aux);
		assertEquals(2, back.size());
		assertEquals(7, back.get(0).main);
		assertEquals(-9, back.get(1).main);
		assertEquals(100, back.get(0).aux);
		assertEquals(200, back.get(1).aux);
		// Repacking leaves out aux, so the bytes equal the original main stream.
		assertArrayEquals(main, bytes(back::pack));
		// Without an aux stream, every node keeps aux at -1.
		assertEquals(-1, new CsPackableObjectList<Node>(Node.class, in(main)).get(1).aux);
	}

	@Test
	public void j17_eventMessageDecodedFromHandPackedBytes() throws Exception
	{
		// The bytes are a leading 0, the model handle, unique ID 77, three NUL-terminated strings
		// (model, type and user name), the event type, an int 0, a variable count of 2, then each
		// variable as attribute ID, an int tag and its value; the second value is an int 8
		// followed by arcs 1 and 3, which read back as OID 1.3.
		byte[] event = bytes(o -> { o.writeInt(0); o.writeInt(0x00500123); o.writeLong(77);
			cstring(o, "router1"); cstring(o, ""); cstring(o, "admin");
			o.writeInt(0x10302); o.writeInt(0); o.writeInt(2);
			o.writeInt(0x12345); o.writeInt(3); o.writeInt(42);
			o.writeInt(0x10); o.writeInt(18); o.writeInt(8); o.writeInt(1); o.writeInt(3); });
		CsEventMessage msg = new CsEventMessage(in(event));
		assertEquals(uid(77), msg.getUniqueID());
		assertEquals("router1", msg.getModelName());
		assertEquals("", msg.getMTypeName());
		assertEquals("admin", msg.userName());
		assertEquals(0x10302, msg.getEventType());
		assertEquals(2, msg.getVarData().size());
		assertEquals(Integer.valueOf(42), msg.getAttrValByID(0x12345));
		assertEquals(new CsObjectID("1.3", 10), msg.getAttrValByID(0x10));
		// An attribute ID not among the variables returns null.
		assertNull(msg.getAttrValByID(0x99));
	}

	@Test
	public void j17_attrValUnpacksEveryFieldAndRoundTripsItsValue() throws Exception
	{
		// flags, then ids, error, value (no ID), OID, read mode, expected type, in the widths unpack reads
		byte[] allBytes = bytes(o -> { o.writeChar(63);
			o.writeChar(2); o.writeInt(0x1006e); o.writeInt(0x10000);
			o.writeInt(5);
			o.writeInt(3); o.writeInt(42);
			o.writeInt(8); o.writeInt(1); o.writeInt(3);
			o.writeChar(1);
			o.writeInt(3); });
		CsPackedInputStream all = in(allBytes);
		assertEquals(Integer.valueOf(42), new CsAttrVal(all).getValue());
		// available() of 0 shows that unpack consumed every field and nothing more.
		assertEquals(0, all.available());
		// an unpacked value packs back in the same widths
		assertArrayEquals(allBytes, bytes(o -> new CsAttrVal(in(allBytes)).pack(o, SpectrumType.INTEGER)));
		// With true, the constructor reads the shorter form: a char, the attribute ID, an int,
		// then the NUL-terminated string, and again consumes all of it.
		CsPackedInputStream withID = in(bytes(o -> { o.writeChar(2); o.writeInt(0x1006e); o.writeInt(17); cstring(o, "abc"); }));
		assertEquals("abc", new CsAttrVal(withID, true).getValue());
		assertEquals(0, withID.available());

		CsAttrVal v = new CsAttrVal();
		CsObjectID oid = new CsObjectID("1.3.6.1.2", 10);
		v.setValue(oid);
		// Packing with an expected type and unpacking again returns an equal OID value.
		assertEquals(oid, new CsAttrVal(in(bytes(o -> v.pack(o, SpectrumType.OBJECT_ID)))).getValue());
		v.setValue(Integer.valueOf(-2));
		// A negative integer round-trips the same way.
		assertEquals(Integer.valueOf(-2), new CsAttrVal(in(bytes(o -> v.pack(o, SpectrumType.INTEGER)))).getValue());
	}

	@Test
	public void j17_filtersVersionsAndBadCounts() throws Exception
	{
		// version 2 carries an extra list per entry; the filter keeps only type 2
		byte[] v2 = bytes(o -> { o.writeShort(2); o.writeInt(2);
			o.writeInt(1); o.writeInt(10); o.writeInt(1); o.writeInt(0x500001); o.writeInt(1); o.writeInt(99);
			o.writeInt(2); o.writeInt(5); o.writeInt(1); o.writeInt(0x600001); o.writeInt(0); });
		// The filter array keeps only type 2, so one entry remains and the missing type 1 reports
		// severity -1.
		ImpactScope only2 = new ImpactScope(v2, new long[] { 2 });
		assertEquals(1, only2.get_impact_count());
		assertEquals(2, only2.get_impact_type_by_index(0));
		assertEquals(-1, only2.get_severity_by_type(1));
		// A null filter keeps both entries.
		assertEquals(2, ImpactScope.fromByteArray(v2, null).get_impact_count());
		// A scope with zero entries makes fromByteArray return null rather than an empty scope.
		assertNull(ImpactScope.fromByteArray(bytes(o -> { o.writeShort(1); o.writeInt(0); }), null));
		// the last model removed drops the whole entry
		only2.add_model(2, 0x2, 0x600000, 3);
		// Adding model 2 in domain 0x600000 with severity 3 raises type 2 from 5 to 8.
		assertEquals(8, only2.get_severity_by_type(2));
		only2.rem_model(2, 0x2, 0x600000, 3);
		// Removing that model takes away its severity 3 again, back to 5.
		assertEquals(5, only2.get_severity_by_type(2));
		// Removing model 1, the last one, brings the severity to 0 and drops the whole entry, so
		// the count becomes 0.
		only2.rem_model(2, 0x1, 0x600000, 5);
		assertEquals(0, only2.get_impact_count());

		// Null bytes give an empty map rather than an exception.
		assertEquals(0, new IdToDomainMap((byte[]) null).get_map_count());
		try
		{
			// The count 0x80000000 is above Integer.MAX_VALUE, so construction must fail with an
			// IOException.
			new IdToDomainMap(bytes(o -> { o.writeInt(1); o.writeInt(0x80000000); }));
			fail("count above Integer.MAX_VALUE");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void j18_modelHandleAndNameIDStrings() throws Exception
	{
		CsModelHandle mh = CsModelHandle.fromValue(0x00500123);
		// toString is the hex handle; the URL form puts the model ID first and the domain second,
		// both in hex, joined by @.
		assertEquals("0x500123", mh.toString());
		assertEquals("0x123@0x500000", mh.toURLString());
		assertEquals(mh, CsModelHandle.fromURLString("0x123@0x500000"));
		// A domain with the high bit set parses to the positive long 0x80100000.
		CsModelHandle high = CsModelHandle.fromURLString("0x5@0x80100000");
		assertEquals(0x80100000L, high.getModelDomainID());
		assertEquals(0x80100005L, high.getModelHandleL());
		assertEquals("pfx@0x500123", CsModelHandle.toContextName("pfx", mh));
		assertEquals(mh, CsModelHandle.fromContextName("pfx@0x500123"));
		// Text after a further @ is ignored, so the handle is still recovered.
		assertEquals(high, CsModelHandle.fromContextName(CsModelHandle.toContextName("pfx", high) + "@more"));

		String name = NameIDUtil.toContextName("view", "12@7");
		assertEquals("view@ID:12@7", name);
		assertEquals("12@7", NameIDUtil.getNameIDFromContextName(name));
		// Empty pieces between consecutive @ signs are skipped, so "x@ID:12@@7" yields only "12"
		// and "7".
		assertEquals(Arrays.asList("12", "7"), NameIDUtil.getParameterList("x@ID:12@@7"));
		// An empty ID after "@ID:" gives null, and a name without "@ID:" gives a null parameter
		// list.
		assertNull(NameIDUtil.getNameIDFromContextName("view@ID:"));
		assertNull(NameIDUtil.getParameterList("view"));
	}

	@Test
	public void j18_malformedContextNamesThrowContextException()
	{
		// The four names cover a missing @, an empty handle, a zero handle and text that is not
		// hex; each must throw a ContextException whose ID is the input name.
		for (String bad : new String[] { "pfx", "pfx@", "pfx@0x0", "pfx@zz" })
		{
			try
			{
				CsModelHandle.fromContextName(bad);
				fail(bad);
			}
			catch (ContextException expected)
			{
				assertEquals(bad, expected.getId());
				// Only "pfx@zz" wraps a NumberFormatException; the other three are rejected
				// without one.
				assertEquals(bad.equals("pfx@zz"), expected.getNestedException() instanceof NumberFormatException);
			}
		}
	}
}
