package at.co.rensator.usermgmt.cache;

import at.co.rensator.usermgmt.cache.config.CleaningStrategyBean;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cleaner that purges when the objects pass threshold x limit, dropping the least recently accessed objects until
 * level x limit are left.<br>
 * <br>
 * With the TOTAL_LIMIT strategy the limit is the total limit over all maps, with the TYPE_LIMIT strategy the type
 * limit of each map; the OBSERVER strategy checks both.<br>
 */
public class ThresholdCleaner extends Cleaner {

	//#################################################################################################################

	private static Logger logger = LogUtils.logger;

	//#################################################################################################################

	public ThresholdCleaner(final CleaningStrategyBean strategy) {
		super(strategy);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanAll(final int totalLimit, final int typeLimit, final Collection<Map<CacheKey,Object>> maps) {
		if (maps == null) return;

		final ECleaningStrategyType type = getStrategy().getStrategyType();

		if (type != ECleaningStrategyType.TOTAL_LIMIT) {
			for (Map<CacheKey,Object> map : maps) {
				cleanType(typeLimit, map);
			}
		}

		if (type != ECleaningStrategyType.TYPE_LIMIT) {
			final int count = countAll(maps);
			if (count > getStrategy().getThreshold() * totalLimit) {
				final int keep = (int)(getStrategy().getLevel() * totalLimit);

				if (logger.isTraceEnabled()) {
					logger.trace("threshold cleaner: " + count + " objects in the cache, purging down to " + keep);
				}

				reduceAll(maps, keep);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void cleanType(final int typeLimit, final Map<CacheKey,Object> map) {
		if (map == null) return;

		if (map.size() > getStrategy().getThreshold() * typeLimit) {
			reduceType(map, (int)(getStrategy().getLevel() * typeLimit));
		}
	}
}
