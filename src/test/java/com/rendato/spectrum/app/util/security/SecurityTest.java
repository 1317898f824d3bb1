/*
 * Checks three layers of access control. Model security strings become SecurityChecker objects,
 * user community strings become UserSecurity objects, and privileges are kept by
 * UserSecurityManager. A checker comes from the wired ModelPrivilegeSecurity and is cached per
 * string; it turns a UserSecurity into a permission number, which these tests see as 0, 1 or 2.
 * HostSecurityManager fills privileges with addPrivileges and then calls notifyListeners. Its
 * queries combine a scope, a privilege name and either access names, a security string or a
 * model's security attribute. The XML test builds Privilege objects from JDOM elements and reads
 * back their derived fields.
 */
package com.rendato.spectrum.app.util.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rendato.spectrum.app.example.Example;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J29 model security strings, J30 user community strings, J31 privileges.
 */
public class SecurityTest
{
	/** The model attribute holding a model's security string. */
	private static final int SECURITY_STRING = 65545;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Wired again before each test, so each test starts from a new application context and a new
	 * ModelPrivilegeSecurity.
	 */
	private DefaultApplicationContext ctx;
	private ModelPrivilegeSecurity mps;

	/** A manager filled the way a host subclass fills it; it tells listeners about changes. */
	static class HostSecurityManager extends UserSecurityManager
	{
		HostSecurityManager(ApplicationContext context) throws ContextException
		{
			super(context);
		}

		/**
		 * Adds the privileges for the given access names and then notifies, so registered
		 * listeners are checked after every grant.
		 */
		void grant(String scopeOrType, String[] privileges, String[] access)
		{
			addPrivileges(scopeOrType, privileges, access);
			notifyListeners();
		}

		/**
		 * Tells each listener of the record, using the dotted group and privilege name with the
		 * flag "false". The j31 test records only the name.
		 */
		protected void firePrivilegeUpdate(PrivilegeListenerRecord record)
		{
			UserPrivilegeListener[] listeners = record.getListeners();
			for (int i = 0; i < listeners.length; i++)
				listeners[i].privilegeChanged(record.getGroup() + "." + record.getPrivilege(), "false");
		}

		protected String getDebugModuleName()
		{
			return "HostSecurityManager";
		}
	}

	@Before
	public void wire() throws Exception
	{
		ctx = Example.wire(tmp.getRoot().getPath());
		mps = (ModelPrivilegeSecurity) ContextFactory.getContextObject(ModelPrivilegeSecurity.ATTRIBUTE_NAME,
			ModelPrivilegeSecurity.ATTRIBUTE_SCOPE, ctx);
	}

	@Test
	public void j29_securityStringGrantsByCommunities() throws Exception
	{
		// The same string returns the same checker instance.
		SecurityChecker checker = mps.getSecurityChecker("ops | (net & lab)");
		assertSame(checker, mps.getSecurityChecker("ops | (net & lab)"));
		// With a single community, only its number changes the result: "ops,5" gives 1 and "ops,2"
		// gives 2.
		assertEquals(1, checker.getPermissions(new UserSecurity("ops,5")));
		assertEquals(2, checker.getPermissions(new UserSecurity("ops,2")));
		// net alone cannot satisfy "net & lab", and ops is absent, so the result is 0.
		assertEquals(0, checker.getPermissions(new UserSecurity("net,1")));
		// With both sides of the AND present, the result follows the lower side: lab at 5 brings
		// it to 1, while lab at 3 leaves 2.
		assertEquals(1, checker.getPermissions(new UserSecurity("net,1:lab,5")));
		assertEquals(2, checker.getPermissions(new UserSecurity("net,1:lab,3")));
		assertEquals(0, checker.getPermissions(new UserSecurity("other,1")));

		// canRead and canWrite take the user through a SecurityEvaluationContext; here the user
		// gets read without write.
		SecurityEvaluationContext context = new SecurityEvaluationContext(new UserSecurity("lab,1:net,7"));
		assertTrue(checker.canRead(context));
		assertFalse(checker.canWrite(context));

		// empty string: read for every user, write with any write access
		SecurityChecker empty = mps.getSecurityChecker("");
		assertEquals(1, empty.getPermissions(new UserSecurity("x,5")));
		assertEquals(2, empty.getPermissions(new UserSecurity("x,5:y,1")));
		// a string that does not parse denies everything, even ADMIN
		assertEquals(0, mps.getSecurityChecker("ops |").getPermissions(new UserSecurity("ADMIN,1")));

		// The static validators need no wired context.
		assertTrue(ModelPrivilegeSecurity.isValidSecurityString("ops | (net & lab)"));
		assertTrue(ModelPrivilegeSecurity.isValidCommunityString("public,5:ops,2"));
	}

