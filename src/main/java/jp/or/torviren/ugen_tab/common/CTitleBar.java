/*
 * Builds a horizontal title bar from three child layouts: a left button slot, a centred title
 * column and a right button slot. initGUI creates the three slots. The SetTitle overloads create
 * the title, subtitle and text buttons inside those slots the first time they get text, and on
 * later calls only change the text. SetLeftButton and SetRightButton instead clear their slot and
 * rebuild a text Button or an ImageButton with the given listener, which replaces anything
 * SetTitle put there. The title's text size shrinks when a subtitle is added or the title is long.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CTitleBar extends LinearLayout  {
	public final float TITLE_FONT_SIZB = 22.0f;
	public final float TITLE_FONT_SIZS = 16.8f;
	public final float TITLE_FONT_SIZSUB = 12.8f;
	public final float BTN_FONT_SIZS = 12.8f;
	public static final int MODE_NONE = -1;
	public static final int MODE_ARROW = 0;
	static String _returnStrValue = "";
	/**
	 * Padding in pixels (left, top, right, bottom) for a left text button made with rid == 0. It
	 * is converted from dip through getContext() when the view is constructed, so the values
	 * follow the screen density.
	 */
	public final Rect RC_ARROW = new Rect(CUtils.GetDiptoPx(getContext(),12),CUtils.GetDiptoPx(getContext(),7),CUtils.GetDiptoPx(getContext(),7),CUtils.GetDiptoPx(getContext(),8));
	/**
	 * Padding for box-style text buttons, used by every right text button and by left text buttons
	 * made with a negative rid.
	 */
	public final Rect RC_BOX = new Rect(CUtils.GetDiptoPx(getContext(),10),CUtils.GetDiptoPx(getContext(),7),CUtils.GetDiptoPx(getContext(),10),CUtils.GetDiptoPx(getContext(),8));
	Button m_btn = null;
	Context m_parent = null;
	String m_strBtn1 = "";
	String m_strBtn2 = "";
	String m_strTitle1 = "";
	String m_strTitle2 = "";

	/**
	 * SetTitle and the button setters add their views into these slots, so initGUI must have run
	 * first; both constructors call it.
	 */
	LinearLayout m_lineBtn1 = null;
	LinearLayout m_lineBtn2 = null;
	LinearLayout m_lineTitle = null;

	/**
	 * Stays null until SetTitle gets non-empty button text, or until a button setter is called
	 * with rid <= 0 and a name.
	 */
	Button m_btnL =null;
	Button m_btnR =null;
	ImageButton m_ibtnL =null;
	ImageButton m_ibtnR =null;

	TextView m_title = null;
	TextView m_subTitle = null;

	public CTitleBar(Context context) {
		super(context);

		initGUI(context);
	}

	public CTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initGUI(context);
	}

    void initGUI(Context context)
    {
        m_parent = context;

        setOrientation(LinearLayout.HORIZONTAL);

        setBackgroundColor(0x50ff00ff);
        // The height of 90 is in raw pixels, not dip; OnLayOut applies the same params again.
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 90));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

        m_lineBtn1 = new LinearLayout(context);
        m_lineBtn1.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp3 = new LayoutParams(0, LayoutParams.FILL_PARENT);
        // Width 0 lets the weights share out the space. With 0.3/0.6/0.3 (sum 1.2) on a 1200 px
        // bar, the slots get 300, 600 and 300 px.
        lp3.weight = 0.3f;
        m_lineBtn1.setLayoutParams(lp3);
        m_lineBtn1.setBackgroundColor(0x0050ffff);
        m_lineBtn1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        m_lineBtn1.setPadding(CUtils.GetDiptoPx(getContext(),7), 0, 0, 0);
        addView(m_lineBtn1);


        m_lineTitle = new LinearLayout(context);
        m_lineTitle.setOrientation(LinearLayout.VERTICAL);
        m_lineTitle.setGravity(Gravity.CENTER);
        LayoutParams lp1 = new LayoutParams(0, LayoutParams.FILL_PARENT);
        lp1.weight = 0.6f;
        m_lineTitle.setLayoutParams(lp1);
        m_lineTitle.setBackgroundColor(0x00ff50ff);
        addView(m_lineTitle);

           m_lineBtn2 = new LinearLayout(context);
           m_lineBtn2.setOrientation(LinearLayout.HORIZONTAL);
           m_lineBtn2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
           LayoutParams lp2 = new LayoutParams(0, LayoutParams.FILL_PARENT);
           lp2.weight = 0.3f;
            m_lineBtn2.setLayoutParams(lp2);
            m_lineBtn2.setBackgroundColor(0x00ffff60);
            m_lineBtn2.setPadding(0, 0,CUtils.GetDiptoPx(getContext(),7) , 0);
       addView(m_lineBtn2);

    }

    /**
     * Gives all three slots fresh params with width 0, so only the ratio of the weights counts.
     * For example, (1, 2, 1) gives 25%, 50% and 25%.
     */
    public void setTitleWeight(float lbtn,float title,float rbtn) {
		LayoutParams lp3 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp3.weight = lbtn;
	    m_lineBtn1.setLayoutParams(lp3);
	    LayoutParams lp1 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp1.weight = title;
		m_lineTitle.setLayoutParams(lp1);
	    LayoutParams lp2 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp2.weight = rbtn;
	    m_lineBtn2.setLayoutParams(lp2);
    }

    /**
     * Gives each slot a fixed pixel width instead of a share. A weight of 0 makes LinearLayout use
     * the width as given.
     */
    public void setTitleWidth(int lbtn,int title,int rbtn) {
		LayoutParams lp3 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp3.width = lbtn;
	    lp3.weight = 0;
	    m_lineBtn1.setLayoutParams(lp3);
	    LayoutParams lp1 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp1.width = title;
	    lp1.weight = 0;
		m_lineTitle.setLayoutParams(lp1);
	    LayoutParams lp2 = new LayoutParams(0, LayoutParams.FILL_PARENT);
	    lp2.width = rbtn;
	    lp1.weight = 0;
	    m_lineBtn2.setLayoutParams(lp2);
    }

