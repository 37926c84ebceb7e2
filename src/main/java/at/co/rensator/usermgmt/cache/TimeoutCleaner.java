package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Cleaner that drops the cached objects not accessed within the timeout of its strategy. Only objects that are
 * {@link Accessible} tell their last access, so the others are left to the limit cleaners.<br>
 */
public class TimeoutCleaner extends Cleaner {

	//#################################################################################################################

	public TimeoutCleaner(final CleaningStrategyBean strategy) {
		super(strategy);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanAll(final int totalLimit, final int typeLimit, final Collection<Map<CacheKey,Object>> maps) {
		if (maps == null) return;

		for (Map<CacheKey,Object> map : maps) {
			cleanType(typeLimit, map);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanType(final int typeLimit, final Map<CacheKey,Object> map) {
		if (map == null) return;

		final long oldest = System.currentTimeMillis() - getStrategy().getTimeout() * 1000L;

		synchronized (map) {
			for (Iterator<Object> it = map.values().iterator(); it.hasNext();) {
				Object value = it.next();
				if (value instanceof Accessible && ((Accessible)value).getLastAccess() < oldest) {
					it.remove();
				}
			}
		}
	}
}
