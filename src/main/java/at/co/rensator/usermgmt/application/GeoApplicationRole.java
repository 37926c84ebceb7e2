package at.co.rensator.usermgmt.application;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoApplication;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class GeoApplicationRole. Implements the {@link IGeoApplicationRole}
 * interface.
 * 
 *
 */
public final class GeoApplicationRole extends Accessible implements IGeoApplicationRole {

	/** <code>logger</code> is the logger of <code>Class GeoApplicationRole</code>. */
	private static final Logger logger = LogUtils.logger;

	/** The factory instance. */
	private AbstractObjectFactory factory;

	/** The role identifier. */
	private String id;

	/** The role name. */
	private String name;

	/** The application identifier. */
	private String applicationId;

	/** The flag identifiers. */
	private List<String> accessFlagIds;

	/**
	 * Creates an application role.
	 * 
	 * @param factory
	 *          the object factory
	 * @param identifier
	 *          the identifier
	 * @param name
	 *          the name
	 * @param applicationId
	 *          the application identifier
	 * @param flagIdentifiers
	 *          the flag identifiers
	 */
	public GeoApplicationRole(AbstractObjectFactory factory, String identifier, String name, String applicationId, 
			                      List<String> flagIdentifiers) {
		this.factory	   = factory;
		this.id		   = identifier;
		this.name			         = name;
		this.applicationId	     = applicationId;
		// The flag identifiers are copied, and null becomes an empty list, so the flag count is 0
		// rather than failing.
		this.accessFlagIds	     = (flagIdentifiers == null) ? new ArrayList<String>() : new ArrayList<String>(flagIdentifiers);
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
		oBuild.append("APPLICATIONROLE name: ").append(this.name).append(" (").append(this.id).append(")");
		oBuild.append(", ApplicationID: ").append(this.applicationId);
		return oBuild.toString();
	}


	// --------------------------------------------------------------------------
	// IGeoApplicationRole implementation
	// --------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationRole#getID()
	 */
	@Override
	public String getID() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationRole#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationRole#getApplication()
	 */
	@Override
	public IGeoApplication getApplication() throws UserMgmtException {
		// Same lookup with no timing report.
		return getApplication(null);
	}

	  /**
		 * Get the application assigned to this role.
		 *
	   * @param timings
	   * 					timing report 
		 * @return the application for the current role (by reference)
		 * @throws UserMgmtException
		 * 						Exception which has been thrown while accessing the user token
		 */
	public IGeoApplication getApplication(TimingReport timings) throws UserMgmtException {

		// The application is looked up by a one-element identifier array, and the factory returns
		// RoleInfo entries.
		RoleInfo [] apps = factory.getApplicationRoles(timings, new String[]{this.applicationId});
		// Anything other than exactly one match yields null. ApplicationProfiles.getRoleAccessFlags
		// then skips the role.
		if (EmptyUtils.isEmptyArray(apps) || apps.length!=1) {
			return null;
		} else {
			return apps[0];
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see IGeoApplicationRole#getAccessFlagCount()
	 */
	@Override
	public int getAccessFlagCount() {
		// The count is 0 when the role has no flags, and it bounds the valid index range.
		return EmptyUtils.isEmptyList(this.accessFlagIds) ? 0 : this.accessFlagIds.size();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see IGeoApplicationRole#getAccessFlagDesc(int)
	 */
	@Override
	public String getAccessFlagDesc(final int index) throws UserMgmtException {
		if (EmptyUtils.isEmptyList(this.accessFlagIds)) {
			return null;
		}

		// An out-of-range index yields null instead of an exception.
		if (index < 0 || index >= this.accessFlagIds.size()) {
			return null;
		}

		// The description is looked up by flag identifier together with this role's application
		// identifier.
		ApplicationRole applicationRole	= factory.getApplicationRole(this.accessFlagIds.get(index), applicationId);
	  return applicationRole.getDescription();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplicationRole#getAccessFlagName(int)
	 */
	@Override
	public String getAccessFlagName(final int index) throws UserMgmtException {
		// Same lookup with no timing report.
		return getAccessFlagName(null, index);
	}

	  /**
		 * Gets the access flag name for a given application role
		 *
	   * @param timings
	   * 					timing report 
	   *         @param index
	   *         index
		 * @return the access flag name
		 * @throws UserMgmtException
		 * 						Exception which has been thrown while accessing the user token
		 */
	public String getAccessFlagName(TimingReport timings, final int index) throws UserMgmtException {

		if (EmptyUtils.isEmptyList(this.accessFlagIds)) {
			logger.trace("arrAccessFlag == null !");
			return null;
		} else if (index<0 || index>=this.accessFlagIds.size()) {
			logger.trace("iNdx out of range: iNdx == "+index);
			return null;
		} else {
			ApplicationRole applicationRole = factory.getApplicationRole(timings, this.accessFlagIds.get(index), applicationId);
			// This is null when the factory finds no flag for the identifier. Callers may
			// therefore receive null names.
			return applicationRole != null ? applicationRole.getName() : null;
		}
	}
}
