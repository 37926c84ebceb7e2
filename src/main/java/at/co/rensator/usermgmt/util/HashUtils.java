/*
 * Turns an input string into an upper-case hex digest: SHA-1 over salt plus input when a salt is
 * given, otherwise MD5 of the input. Empty input or a blank salt gives an empty string without
 * hashing. Any failure is logged and rethrown as a UserMgmtException with the SECURITY code.
 */
package at.co.rensator.usermgmt.util;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.security.MessageDigest;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class HashUtils {
    private static Logger LOG = LogUtils.logger;

    private HashUtils() {
    }

    public static String hashWithOptionalSalt(String input, Optional<String> salt) throws UserMgmtException {
        // A salt that is present but blank does not fall back to MD5; sha1Salted then returns an
        // empty string.
        if (salt.isPresent()) {
            return sha1Salted(input, salt.get());
        } else {
            return md5(input);
        }
    }

    private static String md5(final String input) throws UserMgmtException {
        try {
            if (StringUtils.isEmpty(input)) {
                return "";
            } else {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so digests of non-ASCII input
                // depend on that setting.
                final byte[] digest = md5.digest(input.getBytes());
                return toHex(digest);
            }
        } catch (Exception e) {
            final String message = String.format("EXCEPTION: computing MD5 hash value failed: %s", e.getMessage());
            LOG.error(message);
            throw new UserMgmtException("Computing MD5 hash value failed.", e, EUserMgmtErrorCode.SECURITY);
        }
    }


    private static String sha1Salted(final String input, final String salt) throws UserMgmtException {
        try {
            if (StringUtils.isEmpty(input) || StringUtils.isBlank(salt)) {
                return "";
            } else {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                // The salt comes first: salt "s" with input "pw" hashes the bytes of "spw".
                md.update((salt + input).getBytes());
                byte byteData[] = md.digest();
                return toHex(byteData);
            }
        } catch (Exception e) {
            final String message = String.format("EXCEPTION: computing SHA1 hash value failed: %s", e.getMessage());
            LOG.error(message);
            throw new UserMgmtException("Computing SHA1 hash value failed.", e, EUserMgmtErrorCode.SECURITY);
        }
    }

    private static String toHex(byte[] in) {
        int len = in.length;
        StringBuilder hexString = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF maps signed bytes to 0..255, and values below 16 get a leading
            // zero. Byte 0x0A gives "0A" and byte -1 gives "FF". The output always has two
            // characters per byte: 32 for MD5, 40 for SHA-1.
            if ((in[i] & 0xFF) < 16) {
                hexString.append("0");
            }
            hexString.append(Long.toString(in[i] & 0xFF, 16));
        }
        return hexString.toString().toUpperCase();
    }

}
