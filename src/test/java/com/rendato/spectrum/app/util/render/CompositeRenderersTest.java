/*
 * Exercises renderers whose output depends on more than their input value. Their sources are the
 * application context, message localization, configuration files, table selections, other
 * attributes, and chained or selected renderers. A single application context is wired once for
 * the class over a shared temporary folder. The folder holds a parameter file and an app.xml with
 * two dynamic-renderer rules, catalog enumerations are added to the context, and every test reads
 * this static state. Render contexts are built in each test, and an anonymous subclass hands them
 * the application context where a renderer needs it. The last test checks the exceptions and null
 * results for bad expressions, misuse of LocalizeRenderer and a missing config file.
 */
package com.rendato.spectrum.app.util.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.ApplicationConfig;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableDataProvider;
import com.rendato.spectrum.app.util.table.TableMenuContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J27: renderers that read the render context, the application, and other renderers.
 */
public class CompositeRenderersTest
{
	/**
	 * One folder serves the whole class, since the wired context and its files are static and used
	 * by every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests; the dynamic-renderer test adds catalog attributes to it, which then
	 * stay for any test that runs later.
	 */
	private static DefaultApplicationContext ctx;

	/**
	 * STATE carries the catalog enumeration and LOAD is read by expressions. KIND and VALUE are
	 * the filter attribute 0x20 and the rendered attribute 0x21 of app.xml.
	 */
	private static final int STATE = 0x11;
	private static final int LOAD = 0x12;
	private static final int KIND = 0x20;
	private static final int VALUE = 0x21;

	@BeforeClass
	public static void wire() throws Exception
	{
		File root = tmp.getRoot();
		// params.xml gives one real value and one that is only a space, which ConfigParamRenderer
		// treats as no value.
		write(root, "example/params.xml", "<params><host>alpha</host><blank> </blank></params>");
		// Two rules for attribute 0x21: hex rendering when attribute 0x20 equals 1, and integer
		// rendering as the default otherwise.
		write(root, "example/app.xml", "<app>"
			+ "<dynamic-renderer><attribute>0x21</attribute>"
			+ "<equals><attribute id='0x20'><value>1</value></attribute></equals>"
			+ "<render><renderer>com.rendato.spectrum.app.util.render.HexRenderer</renderer></render>"
			+ "</dynamic-renderer>"
			+ "<dynamic-renderer><attribute>0x21</attribute><default/>"
			+ "<render><renderer>com.rendato.spectrum.app.util.render.SimpleIntegerRenderer</renderer></render>"
			+ "</dynamic-renderer></app>");
		ctx = Example.wire(root.getPath());
		// Names 'app' as the application's XML configuration, so the app.xml written above is the
		// one read for dynamic renderers.
		ctx.setParameter(ApplicationConfig.APP_XML_CONFIG_PARAM_NAME, ApplicationConfig.ATTRIBUTE_SCOPE, "app");
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		// enumeration labels are message keys, localized by a following LocalizeRenderer
		catalog.addEnum(STATE, 1, "common.search.equals");
		catalog.addEnum(STATE, 2, "common.search.does-not-equal");
	}

	private static void write(File root, String path, String xml) throws Exception
	{
		File f = new File(root, path);
		// Creates the parent directories first, because example/ does not exist yet.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
	}

	private static Element xml(String s) throws Exception
	{
		return new SAXBuilder().build(new StringReader(s)).getRootElement();
	}

	private static ExpressionNode expr(String s) throws Exception
	{
		// Expressions are parsed with the same renderer parse context that the configuration
		// objects below are given.
		return ExpressionParser.parse(s, new RendererParseContext());
	}

	private static RefConfigFactory refConfigFactory() throws Exception
	{
		return (RefConfigFactory) ContextFactory.getContextObject(RefConfigFactory.ATTRIBUTE_NAME,
			RefConfigFactory.ATTRIBUTE_SCOPE, ctx);
	}

