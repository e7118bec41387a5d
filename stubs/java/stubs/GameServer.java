// Stands in for: the game server (TCP 7002): sessions, user/game/live lists, chat, invitations, rules, games in slots with their watchers, live relays, event entry.
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.network.Protocol.*;

public class GameServer extends TcpServer {
	static final int LIVE_SLOT = 200; // room of the relayed live game; slot 0 is the commented broadcast
	static final int TICK_MS = 100; // the relays are looked at this often
	/** System lines (36100) when a user turns the chat on or off (entered, left): t_chatwords ids of step 9. */
	public static final int SYS_CHAT_IN = 901, SYS_CHAT_OUT = 902;

	final List<Session> _users = new ArrayList<>();
	final Map<Integer, Game> _games = new TreeMap<>();
	final Relay[] _relays = { new Relay(0, "cast.sgf"), new Relay(LIVE_SLOT, "live.sgf") };
	final Map<String, String[]> _accounts = LoginServer._accounts;
	int _nextIUID = 1001;
	Session _autoWait;
	Timer _timer;

	public GameServer(int port) {
		super(port);
	}

	public GameServer() {
		this(7002);
	}

	@Override
	void start() throws IOException {
		super.start();
		_timer = new Timer(true);
		_timer.schedule(new TimerTask() {
			public void run() {
				step();
			}
		}, TICK_MS, TICK_MS);
	}

	@Override
	void stop() {
		_timer.cancel();
		super.stop();
	}

	class Session {
		final Socket _s;
		boolean _in;
		int _chat; // the chats turned on: a view's on can come before another's off
		int _room; // 0 is the waiting room, otherwise a game slot or LIVE_SLOT
		Session _partner; // the other side of an invitation or a rules negotiation
		int IUID;
		String Name, Nick;
		byte Glvl, Lang, Open;
		char W, L, D, RPnt;

		Session(Socket s) {
			_s = s;
		}

		void send(byte[] b) {
			TcpServer.send(_s, b);
		}

		void signIn(String name, String nick, byte glvl, byte lang, byte open, int rpnt) {
			_in = true;
			IUID = _nextIUID++;
			Name = name;
			Nick = nick;
			Glvl = glvl;
			Lang = lang;
			Open = open;
			RPnt = (char) rpnt;
			String[] a = _accounts.get(name);
			if (a != null) {
				W = (char) Integer.parseInt(a[3]);
				L = (char) Integer.parseInt(a[4]);
				D = (char) Integer.parseInt(a[5]);
			}
			_users.add(this);
		}

		TMODURec rec() {
			TMODURec r = new TMODURec();
			r.IUID = (char) IUID;
			r.CUID = 1;
			r.Glvl = Glvl;
			r.Name = Name;
			r.Twgm = W;
			r.Tlgm = L;
			r.RPnt = RPnt;
			r.Lang = Lang;
			r.Open = Open;
			return r;
		}
	}

	class Game {
		final TGameHPacket _h; // sent as 45010; Game is the slot, Mode 2 playing or 4 counting
		final Session _b, _w;
		final List<int[]> _moves = new ArrayList<>();
		boolean _ended;

		Game(TGameHPacket h, Session b, Session w) {
			_h = h;
			_b = b;
			_w = w;
		}

		int slot() {
			return _h.Game;
		}

		/** 45015 for one who enters the running game: the moves so far at MoveP[1..MoveS], as CBoard.initBoard reads them. */
		byte[] moves() {
			TGameIPacket gi = new TGameIPacket();
			gi.PktKind = 45015;
			gi.PktSize = (char) (12 + 2 * (_moves.size() + 1));
			gi.Game = slot();
			gi.MoveS = (char) _moves.size();
			for (int i = 0; i < _moves.size(); i++) {
				gi.MoveP[i + 1].x = (byte) _moves.get(i)[0];
				gi.MoveP[i + 1].y = (byte) _moves.get(i)[1];
			}
			return gi.setpack(gi.PktSize);
		}
	}

