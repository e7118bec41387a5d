/*
 * A horizontal playback bar built in code: a seek bar on the left and back, auto and forward image
 * buttons on the right. The bar is its own click and seek listener and forwards events to the
 * listeners set by SetOnBtnsListener, SetOnSeekListener and setOnTouchUpListener. The middle
 * button switches between auto and stop by swapping both its drawable and its view id, so the id a
 * click listener sees shows the current mode. Seek position is read and written as a fraction from
 * 0.0 to 1.0.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CNaviBar extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These constants double as view ids: click listeners tell the buttons apart with getId, and
	 * CID_ONAUTO and CID_ONSTOP are both used by the middle button.
	 */
	public final static int CID_ONSEEK = 0x00000001;
	public final static int CID_ONBACK = 0x00000002;
	public final static int CID_ONAUTO = 0x00000003;
	public final static int CID_ONSTOP = 0x00000004;
	public final static int CID_ONFORE = 0x00000005;
	
	static float _returnFValue = 0.0f;
	
	Button   m_btn  = null;
	Context  m_parent   = null;
	
	String m_strBtn1 = "";
	String m_strBtn2 = "";
	
	String m_strTitle1 = "";
	String m_strTitle2 = "";
	
	View.OnClickListener        m_OtherClickLis       = null;
	SeekBar.OnSeekBarChangeListener m_OtherSeekBarChangeLis  = null;
	View.OnTouchListener _touchUpListener = null;
	
	Button    m_btn1	    = null;
	Button    m_btn2	    = null;
	Button    m_btn3	    = null;

	LinearLayout m_mainLayout = null;
	LinearLayout m_lineNavi = null;
	LinearLayout m_lineBtn  = null;

	SeekBar _seekBar = null;

	ImageButton _lBtn  = null;
	ImageButton _rBtn  = null;
	ImageButton _mBtn  = null;

	/**
	 * Follows the middle button's mode and is set together with its id.
	 */
	boolean _auto = true;
	
	public CNaviBar (Context context) {
		super(context);
		
		initGUI(context);
	}

	public CNaviBar (Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initGUI(context);
	}
	
	void initGUI(Context context) {
		m_parent              = context;

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF000000);

		// The height is a fixed 102 pixels, not dp; OnLayOut applies the same value again.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 102));

		// Main
		m_mainLayout = new LinearLayout(context);

		m_mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		m_mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		m_mainLayout.setBackgroundColor(0x003310FF);
		m_mainLayout.setGravity(Gravity.CENTER);

		addView(m_mainLayout);		

		// left
		m_lineNavi = new LinearLayout(context);

		m_lineNavi.setOrientation(HORIZONTAL);		
		// A 148 dp column holds the 140 dp seek bar.
		m_lineNavi.setLayoutParams(new LinearLayout.LayoutParams(CUtils.GetDiptoPx(getContext(), 148), LayoutParams.MATCH_PARENT));
																											
		m_lineNavi.setBackgroundColor(0x00FF1000);
		m_lineNavi.setGravity(Gravity.CENTER);
		
		m_mainLayout.addView(m_lineNavi);
		
		// seekBar
		_seekBar = new SeekBar(context);
		_seekBar.setLayoutParams(new LayoutParams(CUtils.GetDiptoPx(getContext(), 140), CUtils.GetDiptoPx(getContext(), 48)));
		// With a max of 100, progress reads as a percentage, and GetSeekValue and SetSeekValue
		// scale by 100.
		_seekBar.setMax(100);
		_seekBar.setId(CID_ONSEEK);
		_seekBar.incrementProgressBy(1);
		_seekBar.setPadding(CUtils.GetDiptoPx(getContext(), 16), CUtils.GetDiptoPx(getContext(), 12), CUtils.GetDiptoPx(getContext(), 16), CUtils.GetDiptoPx(getContext(), 12));

		_seekBar.setThumb(getResources().getDrawable(R.drawable.seek_thumb_custom));
		m_lineNavi.addView(_seekBar);
		_seekBar.setBackgroundColor(0x003380FF);
		_seekBar.setOnSeekBarChangeListener(this);
		// Returning true for ACTION_DOWN consumes the press before the SeekBar's own handling.
		// ACTION_UP is forwarded to onSeekTouchup and then returns false. Every other action
		// returns false so the SeekBar still gets it.
		_seekBar.setOnTouchListener(new View.OnTouchListener() { // ACTION_UP Listener
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					onSeekTouchup(v, event);
					return false;
				}
				else {
					return false;
				}
				return true;
			}
		});
			
		// right
		m_lineBtn = new LinearLayout(context);

		m_lineBtn.setOrientation(HORIZONTAL);
		m_lineBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_lineBtn.setBackgroundColor(0x00FF00FF);
		// Buttons are packed from the left and centred vertically.
		m_lineBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			
		m_mainLayout.addView(m_lineBtn);

		_lBtn = new ImageButton(context);
		_lBtn.setId(CID_ONBACK);
		_lBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sel_b_prev));
		m_lineBtn.addView(_lBtn);
		_lBtn.setOnClickListener(this);
		
		_mBtn = new ImageButton(context);
		// The middle button starts in auto mode, matching _auto being true.
		_mBtn.setId(CID_ONAUTO);
		_mBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sel_b_auto));
	
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels and space the middle button from its neighbours.
		params.leftMargin  = 10;
		params.rightMargin = 10;
		_mBtn.setLayoutParams(params);
		
		m_lineBtn.addView(_mBtn);
		_mBtn.setOnClickListener(this);

		_rBtn = new ImageButton(context);
		_rBtn.setId(CID_ONFORE);
		_rBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sel_b_next));
		m_lineBtn.addView(_rBtn);
		
		_rBtn.setOnClickListener(this);
	}
	
	public void setOnTouchUpListener(View.OnTouchListener lis) {
		_touchUpListener = lis;
	}

	/**
	 * The outside listener gets the finger-up event of the seek bar, so a drag can be acted on
	 * once it ends.
	 */
	public void onSeekTouchup(View v, MotionEvent event) {
		if (_touchUpListener != null)
			_touchUpListener.onTouch(v, event);
	}
	
	public void OnLayOut() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 102));
	}
	
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void Hide() {setVisibility(GONE);}
	public void Show() {setVisibility(VISIBLE);}
	
	public float GetSeekValue() {
		if (_seekBar == null) {
			System.out.println("CNaviBar _seekBar Error");
			return 0.0f;
		}
		// Progress 37 gives 0.37; with no seek bar the result is 0.0.
		float val = (float)(_seekBar.getProgress()) / 100.f;
		return val;
	}
	
	public void SetSeekValue(float val) {
		if (_seekBar == null) {
			System.out.println("CNaviBar _seekBar Error");
		}
		
		if (val < 0.0 || val > 1.0) {
			System.out.println("CNaviBar set seek value over");
		}
		
		// The value is truncated, so 0.456 becomes 45.6 and then 45. Out-of-range values are only
		// logged, and SeekBar.setProgress clamps the result to 0 to 100.
		float progress = val * 100.f;
		_seekBar.setProgress((int)progress);
	}
	
	public void SetOnBtnsListener(View.OnClickListener _lis)  {m_OtherClickLis=_lis;}	
	public void SetOnSeekListener(SeekBar.OnSeekBarChangeListener _lis) {m_OtherSeekBarChangeLis=_lis;}
		
	public void OnClick(View v) {
		// The outside listener is called first; the switch after it adds no further action.
		if (m_OtherClickLis != null)
			m_OtherClickLis.onClick(v);
		switch (v.getId()) {
			case CID_ONSTOP:
			case CID_ONAUTO:
				break;
		}
	}

	
	/**
	 * SetAuto and SetStop always change drawable, id and _auto together, so GetAutoBtnState
	 * returns CID_ONAUTO or CID_ONSTOP, or -1 if the button is absent.
	 */
	public void SetAuto() {
		if (_mBtn != null) {
			Drawable btnImage = getResources().getDrawable(R.drawable.sel_b_auto);
			_mBtn.setBackgroundDrawable(btnImage);
			_mBtn.setId(CID_ONAUTO);
			_auto = true;
		}
	}
	
	public void SetStop() {
		if (_mBtn != null) {
			Drawable btnImage = getResources().getDrawable(R.drawable.sel_b_auto_act);
			_mBtn.setBackgroundDrawable(btnImage);		
			_mBtn.setId(CID_ONSTOP);
			_auto = false;
		}
	}
	
	public int GetAutoBtnState() {
		if (_mBtn != null)
			return _mBtn.getId();
		else
			return -1;
	}

	public void OnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only changes made by the user are forwarded, so a SetSeekValue call does not echo back
		// to the outside listener.
		if (m_OtherSeekBarChangeLis != null) {
			if (fromUser == true)
				m_OtherSeekBarChangeLis.onProgressChanged(seekBar, progress, fromUser);
		}
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {}
	/**
	 * The lower-case framework callbacks delegate to the capitalised methods that hold the logic.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {OnProgressChanged(seekBar, progress, fromUser);}
	public void onClick(View v) {OnClick(v);}
}
