/*
 * Exercises the preference manager and the per-user list preference over a temporary directory
 * that is wired as the application's root. The first test stores one value of each type and reads
 * each back. It then checks the defaults returned on mismatches, listener notification, level
 * names and preference equality. The list tests write .prx files under a custom root and point a
 * context at that root and a user name. They load lists through ContextFactory or the
 * GenericListFilterPreference constructors, then check what is read, written back, created and
 * refused.
 */
package com.rendato.spectrum.app.util.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.xml.FieldSetList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests of the typed preference manager and the per-user list preference file.
 */
public class PreferencesTest
{
	/**
	 * A fresh directory for each test, so files and user folders written by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parameter name under which context() stores the custom root that list files are resolved
	 * against.
	 */
	private static final String CUSTOM = "com.rendato.spectrum.root.custom";

	/** Records the events it receives. */
	static class Recorder implements PreferenceListener
	{
		/**
		 * Every event in arrival order; its size shows how many notifications a run of setters
		 * produced.
		 */
		final List<PreferenceEvent> events = new ArrayList<PreferenceEvent>();
		/**
		 * The value read back inside the callback, which shows whether the new value is already
		 * stored when listeners run.
		 */
		Object seen;
		/**
		 * Must be set before the listener is registered, or the read in valueChanged fails with a
		 * NullPointerException.
		 */
		PreferenceManager pm;

		public void valueChanged(PreferenceEvent event)
		{
			events.add(event);
			seen = pm.getValue(event.getAppName(), event.getPreferenceName(), null);
		}
	}

	@Test
	public void j23_typedValuesAreStoredAndListenersTold() throws Exception
	{
		// Example.wire builds the application context over the temporary root, and the manager is
		// then looked up in that context's scope.
		DefaultApplicationContext ctx = Example.wire(tmp.getRoot().getPath());
		PreferenceManager pm = (PreferenceManager) ContextFactory.getContextObject(
			PreferenceManager.ATTRIBUTE_NAME, PreferenceManager.ATTRIBUTE_SCOPE, ctx);
		// The sub-application 'topo' yields the very same manager instance, so both contexts see
		// one set of preferences.
		assertSame(pm, ContextFactory.getContextObject(PreferenceManager.ATTRIBUTE_NAME,
			PreferenceManager.ATTRIBUTE_SCOPE, ctx.getSubAppContext("topo")));

		assertTrue(pm.setBoolean("app", "b", true));
		pm.setDouble("app", "d", 1.5);
		pm.setFloat("app", "f", 2.5f);
		pm.setInteger("app", "i", 7);
		pm.setLong("app", "l", 8L);
		pm.setShort("app", "s", (short) 9);
		pm.setString("app", "str", "x");
		FieldSetList xv = new FieldSetList();
		pm.setXmlValueObject("app", "xml", xv);
		String[] arr = { "a", "b" };
		pm.setArrayObject("app", "arr", arr);
		assertTrue(pm.getBoolean("app", "b", false));
		assertEquals(1.5, pm.getDouble("app", "d", 0), 0);
		assertEquals(2.5f, pm.getFloat("app", "f", 0), 0);
		assertEquals(7, pm.getInteger("app", "i", 0));
		assertEquals(8L, pm.getLong("app", "l", 0));
		assertEquals(9, pm.getShort("app", "s", (short) 0));
		assertEquals("x", pm.getString("app", "str", null));
		assertSame(xv, pm.getXmlValueObject("app", "xml", null));
		assertSame(arr, pm.getArrayObject("app", "arr", null));
		// Nine distinct names were set above, one per setter, so nine preferences exist.
		assertEquals(9, pm.getAllPreferences().length);
		// other application, missing value, other type: the default
		assertEquals(3, pm.getInteger("other", "i", 3));
		// Preference 'i' holds an Integer, so the Long getter gives its default 4 rather than 7,
		// while the String getter on the next line converts it to "7".
		assertEquals(4L, pm.getLong("app", "i", 4L));
		assertEquals("7", pm.getString("app", "i", "none"));

		Recorder r = new Recorder();
		r.pm = pm;
		pm.addPreferenceListener("app", "i", r);
		// 'i' changes from 7 to 10 and notifies once; the repeated 10 and the unregistered name
		// 'other' add nothing, hence one event.
		pm.setInteger("app", "i", 10);
		pm.setInteger("app", "i", 10);
		pm.setInteger("app", "other", 11);
		assertEquals(1, r.events.size());
		PreferenceEvent e = r.events.get(0);
		assertSame(pm, e.getSource());
		assertEquals("app", e.getAppName());
		assertEquals("i", e.getPreferenceName());
		// The Integer 10 is read inside the callback, so the value is stored before listeners are
		// told.
		assertEquals(10, r.seen);
		// After removal, the change to 12 produces no further event.
		pm.removePreferenceListener("app", "i", r);
		pm.setInteger("app", "i", 12);
		assertEquals(1, r.events.size());

		// evaluate finds a level name inside a longer string such as SPECTRUM_USER or x.SYSTEM,
		// but matching is case-sensitive: lowercase 'user' and null both give UNDEFINED.
		assertSame(PreferenceLevel.USER, PreferenceLevel.evaluate("SPECTRUM_USER"));
		assertSame(PreferenceLevel.GROUP, PreferenceLevel.evaluate("GROUP"));
		assertSame(PreferenceLevel.SYSTEM, PreferenceLevel.evaluate("x.SYSTEM"));
		assertSame(PreferenceLevel.FACTORY, PreferenceLevel.evaluate("FACTORY"));
		assertSame(PreferenceLevel.APPLICATION, PreferenceLevel.evaluate("APPLICATION"));
		assertSame(PreferenceLevel.UNDEFINED, PreferenceLevel.evaluate("user"));
		assertSame(PreferenceLevel.UNDEFINED, PreferenceLevel.evaluate(null));
		// USER's numeric value is larger than GROUP's.
		assertTrue(PreferenceLevel.USER.value() > PreferenceLevel.GROUP.value());

		// Equality depends on application and name only: value 1 equals value 2, but swapping
		// application and name makes the preferences differ.
		Preference p = new Preference("app", "i", 1);
		assertEquals(p, new Preference("app", "i", 2));
		assertFalse(p.equals(new Preference("i", "app", 1)));
		// A plain preference reports null for its sub-preference names, not an empty array.
		assertNull(p.getSubPrefNames());
	}

