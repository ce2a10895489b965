/*
 * Holds one performance class report from the native interface as raw integers, with getters that
 * turn the scaled values into doubles and two text renderings built from them. The full
 * constructor stores every field, the shorter one sets the detailed statistics and their flag to
 * zero, and the status-only one leaves every report field at its Java default. isRelated decides
 * whether two reports describe the same class, resource and duration at nearly the same time, and
 * coalesce builds a new merged report from two related ones without changing either input. The
 * detailed flag decides whether the detailed fields are printed and merged.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerClassReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Calendar;

/**
 * Report values stay in the integer form they were built with; only the getters and
 * getFormattedReport apply the divisions by 100 or 1000.
 */
public class NISledRunnerClassReportResultImpl extends NISledRunnerResultImpl implements NISledRunnerClassReportResult

{

    private static final long serialVersionUID = 1L;

    /**
     * Used only by coalesce, for warnings about mismatched settings and for any Throwable caught
     * while merging.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerClassReportResultImpl.class);

    /**
     * A constant used for all default values.
     */
    public static final int DEFAULT_UNDEFINED = 0;
    /**
     * Indicates that the returned result has detailed statistics included. A
     * detailed report includes minimum/maximum values, etc.
     */
    protected static final int DETAIL_STATUS_INCLUDED = 1;

    /**
     * May be null; getFormattedReport prints "Unavailable" for it, toString prints "null", and
     * isRelated never treats a report with a null timestamp as related.
     */
    protected Calendar timestamp;

    /**
     * Printed in minutes by getFormattedReport; isRelated also requires equal durations and
     * derives its time window from this value.
     */
    protected int duration;
    protected int classIndex;
    protected NIResourceID resourceId;
    protected int classPriority;

    /**
     * Raw rates: getAvgMbps divides the Kbps value by 1000, and getAvgRespTime divides the
     * response time by 1000, which the report labels milliseconds.
     */
    protected int avgIops;
    protected int avgKbps;
    protected int avgRespTime;

    /**
     * These values are held in hundredths; each getter divides by 100, so a stored 2550 reads as
     * 25.5 and is printed with a [%] label where the report treats it as a fraction.
     */
    protected int meanQos;
    protected int targetQos;
    protected int lowQosIntervalFrac;
    protected int ioHelpIntervalFrac;
    protected int ioDelayIntervalFrac;

    /**
     * delayImpactEstimate is also held in hundredths, while avgDelayedIops is a plain count that
     * coalesce sums.
     */
    protected int delayImpactEstimate;
    protected int avgDelayedIops;
    /**
     * Only the exact value DETAIL_STATUS_INCLUDED (1) makes getFormattedReport and toString print
     * the detailed fields below; any other value hides them.
     */
    protected int detailedStatsIncluded;

    /**
     * Detailed statistics, meaningful only when detailedStatsIncluded is 1; the min/max Kbps and
     * response-time values use the same divisors of 1000 as the averages.
     */
    protected int noIosIntervalFrac;
    protected int minIops;
    protected int maxIops;
    protected int minKbps;
    protected int maxKbps;
    protected int minRespTime;
    protected int maxRespTime;

    protected int hiUtilIntervalFrac;
    protected int veryHiUtilIntervalFrac;
    protected int hiQosIntervalFrac;

    protected int iosHelpFrac;
    protected int ioHelpReqIntervalFrac;
    protected int iosDelayFrac;

    /**
     * Held in hundredths like the other percentage fields; coalesce keeps this report's value and
     * only logs a mismatch.
     */
    protected int delayCeiling;

