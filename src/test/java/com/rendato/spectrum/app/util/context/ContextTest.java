/*
 * Tests the application context's scoped objects and parameters, the ContextFactory registry that
 * builds, caches, starts, stops and removes context objects, and the clean-up manager that removes
 * idle objects on its own timer. The nested Counted classes record starts and stops, so each test
 * can check exactly how often the factory drives their lifecycle. Each subclass varies one thing:
 * class identity, an initial started flag, a missing constructor or a throwing one. Idle adds the
 * access time the clean-up manager polls. Registrations go through static ContextFactory methods
 * and persist across tests, so each test uses its own ID prefix.
 */
package com.rendato.spectrum.app.util.context;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Tests of the application context, the context-object registry and the timed clean-up.
 */
public class ContextTest
{
	/** A context object that counts its starts and stops. */
	public static class Counted implements ContextObject
	{
		/**
		 * Keeps the ID passed at construction, so a test can see which ID the factory built the
		 * object for, such as j2.pre.x.
		 */
		final String id;
		/**
		 * Start and stop counts that the registry tests compare to exact numbers.
		 */
		int starts;
		int stops;
		/**
		 * Set by start and cleared by stop; isStarted returns it as is.
		 */
		boolean started;

		public Counted(ApplicationContext context, String id)
		{
			// The context argument is ignored; only the ID is kept.
			this.id = id;
		}

		public void start(ApplicationContext context)
		{
			starts++;
			started = true;
		}

		public boolean isStarted()
		{
			return started;
		}

		public void stop()
		{
			stops++;
			started = false;
		}
	}

	/** Another class, to tell registrations apart. */
	public static class Other extends Counted
	{
		public Other(ApplicationContext context, String id)
		{
			super(context, id);
		}
	}

	/** Claims to be started from the beginning. */
	public static class AlwaysStarted extends Counted
	{
		public AlwaysStarted(ApplicationContext context, String id)
		{
			super(context, id);
			// Reports started before any start call, so a test can check that the factory still
			// starts a freshly built object once.
			started = true;
		}
	}

	/** Has no (ApplicationContext, String) constructor. */
	public static class NoCtor extends Counted
	{
		/**
		 * Only a no-argument constructor exists, so the factory's lookup of the
		 * (ApplicationContext, String) constructor fails with NO_CONTEXT_CONSTRUCTOR.
		 */
		public NoCtor()
		{
			super(null, null);
		}
	}

	/** Fails in its constructor. */
	public static class Failing extends Counted
	{
		public Failing(ApplicationContext context, String id)
		{
			super(context, id);
			// Throws after the super call; the factory wraps this as
			// CONTEXT_CONTSTRUCTOR_INVOCATION with the exception nested.
			throw new IllegalStateException("boom");
		}
	}

	/**
	 * A clean-up object whose access time is set when it is built; with a lag of 0 or more it
	 * reports being accessed that many milliseconds ago, as if in constant use.
	 */
	public static class Idle extends Counted implements ContextCleanUp
	{
		/**
		 * Volatile, because the clean-up manager reads the time on its own timer while the test
		 * thread writes it.
		 */
		volatile Date last = new Date();
		/**
		 * -1 selects the stored time; a value of 0 or more makes each read report the current time
		 * minus lag.
		 */
		volatile long lag = -1;

		public Idle(ApplicationContext context, String id)
		{
			super(context, id);
		}

		public void setLastAccessTime()
		{
			last = new Date();
		}

		public Date getLastAccessTime()
		{
			// With lag 30, each call returns a time 30 ms in the past, which never reaches a 60 ms
			// delay.
			return lag >= 0 ? new Date(System.currentTimeMillis() - lag) : last;
		}
	}

