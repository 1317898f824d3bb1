/*
 * Checks the table managers that sit over a DefaultAttributeTableModel. FilterTableManager picks
 * rows with an expression, an optional CustomFilter and numbered new-row counters.
 * SortTableManager orders rows by a list of sort columns, and DefaultManagedTableModel combines
 * filtering, sorting, paging and column hiding. The managers react to the source's ...AndFire
 * calls and fired events, and the tests read the result right afterwards through getValueAt.
 * Column names and the filterable flag come from TableConfigs built from XML written to the
 * temporary folder once for the class. Filters come from TableFilterHelper, either parsed from
 * text or built by its static methods; each test makes its own source rows.
 */
package com.rendato.spectrum.app.util.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.ExpressionException;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ParseException;
import com.rendato.util.expression.type.TypeException;

import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J33 filter, J34 sort, J35 page and column managers, stacked over an attribute table model whose
 * columns follow the table config "devices" (Name, Count).
 */
public class TableManagersTest
{
	/**
	 * Ids of the two source columns, the same literals that the config XML names.
	 */
	private static final int NAME = 0x1006e;
	private static final int COUNT = 0x10001;

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DefaultApplicationContext ctx;
	/**
	 * The "devices" config, built once. The sort and managed models take it for column names, and
	 * helper() takes its default column preference and column list.
	 */
	private static TableConfig tc;

	@BeforeClass
	public static void wire() throws Exception
	{
		// The XML goes into an "example" folder under the root passed to Example.wire, and the
		// factory later builds "devices" and "levels" by id. In devices, Count is not filterable;
		// in levels, both columns read 0x10001.
		File example = tmp.newFolder("example");
		Files.write(new File(example, "devices.xml").toPath(), ("<table id='devices'><column-list>"
			+ "<column id='Name'><content><attribute>0x1006e</attribute></content></column>"
			+ "<column id='Count'><content><attribute>0x10001</attribute></content>"
			+ "<filterable>false</filterable></column>"
			+ "</column-list></table>").getBytes("UTF-8"));
		Files.write(new File(example, "levels.xml").toPath(), ("<table id='levels'><column-list>"
			+ "<column id='Count'><content><attribute>0x10001</attribute></content></column>"
			+ "<column id='Level'><content><attribute>0x10001</attribute></content></column>"
			+ "</column-list></table>").getBytes("UTF-8"));
		ctx = Example.wire(tmp.getRoot().getPath());
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		catalog.addAttribute(NAME, "Name", "string", String.class);
		catalog.addAttribute(COUNT, "Count", "int", Integer.class);
		TableConfigFactory factory = (TableConfigFactory) ContextFactory.getContextObject(
			TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.ATTRIBUTE_SCOPE, ctx);
		tc = factory.newInstance("devices", new TableModelParseContext(), ctx);
	}

	/**
	 * A row keyed by id, holding the name and then the count, in the same order as the NAME, COUNT
	 * column list.
	 */
	private static ObjectRowList row(String id, String name, int count)
	{
		ObjectRowList r = new ObjectRowList(id);
		r.append(name);
		r.append(Integer.valueOf(count));
		return r;
	}

	/**
	 * Rows r0..r5; the columns are named as in the table config, as a host model names them, so
	 * managers without a column preference can find columns by name.
	 */
	private static DefaultAttributeTableModel source()
	{
		// Counts repeat (5 and 12 twice each), so Count sorts have ties. Names such as router-9,
		// router-10 and router-100 order differently as text and as numbers.
		List rows = new ArrayList(Arrays.asList(row("r0", "router-10", 5), row("r1", "switch-2", 40),
			row("r2", "router-9", 12), row("r3", "hub-1", 5), row("r4", "switch-10", 3),
			row("r5", "router-100", 12)));
		return new DefaultAttributeTableModel(ctx, new ArrayList(Arrays.asList(NAME, COUNT)), rows)
		{
			public String getColumnName(int column)
			{
				return column == 0 ? "Name" : "Count";
			}
		};
	}

