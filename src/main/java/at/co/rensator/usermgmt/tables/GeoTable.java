/*
 * Describes one table of a datasource for a user group: id, name, description, whether its
 * attributes may be queried, and the ids of the query filters that apply to it. Tables are
 * combined through inheritCanQuery and mergeFilterIds, which only widen the query right and grow
 * the id list. buildQueryFilter later turns the collected ids into one merged filter through the
 * factory.
 */
package at.co.rensator.usermgmt.tables;

import at.co.rensator.usermgmt.AbstractObjectFactory;
import at.co.rensator.usermgmt.access.filter.QueryFilter;
import at.co.rensator.usermgmt.itf.IGeoQueryFilter;
import at.co.rensator.usermgmt.itf.IGeoTable;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An instance of this class represents an table.
 *
 */
public class GeoTable implements IGeoTable {

	private final static Logger logger = LogUtils.logger;

	private AbstractObjectFactory userMgmt;

	private String id;
	private String name;
	private String description;
	private String datasourceName;

	// IDs of the query filters of this table; extended by merge operations
	private List<String> filterIds;
	// whether the attributes of this table may be queried
	private boolean canQuery;

	public GeoTable(AbstractObjectFactory userMgmt, String tableID, String tableName, String tableDesc, String dataset,
			String queryFilterID, boolean canQueryAttr) {
		this.userMgmt = userMgmt;
		this.id = tableID;
		this.datasourceName = dataset;
		this.name = tableName;
		this.description = tableDesc;

		// A null queryFilterID leaves this list empty, so buildQueryFilter then returns null.
		this.filterIds = new ArrayList<String>();
		addFilterId(queryFilterID);

		this.canQuery = canQueryAttr;

		if (logger.isDebugEnabled()) {
			logger.debug("tableID ==" + tableID + ", tableName ==" + tableName + ", tableDesc ==" + tableDesc +
					", queryFilterID ==" + queryFilterID);
			logger.debug("CanQueryAttr=" + canQueryAttr);
		}
	}

	public String toString() {
		return getName();
	}

	/**
	 * Equality and the hash depend on the id only; name, datasource and query right do not matter.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return ((GeoTable) obj).getID()
		.equals(getID());
	}

	public int hashCode() {
		return getID() == null ? 0 : getID()
				.hashCode();
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public boolean canQueryAttributes() {
		return canQuery;
	}

	/*
	 * Builds the merged query filter of all filter IDs of this table.
	 */
	public QueryFilter buildQueryFilter() throws UserMgmtException {
		if (filterIds.isEmpty()) {
			return null;
		}
		QueryFilter filter = null;
		// If the factory returns an empty list, the loop never runs and null is returned.
		List<QueryFilter> queryFilters = userMgmt.getQueryFiltersByIds(filterIds);
		for (QueryFilter qFilter : queryFilters) {
			// The first filter seeds the result and each later one is merged into it, e.g. ids [a,
			// b, c] give a.merge(b).merge(c).
			if (filter == null) {
				filter = qFilter;
				continue;
			}
			filter = (QueryFilter) filter.merge(qFilter);
		}
		return filter;
	}

	/*
	 * canQuery has an or
	 */
	void inheritCanQuery(GeoTable other) {
		// Once true, canQuery stays true: false |= true gives true, and true |= false keeps true.
		canQuery |= other.canQueryAttributes();
	}

	void mergeFilterIds(GeoTable other) {
		for (String id : other.filterIds) {
			addFilterId(id);
		}
	}

	private void addFilterId(String id) {
		// Null ids are skipped and duplicates ignored, so the list keeps first-seen order without
		// repeats.
		if (id != null && !filterIds.contains(id)) {
			filterIds.add(id);
		}
	}

	/**
	 * @return the userMgmt
	 */
	protected AbstractObjectFactory getUserMgmt() {
		return userMgmt;
	}

	public IGeoQueryFilter getQueryFilter() throws UserMgmtException {
		// Rebuilt on every call, so each call queries the factory again.
		return buildQueryFilter();
	}
}
