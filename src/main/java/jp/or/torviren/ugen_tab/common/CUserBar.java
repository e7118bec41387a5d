package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;

/**
 * Player bar of the boards: one half for black (turn 1), one for white (turn 2). Each half shows
 * the stone colour, flag, name and level, the captured stones, a countdown clock icon and the
 * clock text. The side to move is highlighted.
 */
public class CUserBar extends LinearLayout {
	public final float NAME_FONT_SIZ = 15.0f;
	public final float INFO_FONT_SIZ = 13.0f;
	static final int COL_TURN = 0x60000000;
	static final int COL_BYOYOMI = 0xFFFFA0A0;

	Context m_parent = null;

	LinearLayout m_lineB = null;
	LinearLayout m_lineW = null;
	ImageView m_flagB = null;
	ImageView m_flagW = null;
	TextView m_infoB = null;
	TextView m_infoW = null;
	TextView m_sasukB = null;
	TextView m_sasukW = null;
	ImageView m_clockB = null;
	ImageView m_clockW = null;
	TextView m_timeB = null;
	TextView m_timeW = null;
	LinearLayout m_rowTimeB = null;
	LinearLayout m_rowTimeW = null;

	String _bInfo = "";
	String _wInfo = "";

	/**
	 * RunClock shows the clock and posts this to hide it half a second later, so the icon blinks
	 * once per countdown second.
	 */
	Runnable _blink = new Runnable() {
		public void run() {
			HideClock();
		}
	};

	public CUserBar(Context context) {
		super(context);
		initGUI(context);
	}

