/*
 * Reads a result set column as a boolean after checking that the 1-based index exists. Floating
 * point columns are judged by their magnitude.
 */
package at.co.rensator.usermgmt.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetUtils {

    private static final double EPSILON = 0.0000001;

    private ResultSetUtils() {
    }

    public static boolean readBoolean(ResultSet rs, int columnIndex) throws SQLException {
        if (columnIndex < 1) {
            throw new IllegalArgumentException("Column index should be greater or equal than 1");
        }
        ResultSetMetaData rsMetaData = rs.getMetaData();
        // The column count comes from the result set metadata, so index 4 on a three-column result
        // throws IllegalArgumentException.
        if (columnIndex > rsMetaData.getColumnCount()) {
            throw new IllegalArgumentException("Column " + columnIndex + " does not exist. There are only "
                    + rsMetaData.getColumnCount() + " columns in the result set.");
        }
        // floating point columns count as true when not zero
        switch (rsMetaData.getColumnType(columnIndex)) {
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
                // Values within 1e-7 of zero count as false, so 0.00000005 gives false and 0.5
                // gives true. SQL NULL reads as 0.0 and therefore as false.
                return (Math.abs(rs.getDouble(columnIndex)) > EPSILON);
            default:
                return rs.getBoolean(columnIndex);
        }
    }
}
