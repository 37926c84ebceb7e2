/*
 * Expects both connect methods of UserManagement to be refused with a "license" message, even
 * though a fully loaded H2 database is reachable.
 */
package at.co.rensator.usermgmt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.itf.UserMgmtException;

import org.junit.Test;

public class LicenceTest {

	@Test
	public void connectIsRefusedByTheLicenceCheck() throws Exception {
		TestDb db = TestDb.open("10.500.0.0");
		try {
			// The URL points at a real, filled database, so the exception can only come from the
			// licence check.
			new UserManagement().connectRDBMS(TestDb.DRIVER, db.url, "sa", "");
			fail("connectRDBMS passed the licence check");
		} catch (UserMgmtException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}
		try {
			new UserManagement().connectOracle(TestDb.DRIVER, db.url, "sa", "", "PUBLIC", null);
			fail("connectOracle passed the licence check");
		} catch (UserMgmtException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("license"));
		}
	}
}
