package at.co.rensator.usermgmt.data.query;

import at.co.rensator.usermgmt.data.model.ETable;
import at.co.rensator.usermgmt.data.model.ITableField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the text of a SELECT or UPDATE statement on the user management tables from
 * {@link ITableField} columns. The tables follow from the fields used, in the order of their first
 * use. The conditions are joined with AND in the order they are added. Values are written into the
 * text as SQL literals (strings quoted, a single quote doubled), since the callers execute the text.
 */
public class SqlStatementBuilder
{
	private final boolean update;
	private final boolean distinct;
	private final Set<ETable> tables = new LinkedHashSet<ETable>();
	/** select list, or the assignments of an update */
	private final List<String> columns = new ArrayList<String>();
	private final List<String> conditions = new ArrayList<String>();

	private SqlStatementBuilder(boolean update, boolean distinct)
	{
		this.update = update;
		this.distinct = distinct;
	}

	/**
	 * @return a builder of a SELECT statement, whose columns are added with {@link #field}
	 */
	public static SqlStatementBuilder select()
	{
		return new SqlStatementBuilder(false, false);
	}

	/**
	 * @return a builder of a SELECT DISTINCT statement
	 */
	public static SqlStatementBuilder selectDistinct()
	{
		return new SqlStatementBuilder(false, true);
	}

	/**
	 * @return a builder of an UPDATE statement on the table of the fields set
	 */
	public static SqlStatementBuilder update()
	{
		return new SqlStatementBuilder(true, false);
	}

	/**
	 * @return a builder of a SELECT statement, whose columns are added with {@link #select(ITableField)}
	 */
	public static SqlStatementBuilder create()
	{
		return new SqlStatementBuilder(false, false);
	}

	/**
	 * Adds the column to the select list; in an update the column is set to NULL.
	 */
	public SqlStatementBuilder field(ITableField field)
	{
		if (update)
		{
			return set(field, null);
		}
		return select(field);
	}

	/**
	 * Adds the column to the select list.
	 */
	public SqlStatementBuilder select(ITableField field)
	{
		columns.add(column(field));
		return this;
	}

	/**
	 * Adds the condition that the column equals the value, or is NULL for a null value.
	 */
	public SqlStatementBuilder where(ITableField field, Object value)
	{
		if (value == null)
		{
			conditions.add(column(field) + " IS NULL");
		}
		else
		{
			conditions.add(column(field) + " = " + toSqlLiteral(value));
		}
		return this;
	}

	/**
	 * Adds the condition that the column equals one of the values (none for an empty collection).
	 */
	public SqlStatementBuilder whereIn(ITableField field, Collection<?> values)
	{
		String col = column(field);
		if (values == null || values.isEmpty())
		{
			conditions.add("1 = 0");
			return this;
		}
		StringBuilder sb = new StringBuilder(col).append(" IN (");
		for (Iterator<?> it = values.iterator(); it.hasNext();)
		{
			sb.append(toSqlLiteral(it.next()));
			if (it.hasNext())
			{
				sb.append(", ");
			}
		}
		conditions.add(sb.append(")").toString());
		return this;
	}

	/**
	 * Adds the condition that the two columns are equal.
	 */
	public SqlStatementBuilder join(ITableField field, ITableField other)
	{
		conditions.add(column(field) + " = " + column(other));
		return this;
	}

	/**
	 * Sets the column of an update to the value (NULL for a null value).
	 */
	public SqlStatementBuilder set(ITableField field, String value)
	{
		columns.add(column(field) + " = " + toSqlLiteral(value));
		return this;
	}

	/**
	 * Sets the column of an update to a time given in seconds since 1970.
	 */
	public SqlStatementBuilder setTimestamp(ITableField field, long seconds)
	{
		columns.add(column(field) + " = " + seconds);
		return this;
	}

	@Override
	public String toString()
	{
		StringBuilder sql = new StringBuilder();
		if (update)
		{
			sql.append("UPDATE ").append(tables.isEmpty() ? "" : tables.iterator().next().name());
			sql.append(" SET ");
			appendList(sql, columns, ", ");
		}
		else
		{
			sql.append(distinct ? "SELECT DISTINCT " : "SELECT ");
			appendList(sql, columns, ", ");
			sql.append(" FROM ");
			List<String> names = new ArrayList<String>();
			for (ETable table : tables)
			{
				names.add(table.name());
			}
			appendList(sql, names, ", ");
		}
		if (!conditions.isEmpty())
		{
			sql.append(" WHERE ");
			appendList(sql, conditions, " AND ");
		}
		return sql.toString();
	}

	/**
	 * @return the value with each single quote doubled, for use inside a quoted SQL string
	 */
	public static String escape(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replace("'", "''");
	}

	/**
	 * @return the value as a quoted SQL string literal, or NULL
	 */
	public static String quote(String value)
	{
		if (value == null)
		{
			return "NULL";
		}
		return "'" + escape(value) + "'";
	}

	/**
	 * @return the value as an SQL literal: NULL, a number as is, a boolean as 1 or 0, anything else
	 * as a quoted string
	 */
	public static String toSqlLiteral(Object value)
	{
		if (value == null)
		{
			return "NULL";
		}
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		if (value instanceof Number)
		{
			return value.toString();
		}
		return quote(value.toString());
	}

	private String column(ITableField field)
	{
		tables.add(field.getTable());
		// an update names one table, so its columns stay unqualified
		return update ? field.toString() : field.getTable().name() + "." + field.toString();
	}

	private static void appendList(StringBuilder sql, List<String> items, String separator)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
			{
				sql.append(separator);
			}
			sql.append(items.get(i));
		}
	}
}
