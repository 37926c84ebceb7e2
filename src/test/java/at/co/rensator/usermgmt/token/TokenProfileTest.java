/*
 * Checks the profile answers of ann's token for project P1: extents, default map view, extended
 * properties, print profiles, client id, application profiles and roles, and denied templates, map
 * views and basemap views. Its static helpers and mode constants are shared with TokenGroupsTest.
 * token sets the aggregation mode on the database's UserManagement before the login, so each call
 * yields a token built under the requested mode. The name helpers sort their output, so assertions
 * do not depend on the order the token returns. Each test uses its own database, and the version
 * given to TestDb.open selects which user properties exist.
 */
package at.co.rensator.usermgmt.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.co.rensator.usermgmt.TestDb;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.IExtendedProperties;
import at.co.rensator.usermgmt.itf.IGeoApplication;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.IGeoSpatialExtent;
import at.co.rensator.usermgmt.itf.IGeoTemplate;
import at.co.rensator.usermgmt.itf.IPrintProfile;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A token's profile answers; ann's active group is alpha, the first by name. */
public class TokenProfileTest {

	/**
	 * Short names for the two aggregation modes, imported statically by TokenGroupsTest.
	 */
	static final EAggregationOfUserGroups ALL = EAggregationOfUserGroups.USE_ALL_USER_GROUPS;
	static final EAggregationOfUserGroups SINGLE = EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP;

	/** ann's token for City (P1), taken through her login under the given aggregation. */
	static IUserToken token(TestDb db, EAggregationOfUserGroups mode) throws Exception {
		db.userManagement.setAggregationOfUserGroups(mode);
		return db.factory.getLogin("ann", "secret").getTokenByProjectID("P1");
	}

	/**
	 * Opens a new database per call, so tokens of different tests or versions never share data;
	 * the mode is always ALL here.
	 */
	static IUserToken token(String version) throws Exception {
		return token(TestDb.open(version, "profile-data.sql"), ALL);
	}

	/**
	 * Sorts a copy, leaving the caller's list untouched even when the token returned one that
	 * cannot be changed.
	 */
	static List<String> sorted(List<String> values) {
		List<String> copy = new ArrayList<String>(values);
		Collections.sort(copy);
		return copy;
	}

	static List<String> profileNames(List<IGeoApplicationProfile> profiles) {
		List<String> names = new ArrayList<String>();
		for (IGeoApplicationProfile profile : profiles) {
			names.add(profile.getName());
		}
		return sorted(names);
	}

	static List<String> applicationNames(IGeoApplicationProfile profile) throws UserMgmtException {
		List<String> names = new ArrayList<String>();
		for (IGeoApplication application : profile.getApplications()) {
			names.add(application.getName());
		}
		return sorted(names);
	}

	static List<String> templateNames(List<IGeoTemplate> templates) {
		List<String> names = new ArrayList<String>();
		for (IGeoTemplate template : templates) {
			// Packs a template as "id name type", for example "T2 Road sheet PRINT", so one string
			// comparison checks all three fields.
			names.add(template.getId() + " " + template.getName() + " " + template.getType());
		}
		return sorted(names);
	}

	/**
	 * Bounds are given as minX, minY, maxX, maxY and must match exactly (delta 0). JUnit counts
	 * two NaN values as equal here, which the degenerate-extent test relies on.
	 */
	static void assertExtent(IGeoSpatialExtent extent, double... bounds) {
		assertEquals(bounds[0], extent.getMinX(), 0);
		assertEquals(bounds[1], extent.getMinY(), 0);
		assertEquals(bounds[2], extent.getMaxX(), 0);
		assertEquals(bounds[3], extent.getMaxY(), 0);
	}

	@Test
	public void extentsAndDefaultMapViewOfTheActiveGroup() throws Exception {
		IUserToken token = token("10.230");
		// With and without the EPSG:31256 argument the answers are the same in this data, both for
		// the extents and for the map view.
		assertExtent(token.getFullExtent(), 0, 0, 100, 200);
		assertExtent(token.getFullExtent("EPSG:31256"), 0, 0, 100, 200);
		assertExtent(token.getInitialExtent(), 10, 20, 30, 40);
		assertExtent(token.getInitialExtent("EPSG:31256"), 10, 20, 30, 40);
		assertEquals("Overview", token.getNameOfDefaultMapView());
		assertEquals("Overview", token.getNameOfDefaultMapView("EPSG:31256"));
	}

