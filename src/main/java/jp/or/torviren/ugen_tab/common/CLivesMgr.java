/*
 * Holds one shared, lazily created list of Protocol.TMODLRec records in the order they were added.
 * Records are found either by list index or by their SlotN value.
 */
package jp.or.torviren.ugen_tab.common;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.network.Protocol;

public class CLivesMgr
{
	static CLivesMgr _instance = null;
	public ArrayList<Protocol.TMODLRec> 			_lives = new ArrayList<Protocol.TMODLRec>();

	public static CLivesMgr getInstance() {
    	if(_instance == null) {
    		_instance = new CLivesMgr(); 
    	}
		return _instance;
    }
    
	public void clear() {
		if(_lives != null) _lives.clear();
	}
	public int count() {
		return _lives.size();
	}
	public boolean isEmpty() {
		return _lives.isEmpty();
	}
	public void add(Protocol.TMODLRec live) {
		_lives.add(live);
	}
	public Protocol.TMODLRec get(int index) {
		return _lives.get(index);
	}
	/**
	 * Scans in insertion order and returns the first record whose SlotN equals slot, or null when
	 * none matches.
	 */
	public Protocol.TMODLRec lookup(int slot) {
		Protocol.TMODLRec rc = null;
		for(int i=0; i<_lives.size(); i++) {
			rc = _lives.get(i);
			if(rc.SlotN == slot) return rc;
		}
		return null;
	}
}
