/*
 * Wires an application context onto a temporary folder and writes XML config files into one folder
 * per sub-application; each sub-app's config parameter points at its own file. The tests get
 * RefConfigFactory, ApplicationConfig and OnlineHelpFactory through ContextFactory and check
 * reference loading, caching and overlays, then editing and saving, then the collection of help
 * menus. The folder and the context are static and created once, so files one test writes stay
 * visible to the others, and each test uses file names of its own. Rendering a ParamConfig with a
 * mapped attribute value is how the tests see what a loaded config holds.
 */
package com.rendato.spectrum.app.util.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.MappedValueRenderContext;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.render.RendererParseContext;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J4 (RefConfigFactory), J5 (ApplicationConfig), J8 (OnlineHelpFactory) on config files written
 * into a temporary config root.
 */
public class ConfigTest
{
	/**
	 * The folder is created before the BeforeClass method runs and removed after all tests, so it
	 * outlives every single test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File root;
	private static DefaultApplicationContext ctx;
	/**
	 * One parse context is shared by every lookup in this class.
	 */
	private static final RendererParseContext PC = new RendererParseContext();

	@BeforeClass
	public static void wire() throws Exception
	{
		root = tmp.getRoot();
		// The context is wired before any file exists, so config files written later are only read
		// when a test asks for them.
		ctx = Example.wire(root.getPath());
		// app-config-xml of each sub-app: example and topo carry help menus (J8), common is edited (J5)
		write("example", "help", "<cfg><online-manuals group=\"primary\">"
			+ "<help-item topic=\"t1\" context=\"c1\">Guide</help-item>"
			+ "<menu name=\"Sub\"><help-item topic=\"t2\">Inner</help-item></menu></online-manuals></cfg>");
		write("topo", "help2", "<cfg><online-manuals group=\"other\"><help-item topic=\"t3\" context=\"c3\">Topo Guide</help-item>"
			+ "</online-manuals><online-manuals><help-item>No Group</help-item></online-manuals></cfg>");
		write("common", "appcfg", "<config><!--keep--><item name=\"a\"/><item name=\"b\"/><other>x</other></config>");
		// The file name is given without ".xml" for example and topo but with it for common; both
		// forms find the file.
		sub("example").setParameter(ApplicationConfig.APP_XML_CONFIG_PARAM_NAME, "sub-application", "help");
		sub("topo").setParameter(ApplicationConfig.APP_XML_CONFIG_PARAM_NAME, "sub-application", "help2");
		sub("common").setParameter(ApplicationConfig.APP_XML_CONFIG_PARAM_NAME, "sub-application", "appcfg.xml");
	}

	private static DefaultApplicationContext sub(String name)
	{
		return (DefaultApplicationContext) ctx.getSubAppContext(name);
	}