	@Test
	public void j1_objectsAndParametersAreKeptPerScopeAndSubApp()
	{
		// Sets the sub-app names that contexts know, so getSubAppNames later returns exactly a and
		// b.
		DefaultApplicationContext.setDefaultSubAppNames(new String[] { "a", "b" });
		DefaultApplicationContext ctx = new DefaultApplicationContext("a");
		// A second context for the same sub-app, used to tell context-local scopes from shared
		// ones.
		DefaultApplicationContext other = new DefaultApplicationContext("a");

		Object o = new Object();
		ctx.setObject("j1.obj", ApplicationContext.SESSION_SCOPE, o);
		ctx.setParameter("j1.par", ApplicationContext.REQUEST_SCOPE, "1");
		assertSame(o, ctx.getObject("j1.obj", ApplicationContext.SESSION_SCOPE));
		// Scopes are separate stores: the session object is not found under page scope.
		assertNull(ctx.getObject("j1.obj", ApplicationContext.PAGE_SCOPE));
		assertEquals("1", ctx.getParameter("j1.par", ApplicationContext.REQUEST_SCOPE));
		// session and request scopes belong to one context
		assertNull(other.getObject("j1.obj", ApplicationContext.SESSION_SCOPE));
		assertNull(other.getParameter("j1.par", ApplicationContext.REQUEST_SCOPE));
		ctx.removeObject("j1.obj", ApplicationContext.SESSION_SCOPE);
		assertNull(ctx.getObject("j1.obj", ApplicationContext.SESSION_SCOPE));

		// global scope is shared by every context
		DefaultApplicationContext.setGlobalParameter("j1.g", "G");
		// The global parameter is set through a static method, and the global object is set
		// through ctx; other reads both.
		ctx.setObject("j1.gobj", ApplicationContext.GLOBAL_SCOPE, o);
		assertEquals("G", other.getParameter("j1.g", ApplicationContext.GLOBAL_SCOPE));
		assertSame(o, other.getObject("j1.gobj", ApplicationContext.GLOBAL_SCOPE));

		// sub-application scope is shared by the contexts of one sub-app only
		ctx.setObject("j1.sub", ApplicationContext.SUB_APPLICATION_SCOPE, o);
		ctx.setParameter("j1.sp", ApplicationContext.SUB_APPLICATION_SCOPE, "S");
		// The object set in ctx's sub-app scope shows in a, the sub-app ctx belongs to, but not in
		// b.
		ApplicationContext a = ctx.getSubAppContext("a");
		ApplicationContext b = ctx.getSubAppContext("b");
		assertEquals("b", b.getSubAppName());
		assertSame(o, a.getObject("j1.sub", ApplicationContext.SUB_APPLICATION_SCOPE));
		assertEquals("S", a.getParameter("j1.sp", ApplicationContext.SUB_APPLICATION_SCOPE));
		assertNull(b.getObject("j1.sub", ApplicationContext.SUB_APPLICATION_SCOPE));
		assertSame(o, b.getObject("j1.gobj", ApplicationContext.GLOBAL_SCOPE));
		String[] names = ctx.getSubAppNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a", "b" }, names);
		assertTrue(ctx.subAppExists("b"));
		assertFalse(ctx.subAppExists("c"));

		ctx.setParameter("j1.path", ApplicationContext.APPLICATION_SCOPE, "conf/x.xml");
		// A relative path parameter comes back resolved as File.getAbsolutePath resolves it; a
		// missing parameter gives null.
		assertEquals(new File("conf/x.xml").getAbsolutePath(),
			ctx.getPathParameter("j1.path", ApplicationContext.APPLICATION_SCOPE));
		assertNull(ctx.getPathParameter("j1.none", ApplicationContext.APPLICATION_SCOPE));
	}

	@Test
	public void j2_registryBuildsCachesStartsOnceStopsAndRemoves() throws Exception
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		String scope = ApplicationContext.SESSION_SCOPE;

		ContextFactory.registerContextObject("j2.counted", Counted.class);
		assertEquals(Counted.class, ContextFactory.getFactoryClass("j2.counted"));
		// The first get builds the object with the (context, ID) constructor, stores it in the
		// scope and starts it. The second get returns the same object without another start.
		Counted c = (Counted) ContextFactory.getContextObject("j2.counted", scope, ctx);
		assertSame(c, ContextFactory.getContextObject("j2.counted", scope, ctx));
		assertSame(c, ctx.getObject("j2.counted", scope));
		assertEquals("j2.counted", c.id);
		assertEquals(1, c.starts);

		// Stopping keeps the object in the scope; the next get finds it stopped and starts it
		// again, so starts reaches 2.
		ContextFactory.stopContextObject("j2.counted", scope, ctx);
		assertEquals(1, c.stops);
		assertSame(c, ContextFactory.getContextObject("j2.counted", scope, ctx));
		assertEquals(2, c.starts);

		// Removing also stops the object, then clears it from the scope, so the next get builds a
		// new instance.
		ContextFactory.removeContextObject("j2.counted", scope, ctx);
		assertEquals(2, c.stops);
		assertNull(ctx.getObject("j2.counted", scope));
		assertNotSame(c, ContextFactory.getContextObject("j2.counted", scope, ctx));

