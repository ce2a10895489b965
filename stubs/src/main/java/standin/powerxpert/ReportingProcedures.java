// Stand-in for the stored procedures (dbo.*) of the PowerXpert reporting database on Microsoft SQL Server; called
// procedures only. H2 runs them as Java functions over the tables of standin/powerxpert/pxs-reporting.sql.
package standin.powerxpert;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The procedures of the reporting database. Named date ranges: "Last Hour" (the hour before the call) and
 * "Past 1 Day" (the 24 hours before the call); a start and end date, when both are given, take their place.
 * The interval "hh" splits the range into hours counted from its start; each row of BranchCircuitMonitor and
 * ReportingHierarchyData covers one such hour (LogTime is its start, "yyyy-MM-dd HH:mm:ss") for the requested
 * node or a node below it, and one side.
 */
public class ReportingProcedures {

	private static final String LAST_HOUR = "Last Hour";
	private static final String PAST_1_DAY = "Past 1 Day";
	private static final String HOURLY = "hh";
	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

	private ReportingProcedures() {
	}

	/** dbo.SelectSystemConfiguration: ConfigurationParameter, ConfigurationValue. */
	public static ResultSet selectSystemConfiguration(Connection conn) throws SQLException {
		return conn.createStatement().executeQuery(
				"SELECT ConfigurationParameter AS \"ConfigurationParameter\", ConfigurationValue AS \"ConfigurationValue\""
				+ " FROM SystemConfiguration");
	}

	/** dbo.ReportingHierarchyListSelect: every node with ReportingHierarchyId, HierarchyPath, TreeSequence. */
	public static ResultSet reportingHierarchyListSelect(Connection conn) throws SQLException {
		return conn.createStatement().executeQuery(
				"SELECT ReportingHierarchyId AS \"ReportingHierarchyId\", HierarchyPath AS \"HierarchyPath\","
				+ " TreeSequence AS \"TreeSequence\" FROM ReportingHierarchy ORDER BY TreeSequence");
	}

