/*
 * Mutable holder for one t_gibo row, filled and read by CDBHandler.
 */
package jp.or.torviren.ugen_tab.base;

public class CGibo {
	public int _ID, _board_type;
	public String _TE, _RD, _PC, _TM, _LT, _LC, _KO, _RE, _PB, _BR, _PW, _WR, _GK, _TC;
	public String _GIBO;
	public int _handi;
}
