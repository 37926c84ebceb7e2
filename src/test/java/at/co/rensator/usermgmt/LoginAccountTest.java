/*
 * Checks the account side of a login returned by getLogin. This covers the projects reached
 * through the user's groups and their parent groups, the group list with description and client
 * id, and the user info. It also checks password changes, which must verify the old password and
 * make it unusable. From version 10.220 a password change also writes a timestamp in Unix seconds.
 * The version string given to TestDb.open selects which of these features the factory uses. A user
 * without a group gets null project names, no groups, and a USER_WITHOUT_GROUP error for project
 * ids.
 */
package at.co.rensator.usermgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.token.UserGroup;
import at.co.rensator.usermgmt.util.MiscUtils;

import java.util.Arrays;

import org.junit.Test;

/** A login's projects, groups and info, password change and password timestamp (UserLoginImpl). */
public class LoginAccountTest {

	private static String[] sorted(String[] values) {
		String[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	/** alice's projects come from her two groups and the parent (staff) of viewers, not from guests. */
	@Test
	public void loginListsItsProjectsGroupsAndInfo() throws Exception {
		IUserLogin login = TestDb.open("10.220", "listing-data.sql").factory.getLogin("alice", "secret");
		assertArrayEquals(new String[] { "P1", "P2", "P3" }, sorted(login.getProjectIDs()));
		assertArrayEquals(new String[] { "Parcels", "Roads", "Water" }, sorted(login.getProjectNames()));
		assertEquals("Alice info", login.getUserInfo());
		// The groups are checked by position, so this relies on getAllGroups returning G1 before
		// G2.
		IUserGroup[] groups = login.getAllGroups();
		assertEquals(2, groups.length);
		assertEquals("G1", groups[0].getId());
		assertEquals("editors", groups[0].getName());
		assertEquals("G2", groups[1].getId());
		assertEquals("viewers", groups[1].getName());
		// Description and client id are read through the UserGroup class, hence the cast.
		assertEquals("View team", ((UserGroup) groups[1]).getDescription());
		assertEquals("C2", ((UserGroup) groups[1]).getClientId());
	}

	@Test
	public void changePasswordWritesTheTimestamp() throws Exception {
		TestDb db = TestDb.open("10.220", "listing-data.sql");
		IUserLogin login = db.factory.getLogin("alice", "secret");
		// The stored timestamp is reported because the database is at version 10.220.
		assertEquals(1500000000L, login.getPasswordTimestamp());
		// A wrong old password returns false and changes nothing, as the next login with "secret"
		// shows.
		assertFalse(login.changePassword("wrong", "newpw"));
		assertNotNull(db.factory.getLogin("alice", "secret"));
		// The clock is read before and after the change, and the written timestamp must lie
		// between the two readings; for example, 100 before allows 100 or 101 if the second
		// reading is 101.
		long before = MiscUtils.currentUnixSeconds();
		assertTrue(login.changePassword("secret", "newpw"));
		long written = db.factory.getPasswordTimestamp("U1");
		assertTrue(written >= before && written <= MiscUtils.currentUnixSeconds());
		// The old password no longer logs in, and a new login reads back exactly the timestamp
		// that was written.
		assertNull(db.factory.getLogin("alice", "secret"));
		assertEquals(written, db.factory.getLogin("alice", "newpw").getPasswordTimestamp());
	}

	/** Below 10.220 no timestamp is read, and a table without the column is updated without it; salted from 10.500. */
	@Test
	public void changePasswordBelow10220AndWithSalt() throws Exception {
		TestDb db = TestDb.open("10.200", "listing-data.sql");
		// Below 10.220 the timestamp is reported as 0, even though the column holds a value.
		assertEquals(0L, db.factory.getLogin("alice", "secret").getPasswordTimestamp());
		// Dropping the column shows that the update at 10.200 never names PWD_TIMESTAMP; otherwise
		// changePassword would fail here.
		db.execute("ALTER TABLE UM_IMS_USER DROP COLUMN PWD_TIMESTAMP");
		assertTrue(db.factory.getLogin("alice", "secret").changePassword("secret", "newpw"));
		assertNull(db.factory.getLogin("alice", "secret"));
		assertNotNull(db.factory.getLogin("alice", "newpw"));

		db = TestDb.open("10.500.0.0", "listing-data.sql");
		assertTrue(db.factory.getLogin("bob", "bobpw").changePassword("bobpw", "newpw"));
		assertNull(db.factory.getLogin("bob", "bobpw"));
		assertEquals("U2", db.factory.getLogin("bob", "newpw").getUserID());
	}

	@Test
	public void loginWithoutGroupHasNoProjectsOrGroups() throws Exception {
		IUserLogin login = TestDb.open("10.220", "listing-data.sql").factory.getLogin("carol", "secret");
		// The three accessors differ on a groupless user: names give null, groups give an empty
		// array, and ids throw.
		assertNull(login.getProjectNames());
		assertEquals(0, login.getAllGroups().length);
		try {
			login.getProjectIDs();
			fail("project ids of a user without group");
		} catch (UserMgmtException e) {
			assertTrue(e.isCode(EUserMgmtErrorCode.USER_WITHOUT_GROUP));
		}
	}
}
