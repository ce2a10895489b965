package com.ibm.storage.ess.ni.exception;

/**
 * Thrown in response to a command that the remote server could not perform
 * because the requested action is not authorized.
 * 
 */
public class NIUnauthorizedServerException extends NIServerException {

    /**
     * The failure codes below are separate from the completion status kept by the superclass. An
     * exception carries both values.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Unspecified failure
     */
    public static final int FAILURE_UNKNOWN = 0;

    /**
     * The command was not authorized to be performed by this account.
     */
    public static final int COMMAND_NOT_AUTHORIZED = 1;

    /**
     * The attempt to login to the device resulted in a password expired
     * response.
     */
    public static final int PASSWORD_EXPIRED = 2;

    /**
	 * The attemp to login to the device has resulted in a password expired
	 * response since it has only been used once.
	 * The account owner must change their password in order to login.
	 */
	public static final int NEW_ACCOUNT_PWD_EXPIRED = 3;

	/**
	 * The attempt to apply a policy to an account is not authorized since a non-secadmin
	 * cannot apply a policy to a given account.
	 */
	public static final int NOT_AUTHORIZED_TO_MODIFY_APPLY_POLICY = 4;

	/**
	 * The attempt to modify an account for an adminstrator has been denied until the login
	 * is performed as a security administrator
	 */
	public static final int ADMIN_CANNOT_MODIFY_SECADMIN_ACCOUNTS = 5;

	/**
	 * The attempt to modify an account for an security adminstrator has been denied until the login
	 * is performed as a security administrator
	 */
	public static final int SECADMIN_CANNOT_MODIFY_NONSECADMIN_ACCOUNTS = 6;
    
    /**
     * The specific failure code set for this exception
     */
    private int failureCode;
    

    /**
     * Constructs a server exception for the specified completionStatus giving a
     * default failure code of COMMAND_NOT_AUTHORIZED.
     * 
     * @param completionStatus
     *            The completionStatus returned by the server.
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_SUCCESS
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_FAILED
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_VOL_NOT_FOUND
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_OBJECT_NOT_FOUND
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_INVALID
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_TIMEDOUT
     */
    public NIUnauthorizedServerException(int completionStatus)
    {
    	// Without an explicit failure code, the exception means the account is not authorized for
    	// the command.
    	super(completionStatus);
    	failureCode = COMMAND_NOT_AUTHORIZED;
    }

    /**
     * Constructs a server exception for the specified completionStatus giving a
     * default failure code of COMMAND_NOT_AUTHORIZED, and
     * providing additional error data.
     * 
     * @param completionStatus
     *            The completionStatus returned by the server.
     * @param additionalInfo
     *            More specific information on this exception.
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_SUCCESS
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_FAILED
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_VOL_NOT_FOUND
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_OBJECT_NOT_FOUND
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_INVALID
     * @see com.ibm.storage.ess.ni.exception.NIServerException#RC_TIMEDOUT
     */
    public NIUnauthorizedServerException(int completionStatus, String additionalInfo)
    {
    	super(completionStatus, additionalInfo);
    	failureCode = COMMAND_NOT_AUTHORIZED;
    }

    /**
     * Constructs a server exception for the specified completionStatus giving a
     * authorization failure code of failureCode.
     * 
     * @param completionStatus
     *            The completionStatus returned by the server.
     * @param failureCode
     *            The failure code returned by the server.
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#COMMAND_NOT_AUTHORIZED
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#PASSWORD_EXPIRED
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#NEW_ACCOUNT_PWD_EXPIRED 
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#NOT_AUTHORIZED_TO_MODIFY_APPLY_POLICY
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#ADMIN_CANNOT_MODIFY_SECADMIN_ACCOUNTS
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#SECADMIN_CANNOT_MODIFY_NONSECADMIN_ACCOUNTS
     */
    public NIUnauthorizedServerException(int completionStatus, int failureCode)
    {
    	// The failure code is stored as given and not checked against the constants above, so any
    	// int value is accepted.
    	super(completionStatus);
    	this.failureCode = failureCode;
    }
    
    /**
     * Constructs a server exception for the specified completionStatus giving a
     * authorization failure code of failureCode.
     * 
     * @param completionStatus
     *            The completionStatus returned by the server.
     * @param failureCode
     *            The failure code returned by the server.
     * @param additionalInfo
     *            More specific information on this exception.
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#COMMAND_NOT_AUTHORIZED
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#PASSWORD_EXPIRED
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#NEW_ACCOUNT_PWD_EXPIRED 
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#NOT_AUTHORIZED_TO_MODIFY_APPLY_POLICY
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#ADMIN_CANNOT_MODIFY_SECADMIN_ACCOUNTS
     * @see com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException#SECADMIN_CANNOT_MODIFY_NONSECADMIN_ACCOUNTS
     */
    public NIUnauthorizedServerException(int completionStatus, int failureCode, String additionalInfo)
    {
    	super(completionStatus, additionalInfo);
    	this.failureCode = failureCode;
    }

    /**
     * Returns the message describing this exception.
     * 
     * @return The message to return.
     */
    public String getMessage()
    {
    	// The failure code appears only as a number here, for example "completionStatus =
    	// 1\nAdditional info: x, and failure code is 2".
    	StringBuffer str = new StringBuffer();
    	
    	str.append("completionStatus = ")
    		.append(getCompletionStatus())
    		.append("\n")
    		.append("Additional info:")
    		.append(" ")
    		.append(getAdditionalInfo())
    		.append(", and failure code is ")
    		.append(failureCode);
    	  
    	return (str.toString());
    }
    
    /**
     * Returns the code expressing the specific reason behind this exception.
     * @see NIUnauthorizedServerException#COMMAND_NOT_AUTHORIZED
     * @see NIUnauthorizedServerException#PASSWORD_EXPIRED
     * @see NIUnauthorizedServerException#NEW_ACCOUNT_PWD_EXPIRED 
     * @see NIUnauthorizedServerException#NOT_AUTHORIZED_TO_MODIFY_APPLY_POLICY
     * @see NIUnauthorizedServerException#ADMIN_CANNOT_MODIFY_SECADMIN_ACCOUNTS
     * @see NIUnauthorizedServerException#SECADMIN_CANNOT_MODIFY_NONSECADMIN_ACCOUNTS
	 */
    public int getCode()
    {
    	// Returns whichever code the constructor set. The two constructors without a failure code
    	// give COMMAND_NOT_AUTHORIZED.
    	return failureCode;
    }
}