    /**
     * Stores every value exactly as given, with no range checks or scaling; the success flag and
     * error code go to the superclass.
     */
    public NISledRunnerClassReportResultImpl(Calendar timestamp, int duration, int classIndex, NIResourceID resourceId,
            int classPriority, int avgIops, int avgKbps, int avgRespTime, int meanQos, int targetQos,
            int lowQosIntervalFrac, int ioHelpIntervalFrac, int ioDelayIntervalFrac, int delayImpactEstimate,
            int avgDelayedIops, int detailedStatsIncluded, int noIosIntervalFrac, int minIops, int maxIops, int minKbps,
            int maxKbps, int minRespTime, int maxRespTime, int hiUtilIntervalFrac, int veryHiUtilIntervalFrac,
            int hiQosIntervalFrac, int iosHelpFrac, int ioHelpReqIntervalFrac, int iosDelayFrac, int delayCeiling,
            boolean success, long errorCode) {
        // Status handling lives in the superclass, and the report fields are assigned only after
        // it has run.
        super(success, errorCode);
        this.timestamp = timestamp;
        this.duration = duration;
        this.classIndex = classIndex;
        this.resourceId = resourceId;
        this.classPriority = classPriority;
        this.avgIops = avgIops;
        this.avgKbps = avgKbps;
        this.avgRespTime = avgRespTime;
        this.meanQos = meanQos;
        this.targetQos = targetQos;
        this.lowQosIntervalFrac = lowQosIntervalFrac;
        this.ioHelpIntervalFrac = ioHelpIntervalFrac;
        this.ioDelayIntervalFrac = ioDelayIntervalFrac;
        this.delayImpactEstimate = delayImpactEstimate;
        this.avgDelayedIops = avgDelayedIops;
        this.detailedStatsIncluded = detailedStatsIncluded;
        this.noIosIntervalFrac = noIosIntervalFrac;
        this.minIops = minIops;
        this.maxIops = maxIops;
        this.minKbps = minKbps;
        this.maxKbps = maxKbps;
        this.minRespTime = minRespTime;
        this.maxRespTime = maxRespTime;
        this.hiUtilIntervalFrac = hiUtilIntervalFrac;
        this.veryHiUtilIntervalFrac = veryHiUtilIntervalFrac;
        this.hiQosIntervalFrac = hiQosIntervalFrac;
        this.iosHelpFrac = iosHelpFrac;
        this.ioHelpReqIntervalFrac = ioHelpReqIntervalFrac;
        this.iosDelayFrac = iosDelayFrac;
        this.delayCeiling = delayCeiling;

    }

    /**
     * coalesce uses this form when the two reports do not both carry detailed statistics, so the
     * merged result then has a flag of 0 and zeros in every detailed field.
     */
    public NISledRunnerClassReportResultImpl(Calendar timestamp, int duration, int classIndex, NIResourceID resourceId,
            int classPriority, int avgIops, int avgKbps, int avgRespTime, int meanQos, int targetQos,
            int lowQosIntervalFrac, int ioHelpIntervalFrac, int ioDelayIntervalFrac, int delayImpactEstimate,
            int avgDelayedIops, boolean success, long errorCode) {
        // no detailed statistics are returned, so the detailed status and all
        // detailed fields are left undefined.
        this(timestamp, duration, classIndex, resourceId, classPriority, avgIops, avgKbps, avgRespTime, meanQos,
                targetQos, lowQosIntervalFrac, ioHelpIntervalFrac, ioDelayIntervalFrac, delayImpactEstimate,
                avgDelayedIops, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED,
                DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED,
                DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED, DEFAULT_UNDEFINED,
                DEFAULT_UNDEFINED, success, errorCode);
    }

    /**
     * Builds a status-only result: timestamp and resourceId stay null and every number stays 0, so
     * isRelated returns false for it and coalesce returns it unmerged.
     */
    public NISledRunnerClassReportResultImpl(boolean success, long errorCode) {
        super(success, errorCode);
    }

    public int getAvgDelayedIops() {
        return avgDelayedIops;
    }

    public int getAvgIops() {
        return avgIops;
    }

    /**
     * Divides by 1000, not 1024, so a stored 2500 Kbps reads as 2.5.
     */
    public double getAvgMbps() {
        return ((double) avgKbps) / 1000.0;
    }

    /**
     * A stored 4500 reads as 4.5, which getFormattedReport labels milliseconds.
     */
    public double getAvgRespTime() {
        return ((double) avgRespTime) / 1000.0;
    }

    public int getClassIndex() {
        return classIndex;
    }

    public int getClassPriority() {
        return classPriority;
    }

    /**
     * A stored 7500 reads as 75.0.
     */
    public double getDelayCeiling() {
        return ((double) delayCeiling) / 100.0;
    }

    public double getDelayImpactEstimate() {
        return ((double) delayImpactEstimate) / 100.0;
    }

