/*
 * Shows the help guide page in a WebView under a title bar. The title bar's left button is
 * labelled with the caller's ptitle; it removes this fragment and calls jPop to match the jPush
 * made in onStart.
 */
package jp.or.torviren.ugen_tab.lobby;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CUtils;
import jp.or.torviren.ugen_tab.common.CTitleBar;

public class CHelpView extends CBaseFragment {

	CTitleBar _titleBar = null;

	WebView _web = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.chelpview, null);
		
		_titleBar = (CTitleBar) view.findViewById(R.id.ctitlebar);
		
		// The caller must pass an arguments bundle, since ptitle is read from it directly.
		Bundle bundle = getArguments();
		String ptitle = bundle.getString("ptitle");

		_titleBar.SetLeftButton(ptitle, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(CHelpView.this);
				ft.commit();
				((OroBaduk)getActivity()).jPop();
			}
		});

		String tit = CUtils.localString(R.string.TIT_HELP, "도움말");
		_titleBar.SetTitle(tit, "");
		
		_web = (WebView) view.findViewById(R.id.web);
		
		_web.setWebViewClient(new MyWebClient());
		WebSettings set = _web.getSettings();
		set.setJavaScriptEnabled(true);
		// JavaScript and the built-in zoom controls are turned on for the guide page.
		set.setBuiltInZoomControls(true);

		_web.loadUrl( getResources().getString(R.string.URL_GUIDE));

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
	
	class MyWebClient extends WebViewClient {
		
		/**
		 * Each link is loaded into this same WebView, and returning true marks the navigation as
		 * handled here.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}
	}
}
