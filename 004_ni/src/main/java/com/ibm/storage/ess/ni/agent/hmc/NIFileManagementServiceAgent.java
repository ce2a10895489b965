package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcApiAdapter;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.auditLog.NIAuditLogExportServer;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.services.NIFileManagementService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * The agent class for the file management service.
 *
 */
public class NIFileManagementServiceAgent implements NIFileManagementService {
	
	public static final String fileOffloadDir = "/extra/var/essni/offload/";
	
	public static final String HMC_LFT_DIRECTORY = "/var/adm/mm/";
	public static final String LPAR_LFT_DIRECTORY = "/var/adm/ras/mm/";
	
	private static final String ESSNI_LFT_LOG = "essni.log";
	private static final String fileSeparator = "/";
	private static final String appendSeparator = "_";
	
	/**
	 * Maps an export type name to its offload entry. Static but filled by each constructor call,
	 * so later agents overwrite the same two keys with equal entries.
	 */
	private static Map OFFLOAD_ENTRY_MAP = new HashMap();
	
	/**
	 * Registers the exportable types. A null array in an entry means that type is not offloaded
	 * from that source; the HotSpot report comes only from the LPARs, the audit logs only from the
	 * HMC.
	 */
	private void buildOffloadEntryMap() throws IllegalArgumentException, IllegalAccessException {
		
		OFFLOAD_ENTRY_MAP.put(
			"HotSpot_Summary_Report", 
			new NIOffloadEntry(null,new String[] {"/var/adm/ras/appfw/data/sublun/heat.data"}, new String[] {"/var/adm/ras/appfw/data/sublun/heat.data"}));
		
		OFFLOAD_ENTRY_MAP.put(
			"auditLogs",
			new NIOffloadEntry(new String[] {"/var/essni/logs/audit.log","/var/esshmc/log/ras-audit.log"}, null, null));
	}
	
	/**
	 * Source file paths per location for one export type; the isOffloadableFrom methods test only
	 * for a non-null array, so an empty array still counts as offloadable and yields no results.
	 */
	class NIOffloadEntry {
		String[] hmcFiles 	= null;
		String[] lpar0Files = null;
		String[] lpar1Files = null;
		
		NIOffloadEntry(String[] hmcFiles, String[] lpar0Files, String[] lpar1Files) {
			this.hmcFiles   = hmcFiles;
			this.lpar0Files = lpar0Files;
			this.lpar1Files = lpar1Files;
		}
		
		boolean isOffloadableFromHMC() {
			return hmcFiles != null;
		}
		
		boolean isOffloadableFromLpar0() {
			return lpar0Files != null;
		}
		
		boolean isOffloadableFromLpar1() {
			return lpar1Files != null;
		}
	}
	
	/**
	 * The default constructor
	 */
	public NIFileManagementServiceAgent() {
		// Failures are logged and swallowed, so the agent is still built without the offload
		// directory or type map; exportFile then reports every type as unknown.
		try {
			mkdir(fileOffloadDir);
			buildOffloadEntryMap();
		} catch (Exception e) {
			logger.throwable(e);
		}
	}
	
	/**
	 * Copies files that are to be exported from the LPAR's into a location
	 * shared between the LPAR and the HMC. The file at <tt>source</tt> is
	 * copied to <tt>LPAR_LFT_DIRECTORY/target</tt>
	 * @param location The location code of the LPAR
	 * @param source A String, representing the path to the source file
	 * @param target A String, representing the name of the target file, to
	 * 		which <tt>source</tt> is to be copied
	 * @return 0 for success, non-zero for failure
	 * @throws Exception
	 */
	private int copyRemoteFile(String location, String source, String target)
		throws Exception {
		// The source path is put into the shell command unquoted, so paths with spaces would split
		// into extra arguments. The target lands in the shared LFT directory under the given name.
		String command=new StringBuffer()
			.append("cp -f ")
			.append(source)
			.append(" ")
			.append(LPAR_LFT_DIRECTORY)
			.append(fileSeparator)
			.append(target)
			.toString();
		// The exit status of the command is returned; callers treat only 0 as a successful copy.
		return NIMcApiAdapter.runCommandOnLpar(location,command,ESSNI_LFT_LOG);
	}

