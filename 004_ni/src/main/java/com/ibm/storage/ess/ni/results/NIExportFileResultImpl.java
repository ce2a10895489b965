/*
 * Describes a file exported from a node: a unique and a relative file name, the source node, an
 * hmc number and a port, and the target directory, plus any IOException or SecurityException
 * recorded. The short constructor sets only the inherited success flag and code, and the long one
 * also fills in the location fields. Several fields, including both exceptions, can be changed
 * later through setters. The object therefore stays mutable after construction, and each getter
 * returns whatever was last set.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExportFileResult;

import java.io.File;
import java.io.IOException;

public class NIExportFileResultImpl extends NIResultImpl implements NIExportFileResult {

    private static final long serialVersionUID = 1L;
    private String uniqueFileName;
    private String fileSourceNode;
    private int hmc;
    private int port;
    private String relativeFileName;
    private File targetDirectory;
    /**
     * Null unless setIOException is called, because neither constructor sets it; securityException
     * below works the same way through its own setter.
     */
    private IOException ioException;
    private SecurityException securityException;


    /**
     * Leaves every local field at its default: strings, directory and exceptions are null, and hmc
     * and port are 0.
     */
    public NIExportFileResultImpl(boolean successful, int errorCode) {
        super(successful, errorCode);
    }

    public NIExportFileResultImpl(boolean successful, int errorCode, String uniqueFileName
            , String relativeFileName, int hmc, int port, String fileSourceNode, File targetDirectory){
        // Delegates to the short constructor first, so the inherited success flag and code are set
        // before the location fields are assigned.
        this(successful, errorCode);
        this.uniqueFileName = uniqueFileName;
        this.hmc = hmc;
        this.port = port;
        this.fileSourceNode = fileSourceNode;
        this.relativeFileName = relativeFileName;
        this.targetDirectory = targetDirectory;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getUniqueFileName()
     */
    public String getUniqueFileName() {
        return this.uniqueFileName;
    }
    
    public void setUniqueFileName(String uniqueFileName){
        this.uniqueFileName = uniqueFileName;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getHmc()
     */
    public int getHmc() {
        return this.hmc;
    }
    
    public void setHmc(int hmc){
        this.hmc = hmc;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getPort()
     */
    public int getPort() {
        return this.port;
    }
    
    public void setPort(int port){
        this.port = port;
    }

    

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getFileSourceNode()
     */
    public String getFileSourceNode() {
        return this.fileSourceNode;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getRelativeFileName()
     */
    public String getRelativeFileName() {
        return this.relativeFileName;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getIOException()
     */
    public IOException getIOException() {
        return ioException;
    }

    /**
     * @see com.ibm.storage.ess.ni.application.results.NIExportFileResult#getSecurityException()
     */
    public SecurityException getSecurityException() {
        return securityException;
    }

    public void setIOException(IOException ioException) {
        this.ioException = ioException;
    }

    public void setSecurityException(SecurityException securityException) {
        this.securityException = securityException;
    }
    
    public File getTargetDirectory(){
        return this.targetDirectory;
    }
    
    /**
     * One of the setters that let a caller adjust the location after construction; fileSourceNode
     * and relativeFileName have no setter and keep their constructor values.
     */
    public void setTargetDirectory(File targetDirectory){
        this.targetDirectory = targetDirectory;
    }
    
    /**
     * Starts with the inherited text and then lists the location fields; the two exceptions are
     * not printed, so a caller has to check getIOException and getSecurityException separately.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer(super.toString() + ": " + "NIExportFileResultImpl[ ");
        sb.append("uniqueFileName: " + this.uniqueFileName + ", ");
        sb.append("relativeFileName: " + this.relativeFileName + ", ");
        sb.append("hmc: " + this.hmc + ", ");
        sb.append("port: " + this.port + ", ");
        sb.append("fileSourceNode: " + this.fileSourceNode + ", ");
        sb.append("targetDir: " + this.targetDirectory + " ]");
        return sb.toString();
    }
}
