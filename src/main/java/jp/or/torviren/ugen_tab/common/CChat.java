/*
 * A chat panel that shows chat lines as HTML in a WebView and sends typed or picked text through
 * CNetwork. Each line is kept as an HTML fragment in _arrWebData, capped at _max_lines, and
 * LoadHTML rebuilds and reloads the whole page after every change. Incoming packets need two calls
 * in order: net_handleData unpacks the bytes into the shared _cp or _mp, then net_handleUI with
 * the same kind formats a head and body and appends them through setMessage. Emoticon codes, a ':'
 * followed by a character from tb_emot, become image tags for asset GIFs.
 */
package jp.or.torviren.ugen_tab.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.chat.CChatPopup;
import jp.or.torviren.ugen_tab.network.CNetwork;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CChat extends LinearLayout implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * LoadHTML places every stored line between HT_HEAD_S and HT_HEAD_E, so the talk_list styles
	 * apply to each fragment.
	 */
	final String HT_HEAD_S = "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <html><head><style type='text/css'><!--.talk_list {width:95%; font-size:18px;color:#000000;font-family:AppleGothic;margin:0px;text-align:justify; line-height:1.6em;padding:10px 10px 10px 10px;} .talk_list a {font-size:14px;text-decoration:underline; color:#0000c8;}.talk_list span {padding:0 1px 0 1px;}.ico {vertical-align:text-bottom;}--></style></head><body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0' bgcolor='#ebeef2'><div class='talk_list'>";
	final String HT_HEAD_SCREND = "<SCRIPT language=\"JavaScript\"> window.scroll(0, document.body.offsetHeight); </SCRIPT>";
	final String HT_HEAD_E = "<br></div></body></html>";
	final String HT_HREF_S = "<a href=''>";
	final String HT_HREF_E = "</a>";

	/**
	 * A character's position in this table is its emoticon index. For example, 'D' is at index 1,
	 * so ":D" shows e01.gif.
	 */
	static final String tb_emot = ")Dp$vj(@abclzPunto<h>SBOKR~&LYW!*^=G";

	LinearLayout m_mainLayout = null;

	public String _webdata = "";
	final int _max_lines = 50;
	/**
	 * Holds one HTML fragment per chat line, oldest first. SetComment and setMessage drop index 0
	 * once the size passes _max_lines.
	 */
	ArrayList<String> _arrWebData = new ArrayList<String>();

	Context m_parent = null;
	WebView _web = null;
	ScrollView _webScr = null;
	EditText _editChat = null;
	ImageButton _cmtBtn = null;
	/**
	 * Stays true from ACTION_DOWN to ACTION_UP only when no ACTION_MOVE arrives in between, so
	 * only a still tap counts.
	 */
	boolean _oneTouch = false;
	InputMethodManager _immKeyboard = null;
	int _chatTextLineHeight = 0;
	/**
	 * Picks the stored message count that initMessage checks, and the popup mode in onClick (1
	 * when _pid is 2, else 0).
	 */
	public int _pid = 0;
	int _groom = 0;

	/**
	 * Filled by net_handleData and read later by net_handleUI, so each packet must be unpacked
	 * before its UI call.
	 */
	Protocol.TMOWCPacket _cp = new Protocol.TMOWCPacket();
	Protocol.TMOLCPacket _mp = new Protocol.TMOLCPacket();

	LinearLayout _bgLine = null;
	CChatPopup _popup = null;

	public CChat(Context context) {
		super(context);
		initGUI(context);
	}

	public CChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context) {
		m_parent = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0x5050FFFF);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching to this view, then added inside m_mainLayout below.
		View view = inflater.inflate(R.layout.cchat, this, false);

		m_mainLayout = new LinearLayout(context);
		m_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		m_mainLayout.setBackgroundColor(0xFF000000);
		m_mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		m_mainLayout.setGravity(Gravity.CENTER);
		addView(m_mainLayout);
		m_mainLayout.addView(view);
		
		_bgLine = (LinearLayout) view.findViewById(R.id.bglinear);
		_editChat = (EditText) view.findViewById(R.id.chatedit);
		_cmtBtn = (ImageButton) view.findViewById(R.id.cmtbtn);
		_cmtBtn.setOnClickListener(this);
		_web = (WebView) view.findViewById(R.id.web);
		_webScr = (ScrollView) view.findViewById(R.id.cchatview_scroll);
		_webScr.setOnTouchListener(this);
		_web.setWebViewClient(new MyWebClient());
		_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 팝업 허용
		_web.getSettings().setJavaScriptEnabled(true);
		_web.setOnClickListener(this);
		_web.setOnTouchListener(this);
		_web.setBackgroundColor(0xFFEBEEF2);
		
		_editChat.setOnClickListener(this);
		_editChat.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					LoadEdit();
				}
				return false;
			}
		});

		// The context must be an Activity, or this cast throws ClassCastException.
		Activity act = (Activity) getContext();
		_immKeyboard = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		_editChat.setImeOptions(EditorInfo.IME_ACTION_SEND);

		LoadHTML();
	}

	void open() {
		initMessage();
	}

	public void ShowkeyBoard()
	{
		_immKeyboard.showSoftInput(_editChat, InputMethodManager.SHOW_FORCED);
	}

	public void HidekeyBoard()
	{
		_immKeyboard.hideSoftInputFromWindow(_editChat.getWindowToken(), 0);
	}

	/**
	 * A single-finger tap with no move hides the keyboard and dismisses any open popup. It returns
	 * false so the WebView and ScrollView still get the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int act = event.getAction();
		if(event.getPointerCount() == 1) {
			switch(act) {
			case MotionEvent.ACTION_DOWN: 
				_oneTouch = true;
				break;
			case MotionEvent.ACTION_MOVE:
				_oneTouch = false;
				break;
			case MotionEvent.ACTION_UP:
				if(_oneTouch && _immKeyboard != null){
					HidekeyBoard();
					if(_popup != null) {
						_popup.dismiss();
						_popup = null;
					}
				}
				break;
			}
		}
		return false;
	}

	public void LoadEdit() {
		// Only when access level 3 is allowed is the edit box text sent and cleared. Otherwise the
		// text stays in the box.
		if(CMyInfo.canAccess(3)) {
			String msg = _editChat.getText().toString();
			CNetwork.getInstance().sendChat(msg);
			_editChat.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cmtbtn:
			// Shows the phrase popup anchored to _bgLine and hides the keyboard. The picked text
			// comes back through onActivityResult.
			if (_pid == 2)
				CChatPopup.show(OroBaduk.__getTopActivity(), _bgLine, 1);
			else
				CChatPopup.show(OroBaduk.__getTopActivity(), _bgLine, 0);
			HidekeyBoard();
			break;
		}
	}

	/**
	 * The chosen text comes back in the "msg" extra and is sent directly, without going through
	 * the edit box, when access level 3 is allowed, as for a typed line.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
			String msg = data.getStringExtra("msg");
			if(_editChat != null && msg != null && CMyInfo.canAccess(3)) {
				CNetwork.getInstance().sendChat(msg);
			}
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {}

	/**
	 * With no stored messages for _pid, appends a greeting built from the user's name and state.
	 * Language 0 wraps them in localized "님은 … 입니다." strings, and languages 1 to 3 show name then
	 * state. Any other language leaves hstr empty, which SetComment ignores, so the page is only
	 * reloaded.
	 */
	void initMessage() {
		if(CMyInfo.getSizeChatMsg(_pid) == 0) {
			String hstr = "";

			String name = CMyInfo.getMyName2();
			String level = CMyInfo.getMyState2();
			switch(CMyInfo._lang) {
			case 0:
				String s = CUtils.localString(R.string.MSG_NIM, "님은");
				hstr = "<font color='#0080FF'>### " + name + s + "</font>";
				hstr += "<font color='#FF0000'> " + level + "</font>";
				s = CUtils.localString(R.string.MSG_NIM_IS, "입니다.");
				hstr += "<font color='#0080FF'>" + s + "</font><br>";
				break;
			case 1:
			case 2:
			case 3:
				hstr += "<font color='#0080FF'>### " + name + " </font>";
				hstr += "<font color='#FF0000'> " + level + "</font><br>";
				break;
			}
			SetComment(hstr);
		} 
		else {
			LoadHTML();
		}
	}

	/**
	 * Returns early while no line is stored, so the construction-time call loads nothing.
	 * Otherwise it concatenates all fragments in order and loads them. It then scrolls to the
	 * bottom so the newest line shows, and puts focus back on the edit box.
	 */
	public void LoadHTML() {
		if(_arrWebData.size() == 0 || _web == null)
			return;		
		
		_webdata = "";
		_webdata = HT_HEAD_S;
		String temData = "";
		
		for(int i =0 ; i < _arrWebData.size(); i++){
			temData += _arrWebData.get(i).toString(); 
		}
		_webdata += temData;
		_webdata += HT_HEAD_E;
		
		// The emoticons asset folder is used as the base URL so the image tags from cvt2Emoticon
		// resolve.
		_web.loadDataWithBaseURL("file:///android_asset/emoticons/", _webdata, "text/html", "utf-8", "file:///android_asset/emoticons/");
		_web.invalidate();
		_webScr.fullScroll(ScrollView.FOCUS_DOWN);
		_editChat.setFocusableInTouchMode(true);
		_editChat.requestFocus();
	}

	/**
	 * Loads an empty page but leaves _arrWebData untouched, so the next LoadHTML shows all stored
	 * lines again.
	 */
	public void Clear() {
		if(_arrWebData.size() == 0 || _web == null)
			return;
		
		_webdata = "";
		_webdata = _webdata + HT_HEAD_S;
		_webdata = _webdata + HT_HEAD_E;
		_web.loadData(_webdata, "text/html", "UTF-8");
	}

	/**
	 * Linear search over tb_emot that returns the index of c, or -1 when c is absent. For example,
	 * 'c' gives 10 and ':' gives -1.
	 */
	public static int isEmoticon(char c) {
		int len = tb_emot.length();
		int i;
		for(i = 0; i < len; i++) {
			if(c == tb_emot.charAt(i))
				break;
		}
		if(i >= len)
			return -1;
		else
			return i;
	}

	public static String cvt2Emoticon(String str) {
		return cvt2Emoticon(str, false);
	}

	/**
	 * ':' is escaped too, so text that has already been escaped keeps no bare colon for a later
	 * cvt2Emoticon pass to read as an emoticon prefix.
	 */
	private static String escapeHtmlChar(char c) {
		switch(c) {
		case '&': return "&amp;";
		case '<': return "&lt;";
		case '>': return "&gt;";
		case '"': return "&quot;";
		case '\'': return "&#39;";
		case ':': return "&#58;";
		default: return String.valueOf(c);
		}
	}

	private static String escapeHtml(String str) {
		if(str == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < str.length(); i++)
			sb.append(escapeHtmlChar(str.charAt(i)));
		return sb.toString();
	}

	/**
	 * Scans left to right. A ':' with a table character after it consumes both characters and
	 * emits an image span whose index is padded to two digits: ":c" gives index 10 and e10.gif,
	 * ":D" gives e01.gif. A ':' before any other character emits both characters unchanged, and
	 * each character is HTML-escaped when escape is true. Null input yields an empty string.
	 */
	private static String cvt2Emoticon(String str, boolean escape) {
		if(str == null)
			str = "";
		String dst = "";
		String tag = "";
		char c1, c2;
		int idx;
		int len = str.length();
		for(int i = 0; i < len; i++)
		{
			c1 = str.charAt(i);
			// A ':' in the last position has no following character, so it falls to the plain
			// branch and is kept (as &#58; when escaping).
			if(c1 == ':' && i + 1 < len)
			{
				c2 = str.charAt(++i);
				idx = isEmoticon(c2);
				if(idx >= 0)
				{
					// emoticon images are named with two-digit indices
					if(idx < 10)
						tag = "<span><img src=file:///android_asset/emoticons/e0" + String.valueOf(idx) + ".gif class='ico'></span>";
					else
						tag = "<span><img src=file:///android_asset/emoticons/e" + String.valueOf(idx) + ".gif class='ico'></span>";
					dst += tag;
				}
				else
				{
					dst += escape ? escapeHtmlChar(c1) : String.valueOf(c1);
					dst += escape ? escapeHtmlChar(c2) : String.valueOf(c2);
				}
			}
			else
				dst += escape ? escapeHtmlChar(c1) : String.valueOf(c1);
		}

		return dst;
	}

	/**
	 * Type 0 shows blue, 1 red and 2 green, each with a "### " prefix. Any other type adds
	 * nothing.
	 */
	public void chatMsg(int type, String msg) {
		if(type == 0) {
			String str = "<font color='#0080ff'>### " + msg + "</font><br>";
			SetComment(str);
		}
		else if(type == 1) {
			String s = "<font color='#ff0000'>### " + msg + "</font><br>";
			SetComment(s);
		}
		else if(type == 2) {
			String s = "<font color='#008000'>### " + msg + "</font><br>";
			SetComment(s);
		}
	}

	public void SetComment(String comment)
	{
		// Fragments of 5 characters or fewer are not stored, but the page is still reloaded.
		if(comment.length() > 5) {
			_arrWebData.add(comment);
			if (_arrWebData.size() > _max_lines) //Remove oldest line
				_arrWebData.remove(0);
		}

		LoadHTML();
	}

	public void setMessage(String head, String body)
	{
		// The body passes through the emoticon converter without escaping. Bodies from
		// net_handleUI are already converted, and their escaped colons stop a second match.
		body = cvt2Emoticon(body);
		
		String msg;
		
		// The head is inserted as given; net_handleUI HTML-escapes the name and level before
		// calling.
		msg = "<div style=\"word-break:break-all;\"><font color='#0000C8'>" + head + "</font> : " + body + "</div>";
		_arrWebData.add(msg);
		if (_arrWebData.size() > _max_lines) //Remove oldest line
			_arrWebData.remove(0);

		LoadHTML();
	}

	class MyWebClient extends WebViewClient {
		/**
		 * A clicked link loads inside this same WebView instead of leaving the app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Reads the packet kind from the common header, then unpacks the full buffer into _cp for
	 * kinds 0x8CF5 and 0x8CFF, or into _mp for 0x8D04. Other kinds are ignored.
	 */
	public void net_handleData(byte[] buff) {
		Protocol.THeadPkt h = new Protocol.THeadPkt();
		h.unpack(buff);
		switch(h.PktKind) {
			case 0x8CF5:
			case 0x8CFF:
				_cp.unpack(buff);
				break;
			case 0x8D04:
				_mp.unpack(buff);
				break;
		}
	}

	public void net_handleUI(int kind) {
		String name;
		String lvl;
		String head;
		String body;
		switch(kind) {
		case 0x8CF5:
		case 0x8CFF:
			// Shows the nickname when the sender's language matches the user's own, otherwise the
			// name.
			if(CMyInfo._dbi.Lang == _cp.Lang)
				name = _cp.Nick;
			else
				name = _cp.Name;
			// The mask reads Glvl as 0 to 255, so a byte stored as negative still maps to a level
			// string.
			lvl = CUtils.glvl2str(_cp.Glvl & 0xFF);
			head = "" + escapeHtml(name) + " [" + escapeHtml(lvl) + "]";
			body = cvt2Emoticon(_cp.Text, true);
			setMessage(head, body);
			break;
		case 0x8D04:
			if(CMyInfo._dbi.Lang == _mp.Lang)
				name = _mp.Nick;
			else
				name = _mp.Name;
			lvl = CUtils.glvl2str(_mp.Glvl & 0xFF);
			head = "" + escapeHtml(name) + " [" + escapeHtml(lvl) + "]";
			// This packet carries no text of its own. The body is looked up from the local
			// database by _mp.Code.
			body = CDBHandler.getInstance().querySentense(_mp.Code, 9, 0);
			setMessage(head, body);
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
