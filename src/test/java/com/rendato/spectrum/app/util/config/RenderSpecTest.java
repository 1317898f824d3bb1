/*
 * Tests how render-spec XML becomes a ParamConfig renderer chain, and how field-group XML is laid
 * out into columns of fields with display conditions, role checks and privileges. The class-wide
 * setup in wire builds the example context under a temporary folder. It also registers message
 * texts and a host security manager, writes an app.xml with two dynamic-renderer entries, and
 * fetches the RefConfigFactory that every test parses with. The helpers xml, param and row turn
 * XML text into elements, parse them through that factory with the shared parse context, and build
 * a one-model render context for each assertion to render against. All tests rely on this static
 * state, so wire must run first.
 */
package com.rendato.spectrum.app.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.host.CatalogAttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.spectrum.app.util.security.DefaultUserSecurityManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Set;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J6 (render spec XML to a Renderer chain) and J7 (field group, field and view layout).
 */
public class RenderSpecTest
{
	/**
	 * Class rule, so one temporary root serves every test: wire writes example/app.xml into it and
	 * the overlay test adds example/basegroup.xml beside that file.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These IDs match the hex literals in the XML. A1, A2 and A3 are the three attributes row
	 * fills, and NAME is the attribute whose default view privilege shows up as model-view-1006e.
	 */
	private static final int A1 = 0x10001, A2 = 0x10002, A3 = 0x10003, NAME = 0x1006e;
	/**
	 * One parse context is shared by every parse through the factory.
	 */
	private static final RendererParseContext PC = new RendererParseContext();
	private static DefaultApplicationContext ctx;
	private static RefConfigFactory factory;

	/** Texts for the localize and help-link tags. */
	public static class Msgs extends ListResourceBundle
	{
		protected Object[][] getContents()
		{
			// Keys map to the texts the asserts expect: select yields a tag that localize turns
			// into Alpha, Beta or Other, and help.tag becomes the link text Help.
			return new Object[][] { { "tag.alpha", "Alpha" }, { "tag.beta", "Beta" }, { "tag.other", "Other" },
				{ "help.tag", "Help" } };
		}
	}

	/** The host's security manager: knows the privileges listed in EXISTING, grants them on "granted". */
	public static class HostSecurity extends DefaultUserSecurityManager
	{
		/**
		 * Entries are scope and privilege joined by a colon, so privilegeExists("topo",
		 * "edit-secret") looks up topo:edit-secret.
		 */
		static final Set EXISTING = new HashSet(Arrays.asList("example:model-view-1006e", "topo:edit-secret"));

		public HostSecurity(ApplicationContext context, String id) throws ContextException
		{
			super(context, id);
		}

		public boolean privilegeExists(String scope, String privilege)
		{
			return EXISTING.contains(scope + ":" + privilege);
		}

		public boolean hasPrivilege(String scope, String privilege, String requested)
		{
			// Grants only when the privilege is known and the requested value is exactly
			// "granted"; an unknown privilege or any other string gives false.
			return privilegeExists(scope, privilege) && "granted".equals(requested);
		}
	}

