// Stands in for: the login server (TCP 7447): server list, member login, event check, level setting.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.or.torviren.ugen_tab.network.Protocol.*;

public class LoginServer extends TcpServer {
	/** id -> password, nick, level, wins, losses, draws, event. 53040 changes the level, the game server's 57805 the event, in memory only. */
	static final Map<String, String[]> _accounts = accounts();

	public LoginServer(int port) {
		super(port);
	}

	public LoginServer() {
		this(7447);
	}

	static Map<String, String[]> accounts() {
		Map<String, String[]> m = new HashMap<>();
		try {
			for (String line : Files.readAllLines(Servers.DATA.resolve("accounts.txt"))) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] f = line.trim().split("\\s+");
				m.put(f[0], Arrays.copyOfRange(f, 1, f.length));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return m;
	}

	@Override
	void connection(Socket s, DataInputStream in) throws IOException {
		// The game servers are this machine, reached the way the client reached us.
		String addr = s.getLocalAddress().getHostAddress();
		byte[] b;
		while ((b = read(in)) != null) {
			THeadPkt h = new THeadPkt();
			h.unpack(b);
			switch (h.PktKind) {
			case 54010: { // server list; the client closes on the reply
				TDBNowIPkt p = new TDBNowIPkt();
				p.PktKind = 54000;
				p.PktSize = 6 + 40 * 2;
				p.nServ = 2;
				for (int i = 0; i < 2; i++) {
					p.Info[i].Name = "Server " + (i + 1);
					p.Info[i].Addr = addr;
					p.Info[i].Flag = 3;
					p.Info[i].NowU = (char) (12 - 9 * i);
				}
				send(s, p.setpack(p.PktSize));
				break;
			}
			case 57905:
			case 57910: { // member login: member info and server version, or an error code
				TDBLogIPkt lo = new TDBLogIPkt();
				lo.unpack(b);
				String[] a;
				synchronized (_accounts) {
					a = _accounts.get(lo.Name);
				}
				if (a == null || !a[0].equals(lo.Pass)) {
					THeadPacket hp = new THeadPacket();
					hp.PktKind = 10015;
					hp.PktSize = 8;
					hp.IUID = a == null ? 10010 : 10005;
					send(s, hp.setpack(hp.PktSize));
					break;
				}
				TDBMOUIPkt mi = new TDBMOUIPkt();
				mi.PktKind = 10020;
				mi.PktSize = 75 + 38 * 2;
				mi.Name = lo.Name;
				mi.Nick = a[1];
				mi.Grade = 0; // an ordinary free member: not a guest (8), not a paid or warned grade (9..14)
				mi.Level = (byte) Integer.parseInt(a[2]);
				mi.WRPnt = 1500;
				mi.Lang = 3;
				mi.DBID = 1;
				mi.UKind = 0; // free member, no expiry date (UDate 0)
				for (int i = 0; i < 2; i++) {
					mi.ServI[i].Name = "Server " + (i + 1);
					mi.ServI[i].Addr = addr;
					mi.ServI[i].Flag = 3;
				}
				send(s, mi.setpack(mi.PktSize));
				TOWPaPacket op = new TOWPaPacket();
				op.PktKind = 36090;
				op.PktSize = 10;
				op.Para = 0; // server version, not newer than any app version
				send(s, op.setpack(op.PktSize));
				break;
			}
			case 57800: { // event check: on while the account may apply (its event column is 1)
				TDBCPonPkt dp = new TDBCPonPkt();
				dp.unpack(b);
				synchronized (_accounts) {
					String[] a = _accounts.get(dp.Name);
					dp.Code = (char) (a != null && a[6].equals("1") ? 1 : 0);
				}
				send(s, dp.setpack(dp.PktSize));
				break;
			}
			case 53040: {
				TDBGlvlPkt g = new TDBGlvlPkt();
				g.unpack(b);
				synchronized (_accounts) {
					String[] a = _accounts.get(g.Name);
					if (a != null)
						a[2] = String.valueOf((int) g.Glvl);
				}
				break;
			}
			}
		}
	}
}
