-- Stand-in for the PowerXpert reporting database "PxsReporting" on Microsoft SQL Server: the rows its stored
-- procedures read, for a power distribution tree and a cooling distribution tree, with an hour of readings.
-- Loaded into an in-memory H2 database by the stand-in driver com.microsoft.sqlserver.jdbc.SQLServerDriver on
-- the first connection. The dbo.* procedures the code calls are Java functions of standin.powerxpert.ReportingProcedures.
-- The tables are the stand-in's own layout; only the procedures' result columns follow the code.

-- Logins of the stand-in server and the database each may open.
CREATE TABLE StandinLogin (
    DatabaseName VARCHAR(128) NOT NULL,
    UserName     VARCHAR(128) NOT NULL,
    Password     VARCHAR(128) NOT NULL
);
INSERT INTO StandinLogin VALUES ('PxsReporting', 'pxreport', 'pxr-secret');

CREATE TABLE SystemConfiguration (
    ConfigurationParameter VARCHAR(64)  NOT NULL,
    ConfigurationValue     VARCHAR(256) NOT NULL
);
INSERT INTO SystemConfiguration VALUES
    ('DatabaseVersion', '1.1.0'),
    ('DataRetentionDays', '365');

-- Reporting hierarchy. TreeSequence: four characters per level; a node's sequence starts with its parent's.
CREATE TABLE ReportingHierarchy (
    ReportingHierarchyId INT PRIMARY KEY,
    HierarchyPath        VARCHAR(512) NOT NULL,
    HierarchyName        VARCHAR(128) NOT NULL,
    TreeSequence         VARCHAR(64)  NOT NULL
);
INSERT INTO ReportingHierarchy VALUES
    ( 1, '\\Power Distribution',                                 'Power Distribution',   '0001'),
    ( 2, '\\Power Distribution\UPS-1',                           'UPS-1',                '00010001'),
    ( 3, '\\Power Distribution\UPS-1\PDU-1A',                    'PDU-1A',               '000100010001'),
    ( 4, '\\Power Distribution\UPS-1\PDU-1A\Rack 01',            'Rack 01',              '0001000100010001'),
    ( 5, '\\Power Distribution\UPS-1\PDU-1A\Circuit 1',          'Circuit 1',            '0001000100010002'),
    ( 6, '\\Power Distribution\UPS-1\PDU-1B',                    'PDU-1B',               '000100010002'),
    (10, '\\Cooling Distribution',                               'Cooling Distribution', '0002'),
    (11, '\\Cooling Distribution\Room 1',                        'Room 1',               '00020001'),
    (12, '\\Cooling Distribution\Room 1\CRAC-1',                 'CRAC-1',               '000200010001'),
    (13, '\\Cooling Distribution\Room 1\CRAC-2',                 'CRAC-2',               '000200010002');

CREATE TABLE Device (
    DevicePath         VARCHAR(512) PRIMARY KEY,
    DeviceName         VARCHAR(128),
    DeviceTypeCategory VARCHAR(64),
    DeviceType         VARCHAR(64),
    ModelName          VARCHAR(128),
    Location           VARCHAR(128)
);
INSERT INTO Device VALUES
    ('\\Devices\UPS-1',  'UPS-1',  'UPS',  'Three-phase UPS', 'PX-9300 80kVA', 'Room 1'),
    ('\\Devices\PDU-1A', 'PDU-1A', 'PDU',  'Power distribution unit', 'PX-PDU 225A', 'Room 1 row A'),
    ('\\Devices\PDU-1B', 'PDU-1B', 'PDU',  'Power distribution unit', 'PX-PDU 2x100A', 'Room 1 row B'),
    ('\\Devices\BCM-1A', 'BCM-1A', 'Branch circuit monitor', 'Branch circuit monitor', 'PX-BCM 42', 'Room 1 row A'),
    ('\\Devices\EMS-1',  'EMS-1',  'Environment', 'Environmental monitor', 'PX-EMS', 'Room 1 rack 01'),
    ('\\Devices\CRAC-1', 'CRAC-1', 'Cooling', 'Computer room air conditioner', 'PX-CRAC 30kW', 'Room 1 north'),
    ('\\Devices\CRAC-2', 'CRAC-2', 'Cooling', 'Computer room air conditioner', 'PX-CRAC 30kW', 'Room 1 south');

