/*
 * Checks that a computed table model builds its cells from five column configs over a two-row
 * attribute table. A caching wrapper over that model should answer from its cache until the source
 * fires a change, and a per-row render context should feed the same column renderers. The class
 * rule's temporary folder roots the example context, which wire() builds once along with the
 * shared column list. Each test builds a fresh source, so edits in one test do not reach the
 * other. Cell columns follow the order in specs, and source row values follow NAME then COUNT.
 */
package com.rendato.spectrum.app.util.table.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.ColumnConfig;
import com.rendato.util.ObjectRowList;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J38: cells computed from column configs over an attribute table, cached, and rendered per row.
 */
public class ComputedTableTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Attribute ids read by the column specs; the source model lists them in this order, so the
	 * values row() appends line up with them.
	 */
	private static final int NAME = 0x10001, COUNT = 0x10002;
	private static DefaultApplicationContext ctx;
	private static List columns;

	@BeforeClass
	public static void wire() throws Exception
	{
		// Wired once for the class because the column configs below need its config factory; ctx
		// is kept for the row render context in the first test.
		ctx = Example.wire(tmp.getRoot().getPath());
		RefConfigFactory factory = (RefConfigFactory) ContextFactory.getContextObject(RefConfigFactory.ATTRIBUTE_NAME,
			RefConfigFactory.ATTRIBUTE_SCOPE, ctx);
		// One spec per column: a plain attribute, a select on COUNT that yields one for 1 and many
		// otherwise, an expression comparing COUNT with 1, a column with no content, and one whose
		// attribute id cannot be read; the tests read them by this index.
		String[] specs = {
			"<column id=\"Name\"><content><attribute>0x10001</attribute></content></column>",
			"<column id=\"Kind\"><content><attribute>0x10002</attribute><select><case><match>1</match><yield>one</yield>"
				+ "</case><default>many</default></select></content></column>",
			"<column id=\"Big\"><content><expression>attrInt(0x10002) &gt; 1</expression></content></column>",
			"<column id=\"Empty\"/>", "<column id=\"Bad\"><content><attribute>not-an-id</attribute></content></column>" };
		columns = new ArrayList();
		for (String spec : specs)
		{
			// Each snippet is parsed to its root element and given to the factory with a fresh
			// parse context, so the list keeps the spec order.
			columns.add(factory.getConfigObject(new SAXBuilder().build(new StringReader(spec)).getRootElement(),
				new RendererParseContext(), ColumnConfig.class));
		}
	}

	/**
	 * Builds a source row keyed by id whose values follow NAME then COUNT, matching the attribute
	 * order in source().
	 */
	private static ObjectRowList row(String id, String name, int count)
	{
		ObjectRowList r = new ObjectRowList(id);
		r.append(name);
		r.append(Integer.valueOf(count));
		return r;
	}

	private static DefaultAttributeTableModel source()
	{
		// Two rows, r0 alpha with count 1 and r1 beta with count 5, held in a mutable list so rows
		// can be added and removed later.
		return new DefaultAttributeTableModel(Arrays.asList(NAME, COUNT),
			new ArrayList(Arrays.asList(row("r0", "alpha", 1), row("r1", "beta", 5))));
	}

	@Test
	public void j38_computedCachedAndRowRenderedCells() throws Exception
	{
		DefaultAttributeTableModel source = source();
		ComputedTableModel computed = new ComputedTableModel(source, columns, new TableModelRenderContext());
		// Five columns, one per spec, and one row per source row.
		assertEquals(5, computed.getColumnCount());
		assertEquals(2, computed.getRowCount());
		assertEquals("Kind", computed.getColumnName(1));
		assertEquals("alpha", computed.getValueAt(0, 0));
		assertEquals("one", computed.getValueAt(0, 1));
		assertEquals("many", computed.getValueAt(1, 1));
		// The Big expression: count 1 gives false for row 0, count 5 gives true for row 1.
		assertEquals(Boolean.FALSE, computed.getValueAt(0, 2));
		assertEquals(Boolean.TRUE, computed.getValueAt(1, 2));
		assertNull(computed.getValueAt(0, 3));
		// a content whose attribute could not be read has no renderer and reads null too
		assertNull(computed.getValueAt(0, 4));
		// Only the select and expression columns, 1 and 2, are listed as cached; columns 0, 3 and
		// 4 are not.
		assertArrayEquals(new int[] { 1, 2 }, computed.getCachedColumnList());

		// editing through an attribute column writes the source row
		source.setEditableAttrIDs(new int[] { NAME });
		// Column 0 maps straight to the now editable NAME attribute, while the computed Big column
		// stays read-only.
		assertTrue(computed.isCellEditable(0, 0));
		assertFalse(computed.isCellEditable(0, 2));
		computed.setValueAt("gamma", 0, 0);
		assertEquals("gamma", source.getValueAt(0, 0));

		// a source cell change is forwarded to every column computed from that attribute
		final List updated = new ArrayList();
		computed.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				updated.add(Integer.valueOf(e.getColumn()));
			}
		});
		// The cache fills on its first read, so the next line stores one for row 0, column 1.
		CachedTableModel cached = new CachedTableModel(computed);
		assertEquals("one", cached.getValueAt(0, 1));
		// Row 0's COUNT goes from 1 to 2 without any event, so nothing tells the cache to drop its
		// value.
		source.getRowAt(0).setAt(1, Integer.valueOf(2)); // silent change: the cache still answers
		assertEquals("one", cached.getValueAt(0, 1));
		// The uncached model recomputes at once: 2 is not 1, so the select yields many.
		assertEquals("many", computed.getValueAt(0, 1));
		source.fireTableCellUpdated(0, 1);
		// Source column 1 is COUNT, so the event comes out as updates of computed columns 1 and 2,
		// both built from COUNT, and the cache then answers with fresh values.
		assertEquals(Arrays.asList(1, 2), updated);
		assertEquals("many", cached.getValueAt(0, 1));
		assertEquals(Boolean.TRUE, cached.getValueAt(0, 2));

		// one row rendered with its model handle
		CsModelHandle mh = new CsModelHandle(0x400123);
		// Renders source row 1 (beta, count 5) for the handle mh.
		TableMhRowRenderContext rowContext = new TableMhRowRenderContext(ctx, source, mh, 1);
		// Attribute 73555 answers with the handle given to the context.
		assertSame(mh, rowContext.getAttrValue(73555));
		// The renderer gets no component and reads row 1's values through the context.
		assertEquals("beta", ((ColumnConfig) columns.get(0)).getContent().getRenderer().render(null, rowContext));
		assertEquals("many", ((ColumnConfig) columns.get(1)).getContent().getRenderer().render(null, rowContext));
	}

	@Test
	public void j38_cacheFollowsInsertedAndDeletedRows() throws Exception
	{
		DefaultAttributeTableModel source = source();
		// The cache sits over a fresh computed model, so it has to follow the row inserts and
		// deletes the source fires.
		CachedTableModel cached = new CachedTableModel(new ComputedTableModel(source, columns,
			new TableModelRenderContext()));
		assertEquals("alpha", cached.getValueAt(0, 0));
		assertEquals("many", cached.getValueAt(1, 1));
		// Inserting delta at index 0 shifts the cached rows down by one; cached values left at
		// their old indexes would make the reads below fail.
		source.addRowsAtIndexAndFire(Arrays.asList(row("r2", "delta", 1)), 0);
		assertEquals(3, cached.getRowCount());
		assertEquals("delta", cached.getValueAt(0, 0));
		assertEquals("alpha", cached.getValueAt(1, 0));
		assertEquals("many", cached.getValueAt(2, 1));
		// Removing by row id r2 shifts the rows back up.
		source.removeRowAndFire("r2");
		assertEquals("alpha", cached.getValueAt(0, 0));
		assertEquals("many", cached.getValueAt(1, 1));
		// After r0 goes, beta moves to row 0 and one row is left.
		source.removeRowAndFire("r0");
		assertEquals(1, cached.getRowCount());
		assertEquals("beta", cached.getValueAt(0, 0));
	}
}
