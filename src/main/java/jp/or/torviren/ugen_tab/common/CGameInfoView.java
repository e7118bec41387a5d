/*
 * Shows a titled two-column list of facts about the user or a game, chosen by the "callid" int
 * extra of the launching intent. A callid of 0 fills the user's own profile from CMyInfo, 1 fills
 * a game record from many string extras, and 2 fills live game details. For callid 1, the "type"
 * extra picks between setGiboInfo and setMyGiboInfo. Each fill method sets the title through
 * SetTitle, empties the CGameInfoViewList with RemoveAll, then appends one row per label and value
 * pair. The title bar's left button reuses the title text of the activity returned by
 * OroBaduk.__getTopAct() and closes this screen.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CGameInfoView extends CBaseActivity {
	/**
	 * Set in onCreate from the layout; SetTitle checks it for null, so a call made before onCreate
	 * leaves the title untouched.
	 */
	public CTitleBar _titleBar = null;
	/**
	 * The row list, also found in onCreate. AddList checks it for null, but the set*Info methods
	 * call it directly, so they must only run after onCreate has found it.
	 */
	public CGameInfoViewList _list = null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the ctitlebar and cgameinfoviewlist ids used below, and the
        // casts assume those views are a CTitleBar and a CGameInfoViewList.
        setContentView(R.layout.cgameinfoview);

        // init titlebar
        _titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
        // The button is labelled with the title text of whichever activity OroBaduk.__getTopAct()
        // returns at the moment this screen is created; clicking it only finishes this activity.
        _titleBar.SetLeftButton( OroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CGameInfoView.this.finish();
			}
		});

        // init list
        _list = (CGameInfoViewList)findViewById(R.id.cgameinfoviewlist);
        final Intent _intent = getIntent();
        // Both extras default to 0 when missing, so an intent without "callid" shows the user's
        // own info.
        int type = _intent.getIntExtra("type", 0);
        int call_id = _intent.getIntExtra("callid", 0);
        // Any callid other than 0, 1 or 2 fills nothing, leaving the list empty and no title set
        // by this class.
        switch(call_id) {
        	case 0:
        		setMyInfo();
        		break;
        	case 1:
        		// Within callid 1, type 0 selects setGiboInfo and every other type value selects
        		// setMyGiboInfo.
        		if(type == 0 ) setGiboInfo();
        		else setMyGiboInfo();
        		break;
        	case 2:
        		setLiveInfo();
        		break;
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    /**
     * Updates both the title bar text, with an empty second argument, and the text kept through
     * setTitleText.
     */
    public void SetTitle(String title) {
		if(_titleBar != null) {
			_titleBar.SetTitle(title, "");
			setTitleText(title);
		}
    }
    public void AddList(int _nkey, String _left, String _right) {
    	if(_list != null)
    		_list.AddList(_nkey, _left, _right);
    }

    public void setMyInfo()
    {
        String title = CUtils.localString(R.string.TIT_MYINFO, "나의 정보" );
        SetTitle(title);
        String id=CMyInfo._dbi.Name;
        String nick=CMyInfo._dbi.Nick;
		// Only the low eight bits of _Glvl are passed to glvl2str; for example 0x0312 & 0x00ff
		// gives 0x12, which is 18.
		String myglvl = CUtils.glvl2str( CMyInfo._Glvl & 0x00ff);
		String myState	= CMyInfo.getMyState2();
		String win = CUtils.localString(R.string.MSG_WIN, "승");
		String lose = CUtils.localString(R.string.MSG_LOSE, "패");
		// The int casts make the counts print as whole numbers; with 12 and 5 this builds "12" +
		// win + " 5" + lose.
		String myWL =  (int) CMyInfo._Twgm + win + " " + (int) CMyInfo._Tlgm + lose;
		String myRP	= "" + CMyInfo._RPnt;

		// Clearing first means a repeated call replaces the rows instead of appending a second
		// set.
		_list.RemoveAll();
        // Keys 1 to 6 are distinct here, so GetSelectItemKey on the list can tell these rows
        // apart.
        _list.AddList(1, CUtils.localString(R.string.LAB_GID, "아이디"), 		id);
        _list.AddList(2, CUtils.localString(R.string.LAB_GNICK, "대화명"),		nick);
        _list.AddList(3, CUtils.localString(R.string.LAB_GLVL, "기력"),		myglvl);
        _list.AddList(4, CUtils.localString(R.string.LAB_GUSER_LEVEL, "회원등급"),		myState);
        _list.AddList(5, CUtils.localString(R.string.LAB_GTOTAL_SCORE, "총전적"),		myWL);
        _list.AddList(6, "RP",		myRP);
    }
    /**
     * Fills six rows from the given strings rather than from intent extras, showing each value
     * exactly as the caller passed it.
     */
    public void setGameInfo(String room, String handi, String time, String bname, String wname, String result)
    {
        String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보" );
        SetTitle(title);
		_list.RemoveAll();
		String inf_black = CUtils.localString(R.string.MSG_BLACK, "흑");
		String inf_white = CUtils.localString(R.string.MSG_WHITE, "백");
        _list.AddList(1, CUtils.localString(R.string.INF_TITLE_0, "대국실"),		room);
        _list.AddList(2, inf_black,		bname);
        _list.AddList(3, inf_white,		wname);
        _list.AddList(4, CUtils.localString(R.string.LAB_GRULE, "대국조건"),		handi);	
        _list.AddList(5, CUtils.localString(R.string.INF_TITLE_2, "초읽기"),		time);
        _list.AddList(6, CUtils.localString(R.string.LAB_GRESULT, "대국결과"),		result);
    }

    public void setLiveInfo()
    {
        String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보" );
        SetTitle(title);
		Intent _intent = getIntent();
	    // getStringExtra returns null for an absent key, and a TextView given null text shows that
	    // row's value as empty.
	    String TIT		= _intent.getStringExtra("TIT");
	    String HAN		= _intent.getStringExtra("HAN");
	    String TIM		= _intent.getStringExtra("TIM");
	    String BNA		= _intent.getStringExtra("BNA");
	    String WNA		= _intent.getStringExtra("WNA");
	    String RES		= _intent.getStringExtra("RES");
	    String BASET	= _intent.getStringExtra("BASET");

		_list.RemoveAll();
        // Seven rows with keys 1 to 7; BASET and TIM are shown as separate rows.
        _list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"),		TIT);
        _list.AddList(2, CUtils.localString(R.string.MSG_BLACK, "흑"),		BNA);
        _list.AddList(3, CUtils.localString(R.string.MSG_WHITE, "백"),		WNA);
        _list.AddList(4, CUtils.localString(R.string.LAB_GRULE, "대국조건"),		HAN);	
        _list.AddList(5, CUtils.localString(R.string.RUL_TITLE_4, "제한시간"),		BASET);
        _list.AddList(6, CUtils.localString(R.string.INF_TITLE_2, "초읽기"),		TIM);
        _list.AddList(7, CUtils.localString(R.string.LAB_GRESULT, "대국결과"),		RES);
    }

    public void setGiboInfo()
    {
		Intent _intent = getIntent();
        // The type extra is read again here to decide whether the _TE row comes first; onCreate
        // reaches this method only with type 0, so on that path the row is added.
        int type = _intent.getIntExtra("type", 0);
		
	    String _TE		= _intent.getStringExtra("_TE");
	    String _RD		= _intent.getStringExtra("_RD");
	    String _PC		= _intent.getStringExtra("_PC");
	    String _TM		= _intent.getStringExtra("_TM");
	    String _LT		= _intent.getStringExtra("_LT");
	    String _LC		= _intent.getStringExtra("_LC");
	    String _KO		= _intent.getStringExtra("_KO");
	    String _RE		= _intent.getStringExtra("_RE");

	    String _PB		= _intent.getStringExtra("_PB");
	    String _BR		= _intent.getStringExtra("_BR");
	    String _PW		= _intent.getStringExtra("_PW");
	    String _WR		= _intent.getStringExtra("_WR");
	    String _GK		= _intent.getStringExtra("_GK");
	    String _TC		= _intent.getStringExtra("_TC");

		// handi defaults to 0 when absent, which selects the first rule text below.
		int handi = _intent.getIntExtra("handi", 0);
		String str;
		
        String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보" );
        SetTitle(title);

		_list.RemoveAll();

		if(type == 0) {
			// Every row in this method uses key 1, so the key does not distinguish one row from
			// another.
			_list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"), 				_TE);
		}
        _list.AddList(1, CUtils.localString(R.string.INF_TITLE_DATE, "날짜"), 							_RD);
        // String concatenation turns a null extra into the text null, so a missing _PB or _BR
        // still yields a value such as "null [null]".
        _list.AddList(1, CUtils.localString(R.string.MSG_BLACK, "흑"), 						_PB + " [" + _BR + "]");
        _list.AddList(1, CUtils.localString(R.string.MSG_WHITE, "백"), 						_PW + " [" + _WR + "]");
		// language 2 shows the raw values without unit labels
		if(CMyInfo._lang == 2) {
			str = _KO;
		} else if(handi == 0) {
			// For handi 0 the value appends _KO and the MSG_JEOM unit in parentheses; with _KO
			// "6.5" it reads as the RUL_HANDI_0 text + " (6.5" + unit + ")".
			str = CUtils.localString(R.string.RUL_HANDI_0, "호선");
			str = str + " (" + _KO + CUtils.localString(R.string.MSG_JEOM, "점") + ")";
		} else if(handi == 1) {
			str = CUtils.localString(R.string.RUL_HANDI_1, "정선");
			str = str + " (" + CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음") + ")";
		} else if(handi == 2 ) {
			str = CUtils.localString(R.string.RUL_HANDI_2, "2점 접");
		} else if(handi == 3 ) {
			str = CUtils.localString(R.string.RUL_HANDI_3, "3점 접");
		} else if(handi == 4 ) {
			str = CUtils.localString(R.string.RUL_HANDI_4, "4점 접");
		} else if(handi == 5 ) {
			str = CUtils.localString(R.string.RUL_HANDI_5, "5점 접");
		} else if(handi == 6 ) {
			str = CUtils.localString(R.string.RUL_HANDI_6, "6점 접");
		} else if(handi == 7 ) {
			str = CUtils.localString(R.string.RUL_HANDI_7, "7점 접");
		} else if(handi == 8 ) {
			str = CUtils.localString(R.string.RUL_HANDI_8, "8점 접");
		} else {
			// Any other handi, including negatives and values above 9, falls through to the
			// RUL_HANDI_9 text.
			str = CUtils.localString(R.string.RUL_HANDI_9, "9점 접");
		}
        _list.AddList(1, CUtils.localString(R.string.LAB_GRULE, "대국조건"),						str);
        _list.AddList(1, CUtils.localString(R.string.RUL_TITLE_4, "제한시간"),						_TM);

		String tickt	= CUtils.localString(R.string.RUL_TICKT_0, "초");
		String tickc	= CUtils.localString(R.string.RUL_TICKC_0, "회");
		String ticktmsg;
		// Same language split as the rule row: language 2 gives "_LT _LC" with no units, while
		// other languages turn _LT "30" and _LC "3" into "30" + tickt + " 3" + tickc.
		if(CMyInfo._lang == 2) {
			ticktmsg	= _LT + " " + _LC;
		} else {
			ticktmsg	= _LT + tickt + " " + _LC + tickc;
		}
        _list.AddList(1, CUtils.localString(R.string.RUL_TITLE_5, "초읽기시간"), 	ticktmsg);
        _list.AddList(1, CUtils.localString(R.string.LAB_GRESULT, "대국결과"),						_RE);
    }

    /**
     * Builds the same rows as setGiboInfo, except that the rule text ignores the language setting
     * and the time row adds the RUL_BASET_0 unit after _TM.
     */
    public void setMyGiboInfo()
    {
		Intent _intent = getIntent();
        int type = _intent.getIntExtra("type", 0);
		
	    String _TE		= _intent.getStringExtra("_TE");
	    String _RD		= _intent.getStringExtra("_RD");
	    String _PC		= _intent.getStringExtra("_PC");
	    String _TM		= _intent.getStringExtra("_TM");
	    String _LT		= _intent.getStringExtra("_LT");
	    String _LC		= _intent.getStringExtra("_LC");
	    String _KO		= _intent.getStringExtra("_KO");
	    String _RE		= _intent.getStringExtra("_RE");

	    String _PB		= _intent.getStringExtra("_PB");
	    String _BR		= _intent.getStringExtra("_BR");
	    String _PW		= _intent.getStringExtra("_PW");
	    String _WR		= _intent.getStringExtra("_WR");
	    String _GK		= _intent.getStringExtra("_GK");
	    String _TC		= _intent.getStringExtra("_TC");

		int handi = _intent.getIntExtra("handi", 0);
		String str;
		
        String title = CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보" );
        SetTitle(title);

		_list.RemoveAll();

		if(type == 0) {
			_list.AddList(1, CUtils.localString(R.string.TIT_DAEGUKINFO, "대국정보"), 				_TE);
		}
        _list.AddList(1, CUtils.localString(R.string.INF_TITLE_DATE, "날짜"), 							_RD);
        _list.AddList(1, CUtils.localString(R.string.MSG_BLACK, "흑"), 						_PB + " [" + _BR + "]");
        _list.AddList(1, CUtils.localString(R.string.MSG_WHITE, "백"), 						_PW + " [" + _WR + "]");
		if(handi == 0) {
			str = CUtils.localString(R.string.RUL_HANDI_0, "호선");
			str = str + " (" + _KO + CUtils.localString(R.string.MSG_JEOM, "점") + ")";
		} else if(handi == 1) {
			str = CUtils.localString(R.string.RUL_HANDI_1, "정선");
			str = str + " (" + CUtils.localString(R.string.MSG_NO_HANDICAP, "공제없음") + ")";
		} else if(handi == 2 ) {
			str = CUtils.localString(R.string.RUL_HANDI_2, "2점 접");
		} else if(handi == 3 ) {
			str = CUtils.localString(R.string.RUL_HANDI_3, "3점 접");
		} else if(handi == 4 ) {
			str = CUtils.localString(R.string.RUL_HANDI_4, "4점 접");
		} else if(handi == 5 ) {
			str = CUtils.localString(R.string.RUL_HANDI_5, "5점 접");
		} else if(handi == 6 ) {
			str = CUtils.localString(R.string.RUL_HANDI_6, "6점 접");
		} else if(handi == 7 ) {
			str = CUtils.localString(R.string.RUL_HANDI_7, "7점 접");
		} else if(handi == 8 ) {
			str = CUtils.localString(R.string.RUL_HANDI_8, "8점 접");
		} else {
			str = CUtils.localString(R.string.RUL_HANDI_9, "9점 접");
		}
        _list.AddList(1, CUtils.localString(R.string.LAB_GRULE, "대국조건"),						str);

		String basebfTM = CUtils.localString(R.string.RUL_BASET_0, "분");
		// A space separates the number from its unit here, unlike ticktmsg below, where each unit
		// follows its number directly.
		String baseTM	= _TM + " " + basebfTM;
        _list.AddList(1, CUtils.localString(R.string.RUL_TITLE_4, "제한시간"), baseTM);

		String tickt	= CUtils.localString(R.string.RUL_TICKT_0, "초");
		String tickc	= CUtils.localString(R.string.RUL_TICKC_0, "회");
		String ticktmsg	= _LT + tickt + " " + _LC + tickc;
        _list.AddList(1, CUtils.localString(R.string.RUL_TITLE_5, "초읽기시간"), 	ticktmsg);
        _list.AddList(1, CUtils.localString(R.string.LAB_GRESULT, "대국결과"),						_RE);
    }

}
