/*
 * Lets the user type a new reserved chat phrase or edit an existing one, and saves it through
 * CDBHandler. The mode comes from the launching Intent: with no "word" extra it adds, otherwise it
 * edits the row given by the "db_id" extra. On a successful save it hides the soft keyboard,
 * returns the saved text and identifiers as a RESULT_OK Intent, and finishes. If the database call
 * fails, it stays open so the user can retry.
 */
package jp.or.torviren.ugen_tab.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

/**
 * 새로운 단어 추가, 현재단어수정 액티비티
 */

public class CChatNewWord extends CBaseActivity {
	public CTitleBar _titleBar = null;
	public EditText _edit = null;
	public String _url = "";
	InputMethodManager _immKeyboard=null;
	/**
	 * Set once in onCreate and read by onSave to choose insert or update; 0 only before onCreate
	 * has run.
	 */
	int _mode=0; // 모드 1:새로운항목추가. 2: 수정.
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cchatnewword);
		
		_immKeyboard=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		
		_titleBar.SetLeftButton(CUtils.localString(R.string.MB_CANCEL, "취소"), 0, new View.OnClickListener() {
			public void onClick(View v) {
            	HidekeyBoard();
				finish();
			}
		} );
		
		// A missing "word" extra is what selects add mode; the caller passes it only when editing.
		String word = getIntent().getStringExtra("word");

		String title,save;
		if(word==null) {  
		    _mode=1; // 모드 1:새로운항목추가. 2: 수정.
		    title = CUtils.localString(R.string.TIT_ADD_CHAT, "예약어 추가");		
		    save = CUtils.localString(R.string.BTN_SAVE, "저장");
		 } else {
		    _mode=2; // 모드 1:새로운항목추가. 2: 수정.
		    title = CUtils.localString(R.string.TIT_MODIFY_CHAT, "예약어 수정");		
		    save = CUtils.localString(R.string.BTN_MODIFY, "수정");
		 }

		_titleBar.SetTitle(title, "");
		_titleBar.SetRightButton(save, 0, new View.OnClickListener() {
			public void onClick(View v) { onSave(); }
		});

		_edit = (EditText)findViewById(R.id.fixedit);	
		// In add mode word is null, and TextView shows null as empty text.
		_edit.setText(word);
		
		// The delay lets the layout attach before the keyboard is requested; the handler is the
		// shared one on OroBaduk.
		OroBaduk.__gHandler.postDelayed(new Runnable() {
			public void run() {
				keyBoardEnable();
			}
		}, 500);
	}
	@Override protected void onResume() {
		super.onResume();
		OroBaduk.__setTopActivity(this, false);
	}
	
	//	입력창 EditText포커스 바로 팝업
	public void keyBoardEnable(){

		_immKeyboard=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		_immKeyboard.showSoftInput(_edit, InputMethodManager.SHOW_FORCED);
	}
	
	//	입력창 EditText포커스
	public void ShowkeyBoard(){
		
		_immKeyboard.showSoftInput(_edit, InputMethodManager.SHOW_FORCED);
	}
	public void HidekeyBoard(){
		 
		_immKeyboard.hideSoftInputFromWindow(_edit.getWindowToken(), 0);
	}
	void onSave() {
			String nw = _edit.getText().toString();
			Intent it=new Intent();
			// Add mode returns the new primary key as "db_id"; the caller sees no "item_idx", so
			// it reads -1 and treats the result as a new entry.
			if(_mode==1) { // 모드 1:새로운항목추가. 2: 수정.
				int pk=CDBHandler.getInstance().insertNewSentence(nw);
				// A key of 0 or less means the insert failed, so no result is set and the screen
				// stays open.
				if(pk>0) {
					it.putExtra("db_id",pk);
					it.putExtra("word",nw);
					setResult(RESULT_OK,it);
				    HidekeyBoard();

					finish();
				}
			} else if(_mode==2) { // 모드 2: 수정
			    // A missing "db_id" is passed on as -1.
			    int db_id = getIntent().getIntExtra("db_id", -1);
				if(CDBHandler.getInstance().updateChatSentence(db_id, nw)) {
					Intent in=getIntent();
					// The list position and _lstChats index are copied back unchanged from the
					// incoming Intent, so the caller can find the row it edited.
					it.putExtra("item_idx",in.getIntExtra("item_idx",-1));
					it.putExtra("index",in.getIntExtra("index",-1));
					it.putExtra("word",nw);
					setResult(RESULT_OK,it);
				    HidekeyBoard();

					finish();
				}
			}
			
	}
}
