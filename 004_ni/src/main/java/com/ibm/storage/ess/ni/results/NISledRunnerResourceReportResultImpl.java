/*
 * Holds one resource's performance report for a time window as scaled integers, and exposes them
 * as doubles through its getters, a text report and a debug string. Two reports for the same
 * resource and duration whose start times are close can be merged by coalesce, which calls
 * isRelated as its gate. The merge builds a new object and leaves both inputs unchanged. When the
 * inputs are not related, or construction fails, the receiver itself is returned.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResourceReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Calendar;

/**
 * Extends the base result type, which supplies the success flag and the code, so a report carries
 * both a status and the measured values.
 */
public class NISledRunnerResourceReportResultImpl extends NISledRunnerResultImpl implements NISledRunnerResourceReportResult {
  
  private static final long serialVersionUID = 1L;
  
  // Used for log entries
  private static final Logger logger = NILoggerFactory.getLogger(getClassForName(NISledRunnerResourceReportResultImpl.class.getName()));
  
  /*
   *  Member variables
   */
  protected Calendar          timestamp;
  /**
   * Kept as a raw int. The text report labels it minutes, and isRelated requires equal durations
   * before it compares timestamps.
   */
  protected int               duration;
  protected NIResourceID      resourceId;
  /**
   * The rate fields are plain counts that coalesce adds together. The remaining ints are stored
   * scaled and are divided by 1000 or 100 only in the getters.
   */
  protected int               avgIops;
  protected int               avgKbps;
  protected int               avgRespTime;
  /**
   * The three interval fractions are stored multiplied by 100 and averaged with integer division
   * when merged, so an odd sum loses half a unit. For example, 4251 and 4250 merge to 4250.
   */
  protected int               hiUtilIntervalFrac;
  protected int               ioHelpIntervalFrac;
  protected int               ioDelayIntervalFrac;
  protected int               delayImpactEstimate;
  protected int               avgDelayedIops;
  
  /*
   * Constructors
   */
  
  public NISledRunnerResourceReportResultImpl(boolean successful, long code) {
    // Only the status is set, so timestamp and resourceId stay null and the numbers stay 0. Such
    // an object is never related to another, and its report prints the start time as
    // "Unavailable".
    super(successful, code);
  }
  
  public NISledRunnerResourceReportResultImpl( Calendar timestamp,
                                               int duration,
                                               NIResourceID resourceId,
                                               int avgIops,
                                               int avgKbps,
                                               int avgRespTime,
                                               int hiUtilIntervalFrac,
                                               int ioHelpIntervalFrac,
                                               int ioDelayIntervalFrac,
                                               int delayImpactEstimate,
                                               int avgDelayedIops,
                                               boolean successful,
                                               long code )
  {
    // The base state is set first, then every measured value is stored exactly as given, with no
    // scaling or validation.
    super( successful, code ) ;
    
    this.timestamp           = timestamp           ;
    this.duration            = duration            ;
    this.resourceId          = resourceId          ;
    this.avgIops             = avgIops             ;
    this.avgKbps             = avgKbps             ;
    this.avgRespTime         = avgRespTime         ;
    this.hiUtilIntervalFrac  = hiUtilIntervalFrac  ;
    this.ioHelpIntervalFrac  = ioHelpIntervalFrac  ;
    this.ioDelayIntervalFrac = ioDelayIntervalFrac ;
    this.delayImpactEstimate = delayImpactEstimate ;
    this.avgDelayedIops      = avgDelayedIops      ;
  }

  /*
   *  Methods implementing interface NISledRunnerResourceReportResult
   */

  public int getAvgDelayedIops() {
    return avgDelayedIops;
  }

  public int getAvgIops() {
    return avgIops;
  }

  public double getAvgMbps() {
    // Converts the stored kilobyte rate by dividing by 1000, so 2500 becomes 2.5.
    return avgKbps / 1000.0;
  }

