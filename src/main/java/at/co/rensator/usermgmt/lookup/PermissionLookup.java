package at.co.rensator.usermgmt.lookup;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.access.AbstractGroupLoader;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.Map;

/**
 * This is an internal class and not part of the API
 */
public class PermissionLookup extends AbstractGroupLoader<String> {

	/**
	 * Looks up the boolean access map through the factory's basemap view access query, forwarding the
	 * group and project identifiers in the order received.
	 */
	public PermissionLookup(UserToken token) throws UserMgmtException {
		super(token);
	}

	/**
	 * Both identifiers are passed unchanged to getBasemapViewAccess; this class only selects which
	 * factory query the group loader uses.
	 */
	@Override
	protected Map<String, Boolean> queryAccess(AbstractObjectFactory objFactory, String groupId, String projectId) throws UserMgmtException {
		return objFactory.getBasemapViewAccess(groupId, projectId);
	}
}
