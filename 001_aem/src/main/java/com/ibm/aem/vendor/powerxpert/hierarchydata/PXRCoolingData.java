package com.ibm.aem.vendor.powerxpert.hierarchydata;

/**
 * The readings of one cooling unit node (and side) of the reporting hierarchy for one logging
 * interval, gathered from the ReportingHierarchyData rows of that interval: return air and supply
 * air temperature (average, minimum, maximum) and relative humidity (average, maximum). Every
 * reading is -1 when the database has no value for it. Records sort by log time, oldest first.
 */
public class PXRCoolingData implements Comparable<PXRCoolingData> {

    private int _hierarchyId;
    private String _hierarchyPath;
    private String _hierarchyName;
    private String _side;
    private int _logTime;

    /**
     * -1 marks a reading with no database value. A reading stored as exactly -1 therefore counts
     * as absent.
     */
    private float _returnAirTemp = -1;
    private float _returnAirTempMin = -1;
    private float _returnAirTempMax = -1;
    private float _supplyAirTemp = -1;
    private float _supplyAirTempMin = -1;
    private float _supplyAirTempMax = -1;
    private float _humidityPercentage = -1;
    private float _humidityPercentageMax = -1;

    /**
     * @param logTime start of the logging interval, in seconds since the epoch
     */
    public PXRCoolingData(int hierarchyId, String hierarchyPath, String hierarchyName, String side, int logTime) {
        _hierarchyId = hierarchyId;
        _hierarchyPath = hierarchyPath;
        _hierarchyName = hierarchyName;
        _side = side;
        _logTime = logTime;
    }

    public float getReturnAirTemp() {
        return _returnAirTemp;
    }

    public void setReturnAirTemp(float value) {
        _returnAirTemp = value;
    }

    public float getReturnAirTempMin() {
        return _returnAirTempMin;
    }

    public void setReturnAirTempMin(float value) {
        _returnAirTempMin = value;
    }

    public float getReturnAirTempMax() {
        return _returnAirTempMax;
    }

    public void setReturnAirTempMax(float value) {
        _returnAirTempMax = value;
    }

    public float getSupplyAirTemp() {
        return _supplyAirTemp;
    }

    public void setSupplyAirTemp(float value) {
        _supplyAirTemp = value;
    }

    public float getSupplyAirTempMin() {
        return _supplyAirTempMin;
    }

    public void setSupplyAirTempMin(float value) {
        _supplyAirTempMin = value;
    }

    public float getSupplyAirTempMax() {
        return _supplyAirTempMax;
    }

    public void setSupplyAirTempMax(float value) {
        _supplyAirTempMax = value;
    }

    public float getHumidityPercentage() {
        return _humidityPercentage;
    }

    public void setHumidityPercentage(float value) {
        _humidityPercentage = value;
    }

    public float getHumidityPercentageMax() {
        return _humidityPercentageMax;
    }

    public void setHumidityPercentageMax(float value) {
        _humidityPercentageMax = value;
    }

    /**
     * @return true if the record holds any reading
     */
    public boolean hasPollingData() {
        // Any one reading other than -1 is enough. Comparing floats with -1 is exact because -1 is
        // representable as a float.
        return _returnAirTemp != -1 || _returnAirTempMin != -1 || _returnAirTempMax != -1
            || _supplyAirTemp != -1 || _supplyAirTempMin != -1 || _supplyAirTempMax != -1
            || _humidityPercentage != -1 || _humidityPercentageMax != -1;
    }

    public int compareTo(PXRCoolingData other) {
        // Compares explicitly rather than by subtraction, so widely separated times cannot
        // overflow int. Only log time is compared, so records of different nodes with the same
        // time compare equal.
        return (_logTime < other._logTime) ? -1 : ((_logTime == other._logTime) ? 0 : 1);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("HierarchyId     : " + _hierarchyId);
        sb.append("\nHierarchyPath   : " + _hierarchyPath);
        sb.append("\nHierarchyName   : " + _hierarchyName);
        sb.append("\nSide            : " + _side);
        // Widened to long before multiplying, because Date takes milliseconds. 2,000,000,000
        // seconds times 1000 would overflow int.
        sb.append("\nLogTime         : " + new java.util.Date(_logTime * 1000L));
        // Printed as min / avg / max, not in field order.
        sb.append("\nReturn air temp : " + _returnAirTempMin + " / " + _returnAirTemp + " / " + _returnAirTempMax);
        sb.append("\nSupply air temp : " + _supplyAirTempMin + " / " + _supplyAirTemp + " / " + _supplyAirTempMax);
        // Average then maximum; humidity has no minimum.
        sb.append("\nHumidity        : " + _humidityPercentage + " / " + _humidityPercentageMax);
        sb.append("\n");
        return sb.toString();
    }
}
