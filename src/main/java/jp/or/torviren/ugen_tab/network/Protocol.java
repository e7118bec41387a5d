/*
 * Maps each server packet to a class that writes its fields into a CPack buffer and reads them
 * back in the same order. Headed packets derive from THeadPkt: setpack writes PktKind and PktSize,
 * then the subclass's put, and unpack reads those two fields, then the subclass's get, on one
 * cursor. Headless records derive from TRec and are either embedded inline in packets (TMove,
 * TTimeInfo, TPair) or cut out of list packets by callers. Variable-length packets stop reading at
 * PktSize or the buffer's end through left, and stop writing once the buffer that setpack
 * allocated is full.
 */
package jp.or.torviren.ugen_tab.network;

/**
 * Packet layouts of the login and game servers. Little-endian, packed, no alignment. Every packet
 * starts with THeadPkt (kind, size), and the size counts the header. Strings are fixed-width
 * fields in the current encoder (CUtils.getEncoder) and never unpack to null. Ids that the callers
 * fill through (short) casts are int fields sent as 2 bytes and read back unsigned.
 */
public class Protocol {
	/** Record without header. pack() makes its bytes, unpack() reads them from offset 0. */
	public static abstract class TRec {
		/**
		 * Must equal the bytes put writes and get reads, because pack allocates exactly this many:
		 * TTimeInfo's 4 is RTime's 2 plus TickC and TickO.
		 */
		abstract int size();

		abstract void put(CPack p);

		abstract void get(CPack p);

		public byte[] pack() {
			CPack p = new CPack(size());
			put(p);
			return p.getPack();
		}

		/**
		 * Reads from offset 0 of buf, so a record taken from a list packet needs its own array
		 * starting at that record; bytes past size() are not read.
		 */
		public void unpack(byte[] buf) {
			get(new CPack(buf));
		}
	}

	/** Header, and base of every packet: fields follow through put/get. */
	public static class THeadPkt {
		/**
		 * Both are chars, 2 bytes each and unsigned, so a packet kind or size runs 0..65535;
		 * together they form the 4-byte header in front of every body.
		 */
		public char PktKind;
		public char PktSize;

		/**
		 * Empty here, so a packet with no body fields, as TDBNowSPkt, writes only the header and
		 * leaves the rest of the setpack buffer as allocated.
		 */
		void put(CPack p) {
		}

		void get(CPack p) {
		}

		/** Allocates size bytes; fields beyond size are not written by variable packets. */
		public byte[] setpack(int size) {
			// PktSize is written as it stands and is not taken from size, so callers set both; for
			// TMovePacket, setpack(18) with PktSize 18 writes 8 bytes and leaves 10.
			CPack p = new CPack(size);
			p.setPack(PktKind);
			p.setPack(PktSize);
			put(p);
			return p.getPack();
		}

		public void unpack(byte[] buf) {
			// Header first, then get on the same cursor, so every subclass starts reading at
			// offset 4.
			CPack p = new CPack(buf);
			PktKind = p.unPack(PktKind);
			PktSize = p.unPack(PktSize);
			get(p);
		}

		/** Bytes left to read before PktSize or the end of the buffer. */
		int left(CPack p) {
			// Example: TMOWCPacket with PktSize 40 in a 64-byte buffer, after its 30 fixed bytes,
			// gives min(40, 64) - 30 = 10. A buffer shorter than PktSize is capped by its limit
			// instead.
			return Math.min(PktSize, p._b.limit()) - p._b.position();
		}
	}

	/**
	 * x then y, one signed byte each; TGameMPacket and TGameIPacket write it inline with no
	 * header.
	 */
	public static class TMove extends TRec {
		public byte x;
		public byte y;

		int size() { return 2; }

		void put(CPack p) {
			p.setPack(x);
			p.setPack(y);
		}

		void get(CPack p) {
			x = p.unPack(x);
			y = p.unPack(y);
		}
	}

	/**
	 * RTime is a 2-byte char, TickC and TickO one byte each; TGameMPacket and TTimePacket embed
	 * this layout inline.
	 */
	public static class TTimeInfo extends TRec {
		public char RTime;
		public byte TickC;
		public byte TickO;

		int size() { return 4; }

		void put(CPack p) {
			p.setPack(RTime);
			p.setPack(TickC);
			p.setPack(TickO);
		}

		void get(CPack p) {
			RTime = p.unPack(RTime);
			TickC = p.unPack(TickC);
			TickO = p.unPack(TickO);
		}
	}

	/** Player of TGameHPacket and TCTopPacket. */
	public static class TPair extends TRec {
		public String Name = "";
		public char IUID;

		/**
		 * 10 name bytes plus the 2-byte IUID; TGameHPacket and TCTopPacket place two of these back
		 * to back.
		 */
		int size() { return 12; }

		void put(CPack p) {
			p.setPack(Name, 10);
			p.setPack(IUID);
		}

		void get(CPack p) {
			Name = p.unPack("", 10);
			IUID = p.unPack(IUID);
		}
	}

	/** Server of the login server's list (TDBNowIPkt). */
	public static class TDBIRec extends TRec {
		public String Name = "";
		public String Addr = "";
		public char Flag;
		public char NowU;

		/**
		 * 20 + 16 + 2 + 2; the loops of TDBNowIPkt step by this same 40.
		 */
		int size() { return 40; }

		void put(CPack p) {
			p.setPack(Name, 20);
			p.setPack(Addr, 16);
			p.setPack(Flag);
			p.setPack(NowU);
		}

