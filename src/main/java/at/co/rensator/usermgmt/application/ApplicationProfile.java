package at.co.rensator.usermgmt.application;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoApplication;
import at.co.rensator.usermgmt.itf.IGeoApplicationProfile;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The Class ApplicationProfile.
 * 
 *
 */
public final class ApplicationProfile extends Accessible implements IGeoApplicationProfile {

	/** <code>logger</code> is the logger of <code>Class ApplicationProfile</code>. */
	private static final Logger logger = LogUtils.logger;
	
	/** The factory instance. */
	private AbstractObjectFactory factory;

	/** The id. */
	private String id = null;

	/** The name. */
	private String name = null;

	/** The role identifiers. */
	private List<String> roleIds = null;

	/**
	 * Instantiates a new application profile.
	 * 
	 * @param factory
	 *          the object factory instance
	 * @param identifier
	 *          the profile identifier
	 * @param name
	 *          the name
	 * @param roleIdentifiers
	 *          the role identifiers
	 */
	public ApplicationProfile(AbstractObjectFactory factory, String identifier, String name, List<String> roleIdentifiers) {
		this.factory	= factory;
		this.id	= identifier;
		this.name		   = name;
		// The list is stored by reference, so the caller's later changes to it are visible here.
		// RoleInfo and GeoApplicationRole copy theirs instead.
		this.roleIds	= roleIdentifiers;
		
		// A profile without roles is still built and only a warning is logged. Checking the level
		// first skips building the message when WARN is off.
		if (logger.isEnabledFor(Level.WARN) && EmptyUtils.isEmptyList(roleIdentifiers)) {
			String cause = "Application profile ".concat(identifier).concat(" is with no application role!")
					                                 .concat(" Check user management configuration!");
			logger.warn(cause);
		}
	}


	// --------------------------------------------------------------------------
	// Finalize
	// --------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		
		// Only a trace entry is written and nothing is released.
		logger.trace("finalize");
	}


	// --------------------------------------------------------------------------
	// String representation
	// --------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder oBuild = new StringBuilder();
		oBuild.append("identifier: ").append(id).append(", ");
		oBuild.append("name: ").append(name);
		return oBuild.toString();
	}


	// --------------------------------------------------------------------------
	// IGeoApplicationProfile Implementation
	// --------------------------------------------------------------------------

	// ----------------------------------------
	// IGeoApplicationProfile Getter
	// ----------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationProfile#getID()
	 */
	@Override
	public String getID() {
		return this.id;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationProfile#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationProfile#getApplications()
	 */
	@Override
	public List<IGeoApplication> getApplications() throws UserMgmtException {
		// The applications of the roles, each once by id; a role whose application is not found is skipped.
		Map<String, IGeoApplication> applications = new LinkedHashMap<String, IGeoApplication>();
		for (IGeoApplicationRole role : getRoles()) {
			IGeoApplication application = role.getApplication();
			if (application != null) {
				applications.put(application.getID(), application);
			}
		}
		return new ArrayList<IGeoApplication>(applications.values());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationProfile#getRoles()
	 */
	@Override
	public List<IGeoApplicationRole> getRoles() throws UserMgmtException {
		// Roles are resolved from the stored identifiers through the factory on each call. A null
		// or empty list is passed on to the factory as is.
		return factory.getApplicationRoles(roleIds);
	}
}