	@BeforeClass
	public static void wire() throws Exception
	{
		File root = tmp.getRoot();
		ctx = Example.wire(root.getPath());
		// Registers Msgs so the localize and help-link lookups find its keys.
		ResourceManager.addResourceBundle(Msgs.class.getName());
		// Installs HostSecurity under the security manager's name and scope, so the privilege
		// checks in j7 go through its EXISTING set.
		ctx.setContextObject(UserSecurityManager.ATTRIBUTE_NAME, UserSecurityManager.ATTRIBUTE_SCOPE,
			new HostSecurity(ctx, UserSecurityManager.ATTRIBUTE_NAME));
		File app = new File(root, "example/app.xml");
		app.getParentFile().mkdirs();
		// The first entry filters on attribute 0x10002 equal to router and renders the message
		// is-router. The second is the default and renders 0x10001 itself. j6 uses both: r1 with
		// router gives is-router, and s1 with switch falls through to s1.
		Files.write(app.toPath(), ("<cfg><dynamic-renderer><attribute>0x10001</attribute>"
			+ "<equals><attribute id=\"0x10002\"><value>router</value></attribute></equals>"
			+ "<render><message>is-router</message></render></dynamic-renderer>"
			+ "<dynamic-renderer><attribute>0x10001</attribute><default/>"
			+ "<render><attribute>0x10001</attribute></render></dynamic-renderer></cfg>").getBytes(StandardCharsets.UTF_8));
		DefaultApplicationContext example = (DefaultApplicationContext) ctx.getSubAppContext("example");
		// Points the example sub-app's app config at "app", which matches example/app.xml above.
		// The greet value is what ContextParamRenderer returns in j6.
		example.setParameter(ApplicationConfig.APP_XML_CONFIG_PARAM_NAME, "sub-application", "app");
		example.setParameter("greet", "sub-application", "hello");
		// The factory comes from the example sub-app context; the overlay test's idref basegroup
		// is then found in example/basegroup.xml.
		factory = (RefConfigFactory) ContextFactory.getContextObject(RefConfigFactory.ATTRIBUTE_NAME,
			RefConfigFactory.ATTRIBUTE_SCOPE, example);
		CatalogAttributeConfig catalog = Example.catalog(ctx);
		// Registers A2 in the example catalog with the name Type, the kind TextString and String
		// values.
		catalog.addAttribute(A2, "Type", "TextString", String.class);
	}

