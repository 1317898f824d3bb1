/*
 * Checks the mapped tree model, which indexes node paths by id and by model handle, along with the
 * duplicate tree built from chosen paths and a context-held tree model. It also checks the tree
 * table models that turn the tree into sorted, filtered, expandable rows with new-row counters.
 * wire() writes two table configs into a temporary example folder, wires the context from that
 * root, and registers NAME and COUNT in the catalog before parsing the configs. buildTree()
 * rebuilds the same five-node tree before each test, so tests may change it freely. Rows are read
 * through names(), and flushEvents() follows tree inserts because the table sorts inserted rows in
 * on the event queue.
 */
package com.rendato.spectrum.app.util.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.TableFilterHelper;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.TablePreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListEvaluationContext;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.render.ComputedTreeTableModel;
import com.rendato.util.MutableInt;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J39: mapped tree models and the tree table models over them, with the table config "tree"
 * (Name, Count).
 */
public class TreeTableTest
{
	private static final int NAME = 0x1006e;
	private static final int COUNT = 0x10001;
	/** Attribute holding the model handles a node also stands for. */
	private static final int HANDLES = 75628821;

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DefaultApplicationContext ctx;
	private static TableConfig tc;
	/** Count and Level read the same attribute; Bad's content names no attribute. */
	private static TableConfig levels;

	/**
	 * Rebuilt for each test; node() hands it to every node, so all nodes share NAME, COUNT and
	 * HANDLES as their columns.
	 */
	private AttributeColumnMap columns;
	private DefaultMutableAttributeTreeNode root, a, a1, b, c;
	private MappedTreeModel tree;

	@BeforeClass
	public static void wire() throws Exception
	{
		// Both config files must exist under example before the context is wired from the
		// temporary root; tree and levels are then parsed by those table ids.
		File example = tmp.newFolder("example");
		Files.write(new File(example, "tree.xml").toPath(), ("<table id='tree'><column-list>"
			+ "<column id='Name'><content><attribute>0x1006e</attribute></content></column>"
			+ "<column id='Count'><content><attribute>0x10001</attribute></content></column>"
			+ "</column-list></table>").getBytes("UTF-8"));
		Files.write(new File(example, "levels.xml").toPath(), ("<table id='levels'><column-list>"
			+ "<column id='Count'><content><attribute>0x10001</attribute></content></column>"
			+ "<column id='Level'><content><attribute>0x10001</attribute></content></column>"
			+ "<column id='Bad'><content><attribute>not-an-id</attribute></content></column>"
			+ "</column-list></table>").getBytes("UTF-8"));
		ctx = Example.wire(tmp.getRoot().getPath());
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		// Registered in the catalog before the configs are parsed below.
		catalog.addAttribute(NAME, "Name", "string", String.class);
		catalog.addAttribute(COUNT, "Count", "int", Integer.class);
		TableConfigFactory factory = (TableConfigFactory) ContextFactory.getContextObject(
			TableConfigFactory.ATTRIBUTE_NAME, TableConfigFactory.ATTRIBUTE_SCOPE, ctx);
		tc = factory.newInstance("tree", new TableModelParseContext(), ctx);
		levels = factory.newInstance("levels", new TableModelParseContext(), ctx);
	}

	/**
	 * Makes a node with the user id id and with NAME and COUNT set; buildTree must have set
	 * columns first.
	 */
	private DefaultMutableAttributeTreeNode node(String id, String name, int count)
	{
		DefaultMutableAttributeTreeNode n = new DefaultMutableAttributeTreeNode(id, columns);
		n.setValueByAttrID(name, NAME);
		n.setValueByAttrID(Integer.valueOf(count), COUNT);
		return n;
	}

	/** root (b, c, a (a1)); b and c also stand for model handle 7. */
	@Before
	public void buildTree()
	{
		columns = new AttributeColumnMap();
		columns.add(NAME, String.class);
		columns.add(COUNT, Integer.class);
		// HANDLES is added with no type, unlike the two attributes above.
		columns.add(HANDLES);
		root = node("root", "top", 0);
		b = node("b", "beta", 2);
		c = node("c", "gamma", 3);
		a = node("a", "alpha", 1);
		a1 = node("a1", "alpha-1", 11);
		// b and c both carry handle 7, so a lookup of 7 yields two paths.
		b.setValueByAttrID(new CsModelHandle[] {new CsModelHandle(7)}, HANDLES);
		c.setValueByAttrID(new CsModelHandle[] {new CsModelHandle(7)}, HANDLES);
		root.add(b);
		root.add(c);
		root.add(a);
		a.add(a1);
		// Wrapped after all children are added; the assertions that follow expect every node, a1
		// included, to be indexed.
		tree = new MappedTreeModel(root);
	}

