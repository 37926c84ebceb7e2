package at.co.rensator.usermgmt.application;

import at.co.rensator.usermgmt.cache.Accessible;

/**
 * The Class ApplicationRole.
 * 
 *
 */
public final class ApplicationRole extends Accessible {

	/** The flag identifier. */
	private String id = null;

	/** The flag name. */
	private String name = null;

	/** The flag description. */
	private String description = null;

	/**
	 * Creates an application flag.
	 * 
	 * @param identifier
	 *          the identifier
	 * @param name
	 *          the name
	 * @param description
	 *          the description
	 */
	public ApplicationRole(String identifier, String name, String description) {
		// Values are stored as given and any of them may be null.
		this.id	= identifier;
		this.name			    = name;
		this.description	     = description;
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
		// The "APPLICATIONFLAG" label matches this class's use as an access flag, which
		// GeoApplicationRole fetches via getApplicationRole.
		oBuild.append("APPLICATIONFLAG name: ").append(name).append(" (").append(id).append(")");
		return oBuild.toString();
	}

	
	// --------------------------------------------------------------------------
	// Getter
	// --------------------------------------------------------------------------

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	String getName() {
		// This getter and getDescription are package-private. GeoApplicationRole reads them to
		// answer flag name and description queries.
		return name;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	String getDescription() {
		return description;
	}


}
