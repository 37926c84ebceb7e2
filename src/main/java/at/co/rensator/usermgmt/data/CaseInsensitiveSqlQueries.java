/*
 * Builds login, user-ID and salt queries that match usernames ignoring case, by wrapping the
 * column in LOWER(...) and lowercasing the quoted input. They are written with StringBuilder
 * instead of the fluent where, so that LOWER can surround the column.
 * CaseInsensitiveDbObjectFactory runs the salt query first, hashes the password with that salt,
 * and then runs the login query, swapping LOWER for LCASE where needed.
 */
package at.co.rensator.usermgmt.data;

import at.co.rensator.usermgmt.data.model.EFieldImsUser;
import at.co.rensator.usermgmt.data.model.ETable;
import at.co.rensator.usermgmt.data.query.SqlStatementBuilder;

public class CaseInsensitiveSqlQueries extends BaseSqlQueries {

	CaseInsensitiveSqlQueries() {
	}

	protected static String buildLoginQuery(final String username, final String password) {
		final StringBuilder sql = new StringBuilder("SELECT ")
				.append(EFieldImsUser.ID)
				.append(", ")
				.append(EFieldImsUser.USERNAME)
				.append(" FROM ")
				.append(ETable.UM_IMS_USER)
				.append(" WHERE ");

		// A null or empty password matches rows whose PWD IS NULL; otherwise the value is compared
		// lowercased on both sides.
		if (password != null && password.length() > 0) {
			sql.append("LOWER(")
					.append(EFieldImsUser.PWD)
					.append(") = ")
					.append(SqlStatementBuilder.quote(password.toLowerCase()));
		} else {
			sql.append(EFieldImsUser.PWD)
					.append(" IS NULL");
		}

		sql.append(" AND LOWER(")
				.append(EFieldImsUser.USERNAME)
				.append(")");
		sql.append(" = ")
				.append(SqlStatementBuilder.quote(username.toLowerCase()));

		return sql.toString();
	}

	protected static String buildUserIdQueryByUsername(final String username) {
		return new StringBuilder("SELECT ")
				.append(EFieldImsUser.ID)
				.append(", ")
				.append(EFieldImsUser.USERNAME)
				.append(" FROM ")
				.append(ETable.UM_IMS_USER)
				.append(" WHERE LOWER(")
				.append(EFieldImsUser.USERNAME)
				.append(") = ")
				.append(SqlStatementBuilder.quote(username.toLowerCase()))
				.toString();
	}

	protected static String buildPwdSaltQueryByUsername(final String username) {
		return new StringBuilder("SELECT ")
				.append(EFieldImsUser.PWDSALT)
				.append(" FROM ")
				.append(ETable.UM_IMS_USER)
				.append(" WHERE LOWER(")
				.append(EFieldImsUser.USERNAME)
				.append(") = ")
				.append(SqlStatementBuilder.quote(username.toLowerCase()))
				.toString();
	}
}
