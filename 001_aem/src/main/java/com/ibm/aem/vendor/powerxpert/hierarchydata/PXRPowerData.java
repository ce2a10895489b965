/*
 * Holds one interval's power and environment readings for a hierarchy node, identified by id,
 * path, name, side and log time, which the constructor fixes for good. Each reading starts at the
 * -1 sentinel and is filled through its setter; the has methods compare against -1 to tell which
 * groups were supplied. Phase currents are read back only in combined form, as the highest average
 * or highest maximum across phases A, B and C. compareTo orders by log time alone, so records of
 * different nodes logged at the same time compare equal.
 */
package com.ibm.aem.vendor.powerxpert.hierarchydata;

/**
 * The power readings of one reporting hierarchy node (and side) for one logging interval, as
 * returned by the BranchCircuitMonitor procedure: kilowatts, the amperage rating and the phase
 * currents, and the inlet and exhaust temperatures (Celsius) and humidity. Every reading is -1
 * when the database has no value for it. Records sort by log time, oldest first.
 */
public class PXRPowerData implements Comparable<PXRPowerData> {

    /**
     * Id, path, name and side are read only by toString; compareTo uses nothing but _logTime.
     */
    private int _hierarchyId;
    private String _hierarchyPath;
    private String _hierarchyName;
    private String _side;
    private int _logTime;

    /**
     * The rating is an int, unlike the float readings, but -1 still means absent; hasAmpRating
     * tests it, and hasPollingData leaves it out.
     */
    private int _ampRating = -1;
    private float _kWMin = -1;
    private float _kWAvg = -1;
    private float _kWMax = -1;
    /**
     * The per-phase currents have setters only and are read back through highest, which folds the
     * three phases into one value.
     */
    private float _ampPhaseAMin = -1;
    private float _ampPhaseAAvg = -1;
    private float _ampPhaseAMax = -1;
    private float _ampPhaseBMin = -1;
    private float _ampPhaseBAvg = -1;
    private float _ampPhaseBMax = -1;
    private float _ampPhaseCMin = -1;
    private float _ampPhaseCAvg = -1;
    private float _ampPhaseCMax = -1;
    private float _inletTempMin = -1;
    private float _inletTempAvg = -1;
    private float _inletTempMax = -1;
    private float _exhaustTempMin = -1;
    private float _exhaustTempAvg = -1;
    private float _exhaustTempMax = -1;
    /**
     * _humidityMin is read only by hasEnvironmentalData and toString.
     */
    private float _humidityMin = -1;
    private float _humidityAvg = -1;
    private float _humidityMax = -1;

    /**
     * @param logTime start of the logging interval, in seconds since the epoch
     */
    public PXRPowerData(int hierarchyId, String hierarchyPath, String hierarchyName, String side, int logTime) {
        // logTime stays an int count of seconds; toString widens it to long before turning it into
        // milliseconds.
        _hierarchyId = hierarchyId;
        _hierarchyPath = hierarchyPath;
        _hierarchyName = hierarchyName;
        _side = side;
        _logTime = logTime;
    }

    public int getAmpRating() {
        return _ampRating;
    }

    public void setAmpRating(int ampRating) {
        _ampRating = ampRating;
    }

    public float getKWMin() {
        return _kWMin;
    }

    public void setKWMin(float value) {
        _kWMin = value;
    }

    public float getKWAvg() {
        return _kWAvg;
    }

    public void setKWAvg(float value) {
        _kWAvg = value;
    }

    public float getKWMax() {
        return _kWMax;
    }

    public void setKWMax(float value) {
        _kWMax = value;
    }

    public void setAmpPhaseAMin(float value) {
        _ampPhaseAMin = value;
    }

    public void setAmpPhaseAAvg(float value) {
        _ampPhaseAAvg = value;
    }

    public void setAmpPhaseAMax(float value) {
        _ampPhaseAMax = value;
    }

    public void setAmpPhaseBMin(float value) {
        _ampPhaseBMin = value;
    }

    public void setAmpPhaseBAvg(float value) {
        _ampPhaseBAvg = value;
    }

    public void setAmpPhaseBMax(float value) {
        _ampPhaseBMax = value;
    }

    public void setAmpPhaseCMin(float value) {
        _ampPhaseCMin = value;
    }

    public void setAmpPhaseCAvg(float value) {
        _ampPhaseCAvg = value;
    }

    public void setAmpPhaseCMax(float value) {
        _ampPhaseCMax = value;
    }

    public float getInletTempMin() {
        return _inletTempMin;
    }

    public void setInletTempMin(float value) {
        _inletTempMin = value;
    }

    public float getInletTempAvg() {
        return _inletTempAvg;
    }

    public void setInletTempAvg(float value) {
        _inletTempAvg = value;
    }

    public float getInletTempMax() {
        return _inletTempMax;
    }

    public void setInletTempMax(float value) {
        _inletTempMax = value;
    }

    public float getExhaustTempMin() {
        return _exhaustTempMin;
    }

    public void setExhaustTempMin(float value) {
        _exhaustTempMin = value;
    }

    public float getExhaustTempAvg() {
        return _exhaustTempAvg;
    }

