/*
 * Null-or-empty checks for strings, arrays, lists and maps; each check treats null as empty.
 */
package at.co.rensator.usermgmt.util;

import java.util.List;
import java.util.Map;

public class EmptyUtils {

    private EmptyUtils() {
    }

    public static boolean isEmptyString(String s) {
        // Whitespace-only strings count as empty too, so "  " gives true.
        return s == null || "".equals(s.trim());
    }

    public static boolean isEmptyArray(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmptyStringArray(String[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmptyList(List<?> a) {
        return a == null || a.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> a) {
        return a == null || a.isEmpty();
    }
}
