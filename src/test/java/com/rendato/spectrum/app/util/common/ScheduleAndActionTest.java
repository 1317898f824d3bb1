/*
 * Runs schedules, schedule results, model-action requests and results, launch results,
 * secure-domain lists and feature versions through Java serialization with RoundTrip and checks
 * what reads back, together with the static rules of Permissions, CsVersionNumber and
 * CommonPrivileges. The first test builds each object with setters, copies it and compares fields.
 * The second test checks edge cases: how a schedule's duration is derived from its start and end
 * times, order-free list equality, deep clones and out-of-range lookups. All times come from the
 * at helper, which works in the default time zone.
 */
package com.rendato.spectrum.app.util.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.util.net.InternetAddress;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/**
 * J22: schedules, model actions, launch results, permissions, versions and secure domains.
 */
public class ScheduleAndActionTest
{
	/** A time of day on the given day of January 2020, in the default time zone. */
	private static Date at(int day, int hour, int minute)
	{
		// The date is built in the default time zone, so only the hour and minute fields are fixed
		// values; duration checks depend on nothing else.
		return new GregorianCalendar(2020, Calendar.JANUARY, day, hour, minute).getTime();
	}

	/**
	 * Gives each domain a display text derived from its name, so two calls with the same arguments
	 * build equal domains for the duplicate and removal checks.
	 */
	private static SecureDomain domain(String address, String name)
	{
		SecureDomain sd = new SecureDomain();
		sd.setSecureDomainAddress(new InternetAddress(address));
		sd.secureDomainName = name;
		sd.secureDomainDisplay = name + " display";
		return sd;
	}

