/*
 * Checks how the object factory uses its cache when it is built with caching enabled. A repeated
 * spatial-extent lookup returns the same cached instance, even after the row changes, until
 * flushCache drops it. Without caching, each lookup reads the database again. A second test checks
 * that a token merging several groups' layer rights leaves another user's cached group layer as it
 * was. Each test opens its own in-memory database through TestDb and calls shutdown in finally,
 * which shuts the cache down and closes the connection.
 */
package at.co.rensator.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.co.rensator.usermgmt.access.filter.SpatialExtent;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.itf.IGeoLayer;

import org.junit.Test;

/** The factory's use of the object cache; the cleaners are in cache.ObjectCacheTest. */
public class CacheTest {

	/**
	 * TestDb.execute runs this on its own JDBC connection, so the factory sees the change only
	 * when it rereads the row. The new 15.3 differs from the loaded 16.2, so stale and fresh reads
	 * can be told apart.
	 */
	private static final String MOVE = "UPDATE UM_FILTER SET MINX = 15.3, MAXX = 15.5 WHERE ID = 'E1'";

	@Test
	public void repeatedCallIsAnsweredFromTheCacheUntilFlushed() throws Exception {
		TestDb db = TestDb.open("10.500.0.0", false, new CachingBean.Builder().setEnabled(true).build(),
				"cache-data.sql");
		try {
			SpatialExtent first = db.factory.getSpatialExtent("E1");
			assertEquals(16.2, first.getMinX(), 0);
			assertEquals(48.3, first.getMaxY(), 0);
			db.execute(MOVE);
			// The same instance, still holding minX 16.2 after the update, shows that the second
			// call never reached the database.
			assertSame(first, db.factory.getSpatialExtent("E1"));
			assertEquals(16.2, first.getMinX(), 0);

			// Once flushed, the next call rebuilds the extent from the updated row (15.3, 15.5),
			// and that new instance is cached in turn.
			assertTrue(db.factory.flushCache());
			SpatialExtent fresh = db.factory.getSpatialExtent("E1");
			assertEquals(15.3, fresh.getMinX(), 0);
			assertEquals(15.5, fresh.getMaxX(), 0);
			assertSame(fresh, db.factory.getSpatialExtent("E1"));
		} finally {
			((AbstractObjectFactory) db.factory).shutdown();
		}
	}

	/** A token that merges the rights of several groups leaves each group's cached layers as they are. */
	@Test
	public void mergedLayerRightsLeaveTheCachedGroupLayersUnchanged() throws Exception {
		TestDb db = TestDb.open("10.300.0.1", false, new CachingBean.Builder().setEnabled(true).build(),
				"token-data.sql");
		try {
			// bob's layer is fetched once before alice's merged token is built and once after, so
			// any rights leaking into the cached group layer would flip the second check.
			assertFalse(streets(db, "bob").canQueryAttributes());
			IGeoLayer merged = streets(db, "alice");
			assertTrue(merged.canQueryAttributes() && merged.canEditAttributes() && merged.canView());
			assertFalse(streets(db, "bob").canQueryAttributes());
		} finally {
			((AbstractObjectFactory) db.factory).shutdown();
		}
	}

	/** The layer Streets of roads_map in the user's token for Roads (P1); each call names the service anew. */
	private static IGeoLayer streets(TestDb db, String userName) throws Exception {
		return db.factory.getLogin(userName, "secret").getTokenByProjectID("P1").getLayers(new String("roads_map"))
				.getLayerByName("roads_map", "Streets");
	}

	@Test
	public void withoutCachingEveryCallReadsTheDatabase() throws Exception {
		// No CachingBean is passed, so the factory is built with a null cache and does no caching.
		TestDb db = TestDb.open("10.500.0.0", "cache-data.sql");
		try {
			SpatialExtent first = db.factory.getSpatialExtent("E1");
			assertEquals(16.2, first.getMinX(), 0);
			db.execute(MOVE);
			SpatialExtent second = db.factory.getSpatialExtent("E1");
			// A different instance carrying the updated minX shows that the second call read the
			// row anew.
			assertNotSame(first, second);
			assertEquals(15.3, second.getMinX(), 0);
		} finally {
			((AbstractObjectFactory) db.factory).shutdown();
		}
	}
}
