package at.co.rensator.usermgmt.lookup;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.access.AbstractGroupLoader;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.Map;

/**
 * This is an internal class and not part of the API
 */
public class AccessLookup extends AbstractGroupLoader<String> {

	public AccessLookup(UserToken token) throws UserMgmtException {
		super(token);
	}

	/**
	 * Both identifiers are passed unchanged to getMapViewAccess, in the order received, so the group
	 * loader uses the map view access query.
	 */
	@Override
	protected Map<String, Boolean> queryAccess(AbstractObjectFactory objFactory, String groupId, String projectId) throws UserMgmtException {
		return objFactory.getMapViewAccess(groupId, projectId);
	}
}
