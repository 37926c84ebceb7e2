/*
 * Checks the listing and lookup queries of DatabaseObjectFactory against listing-data.sql at
 * version 10.500.0.0. It covers the full lists of projects, groups and users, per-project lookups,
 * and the where clauses of a service layer. Unknown ids, and ids carrying quotes, must give null
 * or an empty array rather than an error or extra rows.
 */
package at.co.rensator.usermgmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The listings and lookups of UserManagement, through the factory methods DefaultUserManagement calls. */
public class ListingTest {

	private DatabaseObjectFactory factory;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh database, because TestDb numbers every in-memory URL, so no test
		// sees rows changed by another.
		factory = TestDb.open("10.500.0.0", "listing-data.sql").factory;
	}

	/**
	 * Sorts a clone, so the checks ignore the order in which the factory returns rows and leave
	 * the returned array untouched.
	 */
	private static String[] sorted(String[] values) {
		String[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	@Test
	public void eachListingReturnsItsOwnKindOfData() throws Exception {
		// getProjectNames, getProjectIDs
		assertArrayEquals(new String[] { "Parcels", "Roads", "Secret", "Water" }, sorted(factory.getProjectNamesAll()));
		assertArrayEquals(new String[] { "P1", "P2", "P3", "P4" }, sorted(factory.getAllProjectIDs()));
		// getProjectDescription, getProjectConfigLocation, getProjectName
		assertEquals("Road network", factory.getProjectDescription("P1"));
		assertEquals("/cfg/roads.xml", factory.getProjectConfigLocation("P1"));
		assertEquals("Water", factory.getProjectName("P2"));
		// getGroupNames(), getGroupNames(projectId), getUserNames
		assertArrayEquals(new String[] { "editors", "guests", "staff", "viewers" },
				sorted(factory.getGroupNames()));
		// The per-project overload narrows the four groups to the two tied to P1.
		assertArrayEquals(new String[] { "editors", "viewers" }, sorted(factory.getGroupNames("P1")));
		assertArrayEquals(new String[] { "alice", "bob", "carol" }, sorted(factory.getUserNames()));
	}

	@Test
	public void unknownOrQuotedProjectIdsFindNothing() throws Exception {
		// P9 is absent from the data. The second id would match every row if pasted into SQL
		// unquoted, so every lookup must still find nothing.
		for (String id : new String[] { "P9", "P1' OR '1'='1" }) {
			assertNull(factory.getProjectDescription(id));
			assertNull(factory.getProjectConfigLocation(id));
			assertNull(factory.getProjectName(id));
			assertEquals(0, factory.getGroupNames(id).length);
		}
	}

	/** Only type "Q" filters with CANQUERYATTR of that layer (LAYERNDX) of that service, trimmed and sorted. */
	@Test
	public void whereClausesOfAProjectLayer() throws Exception {
		assertArrayEquals(new String[] { "AREA > 5", "OWNER = 1" }, factory.getWhereClauses("CityMap", "3"));
		// A layer index with no matching filter yields an empty array, not null.
		assertEquals(0, factory.getWhereClauses("CityMap", "9").length);
	}
}