		// prefix filter, registered directly and through a registration string
		ContextFactory.registerContextObject(new PrefixContextFilter("j2.pre", ".", Other.class));
		// The string is split on semicolons and spaces are trimmed. "~" registers a prefix filter
		// and "=" an exact ID, and an entry with neither, like junk, registers nothing.
		ContextFactory.registerContextObjects(" j2.str~" + Other.class.getName() + " ; j2.eq="
			+ Counted.class.getName() + ";junk");
		assertEquals(Other.class, ContextFactory.getFactoryClass("j2.pre.x"));
		assertNull(ContextFactory.getFactoryClass("j2.prex"));
		assertEquals(Other.class, ContextFactory.getFactoryClass("j2.strAnything"));
		assertEquals(Counted.class, ContextFactory.getFactoryClass("j2.eq"));
		assertNull(ContextFactory.getFactoryClass("junk"));
		Counted p = (Counted) ContextFactory.getContextObject("j2.pre.x", scope, ctx);
		assertTrue(p instanceof Other);
		assertEquals("j2.pre.x", p.id);

		// global objects are stopped all at once
		Counted g = (Counted) ContextFactory.getContextObject("j2.eq", ApplicationContext.GLOBAL_SCOPE, ctx);
		ContextFactory.stopGlobalContextObjects();
		assertFalse(g.isStarted());
		assertEquals(1, g.stops);
		assertTrue(p.isStarted());

