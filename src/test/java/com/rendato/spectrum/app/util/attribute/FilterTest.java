/*
 * Parses filter XML into a tree of filter nodes with AttributeFilterParser, writes the tree back
 * to XML through an AttributeFilterParserContext, and turns it into an ExpressionNode with
 * ExpressionNodeAttrFilterExtractor. That node is evaluated against a single row whose column
 * positions come from an AttributeColumnMap. wire builds a shared context and catalog, writes a
 * params file that config-param-set terms read, and fills the row as a CISCO_ROUTER named
 * Core-Router7 with condition 3 at 10.0.0.7. Most checks go through eval, which parses, extracts
 * with the shared context and evaluates on that row. The privilege test replaces the shared
 * context's security manager, and that replacement stays for the rest of the class.
 */
package com.rendato.spectrum.app.util.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.config.RenderSpecTest;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.ObjectList;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.net.IPAddress;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Filter XML to filter tree and back (J9), filter tree to expression evaluated on a row (J10).
 */
public class FilterTest
{
	/**
	 * Static, so wire can create the params file and wire the context once for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final int DEVICE = 0x1004b;
	private static final int ROUTER = 0x21000;
	private static final int CISCO_ROUTER = 0x21002;
	private static final int PORT = 0x22000;
	/**
	 * The only relation rule that wire adds for REL runs from PORT to CISCO_ROUTER.
	 */
	private static final int REL = 0x10f00;

	/**
	 * Shared by every test; the privilege test changes its security manager in place.
	 */
	private static DefaultApplicationContext ctx;
	/**
	 * Row values sit at the indexes that columns assigns; any column not set reads as absent.
	 */
	private static ObjectList row;
	private static AttributeColumnMap columns;

	@BeforeClass
	public static void wire() throws Exception
	{
		// The params file sets feature to "on" and blank to a single space; the config-param-set
		// tests expect feature to be set and blank not to be.
		File example = tmp.newFolder("example");
		Files.write(new File(example, "params.xml").toPath(),
			"<params><feature>on</feature><blank> </blank></params>".getBytes("UTF-8"));
		ctx = Example.wire(tmp.getRoot().getPath());
		CatalogAttributeConfig cat = Example.catalog(ctx);
		// CONTACT_STATUS is known to the catalog but gets no column, which the absent-attribute
		// test relies on.
		cat.addAttribute(AttributeID.MODEL_NAME, "Model_Name", AttributeProperties.TEXT_STRING, String.class);
		cat.addAttribute(AttributeID.MTYPE_HANDLE, "Modeltype_Handle", AttributeProperties.MODEL_TYPE, Integer.class);
		cat.addAttribute(AttributeID.CONDITION, "Condition", AttributeProperties.ENUM, Integer.class);
		cat.addAttribute(AttributeID.NETWORK_ADDRESS, "Network_Address", AttributeProperties.IP_ADDR, IPAddress.class);
		cat.addAttribute(AttributeID.CONTACT_STATUS, "Contact_Status", AttributeProperties.ENUM, Integer.class);
		cat.addModelType(DEVICE, false);
		cat.addModelType(ROUTER, true, DEVICE);
		cat.addModelType(CISCO_ROUTER, true, ROUTER);
		cat.addModelType(PORT, true);
		cat.addRelation(REL, new RelProperties());
		cat.addRelationRule(REL, PORT, CISCO_ROUTER);

		// Columns are numbered in list order, 0 to 3.
		columns = new AttributeColumnMap(Arrays.asList(AttributeID.MODEL_NAME, AttributeID.MTYPE_HANDLE,
			AttributeID.CONDITION, AttributeID.NETWORK_ADDRESS), cat);
		row = new ObjectList();
		// Each value is placed through getColumnIndex, so the row stays correct if the list order
		// changes.
		row.setAt(columns.getColumnIndex(AttributeID.MODEL_NAME), "Core-Router7");
		row.setAt(columns.getColumnIndex(AttributeID.MTYPE_HANDLE), Integer.valueOf(CISCO_ROUTER));
		row.setAt(columns.getColumnIndex(AttributeID.CONDITION), Integer.valueOf(3));
		row.setAt(columns.getColumnIndex(AttributeID.NETWORK_ADDRESS), new IPAddress("10.0.0.7"));
	}

