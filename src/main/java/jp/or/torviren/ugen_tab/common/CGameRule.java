/*
 * Runs the screen where the two players settle the rules and clock of a game before it starts.
 * open() reads the mode and opponent id from the launching Intent and fills the 2x4 _default_rules
 * table. In mode 0 the values come from the level gap between the players; otherwise they are
 * copied from the shared header packet that CNetwork holds. Picks made in CGameRulePopup come back
 * through onActivityResult into setValue. setValue updates the table, the list rows and which rows
 * can be changed. The command bar then sends an invite, accept or modify packet built from the
 * table, while close or Back sends a cancel packet and returns to room 0.
 */
package jp.or.torviren.ugen_tab.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CGameRule extends CBaseActivity
{
	/**
	 * Row ids, used to index DATA_VIEWTITLE, DATA_VIEWLIST and _ruleData; the first four go to
	 * _listRule and the last three to _listTime.
	 */
	static final int ST_GKIND			= 0;
	static final int ST_HANDI			= 1;
	static final int ST_NTURN			= 2;
	static final int ST_STATE			= 3;
	static final int ST_BASET			= 4;
	static final int ST_TICKT			= 5;
	static final int ST_TICKC			= 6;

	/**
	 * Evaluated once, when the class is initialized, through CUtils.localString.
	 */
	static final String HANDI			= CUtils.localString(R.string.RUL_HANDI, "");
	static final String STATE			= CUtils.localString(R.string.RUL_STATE, "");
	static final String BASET			= CUtils.localString(R.string.RUL_BASET_0, "");
	static final String SEC				= CUtils.localString(R.string.INF_TIME_SEC, "");
	static final String CNT				= CUtils.localString(R.string.INF_TIME_CNT, "");
	static final String[] DATA_VIEWTITLE = new String[] {
		CUtils.localString(R.string.RUL_TITLE_0, ""),
		CUtils.localString(R.string.RUL_TITLE_1, ""),
		CUtils.localString(R.string.RUL_TITLE_2, ""),
		CUtils.localString(R.string.RUL_TITLE_3, ""),
		CUtils.localString(R.string.RUL_TITLE_4, ""),
		CUtils.localString(R.string.RUL_TITLE_5, ""),
		CUtils.localString(R.string.RUL_TITLE_6, "")
	};
	/**
	 * Choices per ST_ row, in popup order; a row's stored index is a position here, e.g. ST_TICKC
	 * index 2 is the "3" entry.
	 */
	static final String[][] DATA_VIEWLIST = new String[][] {
		{ CUtils.localString(R.string.RUL_GKIND_0, ""), CUtils.localString(R.string.RUL_GKIND_1, ""), },
		{ CUtils.localString(R.string.RUL_HANDI_0, ""), CUtils.localString(R.string.RUL_HANDI_1, ""), "2"+HANDI, "3"+HANDI, "4"+HANDI, "5"+HANDI, "6"+HANDI, "7"+HANDI, "8"+HANDI, "9"+HANDI },
		{ CUtils.localString(R.string.RUL_NTURN_2, ""), CUtils.localString(R.string.MSG_BLACK, ""), CUtils.localString(R.string.MSG_WHITE, "") },
		{ "19"+STATE, "13"+STATE, "9"+STATE, "7"+STATE, "5"+STATE },
		{ "60"+BASET, "40"+BASET, "30"+BASET, "20"+BASET, "10"+BASET, "5"+BASET },
		{ "60"+SEC, "50"+SEC, "40"+SEC, "30"+SEC, "20"+SEC, "10"+SEC },
		{ "10"+CNT, "5"+CNT, "3"+CNT, "1"+CNT }
	};

	/**
	 * Last popup index per row, keyed by the ST_ constant as a decimal string; onCreate seeds all
	 * seven keys with "0".
	 */
	Map<String, String> _ruleData	= new HashMap<String, String>();

	TextView _titleRule				= null;
	TextView _titleTime				= null;

	CTitleBar			_titleBar	= null;
	CGameRuleList		_listRule	= null;
	CGameRuleList		_listTime	= null;
	CCmdBar				_cmdBar		= null;

	CGameRuleView		_ruleView	= null;
	LinearLayout		_bgLine		= null;


	/**
	 * Mode from the Intent extra "state": 0 selects the invite toolbar and level-based defaults; 1
	 * copies the rules from _gh and locks the rule section.
	 */
	int					_state		= 0;
	/**
	 * Opponent found through CUserMgr by the "iuid" extra; null makes onCreate cancel at once.
	 */
	Protocol.TMODURec	_target;

	/**
	 * Command bar slot of the modify button, set to 1 in setToolbar.
	 */
	int _modified_invite;

	/**
	 * The header packet held by CNetwork; onModify and onAccept change and send this shared object
	 * itself.
	 */
	Protocol.TGameHPacket _gh		= null;

	/**
	 * Row 0 holds kind, handicap, turn index and state index; row 1 holds base minutes, byo-yomi
	 * seconds and count (its fourth slot is not used).
	 */
	int [][] _default_rules;
	public CGameRule() {
		_default_rules = new int [2][4];
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgamerule);

		// Must be taken before open(), because mode 1 reads the rules from it.
		_gh = CNetwork.getInstance()._gh;

		_titleRule					= (TextView)findViewById(R.id.cgamerule_titlerule);
		_titleTime					= (TextView)findViewById(R.id.cgamerule_titletime);

		_titleBar					= (CTitleBar)findViewById(R.id.ctitlebar);

		_listRule					= (CGameRuleList)findViewById(R.id.cgamerulelist_rule);
		_listTime					= (CGameRuleList)findViewById(R.id.cgamerulelist_time);

		_cmdBar						= (CCmdBar)findViewById(R.id.ccmdbar);

		_bgLine						= (LinearLayout)findViewById(R.id.bglinear);

		// Gives each row key a starting index of 0, so GetRuleDataValue returns 0 rather than -1
		// until a pick is made.
		_ruleData.put(String.valueOf(ST_GKIND), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_HANDI), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_NTURN), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_STATE), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_BASET), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_TICKT), String.valueOf(0));
		_ruleData.put(String.valueOf(ST_TICKC), String.valueOf(0));

		_titleRule.setText(CUtils.localString(R.string.LAB_GRULE, ""));
		_titleTime.setText(CUtils.localString(R.string.RUL_SECTION_1, ""));

		// The list runs its own selection handling first; the popup opens only for rows whose
		// ListItem is enabled.
		_listRule.SetListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_listRule.onItemClick(parent, view, position, id);
				CGameRuleList.ListItem itm = (CGameRuleList.ListItem)view.getTag();
				if(itm.enable)	onSelectedItem(_listRule.GetSelectItemKey(), itm.rightTitle);
			}
		});
		_listTime.SetListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				_listTime.onItemClick(parent, view, position, id);
				CGameRuleList.ListItem itm = (CGameRuleList.ListItem)view.getTag();
				if(itm.enable)	onSelectedItem(_listTime.GetSelectItemKey(), itm.rightTitle);
			}
		});

		// open() sets _target and fills both lists, so the title text below depends on it having
		// run.
		open();
		// the opponent has left since the rules were asked for: the screen closes as its close button does
		if(_target == null) {
			onCancel();
			return;
		}

		String user = _target.Name;
		// Masks the byte to 0..255 so that a negative byte is not passed on.
		String lvl  = CUtils.glvl2str(_target.Glvl & 0xFF);
		String rp   = ((int)_target.RPnt)+"";
		String tar = CUtils.localString(R.string.MSG_OTHERPLAYER, "")+" : "+user+" "+lvl+" "+rp; 
		String title = CUtils.localString(R.string.TIT_NEGO_GAMERULE, "");
		_titleBar.SetTitle(title, tar);
		setTitleText(title);
		String b_close = CUtils.localString(R.string.BTN_CLOSE, "");
		_titleBar.SetLeftButton(b_close, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		// Runs after open(), because the toolbar layout depends on the _state read there.
		setToolbar(_state);

		OroBaduk.__setTopActivity(this, true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers again on return, because the popups in onSelectedItem are shown on
		// OroBaduk.__getTopActivity().
		OroBaduk.__setTopActivity(this, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the cancel packet before the default Back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK)	onCancel();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK) {
			// Extras "POS" (row) and "IDX" (choice index), both 0 when absent.
			int pos = data.getIntExtra("POS", 0);
			int idx = data.getIntExtra("IDX", 0);
			// The pick is stored, then the row text is refreshed, then the rule table is updated;
			// setValue also re-evaluates the enable flags and the modify button.
			SetRuleDataValue(pos, idx);
			SetListItemRightVal(pos, GetViewListString(pos, idx));
			setValue(pos, idx);
		}
	}

	public void AddListRule(int _key, String _left, String _right)
	{
		// Does nothing if the list view was not found in the layout.
		if(_listRule != null)
			_listRule.AddList(_key, _left, _right);
	}

	public void AddListTime(int _key, String _left, String _right)
	{
		if(_listTime != null)
			_listTime.AddList(_key, _left, _right);
	}

	void open() {
		Intent it	= getIntent();
		// Both extras default to -1; a lookup of uid -1 is expected to give no user.
		_state		= it.getIntExtra("state", -1);
		int iuid	= it.getIntExtra("iuid", -1);
		_target		= CUserMgr.getInstance().lookup(iuid);
		if(_target!=null) {
			// Starting values; mode 0 or mode 1 below then overwrites most of the row 0 entries.
			_default_rules[0][0] = 0;
			_default_rules[0][1] = 0;	// handicap 0
			_default_rules[0][2] = 2;	// white
			_default_rules[0][3] = 0;

			_default_rules[1][0] = 10;	// 분
			_default_rules[1][1] = 30;	// 초
			_default_rules[1][2] = 3;	// 3 카운트

			// default rules from the level difference between me and the opponent
			int lv1 = CUtils.lvlValue(CMyInfo._Glvl&0xFF);
			int lv2 = CUtils.lvlValue(_target.Glvl&0xFF);
			// Example: lvlValue results 5 and 9 give diff 4, which is neither 0 nor 1, so kind 1,
			// handicap 4, and lv1<lv2 gives turn 1 (the MSG_BLACK entry).
			int diff = Math.abs (lv1 - lv2);

			if (_state == 0) {
				// same level: even game; one level apart: handicap 1; more: handicap game, at most 9 stones
				if (diff == 0) {
					_GKind_((byte) 0);
					_Handi_((byte) 0);
					_Nturn_((byte) 0);
				} else if (diff == 1) {
					_GKind_((byte) 0);
					_Handi_((byte) 1);
					if (lv1 < lv2)
						_Nturn_((byte) 1);
					else
						_Nturn_((byte) 2);
				} else {
					_GKind_((byte) 1);
					// Handicap indexes DATA_VIEWLIST[ST_HANDI], which has ten entries, so 9 is the
					// highest valid index.
					if (diff > 9) diff = 9;
					_Handi_((byte) diff);
					if (lv1 < lv2)
						_Nturn_((byte) 1);
					else
						_Nturn_((byte) 2);
				}
			} else if (_state == 1) {		// 대국 신청
				// The rule row values come from the received packet, except the turn index, which
				// is worked out again from this side's point of view.
				_GKind_(_gh.GKind);
				_Handi_(_gh.Handi);
				if( _gh.GKind == 0 ) {
					if( _gh.Handi == 0 ) {
						_Nturn_((byte)0);
					} else {
						if (lv1 < lv2)
							_Nturn_((byte)1);
						else
							_Nturn_((byte)2);
					}
				} else {	// 置石전
					if( _gh.Handi == 0 ) {
						_Nturn_((byte)0);
					} else {
						// Reads who holds Pairs[0] in the received packet.
						int t = curMyTurn();
						if(t==0)	_Nturn_((byte)1);		// it's my black turn
						else		_Nturn_((byte)2);		// it's my white turn
					}
				}
				_State_(_gh.State);
				_BaseT_(_gh.BaseT);			// 기본시간
				_TickT_(_gh.TickT);			// 초읽기
				_TickC_(_gh.TickC);			// 횟수
			}

			// The rule rows show DATA_VIEWLIST text for the stored index, so the stored values
			// must stay in range for each row.
			AddListRule(ST_GKIND, GetViewTitleString(ST_GKIND), GetViewListString(ST_GKIND, _GKind()));
			AddListRule(ST_HANDI, GetViewTitleString(ST_HANDI), GetViewListString(ST_HANDI, _Handi()));
			AddListRule(ST_NTURN, GetViewTitleString(ST_NTURN), GetViewListString(ST_NTURN, _Nturn()));
			AddListRule(ST_STATE, GetViewTitleString(ST_STATE), GetViewListString(ST_STATE, _State()));
			// Time rows show the numeric value with a unit string, not a DATA_VIEWLIST entry; base
			// time is converted back from seconds to minutes.
			AddListTime(ST_BASET, GetViewTitleString(ST_BASET), (_BaseT()/60)+CUtils.localString(R.string.RUL_BASET_0, ""));
			AddListTime(ST_TICKT, GetViewTitleString(ST_TICKT), ((int)_TickT())+CUtils.localString(R.string.RUL_TICKT_0, ""));
			AddListTime(ST_TICKC, GetViewTitleString(ST_TICKC), _TickC()+CUtils.localString(R.string.RUL_TICKC_0, ""));

			// enable state of each item
			enableGKind	(isEnable(0, ST_GKIND));
			// All enable flags are computed after the table is final, because isEnable reads kind,
			// handicap and state from it.
			enableHandi	(isEnable(0, ST_HANDI));
			enableNturn	(isEnable(0, ST_NTURN));
			enableState	(isEnable(0, ST_STATE));

			enableBaseT	(isEnable(1, ST_BASET));
			enableTickT	(isEnable(1, ST_TICKT));
			enableTickC	(isEnable(1, ST_TICKC));
		}
	}

	/**
	 * Style 0 gives a single invite button; any other style gives accept at slot 0 and modify at
	 * slot 1, with modify disabled until setValue finds a time change.
	 */
	void setToolbar(int style) {
		if(style==0) {
			// invite
			String b1 = CUtils.localString(R.string.BTN_INVITE1, "");
			_cmdBar.AddButton(0, b1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onInvite();
				}
			});
		} else {
			// 수정 /수신
			String b1 = CUtils.localString(R.string.BTN_ACCEPT, "");
			String b2 = CUtils.localString(R.string.BTN_INVITE2, "");
			_cmdBar.AddButton(0, b1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAccept();
				}
			});

			// Stored so that setValue can later switch the same button on or off.
			_modified_invite = 1;
			_cmdBar.AddButton(_modified_invite, b2, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onModify();
				}
			});
			_cmdBar.SetEnable(_modified_invite, false);
		}
	}

	/**
	 * Section 0 is the rule list and 1 the time list; rows in the time list are never disabled
	 * here. In mode 1 every rule row is locked. With kind 0, rows 1–2 (handicap, turn) are locked.
	 * With kind 1, turn is locked when the handicap is above 0, and handicap is locked for state
	 * index 3 or more.
	 */
	boolean isEnable(int sec, int row) {
		boolean res = true;
		if(_state == 1 && sec == 0)	return false;
		else {
			int _gkind = _GKind();

			if(_gkind == 0) {
				if(sec==0 && (row>0 && row<=2))	res = false;
			} else if(_gkind == 1) {
				if(sec==0 && ((_Handi()>0 && row==2) || (_State()>=3 && row==1)))
					res = false;
			}
		}
		return res;
	}

	/**
	 * Builds a new packet from the table, sends it, shows a waiting message and closes; the fixed
	 * header fields are sent exactly as written.
	 */
	void onInvite() {
		Protocol.TGameHPacket gh = new Protocol.TGameHPacket();

		gh.PktKind	= '\uafc8';
		gh.PktSize	= '\u00a0';
		gh.IUID		= CMyInfo._IUID;
		gh.Game		= '\0';
		gh.Lang		= 1;
		gh.Mode		= 0;

		gh.GKind	= _GKind();
		gh.RKind	= 0;
		gh.State	= _State();
		gh.Handi	= _Handi();
		// Only the handicap decides NTurn here; the turn row chosen on screen is not copied into
		// the packet.
		if(gh.Handi>1)		gh.NTurn = 1;
		else				gh.NTurn = 0;
		// Komi comes from _KomiP/_KomiV: 6 with no handicap, otherwise 0.
		gh.KomiP	= _KomiP();
		gh.KomiV	= _KomiV();

		gh.BaseT	= _BaseT();
		gh.BTime	= gh.BaseT;
		gh.WTime	= gh.BaseT;
		gh.BTick	= _TickC();
		gh.WTick	= gh.BTick;
		gh.BTicO	= 0;
		gh.WTicO	= 0;
		gh.TickT	= _TickT();
		gh.TickC	= _TickC();
		gh.TKind	= 0;

		gh.nGoer	= 2;
		gh.MoveS	= 0;		// nil
		gh.GSlot	= (short)CMyInfo._Slot;

		gh.HSlot	= 0;		// nil
		gh.BUPnt	= 0;		// nil
		gh.WUPnt	= 0;		// nil
		gh.Para2	= 0;		// nil

		gh.DiedP	= 0;
		gh.BPnt		= 0;
		gh.SMode	= 31;
		gh.Para1	= 0;
		gh.MaxBK	= 0;
		gh.BAdvI	= 0;

		gh.ParaA	= 0;
		gh.ParaB	= 0;
		gh.ParaC	= 0;
		gh.ParaD	= 0;
		gh.BetGP	= 0;

		// The player who takes slot 0 of Pairs is decided by isMyTurn.
		if(isMyTurn()==0) {
			gh.Pairs[0].Name = CMyInfo.getMyName();
			gh.Pairs[0].IUID = CMyInfo._IUID;
			gh.Pairs[1].Name = _target.Name;
			gh.Pairs[1].IUID = _target.IUID;
		} else {
			gh.Pairs[0].Name = _target.Name;
			gh.Pairs[0].IUID = _target.IUID;
			gh.Pairs[1].Name = CMyInfo.getMyName();
			gh.Pairs[1].IUID = CMyInfo._IUID;
		}

		// Packed to the PktSize set above, and the same count is passed to send.
		byte[] sbuff = gh.setpack(gh.PktSize);

		CNetwork.getInstance().send(sbuff, gh.PktSize);

		CMessageBox mbox = new CMessageBox(CMessageBox.MBS_NONE, 0, CUtils.localString(R.string.MSG_DAEGUK_WAITING, "대국 신청 중입니다."));
		mbox.show();

		// Closes right after sending; no reply is awaited on this screen.
		finish();
	}

	/**
	 * Returns 0 or 1 and decides which side of Pairs this player takes.
	 */
	int isMyTurn() {
		int my_lv1 = CUtils.lvlValue(CMyInfo._Glvl & 0xFF);
		int ta_lv2 = CUtils.lvlValue(_target.Glvl & 0xFF);
		int result = 0;
		// Math.random() is in [0,1), so the cast yields 0 or 1 with equal chance, and each call
		// draws anew.
		if (_Handi() == 0) { // become black randomly
			result = (int)(Math.random() * 2.0);
		} else {
			// A higher lvlValue for this player than for the opponent gives 1.
			if ( my_lv1 > ta_lv2 )
				result = 1;
			else
				result = 0;
		}
		return result;
	}

	/**
	 * Writes into the shared _gh; with no handicap the result can differ from an earlier isMyTurn
	 * call.
	 */
	void setPlayer() {
		if(isMyTurn()==0) {
			_gh.Pairs[0].Name = CMyInfo.getMyName();
			_gh.Pairs[0].IUID = CMyInfo._IUID;
			_gh.Pairs[1].Name = _target.Name;
			_gh.Pairs[1].IUID = _target.IUID;
		} else {
			_gh.Pairs[0].Name = _target.Name;
			_gh.Pairs[0].IUID = _target.IUID;
			_gh.Pairs[1].Name = CMyInfo.getMyName();
			_gh.Pairs[1].IUID = CMyInfo._IUID;
		}
	}

	/**
	 * 0 when this player is in Pairs[0] of the shared packet, else 1.
	 */
	int curMyTurn() {
		int res = 0;
		if(_gh.Pairs[0].IUID != CMyInfo._IUID)	res = 1;
		return res;
	}

	/**
	 * If the time rules differ from _gh, it sends them back with the invite packet kind; otherwise
	 * it sends the accept kind unchanged. The rule fields of _gh are left as received.
	 */
	void onModify() {
		if(isModify()) {
			_gh.PktKind	= '\uafc8';
			_gh.IUID	= CMyInfo._IUID;

			_gh.BaseT	= _BaseT();
			_gh.BTime	= _gh.BaseT;
			_gh.WTime	= _gh.BaseT;
			_gh.BTick	= _TickC();
			_gh.WTick	= _gh.BTick;
			_gh.BTicO	= 0;
			_gh.WTicO	= 0;
			_gh.TickT	= _TickT();
			_gh.TickC	= _TickC();
		} else {
			_gh.PktKind	= '\uafcd';
			_gh.IUID	= CMyInfo._IUID;
		}
		// set players info
		setPlayer();

		// Packs using the PktSize already stored in _gh.
		byte[] sbuff = _gh.setpack(_gh.PktSize);

		CNetwork.getInstance().send(sbuff, _gh.PktSize);
		finish();
	}

	void onAccept() {
		// Hands the top activity back to the parent before this screen finishes.
		OroBaduk.__setTopActivity(OroBaduk.__getParentAct(), true);
		_gh.PktKind	= '\uafcd';		// accept a game rule
		_gh.IUID	= CMyInfo._IUID;

		// set player info
		setPlayer();

		byte[] sbuff = _gh.setpack(_gh.PktSize);

		CNetwork.getInstance().send(sbuff, _gh.PktSize);
		finish();
	}

	/**
	 * Sends a short header packet with this player's id, then enters room 0 and closes; onCreate,
	 * the close button and Back all come here.
	 */
	void onCancel() {
		Protocol.THeadPacket h = new Protocol.THeadPacket();
		h.PktKind = '\u7d28';
		h.PktSize = '\b';
		h.IUID    = (short)CMyInfo._IUID;

		byte b[] = h.setpack(h.PktSize);
		CNetwork.getInstance().send(b, h.PktSize);

		// Done after the send, so the packet goes out before the room changes.
		CNetwork.getInstance().enterRoom(0);

		finish();
	}

	/**
	 * pos is an ST_ row and value is the chosen DATA_VIEWLIST index; rule rows store the index
	 * itself, while time rows translate it through a table.
	 */
	void setValue(int pos, int value) {
		switch (pos) {
			case ST_GKIND :
			case ST_HANDI :
			case ST_NTURN :
			case ST_STATE :
			{
				if(pos < 4)	// 기본규정
				{
					_default_rules[0][pos] = value;
					// State index 3 or more forces handicap 0, and the handicap row text is
					// rewritten after that.
					if(pos == ST_STATE && value >=3)	_Handi_((byte)0);
					enableHandi	(isEnable(0, ST_HANDI));
					enableNturn	(isEnable(0, ST_NTURN));
					setHandi(GetViewListString(ST_HANDI, _Handi()));
				}
			}
			break;
			// 시간 관련 규정 
			case ST_BASET:
			{
				// Example: index 2 stores 30 minutes, which _BaseT later reports as 1800 seconds;
				// an index past the table throws.
				char value_table[] = { 60, 40, 30, 20, 10, 5 };
				_default_rules[1][0] = value_table[value];
			}
			break;
			case ST_TICKT:
			{
				char value_table[] = { 60, 50, 40, 30, 20, 10 };
				_default_rules[1][1] = value_table[value];
			}
			break;
			case ST_TICKC:
			{
				char value_table[] = { 10, 5, 3, 1 };
				_default_rules[1][2] = value_table[value];
			}
			break;
		}

		// Only modes with a modify button get this update; the button is on only while the time
		// rules differ from _gh.
		if(_state > 0) {
			if(isModify())	_cmdBar.SetEnable(_modified_invite, true);
			else			_cmdBar.SetEnable(_modified_invite, false);
		}
	}

	/**
	 * Sends a packet addressed to tid, with this player's id in Para.
	 */
	void reject(char tid) {
		Protocol.TOWPaPacket op = new Protocol.TOWPaPacket();

		op.PktKind	= '\u7d32';
		op.PktSize	= '\n';
		op.IUID		= tid;

		op.Para		= CMyInfo._IUID;
		op.ICnt		= 0;
		op.ChkS		= 0;

		byte[] b = op.setpack(op.PktSize);

		CNetwork.getInstance().send(b, op.PktSize);
	}

	/**
	 * Only base time, byo-yomi seconds and count are compared; rule row changes do not count.
	 */
	boolean isModify() {
		return (_gh.BaseT != _BaseT() ||
				_gh.TickT != _TickT() ||
				_gh.TickC != _TickC());
	}

	/**
	 * Getters narrow the stored ints to the packet field types.
	 */
	byte _GKind() { return (byte)_default_rules[0][0]; }
	byte _Handi() { return (byte)_default_rules[0][1]; }
	byte _Nturn() { return (byte)_default_rules[0][2]; }
	byte _State() { return (byte)_default_rules[0][3]; }
	byte _KomiP() { return (byte)0; }
	/**
	 * With a handicap of 0 this gives 6; any other handicap gives 0.
	 */
	char _KomiV() {
		int res = 0;
		int handi = _Handi();
		if( handi == 0 ) res = 6;
		return (char)res;
	}

	/**
	 * Stored minutes times 60, e.g. 10 gives 600; the char holds up to 65535.
	 */
	char _BaseT() { return (char)(_default_rules[1][0] * 60); }	// minutes to seconds
	char _TickT() { return (char)(_default_rules[1][1]); }		// 秒单位
	byte _TickC() { return (byte)(_default_rules[1][2]); }

	void _GKind_(byte v) { _default_rules[0][0] = v;	}
	void _Handi_(byte v) { _default_rules[0][1] = v;	}
	void _Nturn_(byte v) { _default_rules[0][2] = v;	}
	void _State_(byte v) { _default_rules[0][3] = v;	}

	/**
	 * Integer division drops any remainder, e.g. 90 seconds is stored as 1 minute.
	 */
	void _BaseT_(char v) { _default_rules[1][0] = v/60;	}	// seconds to minutes
	void _TickT_(char v) { _default_rules[1][1] = v;	}		// 秒单位
	void _TickC_(byte v) { _default_rules[1][2] = v;	}

	public void setGKind(String val) { SetListItemRightVal(ST_GKIND, val); }
	public void setHandi(String val) { SetListItemRightVal(ST_HANDI, val); }
	public void setNturn(String val) { SetListItemRightVal(ST_NTURN, val); }
	public void setState(String val) { SetListItemRightVal(ST_STATE, val); }
	public void setBaseT(String val) { SetListItemRightVal(ST_BASET, val); }
	public void setTickT(String val) { SetListItemRightVal(ST_TICKT, val); }
	public void setTickC(String val) { SetListItemRightVal(ST_TICKC, val); }

	public void enableGKind(boolean val) { SetListItemEnableVal(ST_GKIND, val); }
	public void enableHandi(boolean val) { SetListItemEnableVal(ST_HANDI, val); }
	public void enableNturn(boolean val) { SetListItemEnableVal(ST_NTURN, val); }
	public void enableState(boolean val) { SetListItemEnableVal(ST_STATE, val); }
	public void enableBaseT(boolean val) { SetListItemEnableVal(ST_BASET, val); }
	public void enableTickT(boolean val) { SetListItemEnableVal(ST_TICKT, val); }
	public void enableTickC(boolean val) { SetListItemEnableVal(ST_TICKC, val); }

	/**
	 * Time rows are offset by ST_BASET, because _listTime keys start at 0; other values of pos are
	 * ignored.
	 */
	public void SetListItemRightVal(int pos, String val)
	{
		switch (pos) {
		case ST_GKIND:
		case ST_HANDI:
		case ST_NTURN:
		case ST_STATE:
			_listRule.SetRightVal(pos, val);
			break;
		case ST_BASET:
		case ST_TICKT:
		case ST_TICKC:
			// e.g. ST_TICKC (6) becomes row 2 of _listTime.
			_listTime.SetRightVal(pos - ST_BASET, val);
			break;
		}
	}
	public void SetListItemEnableVal(int pos, boolean val)
	{
		switch (pos) {
		case ST_GKIND:
		case ST_HANDI:
		case ST_NTURN:
		case ST_STATE:
			_listRule.SetListItemEnable(pos, val);
			break;
		case ST_BASET:
		case ST_TICKT:
		case ST_TICKC:
			_listTime.SetListItemEnable(pos - ST_BASET, val);
			break;
		}
	}

    /**
     * Gives null when pos or idx is at or past the end of the table.
     */
    public static String GetViewListString(int pos, int idx)
    {
    	return (DATA_VIEWLIST.length > pos && DATA_VIEWLIST[pos].length > idx ? DATA_VIEWLIST[pos][idx]: null);
    }

    /**
     * Gives null when pos is at or past the end of DATA_VIEWTITLE.
     */
    public static String GetViewTitleString(int pos)
    {
    	return (DATA_VIEWTITLE.length <= pos ? null: DATA_VIEWTITLE[pos]);
    }


