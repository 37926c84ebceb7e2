/*
 * Keeps the tables visible to one group, bucketed by datasource name, and answers lookups by id or
 * name within a datasource. A list is built from a flat table list. mergeFrom absorbs another
 * group's list, and updatePermissions spreads query rights and filter ids among the tables of each
 * datasource. The per-datasource lists can be shared with clones and with lists merged from, so
 * changes made through one object can show in another.
 */
package at.co.rensator.usermgmt.tables;

import at.co.rensator.usermgmt.itf.IGeoTable;
import at.co.rensator.usermgmt.itf.IGeoTables;
import at.co.rensator.usermgmt.itf.UserMgmtException;
import at.co.rensator.usermgmt.util.EmptyUtils;
import at.co.rensator.usermgmt.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *
 * This is an internal class and not part of the API
 *
 */
public class TableList implements IGeoTables, Cloneable {

	private final static Logger logger = LogUtils.logger;

	private String group;
	/**
	 * A Hashtable, so datasource names must not be null; get or put with a null key throws
	 * NullPointerException.
	 */
	private Map<String, List<GeoTable>> tablesByDatasource;

	public TableList(String group, List<GeoTable> tables) {
		this.group = group;
		tablesByDatasource = new Hashtable<String, List<GeoTable>>();
		if (EmptyUtils.isEmptyList(tables)) {
			return;
		}
		for (GeoTable geoTable : tables) {
			String datasourceName = geoTable.getDatasourceName();
			List<GeoTable> items = tablesByDatasource.get(datasourceName);
			if (items == null) {
				items = new ArrayList<GeoTable>();
				tablesByDatasource.put(datasourceName, items);
			}
			// contains uses GeoTable.equals, so a later table with the same id in one datasource
			// is dropped and the first one is kept.
			if (!items.contains(geoTable)) {
				items.add(geoTable);
			}
		}
	}

	/*
	 * Merges the tables of "other" into the tables of "this" with the same datasource and name.
	 * If "this" is empty, it takes a shallow copy of the tables of "other".
	 */
	public synchronized void mergeFrom(TableList other) {
		if (isEmpty()) {
			if (other.isEmpty()) {
				return;
			}
			// Only the map is copied; the lists inside remain the same objects as in other.
			tablesByDatasource = (Hashtable<String, List<GeoTable>>) ((Hashtable) other.tablesByDatasource).clone();
			return;
		}
		// Tables are paired by name, not by id; the tables and datasources that only other has are
		// taken over, so the result holds the tables of both lists.
		Set<String> datasources = tablesByDatasource.keySet();
		for (String datasourceName : datasources) {
			Map<String, GeoTable> otherTables = new HashMap<String, GeoTable>();
			if (!other.tablesByDatasource.containsKey(datasourceName)) {
				continue;
			}
			List<GeoTable> tables2 = other.tablesByDatasource.get(datasourceName);
			for (GeoTable geoTable : tables2) {
				otherTables.put(geoTable.getName(), geoTable);
			}
			List<GeoTable> tables1 = this.tablesByDatasource.get(datasourceName);
			for (GeoTable geoTable : tables1) {
				// Tables of this list without a same-named table in other are left unchanged.
				GeoTable otherTable = otherTables.get(geoTable.getName());
				if (otherTable == null) {
					continue;
				}
				// TableMerger does nothing when only the active user group is used, so in that
				// mode only the adding of new tables below has an effect.
				TableMerger.mergeTables(geoTable, otherTable);
			}
			for (GeoTable geoTable : tables2) {
				// Matched by id here, so a table of other with the same name but a different id is
				// added beside the table it was merged into.
				if (!tables1.contains(geoTable)) {
					tables1.add(geoTable);
				}
			}
		}
		// Datasources present only in other are taken over by reference, so later edits to those
		// lists affect both objects.
		for (String datasourceName : other.tablesByDatasource.keySet()) {
			if (!tablesByDatasource.containsKey(datasourceName)) {
				tablesByDatasource.put(datasourceName, other.tablesByDatasource.get(datasourceName));
			}
		}
	}

	@Override
	public String toString() {
		return "TableList, group: " + group;
	}

	@Override
	public Object clone() {
		// Passing null builds an empty map, which is then replaced by a shallow copy of this map.
		TableList otherList = new TableList(group, null);
		otherList.tablesByDatasource = (Hashtable<String, List<GeoTable>>) ((Hashtable) this.tablesByDatasource).clone();
		return otherList;
	}

	public boolean isEmpty() {
		// A datasource key mapped to an empty list still counts as content, since only the map's
		// size is checked.
		return tablesByDatasource == null || tablesByDatasource.isEmpty();
	}

	Map<String, List<GeoTable>> getTablesByDatasource() {
		return tablesByDatasource;
	}

