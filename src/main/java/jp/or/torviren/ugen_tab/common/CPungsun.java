package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Notice balloon filled by CNotiMgr. CComment already has the members it needs (SetComment and
 * the view's visibility).
 */
public class CPungsun extends CComment {

	public CPungsun(Context context) {
		super(context);
	}

	public CPungsun(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