	@Test
	public void j24_listFileIsReadChangedAndWrittenBack() throws Exception
	{
		// The layout is custom/<user>/<list>.prx, and only alice's directory exists before
		// loading.
		File custom = tmp.newFolder("custom");
		File userDir = new File(custom, "alice");
		userDir.mkdir();
		// The padded ' false ' and ' a ' are read trimmed, as the assertions below show.
		write(new File(userDir, "alarms.prx"), "<generic-preference-list>"
			+ "<generic-preference-list-optin> false </generic-preference-list-optin>"
			+ "<generic-preference-list-entry> a </generic-preference-list-entry>"
			+ "<generic-preference-list-entry>b</generic-preference-list-entry>"
			+ "</generic-preference-list>");
		// Called for its wiring only; the context used below comes from context(), with the custom
		// root and the user.
		Example.wire(tmp.getRoot().getPath());
		DefaultApplicationContext ctx = context(custom, "alice");
		// The context name derived from 'alarms' is both the lookup key and what leads the list to
		// alarms.prx in the user's directory.
		String id = GenericListFilterPreference.generateContextName("alarms");

		GenericListFilterPreference list = (GenericListFilterPreference) ContextFactory.getContextObject(
			id, GenericListFilterPreference.ATTRIBUTE_SCOPE, ctx);
		assertTrue(list.isUsable());
		assertFalse(list.isAnOptInList());
		assertEquals(Arrays.asList("a", "b"), entries(list));
		assertTrue(list.contains("b"));
		assertFalse(list.contains("c"));

		// The changes live only in memory until exported, and the test itself writes the export
		// over the same file.
		list.add("c");
		list.setIsAnOptInList(true);
		write(new File(userDir, "alarms.prx"), new XMLOutputter().outputString(list.export()));
		// Removing the cached object forces the next lookup to build a new list from the rewritten
		// file.
		ContextFactory.removeContextObject(id, GenericListFilterPreference.ATTRIBUTE_SCOPE, ctx);
		GenericListFilterPreference again = (GenericListFilterPreference) ContextFactory.getContextObject(
			id, GenericListFilterPreference.ATTRIBUTE_SCOPE, ctx);
		assertNotSame(list, again);
		assertTrue(again.isAnOptInList());
		assertEquals(Arrays.asList("a", "b", "c"), entries(again));

		// a user seen for the first time gets a directory and an empty, unusable list
		GenericListFilterPreference none = new GenericListFilterPreference(context(custom, "bob"), id);
		// Constructing a list for an unseen user creates custom/bob, yet with no file the list
		// stays unusable and empty.
		assertTrue(new File(custom, "bob").isDirectory());
		assertFalse(none.isUsable());
		assertFalse(none.iterator().hasNext());
	}

