/*
 * Builds each kind of client data update and configuration, passes it through RoundTrip.of, and
 * checks that the object read back carries the same fields. The user and status helpers give every
 * test the same shape of user model and domain status, so assertions can read a name back by
 * NAME_ATTR and compare statuses field by field. Further tests check that statuses for one domain
 * and service collapse, how clone and clear interact, that a shared status is localized separately
 * for each clone, that setters keep their own copies, that a suffix applies once, and which
 * requests let ClientConfiguration.merge take over a filter.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * J16: client data-model updates and configurations, built, serialized and read back.
 */
public class ClientUpdateTest
{
	/**
	 * Attribute ID under which the user helper stores a name; every assertion reads names back
	 * through the same constant.
	 */
	private static final int NAME_ATTR = 65646;

	/** A user model holding its name under the user-name attribute. */
	private static Model user(int id, String name)
	{
		// NAME_ATTR must be in the column map before the value is set, since a model keeps no
		// value for an ID missing from its map.
		AttributeColumnMap map = new AttributeColumnMap();
		map.add(NAME_ATTR, String.class);
		// All users share domain 0x500000 and differ only by model ID, so user(2, "bob") gets the
		// handle CsModelHandle(0x500000, 2) that a later assertion compares against.
		Model m = new Model(new CsModelHandle(0x500000L, id), map);
		m.setValueByAttrID(NAME_ATTR, name);
		return m;
	}

