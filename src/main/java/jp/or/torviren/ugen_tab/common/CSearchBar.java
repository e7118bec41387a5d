/*
 * Builds a horizontal search row in code: a single-line EditText that takes all the spare width,
 * then a fixed-size button, both inside 7 dp side padding. Owners read the query through
 * getEditText and attach the search action through SetSearchBtnListener, so the bar itself does no
 * searching.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;

/**
 * Search bar of CSearchView: a one-line edit field and a search button.
 */
public class CSearchBar extends LinearLayout {
	public final float BTN_FONT_SIZS = 12.8f;

	Context m_parent = null;
	EditText m_edit = null;
	Button m_btn = null;

	public CSearchBar(Context context) {
		super(context);
		initGUI(context);
	}

	public CSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context) {
		m_parent = context;

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The height is 90 raw pixels, not dp, while the paddings and the button margin go through
		// GetDiptoPx.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 90));
		setBackgroundDrawable(getResources().getDrawable(R.drawable.searchbar_bg));
		setPadding(CUtils.GetDiptoPx(context, 7), 0, CUtils.GetDiptoPx(context, 7), 0);

		m_edit = new EditText(context);
		// Width 0 with weight 1 gives the edit field whatever width the wrap-content button
		// leaves.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1.0f;
		m_edit.setLayoutParams(lp);
		m_edit.setSingleLine();
		m_edit.setBackgroundDrawable(getResources().getDrawable(R.drawable.searchbar));
		addView(m_edit);

		m_btn = new Button(context);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.leftMargin = CUtils.GetDiptoPx(context, 7);
		m_btn.setLayoutParams(lp2);
		// The one-argument setTextSize is in sp, so the label scales with the user's font setting.
		m_btn.setTextSize(BTN_FONT_SIZS);
		m_btn.setTextColor(Color.WHITE);
		m_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
		m_btn.setText(CUtils.localString(R.string.H_SEARCH, "찾기"));
		addView(m_btn);
	}

	public EditText getEditText() {
		return m_edit;
	}

	/**
	 * Until this is called the button has no click listener, and a tap does nothing.
	 */
	public void SetSearchBtnListener(OnClickListener lis) {
		m_btn.setOnClickListener(lis);
	}
}
