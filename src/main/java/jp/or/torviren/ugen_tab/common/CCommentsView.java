/*
 * Shows the commentary for one move of a live game: help text in a scrolling text view and a list
 * of reference diagrams. The move number comes from the "seqno" intent extra, and the help text
 * and diagrams are fetched from the CLiveBoard that is the top activity when this screen opens.
 * The Prev/Next toolbar buttons ask that board for the nearest move that has help or diagrams,
 * reset the view to it and reload. Help text and diagrams that arrive later can be appended, but
 * only if they belong to the move being shown. Tapping a diagram opens it in CReviewBoard.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.games.CLiveBoard;
import jp.or.torviren.ugen_tab.games.CReviewBoard;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CCommentsView extends CBaseActivity
{
	public CTitleBar		_titleBar = null;

	public TextView 		_cmt = null;
	public ScrollView		_cmtScroll = null;
	public CCommentsViewList _list = null;
	public CCmdBar			_cmdbar = null;
	public String 			_cmtStr = "";

	public TextView			_cmtTitle1 = null;
	public TextView			_cmtTitle2 = null;

	int				_seqNo = 0;

	CLiveBoard		_parent = null;

	ArrayList<Protocol.THelpPacket>	_lstRefs = new ArrayList<Protocol.THelpPacket>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ccommentsview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		_titleBar.SetLeftButton(OroBaduk.__getTopAct().getTitleText(), 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		_cmtScroll = (ScrollView)findViewById(R.id.commentsview_cmtscroll);
		_cmt = (TextView)findViewById(R.id.commentsview_cmt);
		
		_list = (CCommentsViewList) findViewById(R.id.ccommentsviewlist);
		_list.SetListClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				_list.onItemClick(parent, view, position, id);
				onSelectedItem(_list.GetSelectItemKey());
			}
		});

		// A missing extra gives move 0, which setSeqNo treats as "no move yet" and lets the next
		// call replace.
		_seqNo = getIntent().getIntExtra("seqno", 0);
		setToolbar();
		updateTitle();

		// Must run before showHelpText and showRefDiag, which read from _parent; the cast assumes
		// the opening activity is a CLiveBoard.
		_parent = (CLiveBoard)OroBaduk.__getTopActivity();

		_cmtTitle1 = (TextView)findViewById(R.id.commenttitle1);
		_cmtTitle2 = (TextView)findViewById(R.id.commenttitle2);
		_cmtTitle1.setText(CUtils.localString(R.string.TIT_COMMENT, "해설"));
		_cmtTitle2.setText(CUtils.localString(R.string.MSG_DIAGRAM, "참고도"));
		
		showHelpText();
		showRefDiag();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers this screen as the top activity, so later OroBaduk.__getTopActivity calls
		// return it while it is in front.
		OroBaduk.__setTopActivity(this, false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void addComment(String cmt)
	{
		if( _cmt == null || _cmtScroll == null ) return;

		// Text builds up in _cmtStr, so each call adds a CRLF-terminated line and never replaces
		// earlier lines.
		_cmtStr += cmt + "\r\n";
		_cmt.setText(_cmtStr);
		CmtFocusDown();
	}

	public void CmtFocusDown()
	{
		// The 250 ms delay lets the TextView lay out the new text first, so getHeight reflects the
		// grown content when the scroll runs.
		OroBaduk.__gHandler.postDelayed(new Runnable() {
			public void run() {

				_cmtScroll.scrollBy(0, _cmt.getHeight());
			}
		}, 250);
	}

	public void clearComment()
	{
		if( _cmt == null || _cmtScroll == null ) return;

		_cmtStr = "";
		_cmt.setText("");
		_cmtScroll.scrollTo(0, _cmt.getHeight());
	}

	public void onSelectedItem(int index)
	{		
		Intent it = new Intent(this, CReviewBoard.class);
		String str = CUtils.localString(R.string.MSG_DIAGRAM, "참고도");	//. 참고도 
		
		// The index is the list key, which showRefDiag and appendRefDiag set to the entry's
		// position in _lstRefs.
		Protocol.THelpPacket hp = _lstRefs.get(index);
		String name = str +  " " + (int) hp.SeqN + "-" + hp.ICnt;

		it.putExtra("title", name);
		it.putExtra("data" , hp.Text); 
		
		startActivity(it);
	}

	public void setParent(int sn)
	{
		_seqNo = sn;
	}

	public void setSeqNo(int sn)
	{
		boolean update = false;
		
		if( _seqNo == 0 ) update = true;
		// Accepts the new move only when none is set yet or when it is exactly one below the
		// current one: with _seqNo 10, sn 9 resets, while sn 11 or 12 is ignored.
		if( _seqNo > 0 && _seqNo == sn+1 ) update = true;  

		if( update )
		{
			_seqNo = sn;
			clearComment();
			_list.RemoveAll();
			_lstRefs.clear();
			updateTitle();
		}
	}
	/**
	 * Unlike setSeqNo, this always switches to the given move and empties the text, list and
	 * diagram refs.
	 */
	public void setSeqNo2(int sn)
	{
		_seqNo = sn;
		clearComment();
		_list.RemoveAll();
		_lstRefs.clear();
		updateTitle();
	}

	public int getSeqNo()
	{
		return _seqNo;
	}

	void updateTitle()
	{
		String title = _seqNo + CUtils.localString(R.string.MSG_SU, "수") + " "
						+ CUtils.localString(R.string.TIT_COMMENT, "해설");
		String sub = "";
		_titleBar.SetTitle(title, sub);
	}
	void setToolbar()
	{
		_cmdbar = (CCmdBar) findViewById(R.id.ccmdbar);
		_cmdbar.SetPassWidth(200);
		_cmdbar.AddButton(0, CUtils.localString( R.string.BTN_PREV_COMMENT, "이전해설" ), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrevC();
			}
		});
		_cmdbar.AddButton(1, CUtils.localString( R.string.BTN_NEXT_COMMENT, "다음해설" ), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextC();
			}
		});
	}

	void onPrevC()
	{
		int sn1 = _parent.getPrevHelp(_seqNo);
		int sn2 = _parent.getPrevRefDiag(_seqNo);
		int sn = 0;

		// A negative result means that kind has no earlier entry. The later of the two moves is
		// taken: sn1 5 and sn2 7 give 7, so only the diagrams reload. Equal values reload both.
		if(sn1 < 0) 
			sn = sn2;
		else if(sn2 < 0 )
			sn = sn1;
		else if(sn1 > sn2 )
			sn = sn1;
		else
			sn = sn2;

		// When both lookups are negative, sn is negative and the view stays as it is.
		if( sn >= 0 ) 
		{
			setSeqNo2(sn);
			if( sn == sn1 ) showHelpText();
			if( sn == sn2 ) showRefDiag();
		}
	}

	void onNextC()
	{
		int sn1 = _parent.getNextHelp(_seqNo);
		int sn2 = _parent.getNextRefDiag(_seqNo);
		int sn = 0;

		// Mirror of onPrevC, but it takes the nearer (smaller) following move: sn1 12 and sn2 9
		// give 9.
		if(sn1 < 0) 
			sn = sn2;
		else if(sn2 < 0 )
			sn = sn1;
		else if(sn1 < sn2 )
			sn = sn1;
		else
			sn = sn2;

		if( sn >= 0 ) 
		{
			setSeqNo2(sn);
			if( sn == sn1 ) showHelpText();
			if( sn == sn2 ) showRefDiag();
		}
	}

	public void appendHelpText(Protocol.THelpPacket hp)
	{
		if( hp == null ) return;
		if( _seqNo != hp.SeqN ) return;

		String s = "[" + (int) hp.SeqN + "] " + hp.Text;
		addComment(s);
	}

	public void showHelpText()
	{
		String str = _parent.getHelpTexts(_seqNo);
		addComment(str);
	}

	public void appendRefDiag(Protocol.THelpPacket hp, int no)
	{
		if( hp == null ) return;
		if( _seqNo != hp.SeqN ) return;

		// The diagram number is narrowed to a byte. The list label instead uses the new list size,
		// so the first diagram added shows as "-1" whatever no is.
		hp.ICnt = (byte)no;
		_lstRefs.add(hp);

		int size = _lstRefs.size();
		String str = CUtils.localString(R.string.MSG_DIAGRAM, "참고도");	//. 참고도 
		str += " " + (int) hp.SeqN+"-" + size;
		if( _list != null ) _list.AddList(size-1, str);
	}	

	public void showRefDiag()
	{
		// _lstRefs is passed to the parent's getRefDos, and every entry it then holds is listed
		// with its index as the key.
		_parent.getRefDos(_seqNo, _lstRefs);

		String str = CUtils.localString(R.string.MSG_DIAGRAM, "참고도");	//. 참고도 
		for(int i = 0; i < _lstRefs.size(); i++)
		{
			Protocol.THelpPacket hp = _lstRefs.get(i);

			String name = str + " " + (int) hp.SeqN + "-" + hp.ICnt;

			_list.AddList(i, name);
		}
	}	

	public void onCloseForcibly()
	{
		// A diagram opened from this screen may still be on top, so it is closed first and this
		// screen is not left behind it.
		CBaseActivity ba = OroBaduk.__getTopAct();
		if( ba.getClass() == CReviewBoard.class )
		{
			ba.finish();
		}

		finish();
	}
}
