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
 * information about the associated login.
 */
public class LoginPropertiesQuery extends UserPropertiesQuery
{
	/**
	 * Instantiates a user properties object prepared to fetch
	 * user information for the given user ID from the database.
	 * 
	 * @param factory the database object factory
	 * @param userId the ID of the user
	 */
	public LoginPropertiesQuery(DatabaseObjectFactory factory, String userId)
	{
		super(factory, userId);
	}
	
	/*
	 * Implementation of base class abstract methods.
	 */
	@Override
	protected void processResultSet(ResultSet set) throws SQLException
	{
		// Indexes 1 to 5 must match the base select order. Indexes 6 and 7 are the login and
		// password columns that fetchProperties appends after them.
		if (set.next()) {
			getProperties().put(EUserProperty.USER_EMAIL, MiscUtils.trimOrNull(set.getString(1)));
			getProperties().put(EUserProperty.USER_FAX, MiscUtils.trimOrNull(set.getString(2)));
			getProperties().put(EUserProperty.USER_FIRSTNAME, MiscUtils.trimOrNull(set.getString(3)));
			getProperties().put(EUserProperty.USER_LASTNAME, MiscUtils.trimOrNull(set.getString(4)));
			getProperties().put(EUserProperty.USER_PHONE, MiscUtils.trimOrNull(set.getString(5)));
			
			getProperties().put(EUserProperty.USER_ASSOCIATED_LOGIN, MiscUtils.trimOrNull(set.getString(6)));
			// The password is kept unmasked in the returned map. showProperties masks it only in
			// the logged copy.
			getProperties().put(EUserProperty.USER_ASSOCIATED_PASSWORD, MiscUtils.trimOrNull(set.getString(7)));
		}

		showProperties();
	}
	

	/**
	 * Executes the user details query and returns the received properties.
	 * 
	 * @return the user properties set
	 * @throws UserMgmtException data can't be fetched from database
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
				
				.where(EFieldImsUser.ID, getUserId());
		// The user ID comes through getUserId because the field is private to the base class. The
		// statement is built here instead of extending the base one, so this select list must stay
		// aligned with processResultSet.
		execute(cmd.toString());

		return getProperties();
	}
}
