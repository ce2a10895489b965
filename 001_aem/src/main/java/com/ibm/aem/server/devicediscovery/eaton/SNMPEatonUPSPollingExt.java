/*
 * Polls a UPS over SNMP in two rounds and stores the readings as polling data. The first round,
 * set up by getPreProcessOids and read by preProcess, asks the device how many output and input
 * lines it has. Those counts are kept in instance fields. genPollingOIDs later uses them to build
 * the per-line GET list for getProcessOids, so preProcess has to run before getProcessOids.
 * process sorts each returned value by the shape of its OID, fills the physical sensors and the
 * UPS resource, raises an event when the firmware string changes, and then writes the data
 * collections and the updated resource.
 */
package com.ibm.aem.server.devicediscovery.eaton;

import com.ibm.aem.common.AEMException;
import com.ibm.aem.common.event.EventData;
import com.ibm.aem.common.event.EventDataDefaults;
import com.ibm.aem.common.polling.ACPowerData;
import com.ibm.aem.common.polling.ACPowerDataOut;
import com.ibm.aem.common.polling.AbstractData;
import com.ibm.aem.common.polling.AbstractDataCollection;
import com.ibm.aem.common.polling.EnvironmentData;
import com.ibm.aem.common.resource.EnergyManagedResource;
import com.ibm.aem.common.resource.PhysicalSensor;
import com.ibm.aem.common.resource.UPS;
import com.ibm.aem.polling.PollingQueueElement;
import com.ibm.aem.polling.comm.SNMPOid;
import com.ibm.aem.polling.handler.SNMPPollingExtI;
import com.ibm.usmi.snmp.client.SNMPPDU;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPEatonUPSPollingExt extends SNMPPollingExtI {

    /**
     * The logger is named after the package, so every class in this package shares its level
     * settings.
     */
    private static String PACKAGENAME = SNMPEatonUPSPollingExt.class.getPackage().getName();
    private static Logger logger = Logger.getLogger(PACKAGENAME);

    /**
     * The order of this array must match the ordinals of PreProcessIndices. Output is the first
     * varbind and input is the second.
     */
    private static final String[] numLines = new String[] {
        "1.3.6.1.2.1.33.1.4.3.0", // upsOutputNumLines
        "1.3.6.1.2.1.33.1.3.2.0" // upsInputNumLines
    };

    private static final String OutputTableVoltagePrefix = "1.3.6.1.2.1.33.1.4.4.1.2."; // upsOutputVoltage.1
    private static final String OutputTablePowerPrefix = "1.3.6.1.2.1.33.1.4.4.1.4."; // upsOutputPower.1
    private static final String InputTableVoltagePrefix = "1.3.6.1.2.1.33.1.3.3.1.3."; // upsInputVoltage.1
    private static final String InputTableCurrentPrefix = "1.3.6.1.2.1.33.1.3.3.1.4."; // upsInputCurrent.1

    private static final String EstimatedChargeRemaining = "1.3.6.1.2.1.33.1.2.4.0"; // upsEstimatedChargeRemaining
    private static final String EstimatedMinutesRemaining = "1.3.6.1.2.1.33.1.2.3.0"; // upsEstimatedMinutesRemaining
    private static final String BatteryTemperature = "1.3.6.1.2.1.33.1.2.7.0"; // upsBatteryTemperature
    /**
     * This OID is not under the 1.3.6.1.2.1.33 subtree, so its positions do not fit the
     * split-based parsing in getOIDKind. It is therefore matched by exact string before that
     * parsing starts.
     */
    private static final String AmbientTemperature = "1.3.6.1.4.1.534.1.6.1.0"; // Eaton ambient temperature
    private static final String FirmwareVersion = "1.3.6.1.2.1.33.1.1.3.0"; // upsIdentAgentSoftwareVersion

    /**
     * preProcess uses ordinal() + 1 as the 1-based varbind position in the answer. The constants
     * must stay in the same order as numLines.
     */
    private enum PreProcessIndices {
        OutputLines,
        InputLines
    }

    /**
     * The values come from getOIDKind. OUTPUT_CURRENT, INPUT_POWER and UNKNOWN have no case of
     * their own in process and reach its default branch.
     */
    private enum OIDKind {
        FIRMWARE_VERSION, OUTPUT_VOLTAGE, OUTPUT_CURRENT, OUTPUT_POWER, INPUT_VOLTAGE, INPUT_CURRENT, INPUT_POWER, CHARGE_REMAINING, MINUTES_REMAINING, BATTERY_TEMPERATURE, AMBIENT_TEMPERTURE, UNKNOWN;
    }

    /**
     * These counts are shared state between preProcess, genPollingOIDs and process. They stay 0
     * until a preProcess succeeds, and any early return in preProcess leaves the earlier values in
     * place.
     */
    private int numOutputLines = 0;
    private int numInputLines = 0;

    /**
     * No post-process round is built here, and null is returned rather than an empty list.
     */
    public List<SNMPOid> getPostProcessOids() {
        return null;
    }

    /**
     * The result is a single GET request holding both line-count OIDs, whose answer preProcess
     * reads.
     */
    public List<SNMPOid> getPreProcessOids() {
        SNMPOid oids = new SNMPOid();
        oids.setGet(true);
        oids.setOids(numLines);
        ArrayList<SNMPOid> retOids = new ArrayList<SNMPOid>();
        retOids.add(oids);
        return retOids;
    }

    /**
     * The result is one GET request. Its OID list depends on the line counts that preProcess has
     * already stored.
     */
    public List<SNMPOid> getProcessOids() {
        SNMPOid theOIDs = new SNMPOid();
        theOIDs.setGet(true);
        theOIDs.setOids(genPollingOIDs());
        ArrayList<SNMPOid> returnOids = new ArrayList<SNMPOid>();
        returnOids.add(theOIDs);
        return returnOids;
    }

    public void postProcess(List<SNMPOid> nameAnswers) {
    }

    /**
     * Only the first answer is read. If the answer or its PDU is missing or empty, the method
     * returns before changing either line count.
     */
    public void preProcess(List<SNMPOid> snmpAnswers) {
        if (snmpAnswers == null || snmpAnswers.size() == 0) {
            logger.severe("There's no answer data to preProcess");
            return;
        }

        if (getEmr() == null) {
            logger.severe("I was given no EMR to preprocess!");
            return;
        }

        SNMPOid oid = snmpAnswers.get(0);
        if (oid == null) {
            logger.warning("No SNMPOID answer.");
            return;
        }

        SNMPPDU answer = oid.getResponse();
        if (answer == null || answer.GetVblCount() == 0) {
            logger.warning("No SNMPPDU answer..");
            return;
        }

        // InputLines has ordinal 1, so it reads varbind 2 (upsInputNumLines). OutputLines has
        // ordinal 0, so it reads varbind 1.
        numInputLines = answer.GetVblInt(PreProcessIndices.InputLines.ordinal() + 1);
        numOutputLines = answer.GetVblInt(PreProcessIndices.OutputLines.ordinal() + 1);
    }

    /**
     * Every varbind of every answer is sorted into sensor, battery, environment and power data. A
     * null response or an SNMP error status stops the method before anything is stored, including
     * data gathered from earlier answers.
     */
    public void process(List<SNMPOid> snmpAnswers) {
        if (snmpAnswers == null || snmpAnswers.size() == 0) {
            logger.severe("There's no answer data to process!");
            return;
        }

        UPS emr = (UPS) getEmr();
        if (emr == null) {
            logger.severe("I was given no EMR!");
            return;
        }

        // Having no input lines is only logged. Processing goes on, and input power then comes out
        // as 0.
        if (numInputLines < 1) {
            logger.severe("No input lines!");
        }

        if (numOutputLines < 1) {
            logger.severe("No output lines to process!");
            return;
        }

        // A mismatch between the two counts only produces a warning. Each table is indexed on its
        // own line count.
        if (numInputLines != numOutputLines) {
            logger.warning("Input lines is different than output lines");
        }

        // The array slot at position i holds the sensor whose getIndex() is i, so an OID line
        // number n maps to slot n - 1.
        PhysicalSensor[] physicalSensors = getOrderedPhysicalSensors(emr);
        if (physicalSensors == null || physicalSensors.length == 0) {
            logger.warning("Polling called before discovery is complete, or otherwise there are no Outlet Groups");
            return;
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.fine("There are " + physicalSensors.length + " physical sensors in the UPS (as reported by the EMR)\n" + "Also there are " + numInputLines + " input lines and "
                    + numOutputLines + " output lines (as reported by the device)");
        }

        // create an array to hold the sensor data collections
        ArrayList<AbstractDataCollection> dataCollections = new ArrayList<AbstractDataCollection>();

        // environmental data is stuck on the UPS (not the outlets)
        AbstractDataCollection upsData = new AbstractDataCollection();
        // Start and stop are both set to getTimeStop(), so every collection made here is stamped
        // with one instant.
        upsData.setTimeStart(getTimeStop());
        upsData.setTimeStop(getTimeStop());
        upsData.setMoid(emr.getMoid());

        // loop through all of the data, getting it outlet by outlet.
        int totalPower = 0;
        // Math.max guards against a negative count reported by the device, which would otherwise
        // make the array allocation throw.
        float[] inputCurrents = new float[Math.max(numInputLines, 0)];
        float[] inputVoltages = new float[inputCurrents.length];

        // A null answer is skipped, while a null PDU or an error status ends the whole method.
        for (SNMPOid ans : snmpAnswers) {

            if (ans == null) {
                logger.warning("Got an empty SNMPOid object.");
                continue;
            }

            SNMPPDU response = ans.getResponse();
            if (response == null) {
                logger.severe("Got null SNMP response.");
                return;
            }

            if (response.GetError() != 0) {
                logger.severe("Incomplete or errored response. response.getErr() == " + response.GetError());
                return;
            }

            int numOids = response.GetVblCount();

            // The firmware string is reset for each answer and compared after that answer's
            // varbinds. An answer without the firmware OID compares "" against the stored version.
            String firmwareVersion = "";

            // SNMPPDU varbinds are 1-based. Every value is read as an int, and only the firmware
            // string is read again as a string.
            for (int j = 1; j <= numOids; j++) {
                String oid = response.GetVblItemName(j);
                int value = response.GetVblInt(j);

                // For scalar OIDs ending in .0 this gives -1. Only the table kinds use the index,
                // and they check its range first.
                int numSensor = getSensorIndex(oid);
                OIDKind kind = getOIDKind(oid);

                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Answer for OID: " + oid + " (detected as kind " + kind + " with possible sensor index " + numSensor + ")\n" + "is: " + value);
                }

                switch (kind) {
                case INPUT_CURRENT:
                    if (numSensor >= 0 && numSensor < inputCurrents.length) {
                        // The raw value is divided by ten, so 57 becomes 5.7. The += adds up
                        // repeated answers for the same line.
                        inputCurrents[numSensor] += value / 10.0F;
                    }
                    break;
                case INPUT_VOLTAGE:
                    if (numSensor >= 0 && numSensor < inputVoltages.length) {
                        inputVoltages[numSensor] += value;
                    }
                    break;
                case FIRMWARE_VERSION:
                    firmwareVersion = response.GetVblString(j);
                    break;
                case OUTPUT_VOLTAGE:
                    // A slot can be null when getOrderedPhysicalSensors skipped a sensor, so the
                    // index is checked against both the array length and null.
                    if (!isValidSensorIndex(physicalSensors, numSensor)) {
                        logger.warning("No physical sensor for OID: " + oid);
                        break;
                    }
                    physicalSensors[numSensor].setVoltage(value);
                    break;
                case OUTPUT_POWER:
                    if (!isValidSensorIndex(physicalSensors, numSensor)) {
                        logger.warning("No physical sensor for OID: " + oid);
                        break;
                    }

                    // Each output line gets its own collection, keyed by that sensor's moid,
                    // holding its power reading. The same value is also added to the UPS-wide
                    // total.
                    AbstractDataCollection abstractSensor = new AbstractDataCollection();
                    abstractSensor.setTimeStart(getTimeStop());
                    abstractSensor.setTimeStop(getTimeStop());
                    abstractSensor.setMoid(physicalSensors[numSensor].getMoid());

                    ACPowerDataOut sensorPow = new ACPowerDataOut();
                    sensorPow.setAvgPower(value);

                    abstractSensor.addData(sensorPow);
                    dataCollections.add(abstractSensor);

                    // Update the lastValue on the PhysicalSensor
                    physicalSensors[numSensor].setLastValue(value);
                    physicalSensors[numSensor].setTimeLastPolled(getTimeStop());

                    // also add it to the total power of the device
                    totalPower += value;

                    break;
                case CHARGE_REMAINING:
                    emr.setBatteryLifePercent(value);
                    break;
                case MINUTES_REMAINING:
                    emr.setBatteryTime(value);
                    break;
                case BATTERY_TEMPERATURE:
                    emr.setBatteryTemp(value);
                    break;
                case AMBIENT_TEMPERTURE:
                    EnvironmentData thermalData = new EnvironmentData();
                    thermalData.setAmbientTemp(value);
                    upsData.addData(thermalData);
                    break;
                // Kinds that are classified but not stored end up here and are logged at FINE
                // only.
                default:
                    logger.log(Level.FINE, "An unkown kind of oid found, oid = " + oid);
                }
            }

            // A stored version of null also counts as a change, because equalsIgnoreCase(null)
            // returns false. The event is added to upsData, and the new string is then saved on
            // the resource.
            if (!firmwareVersion.equalsIgnoreCase(emr.getSoftwareVersion())) {
                logger.log(Level.SEVERE, "The firmware version has changed form " + emr.getSoftwareVersion() + " to " + firmwareVersion);
                EventData eventData = EventDataDefaults.getEventData("EVENT_PDU_SOFTWARE_CHANGED", emr.getMoid());
                eventData.setTextSubstitutionVariables(new String[] { emr.getName() });
                AbstractData abstractEvent = new AbstractData();
                abstractEvent.addEvent(eventData);
                upsData.addData(abstractEvent);
                emr.setSoftwareVersion(firmwareVersion);
            }
        }

        // Output power for the whole UPS is the sum of the per-line output power values. For
        // example, 300 and 450 give 750.
        ACPowerDataOut pow = new ACPowerDataOut();
        pow.setAvgPower(totalPower);
        upsData.addData(pow);

        ACPowerData powInt = new ACPowerData();
        // Input power is estimated as the sum over input lines of current times voltage, e.g.
        // 5.7 A and 230 V on one line give 1311.
        float totalInputPower = 0;
        for (int i = 0; i < inputCurrents.length; i++) {
            totalInputPower += inputCurrents[i] * inputVoltages[i];
        }
        powInt.setAvgPower(totalInputPower);
        upsData.addData(powInt);

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Total average power: " + totalPower);
        }

        if (upsData.getSize() > 0) {
            dataCollections.add(upsData);
        }

        // All collections go to the database in a single call. They are written before the
        // resource itself is updated below.
        if (dataCollections.size() > 0) {
            getDbService().addPollingData(dataCollections);
        }

        // The poll time is set on the resource even when no data collections were written.
        emr.setTimeLastPolled(getTimeStop());
        try {
            PollingQueueElement.setResourceData(emr);
        }
        catch (AEMException e) {
            logger.severe("An exception occurred while updating the UPS data: " + e.toString() + "\n\n" + "The database might be corrupted or a bad error happened while polling.");
        }
    }

    /**
     * Every resource is accepted, whatever its type.
     */
    public boolean isSupported(EnergyManagedResource emr) {
        return true;
    }

    /**
     * The index must be in range and the slot must be filled. A null slot means no sensor reported
     * that index.
     */
    private static boolean isValidSensorIndex(PhysicalSensor[] sensors, int index) {
        return index >= 0 && index < sensors.length && sensors[index] != null;
    }

    /**
     * The five scalar OIDs come first, then voltage and power for each output line, then voltage
     * and current for each input line. With one output line and two input lines, that makes 5 + 2
     * + 4 = 11 OIDs.
     */
    private String[] genPollingOIDs() {
        ArrayList<String> result = new ArrayList<String>();

        result.add(FirmwareVersion);
        result.add(EstimatedChargeRemaining);
        result.add(EstimatedMinutesRemaining);
        result.add(BatteryTemperature);
        result.add(AmbientTemperature);

        for (int i = 1; i <= numOutputLines; i++) {
            result.add(OutputTableVoltagePrefix + i);
            result.add(OutputTablePowerPrefix + i);
        }

        for (int i = 1; i <= numInputLines; i++) {
            result.add(InputTableVoltagePrefix + i);
            result.add(InputTableCurrentPrefix + i);
        }

        // The list always holds at least the five scalar OIDs, so toArray returns a new array of
        // exactly the list's size.
        return result.toArray(new String[1]);
    }

    /**
     * The last dotted component is read as a 1-based line number and returned 0-based. For
     * example, "...4.4.1.4.3" gives 2 and "...2.4.0" gives -1. A component that is not numeric
     * makes parseInt throw.
     */
    private static int getSensorIndex(String oid) {
        int lastDot = oid.lastIndexOf(".");
        if (lastDot < 0) {
            logger.severe("Cannot find last dot in OID: " + oid);
            throw new RuntimeException("Cannot find last dot in OID: " + oid);
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("For OID " + oid + " the outlet group number is " + oid.substring(lastDot + 1));
        }
        // Subtracting 1 lines the result up with the slots that getOrderedPhysicalSensors fills
        // from getIndex().
        return Integer.parseInt(oid.substring(lastDot + 1)) - 1;
    }

    /**
     * Kinds are found by position in the split OID rather than by full string, so one rule covers
     * every line number.
     */
    private static OIDKind getOIDKind(String oid) {
        if (oid.equals(FirmwareVersion)) {
            return OIDKind.FIRMWARE_VERSION;
        }
        else if (oid.equals(AmbientTemperature)) {
            return OIDKind.AMBIENT_TEMPERTURE;
        }

        // In "1.3.6.1.2.1.33.1.4.4.1.2.1", position 8 is the group (4 output, 3 input, 2 battery)
        // and position 11 is the table column. Battery scalars have their column at position 9
        // instead.
        String[] nums = oid.split("\\.");
        if (nums[8].equals("4")) { // output
            if (nums[11].equals("2")) {
                return OIDKind.OUTPUT_VOLTAGE;
            }
            else if (nums[11].equals("3")) {
                return OIDKind.OUTPUT_CURRENT;
            }
            else if (nums[11].equals("4")) {
                return OIDKind.OUTPUT_POWER;
            }
        }
        else if (nums[8].equals("3")) { // input
            if (nums[11].equals("3")) {
                return OIDKind.INPUT_VOLTAGE;
            }
            else if (nums[11].equals("4")) {
                return OIDKind.INPUT_CURRENT;
            }
        }
        else if (nums[8].equals("2")) { // battery
            // For example, "1.3.6.1.2.1.33.1.2.4.0" has 2 at position 8 and 4 at position 9, which
            // gives CHARGE_REMAINING.
            if (nums[9].equals("4")) {
                return OIDKind.CHARGE_REMAINING;
            }
            else if (nums[9].equals("3")) {
                return OIDKind.MINUTES_REMAINING;
            }
            else if (nums[9].equals("7")) {
                return OIDKind.BATTERY_TEMPERATURE;
            }
        }

        logger.info("Unknown OID kind: " + oid);
        return OIDKind.UNKNOWN;
    }

    /**
     * The result has the same length as the input, with each sensor placed at the slot given by
     * its own index. If two sensors share an index, the later one overwrites the earlier.
     */
    private PhysicalSensor[] getOrderedPhysicalSensors(UPS emr) {
        PhysicalSensor[] sensors = emr.getSensors();
        if (sensors == null) {
            return null;
        }
        PhysicalSensor[] sensorsOrdered = new PhysicalSensor[sensors.length];
        for (int i = 0; i < sensors.length; i++) {
            try {
                // An index outside the array is logged and that sensor is left out, leaving its
                // slot null for isValidSensorIndex to reject.
                sensorsOrdered[sensors[i].getIndex()] = sensors[i];
            }
            catch (ArrayIndexOutOfBoundsException e) {
                logger.severe("An exception ocurred when reading the indexes from the Sensors.");
            }
        }
        return sensorsOrdered;
    }
}
