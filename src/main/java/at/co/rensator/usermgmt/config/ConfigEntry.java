/*
 * Holds one configuration entry: an identifier fixed at construction and a name, plus an optional
 * description and config file location that stay null until their setters are called.
 */
package at.co.rensator.usermgmt.config;

/**
 *
 * This is an internal class and not part of the API
 *
 */
public class ConfigEntry {

	private final String identifier;
	private String name;
	private String description;
	private String configFileLocation;

	public ConfigEntry(String id, String name){
		this.identifier = id;
		this.name = name;
	}
	public String getIdentifier() {
		return identifier;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	/**
	 * Only null counts as empty, so an empty string set through setDescription makes this return
	 * false; isConfigFileLocationEmpty follows the same rule.
	 */
	public boolean isDescriptionEmpty() {
		return description == null;
	}
	public String getConfigFileLocation() {
		return configFileLocation;
	}
	public boolean isConfigFileLocationEmpty() {
		return configFileLocation == null;
	}
	/**
	 * Unset fields print as the text null, because StringBuilder.append writes null for a null
	 * reference.
	 */
	public String toString(){
		StringBuilder strB = new StringBuilder();
		strB.append("identifier: ").append(identifier);
		strB.append(", name: ").append(name);
		strB.append(", description: ").append(description);
		strB.append(", configFileLocation: ").append(configFileLocation);
		return strB.toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setConfigFileLocation(String configFileLocation) {
		this.configFileLocation = configFileLocation;
	}
}
