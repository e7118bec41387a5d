/*
 * Holds one shared list of TMODURec user records, created lazily on the first getInstance call and
 * used through simple list wrappers. change decodes a TUserPacket from raw bytes, finds the stored
 * record with the same Name, and copies the packet's IUID and CUID into it. Lookups are linear
 * scans that return the first match or null.
 */
package jp.or.torviren.ugen_tab.common;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.network.Protocol;

public class CUserMgr {
	private static CUserMgr _instance = null;
	
	public ArrayList<Protocol.TMODURec> _users = new ArrayList<Protocol.TMODURec>();
	
	public static CUserMgr getInstance() {
		if( _instance == null )
			_instance = new CUserMgr();
		return _instance;
	}
	public void clear() {
		_users.clear();
	}
	public int count() {
		return _users.size();
	}
	public boolean isEmpty() {
		return _users.isEmpty();
	}
	public void add(Protocol.TMODURec rc) {
		_users.add(rc);
	}
	public Protocol.TMODURec get(int idx) {
		return _users.get(idx);
	}
	/**
	 * Returns the updated IUID, or -1 when no stored record has the packet's name.
	 */
	public int change(byte[] buff) {
		int nuid;
		Protocol.TUserPacket packet = new Protocol.TUserPacket();
		packet.unpack(buff);
		Protocol.TMODURec user = this.lookupByName(packet.Name);
		if( user != null ) {
			user.IUID = packet.IUID;
			user.CUID = packet.CUID;
			nuid = user.IUID;
		} else
			nuid = -1;
		return nuid;
	}
	public Protocol.TMODURec lookup(int iuid) {
		Protocol.TMODURec rc;
		for(int i=0; i<_users.size(); i++) {
			rc = _users.get(i);
			int uid = rc.IUID;
			if( uid == iuid ) return rc;
		}
		return null;
	}
	public Protocol.TMODURec lookupByName(String name) {
		Protocol.TMODURec rc;
		for(int i=0; i<_users.size(); i++) {
			rc = _users.get(i);
			if( rc.Name.equals(name) ) return rc;
		}
		return null;
	}
}