	@Test
	public void j27_contextAndApplicationRenderers() throws Exception
	{
		// The instance initializer sets the inherited applicationContext field, which gives the
		// renderers access to the catalog and the messages.
		MappedValueRenderContext rc = new MappedValueRenderContext()
		{
			{
				applicationContext = ctx;
			}
		};

		EnumeratedAttrRenderer state = new EnumeratedAttrRenderer();
		state.setAttrID("0x11");
		// Known value 2 renders its label key. 5 has no label and renders as its number, and a
		// Long is accepted.
		assertEquals("common.search.does-not-equal", state.render(2, rc));
		assertEquals("5", state.render(5L, rc));
		// Editing maps a label back to its value: the equals key gives 1.
		assertEquals(1, state.setValue("common.search.equals", rc));
		assertTrue(state.isEditable(rc));
		// Editable labels come back with does-not-equal (value 2) first, not in value order.
		assertEquals(Arrays.asList("common.search.does-not-equal", "common.search.equals"),
			state.getEditableValue(2, rc));

		// Without a tag the value itself is localized; with a tag given to the constructor, the
		// value is ignored.
		assertEquals("starts with", new LocalizeRenderer().render("common.search.has-prefix", rc));
		assertEquals("contains", new LocalizeRenderer("common.search.has-substring").render("ignored", rc));

		ContextParamRenderer param = new ContextParamRenderer();
		((DefaultApplicationContext) ctx.getSubAppContext("topo")).setParameter("p", "sub-application", "topo value");
		// Sub-application scope reads the parameter from the named sub-application 'topo', so the
		// value must be stored there rather than in ctx.
		param.setScope("sub-application");
		param.setSubAppName("topo");
		param.setId("p");
		assertEquals("topo value", param.render(null, rc));
		// Global scope needs no sub-application name, and the value is set through the static
		// setter.
		DefaultApplicationContext.setGlobalParameter("g", "global value");
		param.setScope("global");
		param.setId("g");
		assertEquals("global value", param.render(null, rc));

		ConfigParamRenderer config = new ConfigParamRenderer();
		// Reads params.xml under the example application; the blank parameter renders null, and
		// checkParamStatus reports it as not set.
		config.setFileName("params");
		config.setAppName("example");
		config.setParamName("host");
		assertEquals("alpha", config.render(null, rc));
		config.setParamName("blank");
		assertNull(config.render(null, rc));
		assertTrue(ConfigParamRenderer.checkParamStatus("params", "example", "host"));
		assertFalse(ConfigParamRenderer.checkParamStatus("params", "example", "blank"));

		List varData = Arrays.asList(new Attribute(0x100, "other"), new Attribute(0x101, "port 7"));
		// Picks the value of attribute 0x101 from the event's variable data; an ID that is not
		// present gives null.
		assertEquals("port 7", new EventRenderer(0x10701, 0x101).render(varData, rc));
		assertNull(new EventRenderer(0x10701, 0x102).render(varData, rc));

		Model model = new Model(5);
		model.append("m0");
		model.append("m1");
		ModelRenderer modelRenderer = new ModelRenderer();
		// Index 1 is the second appended value, and an array holding the model renders the same.
		modelRenderer.setAttrIndex("1");
		assertEquals("m1", modelRenderer.render(model, rc));
		assertEquals("m1", modelRenderer.render(new Model[] { model }, rc));

		RefAttrRenderer refs = new RefAttrRenderer();
		// IDs are given as a comma-separated hex list and reported in the order given.
		refs.setAttrIDs("0x10,0x20");
		assertEquals(Arrays.asList(0x10, 0x20), refs.getRefAttrList());
	}

