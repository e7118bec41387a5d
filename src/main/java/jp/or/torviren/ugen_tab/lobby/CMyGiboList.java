/*
 * A list of stored game records. Each row shows date and time, the black and white players and the
 * result, plus a delete button that is shown or hidden for the whole list at once. Rows go into
 * the inherited CList _arItem store and are drawn by the nested MAdapter. Two touch listeners
 * share the m_backFrame field: one tints the pressed row and the other restores it on release. A
 * delete tap goes to the listener set through SetDeleteBtnListener, with the row's item attached
 * to the button as its tag.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CList;

////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// 기보보관 목록
//
////////////////////////////////////////////////////////////////////////////////////////////////////////
public class CMyGiboList extends CList {
	//
	public Intent m_parent = null;
	/**
	 * Created once in init over the inherited _arItem, so items added to that list show up once
	 * this adapter is set on _list.
	 */
	MAdapter m_mAdapter = null;			//어댑터
	/**
	 * Background of the row last pressed. The in-row touch listener sets it, and the list touch
	 * listener clears it on release.
	 */
	LinearLayout m_backFrame = null;	//선택항목(배경)
	
	//
	public CMyGiboList(Context context) { super(context); init(context); }
	public CMyGiboList(Context context, AttributeSet attrs) { super(context, attrs); init(context); }
	
	
	// 초기화
	public void init(Context context) {
		// Built before the listeners, so it already exists when AddList and the delete toggles use
		// it.
		m_mAdapter = new MAdapter(context, _arItem, this);
		
		SetListInViewTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On press, the touched row's background frame is looked up and tinted blue.
				// Returning false lets the touch go on to normal click handling.
				if(event.getAction() ==  MotionEvent.ACTION_DOWN) {
					//Layout을 얻는다
					m_backFrame = (LinearLayout)v.findViewById(R.id.gibostorage_backframe);
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFF7070FF);		//선택항목배경
				}
				return false;			
			}
		});
		SetListTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// On release anywhere on the list, the tinted row returns to white and the
				// reference is dropped, so a later release cannot recolor a recycled row view.
				if(event.getAction() ==  MotionEvent.ACTION_UP) {
					//배경색을 복귀시킨다
					if(m_backFrame != null)
						m_backFrame.setBackgroundColor(0xFFFFFFFF);		
					m_backFrame = null;
				}
				return false;			
			}
		});
		
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 목록추가
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public void AddList(int key, String ymd, String time, String buser, String wuser, String result) {
		// Rows are only added once the inherited item list and adapter exist; otherwise a message
		// is printed and nothing is stored. Setting the adapter again after each add refreshes the
		// rows shown.
		if(_arItem != null && _adapter != null) {
			_arItem.add(new ListItem(key, ymd, time, buser, wuser, result));
			_list.setAdapter(m_mAdapter);
		} else {
			System.out.println("CList::SetGameViewList - No Create Start");
			return;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 삭제버튼을 처리하기 위한 일체의 처리
	// ListRow단위를 삭제하는것이 아니다.
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//삭제통지
	View.OnClickListener _delClick = null;
	/**
	 * The listener is attached to delete buttons as rows are drawn, so rows drawn before it is set
	 * get it only when they are drawn again.
	 */
	public void SetDeleteBtnListener(View.OnClickListener lis) { _delClick = lis; }
	//삭제버튼이 현시에 대해
	public void ShowDeleteBtn() { m_mAdapter.ShowDeleteBtn(); _list.invalidateViews(); }
	public void HideDeleteBtn() { m_mAdapter.HideDeleteBtn(); _list.invalidateViews(); }

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 아이템선택
	//
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//상위클라스에게 넘긴다
		super.onItemClick(parent, view, position, id);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// 해당 정보를 얻어낸다
	// ListRow에서의 Key 설정, -1은 Error조건
	///////////////////////////////////////////////////////////////////////////////////
	public int GetSelectItemKey() {
		// Returns -1 when nothing is selected; otherwise returns the key given to AddList for that
		// row.
		return _selItem == null ? - 1 : ((ListItem)_selItem).GetKey();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// ListItem
	// 년월일,시간, 흑, 백, 결과
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	class ListItem {
		int _nKey = 0;					//Key
		int _nMode = 0;					//상태
		String _data = "";
		String _result = ""; 			//결과
		String _buser = "";				//흑
		String _wuser = "";				//백
		String _ymd = "";				//년월일
		String _time = "";				//시간
		boolean _bSelect = false;		//선택을 대상으로 하는가
		/**
		 * Overwritten by getView on every draw with the position the item was last drawn at.
		 */
		int _listPos = -1;				//ListViewPos
		//
		ListItem(int nkey, String ymd, String time, String buser, String wuser, String result) {
			_nKey = nkey;
			_ymd = ymd;
			_time = time;
			_buser = buser;
			_wuser = wuser;
			_result = result;
			_nMode = 0;
		}
		public int GetKey() { return _nKey; }
	}

	//Adapter ------------------------------------------------------------------------------------------------------
	public class MAdapter extends CList.MultiAdapter {
		boolean bShowDelete = false;
		//
		public MAdapter(Context context, ArrayList<Object> arItem, CList list1) { super(context, arItem, list1); }
		//
		public View getView(int position, View convertView, ViewGroup parent) {
			//Default값
			int res = R.layout.gibostorage_cell;
			// A recycled row view is reused as it is; its texts, images, tag and button visibility
			// are all set again below.
			if(convertView == null)
				convertView = mInflater.inflate(res, parent, false);
			//List의 Row에 해당하는 Data을 얻어낸다
			ListItem item = (ListItem)getItem(position);
			item._listPos = position;
			//
			TextView ymd;
			TextView buser;
			TextView wuser;
			TextView result;
			ImageView bstone;
			ImageView wstone;
			Button del;
			//Layout에서 해당 Widget을 얻는다
			ymd = (TextView)convertView.findViewById(R.id.gibostorage_ymd);
			buser = (TextView)convertView.findViewById(R.id.gibostorage_buser);
			wuser = (TextView)convertView.findViewById(R.id.gibostorage_wuser);
			result = (TextView)convertView.findViewById(R.id.gibostorage_result);
			//돌모양
			bstone = (ImageView)convertView.findViewById(R.id.gibostorage_bstone);
			// Stone images are reloaded from resources on every draw of a row.
			Drawable bdrawable = CMyGiboList.this.getResources().getDrawable(R.drawable.bstone);
			bstone.setImageDrawable(bdrawable);
			wstone = (ImageView)convertView.findViewById(R.id.gibostorage_wstone);
			Drawable wdrawable = CMyGiboList.this.getResources().getDrawable(R.drawable.wstone);
			wstone.setImageDrawable(wdrawable);
			//삭제단추
			del = (Button)convertView.findViewById(R.id.gibostorage_del);	
			del.setBackgroundResource(R.drawable.sel_blue_btn);
			// Tagging the button with its row item lets the single shared delete listener tell
			// which row was tapped.
			del.setTag(item);
			if(_delClick != null)
				del.setOnClickListener(_delClick);
			//Column
			if(ymd != null)
				ymd.setText(item._ymd+"  "+item._time);	//년월일  시간
			if(buser != null)
				buser.setText(item._buser);
			if(wuser != null)
				wuser.setText(item._wuser);
			if(result != null)
				result.setText(item._result);
			//삭제단추 control, 기본형태 반환
			if(bShowDelete == true) {
				del.setVisibility(View.VISIBLE); //보임
				del.setText(CUtils.localString(R.string.MSG_DELETE, "삭제"));
			} else
				del.setVisibility(View.INVISIBLE); //숨김
			// The filled row is handed to CList.MultiAdapter.getView, and whatever that returns is
			// what the list shows.
			return super.getView(position, convertView, parent);			
		}
		public void ShowDeleteBtn() { bShowDelete = true; }
		public void HideDeleteBtn() { bShowDelete = false; }
	}
	//-----------------------------------------------------------------------------------------------------------------------
	
}
