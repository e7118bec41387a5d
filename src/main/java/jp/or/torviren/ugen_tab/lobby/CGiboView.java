/*
 * Shows a web page of game records chosen by the div argument and intercepts links to record
 * files. When CMyInfo.canAccess(14) holds and a link ends in sgf or c2f, the WebView does not
 * navigate. Instead, _http fetches the file and calls back url_handleData, which opens CGiboBoard
 * with the text, or url_handleError. __start_nipp and __stop_nipp bracket each page load and each
 * download, and the __isnipp check keeps a second tap from starting another download while one
 * runs.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.games.CGiboBoard;
import jp.or.torviren.ugen_tab.network.CHttpConnection;

public class CGiboView extends CBaseFragment implements View.OnTouchListener, View.OnClickListener, View.OnFocusChangeListener {

	static final int SCROLL_MAX = 100000;

	String _url = "";
	public String _webdata = "";
	
	final int _max_lines = 12;
			
	public CTitleBar _titleBar = null;
	public WebView _web = null;

	public boolean _oneTouch = false;
	
	InputMethodManager _immKeyboard = null;
	
	CHttpConnection _http = new CHttpConnection();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.cgiboview, null);

		Bundle bundle = getArguments();
		bundle.getInt("type", 0);
		int div = bundle.getInt("div", 0);
		String name = bundle.getString("name");
		String ptitle = bundle.getString("ptitle");
		
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		// The back button removes this fragment and calls jPop, pairing with the jPush made in
		// onStart.
		_titleBar.SetLeftButton(ptitle, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(CGiboView.this);
				ft.commit();
				((OroBaduk)getActivity()).jPop();
			}
		});

		SetTitle(name, "");
				
		_web = (WebView) view.findViewById(R.id.web);
		
		_web.setOnTouchListener(this);
		
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);

		_web.setOnClickListener(this);
		
		// div is appended straight onto the base URL string, so div 3 adds "3" to its end.
		_web.loadUrl( getResources().getString(R.string.URL_GIBOVIEW) + div );
		
		_immKeyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		return view;
	}
		
	public void onDestroy()
	{
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}
	
	public void onStart() {
		super.onStart();
		
		((OroBaduk) getActivity()).jPush(this);
	}

	public void onStop() {
		super.onStop();
	}
	
	public void SetTitle(String Title, String subTitle) {
		if ( _titleBar != null ) {
			_titleBar.SetTitle(Title, subTitle);
		}
	}

	/**
	 * _oneTouch is true after a single-finger down and false once that finger moves. Returning
	 * false leaves the touch for the WebView to scroll and zoom.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int act = event.getAction();
		if ( event.getPointerCount() == 1 ) {
			switch( act ) {
			
			case MotionEvent.ACTION_DOWN :
				_oneTouch = true;
				break;
			case MotionEvent.ACTION_MOVE :
				_oneTouch = false;
				break;
			}
		}
		return false;
	}
	
	/**
	 * Targets a point past the content: content height plus view height plus 500.
	 */
	public void ScrollEnd() {
		int canh = _web.getContentHeight();
		canh += _web.getHeight();
		_web.scrollTo(0, canh + 500);
	}
	
	@Override
	public void onClick(View v) {
		// Only a view with the chatedit id scrolls to the end; other clicks are ignored.
		switch( v.getId() ) {
		case R.id.chatedit :
			ScrollEnd();
			break;
		}
	}

	public void onFocusChange(View v, boolean hasFocus) {
		ScrollEnd();
	}
	
	@Override
	public void url_handleData(String data) {
		Intent it = new Intent(getActivity(), CGiboBoard.class);
		
		// gtype 0 goes with the whole downloaded text in gibo, where the storage list sends gtype
		// 1 and separate fields.
		it.putExtra("gtype", 0);
		it.putExtra("gibo", data);
		
		it.putExtra("ptitle", _titleBar.GetTitle());

		startActivity(it);
	}

	@Override
	public void url_handleError( int http_err ) {
		super.url_handleError(http_err);
		
		OroBaduk.__stop_nipp();
	}

	class MyWebClient extends WebViewClient {
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String msg = CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중..");
			OroBaduk.__start_nipp(msg);
		}

		public void onPageFinished(WebView view, String url) {
			OroBaduk.__stop_nipp();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			OroBaduk.__stop_nipp();
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 기보 열람 가능 권한 체크 
			
			if ( CMyInfo.canAccess(14) ) {
				// C2F/SGF 확장자 체크
				int len = url.length();
				// The last three characters, lowercased, choose the case. sgf and c2f are
				// downloaded and ctf is swallowed. Any other link, or a user without access,
				// returns false, so the WebView loads it itself.
				String extend = url.substring( len - 3 ).toLowerCase();
				if ( extend.equals("sgf") ) {
			// The loading indicator doubles as a busy flag. The link still returns true while a
			// download runs, so the tap is dropped.
			if ( !OroBaduk.__isnipp() ) {
				String msg = CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중..");
				OroBaduk.__start_nipp(msg);
				_http.open( CGiboView.this, url );
			}
					return true;
				} else if ( extend.equals("c2f") ) {
			if ( !OroBaduk.__isnipp() ) {
				String msg = CUtils.localString(R.string.MSG_DATALODING, "데이타 로딩 중..");
				OroBaduk.__start_nipp(msg);
				_http.open( CGiboView.this, url );
			}
					return true;
				} else if ( extend.equals("ctf") ) { //  ctf 링크는 열지 않음 
					return true;
				}
			}
			
			return false;
		}
	}
}