public void onTotalLevel() { }
public void onHiLevel() { }
public void onEvLevel() { }


/**
 * Only updates keys that are already present, so the key set stays the seven seeded in onCreate.
 */
public void SetRuleDataValue(int pos, int idx)
{
	if(_ruleData.containsKey(String.valueOf(pos)))
		_ruleData.put(String.valueOf(pos), String.valueOf(idx));
}
/**
 * Gives -1 for an unknown row, otherwise parses the stored decimal string.
 */
public int GetRuleDataValue(int pos)
{
	return _ruleData.containsKey(String.valueOf(pos)) ? Integer.valueOf(_ruleData.get(String.valueOf(pos))): -1;
}
/**
 * Opens the popup at the index stored in _ruleData.
 */
public void onSelectedItem(int pos)
{
	CGameRulePopup.show(OroBaduk.__getTopActivity(), _bgLine, pos, GetRuleDataValue(pos));
}

/**
 * Finds the index by matching the row's shown text against DATA_VIEWLIST; if no choice matches,
 * the popup gets -1.
 */
public void onSelectedItem(int pos, String text)
{
	int idx = -1;
	// pos must be a valid DATA_VIEWLIST row.
	final int cnt = DATA_VIEWLIST[pos].length;
	for(int i = 0; i < cnt; i++) {
		String tmp = DATA_VIEWLIST[pos][i];
		if(tmp!=null && text.equals(tmp)) {
			idx = i;
			break;
		}
	}
	CGameRulePopup.show(OroBaduk.__getTopActivity(), _bgLine, pos, idx);
}
}