  public double getAvgRespTime() {
    // The stored value is divided by 1000 and then labelled milliseconds in the report, so a
    // stored 1500 prints as 1.5.
    return avgRespTime / 1000.0;
  }

  public double getDelayImpactEstimate() {
    // The stored value is divided by 100, so a stored 4250 is reported as 42.5 with a percent
    // label.
    return delayImpactEstimate / 100.0;
  }

  public int getDuartion() {
    return duration;
  }

  public double getHiUtilIntervalFrac() {
    return hiUtilIntervalFrac / 100.0;
  }

  public double getIoDelayIntervalFrac() {
    return ioDelayIntervalFrac / 100.0;
  }

  public double getIoHelpIntervalFrac() {
    return ioHelpIntervalFrac / 100.0;
  }

  public NIResourceID getResourceId() {
    return resourceId;
  }

  public Calendar getTimestamp() {
    return timestamp;
  }
  
  public String getFormattedReport() {
    StringBuffer report = new StringBuffer();
    
    // A null timestamp prints "Unavailable" instead of failing on getTime. The other lines go
    // through the getters, so they show the scaled values, not the raw fields.
    report.append( "Start Time of Report                  : " + ( ( timestamp == null ) ? "Unavailable" : timestamp.getTime().toString() ) + "\n" );
    report.append( "Duration of Report                    : " + getDuartion()             + " [minutes]\n" );
    report.append( "Resource ID for Report                : " + getResourceId()                            + "\n" );
    report.append( "Average I/Os Per Second               : " + getAvgIops()                               + "\n" );
    report.append( "Average MBs Per Second                : " + getAvgMbps()                               + "\n" );
    report.append( "Average Response Time                 : " + getAvgRespTime()          + " [milliseconds]\n" );
    report.append( "Fraction of Highly Utilized Intervals : " + getHiUtilIntervalFrac()   + " [%]\n" );
    report.append( "Fraction of I/Os Helped Intervals     : " + getIoHelpIntervalFrac()   + " [%]\n" );
    report.append( "Fraction of I/Os Delayed Intervals    : " + getIoDelayIntervalFrac()  + " [%]\n" );
    report.append( "Delay Impact Estimation               : " + getDelayImpactEstimate()  + " [%]\n" );
    report.append( "Average Delayed I/Os Per Second       : " + getAvgDelayedIops()                        + "\n" );

    return ( report.toString() );
  }
  
  /*
   *  Methods overriding methods of NISledRunnerResultImpl
   */

  public boolean isRelated(NISledRunnerResult result) {
    
    // Any other result type, or null, falls through to false, so coalesce leaves the receiver as
    // it is.
    if ( result instanceof NISledRunnerResourceReportResultImpl )
    { // If other is a type that we can coalesce
      NISledRunnerResourceReportResultImpl other = (NISledRunnerResourceReportResultImpl) result ;
      
      // If the resource ID values are available, and they are equal, and the duration values are equal for both objects, and the timestamp values are available for both ...
      if ( ( resourceId != null ) && resourceId.equals(other.resourceId) && (duration == other.duration) && (timestamp != null) && (other.timestamp != null) )
      {
        // This line is reached only when both timestamps are non-null, the resource IDs are equal
        // and non-null, and the durations match.
        long timestampInMillis = timestamp.getTimeInMillis() ;
        long otherTimestampInMillis = other.timestamp.getTimeInMillis() ;
  
        // If the timestamp values are 'close' to each other, where the tolerance in milliseconds is 50 times the report duration ...
        long tolerance = 50 * duration ;

        // The comparison is strict, so a gap equal to the tolerance is not related. With a
        // duration of 15, the tolerance is 750 ms, so a 749 ms gap is related and a 750 ms gap is
        // not.
        if ( Math.abs(timestampInMillis - otherTimestampInMillis) < tolerance )
        { // If these objects are considered related
          return true ;
        }
      }
    }
    return false ;
  }
  
