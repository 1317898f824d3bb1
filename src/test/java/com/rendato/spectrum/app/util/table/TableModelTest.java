/*
 * Exercises the attribute table models against a shared context whose catalog registers one
 * string-typed and one integer-typed attribute. The helpers build a DefaultAttributeTableModel
 * with rows r0, r1… that each hold a name and a count. A Recorder listener turns every table event
 * and batch begin/end callback into a short string. Each test drives adds, changes, removals,
 * locking, sorting, swapping or cell edits, then compares the row order, the ID-to-row index and
 * the recorded event sequence. The OID test builds an OIDValueListTableModel from two
 * CsOIDValueList values and checks that rows are merged per object ID.
 */
package com.rendato.spectrum.app.util.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ObjectRowList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TableModelEvent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J32: attribute table models (rows by ID, events, lock batching, sort, swap) and the OID value
 * list table model.
 */
public class TableModelTest
{
	/**
	 * Attribute IDs used as the two columns; wire registers them so the models can resolve column
	 * classes, for example getColumnClass(1) giving Integer for COUNT.
	 */
	private static final int NAME = 0x1006e;
	private static final int COUNT = 0x10001;

	/**
	 * Class-wide temporary folder whose root is where Example.wire builds the context that all
	 * tests share.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in wire before any test runs and passed to every model built here.
	 */
	private static DefaultApplicationContext ctx;

	@BeforeClass
	public static void wire() throws Exception
	{
		ctx = Example.wire(tmp.getRoot().getPath());
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		// NAME is typed String and COUNT Integer; the setValueAt test relies on COUNT being
		// Integer so that "42" is converted.
		catalog.addAttribute(NAME, "Name", "string", String.class);
		catalog.addAttribute(COUNT, "Count", "int", Integer.class);
	}

	/** Records the events a listener receives, one short line each. */
	private static class Recorder implements TableModelListenerEx
	{
		final List<String> events = new ArrayList<String>();

		public void tableChanged(TableModelEvent e)
		{
			// Anything that is neither INSERT nor DELETE is recorded as UPDATE; " colN" is added
			// only when the event names one column, so a single cell change at row 1, column 1
			// reads "UPDATE 1-1 col1" and a whole-table change with rows -1 reads "UPDATE -1--1".
			String type = e.getType() == TableModelEvent.INSERT ? "INSERT"
				: e.getType() == TableModelEvent.DELETE ? "DELETE" : "UPDATE";
			events.add(type + " " + e.getFirstRow() + "-" + e.getLastRow()
				+ (e.getColumn() == TableModelEvent.ALL_COLUMNS ? "" : " col" + e.getColumn()));
		}

		/**
		 * eventType is not recorded, only the number of batched events and the rows they cover,
		 * e.g. "begin 2 4" for two runs spanning four rows.
		 */
		public void beginBatchUpdate(int batchCount, int rowCount, int eventType)
		{
			events.add("begin " + batchCount + " " + rowCount);
		}

		public void endBatchUpdate()
		{
			events.add("end");
		}
	}

	/**
	 * Values sit at position 0 (name) and 1 (count), matching the NAME, COUNT column order that
	 * model passes.
	 */
	private static ObjectRowList row(String id, String name, int count)
	{
		ObjectRowList r = new ObjectRowList(id);
		r.append(name);
		r.append(Integer.valueOf(count));
		return r;
	}

	/** Rows r0.. with the given names and counts 0, 10, 20... */
	private static DefaultAttributeTableModel model(String... names)
	{
		List rows = new ArrayList();
		for (int i = 0; i < names.length; i++)
		{
			// Row i gets ID "r"+i and count i*10, so model("a", "b", "c") yields r0 a 0, r1 b 10,
			// r2 c 20.
			rows.add(row("r" + i, names[i], i * 10));
		}
		return new DefaultAttributeTableModel(ctx, new ArrayList(Arrays.asList(NAME, COUNT)), rows);
	}

	private static Recorder listen(AbstractAttributeTableModel m)
	{
		Recorder rec = new Recorder();
		m.addTableModelListener(rec);
		return rec;
	}

