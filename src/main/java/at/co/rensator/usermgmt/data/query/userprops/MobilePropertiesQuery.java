package at.co.rensator.usermgmt.data.query.userprops;

import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.data.model.EFieldImsUser;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;
import at.co.rensator.usermgmt.itf.EUserProperty;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.MiscUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;

/**
 * Extended version of the user properties that gets additional
 * information about the mobile phone.
 */
public class MobilePropertiesQuery extends LoginPropertiesQuery
{
	/**
	 * Instantiates a user properties object prepared to fetch
	 * user information for the given user ID from the database.
	 * 
	 * @param factory the database object factory
	 * @param userId the ID of the user
	 */
	public MobilePropertiesQuery(DatabaseObjectFactory factory, String userId)
	{
		super(factory, userId);
	}
	
	/**
	 * Repeats the full select list because the parent builds its statement inside its own
	 * fetchProperties. MOBILEPHONE must stay eighth to match index 8 in processResultSet.
	 */
	@Override
	public EnumMap<EUserProperty, String> fetchProperties() throws UserMgmtException
	{
		// get required user information
		SqlStatementBuilder cmd = SqlStatementBuilder.create()
				
				.select(EFieldImsUser.EMAIL)
				.select(EFieldImsUser.FAX)
				.select(EFieldImsUser.FIRSTNAME)
				.select(EFieldImsUser.LASTNAME)
				.select(EFieldImsUser.PHONE)
				
				.select(EFieldImsUser.ASSOCIATED_LOGIN)
				.select(EFieldImsUser.ASSOCIATED_PASSWORD)
				.select(EFieldImsUser.MOBILEPHONE)
				
				.where(EFieldImsUser.ID, getUserId());
		execute(cmd.toString());

		return getProperties();
	}
	
	
	
	/*
	 * Implementation of base class abstract methods.
	 */
	@Override
	protected void processResultSet(ResultSet set) throws SQLException
	{
		if (set.next()) {
			getProperties().put(EUserProperty.USER_EMAIL, MiscUtils.trimOrNull(set.getString(1)));
			getProperties().put(EUserProperty.USER_FAX, MiscUtils.trimOrNull(set.getString(2)));
			getProperties().put(EUserProperty.USER_FIRSTNAME, MiscUtils.trimOrNull(set.getString(3)));
			getProperties().put(EUserProperty.USER_LASTNAME, MiscUtils.trimOrNull(set.getString(4)));
			getProperties().put(EUserProperty.USER_PHONE, MiscUtils.trimOrNull(set.getString(5)));
			
			getProperties().put(EUserProperty.USER_ASSOCIATED_LOGIN, MiscUtils.trimOrNull(set.getString(6)));
			getProperties().put(EUserProperty.USER_ASSOCIATED_PASSWORD, MiscUtils.trimOrNull(set.getString(7)));
			// Column 8 is MOBILEPHONE, selected after the two login columns inherited in order
			// from LoginPropertiesQuery.
			getProperties().put(EUserProperty.USER_MOBILEPHONE, MiscUtils.trimOrNull(set.getString(8)));
		}

		// The map holds USER_ASSOCIATED_PASSWORD here, so the log entry shows "***" in its place.
		showProperties();
	}
}
