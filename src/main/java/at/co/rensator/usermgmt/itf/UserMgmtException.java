package at.co.rensator.usermgmt.itf;

/**
 * Exception of the user management.
 */
public class UserMgmtException extends Exception
{
	/**
	 * A fixed ID keeps serialized instances readable across builds. Change it only when the
	 * serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = -3770307581699482020L;
	
	/**
	 * The constructors without an error code set NOT_SPECIFIED.
	 */
	private final EUserMgmtErrorCode errorCode;
	
	
	/**
	 * Creates a user management exception.
	 * @param text the exception text
	 * @param cause the ancesting exception
	 * @param error the error code associated with the exception
	 */
	public UserMgmtException(String text, Throwable cause, EUserMgmtErrorCode error)
	{
		super(text, cause);
		errorCode = error;
	}
	
	/**
	 * Creates a user management exception.
	 * @param text the exception text
	 * @param cause the ancesting exception
	 */
	public UserMgmtException(String text, Throwable cause)
	{
		this(text, cause, EUserMgmtErrorCode.NOT_SPECIFIED);
	}
	
	/**
	 * Creates a user management exception.
	 * @param text the exception text
	 * @param error the error code associated with the exception
	 */
	public UserMgmtException(String text, EUserMgmtErrorCode error)
	{
		this(text, null, error);
	}
	
	/**
	 * Creates a user management exception.
	 * @param text the exception text
	 */
	public UserMgmtException(String text)
	{
		this(text, null, EUserMgmtErrorCode.NOT_SPECIFIED);
	}
	
	
	/**
	 * @param code the checked error code
	 * @return true if the given error code matches the real
	 * error code of this exception
	 */
	public boolean isCode(EUserMgmtErrorCode code)
	{
		// Identity comparison is enough because enum constants are singletons.
		return errorCode == code;
	}
	
	@Override
	public String toString()
	{
		// Example: "UM Error NOT_SPECIFIED: text caused by java.sql.SQLException: x". The message
		// part and the cause part are left out when null.
		StringBuilder txt = new StringBuilder("UM Error ").append(errorCode.name());
		
		String msg = getMessage();
		if (msg != null)
			txt.append(": ").append(msg);
		
		Throwable cause = getCause();
		if (cause != null)
			txt.append(" caused by ").append(cause.toString());
		
		return txt.toString();
	}
}