	/** Parses xml, extracts its expression and evaluates it on the row. */
	private static Object eval(String xml) throws Exception
	{
		// Extraction uses the shared context for catalog, security and config lookups; the parser
		// itself gets no context.
		ExpressionNode node = new ExpressionNodeAttrFilterExtractor(new AttributeFilterParser(xml, null), ctx).extract();
		return node.evaluate(new AttributeFilterEvaluationContext(row, columns));
	}

	/** A comparison on an attribute given by ID. */
	private static String attr(String op, int attrID, String value)
	{
		// The ID is written as hex by Attribute.toString, and the value is inserted as is, so it
		// must already be valid XML text.
		return "<" + op + "><attribute id=\"" + Attribute.toString(attrID) + "\"><value>" + value
			+ "</value></attribute></" + op + ">";
	}

	private static void assertEval(boolean expected, String xml) throws Exception
	{
		// The XML doubles as the failure message, showing which term failed.
		assertEquals(xml, Boolean.valueOf(expected), eval(xml));
	}

	private static String xml(Element e)
	{
		// Default XMLOutputter output is a single line and writes an empty element as "<any-access
		// />" with a space, as the expected strings assume.
		return new XMLOutputter().outputString(e);
	}

	/**
	 * One filter with each term kind under a single and, 13 children in order: model type, model
	 * name, an or, IP list, attribute list, model list, IP range, has-attribute, expression,
	 * can-be-related, config parameter, privilege, and a nested saved search.
	 */
	private static final String ALL_KINDS = "<search-criteria display-name=\"Routers\"><filtered-models><and>"
		+ "<equals><model-type>0x21000</model-type></equals>"
		+ "<has-prefix-ignore-case><model-name>core</model-name></has-prefix-ignore-case>"
		+ "<or><equals><attribute id=\"0x1006e\"><prompt-value><preset-value-list fixed=\"yes\">"
		+ "<preset-value>a</preset-value><preset-value>b</preset-value></preset-value-list></prompt-value></attribute></equals>"
		+ "<greater-than><preset-comparator>less-than</preset-comparator>"
		+ "<attribute id=\"AttributeID.CONDITION\"><value>3</value></attribute></greater-than></or>"
		+ "<equals><ip-address-list>10.0.0.1, 10.0.0.2</ip-address-list></equals>"
		+ "<does-not-equal><attribute-list id=\"0x10001\">1,\"\",3</attribute-list></does-not-equal>"
		+ "<equals><model-list>0x100001,0x100002</model-list></equals>"
		+ "<ip-address-range><low-inclusive>10.0.0.0</low-inclusive><high-inclusive>10.0.0.255</high-inclusive></ip-address-range>"
		+ "<has-attribute>0x12d7f</has-attribute>"
		+ "<expression>attrInt(0x1000a) &gt; 2</expression>"
		+ "<can-be-related mtypeID=\"0x1004b\">0x10f00</can-be-related>"
		+ "<config-param-set><config-file-name>params</config-file-name><app-name>example</app-name>"
		+ "<param-name>feature</param-name></config-param-set>"
		+ "<has-privilege><name>view</name><scope>global</scope><any-access/></has-privilege>"
		+ "<search-criteria display-name=\"Saved\"><filtered-models><equals><model-name>x</model-name></equals>"
		+ "</filtered-models></search-criteria>"
		+ "</and></filtered-models></search-criteria>";