	@Test
	public void j27_columnValueComesFromAttributeOrSelectedCell() throws Exception
	{
		RefConfigFactory factory = refConfigFactory();
		// Column Name shows attribute 0x30 and column State shows 0x31; the provider below reports
		// row 3, column 0 as selected.
		TableSpecification spec = (TableSpecification) factory.getConfigObject(xml("<table id='t'><column-list>"
			+ "<column id='Name'><content><attribute>0x30</attribute></content></column>"
			+ "<column id='State'><content><attribute>0x31</attribute></content></column>"
			+ "</column-list></table>"), new RendererParseContext(), TableSpecification.class);
		final TableConfig config = new TableConfig(spec, ctx);
		// Minimal stub: cells render as 'cell row,col', so the tests can tell which row and column
		// a value came from.
		TableDataProvider table = new TableDataProvider()
		{
			public String getTableName()
			{
				return "t";
			}

			public TableConfig getTableConfig()
			{
				return config;
			}

			public int getSelectedRow()
			{
				return 3;
			}

			public int getSelectedColumn()
			{
				return 0;
			}

			public int getColumnIndex(String columnName)
			{
				return Arrays.asList("Name", "State").indexOf(columnName);
			}

			public Object getValueAt(int rowIndex, int colIndex)
			{
				return "cell " + rowIndex + "," + colIndex;
			}

			public void addTableActionListener(ActionListener listener)
			{
			}

			public AttributeTableModel getTableModel()
			{
				return null;
			}
		};
		MappedValueRenderContext rc = new MappedValueRenderContext();
		TableMenuContext tmc = new TableMenuContext(rc, table);
		// Only 0x30 is set, so Name comes from the attribute and State has to fall back to the
		// table.
		rc.setAttrValue("router-1", 0x30);

		assertEquals("router-1", new ColumnValueRenderer("Name").render(null, tmc));
		// 0x31 is absent, so the value is the cell at the selected row 3 and State's index 1.
		assertEquals("cell 3,1", new ColumnValueRenderer("State").render(null, tmc));
		ColumnValueRenderer formatted = new ColumnValueRenderer("Name");
		// Formatting makes the renderer take the selected cell even though 0x30 is set.
		formatted.formatRenderedValue();
		assertEquals("cell 3,0", formatted.render(null, tmc));
		// An unknown column is reported by returning a Throwable as the value, not by throwing it.
		assertTrue(new ColumnValueRenderer("Missing").render(null, tmc) instanceof Throwable);
		// A plain render context has no table, so nothing can be looked up and the result is null.
		assertNull(new ColumnValueRenderer("Name").render(null, rc));
	}

	@Test
	public void j27_compositeSelectAndExpressionRenderers() throws Exception
	{
		MappedValueRenderContext rc = new MappedValueRenderContext()
		{
			{
				applicationContext = ctx;
			}
		};
		// LOAD is 500, which exceeds the expression threshold of 100 until it is lowered to 50
		// below.
		rc.setAttrValue(500, LOAD);

		// enumeration name, then its localized text; editing runs the chain backwards
		CompositeRenderer chain = new CompositeRenderer();
		chain.addRenderer(new EnumeratedAttrRenderer(STATE));
		chain.addRenderer(new LocalizeRenderer());
		RefAttrRenderer refs = new RefAttrRenderer();
		refs.setAttrIDs("0x12");
		chain.addRenderer(refs);
		// 2 becomes the does-not-equal key and then its localized text; the last renderer only
		// adds referenced attributes.
		assertEquals("does not equal", chain.render(2, rc));
		// Referenced attributes are gathered from every link: STATE from the enumeration and LOAD
		// from refs.
		assertEquals(new HashSet(Arrays.asList(STATE, LOAD)), new HashSet(chain.getRefAttrList()));
		assertTrue(chain.isEditable(rc));
		assertEquals(Arrays.asList("does not equal", "equals"), chain.getEditableValue(2, rc));
		// Editing runs backwards, from localized text to key to value 1.
		assertEquals(1, chain.setValue("equals", rc));

		SelectRenderer select = new SelectRenderer();
		select.addCase(new ConstantSelectCase(1, "up"));
		// The false flag keeps 'testing' out of the editable values, which list only 'up'.
		select.addCase(new ConstantSelectCase(3, "testing", false));
		select.addCase(new ExpressionSelectCase(expr("attrInt(0x12) > 100"), "busy"));
		select.addCase(new DefaultSelectCase("other"));
		assertEquals("up", select.render(1, rc));
		// 7 matches no constant, so the expression case applies while LOAD is 500.
		assertEquals("busy", select.render(7, rc));
		rc.setAttrValue(50, LOAD);
		assertEquals("other", select.render(7, rc));
		assertEquals(1, select.setValue("up", rc));
		// The default case has no value to go back to, so editing 'other' gives null.
		assertNull(select.setValue("other", rc));
		assertFalse(select.isEditable(rc));
		assertEquals(Arrays.asList("up"), select.getEditableValue(1, rc));
		// Only the expression case reads an attribute, so LOAD is the only referenced one.
		assertEquals(Arrays.asList(LOAD), select.getRefAttrList());

		ExpressionRenderer busy = new ExpressionRenderer(expr("containsString(value(), \"ERR\") || attrInt(0x12) > 100"),
			false);
		// LOAD is 50 here, so TRUE can only come from containsString, which matches 'err' against
		// 'ERR' regardless of case.
		assertEquals(Boolean.TRUE, busy.render("disk err", rc));
		assertEquals(Boolean.FALSE, busy.render("ok", rc));
		assertEquals(Boolean.class, busy.getRenderedClass(rc));
		assertEquals(Arrays.asList(LOAD), busy.getRefAttrList());
		// An expression result cannot be edited back, so setValue gives null.
		assertNull(busy.setValue("x", rc));
	}

