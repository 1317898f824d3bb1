/*
 * Checks the shared model data types: Model and ModelType rows addressed by attribute ID through
 * an AttributeColumnMap, the unsigned number wrappers, EnumItem ordering, DupModel's sorted sets
 * of duplicate and child handles, and CsOIDValueList lookup, sub-list, merge and sort. The oid and
 * mh helpers build object IDs from dotted strings and handles from int values, and oids flattens a
 * list into its OID strings in node order so whole-list order can be asserted at once. The last
 * test covers handles far enough apart that their comparison must not overflow.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.global.CsObjectID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * J21 (models, rows and OID value lists).
 */
public class ModelTest
{
	private static final int DUPS = 75628821;

	private static CsObjectID oid(String s)
	{
		// Every OID here is built the same way, so equality between two of them depends only on
		// the dotted string.
		return new CsObjectID(s, 10);
	}

	private static CsModelHandle mh(int h)
	{
		return CsModelHandle.fromValue(h);
	}

	/** The OIDs of the list's nodes, in list order. */
	private static List<String> oids(CsOIDValueList list)
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.get_node_count(); i++)
		{
			CsObjectID o = list.get_node(i).get_oid();
			// A node without an OID shows up as a null entry, which keeps positions in the result
			// aligned with node indexes.
			l.add(o == null ? null : o.toString());
		}
		return l;
	}

	@Test
	public void j21_modelAndModelTypeRowsByAttributeIDAndValueTypes()
	{
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.add(AttributeID.MODEL_NAME);
		acm.add(AttributeID.CONDITION);
		Model m = new Model(0x00500123, acm);
		m.setValueByAttrID(AttributeID.CONDITION, Integer.valueOf(3));
		m.setValueByAttrID(AttributeID.MODEL_NAME, "router1");
		// 0x99999 is not a column of the map, so the value is dropped and the size stays at 2.
		m.setValueByAttrID(0x99999, "dropped");
		assertEquals("router1", m.getValueByAttrID(AttributeID.MODEL_NAME));
		// Column 0 is MODEL_NAME because it was added to the map first.
		assertEquals("router1", m.getAt(0));
		assertEquals(Integer.valueOf(3), m.getValueByAttrID(AttributeID.CONDITION));
		assertEquals(2, m.size());
		// model ID and model object come from the handle
		assertEquals(Integer.valueOf(0x123), m.getValueByAttrID(AttributeID.MODEL_ID));
		assertEquals(mh(0x00500123), m.getValueByAttrID(AttributeID.MODEL_OBJECT));
		assertEquals(0x00500000L, m.getDomainID());
		// A long handle of 0x100000005 still yields model ID 5.
		assertEquals(5, new Model(0x100000005L).getModelID());
		// The (domain, ID) constructor combines 0x00600000 and 7 into handle 0x00600007.
		assertEquals(mh(0x00600007), new Model(0x00600000L, 7).getMH());

		ModelType mt = new ModelType(0x3d0002);
		mt.setAttrColumnMap(acm);
		mt.setValueByAttrID(AttributeID.MODEL_NAME, "Rtr_Cisco");
		mt.setValueByAttrID(0x99999, "dropped");
		assertEquals(0x3d0002, mt.getMtypeID());
		assertEquals("Rtr_Cisco", mt.getValueByAttrID(AttributeID.MODEL_NAME));
		// ModelType also keeps no value for an ID outside its map, so the lookup returns null.
		assertNull(mt.getValueByAttrID(0x99999));

		List<EnumItem> items = new ArrayList<EnumItem>(Arrays.asList(new EnumItem(2, "b"), new EnumItem(1, "a"), new EnumItem(3, "C")));
		// After sorting, the order is "[C, a, b]": by name in case-sensitive string order, not by
		// the numbers 3, 1, 2.
		Collections.sort(items);
		assertEquals("[C, a, b]", items.toString());

		// 32-bit values are unsigned
		assertEquals(4294967295L, new Counter(-1).longValue());
		// Gauge and TimeTicks read -1 the same way as Counter, as 2^32 - 1 = 4294967295.
		assertEquals(4294967295L, new Gauge(Integer.valueOf(-1)).longValue());
		assertEquals(4294967295L, new TimeTicks(-1).longValue());
		// A gauge built from a null Long reads as 0.
		assertEquals(0L, new Gauge((Long) null).longValue());
		// The delta is 100 - 40 = 60, and over 10 seconds it gives 6.0 per second.
		assertEquals(Long.valueOf(60), new Counter(100).getDelta(new Counter(40)));
		assertEquals(Double.valueOf(6.0), new Counter(100).getDeltaPerSecond(new Counter(40), 10));
		// When the newer counter is smaller than the older one (40 after 100), the shared
		// DEFAULT_DELTA instance is returned instead of a computed value.
		assertSame(Counter.DEFAULT_DELTA, new Counter(40).getDeltaPerSecond(new Counter(100), 10));
	}

	@Test
	public void j21_dupModelKeepsSortedDuplicatesAndChildren()
	{
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.add(AttributeID.MODEL_NAME);
		Model m = new Model(0x00500003, acm);
		m.setValueByAttrID(AttributeID.MODEL_NAME, "router1");
		// The DupModel is keyed by the MODEL_NAME value "router1" and starts with the model's own
		// handle as its only duplicate.
		DupModel d = new DupModel(m, AttributeID.MODEL_NAME, acm);
		assertEquals("router1", d.getID());
		assertArrayEquals(new CsModelHandle[] { mh(0x00500003) }, d.getDuplicates());

		// Duplicates stay sorted by handle and the repeated 0x00600001 is ignored, leaving three
		// handles.
		d.addDuplicateMH(mh(0x00600001));
		d.addDuplicateMH(mh(0x00400002));
		d.addDuplicateMH(mh(0x00600001));
		assertArrayEquals(new CsModelHandle[] { mh(0x00400002), mh(0x00500003), mh(0x00600001) }, d.getDuplicates());
		// Domain IDs come one per duplicate, in the same sorted order.
		assertArrayEquals(new long[] { 0x400000, 0x500000, 0x600000 }, d.getDomainIDs());
		assertTrue(d.containsDupMH(mh(0x00500003)));
		assertFalse(d.containsDupMH(mh(0x00500004)));

		// addChild reports whether the handle was new, so the repeat of 0x00400009 returns false.
		assertTrue(d.addChild(mh(0x00600009)));
		assertTrue(d.addChild(mh(0x00400009)));
		assertTrue(d.addChild(mh(0x00600008)));
		assertFalse(d.addChild(mh(0x00400009)));
		assertTrue(d.containsChild(mh(0x00600008)));
		// removeDomainChildren returns the domain's children sorted and drops them, leaving only
		// 0x00400009 among the children.
		assertArrayEquals(new CsModelHandle[] { mh(0x00600008), mh(0x00600009) }, d.removeDomainChildren(0x600000));
		assertFalse(d.containsChild(mh(0x00600008)));
		assertTrue(d.removeChild(mh(0x00400009)));
		assertFalse(d.removeChild(mh(0x00400009)));

		// equal by key attribute value
		Model other = new Model(0x00700001, acm);
		other.setValueByAttrID(AttributeID.MODEL_NAME, "router1");
		DupModel same = new DupModel(other, AttributeID.MODEL_NAME, acm);
		// Two DupModels with different handles are equal, with equal hash codes, because both key
		// on "router1".
		assertEquals(d, same);
		assertEquals(d.hashCode(), same.hashCode());

		// Once every duplicate is removed, anyDuplicates is false and the array is empty.
		assertTrue(d.removeDuplicateMH(mh(0x00400002)));
		assertTrue(d.removeDuplicateMH(mh(0x00500003)));
		assertTrue(d.removeDuplicateMH(mh(0x00600001)));
		assertFalse(d.anyDuplicates());
		assertEquals(0, d.getDuplicates().length);
	}

	@Test
	public void j21_oidValueListGetSubListMergeAndSort()
	{
		CsOIDValueList list = new CsOIDValueList(Integer.class);
		// Nodes are added out of OID order, and the list keeps insertion order until sort is
		// called.
		list.add(oid("1.3.6.1.2"), 2);
		list.add(oid("1.3.6.1.10"), 10);
		list.add(oid("1.3.6.1.1"), 1);
		list.add(oid("1.3.6.2"), 99);

		assertEquals(10, list.get(oid("1.3.6.1.10")).get_value());
		// get leaves a cursor on the node it found, so get_next returns the next node in insertion
		// order: 1.3.6.1.1 with value 1.
		assertEquals(1, list.get_next().get_value());
		assertNull(list.get(oid("1.3.7")));
		// get_by_value finds the node by its value and returns it with its OID.
		assertEquals(oid("1.3.6.1.1"), list.get_by_value(1).get_oid());

		CsOIDValueList sub = list.get_sub_list(oid("1.3.6.1.2"), oid("1.3.6.1.10"));
		assertEquals(Arrays.asList("1.3.6.1.2", "1.3.6.1.10"), oids(sub));
		assertSame(Integer.class, sub.getValueType());
		// A null upper bound leaves the range open, so starting from 1.3.6.1.3 yields 1.3.6.1.10
		// and 1.3.6.2.
		assertEquals(Arrays.asList("1.3.6.1.10", "1.3.6.2"), oids(list.get_sub_list(oid("1.3.6.1.3"), null)));
		// A lower bound above the upper bound gives an empty list.
		assertEquals(0, list.get_sub_list(oid("1.3.6.2"), oid("1.3.6.1")).get_node_count());

		CsOIDValueList other = new CsOIDValueList(Integer.class);
		other.add(oid("1.3.6.1.2"), 22);
		other.add(oid("1.3.6.1.20"), 20);
		// A node with a null OID is added to check how merge and sort handle it.
		other.add(null, 0);
		// Merge replaces the value of an existing OID in place (2 becomes 22) and appends new
		// nodes, including the null-OID node, at the end.
		list.merge(other);
		assertEquals(22, list.get(oid("1.3.6.1.2")).get_value());
		assertEquals(Arrays.asList("1.3.6.1.2", "1.3.6.1.10", "1.3.6.1.1", "1.3.6.2", "1.3.6.1.20", null), oids(list));

		// Sort puts the null OID first and orders arcs numerically, so 1.3.6.1.10 follows
		// 1.3.6.1.2 and 1.3.6.1.20 precedes 1.3.6.2.
		list.sort();
		assertEquals(Arrays.asList(null, "1.3.6.1.1", "1.3.6.1.2", "1.3.6.1.10", "1.3.6.1.20", "1.3.6.2"), oids(list));

		// nodes without an OID append and keep their order through a sort
		CsOIDValueList plain = new CsOIDValueList(Integer.class);
		plain.add(Integer.valueOf(1));
		plain.add(Integer.valueOf(2));
		CsOIDValueList appended = new CsOIDValueList(Integer.class);
		appended.append(plain);
		appended.sort();
		assertEquals(1, appended.get_node(0).get_value());
		assertEquals(2, appended.get_node(1).get_value());
	}

	@Test
	public void j21_longOidListUsesItsSearchMapConsistently()
	{
		CsOIDValueList list = new CsOIDValueList(Integer.class);
		// Twenty nodes are added in descending order, from 1.3.20 down to 1.3.1.
		for (int i = 20; i > 0; i--)
		{
			list.add(oid("1.3." + i), i);
		}
		// more than 16 nodes: lookups go through the quick-search map and still set the cursor
		assertEquals(5, list.get(oid("1.3.5")).get_value());
		// Because insertion was descending, the node after 1.3.5 is 1.3.4 with value 4.
		assertEquals(4, list.get_next().get_value());
		// update changes the value in place, while add makes a 21st node.
		list.update(oid("1.3.7"), 70);
		list.add(oid("1.3.21"), 21);
		assertEquals(70, list.get(oid("1.3.7")).get_value());
		assertEquals(21, list.get(oid("1.3.21")).get_value());
		// rem returns the removed node and brings the count back to 20.
		assertEquals(3, list.rem(oid("1.3.3")).get_value());
		assertNull(list.get(oid("1.3.3")));
		assertEquals(20, list.get_node_count());
		// After sorting in ascending order, lookups still find nodes, and the cursor follows the
		// new order, so the node after 1.3.7 is 1.3.8 with value 8.
		list.sort();
		assertEquals("1.3.1", list.get_first().get_oid().toString());
		assertEquals(70, list.get(oid("1.3.7")).get_value());
		assertEquals(8, list.get_next().get_value());
	}

	@Test
	public void j21_duplicateHandlesInFarApartDomainsStayOrdered()
	{
		// CsModelHandle.compareTo must order handles whose difference exceeds 2^31
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.add(AttributeID.MODEL_NAME);
		DupModel d = new DupModel(new Model(0x00100001, acm), AttributeID.MODEL_NAME, acm);
		// 0xC0000001, 0x90000001 and 0xF0000001 exceed Integer.MAX_VALUE, and several pairs differ
		// by more than 2^31.
		int[] handles = { 0x60000001, 0xC0000001, 0x30000001, 0x90000001, 0xF0000001 };
		for (int h : handles)
		{
			d.addDuplicateMH(mh(h));
		}
		CsModelHandle[] dups = d.getDuplicates();
		for (int i = 1; i < dups.length; i++)
		{
			// The order must be strictly ascending by getModelHandleL, which also shows that none
			// of the handles were lost.
			assertTrue(Arrays.toString(dups), dups[i - 1].getModelHandleL() < dups[i].getModelHandleL());
		}
		// The handle of the starting model remains a duplicate alongside the five added ones.
		assertTrue(d.containsDupMH(mh(0x00100001)));
		for (int h : handles)
		{
			assertTrue(Integer.toHexString(h), d.containsDupMH(mh(h)));
		}
	}
}