	@Test
	public void j9_filterXmlParsesToTreeAndWritesBack() throws Exception
	{
		AttributeFilterParser parser = new AttributeFilterParser(ALL_KINDS, null);
		AttributeFilterLogicalNode root = (AttributeFilterLogicalNode) parser.getRootNode();
		assertEquals("and", root.getLogicalOp());
		List<AttributeFilterNode> kids = root.getFilterNodeList();
		assertEquals(13, kids.size());
		// Model-type text 0x21000 becomes a comparison on MTYPE_HANDLE with the decimal string
		// 135168, which is the same number.
		assertEquals(new AttributeFilterAttrNode(AttributeID.MTYPE_HANDLE, "135168", "equals"), kids.get(0));
		assertEquals(new AttributeFilterAttrNode(AttributeID.MODEL_NAME, "core", "has-prefix-ignore-case"), kids.get(1));
		AttributeFilterLogicalNode or = (AttributeFilterLogicalNode) kids.get(2);
		// The fixed preset list becomes a nested or with one equals per preset value.
		assertEquals(new AttributeFilterLogicalNode("or", Arrays.<AttributeFilterNode>asList(
			new AttributeFilterAttrNode(AttributeID.MODEL_NAME, "a", "equals"),
			new AttributeFilterAttrNode(AttributeID.MODEL_NAME, "b", "equals"))), or.getFilterNodeList().get(0));
		// The preset comparator less-than replaces the outer greater-than, and the constant name
		// AttributeID.CONDITION is resolved to its ID.
		assertEquals(new AttributeFilterAttrNode(AttributeID.CONDITION, "3", "less-than"), or.getFilterNodeList().get(1));
		AttributeFilterListNode list = (AttributeFilterListNode) kids.get(4);
		// The quoted "" entry becomes an empty string, and the list keeps three entries.
		assertEquals(Arrays.asList("1", "", "3"), Arrays.asList(list.getValueList()));
		assertEquals("does-not-equal", list.getComparisonOp());
		// A clone keeps the comparison operator.
		assertEquals("does-not-equal", ((AttributeFilterListNode) list.clone()).getComparisonOp());
		assertEquals(new AttributeFilterRangeNode(AttributeID.NETWORK_ADDRESS, "10.0.0.0", "10.0.0.255"), kids.get(6));
		assertEquals(new CanBeRelatedNode(REL, DEVICE), kids.get(9));
		assertEquals(new ConfigParamSetNode("params", "example", "feature"), kids.get(10));
		assertEquals(new HasPrivilegeNode("view", "global", true, null), kids.get(11));
		// A namespaced element still parses, and a missing scope gives a null scope.
		assertEquals(new HasPrivilegeNode("view", null, true, null), new AttributeFilterParser(
			"<has-privilege xmlns=\"urn:x\"><name>view</name><any-access/></has-privilege>", null).getRootNode());
		assertEquals("Saved", ((ExistingSearchNode) kids.get(12)).getDisplayName());

		// The set also holds MODEL_OBJECT and SECURITY_STRING, which no term names by ID, so some
		// term kinds refer to attributes implicitly.
		assertEquals(new HashSet<Integer>(Arrays.asList(AttributeID.MTYPE_HANDLE, AttributeID.MODEL_NAME,
			AttributeID.CONDITION, AttributeID.NETWORK_ADDRESS, AttributeID.MODEL_OBJECT, AttributeID.SECURITY_STRING)),
			new HashSet(parser.getRefAttrList()));
		// IDs inside expression text are picked up as referenced attributes too.
		assertEquals(Arrays.asList(0x11fe0),
			new AttributeFilterParser("<expression>attrInt(0x11fe0) &gt; 5</expression>", null).getRefAttrList());

		// toString indents two spaces per level and writes a range as two bounds joined by "and".
		String text = parser.toString();
		assertTrue(text, text.startsWith("and\n  0x10001 equals 135168\n  0x1006e has-prefix-ignore-case core\n  or\n"));
		assertTrue(text, text.contains("    0x1000a less-than 3\n"));
		assertTrue(text, text.contains("  0x12d7f >= 10.0.0.0 and 0x12d7f <= 10.0.0.255\n"));
		assertTrue(text, text.contains("  0x1004b related by 0x10f00\n  Configuration parameter feature"));

		// Written with the parser context: decoded hex and known IDs go back to their own tags.
		AttributeFilterParserContext pc = new AttributeFilterParserContext();
		// Besides restoring tags, writing drops the space in the IP list, writes the fixed preset
		// list as a plain nested or, and writes the preset comparator as the outer tag.
		Element written = root.toXML(pc);
		String out = xml(written);
		assertTrue(out, out.startsWith("<and><equals><model-type>0x21000</model-type></equals>"
			+ "<has-prefix-ignore-case><model-name>core</model-name></has-prefix-ignore-case>"
			+ "<or><or><equals><model-name>a</model-name></equals><equals><model-name>b</model-name></equals></or>"
			+ "<less-than><attribute id=\"0x1000a\"><value>3</value></attribute></less-than></or>"
			+ "<equals><ip-address-list>10.0.0.1,10.0.0.2</ip-address-list></equals>"
			+ "<does-not-equal><attribute-list id=\"0x10001\">1,\"\",3</attribute-list></does-not-equal>"
			+ "<equals><model-list>0x100001,0x100002</model-list></equals>"
			+ "<ip-address-range><low-inclusive>10.0.0.0</low-inclusive><high-inclusive>10.0.0.255</high-inclusive></ip-address-range>"
			+ "<has-attribute>0x12d7f</has-attribute><expression>attrInt(0x1000a) &gt; 2</expression>"
			+ "<can-be-related mtypeID=\"0x1004b\">0x10f00</can-be-related>"
			+ "<config-param-set><config-file-name>params</config-file-name><app-name>example</app-name><param-name>feature</param-name></config-param-set>"
			+ "<has-privilege><name>view</name><scope>global</scope><any-access /></has-privilege>"
			+ "<search-criteria display-name=\"Saved\">"));

		// Read back from the element, the tree writes the same XML again.
		AttributeFilterParser again = new AttributeFilterParser(written, pc);
		List<AttributeFilterNode> kids2 = ((AttributeFilterLogicalNode) again.getRootNode()).getFilterNodeList();
		// Only the first 12 children are compared as nodes; the saved search at index 12 is
		// covered by the XML equality check that follows.
		assertEquals(kids.subList(0, 12), kids2.subList(0, 12));
		assertEquals(out, xml(again.getRootNode().toXML(pc)));
	}

