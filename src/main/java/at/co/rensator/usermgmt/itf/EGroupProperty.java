package at.co.rensator.usermgmt.itf;

/**
 * Extended properties (contact data) of a user group.
 */
public enum EGroupProperty implements IExtendedProperty
{
	GROUP_COMPANY,
	GROUP_DIVISION,
	GROUP_DEPARTMENT,
	GROUP_ADDRESS,
	GROUP_POSTAL_CODE,
	GROUP_CITY,
	GROUP_COUNTRY
}
