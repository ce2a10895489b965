/*
 * Carries an authentication failure reason code on top of the base server exception and turns that
 * code into readable text. Both constructors pass a fixed completion status of 1 to the superclass
 * and keep the caller's reason in failureCode. getMessage joins the superclass's additional info
 * with the text from the static getTextForFailure. Callers can also use getTextForFailure on a
 * bare code, without an exception instance.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * Thrown when a user could not be authenticated.
 */

public class NIAuthenticationFailureException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starting value of failureCode. Both constructors overwrite it, so it appears only when a
	 * caller passes -1 itself.
	 */
	public static final int INVALID_FAILURE           = -1;
	public static final int UNKNOWN_FAILURE           =  0;
	public static final int WRONG_PASSWORD            =  1;
	public static final int ACCOUNT_DOES_NOT_EXIST    =  2;
	public static final int ACCOUNT_LOCKED            =  3;
	public static final int INVALID_PARMS             =  5;
	public static final int FAILURE_FROM_2105         =  6;
	public static final int SUCCESSFUL                =  7;
	/**
	 * The values are not declared in numeric order, and 8 and 9 are not assigned at all, so a
	 * lookup by number must go through the switch below rather than through declaration order.
	 */
	public static final int DATABASE_NOT_ACCESIBLE    =  4;
	public static final int DATABASE_LOGIN_FAILED     = 10;
	public static final int USER_NOT_MAPPED_TO_AN_ESSNI_GROUP = 11;
	public static final int TOKENS_NOT_SUPPORTED      = 12;
	public static final int TOKEN_EXPIRED             = 13;
	public static final int NO_REMOTE_LOCATION_GIVEN  = 14;
	public static final int DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST = 15;                 
	public static final int DATABASE_NOT_ACCESIBLE_INVALID_CERT = 16;                 
	public static final int DATABASE_NOT_ACCESIBLE_CONNECT_REFUSED = 17;                 
	public static final int DATABASE_NOT_ACCESIBLE_SOCKET_TIMEOUT = 18;                 
	public static final int TOKEN_TYPE_NOT_SUPPORTED = 19;                 
	public static final int USER_IN_ADMIN_AND_SECADMIN_GROUPS = 20 ;

	/**
	 * Holds whatever int the caller passed. Nothing checks it against the constants, so
	 * out-of-range values are kept as given.
	 */
	private int failureCode = INVALID_FAILURE;
	
	/**
	 * Constructs a authentication failure exception for the specified code.
	 * @param failureCode The code expressing the failure reason behind this exception.
	 */
	public NIAuthenticationFailureException(int failureCode)
	{
		// The completion status is the same for every authentication failure; the specific reason
		// is carried only in failureCode.
		super(1);

		this.failureCode = failureCode;
	}

	/**
	 * Constructs a authentication failure exception for the specified code, and
	 * providing additional information.
	 * @param failureCode The code expressing the failure reason behind this exception.
	 * @param additionalInfo More specific information on this failure
	 */
	public NIAuthenticationFailureException(int failureCode, String additionalInfo)
	{
		// The superclass keeps additionalInfo, and getMessage reads it back through
		// getAdditionalInfo.
		super(1, additionalInfo);

		this.failureCode = failureCode;
	}

	/**
	 * Return failure message associated with this exception
	 */
	public String getMessage()
	{
		// Builds a three-line message. For example, new
		// NIAuthenticationFailureException(WRONG_PASSWORD, "x") gives "Exception:
		// NIAuthenticationFailureException", then "Additional info: x", then "Failure code = (1) a
		// wrong password". If getAdditionalInfo returns null, StringBuffer appends the text
		// "null".
		StringBuffer sb = new StringBuffer();

		sb.append("Exception: NIAuthenticationFailureException");
		sb.append("\nAdditional info: ");
		sb.append(getAdditionalInfo());
		sb.append("\nFailure code = ");
		
		sb.append(getTextForFailure(failureCode));

		return (sb.toString());
	}

	/**
	 * Returns the code expressing the specific reason behind this exception.
	 * @see NIAuthenticationFailureException#INVALID_FAILURE
	 * @see NIAuthenticationFailureException#UNKNOWN_FAILURE
	 * @see NIAuthenticationFailureException#WRONG_PASSWORD
	 * @see NIAuthenticationFailureException#ACCOUNT_DOES_NOT_EXIST
	 * @see NIAuthenticationFailureException#ACCOUNT_LOCKED
	 * @see NIAuthenticationFailureException#DATABASE_NOT_ACCESIBLE
	 * @see NIAuthenticationFailureException#INVALID_PARMS
	 * @see NIAuthenticationFailureException#FAILURE_FROM_2105
	 * @see NIAuthenticationFailureException#SUCCESSFUL
	 * @see NIAuthenticationFailureException#DATABASE_LOGIN_FAILED
	 * @see NIAuthenticationFailureException#USER_NOT_MAPPED_TO_AN_ESSNI_GROUP
	 * @see NIAuthenticationFailureException#TOKENS_NOT_SUPPORTED
	 * @see NIAuthenticationFailureException#TOKEN_EXPIRED
	 * @see NIAuthenticationFailureException#NO_REMOTE_LOCATION_GIVEN
	 * @see NIAuthenticationFailureException#DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST
	 * @see NIAuthenticationFailureException#DATABASE_NOT_ACCESIBLE_INVALID_CERT
	 * @see NIAuthenticationFailureException#DATABASE_NOT_ACCESIBLE_CONNECT_REFUSED
	 * @see NIAuthenticationFailureException#DATABASE_NOT_ACCESIBLE_SOCKET_TIMEOUT
	 * @see NIAuthenticationFailureException#TOKEN_TYPE_NOT_SUPPORTED
	 * @see NIAuthenticationFailureException#USER_IN_ADMIN_AND_SECADMIN_GROUPS
	 */
	public int getCode()
	{
		// Returns the raw stored code, so callers comparing it against the constants see exactly
		// what the constructor received.
		return(failureCode);
	}

	/**
	 * Static, so a code can be rendered to text without building an exception.
	 */
	public static String getTextForFailure(int failure)
	{
		StringBuffer result = new StringBuffer();
		// Every result starts with the numeric code in parentheses, including the default case, so
		// the number is never lost even when the text is generic.
		String prefix = new String("(" + failure + ") ");

		// The case labels must be compile-time constants with distinct values. A constant added
		// above without a matching case here falls through to the default text.
		switch (failure)
		{
			case INVALID_FAILURE:         result.append(prefix).append("an invalid reason");
                                      break;
			case UNKNOWN_FAILURE:         result.append(prefix).append("an unknown reason");
										  break;

			case WRONG_PASSWORD:          result.append(prefix).append("a wrong password");
										  break;

			case ACCOUNT_DOES_NOT_EXIST:  result.append(prefix).append("the use of an account that does not exist");
										  break;

			case ACCOUNT_LOCKED:          result.append(prefix).append("the use of an account that is locked");
										  break;

			case INVALID_PARMS:           result.append(prefix).append("the invalid parameters supplied");
										  break;

			// This code reports the wrong-password and missing-account reasons together as one
			// combined text.
			case FAILURE_FROM_2105:       result.append(prefix).append("a wrong password, or use of an account that does not exist");
										  break;

			case SUCCESSFUL:              result.append(prefix).append("successful return");
										  break;

			case DATABASE_NOT_ACCESIBLE:  result.append(prefix).append("the database is not accessible");
										  break;

			case DATABASE_LOGIN_FAILED:   result.append(prefix).append("failed to log on to the database due to invalid username/password/token");
			                              break;

			// The spacing before the colon here and in the cases below changes nothing, because
			// the labels are ordinary constants.
			case USER_NOT_MAPPED_TO_AN_ESSNI_GROUP :
										  result.append(prefix).append("The account's user name and/or user groups have not been mapped to an ESSNI group");
                                          break;

			case TOKENS_NOT_SUPPORTED     :
				                          result.append(prefix).append("token authentication not supported for this policy type");
										  break;

			case TOKEN_EXPIRED :
				                          result.append(prefix).append("the given token is expired");
										  break;

			case NO_REMOTE_LOCATION_GIVEN :
									      result.append(prefix).append("no URL provided in remote policy");
	                                      break;
	                  
			case DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST :  
					                      result.append(prefix).append("unknonwn remote authentication host");
	                                      break;
	                  
			case DATABASE_NOT_ACCESIBLE_INVALID_CERT :
				                          result.append(prefix).append("no valid certificate in trust store"); 
									      break;
	                  
			case DATABASE_NOT_ACCESIBLE_CONNECT_REFUSED :
				                          result.append(prefix).append("connection refused (possible invalid WAS username/password, or host URL)"); 
									      break;
	                  
			case DATABASE_NOT_ACCESIBLE_SOCKET_TIMEOUT :
				                          result.append(prefix).append("socket timeout (possible invalid host location, or firewall issue)"); 
									      break;	                  

			case USER_IN_ADMIN_AND_SECADMIN_GROUPS:
	                                      result.append(prefix).append("connection refused because account is mapped to both admin and secadmin groups");
									      break;

			// Any code without its own case ends here. For example, 8 gives "(8) Unknown" and 19
			// gives "(19) Unknown", while -1 has its own case above.
			default:
				                          result.append(prefix).append("Unknown");
										  break;
		}

		// Returns a new String on each call; the StringBuffer is local to this call, so nothing is
		// shared between callers.
		return(result.toString());
	}

}