	@Test
	public void j9_canBeRelatedKeepsMtypeIdThroughParserContext() throws Exception
	{
		// The same parser context is used for parsing and writing, and the mtypeID attribute
		// survives the round trip.
		AttributeFilterParserContext pc = new AttributeFilterParserContext();
		AttributeFilterParser first = new AttributeFilterParser(
			"<can-be-related mtypeID=\"0x1004b\">0x10f00</can-be-related>", pc);
		Element written = pc.toXMLElement(first.getRootNode());
		CanBeRelatedNode back = (CanBeRelatedNode) new AttributeFilterParser(written, pc).getRootNode();
		assertEquals(DEVICE, back.getMTypeID());
		assertEquals(REL, back.getRelationID());
	}

	@Test
	public void j10_stringComparisonsOnTheRow() throws Exception
	{
		// The row's name is "Core-Router7", so each case-sensitive operator fails on a lowercase
		// value while its ignore-case form matches.
		int name = AttributeID.MODEL_NAME;
		assertEval(true, attr("equals", name, "Core-Router7"));
		assertEval(false, "<equals><model-name>core-router7</model-name></equals>");
		assertEval(true, attr("equals-ignore-case", name, "core-router7"));
		assertEval(false, attr("does-not-equal-ignore-case", name, "CORE-ROUTER7"));
		assertEval(true, attr("has-prefix", name, "Core"));
		assertEval(false, attr("has-prefix", name, "core"));
		assertEval(true, "<has-prefix-ignore-case><model-name>core</model-name></has-prefix-ignore-case>");
		assertEval(true, attr("does-not-have-prefix", name, "Edge"));
		assertEval(false, attr("does-not-have-prefix-ignore-case", name, "CORE"));
		assertEval(true, attr("has-suffix", name, "7"));
		assertEval(true, attr("has-suffix-ignore-case", name, "ROUTER7"));
		assertEval(false, attr("does-not-have-suffix", name, "7"));
		assertEval(true, attr("has-substring", name, "-Rout"));
		assertEval(false, attr("has-substring", name, "-rout"));
		assertEval(true, attr("has-substring-ignore-case", name, "ROUT"));
		assertEval(false, attr("does-not-have-substring-ignore-case", name, "ROUT"));
		// With a list, has-pcre matches when any one pattern matches: ^Edge fails, but the second
		// pattern matches.
		assertEval(true, "<has-pcre><attribute-list id=\"0x1006e\">^Edge,^Core-R.*7$</attribute-list></has-pcre>");
		assertEval(true, attr("has-pcre", name, "^Core-R.*7$"));
	}

