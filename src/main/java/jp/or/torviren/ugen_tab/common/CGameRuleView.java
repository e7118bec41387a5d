/*
 * Full-screen activity that lets the user pick one option for a game rule. It reads the rule
 * position (POS) and current option (IDX) from its intent and fills the list from CGameRule until
 * no string is left. The current option is checked. Tapping a row returns POS and the chosen key
 * as an OK result and closes the activity.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;

public class CGameRuleView extends CBaseActivity{
	CTitleBar _titleBar = null;
	
	CGameRuleViewList _list = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgameruleview);
		
		_titleBar = (CTitleBar)findViewById(R.id.ctitlebar);
		// onCreate runs before onResume registers this activity as top, so the button shows the
		// previous top activity's title.
		_titleBar.SetLeftButton(OroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener()		//액티비티의 왼쪽 버튼을 셋한다.
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		_list = (CGameRuleViewList) findViewById(R.id.cgameruleviewlist);
		
		int i = 0;
		String tmp = "";
		// A missing POS falls back to rule 0.
		int pos = getIntent().getIntExtra("POS", 0);
		_titleBar.SetTitle(CGameRule.GetViewTitleString(pos), "");
		while(true){
			tmp = CGameRule.GetViewListString(pos, i);
			if(tmp == null){
				break;
			}
			
			_list.AddList(i, tmp);
			
			i++;
		}
		
		// A missing IDX checks the option with key 0. An IDX that matches no key leaves every box
		// clear.
		int idx = getIntent().getIntExtra("IDX", 0);
		_list.SetOnCheckBox(idx);
		
		_list.SetListClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs first so that _selItem points at the tapped row before GetSelectItemKey
				// reads it.
				_list.onItemClick(parent, view, position, id);
				
				CGameRuleViewList.ListItem tag = (CGameRuleViewList.ListItem)view.getTag();
				onSelectedItem(_list.GetSelectItemKey());
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		OroBaduk.__setTopActivity(this, false);
	}
	
	public void SetTitle(String Title, String subTitle){
		_titleBar.SetTitle(Title, subTitle);
	}
	
	public void AddList(int _key, String _left ) {
		if(_list != null)
			_list.AddList(_key, _left);
	}
	
	public void onTotalLevel() {
	}
	public void onHiLevel() {
	}
	public void onEvLevel() {
	}
	/**
	 * POS is echoed back unchanged so the caller knows which rule the chosen index belongs to.
	 */
	public void onSelectedItem( int index )
	{
		Intent intent = new Intent();
		intent.putExtra("POS", getIntent().getIntExtra("POS", 0));
		intent.putExtra("IDX", index);
		setResult(RESULT_OK, intent);
		finish();
	}
}
