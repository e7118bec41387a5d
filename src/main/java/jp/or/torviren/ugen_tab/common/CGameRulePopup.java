/*
 * Shows a dialog listing the options of one rule setting, with the current option checked, and
 * writes a tapped option back into the calling rule screen. A static show method builds the dialog
 * through a constructor that stores type or pos/idx and then calls initGUI. initGUI inflates the
 * layout, wires the row and close handlers, sets the title and fills the list through loadData.
 * The show method then displays the dialog and sizes and places its window. Only the pos/idx
 * variant sets _act, which selectItem needs before it can write anything back.
 */
package jp.or.torviren.ugen_tab.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CGameRulePopup extends AlertDialog{
	protected CTitleBar _titlebar = null;
	protected CGameRulePopupList _list = null;
	
	/**
	 * Set by the pos/idx show method after construction, so it is still null while initGUI runs;
	 * the handlers only read it later, when a row is tapped.
	 */
	CBaseActivity _act = null; 
	
	int _type = 0;
	/**
	 * -1 means no rule row was given; loadData then leaves the list empty, which is the case for
	 * both type-based show methods.
	 */
	int _pos = -1;
	/**
	 * Key of the option to check when the dialog opens; -1 leaves every checkbox clear. selectItem
	 * overwrites it with the tapped key.
	 */
	int _idx = -1;
	
	protected CGameRulePopup(Context context){
		super(context);
		
		initGUI();
	}
	
	protected CGameRulePopup(Context context, int type){
		super(context);
		_type = type;
		
		initGUI();
	}
	
	protected CGameRulePopup(Context context, int pos, int idx){
		super(context);
		_pos = pos;
		_idx = idx;
		
		initGUI();
	}
	
	/**
	 * Sizes are given in dp and converted to pixels for the current density. At density 2.0,
	 * 380x500 dp becomes 760x1000 px and the 70 dp offset becomes y=140. The int cast truncates
	 * any fraction. The window is placed only after show(), on the attributes of the live window.
	 */
	public static void show(CBaseActivity act, View view, int type){
		Resources res = act.getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics();
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, dm);
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, dm); 
		int dlgX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm); 
		int dlgY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm); 
		
		CGameRulePopup pop = new CGameRulePopup(act, type);
		pop.show();
		WindowManager.LayoutParams params = pop.getWindow().getAttributes();
		params.x = dlgX;
		params.y = dlgY;
		params.width = width;
		params.height = height;
		pop.getWindow().setAttributes(params);
	}
	
	/**
	 * Same geometry as the type variant, but this one also stores act, so selectItem can reach the
	 * rule screen.
	 */
	public static void show(CBaseActivity act, View view, int pos, int idx){
		Resources res = act.getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics();
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, dm);
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, dm); 
		int dlgX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm); 
		int dlgY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm); 
		
		CGameRulePopup pop = new CGameRulePopup(act, pos, idx);
		pop._act = act;
		pop.show();
		WindowManager.LayoutParams params = pop.getWindow().getAttributes();
		params.x = dlgX;
		params.y = dlgY;
		params.width = width;
		params.height = height;
		pop.getWindow().setAttributes(params);
	}
	
	/**
	 * Used from a FragmentActivity: the dialog is shifted 410 dp to the right. No _act is stored,
	 * so a tapped row only closes the dialog.
	 */
	public static void show(FragmentActivity act, View view, int type){
		Resources res = act.getResources(); 
		DisplayMetrics dm = res.getDisplayMetrics();
		int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, dm);
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, dm); 
		int dlgX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 410, dm); 
		int dlgY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm); 
		
		CGameRulePopup pop = new CGameRulePopup(act, type);
		pop.show();
		WindowManager.LayoutParams params = pop.getWindow().getAttributes();
		params.x = dlgX;
		params.y = dlgY;
		params.width = width;
		params.height = height;
		pop.getWindow().setAttributes(params);
	}
	
	void initGUI(){
		String closeStr;
		TextView title;
		String titleStr;
		Button btn;
		
		View v = View.inflate(getContext(), R.layout.cgamerulepopup, null);
		setView(v, 0, 0, 0, 0);
		_list = (CGameRulePopupList)v.findViewById(R.id.cgamerulepopuplist);
		
		
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item skips the write-back, but the dialog is still dismissed below, so
				// every row tap closes it.
				CGameRulePopupList.ListItem item = (CGameRulePopupList.ListItem)_list.getIndexItem(position);
				if(item != null){
					selectItem(item);
				}
				
				dismiss();
			}
		});
				
		// The second argument is the fallback text used when no localized string is found.
		closeStr = CUtils.localString(R.string.BTN_CLOSE, "대화지원"); 
		btn = (Button)v.findViewById(R.id.close);
		btn.setText(closeStr);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		title = (TextView)v.findViewById(R.id.title);
		titleStr = CUtils.localString(R.string.MSG_SETTING, "설정"); 
		title.setText(titleStr);
		
		loadData();
	}
	
	public void selectItem(CGameRulePopupList.ListItem itm){
		// If _act is null, the cast yields null and the write-back is skipped. Note that _idx is
		// still updated.
		CGameRule rule = (CGameRule)_act;
		_idx = itm._nKey;
		
		if(rule != null){
			rule.SetRuleDataValue(_pos, _idx);		//임시 데이터에 변경된 설정 값을 저장한다.
			rule.SetListItemRightVal(_pos, CGameRule.GetViewListString(_pos, _idx));		//listview에 중간 단계 수치값을 설정한다.
			rule.setValue(_pos, _idx);
		}
	}
	
	/**
	 * Asks CGameRule for option strings at i = 0, 1, 2… until it returns null, so row keys equal
	 * row positions. For example, if three strings exist, rows get keys 0, 1 and 2, and the call
	 * with i=3 ends the loop.
	 */
	void loadData(){
		if(_pos != -1){
			int i = 0;
			String tmp;
			
			while(true){
				tmp = CGameRule.GetViewListString(_pos, i);
				if(tmp == null){
					break;
				}
				
				_list.AddList(i, tmp);	//기본 값(listview를 셋팅하기 위한 초기화값)
				
				i++;
			}
			
			if(_idx != -1){
				_list.SetOnCheckBox(_idx);		//기본값을 UI 에 반영한다.
			}
		}
	}
}
