/*
 * Holds one performance sample for an extent pool: real and virtual extent capacities and counts,
 * conversion counts, dynamic relocation source and target counts, an encryption flag, and the time
 * of the sample. The full constructor sets every counter along with a separate validity flag and
 * the inherited success flag. The short constructor builds a failed result that carries only the
 * pool and the current time. Getters return the stored values unchanged, and toString prints all
 * of them on one line.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.io.Serializable;
import java.util.Calendar;

public class NIExtentPoolPerformanceResultImpl extends NIResultImpl 
            implements NIExtentPoolPerformanceResult, Serializable {
    private NIExtentPoolID extentPool;  
    private NIExtentType extentType; 
    
    private long realExtentPoolCapacity;
    private long realAllocatedExtentCount;
    private long realExtentCount;
    private long realExtentCoversionCount;

    private long virtualExtentCapacity;    
    private long virtualExtentCount;
    private long virtualExtentConversionCount;
    
    private long dynamicRelocationSourceCount;
    private long dynamicRelocationTargetCount;

    /**
     * toString calls getTime on this value. The short constructor fills it with the current time,
     * while the full constructor stores the caller's value as given.
     */
    private Calendar calendar;
    /**
     * Kept apart from the inherited success flag; the short constructor leaves it false, and
     * toString labels it with a byte range.
     */
    private boolean validity;
    private boolean dataEncrypted;
    
    private static final long serialVersionUID = 1L;

    /*
     * Constructor used to build a performance result with all counters filled in.
     */
    public NIExtentPoolPerformanceResultImpl(boolean validity, NIExtentPoolID extentPool, NIExtentType extentType,
            long realExtentPoolCapacity, long realAllocatedExtentCount, long realExtentCount, long realExtentCoversionCount, 
            long virtualExtentCapacity, long virtualExtentCount, long virtualExtentConversionCount,
            long dynamicRelocationSourceCount, long dynamicRelocationTargetCount, boolean dataEncrypted, Calendar calendar,
            boolean successful, long code) {
        // Success flag and code go to NIResultImpl, and validity is stored separately, so a
        // successful result can still report isValid as false.
        super(successful, code);
        this.validity= validity;
        this.extentPool= extentPool;   
        this.extentType= extentType;
        this.realExtentPoolCapacity= realExtentPoolCapacity;
        this.realAllocatedExtentCount= realAllocatedExtentCount;
        this.realExtentCount= realExtentCount;
        this.realExtentCoversionCount= realExtentCoversionCount;
        this.virtualExtentCapacity= virtualExtentCapacity;
        this.virtualExtentCount= virtualExtentCount;
        this.virtualExtentConversionCount= virtualExtentConversionCount;
        this.dynamicRelocationSourceCount= dynamicRelocationSourceCount;
        this.dynamicRelocationTargetCount= dynamicRelocationTargetCount;
        this.dataEncrypted= dataEncrypted;
        this.calendar= calendar;

    }

    /*
     * Constructor used to build an invalid performance result.
     */
    public NIExtentPoolPerformanceResultImpl(long code, NIExtentPoolID extentPool) {
    	super(false, code);
        this.extentPool= extentPool;
    	this.calendar= Calendar.getInstance();
    }
    
    public boolean isValid() {
        return validity;
    }
    
    public NIExtentPoolID getExtentPool() {
        return extentPool;
    }

    public NIExtentType getExtentType() {
        return extentType;
    }

    public long getRealExtentPoolCapacity() {
        return realExtentPoolCapacity;
    }

    public long getRealExtentCount() {
        return realExtentCount;
    }

    public long getRealAllocatedExtentCount() {
        return realAllocatedExtentCount;
    }

    public long getRealExtentCoversionCount() {
        return realExtentCoversionCount;
    }

    public long getVirtualExtentCapacity() {
        return virtualExtentCapacity;
    }

    public long getVirtualExtentCount() {
        return virtualExtentCount;
    }

    public long getVirtualExtentConversionCount() {
        return virtualExtentConversionCount;
    }

    public long getDynamicRelocationSourceCount() {
        return dynamicRelocationSourceCount;
    }

    public long getDynamicRelocationTargetCount() {
        return dynamicRelocationTargetCount;
    }

    public Calendar getTime(){
        return calendar;
    }

    public boolean isDataEncrypted(){
        return dataEncrypted;
    }

    /**
     * Values are read through the getters, and the error code is printed in decimal, so 255 stays
     * 255. For a result built by the short constructor, every counter prints as 0 and extentType
     * prints as null.
     */
    public String toString(){
        StringBuffer buffer = new StringBuffer("PERF Extent >>>: NIExtentPoolPerformanceResult: [");
        buffer.append("extentPool = " + this.getExtentPool() + ", ");
        buffer.append("extentType = " + this.getExtentType() + ", ");
        buffer.append("error code = " + this.getCode() + ", ");
        buffer.append("validity of bytes 44-67 = " + this.isValid() + ", ");
        buffer.append("Real Extent Pool Capacity = " + this.getRealExtentPoolCapacity() + ", ");
        buffer.append("Real Extent Count = " + this.getRealExtentCount() + ", ");
        buffer.append("Real Allocated Extent Count = " + this.getRealAllocatedExtentCount() + ", ");
        buffer.append("Real Extent Coversion Count  = " + this.getRealExtentCoversionCount() + ", ");
        buffer.append("Virtual Extent Capacity = " + this.getVirtualExtentCapacity() + ", ");
        buffer.append("Virtual Extent Count = " + this.getVirtualExtentCount() + ", ");
        buffer.append("Virtual Extent Conversion Count = " + this.getVirtualExtentConversionCount() + ", ");
        buffer.append("Dynamic Relocation Source Count = " + this.getDynamicRelocationSourceCount() + ", ");
        buffer.append("Dynamic Relocation Target Count = " + this.getDynamicRelocationTargetCount() + ", ");
        buffer.append("data encrypted = " + this.isDataEncrypted() + ", ");
        // The calendar is printed as a Date through getTime rather than through the Calendar's own
        // toString.
        buffer.append("Date = " + calendar.getTime() + "]");
        return buffer.toString();
    }
    
}
