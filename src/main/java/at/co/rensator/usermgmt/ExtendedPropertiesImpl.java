/*
 * Answers property lookups from two enum maps given at construction: a key that is an
 * EUserProperty is looked up among the user properties, and any other key is looked up among the
 * group properties.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.EGroupProperty;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.IExtendedProperties;
import at.co.rensator.usermgmt.itf.IExtendedProperty;

import java.util.EnumMap;

/**
 * Contains the group and user properties, each looked up by its property key.
 */
public class ExtendedPropertiesImpl implements IExtendedProperties {

	private final EnumMap<EGroupProperty, String> groupProperties;
	private final EnumMap<EUserProperty, String> userProperties;

	public ExtendedPropertiesImpl(EnumMap<EGroupProperty, String> groupProperties,
	                              EnumMap<EUserProperty, String> userProperties) {

		this.groupProperties = groupProperties;
		this.userProperties = userProperties;
	}

	@Override
	public String get(final IExtendedProperty key) {
		// A key of any other IExtendedProperty type is looked up in the group map; a key missing
		// from the chosen map yields null.
		if (key instanceof EUserProperty) {
			return userProperties.get(key);
		} else {
			return groupProperties.get(key);
		}
	}
}