-- Attributes of the hierarchy nodes. MonitorColumn names the BranchCircuitMonitor column an attribute feeds
-- (none for the cooling units, whose attributes are read through ReportingHierarchyData).
CREATE TABLE HierarchyAttribute (
    ReportingHierarchyId INT          NOT NULL,
    AttributePath        VARCHAR(512) NOT NULL,
    AttributeName        VARCHAR(128) NOT NULL,
    Rating               INT,
    Units                VARCHAR(32),
    ReportingUnits       VARCHAR(64),
    Phase                VARCHAR(8),
    Side                 VARCHAR(16)  NOT NULL,
    DevicePath           VARCHAR(512),
    MonitorColumn        VARCHAR(16)
);
INSERT INTO HierarchyAttribute VALUES
    ( 2, '\\Devices\UPS-1\Output Power',       'Output Power',       NULL, 'kW',  'kilowatts',          NULL, '', '\\Devices\UPS-1',  'kW'),
    ( 2, '\\Devices\UPS-1\Output Current A',   'Output Current A',    200, 'A',   'amperes',            'A',  '', '\\Devices\UPS-1',  'AmpPhaseA'),
    ( 2, '\\Devices\UPS-1\Output Current B',   'Output Current B',    200, 'A',   'amperes',            'B',  '', '\\Devices\UPS-1',  'AmpPhaseB'),
    ( 2, '\\Devices\UPS-1\Output Current C',   'Output Current C',    200, 'A',   'amperes',            'C',  '', '\\Devices\UPS-1',  'AmpPhaseC'),
    ( 3, '\\Devices\PDU-1A\Total Power',       'Total Power',        NULL, 'kW',  'kilowatts',          NULL, '', '\\Devices\PDU-1A', 'kW'),
    ( 3, '\\Devices\PDU-1A\Current A',         'Current A',           100, 'A',   'amperes',            'A',  '', '\\Devices\PDU-1A', 'AmpPhaseA'),
    ( 3, '\\Devices\PDU-1A\Current B',         'Current B',           100, 'A',   'amperes',            'B',  '', '\\Devices\PDU-1A', 'AmpPhaseB'),
    ( 3, '\\Devices\PDU-1A\Current C',         'Current C',           100, 'A',   'amperes',            'C',  '', '\\Devices\PDU-1A', 'AmpPhaseC'),
    ( 3, '\\Devices\PDU-1A\Inlet Temperature', 'Inlet Temperature',  NULL, 'F',   'degrees-Fahrenheit', NULL, '', '\\Devices\PDU-1A', 'InletTemp'),
    ( 3, '\\Devices\PDU-1A\Exhaust Temperature','Exhaust Temperature',NULL, 'F',   'degrees-Fahrenheit', NULL, '', '\\Devices\PDU-1A', 'ExhaustTemp'),
    ( 3, '\\Devices\PDU-1A\Humidity',          'Humidity',           NULL, '%RH', 'percent-relative-humidity', NULL, '', '\\Devices\PDU-1A', 'Humidity'),
    ( 4, '\\Devices\EMS-1\Inlet Temperature',  'Inlet Temperature',  NULL, 'F',   'degrees-Fahrenheit', NULL, '', '\\Devices\EMS-1',  'InletTemp'),
    ( 4, '\\Devices\EMS-1\Humidity',           'Humidity',           NULL, '%RH', 'percent-relative-humidity', NULL, '', '\\Devices\EMS-1',  'Humidity'),
    ( 5, '\\Devices\BCM-1A\Circuit 1 Current', 'Circuit 1 Current',    20, 'A',   'amperes',            'A',  '', '\\Devices\BCM-1A', 'AmpPhaseA'),
    ( 5, '\\Devices\BCM-1A\Circuit 1 Power',   'Circuit 1 Power',    NULL, 'kW',  'kilowatts',          NULL, '', '\\Devices\BCM-1A', 'kW'),
    ( 6, '\\Devices\PDU-1B\Left Power',        'Left Power',         NULL, 'kW',  'kilowatts',          NULL, 'Left',  '\\Devices\PDU-1B', 'kW'),
    ( 6, '\\Devices\PDU-1B\Left Current',      'Left Current',        100, 'A',   'amperes',            'A',  'Left',  '\\Devices\PDU-1B', 'AmpPhaseA'),
    ( 6, '\\Devices\PDU-1B\Right Power',       'Right Power',        NULL, 'kW',  'kilowatts',          NULL, 'Right', '\\Devices\PDU-1B', 'kW'),
    ( 6, '\\Devices\PDU-1B\Right Current',     'Right Current',       100, 'A',   'amperes',            'A',  'Right', '\\Devices\PDU-1B', 'AmpPhaseA'),
    (12, '\\Devices\CRAC-1\M_Temperature',     'M_Temperature',      NULL, 'F',   'degrees-Fahrenheit', NULL, '', '\\Devices\CRAC-1', NULL),
    (12, '\\Devices\CRAC-1\Supply Air Temperature', 'Supply Air Temperature', NULL, 'F', 'degrees-Fahrenheit', NULL, '', '\\Devices\CRAC-1', NULL),
    (12, '\\Devices\CRAC-1\M_Humidity',        'M_Humidity',         NULL, '%RH', 'percent-relative-humidity', NULL, '', '\\Devices\CRAC-1', NULL),
    (13, '\\Devices\CRAC-2\Return Air Temperature', 'Return Air Temperature', NULL, 'C', 'degrees-Celsius', NULL, '', '\\Devices\CRAC-2', NULL),
    (13, '\\Devices\CRAC-2\M_Discharge Temperature', 'M_Discharge Temperature', NULL, 'C', 'degrees-Celsius', NULL, '', '\\Devices\CRAC-2', NULL),
    (13, '\\Devices\CRAC-2\Return Air Humidity',    'Return Air Humidity',    NULL, '%RH', 'percent-relative-humidity', NULL, '', '\\Devices\CRAC-2', NULL);

