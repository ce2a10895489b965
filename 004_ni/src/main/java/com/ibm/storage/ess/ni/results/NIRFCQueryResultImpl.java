package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIResult;

/**
 * Result object for an RFC query
 * 
 */
public class NIRFCQueryResultImpl implements NIResult {
	public boolean success=false;
	public boolean enableFBPreserveMirror;
	public boolean enableCKDPreserveMirror;
    public int errorCode;
	/**
	 * This is an int, not the long that serialization expects, and the class does not declare
	 * Serializable itself. Do not assume this constant controls its serialized form.
	 */
	public static final int serialVersionUID = 1;
    
	/**
	 * Public constructor
	 * 
	 * @param enableCKDPreserveMirror a boolean to indicate if 
	 * the support of preserve consistency group for CKD volume is enable or not
	 * by RFC query
	 * @param enableFBPreserveMirror a boolean to indicate if 
	 * the support of preserve consistency group for FB volume is enable or not
	 * by RFC query
	 * @param errorCode error code from RFC query
	 */
	public NIRFCQueryResultImpl(boolean enableCKDPreserveMirror,boolean enableFBPreserveMirror,
			int errorCode) {
		this.enableCKDPreserveMirror = enableCKDPreserveMirror;
		this.enableFBPreserveMirror  = enableFBPreserveMirror;
		this.errorCode = errorCode;
	}
	
	/**
	 * 
	 * @see com.ibm.storage.ess.ni.application.results.NIResult
	 */
	public boolean isSuccessful(){
		// Success is set from the code when read: a code of 0 means success. Once this method has
		// run with a code of 0, success stays true.
		if (this.errorCode==0) success=true;
		return success;
	}
	
	/**
	 * Return the error code from RFC request
	 * @return the error code from RFC request
	 */
	public int getCode() {
		return this.errorCode;
	}
   
    /**
     * Return TRUE if NI_PRESERVEMIRROR_FB is supported in connected ESS 
     * @return TRUE if NI_PRESERVEMIRROR_FB is supported in connected ESS
     */    
    public boolean isSupportFBPreserveMirror() {
		return enableFBPreserveMirror;
	}

    /**
     * Return TRUE if NI_PRESERVEMIRROR_CKD is supported in connected ESS
     * @return TRUE if NI_PRESERVEMIRROR_CKD is supported in connected ESS
     */
    public boolean isSupportCKDPreserveMirror() {
		return enableCKDPreserveMirror;
	}

	
}
