/*
 * Fragment listing seven problem levels for one problem type. onCreateView reads ptitle, name and
 * type from the arguments and wires the title bar back button to remove this fragment and pop it
 * from the activity's stack. It then fills the list through loadData. A row tap goes to the list's
 * own click handling first, then onSelectedItem opens a CProblemsView on top with the same type,
 * the row key as level, and the current title as its back-button label. onStart pushes this
 * fragment onto the activity's stack, matching the jPop on back.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

public class CProblemPack1 extends CBaseFragment {

	CTitleBar _titleBar = null;
	CProblemPack1List _list = null;

	/**
	 * Problem type from the arguments; 0 takes the fixed-count branch in loadData, and the value
	 * is passed on unchanged to CProblemsView.
	 */
	int _type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.cproblempack1, null);
		/* 타이틀바 제어 처리 */
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		// Label for the back button; the arguments bundle must be set before this fragment is
		// shown.
		String s = getArguments().getString("ptitle");
		_titleBar.SetLeftButton(s, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				ft.remove(CProblemPack1.this);
				ft.commit();
				((OroBaduk) getActivity()).jPop();
			}
		});
		
		_type = getArguments().getInt("type", 0);
		String _title = getArguments().getString("name");
		_titleBar.SetTitle(_title, "");

		_list = (CProblemPack1List) view.findViewById(R.id.cproblempack1list);
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, // AdapterView
																// 객체중 이벤트가
																// 발생한 객체
					View view, // 이벤트가 발생한 뷰
					int position, long id // 뷰의 포지션
			) {
				// The list's own click handling runs before the selected key is read below.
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
	
	/**
	 * key is the row key 0..6 set in loadData, which CProblemsView reads as its display level.
	 */
	public void onSelectedItem(int key) {
		Bundle args = new Bundle();
		args.putInt("type", _type);
		args.putInt("level", key);
		args.putString("ptitle", _titleBar.GetTitle());
		CProblemsView pv = new CProblemsView();
		pv.setArguments(args);
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Added into the details container, not replaced, so this fragment stays underneath the
		// new one.
		ft.add(R.id.details, pv);
		ft.commit();
	}

	void loadData() {
		final String str_problem = CUtils.localString(R.string.LAB_PROBLEM, "문제");
		
		CDBHandler db = CDBHandler.getInstance();
		// Opens the database on demand so the count queries in the second branch can run.
		if (!db.isOpen()) db.openDB();
		
		// Type 0 shows a fixed count of 20 for every level and runs no query.
		if (_type == 0) {
			for (int j = 0; j < 7; j++) {
				int lvl = 0;
				if (j == 0) lvl = 0;
				else lvl = j - 1;
				int count = 20;
				String sCount = count + " " + str_problem;
				// The resource name is built from the row index, e.g. j = 3 looks up the string
				// PRO_LEVEL3; getIdentifier gives 0 when no such string exists.
				String s = "PRO_LEVEL" + j;
				String sLevel = CUtils.localString(getResources().getIdentifier(s, "string", OroBaduk.__rootActivity.getPackageName()), "");
				_list.AddList(j, sLevel, sCount);
			}
		} else {
			for (int j = 0; j < 7; j++) {
				int lvl = 0;
				// Row 0 maps to database level 6 and row j to j - 1, e.g. row 1 counts level 0 and
				// row 6 counts level 5; CProblemsView.loadData uses the same mapping.
				if (j == 0) lvl = 6;
				else lvl = j - 1;
				int count = db.queryProblemCount(lvl);
				String sCount = count + " " + str_problem;
				String s = "PRO_LEVEL" + j;
				String sLevel = CUtils.localString(getResources().getIdentifier(s, "string", OroBaduk.__rootActivity.getPackageName()), "");
				_list.AddList(j, sLevel, sCount);
			}
		}
	}
}