	/** The Name column of each row. */
	private static List<Object> names(javax.swing.table.TableModel m)
	{
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < m.getRowCount(); i++)
		{
			l.add(m.getValueAt(i, 0));
		}
		return l;
	}

	/** Lets the sorts the tree table defers to the event queue run. */
	private static void flushEvents() throws Exception
	{
		// Runs an empty task on the event queue and waits for it, so any task queued before it,
		// such as a deferred sort, has run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	private ColumnTreeTableModel tableModel() throws Exception
	{
		// A fresh table model over the shared tree with config tc (Name, Count).
		return new ColumnTreeTableModel(tree, tc, new ObjRowListRenderContext(ctx));
	}

	@Test
	public void j39_mappedTreeModelsIndexPathsByIdHandleAndDuplicate() throws Exception
	{
		// Lookups return arrays of paths; a1 has one.
		assertEquals(a1.getTreePath(), tree.getTreePaths("a1")[0]);
		TreePath[] shared = tree.getTreePaths(new CsModelHandle(7));
		// Handle 7 gives both paths in child order, b before c.
		assertEquals(Arrays.asList(b.getTreePath(), c.getTreePath()), Arrays.asList(shared));

		DefaultMutableAttributeTreeNode d = node("d", "delta", 4);
		tree.insertNodeInto(d, b, 0);
		// Inserted nodes join the index, here d under b.
		assertEquals(Arrays.asList(root, b, d), Arrays.asList(tree.getTreePaths("d")[0].getPath()));
		// Removing b drops b and its subtree, d included, from the id index.
		tree.removeNodeFromParent(b);
		assertNull(tree.getTreePaths("d"));
		assertNull(tree.getTreePaths("b"));

		// The duplicate tree grows through addPath; a1's path brings its ancestor a, and c joins
		// beside a, giving the root two children.
		DuplicateMappedTreeModel dup = new DuplicateMappedTreeModel(tree);
		dup.addPath(a1.getTreePath());
		dup.addPath(c.getTreePath());
		DuplicateTreeNode dupRoot = (DuplicateTreeNode) dup.getRoot();
		assertEquals(2, dupRoot.getChildCount());
		DuplicateTreeNode dupA1 = (DuplicateTreeNode) dup.getTreePaths(a1.getTreePath())[0].getLastPathComponent();
		// A duplicate node reads its real node's values by column index.
		assertEquals("alpha-1", dupA1.getAt(columns.getColumnIndex(NAME)));
		// Only the node whose path was added is a match; the ancestor a filled in on the way is
		// not.
		assertTrue(dupA1.isMatch());
		assertFalse(((DuplicateTreeNode) dupA1.getParent()).isMatch());
		// The source tree is untouched: root still has c and a after b's removal.
		assertEquals(2, tree.getChildCount(root));

		// The access time stays null while a listener is attached and is set once it is removed;
		// the clean-up manager then holds the same id as scheduled.
		ContextTree contextTree = new ContextTree(ctx, "t8.contextTree");
		TreeModelListener listener = new Listener();
		contextTree.addTreeModelListener(listener);
		assertNull(contextTree.getLastAccessTime());
		contextTree.removeTreeModelListener(listener);
		assertNotNull(contextTree.getLastAccessTime());
		ContextCleanUpManager cleanup = (ContextCleanUpManager) ContextFactory.getContextObject(
			ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, ctx);
		assertTrue(cleanup.isScheduled("t8.contextTree"));

		// the removed node no longer answers for the model handle it carried
		assertEquals(Arrays.asList(c.getTreePath()), Arrays.asList(tree.getTreePaths(new CsModelHandle(7))));

		// Clearing root's children also clears the id index for the whole subtree.
		tree.removeChildrenFromNodeAndFire(root);
		assertEquals(0, root.getChildCount());
		assertNull(tree.getTreePaths("a1"));

		// a node made without a user object is equal to itself alone
		DefaultMutableAttributeTreeNode empty = new DefaultMutableAttributeTreeNode();
		assertTrue(new HashSet(Arrays.asList(empty, a1)).contains(empty));
		assertFalse(empty.equals(new DefaultMutableAttributeTreeNode()));

		// a child added again, or to another node, leaves its old parent's other children in place
		DefaultMutableAttributeTreeNode x = new DefaultMutableAttributeTreeNode("x", null);
		DefaultMutableAttributeTreeNode y = new DefaultMutableAttributeTreeNode("y", null);
		empty.add(x);
		empty.add(y);
		// Adding x again moves it to the end rather than adding a second entry, giving y then x.
		empty.add(x);
		assertEquals(Arrays.asList(y, x), Collections.list(empty.children()));
		// Moving y under a1 takes it out of empty, so x becomes index 0.
		a1.add(y);
		assertEquals(Arrays.asList(x), Collections.list(empty.children()));
		assertEquals(0, empty.getIndex(x));
	}

	@Test
	public void j39_treeTableSortsExpandsFollowsTheTreeAndCountsNewRows() throws Exception
	{
		ColumnTreeTableModel m = tableModel();
		// Unsorted rows follow child order, with the root first and a collapsed.
		assertEquals(Arrays.asList("top", "beta", "gamma", "alpha"), names(m));

		// The first call sorts by Name ascending; children are sorted under their parent and the
		// root stays first.
		m.setPrimarySortColumn("Name");
		assertEquals(Arrays.asList("top", "alpha", "beta", "gamma"), names(m));
		m.expandPath(a.getTreePath());
		assertEquals(Arrays.asList("top", "alpha", "alpha-1", "beta", "gamma"), names(m));
		// a1 is row 2: top, alpha, alpha-1.
		assertEquals(2, m.getRowForPath(a1.getTreePath()));
		// A second call on the same column flips to descending; alpha-1 stays right below alpha.
		m.setPrimarySortColumn("Name");
		assertEquals(Arrays.asList("top", "gamma", "beta", "alpha", "alpha-1"), names(m));
		m.collapsePath(a.getTreePath());
		assertEquals(Arrays.asList("top", "gamma", "beta", "alpha"), names(m));

		// tree changes reach the rows; an insert is sorted into place once the event queue runs
		// and is counted by the new-row counters
		int counter = m.addNewRowCount(TableFilterHelper.createAttrIntGreaterThanFilter(COUNT, 2,
			new TableModelParseContext()));
		// The counter counts rows whose COUNT is above 2; delta with 4 lands between gamma and
		// beta in descending Name order and adds one.
		tree.insertNodeInto(node("d", "delta", 4), root, 0);
		flushEvents();
		assertEquals(Arrays.asList("top", "gamma", "delta", "beta", "alpha"), names(m));
		assertEquals(1, m.getNewRowCount(counter));
		// A removal shows without flushing the queue; row 2 is then delta, whose COUNT is 4.
		tree.removeNodeFromParent(b);
		assertEquals(Arrays.asList("top", "gamma", "delta", "alpha"), names(m));
		assertEquals(Integer.valueOf(4), m.getValueAt(2, 1));

		for (int row = 0; row < m.getRowCount(); row++)
		{
			// Each row goes through incrementCounters; the test then expects the counter at 2, the
			// number of rows with COUNT above 2 (gamma 3, delta 4).
			m.incrementCounters(row);
		}
		assertEquals(2, m.getNewRowCount(counter));
		assertFalse(m.anyNewRowCounts());
	}

	@Test
	public void j39_treeTableFiltersAndColumnsFollowThePreferences() throws Exception
	{
		ColumnTreeTableModel m = tableModel();
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		m.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				events.add(e);
			}
		});

		// ALP matches alpha, so the simple filter ignores case; setting it fires one table event.
		m.setSimpleFilter("Name", "ALP");
		assertTrue(m.isFilteringEnabled());
		assertTrue(m.isFilterSimple());
		assertEquals("ALP", m.getSimpleFilterValue());
		assertEquals(1, events.size());
		// failing rows go; the root stays above the row that passes
		assertEquals(Arrays.asList("top", "alpha"), names(m));

		// A removed column moves to the hidden list rather than being dropped.
		m.removeColumn("Name");
		assertEquals(Arrays.asList("Count"), m.getColumnNameList());
		assertEquals(Arrays.asList("Name"), m.getHiddenColumnNameList());
		// setColumnList reorders and shows Name again after Count, so Name sits at index 1.
		m.setColumnList(Arrays.asList("Count", "Name"));
		assertEquals("Count", m.getColumnName(0));
		assertEquals(1, m.getColumnIndexFromSource("Name"));
		// The filter still holds: row 1 is alpha, now read with Count first.
		assertEquals(Integer.valueOf(1), m.getValueAt(1, 0));
		assertEquals("alpha", m.getValueAt(1, 1));
		// The first list is shown and the second hidden, leaving Name alone.
		m.showHideColumns(Arrays.asList(), Arrays.asList("Count"));
		assertEquals(Arrays.asList("Name"), m.getColumnNameList());
		assertEquals("alpha", m.getValueAt(1, 0));

		// a preference with a new sort and no filter reorders the rows
		TableSortPreference byName = new TableSortPreference();
		byName.setPrimarySortColumn("Name", 0);
		m.tablePreferenceChanged(new TablePreference(m.getColumnPreference(), null, byName, null));
		assertEquals(Arrays.asList("top", "alpha", "beta", "gamma"), names(m));
	}

	@Test
	public void j39_treeTableFilterHoldsThroughInsertExpandSortAndChange() throws Exception
	{
		ColumnTreeTableModel m = tableModel();
		// Sorting by Count with COUNT above 2 as the filter leaves gamma (3) under the root, while
		// b (2) and a (1) fail.
		m.setPrimarySortColumn("Count");
		m.setFilter(TableFilterHelper.createAttrIntGreaterThanFilter(COUNT, 2, new TableModelParseContext()));
		assertEquals(Arrays.asList("top", "gamma"), names(m));
		// Sums the spans of insert and delete events; any missed or extra event would make it
		// differ from getRowCount.
		final int[] rows = {m.getRowCount()};
		m.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// For a single-row event, first and last row are equal, so n is 1; update events
				// add nothing.
				int n = e.getLastRow() - e.getFirstRow() + 1;
				rows[0] += e.getType() == TableModelEvent.INSERT ? n : e.getType() == TableModelEvent.DELETE ? -n : 0;
			}
		});

		// rows added back by the deferred sort after an insert are filtered, with events
		tree.insertNodeInto(node("e", "epsilon", 0), root, 0);
		// epsilon has COUNT 0, fails the filter and adds no row.
		flushEvents();
		DefaultMutableAttributeTreeNode d = node("d", "delta", 4);
		DefaultMutableAttributeTreeNode d1 = node("d1", "delta-1", 1);
		d.add(d1);
		// d with 4 passes; its child d1 with 1 stays collapsed.
		tree.insertNodeInto(d, root, 0);
		flushEvents();
		assertEquals(Arrays.asList("top", "gamma", "delta"), names(m));
		assertEquals(m.getRowCount(), rows[0]);
		// Expanding d and sorting by Name puts delta before gamma; d1 still fails the filter.
		m.expandPath(d.getTreePath());
		m.setSortColumns("Name", true, null, true, null, true);
		assertEquals(Arrays.asList("top", "delta", "gamma"), names(m));
		// The test expects rearranging the root's children with positions 2 then 1 to put gamma
		// back before delta.
		m.rearrange((AttributeTreeTableNode) m.getRootTreeTableNode(), Arrays.asList(new MutableInt(2), new MutableInt(1)));
		assertEquals(Arrays.asList("top", "gamma", "delta"), names(m));

		// a change to a filtered column that is not sorted is filtered again
		d1.setValueByAttrID(Integer.valueOf(7), COUNT);
		// d1's COUNT rises to 7 and the update event filters it again, so delta-1 shows under its
		// expanded parent.
		tree.fireTreeNodeUpdate(d1, COUNT);
		flushEvents();
		assertEquals(Arrays.asList("top", "gamma", "delta", "delta-1"), names(m));
	}

	@Test
	public void j39_hidingAndShowingAColumnLeavesTheConfigsAttributeList() throws Exception
	{
		// levels has Count and Level over the same attribute, and Bad.
		ColumnTreeTableModel m = new ColumnTreeTableModel(tree, levels, new ObjRowListRenderContext(ctx));
		// Count still reads the attribute of Level
		m.removeColumn("Level");
		m.showHideColumns(Arrays.asList("Level"), Arrays.asList());
		// Hiding and showing Level leaves its attribute list at just COUNT.
		assertEquals(Arrays.asList(COUNT), levels.getAttributeList("Level"));
	}

	@Test
	public void j39_computedTreeTableModelGivesItsRenderContextsEvaluationContext() throws Exception
	{
		ObjRowListRenderContext rc = new ObjRowListRenderContext(ctx);
		// Built from tc's column list with render context rc.
		ComputedTreeTableModel m = new ComputedTreeTableModel(tree, tc.getColumnList(), rc);

		ObjRowListEvaluationContext ec = m.getEvaluationContext();
		// The model uses the render context's own evaluation context.
		assertSame(rc.getEvaluationContext(), ec);
		assertEquals(Arrays.asList("top", "beta", "gamma", "alpha"), names(m));
		// After names() reads every row, the evaluation context holds the last row read, row 3
		// (alpha).
		assertSame(m.getRowAt(3), ec.getObjRowList());

		ObjRowListRenderContext other = new ObjRowListRenderContext(ctx);
		// Swapping the render context swaps the evaluation context with it.
		m.setRenderContext(other);
		assertSame(other.getEvaluationContext(), m.getEvaluationContext());

		// a content whose attribute could not be read has no renderer and reads null
		assertNull(new ComputedTreeTableModel(tree, levels.getColumnList(), rc).getValueAt(0, 2));
	}

	@Test
	public void j39_duplicateTreeAcceptsOnlyDuplicateNodesUnderKnownParents() throws Exception
	{
		DuplicateMappedTreeModel dup = new DuplicateMappedTreeModel(tree);
		try
		{
			// Only DuplicateTreeNode instances are accepted; a plain node raises
			// IllegalArgumentException.
			dup.insertNodeInto(node("x", "x", 0), (DuplicateTreeNode) dup.getRoot(), 0);
			fail("plain node accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// otherRoot is not in the source tree, so addPath rejects the path of its child stray.
		DefaultMutableAttributeTreeNode otherRoot = node("other", "other", 0);
		DefaultMutableAttributeTreeNode stray = node("stray", "stray", 0);
		otherRoot.add(stray);
		try
		{
			dup.addPath(stray.getTreePath());
			fail("path under an unknown parent accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// a node already present is not added twice
		dup.addPath(a.getTreePath());
		dup.addPath(a.getTreePath());
		DuplicateTreeNode dupRoot = (DuplicateTreeNode) dup.getRoot();
		// a is the root's only child after the second add.
		assertEquals(1, dupRoot.getChildCount());

		// a duplicate node answers by attribute with its real node's values, as it does by column
		assertSame(columns, dupRoot.getAttrColumnMap());
		assertEquals("alpha", ((DuplicateTreeNode) dupRoot.getChildAt(0)).getValueByAttrID(NAME));
	}

	@Test
	public void j39_removedCountersAreRejectedAndHiddenRootKeepsChildRows() throws Exception
	{
		ColumnTreeTableModel m = tableModel();
		// Two counters with no filter, each with its own id.
		int first = m.addNewRowCount(null);
		int second = m.addNewRowCount(null);
		// A removed id is rejected by both getNewRowCount and a second removeNewRowCount, while
		// the other counter still answers.
		m.removeNewRowCount(first);
		try
		{
			m.getNewRowCount(first);
			fail("count of a removed counter");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			m.removeNewRowCount(first);
			fail("counter removed twice");
		}
		catch (IllegalArgumentException expected)
		{
		}
		assertEquals(0, m.getNewRowCount(second));

		// Hiding the root drops its row, and root's children start at row 0.
		m.setRootVisible(false);
		assertEquals(Arrays.asList("beta", "gamma", "alpha"), names(m));
		// delta goes in at index 3, after a, and with no sort set it keeps that place once the
		// queue runs.
		tree.insertNodeInto(node("d", "delta", 4), root, 3);
		flushEvents();
		assertEquals(Arrays.asList("beta", "gamma", "alpha", "delta"), names(m));
		// Showing the root again puts top back at row 0; the removal of b then shows at once.
		m.setRootVisible(true);
		assertEquals("top", m.getValueAt(0, 0));
		tree.removeNodeFromParent(b);
		assertEquals(Arrays.asList("top", "gamma", "alpha", "delta"), names(m));
	}

	/** A context tree model as a host subclasses it. */
	private static class ContextTree extends ContextMappedTreeModel
	{
		ContextTree(ApplicationContext context, String id) throws Exception
		{
			super(context, id);
		}

		protected String getPurgeDelayParameterName()
		{
			return "t8.contextTree.purgeDelay";
		}

		protected String getContextScope()
		{
			return ApplicationContext.GLOBAL_SCOPE;
		}
	}

	/**
	 * Callbacks do nothing; the test only needs a listener to attach and remove.
	 */
	private static class Listener implements TreeModelListener
	{
		public void treeNodesChanged(TreeModelEvent e)
		{
		}

		public void treeNodesInserted(TreeModelEvent e)
		{
		}

		public void treeNodesRemoved(TreeModelEvent e)
		{
		}

		public void treeStructureChanged(TreeModelEvent e)
		{
		}
	}
}
