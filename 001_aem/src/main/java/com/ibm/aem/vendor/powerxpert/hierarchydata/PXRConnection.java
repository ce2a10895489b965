package com.ibm.aem.vendor.powerxpert.hierarchydata;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An open connection to the PowerXpert reporting database.
 */
public class PXRConnection {

    private Connection _connection;

    public PXRConnection(Connection connection) {
        _connection = connection;
    }

    /**
     * @return the JDBC connection
     */
    public Connection getConnection() {
        return _connection;
    }

    /**
     * Closes the JDBC connection.
     */
    public void close() throws PXRDatabaseException {
        try {
            _connection.close();
        }
        catch (SQLException sqle) {
            // The SQLException becomes the cause, and its SQL state and server error number choose
            // the return code.
            throw new PXRDatabaseException(sqle);
        }
    }
}