	private static Element xml(String text) throws Exception
	{
		// Parses the text into a JDOM document and returns its root element; malformed XML throws
		// from build.
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	private static ParamConfig param(String text) throws Exception
	{
		// Parses through the shared factory and parse context and casts the result to ParamConfig;
		// a bad spec throws from here, as the unknown-class test shows.
		return (ParamConfig) factory.getConfigObject(xml(text), PC, ParamConfig.class);
	}

	/** A render context over one model holding the values of A1, A2 and A3. */
	private static ModelRenderContext row(Object v1, Object v2, Object v3)
	{
		// The column map fixes which attributes the model holds; values are then set by attribute
		// ID, and a null argument is stored as null.
		AttributeColumnMap map = new AttributeColumnMap();
		map.addAll(Arrays.asList(A1, A2, A3));
		Model model = new Model(1, map);
		model.setValueByAttrID(A1, v1);
		model.setValueByAttrID(A2, v2);
		model.setValueByAttrID(A3, v3);
		// Bound to the example sub-app context, so renderers see its parameters, such as greet.
		ModelRenderContext rc = new ModelRenderContext(ctx.getSubAppContext("example"));
		rc.setModel(model);
		return rc;
	}

	private static Object render(ParamConfig config, ModelRenderContext rc) throws Exception
	{
		// Renders with a null first argument; the value comes from the model held by rc.
		return config.getRenderer().render(null, rc);
	}

	@Test
	public void j6_renderSpecBuildsRendererChain() throws Exception
	{
		// attribute -> select (constant match, expression case, default) -> localize
		ParamConfig sel = param("<content><attribute>0x10001</attribute><select>"
			+ "<case><match>\"a\"</match><yield>tag.alpha</yield></case>"
			+ "<case><expression>value() == \"b\"</expression><yield>tag.beta</yield><no-edit-display/></case>"
			+ "<default>tag.other</default></select><localize/></content>");
		// "a" hits the constant match, "b" fails it but passes value() == "b", and "z" falls to
		// the default; localize then maps each tag through Msgs.
		assertEquals("Alpha", render(sel, row("a", null, null)));
		assertEquals("Beta", render(sel, row("b", null, null)));
		assertEquals("Other", render(sel, row("z", null, null)));
		// Only the attribute step reads the model, so the set holds just A1.
		assertEquals(new HashSet(Arrays.asList(A1)), sel.getAttributeSet());
		// The default is kept apart from the case list, so only the two cases are counted.
		assertEquals(2, sel.getSelect().getCaseList().size());

		// expression over a typed attribute call
		ParamConfig exp = param("<display-if><expression>attrInt(0x10003) &gt; 3</expression></display-if>");
		// 4 > 3 is true and 3 > 3 is false, so the comparison is strict.
		assertEquals(Boolean.TRUE, render(exp, row(null, null, 4)));
		assertEquals(Boolean.FALSE, render(exp, row(null, null, 3)));
		// attrInt(0x10003) makes A3 the spec's one attribute.
		assertEquals(Arrays.asList(A3), exp.getAttributeList());

		// a renderer class by name with its bean parameters, then a fixed message
		ParamConfig cls = param("<content><renderer>com.rendato.spectrum.app.util.render.ContextParamRenderer"
			+ "<param name=\"id\">greet</param><param name=\"scope\">sub-application</param></renderer></content>");
		// The renderer class gets id greet and scope sub-application as bean parameters and yields
		// hello, set in wire.
		assertEquals("hello", render(cls, row(null, null, null)));
		// A message after an attribute replaces its value: the model's "x" renders as fixed.
		assertEquals("fixed", render(param("<content><attribute>0x10001</attribute><message>fixed</message></content>"),
			row("x", null, null)));

		// dynamic renderer: the app config's filtered entry, else its default
		ParamConfig dyn = param("<content><dynamic-renderer>0x10001</dynamic-renderer></content>");
		// r1 with A2 set to router matches the filtered entry in app.xml, while s1 with switch
		// falls to the default, which renders A1.
		assertEquals("is-router", render(dyn, row("r1", "router", null)));
		assertEquals("s1", render(dyn, row("s1", "switch", null)));
		// A2 is in the set because the filter of the dynamic renderer reads it.
		assertEquals(new HashSet(Arrays.asList(A1, A2)), dyn.getAttributeSet());
	}

	@Test
	public void j6_unknownRendererClassGivesConfigException() throws Exception
	{
		try
		{
			// The class name is resolved while parsing, so the failure is a ConfigException from
			// param, before any render.
			param("<content><renderer>no.such.RendererClass</renderer></content>");
			fail("unknown renderer class accepted");
		}
		catch (ConfigException expected)
		{
		}
	}

	@Test
	public void j7_fieldGroupLayoutAuthAndPrivileges() throws Exception
	{
		FieldGroupConfig group = (FieldGroupConfig) factory.getConfigObject(xml("<field-group id=\"g\">"
			+ "<title>group.title</title><show-labels>false</show-labels>"
			+ "<help-link topic=\"t\" context=\"ctx\">help.tag</help-link>"
			+ "<field-column>"
			+ "  <column id=\"Name\"><content><attribute>0x1006e</attribute></content></column>"
			+ "  <display-if><expression>attr(0x10002) == \"router\"</expression></display-if>"
			+ "  <column id=\"Secret\"><content><attribute>0x10003</attribute></content>"
			+ "    <auth-constraint><role-name>admin</role-name></auth-constraint>"
			+ "    <privilege><name>edit-secret</name><scope>topo</scope></privilege></column>"
			+ "</field-column>"
			+ "<field-column index=\"1\">"
			+ "  <display-if-app-installed><app>topo</app><column id=\"Topo\"><content><attribute>0x10001</attribute></content></column></display-if-app-installed>"
			+ "  <display-if-app-installed><app>nosuch</app><column id=\"Gone\"><content><attribute>0x10001</attribute></content></column></display-if-app-installed>"
			+ "</field-column>"
			+ "<privilege><name>view-group</name><scope>custom</scope></privilege>"
			+ "<subview-renderer><name>sub</name><param name=\"p\">v</param></subview-renderer>"
			+ "</field-group>"), PC, FieldGroupConfig.class);

		assertEquals("g", group.getName());
		assertEquals("group.title", group.getTitleTag());
		assertFalse(group.getShowLabels());
		// The topic t and context ctx both go into the link path, and help.tag supplies the link
		// text through Msgs.
		assertEquals("<a href=\"/help/ctx/Output/t/wwhelp.htm\">Help</a>", group.getHelpLink());
		assertEquals("view-group", group.getPrivilegeTag());
		assertEquals("custom", group.getScopeTag());
		assertEquals("sub", group.getSubviewRenderer());
		assertEquals("v", group.getSubviewRendererParamMap().get("p"));
		// Two field-column elements give two columns; the second one sets index 1.
		assertEquals(2, group.getColumnCount());
		List col0 = group.getColumnList(0);
		List col1 = group.getColumnList(1);
		// The display-if is not a field, so column 0 holds two fields. In column 1 the block that
		// names the app nosuch is dropped, leaving only Topo.
		assertEquals(2, col0.size());
		assertEquals(1, col1.size());
		FieldConfig name = (FieldConfig) col0.get(0);
		FieldConfig secret = (FieldConfig) col0.get(1);
		assertEquals("Name", name.getName());
		assertEquals("Secret", secret.getName());
		assertEquals("Topo", ((FieldConfig) col1.get(0)).getName());
		// Collects the content attributes of the kept fields: NAME, A3 and A1.
		assertEquals(new HashSet(Arrays.asList(NAME, A3, A1)), group.getAttributeSet());
		// The required set is wider than the attribute set: it also holds A2, which the display-if
		// expression reads, and 0x10009.
		assertTrue(group.getRequiredAttributes().containsAll(Arrays.asList(0x10009, A2)));

		// display-if applies to the columns after it
		assertNull(name.getDisplayCondition());
		assertTrue(secret.evaluateDisplayCondition(row(null, "router", null)));
		assertFalse(secret.evaluateDisplayCondition(row(null, "switch", null)));

		// auth constraint: a role the user holds
		ApplicationContext admin = new DefaultApplicationContext("example")
		{
			public boolean isUserInRole(String role)
			{
				return "admin".equals(role);
			}
		};
		// ctx lacks the admin role, so Name, which has no constraint, passes while Secret fails
		// until the anonymous context reports admin.
		assertTrue(name.isUserAuthorizedFor(ctx));
		assertFalse(secret.isUserAuthorizedFor(ctx));
		assertTrue(secret.isUserAuthorizedFor(admin));

		// privileges: default view privilege of the single attribute, found in the own sub-app scope
		assertEquals("model-view-1006e", name.getPrivilegeString());
		assertTrue(name.isUserPrivilegedFor("granted"));
		assertFalse(name.isUserPrivilegedFor("other"));
		assertEquals("edit-secret", secret.getPrivilegeString());
		assertTrue(secret.isUserPrivilegedFor("granted"));
		// The no-argument form returns false here, even though HostSecurity knows edit-secret.
		assertFalse(secret.isUserPrivilegedFor());
		// an unknown privilege does not gate the field
		FieldConfig topo = (FieldConfig) col1.get(0);
		// No privilege for Topo's attribute is in EXISTING, so no privilege string is kept and
		// even "other" passes.
		assertNull(topo.getPrivilegeString());
		assertTrue(topo.isUserPrivilegedFor("other"));
	}

	@Test
	public void j7_groupOverlayKeepsReferencedLayout() throws Exception
	{
		// Written beside app.xml, so the idref basegroup below resolves through the example
		// factory.
		File f = new File(tmp.getRoot(), "example/basegroup.xml");
		Files.write(f.toPath(), ("<field-group id=\"base\"><title>base.title</title><show-labels>false</show-labels>"
			+ "<help-link topic=\"t\">help.tag</help-link><field-column>"
			+ "<column id=\"Name\"><content><attribute>0x1006e</attribute></content></column></field-column>"
			+ "</field-group>").getBytes(StandardCharsets.UTF_8));
		// The derived group keeps its own id but takes its title, labels and help link from base;
		// its own field-column comes after base's column, giving two columns.
		FieldGroupConfig derived = (FieldGroupConfig) factory.getConfigObject(xml("<field-group idref=\"basegroup\" id=\"derived\">"
			+ "<field-column><column id=\"Extra\"><content><attribute>0x10001</attribute></content></column></field-column>"
			+ "</field-group>"), PC, FieldGroupConfig.class);
		assertEquals("derived", derived.getName());
		assertEquals(2, derived.getColumnCount());
		assertEquals("base.title", derived.getTitleTag());
		assertFalse(derived.getShowLabels());
		// Without a context attribute, multivolume takes the place of ctx in the link path.
		assertEquals("<a href=\"/help/multivolume/Output/t/wwhelp.htm\">Help</a>", derived.getHelpLink());
		// An empty help-link has neither topic nor context, so the path uses multivolume and drops
		// the topic segment; the text is still Help.
		FieldGroupConfig empty = (FieldGroupConfig) factory.getConfigObject(xml("<field-group id=\"e\"><help-link/></field-group>"),
			PC, FieldGroupConfig.class);
		assertEquals("<a href=\"/help/multivolume/Output/wwhelp.htm\">Help</a>", empty.getHelpLink());
	}
}
