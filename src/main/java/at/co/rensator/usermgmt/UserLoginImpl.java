/*
 * Represents one logged-in user by id, name and password time stamp, and answers project, token,
 * group, user info and password requests by passing the stored user id to the factory. A token
 * lookup by project name goes through getProjectIDByName and then getTokenByProjectID, which asks
 * the factory for a token only after finding the project among the user's project ids.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * The implementation of the interface to the user login. A login consists of the user id and name, the password
 * time stamp and a back-reference to the factory, which provides the project related information like the tokens.
 */
public class UserLoginImpl extends Accessible implements IUserLogin {

	protected final static Logger log = LogUtils.logger;

	/** The back-reference to the factory for the actual database access. */
	private AbstractObjectFactory backend;


	private final String userId;

	private final String userName;

	private final long passwordTimestamp;

	public UserLoginImpl(AbstractObjectFactory backend, String userId, String userName, long passwordTimestamp) {
		this.backend = backend;
		this.userId = userId;
		this.userName = userName;
		// A negative time stamp is stored as 0, so getPasswordTimestamp never returns a negative
		// value; for example, -5 becomes 0.
		if (passwordTimestamp < 0) {
			this.passwordTimestamp = 0;
		} else {
			this.passwordTimestamp = passwordTimestamp;
		}
		// The guard avoids building the toString text when trace logging is off.
		if (log.isTraceEnabled()) {
			log.trace("Login created: " + toString());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb
				.append("USER: name: ").append(userName)
				.append("(").append(userId).append(")");
		return sb.toString();
	}

	// IUserLogin business methods

	@Override
	public String getUserID() {
		return this.userId;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	@Override
	public String getUserInfo() {
		return this.backend.getUserInfo(userId);
	}

	@Override
	public String[] getProjectIDs() throws UserMgmtException {
		return this.backend.getProjectIDs(userId);
	}

	@Override
	public String[] getProjectNames() throws UserMgmtException {
		return this.backend.getProjectNames(userId);
	}

	@Override
	public IUserToken getTokenByProjectID(String sProjectId)
			throws UserMgmtException {
		if (log.isDebugEnabled()) {
			log.debug("Login, getting the token by project id '" + sProjectId + "'");
		}
		// An id that EmptyUtils judges empty yields null before any factory call; this also covers
		// getTokenByProjectName when the name resolves to such an id.
		if (EmptyUtils.isEmptyString(sProjectId)) {
			return null;
		}
		// Membership is checked first, so a token is fetched only for a project of this user; for
		// user projects [p1, p2], asking for p3 returns null.
		String[] projectIDs = this.getProjectIDs();
		for (String projectID : projectIDs) {
			if (projectID.equals(sProjectId)) {
				return this.backend.getToken(this.userId, sProjectId);
			}
		}

		return null;
	}

	@Override
	public IUserToken getTokenByProjectName(String projectName) throws UserMgmtException {
		if (log.isDebugEnabled()) {
			log.debug("Login, getting the token by project name '" + projectName + "'");
		}
		// The name is resolved without regard to the user, so membership is checked only
		// afterwards, by getTokenByProjectID.
		String projectID = this.backend.getProjectIDByName(projectName);
		return this.getTokenByProjectID(projectID);
	}

	@Override
	public IUserToken getProjectlessToken() throws UserMgmtException {
		if (log.isDebugEnabled()) {
			log.debug("Login, getting the token without regard to any project");
		}
		return this.backend.getProjectlessToken(userId);
	}

	@Override
	public boolean changePassword(String oldPassword, String newPassword)
			throws UserMgmtException {
		return this.backend.changePassword(userId, oldPassword, newPassword);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see at.co.rensator.usermgmt.itf.IUserLogin#getAllGroups()
	 */
	@Override
	public final IUserGroup[] getAllGroups() throws UserMgmtException {
		// The base factory throws UnsupportedApiException.notSupported() here, so this returns
		// groups only with a factory that overrides getAllGroups.
		return this.backend.getAllGroups(this.getUserID());
	}

	@Override
	public long getPasswordTimestamp() {
		return this.passwordTimestamp;
	}

	// Protected business methods

	/** Returns the backend factory. */
	protected AbstractObjectFactory getBackend() {
		return backend;
	}
}
