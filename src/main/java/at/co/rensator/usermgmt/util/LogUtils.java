/*
 * Holds the shared package logger and turns lists and sets into bracketed text for log messages.
 */
package at.co.rensator.usermgmt.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class LogUtils {
    public static final Logger logger = Logger.getLogger("at.co.rensator.usermgmt");

    private LogUtils() {
    }

    public static String listToString(List<?> l) {
        // Null and empty lists both give "[]". Otherwise elements print through toString, for
        // example "[a, b]".
        if (EmptyUtils.isEmptyList(l)) {
            return "[]";
        }
        return Arrays.toString(l.toArray());
    }

    public static String setToString(Set<?> s) {
        if (s == null) {
            return listToString(null);
        }
        // Elements appear in the set's own iteration order.
        return listToString(new ArrayList<Object>(s));
    }
}
