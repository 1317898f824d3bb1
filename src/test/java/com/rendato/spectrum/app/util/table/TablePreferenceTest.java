/*
 * Checks that table preferences (column choice, filter, sort and paging) survive export to XML and
 * import back. wire writes a devices spec with two columns and a page size of 15 into a temporary
 * example folder, then obtains its TableConfig through the TableConfigFactory. importNew and
 * helper resolve column names and filter text against that config. The tests build preferences,
 * export them, inspect element order and text with JDOM, import them again and compare. Further
 * tests cover the standalone pref forms of the column and sort preferences, unknown names in
 * imported XML, an empty sort and malformed input.
 */
package com.rendato.spectrum.app.util.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.xml.XmlValueHelper;
import com.rendato.util.expression.BooleanNotNode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J36: table preferences written to and read from their XML forms.
 */
public class TablePreferenceTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Config for "devices", shared by all tests; its column list is Name then Count, so Name has
	 * source index 0 and Count 1.
	 */
	private static TableConfig tc;

	@BeforeClass
	public static void wire() throws Exception
	{
		File example = tmp.newFolder("example");
		// Spec with columns Name and Count and a default page size of 15; the import test relies
		// on that 15 when the imported XML has no pagination.
		Files.write(new File(example, "devices.xml").toPath(), ("<table id='devices'><column-list>"
			+ "<column id='Name'><content><attribute>0x1006e</attribute></content></column>"
			+ "<column id='Count'><content><attribute>0x10001</attribute></content></column>"
			+ "</column-list><default-pagination><page-size>15</page-size></default-pagination></table>")
			.getBytes("UTF-8"));
		DefaultApplicationContext ctx = Example.wire(tmp.getRoot().getPath());
		TableConfigFactory factory = (TableConfigFactory) ContextFactory.getContextObject(
			TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.ATTRIBUTE_SCOPE, ctx);
		// newInstance reads devices.xml from the example folder written above.
		tc = factory.newInstance("devices", new TableModelParseContext(), ctx);
	}

	private static TablePreference importNew(String xml, TableFilterHelper helper) throws Exception
	{
		// Imported column and sort names are turned into source indexes through the config's name
		// map, and the helper parses filter text.
		return TablePreference.importNew(new StringReader(xml), tc.getColumnNameMap(), helper, tc);
	}

	private static TableFilterHelper helper()
	{
		// Built without a column preference and with the config's full column list.
		return new TableFilterHelper(new TableModelParseContext(), null, tc.getColumnList());
	}

	/** Child element names, or the text of each child when text is true. */
	private static List<String> children(Element e, boolean text)
	{
		List<String> l = new ArrayList<String>();
		for (Iterator i = e.getChildren().iterator(); i.hasNext(); )
		{
			Element c = (Element) i.next();
			// getTextNormalize trims and collapses whitespace, so any indentation in the exported
			// XML does not affect the comparisons.
			l.add(text ? c.getTextNormalize() : c.getName());
		}
		return l;
	}

	@Test
	public void j36_tablePreferenceExportsAndImportsItsXmlForm() throws Exception
	{
		TableColumnPreference columns = new TableColumnPreference();
		// addColumn takes a display name and a source index into the config's columns; the
		// displayed order here is Count, then Name.
		columns.addColumn("Count", 1);
		columns.addColumn("Name", 0);
		TableSortPreference sort = new TableSortPreference();
		// Count is added ascending, then Name descending; the export lists Name first, so the most
		// recently added sort column comes out at the front.
		sort.setSortLimit(2);
		sort.addSortColumn("Count", 1, true);
		sort.addSortColumn("Name", 0, false);
		TableFilterPreference filter = new TableFilterPreference();
		// Simple filter on column Name (index 1) for "router", with its expression built by a
		// helper that knows the column preference.
		filter.setSimpleFilter("Name", 1, "router", new TableFilterHelper(new TableModelParseContext(), columns,
			tc.getColumnList()).createSimpleFilter("Name", 1, "router"));
		TablePreference pref = new TablePreference(columns, filter, sort, new TablePagePreference(25));
		pref.setName("mine");

		StringWriter out = new StringWriter();
		pref.export(new PrintWriter(out));
		String xml = out.toString();
		Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		assertEquals("table-preference", root.getName());
		// The exported children appear in the fixed order name, column-list, filter, sort,
		// pagination.
		assertEquals(List.of("name", "column-list", "filter", "sort", "pagination"), children(root, false));
		assertEquals("mine", root.getChildText("name"));
		assertEquals(List.of("Count", "Name"), children(root.getChild("column-list"), true));
		Element sortElement = root.getChild("sort");
		assertEquals("2", sortElement.getChildText("sort-limit"));
		List sortColumns = sortElement.getChild("sort-column-list").getChildren("sort-column");
		assertEquals(2, sortColumns.size());
		Element first = (Element) sortColumns.get(0);
		assertEquals(List.of("Name", "descending"), List.of(first.getChildText("name"), first.getChildText("direction")));
		assertEquals("25", root.getChild("pagination").getChildText("page-size"));

		TableFilterHelper helper = helper();
		TablePreference back = importNew(xml, helper);
		assertEquals("mine", back.getName());
		// A preference read back by import reports itself as saved.
		assertTrue(back.isSaved());
		TableColumnPreference backColumns = back.getColumnPreference();
		assertEquals(List.of("Count", "Name"), List.of(backColumns.getColumnName(0), backColumns.getColumnName(1)));
		// Count's source index 1 comes from resolving its name through the config's name map, not
		// from the exported XML.
		assertEquals(1, backColumns.getSourceColumnIndex(0));
		// After the import the helper reports Name at 1, its position in the imported order Count,
		// Name, rather than 0 in the config.
		assertEquals(1, helper.findColumn("Name"));
		TableSortPreference backSort = back.getSortPreference();
		assertEquals(2, backSort.getSortLimit());
		assertEquals(2, backSort.getSortSize());
		assertEquals("Name", backSort.getSortColumnName(0));
		assertEquals(0, backSort.getSortColumn(0));
		assertFalse(backSort.getIsAscending(0));
		assertEquals(1, backSort.getSortColumn(1));
		assertEquals(25, back.getPagePreference().getPageSize());
		// a simple filter comes back as its column and value, any other as its expression text
		TableFilterPreference backFilter = back.getFilterPreference();
		// A simple filter returns as its column name, column index, value and the simple flag.
		assertEquals(List.of("Name", 1, "router", true), List.of(backFilter.getSimpleFilterColumnName(),
			backFilter.getSimpleFilterColumnIndex(), backFilter.getSimpleFilterValue(), backFilter.isFilterSimple()));
		// A parsed, non-simple expression replaces the filter; it returns as expression text, so
		// the round trip is compared through toString.
		filter.setFilter(helper.parseFilter("attrInt(0x10002) >= 50"));
		out = new StringWriter();
		pref.export(new PrintWriter(out));
		assertEquals(filter.getFilter().toString(), importNew(out.toString(), helper).getFilterPreference().getFilter().toString());
		// an excluding simple filter, as a quick filter sets it, comes back excluding
		filter.setSimpleFilter("All", -1, "hub", new BooleanNotNode(helper.createSimpleFilter("All", -1, "hub")));
		out = new StringWriter();
		pref.export(new PrintWriter(out));
		backFilter = importNew(out.toString(), helper).getFilterPreference();
		assertEquals(List.of(filter.getFilter().toString(), "All", "hub", true), List.of(backFilter.getFilter().toString(),
			backFilter.getSimpleFilterColumnName(), backFilter.getSimpleFilterValue(), backFilter.isFilterSimple()));
	}

	@Test
	public void j36_columnAndSortPreferencesRoundTripThroughTheirPrefForms() throws Exception
	{
		// Only Count is a listed column; the width for Name is stored apart from the column list
		// and is exported under widths.
		TableColumnPreference columns = new TableColumnPreference();
		columns.addColumn("Count", 1);
		columns.setColumnWidthPreference("Name", 120);
		Element pref = columns.toXml();
		assertEquals("pref", pref.getName());
		assertEquals(List.of("Count"), children(pref.getChild("column-list"), true));
		Element width = pref.getChild("widths").getChild("column");
		// Each width is exported as a column element whose text is the column name and whose w
		// attribute is the width.
		assertEquals(List.of("Name", "120"), List.of(width.getText(), width.getAttributeValue("w")));

		// Parsed back by class name, the column holds source index -1 until resetColumnList
		// resolves its name through the config, giving Count 1.
		TableColumnPreference back = (TableColumnPreference) XmlValueHelper.parseValueXML(pref,
			TableColumnPreference.class.getName());
		assertEquals("Count", back.getColumnName(0));
		assertEquals(-1, back.getSourceColumnIndex(0));
		back.resetColumnList(tc.getColumnNameMap());
		assertEquals(1, back.getSourceColumnIndex(0));
		assertEquals(120, back.getColumnWidthPreference("Name"));

		TableSortPreference sort = new TableSortPreference();
		sort.addSortColumn("Name", 0, true);
		sort.addSortColumn("Count", 1, false);
		TableSortPreference backSort = new TableSortPreference();
		// Name ascending, then Count descending, come back with Count first; after
		// resetColumnList, Count resolves to 1 and Name to 0.
		backSort.fromXml(sort.toXml());
		assertEquals(2, backSort.getSortSize());
		assertEquals("Count", backSort.getSortColumnName(0));
		assertFalse(backSort.getIsAscending(0));
		backSort.resetColumnList(tc.getColumnNameMap());
		assertEquals(1, backSort.getSortColumn(0));
		assertEquals(0, backSort.getSortColumn(1));

		// Page size 0 survives the export and rebuild and means pagination is off.
		TablePagePreference page = new TablePagePreference(new TablePagePreference(0).export());
		assertEquals(0, page.getPageSize());
		assertFalse(page.isPaginationEnabled());
	}

	@Test
	public void j36_importDropsUnknownColumnsAndTakesPagingFromTheConfig() throws Exception
	{
		// Ghost is not a column of the config, so it is dropped from both the column and the sort
		// lists. The XML has no sort-limit or pagination, so the limit comes back as 3 and the
		// page size as the spec's 15. The expression "true" leaves filtering enabled.
		TablePreference back = importNew("<table-preference><name>p</name>"
			+ "<column-list><column-name>Ghost</column-name><column-name>Name</column-name></column-list>"
			+ "<filter><expression>true</expression></filter>"
			+ "<sort><sort-column-list><sort-column><name>Ghost</name><direction>descending</direction></sort-column>"
			+ "<sort-column><name>Count</name><direction>descending</direction></sort-column></sort-column-list></sort>"
			+ "</table-preference>", helper());

		assertEquals(1, back.getColumnPreference().getColumnCount());
		assertEquals("Name", back.getColumnPreference().getColumnName(0));
		assertEquals(1, back.getSortPreference().getSortSize());
		assertEquals("Count", back.getSortPreference().getSortColumnName(0));
		assertEquals(3, back.getSortPreference().getSortLimit());
		assertEquals(15, back.getPagePreference().getPageSize());
		assertTrue(back.getFilterPreference().isFilteringEnabled());
	}

	@Test
	public void j36_sortLimitZeroSurvivesAndAnEmptySortIsLeftOut() throws Exception
	{
		TableSortPreference none = new TableSortPreference();
		// With a limit of 0 the preference counts as empty even after a column is added; its
		// export keeps only sort-limit, so the 0 survives the import.
		none.setSortLimit(0);
		none.addSortColumn("Name", 0, true);
		assertTrue(none.isEmpty());
		// Filter and page preferences are null here; the export writes no elements for them that
		// this test inspects.
		TablePreference pref = new TablePreference(new TableColumnPreference(), null, none, null);
		Element sort = pref.export().getChild("sort");
		assertEquals(List.of("sort-limit"), children(sort, false));

		StringWriter out = new StringWriter();
		pref.export(new PrintWriter(out));
		assertEquals(0, importNew(out.toString(), helper()).getSortPreference().getSortLimit());

		// A preference from the no-argument constructor exports no sort element at all.
		assertNull(new TablePreference().export().getChild("sort"));
	}

	@Test
	public void j36_malformedPreferencesAreRejected() throws Exception
	{
		try
		{
			// The non-numeric page size makes the import throw NumberFormatException; the unclosed
			// root makes the parser throw JDOMException.
			importNew("<table-preference><name>p</name><pagination><page-size>many</page-size></pagination>"
				+ "</table-preference>", helper());
			fail("page size 'many' accepted");
		}
		catch (NumberFormatException expected)
		{
		}
		try
		{
			importNew("<table-preference><name>p</name>", helper());
			fail("unclosed element accepted");
		}
		catch (JDOMException expected)
		{
		}
	}
}
