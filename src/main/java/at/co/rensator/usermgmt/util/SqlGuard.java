/*
 * Rejects SQL clause text that contains certain characters or matches patterns for comments and
 * data-changing keywords. check throws a UserMgmtException with the SECURITY code on the first
 * hit, testing the plain fragments before the patterns. isSafe wraps check as a boolean and logs
 * the reason.
 */
package at.co.rensator.usermgmt.util;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlGuard {

    /**
     * Searched with contains on the upper-cased clause: form feed, carriage return and the block
     * comment opener.
     */
    private static final String[] FORBIDDEN_FRAGMENTS = {
            "\f", "\r", "/*"
    };

    private static Pattern keywordPattern(String keyword) {
        // Matches the keyword at the very start or right after whitespace, followed by whitespace.
        // "DELETE FROM T" matches, but "DELETED_FLAG = 1" does not, since D follows the keyword.
        // DOTALL lets the optional prefix span line breaks.
        return Pattern.compile("^(.+\\s)?" + keyword + "\\s.*", Pattern.DOTALL);
    }

    private static Pattern compileRegex(String s) {
        return Pattern.compile(s, Pattern.DOTALL);
    }

    /**
     * Each pattern must match the whole upper-cased clause: either a single quote anywhere before
     * a double dash, as in "A = 'X' -- Y", or one of the five keywords.
     */
    private static final Pattern[] FORBIDDEN_PATTERNS = {
            // SQL injection via comment
            compileRegex(".*'.*--.*"),
            keywordPattern("DELETE"), keywordPattern("CREATE"), keywordPattern("DROP"),  keywordPattern("ALTER"), keywordPattern("INSERT")
    };


    private SqlGuard() {
    }

    public static void check(String sqlClause) throws UserMgmtException {
        if (sqlClause == null) {
            return;
        }
        // Upper-casing first lets the keyword patterns catch any letter case, such as "drop table
        // t".
        final String upperCaseClause = sqlClause.toUpperCase();
        for (String fragment : FORBIDDEN_FRAGMENTS) {
            if (upperCaseClause.contains(fragment)) {
                String msg = "Malformed SQL clause \"" + sqlClause +
                        "\". It should not contain \"" + fragment +
                        "\" This is forbidden (a possible SQL injection attack?)";
                throw new UserMgmtException(msg, EUserMgmtErrorCode.SECURITY);
            }
        }
        for (Pattern pattern : FORBIDDEN_PATTERNS) {
            Matcher m = pattern.matcher(upperCaseClause);
            if (m.matches()) {
                String msg = "Malformed SQL clause \"" + sqlClause +
                        "\". It should not match the regular expression \"" + pattern.toString() +
                        "\" This is forbidden (a possible SQL injection attack?)";
                throw new UserMgmtException(msg, EUserMgmtErrorCode.SECURITY);
            }
        }
    }

    public static boolean isSafe(String sqlClause) {
        if (sqlClause == null) {
            return true;
        }
        // Null and empty strings pass without calling check.
        if (sqlClause.length() == 0) {
            return true;
        }
        try {
            check(sqlClause);
            return true;
        } catch (Exception e) {
            LogUtils.logger.warn(e.getMessage());
            return false;
        }
    }

}
