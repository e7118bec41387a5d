package jp.or.torviren.ugen_tab;

import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.or.torviren.ugen_tab.network.Protocol.THeadPkt;
import jp.or.torviren.ugen_tab.network.Protocol.TMOLogOKPkt;
import jp.or.torviren.ugen_tab.network.Protocol.TMOLoginPkt;

/** A second user played by the test: a plain client of the game server that speaks through network.Protocol. */
public class TestClient implements AutoCloseable {
	final Socket sock;
	final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	public int iuid;

	public TestClient(String name, String nick, int glvl) throws IOException {
		sock = new Socket(System.getProperty("dbhost", "127.0.0.1"), 7002);
		Thread t = new Thread(this::receive);
		t.setDaemon(true);
		t.start();
		TMOLoginPkt lo = new TMOLoginPkt();
		lo.PktKind = 36000;
		lo.PktSize = 72;
		lo.Name = name;
		lo.Nick = nick;
		lo.Glvl = (byte) glvl;
		lo.Lang = 3;
		send(lo);
		TMOLogOKPkt ok = new TMOLogOKPkt();
		ok.unpack(expect(36005));
		iuid = ok.IUID;
	}

	/**
	 * This runs until the socket closes, when readFully throws and the thread ends.
	 */
	private void receive() {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			while (true) {
				byte[] h = new byte[4];
				in.readFully(h);
				// Bytes 2 and 3 hold the packet's total size, header included, low byte first. For
				// example 72, 0 gives a 72-byte packet, so 68 bytes remain to be read after the
				// header.
				byte[] b = new byte[(h[2] & 255) | (h[3] & 255) << 8];
				System.arraycopy(h, 0, b, 0, 4);
				in.readFully(b, 4, b.length - 4);
				received.add(b);
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void send(THeadPkt p) throws IOException {
		OutputStream out = sock.getOutputStream();
		out.write(p.setpack(p.PktSize));
		out.flush();
	}

	/** The next packet of this kind (others are skipped), waiting up to 20 s while the app's main looper runs. */
	public byte[] expect(int kind) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				AppTestBase.idle();
				byte[] b = received.poll(20, TimeUnit.MILLISECONDS);
				// The kind is the little-endian value of bytes 0 and 1. Packets of other kinds are
				// dropped for good.
				if (b != null && ((b[0] & 255) | (b[1] & 255) << 8) == kind)
					return b;
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// The test fails with a message naming the kind it waited for.
		assertNotNull("no packet " + kind, null);
		return null;
	}

	@Override
	public void close() throws IOException {
		sock.close();
	}
}
