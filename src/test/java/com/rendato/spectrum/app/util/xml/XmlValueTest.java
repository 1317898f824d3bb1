/*
 * Checks that XmlValueHelper rebuilds a value object from its XML given the class name, and that
 * FieldSetList parses, clones, changes and re-exports its named field sets. SETS is the shared
 * input: two named sets, an unnamed one, an exclude set, the empty-selection flag and the current
 * set name. Each test builds its own objects, so none depends on another.
 */
package com.rendato.spectrum.app.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.util.table.TableColumnPreference;

import java.util.Arrays;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

/**
 * Tests of XML value objects built by class name and of field-set lists.
 */
public class XmlValueTest
{
	/**
	 * The tests expect the unnamed fs to be dropped, leaving two sets, the spaces around Name to
	 * be trimmed, and TRUE to read as true.
	 */
	private static final String SETS = "<sets>"
		+ "<fs n='basic'><f> Name </f><f>Status</f></fs>"
		+ "<fs><f>skipped</f></fs>"
		+ "<fs n='full'><f>Name</f><f>Status</f><f>IP</f></fs>"
		+ "<exclude-fs><f>Secret</f></exclude-fs>"
		+ "<allow-empty-selection>TRUE</allow-empty-selection>"
		+ "<current>full</current></sets>";

	@Test
	public void j40_prefXmlBuildsTheNamedValueObject()
	{
		TableColumnPreference pref = new TableColumnPreference();
		pref.addColumn("Name", 0);
		pref.addColumn("Status", 1);
		pref.setColumnWidthPreference("Name", 120);
		// The column preference exports to an element named pref.
		Element xml = pref.toXml();
		assertEquals("pref", xml.getName());

		String type = TableColumnPreference.class.getName();
		assertTrue(XmlValueHelper.isXmlValueObjectType(type));
		// Parsing by class name yields a new TableColumnPreference with the same columns and
		// widths.
		XmlValueObject back = XmlValueHelper.parseValueXML(xml, type);
		assertTrue(back instanceof TableColumnPreference);
		TableColumnPreference tcp = (TableColumnPreference) back;
		assertEquals(2, tcp.getColumnCount());
		assertEquals("Status", tcp.getColumnName(1));
		assertEquals(120, tcp.getColumnWidthMap().get("Name"));

		FieldSetList sets = new FieldSetList();
		sets.fromString(SETS);
		XmlValueObject list = XmlValueHelper.parseValueXML(sets.toXml(), FieldSetList.class.getName());
		// A field-set list survives export and reparse by class name, compared with equals.
		assertEquals(sets, list);
	}

	@Test
	public void j40_fieldSetListIsParsedChangedAndExported()
	{
		FieldSetList sets = new FieldSetList();
		sets.fromString(SETS);
		assertEquals(2, sets.size());
		assertEquals(Arrays.asList("Name", "Status"), sets.getFieldSet("basic").fieldNameList);
		assertSame(sets.getFieldSet("full"), sets.getCurrentFieldSet());
		assertEquals(Arrays.asList("Secret"), sets.getExcludeFieldSet().fieldNameList);
		assertTrue(sets.allowEmptySelection());

		// The clone keeps its own set list and name lists: adding mine, switching the current set
		// and adding Type to basic all leave copy unchanged.
		FieldSetList copy = (FieldSetList) sets.clone();
		FieldSetList.FieldSet mine = sets.addFieldSet("mine", Arrays.asList("IP"));
		sets.setCurrentFieldSet(mine);
		sets.getFieldSet("basic").fieldNameList.add("Type");
		assertEquals(2, copy.size());
		assertEquals(2, copy.getFieldSet("basic").fieldNameList.size());
		assertEquals("full", copy.getCurrentFieldSet().name);

		// Round trip through a string; the current set name, the added Type and the exclude set
		// all come back.
		String xml = new XMLOutputter().outputString(sets.toXml());
		FieldSetList back = new FieldSetList();
		back.fromString(xml);
		assertEquals(sets, back);
		assertEquals("mine", back.getCurrentFieldSet().name);
		assertEquals(Arrays.asList("Name", "Status", "Type"), back.getFieldSet("basic").fieldNameList);
		assertEquals(Arrays.asList("Secret"), back.getExcludeFieldSet().fieldNameList);
		assertTrue(back.allowEmptySelection());
	}

	@Test
	public void wrongClassNamesAndIncompleteSetsXml()
	{
		Element e = new Element("pref");
		// A class that is not a value object, or that cannot be found, gives null rather than an
		// exception.
		assertNull(XmlValueHelper.parseValueXML(e, String.class.getName()));
		assertNull(XmlValueHelper.parseValueXML(e, "no.such.Type"));
		assertFalse(XmlValueHelper.isXmlValueObjectType(String.class.getName()));
		assertFalse(XmlValueHelper.isXmlValueObjectType("no.such.Type"));
		// An empty sets element gives null.
		assertNull(XmlValueHelper.parseValueXML(new Element("sets"), FieldSetList.class.getName()));

		// no current element: the first set; no flag element: no empty selection
		FieldSetList sets = new FieldSetList();
		sets.fromString("<sets><fs n='a'><f>x</f></fs><fs n='b'/></sets>");
		assertEquals("a", sets.getCurrentFieldSet().name);
		assertFalse(sets.allowEmptySelection());
		assertNull(sets.getExcludeFieldSet());
		assertNull(sets.toXml().getChild("allow-empty-selection"));

		// malformed XML leaves the list as it was
		sets.fromString("<sets><fs n='c'>");
		assertEquals(2, sets.size());
	}
}
