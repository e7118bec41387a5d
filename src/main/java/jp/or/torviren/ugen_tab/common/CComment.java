/*
 * A fixed-height comment panel made of a strip, an inner layout inset by margins, a ScrollView and
 * one TextView, so text taller than the strip scrolls vertically. SetComment is the only method
 * that changes the text. Show and Hide switch the whole panel, and the click-related methods do
 * nothing.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CComment extends LinearLayout implements View.OnClickListener
{
	//----------------------------------
	// メンバー
	//----------------------------------
	int 		m_passW	= 15;
	
	Context        	m_parent = null;
	LinearLayout    m_mainLayout = null;
	/**
	 * Created in initGUI, which both constructors call; the null check in SetComment covers only
	 * calls made before that point.
	 */
	TextView        m_textView = null;
	ScrollView      m_scroll = null;
	
	
	//----------------------------------
	// クラス読込
	//----------------------------------
	public CComment(Context context)
	{
		super(context);
		
		initGUI(context);
	}
	
	
	
	//----------------------------------
	// クラス読込(XMLも含む)
	//----------------------------------
	public CComment(Context context, AttributeSet attrs)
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
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0xFFEBEEF2);
		// The height is 90 raw pixels, not dip, and it caps how much of the comment is visible
		// before scrolling is needed.
		this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 90));
		
		m_mainLayout  =new  LinearLayout(context);
		m_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutBtn =
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// These raw-pixel margins of 15, 10, 7 and 10 inset the scrolling area from the edges of
		// the strip.
		layoutBtn.leftMargin	= 15;
		layoutBtn.topMargin		= 10;
        layoutBtn.rightMargin	=  7;
        layoutBtn.bottomMargin	= 10;
		
		m_mainLayout.setLayoutParams(layoutBtn);
		// Fully transparent, so the light grey of the outer strip shows around and behind the
		// text.
		m_mainLayout.setBackgroundColor(0x00000000);
		this.addView(m_mainLayout);
		
		// スクロールビュー
		m_scroll = new ScrollView(context);
        // A ScrollView lets its one child grow past its own height, which is what makes long
        // comments scrollable.
        m_scroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        m_mainLayout.addView(m_scroll);
		
		// テキストビュー作成
		m_textView	= new TextView(this.getContext());
		// With the one-argument form of setTextSize the value is in sp, so it follows the user's
		// font scale.
		m_textView.setTextSize(16);
		m_textView.setGravity(Gravity.LEFT);
		m_textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        m_textView.setTextColor(0xff000000);
        m_textView.setScrollbarFadingEnabled(true);
        m_textView.setScrollContainer(true);
        
        m_scroll.addView(m_textView);
        
	}
	
	//----------------------------------------------
	// 背景イメージをセット（処理なし）
	//----------------------------------------------
	public void SetDefaultBackgroundImage()
	{
	}
	
	
	
	//----------------------------------------------
	// コメントの内容を修正する
	//----------------------------------------------
	public void SetComment(String _cmt)
	{
		if (m_textView != null)
		{
			// A CR LF pair is appended, so the scrolled text ends with a line break after the last
			// line.
			m_textView.setText(_cmt + "\r\n");
		}
	}
	
	//----------------------------------------------
	// セットクリックリスナー（処理なし）
	//----------------------------------------------
	public void SetClickListener(android.view.View.OnClickListener _lis)
	{
	}
	
	
	//----------------------------------------------
	// クリックリスナーコールバック
	//----------------------------------------------
	@Override
	public void onClick(View v)
	{
	}
	
	

	//----------------------------------------------
	// 非表示にする
	//----------------------------------------------
	public void Hide()
	{
		this.setVisibility(View.GONE);
	}
	
	
	//----------------------------------------------
	// 表示する
	//----------------------------------------------
	public void Show()
	{
		this.setVisibility(View.VISIBLE);
	}
	
	
	//----------------------------------------------
	// DIP変換
	//----------------------------------------------
	int GetDiptoPx(int dip)
	{
		// Same conversion as in the other views: the result is truncated, so 10 dip at density 1.5
		// gives 15 pixels, and the method returns 0 with no context.
		int	px;
		if (m_parent == null)
			px = 0;
		else
			px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources().getDisplayMetrics());
		
		return px;
	}
}