	@Override
	void connection(Socket s, DataInputStream in) throws IOException {
		Session u = new Session(s);
		try {
			byte[] b;
			while ((b = read(in)) != null)
				handle(u, b);
		} finally {
			synchronized (this) {
				setRoom(u, 0);
				_relays[0].leave(u);
				if (_autoWait == u)
					_autoWait = null;
				if (_users.remove(u))
					pushUsers();
			}
		}
	}

	/** Ends the sessions of the users signed in as name, as the server does when it closes a connection. */
	synchronized void drop(String name) {
		for (Session x : _users) {
			if (name.equals(x.Name)) {
				try {
					x._s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	synchronized void handle(Session u, byte[] b) {
		THeadPkt h = new THeadPkt();
		h.unpack(b);
		Game g = _games.get(u._room);
		switch (h.PktKind) {
		case 36000: { // member login
			TMOLoginPkt lo = new TMOLoginPkt();
			lo.unpack(b);
			u.signIn(lo.Name, lo.Nick, lo.Glvl, lo.Lang, lo.ParaB, lo.WRPnt);
			TMOLogOKPkt ok = new TMOLogOKPkt();
			ok.PktKind = 36005;
			ok.PktSize = 14;
			fill(ok, u);
			u.send(ok.setpack(ok.PktSize));
			pushUsers();
			break;
		}
		case 20888: { // guest login
			TLogIPacket li = new TLogIPacket();
			li.unpack(b);
			u.signIn(li.Name, li.Nick, li.Glvl, li.Lang, (byte) 0, li.WRPnt);
			TUserPacket up = new TUserPacket();
			up.PktKind = 22020;
			up.PktSize = 34;
			fill(up, u);
			up.Name = u.Name;
			up.Nick = u.Nick;
			u.send(up.setpack(up.PktSize));
			pushUsers();
			break;
		}
		case 35060: // ping and the player's clock (50020) need no answer
		case 50020:
			break;
		case 36030:
			sendUsers(u);
			break;
		case 26010: { // invite setting: BPara 0 invitable, 5 not
			TParaPacket pp = new TParaPacket();
			pp.unpack(b);
			u.Open = (byte) pp.BPara;
			break;
		}
		case 54000: // auto-match request: two of them make a game with the default rules
			if (_autoWait != null && _autoWait != u) {
				startGame(autoRule(_autoWait, u));
				_autoWait = null;
			} else
				_autoWait = u;
			break;
		case 36080: {
			THeadPacket hp = new THeadPacket();
			hp.unpack(b);
			u._chat = Math.max(0, u._chat + (hp.ChkS == 1 ? 1 : -1));
			if (hp.ChkS == 1 || u._chat == 0)
				announce(u, hp.ChkS == 1 ? SYS_CHAT_IN : SYS_CHAT_OUT);
			break;
		}
		case 36085: // lobby chat, to everyone with the chat on, sender included
			for (Session x : _users)
				if (x._chat > 0)
					x.send(b);
			break;
		case 36095: // room chat, to the room, sender included
			for (Session x : _users)
				if (x._room == u._room)
					x.send(b);
			break;
		case 36105: { // users in my room
			List<Session> in = new ArrayList<>();
			for (Session x : _users)
				if (x._room == u._room)
					in.add(x);
			u.send(head(36110, 0));
			u.send(userList(36120, in));
			u.send(head(36115, 0));
			break;
		}
		case 36075: { // the levels of game IUID's players
			TParaPacket pp = new TParaPacket();
			pp.unpack(b);
			Game x = _games.get((int) pp.IUID);
			if (x != null) {
				pp.BPara = (char) (x._b.Glvl & 255);
				pp.WPara = (char) (x._w.Glvl & 255);
			}
			u.send(pp.setpack(pp.PktSize));
			break;
		}
		case 31010: { // invitation, to its target
			TCallPacket cp = new TCallPacket();
			cp.unpack(b);
			sendTo(cp.TUID, b);
			break;
		}
		case 31110: { // invitation accepted: the inviter proposes the rules
			TCallPacket cp = new TCallPacket();
			cp.unpack(b);
			Session x = find(cp.CUID);
			if (x != null) {
				pair(u, x);
				x.send(head(32020, cp.TUID));
			}
			break;
		}
		case 31140: { // invitation declined, to the inviter
			TSMsgPacket mp = new TSMsgPacket();
			mp.unpack(b);
			sendTo(mp.TUID, b);
			break;
		}
		case 32050: { // rules or one more game declined, to IUID
			TOWPaPacket op = new TOWPaPacket();
			op.unpack(b);
			sendTo(op.IUID, b);
			break;
		}
		case 32040: // negotiation cancelled
			if (u._partner != null)
				u._partner.send(b);
			break;
		case 45000: { // rules proposed, to the other player of Pairs
			TGameHPacket gh = new TGameHPacket();
			gh.unpack(b);
			Session x = find(gh.Pairs[0].IUID == u.IUID ? gh.Pairs[1].IUID : gh.Pairs[0].IUID);
			if (x != null) {
				pair(u, x);
				x.send(b);
			}
			break;
		}
		case 45005: { // rules accepted: the game starts
			TGameHPacket gh = new TGameHPacket();
			gh.unpack(b);
			startGame(gh);
			break;
		}
		case 24030: { // enter a room: 0 the waiting room, a game slot to watch, or the live slot
			TMovePacket mp = new TMovePacket();
			mp.unpack(b);
			setRoom(u, mp.Slot);
			Game x = _games.get((int) mp.Slot);
			if (x != null) {
				u.send(x._h.setpack(160));
				u.send(x.moves());
			} else if (mp.Slot == LIVE_SLOT) {
				_relays[1]._viewers.add(u);
				_relays[1].open(u);
			}
			break;
		}
		case 40005:
			setRoom(u, 0);
			break;
		case 62060:
			_relays[0]._viewers.add(u);
			_relays[0].open(u);
			break;
		case 62055:
			_relays[0].leave(u);
			break;
		case 36010: { // games being played
			List<TMODSRec> l = new ArrayList<>();
			for (Game x : _games.values()) {
				if (x._ended)
					continue;
				TMODSRec r = new TMODSRec();
				r.SlotN = r.GameN = (char) x.slot();
				r.nUser = (char) inRoom(x.slot());
				r.MoveS = (char) x._moves.size();
				r.Handi = (char) x._h.Handi;
				r.BLang = x._b.Lang;
				r.WLang = x._w.Lang;
				r.BGlvl = x._b.Glvl;
				r.WGlvl = x._w.Glvl;
				r.BName = x._b.Name;
				r.WName = x._w.Name;
				r.BNick = x._b.Nick;
				r.WNick = x._w.Nick;
				l.add(r);
			}
			u.send(head(36015, 0));
			u.send(list(36025, l));
			u.send(head(36020, 0));
			break;
		}
		case 36050: { // live broadcasts
			List<TMODLRec> l = new ArrayList<>();
			for (Relay r : _relays)
				l.add(r.rec());
			u.send(head(36055, 0));
			u.send(list(36065, l));
			u.send(head(36060, 0));
			break;
		}
		case 48000: { // score of a counted game: the sender's level and result
			TSEndPacket se = new TSEndPacket();
			se.unpack(b);
			if (g == null)
				break;
			int mine = u == g._b ? 1 : 2;
			TGlvlPacket gp = new TGlvlPacket();
			gp.PktKind = 48005;
			gp.PktSize = 8;
			gp.IUID = (char) u.IUID;
			gp.Glvl = u.Glvl;
			gp.Trgm = (byte) (se.Winer == 3 ? 3 : se.Winer == mine ? 1 : 2);
			if (gp.Trgm == 1)
				u.W++;
			else if (gp.Trgm == 2)
				u.L++;
			else
				u.D++;
			u.send(gp.setpack(gp.PktSize));
			break;
		}
		case 50060: // back to playing agreed
			if (g != null) {
				g._h.Mode = 2;
				relay(g, u, head(33050, g.slot()), true);
			}
			break;
		case 57805: // event entry on this connection: the account has applied (the login server's event check reads it), acknowledged
			synchronized (_accounts) {
				String[] a = _accounts.get(u.Name);
				if (a != null)
					a[6] = "0";
			}
			u.send(b);
			break;
		case 45020: // a move: also echoed to the mover, whose clock it syncs; the header keeps the clocks for watchers who enter later
			if (g != null) {
				TGameMPacket gm = new TGameMPacket();
				gm.unpack(b);
				g._moves.add(new int[] { gm.MoveP.x, gm.MoveP.y });
				if (gm.Stone == 0) {
					g._h.BTime = gm.NTime.RTime;
					g._h.BTick = gm.NTime.TickC;
					g._h.BTicO = gm.NTime.TickO;
				} else {
					g._h.WTime = gm.NTime.RTime;
					g._h.WTick = gm.NTime.TickC;
					g._h.WTicO = gm.NTime.TickO;
				}
				relay(g, u, b, true);
			}
			break;
		case 46025: // counting agreed: both players mark dead stones
			if (g != null) {
				g._h.Mode = 4;
				relay(g, u, b, true);
			}
			break;
		case 46000: // resignation, stop agreed, score agreed, time-out: both players end the game
		case 46010:
		case 46055:
		case 46070:
			if (g != null) {
				g._ended = true;
				relay(g, u, b, true);
			}
			break;
		case 46015: // requests and answers for the other player; marks; one more game
		case 46020:
		case 46030:
		case 46050:
		case 46060:
		case 46065:
		case 46085:
		case 46090:
		case 50025:
		case 50030:
			if (g != null)
				relay(g, u, b, false);
			break;
		}
	}

	/** A system line about u to the others in u's room who have the chat on. */
	void announce(Session u, int code) {
		TMOLCPacket lc = new TMOLCPacket();
		lc.PktKind = 36100;
		lc.PktSize = 30;
		lc.IUID = (char) u.IUID;
		lc.Name = u.Name;
		lc.Nick = u.Nick;
		lc.Glvl = u.Glvl;
		lc.Lang = u.Lang;
		lc.Code = (char) code;
		byte[] b = lc.setpack(lc.PktSize);
		for (Session x : _users)
			if (x != u && x._chat > 0 && x._room == u._room)
				x.send(b);
	}

	/** Sends to the other player (and to the sender if self) and to the room's watchers. */
	void relay(Game g, Session from, byte[] b, boolean self) {
		for (Session x : new Session[] { g._b, g._w })
			if (x != from || self)
				x.send(b);
		for (Session x : _users)
			if (x._room == g.slot() && x != g._b && x != g._w)
				x.send(b);
	}

	/** Leaving a running game reports the loss of the player (45025); an ended game goes once its room is empty. */
	void setRoom(Session u, int room) {
		int old = u._room;
		if (old == room)
			return;
		u._room = room;
		if (old == LIVE_SLOT)
			_relays[1].leave(u);
		Game g = _games.get(old);
		if (g == null)
			return;
		if (!g._ended && (u == g._b || u == g._w)) {
			g._ended = true;
			TStopPacket sp = new TStopPacket();
			sp.PktKind = 45025;
			sp.PktSize = 14;
			sp.Game = (char) old;
			sp.Para = (char) u.IUID;
			relay(g, u, sp.setpack(sp.PktSize), false);
		}
		if (g._ended && inRoom(old) == 0)
			_games.remove(old);
	}

	void startGame(TGameHPacket gh) {
		Session b = find(gh.Pairs[0].IUID), w = find(gh.Pairs[1].IUID);
		if (b == null || w == null)
			return;
		int slot = 1;
		while (_games.containsKey(slot))
			slot++;
		gh.PktKind = 45010;
		gh.PktSize = 160;
		gh.Game = (char) slot;
		gh.Mode = 2;
		gh.MoveS = 0;
		Game g = new Game(gh, b, w);
		_games.put(slot, g);
		if (_autoWait == b || _autoWait == w)
			_autoWait = null;
		for (Session x : new Session[] { b, w }) {
			x._partner = null;
			setRoom(x, slot);
			x.send(gh.setpack(160));
		}
	}

	/** The rules CGameRule proposes by default: even game on 19, komi 6.5, 10 min, 30 s x 3. */
	TGameHPacket autoRule(Session b, Session w) {
		TGameHPacket gh = new TGameHPacket();
		gh.IUID = (char) w.IUID;
		gh.Lang = 1;
		gh.KomiV = 6;
		gh.BaseT = gh.BTime = gh.WTime = 600;
		gh.TickT = 30;
		gh.BTick = gh.WTick = gh.TickC = 3;
		gh.nGoer = 2;
		gh.SMode = 31;
		gh.Pairs[0].Name = b.Name;
		gh.Pairs[0].IUID = (char) b.IUID;
		gh.Pairs[1].Name = w.Name;
		gh.Pairs[1].IUID = (char) w.IUID;
		return gh;
	}

	void pair(Session a, Session b) {
		a._partner = b;
		b._partner = a;
	}

	Session find(int iuid) {
		for (Session x : _users)
			if (x.IUID == iuid)
				return x;
		return null;
	}

	void sendTo(int iuid, byte[] b) {
		Session x = find(iuid);
		if (x != null)
			x.send(b);
	}

	int inRoom(int room) {
		int n = 0;
		for (Session x : _users)
			if (x._room == room)
				n++;
		return n;
	}

	void fill(TMOLogOKPkt p, Session u) {
		p.IUID = (char) u.IUID;
		p.CUID = 1;
		p.Glvl = u.Glvl;
		p.Twgm = u.W;
		p.Tlgm = u.L;
		p.Tegm = u.D;
	}

	/** The waiting-users list, sent to every signed-in user when someone signs in or leaves. */
	void pushUsers() {
		for (Session x : _users)
			sendUsers(x);
	}

	void sendUsers(Session u) {
		u.send(head(36035, 0));
		u.send(userList(36045, _users));
		u.send(head(36040, 0));
	}

	byte[] userList(int kind, List<Session> l) {
		List<TMODURec> r = new ArrayList<>();
		for (Session x : l)
			r.add(x.rec());
		return list(kind, r);
	}

	/** A list packet: count at offset 4, records from offset 6 (TMODUPacket; TMODSPacket and TMODLPacket have the same prefix). */
	static byte[] list(int kind, List<? extends TRec> l) {
		byte[][] r = new byte[l.size()][];
		int size = 6;
		for (int i = 0; i < r.length; i++)
			size += (r[i] = l.get(i).pack()).length;
		TMODUPacket p = new TMODUPacket();
		p.PktKind = (char) kind;
		p.PktSize = (char) size;
		p.nUser = (char) r.length;
		byte[] b = p.setpack(size);
		for (int i = 0, pos = 6; i < r.length; pos += r[i++].length)
			System.arraycopy(r[i], 0, b, pos, r[i].length);
		return b;
	}

	static byte[] head(int kind, int iuid) {
		THeadPacket hp = new THeadPacket();
		hp.PktKind = (char) kind;
		hp.PktSize = 8;
		hp.IUID = iuid;
		return hp.setpack(hp.PktSize);
	}

	/**
	 * Each relay that someone watches releases its next move (with its commentary) every
	 * stubs.relayStep ms (a system property, 3000 unless set; tests set it shorter), then its result.
	 */
	synchronized void step() {
		long now = System.currentTimeMillis();
		for (Relay r : _relays) {
			if (r._viewers.isEmpty() || r.ended() || now - r._last < Integer.getInteger("stubs.relayStep", 3000))
				continue;
			r._last = now;
			r._shown++;
			for (Session x : r._viewers) {
				x.send(r.move(r._shown));
				for (byte[] p : r.helps(r._shown, r._shown))
					x.send(p);
				if (r.ended())
					x.send(r.result());
			}
		}
	}

	/**
	 * A broadcast fed from a record in stubs/data/live/: SGF nodes, the root with TE PB PW BR WR KO
	 * HA RE, then one move per node with optional C[commentary] and DG[reference diagram in the
	 * text format of CReviewBoard], several DG allowed.
	 */
	class Relay {
		final int _slot;
		final Map<String, String> _tags = new HashMap<>();
		final List<int[]> _moves = new ArrayList<>();
		final List<Object[]> _helps = new ArrayList<>(); // move number, kind 62005 or 62000, text
		final Set<Session> _viewers = new LinkedHashSet<>();
		int _shown;
		long _last; // when the last move was released

		Relay(int slot, String file) {
			_slot = slot;
			String s;
			try {
				s = Files.readString(Servers.DATA.resolve("live").resolve(file));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			Matcher m = Pattern.compile(";|([A-Z]{1,2})\\[([^\\]]*)\\]").matcher(s);
			int node = -1;
			while (m.find()) {
				String id = m.group(1), v = m.group(2);
				if (id == null)
					node++;
				else if (node == 0)
					_tags.put(id, v);
				else if (id.equals("B") || id.equals("W"))
					_moves.add(v.length() == 2 ? new int[] { v.charAt(0) - 'a' + 1, v.charAt(1) - 'a' + 1 } : new int[2]);
				else if (id.equals("C") || id.equals("DG"))
					_helps.add(new Object[] { node, id.equals("C") ? 62005 : 62000, v.trim() });
			}
			_shown = _moves.size() / 2;
		}

		boolean ended() {
			return _shown == _moves.size();
		}

		/** A viewer leaves; an ended relay nobody watches starts again from its middle, as a rerun. */
		void leave(Session u) {
			if (_viewers.remove(u) && _viewers.isEmpty() && ended())
				_shown = _moves.size() / 2;
		}

		String tag(String id, String def) {
			return _tags.getOrDefault(id, def);
		}

		/** 9p, 5d, 3k as the level byte: 64+n, 32+n, n. */
		byte level(String id) {
			String v = tag(id, "1k");
			int n = Integer.parseInt(v.substring(0, v.length() - 1));
			char c = v.charAt(v.length() - 1);
			return (byte) (c == 'p' ? 64 + n : c == 'd' ? 32 + n : n);
		}

		void fill(TGCastPacket p) {
			p.Handi = (byte) Integer.parseInt(tag("HA", "0"));
			p.KomiV = (char) Integer.parseInt(tag("KO", "6"));
			p.KomiP = (byte) (p.KomiV > 0 ? 1 : 0);
			p.BaseT = p.BTime = p.WTime = 3600;
			p.TickT = 60;
			p.TickC = p.BTick = p.WTick = 5;
			p.BName = p.BNick = tag("PB", "");
			p.WName = p.WNick = tag("PW", "");
			p.BLang = p.WLang = p.SLang = 3;
			p.BGlvl = level("BR");
			p.WGlvl = level("WR");
			p.MoveS = (char) _shown;
			p.GInfo = tag("TE", "");
			p.Ended = (byte) (ended() ? 1 : 0);
		}

		TMODLRec rec() {
			TGCastPacket p = new TGCastPacket();
			fill(p);
			TMODLRec r = new TMODLRec();
			r.SlotN = (char) _slot;
			r.nUser = (char) _viewers.size();
			r.MoveS = p.MoveS;
			r.BLang = r.WLang = r.SLang = 3;
			r.BGlvl = p.BGlvl;
			r.WGlvl = p.WGlvl;
			r.Ended = p.Ended;
			r.BName = r.BNick = p.BName;
			r.WName = r.WNick = p.WName;
			r.GInfo = p.GInfo;
			return r;
		}

		/** Entry: the opening info, the moves so far and (broadcast) their commentary, the result if over. */
		void open(Session u) {
			TGameIPacket gi = new TGameIPacket();
			if (_slot == 0) {
				TGCastPacket p = new TGCastPacket();
				p.PktKind = 62010;
				p.PktSize = 129;
				fill(p);
				u.send(p.setpack(p.PktSize));
				u.send(head(62030, 0));
				gi.PktKind = 62020;
			} else {
				TGLivePacket p = new TGLivePacket();
				p.PktKind = 62520;
				p.PktSize = 131;
				fill(p);
				p.Slot = (char) _slot;
				u.send(p.setpack(p.PktSize));
				gi.PktKind = 62540;
			}
			gi.PktSize = (char) (12 + 2 * _shown);
			gi.Game = _slot;
			gi.MoveS = (char) _shown;
			for (int i = 0; i < _shown; i++) {
				gi.MoveP[i].x = (byte) _moves.get(i)[0];
				gi.MoveP[i].y = (byte) _moves.get(i)[1];
			}
			u.send(gi.setpack(gi.PktSize));
			if (_slot == 0) {
				for (byte[] p : helps(0, _shown))
					u.send(p);
				u.send(head(62035, 0));
			}
			if (ended())
				u.send(result());
		}

		/** Move n (1-based) as 62015 or 62530, with the mover's clock. */
		byte[] move(int n) {
			TGameMPacket gm = new TGameMPacket();
			gm.PktKind = (char) (_slot == 0 ? 62015 : 62530);
			gm.PktSize = 20;
			gm.Game = _slot;
			gm.NTurn = gm.Stone = (byte) ((n - 1) % 2);
			gm.MoveS = (char) n;
			gm.MoveP.x = (byte) _moves.get(n - 1)[0];
			gm.MoveP.y = (byte) _moves.get(n - 1)[1];
			gm.NTime.RTime = (char) (3600 - 20 * n);
			gm.NTime.TickC = 5;
			return gm.setpack(gm.PktSize);
		}

		/** Commentary (62005) and reference diagrams (62000) of moves from..to. */
		List<byte[]> helps(int from, int to) {
			List<byte[]> l = new ArrayList<>();
			for (Object[] h : _helps) {
				int n = (Integer) h[0];
				if (n < from || n > to)
					continue;
				THelpPacket hp = new THelpPacket();
				hp.PktKind = (char) (int) (Integer) h[1];
				hp.SeqN = (char) n;
				hp.Text = (String) h[2];
				try {
					hp.PktSize = (char) (8 + hp.Text.getBytes(CUtils.getEncoder()).length);
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
				l.add(hp.setpack(hp.PktSize));
			}
			return l;
		}

		/** RE: B+R / W+R resignation, B+T time, B+n by n points, anything else a tie. */
		byte[] result() {
			String re = tag("RE", "0");
			TGRsltPacket rp = new TGRsltPacket();
			rp.PktKind = (char) (_slot == 0 ? 62080 : 62550);
			rp.PktSize = 8;
			if (re.length() > 2 && re.charAt(1) == '+') {
				rp.Winer = (byte) (re.charAt(0) == 'B' ? 1 : 2);
				String v = re.substring(2);
				rp.RKind = (byte) (v.equals("R") ? 2 : v.equals("T") ? 3 : 1);
				if (rp.RKind == 1)
					rp.DiffV = (short) Double.parseDouble(v);
			}
			return rp.setpack(rp.PktSize);
		}
	}
}
