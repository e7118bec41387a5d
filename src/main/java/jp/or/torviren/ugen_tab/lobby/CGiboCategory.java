/*
 * Shows a fixed set of game-record categories for the user's language and, when one is tapped,
 * opens a CGiboView for it. loadData fills both the visible CGiboList and the parallel
 * _lstCategorys list through AddList. Because keys are added as 0, 1, 2… in order, a row's key is
 * also its index into _lstCategorys. onSelectedItem reads that entry and passes its type, division
 * and name, together with the current title, to the new fragment as arguments.
 */
package jp.or.torviren.ugen_tab.lobby;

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
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

public class CGiboCategory extends CBaseFragment {

    CTitleBar _titleBar = null;
    
    CGiboList _list = null;

	/**
	 * Entries are appended in the same order as the list rows, and onSelectedItem relies on this
	 * to use a row key as an index here.
	 */
	ArrayList<CCategory> _lstCategorys = new ArrayList<CCategory>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.cgibocategory, null);

    	//기보타이틀바 설정값 로딩
    	_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
    
		String title = CUtils.localString(R.string.TIT_GIBO,"기보감상");
		_titleBar.SetTitle(title, "");
		

		//리스트 어뎁터 설정값 로딩
		_list = (CGiboList) view.findViewById(R.id.cgibocategorylist);
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The click is forwarded first so the list records the selection before its key is
				// read.
				_list.onItemClick(parent, itemView, position, id);
				onSelectedItem(_list.GetSelectItemKey());
			}
		});

		// Runs after _list is found, because AddList drops entries while _list is null.
		loadData();

		return view;
    }
	@Override
    public void onStart()
    {
		// After the base start, the host activity is notified; the cast requires it to be an
		// OroBaduk.
		super.onStart();
		
		((OroBaduk)getActivity()).onCallbackFragment();
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    @Override
    public void onResume()
    {
        super.onResume();

    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    //////////////////////////////////////////////////////////////////////////////////////
	/*
	 * List
	 */
	//데이타를 추가한다.
	public void AddList(int _nkey, int _type, String _topTitle, String _centerTitle, String _bottomTitle) {
		// A call made before the list view exists is skipped for both lists, which keeps them in
		// step.
		if(_list!=null) {
			_list.AddList(_nkey, _type, _topTitle, _centerTitle, _bottomTitle);
			// _div is stored as key+1, so the row with key 2 gets div 3.
			CCategory cg = new CCategory(_type, _nkey+1, _centerTitle);
			_lstCategorys.add(cg);
		}
	}
	//카테고리의 아이템을 클릭했다.
	public void onSelectedItem(int key) {
		//선택된 Category를 기반으로 GiboList를 구성한다.
		CCategory cg = _lstCategorys.get(key);
		
		Bundle args = new Bundle();
		args.putInt("type", cg._type);
		args.putInt("div", cg._div);
		args.putString("name", cg._name);
		// The current title goes along as ptitle for the new fragment.
		args.putString("ptitle", _titleBar.GetTitle());

		//기보보기(카테고리에 따른 기보리스트 보여준다)
		CGiboView gv = new CGiboView();
		gv.setArguments(args);    	
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The fragment is added into R.id.details, not swapped in, and nothing is put on the back
		// stack.
		ft.add(R.id.details, gv);
		ft.commit();
	}
	//초기 데이타를 생성한다.
	void loadData() {

		// Only Korean and Japanese get categories; any other language leaves the list empty.
		switch(CMyInfo._lang) {
		case CMyInfo.LANG_KOREAN :
			{
				String s1, s2, s3;
				//프로기전 최신기보
				s1 = "프로기전 최신기보";
				s2 = "국내기보";
				s3 = "국내 프로기전 주요기보";
				AddList(0, 0, s1, s2, s3);
				//프로기전 최신기보
				s1 = "프로기전 최신기보";
				s2 = "국내기보";
				s3 = "국내 프로기전 주요기보";
				AddList(1, 0, s1, s2, s3);
				//프로기전 최신기보
				s1 = "프로기전 최신기보";
				s2 = "해외기보";
				s3 = "해외 및 국제대회 주요기보";
				AddList(2, 1, s1, s2, s3);
				//아마 주요대국 기보
				s1 = "아마 주요대국 기보";
				s2 = "아마 기보";
				s3 = "아마기전 주요기보";
				AddList(3, 2, s1, s2, s3);
			}
	        break;
		case CMyInfo.LANG_JAPAN :
			{
				String s1, s2, s3;
				//프로기전 최신기보
				s1 = "プロ棋戦最新棋譜";
				s2 = "国内棋戦棋譜";
				s3 = "";
				AddList(0, 0, s1, s2, s3);
				//프로기전 최신기보 
				s1 = "プロ棋戦最新棋譜";
				s2 = "国際棋戦棋譜";
				s3 = "";
				AddList(1, 1, s1, s2, s3);
				//프로기전 최신기보 
				s1 = "プロ棋戦最新棋譜";
				s2 = "大和証券杯棋譜";
				s3 = "";
				AddList(2, 2, s1, s2, s3);
			}
	        break;
		default :
			break;
		}
	}
	///////////////////////////////////////////////////////////
	//카테고리 정보
	class CCategory {
		int _type;
		int _div;
		String	_name;
		
		CCategory(int ty, int di, String na){
			_type = ty;
			_div = di;
			_name = na;
		}
	}

	
}
