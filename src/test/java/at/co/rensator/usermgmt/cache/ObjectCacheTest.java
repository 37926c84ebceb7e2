/*
 * Exercises the cleaners of an ObjectCache built directly from a CachingBean. The tests cover the
 * type limit applied inside put, the threshold cleaner on the total limit, and the timeout cleaner
 * run as observer. Keys come from KeyFactory; the limit checks treat filter keys and extent keys
 * as separate key classes. count sums the entries over all maps the cache exposes. After each test
 * the cache is shut down.
 */
package at.co.rensator.usermgmt.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import at.co.rensator.usermgmt.access.filter.SpatialExtent;
import at.co.rensator.usermgmt.cache.config.CachingBean;
import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;
import at.co.rensator.usermgmt.cache.config.ECleaningStrategyCleaner;
import at.co.rensator.usermgmt.cache.keys.KeyFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The cleaners of the object cache, run by the cache's own wiring on a filled cache. */
public class ObjectCacheTest {

	private CachingBean bean;
	private ObjectCache cache;

	@After
	public void shutDown() {
		if (cache != null) cache.shutdown();
	}

	private void open(CachingBean.Builder builder) throws Exception {
		// Caching is forced on here, so each test sets only limits and strategies.
		bean = builder.setEnabled(true).build();
		cache = new ObjectCache(null, bean);
	}

	private static CacheKey filter(int i) throws Exception {
		return KeyFactory.createQueryFilterKey("F" + i);
	}

	private static CacheKey extent(int i) throws Exception {
		return KeyFactory.createSpatialExtentKey("E" + i);
	}

	private static SpatialExtent value(int i) {
		return new SpatialExtent("E" + i, "extent " + i, 0, 0, 1, 1);
	}

	/**
	 * Sums entries over every map, so this is the cache's total size across key classes.
	 */
	private int count() {
		int n = 0;
		for (Map<CacheKey, Object> map : cache.getCachedMaps()) n += map.size();
		return n;
	}

	/** Runs one purge of the given strategy the way its cleaner thread does. */
	private void purge(ECleaningStrategyType type) throws Exception {
		// No start() is called here, yet the loop waits for the thread to reach a timed wait; that
		// is taken as the end of one cleaning pass, after which it is stopped.
		CacheCleanerThread thread = new CacheCleanerThread(cache, bean, cache.createCleaner(type));
		while (thread.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
		thread.stopCleaning();
	}

	/** Cleaners stopped right after their start (as a shutdown may) end; the interrupt cuts the sleep short. */
	@Test
	public void cleanersStoppedRightAfterTheirStartEnd() throws Exception {
		open(new CachingBean.Builder());
		List<CacheCleanerThread> threads = new ArrayList<CacheCleanerThread>();
		// Each thread is stopped and interrupted at once; joining with a 2 s limit then shows that
		// it ends instead of finishing its sleep.
		for (int i = 0; i < 5; i++) {
			threads.add(new CacheCleanerThread(cache, bean, cache.createCleaner(ECleaningStrategyType.TOTAL_LIMIT)));
			threads.get(i).stopCleaning();
			threads.get(i).interrupt();
		}
		for (CacheCleanerThread thread : threads) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void putKeepsEachKeyClassToItsTypeLimit() throws Exception {
		// type limit 10, default threshold strategy (0.9, level 0.2)
		open(new CachingBean.Builder().setTypelimit(10).setTotallimit(1000));
		cache.put(extent(0), value(0));
		// One extent plus filters 0 to 10 gives 12 entries, so the filter class already holds 11,
		// more than its limit of 10.
		for (int i = 0; i <= 10; i++) cache.put(filter(i), value(i));
		assertEquals(12, count());
		// Reading filter 0 makes it recently accessed, so it survives the coming cut.
		cache.get(filter(0));

		// the 12th filter finds 11 (> 10): down to 2, least recently accessed first, then it is added
		cache.put(filter(11), value(11));
		// The filters drop to 0.2 × 10 = 2: filter 0 (read) and filter 10 (last put). Adding
		// filter 11 and keeping extent 0 gives 4.
		assertEquals(4, count());
		assertNotNull(cache.get(filter(0)));
		assertNotNull(cache.get(filter(10)));
		assertNotNull(cache.get(filter(11)));
		assertNotNull(cache.get(extent(0)));
		assertNull(cache.get(filter(1)));
	}

	@Test
	public void thresholdCleanerCutsTheTotalDownToItsLevel() throws Exception {
		open(new CachingBean.Builder().setTotallimit(20).setTypelimit(100).setTotalLimitStrategy(
				new CleaningStrategyBean.Builder().setName(ECleaningStrategyCleaner.THRESHOLD_CLEANER)
						.setThreshold(0.5).setLevel(0.25)));
		for (int i = 0; i < 10; i++) cache.put(filter(i), value(i));
		purge(ECleaningStrategyType.TOTAL_LIMIT);
		assertEquals(10, count()); // not above 0.5 x 20

		cache.get(filter(0));
		// The cache now holds 11 entries, above 0.5 × 20 = 10, so the next purge cleans.
		cache.put(extent(0), value(0));
		purge(ECleaningStrategyType.TOTAL_LIMIT);
		// 11 > 10: down to 0.25 x 20, taken from the largest map, least recently accessed first
		assertEquals(5, count());
		assertNotNull(cache.get(extent(0)));
		assertNotNull(cache.get(filter(0)));
		// Six filters go from the largest map, 11 − 5 = 6: filters 1 to 6. Filter 0 was read, and
		// 7 to 9 are the latest puts.
		for (int i = 7; i < 10; i++) assertNotNull(cache.get(filter(i)));
		assertNull(cache.get(filter(6)));
	}

	@Test
	public void timeoutCleanerDropsWhatWasNotAccessedInTime() throws Exception {
		open(new CachingBean.Builder().setObserverStrategy(new CleaningStrategyBean.Builder()
				.setName(ECleaningStrategyCleaner.TIMEOUT_CLEANER).setTimeout(1)));
		cache.put(extent(1), value(1));
		cache.put(extent(2), value(2));
		// A plain String value; the test expects it to survive the purge even though it is never
		// read in time.
		cache.put(filter(1), "not accessible");
		// Sleeping past the 1-second timeout makes all three entries stale before extent 1 is read
		// again.
		Thread.sleep(1100);
		cache.get(extent(1)); // marks it accessed
		purge(ECleaningStrategyType.OBSERVER);
		assertEquals(2, count());
		assertNotNull(cache.get(extent(1)));
		assertNotNull(cache.get(filter(1)));
		assertNull(cache.get(extent(2)));
	}
}
