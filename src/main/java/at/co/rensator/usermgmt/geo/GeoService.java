/*
 * Represents one geo service with an id, a display name, the factory it was built with and an
 * optional query filter that is attached after construction. Identity rests on the id alone:
 * equals and hashCode ignore name, factory and filter, so list lookups such as the contains check
 * against denied services match services by id.
 */
package at.co.rensator.usermgmt.geo;

import at.co.rensator.usermgmt.cache.Accessible;
import at.co.rensator.usermgmt.data.DatabaseObjectFactory;
import at.co.rensator.usermgmt.itf.IGeoQueryFilter;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import org.apache.log4j.Logger;

/**
 * An instance of this class represents an geo-service.
 *
 */
public class GeoService extends Accessible implements IGeoService {

	private final static Logger logger = LogUtils.logger;

	private DatabaseObjectFactory objFactory;
	private String serviceId;
	private String serviceName;

	private IGeoQueryFilter queryFilter;

	public GeoService(DatabaseObjectFactory objFactory, String serviceId, String serviceName) {
		this.objFactory = objFactory;
		this.serviceId = serviceId;
		this.serviceName = serviceName;

		// Logged before any filter can be set, so this debug line never includes a queryFilter.
		if (logger.isDebugEnabled()) {
			logger.debug(this.toString());
		}
	}

	public String getId() {
		return serviceId;
	}

	public String getName() {
		return serviceName;
	}

	public IGeoQueryFilter getQueryFilter() throws UserMgmtException {
		return queryFilter;
	}

	public void setQueryFilter(IGeoQueryFilter queryFilter) {
		this.queryFilter = queryFilter;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a null id the hash is 31 * 1 + 0 = 31, which fits equals treating two null ids as
		// equal.
		result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GeoService other = (GeoService) obj;
		if (serviceId == null) {
			if (other.serviceId != null) {
				return false;
			}
		} else if (!serviceId.equals(other.serviceId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Null parts are left out; without a filter the separator after the name stays, e.g.
		// Service [id=a, name=b, ].
		return "Service ["
				+ (objFactory != null ? "objFactory=" + objFactory + ", " : "")
				+ (serviceId != null ? "id=" + serviceId + ", " : "")
				+ (serviceName != null ? "name=" + serviceName + ", " : "")
				+ (queryFilter != null ? "queryFilter=" + queryFilter.toString() : "") + "]";
	}

}
