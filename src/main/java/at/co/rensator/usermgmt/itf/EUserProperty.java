/*
 * User property keys, read through IExtendedProperties.get alongside the group keys of
 * EGroupProperty.
 */
package at.co.rensator.usermgmt.itf;

/**
 * Extended properties of a user.
 */
public enum EUserProperty implements IExtendedProperty
{
	USER_EMAIL,
	USER_FAX,
	USER_FIRSTNAME,
	USER_LASTNAME,
	USER_PHONE,
	USER_MOBILEPHONE,
	USER_ASSOCIATED_LOGIN,
	USER_ASSOCIATED_PASSWORD
}
