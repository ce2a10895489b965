package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NISledRunnerResultCoalescer {

  /*
   *  Methods
   */
  
  public static NISledRunnerResult[] coalesce( NISledRunnerResult[] results, NISledRunnerResult[] otherResults) {
    
    // Step 1 : handle special cases

    if ( (results == null) || (results.length < 1) || ((results.length == 1) &&  !results[0].isSuccessful()) )
    { // If the current results object is unsuitable for the task
      return otherResults ;
    }
    else if ( (otherResults == null) || (otherResults.length < 1) || ((otherResults.length == 1) &&  !otherResults[0].isSuccessful()) )
    { // If the other results object is unsuitable for the task
      return results ;
    }
    
    // Step 2 : sort the results objects so it is likely that related results objects are compared directly, based on resource IDs and timestamps
    
    NISledRunnerResultComparator comparator = new NISledRunnerResultComparator() ;
    
    // The list is backed by the array, so sorting reorders the caller's arrays in place.
    List resultsList = Arrays.asList(results) ;
    List otherResultsList = Arrays.asList(otherResults) ;
    
    Collections.sort( resultsList, comparator ) ;
    Collections.sort( otherResultsList, comparator ) ;
    
    // Step 3 : produce new result objects via coalescing existing results objects from both arrays
    
    List coalescedResultsList = new ArrayList() ;
    
    int index = 0 ;
    int otherIndex = 0 ;
    
    NISledRunnerResultImpl srr ;
    NISledRunnerResultImpl otherSrr ;

    // The loop runs at least once; both arrays are known to be non-empty here.
    do {
      srr = (NISledRunnerResultImpl) resultsList.get(index) ;
      otherSrr = (NISledRunnerResultImpl) otherResultsList.get(otherIndex) ;

      // The related check comes first, because related results can still compare unequal when
      // their timestamps differ slightly.
      int comparison = srr.isRelated(otherSrr) ? 0 : comparator.compare( srr, otherSrr ) ;  // Related results are coalesced regardless of the comparator's ordering

      if ( comparison < 0 )
      {
        coalescedResultsList.add(srr) ;
        index++ ;
      } else if ( comparison > 0 )
      {
        coalescedResultsList.add(otherSrr) ;
        otherIndex++ ;
      } else
      {
        // Each pairing consumes one element from each side. A third related result on either side
        // is then merged separately or kept apart.
        coalescedResultsList.add( srr.coalesce(otherSrr) ) ;
        index++ ;
        otherIndex++ ;
      }
    } while ( (index < resultsList.size()) && (otherIndex < otherResultsList.size()) ) ;
    
    for (int i = index ; i < resultsList.size() ; i++)
    {
      coalescedResultsList.add( resultsList.get(i) ) ;
    }
    
    for (int i = otherIndex ; i < otherResultsList.size() ; i++)
    {
      coalescedResultsList.add( otherResultsList.get(i) ) ;
    }
    
    // The results array serves as the target. It is reused when large enough, leaving stale
    // entries after a null marker.
    return ( (NISledRunnerResult[]) coalescedResultsList.toArray(results) ) ;
  }

  static class NISledRunnerResultComparator implements Comparator {
    
    public int compare(Object o1, Object o2) {
      
      if ( !(o1 instanceof NISledRunnerResult) )
      {
        return -1 ;
      } else if ( !(o2 instanceof NISledRunnerResult) )
      {
        return 1 ;
      }
      
      // This cast fails for any NISledRunnerResult that is not an NISledRunnerResultImpl.
      NISledRunnerResultImpl srr1 = (NISledRunnerResultImpl) o1 ;
      NISledRunnerResultImpl srr2 = (NISledRunnerResultImpl) o2 ;
      
      NIResourceID resourceId1 = srr1.getResourceId() ;
      NIResourceID resourceId2 = srr2.getResourceId() ;
      
      // The order by resource ID type follows class hash codes. It is consistent within one run
      // but is not a fixed order, and the subtraction can overflow.
      int result = resourceId1.getClass().hashCode() - resourceId2.getClass().hashCode() ;
      
      if ( result == 0 )
      {  // If the compared objects are same type
        
        result = resourceId1.compareTo(resourceId2) ;
      
        if ( result == 0 )
        { // If the compared objects have equivalent resource IDs
          
          // -2 marks results without a class index, so they sort before any class report with a
          // non-negative index.
          int classIndex1 = ((srr1 instanceof NISledRunnerClassReportResultImpl) ? ((NISledRunnerClassReportResultImpl) srr1).getClassIndex() : -2) ;
          int classIndex2 = ((srr2 instanceof NISledRunnerClassReportResultImpl) ? ((NISledRunnerClassReportResultImpl) srr2).getClassIndex() : -2) ;
          
          result = classIndex1 - classIndex2 ;
          
          if ( result == 0 )
          { // If the compared objects have equivalent resource IDs, and have the same class index
            
            Calendar timestamp1 = srr1.getTimestamp() ;
            Calendar timestamp2 = srr2.getTimestamp() ;
    
            // A null timestamp sorts first, but two nulls also give -1, so the order is not
            // symmetric. The millisecond difference is cast to int and can wrap for gaps beyond
            // about 24 days.
            result = ( timestamp1 == null ) ?
                                              -1 :
                                              ( timestamp2 == null ) ?
                                                                       1 :
                                                                       (int) ( timestamp1.getTimeInMillis() - timestamp2.getTimeInMillis() ) ;
          }
        }
      }
      
      return ( result ) ;
    }
  
  }
}