	@Test
	public void listFileOutsideTheUserDirectoryIsNotRead() throws Exception
	{
		File custom = tmp.newFolder("custom");
		new File(custom, "alice").mkdir();
		String list = "<generic-preference-list><generic-preference-list-entry>x</generic-preference-list-entry>"
			+ "</generic-preference-list>";
		// One valid list sits in alice's directory and a copy sits directly in the temporary root,
		// outside the custom directory.
		write(new File(custom, "alice/secret.prx"), list);
		write(new File(tmp.getRoot(), "top.prx"), list);

		// A list name with ../ reaching into another user's directory is refused. User '..', which
		// points at the parent of the custom root, is refused too.
		assertFalse(new GenericListFilterPreference(context(custom, "bob"),
			GenericListFilterPreference.generateContextName("../alice/secret")).isUsable());
		assertFalse(new GenericListFilterPreference(context(custom, ".."),
			GenericListFilterPreference.generateContextName("top")).isUsable());
		// Refused lookups create no directory for the requesting user, unlike the unseen-user case
		// of the previous test.
		assertFalse(new File(custom, "bob").exists());
		// the same file through its own user is read
		assertTrue(new GenericListFilterPreference(context(custom, "alice"),
			GenericListFilterPreference.generateContextName("secret")).isUsable());

		// a broken file leaves the list unusable; an element without opt-in flag reads as opt-in
		write(new File(custom, "alice/broken.prx"), "<generic-preference-list>");
		// The unclosed element cannot be parsed, so the list is unusable rather than partly read.
		assertFalse(new GenericListFilterPreference(context(custom, "alice"),
			GenericListFilterPreference.generateContextName("broken")).isUsable());
		// Built straight from an element, with no file or context involved.
		GenericListFilterPreference fromXml = new GenericListFilterPreference(new Element("generic-preference-list"));
		assertTrue(fromXml.isUsable());
		assertTrue(fromXml.isAnOptInList());
	}

	/**
	 * Builds a bare context holding the custom root in application scope and the user name in
	 * request scope, the two values a list needs to find its file.
	 */
	private static DefaultApplicationContext context(File custom, String user)
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		ctx.setParameter(CUSTOM, ApplicationContext.APPLICATION_SCOPE, custom.getPath());
		ctx.setParameter(ApplicationContext.USER_PARAMETER_NAME, ApplicationContext.REQUEST_SCOPE, user);
		return ctx;
	}

	/**
	 * Drains the list's iterator into a list, so order and content can be compared with one
	 * assertEquals.
	 */
	private static List<Object> entries(GenericListFilterPreference list)
	{
		List<Object> result = new ArrayList<Object>();
		for (Iterator i = list.iterator(); i.hasNext();)
		{
			result.add(i.next());
		}
		return result;
	}

	/**
	 * Writes the text as UTF-8, replacing any existing file.
	 */
	private static void write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
