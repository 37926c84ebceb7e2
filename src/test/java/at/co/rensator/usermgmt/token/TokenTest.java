/*
 * Checks tokens taken from alice's login over token-data.sql: project and user identity, granted
 * and denied services with merged filters, layer rights and filters per service, and table rights
 * per data source file. The private token helper opens a new database per call. When allGroups is
 * false it switches to active-group-only aggregation before the login. describe and rights turn
 * services and layers into sorted strings and eight-flag strings, so one assertion checks many
 * values. The version given to TestDb.open changes the expected layer rights.
 */
package at.co.rensator.usermgmt.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.co.rensator.usermgmt.TestDb;
import at.co.rensator.usermgmt.access.layer.LayerCollection;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.IGeoLayer;
import at.co.rensator.usermgmt.itf.IGeoLayers;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.IGeoTable;
import at.co.rensator.usermgmt.itf.IGeoTables;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/** Tokens of a login (UserLoginImpl -> factory -> UserTokenFactory): services, layers and tables. */
public class TokenTest {

	private static IUserToken token(String version, boolean allGroups) throws Exception {
		TestDb db = TestDb.open(version, "token-data.sql");
		if (!allGroups) {
			db.userManagement.setAggregationOfUserGroups(EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP);
		}
		// P1 is requested by id; alice's active group here is editors, as the switches to viewers
		// in the tests below imply.
		return db.factory.getLogin("alice", "secret").getTokenByProjectID("P1");
	}

	/** The services as "id=filter" in id order. */
	private static List<String> describe(List<IGeoService> services) throws Exception {
		List<String> result = new ArrayList<String>();
		for (IGeoService service : services) {
			// A service without a filter shows as "S2=null", so an absent filter is part of the
			// comparison.
			result.add(service.getId() + "=" + (service.getQueryFilter() == null ? null
					: service.getQueryFilter().getWhereQuery()));
		}
		// Sorted as strings, so for these ids the order is by service id.
		Collections.sort(result);
		return result;
	}

	/** The eight rights of a layer as 0/1 flags: view, query attributes, select spatial, edit geometry, edit
	 * attributes, create, delete, query info. */
	private static String rights(IGeoLayer layer) {
		// The flag order fixes the character positions: "10101010" means view, select spatial,
		// edit attributes and delete.
		boolean[] flags = { layer.canView(), layer.canQueryAttributes(), layer.canSelectSpatial(),
				layer.canEditGeometry(), layer.canEditAttributes(), layer.canCreate(), layer.canDelete(),
				layer.canQueryInfo() };
		StringBuilder sb = new StringBuilder();
		for (boolean flag : flags) {
			sb.append(flag ? '1' : '0');
		}
		return sb.toString();
	}

	@Test
	public void tokenByProjectIdByProjectNameAndProjectless() throws Exception {
		IUserLogin login = TestDb.open("10.300.0.1", "token-data.sql").factory.getLogin("alice", "secret");
		IUserToken byId = login.getTokenByProjectID("P1");
		assertEquals("P1", byId.getProjectID());
		assertEquals("Roads", byId.getProjectName());
		assertEquals("U1", byId.getUserId());
		assertEquals("alice", byId.getUserName());
		// Only the groups tied to P1 (G1 and G2) belong to this token; the Parks token below has
		// G3 alone.
		assertEquals(Arrays.asList("G1", "G2"), byId.getIdentifiersOfAllGroups());

		IUserToken byName = login.getTokenByProjectName("Parks");
		assertEquals("P2", byName.getProjectID());
		assertEquals("Parks", byName.getProjectName());
		assertEquals(Arrays.asList("G3"), byName.getIdentifiersOfAllGroups());
		// a project of none of alice's groups, an unknown project name
		assertNull(login.getTokenByProjectID("P3"));
		assertNull(login.getTokenByProjectName("Nowhere"));

		// A projectless token has no project id or name but carries every group of the user; the
		// four names are in alphabetical order.
		IUserToken projectless = login.getProjectlessToken();
		assertNull(projectless.getProjectID());
		assertNull(projectless.getProjectName());
		assertEquals("U1", projectless.getUserId());
		assertEquals("alice", projectless.getUserName());
		assertEquals(Arrays.asList("editors", "guests", "planners", "viewers"), projectless.getNamesOfAllGroups());
	}

	/**
	 * A service denied by one group but granted by another stays granted; the groups' filters are ORed, and a
	 * group without a filter leaves the service unfiltered.
	 */
	@Test
	public void servicesAndDeniedServices() throws Exception {
		IUserToken token = token("10.300.0.1", true);
		// The S1 filters of the two groups are ORed, as in ((ROADTYPE = 'A') OR (ROADTYPE = 'B')).
		// S4 is filtered only for editors (OWNER = 1), so with viewers unfiltered the merged S4
		// has no filter.
		assertEquals(Arrays.asList("S1=((ROADTYPE = 'A') OR (ROADTYPE = 'B'))", "S2=null", "S4=null"),
				describe(token.getServices()));
		assertEquals(Arrays.asList("S3=null"), describe(token.getDeniedServices()));
		assertEquals("secret_map", token.getDeniedServices().get(0).getName());
	}

