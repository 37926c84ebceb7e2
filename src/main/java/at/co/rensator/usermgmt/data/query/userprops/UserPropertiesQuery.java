package at.co.rensator.usermgmt.data.query.userprops;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldImsUser;
import at.co.rensator.usermgmt.data.query.BaseQuery;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;
import at.co.rensator.usermgmt.util.TimingReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;

/**
 * Runs one select for a single user and collects the columns into an EnumMap keyed by
 * EUserProperty. Subclasses widen the select list and the column mapping, and each keeps the two
 * in the same order.
 */
public class UserPropertiesQuery extends BaseQuery
{
	/**
	 * Instantiates a user properties object prepared to fetch
	 * user information for the given user ID from the database.
	 * @param factory the database object factory
	 * @param userId the ID of the user
	 */
	public UserPropertiesQuery(DatabaseObjectFactory factory, String userId)
	{
		super(factory);
		this.userId = userId;
		report = new TimingReport("Properties of the user '" + userId + "'");
	}
	
	/**
	 * Executes the user details query and returns the received properties.
	 * @return the user properties set
	 * @throws UserMgmtException data can't be fetched from database
	 */
	public EnumMap<EUserProperty, String> fetchProperties() throws UserMgmtException
	{
		// get required user information
		SqlStatementBuilder cmd = SqlStatementBuilder.create()
				.select(EFieldImsUser.EMAIL)
				.select(EFieldImsUser.FAX)
				.select(EFieldImsUser.FIRSTNAME)
				.select(EFieldImsUser.LASTNAME)
				.select(EFieldImsUser.PHONE)
				.where(EFieldImsUser.ID, userId);
		execute(cmd.toString());

		// Returns the instance's own map, not a copy. A second call writes into the same map
		// again.
		return properties;
	}
	
	
	/*
	 * Implementation of base class abstract methods.
	 */
	@Override
	protected TimingReport getLog()
	{
		return report;
	}

	@Override
	protected void processResultSet(ResultSet set) throws SQLException
	{
		// Only the first row is read. If no row matches the ID, the map stays empty and the log
		// shows "No user properties defined". Indexes 1 to 5 follow the select order in
		// fetchProperties.
		if (set.next()) {
			properties.put(EUserProperty.USER_EMAIL, MiscUtils.trimOrNull(set.getString(1)));
			properties.put(EUserProperty.USER_FAX, MiscUtils.trimOrNull(set.getString(2)));
			properties.put(EUserProperty.USER_FIRSTNAME, MiscUtils.trimOrNull(set.getString(3)));
			properties.put(EUserProperty.USER_LASTNAME, MiscUtils.trimOrNull(set.getString(4)));
			properties.put(EUserProperty.USER_PHONE, MiscUtils.trimOrNull(set.getString(5)));
		}

		showProperties();
	}
	
	
	/*
	 * Internal Methods
	 */

	/**
	 * Shows the fetched properties in the log.
	 */
	protected void showProperties()
	{
		if (properties.isEmpty())
			getLog().addEntry("No user properties defined");
		else {
			// hide the associated password in the log output
			EnumMap<EUserProperty, String> logged = new EnumMap<>(properties);
			if (logged.containsKey(EUserProperty.USER_ASSOCIATED_PASSWORD))
				logged.put(EUserProperty.USER_ASSOCIATED_PASSWORD, "***");
			getLog().addEntry("User properties: "+logged.toString());
		}
	}
	
	
	/*
	 * Member Variables
	 */
	private TimingReport report;
	/**
	 * Subclasses fill this same map through getProperties, so all variants share one result
	 * container.
	 */
	private EnumMap<EUserProperty, String> properties = new EnumMap<>(EUserProperty.class);
	private final String userId;

	protected String getUserId()
	{
		return userId;
	}
	
	protected EnumMap<EUserProperty, String> getProperties()
	{
		return properties;
	}
}
