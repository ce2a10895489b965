package com.ibm.aem.vendor.powerxpert.hierarchydata;

import java.sql.SQLException;

/**
 * A failure while working with the PowerXpert reporting database, with a return code saying what
 * went wrong. An SQLException from the SQL Server driver is given its code from the SQL state and
 * the server's error number.
 */
public class PXRDatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    // Return codes given to SQLExceptions; PXRDatabase itself uses 2, 4 and 6
    private static final int SQL_ERROR = 0;
    private static final int SERVER_NOT_REACHED = 1;
    private static final int LOGIN_FAILED = 3;
    private static final int DATABASE_NOT_OPENED = 5;

    // Text of each return code, by code
    private static final String[] RETURN_CODE_TEXT = {
        "SQL error",
        "database server not reached",
        "SQL Server JDBC driver not available",
        "login failed",
        "credentials not found",
        "login accepted but the database cannot be opened",
        "root folder not found in the reporting hierarchy"
    };

    // SQL state of a communication failure
    private static final String SQL_STATE_COMMUNICATION_FAILURE = "08S01";

    // SQL Server error numbers
    private static final int ERROR_LOGIN_FAILED = 18456;
    private static final int ERROR_CANNOT_OPEN_DATABASE = 4060;

    private int _returnCode;

    public PXRDatabaseException(int returnCode) {
        // The message is the text of the code.
        super(getReturnCodeText(returnCode));
        _returnCode = returnCode;
    }

    public PXRDatabaseException(SQLException sqle) {
        super(sqle.getMessage(), sqle);
        // Order matters: a communication failure is recognised by SQL state before the server
        // error number is looked at. A null SQL state simply fails the equals test.
        if (SQL_STATE_COMMUNICATION_FAILURE.equals(sqle.getSQLState())) {
            _returnCode = SERVER_NOT_REACHED;
        }
        else if (sqle.getErrorCode() == ERROR_LOGIN_FAILED) {
            _returnCode = LOGIN_FAILED;
        }
        else if (sqle.getErrorCode() == ERROR_CANNOT_OPEN_DATABASE) {
            _returnCode = DATABASE_NOT_OPENED;
        }
        else {
            // Any other failure, including one with no SQL state, gets code 0.
            _returnCode = SQL_ERROR;
        }
    }

    public int getReturnCode() {
        return _returnCode;
    }

    private static String getReturnCodeText(int returnCode) {
        // A code outside 0..6 gives "unknown" rather than an index error, so any int may be passed
        // to the constructor.
        if (returnCode >= 0 && returnCode < RETURN_CODE_TEXT.length) {
            return RETURN_CODE_TEXT[returnCode];
        }
        return "unknown";
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("PXRDatabaseException: returnCode=" + _returnCode + " (" + getReturnCodeText(_returnCode) + ")");
        // Driver details are added only when the cause is an SQLException.
        if (getCause() instanceof SQLException) {
            SQLException sqle = (SQLException)getCause();
            sb.append(" sqlState=" + sqle.getSQLState() + " errorCode=" + sqle.getErrorCode() + " message=" + sqle.getMessage());
        }
        return sb.toString();
    }
}
