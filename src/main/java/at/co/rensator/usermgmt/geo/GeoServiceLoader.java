package at.co.rensator.usermgmt.geo;

import at.co.rensator.usermgmt.UserManagement;
import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is an internal class and not part of the API
 */
public class GeoServiceLoader {

	private List<IGeoService> services;
	private List<IGeoService> deniedServices;

	// denied services are only read for UM major version 10 and above
	private static final int minMajorVersion = 10;

	/**
	 * When nothing is loaded, the constructor returns early and both lists stay empty.
	 */
	public GeoServiceLoader(UserToken userToken) throws UserMgmtException {
		services = new ArrayList<IGeoService>();
		deniedServices = new ArrayList<IGeoService>();

		TimingReport report = new TimingReport("Services for the user " + userToken.getUserId());
		report.changeIndent(true);

		try {
			List<IGeoService> loadResult = loadServices(userToken, report);

			if (EmptyUtils.isEmptyList(loadResult)) {
				return;
			}

			// Must run before filterServices, which reads deniedServices; filters are attached
			// afterwards so only granted services receive them.
			loadDeniedServices(userToken);

			// merge the loaded services with access rights
			filterServices(report, loadResult);

			// bind user/group specific query filters (attributive filters) to the services
			attachQueryFilters(userToken);

			report.addEntry(services.toString());
		}finally{
			// Closed even on an exception or the early return.
			report.close();
		}
	}

	private static List<IGeoService> loadServices(UserToken userToken, TimingReport report) throws UserMgmtException {
		return userToken.getService().getGeoServices(report, userToken.getProjectID());
	}

	/**
	 * contains() relies on IGeoService equality; for GeoService that is the service id.
	 */
	private void filterServices(TimingReport report, List<IGeoService> loadResult) {

		if (EmptyUtils.isEmptyList(deniedServices)) {
			services = new ArrayList<IGeoService>(loadResult);
		} else {

			report.addEntry("denied services: " + LogUtils.listToString(deniedServices));

			for (IGeoService service : loadResult) {
				// access for the service is granted only if access to it was not denied explicitly
				if (!deniedServices.contains(service)) {
					services.add(service);
				}
			}
		}
	}

	/**
	 * setQueryFilter changes the service objects themselves, not copies made here.
	 */
	private void attachQueryFilters(UserToken userToken) throws UserMgmtException {
		List<String> groupIdentifiers = getGroupIdentifiers(userToken);
		if(EmptyUtils.isEmptyList(groupIdentifiers)){
			return;
		}

		for (IGeoService service : services) {
			// load the query filters of the user groups
			List<QueryFilter> filters = userToken.getService().getQueryFilters(service.getId(), groupIdentifiers);

			if(EmptyUtils.isEmptyList(filters)){
				continue;
			}
			// merge the loaded filters
			QueryFilter mergedFilter = filters.get(0);
			// If any filter is null (a group sees the service unfiltered) or the first filter is not
			// attributive, the service keeps no filter even if later filters are attributive.
			if(filters.contains(null) || !mergedFilter.isAttributiveFilterType()){
				continue;
			}
			// Non-attributive filters are skipped; attributive ones are merged into the running
			// result in list order.
			for (QueryFilter filter : filters) {
				if(!filter.isAttributiveFilterType()){
					continue;
				}
				mergedFilter = (QueryFilter) mergedFilter.merge(filter);
			}
			// attach the resulting filter to the service
			service.setQueryFilter(mergedFilter);
		}
	}

	/**
	 * Below major version 10, deniedServices stays the empty list from the constructor, so every
	 * loaded service is granted.
	 */
	private synchronized void loadDeniedServices(UserToken userToken) throws UserMgmtException {
		// load the services which are denied explicitly
		if(UserManagement.getVersionMajor() >= minMajorVersion){
			deniedServices = new GeoServiceLookup(userToken).getItems();
		}
	}

	/**
	 * Either just the active group or every group of the user, depending on the configured
	 * aggregation.
	 */
	private static List<String> getGroupIdentifiers(UserToken userToken) {
		if (userToken.getService().getUserManagement().
				getAggregationOfUserGroups() == EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP){
			return Arrays.asList(userToken.getActiveGroupId());
		} else {
			return userToken.getIdentifiersOfAllGroups();
		}
	}

	public List<IGeoService> getServices() {
		return services;
	}

	public List<IGeoService> getDeniedServices() {
		return deniedServices;
	}
}
