/*
 * Checks how attribute IDs are parsed, formatted and labelled through a registered resource
 * bundle, and how the catalog reports attribute, enum, model-type, relation and
 * model-type-attribute metadata. The wire method builds one catalog before any test runs, and
 * every test method shares it and only reads from it. The two ids helpers turn property arrays and
 * ID lists into sets, so lookups that return several model types can be compared without regard to
 * order. The last test serializes one attribute's properties and checks which fields come back.
 */
package com.rendato.spectrum.app.util.attribute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.util.resource.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.ListResourceBundle;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Attribute IDs and labels (J11), model-type and attribute metadata through the host's catalog (J14).
 */
public class AttributeMetadataTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Model-type IDs that wire arranges into a hierarchy: ROUTER, SWITCH and FANOUT derive from
	 * DEVICE, CISCO_ROUTER derives from ROUTER, and PORT has no parent. REL and ANY_REL are
	 * relation IDs.
	 */
	private static final int DEVICE = 0x1004b;
	private static final int ROUTER = 0x21000;
	private static final int CISCO_ROUTER = 0x21002;
	private static final int SWITCH = 0x21001;
	private static final int FANOUT = 0x100ae;
	private static final int PORT = 0x22000;
	private static final int REL = 0x10f00;
	private static final int ANY_REL = 0x10f01;

	private static CatalogAttributeConfig cat;
	/**
	 * Kept so the tests can assertSame them against what the catalog returns on lookup.
	 */
	private static MtypeProperties router;
	private static MtypeProperties device;
	/**
	 * The same instance is registered for REL and later compared by identity with
	 * getRelProperties.
	 */
	private static RelProperties relProps = new RelProperties();
	/**
	 * Three distinct instances whose order after nesting into groups is checked by identity in the
	 * model-type test.
	 */
	private static MtypeAttrProperties a1 = new MtypeAttrProperties();
	private static MtypeAttrProperties a2 = new MtypeAttrProperties();
	private static MtypeAttrProperties a3 = new MtypeAttrProperties();

	/** Attribute labels as the host application's bundle gives them. */
	public static class Labels extends ListResourceBundle
	{
		/**
		 * Keys are "attr.", the hex form of the ID as Attribute.toString writes it, then ".label"
		 * or ".desc". MODEL_NAME (0x1006e) has both keys, and CONDITION (0x1000a) has only a
		 * description that is already HTML.
		 */
		protected Object[][] getContents()
		{
			return new Object[][] {
				{"attr.0x1006e.label", "Model Name"},
				{"attr.0x1006e.desc", "The name of the model"},
				{"attr.0x1000a.desc", "<html>Worst <b>alarm</b></html>"}};
		}
	}

	@BeforeClass
	public static void wire() throws Exception
	{
		// Must be registered before any label lookup, otherwise Attribute.getName and getDesc in
		// the ID test have no text to return.
		ResourceManager.addResourceBundle(Labels.class.getName());
		cat = Example.catalog(Example.wire(tmp.getRoot().getPath()));
		// The readable and writable flags are set on the returned properties object, and the
		// metadata test reads them back through getAttrProperties.
		AttributeProperties p = cat.addAttribute(AttributeID.MODEL_NAME, "Model_Name", AttributeProperties.TEXT_STRING,
			String.class);
		p.readable = true;
		p.writable = true;
		cat.addAttribute(AttributeID.CONDITION, "Condition", AttributeProperties.ENUM, Integer.class);
		// Only values 0 and 3 get labels; the metadata test looks up 3 and expects "Critical".
		cat.addEnum(AttributeID.CONDITION, 0, "Normal");
		cat.addEnum(AttributeID.CONDITION, 3, "Critical");
		cat.addAttribute(AttributeID.MTYPE_HANDLE, "Modeltype_Handle", AttributeProperties.MODEL_TYPE, Integer.class);
		// The boolean is whatever getInstantiableMtypes later filters on: the test expects exactly
		// the four types added with true (ROUTER, CISCO_ROUTER, FANOUT, PORT).
		device = cat.addModelType(DEVICE, false);
		router = cat.addModelType(ROUTER, true, DEVICE);
		cat.addModelType(CISCO_ROUTER, true, ROUTER);
		cat.addModelType(SWITCH, false, DEVICE);
		cat.addModelType(FANOUT, true, DEVICE);
		cat.addModelType(PORT, true);
		// REL gets a single rule from ROUTER to PORT, while ANY_REL gets no rule at all; the tests
		// expect the second to relate any pair.
		cat.addRelation(REL, relProps);
		cat.addRelationRule(REL, ROUTER, PORT);
		cat.addRelation(ANY_REL, new RelProperties());
		// The outer group holds a2 and then the inner group holding a3; with a1 placed first,
		// ROUTER's flattened attribute list is expected to be a1, a2, a3.
		AttrGroupProperties inner = new AttrGroupProperties();
		inner.childAttrs = new MtypeAttr[] {a3};
		AttrGroupProperties outer = new AttrGroupProperties();
		outer.childAttrs = new MtypeAttr[] {a2, inner};
		cat.addMtypeAttrs(ROUTER, a1, outer);
	}

	/**
	 * Collects each mtypeID; duplicates collapse and order is lost, which is what the set
	 * comparisons in the tests rely on.
	 */
	private static Set<Integer> ids(MtypeProperties[] props)
	{
		Set<Integer> set = new HashSet<Integer>();
		for (MtypeProperties p : props)
		{
			set.add(p.mtypeID);
		}
		return set;
	}

	private static Set<Integer> ids(int... ids)
	{
		Set<Integer> set = new HashSet<Integer>();
		for (int id : ids)
		{
			set.add(id);
		}
		return set;
	}

	/**
	 * Covers three accepted ID spellings, hex formatting, and HTML-wrapped labels and descriptions
	 * drawn from the Labels bundle.
	 */
	@Test
	public void j11_attributeIdsParseFormatAndLabel() throws Exception
	{
		// Hex, an AttributeID constant name and plain decimal are all accepted; decimal 65537
		// equals 0x10001.
		assertEquals(0x1006e, Attribute.parseAttrID("0x1006e"));
		assertEquals(AttributeID.MODEL_NAME, Attribute.parseAttrID("AttributeID.MODEL_NAME"));
		assertEquals(0x10001, Attribute.parseAttrID("65537"));
		assertEquals("0x1006e", Attribute.toString(AttributeID.MODEL_NAME));
		// Formatting treats the ID as unsigned 32 bits, so -1 becomes 0xffffffff, and parsing that
		// text gives -1 again.
		assertEquals("0xffffffff", Attribute.toString(-1));
		assertEquals(-1, Attribute.parseAttrID(Attribute.toString(-1)));

		// The bundle label "Model Name" comes back wrapped in html tags, while the CONDITION
		// description, which already starts with html, is not wrapped a second time.
		assertEquals("<html>Model Name</html>", Attribute.getName(AttributeID.MODEL_NAME));
		assertEquals("<html>The name of the model</html>", Attribute.getDesc(AttributeID.MODEL_NAME));
		assertEquals("<html>Worst <b>alarm</b></html>", Attribute.getDesc(AttributeID.CONDITION));
		// Name and ID together put the hex ID in parentheses after the label; with no label, as
		// for CONDITION, only the hex ID is wrapped.
		assertEquals("<html>Model Name (0x1006e)</html>", Attribute.getNameAndID(AttributeID.MODEL_NAME));
		assertNull(Attribute.getName(AttributeID.CONDITION));
		assertNull(Attribute.getDesc(AttributeID.MODEL_CLASS));
		assertEquals("<html>0x1000a</html>", Attribute.getNameAndID(AttributeID.CONDITION));

		// Pins the exact text of the property-name constants, including WRITEABLE, whose text is
		// "Writable", and PRESERVE_LEGACY, whose text is "Preserve".
		assertEquals("Type", AttributeProperties.TYPE);
		assertEquals("Flags", AttributeProperties.FLAGS);
		assertEquals("Readable", AttributeProperties.READABLE);
		assertEquals("Writable", AttributeProperties.WRITEABLE);
		assertEquals("Preserve", AttributeProperties.PRESERVE_LEGACY);
		assertEquals("Shared", AttributeProperties.SHARED);
	}

	@Test
	public void j14_attributeMetadataAndColumnMap() throws Exception
	{
		assertEquals(String.class, cat.getAttributeClass(AttributeID.MODEL_NAME));
		assertEquals("Condition", cat.getAttributeName(AttributeID.CONDITION));
		// DOMAIN_ID was never added in wire, yet it has a name. 0x4820010 has no name, yet it
		// counts as a pseudo ID just as DOMAIN_ID does, while MODEL_NAME does not.
		assertEquals("DomainID", cat.getAttributeName(AttributeID.DOMAIN_ID));
		assertNull(cat.getAttributeName(0x4820010));
		assertTrue(AbstractAttributeConfig.isPseudoID(0x4820010));
		assertTrue(AbstractAttributeConfig.isPseudoID(AttributeID.DOMAIN_ID));
		assertFalse(AbstractAttributeConfig.isPseudoID(AttributeID.MODEL_NAME));
		assertEquals("Critical", cat.getEnumsByAttrID(AttributeID.CONDITION).get(3));
		AttributeProperties p = cat.getAttrProperties(AttributeID.MODEL_NAME);
		assertEquals(AttributeProperties.TEXT_STRING, p.typeName);
		assertTrue(p.readable && p.writable && !p.list);
		// CONDITION's value class is Integer, so the text "0x7" parses as hex to 7.
		assertEquals(Integer.valueOf(7), cat.parseAttrValue(AttributeID.CONDITION, "0x7"));

		// Columns are numbered in list order: MODEL_NAME 0, CONDITION 1, MTYPE_HANDLE 2, with
		// value classes taken from the catalog.
		AttributeColumnMap map = new AttributeColumnMap(Arrays.asList(AttributeID.MODEL_NAME, AttributeID.CONDITION,
			AttributeID.MTYPE_HANDLE), cat);
		assertEquals(1, map.getColumnIndex(AttributeID.CONDITION));
		assertEquals(AttributeID.MTYPE_HANDLE, map.get(2).getAttrID());
		assertEquals(String.class, map.getColumnClassByAttrID(AttributeID.MODEL_NAME));
		assertEquals(Integer.class, map.getColumnClassByIndex(1));
		assertEquals(-1, map.getColumnIndex(AttributeID.MODEL_CLASS));
		// The sorted copy numbers its columns again from 0 in its new order, so CONDITION is at
		// column 0 there while it is still at 1 in the original map.
		AttributeColumnMap sorted = map.getSortedMap();
		assertArrayEquals(new int[] {AttributeID.CONDITION, AttributeID.MODEL_NAME, AttributeID.MTYPE_HANDLE},
			sorted.getAttrIDs());
		assertEquals(0, sorted.getColumnIndex(AttributeID.CONDITION));
		// Removing a column does not compact the rest: MTYPE_HANDLE stays at index 2 although only
		// two columns remain.
		assertTrue(map.remove(AttributeID.CONDITION));
		assertEquals(-1, map.getColumnIndex(AttributeID.CONDITION));
		assertArrayEquals(new int[] {AttributeID.MODEL_NAME, AttributeID.MTYPE_HANDLE}, map.getAttrIDs());
		assertEquals(2, map.getColumnIndex(AttributeID.MTYPE_HANDLE));
	}

	@Test
	public void j14_modelTypesRelationsAndMtypeAttributes() throws Exception
	{
		// Without the flag, DEVICE and SWITCH, both added as not instantiable, are absent. With
		// true they appear, while CISCO_ROUTER, named in the exclusion array, is left out.
		assertEquals(ids(ROUTER, CISCO_ROUTER, FANOUT), ids(cat.getDerivedMtypes(DEVICE, null)));
		assertEquals(ids(DEVICE, ROUTER, SWITCH, FANOUT), ids(cat.getDerivedMtypes(DEVICE, new int[] {CISCO_ROUTER}, true)));
		// FANOUT also derives from DEVICE and is instantiable, but it is neither in the device
		// list nor a device type, whereas SWITCH counts as a device type though it is not
		// instantiable.
		assertEquals(ids(ROUTER, CISCO_ROUTER), ids(cat.getDeviceMtypes()));
		// The ancestor comes first and the candidate second; a type counts as derived from itself,
		// and reversing the arguments (CISCO_ROUTER, ROUTER) gives false.
		assertTrue(cat.isDerivedFrom(DEVICE, CISCO_ROUTER));
		assertTrue(cat.isDerivedFrom(PORT, PORT));
		assertFalse(cat.isDerivedFrom(ROUTER, SWITCH));
		assertFalse(cat.isDerivedFrom(CISCO_ROUTER, ROUTER));
		assertTrue(cat.isDeviceMtype(CISCO_ROUTER));
		assertTrue(cat.isDeviceMtype(SWITCH));
		assertFalse(cat.isDeviceMtype(FANOUT));
		assertFalse(cat.isDeviceMtype(PORT));
		assertEquals(ids(ROUTER, CISCO_ROUTER, FANOUT, PORT), ids(cat.getInstantiableMtypes()));
		assertSame(router, cat.getMtypeProperties(ROUTER));
		assertSame(device, cat.getMtypeProperties(DEVICE));

		// Relations are directional and the rule does not extend to subtypes, so CISCO_ROUTER to
		// PORT fails. ANY_REL, which has no rules, relates any pair, and an unregistered relation
		// ID relates none.
		assertTrue(cat.canBeRelated(REL, ROUTER, PORT));
		assertFalse(cat.canBeRelated(REL, PORT, ROUTER));
		assertFalse(cat.canBeRelated(REL, CISCO_ROUTER, PORT));
		assertTrue(cat.canBeRelated(ANY_REL, PORT, FANOUT));
		assertFalse(cat.canBeRelated(0x10f02, ROUTER, PORT));
		// Returns the right-hand types allowed for a left-hand type, and an empty array, not null,
		// when there are none.
		assertEquals(ids(PORT), ids(cat.getRelationMTypes(REL, ROUTER)));
		assertEquals(0, cat.getRelationMTypes(REL, PORT).length);
		assertSame(relProps, cat.getRelProperties(REL));

		// Nested groups flatten depth first into a1, a2, a3; an unknown model type yields an empty
		// array, not null.
		assertArrayEquals(new MtypeAttrProperties[] {a1, a2, a3}, cat.getMtypeAttrProperties(ROUTER, 0L));
		assertEquals(0, cat.getMtypeAttrProperties(0x999999, 0L).length);
	}

	/**
	 * Each of these texts must make parseAttrID throw: an unknown constant name, a bare word and
	 * quoted hex. Unknown model types give null or false instead of an exception.
	 */
	@Test
	public void badIdsAndUnknownTypesAreRejected() throws Exception
	{
		for (String bad : new String[] {"AttributeID.NO_SUCH_ID", "name", "\"0x10\""})
		{
			try
			{
				Attribute.parseAttrID(bad);
				fail("parsed " + bad);
			}
			catch (Exception expected)
			{
			}
		}
		assertNull(cat.getDerivedMtypes(0x999999, null));
		assertFalse(cat.isDerivedFrom(0x999999, ROUTER));
		assertNull(cat.getMtypeProperties(0x999999));
	}

	/**
	 * assertSame on typeName shows that the deserialized type name is the shared ENUM constant
	 * instance itself, not just an equal string.
	 */
	@Test
	public void attributePropertiesSerializeNameAndSharedTypeName() throws Exception
	{
		AttributeProperties p = cat.getAttrProperties(AttributeID.CONDITION);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(p);
		out.close();
		AttributeProperties back = (AttributeProperties) new ObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("Condition", back.name);
		assertEquals(AttributeID.CONDITION, back.attributeID);
		assertSame(AttributeProperties.ENUM, back.typeName);
		assertEquals(Integer.class, back.valueClass);
	}
}