	/**
	 * Walks the datasource lists one after another in map order, skipping lists that remove() left
	 * empty; remove() deletes from the list of the last returned table, which clones share.
	 */
	public Iterator<GeoTable> iterator() {
		return new Iterator() {

			private final Iterator<List<GeoTable>> datasourceIterator = getTablesByDatasource().values().iterator();
			private Iterator<GeoTable> tableIterator;
			private Iterator<GeoTable> lastIterator;

			/**
			 * @see java.util.Iterator#hasNext()
			 */
			public boolean hasNext() {
				// Moves on to the next datasource list until one has tables, e.g. lists [], [t1]
				// yield t1 after the empty one is skipped.
				while ((tableIterator == null || !tableIterator.hasNext()) && datasourceIterator.hasNext()) {
					tableIterator = datasourceIterator.next().iterator();
				}
				return tableIterator != null && tableIterator.hasNext();
			}

			public GeoTable nextTable() {
				while (tableIterator == null || !tableIterator.hasNext()) {
					if (!datasourceIterator.hasNext()) {
						// When every list is used up it returns null and clears tableIterator, so
						// hasNext then reports false.
						tableIterator = null;
						return null;
					}
					tableIterator = datasourceIterator.next().iterator();
				}
				// Kept so that remove() deletes from the list that produced the last table, even
				// after hasNext has moved tableIterator on to the next list.
				lastIterator = tableIterator;
				return tableIterator.next();
			}

			/**
			 * @see java.util.Iterator#remove()
			 */
			public void remove() {
				lastIterator.remove();
			}

			/**
			 * @see java.util.Iterator#next()
			 */
			public Object next() {
				return nextTable();
			}
		};
	}

	public String[] getDatasourceNames() throws UserMgmtException {
		return tablesByDatasource.keySet()
		.toArray(new String[0]);
	}

	public GeoTable findTableById(String dataset, String tableID) throws UserMgmtException {
		List<GeoTable> tables = getTablesOf(dataset);
		if (EmptyUtils.isEmptyList(tables)) {
			logger.debug("No UM tables found for the data source " + dataset);
			return null;
		}
		for (GeoTable geoTable : tables) {
			// Returns the first table whose id equals tableID.
			if (geoTable.getID().equals(tableID)) {
				return geoTable;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("No UM configuration found for the table wich ID = '" + tableID + "' of the dabase " + dataset);
		}
		return null;
	}

	/*
	 * Returns null for an unknown datasource.
	 */
	private List<GeoTable> getTablesOf(String datasourceName) {
		// An empty dataset name gives an empty list, and an unknown name gives null after the
		// warning.
		if (EmptyUtils.isEmptyString(datasourceName)) {
			return new ArrayList<GeoTable>();
		}
		List<GeoTable> tables = tablesByDatasource.get(datasourceName);
		if (tables == null) {
			logger.warn("Unknown database: " + datasourceName);
		}
		return tables;
	}

	public GeoTable findTableByName(String dataset, String tableName) throws UserMgmtException {
		List<GeoTable> tables = getTablesOf(dataset);
		// Only an unknown datasource needs this check; an empty name yields an empty list, and the
		// loop then falls through to null.
		if (tables == null) {
			return null;
		}
		for (GeoTable geoTable : tables) {
			if (geoTable.getName()
					.equals(tableName)) {
				return geoTable;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("No UM configuration found for the table '" + tableName +
					"' of the dabase " + dataset);
		}
		return null;
	}

	/**
	 * Shares the query permission and the filter IDs among the tables of each datasource.
	 */
	public void updatePermissions() {
		// Any exception is logged and swallowed, so on failure the sharing may stop partway
		// through the datasources.
		try {
			Collection<List<GeoTable>> tables = tablesByDatasource.values();
			for (List<GeoTable> tableList : tables) {
				syncTablePermissions(tableList);
			}
		} catch (Exception cause) {
			logger.error("Updating 'can' permissions for the tables failed: " + cause);
		}
	}

	/**
	 * Each table takes the OR of the query right and the filter ids of every other table in the
	 * same list, and one pass is enough. With X(false, [f1]) and Y(true, [f2]), X becomes true
	 * with [f1, f2], then Y becomes true with [f2, f1].
	 */
	private static void syncTablePermissions(List<GeoTable> tableList) {
		for (GeoTable tableA : tableList) {
			for (GeoTable tableB : tableList) {
				if (tableA.equals(tableB)) {
					continue;
				}
				tableA.inheritCanQuery(tableB);
				tableA.mergeFilterIds(tableB);
			}
		}
	}

	public IGeoTable getTableByName(String datasource, String tableName) throws UserMgmtException {
		return findTableByName(datasource, tableName);
	}

	public IGeoTable getTableByID(String datasource, String id) throws UserMgmtException {
		return findTableById(datasource, id);
	}
}