    public int getDetailedStatsIncl() {
        return detailedStatsIncluded;
    }

    /**
     * Returns the raw duration with no scaling.
     */
    public int getDuartion() {
        return duration;
    }

    public double getHiQosIntervalFrac() {
        return ((double) hiQosIntervalFrac) / 100.0;
    }

    public double getHiUtilIntervalFrac() {
        return ((double) hiUtilIntervalFrac) / 100.0;
    }

    public double getIoDelayIntervalFrac() {
        return ((double) ioDelayIntervalFrac) / 100.0;
    }

    public double getIoHelpIntervalFrac() {
        return ((double) ioHelpIntervalFrac) / 100.0;
    }

    public double getIoHelpReqIntervalFrac() {
        return ((double) ioHelpReqIntervalFrac) / 100.0;
    }

    public double getIosDelayedFrac() {
        return ((double) iosDelayFrac) / 100.0;
    }

    public double getIosHelpFrac() {
        return ((double) iosHelpFrac) / 100.0;
    }

    public double getLowQosIntervalFrac() {
        return ((double) lowQosIntervalFrac) / 100.0;
    }

    public int getMaxIops() {
        return maxIops;
    }

    public double getMaxMbps() {
        return ((double) maxKbps) / 1000.0;
    }

    public double getMaxRespTime() {
        return ((double) maxRespTime) / 1000.0;
    }

    /**
     * Unlike the rates, QoS values are scaled by 100, so a stored 85 reads as 0.85.
     */
    public double getMeanQos() {
        return ((double) meanQos) / 100.0;
    }

    public int getMinIops() {
        return minIops;
    }

    public double getMinMbps() {
        return ((double) minKbps) / 1000.0;
    }

    public double getMinRespTime() {
        return ((double) minRespTime) / 1000.0;
    }

    public double getNoIosIntervalFrac() {
        return ((double) noIosIntervalFrac) / 100.0;
    }

    /**
     * Returns the same reference that was passed in, with no copy.
     */
    public NIResourceID getResourceId() {
        return resourceId;
    }

    public double getTargetQos() {
        return ((double) targetQos) / 100.0;
    }

    public Calendar getTimestamp() {
        return timestamp;
    }

    public double getVHiUtilIntervalFrac() {
        return (double) veryHiUtilIntervalFrac / 100.0;
    }

    /**
     * Builds one line per value with an aligned label, using the scaled getters rather than the
     * raw fields, so the text shows 4.5 where the field holds 4500.
     */
    public String getFormattedReport() {
        StringBuffer report = new StringBuffer();
        // The timestamp is shown through Date.toString, in the default time zone of the JVM.
        report.append("Start Time of Report                        : "
                + ((timestamp == null) ? "Unavailable" : timestamp.getTime().toString()) + "\n");
        report.append("Duration of Report                          : " + getDuartion() + " [minutes]\n");
        report.append("Resource ID for Report                      : " + getResourceId() + "\n");
        report.append("Class Index for Report                      : " + getClassIndex() + "\n");
        report.append("Priority of Class                           : " + getClassPriority() + "\n");
        report.append("Average I/Os Per Second                     : " + getAvgIops() + "\n");
        report.append("Average MBs Per Second                      : " + getAvgMbps() + "\n");
        report.append("Average Response Time                       : " + getAvgRespTime() + " [milliseconds]\n");
        report.append("I/O-weighted QoS Index                      : " + getMeanQos() + "\n");
        report.append("QoS Target Value                            : " + getTargetQos() + "\n");
        report.append("Fraction of Low QoS Intervals               : " + getLowQosIntervalFrac() + " [%]\n");
        report.append("Fraction of I/Os Helped Intervals           : " + getIoHelpIntervalFrac() + " [%]\n");
        report.append("Fraction of I/Os Delayed Intervals          : " + getIoDelayIntervalFrac() + " [%]\n");
        report.append("Delay Impact Estimation over Service        : " + getDelayImpactEstimate() + " [%]\n");
        report.append("Average Delayed I/Os                        : " + getAvgDelayedIops() + "\n");
        // Requires exactly 1, so a report made by the shorter constructor (flag 0) prints only the
        // summary lines.
        if (detailedStatsIncluded == DETAIL_STATUS_INCLUDED) {
            report.append("Fraction of NO I/Os Occur Intervals         : " + getNoIosIntervalFrac() + " [%]\n");
            report.append("Minimum of I/Os Per Second                  : " + getMinIops() + "\n");
            report.append("Maxmimum of I/Os Per Second                 : " + getMaxIops() + "\n");
            report.append("Minimum of MBs Per Second                   : " + getMinMbps() + "\n");
            report.append("Maximum of MBs Per Second                   : " + getMaxMbps() + "\n");
            report.append("Minimum of Response Time                    : " + getMinRespTime() + " [milliseconds]\n");
            report.append("Maximum of Response Time                    : " + getMaxRespTime() + " [milliseconds]\n");
            report.append("Fraction of High Utilization Intervals      : " + getHiUtilIntervalFrac() + " [%]\n");
            report.append("Fraction of Very High Utilization Intervals : " + getVHiUtilIntervalFrac() + " [%]\n");
            report.append("Fraction of High QoS Intervals              : " + getHiQosIntervalFrac() + " [%]\n");
            report.append("Fraction of I/Os Helped                     : " + getIosHelpFrac() + " [%]\n");
            report.append("Fraction of I/Os Help Requested Intervals]  : " + getIoHelpReqIntervalFrac() + " [%]\n");
            report.append("Fraction of I/Os Delayed                    : " + getIosDelayedFrac() + " [%]\n");
            report.append("Ceiling for Class on Acceptable Impact      : " + getDelayCeiling() + " [%]\n");
        }
        return report.toString();
    }