	/** The values of a column, in row order. */
	private static List<Object> col(javax.swing.table.TableModel m, int column)
	{
		// Reads through getValueAt, so each manager is seen after its own row mapping.
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < m.getRowCount(); i++)
		{
			l.add(m.getValueAt(i, column));
		}
		return l;
	}

	private static TableFilterHelper helper()
	{
		// Built from the devices config's default column preference and column list.
		return new TableFilterHelper(new TableModelParseContext(), tc.getDefaultColumnPreference(), tc.getColumnList());
	}

	@Test
	public void j33_filterManagerAppliesParsedQuickTypedAndCustomFiltersAndCountsNewRows() throws Exception
	{
		DefaultAttributeTableModel src = source();
		final TableFilterHelper helper = helper();
		// createSimpleFilter is routed to the helper, and init() is called once before any filter
		// is set.
		FilterTableManager f = new FilterTableManager(src, new TableModelRenderContext())
		{
			public ExpressionNode createSimpleFilter(String column, int index, String value) throws TypeException
			{
				return helper.createSimpleFilter(column, index, value);
			}
		};
		f.init();
		TableModelParseContext pc = new TableModelParseContext();

		// column("Name") parses to a column node that reads the named column once indexed
		ExpressionNode column = helper.parseFilter("column(\"Name\")");
		new FilterColumnIndexer(column, tc.getColumnNameMap()).resetColumnNames();
		// Source row 2 is router-9; -1 is passed as the column.
		assertEquals("router-9", column.evaluate(new TableModelEvaluationContext(src, 2, -1)));
		ExpressionNode parsed = helper.parseFilter("containsString(column(\"Name\"), \"ROUTER\")");
		new FilterColumnIndexer(parsed, tc.getColumnNameMap()).resetColumnNames();
		// containsString ignores case, so the three routers remain, in source order.
		f.setFilter(parsed);
		assertEquals(Arrays.asList("router-10", "router-9", "router-100"), col(f, 0));
		assertFalse(f.isFilterSimple());

		f.setFilter(helper.createSimpleFilter("Name", 0, "switch"));
		assertEquals(Arrays.asList("switch-2", "switch-10"), col(f, 0));
		// The result is the rows without "router", so this simple filter excludes matches. It also
		// marks the filter as simple and keeps the value.
		f.setSimpleFilter("All", "router", 1, false);
		assertEquals(Arrays.asList("switch-2", "hub-1", "switch-10"), col(f, 0));
		assertTrue(f.isFilterSimple());
		assertEquals("router", f.getSimpleFilterValue());

		// Only counts above 10 pass: 40, 12 and 12. 12 passes, 5 does not.
		f.setFilter(TableFilterHelper.createAttrIntGreaterThanFilter(COUNT, 10, pc));
		assertEquals(Arrays.asList("switch-2", "router-9", "router-100"), col(f, 0));
		f.setFilter(TableFilterHelper.createAttrObjectFilter(NAME, "hub-1", pc));
		assertEquals(Arrays.asList("hub-1"), col(f, 0));
		// Rows whose count is 5 or 3: r0, r3 and r4.
		f.setFilter(TableFilterHelper.createModelListFilter(COUNT, new int[] {5, 3}, pc));
		assertEquals(Arrays.asList("router-10", "hub-1", "switch-10"), col(f, 0));

		final List<Integer> rejected = new ArrayList<Integer>();
		// A row must pass both this custom filter and the expression filter, so hub-1 (count 5)
		// drops out of the count < 10 rows. By the next check, customAction has run once.
		f.setCustomFilter(new CustomFilter()
		{
			public boolean evaluate(TableModelEvaluationContext context)
			{
				return !"hub-1".equals(context.getAttrValue(NAME));
			}

			public void customAction()
			{
				rejected.add(1);
			}
		});
		f.setFilter(TableFilterHelper.createAttrIntLessThanFilter(COUNT, 10, pc));
		assertEquals(Arrays.asList("router-10", "switch-10"), col(f, 0));
		assertEquals(1, rejected.size());

		// The counter counts new rows that also pass its own filter (count >= 2), and
		// addNewRowCount returns the counter's id.
		int counter = f.addNewRowCount(TableFilterHelper.createAttrIntGreaterThanOrEqualFilter(COUNT, 2, pc));
		// router-7 (1) and hub-2 (2) pass count < 10 and the custom filter, while hub-3 (30) does
		// not. Of the two that enter, only hub-2 reaches 2, so the count is 1.
		src.addRowsAndFire(Arrays.asList(row("r6", "router-7", 1), row("r7", "hub-2", 2), row("r8", "hub-3", 30)));
		assertEquals(Arrays.asList("router-10", "switch-10", "router-7", "hub-2"), col(f, 0));
		// only rows that enter the table are counted, and reading clears the count
		assertEquals(1, f.getNewRowCount(counter));
		assertEquals(0, f.getNewRowCount(counter));
		assertFalse(f.anyNewRowCounts());
	}

	@Test
	public void j34_sortManagerSortsByPrimaryAndAddedColumnsWithinTheLimit() throws Exception
	{
		SortTableManager s = new SortTableManager(source(), tc, new TableModelRenderContext());

		// Names compare their number parts as numbers, so router-9 comes before router-10 and
		// router-100.
		s.setPrimarySortColumn("Name");
		assertEquals(Arrays.asList("hub-1", "router-9", "router-10", "router-100", "switch-2", "switch-10"), col(s, 0));
		// Setting the same primary column again flips its direction.
		s.setPrimarySortColumn("Name");
		assertFalse(s.getIsAscending(0));
		assertEquals(Arrays.asList("switch-10", "switch-2", "router-100", "router-10", "router-9", "hub-1"), col(s, 0));

		// A third call flips Name back to ascending. Making Count primary keeps Name as the second
		// key, so ties on 5 and 12 fall back to Name ascending: hub-1 before router-10, router-9
		// before router-100.
		s.setPrimarySortColumn("Name");
		s.setPrimarySortColumn("Count");
		assertEquals(2, s.getSortSize());
		assertEquals("Count", s.getSortColumnName(0));
		assertEquals(1, s.getColumnSortIndex(0));
		assertEquals(Arrays.asList("switch-10", "hub-1", "router-10", "router-9", "router-100", "switch-2"), col(s, 0));

		// A limit of 1 drops the Name key. Adding Name descending then replaces Count instead of
		// growing past the limit.
		s.setSortLimit(1);
		assertEquals(1, s.getSortSize());
		s.addSortColumn(0, false);
		assertEquals(1, s.getSortSize());
		assertEquals("Name", s.getSortColumnName(0));
		assertEquals(0, s.getSortColumn(0));
		assertEquals(Arrays.asList("switch-10", "switch-2", "router-100", "router-10", "router-9", "hub-1"), col(s, 0));

		// the plain comparator orders names as text, not by their number parts
		s.setSortComparator(new TableSortComparator(s));
		assertEquals(Arrays.asList("switch-2", "switch-10", "router-9", "router-100", "router-10", "hub-1"), col(s, 0));
	}

	@Test
	public void j35_managedModelStacksFilterSortPagesAndColumns() throws Exception
	{
		DefaultAttributeTableModel src = source();
		ManagedTableModelRenderContext rc = new ManagedTableModelRenderContext();
		// With no page size set, paging is off and all six source rows show.
		DefaultManagedTableModel m = new DefaultManagedTableModel(src, tc, rc);
		assertEquals(6, m.getRowCount());
		assertFalse(m.isPaginationEnabled());

		// Three routers remain. Count ascending puts router-10 (5) first and keeps router-9 ahead
		// of router-100 on the tie at 12; two rows per page make 2 pages.
		m.setSimpleFilter("Name", "router");
		m.setPrimarySortColumn("Count");
		m.setPageSize(2);
		assertEquals(2, m.getPageCount());
		assertEquals(Arrays.asList("router-10", "router-9"), col(m, 0));
		// Page 1 starts at filtered, sorted row 2 and holds the last router.
		m.setCurrentPage(1);
		assertEquals(Arrays.asList("router-100"), col(m, 0));
		assertEquals(2, m.getCurrentPageFirstRowIndex());

		// An empty "All" filter brings back all six rows, and Name becomes the first sort key,
		// ahead of Count.
		m.setSimpleFilter("All", "");
		m.setPrimarySortColumn("Name");
		m.setCurrentPage(0);
		// Name order makes the pages hub-1/router-9, router-10/router-100 and switch-2/switch-10.
		// The search ignores case and moves to page 2, which holds the switches.
		m.searchForPage("SWITCH");
		assertEquals("SWITCH", m.getPageSearchString());
		assertEquals(2, m.getCurrentPage());
		assertEquals(Arrays.asList("switch-2", "switch-10"), col(m, 0));

		m.setPageSize(ManagedTableModel.DISABLE_PAGE_SIZE);
		// hiding the column also drops its sort, leaving the earlier Count sort
		m.removeColumn("Name");
		assertEquals(Arrays.asList("Count"), m.getColumnNameList());
		assertEquals(Arrays.asList("Name"), m.getHiddenColumnNameList());
		// A column shown again is appended at the end. Only the Count sort is left, so row 0 is
		// switch-10 with count 3.
		m.addColumn("Name");
		assertEquals(Arrays.asList("Count", "Name"), m.getColumnNameList());
		assertEquals(1, m.getSortSize());
		assertEquals(Arrays.asList(3, "switch-10"), Arrays.asList(m.getValueAt(0, 0), m.getValueAt(0, 1)));
		// After the reorder, hiding Count leaves Name as column 0, with rows still in Count order.
		m.setColumnList(Arrays.asList("Name", "Count"));
		m.showHideColumns(Collections.EMPTY_LIST, Arrays.asList("Count"));
		assertEquals(1, m.getColumnCount());
		assertEquals("switch-10", m.getValueAt(0, 0));

		final DefaultManagedTableModel table = m;
		// The provider reports a fixed selection at row 1, column 0 and reads values from the
		// managed model; addTableActionListener ignores listeners.
		TableMenuContext menu = new TableMenuContext(m.getRenderContext(), new TableDataProvider()
		{
			public String getTableName()
			{
				return "devices";
			}

			public TableConfig getTableConfig()
			{
				return tc;
			}

			public int getSelectedRow()
			{
				return 1;
			}

			public int getSelectedColumn()
			{
				return 0;
			}

			public int getColumnIndex(String columnName)
			{
				return table.findColumn(columnName);
			}

			public Object getValueAt(int rowIndex, int colIndex)
			{
				return table.getValueAt(rowIndex, colIndex);
			}

			public void addTableActionListener(ActionListener listener)
			{
			}

			public AttributeTableModel getTableModel()
			{
				return table;
			}
		});
		assertEquals("devices", menu.getTableName());
		assertSame(tc, menu.getTableConfig());
		assertEquals(Integer.valueOf(1), menu.getTableRowIndex());
		// The menu reads attributes at the render context's row. Row 1 in Count order (3, 5, ...)
		// is hub-1.
		rc.setRowIndex(1);
		assertEquals("hub-1", menu.getAttrValue(NAME));
	}

	@Test
	public void j33_cellChangesMoveRowsIntoAndOutOfTheFilter() throws Exception
	{
		DefaultAttributeTableModel src = source();
		FilterTableManager f = new FilterTableManager(src, new TableModelRenderContext());
		// Counts above 10 on the unsorted source: r1, r2 and r5.
		f.setFilter(TableFilterHelper.createAttrIntGreaterThanFilter(COUNT, 10, new TableModelParseContext()));
		assertEquals(Arrays.asList("switch-2", "router-9", "router-100"), col(f, 0));

		// r3 (hub-1) rises to 99 and enters, and r1 (switch-2) drops to 0 and leaves. Rows keep
		// source order, so hub-1 lands between router-9 and router-100.
		src.changeRowAndFire(new RowAttribute("r3", new Attribute(COUNT, Integer.valueOf(99))));
		src.changeRowAndFire(new RowAttribute("r1", new Attribute(COUNT, Integer.valueOf(0))));
		assertEquals(Arrays.asList("router-9", "hub-1", "router-100"), col(f, 0));
		// getRowById gives the view index, and -1 for a row that is filtered out.
		assertEquals(1, f.getRowById("r3"));
		assertEquals(-1, f.getRowById("r1"));

		// r4 was not shown, so only the removal of r2 changes the view, and r5 moves up to index
		// 1.
		src.removeRowsAndFire(Arrays.asList("r2", "r4"));
		assertEquals(Arrays.asList("hub-1", "router-100"), col(f, 0));
		assertEquals(1, f.getRowById("r5"));
	}

	@Test
	public void j33_badColumnsAndCounterIdsAreRejected() throws Exception
	{
		TableFilterHelper helper = helper();
		try
		{
			// An unknown name parses, but fails with ExpressionException when the indexer resolves
			// names against the config.
			new FilterColumnIndexer(helper.parseFilter("column(\"Nope\")"), tc.getColumnNameMap()).resetColumnNames();
			fail("unknown column name accepted");
		}
		catch (ExpressionException expected)
		{
		}
		try
		{
			// column() takes one name, so two names fail at parse time.
			helper.parseFilter("column(\"Name\", \"Count\")");
			fail("two column names accepted");
		}
		catch (ParseException expected)
		{
		}

		FilterTableManager f = new FilterTableManager(source(), new TableModelRenderContext());
		// Counters with a null filter; each gets its own id.
		int first = f.addNewRowCount(null);
		int second = f.addNewRowCount(null);
		f.removeNewRowCount(first);
		try
		{
			// A removed id is rejected with IllegalArgumentException, not read as zero.
			f.getNewRowCount(first);
			fail("count of a removed counter");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// the freed slot is reused, the other counter keeps its id
		assertEquals(first, f.addNewRowCount(null));
		assertEquals(0, f.getNewRowCount(second));
	}

	@Test
	public void j34_insertedRowsTakeTheirSortedPlace() throws Exception
	{
		DefaultAttributeTableModel src = source();
		SortTableManager s = new SortTableManager(src, tc, new TableModelRenderContext());
		// Name ascending, with number parts compared as numbers.
		s.setPrimarySortColumn("Name");

		// New rows take their sorted places: aaa first, and router-50 between router-10 and
		// router-100.
		src.addRowsAndFire(Arrays.asList(row("r6", "router-50", 1), row("r7", "aaa", 1)));

		assertEquals(Arrays.asList("aaa", "hub-1", "router-9", "router-10", "router-50", "router-100", "switch-2",
			"switch-10"), col(s, 0));
		// getRowById returns the sorted index, so r4 (switch-10) is now last of eight.
		assertEquals(4, s.getRowById("r6"));
		assertEquals(0, s.getRowById("r7"));
		assertEquals(7, s.getRowById("r4"));
	}

	@Test
	public void j35_pagesAreClampedToTheRowsLeft() throws Exception
	{
		DefaultAttributeTableModel src = source();
		DefaultManagedTableModel m = new DefaultManagedTableModel(src, tc, new ManagedTableModelRenderContext());
		// Six rows at four per page make pages 0 and 1. Page 7 is clamped down to 1, which holds
		// the 2 rows left, and -3 is clamped up to 0.
		m.setPageSize(4);
		m.setCurrentPage(7);
		assertEquals(1, m.getCurrentPage());
		assertEquals(2, m.getRowCount());
		m.setCurrentPage(-3);
		assertEquals(0, m.getCurrentPage());

		m.setCurrentPage(1);
		// The four rows left fit on one page, so the current page falls back to 0.
		src.removeRowsAndFire(Arrays.asList("r4", "r5"));
		assertEquals(0, m.getCurrentPage());
		assertEquals(4, m.getRowCount());
	}

	@Test
	public void j35_rowEventsNameRowsOfTheCurrentPage() throws Exception
	{
		DefaultAttributeTableModel src = source();
		DefaultManagedTableModel m = new DefaultManagedTableModel(src, tc, new ManagedTableModelRenderContext());
		// Page 1 shows source rows 2 and 3, and event rows are numbered within the page.
		m.setPageSize(2);
		m.setCurrentPage(1);
		final List<String> events = new ArrayList<String>();
		m.addTableModelListener(e -> events.add(e.getType() + " " + e.getFirstRow() + "-" + e.getLastRow()));

		// Inserted at source index 3, the new row lands on page row 1.
		src.addRowsAtIndexAndFire(Arrays.asList(row("r6", "new", 1)), 3);
		// Of the updated source rows 3 and 4, only 3 is on the page, so the event is narrowed to
		// page row 1.
		src.fireTableRowsUpdated(3, 4);
		// r5 is at source index 6, past the page, so nothing fires. r2 is page row 0, giving a
		// delete at 0.
		src.removeRowsAndFire(Arrays.asList("r5"));
		src.removeRowsAndFire(Arrays.asList("r2"));
		// INSERT is 1, UPDATE 0, DELETE -1; rows past the page fire nothing
		assertEquals(Arrays.asList("1 1-1", "0 1-1", "-1 0-0"), events);
		// a new page size on the same page still changes the rows shown
		m.setPageSize(3);
		assertEquals(4, events.size());
	}

	@Test
	public void j35_hidingAndShowingAColumnLeavesTheConfigsAttributeList() throws Exception
	{
		TableConfigFactory factory = (TableConfigFactory) ContextFactory.getContextObject(
			TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.ATTRIBUTE_SCOPE, ctx);
		TableConfig levels = factory.newInstance("levels", new TableModelParseContext(), ctx);
		// Both columns of the levels config read COUNT, which is the setup the hide and show below
		// work on.
		DefaultManagedTableModel m = new DefaultManagedTableModel(source(), levels, new ManagedTableModelRenderContext());
		// Count still reads the attribute of Level, so neither change touches the source's attributes
		m.removeColumn("Level");
		m.showHideColumns(Arrays.asList("Level"), Collections.EMPTY_LIST);
		// The config still lists COUNT for Level, and the model lists COUNT once per column.
		assertEquals(Arrays.asList(COUNT), levels.getAttributeList("Level"));
		assertEquals(Arrays.asList(COUNT, COUNT), m.getAttributeList());
	}
}