	@Test
	public void j30_userCommunityStringGivesAccessPerCommunity()
	{
		// Each colon-separated entry is a community name and a number.
		UserSecurity user = new UserSecurity("public,5:ops,2");
		// public at 5 passes a check for 1 but not for 2, and ops at 2 passes 2. A community not
		// listed fails, and so does a request for 0.
		assertTrue(user.checkPermission("public", 1));
		assertFalse(user.checkPermission("public", 2));
		assertTrue(user.checkPermission("ops", 2));
		assertFalse(user.checkPermission("lab", 1));
		assertFalse(user.checkPermission("ops", 0));
		assertTrue(user.hasWriteAccess());
		assertFalse(user.checkAdminPermission(1));

		// A plain array of names grants a check for 1 on each name, but not 2, and no write
		// access.
		UserSecurity readOnly = new UserSecurity(new String[] {"a", "b"});
		assertTrue(readOnly.checkPermission("b", 1));
		assertFalse(readOnly.checkPermission("b", 2));
		assertFalse(readOnly.hasWriteAccess());

		// An ADMIN entry passes admin checks and a check on any community name.
		UserSecurity admin = new UserSecurity("ADMIN,1");
		assertTrue(admin.checkAdminPermission(2));
		assertTrue(admin.checkPermission("anything", 2));
	}

