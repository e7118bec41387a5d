/*
 * Shows the member registration web page in a WebView, under a title bar whose left button closes
 * the screen. The busy indicator starts with the load and stops when progress reaches 100. Links
 * load in the same view, and Back walks its history.
 */
package jp.or.torviren.ugen_tab.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

public class CRegMember extends CBaseActivity {

	public CTitleBar _titleBar = null;
	public WebView _web = null;
	/**
	 * Loading the URL in the same view and returning true keeps each link inside this WebView.
	 */
	class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cnewsview);

		_titleBar = (CTitleBar) findViewById(R.id.ctitlebar);
		// The label is the title of the activity that is on top at creation, which is the screen
		// that opened this one, because this screen registers itself only in onResume.
		_titleBar.SetLeftButton(OroBaduk.__getTopAct().getTitleText(), 0,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		String title = CUtils.localString(R.string.BTN_REGISTER, "회원가입");
		_titleBar.SetTitle(title, "");

		_web = (WebView) findViewById(R.id.web);
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		set.setBuiltInZoomControls(true);
		_web.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					OroBaduk.__stop_nipp();
				}
			}
		});
		_web.loadUrl(CUtils.localString(R.string.URL_REG_MEMBER, "http://"));

		OroBaduk.__start_nipp(CUtils.localString(R.string.MSG_REGISTERPAGE,	"회원가입 페이지로 이동 중.."));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers as top activity so that shared UI goes to this screen.
		OroBaduk.__setTopActivity(this, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first walks the page history. The screen closes only when there is no page left
			// to go back to. The key is used here, so the base class does not close it as well.
			if (_web.canGoBack()) {
				_web.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
