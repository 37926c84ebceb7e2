package at.co.rensator.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import java.io.StringWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** The factory calls behind DefaultUserManagement's login methods, on login-data.sql. */
public class LoginTest {

	private static final String DATA = "login-data.sql";

	/** The right password gives the login, a wrong or empty one none; MD5 below 10.500, salted SHA1 from it. */
	@Test
	public void loginWithPassword() throws Exception {
		DatabaseObjectFactory md5 = TestDb.open("10.230", DATA).factory;
		UserLoginImpl login = md5.getLogin("alice", "secret");
		assertEquals("U1", login.getUserID());
		assertEquals("alice", login.getUserName());
		assertNull(md5.getLogin("alice", "wrong"));
		assertNull(md5.getLogin("alice", ""));
		assertNull(md5.getLogin("bob", "secret"));

		DatabaseObjectFactory sha1 = TestDb.open("10.500.0.0", DATA).factory;
		assertEquals("U2", sha1.getLogin("bob", "secret").getUserID());
		assertNull(sha1.getLogin("bob", "wrong"));
		assertNull(sha1.getLogin("bob", ""));
	}

	/** Trusted login as DefaultUserManagement.login(userName) makes it; an unknown user gives null. */
	@Test
	public void trustedLoginByUserName() throws Exception {
		DatabaseObjectFactory factory = TestDb.open("10.500.0.0", DATA).factory;
		UserLoginImpl login = factory.getLoginByUserId(factory.getUserIdAndName("bob")[0]);
		assertEquals("U2", login.getUserID());
		assertEquals("bob", login.getUserName());
		assertNull(factory.getUserIdAndName("nobody"));
	}

	/** A login by group names reaches the projects of the groups and their parent groups. */
	@Test
	public void loginByGroupNames() throws Exception {
		DatabaseObjectFactory factory = TestDb.open("10.500.0.0", DATA).factory;
		UserLoginImpl login = factory.getLoginsByGroups(Arrays.asList("editors"), "carol");
		assertEquals(UserlessLogin.ROLE_BASED_USER_GUID, login.getUserID());
		assertEquals("carol", login.getUserName());
		assertEquals(Arrays.asList("P1", "P2"), sorted(login.getProjectIDs()));
		assertEquals(Arrays.asList("Parks", "Roads"), sorted(login.getProjectNames()));
		assertEquals("Roads", factory.getProjectName(null, "P1"));
		// neither the given group nor its parent has direct members
		assertEquals(Arrays.asList("editors", "viewers"), login.getProjectlessToken().getNamesOfAllGroups());
		assertNull(factory.getLoginsByGroups(Collections.<String>emptyList(), "carol"));
	}

	/**
	 * The case-insensitive factory ignores the case of the user name and of the stored hash; the
	 * password itself is hashed first, so its case still counts.
	 */
	@Test
	public void caseInsensitiveLogin() throws Exception {
		DatabaseObjectFactory ci = TestDb.open("10.500.0.0", true, null, DATA).factory;
		DatabaseObjectFactory cs = TestDb.open("10.500.0.0", DATA).factory;
		assertEquals("bob", ci.getLogin("BOB", "secret").getUserName());
		assertNull(cs.getLogin("BOB", "secret"));
		assertEquals("U4", ci.getLogin("Dave", "secret").getUserID());
		assertNull(cs.getLogin("dave", "secret"));
		assertNull(ci.getLogin("bob", "SECRET"));
		assertEquals("U1", ci.getUserIdAndName("ALICE")[0]);
		assertNull(cs.getUserIdAndName("ALICE"));
	}

	/** A single quote in the user name is quoted: it neither breaks nor widens the queries. */
	@Test
	public void quoteInUserName() throws Exception {
		String widening = "x' OR '1'='1";
		for (boolean caseInsensitive : new boolean[] { false, true }) {
			DatabaseObjectFactory factory = TestDb.open("10.500.0.0", caseInsensitive, null, DATA).factory;
			assertEquals("U3", factory.getLogin("o'brien", "secret").getUserID());
			assertNull(factory.getLogin(widening, "secret"));
			assertEquals("U3", factory.getUserIdAndName("o'brien")[0]);
			assertNull(factory.getUserIdAndName(widening));
		}
	}

	/** The password hash stays out of the log; a carriage return, or a keyword on a later line, is refused. */
	@Test
	public void loginReportAndSqlGuard() throws Exception {
		DatabaseObjectFactory ci = TestDb.open("10.500.0.0", true, null, DATA).factory;
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		LogUtils.logger.addAppender(appender);
		Level level = LogUtils.logger.getLevel();
		LogUtils.logger.setLevel(Level.DEBUG);
		try {
			assertEquals("U2", ci.getLogin("bob", "secret").getUserID());
		} finally {
			LogUtils.logger.setLevel(level);
			LogUtils.logger.removeAppender(appender);
		}
		assertFalse(log.toString().toUpperCase().contains("A8F8C29293990FEC55FA166D2B15FE348383065E"));
		for (String name : new String[] { "bob\r", "bob\nof the\ndelete team" }) {
			try {
				ci.getUserIdAndName(name);
				fail(name);
			} catch (UserMgmtException e) {
				assertEquals("invalid SQL parameters.", e.getMessage());
			}
		}
	}

	private static List<String> sorted(String[] values) {
		List<String> list = Arrays.asList(values.clone());
		Collections.sort(list);
		return list;
	}
}
