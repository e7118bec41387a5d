/*
 * Shows the problem categories for the user's language and opens a chosen category as a
 * CProblemPack1 fragment. The categories are fixed entries added once in loadData. Tapping one
 * first forwards the click to the list. Its key, its title and the header title are then passed to
 * the new fragment.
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
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// 문제창 클라스
//
////////////////////////////////////////////////////////////////////////////////////////////////////////
public class CProbCategory extends CBaseFragment {
	//
	public CTitleBar _titleBar = null; //타이틀
	public CProbCategoryList _list = null; //문제분류리스트
	
	//
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cprobcategory, null);
		
		//타이틀 설치
		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
		String title = CUtils.localString(R.string.H_PROBLEMS, "");
		_titleBar.SetTitle(title, "");
		
		//List를 설치
		_list = (CProbCategoryList)view.findViewById(R.id.cprobcategorylist); 
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's own onItemClick runs before the key is read, so the key lookup
				// follows the tap.
				_list.onItemClick(parent, view, position, id);
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
		
		//
		loadData();

		return view;
	}
	//
	public void onStart() {
		super.onStart();
		//
		((OroBaduk)getActivity()).onCallbackFragment();
	}
	public void onDestroy() { super.onDestroy(); }
	//
	public void onResume() { 
		super.onResume(); 
	}
	public void onStop() { super.onStop(); }
	
	//아이템선택
	public void onSelectedItem(int iType) {
		//Fragment변경
		Bundle data = new Bundle();
		// The key, the category title and the header title go to the new fragment under "type",
		// "name" and "ptitle".
		data.putInt("type", iType);
		data.putString("name", _list.getSelectedItem().GetTitle());
		data.putString("ptitle", _titleBar.GetTitle());
		//
		CProblemPack1 pp = new CProblemPack1();
		pp.setArguments(data);
		//
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		int nHostlayout_id = R.id.details;
		// Using add rather than replace puts the problem pack over this fragment in R.id.details,
		// and this fragment stays in place beneath it.
		ft.add(nHostlayout_id, pp);
		ft.commit();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//list data load
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	void loadData() {
		//
		if(CMyInfo._lang == CMyInfo.LANG_KOREAN) {
			// Korean users get two categories keyed 0 and 1, and Japanese users get one keyed 0.
			// Any other language leaves the list empty.
			String s0 = "초급부터 유단자까지 단계별 수읽기";
			_list.AddList(0, s0, "기력사활", "출제 문항수 : 70");
			s0 = "초급부터 유단자까지 단계별 수읽기";
			_list.AddList(1, s0, "기력사활+", "출제 문항수 : 2,633");
		}
		else if(CMyInfo._lang == CMyInfo.LANG_JAPAN) { //jp
			String s0 = "初級から有段者まで";
			_list.AddList(0, s0, "死活問題", "出題数 : 140");
		}
	}
	
}