	public CUserBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGUI(context);
	}

	void initGUI(Context context) {
		m_parent = context;

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Same 102 pixels as CNaviBar, which takes its place on the boards.
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 102));
		setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

		m_lineB = new LinearLayout(context);
		m_lineW = new LinearLayout(context);
		LinearLayout[] lines = {m_lineB, m_lineW};
		for (int i = 0; i < 2; i++) {
			LinearLayout line = lines[i];
			line.setOrientation(LinearLayout.VERTICAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			LayoutParams lp = new LayoutParams(0, LayoutParams.FILL_PARENT);
			lp.weight = 0.5f;
			line.setLayoutParams(lp);
			line.setPadding(CUtils.GetDiptoPx(context, 7), 0, CUtils.GetDiptoPx(context, 7), 0);
			addView(line);

			// first row: stone colour, flag, name and level
			LinearLayout row1 = new LinearLayout(context);
			row1.setOrientation(LinearLayout.HORIZONTAL);
			row1.setGravity(Gravity.CENTER_VERTICAL);
			line.addView(row1);

			ImageView stone = newIcon(context, i == 0 ? R.drawable.bstone : R.drawable.wstone, 20);
			row1.addView(stone);
			ImageView flag = newIcon(context, 0, 20);
			row1.addView(flag);
			TextView info = newText(context, NAME_FONT_SIZ);
			info.setTypeface(info.getTypeface(), Typeface.BOLD);
			info.setEllipsize(TruncateAt.END);
			row1.addView(info);

			// second row: captured stones (shown with the other colour), clock icon, clock text
			LinearLayout row2 = new LinearLayout(context);
			row2.setOrientation(LinearLayout.HORIZONTAL);
			row2.setGravity(Gravity.CENTER_VERTICAL);
			line.addView(row2);

			row2.addView(newIcon(context, i == 0 ? R.drawable.wstone : R.drawable.bstone, 14));
			TextView sasuk = newText(context, INFO_FONT_SIZ);
			sasuk.setText("0");
			row2.addView(sasuk);

			LinearLayout rowTime = new LinearLayout(context);
			rowTime.setOrientation(LinearLayout.HORIZONTAL);
			rowTime.setGravity(Gravity.CENTER_VERTICAL);
			row2.addView(rowTime);
			ImageView clock = newIcon(context, R.drawable.i_clock, 16);
			clock.setVisibility(GONE);
			rowTime.addView(clock);
			TextView time = newText(context, INFO_FONT_SIZ);
			rowTime.addView(time);

			if (i == 0) {
				m_flagB = flag; m_infoB = info; m_sasukB = sasuk;
				m_clockB = clock; m_timeB = time; m_rowTimeB = rowTime;
			} else {
				m_flagW = flag; m_infoW = info; m_sasukW = sasuk;
				m_clockW = clock; m_timeW = time; m_rowTimeW = rowTime;
			}
		}
	}

	ImageView newIcon(Context context, int rid, int dip) {
		ImageView img = new ImageView(context);
		int px = CUtils.GetDiptoPx(context, dip);
		LayoutParams lp = new LayoutParams(px, px);
		lp.rightMargin = CUtils.GetDiptoPx(context, 4);
		img.setLayoutParams(lp);
		if (rid != 0)
			img.setBackgroundDrawable(getResources().getDrawable(rid));
		return img;
	}

	TextView newText(Context context, float siz) {
		TextView tv = new TextView(context);
		tv.setTextSize(siz);
		tv.setTextColor(Color.WHITE);
		tv.setSingleLine();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.rightMargin = CUtils.GetDiptoPx(context, 8);
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * n is the server's language code minus one, giving drawable "nflag"+n. An unknown flag leaves
	 * the image empty.
	 */
	void setFlag(ImageView img, int n) {
		int id = getResources().getIdentifier("nflag" + n, "drawable", OroBaduk.__rootActivity.getPackageName());
		if (id != 0)
			img.setBackgroundDrawable(getResources().getDrawable(id));
	}

	public void SetBflag(int n) { setFlag(m_flagB, n); }
	public void SetWflag(int n) { setFlag(m_flagW, n); }

	public void SetBUserInfo(String info) {
		_bInfo = info;
		m_infoB.setText(info);
	}

	public void SetWUserInfo(String info) {
		_wInfo = info;
		m_infoW.setText(info);
	}

	public String GetBUserInfo() { return _bInfo; }
	public String GetWUserInfo() { return _wInfo; }

	/**
	 * 1 highlights black, 2 white; any other value highlights neither.
	 */
	public void SetTurn(int turn) {
		m_lineB.setBackgroundColor(turn == 1 ? COL_TURN : 0);
		m_lineW.setBackgroundColor(turn == 2 ? COL_TURN : 0);
	}

	public void SetBSasuk(int n) { m_sasukB.setText("" + n); }
	public void SetWSasuk(int n) { m_sasukW.setText("" + n); }

	/**
	 * Example: "0:00:25 (30/3)" as CBTimer builds it.
	 */
	public void SetTimeInfo(int turn, String str) {
		if (turn == 1)
			m_timeB.setText(str);
		else
			m_timeW.setText(str);
	}

	/**
	 * ticko is 1 once that side is in byo-yomi; its clock text then turns red.
	 */
	public void SetTickC(int turn, int ticko) {
		int col = (ticko == 1) ? COL_BYOYOMI : Color.WHITE;
		if (turn == 1)
			m_timeB.setTextColor(col);
		else
			m_timeW.setTextColor(col);
	}

	/**
	 * Shows the countdown clock of one side and hides the other.
	 */
	public void ShowClock(int turn) {
		m_clockB.setVisibility(turn == 1 ? VISIBLE : GONE);
		m_clockW.setVisibility(turn == 2 ? VISIBLE : GONE);
	}

	public void HideClock() {
		m_clockB.setVisibility(GONE);
		m_clockW.setVisibility(GONE);
	}

	/**
	 * count 1..9 is 10 minus the seconds left. The clock icon shown by ShowClock blinks off after
	 * half a second.
	 */
	public void RunClock(int count) {
		removeCallbacks(_blink);
		postDelayed(_blink, 500);
	}

	public void StopTimer() {
		removeCallbacks(_blink);
		HideClock();
	}

	/**
	 * For game records: no clocks at all.
	 */
	public void DisableTimer() {
		StopTimer();
		m_rowTimeB.setVisibility(GONE);
		m_rowTimeW.setVisibility(GONE);
	}

	public void Show() { setVisibility(VISIBLE); }
}