	/** The names in row order, checking that each row's stored index is its position. */
	private static List<Object> names(AbstractAttributeTableModel m)
	{
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < m.getRowCount(); i++)
		{
			// Looking the row up by its own ID must give back i, which exposes stale indexes after
			// an insert, remove, sort or swap.
			assertEquals(i, m.getRowById(m.getIdByRowIndex(i)));
			l.add(m.getValueAt(i, 0));
		}
		return l;
	}

	@Test
	public void j32_rowsAddedChangedRemovedByIdFireEvents() throws Exception
	{
		DefaultAttributeTableModel m = model("a", "b", "c");
		assertEquals(Integer.class, m.getColumnClass(1));
		Recorder rec = listen(m);

		// Trace: r3 is appended at index 3 (INSERT 3-3); the COUNT change on r1 updates only row
		// 1, column 1; removing r0 by ID is wrapped in a batch of one event over one row, after
		// which r1 renumbers to row 0.
		m.addRowAndFire(row("r3", "d", 30));
		m.changeRowAndFire(new RowAttribute("r1", new Attribute(COUNT, Integer.valueOf(99))));
		m.removeRowAndFire("r0");

		assertEquals(Arrays.asList("b", "c", "d"), names(m));
		assertEquals(0, m.getRowById("r1"));
		// The value is read by attribute ID rather than by column index; row 0 is now r1, whose
		// count was set to 99.
		assertEquals(99, m.getValueByAttrID(0, COUNT));
		assertEquals(-1, m.getRowById("r0"));
		assertEquals(Arrays.asList("INSERT 3-3", "UPDATE 1-1 col1", "begin 1 1", "DELETE 0-0", "end"),
			rec.events);
	}

	@Test
	public void j32_lockQueuesUpdatesUntilUnlockThenSortAndSwapRenumber() throws Exception
	{
		DefaultAttributeTableModel m = model("b", "c", "a");
		Recorder rec = listen(m);

		// While locked, the add and remove leave the rows untouched and fire nothing; finally
		// ensures unlock runs even if an assertion inside fails.
		m.lock();
		try
		{
			m.addRowAndFire(row("r3", "d", 30));
			m.removeRowAndFire("r1");
			assertEquals(Arrays.asList("b", "c", "a"), names(m));
			assertTrue(rec.events.isEmpty());
		}
		finally
		{
			m.unlock();
		}
		// On unlock the queued operations apply in order: r3 is appended (b c a d), then r1 is
		// removed (b a d), and the events follow that same order.
		assertEquals(Arrays.asList("b", "a", "d"), names(m));
		assertEquals(Arrays.asList("INSERT 3-3", "begin 1 1", "DELETE 1-1", "end"), rec.events);

		rec.events.clear();
		// The comparator receives row value lists and compares the name at position 0; after the
		// sort, r2 ("a") is at row 0.
		m.sortTable(new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return ((String) ((ObjectRowList) o1).getAt(0)).compareTo((String) ((ObjectRowList) o2).getAt(0));
			}
		});
		assertEquals(Arrays.asList("a", "b", "d"), names(m));
		assertEquals(0, m.getRowById("r2"));

		// Swapping rows 0 and 2 exchanges "a" and "d"; the sort and the swap each fire one update
		// over rows 0-2, the whole three-row table, with no insert or delete.
		m.swapRows(0, 2);
		assertEquals(Arrays.asList("d", "b", "a"), names(m));
		assertEquals(Arrays.asList("UPDATE 0-2", "UPDATE 0-2"), rec.events);
	}

	@Test
	public void j32_oidValueListModelKeepsOneRowPerOid() throws Exception
	{
		// names covers o1 and o2 and speeds covers o2 and o3, so their union is three OIDs, with
		// only o2 present in both lists.
		CsObjectID o1 = new CsObjectID("1.1", 10);
		CsObjectID o2 = new CsObjectID("1.2", 10);
		CsObjectID o3 = new CsObjectID("1.3", 10);
		CsOIDValueList names = new CsOIDValueList(String.class);
		names.add(o1, "eth0");
		names.add(o2, "eth1");
		CsOIDValueList speeds = new CsOIDValueList(Integer.class);
		speeds.add(o2, Integer.valueOf(100));
		speeds.add(o3, Integer.valueOf(10));
		final Map<Integer, Object> values = new HashMap<Integer, Object>();
		values.put(NAME, names);
		values.put(COUNT, speeds);
		// Serves each attribute's value list by ID to the model; isEditable is false for every
		// attribute.
		AttributeObjectList source = new AttributeObjectList()
		{
			public Object getValueByAttrID(int attrID)
			{
				return values.get(attrID);
			}

			public void setValueByAttrID(int attrID, Object value)
			{
				values.put(attrID, value);
			}

			public boolean isEditable(int attrID)
			{
				return false;
			}

			public boolean isValid()
			{
				return true;
			}
		};

		OIDValueListTableModel m = new OIDValueListTableModel(ctx);
		Recorder rec = listen(m);
		// The reset builds one row per OID found in any list, with null where a list lacks that
		// OID (o3 has no name), and announces itself as one whole-table update, recorded as
		// "UPDATE -1--1".
		m.resetTable(source, new int[] {NAME, COUNT});

		assertEquals(3, m.getRowCount());
		assertEquals(Integer.class, m.getColumnClassByAttrID(COUNT));
		// A fresh, equal CsObjectID finds the row, so lookup goes by equality rather than
		// identity.
		int r2 = m.getRowById(new CsObjectID("1.2", 10));
		assertEquals("eth1", m.getValueByAttrID(r2, NAME));
		assertEquals(100, m.getValueByAttrID(r2, COUNT));
		assertNull(m.getValueByAttrID(m.getRowById(o3), NAME));
		assertEquals(Arrays.asList("UPDATE -1--1"), rec.events);

		// a reset drops the rows whose OID no list mentions any more
		names.rem(o1);
		speeds.rem(o3);
		// After the removals, only o2 still appears in either list, so the second reset leaves a
		// single row.
		m.resetTable(source, new int[] {NAME, COUNT});
		assertEquals(1, m.getRowCount());
		assertEquals(o2, m.getIdByRowIndex(0));
		assertEquals(-1, m.getRowById(o1));
		// every attribute given a column is a column of the table
		assertEquals(Arrays.asList(NAME, COUNT), m.getAttributeList());
		assertEquals(2, m.getColumnCount());
	}

	@Test
	public void j32_discontiguousRemovalFiresOneDeletePerRunWithShiftedRows() throws Exception
	{
		// Ten rows, r0 to r9, named a to j.
		DefaultAttributeTableModel m = model("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
		Recorder rec = listen(m);

		// IDs are given out of order, and the unknown "nope" is skipped. Positions 2, 3, 7 and 8
		// form two runs, so the batch reports 2 events over 4 rows; deleting 2-3 first shifts 7-8
		// down by two, to 5-6.
		m.removeRowsAndFire(Arrays.asList("r8", "r2", "r7", "r3", "nope"));

		// rows 2-3 go first; 7-8 are then at 5-6
		assertEquals(Arrays.asList("begin 2 4", "DELETE 2-3", "DELETE 5-6", "end"), rec.events);
		assertEquals(Arrays.asList("a", "b", "e", "f", "g", "j"), names(m));
	}

	@Test
	public void j32_addingAnExistingIdReplacesTheRowInPlace() throws Exception
	{
		DefaultAttributeTableModel m = model("a", "b", "c");
		Recorder rec = listen(m);

		// r1 already exists, so its row is replaced at index 1 and keeps its position; r5 is new
		// and is appended at index 3.
		m.addRowsAndFire(Arrays.asList(row("r1", "B", 11), row("r5", "e", 50)));

		assertEquals(Arrays.asList("a", "B", "c", "e"), names(m));
		assertEquals(1, m.getRowById("r1"));
		// the insert event covers only the new row, then the replacement is announced as a full change
		assertEquals(Arrays.asList("INSERT 3-3", "UPDATE 0-3"), rec.events);
	}

	@Test
	public void j32_indexedAddInsertsNewRowsAndReplacesLaterOnesInPlace() throws Exception
	{
		DefaultAttributeTableModel m = model("a", "b", "c");
		Recorder rec = listen(m);

		// New r5 goes in at index 1 and pushes b and c to 2 and 3; r2 already exists, so it is
		// replaced in place at its new index 3 rather than inserted, and the last event covers
		// only the one inserted row.
		m.addRowsAtIndexAndFire(Arrays.asList(row("r5", "e", 50), row("r2", "C", 21)), 1);

		assertEquals(Arrays.asList("a", "e", "b", "C"), names(m));
		assertEquals("INSERT 1-1", rec.events.get(rec.events.size() - 1));
	}

	@Test
	public void j32_setValueAtConvertsToTheColumnClassOrDropsTheEdit() throws Exception
	{
		DefaultAttributeTableModel m = model("a");
		Recorder rec = listen(m);

		// "42" is converted to the Integer column class; "not a number" cannot be converted, so
		// that edit is dropped without an event, and setting an equal Integer fires nothing
		// either, leaving a single update.
		m.setValueAt("42", 0, 1);
		assertEquals(Integer.valueOf(42), m.getValueAt(0, 1));
		m.setValueAt("not a number", 0, 1);
		assertEquals(Integer.valueOf(42), m.getValueAt(0, 1));
		m.setValueAt(Integer.valueOf(42), 0, 1);
		assertEquals(Arrays.asList("UPDATE 0-0 col1"), rec.events);
	}
}
