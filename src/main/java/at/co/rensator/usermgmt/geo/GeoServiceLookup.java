package at.co.rensator.usermgmt.geo;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.access.AbstractGroupLoader;
import at.co.rensator.usermgmt.token.UserToken;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.Map;

/**
 *
 * This is an internal class and not part of the API
 *
 */
public class GeoServiceLookup extends AbstractGroupLoader<IGeoService> {

	public GeoServiceLookup(UserToken token) throws UserMgmtException {
		super(token);
	}

	/**
	 * The projectId is ignored, so service access is looked up per group only and is the same in
	 * every project.
	 */
	@Override
	protected Map<IGeoService, Boolean> queryAccess(AbstractObjectFactory objFactory, String groupId, String projectId) throws UserMgmtException {
		return objFactory.getGeoServiceAccess(groupId);
	}
}