	@Test
	public void j10_numericRangesAndListsOnTheRow() throws Exception
	{
		int cond = AttributeID.CONDITION;
		// The row's condition is 3, so each operator's result follows from comparing 3 with the
		// given value.
		assertEval(true, attr("equals", cond, "3"));
		assertEval(false, attr("does-not-equal", cond, "3"));
		assertEval(true, attr("greater-than", cond, "2"));
		assertEval(false, attr("greater-than-or-equals", cond, "4"));
		assertEval(false, attr("less-than", cond, "3"));
		assertEval(true, attr("less-than-or-equals", cond, "3"));
		assertEval(true, "<ip-address-range><low-inclusive>10.0.0.0</low-inclusive>"
			+ "<high-inclusive>10.0.0.255</high-inclusive></ip-address-range>");
		assertEval(false, "<ip-address-range><low-inclusive>10.0.1.0</low-inclusive>"
			+ "<high-inclusive>10.0.1.255</high-inclusive></ip-address-range>");
		// Equals against a list matches any entry (3 is in 1, 3, 5); does-not-equal is true here
		// because 3 is in neither 1 nor 2.
		assertEval(true, "<equals><attribute-list id=\"0x1000a\">1,3,5</attribute-list></equals>");
		assertEval(true, "<does-not-equal><attribute-list id=\"0x1000a\">1,2</attribute-list></does-not-equal>");
		assertEval(true, "<equals><ip-address-list>10.0.0.8, 10.0.0.7</ip-address-list></equals>");
		assertEval(false, "<equals><ip-address-list>10.0.0.8</ip-address-list></equals>");
		// prompt preset values become alternatives; like terms are collapsed into one list
		assertEval(true, "<equals><attribute id=\"0x1000a\"><prompt-value><preset-value-list>"
			+ "<preset-value>5</preset-value><preset-value>3</preset-value></preset-value-list></prompt-value></attribute></equals>");
		assertEval(true, "<or>" + attr("equals", cond, "1") + attr("equals", cond, "3") + "</or>");
		// Both does-not-equal terms must hold, and the second fails because the condition is 3.
		assertEval(false, "<and>" + attr("does-not-equal", cond, "1") + attr("does-not-equal", cond, "3") + "</and>");
		assertEval(false, "<not>" + attr("greater-than", cond, "2") + "</not>");
		// A list node built directly with a single value 3 also matches the row.
		assertEquals(Boolean.TRUE, new HexAttributeListExpNode(cond, Integer.valueOf(3)).evaluate(new AttributeFilterEvaluationContext(row, columns)));
	}

