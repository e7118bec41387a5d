// Stands in for: the TCP side shared by the login and game stand-ins (127.0.0.1 only, a thread per connection, frames of a 4-byte little-endian header: kind, size incl. header).
package stubs;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class TcpServer {
	final int _port;
	ServerSocket _ss;
	final Set<Socket> _socks = ConcurrentHashMap.newKeySet();

	TcpServer(int port) {
		_port = port;
	}

	/** Reads the packets of one connection until it ends. */
	abstract void connection(Socket s, DataInputStream in) throws IOException;

	void start() throws IOException {
		_ss = new ServerSocket();
		_ss.setReuseAddress(true);
		_ss.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("dbhost", "127.0.0.1")), _port));
		daemon(() -> {
			try {
				while (true) {
					Socket s = _ss.accept();
					_socks.add(s);
					daemon(() -> {
						try (s) {
							connection(s, new DataInputStream(s.getInputStream()));
						} catch (IOException e) {
							// the client went away
						} finally {
							_socks.remove(s);
						}
					});
				}
			} catch (IOException e) {
				// stop() closed the server socket
			}
		});
	}

	void stop() {
		try {
			_ss.close();
		} catch (IOException e) {
		}
		for (Socket s : _socks) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** One whole packet, header included, or null at the end of the stream. */
	static byte[] read(DataInputStream in) throws IOException {
		byte[] h = new byte[4];
		try {
			in.readFully(h);
		} catch (EOFException e) {
			return null;
		}
		int size = (h[2] & 255) | (h[3] & 255) << 8;
		byte[] b = new byte[Math.max(size, 4)];
		System.arraycopy(h, 0, b, 0, 4);
		in.readFully(b, 4, b.length - 4);
		return b;
	}

	static void send(Socket s, byte[] b) {
		synchronized (s) {
			try {
				s.getOutputStream().write(b);
			} catch (IOException e) {
				// the reading thread sees the end of this connection
			}
		}
	}
}
