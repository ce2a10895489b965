/*
 * Writes formatted log entries to one append-mode file and keeps that file under a size cap.
 * setFile fixes the path, configure opens the stream lazily on the first output or trim, and
 * output keeps a byte count in fileSize, calling trim(true) when the next entry would pass
 * maxFileSize. Trimming either copies the newest 90% of the cap to the front of the same file
 * through transfer, or, on OpenVMS, OS/390, z/OS or when the SwapTrimming property is set, renames
 * the file to a backup and starts a new one. freeze copies the tail of the log into a timestamped
 * snapshot file. File work for one handler is serialized by locking its outputFile object.
 */
package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.FormattedLogEntry;
import com.ibm.storage.ess.logging.Handler;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class NIFileHandler extends Handler {

    /**
     * Default cap in bytes, used until setMaxsize supplies a valid value and again whenever it
     * gets a negative or non-numeric one.
     */
    private static final int DEFAULT_SIZE = 3 * 1024 * 1024; // 3MB
    
    private long maxFileSize = DEFAULT_SIZE;
    /**
     * Running byte count of the log, refreshed from the file length by configure and trimming and
     * advanced by each entry's size in output.
     */
    private long fileSize;

    /**
     * Shared by all instances: the constructor adds each new handler, and getHandlers hands out
     * the live list itself.
     */
    private static java.util.Vector handlers = new java.util.Vector();

    private PrintStream out = null;
    /**
     * Set only after the stream opens; while it is false, output and trim call configure again
     * first.
     */
    private boolean configured = false;
    private String fullFileName = null;
    private String fileName = null;
    private File outputFile = null;
    
    static public java.util.Vector getHandlers() {
        return handlers;
    }
    
    public NIFileHandler() {
        handlers.add(this);
    }

    /** given a file name, set it as the output file
     * fullFileName is now the name including the log directory
     * fileName is now the name of the file only (no path)
     * 
     *  look for LogDir property, if there then use that as the path also
     */
    public void setFile(String name) {
        // Builds the path as LogDir, a slash, then the given name; without the property the name
        // is used as given, relative to the working directory.
        StringBuffer tempFullName = new StringBuffer();
        String logDir = System.getProperty("com.ibm.storage.ess.ni.logging.LogDir");
        if (logDir != null) {
            // A value ending in a quote has its wrapping characters cut off and doubled
            // backslashes turned into slashes; otherwise each backslash becomes a slash, so the
            // later lastIndexOf("/") also finds the file part of Windows-style paths.
            if (logDir.endsWith("\""))
                tempFullName.append(logDir.substring(2, logDir.length() - 1).replaceAll("\\\\\\\\","/"));
            else
                tempFullName.append(logDir.replaceAll("\\\\","/"));
            if (! tempFullName.toString().endsWith("/")) {
                tempFullName.append("/");
            }
        }
        
        tempFullName.append(name);     
        fullFileName = tempFullName.toString();
        fileName = (tempFullName.toString()).substring((tempFullName.toString().lastIndexOf("/") + 1));
        // A name ending in a slash leaves no file part, so the full path serves as the short name
        // used in trim messages.
        if ("".equals(fileName)) {
            System.out.println("==> fileName = null string");
            fileName = new String(fullFileName);
        }
    }
    
    public void trim() {
        trim(false);
    }
    
    private void writeTime() {
        // Prints without a line break so the following println lands on the same line after the
        // timestamp.
        out.print("[" + Calendar.getInstance().getTime() + "]");
    }
    
    /** Trims the oldest portion of the file, keeping the most recent data.
     *  When trimming is required, the last (maxsize - 10% of maxsize) bytes are copied
     *  to the start of the same file and the remaining bytes are cut off.
     */
    public void trim(boolean force) {
        if (!configured)
            configure();
        
        if (swapTrimming) 
            trimOpenVMS(force);
        else {
            synchronized(outputFile) {
                fileSize = this.outputFile.length();
                if (force || (fileSize > maxFileSize)) {
                    //grab last bytes
                    writeTime();
                    fileSize = this.outputFile.length();
                    out.println("Trimming file " + fileName + ", size was " + fileSize + " bytes");
                    // Start of the bytes to keep, leaving 90% of the cap: with a 3 MB cap of
                    // 3145728 bytes and a 3500000-byte file, 3500000 - 3145728 + 314572.8 gives
                    // 668844, so the last 2831156 bytes move to the front.
                    long fileStart = (long)(fileSize - this.maxFileSize + (TRIM_FACTOR * this.maxFileSize));
                    // Reads and writes the same path; the write position stays behind the read
                    // position, so each block is read before it can be overwritten, and truncate
                    // then drops the stale tail.
                    transfer(outputFile.getPath(), outputFile.getPath(), (long)fileStart, true);
                }
                writeTime();
                fileSize = this.outputFile.length();
                out.println("Trimming file " + fileName + " completed, size reduced to " + fileSize + "bytes");
            }
        }
    }

    //swap trimming for OpenVMS, OS/390 and z/OS:
    //the old log is renamed to <log>_bk.log and a new log is started
    //all other OS trim the log in place using seek
    
    static private final double TRIM_FACTOR = 0.10;
   
    static private final String OS_OPENVMS = "OPENVMS";
    static private final String OS_390 = "OS/390";
    static private final String OS_ZOS = "z/OS";
    static private final String SWAP_TRIM_PROPERTY = "SwapTrimming";
    
    private boolean swapTrimming = false;
    
    /**
     * Closes the stream, replaces any earlier backup with the current log renamed to
     * "<path>_bk.log", and reopens an empty file at the old path in append mode.
     */
    public void trimOpenVMS(boolean force) {
        fileSize = this.outputFile.length();
        if (force || (fileSize > maxFileSize)) {
            synchronized(outputFile) { //obtain lock for OS swapping stuff
                out.close();
                
                String oldFile = outputFile.getPath();
                File bk = new File(oldFile+"_bk.log");
                if(bk.exists()) {
                     bk.delete();
                }
                outputFile.renameTo(bk);
                outputFile = new File(oldFile);
                
                try {
                    out = new PrintStream(new FileOutputStream(outputFile, true));
                } catch (java.io.IOException e) {
                    // Opening failed, so the next output or trim retries configure.
                    configured = false;
                }
            }
        }
         
        fileSize = this.outputFile.length();
    }

    private void configure() {
        // Without setFile there is no path to open; configured stays false, so the next call tries
        // again.
        if (fullFileName == null) return;
        
        String osName = System.getProperty("os.name");
        if (osName != null) {
            // The OS test ignores case for OpenVMS but needs an exact prefix for OS/390 and z/OS;
            // the SwapTrimming property turns swapping on for any value but cannot turn it off.
            if (osName.toUpperCase().indexOf(OS_OPENVMS) != -1 || osName.startsWith(OS_390) ||
                  osName.startsWith(OS_ZOS))
                this.swapTrimming = true;
        }
        
        String prop = System.getProperty(SWAP_TRIM_PROPERTY);
        if (prop != null)
            this.swapTrimming = true;
            
        try {
        	this.outputFile = (new File(fullFileName)).getAbsoluteFile();
            this.fileSize = this.outputFile.length();
            File tmpParent = this.outputFile.getParentFile();
            // Creates missing parent directories so that a new LogDir works on first use.
            if (!tmpParent.exists())
            	tmpParent.mkdirs();
            out = new PrintStream(new FileOutputStream(fullFileName, true));
            configured = true;
        } catch (java.io.IOException e) {
            configured = false;
        }
    }

    /**
     * Takes a line limit but does nothing with it; only setMaxsize limits the file.
     */
    public void setMaxlines(String maxlines) { 
    }

    /**
     * The value is in kilobytes: "500" gives a cap of 512000 bytes, and a negative or unparsable
     * value restores the 3 MB default.
     */
    public void setMaxsize(String maxsize) {
        try {
            int limit = Integer.parseInt(maxsize);
            if (limit < 0) maxFileSize = DEFAULT_SIZE;
            else maxFileSize = (long)limit * 1024;
        } catch (NumberFormatException e) {
            maxFileSize = DEFAULT_SIZE;
        }
    }

    protected void output(FormattedLogEntry entry) {
        long size = 0;
        if (!configured)
            configure();
        
        synchronized(outputFile) {
            try {
                // The byte size comes from the entry as an NIStringFormattedLogEntry; any other
                // entry type fails the cast and is handled like a write failure.
                size = ((NIStringFormattedLogEntry)entry).getSize();
                // Trims before writing when this entry would push the count over the cap.
                if ((fileSize + size) > maxFileSize)
                    trim(true);
                entry.writeEntry(out);
            } catch (Exception e) {                
                // Any failure closes the stream and reopens the file, dropping this entry; the
                // finally block still adds its size to the count.
                if (out != null) out.close();
                configure();
            } finally {
                fileSize += size;
            }
        }
    }
    
    protected void stop() {
        if (out != null) out.close();
    }

    /**
     * return the full file name
     */
    public String getFilename() {
        return fullFileName;
    }
    
    /**
     * Snapshots the newest share of the log; percentToKeep is a fraction from 0.0 to 1.0, and
     * nothing happens outside that range or before the file is open.
     */
    protected void freeze(double percentToKeep) {
        if (percentToKeep < 0.0 || percentToKeep > 1.0) return;
        
        if (!configured)
            return;
        
        synchronized (outputFile) {
            //delete other files matching output_file_name.freeze*
            final String basename = this.outputFile.getName() + ".freeze";
            File dir = this.outputFile.getParentFile();
            
            File[] freezeFiles = dir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    if (file.isFile() && file.getName().startsWith(basename)) {
                        return true;
                    }
                    return false;
                }
                
                public String getDescription() { return ""; }
            });
            
            for (int i=0; freezeFiles != null && i < freezeFiles.length; i++)
                freezeFiles[i].delete();
            
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
            			.format(new Date());
            
            // With percentToKeep 0.25 and a 1000-byte log, copying starts at byte 750 and the last
            // 250 bytes go to "<path>.freeze.<timestamp>"; no truncation, since the target is new.
            transfer(this.outputFile + "", //file includes path
            		this.outputFile + ".freeze." + timestamp,
                    (long)(this.outputFile.length()*(1-percentToKeep)), false);
        }
    }
    
    private static final int TRIM_BUFFER_SIZE = 1024;
    
    /**
     * Copies every byte of inputFileName from outputStart onward to the start of outputFileName in
     * 1024-byte blocks, and with truncate set cuts the output to the copied length. Errors are
     * printed with stack traces into the log stream itself and end the copy early; the finally
     * block closes whichever files were opened.
     */
    private void transfer(String inputFileName, String outputFileName, 
            long outputStart, boolean truncate) {
        RandomAccessFile inputFile = null, outputFile = null;
        int bytesRead = 0;
        byte[] tmpBuff = new byte[TRIM_BUFFER_SIZE];
        
        try {
             try {
                inputFile = new RandomAccessFile(inputFileName, "r");
            } catch (FileNotFoundException e) {
                out.println("Error: file not found when trying to open " + inputFileName + " for reading");
                e.printStackTrace(out);
                return;
            }

            try {
                outputFile = new RandomAccessFile(outputFileName, "rw");
            } catch (FileNotFoundException e) {
                out.println("Error: file not found when trying to open " + outputFileName + " for writing");
                e.printStackTrace(out);
                return;
            }
            
            try {
                inputFile.seek(outputStart);
                while ((bytesRead = inputFile.read(tmpBuff)) > 0)
                    outputFile.write(tmpBuff, 0, bytesRead);
            } catch (IOException e) {
                out.println("Error: IO exception caught while transfering data");
                e.printStackTrace(out);
                return;
            }
            
            if (! truncate) return;
            
            //if truncate, cut the left over file bytes off the output file
            try {
            	  // The file pointer sits just past the last byte written, so this drops
            	  // everything after the copied data.
            	  outputFile.setLength(outputFile.getFilePointer());
            } catch (IOException e) {
                out.println("Error: IO exception caught while resizing " + outputFileName);
                e.printStackTrace(out);
            }
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    out.println("Error: IO exception caught while closing " + inputFileName);
                    e.printStackTrace(out);
                }
                inputFile = null;
            }

            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException e) {
                    out.println("Error: IO exception caught while closing " + outputFileName);
                    e.printStackTrace(out);
                }
                outputFile = null;
            }
        }
    }
}
