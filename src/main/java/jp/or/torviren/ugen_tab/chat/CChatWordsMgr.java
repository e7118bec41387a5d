/*
 * Lists the stored chat phrases, lets the user add or edit them, and returns a tapped phrase to
 * the caller. Phrases load from CDBHandler into _lstChats and are mirrored into the
 * CChatWordsMgrList view. Each list item's key is its index in _lstChats, and each sentence keeps
 * its list position in _item_idx, so edit results can be mapped back both ways. Adding and editing
 * go through CChatNewWord, and onActivityResult applies its result to both the model and the view.
 * Tapping a row returns its text as "msg" and finishes.
 */
package jp.or.torviren.ugen_tab.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CCmdBar;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CDaegukBoard;

/**
 * 대화 단어 관리 액티비티
 */
public class CChatWordsMgr extends CBaseActivity {	
	public CTitleBar _titleBar = null;
	public CChatWordsMgrList _list = null;
	public CCmdBar _cmdBar = null;

	public String _url = "";
	public View.OnClickListener m_btnFix = null;
	public AdapterView.OnItemSelectedListener m_selList = null;
	/**
	 * Order matches the list items: the phrase at index i has list key i.
	 */
	ArrayList<CChatSentence> _lstChats=new ArrayList<CChatSentence>(); 
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cchatwordsmgr);
		
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		_titleBar.SetLeftButton(OroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			public void onClick(View v) { finish(); }
		} );
		String title = CUtils.localString(R.string.TIT_CHAT_SUPPORT, "대화지원");
		_titleBar.SetTitle(title, "");
		setTitleText(title);
		
		// 대화 단어 리스트 가져옴
		_list = (CChatWordsMgrList)findViewById(R.id.cchatwordsmgrlist);
		_cmdBar = (CCmdBar)findViewById(R.id.ccmdbar);
		_cmdBar.SetPassWidth(300);
		
			_cmdBar.AddButton(1, CUtils.localString(R.string.BTN_ADD, "추가"), new View.OnClickListener() {
			public void onClick(View v) { ChangeNewWord(null); }
		});
		
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwarded first so the list's own selection handling runs before this activity
                // finishes.
                _list.onItemClick(parent, view, position, id);

                // The text is read from the tapped row's view, not from _lstChats.
                TextView cmt = (TextView) view.findViewById(R.id.cchatnewword_left);
                onSelectedItem(cmt.getText().toString());
            }
		});
		_list.SetFixBtnListener(new View.OnClickListener(){
			public void onClick(final View v) { ChangeNewWord(v); } // 1, 현재 단어 수정
		});

		loadData();
	}
	
	@Override protected void onResume() {
		super.onResume();
		OroBaduk.__setTopActivity(this, false);
	}
	
	/**
	 * 단어리스트 로드 
	 */
	void loadData() {
	    // This runs from onCreate, before onResume registers this activity as top. The check
	    // therefore sees whichever activity was registered before it, and that choice sets the
	    // second query argument to 1 or 0.
	    if(OroBaduk.__getTopActivity().getClass() == CDaegukBoard.class) {
	        CDBHandler.getInstance().queryChatwords(_lstChats, 1, 0);    
	    }
	    else {
	        CDBHandler.getInstance().queryChatwords(_lstChats, 0, 0);
	    }
        
       
        for(int i=0; i<_lstChats.size(); i++) {
        
            CChatSentence cs = _lstChats.get(i);
            // Passing i as the key makes ListItem.GetKey() equal the index into _lstChats.
            cs._item_idx=_list.AddList(i, cs._text);
        }
	}
	
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// A cancelled editor returns RESULT_CANCELED, and nothing is changed.
		if(resultCode==RESULT_OK){ // 0:취소된경우임.
			int item_idx = data.getIntExtra("item_idx",-1);
			int index = data.getIntExtra("index",-1);
			String word = data.getStringExtra("word");
			int db_id=data.getIntExtra("db_id",-1);
			
			// Add-mode results carry no "item_idx", so it falls back to -1.
			if(item_idx<0) { // 새로운 단어 추가 경우
			    // Using the current size before adding keeps key and index in step. For example,
			    // with 3 phrases the new one gets key 3 and _lstChats index 3.
			    index = _lstChats.size();
				item_idx=_list.AddList( index, word);
				CChatSentence cs = new CChatSentence();
				cs._pk = db_id;
				cs._step=0;
				cs._type=0;
				cs._text=word;
				cs._item_idx=item_idx;
				_lstChats.add(cs);
			} 
			else { // 수정된 경우
				// index comes from the Intent built in ChangeNewWord, so it points at the sentence
				// that was edited.
				CChatSentence cs = _lstChats.get(index);
				cs._text=word;
				
				// Passing index as the key keeps the item's key equal to its position in
				// _lstChats.
				_list.UpdateItem( item_idx, index, word);
				_list.invalidate();
			}
		}
	}
	
	/**
	 * 말풍선 추가, 수정 창 실행  
	 * @param  target	  수정일 경우 눌린 버튼 
	 */
	public void ChangeNewWord(final View target) {
		Intent it=new Intent(this, CChatNewWord.class);
		if(target!=null) {
			// The row's button carries its ListItem as a tag, set in MAdapter.getView.
			CChatWordsMgrList.ListItem itm = (CChatWordsMgrList.ListItem)target.getTag();
			int index = itm.GetKey();
			CChatSentence cs = _lstChats.get(index);
			it.putExtra("item_idx", cs._item_idx);
			it.putExtra("index", index);
			it.putExtra("word", itm.leftTitle);
			it.putExtra("db_id",cs._pk);
		}
		
		// A null target sends no extras, which CChatNewWord treats as add mode.
		startActivityForResult(it,0);
	}
	
	public void AddList(int _nkey, String _left) {
		if(_list!=null) _list.AddList(_nkey, _left); 		// 리스트 추가
	}
	
	/**
	 * 선택된 컨텐츠 전송
	 * @param  cmt	컨텐츠 
	 */
	public void onSelectedItem(String cmt) {
        // The caller receives the chosen phrase under "msg".
        Intent intent = new Intent();
        intent.putExtra("msg", cmt);
        setResult(RESULT_OK, intent);
	    finish();
	}
	
	public String GetUrl() { return _url; }
}