	@Test
	public void j22_schedulesActionsPermissionsVersionsAndDomainsWork() throws Exception
	{
		ScheduleData schedule = new ScheduleData();
		schedule.setScheduleName("nightly");
		schedule.setStartTime(at(1, 22, 30));
		schedule.setEndTime(at(1, 1, 15));
		schedule.setRepeatPattern(ScheduleDefs.WEEKLY);
		schedule.setWeeklyWeekCount(2);
		schedule.setWeeklyDays(ScheduleDefs.MON_MASK | ScheduleDefs.WED_MASK | ScheduleDefs.FRI_MASK);
		schedule.setDomainIDs(new long[] { 0x500000L });
		// The duration is never set on this schedule, so the value read back has to come from the
		// start and end times, not from a stored field.
		ScheduleData back = RoundTrip.of(schedule);
		// 22:30 to 01:15 the next day
		assertEquals(2 * 3600 + 45 * 60, back.getDuration());
		assertEquals("nightly", back.getScheduleName());
		assertArrayEquals(new long[] { 0x500000L }, back.getDomainIDs());
		String[] days = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		// Weekday names come from the default locale's short names, so the expected toString text
		// matches in any locale; the days appear in Monday, Wednesday, Friday order.
		assertTrue(back.toString().contains("Weekly\n  Every 2 week(s) on   " + days[Calendar.MONDAY] + "  "
			+ days[Calendar.WEDNESDAY] + "  " + days[Calendar.FRIDAY] + "\n"));

		ScheduleResults results = new ScheduleResults();
		results.add(Integer.valueOf(3));
		results.setScheduleName("nightly");
		results.setScheduleMHList(Arrays.asList(new CsModelHandle(0x500007)));
		results.setError("none");
		// 9900 seconds is 2 * 3600 + 45 * 60, the same 22:30 to 01:15 span used for the schedule
		// above.
		results.duration = 9900;
		ScheduleResults resultsBack = RoundTrip.of(results);
		// The results object is itself a list, so it compares equal to a plain list that holds the
		// same Integer 3.
		assertEquals(Arrays.asList(Integer.valueOf(3)), resultsBack);
		assertEquals("nightly", resultsBack.getScheduleName());
		assertEquals(new CsModelHandle(0x500007), resultsBack.getScheduleMHList().get(0));
		assertEquals("none", resultsBack.getError());
		assertEquals(9900, resultsBack.duration);

		// The request takes parallel lists of domain IDs, model IDs and parameters; entry 0 of
		// each list belongs to the same action target.
		ModelActionRequest request = RoundTrip.of(new ModelActionRequest(0x10001, Arrays.asList(Long.valueOf(0x500000L)),
			Arrays.asList(Integer.valueOf(7)), Arrays.asList("reset")));
		assertEquals(0x10001, request.getActionID());
		// Domain 0x500000 combined with model 7 gives the same handle as the single value
		// 0x500007, so the two constructors agree on how a handle is built.
		assertEquals(new CsModelHandle(((Long) request.getDomainIDs().get(0)).longValue(),
			((Integer) request.getModelIDs().get(0)).intValue()), new CsModelHandle(0x500007));
		assertEquals("reset", request.getParams().get(0));
		ModelActionResults actionResults = new ModelActionResults();
		actionResults.add("done");
		actionResults.errorMsg = "warn";
		actionResults.statusCode = Integer.valueOf(2);
		actionResults.setMH(new CsModelHandle(0x500007));
		ModelActionResults actionBack = RoundTrip.of(actionResults);
		assertEquals(Arrays.asList("done"), actionBack);
		assertEquals("warn", actionBack.errorMsg);
		assertEquals(Integer.valueOf(2), actionBack.statusCode);
		assertEquals(new CsModelHandle(0x500007), actionBack.getMH());
		ModelActionResultsList list = new ModelActionResultsList();
		assertEquals(0, list.size());
		list.add(actionBack);
		assertSame(actionBack, list.get(0));
		// An index past the end returns null, not an exception.
		assertNull(list.get(1));
		LaunchResults launch = RoundTrip.of(new LaunchResults(1, "failed", "out", "err"));
		assertEquals(1, launch.returnCode);
		assertEquals("err", launch.stderr);

		assertTrue(Permissions.canRead(Permissions.WRITE_ACCESS));
		assertFalse(Permissions.canWrite(Permissions.READ_ACCESS));
		// A null permission value allows no reading.
		assertFalse(Permissions.canRead((Integer) null));
		// getInteger hands back the shared WRITE_ACCESS_INT instance, not a new Integer, so the
		// check uses identity.
		assertSame(Permissions.WRITE_ACCESS_INT, Permissions.getInteger(2));
		assertEquals("READ/WRITE", Permissions.toString(Permissions.WRITE_ACCESS_INT));

		FeatureVersion v20 = new FeatureVersion("alarms", 2, 0, 0x500000L);
		// Version 2.0 supports 1.5, and 1.5 does not support 1.6, so support means the same name
		// with a version at least as high.
		assertTrue(v20.supports(new FeatureVersion("alarms", 1, 5, 0)));
		assertFalse(new FeatureVersion("alarms", 1, 5, 0).supports(new FeatureVersion("alarms", 1, 6, 0)));
		assertFalse(v20.supports(new FeatureVersion("events", 1, 0, 0)));
		Set<FeatureVersion> features = new HashSet<FeatureVersion>();
		features.add(v20);
		// A version of 3.2 with the same name and domain ID is found in the set, so equality and
		// hashing ignore the version numbers; the next line shows that a different domain ID does
		// make a difference.
		assertTrue(features.contains(new FeatureVersion("alarms", 3, 2, 0x500000L)));
		assertFalse(features.contains(RoundTrip.of(new FeatureVersion("alarms", 2, 0, 0x600000L))));
		// The invalid-version constant is larger than both release constants.
		assertTrue(CsVersionNumber.CS_RELEASE_9_2_REV0_VERSION > CsVersionNumber.CS_RELEASE_5_0_REV0_VERSION
			&& CsVersionNumber.CS_RELEASE_INVALID_VERSION > CsVersionNumber.CS_RELEASE_9_2_REV0_VERSION);

		SecureDomainList domains = new SecureDomainList();
		// addSecureDomain returns the index of the entry; adding an equal domain again returns the
		// existing index 0 and adds nothing, which is why the size read back is 2.
		assertEquals(0, domains.addSecureDomain(domain("10.0.0.1", "east")));
		assertEquals(1, domains.addSecureDomain(domain("10.0.0.2", "west")));
		assertEquals(0, domains.addSecureDomain(domain("10.0.0.1", "east")));
		SecureDomainList domainsBack = RoundTrip.of(domains);
		assertEquals(2, domainsBack.size());
		assertEquals(domains, domainsBack);
		assertEquals(new InternetAddress("10.0.0.2"), domainsBack.getSecureDomain(1).getSecureDomainAddress());

		// The attribute ID is written as lowercase hex after the fixed prefix.
		assertEquals("model-view-1006e", CommonPrivileges.getViewPriv(0x1006e));
	}

