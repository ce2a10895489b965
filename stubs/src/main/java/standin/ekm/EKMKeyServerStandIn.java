// Stand-in for an external encryption key server that the management console's key-server heartbeat
// connects to: a TCP listener on a loopback address and port that takes connections and answers each
// framed request with the request's payload.
package standin.ekm;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A key server on {@code <address>:<port>}. The heartbeat only connects and closes; connections are
 * counted ({@link #getConnectionCount()}). A request is framed as the console sends it: a 5-byte
 * transaction header ({@code 01 00 01 00 00}), a 4-byte big-endian length and that many bytes; the
 * answer has the same header and carries the request's length and bytes back.
 *
 * <p>Use: {@code java standin.ekm.EKMKeyServerStandIn <address> <port>}; runs until the process ends.
 * From code: {@code EKMKeyServerStandIn s = new EKMKeyServerStandIn("127.0.0.1", 3801); s.start(); ...
 * s.stop();}
 */
public class EKMKeyServerStandIn {

	private static final byte[] TRANSACTION_HEADER = { 0x01, 0x00, 0x01, 0x00, 0x00 };

	private final String address;
	private final int port;
	private final AtomicInteger connections = new AtomicInteger();
	private ServerSocket serverSocket = null;

	public EKMKeyServerStandIn(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public synchronized void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(address));
		final ServerSocket listening = serverSocket;
		Thread acceptor = new Thread("EKMKeyServerStandIn " + address + ":" + port) {
			public void run() {
				while (true) {
					final Socket socket;
					try {
						socket = listening.accept();
					} catch (IOException e) {
						return;
					}
					connections.incrementAndGet();
					Thread session = new Thread("EKMKeyServerStandIn session") {
						public void run() {
							serve(socket);
						}
					};
					session.setDaemon(true);
					session.start();
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stop() throws IOException {
		if (serverSocket != null) {
			serverSocket.close();
			serverSocket = null;
		}
	}

	/**
	 * @return how many connections were taken since the start
	 */
	public int getConnectionCount() {
		return connections.get();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] header = new byte[TRANSACTION_HEADER.length];
				in.readFully(header);
				int length = in.readInt();
				if (length < 0) {
					return;
				}
				byte[] payload = new byte[length];
				in.readFully(payload);
				byte[] answer = new byte[TRANSACTION_HEADER.length + 4 + length];
				System.arraycopy(TRANSACTION_HEADER, 0, answer, 0, TRANSACTION_HEADER.length);
				answer[5] = (byte) (length >>> 24);
				answer[6] = (byte) (length >>> 16);
				answer[7] = (byte) (length >>> 8);
				answer[8] = (byte) length;
				System.arraycopy(payload, 0, answer, 9, length);
				out.write(answer);
				out.flush();
			}
		} catch (EOFException e) {
			// the console closed the connection
		} catch (SocketException e) {
			// the console reset the connection
		} catch (IOException e) {
			System.err.println("EKMKeyServerStandIn: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java standin.ekm.EKMKeyServerStandIn <address> <port>");
			System.exit(2);
		}
		EKMKeyServerStandIn server = new EKMKeyServerStandIn(args[0], Integer.parseInt(args[1]));
		server.start();
		System.out.println("key server stand-in listening on " + args[0] + ":" + args[1]);
		synchronized (server) {
			try {
				server.wait();
			} catch (InterruptedException e) {
				// end
			}
		}
	}
}