	/**
	 * Name prefix, flag, version text and UTC zone are fixed, so only domain, service, message and
	 * connection vary between calls, and the zone ID can be checked after the round trip.
	 */
	private static ClientDomainStatus status(long domainID, String service, String message, int connection)
	{
		return new ClientDomainStatus("dom" + domainID, domainID, service, message, true, connection, "10.4",
			TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void j16_responseOfEveryUpdateKindIsSerializedAndReadBack() throws Exception
	{
		ClientDomainUpdate domains = new ClientDomainUpdate();
		// The locale set here decides the text of the key message once the update is written; the
		// assertion below expects "Events".
		domains.setLocale(Locale.ENGLISH);
		// the status message is a resource key, localized when the update is written
		domains.addNewDomain(status(0x500000L, ClientDomainStatus.EVENTS_SERVICE, ClientDomainStatus.EVENTS_SERVICE,
			ClientDomainStatus.CONNECTION_OK));
		// A message that is not a key comes back unchanged, as the "plain text" assertion checks.
		domains.addChangedDomain(status(0x600000L, ClientDomainStatus.SNMP_SERVICE, "plain text",
			ClientDomainStatus.CONNECTION_INCOMPLETE));
		domains.addRemovedDomain(status(0x700000L, ClientDomainStatus.LANDSCAPE_SERVICE, "gone",
			ClientDomainStatus.CONNECTION_DOWN));
		domains.setSequenceNumber(7);
		domains.setMoreData(true);
		// The suffix is appended to DOMAIN_DATA_MODEL_NAME, giving the data-model name checked
		// after the round trip.
		domains.setSuffix("-2");

		ClientGlobalSecurityUpdate global = new ClientGlobalSecurityUpdate();
		// Users are keyed by name with a Model as value, which the assertion casts back.
		HashMap users = new HashMap();
		users.put("ann", user(1, "ann"));
		global.setUsers(users);
		global.setLicenses(Arrays.asList("Operator", "Admin"));
		// One privilege map per access key; the setter copies these inner maps, as the last test
		// shows.
		HashMap access = new HashMap();
		HashMap privs = new HashMap();
		privs.put("export-data", Boolean.TRUE);
		access.put("ops", privs);
		global.setAllAcessAndPrivs(access);
		global.addNewUser(user(2, "bob"));

		ClientUserSecurityUpdate userSec = new ClientUserSecurityUpdate();
		HashMap dataModel = new HashMap();
		dataModel.put("name", "ann");
		userSec.setDataModel(dataModel);
		// Unlike the global update's list of Strings, the licences of a user update are Models.
		userSec.setLicenses(Arrays.asList(user(3, "Operator")));

		ClientMessageUpdate.Message msg = new ClientMessageUpdate.Message();
		msg.sender = "admin";
		msg.message = "going down";
		ClientMessageUpdate messages = new ClientMessageUpdate(new ClientMessageUpdate.Message[] { msg });

		ClientECDSUpdate ecds = new ClientECDSUpdate();
		ecds.setReloaded();

		// All five updates travel in one response with ID 42, and their array order is kept, so
		// each is picked by index below.
		ClientResponse back = RoundTrip.of(new ClientResponse(42,
			new ClientDataUpdate[] { domains, global, userSec, messages, ecds }));

		assertEquals(42, back.getResponseID());
		ClientDataUpdate[] updates = back.getUpdateArray();
		assertEquals(5, updates.length);

		ClientDomainUpdate d = (ClientDomainUpdate) updates[0];
		assertEquals(ClientDomainUpdate.DOMAIN_DATA_MODEL_NAME + "-2", d.getDataModelName());
		assertEquals(7, d.getSequenceNumber());
		assertTrue(d.hasMoreData());
		// A freshly built domain update reports INITIAL_DATA; after clear it reports UPDATE
		// instead.
		assertEquals(ClientDataUpdate.INITIAL_DATA, d.getStatus());
		ClientDomainStatus added = (ClientDomainStatus) d.getNewDomainList().get(0);
		assertEquals(0x500000L, added.getDomainID());
		assertEquals("Events", added.getStatusMessage());
		assertTrue(added.isConnected() && added.isPrimary());
		assertEquals("UTC", added.getTimeZone().getID());
		ClientDomainStatus changed = (ClientDomainStatus) d.getChangedDomainList().get(0);
		assertTrue(changed.isIncompleteConnection());
		assertEquals("plain text", changed.getStatusMessage());
		assertEquals(ClientDomainStatus.LANDSCAPE_SERVICE,
			((ClientDomainStatus) d.getRemovedDomainList().get(0)).getServiceNameTag());

		ClientGlobalSecurityUpdate g = (ClientGlobalSecurityUpdate) updates[1];
		assertEquals("ann", ((Model) g.getUsers().get("ann")).getValueByAttrID(NAME_ATTR));
		assertEquals(Arrays.asList("Operator", "Admin"), g.getLicenses());
		assertEquals(Boolean.TRUE, ((HashMap) g.getAllAcessAndPrivs().get("ops")).get("export-data"));
		Model bob = (Model) g.getAddedUsersList().get(0);
		assertEquals("bob", bob.getValueByAttrID(NAME_ATTR));
		assertEquals(new CsModelHandle(0x500000L, 2), bob.getMH());

		ClientUserSecurityUpdate u = (ClientUserSecurityUpdate) updates[2];
		assertEquals("ann", u.getDataModel().get("name"));
		assertEquals("Operator", ((Model) u.getLicenses().get(0)).getValueByAttrID(NAME_ATTR));
		// Privileges were never set, so they read back as null rather than as an empty map.
		assertNull(u.getPrivs());

		ClientMessageUpdate.Message m = ((ClientMessageUpdate) updates[3]).getMessages()[0];
		assertEquals("admin", m.sender);
		assertEquals("going down", m.message);
		assertTrue(((ClientECDSUpdate) updates[4]).reloaded());
	}

	@Test
	public void j16_configurationsAreSerializedAndReadBack() throws Exception
	{
		// The context name is the model name, an @ and the handle's hex string, giving
		// "com.rendato.Alarms@0x500123", from which fromContextName recovers the same handle.
		ClientMHConfig byMH = new ClientMHConfig("com.rendato.Alarms", new CsModelHandle(0x500123));
		byMH.setRequest(ClientConfiguration.SET_FILTER);
		byMH.setXMLFilter("<search-criteria/>");
		ClientMHConfig back = RoundTrip.of(byMH);
		assertEquals("com.rendato.Alarms@0x500123", back.getDataModelName());
		assertEquals(new CsModelHandle(0x500123), back.getMH());
		assertEquals(ClientConfiguration.SET_FILTER, back.getRequest());
		assertEquals("<search-criteria/>", back.getXMLFilter());
		assertEquals(back.getMH(), CsModelHandle.fromContextName(back.getDataModelName()));

		// Built from a name ID instead of a handle, the context name puts "@ID:" before the ID,
		// there is no handle, and the request stays at its default INITIAL_DATA.
		ClientMHConfig byName = RoundTrip.of(new ClientMHConfig("com.rendato.Alarms", "12@7"));
		assertEquals("com.rendato.Alarms@ID:12@7", byName.getDataModelName());
		assertEquals("12@7", byName.getNameID());
		assertEquals("12@7", NameIDUtil.getNameIDFromContextName(byName.getDataModelName()));
		assertNull(byName.getMH());
		assertEquals(ClientConfiguration.INITIAL_DATA, byName.getRequest());
	}

	@Test
	public void j16_domainStatusesOfOneDomainAndServiceCollapseAndClearMakesAnEmptyIncrement() throws Exception
	{
		// Domain 5 gets three adds: the two EVENTS_SERVICE statuses collapse so "second" replaces
		// "first", while the SNMP status is kept, leaving two entries.
		ClientDomainUpdate update = new ClientDomainUpdate();
		update.addNewDomain(status(5, ClientDomainStatus.EVENTS_SERVICE, "first", ClientDomainStatus.CONNECTION_DOWN));
		update.addNewDomain(status(5, ClientDomainStatus.EVENTS_SERVICE, "second", ClientDomainStatus.CONNECTION_OK));
		update.addNewDomain(status(5, ClientDomainStatus.SNMP_SERVICE, "third", ClientDomainStatus.CONNECTION_OK));
		List added = update.getNewDomainList();
		assertEquals(2, added.size());
		// The order of the collapsed list is not asserted, so each entry is matched by its
		// service.
		for (Object o : added)
		{
			ClientDomainStatus s = (ClientDomainStatus) o;
			assertEquals(s.getServiceNameTag().equals(ClientDomainStatus.EVENTS_SERVICE) ? "second" : "third",
				s.getStatusMessage());
		}

		// The clone is taken before clear, so it keeps both statuses while clear empties only the
		// original and sets its status to UPDATE.
		ClientDomainUpdate copy = (ClientDomainUpdate) update.clone();
		update.clear();
		assertTrue(update.empty());
		assertEquals(ClientDataUpdate.UPDATE, update.getStatus());
		assertFalse(copy.empty());
		assertEquals(2, RoundTrip.of(copy).getNewDomainList().size());
		// An emptied update still round-trips and reads back as empty.
		assertTrue(RoundTrip.of(update).empty());

		// a status shared by a clone is localized from its own key for each client
		update.addNewDomain(status(6, ClientDomainStatus.EVENTS_SERVICE, ClientDomainStatus.EVENTS_SERVICE,
			ClientDomainStatus.CONNECTION_OK));
		ClientDomainUpdate other = (ClientDomainUpdate) update.clone();
		// Each clone gets its own locale after cloning; French yields "Evenements" and ROOT yields
		// "Events", so writing one clone leaves the key the other still needs.
		update.setLocale(Locale.FRENCH);
		other.setLocale(Locale.ROOT);
		assertEquals("Evenements", ((ClientDomainStatus) RoundTrip.of(update).getNewDomainList().get(0)).getStatusMessage());
		assertEquals("Events", ((ClientDomainStatus) RoundTrip.of(other).getNewDomainList().get(0)).getStatusMessage());
	}

	@Test
	public void j16_updatesKeepTheirOwnCopiesAndSuffixAndMergeFollowTheRules() throws Exception
	{
		// the access map's inner maps and the licence models are copied when set
		ClientGlobalSecurityUpdate global = new ClientGlobalSecurityUpdate();
		assertTrue(global.empty());
		HashMap privs = new HashMap();
		privs.put("a", "1");
		HashMap access = new HashMap();
		access.put("ops", privs);
		global.setAllAcessAndPrivs(access);
		// Changing privs after the set call does not reach the update, so its inner map still
		// holds one entry.
		privs.put("b", "2");
		assertEquals(1, ((HashMap) global.getAllAcessAndPrivs().get("ops")).size());
		// Setting the access map alone is enough to make the update non-empty, and clear makes it
		// empty again.
		assertFalse(global.empty());
		global.clear();
		assertTrue(global.empty());

		ClientUserSecurityUpdate userSec = new ClientUserSecurityUpdate();
		Model licence = user(9, "Operator");
		userSec.setLicenses(Arrays.asList(licence));
		// The licence model is changed after being set, yet the update still reads "Operator".
		licence.setValueByAttrID(NAME_ATTR, "changed");
		assertEquals("Operator", ((Model) userSec.getLicenses().get(0)).getValueByAttrID(NAME_ATTR));

		// the suffix is appended once only
		ClientECDSUpdate ecds = new ClientECDSUpdate();
		assertTrue(ecds.empty());
		ecds.setSuffix("-1");
		ecds.setSuffix("-2");
		assertEquals(ClientECDSUpdate.DATA_MODEL_NAME + "-1", ecds.getDataModelName());

		// merge takes over the filter for INITIAL_DATA and SET_FILTER only, keeping name and request
		ClientConfiguration target = new ClientConfiguration("model");
		target.setXMLFilter("old");
		ClientConfiguration other = new ClientConfiguration("other");
		other.setXMLFilter("new");
		// Request 3 is neither INITIAL_DATA nor SET_FILTER, so the first merge keeps "old"; the
		// second, with SET_FILTER, takes "new".
		other.setRequest(3);
		target.merge(other);
		assertEquals("old", target.getXMLFilter());
		other.setRequest(ClientConfiguration.SET_FILTER);
		target.merge(other);
		assertEquals("new", target.getXMLFilter());
		assertEquals("model", target.getDataModelName());
		// The target's own request stays at the INITIAL_DATA it was built with, even after merging
		// a SET_FILTER request.
		assertEquals(ClientConfiguration.INITIAL_DATA, target.getRequest());

		// A zero-length message array counts as empty.
		ClientMessageUpdate noMessages = new ClientMessageUpdate(new ClientMessageUpdate.Message[0]);
		assertTrue(noMessages.empty());
	}
}