	@Test
	public void j31_privilegesFilledBySubclassAreQueriedAgainstSecurityStrings() throws Exception
	{
		// A new manager holds no privileges, so isUserPrivileged starts false.
		HostSecurityManager usm = new HostSecurityManager(ctx);
		assertFalse(usm.isUserPrivileged());
		List events = new ArrayList();
		UserPrivilegeListener listener = (id, flag) -> events.add(id);
		// The listener watches only alarm.ack in the global scope.
		usm.addPrivilegeListener(listener, "global", "alarm.ack");

		// The first grant makes alarm.ack appear, so exactly one event, named "global.alarm.ack",
		// arrives.
		usm.grant("global", new String[] {"alarm.ack", "model.edit"}, new String[] {"ops"});
		assertEquals(Arrays.asList("global.alarm.ack"), events);
		// This grant leaves alarm.ack as it was, so no new event arrives.
		usm.grant("global", new String[] {"model.edit"}, new String[] {"net"});
		assertEquals(1, events.size());
		// Scope "model-42" gets a privilege named "global" for net, which getPrivilegesInContext
		// reads below.
		usm.grant("model-42", new String[] {"global"}, new String[] {"net"});

		assertTrue(usm.isUserPrivileged());
		assertTrue(usm.hasPrivilege("global", "alarm.ack"));
		assertTrue(usm.hasPrivilege(null, "model.edit"));
		assertFalse(usm.hasPrivilege("global", "missing"));
		// With a security string, the privilege counts only for access that satisfies it:
		// alarm.ack is held by ops alone, so "ops | lab" passes and "net" fails.
		assertTrue(usm.hasPrivilege("global", "alarm.ack", "ops | lab"));
		assertFalse(usm.hasPrivilege("global", "alarm.ack", "net"));
		// An access array passes if any entry holds the privilege. hasPrivilegeInAll needs every
		// entry, and only model.edit, held by both ops and net, meets that.
		assertTrue(usm.hasPrivilege("global", "alarm.ack", new String[] {"net", "ops"}));
		assertFalse(usm.hasPrivilegeInAll("global", "alarm.ack", new String[] {"net", "ops"}));
		assertTrue(usm.hasPrivilegeInAll("global", "model.edit", new String[] {"net", "ops"}));

		AttributeColumnMap map = new AttributeColumnMap();
		map.add(SECURITY_STRING);
		Model model = new Model(0x400001, map);
		model.setValueByAttrID(SECURITY_STRING, "net");
		// The model's SECURITY_STRING value "net" serves as the security string, so this matches
		// the "net" string case.
		assertFalse(usm.hasPrivilege("global", "alarm.ack", model));
		assertTrue(usm.hasPrivilege("global", "model.edit", model));

		assertEquals(set("alarm.ack", "model.edit"), set(usm.getPrivileges("global")));
		assertEquals(set("model.edit"), set(usm.getPrivileges("global", "net")));
		assertEquals(set("model.edit"), set(usm.getPrivileges("global", model)));
		// The union over net and ops gives both names; the intersection gives only model.edit.
		assertEquals(set("alarm.ack", "model.edit"), set(usm.getPrivilegeUnion("global", new String[] {"net", "ops"})));
		assertEquals(set("model.edit"), set(usm.getPrivilegeIntersect("global", new String[] {"net", "ops"})));
		// model-42 holds "global" for net, and the result equals the global privileges that net
		// has.
		assertEquals(set("model.edit"), set(usm.getPrivilegesInContext("model-42", "global")));

		String[] models = {"ops", "net", "", "ops & net"};
		// Each model string is checked like a security string. "ops" and "" pass, "net" fails, and
		// "ops & net" fails because net lacks alarm.ack. With an array, a model passes only if it
		// has every listed privilege, so adding model.edit changes nothing, while model.edit alone
		// passes all four.
		assertArrayEquals(new boolean[] {true, false, true, false}, usm.applyPrivilegeFilter("global", "alarm.ack", models));
		assertArrayEquals(new boolean[] {true, false, true, false},
			usm.applyPrivilegeFilter("global", new String[] {"alarm.ack", "model.edit"}, models));
		assertArrayEquals(new boolean[] {true, true, true, true},
			usm.applyPrivilegeFilter("global", new String[] {"model.edit"}, models));

		// the privilege is taken away: listeners hear of it; a removed listener hears nothing more
		usm.privSetMap.remove("global");
		usm.notifyListeners();
		assertEquals(2, events.size());
		usm.removePrivilegeListener(listener);
		// The removed listener gets nothing even though alarm.ack reappears.
		usm.grant("global", new String[] {"alarm.ack"}, new String[] {"ops"});
		assertEquals(2, events.size());
		// access added after a check is seen
		assertFalse(usm.hasPrivilege("global", "alarm.ack", "core"));
		// The earlier false answer for core is not kept; the next check sees the new grant.
		usm.grant("global", new String[] {"alarm.ack"}, new String[] {"core"});
		assertTrue(usm.hasPrivilege("global", "alarm.ack", "core"));
	}

