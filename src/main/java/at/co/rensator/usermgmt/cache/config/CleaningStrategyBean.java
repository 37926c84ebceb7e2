package at.co.rensator.usermgmt.cache.config;

import at.co.rensator.usermgmt.cache.ECleaningStrategyType;

/**
 * Immutable configuration of one cleaning strategy of the object cache. Instances come from Builder, since the
 * constructor is package-private.
 */
public final class CleaningStrategyBean {

	private final ECleaningStrategyType strategyType;
	private final ECleaningStrategyCleaner cleanerType;
	private final double threshold;
	private final double level;
	private final int timeout;

	CleaningStrategyBean(ECleaningStrategyType strategyType, ECleaningStrategyCleaner cleanerType,
	                     double threshold, double level, int timeout) {
		this.strategyType = strategyType;
		this.cleanerType = cleanerType;
		this.threshold = threshold;
		this.level = level;
		this.timeout = timeout;
	}

	public ECleaningStrategyType getStrategyType() {
		return strategyType;
	}

	public ECleaningStrategyCleaner getCleanerType() {
		return cleanerType;
	}

	/**
	 * @return the share of the limit (e.g. 0.9) above which the threshold cleaner purges.
	 */
	public double getThreshold() {
		return threshold;
	}

	/**
	 * @return the share of the limit (e.g. 0.2) the threshold cleaner purges down to.
	 */
	public double getLevel() {
		return level;
	}

	/**
	 * @return the time in seconds after which the timeout cleaner drops an object not accessed since.
	 */
	public int getTimeout() {
		return timeout;
	}

	public static class Builder {
		/**
		 * Defaults: default cleaner, threshold 0.9, level 0.2, timeout 60 seconds.
		 */
		private ECleaningStrategyType strategyType = null;
		private ECleaningStrategyCleaner cleanerType = ECleaningStrategyCleaner.DEFAULT_CLEANER;
		private double threshold = 0.9;
		private double level = 0.2;
		private int timeout = 60;

		public Builder setStrategyType(ECleaningStrategyType strategyType) {
			this.strategyType = strategyType;
			return this;
		}

		/**
		 * Sets the cleaner the strategy uses.
		 */
		public Builder setName(ECleaningStrategyCleaner cleanerType) {
			this.cleanerType = cleanerType;
			return this;
		}

		public Builder setThreshold(double threshold) {
			this.threshold = threshold;
			return this;
		}

		public Builder setLevel(double level) {
			this.level = level;
			return this;
		}

		public Builder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public CleaningStrategyBean build() {
			return new CleaningStrategyBean(strategyType, cleanerType, threshold, level, timeout);
		}
	}
}
