package at.co.rensator.usermgmt.access;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.EAggregationOfUserGroups;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Group-based access: Loads and aggregates the permissions on a list of items T
 * from the current user's groups.
 * 
 *
 * @param <T>
 *            items in the permission list
 */
public abstract class AbstractGroupLoader<T> {

	/** The list of permitted items. */
	private final List<T> items = new ArrayList<T>();

	/**
	 * Instantiates a new abstract group loader.
	 * 
	 * @param userToken
	 *          the user token
	 */
	public AbstractGroupLoader(UserToken userToken) throws UserMgmtException {
		// loadAccess runs inside this constructor, so a subclass's queryAccess and addItem run
		// before that subclass's own field initialisers and constructor body.
		loadAccess(userToken);
	}


	/**
	 * Query access for a given user group's identifier and the installed project 
	 *
	 * @param factory
	 * 						 the object factory
	 * @param userGroupId
	 * 						 the user group id
	 * @param installedProjectId
	 *					   the installed project id 
	 * @return the query result
	 *
	 */
	protected abstract Map<T, Boolean> queryAccess(AbstractObjectFactory factory, String userGroupId, String installedProjectId) throws UserMgmtException;


  /**
   * Load the access to the underlying items 
   * granted to the current active access group
   * 
   * @param userToken
   *    the user token
   * @throws UserMgmtException
   * 						Exception which has been thrown while accessing the user token
   */
	protected void loadAccess(final UserToken userToken) throws UserMgmtException {
		// get the users groups
		final List<String> groupIdentifiers = getGroupIdentifiers(userToken);
		
		// empty groups
		if (EmptyUtils.isEmptyList(groupIdentifiers)) {
			// With no group identifiers no query runs and the item list stays empty.
			return;
		}

		// collect all access information
		final Map<T, Boolean> groupAccess = new Hashtable<T, Boolean>();
		
		for (final String groupIdentifier : groupIdentifiers) {
			
			// Null identifiers are skipped. In single-group mode a null active group id arrives
			// here as a one-element list holding null.
			if (groupIdentifier == null) {
				continue;
			}
			// access for current group
			final Map<T, Boolean> mapQueryResult = queryAccess(userToken.getService(), groupIdentifier, userToken.getProjectID());
			
			// no query results
			if (EmptyUtils.isEmptyMap(mapQueryResult)) {
				continue;
			}
			
			// aggregate in existing map
			for (final Entry<T, Boolean> entry : mapQueryResult.entrySet()) {
				// combine new value by value in group list
				final Boolean newValue	           = entry.getValue();
				final Boolean existingValue        = groupAccess.get(entry.getKey());
				// The first group to name an item sets its value and every later group ANDs into
				// it, so one denying group removes the item. Example: group A true, group B false
				// gives false; A true alone gives true.
				final Boolean resultingValue       = (existingValue==null) ? newValue : (existingValue && newValue);
				groupAccess.put(entry.getKey(), resultingValue);
			}
		}
		
		// add all access items granted
		for (final Entry<T, Boolean> entry : groupAccess.entrySet()) {
			// Only items whose combined value is true are added. The order follows Hashtable
			// iteration, not query order.
			if (entry.getValue()) {
				addItem(entry.getKey());
			}
		}
	}


	/**
	 * Gets the group identifiers.
	 * 
	 * @param userToken
	 *          the user token
	 * @return the group identifiers
	 */
	protected static List<String> getGroupIdentifiers(final UserToken userToken) {
		if (userToken.getService().getUserManagement().getAggregationOfUserGroups()==EAggregationOfUserGroups.USE_ONLY_CURRENT_ACTIVE_USER_GROUP) {
			// In USE_ONLY_CURRENT_ACTIVE_USER_GROUP mode only the active group counts, returned as
			// a fixed-size one-element list.
			return Arrays.asList(userToken.getActiveGroupId());
		} else {
			return userToken.getIdentifiersOfAllGroups();
		}
	}


	/**
	 * Adds the item to the result list.
	 * 
	 * @param item
	 *          the item
	 */
	protected void addItem(final T item) {
		items.add(item);
	}


	// --------------------------------------------------------------------------
	// Publics
	// --------------------------------------------------------------------------

	/**
	 * Gets the items in the permission list.
	 * 
	 * @return the items in the permission list
	 */
	public List<T> getItems() {
		// This is the live list, not a copy, so changes made by callers show up here.
		return this.items;
	}
}
