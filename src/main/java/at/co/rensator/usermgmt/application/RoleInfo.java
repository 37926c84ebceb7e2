package at.co.rensator.usermgmt.application;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.itf.IGeoApplication;
import at.co.rensator.usermgmt.itf.IGeoApplicationRole;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RoleInfo.
 * 
 *
 */
public final class RoleInfo extends Accessible implements IGeoApplication {

	/** The factory instance. */
	private AbstractObjectFactory factory;

	/** The id. */
	private String id;

	/** The role identifiers. */
  private List<String> roleIds;
  
	/** The name. */
	private String name;

	/**
	 * Creates an application.
	 * 
	 * @param factory
	 *          the factory
	 * @param identifier
	 *          the identifier
	 * @param name
	 *          the name
	 * @param roleIdentifiers
	 *          the role identifiers
	 */
	public RoleInfo(AbstractObjectFactory factory, String identifier, String name, List<String> roleIdentifiers) {
		this.factory		= factory;
		this.id         = identifier;
		this.name            = name;
		// The identifiers are copied, so later changes to the caller's list do not reach this
		// object. Null becomes an empty list.
		this.roleIds = (roleIdentifiers != null) ? new ArrayList<String>(roleIdentifiers) : new ArrayList<String>();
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
		// The "APPLICATION" prefix tells this type apart from roles and flags in log output.
		oBuild.append("APPLICATION name: ").append(name).append(" (").append(id).append(")");
		return oBuild.toString();
	}


	// --------------------------------------------------------------------------
	// IGeoApplication interface
	// --------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplication#getID()
	 */
	@Override
	public String getID() {
		return this.id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplication#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IGeoApplication#getRoles()
	 */
	@Override
	public List<IGeoApplicationRole> getRoles() throws UserMgmtException {
		// Roles are resolved from their identifiers through the factory on every call. No role
		// objects are held here.
		return factory.getApplicationRoles(roleIds);
	}
}
