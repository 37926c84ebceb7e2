/*
 * Holds the settings an ObjectCache reads: whether caching is on, the initial capacity for its
 * maps, the total and per-type entry limits, and one cleaning strategy each for the total-limit,
 * type-limit and observer cleaners. All fields are final, so a built instance does not change.
 * Instances come from the nested Builder, which starts from defaults and lets callers override
 * single values before build passes them to the constructor.
 */
package at.co.rensator.usermgmt.cache.config;

import at.co.rensator.usermgmt.cache.ECleaningStrategyType;

public final class CachingBean {

	private final boolean enabled;
	private final int initialTypeCapacity;
	private final int totalLimit;
	private final int typeLimit;
	private final CleaningStrategyBean totalLimitStrategy;
	private final CleaningStrategyBean typeLimitStrategy;
	private final CleaningStrategyBean observerStrategy;

	/**
	 * Package-private, so code outside this package gets instances only through Builder.build.
	 */
	CachingBean(boolean enabled, int initialTypeCapacity,
	            int totalLimit, int typeLimit,
	            CleaningStrategyBean totalLimitStrategy, CleaningStrategyBean typeLimitStrategy, CleaningStrategyBean observerStrategy) {
		this.enabled = enabled;
		this.initialTypeCapacity = initialTypeCapacity;
		this.totalLimit = totalLimit;
		this.typeLimit = typeLimit;
		this.totalLimitStrategy = totalLimitStrategy;
		this.typeLimitStrategy = typeLimitStrategy;
		this.observerStrategy = observerStrategy;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * ObjectCache uses this value both as the starting size of its table of key types and as the
	 * starting size of each per-type map it creates.
	 */
	public int getInitialtypecapacity() {
		return initialTypeCapacity;
	}

	public int getTotallimit() {
		return totalLimit;
	}

	/**
	 * ObjectCache hands a per-type map to the type-limit cleaner only when its size is above this
	 * value; with the default of 100, cleaning starts when a put finds 101 entries already stored.
	 */
	public int getTypelimit() {
		return typeLimit;
	}
	public CleaningStrategyBean getTotalLimitStrategy() {
		return totalLimitStrategy;
	}
	public CleaningStrategyBean getTypeLimitStrategy() {
		return typeLimitStrategy;
	}

	public CleaningStrategyBean getObserverStrategy() {
		return observerStrategy;
	}

	public static class Builder {
		/**
		 * Caching is off by default; ObjectCache then starts no cleaner threads and sets up no
		 * cleaners.
		 */
		private boolean enabled = false;
		private int initialTypeCapacity = 100;
		private int totalLimit = 200;
		private int typeLimit = 100;
		/**
		 * The total-limit and type-limit defaults both use a threshold cleaner with threshold 0.9
		 * and level 0.2, while the observer default uses a timeout cleaner with timeout 60.
		 */
		private CleaningStrategyBean totalLimitStrategy = new CleaningStrategyBean.Builder()
				.setStrategyType(ECleaningStrategyType.TOTAL_LIMIT)
				.setName(ECleaningStrategyCleaner.THRESHOLD_CLEANER)
				.setThreshold(0.9)
				.setLevel(0.2)
				.build();
		private CleaningStrategyBean typeLimitStrategy = new CleaningStrategyBean.Builder()
				.setStrategyType(ECleaningStrategyType.TYPE_LIMIT)
				.setName(ECleaningStrategyCleaner.THRESHOLD_CLEANER)
				.setThreshold(0.9)
				.setLevel(0.2)
				.build();

		private CleaningStrategyBean observerStrategy = new CleaningStrategyBean.Builder()
				.setStrategyType(ECleaningStrategyType.OBSERVER)
				.setName(ECleaningStrategyCleaner.TIMEOUT_CLEANER)
				.setTimeout(60)
				.build();

		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public Builder setInitialtypecapacity(int initialTypeCapacity) {
			this.initialTypeCapacity = initialTypeCapacity;
			return this;
		}

		public Builder setTotallimit(int totalLimit) {
			this.totalLimit = totalLimit;
			return this;
		}

		public Builder setTypelimit(int typeLimit) {
			this.typeLimit = typeLimit;
			return this;
		}

		/**
		 * Each strategy setter stamps its own strategy type onto the given builder before
		 * building, so a builder prepared for another slot still ends up typed for this one; the
		 * caller's builder is changed in place.
		 */
		public Builder setTotalLimitStrategy(CleaningStrategyBean.Builder builder) {
			this.totalLimitStrategy = builder.setStrategyType(ECleaningStrategyType.TOTAL_LIMIT).build();
			return this;
		}

		public Builder setTypeLimitStrategy(CleaningStrategyBean.Builder builder) {
			this.typeLimitStrategy = builder.setStrategyType(ECleaningStrategyType.TYPE_LIMIT).build();
			return this;
		}

		public Builder setObserverStrategy(CleaningStrategyBean.Builder builder) {
			this.observerStrategy = builder.setStrategyType(ECleaningStrategyType.OBSERVER).build();
			return this;
		}

		public CachingBean build() {
			return new CachingBean(enabled, initialTypeCapacity, totalLimit, typeLimit, totalLimitStrategy, typeLimitStrategy, observerStrategy);
		}
	}
}
