/*
 * Checks how one token's groups and its group-dependent answers differ between ALL mode (an
 * AggregatedUserToken2) and SINGLE mode (a SingleGroupUserToken). It uses the token helper and the
 * sorting helpers from TokenProfileTest over profile-data.sql. Each test opens its own database,
 * and the SQL it executes accumulates, so every assertion sees all earlier changes. A new token is
 * taken after each change, so the expected lists reflect the altered rows.
 */
package at.co.rensator.usermgmt.token;

import static at.co.rensator.usermgmt.token.TokenProfileTest.ALL;
import static at.co.rensator.usermgmt.token.TokenProfileTest.SINGLE;
import static at.co.rensator.usermgmt.token.TokenProfileTest.profileNames;
import static at.co.rensator.usermgmt.token.TokenProfileTest.sorted;
import static at.co.rensator.usermgmt.token.TokenProfileTest.templateNames;
import static at.co.rensator.usermgmt.token.TokenProfileTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.TestDb;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A token's groups under both aggregation modes and the distinct group profiles. */
public class TokenGroupsTest {

	/**
	 * Keeps the groups' own order and does not sort, so assertions on its result also check the
	 * order the token returns.
	 */
	private static List<String> ids(List<IUserGroup> groups) {
		List<String> ids = new ArrayList<String>();
		for (IUserGroup group : groups) {
			ids.add(group.getId());
		}
		return ids;
	}

	@Test
	public void groupsAndAnswersUnderBothAggregationModes() throws Exception {
		TestDb db = TestDb.open("10.230", "profile-data.sql");
		IUserToken all = token(db, ALL);
		assertTrue(all instanceof AggregatedUserToken2);
		// All three lists come back in the same order, G1, G2, G3 matching alpha, beta, gamma, so
		// ids and names can be compared position by position.
		assertEquals(Arrays.asList("G1", "G2", "G3"), all.getIdentifiersOfAllGroups());
		assertEquals(Arrays.asList("alpha", "beta", "gamma"), all.getNamesOfAllGroups());
		assertEquals(Arrays.asList("G1", "G2", "G3"), ids(all.getAllGroups()));
		// gamma's profile equals alpha's and holds alpha's contact data, so it stands for both
		assertEquals(Arrays.asList("beta", "gamma"), all.getNamesOfGroupsWithDistinctProfiles());
		// The group list matches the name list above: G2 is beta and G3 is gamma.
		assertEquals(Arrays.asList("G2", "G3"), ids(all.getGroupsWithDistinctProfiles()));

		// Same database and same user; only the mode set before the login differs, and it decides
		// the token class.
		IUserToken single = token(db, SINGLE);
		assertTrue(single instanceof SingleGroupUserToken);
		// In single mode no group stands for another, so all three are listed as distinct.
		assertEquals(Arrays.asList("alpha", "beta", "gamma"), single.getNamesOfGroupsWithDistinctProfiles());
		assertEquals(Arrays.asList("G1", "G2", "G3"), ids(single.getGroupsWithDistinctProfiles()));
		// Only the active group alpha counts here, so T1 is denied for S1. In ALL mode the same
		// service denies T2 instead, so some other group grants T1 there.
		assertEquals(Arrays.asList("T1 Parcel report REPORT"), templateNames(single.getDeniedTemplates("S1")));
		// Sorted because the comparison must not depend on the order of the denied map views.
		assertEquals(Arrays.asList("Detail", "Secret"), sorted(single.getNamesOfDeniedMapViews()));
		assertEquals(Arrays.asList("Topo"), single.getNamesOfDeniedBasemapViews());
		assertEquals(Arrays.asList("Basic"), profileNames(single.getApplicationProfiles()));
		// WebClient gives PRINT alone and Mobile gives nothing, while in ALL mode the other
		// groups' roles add EDIT and SYNC.
		assertEquals(Arrays.asList("PRINT"), single.getRoleAccessFlags("WebClient"));
		assertEquals(Arrays.asList(), single.getRoleAccessFlags("Mobile"));

		// Switching the active group changes the answers of the same token object; no new token is
		// needed.
		single.setNameOfActiveGroup("beta");
		assertEquals(Arrays.asList("T2 Road sheet PRINT"), templateNames(single.getDeniedTemplates("S1")));
		assertEquals(Arrays.asList("Aerial"), single.getNamesOfDeniedBasemapViews());
		assertEquals(Arrays.asList("Advanced"), profileNames(single.getApplicationProfiles()));
		assertEquals("Advanced", single.getApplicationProfileOfActiveGroup().getName());
		// a group without an application profile has none
		single.setNameOfActiveGroup("gamma");
		assertEquals(Arrays.asList(), single.getApplicationProfiles());
		assertNull(single.getApplicationProfileOfActiveGroup());
		assertEquals(Arrays.asList(), single.getRoleAccessFlags("WebClient"));

		// a failing parent group query is reported, not taken for groups without a parent
		db.execute("ALTER TABLE UM_GROUP DROP COLUMN PARENT_ID");
		try {
			token(db, ALL);
			fail("token of a failing parent group query");
		} catch (UserMgmtException e) {
			assertEquals("Failed to get the parent group", e.getMessage());
		}
	}

	/** Equal contact data keeps the first group; another initial extent or other data keeps both; incomplete: none. */
	@Test
	public void distinctProfilesCompareGroupProfiles() throws Exception {
		TestDb db = TestDb.open("10.230", "profile-data.sql");
		// With alpha's city changed, gamma no longer stands for alpha: alpha is kept as the first
		// group and gamma drops out.
		db.execute("UPDATE UM_GROUP SET CITY = 'Graz' WHERE ID = 'G1'");
		assertEquals(Arrays.asList("alpha", "beta"), token(db, ALL).getNamesOfGroupsWithDistinctProfiles());
		// A different initial extent filter for gamma makes its profile differ from alpha's, so
		// all three are distinct.
		db.execute("UPDATE UM_PROJECTCONFIG SET INITSPATIALFILTER_ID = 'F4' WHERE GROUP_ID = 'G3'");
		assertEquals(Arrays.asList("alpha", "beta", "gamma"),
				token(db, ALL).getNamesOfGroupsWithDistinctProfiles());
		// With gamma's filter set back to F2 but alpha's city changed again, the contact data
		// differs and both stay.
		db.execute("UPDATE UM_PROJECTCONFIG SET INITSPATIALFILTER_ID = 'F2' WHERE GROUP_ID = 'G3'");
		db.execute("UPDATE UM_GROUP SET CITY = 'Wels' WHERE ID = 'G1'");
		assertEquals(Arrays.asList("alpha", "beta", "gamma"),
				token(db, ALL).getNamesOfGroupsWithDistinctProfiles());
		// Removing the print profile from every group but G3 leaves those groups' profiles
		// incomplete, so only gamma remains.
		db.execute("UPDATE UM_PROJECTCONFIG SET PRINTPROFILE_ID = NULL WHERE GROUP_ID <> 'G3'");
		assertEquals(Arrays.asList("gamma"), token(db, ALL).getNamesOfGroupsWithDistinctProfiles());
		// Builds on the previous statement: with gamma's project configuration deleted too, the
		// expected list is alpha alone.
		db.execute("DELETE FROM UM_PROJECTCONFIG WHERE GROUP_ID = 'G3'");
		assertEquals(Arrays.asList("alpha"), token(db, ALL).getNamesOfGroupsWithDistinctProfiles());
	}
}
