/*
 * Shows one comment as HTML in a WebView placed inside a ScrollView. setComment stores the text
 * and LoadHTML rebuilds the page as the header, the comment, then the footer, loading it with a
 * base URL in the app's emoticons asset folder so that relative image paths in the comment load
 * from there. The comment is inserted without escaping, so it must already be HTML. Clicked links
 * do not navigate: MyWebClient passes them to the hosting activity's onLink, which requires the
 * context to be a CBoardActivity.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.or.torviren.ugen_tab.base.CBoardActivity;
import jp.or.torviren.ugen_tab.network.Protocol;

public class CCommentView extends LinearLayout
{
	//----------------------------------
	// メンバー
	//----------------------------------
	final String	HT_HEAD_S		= "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' /> <html><head><style type='text/css'><!--"
										+ ".talk_list {"
										+ "width:300; font-size:18px;"
										+ "color:#000000;"
										+ "font-family:AppleGothic;"
										+ "margin:0px;"
										+ "text-align:justify; "
										+ "line-height:1.6em;"
										+ "padding:10px 10px 10px 10px;"
										+ "} "
										+ ".talk_list a {"
										+ "font-size:18px;"
										+ "text-decoration:underline; "
										+ "color:#0000c8;"
										+ "}"
										+ ".talk_list span {"
										+ "padding:0 1px 0 1px;"
										+ "}"
										+ ".ico {"
										+ "vertical-align:text-bottom;"
										+ "}"
										+ "--></style></head><body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0' bgcolor='#ebeef2'>"
										+ "<div class='talk_list'>";
	final String	HT_HEAD_SCREND	= "<SCRIPT language=\"JavaScript\">"
										+ " window.scroll(0, document.body.offsetHeight);"
										+ " </SCRIPT>";
	final String	HT_HEAD_E		= "<br>"
										+ "</div></body></html>";
	final String	HT_HREF_S		= "<a href=''>";
	final String	HT_HREF_E		= "</a>";
	/**
	 * Holds the last page built by LoadHTML or Clear.
	 */
	public 	String 		_webdata	= "";
	public 	String 		_comment	= "";
	
	Context        	m_parent = null;
	WebView			_web		= null;
	ScrollView		_webScr		= null;
	
	
	int				_chatTextLineHeight	= 0;
	
	
	int				_pid	= 0;
	int				_groom	= 0;
	
	Protocol.TMOWCPacket	_cp	= new Protocol.TMOWCPacket();
	Protocol.TMOLCPacket	_mp	= new Protocol.TMOLCPacket();
	
	
	
	//----------------------------------
	// クラス読込
	//----------------------------------
	public CCommentView(Context context)
	{
		super(context);
		
		initGUI(context);
	}
	
	
	
	//----------------------------------
	// クラス読込(XMLも含む)
	//----------------------------------
	public CCommentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initGUI(context);
	}
	
	
	
	//----------------------------------
	// GUI初期化
	//----------------------------------
	@SuppressWarnings("deprecation")
	void initGUI(Context context)
	{
		m_parent = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(0xFFEBEEF2);
		this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 90));
		
		// HTML読み込み
        LoadHTML();
		
		// スクロールビュー作成
        _webScr = new ScrollView(m_parent);
        // The LoadHTML call above runs while _web is still null, so nothing is shown until
        // setComment loads a page.
        _webScr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        this.addView(_webScr);
        
        // WebView インスタンス生成
        _web = new WebView(m_parent);
        _web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets any script in the loaded HTML run.
        _web.getSettings().setJavaScriptEnabled(true);
        // Routes link clicks to MyWebClient instead of the WebView's default handling.
        _web.setWebViewClient(new MyWebClient());
        
        _web.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        _webScr.addView(_web);
	}

	
	
	
	//----------------------------------
	// コメントをセット
	//----------------------------------
	public void setComment(String cmt) {
		// Replaces the stored comment rather than appending to it, then rebuilds the whole page.
		_comment	= cmt;
		LoadHTML();
	}

	
	//----------------------------------------------
	// HTMLをロード
	//----------------------------------------------
	public void LoadHTML()
	{
		if (_web != null)
		{
			_webdata	= "";
			// The comment "hi" gives a page of HT_HEAD_S, then "hi", then
			// "<br></div></body></html>".
			_webdata	= HT_HEAD_S;
			_webdata	+= _comment;
			_webdata	+= HT_HEAD_E;
			
			
			// The base URL makes a relative source such as "smile.png" load from the emoticons
			// folder in the assets; the last argument is the history URL.
			_web.loadDataWithBaseURL("file:///android_asset/emoticons/", _webdata, "text/html", "utf-8", "file:///android_asset/emoticons/");

			_web.invalidate();
		}
	}
	
	
	
	//----------------------------------------------
	// HTMLクリア
	//----------------------------------------------
	public void Clear()
	{
		if (_web != null)
		{
			_webdata	= "";
			_webdata	+= HT_HEAD_S;
			_webdata	+= HT_HEAD_E;
			
			// Loads an empty styled page without the emoticons base URL. _comment is kept, so the
			// next LoadHTML shows the old comment again.
			_web.loadData(_webdata, "text/html", "UTF-8");
		}
	}
	
	
	
	//----------------------------------------------
	// リンククリックイベント
	//----------------------------------------------
	class MyWebClient extends WebViewClient
    {
        /**
         * Returning true stops the WebView from opening the URL itself. The cast throws a
         * ClassCastException if the view was created with any other kind of context.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // リンクをクリックすると呼び出される
        	CBoardActivity o = (CBoardActivity)m_parent;
        	o.onLink(url);
            return true;
        }
    }
	
	
	
	
}
