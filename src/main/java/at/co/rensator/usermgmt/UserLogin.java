package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.b.b;
import at.co.rensator.usermgmt.data.a.c_2;
import at.co.rensator.usermgmt.itf.IUserGroup;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserToken;

/**
 * The IUserLogin represents a UserManagement user account.
 * UserLogin is a user of UserManagement that has been logged in;
 * associated with the user is the token that says which project(s) this user
 * may access.
 *
 */
public class UserLogin extends at.co.rensator.usermgmt.cache.f implements IUserLogin
{
	/**
	 * Reference to the data store the user belongs to.
	 */
	private c_2 _store;

	/**
	 * the id/bk of the user
	 */
	private final String _id;

	/**
	 * the name of the user
	 */
	private final String _username;

	private final long passwordTimestamp;

	public UserLogin(
			final c_2 store,
			final String id,
			final String username,
			final long passwordTimestamp)
	{
		_store = store;
		_id = id;
		_username = username;
		// Negative timestamps are clamped to zero, so -5 is stored as 0 and getPasswordTimestamp
		// never returns a negative value.
		if (passwordTimestamp < 0) {
			this.passwordTimestamp = 0L;
		}
		else {
			this.passwordTimestamp = passwordTimestamp;
		}
		// Runs last, once all fields are assigned, so the trace output shows the final name and
		// id.
		logCreated();
	}

	private void logCreated()
	{
		// The check avoids building the toString text when trace output is disabled.
		if (at.co.rensator.usermgmt.b.c.a.isTraceEnabled()) {
			at.co.rensator.usermgmt.b.c.a.trace("Login created: " + toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns a string of the format
	 * <pre>
	 * "USER: name: $name($id)"
	 * </pre>
	 *
	 * @return the string
	 */
	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer.append("USER: name: ").append(_username).append("(").append(_id).append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return buffer.toString();
	}

	/**
	 * Returns the ID of the user.
	 *
	 * @return The ID/bk of the user.
	 */
	@Override
	public String getUserID()
	{
		return _id;
	}


	/**
	 * Returns the name of the user.
	 *
	 * @return the user name
	 */
	@Override
	public String getUserName()
	{
		return _username;
	}

	/**
	 * Returns a string describing the user.
	 *
	 * @return the string
	 */
	@Override
	public String getUserInfo()
	{
		return _store.o(_id);
	}


	/**
	 * The IDs of all projects, this user has access to.
	 *
	 * @return the project IDs
	 */
	@Override
	public String[] getProjectIDs()
	{
		return _store.f(_id);
	}

	/**
	 * The names of all projects, this user has access to.
	 *
	 * @return the project names
	 */
	@Override
	public String[] getProjectNames()
	{
		return _store.e(_id);
	}


	/**
	 * Returns the token of this user for the project with the given ID.
	 *
	 * @param sProject
	 * @return the user token for the given project,
	 *			null if the project is empty or not accessible by this user
	 */
	@Override
	public IUserToken getTokenByProjectID(final String sProject)
	{
		if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
			at.co.rensator.usermgmt.b.c.a.debug("Login, getting the token by project id '" + sProject + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (b.a(sProject)) {
			return null;
		}

		// The token is fetched only if the id appears among this user's project ids; otherwise the
		// result is null rather than an exception. The id list is read from the store again on
		// every call.
		final String[] pids = getProjectIDs();
		for (final String pid : pids) {
			if (pid.equals(sProject)) {
				return _store.d(_id, sProject);
			}
		}
		return null;
	} // getTokenByProjectID()


	/**
	 * Same as getTokenByProjectID() except a project name is
	 * passed instead of an ID.
	 *
	 * @param sProject
	 * @return a token
	 */
	@Override
	public IUserToken getTokenByProjectName(final String sProject)
	{
		if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
			at.co.rensator.usermgmt.b.c.a.debug("Login, getting the token by project name '" + sProject + "'"); //$NON-NLS-1$//$NON-NLS-2$
		}
		// The name is first mapped to an id, and then the same empty check and membership check
		// apply as for a lookup by id.
		return getTokenByProjectID(_store.c(sProject));
	} // getTokenByProjectName()

	/**
	 * Returns the token of this user without regard to any project.
	 *
	 * @return the token
	 */
	@Override
	public IUserToken getProjectlessToken()
	{
		if (at.co.rensator.usermgmt.b.c.a.isDebugEnabled()) {
			at.co.rensator.usermgmt.b.c.a.debug("Login, getting the token without regard to any project"); //$NON-NLS-1$
		}
		return _store.i(_id);
	}

	/**
	 * Changes the password of the user.
	 *
	 * @param sPwdOld
	 *			The old password of the user.
	 * @param sPwdNew
	 *			The new password of the user.
	 * @return the result of the password change
	 */
	@Override
	public boolean changePassword(final String sPwdOld, final String sPwdNew)
	{
		return _store.a(_id, sPwdOld, sPwdNew);
	}


	/**
	 * <p>Returns {@code IUserGroups} the user belongs to.
	 * </p>
	 *
	 * @return The {@code IUserGroups} the user belongs to.
	 */
	@Override
	public final IUserGroup[] getAllGroups()
	{
		// Final, so subclasses cannot change how group membership is resolved.
		return _store.w(getUserID());
	}

	@Override
	public long getPasswordTimestamp()
	{
		return passwordTimestamp;
	}


	protected c_2 getStore()
	{
		return _store;
	}

}
