/*
 * Draws a 44 dp horizontal bar with a fixed-width left area and a right area holding two bold
 * buttons, whose captions come from localized strings with built-in fallbacks. SetListener wraps
 * both buttons so that a click first highlights that button through SelectChangeToggle, which
 * records its tag as the current index, and then forwards the click to the caller's listener.
 * SettingSortBtn rebuilds the buttons with the bar itself as their listener, so SetListener has to
 * be called again after each rebuild for clicks to reach the caller.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CArrangeBar extends LinearLayout implements View.OnClickListener {
	public static final int ID_ALLBTN = 0;
	public static final int ID_HIBTN = 1;
	public static final int ID_EVLEVEL = 2;

	public final float BTN_FONT_SIZS = 14.8f;

	Button m_btn;
	Context m_parent;

	String m_strBtn1 = "";
	String m_strBtn2 = "";
	String m_strTitle1 = "";
	String m_strTitle2 = "";

	LinearLayout m_lineBtnL;
	LinearLayout m_lineBtnR;

	/**
	 * Stays -1 until a button is clicked through a SetListener wrapper; after that it is 0 or 2,
	 * parsed from the clicked button's tag.
	 */
	int m_currentButtonIndex = -1;

	public CArrangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initGUI(context);
	}

	public CArrangeBar(Context context) {
		super(context);
		initGUI(context);
	}

	void initGUI(Context context) {
		m_parent = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(0xFF505050);
		// Sizes go through GetDiptoPx, so 44 dp becomes 88 px on a screen with density 2.0.
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, GetDiptoPx(44)));

		m_lineBtnL = new LinearLayout(context);
		m_lineBtnL.setOrientation(LinearLayout.HORIZONTAL);
		m_lineBtnL.setLayoutParams(new LinearLayout.LayoutParams(
				GetDiptoPx(210), LinearLayout.LayoutParams.MATCH_PARENT));
		m_lineBtnL.setBackgroundColor(0x50FF10);

		addView(m_lineBtnL);

		// 여기에 버튼 2개 들어가야 함
		m_lineBtnR = new LinearLayout(context);
		m_lineBtnR.setOrientation(LinearLayout.HORIZONTAL);
		m_lineBtnR.setGravity(Gravity.CENTER);
		m_lineBtnR.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		m_lineBtnR.setBackgroundColor(0xFF50FF);
		m_lineBtnR.setPadding(0, GetDiptoPx(2), 0, 0);

		addView(m_lineBtnR);

		SettingSortBtn(); // 버튼 2개 만들기
	}

	Button m_allBtn;
	Button m_nlvBtn;

	/**
	 * Each call replaces the pair in m_lineBtnR and points m_allBtn/m_nlvBtn at the new pair.
	 * SettingGameView and SettingLobbyView both call it again.
	 */
	public void SettingSortBtn() {
		m_lineBtnR.removeAllViews();
		m_allBtn = new Button(getContext());
		String str = CUtils.localString(R.string.L_TOTAL, "전체");
		m_allBtn.setText(str);
		m_allBtn.setTextSize(BTN_FONT_SIZS);
		m_allBtn.setOnClickListener(this);
		m_allBtn.setTypeface(m_allBtn.getTypeface(), Typeface.BOLD);

		// The id follows the ID_ constants, but SelectChangeToggle reads only the tag to set the
		// current index.
		m_allBtn.setId(ID_ALLBTN);
		m_allBtn.setTag("0");

		m_lineBtnR.addView(m_allBtn);

		m_nlvBtn = new Button(getContext());
		str = CUtils.localString(R.string.L_EQUAL, "맞수");
		m_nlvBtn.setText(str);
		m_nlvBtn.setTextSize(BTN_FONT_SIZS);
		m_nlvBtn.setOnClickListener(this);
		m_nlvBtn.setTypeface(m_nlvBtn.getTypeface(), Typeface.BOLD);

		// This button gets id ID_EVLEVEL and tag "2", so selecting it yields index 2, never
		// ID_HIBTN's 1.
		m_nlvBtn.setId(ID_EVLEVEL);
		m_nlvBtn.setTag("2");

		m_lineBtnR.addView(m_nlvBtn);
	}

	public void SettingGameView() {
		SettingSortBtn(); // 버튼 2개 만들기

	}

	public void SettingLobbyView() {
		SettingSortBtn();
	}

	/**
	 * Must run after SettingSortBtn, because it replaces the listeners on the current pair only;
	 * the caller receives the clicked button as v, whose id can be compared with ID_ALLBTN or
	 * ID_EVLEVEL.
	 */
	public void SetListener(final View.OnClickListener _lis) {

		m_allBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SelectChangeToggle(m_allBtn); // 버튼 토글링 하는 함수

				_lis.onClick(v);

			}

		});

		m_nlvBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				SelectChangeToggle(m_nlvBtn); // 버튼 토글링 하는 함수
				_lis.onClick(v);
			}

		});
	}

	/**
	 * Both buttons are reset before the given one turns teal, so exactly one highlight remains;
	 * btn must carry a numeric string tag, or Integer.valueOf throws NumberFormatException.
	 */
	public void SelectChangeToggle(Button btn) {
		// 전부 원상태
		m_allBtn.setTextColor(Color.BLACK);
		m_nlvBtn.setTextColor(Color.BLACK);

		m_allBtn.setClickable(true);
		m_nlvBtn.setClickable(true);

		// 클릭된것만 푸른색
		btn.setTextColor(0xFF008080);

		String id = (String) btn.getTag();
		m_currentButtonIndex = Integer.valueOf(id);
	}

	/**
	 * This is the listener SettingSortBtn installs; it ignores clicks, so nothing is highlighted
	 * until SetListener replaces it.
	 */
	@Override
	public void onClick(View v) {

	}

	public int GetCurrentButtonIndex() {
		return m_currentButtonIndex;
	}

	/**
	 * Converts dp to whole pixels, truncating the fraction, and returns 0 when no context is
	 * stored; for example, 44 dp at density 1.5 gives 66.
	 */
	int GetDiptoPx(final int dip) {
		return (m_parent == null) ? 0 : (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, m_parent.getResources()
						.getDisplayMetrics());
	}
}
