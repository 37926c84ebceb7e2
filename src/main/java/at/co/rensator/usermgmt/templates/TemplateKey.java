package at.co.rensator.usermgmt.templates;

import at.co.rensator.usermgmt.itf.IGeoTemplate;

import java.util.Objects;

/**
 * Identifies a template by its id, name and type. Used as the key of the template restrictions of a group and as
 * the template object of the denied templates of a token.
 */
public final class TemplateKey implements IGeoTemplate
{
	private final String id;
	private final String name;
	private final String type;

	/**
	 * Creates the template key; any part may be null.
	 * @param id the template ID
	 * @param name the template name
	 * @param type the template type
	 */
	public TemplateKey(String id, String name, String type)
	{
		this.id = id;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, name, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof TemplateKey)) return false;

		TemplateKey key = (TemplateKey)obj;
		return Objects.equals(id, key.id) && Objects.equals(name, key.name) && Objects.equals(type, key.type);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("TEMPLATE name: ").append(name).append(" (").append(id).append("), type: ").append(type);
		return(sb.toString());
	}
}
