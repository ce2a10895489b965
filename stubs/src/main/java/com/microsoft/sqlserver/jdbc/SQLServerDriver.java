// Stand-in for the Microsoft SQL Server JDBC driver together with the SQL Server holding the PowerXpert reporting
// database; called members only. It takes the "jdbc:sqlserver://" URLs the code builds and hands each connection on
// to an in-memory H2 database loaded from standin/powerxpert/pxs-reporting.sql (tables, logins and the dbo.*
// procedures). The server runs on this machine: a serverName that is not an address of this machine is not reached.
package com.microsoft.sqlserver.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL form: jdbc:sqlserver://[host[:port]][;property=value]... with the properties serverName, portNumber,
 * databaseName, user, password and integratedSecurity (names in any case). The server answers on any port.
 * A login must be one of the stand-in's logins (integrated security is always let in); it opens its own
 * database when none is named. Failures carry the SQL state and error number SQL Server gives them:
 * server not reached 08S01, login failed S0001/18456, database not opened S0001/4060.
 */
public class SQLServerDriver implements Driver {

	private static final String URL_PREFIX = "jdbc:sqlserver://";
	private static final String DATA_FILE = "classpath:/standin/powerxpert/pxs-reporting.sql";
	private static final String H2_URL = "jdbc:h2:mem:standin-powerxpert;DB_CLOSE_DELAY=-1";
	private static final int DEFAULT_PORT = 1433;

	// "{call name}" without an argument list; SQL Server takes it, H2 needs "()"
	private static final Pattern CALL_WITHOUT_ARGUMENTS = Pattern.compile("^(\\s*\\{\\s*call\\s+[\\w.]+)\\s*\\}\\s*$",
			Pattern.CASE_INSENSITIVE);

	private static boolean loaded = false;

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Map<String, String> props = parse(url, info);
		String server = props.containsKey("servername") ? props.get("servername") : "localhost";
		if (server.length() == 0) {
			server = "localhost";
		}
		String port = props.containsKey("portnumber") ? props.get("portnumber") : String.valueOf(DEFAULT_PORT);
		if (!isThisMachine(server)) {
			throw new SQLException("The TCP/IP connection to the host " + server + ", port " + port + " has failed.", "08S01", 0);
		}

		Connection h2 = openDatabase();
		boolean ok = false;
		try {
			checkLogin(h2, props);
			ok = true;
		} finally {
			if (!ok) {
				h2.close();
			}
		}
		return wrap(h2);
	}

	private static Map<String, String> parse(String url, Properties info) {
		Map<String, String> props = new HashMap<String, String>();
		String rest = url.substring(URL_PREFIX.length());
		String[] parts = rest.split(";");
		if (parts.length > 0 && parts[0].length() > 0) {
			String hostPort = parts[0];
			int colon = hostPort.lastIndexOf(':');
			if (colon >= 0) {
				props.put("servername", hostPort.substring(0, colon));
				props.put("portnumber", hostPort.substring(colon + 1));
			} else {
				props.put("servername", hostPort);
			}
		}
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0) {
				props.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), parts[i].substring(eq + 1));
			}
		}
		if (info != null) {
			for (String name : info.stringPropertyNames()) {
				props.put(name.toLowerCase(Locale.ROOT), info.getProperty(name));
			}
		}
		return props;
	}

	private static boolean isThisMachine(String server) {
		try {
			InetAddress address = InetAddress.getByName(server);
			return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
		} catch (UnknownHostException e) {
			return false;
		} catch (SocketException e) {
			return false;
		}
	}

	private static synchronized Connection openDatabase() throws SQLException {
		Connection h2 = DriverManager.getConnection(H2_URL);
		if (!loaded) {
			h2.createStatement().execute("RUNSCRIPT FROM '" + DATA_FILE + "'");
			loaded = true;
		}
		return h2;
	}

	private static void checkLogin(Connection h2, Map<String, String> props) throws SQLException {
		String database = props.get("databasename");
		String user = props.get("user");
		if ("true".equalsIgnoreCase(props.get("integratedsecurity"))) {
			if (database != null && !hasDatabase(h2, database)) {
				throw cannotOpen(database, "");
			}
			return;
		}
		PreparedStatement stmt = h2.prepareStatement("SELECT DatabaseName FROM StandinLogin WHERE UserName = ? AND Password = ?");
		stmt.setString(1, user == null ? "" : user);
		stmt.setString(2, props.containsKey("password") ? props.get("password") : "");
		ResultSet rs = stmt.executeQuery();
		if (!rs.next()) {
			stmt.close();
			throw new SQLException("Login failed for user '" + (user == null ? "" : user) + "'.", "S0001", 18456);
		}
		String loginDatabase = rs.getString(1);
		stmt.close();
		if (database != null && !database.equalsIgnoreCase(loginDatabase)) {
			throw cannotOpen(database, user);
		}
	}

	private static boolean hasDatabase(Connection h2, String database) throws SQLException {
		PreparedStatement stmt = h2.prepareStatement("SELECT 1 FROM StandinLogin WHERE UPPER(DatabaseName) = UPPER(?)");
		stmt.setString(1, database);
		boolean found = stmt.executeQuery().next();
		stmt.close();
		return found;
	}

	private static SQLException cannotOpen(String database, String user) {
		return new SQLException("Cannot open database \"" + database + "\" requested by the login. The login failed.", "S0001", 4060);
	}

	/**
	 * The H2 connection, with "{call name}" calls given their empty argument list.
	 */
	private static Connection wrap(final Connection h2) {
		return (Connection) Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("prepareCall") && args != null && args[0] instanceof String) {
							Matcher m = CALL_WITHOUT_ARGUMENTS.matcher((String) args[0]);
							if (m.matches()) {
								args[0] = m.group(1) + "()}";
							}
						}
						try {
							return method.invoke(h2, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// Always empty here; the Microsoft driver describes its connection properties in this
		// array.
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		// Fixed here; the Microsoft driver reports the numbers of its own release.
		return 1;
	}

	public int getMinorVersion() {
		return 2;
	}

	public boolean jdbcCompliant() {
		// The Microsoft driver reports true.
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// The Microsoft driver returns its parent logger instead of throwing.
		throw new SQLFeatureNotSupportedException();
	}
}
