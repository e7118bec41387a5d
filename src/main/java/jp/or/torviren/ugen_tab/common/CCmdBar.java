/*
 * A horizontal command bar: the outer view is a fixed 90-pixel strip holding one inner layout with
 * a title-bar drawable, and the AddButton overloads append buttons to that inner layout from left
 * to right. Each button is also stored in a map under the string form of its integer key. The
 * lookup, visibility, enable and change methods all find buttons through that map, so an unknown
 * key makes them do nothing or return null. Spacing between buttons is read from m_passW at the
 * moment each button is added. Clear empties both the layout and the map together.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.or.torviren.ugen_tab.R;

public class CCmdBar extends LinearLayout implements View.OnClickListener
{
	//----------------------------------
	// メンバー
	//----------------------------------
	static int		_returnValue	= 0;
	/**
	 * Padding in raw pixels, as left, top, right and bottom, applied only to buttons made from a
	 * title string; the Rect is used just as a holder for four values.
	 */
	public final Rect RC_BOX		= new Rect(10,  11,  10,  13);			// ボタン内余白

	/**
	 * Gap in pixels put before every button except the first; it is read only when a button is
	 * added, so changing it never moves buttons already placed.
	 */
	int 		m_passW	= 13;
	
	Context        	m_parent = null;
	LinearLayout    m_mainLayout = null;							// メインレイアウト
	
	
	
	// フォントサイズ
	public final float	BTN_FONT_SIZS	= 13.2F;
	
	
	
	//----------------------------------
	// ボタン
	//----------------------------------
	Map< String, Button >	_mKeyBtn		= new HashMap < String, Button > ();
	
	
	
	String	reStr		= "";
	//----------------------------------
	// クラス読込
	//----------------------------------
	public CCmdBar(Context context)
	{
		super(context);
		
		
		initGUI(context);
		
	}
	
	
	
	//----------------------------------
	// クラス読込(XMLも含む)
	//----------------------------------
	public CCmdBar(Context context, AttributeSet attrs)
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
		// Kept for GetDiptoPx, which returns 0 while this is null.
		m_parent = context;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(0x5050FFFF);
		// The height is 90 raw pixels, not converted from dip, so the bar's physical size changes
		// with screen density.
		this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 90));
		
		// メインレイアウト作成
		m_mainLayout  =new  LinearLayout(context);
		m_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		m_mainLayout.setBackgroundColor(0xFF000000);
		// The drawable replaces the black colour set on the line above as the inner layout's
		// background.
		m_mainLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.titlebar));
		m_mainLayout.setGravity(Gravity.CENTER);
		// The inner layout is the bar's only child; all buttons are added to it, never directly to
		// the bar.
		super.addView(m_mainLayout);
		
	}
	
	
	
	//----------------------------------------------
	// ボタン追加
	//----------------------------------------------
	public Button AddButton(int key, String _title, android.view.View.OnClickListener _lis)
	{
        // If a key is used twice, the map entry points to the newer button while the older one
        // stays on screen and can no longer be reached by key.
        Button btn = new Button(this.getContext());
        btn.setTextSize(BTN_FONT_SIZS);
        btn.setTextColor(Color.WHITE); // 白
        btn.setText(_title);
        btn.setOnClickListener(_lis);
        LinearLayout.LayoutParams layoutBtn =
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        btn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sel_black_btn));
        btn.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
        
        // ボタン間のマージン
        if (m_mainLayout.getChildCount() >= 1)
        {
			// The first button gets no margin; with the default m_passW of 13, the second and
			// later buttons each start 13 pixels after their left neighbour.
			layoutBtn.leftMargin	= m_passW;
        }
		btn.setLayoutParams(layoutBtn);
		
        m_mainLayout.addView(btn);
        
        // Keys are stored as strings, so key 3 becomes "3"; every lookup converts with
        // String.valueOf the same way.
        _mKeyBtn.put(String.valueOf(key), btn);
        
        return btn;
    }
	
	
	
	//----------------------------------------------
	// ボタン追加(幅、高さ指定)
	//----------------------------------------------
	public Button AddButton(int key, String _title, android.view.View.OnClickListener _lis, int w, int h)
	{
        // The button is built and placed by the basic overload, then its size is replaced by a
        // fixed w by h in pixels.
        Button btn	= AddButton(key, _title, _lis);
		LinearLayout.LayoutParams layoutBtn =
	            new LinearLayout.LayoutParams(w, h);
		// keeps the margin that the inner AddButton gave a second or later button
		layoutBtn.leftMargin	= ((LinearLayout.LayoutParams)btn.getLayoutParams()).leftMargin;
		
		btn.setLayoutParams(layoutBtn);
		
		return btn;
    }
	
	
	
	//----------------------------------------------
	// ボタン追加
	//----------------------------------------------
	public Button AddButton(int key, int rid, android.view.View.OnClickListener _lis)
	{
        // Unlike the title overload, this sets no text, text size, colour or padding; the drawable
        // rid gives the button its whole look.
        Button btn = new Button(this.getContext());
        btn.setOnClickListener(_lis);
        LinearLayout.LayoutParams layoutBtn =
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        btn.setBackgroundDrawable(this.getResources().getDrawable(rid));
        
        // ボタン間のマージン
        if (m_mainLayout.getChildCount() >= 1)
        {
			layoutBtn.leftMargin	= m_passW;
        }
		btn.setLayoutParams(layoutBtn);
		
        m_mainLayout.addView(btn);
        
        _mKeyBtn.put(String.valueOf(key), btn);
        
        return btn;
    }
	
	
	
	//----------------------------------------------
	// ボタン追加(幅、高さ指定)
	//----------------------------------------------
	public Button AddButton(int key, int rid, android.view.View.OnClickListener _lis, int w, int h)
	{
        // Same pattern as the title version: build and place first, then swap in a fixed pixel
        // size that keeps the margin.
        Button btn	= AddButton(key, rid, _lis);
		LinearLayout.LayoutParams layoutBtn =
	            new LinearLayout.LayoutParams(w, h);
		// keeps the margin that the inner AddButton gave a second or later button
		layoutBtn.leftMargin	= ((LinearLayout.LayoutParams)btn.getLayoutParams()).leftMargin;
		
		btn.setLayoutParams(layoutBtn);
		
		return btn;
    }
	
	
	
	//----------------------------------------------
	// ボタン情報取得　ボタンハンドルを返す
	//----------------------------------------------
	public Button GetButton(int key)
	{
		// Returns null for a key that was never added or was removed by Clear or DeleteButton.
		if (_mKeyBtn.containsKey(String.valueOf(key)))
		{
			return _mKeyBtn.get(String.valueOf(key));
		}
		
		return null;
	}
	
	
	
	//----------------------------------------------
	// ボタン情報取得　ボタンタイトルを返す
	//----------------------------------------------
	public String GetButtonTitle(int button)
	{
		// Returns null for an unknown key; a button made from a drawable id, which gets no text,
		// gives an empty string.
		Button	btn	= GetButton(button);
		
		if (btn != null)
		{
			return btn.getText().toString();
		}
		
		return null;
	}
	


	//----------------------------------------------
	// ボタン情報取得　ボタン表示を切り替え
	//----------------------------------------------
	public void InVisibleButton(int button)
	{
		Button	btn	= GetButton(button);
		if (btn != null)
		{
			// INVISIBLE hides the button but keeps its space, so its neighbours do not move.
			btn.setVisibility(View.INVISIBLE);
		}
	}
	
	public void HideButton(int button)
	{
		Button	btn	= GetButton(button);
		if (btn != null)
		{
			// GONE removes the button's space, so the buttons to its right shift left; they keep
			// their own margins.
			btn.setVisibility(View.GONE);
		}
	}
	
	
	
	public void ShowButton(int button)
	{
		Button	btn	= GetButton(button);
		if (btn != null)
		{
			btn.setVisibility(View.VISIBLE);
		}
	}
	
	public void SetEnable(int button, boolean enable)
	{
		Button	btn	= GetButton(button);
		if (btn != null)
		{
			// Clickability, not the enabled state, is switched, so the button's drawable does not
			// change; only the text turns grey, which has no visible effect on a drawable-only
			// button.
			btn.setClickable(enable);
			if (enable)
				btn.setTextColor(Color.WHITE);
			else
				btn.setTextColor(Color.GRAY);
		}
	}
	
	
	
	//----------------------------------------------
	// ボタン情報取得　 タイトルとリスナーを変更する
	//----------------------------------------------
	public void ChangeButton(int key, String title, android.view.View.OnClickListener lis)
	{
		// An unknown key is ignored; the button keeps its place and its map entry.
		if (_mKeyBtn.containsKey(String.valueOf(key)))
		{
			Button btn = _mKeyBtn.get(String.valueOf(key));
			if (btn != null)
			{
				btn.setText(title);
				// setOnClickListener makes the button clickable; one that SetEnable turned off stays off
				boolean clickable = btn.isClickable();
				btn.setOnClickListener(lis);
				btn.setClickable(clickable);
			}
		}
	}
	
	
	

	//----------------------------------------------
	// ボタンの間隔を調整する
	//----------------------------------------------
	public void SetPassWidth(int width)
	{
		// Affects only buttons added after this call.
		m_passW	= width;
	}
	
	
	
	//----------------------------------------------
	// ボタン削除
	//----------------------------------------------
	public void DeleteButton(int idx)
	{
		// idx is a position in the inner layout, not a key. The map entry is removed first, while
		// getChildAt(idx) still returns the view being deleted. If the first button is deleted,
		// the new first button keeps its left margin.
		_mKeyBtn.values().remove(m_mainLayout.getChildAt(idx));
		m_mainLayout.removeViewAt(idx);
	}
	

	
	//----------------------------------------------
	// ボタンをクリア
	//----------------------------------------------
	public void Clear()
	{
		if (m_mainLayout != null)
		{
			// Clearing the map as well frees every key for reuse, and the next button added
			// becomes the first one again, without a margin.
			m_mainLayout.removeAllViews();
		}
		_mKeyBtn.clear();
	}
	
	
	
	//----------------------------------------------
	// セットクリックリスナー（処理なし）
	//----------------------------------------------
	public void SetClickListener(android.view.View.OnClickListener _lis)
	{
	}
	
	
	
	//----------------------------------------------
	// レイアウトのサイズを再設定
	//----------------------------------------------
	public void OnLayOut()
	{
		// Puts back the same 90-pixel full-width parameters that initGUI sets.
		this.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 90));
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
		// GONE hides the whole bar and gives its space to the surrounding layout.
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
		// Converts dip to pixels with the screen density and truncates the result, so 10 dip at a
		// density of 1.33 gives 13.3, which becomes 13. It returns 0 when no context is set.
		int	px;
		if (m_parent == null)
			px = 0;
		else
			px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources().getDisplayMetrics());
		
		return px;
	}
}
