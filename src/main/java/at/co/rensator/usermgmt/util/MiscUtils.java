/*
 * Small helpers for flag strings, trimming, null handling and the current time in whole seconds.
 */
package at.co.rensator.usermgmt.util;

public class MiscUtils {
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final String FLAG_SET = "X";
    private static final String EMPTY = "";

    private MiscUtils() {
    }

    public static String toFlag(boolean flag) {
        if (flag) {
            return FLAG_SET;
        } else {
            return EMPTY;
        }
    }

    /**
     * Null stays null rather than becoming an empty string.
     */
    public static String trimOrNull(String s) {
        String trimmed = s;
        if (trimmed != null) {
            trimmed = trimmed.trim();
        }
        return trimmed;
    }

    public static long currentUnixSeconds() {
        // Integer division drops the remainder, so 1999 ms gives 1 second.
        return System.currentTimeMillis() / MILLIS_PER_SECOND;
    }

    public static final String nullToEmpty(String s) {
        return (null == s) ? EMPTY : s;
    }

}
