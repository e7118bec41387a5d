/*
 * A title bar: a dark strip 45 dip high holding one bold, centred TextView that fills it. The
 * setters change only that label's text, size and colour, or the strip's background. Sizes in dip
 * are turned into pixels when the view is built, using the screen density.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.or.torviren.ugen_tab.base.CUtils;

//-------------------------------------------------------------------------
// コメントタイトルバー
//-------------------------------------------------------------------------
public class CCommentTitle extends LinearLayout
{
	//--------------------------
	// メンバ
	//--------------------------
	static String	_returnStrValue		= "";
	
	public static final int	MODE_NONE	= -1;
	public static final int	MODE_ARROW	= 0;
	
	/**
	 * Field initialisers run after the superclass constructor returns, so getContext() is already
	 * set here; each dip value becomes whole pixels, for example 7 dip at density 2 gives 14.
	 */
	public final  Rect	RC_ARROW	= new Rect( CUtils.GetDiptoPx(getContext(), 12.0F),  CUtils.GetDiptoPx(getContext(), 7.0F),  CUtils.GetDiptoPx(getContext(), 7.0F),  CUtils.GetDiptoPx(getContext(), 8.0F) );	// 右側に矢印ボックス
	public final Rect   RC_BOX      = new Rect(CUtils.GetDiptoPx(getContext(), 10.0F),  CUtils.GetDiptoPx(getContext(), 7.0F),  CUtils.GetDiptoPx(getContext(), 10.0F),  CUtils.GetDiptoPx(getContext(), 8.0F));         // マージン

	/**
	 * These sizes are in sp, because the one-argument setTextSize uses sp; TITLE_FONT_SIZB is the
	 * size the title starts with.
	 */
	public final float	TITLE_FONT_SIZB		= 18;
	public final float	TITLE_FONT_SIZS		= 16.8f;
	public final float	TITLE_FONT_SIZSUB	= 12.8f;
	public final float	BTN_FONT_SIZS		= 12.8f;
	
	
	Context	m_parent	= null;
	
	TextView	m_title		= null;
	
	public CCommentTitle(Context context)
	{
		super(context);
		
		initGUI(context);
	}
	
	
	
	//--------------------------
	// コンストラクタ(XMLも対応)
	//--------------------------
	public CCommentTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initGUI(context);
	}
	
	
	
	//--------------------------
	// 初期化
	//--------------------------
	void initGUI(Context context)
	{
		m_parent = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0xFF404040);
		// m_parent is assigned just above, and this line depends on that order: with no context
		// GetDiptoPx returns 0, and the bar would have no height. At density 2 the bar is 90
		// pixels high.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, GetDiptoPx(45)));
		
		m_title	 = new TextView(this.getContext());
		m_title.setText("");
		m_title.setTextSize(TITLE_FONT_SIZB);
		// Keeps the current typeface family and only adds bold.
		m_title.setTypeface( m_title.getTypeface(), Typeface.BOLD );
		m_title.setGravity(Gravity.CENTER);
		m_title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		this.addView(m_title);
		
	}

	
	/**
	 * Passes the measure specs straight to LinearLayout, so measuring works exactly as in the base
	 * class.
	 */
	@Override
    protected void onMeasure( int w, int h )
    {
        super.onMeasure( w, h );
    }

	
	//--------------------------
	// 背景イメージ
	//--------------------------
	public void SetBackgroundDrawable(Drawable drawable) {
		// Replaces the dark grey colour set in initGUI as the bar's background.
		this.setBackgroundDrawable(drawable);
	}
	
	
	
	//--------------------------
	// タイトル文字サイズ指定
	//--------------------------
	public void SetTitleFontSiz(float size)
	{
		if (m_title != null)
		{
			m_title.setTextSize(size);
			// Asks for a redraw after the size change.
			m_title.invalidate();
		}
	}
	
	
	
	//--------------------------
	// タイトル
	//--------------------------
	public void SetTitle(String title)
	{
		// No null check is needed here, because both constructors create m_title through initGUI.
		m_title.setText(title);
	}
	
	public String GetTitle()
	{
		return m_title.getText().toString();
	}
	
    //--------------------------
    // タイトルテキスト色設定
    //--------------------------
    public void SetTitleTextColor(int color)
    {
        if (m_title != null)
        {
            m_title.setTextColor(color);
        }
    }
	
	//--------------------------
	// DIP変換
	//--------------------------
	int GetDiptoPx(int dip)
	{
		// Returns 0 when no context is stored; otherwise it truncates, so 45 dip at density 1.33
		// gives 59 pixels.
		int	px;
		if (m_parent == null)
			px = 0;
		else
			px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources().getDisplayMetrics());
		
		return px;
	}
	
	
	
}
