/*
 * Fragment that shows the lobby chat as one HTML page in a WebView and sends what the user types.
 * Rendered lines are HTML fragments kept in _arrWebData, the list from CMyInfo.getChatArray(1);
 * SetComment and setMessage append to it, keep at most 50 entries and call LoadHTML, which
 * rebuilds and reloads the whole page. A packet reaches the screen in two steps: net_handleData
 * unpacks it into _cp or _mp, then net_handleUI for the same kind reads those fields, builds an
 * escaped header and body, and calls setMessage. Typed text goes out through LoadEdit, on an Enter
 * key release or when a picked phrase comes back in onActivityResult. onStart and onStop switch
 * chat delivery on and off around the visible period.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.chat.CChatPopup;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CChatView extends CBaseFragment implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener{
	/**
	 * HT_HEAD_S opens the page and the talk_list div, and HT_HEAD_E closes both, so every page is
	 * head, then all fragments, then tail.
	 */
	final  String HT_HEAD_S = "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <html><head><style type='text/css'><!--.talk_list {" +
		 "width:95%; font-size:18px;color:#000000;font-family:AppleGothic;margin:0px;text-align:justify; line-height:1.6em;" +
		  "padding:10px 10px 10px 10px;} .talk_list a {font-size:14px;text-decoration:underline; color:#0000c8;}" +
		  ".talk_list span {padding:0 1px 0 1px;}.ico {vertical-align:text-bottom;}--></style></head>" +
		"<body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0' bgcolor='#ebeef2'><div class='talk_list'>";
	final  String HT_HEAD_SCREND = "<SCRIPT language=\"JavaScript\"> window.scroll(0, document.body.offsetHeight); </SCRIPT>";
	final  String HT_HEAD_E = "<br></div></body></html>";

	final  String HT_HREF_S = "<a href=\'\'>";
	final  String HT_HREF_E = "</a>";

	/**
	 * Holds the last full page built by LoadHTML or Clear; it is rebuilt from scratch on each
	 * call.
	 */
	public  String _webdata = "";
	
	final  int _max_lines = 50;		// 최대 라인 수 (이 라인 이상이 되면 이전 라인을 삭제한다)
	/*
	 * 웹뷰의 내용을 배열로 관리한다.
	 */
	ArrayList<String> _arrWebData = null;			

	Intent m_parent = null;
	CTitleBar _titleBar = null;			// 타이틀 바
	
	WebView _web = null;				// 웹 뷰 오브젝트
	ScrollView _webScr = null;
	EditText _editChat = null;
	ImageButton _cmtBtn = null;
	/**
	 * Set on a one-finger press and cleared on any move, so onTouch hides the keyboard only for a
	 * tap.
	 */
	boolean _oneTouch = false;
	InputMethodManager _immKeyboard = null;		// 키보드를 조작할 객체
	int _chatTextLineHeight = 0;

	 /**
	  * Both packet objects are reused: net_handleData overwrites them and net_handleUI reads them,
	  * so the UI step shows the packet of that kind unpacked last.
	  */
	 Protocol.TMOWCPacket _cp = new Protocol.TMOWCPacket();// 서버에서 오는 채팅 패킷 객체
	 Protocol.TMOLCPacket _mp = new Protocol.TMOLCPacket();	// 서버에서 오는 시스템 메시지 객체 
	
	LinearLayout _bgLine = null;
	public CChatView() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cchatview, null);
		_bgLine = (LinearLayout) view.findViewById(R.id.bglinear);
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		_editChat = (EditText)view.findViewById(R.id.chatedit);//EditText
		_cmtBtn = (ImageButton)view.findViewById(R.id.cmtbtn);
		_cmtBtn.setOnClickListener(this);
		_web = (WebView)view.findViewById(R.id.web);	//앱에 로드될 웹뷰지정
		_webScr = (ScrollView) view.findViewById(R.id.cchatview_scroll);
		// MyWebClient keeps every link click inside this WebView.
		_web.setWebViewClient(new MyWebClient());
		_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_web.getSettings().setJavaScriptEnabled(true);
		_web.setOnClickListener(this);
		_web.setOnTouchListener(this);
		
		_editChat.setOnClickListener(this);
		_editChat.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Sending only on ACTION_UP makes one Enter press send once. Returning false lets
					// the EditText still handle the key.
					if(event.getAction()==KeyEvent.ACTION_UP){
							LoadEdit();
					}
			     }
				return false;
			}
		});
		_immKeyboard = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the soft keyboard for a send action key; sending itself is done by the Enter
		// listener above.
		_editChat.setImeOptions(EditorInfo.IME_ACTION_SEND);
		
		// open() renders the stored messages before the view is returned, and LoadHTML needs _web,
		// _webScr and _editChat, so it must run after they are found above.
		open();
        _web.requestFocus();
		
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// chatOn(0,true) here is undone by chatOn(0,false) in onStop.
		CNetwork.getInstance().chatOn(0,true);
	   	// The cast requires the fragment to be hosted by an OroBaduk activity, or a
	   	// ClassCastException is thrown.
	   	OroBaduk parentAct = (OroBaduk) getActivity();
		parentAct.onCallbackFragment();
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
	public void onStop() {
		// Pairs with chatOn(0,true) in onStart().
		CNetwork.getInstance().chatOn(0,false);
		// Hides the keyboard so it does not stay up once the chat leaves the screen.
		HidekeyBoard();
		super.onStop();
	}

	//대기실 채팅 시작
	void open() {
		// The list is bound only when the title bar was found in the layout.
		if (_titleBar != null) {
			String title = CUtils.localString(R.string.TIT_WAITROOM_CHAT,"대기실 대화");
			_titleBar.SetTitle(title, "");
			// SetComment and setMessage add to this list and LoadHTML renders it; if the title bar
			// is missing the list stays null.
			_arrWebData = CMyInfo.getChatArray(1);
			initMessage();
		}
	}	// end of open

	public void ShowkeyBoard(){	//소프트키보드 보여주기.
		_immKeyboard.showSoftInput(_editChat, InputMethodManager.SHOW_FORCED);
	}
	
	public void HidekeyBoard(){	//소프트 키보드 감추기
		_immKeyboard.hideSoftInputFromWindow(_editChat.getWindowToken(), 0);
	}
	
	/*
	 * 웹뷰를 한 번 터치하면(이동 없이) 소프트 키보드를 감춘다.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int act = event.getAction();
		// Only one-pointer events are tracked, so a pinch neither sets nor clears _oneTouch.
		if(event.getPointerCount() == 1){
			switch(act){
			case MotionEvent.ACTION_DOWN:
				_oneTouch= true;
				break;
			case MotionEvent.ACTION_MOVE:
				_oneTouch= false;
				break;
			case MotionEvent.ACTION_UP:
				if(_oneTouch&&_immKeyboard!= null){
					HidekeyBoard();
				 }
				break;
			}
		}
		// Returning false leaves the event to the WebView, so scrolling and link taps still work.
		return false;
	}
	
	/*
	 * 서버로 채팅 메시지를 전송한다.
	 */
	public void LoadEdit()
	{
		// When access 3 is refused, nothing is sent and the typed text stays in the box.
		if(CMyInfo.canAccess(3)==false)return;
		String msg = _editChat.getText().toString();
		// The text is sent as typed, even when empty, and is not added to _arrWebData here; the
		// list grows only through SetComment and setMessage.
		CNetwork.getInstance().sendChat(msg);
		_editChat.setText("");
	} // end of LoadEdit

	/**
	 * A phrase picked in the chat word manager is sent like a typed line.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null && data.getStringExtra("msg") != null) {
			_editChat.setText(data.getStringExtra("msg"));
			LoadEdit();
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cmtbtn:
			CChatPopup.show(getActivity(),_bgLine,0);
			HidekeyBoard();
			break;
		}		
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/*
	* 처음 대기실에 들어왔을 때 보내는 메시지
	*/
   	void initMessage()
   	{
   		// The greeting is built only when the stored list is empty; otherwise the kept history is
   		// just rendered. A language outside the four cases leaves hstr empty, which SetComment
   		// does not store but still renders.
   		if(CMyInfo.getSizeChatMsg(1)==0){
   			String hstr="";
   			String name = CMyInfo.getMyName2();
			String str = CMyInfo.getMyState2();// 급수를 붙인다.
   	    	switch(CMyInfo._lang){
   	 		case CMyInfo.LANG_KOREAN: //korea
   	 			String s = CUtils.localString(R.string.MSG_NIM, "님은");
   				hstr = "<font color='#0080FF'>### "+name+s+"</font>";
   				hstr = hstr+"<font color='#FF0000'> "+str+"</font>";
   				//그리고 입니다.
   				s = CUtils.localString(R.string.MSG_NIM_IS, "입니다.");
   				hstr = hstr+"<font color='#0080FF'>"+s+"</font><br>";
   				break;
   			case CMyInfo.LANG_SIMPIFIED_CHINESE:
   			case CMyInfo.LANG_JAPAN:
   			case CMyInfo.LANG_ENGLISH:
   				hstr = hstr+"<font color='#0080FF'>### "+name+" </font>";
   				hstr = hstr+"<font color='#FF0000'> "+str+"</font><br>";
   				break;
   			}
   	    	SetComment(hstr);
   		}
   		else{//웹에 로드시킨다.
   			LoadHTML();
   		}
   	}
	/*
	 * 말풍선으로 표시하기위해 리스트를 HTML로 변환해서 적용.
	 */
	public void LoadHTML(){
		int i;
		// With no entries or no WebView, the current page is left as it is.
		if(_arrWebData.size() == 0 || _web == null) return;
				
		_webdata = "";
		_webdata = HT_HEAD_S;
		String temData="";
		// Every entry is joined on each call, so one new line costs a rebuild of up to 50
		// fragments and a full reload.
		for (i=0; i < _arrWebData.size(); i++) {
			temData= temData + _arrWebData.get(i).toString();
		}
 
		_webdata =_webdata + temData;
		_webdata = _webdata + HT_HEAD_E;

		// The emoticons asset folder is used as the base, so relative resources in the page
		// resolve there.
		_web.loadDataWithBaseURL("file:///android_asset/emoticons/", _webdata, "text/html", "utf-8", "file:///android_asset/emoticons/");
    	_web.invalidate();
		// Scrolls the outer ScrollView to the bottom so the newest line shows, then gives focus to
		// the input box.
		_webScr.fullScroll(View.FOCUS_DOWN);
		_editChat.setFocusableInTouchMode(true);
	    _editChat.requestFocus();
	}	// end of LoadHTML
	
	/*
	 * 인터넷 화면을 버닌다.
	 */
	public void Clear()
	{
		// Only the WebView is blanked; _arrWebData keeps its entries, so the next LoadHTML shows
		// them all again.
		if(_arrWebData.size() == 0 || _web == null)
			return;
		_webdata = "";
		_webdata = _webdata +HT_HEAD_S;
		_webdata = _webdata +HT_HEAD_E;
		_web.loadData(_webdata, "text/html", "UTF-8");
	}


	//========================
	// 이모티콘 관련 함수군
	static final String tb_emot=")Dp$vj(@abclzPunto<h>SBOKR~&LYW!*^=G";
	/**
	 * Returns the position of c in tb_emot, or -1 when c is not in it; that position picks the
	 * image file in cvt2Emoticon.
	 */
	public static int isEmoticon(char c)
	{
		int i=0;
		int len = tb_emot.length();
		for(i=0; i<len; i++){
			if(c==tb_emot.charAt(i)) return i;
		}
		return -1;
	}
	/**
	 * A ':' followed by a table character becomes an img tag for e plus the two-digit position,
	 * e.g. position 3 gives e03.gif and 12 gives e12.gif. A ':' followed by any other character
	 * keeps both characters, and a trailing ':' is kept as is.
	 */
	public static String cvt2Emoticon(String str)
	{
		String dst = "";
		int len = str.length();
		for(int i=0; i<len; i++){
			String tag="";
			char c = str.charAt(i);
			if(c==':' && i+1<len){
				// The second character is consumed even when it is no emoticon, so in "::" plus a
				// table character the colons pair with each other and all three stay text.
				i++;
				char c2 = str.charAt(i);
				int idx = isEmoticon(c2);
				if(idx>=0){
					tag = "";
					String num;
					if(idx<10){
						num = "0"+String.valueOf(idx);
					}
					else num = String.valueOf(idx);
					tag = "<span><img src=file:///android_asset/emoticons/e"+num+".gif class='ico'></span>";
					dst = dst + tag;
				}
				else{
					dst = dst+c;
					dst=dst+c2;
				}
			}
			else{
				dst=dst+c;
			}
		}
		return dst;
	}
	/**
	 * Same pairing as cvt2Emoticon, but every character that is not part of an emoticon is
	 * escaped. Because each ':' becomes &#58;, the second cvt2Emoticon pass in setMessage can
	 * build no new images, and the produced tags only contain ':' before '/', which is not in the
	 * table.
	 */
	private static String toEmoticonText(String str)
	{
		StringBuilder dst = new StringBuilder();
		int len = str.length();
		for(int i=0; i<len; i++){
			char c = str.charAt(i);
			if(c==':' && i+1<len){
				i++;
				char c2 = str.charAt(i);
				if(isEmoticon(c2)>=0){
					dst.append(cvt2Emoticon(String.valueOf(c)+c2));
				}
				else{
					dst.append(escapeHtmlChar(c));
					dst.append(escapeHtmlChar(c2));
				}
			}
			else{
				dst.append(escapeHtmlChar(c));
			}
		}
		return dst.toString();
	}
	private static String escapeHtml(String str)
	{
		StringBuilder dst = new StringBuilder();
		for(int i=0; i<str.length(); i++){
			dst.append(escapeHtmlChar(str.charAt(i)));
		}
		return dst.toString();
	}
	private static String escapeHtmlChar(char c)
	{
		switch(c){
		case '&': return "&amp;";
		case '<': return "&lt;";
		case '>': return "&gt;";
		case '"': return "&quot;";
		case '\'': return "&#39;";
		// Escaping ':' keeps user colons from being read as emoticon markers in a later
		// cvt2Emoticon pass.
		case ':': return "&#58;";
		default: return String.valueOf(c);
		}
	}
	// end of 이모티콘 관련 함수군

	/*
	 * 입력창에 댓글을 입력하면 댓글 내용을 말풍선으로 관리하기위해 사용.
	 */
	public void SetComment(String comment)

	{
		int slen= comment.length();
		// Fragments of 5 characters or fewer are not stored, but the page is still reloaded.
		if(slen>5){
			_arrWebData.add(comment);
		}
		
		// One entry is added per call, so dropping the oldest one keeps a full list at 50, e.g. 51
		// entries go back to 50.
		if (_arrWebData.size() > _max_lines)
			_arrWebData.remove(0);			
		LoadHTML();
	}
	public void setMessage(String head, String body){
		  
		body = cvt2Emoticon(body); //이모티콘 처리 
		// head is used as given, and the callers in net_handleUI escape it first. The word-break
		// style wraps long unbroken text inside the bubble.
		String msg="<div style=\"word-break:break-all;\"><font color='#0000C8'>"+head+"</font> : "+body+"</div>";
		_arrWebData.add(msg);
		if (_arrWebData.size() > _max_lines)
		    _arrWebData.remove(0);
		LoadHTML();
		 
	}


	@Override
	public void net_onOpen(int err) {
		
	}
	@Override
	public void net_handleData(byte[] buff) {
		// Only the header is read first to get PktKind; the full packet is then unpacked into _cp
		// or _mp, and other kinds are ignored.
		Protocol.THeadPkt packet = new Protocol.THeadPkt();
		packet.unpack(buff);

		switch(packet.PktKind)
		{
				// 채팅 메시지를 받았다.
			case 36085:
			case 36095:
				_cp.unpack(buff);
				break;
		case 36100:	// 초기화 시스템 메시지 받기
			_mp.unpack(buff);
			break;
		}
	}
	@Override
	public void net_handleUI(int kind) {
        String body; 
    	switch(kind){
    	case 36085: // 대기실에서 채팅 메시지를 보냈다.
    	case 36095:
    		String name;
    		// The nick is shown when the sender's language equals ours, otherwise the name; Glvl
    		// is masked to 0–255 before glvl2str.
    		if(CMyInfo._dbi.Lang == _cp.Lang)
    			name = _cp.Nick;
    		else
    			name = _cp.Name;
	    	String lvl = CUtils.glvl2str(_cp.Glvl&0xff);
	    	String head = escapeHtml(name+" ["+lvl+"]");
			body = toEmoticonText(_cp.Text);
			setMessage(head,body);
    		break;
    	case 36100:
    		if(CMyInfo._dbi.Lang == _mp.Lang)
    			name = _mp.Nick;
    		else
    			name = _mp.Name;
    		lvl = CUtils.glvl2str(_mp.Glvl&0xff);

	    	head = escapeHtml(name+" ["+lvl+"]");
	    	// The body is the sentence looked up by _mp.Code in the local database, not text taken
	    	// from the packet.
	    	body = CDBHandler.getInstance().querySentense(_mp.Code,9,0);//시스템 메시지 전처리
			setMessage(head,body);
			break;
    	}
	}	
	@Override
	public void net_onClose() {
	}
	@Override
	public void net_onCloseForcibly() {
	}

    /*
     * 내부 클래스 - Web Cient - 여기서 링크를 인터페이스한다.
     */
    class MyWebClient extends WebViewClient
    {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
    		// Every clicked URL is loaded in this same view, and returning true stops the system
    		// from handling it elsewhere.
    		view.loadUrl(url);
    		return true;
    	}
   }
}
