/*
 * Builds a fresh in-memory H2 database for each instance and runs the schema, then the given
 * scripts. It then stores the DBVERSION row when a version is given. Next it opens an
 * SgisConnection, runs DefaultUserManagement's private version detection through reflection, and
 * builds a case-sensitive or case-insensitive factory with the given caching setup. Detection runs
 * before the factory is built, so userManagement already holds the version when the factory
 * receives it. Tests query through factory and change rows behind it with execute.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.data.CaseInsensitiveDbObjectFactory;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.util.TimingReport;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * An in-memory H2 user-management database, loaded with the schema of src/main/resources and the
 * given test scripts, with the parts that DefaultUserManagement.connect builds behind the licence
 * check: its own detectVersion, an SgisConnection and the object factory.
 */
public final class TestDb {

	public static final String DRIVER = "org.h2.Driver";

	/**
	 * Each instance increments this, so each database gets its own name: um1, um2 and so on.
	 */
	private static int counter;

	public final String url;
	public final DefaultUserManagement userManagement = new DefaultUserManagement();
	public final SgisConnection connection;
	public final DatabaseObjectFactory factory;

	private TestDb(String version, boolean caseInsensitive, CachingBean cache, String... scripts)
			throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the loading connection
		// closes, so SgisConnection and execute still find it.
		url = "jdbc:h2:mem:um" + (++counter) + ";DB_CLOSE_DELAY=-1";
		try (Connection con = DriverManager.getConnection(url, "sa", "");
				Statement stmt = con.createStatement()) {
			// The schema runs first so that the test scripts can insert into its tables.
			stmt.execute("RUNSCRIPT FROM 'classpath:/usermgmt-schema.sql'");
			for (String script : scripts) {
				stmt.execute("RUNSCRIPT FROM 'classpath:/" + script + "'");
			}
			// With a null version no DBVERSION row is written, and detection falls back on the
			// tables present (5.0 when UM_FIELD exists).
			if (version != null) {
				try (PreparedStatement ps = con.prepareStatement(
						"INSERT INTO UM_CONFIGURATIONITEM VALUES ('VERSION', 'DBVERSION', ?)")) {
					ps.setString(1, version);
					ps.executeUpdate();
				}
			}
		}
		TimingReport report = new TimingReport("test connection");
		connection = new SgisConnection(report, DRIVER, url, "sa", "");
		detectVersion(userManagement, connection, report);
		factory = caseInsensitive
				? new CaseInsensitiveDbObjectFactory(userManagement, report, connection, cache)
				: new DatabaseObjectFactory(userManagement, report, connection, cache);
	}

	/** A case-sensitive factory without caching on the given version and scripts. */
	public static TestDb open(String version, String... scripts) throws Exception {
		return new TestDb(version, false, null, scripts);
	}

	public static TestDb open(String version, boolean caseInsensitive, CachingBean cache, String... scripts)
			throws Exception {
		return new TestDb(version, caseInsensitive, cache, scripts);
	}

	/** Runs DefaultUserManagement's own private version detection on the connection. */
	public static void detectVersion(DefaultUserManagement um, SgisConnection con, TimingReport report)
			throws Exception {
		Method detect = DefaultUserManagement.class.getDeclaredMethod("detectVersion", SgisConnection.class,
				TimingReport.class);
		// The method is private, so reflection must lift the access check before invoking it.
		detect.setAccessible(true);
		try {
			detect.invoke(um, con, report);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwrapping lets callers catch the UserMgmtException that detection throws, instead
			// of the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Uses a new connection instead of the factory's SgisConnection, so the change bypasses the
	 * factory and its cache.
	 */
	public void execute(String sql) throws Exception {
		try (Connection con = DriverManager.getConnection(url, "sa", "");
				Statement stmt = con.createStatement()) {
			stmt.execute(sql);
		}
	}
}