	@Test
	public void j31_defaultManagerGrantsAndPrivilegeReadsXml() throws Exception
	{
		// The wired context supplies DefaultUserSecurityManager. For these inputs it answers
		// hasPrivilege and the filter with true, yet privilegeExists reports false.
		UserSecurityManager usm = (UserSecurityManager) ContextFactory.getContextObject(
			UserSecurityManager.ATTRIBUTE_NAME, UserSecurityManager.ATTRIBUTE_SCOPE, ctx);
		assertTrue(usm instanceof DefaultUserSecurityManager);
		assertTrue(usm.hasPrivilege("global", "anything", "nobody"));
		assertArrayEquals(new boolean[] {true, true}, usm.applyPrivilegeFilter("global", "x", new String[] {"a", "b"}));
		assertFalse(usm.privilegeExists("global", "anything"));

		Element alarms = new SAXBuilder().build(new StringReader("<alarms type=\"model\"><label>Alarms</label>"
			+ "<group scope=\"model\">ops</group><implies-children/></alarms>")).getRootElement();
		// The unique id joins the prefix and the element name, and the description is the label
		// plus ".desc". The group joins the group element's scope attribute and its text. An
		// <implies-children/> element sets the flag, and with no license elements the set holds
		// only DEFAULT_LICENSE.
		Privilege priv = new Privilege(alarms, "privs", null);
		assertEquals("privs.alarms", priv.getUniqueID());
		assertEquals("Alarms", priv.getLabel());
		assertEquals("Alarms.desc", priv.getDescription());
		assertEquals("model.ops", priv.getGroup());
		assertEquals("model", priv.getType());
		assertTrue(priv.getImpliesChildren());
		assertEquals(Collections.singleton(Privilege.DEFAULT_LICENSE), priv.getLicenses());
		// A group given to the constructor takes the place of the element's group and is joined to
		// the prefix. With no group element at all, the group is the prefix alone.
		assertEquals("privs.admin", new Privilege(alarms, "privs", null, "admin").getGroup());
		assertEquals("privs", new Privilege(new Element("plain"), "privs", null).getGroup());
	}

	@Test
	public void malformedSecurityAndCommunityStringsAreRejected()
	{
		// Each string either ends after an operator, starts with one, or has unbalanced or empty
		// parentheses. Each must also get a checker that denies even ADMIN.
		String[] badSecurity = {"ops |", "& ops", "(ops", "ops)", "()", "(ops | net", "ops & (net |)"};
		for (int i = 0; i < badSecurity.length; i++)
		{
			assertFalse(badSecurity[i], ModelPrivilegeSecurity.isValidSecurityString(badSecurity[i]));
			assertEquals(badSecurity[i], 0, mps.getSecurityChecker(badSecurity[i]).getPermissions(new UserSecurity("ADMIN,1")));
		}
		// Rejected in order: empty, null, a name without a number, an empty number, a non-numeric
		// number, a trailing separator, an extra field, and an empty name.
		String[] badCommunity = {"", null, "public", "public,", "public,x", "public,1:", "public,1,2", ",1"};
		for (int i = 0; i < badCommunity.length; i++)
			assertFalse(String.valueOf(badCommunity[i]), ModelPrivilegeSecurity.isValidCommunityString(badCommunity[i]));

		// AND binds before OR; parentheses regroup
		UserSecurity onlyOps = new UserSecurity("ops,5");
		// With only ops, the first form passes because AND groups net with lab. In the second
		// form, grouping ops with net leaves lab required, and lab is absent.
		assertEquals(1, mps.getSecurityChecker("ops | net & lab").getPermissions(onlyOps));
		assertEquals(0, mps.getSecurityChecker("(ops | net) & lab").getPermissions(onlyOps));
		assertEquals(1, mps.getSecurityChecker("net & lab | ops").getPermissions(onlyOps));

		// unparsable community entries are skipped, the others kept; null grants nothing
		UserSecurity mixed = new UserSecurity("bad:x,y::ok,1");
		assertTrue(mixed.checkPermission("ok", 2));
		assertFalse(mixed.checkPermission("x", 1));
		assertFalse(new UserSecurity((String) null).checkPermission("ok", 1));
	}

	/**
	 * A HashSet so that privilege names compare regardless of order.
	 */
	private static java.util.Set set(String... values)
	{
		return new java.util.HashSet(Arrays.asList(values));
	}
}