	@Test
	public void j22_durationRulesListRulesAndBoundaries() throws Exception
	{
		// only hour and minute count; an end before the start runs into the next day
		ScheduleData schedule = new ScheduleData();
		// An explicit duration stays in force until both a start time and an end time have been
		// set.
		schedule.setDuration(600);
		assertEquals(600, schedule.getDuration());
		schedule.setStartTime(at(1, 9, 0));
		assertEquals(600, schedule.getDuration());
		schedule.setEndTime(at(20, 13, 45));
		// Only the hour and minute count: 09:00 on day 1 to 13:45 on day 20 is 4 * 3600 + 45 * 60
		// = 17100 seconds.
		assertEquals(4 * 3600 + 45 * 60, schedule.getDuration());
		schedule.setEndTime(at(1, 9, 0));
		// Equal start and end times give 0, not a full day.
		assertEquals(0, schedule.getDuration());
		schedule.setStartTime(at(1, 9, 30));
		schedule.setEndTime(at(1, 9, 15));
		// An end of 09:15 before a start of 09:30 wraps past midnight: 24 h minus 15 min is 23 *
		// 3600 + 45 * 60 = 85500 seconds.
		assertEquals(23 * 3600 + 45 * 60, schedule.getDuration());
		// clear resets the month to January, the start time to null, the duration to 0 and the
		// name to an empty string.
		schedule.clear();
		assertEquals(ScheduleDefs.JAN, schedule.getStartMonth());
		assertNull(schedule.getStartTime());
		assertEquals(0, schedule.getDuration());
		assertEquals("", schedule.getScheduleName());

		// equality ignores order; clones are deep; an entry past the end is null
		SecureDomainList a = new SecureDomainList();
		a.addSecureDomain(domain("10.0.0.1", "east"));
		a.addSecureDomain(domain("10.0.0.2", "west"));
		SecureDomainList b = new SecureDomainList();
		b.addSecureDomain(domain("10.0.0.2", "west"));
		b.addSecureDomain(domain("10.0.0.1", "east"));
		// The two lists hold the same domains in opposite order and are still equal.
		assertEquals(a, b);
		SecureDomainList copy = (SecureDomainList) a.clone();
		// Changing the clone's domain leaves the original's domain as it was, which shows the
		// clone copies each domain and does not share it.
		copy.getSecureDomain(0).secureDomainName = "changed";
		assertEquals("east", a.getSecureDomain(0).secureDomainName);
		assertFalse(a.equals(copy));
		assertNull(a.getSecureDomain(2));
		// Removal matches by equality, so a freshly built domain with the same address and name
		// removes the stored one.
		assertTrue(a.removeSecureDomain(domain("10.0.0.1", "east")));
		assertEquals(1, a.size());
		assertFalse(a.contains(domain("10.0.0.1", "east")));
		// a default domain reads back with its unspecified address
		SecureDomain none = RoundTrip.of(new SecureDomain());
		// A default domain still has an address after the round trip, and it reports itself as
		// unspecified.
		assertTrue(none.getSecureDomainAddress().isUnspecified());
		assertEquals(new SecureDomain(), none);

		// unknown permission values count as read; a negative attribute ID is unsigned hex
		assertSame(Permissions.READ_ACCESS_INT, Permissions.getInteger(5));
		// NO_ACCESS has its own name in the string form, next to "READ/WRITE" for write access.
		assertEquals("NO_ACCESS", Permissions.toString(Permissions.NO_ACCESS));
		// A negative ID is printed as unsigned 32-bit hex, so -1 becomes ffffffff.
		assertEquals("model-view-ffffffff", CommonPrivileges.getViewPriv(-1));
		// a null feature name supports nothing and equals nothing
		FeatureVersion unnamed = new FeatureVersion();
		// An unnamed version does not even support itself, and two unnamed versions are not equal.
		assertFalse(unnamed.supports(unnamed));
		assertFalse(unnamed.equals(new FeatureVersion()));
	}
}