-- The hour of readings: every attribute below is logged every five minutes, 2, 7, ... 57 minutes before the
-- database is loaded. The n-th reading (n = 0..11, newest first) is BaseValue + Step * (n mod 3), so over the
-- hour the minimum is BaseValue, the maximum BaseValue + 2 * Step and the average BaseValue + Step.
CREATE TABLE AttributeReading (
    ReportingHierarchyId INT          NOT NULL,
    Side                 VARCHAR(16)  NOT NULL,
    AttributeName        VARCHAR(128) NOT NULL,
    BaseValue            REAL         NOT NULL,
    Step                 REAL         NOT NULL
);
INSERT INTO AttributeReading VALUES
    ( 2, '',      'Output Power',            41.0,  1.0),
    ( 2, '',      'Output Current A',       118.0,  2.0),
    ( 2, '',      'Output Current B',       121.0,  2.0),
    ( 2, '',      'Output Current C',       115.0,  2.0),
    ( 3, '',      'Total Power',             18.0,  0.5),
    ( 3, '',      'Current A',               52.0,  1.0),
    ( 3, '',      'Current B',               55.0,  1.0),
    ( 3, '',      'Current C',               49.0,  1.0),
    ( 3, '',      'Inlet Temperature',       68.0,  1.0),
    ( 3, '',      'Exhaust Temperature',     86.0,  2.0),
    ( 3, '',      'Humidity',                40.0,  1.0),
    ( 4, '',      'Inlet Temperature',       70.0,  1.0),
    ( 4, '',      'Humidity',                42.0,  1.0),
    ( 5, '',      'Circuit 1 Current',       11.0,  0.5),
    ( 5, '',      'Circuit 1 Power',          2.4,  0.1),
    ( 6, 'Left',  'Left Power',               6.0,  0.5),
    ( 6, 'Left',  'Left Current',            26.0,  1.0),
    ( 6, 'Right', 'Right Power',              5.0,  0.5),
    ( 6, 'Right', 'Right Current',           22.0,  1.0),
    (12, '',      'M_Temperature',           75.0,  1.0),
    (12, '',      'Supply Air Temperature',  57.0,  1.0),
    (12, '',      'M_Humidity',              45.0,  1.0),
    (13, '',      'Return Air Temperature',  24.0,  0.5),
    (13, '',      'M_Discharge Temperature', 14.0,  0.5),
    (13, '',      'Return Air Humidity',     47.0,  1.0);

CREATE TABLE AttributeLog (
    ReportingHierarchyId INT          NOT NULL,
    Side                 VARCHAR(16)  NOT NULL,
    AttributeName        VARCHAR(128) NOT NULL,
    LogTime              TIMESTAMP    NOT NULL,
    LogValue             REAL         NOT NULL
);
INSERT INTO AttributeLog
    SELECT r.ReportingHierarchyId, r.Side, r.AttributeName,
           DATEADD(MINUTE, -(2 + 5 * n.X), LOCALTIMESTAMP(0)),
           r.BaseValue + r.Step * MOD(n.X, 3)
    FROM AttributeReading r CROSS JOIN SYSTEM_RANGE(0, 11) n;

-- The stored procedures.
CREATE SCHEMA dbo;
CREATE ALIAS dbo.SelectSystemConfiguration   FOR 'standin.powerxpert.ReportingProcedures.selectSystemConfiguration';
CREATE ALIAS dbo.ReportingHierarchyListSelect FOR 'standin.powerxpert.ReportingProcedures.reportingHierarchyListSelect';
CREATE ALIAS dbo.ReportingHierarchyTree      FOR 'standin.powerxpert.ReportingProcedures.reportingHierarchyTree';
CREATE ALIAS dbo.BranchCircuitMonitor        FOR 'standin.powerxpert.ReportingProcedures.branchCircuitMonitor';
CREATE ALIAS dbo.ReportingHierarchyData      FOR 'standin.powerxpert.ReportingProcedures.reportingHierarchyData';