		void get(CPack p) {
			Name = p.unPack("", 20);
			Addr = p.unPack("", 16);
			Flag = p.unPack(Flag);
			NowU = p.unPack(NowU);
		}
	}

	/** Game server of the member info (TDBMOUIPkt). */
	public static class TServIRec extends TRec {
		public String Name = "";
		public String Addr = "";
		public char Flag;

		/**
		 * TDBIRec without NowU; the loops of TDBMOUIPkt test for 38 free bytes.
		 */
		int size() { return 38; }

		void put(CPack p) {
			p.setPack(Name, 20);
			p.setPack(Addr, 16);
			p.setPack(Flag);
		}

		void get(CPack p) {
			Name = p.unPack("", 20);
			Addr = p.unPack("", 16);
			Flag = p.unPack(Flag);
		}
	}

	/** User list record, 22 bytes (36045, 36120). */
	public static class TMODURec extends TRec {
		public char IUID;
		public byte CUID;
		public byte Glvl;
		public String Name = "";
		public char Twgm;
		public char Tlgm;
		public char RPnt;
		public byte Lang;
		public byte Open;

		/**
		 * Offsets: IUID 0, CUID 2, Glvl 3, Name 4..13, Twgm 14, Tlgm 16, RPnt 18, Lang 20, Open
		 * 21.
		 */
		int size() { return 22; }

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(CUID);
			p.setPack(Glvl);
			p.setPack(Name, 10);
			p.setPack(Twgm);
			p.setPack(Tlgm);
			p.setPack(RPnt);
			p.setPack(Lang);
			p.setPack(Open);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			CUID = p.unPack(CUID);
			Glvl = p.unPack(Glvl);
			Name = p.unPack("", 10);
			Twgm = p.unPack(Twgm);
			Tlgm = p.unPack(Tlgm);
			RPnt = p.unPack(RPnt);
			Lang = p.unPack(Lang);
			Open = p.unPack(Open);
		}
	}

	/** Game list record, 54 bytes (36025). */
	public static class TMODSRec extends TRec {
		public char SlotN;
		public char GameN;
		public char nUser;
		public char MoveS;
		public char Handi;
		public byte BLang;
		public byte WLang;
		public byte BGlvl;
		public byte WGlvl;
		public String BName = "";
		public String WName = "";
		public String BNick = "";
		public String WNick = "";

		/**
		 * Five chars make 10, four bytes make 14, then four 10-byte names reach 54.
		 */
		int size() { return 54; }

		void put(CPack p) {
			p.setPack(SlotN);
			p.setPack(GameN);
			p.setPack(nUser);
			p.setPack(MoveS);
			p.setPack(Handi);
			p.setPack(BLang);
			p.setPack(WLang);
			p.setPack(BGlvl);
			p.setPack(WGlvl);
			p.setPack(BName, 10);
			p.setPack(WName, 10);
			p.setPack(BNick, 10);
			p.setPack(WNick, 10);
		}

		void get(CPack p) {
			SlotN = p.unPack(SlotN);
			GameN = p.unPack(GameN);
			nUser = p.unPack(nUser);
			MoveS = p.unPack(MoveS);
			Handi = p.unPack(Handi);
			BLang = p.unPack(BLang);
			WLang = p.unPack(WLang);
			BGlvl = p.unPack(BGlvl);
			WGlvl = p.unPack(WGlvl);
			BName = p.unPack("", 10);
			WName = p.unPack("", 10);
			BNick = p.unPack("", 10);
			WNick = p.unPack("", 10);
		}
	}

	/** Live list record, 110 bytes (36065). */
	public static class TMODLRec extends TRec {
		public char SlotN;
		public char nUser;
		public char MoveS;
		public byte BLang;
		public byte WLang;
		public byte SLang;
		public byte BGlvl;
		public byte WGlvl;
		public byte Ended;
		public String BName = "";
		public String WName = "";
		public String BNick = "";
		public String WNick = "";
		public String GInfo = "";

		/**
		 * Three chars make 6, six bytes make 12, four names reach 52, then GInfo's 58 bytes.
		 */
		int size() { return 110; }

		void put(CPack p) {
			p.setPack(SlotN);
			p.setPack(nUser);
			p.setPack(MoveS);
			p.setPack(BLang);
			p.setPack(WLang);
			p.setPack(SLang);
			p.setPack(BGlvl);
			p.setPack(WGlvl);
			p.setPack(Ended);
			p.setPack(BName, 10);
			p.setPack(WName, 10);
			p.setPack(BNick, 10);
			p.setPack(WNick, 10);
			p.setPack(GInfo, 58);
		}

		void get(CPack p) {
			SlotN = p.unPack(SlotN);
			nUser = p.unPack(nUser);
			MoveS = p.unPack(MoveS);
			BLang = p.unPack(BLang);
			WLang = p.unPack(WLang);
			SLang = p.unPack(SLang);
			BGlvl = p.unPack(BGlvl);
			WGlvl = p.unPack(WGlvl);
			Ended = p.unPack(Ended);
			BName = p.unPack("", 10);
			WName = p.unPack("", 10);
			BNick = p.unPack("", 10);
			WNick = p.unPack("", 10);
			GInfo = p.unPack("", 58);
		}
	}

	/** 8 bytes. IUID also carries error codes (11010) and game numbers. */
	public static class THeadPacket extends THeadPkt {
		/**
		 * An int, so that 2-byte values above 32767 stay positive after reading.
		 */
		public int IUID;
		public byte ChkS;
		public byte ChkC;

		void put(CPack p) {
			// The cast keeps the low 16 bits: IUID 40000 goes out as (short) -25536, the same two
			// bytes, and get's char read gives back 40000.
			p.setPack((short) IUID);
			p.setPack(ChkS);
			p.setPack(ChkC);
		}

		void get(CPack p) {
			// The (char) 0 argument selects the 2-byte char read, and widening it to int keeps the
			// value in 0..65535.
			IUID = p.unPack((char) 0);
			ChkS = p.unPack(ChkS);
			ChkC = p.unPack(ChkC);
		}
	}

	/** 18 bytes, the last 10 reserved (left zero). */
	public static class TMovePacket extends THeadPkt {
		public int IUID;
		public char Slot;

		void put(CPack p) {
			p.setPack((short) IUID);
			p.setPack(Slot);
		}

		void get(CPack p) {
			IUID = p.unPack((char) 0);
			Slot = p.unPack(Slot);
		}
	}

	/** 14 bytes. */
	public static class TStopPacket extends THeadPkt {
		public char Game;
		public char Para;
		public int Code;
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(Game);
			p.setPack(Para);
			// Code is an int, 4 bytes at offset 8, after Game at 4 and Para at 6.
			p.setPack(Code);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			Game = p.unPack(Game);
			Para = p.unPack(Para);
			Code = p.unPack(Code);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 12 bytes. */
	public static class TSMsgPacket extends THeadPkt {
		public char IUID;
		public char TUID;
		public char TCID;
		public byte ChkS;
		public byte ChkC;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(TUID);
			p.setPack(TCID);
			p.setPack(ChkS);
			p.setPack(ChkC);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			TUID = p.unPack(TUID);
			TCID = p.unPack(TCID);
			ChkS = p.unPack(ChkS);
			ChkC = p.unPack(ChkC);
		}
	}

	/** 12 bytes. */
	public static class TParaPacket extends THeadPkt {
		public char IUID;
		public char WPara;
		public char BPara;
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(WPara);
			p.setPack(BPara);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			WPara = p.unPack(WPara);
			BPara = p.unPack(BPara);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 10 bytes. */
	public static class TOWPaPacket extends THeadPkt {
		public char IUID;
		public char Para;
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Para);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Para = p.unPack(Para);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 16 bytes. */
	public static class TCallPacket extends THeadPkt {
		public char CUID;
		public char CCID;
		public char TUID;
		public char TCID;
		public char Slot;
		public byte ChkC;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(CUID);
			p.setPack(CCID);
			p.setPack(TUID);
			p.setPack(TCID);
			p.setPack(Slot);
			p.setPack(ChkC);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			CUID = p.unPack(CUID);
			CCID = p.unPack(CCID);
			TUID = p.unPack(TUID);
			TCID = p.unPack(TCID);
			Slot = p.unPack(Slot);
			ChkC = p.unPack(ChkC);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 12 bytes. */
	public static class TGEndPacket extends THeadPkt {
		public char IUID;
		public char Game;
		public char Indx;
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Game);
			p.setPack(Indx);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Game = p.unPack(Game);
			Indx = p.unPack(Indx);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 20 bytes. */
	public static class TSEndPacket extends THeadPkt {
		public int IUID;
		public int Game;
		public byte WKind;
		public byte Winer;
		public char DiffV;
		public char LTime;
		public char BTime;
		public char WTime;
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			// IUID and Game take the same short cast as in THeadPacket; WKind sits at 8, Winer at
			// 9, DiffV, LTime, BTime and WTime at 10, 12, 14 and 16, then ICnt at 18 and ChkS at
			// 19.
			p.setPack((short) IUID);
			p.setPack((short) Game);
			p.setPack(WKind);
			p.setPack(Winer);
			p.setPack(DiffV);
			p.setPack(LTime);
			p.setPack(BTime);
			p.setPack(WTime);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			IUID = p.unPack((char) 0);
			Game = p.unPack((char) 0);
			WKind = p.unPack(WKind);
			Winer = p.unPack(Winer);
			DiffV = p.unPack(DiffV);
			LTime = p.unPack(LTime);
			BTime = p.unPack(BTime);
			WTime = p.unPack(WTime);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** One move with the mover's clock, 20 bytes. */
	public static class TGameMPacket extends THeadPkt {
		public int Game;
		public int IUID;
		public byte NTurn;
		public byte Stone;
		public char MoveS;
		public TMove MoveP = new TMove();
		public TTimeInfo NTime = new TTimeInfo();
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack((short) Game);
			p.setPack((short) IUID);
			p.setPack(NTurn);
			p.setPack(Stone);
			p.setPack(MoveS);
			// The nested records write inline with no header: MoveP at offsets 12..13 and NTime at
			// 14..17, so ICnt lands at 18 and ChkS at 19.
			MoveP.put(p);
			NTime.put(p);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			Game = p.unPack((char) 0);
			IUID = p.unPack((char) 0);
			NTurn = p.unPack(NTurn);
			Stone = p.unPack(Stone);
			MoveS = p.unPack(MoveS);
			MoveP.get(p);
			NTime.get(p);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** 12 bytes plus 2 per move; as many moves as the size holds. */
	public static class TGameIPacket extends THeadPkt {
		public int IUID;
		public int Game;
		public char MoveS;
		public byte ChkS;
		public byte ChkC;
		/**
		 * Room for 1024 moves, all created up front so that get can fill them in place; only the
		 * first entries counted by get hold the current packet.
		 */
		public TMove[] MoveP = new TMove[1024];
		{
			for (int i = 0; i < MoveP.length; i++)
				MoveP[i] = new TMove();
		}

		void put(CPack p) {
			p.setPack((short) IUID);
			p.setPack((short) Game);
			p.setPack(MoveS);
			p.setPack(ChkS);
			p.setPack(ChkC);
			// Stops when fewer than 2 bytes are left, so the setpack size sets how many moves go
			// out: setpack(12 + 2 * 3) writes MoveP[0..2]. MoveS does not limit the loop.
			for (int i = 0; i < MoveP.length && p._b.remaining() >= 2; i++)
				MoveP[i].put(p);
		}

		void get(CPack p) {
			IUID = p.unPack((char) 0);
			Game = p.unPack((char) 0);
			MoveS = p.unPack(MoveS);
			ChkS = p.unPack(ChkS);
			ChkC = p.unPack(ChkC);
			// Example: PktSize 18 leaves 6 bytes after the 12 fixed ones, so n = 3; an odd
			// trailing byte is dropped by the division. Entries past n keep whatever an earlier
			// unpack left.
			int n = Math.min(left(p) / 2, MoveP.length);
			for (int i = 0; i < n; i++)
				MoveP[i].get(p);
		}
	}

	/** 16 bytes. */
	public static class TTimePacket extends THeadPkt {
		public char IUID;
		public char Game;
		public char Turn;
		/**
		 * Written inline: RTime at offset 10, TickC at 12, TickO at 13, then ICnt at 14 and ChkS
		 * at 15.
		 */
		public TTimeInfo Time = new TTimeInfo();
		public byte ICnt;
		public byte ChkS;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Game);
			p.setPack(Turn);
			Time.put(p);
			p.setPack(ICnt);
			p.setPack(ChkS);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Game = p.unPack(Game);
			Turn = p.unPack(Turn);
			Time.get(p);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
		}
	}

	/** Game rule, 160 bytes. The 70 bytes after Pairs are kept so that resends carry them. */
	public static class TGameHPacket extends THeadPkt {
		/**
		 * Here IUID and Game are chars, read unsigned directly with no cast, unlike THeadPacket's
		 * int IUID.
		 */
		public char IUID;
		public char Game;
		public byte Lang;
		public byte Mode;
		public byte GKind;
		public byte RKind;
		public byte State;
		public byte Handi;
		public byte NTurn;
		public byte KomiP;
		public char KomiV;
		public char BaseT;
		public char BTime;
		public char WTime;
		public byte BTick;
		public byte WTick;
		public byte BTicO;
		public byte WTicO;
		public char TickT;
		public byte TickC;
		public byte TKind;
		public byte nGoer;
		public char MoveS;
		/**
		 * GSlot and HSlot are signed shorts, unlike the char fields around them, so 2-byte values
		 * above 32767 read back negative.
		 */
		public short GSlot;
		public short HSlot;
		/**
		 * BUPnt and WUPnt are 4-byte ints at offsets 39 and 43.
		 */
		public int BUPnt;
		public int WUPnt;
		public byte Para2;
		public char DiedP;
		public int BPnt;
		public byte SMode;
		public byte Para1;
		public byte MaxBK;
		public byte BAdvI;
		public byte ParaA;
		public byte ParaB;
		public byte ParaC;
		public byte ParaD;
		public int BetGP;
		/**
		 * Pairs sit at offsets 66 and 78, after BetGP; the fixed fields before them make 62 body
		 * bytes.
		 */
		public TPair[] Pairs = { new TPair(), new TPair() };
		byte[] Rsvd = new byte[70];

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Game);
			p.setPack(Lang);
			p.setPack(Mode);
			p.setPack(GKind);
			p.setPack(RKind);
			p.setPack(State);
			p.setPack(Handi);
			p.setPack(NTurn);
			p.setPack(KomiP);
			p.setPack(KomiV);
			p.setPack(BaseT);
			p.setPack(BTime);
			p.setPack(WTime);
			p.setPack(BTick);
			p.setPack(WTick);
			p.setPack(BTicO);
			p.setPack(WTicO);
			p.setPack(TickT);
			p.setPack(TickC);
			p.setPack(TKind);
			p.setPack(nGoer);
			p.setPack(MoveS);
			p.setPack(GSlot);
			p.setPack(HSlot);
			p.setPack(BUPnt);
			p.setPack(WUPnt);
			p.setPack(Para2);
			p.setPack(DiedP);
			p.setPack(BPnt);
			p.setPack(SMode);
			p.setPack(Para1);
			p.setPack(MaxBK);
			p.setPack(BAdvI);
			p.setPack(ParaA);
			p.setPack(ParaB);
			p.setPack(ParaC);
			p.setPack(ParaD);
			p.setPack(BetGP);
			Pairs[0].put(p);
			Pairs[1].put(p);
			// Rsvd.length is 70, filling offsets 90..159 so that the packet totals 160.
			p.setPack(Rsvd, Rsvd.length);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Game = p.unPack(Game);
			Lang = p.unPack(Lang);
			Mode = p.unPack(Mode);
			GKind = p.unPack(GKind);
			RKind = p.unPack(RKind);
			State = p.unPack(State);
			Handi = p.unPack(Handi);
			NTurn = p.unPack(NTurn);
			KomiP = p.unPack(KomiP);
			KomiV = p.unPack(KomiV);
			BaseT = p.unPack(BaseT);
			BTime = p.unPack(BTime);
			WTime = p.unPack(WTime);
			BTick = p.unPack(BTick);
			WTick = p.unPack(WTick);
			BTicO = p.unPack(BTicO);
			WTicO = p.unPack(WTicO);
			TickT = p.unPack(TickT);
			TickC = p.unPack(TickC);
			TKind = p.unPack(TKind);
			nGoer = p.unPack(nGoer);
			MoveS = p.unPack(MoveS);
			GSlot = p.unPack(GSlot);
			HSlot = p.unPack(HSlot);
			BUPnt = p.unPack(BUPnt);
			WUPnt = p.unPack(WUPnt);
			Para2 = p.unPack(Para2);
			DiedP = p.unPack(DiedP);
			BPnt = p.unPack(BPnt);
			SMode = p.unPack(SMode);
			Para1 = p.unPack(Para1);
			MaxBK = p.unPack(MaxBK);
			BAdvI = p.unPack(BAdvI);
			ParaA = p.unPack(ParaA);
			ParaB = p.unPack(ParaB);
			ParaC = p.unPack(ParaC);
			ParaD = p.unPack(ParaD);
			BetGP = p.unPack(BetGP);
			Pairs[0].get(p);
			Pairs[1].get(p);
			p.unPack(Rsvd);
		}
	}

	/** Game result for the opponents, 29 bytes (50040). */
	public static class TCTopPacket extends THeadPkt {
		public byte Winer;
		/**
		 * Winer at offset 4, then Pairs[0] at 5 and Pairs[1] at 17.
		 */
		public TPair[] Pairs = { new TPair(), new TPair() };

		void put(CPack p) {
			p.setPack(Winer);
			Pairs[0].put(p);
			Pairs[1].put(p);
		}

		void get(CPack p) {
			Winer = p.unPack(Winer);
			Pairs[0].get(p);
			Pairs[1].get(p);
		}
	}

	/** New level after a game, 8 bytes (48005). */
	public static class TGlvlPacket extends THeadPkt {
		public char IUID;
		public byte Glvl;
		public byte Trgm;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Glvl);
			p.setPack(Trgm);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Glvl = p.unPack(Glvl);
			Trgm = p.unPack(Trgm);
		}
	}

	/** Level and record, 11 bytes (36070). */
	public static class TRcrdPacket extends THeadPkt {
		/**
		 * Glvl comes first at offset 4, so the three chars sit at odd offsets 5, 7 and 9.
		 */
		public byte Glvl;
		public char Twgm;
		public char Tlgm;
		public char Tegm;

		void put(CPack p) {
			p.setPack(Glvl);
			p.setPack(Twgm);
			p.setPack(Tlgm);
			p.setPack(Tegm);
		}

		void get(CPack p) {
			Glvl = p.unPack(Glvl);
			Twgm = p.unPack(Twgm);
			Tlgm = p.unPack(Tlgm);
			Tegm = p.unPack(Tegm);
		}
	}

	/** 6 bytes (22030). */
	public static class TBindPacket extends THeadPkt {
		/**
		 * The body is only Slot at offset 4; TGSlotPacket uses the same layout.
		 */
		public char Slot;

		void put(CPack p) {
			p.setPack(Slot);
		}

		void get(CPack p) {
			Slot = p.unPack(Slot);
		}
	}

	/** 6 bytes (32010). */
	public static class TGSlotPacket extends TBindPacket {
	}

	/** List prefixes, 6 bytes; the callers cut the records that follow. */
	public static class TMODUPacket extends THeadPkt {
		/**
		 * nUser counts the 22-byte TMODURec records that follow from offset 6, record i at 6 + 22
		 * * i; get reads only this count.
		 */
		public char nUser;

		void put(CPack p) {
			p.setPack(nUser);
		}

		void get(CPack p) {
			nUser = p.unPack(nUser);
		}
	}

	public static class TMODSPacket extends THeadPkt {
		/**
		 * nSlot counts 54-byte TMODSRec records from offset 6: the third one (i = 2) starts at 6 +
		 * 108 = 114.
		 */
		public char nSlot;

		void put(CPack p) {
			p.setPack(nSlot);
		}

		void get(CPack p) {
			nSlot = p.unPack(nSlot);
		}
	}

	public static class TMODLPacket extends THeadPkt {
		/**
		 * nLive counts 110-byte TMODLRec records from offset 6.
		 */
		public char nLive;

		void put(CPack p) {
			p.setPack(nLive);
		}

		void get(CPack p) {
			nLive = p.unPack(nLive);
		}
	}

	/** Sender prefix of the chat packets, 30 bytes with the header. */
	public static class TMOLCPacket extends THeadPkt {
		/**
		 * Offsets: IUID 4, Name 6..15, Nick 16..25, Glvl 26, Lang 27, Code 28..29.
		 */
		public char IUID;
		public String Name = "";
		public String Nick = "";
		public byte Glvl;
		public byte Lang;
		public char Code;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
			p.setPack(Glvl);
			p.setPack(Lang);
			p.setPack(Code);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
			Glvl = p.unPack(Glvl);
			Lang = p.unPack(Lang);
			Code = p.unPack(Code);
		}
	}

	/** Chat text, 30 + Size bytes. */
	public static class TMOWCPacket extends THeadPkt {
		public char IUID;
		public String Name = "";
		public String Nick = "";
		public byte Glvl;
		public byte Lang;
		/**
		 * Size sits at offset 28, the place of TMOLCPacket's Code, and gives the text's byte
		 * count.
		 */
		public char Size;
		public String Text = "";

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
			p.setPack(Glvl);
			p.setPack(Lang);
			p.setPack(Size);
			// Size is also the width of the Text field, so it must be set before setpack;
			// setpack(30 + Size) holds the text exactly.
			p.setPack(Text, Size);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
			Glvl = p.unPack(Glvl);
			Lang = p.unPack(Lang);
			Size = p.unPack(Size);
			// Takes the smaller of Size and the bytes left before PktSize, so Size 50 with PktSize
			// 40 reads only 10 bytes.
			Text = p.unPack("", Math.min(Size, left(p)));
		}
	}

	/** Reference diagram or comment of a live game, 8 bytes plus the text up to PktSize. */
	public static class THelpPacket extends THeadPkt {
		public char SeqN;
		public byte ICnt;
		public byte ChkS;
		public String Text = "";

		void put(CPack p) {
			p.setPack(SeqN);
			p.setPack(ICnt);
			p.setPack(ChkS);
			// Text fills every byte left in the buffer, so setpack(8 + n) gives a text field of n
			// bytes.
			p.setPack(Text, p._b.remaining());
		}

		void get(CPack p) {
			SeqN = p.unPack(SeqN);
			ICnt = p.unPack(ICnt);
			ChkS = p.unPack(ChkS);
			// Text runs from offset 8 to PktSize or the buffer's end, whichever comes first.
			Text = p.unPack("", left(p));
		}
	}

	/** Result of a live game, 8 bytes. */
	public static class TGRsltPacket extends THeadPkt {
		public byte RKind;
		public byte Winer;
		/**
		 * DiffV is a signed short at offset 6.
		 */
		public short DiffV;

		void put(CPack p) {
			p.setPack(RKind);
			p.setPack(Winer);
			p.setPack(DiffV);
		}

		void get(CPack p) {
			RKind = p.unPack(RKind);
			Winer = p.unPack(Winer);
			DiffV = p.unPack(DiffV);
		}
	}

	/** Opening of a broadcast game, 129 bytes (62010). */
	public static class TGCastPacket extends THeadPkt {
		public byte Handi;
		public byte KomiP;
		public char KomiV;
		public char BaseT;
		public char BTime;
		public char WTime;
		public byte BTick;
		public byte WTick;
		public byte BTicO;
		public byte WTicO;
		public char TickT;
		public byte TickC;
		/**
		 * DiedP ends at offset 22, so the four names fill 23..62, MoveS sits at 68, GInfo at
		 * 70..127 and Ended at 128.
		 */
		public char DiedP;
		public String BName = "";
		public String WName = "";
		public String BNick = "";
		public String WNick = "";
		public byte BLang;
		public byte WLang;
		public byte BGlvl;
		public byte WGlvl;
		public byte SLang;
		public char MoveS;
		public String GInfo = "";
		public byte Ended;

		void put(CPack p) {
			p.setPack(Handi);
			p.setPack(KomiP);
			p.setPack(KomiV);
			p.setPack(BaseT);
			p.setPack(BTime);
			p.setPack(WTime);
			p.setPack(BTick);
			p.setPack(WTick);
			p.setPack(BTicO);
			p.setPack(WTicO);
			p.setPack(TickT);
			p.setPack(TickC);
			p.setPack(DiedP);
			p.setPack(BName, 10);
			p.setPack(WName, 10);
			p.setPack(BNick, 10);
			p.setPack(WNick, 10);
			p.setPack(BLang);
			p.setPack(WLang);
			p.setPack(BGlvl);
			p.setPack(WGlvl);
			p.setPack(SLang);
			p.setPack(MoveS);
			p.setPack(GInfo, 58);
			p.setPack(Ended);
		}

		void get(CPack p) {
			Handi = p.unPack(Handi);
			KomiP = p.unPack(KomiP);
			KomiV = p.unPack(KomiV);
			BaseT = p.unPack(BaseT);
			BTime = p.unPack(BTime);
			WTime = p.unPack(WTime);
			BTick = p.unPack(BTick);
			WTick = p.unPack(WTick);
			BTicO = p.unPack(BTicO);
			WTicO = p.unPack(WTicO);
			TickT = p.unPack(TickT);
			TickC = p.unPack(TickC);
			DiedP = p.unPack(DiedP);
			BName = p.unPack("", 10);
			WName = p.unPack("", 10);
			BNick = p.unPack("", 10);
			WNick = p.unPack("", 10);
			BLang = p.unPack(BLang);
			WLang = p.unPack(WLang);
			BGlvl = p.unPack(BGlvl);
			WGlvl = p.unPack(WGlvl);
			SLang = p.unPack(SLang);
			MoveS = p.unPack(MoveS);
			GInfo = p.unPack("", 58);
			Ended = p.unPack(Ended);
		}
	}

	/** Opening of a relayed game: TGCastPacket plus the room slot, 131 bytes (62520). */
	public static class TGLivePacket extends TGCastPacket {
		public char Slot;

		void put(CPack p) {
			// Base fields first, so Slot goes at offset 129, after Ended.
			super.put(p);
			p.setPack(Slot);
		}

		void get(CPack p) {
			super.get(p);
			Slot = p.unPack(Slot);
		}
	}

	/** Member login accepted, 14 bytes (36005). */
	public static class TMOLogOKPkt extends THeadPkt {
		public char IUID;
		public byte CUID;
		public byte Glvl;
		public char Twgm;
		public char Tlgm;
		public char Tegm;

		void put(CPack p) {
			p.setPack(IUID);
			p.setPack(CUID);
			p.setPack(Glvl);
			p.setPack(Twgm);
			p.setPack(Tlgm);
			p.setPack(Tegm);
		}

		void get(CPack p) {
			IUID = p.unPack(IUID);
			CUID = p.unPack(CUID);
			Glvl = p.unPack(Glvl);
			Twgm = p.unPack(Twgm);
			Tlgm = p.unPack(Tlgm);
			Tegm = p.unPack(Tegm);
		}
	}

	/** TMOLogOKPkt plus name and nick, 34 bytes (22020). */
	public static class TUserPacket extends TMOLogOKPkt {
		public String Name = "";
		public String Nick = "";

		void put(CPack p) {
			// super.put writes the 10 body bytes of TMOLogOKPkt first, so Name starts at 14 and
			// Nick at 24.
			super.put(p);
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
		}

		void get(CPack p) {
			super.get(p);
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
		}
	}

	/** Member info from the login server, 75 bytes plus up to 16 servers of 38 (10020). */
	public static class TDBMOUIPkt extends THeadPkt {
		public String Name = "";
		public String Nick = "";
		public byte Grade;
		public byte Level;
		/**
		 * Six 2-byte chars written one by one, 12 bytes at offsets 26..37.
		 */
		public char[] GameR = new char[6];
		public int NrPnt;
		public int WRPnt;
		/**
		 * NBPnt and NGPnt are 8-byte longs at offsets 46 and 54.
		 */
		public long NBPnt;
		public long NGPnt;
		public byte ParaW;
		/**
		 * Lang is a 2-byte char here, while TMOLoginPkt and TLogIPacket send it as 1 byte.
		 */
		public char Lang;
		public byte DBID;
		public byte UKind;
		public int OCoin;
		public int UDate;
		public TServIRec[] ServI = new TServIRec[16];
		{
			for (int i = 0; i < ServI.length; i++)
				ServI[i] = new TServIRec();
		}

		void put(CPack p) {
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
			p.setPack(Grade);
			p.setPack(Level);
			for (int i = 0; i < 6; i++)
				p.setPack(GameR[i]);
			p.setPack(NrPnt);
			p.setPack(WRPnt);
			p.setPack(NBPnt);
			p.setPack(NGPnt);
			p.setPack(ParaW);
			p.setPack(Lang);
			p.setPack(DBID);
			p.setPack(UKind);
			p.setPack(OCoin);
			p.setPack(UDate);
			// Writes servers while 38 bytes are free, so setpack(75 + 38 * k) sends k of the 16.
			for (int i = 0; i < ServI.length && p._b.remaining() >= 38; i++)
				ServI[i].put(p);
		}

		void get(CPack p) {
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
			Grade = p.unPack(Grade);
			Level = p.unPack(Level);
			for (int i = 0; i < 6; i++)
				GameR[i] = p.unPack(GameR[i]);
			NrPnt = p.unPack(NrPnt);
			WRPnt = p.unPack(WRPnt);
			NBPnt = p.unPack(NBPnt);
			NGPnt = p.unPack(NGPnt);
			ParaW = p.unPack(ParaW);
			Lang = p.unPack(Lang);
			DBID = p.unPack(DBID);
			UKind = p.unPack(UKind);
			OCoin = p.unPack(OCoin);
			UDate = p.unPack(UDate);
			// Example: PktSize 151 leaves 76 bytes after the 75 fixed ones, so only ServI[0] and
			// ServI[1] are read; later entries keep earlier values.
			for (int i = 0; i < ServI.length && left(p) >= 38; i++)
				ServI[i].get(p);
		}
	}

	/** Server list, 6 bytes plus nServ records of 40 (54000). */
	public static class TDBNowIPkt extends THeadPkt {
		public char nServ;
		public TDBIRec[] Info = new TDBIRec[16];
		{
			for (int i = 0; i < Info.length; i++)
				Info[i] = new TDBIRec();
		}

		void put(CPack p) {
			p.setPack(nServ);
			// Bounded by nServ, the 16 entries and the room left in the buffer, whichever ends
			// first.
			for (int i = 0; i < nServ && i < Info.length && p._b.remaining() >= 40; i++)
				Info[i].put(p);
		}

		void get(CPack p) {
			nServ = p.unPack(nServ);
			// nServ 20 in a packet with PktSize 166 reads 4 records, because 6 + 4 * 40 = 166 uses
			// up the room before nServ or 16 is reached.
			for (int i = 0; i < nServ && i < Info.length && left(p) >= 40; i++)
				Info[i].get(p);
		}
	}

	/** Server list request, 124 bytes, body zero. */
	public static class TDBNowSPkt extends THeadPkt {
	}

	/** Member login, 26 bytes (57905, 57910). */
	public static class TDBLogIPkt extends THeadPkt {
		public String Name = "";
		public String Pass = "";
		/**
		 * VerI is a 2-byte char at offset 24, after Name at 4 and Pass at 14.
		 */
		public char VerI;

		void put(CPack p) {
			p.setPack(Name, 10);
			p.setPack(Pass, 10);
			p.setPack(VerI);
		}

		void get(CPack p) {
			Name = p.unPack("", 10);
			Pass = p.unPack("", 10);
			VerI = p.unPack(VerI);
		}
	}

	/** Level setting, 16 bytes (53040). */
	public static class TDBGlvlPkt extends THeadPkt {
		public String Name = "";
		/**
		 * Glvl is a 2-byte char at offset 14, unlike the 1-byte Glvl of the game-server packets.
		 */
		public char Glvl;

		void put(CPack p) {
			p.setPack(Name, 10);
			p.setPack(Glvl);
		}

		void get(CPack p) {
			Name = p.unPack("", 10);
			Glvl = p.unPack(Glvl);
		}
	}

	/** Event check and entry, 80 bytes (57800, 57805). */
	public static class TDBCPonPkt extends THeadPkt {
		public char Code;
		public String Name = "";
		public String DMNo = "";
		/**
		 * DMNo and DSNo are 32-byte fields at offsets 16 and 48, after Code at 4 and Name at 6.
		 */
		public String DSNo = "";

		void put(CPack p) {
			p.setPack(Code);
			p.setPack(Name, 10);
			p.setPack(DMNo, 32);
			p.setPack(DSNo, 32);
		}

		void get(CPack p) {
			Code = p.unPack(Code);
			Name = p.unPack("", 10);
			DMNo = p.unPack("", 32);
			DSNo = p.unPack("", 32);
		}
	}

	/** Member login to the game server, 72 bytes, the last one reserved (36000). */
	public static class TMOLoginPkt extends THeadPkt {
		public byte Grade;
		public byte Glvl;
		public String Name = "";
		public String Nick = "";
		public char[] GameR = new char[6];
		public int NrPnt;
		public int WRPnt;
		public long NBPnt;
		public long NGPnt;
		public byte ParaW;
		public byte Lang;
		public byte DBID;
		public byte UKind;
		public int OCoin;
		/**
		 * ParaB ends at offset 70; byte 71 is the reserved one, left as setpack allocated it.
		 */
		public byte ParaB;

		void put(CPack p) {
			p.setPack(Grade);
			p.setPack(Glvl);
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
			for (int i = 0; i < 6; i++)
				p.setPack(GameR[i]);
			p.setPack(NrPnt);
			p.setPack(WRPnt);
			p.setPack(NBPnt);
			p.setPack(NGPnt);
			p.setPack(ParaW);
			p.setPack(Lang);
			p.setPack(DBID);
			p.setPack(UKind);
			p.setPack(OCoin);
			p.setPack(ParaB);
		}

		void get(CPack p) {
			Grade = p.unPack(Grade);
			Glvl = p.unPack(Glvl);
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
			for (int i = 0; i < 6; i++)
				GameR[i] = p.unPack(GameR[i]);
			NrPnt = p.unPack(NrPnt);
			WRPnt = p.unPack(WRPnt);
			NBPnt = p.unPack(NBPnt);
			NGPnt = p.unPack(NGPnt);
			ParaW = p.unPack(ParaW);
			Lang = p.unPack(Lang);
			DBID = p.unPack(DBID);
			UKind = p.unPack(UKind);
			OCoin = p.unPack(OCoin);
			ParaB = p.unPack(ParaB);
		}
	}

	/** Guest login, 120 bytes, the last 14 reserved (20888). */
	public static class TLogIPacket extends THeadPkt {
		public byte Grade;
		/**
		 * CDID is a 4-byte int at offset 5, right after Grade.
		 */
		public int CDID;
		public byte OrOF;
		public byte UKind;
		public String Name = "";
		public String Nick = "";
		public byte Glvl;
		public char[] GameR = new char[6];
		public int NrPnt;
		public int RDate;
		public byte Forum;
		public int UDate;
		public int CDate;
		public int CTime;
		public int UCoin;
		public long NBPnt;
		public long NGPnt;
		public int WRPnt;
		public int UPnt;
		public byte GReq;
		public int OCoin;
		public byte Lang;
		public byte DBID;
		public byte ParaA;
		public byte Avat;
		/**
		 * BetG ends at offset 105; bytes 106..119 are the 14 reserved ones.
		 */
		public int BetG;

		void put(CPack p) {
			p.setPack(Grade);
			p.setPack(CDID);
			p.setPack(OrOF);
			p.setPack(UKind);
			p.setPack(Name, 10);
			p.setPack(Nick, 10);
			p.setPack(Glvl);
			for (int i = 0; i < 6; i++)
				p.setPack(GameR[i]);
			p.setPack(NrPnt);
			p.setPack(RDate);
			p.setPack(Forum);
			p.setPack(UDate);
			p.setPack(CDate);
			p.setPack(CTime);
			p.setPack(UCoin);
			p.setPack(NBPnt);
			p.setPack(NGPnt);
			p.setPack(WRPnt);
			p.setPack(UPnt);
			p.setPack(GReq);
			p.setPack(OCoin);
			p.setPack(Lang);
			p.setPack(DBID);
			p.setPack(ParaA);
			p.setPack(Avat);
			p.setPack(BetG);
		}

		void get(CPack p) {
			Grade = p.unPack(Grade);
			CDID = p.unPack(CDID);
			OrOF = p.unPack(OrOF);
			UKind = p.unPack(UKind);
			Name = p.unPack("", 10);
			Nick = p.unPack("", 10);
			Glvl = p.unPack(Glvl);
			for (int i = 0; i < 6; i++)
				GameR[i] = p.unPack(GameR[i]);
			NrPnt = p.unPack(NrPnt);
			RDate = p.unPack(RDate);
			Forum = p.unPack(Forum);
			UDate = p.unPack(UDate);
			CDate = p.unPack(CDate);
			CTime = p.unPack(CTime);
			UCoin = p.unPack(UCoin);
			NBPnt = p.unPack(NBPnt);
			NGPnt = p.unPack(NGPnt);
			WRPnt = p.unPack(WRPnt);
			UPnt = p.unPack(UPnt);
			GReq = p.unPack(GReq);
			OCoin = p.unPack(OCoin);
			Lang = p.unPack(Lang);
			DBID = p.unPack(DBID);
			ParaA = p.unPack(ParaA);
			Avat = p.unPack(Avat);
			BetG = p.unPack(BetG);
		}
	}
}