  public NISledRunnerResult coalesce(NISledRunnerResult result) {

    // Starts as the receiver itself, so an unrelated input, or a failure below, returns this same
    // object rather than a copy.
    NISledRunnerResourceReportResultImpl coalescedResult = this ;
    
    if ( isRelated(result) )
    { // If these objects are considered related : the result will be an object entirely coalesced from this object and the other object
      // The cast is safe here because isRelated has already checked the type.
      NISledRunnerResourceReportResultImpl other = (NISledRunnerResourceReportResultImpl) result ;
      
      try {
        // The timestamp, duration and resource ID come from the receiver. The rates and delayed
        // rates are summed, and the response time and delay impact are weighted by their own
        // rates. The merged result succeeds only if both succeed, and it keeps the receiver's code
        // unless that code is 0, in which case it takes the other's.
        coalescedResult = new NISledRunnerResourceReportResultImpl( timestamp                                                                 ,
                                                                    duration                                                                  ,
                                                                    resourceId                                                                ,
                                                                    avgIops + other.avgIops                                                   ,
                                                                    avgKbps + other.avgKbps                                                   ,
                                                                    weightedAverage(avgRespTime, avgIops, other.avgRespTime, other.avgIops)   ,  // Note : without any I/Os the plain average is used
                                                                    (hiUtilIntervalFrac + other.hiUtilIntervalFrac )/2                       ,
                                                                    (ioHelpIntervalFrac + other.ioHelpIntervalFrac )/2                       ,
                                                                    (ioDelayIntervalFrac + other.ioDelayIntervalFrac )/2                       ,
                                                                    weightedAverage(delayImpactEstimate, avgDelayedIops, other.delayImpactEstimate, other.avgDelayedIops)  ,  // Note : without any delayed I/Os the plain average is used
                                                                    avgDelayedIops + other.avgDelayedIops                                        ,
                                                                    isSuccessful() && other.isSuccessful()                                       ,
                                                                    getCode() != 0 ? getCode() : other.getCode()                                 
                                                                  ) ; 
      } catch (Throwable t)
      {
        // Any failure while building the merged object is logged, and the receiver is returned
        // unchanged.
        logger.throwable(t);
      }
    }
    return ( coalescedResult ) ;
  }
  
  /*
   *  Methods overriding methods of Object
   */
  
  public String toString() {
    // Unlike getFormattedReport, this string shows the raw stored integers, not the scaled values,
    // and adds the base class's text in front.
    StringBuffer buf = new StringBuffer( super.toString() + ": Performance Resource Report[ " ) ;
    buf.append( "timestamp = "  + ((timestamp == null) ? "null" : timestamp.getTime().toString()) + ", " );
    buf.append( "duration  = "  + duration                                                        + ", " );
    buf.append( "resourceId  = "  + resourceId                                                    + ", " );
    buf.append( "avgIops  = "  + avgIops                                                          + ", " );
    buf.append( "avgKbps  = "  + avgKbps                                                          + ", " );
    buf.append( "avgRespTime  = "  + avgRespTime                                                  + ", " );
    buf.append( "hiUtilIntervalFrac  = "  + hiUtilIntervalFrac                                    + ", " );
    buf.append( "ioHelpIntervalFrac  = "  + ioHelpIntervalFrac                                    + ", " );
    buf.append( "ioDelayIntervalFrac  = "  + ioDelayIntervalFrac                                  + ", " );
    buf.append( "delayImpactEstimate  = "  + delayImpactEstimate                                  + ", " );
    buf.append( "avgDelayedIops = "   + avgDelayedIops                                            + "]");
    
    return ( buf.toString() );
  }
  
  //*******************
  //* Generated Code  *
  //*******************

  
  static Class getClassForName(java.lang.String className) { try { return java.lang.Class.forName(className); } catch (java.lang.ClassNotFoundException e) { throw (java.lang.NoClassDefFoundError) (new java.lang.NoClassDefFoundError()).initCause(e); } }
  
}
