/*
 * A lazily created single instance whose class loader loads the native BoardAnalysis library;
 * doAnalysis passes its arguments unchanged to the native NVAnalysis.
 */
package jp.or.torviren.ugen_tab.common;

public class CNowState {
	static {
	    System.loadLibrary("BoardAnalysis");
	}
	
	static CNowState   _instance = null;
	
	public static CNowState getIntance() {
		if (_instance == null)
			_instance = new CNowState();
		return _instance;
	}
	
	public void doAnalysis(int nDummy, byte[][] arBoard, char territory, int[][] rst) {
		NVAnalysis(nDummy, arBoard, territory, rst);
	}

	public native void NVAnalysis(int nDummy, byte[][] arBoard, char territory, int[][] rst);
}
