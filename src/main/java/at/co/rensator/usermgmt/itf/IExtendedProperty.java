package at.co.rensator.usermgmt.itf;

/**
 * Key of an extended (user or group) property.
 */
public interface IExtendedProperty
{
}
