/*
 * Runs a license check by loading a class by its fixed name and invoking that class's public
 * static no-argument checkLicense method through reflection, so the class is only needed at run
 * time. Any reflection failure, and any exception thrown by the check itself, comes back as a
 * UserMgmtException.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class to call com.mysynergis.core.application.UmModule.checkLicense() by reflection.
 *
 */
public class LicenseChecker {

	private LicenseChecker() {
	}

	/**
	 * Calls com.mysynergis.core.application.UmModule.checkLicense() by reflection.
	 * 
	 * @throws UserMgmtException
	 *             If checking the license fails.
	 */
	static void checkLicense() throws UserMgmtException {
		try {
			Class<?> class1 = Class.forName("com.mysynergis.core.application.UmModule");
			Method checkLicense = class1.getMethod("checkLicense");
			// The receiver is null because the method is static; an exception thrown by the check
			// arrives wrapped in InvocationTargetException.
			checkLicense.invoke(null);
		} catch (IllegalAccessException e) {
			throwLicenseFailure(e);
		} catch (IllegalArgumentException e) {
			throwLicenseFailure(e);
		} catch (InvocationTargetException e) {
			throwLicenseFailure(e);
		} catch (NoSuchMethodException e) {
			throwLicenseFailure(e);
		} catch (SecurityException e) {
			throwLicenseFailure(e);
		} catch (ClassNotFoundException e) {
			throwLicenseFailure(e);
		}
	}

	private static void throwLicenseFailure(Exception e) throws UserMgmtException {
		throw new UserMgmtException(String.format("Checking license failed: %s.", e), e);
	}

}
