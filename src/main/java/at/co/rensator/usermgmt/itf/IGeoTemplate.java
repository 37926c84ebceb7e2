package at.co.rensator.usermgmt.itf;

/**
 * Represents a template (e.g. a print or query template) whose access can be denied.
 */
public interface IGeoTemplate
{
	/**
	 * @return the template ID
	 */
	public String getId();
	
	/**
	 * @return the template name
	 */
	public String getName();
	
	/**
	 * @return the template type
	 */
	public String getType();
}