	/** beta's full extent F3 has no width (none), its initial F4 no height (NaN); gamma has no map view. */
	@Test
	public void extentsFollowTheActiveGroupAndDropADegenerateAxis() throws Exception {
		IUserToken token = token("10.230");
		token.setNameOfActiveGroup("beta");
		assertNull(token.getFullExtent());
		// Unlike the full extent, this extent is still returned: only its y bounds are NaN, while
		// x stays 1 to 2.
		IGeoSpatialExtent initial = token.getInitialExtent();
		assertExtent(initial, 1, Double.NaN, 2, Double.NaN);
		assertEquals("Detail", token.getNameOfDefaultMapView());
		token.setNameOfActiveGroup("gamma");
		assertNull(token.getNameOfDefaultMapView());
		// gamma has no default map view but does have the full extent 0, 0, 100, 200.
		assertExtent(token.getFullExtent(), 0, 0, 100, 200);

		// An unknown group name is accepted by the setter. The SRS overloads then answer null,
		// while getClientId fails with "No active group".
		token.setNameOfActiveGroup("nobody");
		assertNull(token.getFullExtent("EPSG:31256"));
		assertNull(token.getNameOfDefaultMapView("EPSG:31256"));
		try {
			token.getClientId();
			fail("client id without an active group");
		} catch (UserMgmtException e) {
			assertTrue(e.getMessage().contains("No active group"));
		}
	}

	@Test
	public void extendedPropertiesJoinGroupContactDataAndUserProperties() throws Exception {
		IExtendedProperties props = token("10.230").getExtendedProperties();
		assertEquals("Acme", props.get(EGroupProperty.GROUP_COMPANY));
		// alpha has no city, so the group property is null rather than an empty value.
		assertNull(props.get(EGroupProperty.GROUP_CITY));
		assertEquals("ann@city.at", props.get(EUserProperty.USER_EMAIL));
		assertEquals("Berg", props.get(EUserProperty.USER_LASTNAME));
		assertEquals("aberg", props.get(EUserProperty.USER_ASSOCIATED_LOGIN));
		assertEquals("apw", props.get(EUserProperty.USER_ASSOCIATED_PASSWORD));
		// At 10.230 the mobile phone is not read, since 10.230 is below 10.230.0.1.
		assertNull(props.get(EUserProperty.USER_MOBILEPHONE));
	}

	/** Below 10.230 no associated login; above 10.230.0.1 also the mobile phone; group data follows the group. */
	@Test
	public void userPropertiesFollowTheDbVersion() throws Exception {
		// At 10.220 the associated login is not read either, though the fax is.
		IExtendedProperties props = token("10.220").getExtendedProperties("EPSG:31256");
		assertEquals("01-9", props.get(EUserProperty.USER_FAX));
		assertNull(props.get(EUserProperty.USER_ASSOCIATED_LOGIN));
		assertNull(props.get(EUserProperty.USER_MOBILEPHONE));

		IUserToken token = token("10.300");
		token.setNameOfActiveGroup("beta");
		props = token.getExtendedProperties();
		assertEquals("0664-1", props.get(EUserProperty.USER_MOBILEPHONE));
		assertEquals("aberg", props.get(EUserProperty.USER_ASSOCIATED_LOGIN));
		assertEquals("Bolt", props.get(EGroupProperty.GROUP_COMPANY));
		assertEquals("Linz", props.get(EGroupProperty.GROUP_CITY));
	}

	@Test
	public void printProfilesAndClientId() throws Exception {
		IUserToken token = token("10.230");
		IPrintProfile standard = token.getPrintProfile();
		// The getter names getAdress and getMapTitel are the interface's own.
		assertEquals("PP1", standard.getID());
		assertEquals("Standard", standard.getName());
		assertEquals("Main St 1", standard.getAdress());
		assertEquals("City map", standard.getMapTitel());
		assertEquals(Collections.singletonMap("PAPER", "A4"), standard.getProperties());
		// PP2 is found by id alone; combined with G2 it is returned, but combined with G1 the
		// answer is null.
		assertEquals("Big map", token.getPrintProfile("PP2").getMapTitel());
		assertEquals("Large", token.getPrintProfile("PP2", "G2").getName());
		assertNull(token.getPrintProfile("PP2", "G1"));
		// Without an argument, the active group alpha gives C1. By group id G2 gives C2, and the
		// unknown G9 gives null instead of the exception thrown when no group is active.
		assertEquals("C1", token.getClientId());
		assertEquals("C2", token.getClientId("G2"));
		assertNull(token.getClientId("G9"));
	}