public void OnLayOut() {
	setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 90));

}
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}

public void SetBackgroundDrawable(Drawable _drable)
{
	setBackgroundDrawable(_drable);
}

/**
 * Replaces the default background-tinting listeners on both text buttons. Both must already exist,
 * created by SetTitle with non-empty button text or by the button setters.
 */
public void SetListener(OnClickListener _lis)
{
	m_btnL.setOnClickListener(_lis);
	m_btnR.setOnClickListener(_lis);
}

public void SetTitleFontSiz(float siz)
{
	if (m_title != null) {
		m_title.setTextSize(siz);
		m_title.invalidate();
	}
}

/**
 * All arguments must be non-null. An empty string leaves the matching view as it was and does not
 * remove it, so earlier text stays. The title fills the whole centre slot.
 */
public void SetTitle(String _btn1, String _title, String _btn2) {
	m_strBtn1 = _btn1;
	m_strBtn2 = _btn2;
	m_strTitle1 = _title;

	if (_btn1.length()>0) {
		if (m_btnL == null) {
			m_btnL = new Button(getContext());
			m_btnL.setTextSize(BTN_FONT_SIZS);
			m_btnL.setTypeface(m_btnL.getTypeface(), Typeface.BOLD);
			// Default click action, used until SetListener or a button setter replaces it: it
			// tints the whole bar's background.
			m_btnL.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setBackgroundColor(0x70ffff50);
				}
			});
			m_lineBtn1.addView(m_btnL);
		}
		m_btnL.setText(_btn1);
	}

	if (_btn2.length()>0) {
		if (m_btnR == null) {
			m_btnR = new Button(getContext());
			m_btnR.setTextSize(BTN_FONT_SIZS);
			m_btnR.setTypeface(m_btnR.getTypeface(), Typeface.BOLD);
			m_btnR.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setBackgroundColor(0x70ffff50);
				}
			});
			m_lineBtn2.addView(m_btnR);
		}
		m_btnR.setText(_btn2);
	}

		if (_title.length()>0) {
			if (m_title == null) {
				m_title = new TextView(getContext());
				m_title.setText(_title);
				m_title.setTextSize(TITLE_FONT_SIZB);
				m_title.setTypeface(m_title.getTypeface(), Typeface.BOLD);
				m_title.setGravity(Gravity.CENTER);

				m_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				m_lineTitle.addView(m_title);
			}
			m_title.setText(_title);
		}
	}

	/**
	 * Works like the three-argument form, but the title uses WRAP_CONTENT so that a subtitle can
	 * stack under it in the vertical centre column.
	 */
	public void SetTitle(String _btn1, String _title1, String _title2, String _btn2)
	{
		m_strBtn1 = _btn1;
		m_strBtn2 = _btn2;
		m_strTitle1 = _title1;
		m_strTitle2 = _title2;

		if (_btn1.length() > 0) {
			if (m_btnL == null) {
				m_btnL = new Button(getContext());
				m_btnL.setTextSize(BTN_FONT_SIZS);
				m_btnL.setTypeface(m_btnL.getTypeface(), Typeface.BOLD);
				m_btnL.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setBackgroundColor(0x70ffff50);
					}
				});
				m_lineBtn1.addView(m_btnL);
			}
			m_btnL.setText(_btn1);
		}

		if (_btn2.length() > 0) {
			if (m_btnR == null) {
				m_btnR = new Button(getContext());
				m_btnR.setTextSize(BTN_FONT_SIZS);
				m_btnR.setTypeface(m_btnR.getTypeface(), Typeface.BOLD);
				m_btnR.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setBackgroundColor(0x70ffff50);
					}
				});
				m_lineBtn2.addView(m_btnR);
			}
			m_btnR.setText(_btn2);
		}

		if (_title1.length()>0) {
			if (m_title == null) {
				m_title = new TextView(getContext());
				m_title.setTextSize(TITLE_FONT_SIZB);
				m_title.setGravity(Gravity.CENTER);
				m_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				m_title.setTypeface(m_title.getTypeface(), Typeface.BOLD);
				m_lineTitle.addView(m_title);
			}
			m_title.setText(_title1);
		}
		if (_title2.length()>0) {
			if (m_subTitle == null) {
				m_subTitle = new TextView(getContext());
				m_subTitle.setTextSize(12.0f);
				m_subTitle.setGravity(Gravity.CENTER);

				m_subTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// Copies the title's typeface, so a title must already exist when the subtitle is
				// first created.
				m_subTitle.setTypeface(m_title.getTypeface(), Typeface.BOLD);
				m_lineTitle.addView(m_subTitle);
			}
			m_subTitle.setText(_title2);
			// When a subtitle is present, the title drops from 22 to 16.8 so both lines fit.
			m_title.setTextSize(TITLE_FONT_SIZS);
		}
	}

	/**
	 * Makes a white title and subtitle that each stay on one line and end in an ellipsis when too
	 * long. It does not touch the buttons or the stored strings.
	 */
	public void SetTitle(String _title, String _subtitle)
	{
		if (_title.length()>0) {
			if (m_title == null) {
				m_title = new TextView(getContext());
				m_title.setTextSize(TITLE_FONT_SIZB);
				m_title.setGravity(Gravity.CENTER);
				m_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				m_title.setTypeface(m_title.getTypeface(), Typeface.BOLD);
                m_title.setEllipsize(TruncateAt.END);
                m_title.setSingleLine();

                m_title.setTextColor(Color.WHITE);

				m_lineTitle.addView(m_title);
			}
			// The size is picked again on every call. A 9-character title gets 16.8, while an
			// 8-character title gets 22.
			if (_title.length() >= 9)
				m_title.setTextSize(TITLE_FONT_SIZS);
			else
				m_title.setTextSize(TITLE_FONT_SIZB);
			m_title.setText(_title);
		}

		if (_subtitle.length()>0) {
			if (m_subTitle == null) {
				m_subTitle = new TextView(getContext());
				// This subtitle uses 12.8, while the four-argument SetTitle uses 12.0.
				m_subTitle.setTextSize(BTN_FONT_SIZS);
				m_subTitle.setGravity(Gravity.CENTER);

				m_subTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				m_subTitle.setTypeface(m_title.getTypeface(), Typeface.BOLD);
                m_subTitle.setEllipsize(TruncateAt.END);
                m_subTitle.setSingleLine();
				m_lineTitle.addView(m_subTitle);
			}
			m_subTitle.setText(_subtitle);
		}
	}

	/**
	 * Changes only an existing subtitle. An empty string is ignored, and no subtitle is ever
	 * created here.
	 */
	public void UpdateSubTitle(String _sub) {
		if (_sub.length() > 0) {
			if (m_subTitle != null)
				m_subTitle.setText(_sub);
		}
	}

	/**
	 * Clears the slot and both references first, so each call rebuilds the slot. A null name, or
	 * an empty name with rid <= 0, leaves it empty. rid > 0 gives an ImageButton with drawable rid
	 * as its background. rid == 0 gives an arrow-style text button with RC_ARROW padding. rid < 0
	 * gives a box-style text button with RC_BOX padding.
	 */
	public void SetLeftButton(String name,int rid,OnClickListener lis)
	{
		m_lineBtn1.removeAllViews();
		m_ibtnL = null;
		m_btnL = null;
		m_strBtn1 = name;

		if (m_strBtn1 != null) {
			if (m_strBtn1.length() > 0 || rid > 0) {
				if (rid > 0) {
					if (m_ibtnL == null) {
							m_ibtnL = new ImageButton(getContext());
					}
					m_ibtnL.setOnClickListener(lis);
					m_ibtnL.setBackgroundDrawable(getResources().getDrawable(rid));
					m_lineBtn1.addView(m_ibtnL);

				} else {
					if (m_btnL == null) {
						m_btnL = new Button(getContext());
						m_btnL.setTextSize(BTN_FONT_SIZS);
						m_btnL.setTextColor(Color.WHITE);
						m_btnL.setOnClickListener(lis);
						m_btnL.setEllipsize(TruncateAt.END);
		                m_btnL.setSingleLine();
						m_btnL.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						if (rid == 0) {
							m_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_al_btn));
							m_btnL.setPadding(RC_ARROW.left, RC_ARROW.top, RC_ARROW.right, RC_ARROW.bottom);
						} else {
							m_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
							m_btnL.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
						}
					}
					if (rid == 0) {
						m_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_al_btn));
						m_btnL.setPadding(RC_ARROW.left, RC_ARROW.top, RC_ARROW.right, RC_ARROW.bottom);
					}else{
						m_btnL.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
						m_btnL.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
					}
					m_btnL.setOnClickListener(lis);
					m_lineBtn1.addView(m_btnL);
					// The text is set after the button is added, so it shows even when the name is
					// the only content.
					m_btnL.setText(m_strBtn1);
				}
			}
		}
	}

	/**
	 * Returns the left text button's label. It returns "" when there is no text button, for
	 * example after SetLeftButton made an ImageButton.
	 */
	public String getLeftButtonTitle()
	{
		String str = "";
        if (m_btnL != null) {
        	str = m_btnL.getText().toString();
        	if (m_btnL != null && str != null)
        	return str;
        }
        return "";
	}

	/**
	 * Works like SetLeftButton, but text buttons here always get the box style; rid only chooses
	 * between an image (rid > 0) and text.
	 */
	public void SetRightButton(String name,int rid,OnClickListener lis)
	{
		m_lineBtn2.removeAllViews();
		m_ibtnR = null;
		m_btnR = null;
		m_strBtn2 = name;

		if (m_strBtn2 != null) {
			if (m_strBtn2.length() > 0 || rid > 0) {
				if (rid > 0) {
					if (m_ibtnR == null) {
						m_ibtnR = new ImageButton(getContext());
					}
					m_lineBtn2.addView(m_ibtnR);
					m_ibtnR.setOnClickListener(lis);
					m_ibtnR.setBackgroundDrawable(getResources().getDrawable(rid));
				}else {
					if (m_btnR == null) {
						m_btnR = new Button(getContext());
						m_btnR.setTextSize(BTN_FONT_SIZS);
						m_btnR.setTextColor(Color.WHITE);
		                m_btnR.setEllipsize(TruncateAt.END);
		                m_btnR.setSingleLine();
						m_btnR.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					m_btnR.setBackgroundDrawable(getResources().getDrawable(R.drawable.sel_black_btn));
					m_btnR.setPadding(RC_BOX.left, RC_BOX.top, RC_BOX.right, RC_BOX.bottom);
					m_btnR.setOnClickListener(lis);
					m_lineBtn2.addView(m_btnR);
					m_btnR.setText(m_strBtn2);
				}
			}
		}
	}

	/**
	 * A title must have been created by one of the SetTitle overloads before this is called.
	 */
	public String GetTitle()
	{
		return m_title.getText().toString();
	}

	/**
	 * Returns "" when no subtitle has been created yet.
	 */
	public String GetSubTitle()
	{
		if (m_subTitle != null) {
			String str = m_subTitle.getText().toString();
			if (str != null)
				return str;
		}
		return "";
	}

	public void SetTitleTextColor(int color) {
		if (m_title != null)
			m_title.setTextColor(color);
	}

	int GetDiptoPx(float dip)
	{
		if (m_parent == null)
			return 0;
		else {
			float mGestureThreshold = 0.0f;
			return (int)mGestureThreshold;
		}
	}

   /**
    * Only the text button is affected, not an ImageButton in the left slot.
    */
   public void showLeftButton() {
       if(m_btnL != null) m_btnL.setVisibility(View.VISIBLE);
   }

   /**
    * INVISIBLE keeps the button's space, so the title does not shift sideways.
    */
   public void hideLeftButton() {
       if(m_btnL != null) m_btnL.setVisibility(View.INVISIBLE);
   }
  }
