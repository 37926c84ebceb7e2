/*
 * Handles two quirks of Ucanaccess JDBC connections, which are recognised by their class name:
 * unloading the database through a method looked up by reflection, and spotting the timer error
 * that closing such a connection can raise. Only isCancelledTimerError checks the connection kind
 * itself, so unloadDb relies on its caller to check first.
 */
package at.co.rensator.usermgmt;

import at.co.rensator.usermgmt.util.LogUtils;

import java.lang.reflect.Method;
import java.sql.Connection;

import org.apache.log4j.Logger;

class UcanaccessHelper
{
  private static final Logger logger = LogUtils.logger;

  private UcanaccessHelper()
  {
  }

  static boolean isCancelledTimerError(IllegalStateException e, Connection con)
  {
    if (!isUcanaccess(con)) {
      return false;
    }
    // in the ucanaccess driver, the timer may be already cancelled when the connection is closed
    return e.toString().contains("Timer already cancelled");
  }

  static void unloadDb(Connection con)
  {
    Method method = null;
    try {
      // getDeclaredMethod sees only methods declared on the connection's own class, not inherited
      // ones; a failed lookup is logged, and the unload is skipped.
      method = con.getClass().getDeclaredMethod("unloadDB");
    } catch (NoSuchMethodException e) {
      logger.warn("Trying to call 'unloadDB' method on the UcanaccessConnection. No such method found exception: "
          + e);
    } catch (SecurityException e) {
      logger.warn("Trying to call 'unloadDB' method on the UcanaccessConnection. Security exception: " + e);
    }
    if (method == null) {
      return;
    }
    try {
      method.invoke(con);
    } catch (Exception e) {
      logger.warn("Calling 'unloadDB' method on the UcanaccessConnection failed: " + e);
    }
  }

  static boolean isUcanaccess(Connection con)
  {
    // The match is a substring test on the canonical class name.
    return con.getClass().getCanonicalName()
        .contains("UcanaccessConnection");
  }

}
