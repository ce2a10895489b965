package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataReadResult;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataStatistics;
import com.ibm.storage.ess.ni.application.results.NIPersistentDataWriteResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIPersistentDataReadResultImpl;
import com.ibm.storage.ess.ni.results.NIPersistentDataStatisticsImpl;
import com.ibm.storage.ess.ni.results.NIPersistentDataWriteResultImpl;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This application implements methods that make custom configuration
 * persistent.
 * Contained in this agent are methods that implement basic read, write, and
 * erase functions for data that is non-volatile.
 * </p>
 * 
 */
public class NIPersistentDataServiceAgent extends NIConfigServiceAgent
   implements NIPersistentDataService {

   /** Persistent data directory on the HMC - unrecoverable data */
   private static final String HMC_PERSITENT_UNRECOVERABLE_DIR = 
      "/extra/var/essni/uPersist";

   /** Persistent data directory on the HMC - recoverable data */
   private static final String HMC_PERSITENT_RECOVERABLE_DIR = 
      "/var/essni/rPersist";

   /** Total unrecoverable bytes available *///5GB
   private static final long TOTAL_UNRECOVERABLE_BYTES_AVAILABLE = 5368709120l;

   /** Total recoverable bytes available *///5MB
   private static final long TOTAL_RECOVERABLE_BYTES_AVAILABLE = 5242880l;

   /** Logger for this class */
   private static final Logger logger =
      com.ibm.storage.ess.ni.logging.NILoggerFactory.getLogger(NIPersistentDataServiceAgent.class);

   /** Persistent data directory available capacity in bytes */
   private long unrecoverableSpaceAvailable;

   /** Persistent data directory available capacity in bytes */
   private long recoverableSpaceAvailable;

   /** Persistent data directory - unrecoverable */
   private File unrecoverableDir;

   /** Persistent data directory - recoverable */
   private File recoverableDir;

   /*************************************************************
    * 
    *  C O N S T R U C T O R S
    * 
    *************************************************************/

   /**
    * Constructor for this class.
    */
   public NIPersistentDataServiceAgent() {
      
      // Both paths stay null when the agent type matches neither case, so every field below stays
      // unset and later calls fail on a null directory.
      String unrecoverablePath;
      String   recoverablePath;
      
      // Only agent types 3 and 10 get storage directories; any other type returns early from the
      // constructor.
      switch(NIAgentProperties.getAgentType()){
         case 3:{
            
            //HMC
            unrecoverablePath = HMC_PERSITENT_UNRECOVERABLE_DIR;
            recoverablePath   = HMC_PERSITENT_RECOVERABLE_DIR;
            
            break;
         }
         case 10:{
            
            //OLC
            String homeDir = System.getProperty("db2j.system.home");
            
            // If the db2j.system.home property is unset, the string concatenation gives paths
            // starting with "null", which are relative to the working directory.
            unrecoverablePath = homeDir + File.separator + "uPersist";
            recoverablePath   = homeDir + File.separator + "rPersist";
            
            break;
         }
         default:{
            
            logger.error("NIPersistentDataServiceAgent running somewhere " +
                  "other than OLC or the 2107 HMC.  Calls to this service " +
                  "will fail!");
            // Returning here leaves unrecoverableDir and recoverableDir null, so every public
            // method on this instance will throw a NullPointerException.
            return;
         }
      }// end switch
      
      //Create persistent data store if necessary
      this.unrecoverableDir = new File(unrecoverablePath);
      this.recoverableDir   = new File(recoverablePath);
      
      if( ! unrecoverableDir.exists() ){

         // The result of mkdirs is ignored; if the directory cannot be created, listFiles below
         // returns null and the loop throws.
         unrecoverableDir.mkdirs();
      }

      if( ! recoverableDir.exists() ){
         
         recoverableDir.mkdirs();
      }

      //Take a look at what we have to work with
      File[] contents = unrecoverableDir.listFiles();
      
      // Available space is the fixed quota minus the current file sizes. For example, 5242880
      // bytes minus two 1000-byte files leaves 5240880.
      unrecoverableSpaceAvailable = TOTAL_UNRECOVERABLE_BYTES_AVAILABLE;

      for(int i = 0;i < contents.length;i++){

         // Only the size of each direct entry counts, and leftover ".update" temp files are
         // included, so the quota can be below zero.
         unrecoverableSpaceAvailable -= contents[i].length();
      }

      contents = recoverableDir.listFiles();
      
      recoverableSpaceAvailable = TOTAL_RECOVERABLE_BYTES_AVAILABLE;

      for(int i = 0;i < contents.length;i++){

         recoverableSpaceAvailable -= contents[i].length();
      }
   }// end of default constructor

   /*************************************************************
    * 
    *  B E G I N   M E T H O D S
    * 
    *************************************************************/

   /**
    * Stores data in the persistent data directory.  I/O faults
    * will cause the requested data saving to fail and an 
    * explanatory exception will be thrown.
    * 
    * @param allData The data to be saved
    * @param theIndex The index to associate with the data being saved
    * @param recoverable The indicator to determine where to persist the data
    * @return NIPersistentDataWriteResult indicating SUCCESS/FAILURE
    * @throws NIServerException A general server exception
    */
   public synchronized NIPersistentDataWriteResult savePersistentData(
         final byte[] allData, 
         final String theIndex, 
         final boolean recoverable) throws NIServerException {
      
      File thePathToSave = null;
      
      // An index must be a bare file name so that neither the temp file nor the main file can land
      // outside the chosen directory.
      if(!isPlainFileName(theIndex)){
         
         logger.error("Invalid persistent data index: " + theIndex);
         
         throw new NIServerException(2,
                                     "Invalid persistent data index.");
      }
      
      if(recoverable){
         
         thePathToSave = recoverableDir;
         
         // This compares the new size against the remaining space only. An existing file being
         // replaced is not credited back, so overwriting a large index can be refused even when
         // the net change would fit.
         if(allData.length > recoverableSpaceAvailable) {

            // Running out of space is reported as a failed result with an error code, not as an
            // exception, and nothing is written.
            return (new NIPersistentDataWriteResultImpl(false,
                  -1098841600L,
                  theIndex));
         }
         
      } else {
         
         thePathToSave = unrecoverableDir;
         
         if(allData.length > unrecoverableSpaceAvailable) {

            return (new NIPersistentDataWriteResultImpl(false,
                  -1098841600L,
                  theIndex));
         }
      }//end if-else

      File tempFile = null;

      // The data goes to a temp file in the target directory first, so the copy into the index
      // file below only starts after the full payload is on disk.
      try {

         //create new file in the same dir if use using an existing file to write
         tempFile = saveToTemp(theIndex, thePathToSave, allData);
         
      } catch(IOException ex){
         
         logger.error("IOException while writing temp file for index: " + 
                       theIndex);
         logger.throwable(ex);
         
         throw new NIServerException(2,
                                     "IOException when writing temp file.");
      }
      
      File mainFile;
      long replacedLength = 0L;

      try {

         // The file is always placed in the requested directory. An index that already exists in
         // the other directory is removed once the copy succeeds, since getFile searches the
         // unrecoverable directory first.
         mainFile = new File(thePathToSave, theIndex);
         if(mainFile.isFile()) replacedLength = mainFile.length();
         
         // If the copy fails, the temp file is not deleted and its bytes stay in the directory,
         // where the next constructor counts them against the quota.
         copyFromTemp(tempFile, mainFile);
         
      } catch(IOException ex){
         
         logger.error(
               "IOException when copying data from temp file (" + tempFile.getName() + 
               ") to index file (" + theIndex + ").");
         logger.throwable(ex);
         
         throw new NIServerException(2,
                  "IOException when copying data from temp file to index file.");
      }

      // If successful, subtract bytes available
      if( recoverable )
         recoverableSpaceAvailable -= mainFile.length() - replacedLength;
      else unrecoverableSpaceAvailable -= mainFile.length() - replacedLength;

      File otherFile = new File(recoverable ? unrecoverableDir : recoverableDir, theIndex);
      if(otherFile.isFile()){
         long otherLength = otherFile.length();
         if(otherFile.delete()){
            if( recoverable )
               unrecoverableSpaceAvailable += otherLength;
            else recoverableSpaceAvailable += otherLength;
         }
      }

      // The quota is reduced by the new file length less the length of any file this write
      // replaced.
      logger.debug_general("Saved " + allData.length + 
            " bytes for persistent data index: " + theIndex);

      return(new NIPersistentDataWriteResultImpl(true,
            0L,
            theIndex));
   }//end of method

   /**
    * Determines if the index names a single file directly inside a
    * persistent data directory
    * 
    * @param theIndex the index to check
    * @return true if the index contains no path elements
    */
   private static boolean isPlainFileName(final String theIndex){
      
      // The getName check catches separators on platforms where File.separatorChar is not '/'. The
      // equals checks reject the "." and ".." names that would point at the directory itself or
      // its parent.
      return theIndex != null
            && !theIndex.equals(".")
            && !theIndex.equals("..")
            && theIndex.indexOf('/') == -1
            && theIndex.indexOf(File.separatorChar) == -1
            && new File(theIndex).getName().equals(theIndex);
   }//end isPlainFileName method

   /**
    * Writes allData to a temp file and returns it
    * 
    * @param theIndex used for correlation with which index to write allData to
    * @param thePathToSaveAllData the directory to save allData to
    * @param allData all of the saved data for the index
    * 
    * @return the temp file that allData has been written to
    * @throws IOException if there is a problem writing OR reading the file
    */
   private File saveToTemp(final String theIndex, 
         			 	final File thePathToSaveAllData, 
         			 	final byte[] allData) throws IOException{
      
      BufferedOutputStream bos = null;
      
      try{
         
         //Save data to update file
         File tmpFile = File.createTempFile(
               theIndex.length() < 3 ? theIndex + "___" : theIndex, ".update", 
         					                thePathToSaveAllData);
         
         // deleteOnExit is a fallback only; a successful copy deletes the temp file right away.
         tmpFile.deleteOnExit();
         
         bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
         
         bos.write(allData);
         
         //close the stream explicitly
         bos.close();
         
         return tmpFile;
         
      }catch(IOException ex){
         
         // The stream is only closed here on failure; the temp file itself is left on disk.
         if(bos != null) bos.close();
         
         throw ex;
      }
   }//end saveToTemp method
   
   /**
    * Copies all data in the sourceFile to the destination file
    * 
    * @param sourceFile the copy from
    * @param destinationFile the copy to
    * 
    * @throws IOException if anything goes wrong copying sourceFile to 
    * destinationFile - errors can occur on either the sourceFile or the
    * destinationFile
    */
   private void copyFromTemp(final File sourceFile, 
         					final File destinationFile) throws IOException {
      
      //Now replace the old file
      if(sourceFile.renameTo(destinationFile)) return;
      destinationFile.delete();
      // If the rename fails, the old file is deleted before the new bytes exist, so a failure
      // from here on loses the previous contents of the index.
      destinationFile.createNewFile();
      
      FileInputStream fInputStream   = new FileInputStream(sourceFile);
      FileOutputStream fOutputStream = new FileOutputStream(destinationFile);
         
      int inBits = 0;
         
      // The copy goes one byte at a time with a flush after each byte, so copy time grows linearly
      // with the data size.
      while ((inBits = fInputStream.read()) != -1) {
          fOutputStream.write(inBits);
          fOutputStream.flush();
      }
         
      // The streams are not closed if read or write throws, which leaves file handles open.
      fInputStream.close();
      fOutputStream.close();
         
      sourceFile.delete();
   }//end copyFromTemp method

   /**
    * Removes the persistent data stored for the index
    * 
    * @param theIndex the index to remove
    */
   public synchronized void removePersistentData(final String theIndex) {

      File theFile = getFile(theIndex);

      if (theFile != null) {
         // The freed bytes are added back to the available-space counter of the file's directory.
         long freed = theFile.length();
         boolean inRecoverable = theFile.getParentFile().equals(recoverableDir);
         if (theFile.delete()) {
            if (inRecoverable) recoverableSpaceAvailable += freed;
            else unrecoverableSpaceAvailable += freed;
         }

         logger.debug_general("Deleted file for persistent data index: " + theIndex);

      } else {
         logger.debug_general("Deleted file not needed for persistent data index: " +
                              theIndex);
      }
   }//end removePersistentData method

   /**
    * Gets the File for the index if it exists
    * 
    * @param theIndex the index to get a File for
    * @return the File or null if it doesn't exist
    */
   private File getFile(final String theIndex){
      
      File theFile = null;
      
      // search unrecoverable
      File[] files = unrecoverableDir.listFiles();
      // The unrecoverable directory is searched first, so when an index name exists in both
      // directories, the unrecoverable copy is the one read or removed.
      for (int i = 0; i < files.length; i++) {
         if (files[i].isFile() && files[i].getName().equals(theIndex)) {
            return files[i];
         }
      }

      // search recoverable
      files = recoverableDir.listFiles();
      for (int i = 0; i < files.length; i++) {
         if (files[i].isFile() && files[i].getName().equals(theIndex)) {
            return files[i];
         }
      }
      
      return(theFile);
   }//end getFile method

   /**
    * Retrieves the persistent data stored for the index
    * 
    * @param theIndex that index to retrieve data for
    * @return the persistent data read object
    * @throws NIServerException A general server exception
    */
   public synchronized NIPersistentDataReadResult retrievePersistentData(
         final String theIndex) throws NIServerException {
      
      File existingFile = getFile(theIndex);
      
      if(existingFile == null){
         
         return(new NIPersistentDataReadResultImpl(
               false, -1098841856L, 
               theIndex, false, null));
      }
      
      BufferedInputStream bis = null;
      byte[] theData = null;
      
      //read from the file for the index
      try{
         
         bis = new BufferedInputStream(new FileInputStream(existingFile));
         
         // The cast to int limits a readable index to about 2 GB, even though the unrecoverable
         // quota is 5 GB.
         theData = new byte[(int)existingFile.length()];
         
         // A single read call may return fewer bytes than the array holds; its return value is not
         // checked.
         bis.read(theData);
         
      }catch(IOException ex){
         
         logger.error(
               "IOException when reading data from index file (" +
               existingFile.getName() + ").");
         logger.throwable(ex);
         
         throw new NIServerException(
               2,
               "IOException when reading data from index file." +
               existingFile.getName() + ").");
         
      }finally{
         if( bis != null )
            try{ 
               bis.close(); 
            }
            catch(Exception ex){ 
               logger.error("Exception when closing index file (" +
                            existingFile.getName() + ").");
               logger.throwable(ex);
               
               // A failure while closing the file discards the data that was already read and
               // becomes a server exception.
               throw new NIServerException(
                     2,
                     "Exception when closing index file." +
                      existingFile.getName() + ").");
            }
      }//end compound finally block
      
      boolean recoverable = false;
      
      // The recoverable flag is set by comparing the file's parent directory with recoverableDir,
      // not by any stored marker.
      if(existingFile.getParentFile().equals(recoverableDir)){
         
        recoverable = true;
      }

      logger.debug_general("retrieved " + theData.length + 
            " bytes of persistent data from index: " + theIndex);
      return new NIPersistentDataReadResultImpl(true, 
    		  0L, theIndex, recoverable, theData);
   }//end retrievePersistentData method

   /**
    * Returns persistent data statistics; Usable space and all indexes
    * used
    * @return the persistent data statistics
    */
   public synchronized NIPersistentDataStatistics getPersistentDataStatistics() {

      //retrieve all remaining indices
      String[] unrecoverableIndices = unrecoverableDir.list();
      String[] recoverableIndices = recoverableDir.list();

      // The used figures are the quota minus the tracked available space, not a fresh scan of the
      // directories, while the index lists do come from a live listing.
      NIPersistentDataStatistics result = new NIPersistentDataStatisticsImpl
      (true, 0L, 
    		  unrecoverableSpaceAvailable, recoverableSpaceAvailable,
             (TOTAL_UNRECOVERABLE_BYTES_AVAILABLE - unrecoverableSpaceAvailable),
             (TOTAL_RECOVERABLE_BYTES_AVAILABLE - recoverableSpaceAvailable),
             unrecoverableIndices, recoverableIndices);

      logger.debug_general("Returned statistics for persistent data: " + result);
      
      return result;
   }//end getPersistentDataStatistics method

   /**
    * Gets ALL persistent data indexes that start with the provided namespace
    * @param throughReflection prefix used to select a subset of the 
    * existing indexes; null or empty selects all
    * @return all matching indexes in persistent data, empty if none found
    * @throws NIUnavailableServerException the server is currently unable to
    * handle the request due to a temporary overloading or maintenance of the 
    * server.
    * @throws NIServerException errors that occur on the server side that could 
    * not be resolved by running the method again.
    * @throws NIUnsupportedException the message or any contained argument has 
    * an unknown type
    * @throws NIUnauthorizedServerException authentication failed
    */
   public synchronized String[] getIndexes(final String throughReflection)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

      // Matching names from both directories are added to the same list, so a name that exists in
      // both appears twice.
      List results = new ArrayList();
      
      //look in unrecoverable directory
      File[] contents = unrecoverableDir.listFiles();

      for(int i = 0;i < contents.length;i++) {
        
        if(contents[i].isFile()){
        	
        	//if the string is null save all otherwise look only for indexes
        	//that start with throughReflection
        	if(throughReflection == null || throughReflection.equals("") || 
        	   contents[i].getName().startsWith(throughReflection))
        		results.add(contents[i].getName());
        }
      }
      
      //look in recoverable directory
      contents = recoverableDir.listFiles();

      for(int i = 0;i < contents.length;i++) {
        if(contents[i].isFile()){
        	
        	//if the string is null save all otherwise look only for indexes
        	//that start with throughReflection
        	if(throughReflection == null || throughReflection.equals("") || 
                contents[i].getName().startsWith(throughReflection))
                   results.add(contents[i].getName());
        	
        }
      }
      
      //return the array of indexes to matching indexes
      logger.debug_general("Returning " + results.size() + " indexes.");
      // A null or empty prefix returns every file name, including any leftover ".update" temp
      // files.
      return (String[])results.toArray(new String[0]);
   }//end getIndexes method
}