    /**
     * Returns true only when both reports are of this class (or a subclass), share an equal
     * non-null resource ID, duration and class index, and have both timestamps set less than
     * duration * 50 milliseconds apart.
     */
    public boolean isRelated(NISledRunnerResult otherResult) {
        boolean isRelated = false;
        // Any other result type, including null, is never related, so coalesce leaves this report
        // as it is.
        if (otherResult instanceof NISledRunnerClassReportResultImpl) {
            NISledRunnerClassReportResultImpl otherClassReport = (NISledRunnerClassReportResultImpl) otherResult;
            // A null resourceId on this side fails the check at once; a null on the other side
            // fails inside equals, since NIResourceID is compared with its own equals.
            if (((resourceId != null && resourceId.equals(otherClassReport.resourceId))
                    && (duration == otherClassReport.duration) && (classIndex == otherClassReport.classIndex))) {
                // reports of the same class, resource id and duration are
                // related if their timestamps are close enough
                if ((timestamp != null) && (otherClassReport.timestamp != null)) {
                    // Both times are converted to epoch milliseconds, so reports built in
                    // different time zones are compared correctly.
                    long time1 = timestamp.getTimeInMillis();
                    long time2 = otherClassReport.timestamp.getTimeInMillis();
                    // Absolute difference, so the test gives the same answer whichever report is
                    // newer.
                    long deltaMilli = time1 > time2 ? time1 - time2 : time2 - time1;
                    // For a duration of 15 the window is 750 ms: times 700 ms apart are related,
                    // 750 ms apart are not, because the test is strictly less than.
                    long durationMilli = duration * 50; // 0.05 * duration *
                                                        // 1000
                    if (deltaMilli < durationMilli) {
                        isRelated = true;
                    }
                }
            }
        }

        // Stays false on every path that does not reach the time comparison.
        return isRelated;
    }

