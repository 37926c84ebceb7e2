package at.co.rensator.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ConnectionTest {

	/** The DBVERSION row, else UM_FIELD gives 5.0, else the older tables, with none it fails. */
	@Test
	public void detectsTheDatabaseVersion() throws Exception {
		assertEquals("10.500.0.0", TestDb.open("10.500.0.0").userManagement.getDbVersion());
		assertEquals("5.0", TestDb.open(null).userManagement.getDbVersion());

		TimingReport report = new TimingReport("no schema");
		SgisConnection con = new SgisConnection(report, TestDb.DRIVER, "jdbc:h2:mem:noschema;DB_CLOSE_DELAY=-1",
				"sa", "");
		DefaultUserManagement um = new DefaultUserManagement();
		try {
			TestDb.detectVersion(um, con, report);
			fail("a database without a known table was accepted");
		} catch (UserMgmtException e) {
			assertEquals("0.0", um.getDbVersion());
		}
		con.createStatement().execute("CREATE TABLE UM_LAYER (ID INT)");
		TestDb.detectVersion(um, con, report);
		assertEquals("1.2", um.getDbVersion());
		con.createStatement().execute("CREATE TABLE UM_FILTER (ID INT)");
		TestDb.detectVersion(um, con, report);
		assertEquals("1.3", um.getDbVersion());
		// without UM_APP_PROFILE every probe fails; no connection is left open beside the one in use
		ResultSet sessions = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		sessions.next();
		assertEquals(1, sessions.getInt(1));
		con.close();
	}

	/** Without a licence the admin calls are refused; useCache says false and toString works before a connect. */
	@Test
	public void connectionAdminIsRefusedByTheLicenceCheck() throws Exception {
		final DefaultUserManagement um = new DefaultUserManagement();
		assertFalse(um.useCache());
		assertTrue(new UserManagement().toString().endsWith("aggregationOfUserGroups=null]"));
		for (Callable<?> call : Arrays.<Callable<?>>asList(um::isConnected, um::disconnect, um::reset, um::getInfo)) {
			try {
				call.call();
				fail("passed the licence check");
			} catch (UserMgmtException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("License check failed"));
			}
		}
	}

	/** Behind the licence check: the factory's cache info, external call mark, flush, teardown and closing. */
	@Test
	public void factoryCacheAdminAndConnectionClose() throws Exception {
		TestDb plain = TestDb.open("10.500.0.0", "connection-data.sql");
		AbstractObjectFactory factory = plain.factory;
		assertFalse(factory.isCaching());
		assertEquals("ObjectFactory: NO CACHING USED!", factory.getCacheInfo());
		factory.markExternalCall();
		plain.connection.close();
		assertTrue(plain.connection.isClosed());
		plain.connection.close();

		TestDb cached = TestDb.open("10.500.0.0", false, new CachingBean.Builder().setEnabled(true).build(),
				"connection-data.sql");
		factory = cached.factory;
		assertTrue(factory.isCaching());
		factory.getLogin("alice", "secret");
		assertTrue(factory.getCacheInfo(), factory.getCacheInfo().contains("value 0: USER: name: alice(U1)"));
		factory.markExternalCall();
		assertTrue(factory.flushCache());
		assertFalse(factory.getCacheInfo(), factory.getCacheInfo().contains("alice"));
		// what disconnect runs: the cache is shut down and the connection closed
		factory.shutdown();
		assertTrue(cached.connection.isClosed());
		assertFalse(factory.flushCache());
	}
}
