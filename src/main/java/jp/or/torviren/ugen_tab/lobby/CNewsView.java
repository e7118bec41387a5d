/*
 * Shows a news page in a WebView under a title bar whose right button reloads the news start page.
 * Once page progress reaches 100, the busy state ends through OroBaduk.__stop_nipp. Links whose
 * URL ends in mp4 open in CVideoView instead of the web view.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;
import jp.or.torviren.ugen_tab.common.CVideoView;

////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// NEWS 클라스
//
////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////
public class CNewsView extends CBaseFragment {

	//
	public CTitleBar _titleBar = null; //타이틀
	public WebView _web = null; //WEB창
	
	//
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cnewsview, null);
		
		//타이틀 설치
		_titleBar = (CTitleBar)view.findViewById(R.id.ctitlebar);
		String title = CUtils.localString(R.string.H_NEWS, "바둑뉴스");
		_titleBar.SetTitle(title, "");

		//Right Button
		String rbutton = CUtils.localString(R.string.BTN_LISTVIEW, "◀ 목 록");
		_titleBar.SetRightButton(rbutton, 0, new View.OnClickListener() {
			public void onClick(View v) {
				onHome();
			}
		});	

		//WEB창 설치
		_web = (WebView)view.findViewById(R.id.web);
		// The custom client is set before any page loads, so every link tap passes through
		// MyWebClient's mp4 check.
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true); //컨트롤표시
		_web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress ends the busy state; partial progress updates are ignored.
				if(progress == 100) //100%
					OroBaduk.__stop_nipp();
			}
		});
		// The start page comes from the URL_NEWS string resource, and onHome loads the same
		// address.
		_web.loadUrl(CUtils.localString(R.string.URL_NEWS, "http://"));
		
		//	
		return view;
	}
	//
	public void onStart() { super.onStart(); 
		//Back정리
		((OroBaduk)getActivity()).onCallbackFragment();	
	}
	public void onDestroy() { super.onDestroy(); }
	public void onResume() { super.onResume(); }
	public void onStop() { super.onStop(); }

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//바둑뉴스창
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// 뉴스목록으로 돌아간다
	void onHome() { _web.loadUrl(CUtils.localString(R.string.URL_NEWS, "http://")); }

	/*************************************************
	 * mp4 URL은 동영상창으로 연다.
	 *************************************************/
	class MyWebClient extends WebViewClient {
		//
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bRet = false;
			
			//동영상형식인가?
			int len = url.length();
			// The last three characters are compared case-insensitively, so a URL ending in ".MP4"
			// also opens in CVideoView with the address under "V_URL".
			if(url.substring(len-3).toLowerCase().equals("mp4")) {
				Intent intent = new Intent(getActivity(), CVideoView.class);
				intent.putExtra("V_URL",  url);
				startActivity(intent);
				// Returning true keeps the WebView from loading the video itself; returning false
				// lets it load any other link as usual.
				bRet = true;
			}
			//
			return bRet;
		}
	}
}