	@Test
	public void j10_catalogPrivilegeParamAndExpressionTermsOnTheRow() throws Exception
	{
		int mt = AttributeID.MTYPE_HANDLE;
		// The row's type is CISCO_ROUTER (0x21002): an exact model-type match, derived from
		// DEVICE, and not from PORT.
		assertEval(true, "<equals><model-type>0x21002</model-type></equals>");
		assertEval(true, attr("is-derived-from", mt, "0x1004b"));
		assertEval(false, attr("is-derived-from", mt, "0x22000"));
		assertEval(true, attr("not-is-derived-from", mt, "0x22000"));
		// can-be-related is expected true for mtypeID PORT, matching the PORT to CISCO_ROUTER
		// rule, and false for ROUTER, which has no rule.
		assertEval(true, "<can-be-related mtypeID=\"0x22000\">0x10f00</can-be-related>");
		assertEval(false, "<can-be-related mtypeID=\"0x21000\">0x10f00</can-be-related>");
		// 0x12d7f is NETWORK_ADDRESS, which the row holds.
		assertEval(true, "<has-attribute>0x12d7f</has-attribute>");
		// a row whose values are null has no attribute
		assertEquals(Boolean.TRUE, new ExpressionNodeAttrFilterExtractor(new AttributeFilterParser("<not><has-attribute>"
			+ "0x12d7f</has-attribute></not>", null), ctx).extract().evaluate(new AttributeFilterEvaluationContext(new ObjectList(), columns)));
		// DefaultUserSecurityManager defines no privileges; an undefined privilege passes.
		assertEval(true, "<has-privilege><name>view</name><scope>global</scope><any-access/></has-privilege>");
		// Without any-access the undefined privilege still passes, so its negation is false.
		assertEval(false, "<not><has-privilege><name>view</name><scope>global</scope></has-privilege></not>");
		// without a configured access, each row's security string is checked
		ctx.setContextObject(UserSecurityManager.ATTRIBUTE_NAME, UserSecurityManager.ATTRIBUTE_SCOPE,
			new RenderSpecTest.HostSecurity(ctx, UserSecurityManager.ATTRIBUTE_NAME));
		ExpressionNode priv = new ExpressionNodeAttrFilterExtractor(new AttributeFilterParser(
			"<has-privilege><name>edit-secret</name><scope>topo</scope></has-privilege>", null), ctx).extract();
		// Only SECURITY_STRING is mapped, at column 0, which is where each loop row puts its
		// access text.
		AttributeColumnMap sec = new AttributeColumnMap(Arrays.asList(AttributeID.SECURITY_STRING), Example.catalog(ctx));
		for (String access : new String[] { "granted", "other" })
		{
			ObjectList r = new ObjectList();
			r.setAt(0, access);
			// The expected result is true only for the access text "granted" and false for
			// "other".
			assertEquals(access, Boolean.valueOf("granted".equals(access)), priv.evaluate(new AttributeFilterEvaluationContext(r, sec)));
		}
		String param = "<config-param-set><config-file-name>params</config-file-name><app-name>example</app-name><param-name>";
		// feature is "on" and passes; blank holds only a space and absent is not in the file, and
		// both fail.
		assertEval(true, param + "feature</param-name></config-param-set>");
		assertEval(false, param + "blank</param-name></config-param-set>");
		assertEval(false, param + "absent</param-name></config-param-set>");
		// The escaped &amp;&amp; becomes && in the expression text; condition 3 and a non-null
		// name make it true.
		assertEval(true, "<expression>attrInt(0x1000a) == 3 &amp;&amp; attr(0x1006e) != null</expression>");
		// The expression term is true but the prefix term is false, so the and is false.
		assertEval(false, "<and><expression>attrInt(0x1000a) &gt; 2</expression>"
			+ attr("has-prefix", AttributeID.MODEL_NAME, "Edge") + "</and>");
	}