	/**
	 * Retrieves the list of servers configured on the system
	 * @return a query result holding the NIStorageServer objects
	 * @throws NIServerException error communicating with the HMC
	 * @throws NIUnavailableServerException The HMC is unavailable
	 * @throws NIUnauthorizedServerException The current identity is not
	 * 	authorized to request this operation
	 * @throws NIUnsupportedException This HMC does not support this operation
	 */
	private NIConfigQueryResult getStorageServers() 
		throws NIUnavailableServerException,
			   NIUnsupportedException,
			   NIUnauthorizedServerException,
			   NIServerException {
		return NIHMCPhysicalConfigurationServiceAgent.getInstance().getStorageServers();
	}
	
	/**
	 * Retrieves a server with a given ESS ID and index from a list of servers
	 * @param list The list of NIStorageServer objects
	 * @param id The ESS ID of interest
	 * @param serial The index of the server (LPAR) of interest
	 * @return The NIStorageServer object or null in case the server does not exist
	 */
	private NIStorageServer getServer(List list, NIESSID id, int serial) {
		// Servers are matched on ESS ID plus LPAR index, so the same image yields different
		// servers for serial 0 and 1.
		NIStorageServerID storageServerID = new NIStorageServerID(id,serial);
		
		if (list != null) {
			for (Iterator it=list.iterator();it.hasNext();) {
				NIStorageServer server=(NIStorageServer)it.next();
				if (server.getID().equals(storageServerID)) {
					return server;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Compresses the file at <tt>source</tt> and writes the compressed output to
	 * <tt>target</tt>
	 * @param source The pathname for the source file
	 * @param target The pathname for the target file
	 * @param deleteSource Should the source file be deleted after processing?
	 */
	private void zipFile(String source, String target, boolean deleteSource)
		throws IOException {
		File sourceFile = null;
		File targetFile = null;
		
		FileInputStream in = null;
		GZIPOutputStream out = null;
		
		try {
			sourceFile=new File(source);
			targetFile=new File(target);
			in=new FileInputStream(sourceFile);
			
			out=new GZIPOutputStream(new FileOutputStream(targetFile));
			
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte buf[]=new byte[1024];
			int len;
			while ((len=in.read(buf))>0) {
				out.write(buf,0,len);
			}
			out.flush();
		} finally {
			// Each stream is closed in its own try so a failing close of the input still lets the
			// output close and finish the gzip trailer; close errors are ignored.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			// Runs even when compression failed, so the source may be deleted after a partial
			// write. sourceFile is set before any stream opens, so it is non-null here.
			if (deleteSource) {
				sourceFile.delete();
			}
		}
	}
	
	/**
	 * Extracts the file name from a given path
	 * @param filePath The path to a file
	 * @return The name of the file
	 */
	private String getFileName(String filePath) {
		return (new File(filePath)).getName();
	}
	
	/**
	 * Prefixes the current timestamp to a file name
	 * @param file The name of the file
	 * @return the new file name
	 */
	private String appendTimeStamp(String file) {
		// Millisecond timestamp, e.g. 1700000000000 and "audit.log" give
		// "1700000000000_audit.log". Two calls in the same millisecond produce the same name.
		String timeStamp=(new Long(Calendar.getInstance().getTimeInMillis())).toString();
		return new StringBuffer()
				.append(timeStamp)
				.append(appendSeparator)
				.append(file)
				.toString();
	}
	
	/**
	 * Prefixes the name of an LPAR to the name of a file.<p>
	 * <tt>blah.log</tt> with <tt>lpar0</tt> would return 
	 * <tt>lpar0_blah.log</tt>
	 * @param file The name of the file
	 * @param lparName The name of the LPAR
	 * @return the new file name
	 */
	private String appendLparName(String file, String lparName) {
		return new StringBuffer()
				.append(lparName)
				.append(appendSeparator)
				.append(file)
				.toString();
	}
	
	/**
	 * Determines if this is an HMC1 or an HMC2
	 * @return 0 for HMC1 or 1 for HMC2
	 */
	private int getHMC() {
		// Any server name other than exactly "HMC1" counts as HMC2.
		return NIMessageRouterMetaData.getEssServerName().equals("HMC1")?0:1;
	}
	
	/**
	 * Add key to file server
	 * @param file The name of the exported file
	 * @return The file server port 
	 */
	private int addKeyToFileServer(String file) {
		NIAuditLogExportServer fileServer = NIAuditLogExportServer.getInstance();
		
		fileServer.addKey(file);
		
		return fileServer.getPort();
	}


	/**
	 * Exports the given files from an LPAR into zip files on the HMC in a temporary location
	 * and registers them with the NIAuditLogExportServer
	 * @param niessid ESS ID of the storage image
	 * @param fileList The files to be offloaded
	 * @param lparId ID of the LPAR, 0 or 1
	 * @param key The file passed on to each export result
	 * @return The NIExportFileResult objects
	 * @throws NIServerException Thrown if the server query fails
	 */
	private NIExportFileResult[] offloadLparFile(NIESSID niessid, String[] fileList, int lparId, File key)
		throws NIUnavailableServerException,
			   NIUnsupportedException,
			   NIUnauthorizedServerException,
			   NIServerException {
		
		// One slot per requested file; a config or lookup failure returns a one-element array
		// instead.
		NIExportFileResult[] exportResults = new NIExportFileResult[fileList.length];
		NIExportFileResultImpl result = null;
		
		NIConfigQueryResult configCheck = getStorageServers();
		if (!configCheck.isSuccessful()) {
			result = new NIExportFileResultImpl(false, configCheck.getCode());
			return new NIExportFileResult[] { result };
		}
		List list = configCheck.getResourceList();
		
		for (int i=0; i < fileList.length; i++) {
			try {
				// Looked up per file though list and lparId do not change, so a missing server
				// ends the whole call on the first file.
				NIStorageServer server = getServer(list, niessid, lparId);
				if (server==null) {
					result = new NIExportFileResultImpl(false, NIExportFileResult.REASON_NODE_OFFLINE);
					return new NIExportFileResult[] { result };
				}
				String location = server.getLocationCode();
				String lparName = server.getLparName();
				
				String pathName  = fileList[i];
				String file = getFileName(pathName);
				// file2 and file3 take separate timestamps, so their numeric prefixes can differ.
				String file2 = appendTimeStamp(file);  				// Name in the LPAR
				String file3 = appendTimeStamp(appendLparName(file,lparName)); // Name in the LFT directory
				
				// Three steps: copy into the LPAR's LFT directory, pull it to the HMC LFT
				// directory as file3, then gzip into the offload directory and delete the
				// uncompressed HMC copy.
				if ( copyRemoteFile( location, pathName, file2 ) == 0 ) {
					NIMcApiAdapter.getFileFromLPAR(location, file2, file3);
					zipFile(HMC_LFT_DIRECTORY+file3, fileOffloadDir+file3, true);
					// The offload file name is registered with the export server, and its port
					// goes into the result.
					result = new NIExportFileResultImpl(true, 0, file3, appendLparName(file,lparName), getHMC(), addKeyToFileServer(file3), ((lparId==0)?"Lpar0":"Lpar1"), key);
				} else {
					result = new NIExportFileResultImpl(false, NIExportFileResult.UNKNOWN_FILE_LOCATION);
				}
			} catch (Exception e) {
				logger.throwable(e);
				result = new NIExportFileResultImpl(false, NIExportFileResult.REASON_NODE_OFFLINE);
			}
			exportResults[i] = result;
		}
		return exportResults;
	}
	
	/**
	 * Exports the given files from the HMC into zip files in a temporary location
	 * and registers them with the NIAuditLogExportServer
	 * @param fileList The files to be offloaded
	 * @param key The file passed on to each export result
	 * @return The NIExportFileResult objects
	 * @throws NIServerException Thrown if compressing a file fails
	 */
	private NIExportFileResult[] offloadHMCFile(String[] fileList, File key)
		throws NIServerException {
		
		// Unlike the LPAR path, the source is compressed in place and never deleted.
		NIExportFileResult[] exportResults = new NIExportFileResult[fileList.length];
		NIExportFileResultImpl result = null;
		
		for (int i = 0; i < fileList.length; i++) {
			String file = getFileName(fileList[i]);
			String file2 = appendTimeStamp(file);
			
			try {
				zipFile(fileList[i], fileOffloadDir+file2, false);
				
				result = new NIExportFileResultImpl(true, 0, file2, file, getHMC(), addKeyToFileServer(file2), ((getHMC()==0)?"HMC1":"HMC2"), key);
				exportResults[i] = result;
			} catch (FileNotFoundException e) {
				logger.throwable(e);
				result = new NIExportFileResultImpl(false, NIExportFileResult.UNKNOWN_FILE_LOCATION);
				exportResults[i] = result;
			} catch (IOException e) {
				logger.throwable(e);
				throw new NIServerException(2,"failed to zip files");
			}
		}
		return exportResults;
	}
	
	/**
	 * Exports the files registered for a given type from the LPARs and the HMC.
	 * @param niessid The ESS ID of the configuration of interest
	 * @param type The name of the file type
	 * @param key The file passed on to each export result
	 * @param file Does not apply to this service
	 * @return The NIExportFileResult objects
	 * @throws NIServerException If any of the underlying operations, which
	 *  are used to extract the file, fail
	 */
	public NIExportFileResult[] exportFile(NIESSID niessid, String type, File key, boolean file)
		throws NIUnavailableServerException,
			   NIServerException,
			   NIUnsupportedException,
			   NIUnauthorizedServerException {
		NIExportFileResult[] exportResultsLPAR0 = null;
		NIExportFileResult[] exportResultsLPAR1 = null;
		NIExportFileResult[] exportResultsHMC = null;
		
		
		// Type names are case-sensitive keys such as "auditLogs".
		NIOffloadEntry entry=(NIOffloadEntry)OFFLOAD_ENTRY_MAP.get(type);
		if (entry==null) {
			// Unknown file type
			return new NIExportFileResult[] {new NIExportFileResultImpl(false, NIExportFileResult.INVALID_FILE_LOCATION)};
		}
		
		if (entry.isOffloadableFromLpar0()) {
			exportResultsLPAR0 = offloadLparFile(niessid, entry.lpar0Files, 0, key);
		}
		if (entry.isOffloadableFromLpar1()) {
			exportResultsLPAR1 = offloadLparFile(niessid, entry.lpar1Files, 1, key);
		}
		
		if (entry.isOffloadableFromHMC()) {
			exportResultsHMC = offloadHMCFile(entry.hmcFiles, key);
		}
		
		ArrayList al=new ArrayList();
		// Results are merged HMC first, then LPAR0, then LPAR1. Each loop stops at the first null
		// slot, since an early return leaves a shorter array.
		for (int i=0;exportResultsHMC!=null&&i<exportResultsHMC.length&&exportResultsHMC[i]!=null;i++) {
			al.add(exportResultsHMC[i]); }
		for (int i=0;exportResultsLPAR0!=null&&i<exportResultsLPAR0.length&&exportResultsLPAR0[i]!=null;i++) {
			al.add(exportResultsLPAR0[i]); }
		for (int i=0;exportResultsLPAR1!=null&&i<exportResultsLPAR1.length&&exportResultsLPAR1[i]!=null;i++) {
			al.add(exportResultsLPAR1[i]); }
		return (NIExportFileResult[])al.toArray(new NIExportFileResult[0]);
	}
	

	/**
	 * Existing directories are left as is; mkdirs' result is not checked, so a failed create goes
	 * unnoticed here.
	 */
	private static void mkdir(String dirName) throws Exception {
		File dir = new File(dirName);
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	private static final Logger logger = NILoggerFactory.getLogger(NIFileManagementServiceAgent.class);
}