	private static File write(String subApp, String name, String xml) throws Exception
	{
		// Files go to root/subApp/name.xml, which mixes names that already end in a marker with
		// the ".xml" added here, as in "self.xml#factory.xml".
		File f = new File(new File(root, subApp), name + ".xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static Element xml(String text) throws Exception
	{
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	private static RefConfigFactory refFactory(String subApp) throws Exception
	{
		// Each sub-app context gets its own factory instance, so caches can differ per sub-app.
		return (RefConfigFactory) ContextFactory.getContextObject(RefConfigFactory.ATTRIBUTE_NAME,
			RefConfigFactory.ATTRIBUTE_SCOPE, sub(subApp));
	}

	private static Object render(ReferenceConfig config, int attrID, Object value) throws Exception
	{
		RenderContext rc = new MappedValueRenderContext();
		rc.setAttrValue(value, attrID);
		// The render context maps the given attribute ID to the value; configs that only hold a
		// message or a localize tag ignore that value.
		return ((ParamConfig) config).getRenderer().render(null, rc);
	}

	@Test
	public void j4_idrefIsLoadedCachedPerSubAppAndOverlaid() throws Exception
	{
		RefConfigFactory ex = refFactory("example");
		File base = write("example", "base", "<param id=\"base\"><attribute>0x1006e</attribute></param>");

		ParamConfig loaded = (ParamConfig) ex.getReferencedObject("base", PC, ParamConfig.class, null);
		assertEquals("base", loaded.getName());
		assertEquals(Arrays.asList(Integer.valueOf(0x1006e)), loaded.getAttributeList());
		// With no message or localize element, the renderer returns the attribute value itself.
		assertEquals("r1", render(loaded, 0x1006e, "r1"));
		// cached: the file is not read again, "name.xml" names the same entry, a bare idref shares it
		assertTrue(base.delete());
		// The file is already deleted, so this lookup can succeed only from the cache, and the
		// ".xml" suffix names the same cache entry.
		assertSame(loaded, ex.getReferencedObject("base.xml", PC, ParamConfig.class, null));
		// An element with only an idref and no children or id returns the cached instance itself.
		assertSame(loaded, ex.getConfigObject(xml("<content idref=\"base\"/>"), PC, ParamConfig.class));
		// children or an id: a clone with the element applied on top
		ParamConfig over = (ParamConfig) ex.getConfigObject(
			xml("<content idref=\"base\" id=\"over\"><localize>tag.x</localize></content>"), PC, ParamConfig.class);
		// The id and the localize child produce a clone: its name comes from the id, it renders
		// the localize tag, and the cached original still renders the raw value.
		assertNotSame(loaded, over);
		assertEquals("over", over.getName());
		assertEquals("tag.x", render(over, 0x1006e, "r1"));
		assertEquals("r1", render(loaded, 0x1006e, "r1"));
		// no idref: built from the element itself
		assertEquals("inline", render(ex.getConfigObject(xml("<content><message>inline</message></content>"), PC,
			ParamConfig.class), 0, null));

		// cache per sub-app: a file found in common is shared, a file found in the own folder is not
		write("common", "shared", "<param><message>common</message></param>");
		write("example", "own", "<param><message>ex</message></param>");
		write("topo", "own", "<param><message>topo</message></param>");
		RefConfigFactory topo = refFactory("topo");
		// A file found only in common is loaded once and shared by the factories of both sub-apps.
		assertSame(ex.getReferencedObject("shared", PC, ParamConfig.class, null),
			topo.getReferencedObject("shared", PC, ParamConfig.class, null));
		// Each sub-app's own folder takes precedence, so "own" resolves differently for example
		// and topo.
		assertEquals("ex", render(ex.getReferencedObject("own", PC, ParamConfig.class, null), 0, null));
		assertEquals("topo", render(topo.getReferencedObject("own", PC, ParamConfig.class, null), 0, null));
		// imposed sub-app: the topo file is found from the example factory
		assertEquals("topo", render(ex.getReferencedObject("own", PC, ParamConfig.class, "topo"), 0, null));
		// a file of the example folder is not found from the topo factory
		write("example", "exonly", "<param><message>x</message></param>");
		// A file in another sub-app's folder is not searched, so the lookup returns null, not an
		// exception.
		assertNull(topo.getReferencedObject("exonly", PC, ParamConfig.class, null));

		// #factory: a root referring to its own file is applied on top of "self.xml#factory"
		write("example", "self", "<param idref=\"self\" id=\"self\"><localize>tag.self</localize></param>");
		// Because self.xml refers to its own id, its content goes on top of the config loaded from
		// "self.xml#factory": the attribute 0x10001 comes from that file, and the name and
		// localize tag come from self.
		write("example", "self.xml#factory", "<param id=\"fac\"><attribute>0x10001</attribute></param>");
		ParamConfig self = (ParamConfig) ex.getReferencedObject("self", PC, ParamConfig.class, null);
		assertEquals("self", self.getName());
		assertEquals(Arrays.asList(Integer.valueOf(0x10001)), self.getAttributeList());
		assertEquals("tag.self", render(self, 0x10001, "v"));
	}

	@Test
	public void j4_batchWithOneMissingFileStillResolvesTheOthers() throws Exception
	{
		write("example", "batch1", "<param><message>one</message></param>");
		write("example", "batch3", "<param><message>three</message></param>");
		// The arrays run in parallel: names, expected classes and imposed sub-apps, where the last
		// array is all null.
		ReferenceConfig[] got = refFactory("example").getReferencedObjects(
			new String[] { "batch1", "batchMissing", "batch3" }, PC,
			new Class[] { ParamConfig.class, ParamConfig.class, ParamConfig.class }, new String[3]);
		assertEquals(3, got.length);
		// The missing file leaves a null at its own index only; the files before and after it
		// still resolve.
		assertNull(got[1]);
		assertNotNull("present file lost because another file of the batch is missing", got[0]);
		assertEquals("one", render(got[0], 0, null));
		assertEquals("three", render(got[2], 0, null));
	}

	/**
	 * Collects the name attribute of each element with the tag, in the order the iterator gives.
	 */
	private static List names(ApplicationConfig ac, String tag)
	{
		List names = new ArrayList();
		for (Iterator it = ac.getElementIterator(tag); it.hasNext();)
		{
			names.add(((Element) it.next()).getAttributeValue("name"));
		}
		return names;
	}

	@Test
	public void j5_applicationConfigEditsSavesAndReloads() throws Exception
	{
		ApplicationConfig ac = (ApplicationConfig) ContextFactory.getContextObject(ApplicationConfig.ATTRIBUTE_NAME,
			ApplicationConfig.ATTRIBUTE_SCOPE, sub("common"));
		// Only the two item elements count; the comment and the other element are left out.
		assertEquals(Arrays.asList("a", "b"), names(ac, "item"));
		assertFalse(ac.getElementIterator("none").hasNext());

		Iterator it = ac.getElementIterator("item");
		Element a = (Element) it.next();
		Element b = (Element) it.next();
		ac.addElement(new Element("item").setAttribute("name", "c"));
		assertTrue(ac.removeElement(a));
		// A new element with the same name attribute is not the stored instance, so removal finds
		// nothing.
		assertFalse(ac.removeElement(new Element("item").setAttribute("name", "b")));
		// Replacement keeps the position: a,b,c after the add, b,c after removing a, and b2,c
		// after the replace.
		assertTrue(ac.replaceElement(b, new Element("item").setAttribute("name", "b2")));
		assertEquals(Arrays.asList("b2", "c"), names(ac, "item"));

		// Saving writes to common/appcfg.xml, the file named by the sub-app parameter set in wire.
		ac.saveConfig();
		Element saved = new SAXBuilder().build(new File(root, "common/appcfg.xml")).getRootElement();
		List savedNames = new ArrayList();
		for (Iterator i = saved.getChildren("item").iterator(); i.hasNext();)
		{
			savedNames.add(((Element) i.next()).getAttributeValue("name"));
		}
		assertEquals(Arrays.asList("b2", "c"), savedNames);
		assertEquals("x", saved.getChildText("other"));
		// The leading comment and the untouched other element are written back along with the
		// edited items.
		assertTrue(saved.getContent(0) instanceof Comment);

		// unsaved changes are dropped, file changes are picked up
		ac.addElement(new Element("item").setAttribute("name", "unsaved"));
		// The file is rewritten after the unsaved add, so reloading has to discard the in-memory
		// change and read the new content.
		write("common", "appcfg", "<config><item name=\"z\"/></config>");
		ac.reloadConfig();
		assertEquals(Arrays.asList("z"), names(ac, "item"));
		// The other element is gone because the new file no longer has it.
		assertFalse(ac.getElementIterator("other").hasNext());
	}

	@Test
	public void j8_helpMenusCollectedFromEverySubApp() throws Exception
	{
		OnlineHelpFactory help = (OnlineHelpFactory) ContextFactory.getContextObject(OnlineHelpFactory.ATTRIBUTE_NAME,
			OnlineHelpFactory.ATTRIBUTE_SCOPE, ctx);
		OnlineHelpMenu primary = help.getPrimaryHelpMenu();
		// Only entries whose group is "primary" go into the primary menu; a nested menu element
		// becomes a submenu, not a topic.
		assertEquals(1, primary.getTopicCount());
		OnlineHelpEntry guide = primary.getTopicAt(0);
		assertEquals("Guide", guide.getHelpName());
		assertEquals("t1", guide.getHelpTopic());
		assertEquals("c1", guide.getHelpContext());
		assertEquals(1, primary.getSubMenuCount());
		assertEquals("Sub", primary.getSubMenuAt(0).getMenuName());
		assertEquals("Inner", primary.getSubMenuAt(0).getTopicAt(0).getHelpName());

		OnlineHelpMenu secondary = help.getSecondaryHelpMenu();
		List topics = new ArrayList();
		for (int i = 0; i < secondary.getTopicCount(); i++)
		{
			topics.add(secondary.getTopicAt(i).getHelpName());
		}
		// Entries from the "other" group and from a manuals block without a group both land in the
		// secondary menu, in document order.
		assertEquals(Arrays.asList("Topo Guide", "No Group"), topics);
		assertEquals("c3", secondary.getTopicAt(0).getHelpContext());
		assertEquals(0, secondary.getSubMenuCount());
		// a stop and a new start collect the entries again, not a second time
		ContextFactory.stopContextObject(OnlineHelpFactory.ATTRIBUTE_NAME, OnlineHelpFactory.ATTRIBUTE_SCOPE, ctx);
		// After a stop and a new get, the menus of the instance obtained earlier still hold 1 and
		// 2 topics, so nothing was added twice.
		ContextFactory.getContextObject(OnlineHelpFactory.ATTRIBUTE_NAME, OnlineHelpFactory.ATTRIBUTE_SCOPE, ctx);
		assertEquals(1, help.getPrimaryHelpMenu().getTopicCount());
		assertEquals(2, help.getSecondaryHelpMenu().getTopicCount());
	}
}