	/** With the active group only, its own denials and filter count. */
	@Test
	public void servicesOfTheActiveGroupOnly() throws Exception {
		IUserToken token = token("10.300.0.1", false);
		// Editors alone deny S2 and S3; in ALL mode viewers grant S2, so only S3 stays denied
		// there.
		assertEquals(Arrays.asList("S1=(ROADTYPE = 'A')", "S4=(OWNER = 1)"), describe(token.getServices()));
		assertEquals(Arrays.asList("S2=null", "S3=null"), describe(token.getDeniedServices()));
		token.setNameOfActiveGroup("viewers");
		// Viewers deny nothing and filter only S1.
		assertEquals(Arrays.asList("S1=(ROADTYPE = 'B')", "S2=null", "S3=null", "S4=null"),
				describe(token.getServices()));
		assertTrue(token.getDeniedServices().isEmpty());
	}

	/** The argument of getLayers is a service name; a right granted by either group is granted in the token. */
	@Test
	public void layersWithPermissionsAndFilters() throws Exception {
		IUserToken token = token("10.300.0.1", true);
		// A single service name gives a collection of that service alone, so a layer of
		// parcels_map is not found.
		IGeoLayers layers = token.getLayers("roads_map");
		assertEquals(Arrays.asList("roads_map"), layers.getServiceNames());
		IGeoLayer streets = layers.getLayerByName("roads_map", "Streets");
		// Every right but query info, which is the union of the editors' "10101010" and the
		// viewers' "01010100".
		assertEquals("11111110", rights(streets));
		assertEquals("S1", streets.getService());
		assertEquals("(LANES > 2)", streets.getQueryFilter().getWhereQuery());
		assertNull(layers.getLayerByName("parcels_map", "Lots"));

		// The list form keeps the given order of service names.
		layers = token.getLayers(Arrays.asList("roads_map", "parcels_map"));
		assertEquals(Arrays.asList("roads_map", "parcels_map"), layers.getServiceNames());
		// Layers can also be found by their id within a service; here the id is "0".
		IGeoLayer lots = layers.getLayerByID("parcels_map", "0");
		assertEquals("Lots", lots.getName());
		assertEquals("11000000", rights(lots));
		assertNull(lots.getQueryFilter());

		// The returned collection is a LayerCollection, and mergeLayers adds the other
		// collection's parcels_map to it.
		LayerCollection merged = (LayerCollection) token.getLayers("roads_map");
		merged.mergeLayers((LayerCollection) layers);
		assertEquals(layers.getServiceNames(), merged.getServiceNames());
		assertEquals("Lots", merged.getLayerByID("parcels_map", "0").getName());
	}

	/** With the active group only no rights are merged; below 10.300.0.1 CANEDIT also gives the geometry right. */
	@Test
	public void layerRightsOfTheActiveGroupByVersion() throws Exception {
		IUserToken token = token("10.300.0.1", false);
		assertEquals("10101010", rights(token.getLayers("roads_map").getLayerByName("roads_map", "Streets")));
		token.setNameOfActiveGroup("viewers");
		IGeoLayer streets = token.getLayers("roads_map").getLayerByName("roads_map", "Streets");
		assertEquals("01010100", rights(streets));
		assertNull(streets.getQueryFilter());

		token = token("10.300", false);
		// At 10.300 the editors' CANEDIT also sets edit geometry, making "10111010", while the
		// viewers lose it and drop to "01000100". Their union is still "11111110".
		assertEquals("10111010", rights(token.getLayers("roads_map").getLayerByName("roads_map", "Streets")));
		token.setNameOfActiveGroup("viewers");
		assertEquals("01000100", rights(token.getLayers("roads_map").getLayerByName("roads_map", "Streets")));
		assertEquals("11111110", rights(token("10.300", true).getLayers("roads_map")
				.getLayerByName("roads_map", "Streets")));
	}

	/** Tables of the data source file, keyed by UM_TABLE.DATASOURCE_ID; the groups' rights and filters merge. */
	@Test
	public void tablesWithMergedRights() throws Exception {
		// Tables are requested by data source file name and come back grouped under data source
		// D1.
		IGeoTables<IGeoTable> tables = token("10.300.0.1", true).getTables("roads.mdb");
		assertEquals(Arrays.asList("D1"), Arrays.asList(tables.getDatasourceNames()));
		IGeoTable addresses = tables.getTableByName("D1", "ADDRESSES");
		assertEquals("T1", addresses.getID());
		assertTrue(addresses.canQueryAttributes());
		// The two groups' table filters are ORed, and query rights are granted if either group
		// grants them.
		assertEquals("((OWNER = 1) OR (OWNER = 2))", addresses.getQueryFilter().getWhereQuery());
		assertFalse(tables.getTableByID("D1", "T2").canQueryAttributes());
		assertNull(tables.getTableByName("D1", "PARCELS"));
		assertTrue(tables.getTableByName("D1", "BRIDGES").canQueryAttributes());
		// Removing through the iterator empties the collection itself, as the next check shows.
		for (Iterator<IGeoTable> it = tables.iterator(); it.hasNext();) {
			it.next();
			it.remove();
		}
		assertFalse(tables.iterator().hasNext());

		IUserToken single = token("10.300.0.1", false);
		// Editors alone may not query ADDRESSES and keep only their own filter; viewers alone may
		// query it with OWNER = 2.
		addresses = (IGeoTable) single.getTables("roads.mdb").getTableByName("D1", "ADDRESSES");
		assertFalse(addresses.canQueryAttributes());
		assertEquals("(OWNER = 1)", addresses.getQueryFilter().getWhereQuery());
		single.setNameOfActiveGroup("viewers");
		addresses = (IGeoTable) single.getTables("roads.mdb").getTableByName("D1", "ADDRESSES");
		assertTrue(addresses.canQueryAttributes());
		assertEquals("(OWNER = 2)", addresses.getQueryFilter().getWhereQuery());
	}
}