		try
		{
			ContextFactory.getContextObject("j2.unregistered", scope, ctx);
			fail("no ContextException");
		}
		catch (ContextException expected)
		{
			assertTrue(expected.toString(), expected.toString().startsWith("ContextException: No context object class is registered for id"));
		}
	}

	@Test
	public void j3_cleanUpRemovesIdleObjectAfterItsDelay() throws Exception
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		// The manager must be started for scheduling to work, so the helper asserts that before
		// the test schedules anything.
		ContextCleanUpManager man = manager(ctx);
		ContextFactory.registerContextObject("j3.idle", Idle.class);
		Idle idle = (Idle) ContextFactory.getContextObject("j3.idle", ApplicationContext.SESSION_SCOPE, ctx);
		// Schedules removal after 40 ms without access. Idle's lag is -1, so its access time stays
		// at construction and the delay runs out.
		man.scheduleCleanUp(ctx, "j3.idle", ApplicationContext.SESSION_SCOPE, 40);
		assertTrue(man.isScheduled("j3.idle"));
		// Polls for up to 2 s, because removal happens on the manager's timer and not on this
		// thread.
		assertTrue(waitUntilGone(ctx, "j3.idle", 2000));
		assertFalse(idle.isStarted());
		assertEquals(1, idle.stops);
		assertFalse(man.isScheduled("j3.idle"));
	}

	@Test
	public void objectInUseOutlivesItsDelay() throws Exception
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		ContextCleanUpManager man = manager(ctx);
		ContextFactory.registerContextObject("j3.busy", Idle.class);
		String scope = ApplicationContext.REQUEST_SCOPE;
		Idle busy = (Idle) ContextFactory.getContextObject("j3.busy", scope, ctx);
		// From here on, every read reports use 30 ms ago, within the 60 ms delay below.
		busy.lag = 30;
		man.scheduleCleanUp(ctx, "j3.busy", scope, 60);
		// every check finds it used 30 ms ago, within its 60 ms delay
		Thread.sleep(300);
		assertSame(busy, ctx.getObject("j3.busy", scope));
		assertEquals(0, busy.stops);
		assertTrue(man.isScheduled("j3.busy"));
		// Stamping the time and setting lag back to -1 freezes the access time, so the delay
		// expires and the object is removed.
		busy.setLastAccessTime();
		busy.lag = -1;
		assertTrue(waitUntilGone(ctx, "j3.busy", 2000));

		// a manager without the timeout parameter is not started and schedules nothing without a
		// delay of its own
		ContextCleanUpManager off = new ContextCleanUpManager(ctx, "j3.off");
		off.start(new DefaultApplicationContext());
		assertFalse(off.isStarted());
		off.scheduleCleanUp(ctx, "j3.busy", scope);
		assertFalse(off.isScheduled("j3.busy"));
	}

	@Test
	public void registryErrorsAndPrecedence() throws Exception
	{
		DefaultApplicationContext ctx = new DefaultApplicationContext();
		String scope = ApplicationContext.PAGE_SCOPE;
		// Each tag is checked only by its suffix, and the exception must carry the ID that was
		// asked for.
		assertTag("NO_CONTEXT_OBJECT_CLASS_REGISTERED_FOR_ID", "e.unknown", ctx);
		ContextFactory.registerContextObject("e.noctor", NoCtor.class);
		assertTag("NO_CONTEXT_CONSTRUCTOR", "e.noctor", ctx);
		ContextFactory.registerContextObject("e.fail", Failing.class);
		ContextException fail = assertTag("CONTEXT_CONTSTRUCTOR_INVOCATION", "e.fail", ctx);
		// The constructor's IllegalStateException is kept as the nested exception.
		assertEquals("boom", fail.getNestedException().getMessage());
		try
		{
			// Failing never reached the scope, so starting e.fail fails with
			// START_NOT_CONSTRUCTED.
			ContextFactory.startContextObject("e.fail", scope, ctx);
			fail("not constructed");
		}
		catch (ContextException e)
		{
			assertTrue(e.getTag().endsWith(".START_NOT_CONSTRUCTED"));
		}
		try
		{
			// Registering e.fail again with a different class is refused.
			ContextFactory.registerContextObject("e.fail", Other.class);
			fail("inconsistent registration");
		}
		catch (IllegalArgumentException e)
		{
			// expected
		}

		// an exact ID beats a filter; the first filter with a prefix stays
		ContextFactory.registerContextObject(new PrefixContextFilter("e.p", Counted.class));
		// Both filters use e.p and the first one, with Counted, keeps the prefix; the exact
		// e.p.exact registration wins over both.
		ContextFactory.registerContextObject(new PrefixContextFilter("e.p", Other.class));
		ContextFactory.registerContextObject("e.p.exact", Other.class);
		assertEquals(Counted.class, ContextFactory.getFactoryClass("e.p.any"));
		assertEquals(Other.class, ContextFactory.getFactoryClass("e.p.exact"));

		// a freshly built object is started once even if it already reports started
		ContextFactory.registerContextObject("e.always", AlwaysStarted.class);
		// The object is built and started once, even though it reports started; the second get
		// returns the cached object without starting it.
		Counted a = (Counted) ContextFactory.getContextObject("e.always", scope, ctx);
		ContextFactory.getContextObject("e.always", scope, ctx);
		assertEquals(1, a.starts);
		// an unscoped new object is never cached
		Counted n = (Counted) ContextFactory.newContextObject("e.always", ctx);
		// newContextObject builds and starts an object without storing it, so each call returns a
		// new instance.
		assertNotSame(n, ContextFactory.newContextObject("e.always", ctx));
		assertEquals(1, n.starts);
	}

	private static ContextException assertTag(String tag, String id, ApplicationContext ctx)
	{
		try
		{
			// Page scope is used for every lookup; the exception is returned so the caller can
			// check it further.
			ContextFactory.getContextObject(id, ApplicationContext.PAGE_SCOPE, ctx);
		}
		catch (ContextException e)
		{
			assertTrue(e.getTag(), e.getTag().endsWith("." + tag));
			assertEquals(id, e.getId());
			return e;
		}
		fail("no ContextException for " + id);
		// Not reached, since fail throws.
		return null;
	}

	/** Registers the clean-up manager with a global delay of a minute and gives it started. */
	private static ContextCleanUpManager manager(DefaultApplicationContext ctx) throws ContextException
	{
		// The manager needs a clean-up timeout parameter to start, as the j3.off case shows.
		ctx.setParameter(ContextCleanUpManager.URL_CONTEXT_CLEANUP_TIMEOUT, ApplicationContext.APPLICATION_SCOPE, "60000");
		// Registered again on every call with the same class, which the registry accepts, unlike
		// e.fail with a different class.
		ContextFactory.registerContextObject(ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.class);
		ContextCleanUpManager man = (ContextCleanUpManager) ContextFactory.getContextObject(
			ContextCleanUpManager.ATTRIBUTE_NAME, ContextCleanUpManager.ATTRIBUTE_SCOPE, ctx);
		assertTrue(man.isStarted());
		return man;
	}

	private static boolean waitUntilGone(ApplicationContext ctx, String id, long maxMillis)
		throws InterruptedException
	{
		// Both session and request scope are checked, because the two clean-up tests use different
		// scopes. Returns true once the ID is gone from both, or false after maxMillis.
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end)
		{
			if (ctx.getObject(id, ApplicationContext.SESSION_SCOPE) == null
				&& ctx.getObject(id, ApplicationContext.REQUEST_SCOPE) == null)
			{
				return true;
			}
			Thread.sleep(5);
		}
		return false;
	}
}