	/**
	 * dbo.ReportingHierarchyTree(id): the node and the nodes below it, one row per attribute with its device
	 * (one row with empty attribute columns for a node without attributes).
	 */
	public static ResultSet reportingHierarchyTree(Connection conn, Integer id) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(
				"SELECT h.ReportingHierarchyId AS \"ReportingHierarchyId\", a.AttributePath AS \"AttributePath\","
				+ " a.AttributeName AS \"AttributeName\", a.Rating AS \"Rating\", a.Units AS \"Units\","
				+ " a.ReportingUnits AS \"ReportingUnits\", a.Phase AS \"Phase\", a.Side AS \"Side\","
				+ " d.DevicePath AS \"DevicePath\", d.DeviceName AS \"DeviceName\", d.DeviceTypeCategory AS \"DeviceTypeCategory\","
				+ " d.DeviceType AS \"DeviceType\", d.ModelName AS \"ModelName\", d.Location AS \"Location\","
				+ " h.HierarchyPath AS \"HierarchyPath\""
				+ " FROM ReportingHierarchy h"
				+ " LEFT JOIN HierarchyAttribute a ON a.ReportingHierarchyId = h.ReportingHierarchyId"
				+ " LEFT JOIN Device d ON d.DevicePath = a.DevicePath"
				+ " WHERE h.TreeSequence LIKE (SELECT TreeSequence FROM ReportingHierarchy WHERE ReportingHierarchyId = ?) || '%'"
				+ " ORDER BY h.TreeSequence, a.AttributeName");
		stmt.setObject(1, id);
		return stmt.executeQuery();
	}

	/**
	 * dbo.BranchCircuitMonitor(range, id, start, end, interval, aggregation): per node, side and hour the
	 * minimum, average and maximum of kilowatts, of each phase's amperes, of inlet and exhaust temperature
	 * (degrees Fahrenheit) and of humidity, with the highest amperage rating. HierarchyPath is the path of the
	 * folder holding the node.
	 */
	public static ResultSet branchCircuitMonitor(Connection conn, String namedDateRange, Integer id, Date startDate, Date endDate,
			String interval, String aggregation) throws SQLException {
		Timestamp[] range = getRange(conn, namedDateRange, startDate, endDate, interval);
		StringBuilder columns = new StringBuilder();
		for (String column : new String[] { "kW", "AmpPhaseA", "AmpPhaseB", "AmpPhaseC", "InletTemp", "ExhaustTemp", "Humidity" }) {
			columns.append(", MIN(CASE WHEN a.MonitorColumn = '" + column + "' THEN l.LogValue END) AS \"" + column + "Min\"");
			columns.append(", AVG(CASE WHEN a.MonitorColumn = '" + column + "' THEN CAST(l.LogValue AS DOUBLE) END) AS \"" + column + "Avg\"");
			columns.append(", MAX(CASE WHEN a.MonitorColumn = '" + column + "' THEN l.LogValue END) AS \"" + column + "Max\"");
		}
		PreparedStatement stmt = conn.prepareStatement(
				"SELECT h.ReportingHierarchyId AS \"ReportingHierarchyId\", " + logTime() + " AS \"LogTime\", l.Side AS \"Side\","
				+ " LEFT(h.HierarchyPath, LENGTH(h.HierarchyPath) - LENGTH(h.HierarchyName) - 1) AS \"HierarchyPath\","
				+ " h.HierarchyName AS \"HierarchyName\","
				+ " MAX(CASE WHEN a.MonitorColumn LIKE 'AmpPhase%' THEN a.Rating END) AS \"AmpRating\""
				+ columns
				+ " FROM " + logRows()
				+ " AND a.MonitorColumn IS NOT NULL"
				+ " GROUP BY h.ReportingHierarchyId, h.HierarchyPath, h.HierarchyName, h.TreeSequence, l.Side, " + logTime()
				+ " ORDER BY h.TreeSequence, l.Side, \"LogTime\"");
		setLogParameters(stmt, range, id);
		return stmt.executeQuery();
	}

	/**
	 * dbo.ReportingHierarchyData(range, id, start, end, "aggregate", interval): per node, side, hour and
	 * attribute the minimum, maximum, sum and count of the logged values, in the attribute's reporting units.
	 */
	public static ResultSet reportingHierarchyData(Connection conn, String namedDateRange, Integer id, Date startDate, Date endDate,
			String aggregation, String interval) throws SQLException {
		Timestamp[] range = getRange(conn, namedDateRange, startDate, endDate, interval);
		PreparedStatement stmt = conn.prepareStatement(
				"SELECT h.ReportingHierarchyId AS \"ReportingHierarchyId\", " + logTime() + " AS \"LogTime\", l.Side AS \"Side\","
				+ " a.AttributeName AS \"AttributeName\", h.HierarchyPath AS \"HierarchyPath\", h.HierarchyName AS \"HierarchyName\","
				+ " a.ReportingUnits AS \"ReportingUnits\", MIN(l.LogValue) AS \"LogValueMin\", MAX(l.LogValue) AS \"LogValueMax\","
				+ " SUM(CAST(l.LogValue AS DOUBLE)) AS \"LogValueSum\", COUNT(*) AS \"LogValueCount\""
				+ " FROM " + logRows()
				+ " GROUP BY h.ReportingHierarchyId, h.HierarchyPath, h.HierarchyName, h.TreeSequence, l.Side, a.AttributeName,"
				+ " a.ReportingUnits, " + logTime()
				+ " ORDER BY h.TreeSequence, l.Side, \"LogTime\", a.AttributeName");
		setLogParameters(stmt, range, id);
		return stmt.executeQuery();
	}

	/**
	 * Start of the hour a log row falls in, counted from the range start (parameters 1 and 2), as text.
	 */
	private static String logTime() {
		return "FORMATDATETIME(DATEADD(SECOND, 3600 * (DATEDIFF(SECOND, CAST(?1 AS TIMESTAMP), l.LogTime) / 3600),"
				+ " CAST(?1 AS TIMESTAMP)), 'yyyy-MM-dd HH:mm:ss')";
	}

	/**
	 * The logged values with their attribute and node, of the requested node (parameter 3) and the nodes below it,
	 * within the range (parameters 1 and 2).
	 */
	private static String logRows() {
		return "AttributeLog l"
				+ " JOIN HierarchyAttribute a ON a.ReportingHierarchyId = l.ReportingHierarchyId AND a.Side = l.Side"
				+ " AND a.AttributeName = l.AttributeName"
				+ " JOIN ReportingHierarchy h ON h.ReportingHierarchyId = l.ReportingHierarchyId"
				+ " WHERE l.LogTime >= CAST(?1 AS TIMESTAMP) AND l.LogTime < CAST(?2 AS TIMESTAMP)"
				+ " AND h.TreeSequence LIKE (SELECT TreeSequence FROM ReportingHierarchy WHERE ReportingHierarchyId = ?3) || '%'";
	}

	private static void setLogParameters(PreparedStatement stmt, Timestamp[] range, Integer id) throws SQLException {
		stmt.setTimestamp(1, range[0]);
		stmt.setTimestamp(2, range[1]);
		stmt.setObject(3, id);
	}

	/**
	 * @return start (inclusive) and end (exclusive) of the range
	 */
	private static Timestamp[] getRange(Connection conn, String namedDateRange, Date startDate, Date endDate, String interval)
			throws SQLException {
		long now = System.currentTimeMillis();
		if (COLUMN_LIST_URL.equals(conn.getMetaData().getURL())) {
			// H2 asks for the result columns first, without arguments
			return new Timestamp[] { new Timestamp(now), new Timestamp(now) };
		}
		if (!HOURLY.equals(interval)) {
			throw new SQLException("Interval not supported: " + interval, "S0001", 50000);
		}
		if (startDate != null && endDate != null) {
			return new Timestamp[] { new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()) };
		}
		if (LAST_HOUR.equals(namedDateRange)) {
			return new Timestamp[] { new Timestamp(now - 3600000L), new Timestamp(now + 1) };
		}
		if (PAST_1_DAY.equals(namedDateRange)) {
			return new Timestamp[] { new Timestamp(now - 24 * 3600000L), new Timestamp(now + 1) };
		}
		throw new SQLException("Named date range not supported: " + namedDateRange, "S0001", 50000);
	}
}
