package at.co.rensator.usermgmt.application;

import at.co.rensator.usermgmt.token.UserGroups;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.IGeoApplication;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ApplicationProfiles.
 * 
 * 
 */
public class ApplicationProfiles {

	private Map<String, IGeoApplicationProfile>	profiles = new HashMap<String, IGeoApplicationProfile>();

	/** The application profile id of each group, by group id. */
	private Map<String, String> profileIds = new HashMap<String, String>();

	/**
	 * A weak reference keeps this object from holding the token alive. Once the token is
	 * collected, every token access throws INVALID_OR_EXPIRED_USER_TOKEN.
	 */
	private final WeakReference<UserToken>	userToken;

	public ApplicationProfiles(final UserToken userToken, UserGroups groups) throws UserMgmtException {
		final TimingReport report = new TimingReport("Application profiles for the user "+userToken.getUserId());
		report.changeIndent(true);
		try {
			// The reference must be set before fetchProfileIds, which reads it via getUserToken.
			// The finally block closes the report even on failure.
			this.userToken = new WeakReference<UserToken>(userToken);
			setProfiles(fetchProfileIds(report, groups));
		} finally {
			report.close();
		}
	}

	  /**
		 * Fetch profile identifiers
		 *
	   * @param timings
	   * 					timing report 
	   * @param groups
	   * 					the user groups 
		 * @return the application profile id of each of the groups, by group id
		 * @throws UserMgmtException
		 * 						Exception which has been thrown while accessing the user token
		 */
	private Map<String, String> fetchProfileIds(TimingReport timings, UserGroups groups) throws UserMgmtException {
		return getUserToken().getService().getApplicationProfileIds(timings, getUserToken().getUserName(), getUserToken().getProjectName(), groups);
	}

	private void setProfiles(final Map<String, String> profileIdsByGroup) throws UserMgmtException {
		// null when no group has an application profile
		if (profileIdsByGroup == null) {
			return;
		}
		this.profileIds = profileIdsByGroup;
		// Only the map's values are passed on, and the returned map replaces the profiles
		// wholesale.
		this.profiles = getUserToken().getService().getApplicationProfiles(new ArrayList<String>(profileIdsByGroup.values()));
	}

	/** Gets all the profiles assigned to the user. */
	public List<IGeoApplicationProfile> getProfiles() {
		return new ArrayList<IGeoApplicationProfile>(profiles.values());
	}

	/** Gets the profile for the active group. */
	public IGeoApplicationProfile getProfileOfActiveGroup() throws UserMgmtException {
		
		// When no profiles exist this returns null without touching the token.
		if (EmptyUtils.isEmptyList(getProfiles())) {
			return null;
		}

		// The profiles are keyed by profile id, so the active group's profile id is looked up first;
		// this is null when the active group has no profile.
		return this.profiles.get(this.profileIds.get(getUserToken().getActiveGroupId()));
	}

	private UserToken getUserToken() throws UserMgmtException{
		if(this.userToken.get() == null) {
			throw new UserMgmtException("Invalid (or expired) user token", EUserMgmtErrorCode.INVALID_OR_EXPIRED_USER_TOKEN);
		} else {
			return this.userToken.get();
		}
	}

	public List<String> getRoleAccessFlags(final String sApplication) throws UserMgmtException {

		Map<String, IGeoApplicationRole> roles = new HashMap<String, IGeoApplicationRole>();

		final TimingReport timings = new TimingReport(sApplication+" roles of "+this.toString());

		try {

			for (IGeoApplicationProfile profile : getProfiles()) {

				timings.addEntry("Getting roles for profile: "+profile.getName());

				List<IGeoApplicationRole> profileRoles = new ArrayList<IGeoApplicationRole>();
				if (profile instanceof ApplicationProfile) {
					profileRoles = ((ApplicationProfile)profile).getRoles();
				} else {
					profileRoles = profile.getRoles(); 
				}

				for (IGeoApplicationRole role : profileRoles) {
					// Roles are keyed by id, so a role shared by several profiles is handled once
					// and the last profile's instance wins.
					roles.put(role.getID(), role);
				}
			}

			timings.addEntry("Filtering the roles by application...");

			List<IGeoApplicationRole> applicationRoles = new ArrayList<IGeoApplicationRole>();

			for (IGeoApplicationRole role : roles.values()) {
				IGeoApplication application = null;
				if (role instanceof GeoApplicationRole) {
					application = ((GeoApplicationRole)role).getApplication(timings);
				} else {
					application = role.getApplication(); 
				}
				// roles whose application cannot be resolved are skipped
				if (application != null && sApplication.equals(application.getName())) {
					applicationRoles.add(role);
				}
			}

			timings.addEntry("Found these roles for the application '"+sApplication+"' : "+applicationRoles.toString());

			timings.addEntry("Getting access flags for the roles...");

			List<String> accessFlags = new ArrayList<String>();

			for (IGeoApplicationRole role : applicationRoles) {


				timings.addEntry("Getting flags for the role: "+role.getName());

				for (int i = 0; i < role.getAccessFlagCount(); i++) {
					String  accessFlag = null;

					// GeoApplicationRole takes the timing overload so flag lookups are recorded in
					// this same report.
					if (role instanceof GeoApplicationRole) {
						accessFlag = ((GeoApplicationRole)role).getAccessFlagName(timings, i);
					} else {
						accessFlag = role.getAccessFlagName(i);
					}

					// Duplicates are dropped and first-seen order is kept. An unresolved flag
					// contributes at most one null entry.
					if(!accessFlags.contains(accessFlag)){
						accessFlags.add(accessFlag);
					}
				}
			}

			timings.addEntry("Found the access flags "+accessFlags.toString());

			return accessFlags;

		} finally {
			timings.close();
		}
	}
}
