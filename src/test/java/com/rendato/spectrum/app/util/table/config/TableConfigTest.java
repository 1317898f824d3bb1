/*
 * Builds TableConfig instances from table spec files for a guest and an admin user and checks what
 * each one sees. wire installs HostSecurity as the security manager and writes two spec files
 * under example. It then makes two sub-app contexts that differ only in role and takes the
 * TableConfigFactory from the sub-app context. The tests compare the column lists, attribute sets
 * and per-column settings, the default column, sort and page preferences, the parsed filter, and
 * the name maps with and without the privilege check. They also check the errors raised for null,
 * empty and unknown table names.
 */
package com.rendato.spectrum.app.util.table.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.config.Orientation;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.MappedValueRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.spectrum.app.util.security.DefaultUserSecurityManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.TableColumnPreference;
import com.rendato.spectrum.app.util.table.TableSortPreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J37: TableConfigFactory.newInstance builds a per-user TableConfig from a table spec file.
 */
public class TableConfigTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One renderer parse context, shared by every newInstance call.
	 */
	private static final RendererParseContext PC = new RendererParseContext();
	private static TableConfigFactory tables;
	/**
	 * Both are example sub-app contexts; only admin holds the role named in the specs'
	 * auth-constraint.
	 */
	private static ApplicationContext user;
	private static ApplicationContext admin;

	/** The host's security manager: view privileges of 0x10002 exist and are never granted. */
	public static class HostSecurity extends DefaultUserSecurityManager
	{
		public HostSecurity(ApplicationContext context, String id) throws ContextException
		{
			super(context, id);
		}

		/**
		 * Only the privilege named "model-view-10002" is reported as existing, and hasPrivilege
		 * refuses every request.
		 */
		public boolean privilegeExists(String scope, String privilege)
		{
			return "model-view-10002".equals(privilege);
		}

		public boolean hasPrivilege(String scope, String privilege, String requested)
		{
			return false;
		}
	}

	/** A user of the example sub-app holding the given role. */
	private static ApplicationContext userWithRole(final String role)
	{
		return new DefaultApplicationContext("example")
		{
			// Exact, case-sensitive match against the single role given to userWithRole.
			public boolean isUserInRole(String r)
			{
				return r.equals(role);
			}
		};
	}

	private static void write(File root, String name, String xml) throws Exception
	{
		// Files go to example/<name>.xml, the folder from which newInstance loads the example
		// sub-app's specs.
		File f = new File(root, "example/" + name + ".xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void wire() throws Exception
	{
		File root = tmp.getRoot();
		DefaultApplicationContext ctx = Example.wire(root.getPath());
		ctx.setContextObject(UserSecurityManager.ATTRIBUTE_NAME, UserSecurityManager.ATTRIBUTE_SCOPE,
			new HostSecurity(ctx, UserSecurityManager.ATTRIBUTE_NAME));
		// Four columns: Name is plain; Secret is limited to the admin role; Hidden is hidden by
		// default, 80 wide and not filterable; Type has a tooltip. The spec adds a named filter, a
		// default sort on Type descending with limit 2, and a page size of 25.
		write(root, "devices", "<table id=\"devices\"><title>devices.title</title><orientation>vertical</orientation>"
			+ "<column-list>"
			+ "<column id=\"Name\"><content><attribute>0x1006e</attribute></content></column>"
			+ "<column id=\"Secret\"><content><attribute>0x10003</attribute></content>"
			+ "  <auth-constraint><role-name>admin</role-name></auth-constraint></column>"
			+ "<column id=\"Hidden\"><content><attribute>0x10001</attribute></content><hidden-by-default>true</hidden-by-default>"
			+ "  <default-width>80</default-width><filterable>false</filterable></column>"
			+ "<column id=\"Type\"><content><attribute>0x10002</attribute></content><tooltip>tip</tooltip></column>"
			+ "</column-list>"
			+ "<filter id=\"routers\"><expression>attr(0x10002) == \"router\"</expression></filter>"
			+ "<default-sort><sort-limit>2</sort-limit><sort-column-list><sort-column><name>Type</name>"
			+ "<direction>descending</direction></sort-column></sort-column-list></default-sort>"
			+ "<default-pagination><page-size>25</page-size></default-pagination></table>");
		// Column B is both hidden by default and limited to admin; the default sort is on C.
		write(root, "hiddenSecret", "<table id=\"hiddenSecret\"><column-list>"
			+ "<column id=\"A\"><content><attribute>0x1006e</attribute></content></column>"
			+ "<column id=\"B\"><content><attribute>0x10003</attribute></content><hidden-by-default>true</hidden-by-default>"
			+ "  <auth-constraint><role-name>admin</role-name></auth-constraint></column>"
			+ "<column id=\"C\"><content><attribute>0x10001</attribute></content></column>"
			+ "</column-list><default-sort><sort-column-list><sort-column><name>C</name></sort-column>"
			+ "</sort-column-list></default-sort></table>");
		user = userWithRole("guest");
		admin = userWithRole("admin");
		// Taking the factory from the sub-app context is what makes getSubAppName return
		// "example".
		tables = (TableConfigFactory) ContextFactory.getContextObject(TableConfigFactory.ATTRIBUTE_NAME,
			TableConfigFactory.ATTRIBUTE_SCOPE, ctx.getSubAppContext("example"));
	}

	private static List names(TableConfig t)
	{
		Object[] n = new Object[t.getColumnList().size()];
		for (int i = 0; i < n.length; i++)
		{
			n[i] = ((ColumnConfig) t.getColumnList().get(i)).getName();
		}
		return Arrays.asList(n);
	}

	/**
	 * Takes alternating keys and values to build a raw map for comparing with getColumnNameMap; an
	 * odd count of arguments would throw ArrayIndexOutOfBoundsException.
	 */
	private static Map map(Object... kv)
	{
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2)
		{
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void j37_tableConfigFromSpecFile() throws Exception
	{
		// Admin holds the role, so all four columns appear in spec order.
		TableConfig full = tables.newInstance("devices", PC, admin);
		assertEquals("devices", full.getName());
		assertEquals("example", full.getSubAppName());
		assertEquals("devices.title", full.getTitleTag());
		assertEquals(Orientation.VERTICAL, full.getOrientation());
		assertEquals(Arrays.asList("Name", "Secret", "Hidden", "Type"), names(full));
		assertEquals(new HashSet(Arrays.asList(0x1006e, 0x10003, 0x10001, 0x10002)), full.getAttributeSet());
		assertEquals(Arrays.asList(0x10002), full.getAttributeList("Type"));
		ColumnConfig hidden = (ColumnConfig) full.getColumnList().get(2);
		assertEquals(80, hidden.getDefaultColumnWidth());
		assertFalse(hidden.isFilterable());
		assertEquals("tip", ((ColumnConfig) full.getColumnList().get(3)).getToolTip());

		// defaults: visible columns, sort, page size
		TableColumnPreference cols = full.getDefaultColumnPreference();
		// Hidden is left out of the default column preference, leaving three; Type is third on
		// screen but keeps its source index 3 in the full list.
		assertEquals(3, cols.getColumnCount());
		assertEquals("Type", cols.getColumnName(2));
		assertEquals(3, cols.getSourceColumnIndex(2));
		TableSortPreference sort = full.getDefaultSortPreference();
		// Limit 2 and Type descending come from the default-sort element, with Type resolved to
		// its source index 3.
		assertEquals(2, sort.getSortLimit());
		assertEquals("Type", sort.getSortColumnName(0));
		assertEquals(3, sort.getSortColumn(0));
		assertFalse(sort.getIsAscending(0));
		assertEquals(25, full.getDefaultPagePreference().getPageSize());

		// filter
		RenderContext row = new MappedValueRenderContext();
		// A row whose value for the filter's attribute is "router" makes the spec's expression
		// evaluate to TRUE.
		row.setAttrValue("router", 0x10002);
		assertEquals("routers", full.getFilterConfig().getName());
		assertEquals(Boolean.TRUE, full.getFilterConfig().getExpression().evaluate(row.getEvaluationContext()));

		// a user without the role loses the constrained column; the column default is rebuilt
		TableConfig restricted = tables.newInstance("devices", PC, user);
		assertEquals(Arrays.asList("Name", "Hidden", "Type"), names(restricted));
		TableColumnPreference rcols = restricted.getDefaultColumnPreference();
		assertEquals(2, rcols.getColumnCount());
		assertEquals("Type", rcols.getColumnName(1));
		assertEquals(2, rcols.getSourceColumnIndex(1));
		// privileged name map drops the column whose view privilege is not granted
		assertEquals(map("Name", 0, "Hidden", 1, "Type", 2), restricted.getColumnNameMap());
		assertEquals(map("Name", 0, "Hidden", 1), restricted.getColumnNameMap(true));

		// a dropped column hidden by default no longer counts in the default preferences' indexes
		TableConfig hs = tables.newInstance("hiddenSecret", PC, user);
		assertEquals(Arrays.asList(1, 1), Arrays.asList(hs.getDefaultColumnPreference().getSourceColumnIndex(1),
			hs.getDefaultSortPreference().getSortColumn(0)));
	}

	@Test
	public void j37_badTableNamesAreRejected() throws Exception
	{
		// Null, empty and unknown names each raise IllegalArgumentException; the check matches the
		// message fragment expected for that case.
		for (String name : new String[] { null, "", "noSuchTable" })
		{
			try
			{
				tables.newInstance(name, PC, user);
				fail("accepted table name " + name);
			}
			catch (IllegalArgumentException expected)
			{
				assertTrue(expected.getMessage(), expected.getMessage().contains(name == null ? "Null table" :
					name.isEmpty() ? "Empty table" : "not found"));
			}
		}
	}
}