	@Test
	public void treeWithExistingSearchCanBeWrittenTwice() throws Exception
	{
		AttributeFilterNode root = new AttributeFilterParser("<or><equals><model-name>a</model-name></equals>"
			+ "<search-criteria display-name=\"Saved\"><filtered-models><has-attribute>0x1006e</has-attribute>"
			+ "</filtered-models></search-criteria></or>", null).getRootNode();
		AttributeFilterParserContext pc = new AttributeFilterParserContext();
		String first = xml(root.toXML(pc));
		assertEquals(first, xml(root.toXML(pc)));
	}

	@Test
	public void malformedFiltersGiveConfigException() throws Exception
	{
		// In order: an unparsable ID, a missing ID, an empty preset list, a missing mtypeID, a
		// non-numeric relation, a range without its upper bound, a privilege without a name, a
		// parameter without a file name, an incomplete expression, a non-ID attribute, and search
		// criteria without filtered-models.
		String[] bad = {
			"<equals><attribute id=\"no such id\"><value>1</value></attribute></equals>",
			"<equals><attribute><value>1</value></attribute></equals>",
			"<equals><attribute id=\"0x1000a\"><prompt-value><preset-value-list/></prompt-value></attribute></equals>",
			"<can-be-related>0x10f00</can-be-related>",
			"<can-be-related mtypeID=\"0x1004b\">rel</can-be-related>",
			"<ip-address-range><low-inclusive>10.0.0.0</low-inclusive></ip-address-range>",
			"<has-privilege><scope>global</scope></has-privilege>",
			"<config-param-set><app-name>a</app-name><param-name>p</param-name></config-param-set>",
			"<expression>attrInt(0x1000a) &gt;</expression>",
			"<has-attribute>nothing</has-attribute>",
			"<search-criteria><equals><model-name>x</model-name></equals></search-criteria>" };
		for (String xml : bad)
		{
			try
			{
				// The constructor itself must throw ConfigException; none of these filters reaches
				// extraction.
				new AttributeFilterParser(xml, null);
				fail("no ConfigException for " + xml);
			}
			catch (ConfigException expected)
			{
			}
		}
	}

	@Test
	public void unusableTermsAreDroppedAndAbsentAttributesDoNotMatch() throws Exception
	{
		// a value that does not parse for the attribute's class drops the term only
		assertNull(new ExpressionNodeAttrFilterExtractor(
			new AttributeFilterParser(attr("equals", AttributeID.CONDITION, "high"), null), ctx).extract());
		// Inside the and, the dropped term leaves only the prefix term, which fails, so the result
		// is false.
		assertEval(false, "<and>" + attr("equals", AttributeID.CONDITION, "high")
			+ attr("has-prefix", AttributeID.MODEL_NAME, "Edge") + "</and>");
		// an empty logical node gives no expression, or a true one when asked for
		ExpressionNodeAttrFilterExtractor empty = new ExpressionNodeAttrFilterExtractor(
			new AttributeFilterParser("<and/>", null), ctx);
		// Without the flag an empty and yields null; extract(true) gives a node that is always
		// true.
		assertNull(empty.extract());
		assertEquals(Boolean.TRUE, empty.extract(true).evaluate(new AttributeFilterEvaluationContext(row, columns)));
		// a list term on an attribute the row lacks is false; a plain comparison throws (non-match)
		assertEval(false, "<equals><attribute-list id=\"0x10004\">1,2</attribute-list></equals>");
		try
		{
			// CONTACT_STATUS is in the catalog, so the term is kept, but the row has no column for
			// it, and evaluating the comparison throws ExpressionException.
			eval(attr("greater-than", AttributeID.CONTACT_STATUS, "1"));
			fail("absent attribute compared");
		}
		catch (ExpressionException expected)
		{
		}
	}
}
