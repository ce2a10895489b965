/*
 * Fetches an exported file over a TCP socket and writes it decompressed to disk. exportFile
 * connects and sends the key, and expects the reply VALIDATED. It then sends BEGIN_TX, streams the
 * gzip data into a temporary file and unpacks it into the target. The ASCII encoder, decoder and
 * 1024-byte buffer are static, so every instance shares them. I/O failures come back as an
 * unsuccessful result rather than being thrown.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIAuditLogResultImpl;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.zip.GZIPInputStream;

/*******************************************************************************
 * The client that connects to the server and transfers the file.
 ******************************************************************************/
public class NIAuditLogExportClient {
	private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportClient.class);
	
	private InetAddress address;
	private String key;
	private int port;
	private static Charset charset = Charset.forName("US-ASCII");
	private static CharsetEncoder encoder = charset.newEncoder();
	private static CharsetDecoder decoder = charset.newDecoder();
	private static ByteBuffer buffer = ByteBuffer.allocateDirect(1024);

	private String relativeFileName;
	
	private NIExportFileResultImpl exportFileResult = null;
	
	/**
	 * The outcome, code, key and port are copied into the result that exportFile returns unchanged
	 * on success; relativeFileName stays null, which only the legacy branch of exportFile does not
	 * use.
	 */
	public NIAuditLogExportClient(InetAddress address, NIAuditLogResultImpl auditLogResult) {
		this.address = address;
		this.key = auditLogResult.getKey();
		this.port = auditLogResult.getPort();
		this.exportFileResult = new NIExportFileResultImpl(auditLogResult.isSuccessful(), auditLogResult.getCode(), auditLogResult.getKey(), null, 0, auditLogResult.getPort(), null, null);
	}

	/**
	 * The server's unique file name serves both as the validation key and as the temporary file
	 * name.
	 */
	public NIAuditLogExportClient(InetAddress address, NIExportFileResultImpl exportFileResult) {
		this.address = address;
		this.key = exportFileResult.getUniqueFileName();
		this.port = exportFileResult.getPort();
		this.relativeFileName = exportFileResult.getRelativeFileName();
		this.exportFileResult = exportFileResult;
	}

	/**
	 * Execute the file transfer. The compressed file is received
	 * in chunks into a temporary file, which is then decompressed
	 * into the target file.
	 * @param file the target file, or the target directory when not legacy channel based
	 * @param isLegacyChannelBased whether file is the target file itself
	 * @return the result of the export
	 */
	public NIExportFileResult exportFile(File file, boolean isLegacyChannelBased) {
		SocketChannel channel = null;

		try{
			logger.debug_general("Connecting to server: " + address + " on port " + port);

			channel = createSocketChannel(address, port);

			// Complete the connection
			channel.finishConnect();
			// Send the key so the server can validate this client
			logger.debug_general("Sending validation key ["+key+"] to the server");
			channel.write(encoder.encode(CharBuffer.wrap(key)));

			// The shared buffer may still hold data from an earlier use, so it is reset before the
			// reply is read into it.
			buffer.clear();

			// The reply must arrive in one read of at most 1024 bytes; -1 means the peer closed
			// without answering, reported as code 2.
			int bytesRead = channel.read(buffer);
			if (bytesRead == -1) {
				logger.error("No bytes read, validation failed");
				exportFileResult = 
					new NIExportFileResultImpl(false, 2, key, null, 0, port, null, null);
			} else {
				// Flip so the decoder sees only the bytes just read; anything other than exactly
				// VALIDATED counts as a bad key.
				buffer.flip();
				if (!decoder.decode(buffer).toString().equals("VALIDATED")) {
					logger.error("Validation failed, incorrect key");
					exportFileResult = 
						new NIExportFileResultImpl(false, 2, key, null, 0, port, null, null);
				} else {
					try{
					logger.debug_general("Validation successful");
					File compressedFile;
					File uncompressedFile;
					// In legacy mode file is the target itself, and the temporary file, named by
					// the key, goes beside it; otherwise file is a directory, created if missing,
					// that holds both.
					if (isLegacyChannelBased) {
						uncompressedFile = file;
						compressedFile = resolveInside(file.getParentFile(), key);
					} else {
						uncompressedFile = resolveInside(file, relativeFileName);
						if (!file.exists()) {
							file.mkdirs();
						}
						compressedFile = resolveInside(file, key);
					}
					// The file is also removed at JVM exit in case an exception skips the explicit
					// delete.
					compressedFile.deleteOnExit();

					//Save the compressed data into a temporary file and then decompress this file.
					FileOutputStream fos = new FileOutputStream(compressedFile, false);
					FileChannel fileChannel = fos.getChannel();
					buffer.clear();
					channel.write(encoder.encode(CharBuffer.wrap("BEGIN_TX")));

					// Starting at 1 makes the loop run at least once; it stops when a transfer
					// moves zero bytes, as happens at end of stream.
					long fileChunkOffset = 1;
					while(  fileChunkOffset > 0)
					{
						long position = fileChannel.position();
						fileChunkOffset = fileChannel.transferFrom(channel, position, NIAuditLogExportState.CHUNK_SIZE);					
						// transferFrom does not move the file channel's position, so it is
						// advanced by hand; without this each chunk would overwrite the previous
						// one.
						fileChannel.position(position + fileChunkOffset);
					}
					fileChannel.close();

					uncompressFile(compressedFile, uncompressedFile);
					compressedFile.delete();
				}catch(IOException ioe){
					logger.throwable(ioe);
					exportFileResult = 
						new NIExportFileResultImpl(false, NIExportFileResult.FILE_SAVE_IO_EXCEPTION, key, null, 1, port, null, null);
				exportFileResult.setIOException(ioe);
				}
				}
			}
		} catch(IOException e){
			logger.error("A problem was encountered while exporting the file: " + e);
			logger.throwable(e);
			exportFileResult = new NIExportFileResultImpl(false, 2, key, null, 1, port, null, null);
		} finally {
			if (null != channel) {
				try {
					channel.close();
				} catch (IOException e1) {
					//Do nothing -- nothing else we can do
				}
			}
		}
		return exportFileResult;
	}

	/**
	 * Decompress the log file that was transfered from the server
	 * to the client
	 * @param file
	 * @param uncompressedFile
	 * @throws IOException
	 */
	private void uncompressFile(File file, File uncompressedFile) throws IOException {
		// Copies the gunzipped bytes in 1024-byte pieces until read reports no more data,
		// overwriting any existing target.
		GZIPInputStream inputStream = new GZIPInputStream(new FileInputStream(file));
		OutputStream outputStream = new FileOutputStream(uncompressedFile);

		byte[] buffer = new byte[1024];

		int length;
		while ((length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}

		inputStream.close();
		outputStream.close();
	}

	/**
	 * Rejects names that canonicalize outside base; for example, base /tmp/out with name ../x
	 * gives /tmp/x. The trailing separator stops /tmp/out2 from passing as inside /tmp/out, and a
	 * null base means the working directory.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File target = new File(base, name);
		String basePath = (base == null ? new File("") : base).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("File name resolves outside of " + basePath + ": " + name);
		}
		return target;
	}

	private static SocketChannel createSocketChannel(InetAddress address, int port) throws IOException {
		SocketChannel channel = SocketChannel.open();
		channel.connect(new InetSocketAddress(address, port));
		return channel;
	}

	/**
	 * Runs a legacy-mode export from the local host on port 8001 with the literal key string key.
	 */
	public static void main(String[] args) throws UnknownHostException {
		NIAuditLogExportClient client = new NIAuditLogExportClient(InetAddress.getLocalHost(), new NIAuditLogResultImpl(true, 0L, "key", 8001));
		client.exportFile(new File("c:\\auditLog.txt"), true);
	}
}
