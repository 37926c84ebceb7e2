/*
 * Static factory for the cache keys. Keys whose constructors are package-private can be built
 * outside this package only through these methods. Each method passes its arguments unchanged to
 * one key constructor and returns the new key. Any KeyException that constructor throws reaches
 * the caller. The private constructor keeps the class from being instantiated.
 */
package at.co.rensator.usermgmt.cache.keys;

import java.util.List;

/**
 * Creates the keys of the object cache. The key classes have package-private constructors, so the keys are made
 * here only.
 */
public final class KeyFactory {

	//#################################################################################################################

	private KeyFactory() {
	}

	//#################################################################################################################

	public static ApplicationFlagKey createApplicationFlagKey(final String flagId) throws KeyException {
		// The flag id is handed on as given, and a KeyException from the key constructor is not
		// caught here.
		return new ApplicationFlagKey(flagId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static ApplicationKey createApplicationKey(final String applicationId) throws KeyException {
		// A null application id makes the SingleValueKey constructor throw KeyException. Two keys
		// made from equal ids are equal, so they address the same cache entry.
		return new ApplicationKey(applicationId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static ApplicationProfileKey createApplicationProfileKey(final String profileId) throws KeyException {
		// The same id passed to two different factory methods gives keys that never match, because
		// SingleValueKey.equals also requires the same class.
		return new ApplicationProfileKey(profileId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static RoleKey createApplicationRoleKey(final String roleId) throws KeyException {
		// The key made here is a RoleKey, whose exception text names the kind ApplicationRole.
		return new RoleKey(roleId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static GroupProfileKey createGroupProfileKey(final String group, final String profile) throws KeyException {
		return new GroupProfileKey(group, profile);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static LayerKey createLayerKey(final String layer, final String group, final String profile)
			throws KeyException {
		// All three parts must be non-null, or LayerKey throws KeyException. The hash combines the
		// parts in the order layer, group, profile, so swapping group and profile usually yields a
		// different key.
		return new LayerKey(layer, group, profile);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static LayersKey createLayersKey(final String name, final List<String> layers) throws KeyException {
		return new LayersKey(name, layers);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static LoginKey createLoginKey(final String userId) throws KeyException {
		// A null user id throws KeyException, so every login key holds a non-null id.
		return new LoginKey(userId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static PrintProfileKey createPrintProfileKey(final String printProfileId) throws KeyException {
		return new PrintProfileKey(printProfileId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static QueryFilterKey createQueryFilterKey(final String queryFilterId) throws KeyException {
		return new QueryFilterKey(queryFilterId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static ServiceLayerKey createServiceLayerKey(final String service, final String restriction)
			throws KeyException {
		// Both parts must be non-null. The restriction is compared as exact text, so two where
		// clauses that differ only in spacing give different keys.
		return new ServiceLayerKey(service, restriction);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static SpatialExtentKey createSpatialExtentKey(final String extentId) throws KeyException {
		return new SpatialExtentKey(extentId);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public static TokenKey createTokenKey(final String project, final String user) throws KeyException {
		// Project and user must both be non-null. Project "p" with user "u" and project "u" with
		// user "p" are different keys, because equals compares each part only with its own
		// counterpart.
		return new TokenKey(project, user);
	}
}
