package at.co.rensator.usermgmt.tables;

import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;

/**
 *
 * This is an internal class and not part of the API
 *
 */
public class TableMerger {

	private TableMerger() {
		// Hide the constructor
	}

	/*
	 * NULL safe.
	 */
	public static void mergeTables(GeoTable geoTable1, GeoTable geoTable2) {
		if (geoTable1 == null || geoTable2 == null) {
			return;
		}

		if (geoTable1.getUserMgmt()
				.getUserManagement()
				.getAggregationOfUserGroups() == EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP) {
			return;
		}

		geoTable1.inheritCanQuery(geoTable2);
		geoTable1.mergeFilterIds(geoTable2);

	}

}
