package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;

import java.util.Collection;
import java.util.Map;

/**
 * Cleaner used when no other is configured: it keeps each map to the type limit and the whole cache to the total
 * limit, dropping the least recently accessed objects.<br>
 */
public class DefaultCleaner extends Cleaner {

	//#################################################################################################################

	public DefaultCleaner() {
		super(new CleaningStrategyBean.Builder().setStrategyType(ECleaningStrategyType.TYPE_LIMIT).build());
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanAll(final int totalLimit, final int typeLimit, final Collection<Map<CacheKey,Object>> maps) {
		if (maps == null) return;

		for (Map<CacheKey,Object> map : maps) {
			cleanType(typeLimit, map);
		}

		reduceAll(maps, totalLimit);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanType(final int typeLimit, final Map<CacheKey,Object> map) {
		reduceType(map, typeLimit);
	}
}
