/*
 * Renders scalar values with the renderer classes and compares the exact text a user would see:
 * hex, percent, rounding, unit scaling, elapsed time, truncation, URL encoding, lists and dates.
 * Every renderer gets its RenderContext from context(). That method subclasses
 * DefaultRenderContext over one application context wired once for the class, adding a time zone
 * under DateRenderer.TIMEZONE_PARAM and a fixed locale. Date text also depends on the "common"
 * time format preference, which the date test changes through the PreferenceManager from prefs()
 * and sets back to the empty string before its last checks.
 */
package com.rendato.spectrum.app.util.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.net.OctetString;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J25: scalar values rendered as the text a user sees.
 */
public class ScalarRenderersTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests and built once in wire(), after the default locale has been fixed.
	 */
	private static DefaultApplicationContext ctx;

	/** 2023-11-14 22:13:20 UTC */
	private static final long MILLIS = 1700000000000L;

	@BeforeClass
	public static void wire() throws Exception
	{
		// number formats of the renderers are taken from the default locale when their class loads
		Locale.setDefault(Locale.US);
		ctx = Example.wire(tmp.getRoot().getPath());
	}

	/** A render context of the wired application, with a "timezone" attribute and a fixed locale. */
	private static RenderContext context(final TimeZone zone, final Locale locale)
	{
		// The instance initializer puts the zone into the inherited attributes map under
		// DateRenderer.TIMEZONE_PARAM. getLocale is overridden so formatting uses the given locale
		// rather than the application's.
		return new DefaultRenderContext(ctx)
		{
			{
				attributes.put(DateRenderer.TIMEZONE_PARAM, zone);
			}

			public Locale getLocale()
			{
				return locale;
			}
		};
	}

	private static PreferenceManager prefs() throws Exception
	{
		// Looks up the wired context's preference manager; the date test changes the time format
		// preference through it between renders.
		return (PreferenceManager) ContextFactory.getContextObject(PreferenceManager.ATTRIBUTE_NAME,
			PreferenceManager.ATTRIBUTE_SCOPE, ctx);
	}

	/** Bytes scaled by 1024 with four unit labels. */
	private static class ByteRenderer extends UnitScalingRenderer
	{
		/**
		 * Label i goes with the value divided by 1024 i times, so "MB" is index 2: 10485760 is
		 * 10·1024².
		 */
		protected String[] getUnitLabels()
		{
			return new String[] { "B", "KB", "MB", "GB" };
		}

		protected long getScalingMultiplier()
		{
			return 1024;
		}
	}

	@Test
	public void j25_numbersAndTextRenderAsDisplayedText() throws Exception
	{
		RenderContext rc = context(TimeZone.getTimeZone("UTC"), Locale.US);

		// Pads to eight hex digits: 255 gives 0x000000ff, while 1L<<32 needs nine digits and is
		// written in full, not cut.
		assertEquals("0x000000ff", new HexRenderer().render(255, rc));
		assertEquals("0x100000000", new HexRenderer().render(1L << 32, rc));
		// Gives empty text for zero and otherwise the same text as HexRenderer.
		assertEquals("", new HexNoZeroRenderer().render(0, rc));
		assertEquals("0x00001000", new HexNoZeroRenderer().render(4096, rc));

		// Divides by 1,000,000 with no trailing zeros: 2500000 gives 2.5 and 1 gives 0.000001.
		assertEquals("2.5", new MicroPercentRenderer().render(2500000, rc));
		assertEquals("0.000001", new MicroPercentRenderer().render(1L, rc));
		// Rounds to two decimals for both signs. 16.0 keeps one decimal, and the int 12345 gets US
		// digit grouping.
		assertEquals("16.13", new RoundNumberRenderer().render(16.127, rc));
		assertEquals("-16.13", new RoundNumberRenderer().render(-16.127, rc));
		assertEquals("16.0", new RoundNumberRenderer().render(16.0, rc));
		assertEquals("12,345", new RoundNumberRenderer().render(12345, rc));

		ByteRenderer bytes = new ByteRenderer();
		// 10485760 is 10·1024² and 1536 is 1.5·1024, so the largest unit that fits is chosen and a
		// fraction is kept.
		assertEquals("10 MB", bytes.render(10485760L, rc));
		assertEquals("1.5 KB", bytes.render(1536, rc));
		assertEquals("0 B", bytes.render(0L, rc));
		// The Integer -1 read unsigned is 4294967295, one short of 4·1024³, and shows rounded as
		// "4 GB". A negative Long has no such reading and gives "Invalid Value".
		assertEquals("4 GB", bytes.render(-1, rc)); // an Integer is read as unsigned 32 bits
		assertEquals("Invalid Value", bytes.render(-5L, rc));

		assertEquals("1234567", new SimpleIntegerRenderer().render(1234567, rc));
		// A non-number source, even numeric text, gives empty text.
		assertEquals("", new SimpleIntegerRenderer().render("12", rc));

		// 90061000 ms is 86400000 (one day) plus 3661000 (1 h 1 min 1 s), and the day count is
		// padded to three characters. The Integer 59 is read as seconds. For the next renderer,
		// 4294967295 hundredths are 42949672 whole seconds: 497 days make 42940800 s, leaving 8872
		// s, which is 2 h 27 min 52 s.
		assertEquals("  1 Days 01:01:01", new TimeElapsedRenderer().render(90061000L, rc));
		assertEquals("  0 Days 00:00:59", new TimeElapsedRenderer().render(59, rc));
		// 0xffffffff hundredths of a second
		assertEquals("497 Days 02:27:52", new SysUpTimeRenderer().render(-1, rc));

		// Min 5 and max 10 set up the cases below. A newline after more than the minimum ends the
		// text; otherwise the text is cut at the maximum, and a newline it keeps becomes "\n<br>".
		TruncateRenderer truncate = new TruncateRenderer()
		{
			protected int getMinLength()
			{
				return 5;
			}

			protected int getMaxLength()
			{
				return 10;
			}
		};
		// The newline comes after 7 characters, more than the minimum of 5, so the text stops
		// there.
		assertEquals("abcdefg", truncate.render("abcdefg\nhijklmnop", rc));
		// The newline after exactly 5 characters does not end the text, so the first 10 source
		// characters are kept and the newline gains "<br>".
		assertEquals("line1\n<br>line", truncate.render("line1\nline2 and more", rc));
		assertEquals("a\n<br>b", truncate.render("a\nb", rc));

		// URL form encoding in UTF-8: space becomes +, the reserved characters are escaped, and é
		// becomes its two bytes %C3%A9.
		assertEquals("a+b%26c%3Dd%2F%C3%A9", new EncodeRenderer().render("a b&c=d/\u00e9", rc));
		// Drops the leading <!--...--> comment, the kind DateRenderer puts before its text.
		assertEquals("Nov", new CommentedTextRenderer().render("<!--42-->Nov", rc));
		assertEquals("", new NullRenderer().render(null, rc));
		assertEquals("x", new NullRenderer().render("x", rc));
		assertEquals("1, 2, 3", new ListRenderer().render(new int[] { 1, 2, 3 }, rc));
		assertEquals("a, b", new ListRenderer().render(Arrays.asList("a", "b"), rc));
		// Each entry renders with its own toString and entries are joined with ", ". Braces inside
		// entries stay as they are, as the next case shows.
		assertEquals("{a=1}, {b=2}", new ListRenderer().render(Arrays.asList(Map.of("a", 1), Map.of("b", 2)), rc));
		assertEquals("x}, {y", new ListRenderer().render(new String[] { "x}", "{y" }, rc));
		assertEquals("hello", new MessageRenderer("hello").render("ignored", rc));

		CsOIDValueList list = new CsOIDValueList(String.class);
		list.add(new CsObjectID("1.1", 10), "first");
		list.add(new CsObjectID("1.2", 10), "second");
		ListInstanceRenderer byIndex = new ListInstanceRenderer();
		// setIndex takes a list position as a string and setOid an entry's object id; an oid not
		// in the list yields null.
		byIndex.setIndex("1");
		assertEquals("second", byIndex.render(list, rc));
		ListInstanceRenderer byOid = new ListInstanceRenderer();
		byOid.setOid("1.1");
		assertEquals("first", byOid.render(list, rc));
		byOid.setOid("1.9");
		assertNull(byOid.render(list, rc));
	}

	@Test
	public void j25_datesFollowZoneAndHourPreference() throws Exception
	{
		RenderContext utc = context(TimeZone.getTimeZone("UTC"), Locale.US);
		RenderContext ny = context(TimeZone.getTimeZone("America/New_York"), Locale.US);
		DateRenderer dates = new DateRenderer();

		// An empty preference leaves the locale's own format, which for US is 12-hour.
		prefs().setString("common", DateRenderer.TIMEFORMAT_PREF, "");
		// With the time comment on, output starts with <!--millis--> holding the instant in
		// milliseconds. In the next case the Integer 1700000000 is seconds, and times 1000 it
		// equals MILLIS, so it is the same instant shown in the New York zone.
		assertEquals("<!--" + MILLIS + "-->Nov 14, 2023, 10:13:20 PM UTC", dates.render(MILLIS, utc));
		// Integers are seconds
		assertEquals("<!--" + MILLIS + "-->Nov 14, 2023, 5:13:20 PM EST", dates.render(1700000000, ny));
		// DateAndTime with its own offset: 17:13:20 at UTC-5:00
		OctetString dateAndTime = new OctetString(new byte[] { 0x07, (byte) 0xE7, 11, 14, 17, 13, 20, 0, '-', 5, 0 });
		// The octets with their own offset denote the same instant, so in UTC the text matches the
		// millisecond case.
		assertEquals("<!--" + MILLIS + "-->Nov 14, 2023, 10:13:20 PM UTC", dates.render(dateAndTime, utc));
		dates.setPrependTimeComment(false);
		assertEquals("Nov 14, 2023, 10:13:20 PM UTC", dates.render(new Date(MILLIS), utc));
		// Stripping the comment from default output gives the same text as rendering with the
		// comment turned off.
		assertEquals("Nov 14, 2023, 10:13:20 PM UTC",
			new CommentedTextRenderer().render(new DateRenderer().render(MILLIS, utc), utc));

		prefs().setString("common", DateRenderer.TIMEFORMAT_PREF, DateRenderer.TWENTYFOUR_HOUR_PREF);
		// The renderer reads the new 24-hour preference on its next render; no new renderer is
		// needed.
		assertEquals("Nov 14, 2023, 22:13:20 UTC", dates.render(MILLIS, utc));

		// a locale whose own format has 24 hours switches to 12 hours
		prefs().setString("common", DateRenderer.TIMEFORMAT_PREF, DateRenderer.TWELVE_HOUR_PREF);
		RenderContext de = context(TimeZone.getTimeZone("UTC"), Locale.GERMANY);
		// The German locale's date order is kept while the 12-hour preference forces AM/PM.
		assertEquals("14.11.2023, 10:13:20 PM UTC", dates.render(MILLIS, de));
		prefs().setString("common", DateRenderer.TIMEFORMAT_PREF, "");

		// Compaq time: hex bytes year high, year low, month, day, hour, minute, second (local time),
		// rendered as DateRenderer renders the date
		CompaqDateRenderer compaq = new CompaqDateRenderer();
		// Parses the octets from dash-separated hex with radix 16. The expected text is
		// DateRenderer output for the same local time, so both follow the same format and
		// preference.
		Object compaqDate = compaq.render(new OctetString("07-D5-01-02-03-04-05", 16), utc);
		assertEquals(new DateRenderer().render(new GregorianCalendar(2005, 0, 2, 3, 4, 5).getTime(), utc), compaqDate);
		// A zero year gives empty text instead of a date.
		assertEquals("", compaq.render(new OctetString("00-00-01-02-03-04-05", 16), utc));
		// the reset reaches the formatter cached for the other locale too
		assertEquals("14.11.2023, 22:13:20 UTC", dates.render(MILLIS, de));
	}

	@Test
	public void j25_faults_emptyValuesAndRejectedSources() throws Exception
	{
		RenderContext rc = context(TimeZone.getTimeZone("UTC"), Locale.US);
		DateRenderer dates = new DateRenderer();
		// -1 and 0 are "no date", as is a DateAndTime without octets
		assertEquals("", dates.render(-1, rc));
		// The Long 0 is treated like -1.
		assertEquals("", dates.render(0L, rc));
		assertEquals("", dates.render(new OctetString(new byte[0]), rc));
		// a Compaq time with fewer than seven parts
		assertEquals("", new CompaqDateRenderer().render(new OctetString("07-D5-01", 16), rc));
		// negative values and non-numbers give the zero hex text
		assertEquals("0x00000000", new HexRenderer().render(-1, rc));
		// Text is rejected even when it spells hex digits.
		assertEquals("", new HexNoZeroRenderer().render("ff", rc));
		assertEquals("", new TimeElapsedRenderer().render("1", rc));
		Object same = new Object();
		// A non-number is returned unchanged, as the same object.
		assertSame(same, new RoundNumberRenderer().render(same, rc));
		try
		{
			// EncodeRenderer casts its source to String, and the ClassCastException reaches the
			// caller wrapped in a RenderException.
			new EncodeRenderer().render(42, rc);
			fail("a non-String source must not be encoded");
		}
		catch (RenderException e)
		{
			assertTrue(e.getNestedException() instanceof ClassCastException);
		}
	}
}
