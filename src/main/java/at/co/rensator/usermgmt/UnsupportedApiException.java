package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.EUserMgmtErrorCode;
import at.co.rensator.usermgmt.itf.UserMgmtException;

/**
 * Always carries the NOT_IMPLEMENTED error code, and can only be built through notSupported.
 */
public class UnsupportedApiException extends UserMgmtException {
    private static final long serialVersionUID = -1283476118122357037L;
    private static final String ITF_PACKAGE = "at.co.rensator.usermgmt.itf";

    private UnsupportedApiException(String message) {
        super(message, EUserMgmtErrorCode.NOT_IMPLEMENTED);
    }

    /**
     * @return a specific exception saying, that the given method is not supported.
     *  The method name is fetched from a stack call, assuming that the current call
     *  is the method we're looking for.
     */
    public static UnsupportedApiException notSupported() {
        String calledMethodLocation = "";
        // Frames are scanned from the innermost call outward. The first frame whose class name
        // starts with the itf package, subpackages included, gives the location. If no such frame
        // exists, the message ends without a location.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName(); 
            if (className != null && className.startsWith(ITF_PACKAGE)) {
                // assuming that the first call to the user management API is from the class
                // we're interested in 
                calledMethodLocation = element.toString();
                break;
            }
        }

        return new UnsupportedApiException(
            "User Management API function not supported: " + calledMethodLocation);
    }
}