    /**
     * Returns this object when the other report is not related, or when merging throws; otherwise
     * returns a new report and leaves both inputs unchanged.
     */
    public NISledRunnerResult coalesce(NISledRunnerResult otherResult) {
        NISledRunnerClassReportResultImpl otherClassReport;
        // Starting from this object means a failure in either constructor call leaves the unmerged
        // report as the result.
        NISledRunnerClassReportResultImpl coalesceResult = this;

        // isRelated has already checked the type, so the cast below cannot fail.
        if (isRelated(otherResult)) {
            otherClassReport = (NISledRunnerClassReportResultImpl) otherResult;

            // A zero sum of IOPS or of delayed IOPS gives plain averages instead of weighted ones;
            // any failure is logged here and this result is returned unmerged.
            try {
                // A priority or target QoS mismatch is only logged; the merged report keeps this
                // report's value in both cases.
                if (classPriority != otherClassReport.classPriority) {
                    logger.warning("Inconsistency on classPriority: " + classPriority + " vs "
                            + otherClassReport.classPriority);

                }

                if (targetQos != otherClassReport.targetQos) {
                    logger.warning(
                            "Inconsistency on targetQos: " + targetQos + " vs " + otherClassReport.targetQos);
                }

                // With flags 1 and 0 the AND is 0, so the summary branch runs and the detailed
                // statistics of the report that had them are dropped; the merged flag is this
                // report's flag.
                if ((detailedStatsIncluded & otherClassReport.detailedStatsIncluded) == DETAIL_STATUS_INCLUDED) {
                    if (delayCeiling != otherClassReport.delayCeiling) {
                        logger.warning("Inconsistency on delayCeiling: " + delayCeiling + " vs "
                                + otherClassReport.delayCeiling);

                    }

                    // Both reports carry detailed statistics (the bitwise AND of their flags
                    // equals 1), so the detailed fields are merged too. Rates and delayed I/Os are
                    // summed, response time, QoS and I/O delay fraction are weighted by each
                    // side's average IOPS, delay impact is weighted by delayed IOPS (each averaged
                    // when there were none), the other
                    // fractions are plain averages, and min/max take the extreme of both. For
                    // response times 2000 at 100 IOPS and 4000 at 300 IOPS the result is (200000 +
                    // 1200000) / 400 = 3500. Integer division truncates each average.
                    coalesceResult = new NISledRunnerClassReportResultImpl(timestamp, duration, classIndex, resourceId,
                            classPriority, avgIops + otherClassReport.avgIops, avgKbps + otherClassReport.avgKbps,
                            weightedAverage(avgRespTime, avgIops, otherClassReport.avgRespTime, otherClassReport.avgIops),
                            weightedAverage(meanQos, avgIops, otherClassReport.meanQos, otherClassReport.avgIops),
                            targetQos, (lowQosIntervalFrac + otherClassReport.lowQosIntervalFrac) / 2,
                            (ioHelpIntervalFrac + otherClassReport.ioHelpIntervalFrac) / 2,
                            (ioDelayIntervalFrac + otherClassReport.ioDelayIntervalFrac) / 2,
                            weightedAverage(delayImpactEstimate, avgDelayedIops, otherClassReport.delayImpactEstimate,
                                    otherClassReport.avgDelayedIops),
                            avgDelayedIops + otherClassReport.avgDelayedIops, detailedStatsIncluded,
                            (noIosIntervalFrac + otherClassReport.noIosIntervalFrac) / 2,
                            Math.min(minIops, otherClassReport.minIops),
                            Math.max(maxIops, otherClassReport.maxIops), Math.min(minKbps, otherClassReport.minKbps),
                            Math.max(maxKbps, otherClassReport.maxKbps),
                            Math.min(minRespTime, otherClassReport.minRespTime),
                            Math.max(maxRespTime, otherClassReport.maxRespTime),
                            (hiUtilIntervalFrac + otherClassReport.hiUtilIntervalFrac) / 2,
                            (veryHiUtilIntervalFrac + otherClassReport.veryHiUtilIntervalFrac) / 2,
                            (hiQosIntervalFrac + otherClassReport.hiQosIntervalFrac) / 2,
                            (iosHelpFrac + otherClassReport.iosHelpFrac) / 2,
                            (ioHelpReqIntervalFrac + otherClassReport.ioHelpReqIntervalFrac) / 2,
                            weightedAverage(iosDelayFrac, avgIops, otherClassReport.iosDelayFrac, otherClassReport.avgIops),
                            delayCeiling, isSuccessful() && otherClassReport.isSuccessful(),
                            getCode() != 0 ? getCode() : otherClassReport.getCode());
                } else {
                    // Summary merge: the same rules as the detailed branch for the shared fields,
                    // through the constructor that leaves every detailed field and the flag at 0.
                    // The success flag is true only if both are successful, and the error code is
                    // this report's code unless it is 0, in which case the other one is used.
                    coalesceResult = new NISledRunnerClassReportResultImpl(timestamp, duration, classIndex, resourceId,
                            classPriority, avgIops + otherClassReport.avgIops, avgKbps + otherClassReport.avgKbps,
                            weightedAverage(avgRespTime, avgIops, otherClassReport.avgRespTime, otherClassReport.avgIops),
                            weightedAverage(meanQos, avgIops, otherClassReport.meanQos, otherClassReport.avgIops),
                            targetQos, (lowQosIntervalFrac + otherClassReport.lowQosIntervalFrac) / 2,
                            (ioHelpIntervalFrac + otherClassReport.ioHelpIntervalFrac) / 2,
                            (ioDelayIntervalFrac + otherClassReport.ioDelayIntervalFrac) / 2,
                            weightedAverage(delayImpactEstimate, avgDelayedIops, otherClassReport.delayImpactEstimate,
                                    otherClassReport.avgDelayedIops),
                            avgDelayedIops + otherClassReport.avgDelayedIops,
                            isSuccessful() && otherClassReport.isSuccessful(),
                            getCode() != 0 ? getCode() : otherClassReport.getCode());

                }
            } catch (Throwable e) {
                // The Throwable is logged and not rethrown, so callers get this report back and
                // cannot tell that merging failed.
                logger.throwable(e);
            }
        }
        // Callers should use the returned report, because this object is never changed in place.
        return coalesceResult;
    }

