/*
 * Wraps a dotted numeric version string and orders versions part by part, treating a blank string
 * as no version. equals and hashCode follow compareVersions, so versions that differ only in
 * trailing zero parts are equal.
 */
package at.co.rensator.usermgmt.util;

public class Version implements Comparable {
    private final String value;

    public Version(final String value) {
        // Blank or whitespace-only text becomes null, which sorts below any real version.
        if (EmptyUtils.isEmptyString(value)) {
            this.value = null;
        } else {
            this.value = value;
        }
    }

    public final String getValue() {
        return value;
    }

    public int compareVersions(final Version other) {
        int res = 0;

        if (other.getValue() == null && getValue() == null) {
            res = 0;
        } else if (other.getValue() == null) {
            res = 1;
        } else if (getValue() == null) {
            res = -1;
        } else {
            // Missing parts count as 0, and parts compare as numbers: "1.2" equals "1.2.0", and
            // "1.10" is above "1.9". A non-numeric part throws NumberFormatException from
            // Integer.parseInt.
            String[] thisParts = getValue().split("\\.");
            String[] thatParts = other.getValue().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart) {
                    res = -1;
                    break;
                }
                if (thisPart > thatPart) {
                    res = 1;
                    break;
                }
            }
        }
        return res;
    }


    @Override
    public int hashCode() {
        // trailing zero parts do not count, as in compareVersions
        return getValue() == null ? 0 : getValue().replaceAll("(\\.0+)+$", "").hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Version other = (Version) obj;
        return (compareVersions(other) == 0);
    }

    @Override
    public int compareTo(final Object o) {
        // Casts without checking, so a non-Version argument throws ClassCastException.
        return compareVersions((Version) o);
    }

}