	@Test
	public void applicationProfilesAndRoleAccessFlags() throws Exception {
		IUserToken token = token("10.230");
		// Across all groups the token holds two distinct application profiles, listed here sorted.
		assertEquals(Arrays.asList("Advanced", "Basic"), profileNames(token.getApplicationProfiles()));
		assertEquals("Basic", token.getApplicationProfileOfActiveGroup().getName());
		// R1 and R4 share their application; R5's application does not exist
		assertEquals(Arrays.asList("WebClient"), applicationNames(token.getApplicationProfileOfActiveGroup()));
		// The flags of every WebClient role are joined (EDIT and PRINT). Mobile gives SYNC, coming
		// from a role of the active profile.
		assertEquals(Arrays.asList("EDIT", "PRINT"), sorted(token.getRoleAccessFlags("WebClient")));
		assertEquals(Arrays.asList("SYNC"), token.getRoleAccessFlags("Mobile"));
		token.setNameOfActiveGroup("beta");
		assertEquals("Advanced", token.getApplicationProfileOfActiveGroup().getName());
		assertEquals(Arrays.asList("Mobile", "WebClient"), applicationNames(token.getApplicationProfileOfActiveGroup()));
		token.setNameOfActiveGroup("gamma");
		assertNull(token.getApplicationProfileOfActiveGroup());
	}

	/** A failing role query is reported, not taken for an application or profile without roles. */
	@Test
	public void failingRoleQueriesAreReported() throws Exception {
		TestDb db = TestDb.open("10.230", "profile-data.sql");
		IGeoApplicationProfile profile = token(db, ALL).getApplicationProfileOfActiveGroup();
		// The role is fetched before the column is dropped, so the failure below comes from the
		// role's own later query.
		IGeoApplicationRole role = profile.getRoles().get(0);
		db.execute("ALTER TABLE UM_APP_ROLE DROP COLUMN APP_ID");
		try {
			role.getApplication();
			fail("application of a failing role id query");
		} catch (UserMgmtException e) {
			assertEquals("Failed to get the role ids", e.getMessage());
		}
		try {
			// The same failure while listing roles must raise an exception rather than yield an
			// empty list.
			profile.getRoles();
			fail("roles of a failing role query");
		} catch (UserMgmtException e) {
			assertEquals("Failed to get the application roles", e.getMessage());
		}
	}

	/** A group denying an item and another granting it leave it allowed; a template of no service counts for each. */
	@Test
	public void deniedTemplatesMapViewsAndBasemapViews() throws Exception {
		TestDb db = TestDb.open("10.230", "profile-data.sql");
		IUserToken token = token(db, ALL);
		// Per service, only templates denied by every group remain: T2 for S1 and T3 for S2.
		assertEquals(Arrays.asList("T2 Road sheet PRINT"), templateNames(token.getDeniedTemplates("S1")));
		assertEquals(Arrays.asList("T3 Water plan PRINT"), templateNames(token.getDeniedTemplates("S2")));
		assertEquals(Arrays.asList("T2 Road sheet PRINT", "T3 Water plan PRINT"),
				templateNames(token.getDeniedTemplates(null)));
		assertEquals(Arrays.asList("Secret"), token.getNamesOfDeniedMapViews());
		assertEquals(Arrays.asList("Aerial"), token.getNamesOfDeniedBasemapViews());
		// a floating point restriction holding NULL restricts nothing
		db.execute("ALTER TABLE UM_MAPVIEW_PERMISSION ALTER COLUMN RESTRICTION DOUBLE PRECISION");
		db.execute("UPDATE UM_MAPVIEW_PERMISSION SET RESTRICTION = NULL WHERE MAPVIEW_ID = 'MV3' AND GROUP_ID = 'G1'");
		assertEquals(Arrays.asList(), token(db, ALL).getNamesOfDeniedMapViews());
	}
}