	@Test
	public void j27_dynamicRendererFollowsTheRowsFilter() throws Exception
	{
		RefConfigFactory factory = refConfigFactory();
		// the filter values are typed by the application's catalog
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		catalog.addAttribute(KIND, "kind", "Integer", Integer.class);
		catalog.addAttribute(VALUE, "value", "Integer", Integer.class);

		// Built from an element naming attribute 0x21; the rules come from app.xml, and the only
		// referenced attribute is the filter's 0x20.
		DynamicRenderer dynamic = new DynamicRenderer(factory, xml("<dynamic-renderer>0x21</dynamic-renderer>"),
			new RendererParseContext());
		assertEquals(Arrays.asList(KIND), dynamic.getRefAttrList());

		MappedValueRenderContext rc = new MappedValueRenderContext();
		rc.setAttrValue(1, KIND);
		// KIND 1 selects the hex rule, so 255 renders as 0x000000ff; with KIND 2 the filter fails
		// and the default rule gives 255.
		assertEquals("0x000000ff", dynamic.render(255, rc));
		rc.setAttrValue(2, KIND);
		assertEquals("255", dynamic.render(255, rc));
		// an absent filter attribute is no match: the default applies
		assertEquals("255", dynamic.render(255, new MappedValueRenderContext()));
	}

	@Test
	public void j27_faults_errorsOfExpressionsAndEditing() throws Exception
	{
		MappedValueRenderContext rc = new MappedValueRenderContext();
		try
		{
			// A null expression is refused at construction, with the class name plus a key as the
			// message.
			new ExpressionRenderer(null, true);
			fail("no renderer without expression");
		}
		catch (IllegalArgumentException e)
		{
			assertEquals(ExpressionRenderer.class.getName() + "NULL_EXPRESSION", e.getMessage());
		}
		// attrInt of an absent attribute fails while evaluating
		try
		{
			new ExpressionRenderer(expr("attrInt(0x12) > 1"), false).render(null, rc);
			fail("evaluation error not reported");
		}
		catch (ExpressionRenderException e)
		{
			assertEquals(ExpressionRenderer.class.getName() + "RENDER_ERROR", e.getMessage());
		}
		SelectRenderer select = new SelectRenderer();
		// render(null) makes value() null, which is not a boolean, so the case cannot decide.
		select.addCase(new ExpressionSelectCase(expr("value()"), "never"));
		try
		{
			select.render(null, rc);
			fail("a case whose expression is not true or false must fail");
		}
		catch (ExpressionRenderException e)
		{
			assertEquals(ExpressionSelectCase.class.getName() + "RENDER_ERROR", e.getMessage());
		}
		// LocalizeRenderer: editing needs the list of tags first, and a tag source must be text
		LocalizeRenderer localize = new LocalizeRenderer();
		try
		{
			// setValue depends on tags from an earlier getEditableValue call, so calling it first
			// fails.
			localize.setValue("equals", rc);
			fail("setValue before getEditableValue");
		}
		catch (RenderException e)
		{
		}
		try
		{
			// getEditableValue needs a list of tags, so a single String is refused.
			localize.getEditableValue("common.search.equals", rc);
			fail("editable value of a non-list");
		}
		catch (RenderException e)
		{
		}
		try
		{
			localize.render(42, rc);
			fail("a non-String tag");
		}
		catch (RenderException e)
		{
			// The cast failure is wrapped in the RenderException rather than thrown on its own.
			assertTrue(e.getNestedException() instanceof ClassCastException);
		}
		// a config file that does not exist gives no value
		ConfigParamRenderer config = new ConfigParamRenderer();
		config.setFileName("missing");
		config.setAppName("example");
		config.setParamName("host");
		// A DefaultRenderContext built on ctx also gives renderers the application, and a missing
		// file yields null rather than an error.
		assertNull(config.render(null, new DefaultRenderContext(ctx)));
	}
}
