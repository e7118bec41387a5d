/*
 * Shared in-process store of Protocol.TMODSRec game records. It is created on the first
 * getInstance call. Callers fill it with add, read it by index or by slot number, and empty it
 * with clear.
 */
package jp.or.torviren.ugen_tab.common;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.network.Protocol;

public class CGamesMgr {
	static CGamesMgr _instance = null;
	
	public static CGamesMgr getInstance(){
		if(_instance == null){
			_instance = new CGamesMgr();
		}
		
		return _instance;
	}
	
	public ArrayList<Protocol.TMODSRec> _games = new ArrayList<Protocol.TMODSRec>();
	
	public void clear(){
		if(_games != null){
			_games.clear();
		}
	}
	
	public int count(){
		return _games.size();
	}
	
	public boolean isEmpty(){
		return _games.isEmpty();
	}
	
	public void add(Protocol.TMODSRec game){
		_games.add(game);
	}
	
	/**
	 * Relies on ArrayList bounds checking, so an index outside 0..count()-1 throws.
	 */
	public Protocol.TMODSRec get(int index){
		return _games.get(index);
	}
	
	/**
	 * Linear scan that returns the first record whose SlotN equals slot, or null when none does.
	 */
	public Protocol.TMODSRec lookup(int slot){
		Protocol.TMODSRec rc;
		
		for(int i = 0;i < _games.size();i++){
			rc = _games.get(i);
			if(rc.SlotN == slot){
				return rc;
			}
		}
		
		return null;
	}
}