    public void setExhaustTempAvg(float value) {
        _exhaustTempAvg = value;
    }

    public float getExhaustTempMax() {
        return _exhaustTempMax;
    }

    public void setExhaustTempMax(float value) {
        _exhaustTempMax = value;
    }

    public void setHumidityMin(float value) {
        _humidityMin = value;
    }

    public float getHumidityAvg() {
        return _humidityAvg;
    }

    public void setHumidityAvg(float value) {
        _humidityAvg = value;
    }

    public float getHumidityMax() {
        return _humidityMax;
    }

    public void setHumidityMax(float value) {
        _humidityMax = value;
    }

    /**
     * @return the highest of the phase maximum currents, or -1 if no phase has one
     */
    public float getAmpPhaseHighestMax() {
        return highest(_ampPhaseAMax, _ampPhaseBMax, _ampPhaseCMax);
    }

    /**
     * @return the highest of the phase average currents, or -1 if no phase has one
     */
    public float getAmpPhaseHighestAvg() {
        return highest(_ampPhaseAAvg, _ampPhaseBAvg, _ampPhaseCAvg);
    }

    /**
     * Skips every -1 and keeps the largest of the rest. Example: a = -1, b = 12.5, c = 9.0 gives
     * -1 skipped, then 12.5 replacing the sentinel, then 9.0 not above 12.5, so 12.5. If all three
     * are -1 the result stays -1.
     */
    private static float highest(float a, float b, float c) {
        float highest = -1;
        for (float value : new float[] { a, b, c }) {
            // Testing highest == -1 first lets the first present value replace the sentinel even
            // when it is below -1, so such a value is not lost to the value > highest test.
            if (value != -1 && (highest == -1 || value > highest)) {
                highest = value;
            }
        }
        return highest;
    }

    /**
     * True when at least one phase maximum differs from -1; phase minimums never make it true.
     */
    public boolean hasAmpPhaseHighestMax() {
        return getAmpPhaseHighestMax() != -1;
    }

    public boolean hasAmpPhaseHighestAvg() {
        return getAmpPhaseHighestAvg() != -1;
    }

    /**
     * Only checks the rating field; a record can have a rating and still report no polling data.
     */
    public boolean hasAmpRating() {
        return _ampRating != -1;
    }

    /**
     * One present value out of min, avg and max is enough.
     */
    public boolean hasKilowattData() {
        return _kWMin != -1 || _kWAvg != -1 || _kWMax != -1;
    }

    /**
     * Any one of the nine temperature and humidity values makes this true.
     */
    public boolean hasEnvironmentalData() {
        return _inletTempMin != -1 || _inletTempAvg != -1 || _inletTempMax != -1
            || _exhaustTempMin != -1 || _exhaustTempAvg != -1 || _exhaustTempMax != -1
            || _humidityMin != -1 || _humidityAvg != -1 || _humidityMax != -1;
    }

    /**
     * @return true if the record holds any reading (kilowatts, phase current or environment)
     */
    public boolean hasPollingData() {
        // Phase minimum currents and the amp rating are not tested here, so a record with only
        // those set reports no polling data.
        return hasKilowattData() || hasAmpPhaseHighestMax() || hasAmpPhaseHighestAvg() || hasEnvironmentalData();
    }

    /**
     * Comparing instead of subtracting the two times keeps the result correct for any pair of
     * ints, where a difference could overflow. Equal times return 0, so a sorted set would hold
     * only one record per time.
     */
    public int compareTo(PXRPowerData other) {
        return (_logTime < other._logTime) ? -1 : ((_logTime == other._logTime) ? 0 : 1);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("HierarchyId    : " + _hierarchyId);
        sb.append("\nHierarchyPath  : " + _hierarchyPath);
        sb.append("\nHierarchyName  : " + _hierarchyName);
        sb.append("\nSide           : " + _side);
        // The long literal makes the product long; with int arithmetic, 3,000,000 seconds times
        // 1000 would already pass Integer.MAX_VALUE.
        sb.append("\nLogTime        : " + new java.util.Date(_logTime * 1000L));
        // Each triple prints min / avg / max, with -1 where no value was set.
        sb.append("\nkW min/avg/max : " + _kWMin + " / " + _kWAvg + " / " + _kWMax);
        sb.append("\nAmpRating      : " + _ampRating);
        sb.append("\nPhase A amps   : " + _ampPhaseAMin + " / " + _ampPhaseAAvg + " / " + _ampPhaseAMax);
        sb.append("\nPhase B amps   : " + _ampPhaseBMin + " / " + _ampPhaseBAvg + " / " + _ampPhaseBMax);
        sb.append("\nPhase C amps   : " + _ampPhaseCMin + " / " + _ampPhaseCAvg + " / " + _ampPhaseCMax);
        sb.append("\nInlet temp     : " + _inletTempMin + " / " + _inletTempAvg + " / " + _inletTempMax);
        sb.append("\nExhaust temp   : " + _exhaustTempMin + " / " + _exhaustTempAvg + " / " + _exhaustTempMax);
        sb.append("\nHumidity       : " + _humidityMin + " / " + _humidityAvg + " / " + _humidityMax);
        sb.append("\n");
        return sb.toString();
    }
}