    /**
     * Prints the raw stored integers, not the scaled values of getFormattedReport, after the
     * superclass text.
     */
    public String toString() {
        // The text inside the brackets is separated by ", " between fields.
        StringBuffer sb = new StringBuffer(super.toString() + ": Performance Class Report[ ");
        sb.append(
                "timestamp = " + (timestamp == null ? "null" : timestamp.getTime().toString()) + ", ");
        sb.append("duration = " + duration + ", ");
        sb.append("classIndex = " + classIndex + ", ");
        sb.append("resourceId = " + resourceId + ", ");
        sb.append("classPriority = " + classPriority + ", ");

        sb.append("avgIops = " + avgIops + ", ");
        sb.append("avgKbps = " + avgKbps + ", ");
        sb.append("avgRespTime = " + avgRespTime + ", ");

        sb.append("meanQos = " + meanQos + ", ");
        sb.append("targetQos = " + targetQos + ", ");
        sb.append("lowQosIntervalFrac = " + lowQosIntervalFrac + ", ");
        sb.append("ioHelpIntervalFrac = " + ioHelpIntervalFrac + ", ");
        sb.append("ioDelayIntervalFrac = " + ioDelayIntervalFrac + ", ");

        sb.append("delayImpactEstimate = " + delayImpactEstimate + ", ");
        sb.append("avgDelayedIops = " + avgDelayedIops);
        // Same test as getFormattedReport: the detailed fields, starting with the flag itself,
        // appear only when the flag is exactly 1.
        if (detailedStatsIncluded == DETAIL_STATUS_INCLUDED) {
            sb.append(", detailedStatsIncluded = " + detailedStatsIncluded + ", ");
            sb.append("noIosIntervalFrac = " + noIosIntervalFrac + ", ");
            sb.append("minIops = " + minIops + ", ");
            sb.append("maxIops = " + maxIops + ", ");
            sb.append("minKbps = " + minKbps + ", ");
            sb.append("maxKbps = " + maxKbps + ", ");
            sb.append("minRespTime = " + minRespTime + ", ");
            sb.append("maxRespTime = " + maxRespTime + ", ");

            sb.append("hiUtilIntervalFrac = " + hiUtilIntervalFrac + ", ");
            sb.append("veryHiUtilIntervalFrac = " + veryHiUtilIntervalFrac + ", ");
            sb.append("hiQosIntervalFrac = " + hiQosIntervalFrac + ", ");

            sb.append("iosHelpFrac = " + iosHelpFrac + ", ");
            sb.append("ioHelpReqIntervalFrac = " + ioHelpReqIntervalFrac + ", ");
            sb.append("iosDelayFrac = " + iosDelayFrac + ", ");

            sb.append("delayCeiling = " + delayCeiling);

        }

        // Closes the bracket whether or not the detailed fields were added, since the summary
        // fields end without a separator.
        sb.append(" ] ");
        return sb.toString();
    }
}
