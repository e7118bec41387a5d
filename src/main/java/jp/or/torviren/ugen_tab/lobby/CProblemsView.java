/*
 * Fragment that lists the problems of one type and level and opens the chosen one in CSahwalBoard.
 * onCreateView reads type and level, sets an initial title, and fills the list through loadData.
 * loadData queries the database into _problems, adds one row per problem and then retitles with
 * the total count. _sel_index, set on selection, is the shared cursor: getPrevIndexPath and
 * getNextIndexPath move it and fill an intent with the neighbouring problem, and addProbState
 * writes a new state to the problem and row it points at. onStart pushes this fragment onto the
 * activity's stack and the back button pops it.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CProblem;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CSahwalBoard;

public class CProblemsView extends CBaseFragment {

	CTitleBar _titleBar = null;
	CProblemsViewList _list = null;

	int _type;
	/**
	 * Display level 0..6 taken from the CProblemPack1 row key, not the database level.
	 */
	int _level;
	/**
	 * Index into _problems of the problem last opened or stepped to.
	 */
	int _sel_index;
	String _url = "";
	ArrayList<CProblem> _problems = new ArrayList<CProblem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cproblemsview, null);
		/* 타이틀바 제어 처리 */
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		String s = getArguments().getString("ptitle");
		_titleBar.SetLeftButton(s, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.remove(CProblemsView.this);
				ft.commit();
				((OroBaduk) getActivity()).jPop();
			}
		});
		
		String title = null;
		_type = getArguments().getInt("type", 0);
		_level = getArguments().getInt("level", 0);
		// Levels outside 0..6 leave title null; updateTitle replaces this title once loadData has
		// run.
		switch (_level) {
		case 0:
			title = CUtils.localString(R.string.PRO_LEVEL0, "");
			break;
		case 1:
			title = CUtils.localString(R.string.PRO_LEVEL1, "");
			break;
		case 2:
			title = CUtils.localString(R.string.PRO_LEVEL2, "");
			break;
		case 3:
			title = CUtils.localString(R.string.PRO_LEVEL3, "");
			break;
		case 4:
			title = CUtils.localString(R.string.PRO_LEVEL4, "");
			break;
		case 5:
			title = CUtils.localString(R.string.PRO_LEVEL5, "");
			break;
		case 6:
			title = CUtils.localString(R.string.PRO_LEVEL6, "");
			break;
		}
		_titleBar.SetTitle(title, "");

		_list = (CProblemsViewList) view.findViewById(R.id.cproblemsviewlist);
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, // AdapterView
																// 객체중 이벤트가
																// 발생한 객체
					View view, // 이벤트가 발생한 뷰
					int position, long id // 뷰의 포지션
			) {
				_list.onItemClick(parent, view, position, id);
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
		loadData();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		((OroBaduk) getActivity()).jPush(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void onSelectedItem(int key) {
		// The problem opens only when access 13 is granted; otherwise the tap does nothing.
		if (CMyInfo.canAccess(13)) {
			_sel_index = key;
			Intent it = new Intent(getActivity(), CSahwalBoard.class);
			// Row keys equal indexes into _problems because loadProblems adds row i with key i.
			CProblem p = _problems.get(key);
			// The number is BP, then the level shifted by one modulo 7, then the 1-based index in
			// four digits; e.g. level 6 at index 4 gives BP00005.
			int _idx = (p._level + 1) % 7;
			String no = String.format("%04d", (_sel_index + 1));
			String s1 = "BP" + _idx + no;
			String t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
			it.putExtra("state", p._state);			
			it.putExtra("id", p._id);
			it.putExtra("level", t1);
			it.putExtra("no", s1);
			it.putExtra("ptitle", _titleBar.GetTitle());
			startActivity(it);			
		}
	}
	
	void updateTitle() {
		String tit = CUtils.localString(getResources().getIdentifier("PRO_LEVEL" + _level, "string", OroBaduk.__rootActivity.getPackageName()), "");
		String sub = "[ " + CUtils.localString(R.string.L_TOTAL2, "전체") + ": " + _problems.size() + " ]";
		_titleBar.SetTitle(tit, sub);
	}
	
	public boolean getPrevIndexPath(Intent it) {
		// Steps back only when a previous problem exists; at index 0 the intent is left untouched
		// and false is returned.
		if (_sel_index > 0) {
			_sel_index--;
			CProblem p = _problems.get(_sel_index);
			int _idx = (p._level + 1) % 7;
			String no = String.format("%04d", (_sel_index + 1));
			String s1 = "BP" + _idx + no;
			String t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
			it.putExtra("state", p._state);			
			it.putExtra("id", p._id);
			it.putExtra("level", t1);
			it.putExtra("no", s1);
			return true;
		}
		return false;
	}

	public boolean getNextIndexPath(Intent it) {
		// Steps forward only while below the last index; with an empty list size() - 1 is -1, so
		// this returns false.
		if (_sel_index < _problems.size() - 1) {
			_sel_index++;
			CProblem p = _problems.get(_sel_index);
			int _idx = (p._level + 1) % 7;
			String no = String.format("%04d", (_sel_index + 1));
			String s1 = "BP" + _idx + no;
			String t1 = CUtils.localString(R.string.PRO_TYPE0, "흑선");
			it.putExtra("state", p._state);			
			it.putExtra("id", p._id);
			it.putExtra("level", t1);
			it.putExtra("no", s1);
			return true;
		}
		return false;	
	}
	
	void loadData() {
		CDBHandler db = CDBHandler.getInstance();
		// When the database is not open no query runs and _problems keeps whatever it already
		// held.
		if (db.isOpen()) {
			int lvl = 0;
			// Display level 0 maps to database level 6 and level n to n - 1, as in
			// CProblemPack1.loadData.
			if (_level == 0)
				lvl = 6;
			else
				lvl = _level - 1;
			db.queryProblems(_problems, lvl, _type);
		}
		loadProblems();
		// Runs after loadProblems so the total in the subtitle matches the rows just added.
		updateTitle();
	}
	
	void loadProblems() {
		String pn = getActivity().getPackageName();
		for (int i = 0; i < _problems.size(); i++) {
			CProblem pro = _problems.get(i);
			int _idx = (pro._level + 1) % 7;
			String no = String.format("%04d", (i + 1));
			String s1 = "BP" + _idx + no;
			String t1 = CUtils.localString(getResources().getIdentifier("PRO_TYPE0", "string", pn), "");
			// The row state is the stored state plus one, e.g. stored 0 is shown as 1, which the
			// list cell draws with the unsolved icon.
			_list.AddList(i, pro._state + 1, s1, t1);
		}
	}

	public void addProbState(int state) {
		// Keeps the saved state for the next opening, and applies the same +1 shift to the row
		// last opened.
		_problems.get(_sel_index)._state = state;
		// Row keys equal indexes, so _sel_index also identifies the list row to update.
		_list.UpdateItem(_sel_index, state + 1);
	}
}
