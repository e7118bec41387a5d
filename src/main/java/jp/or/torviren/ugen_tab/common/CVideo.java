/*
 * A VideoView that ignores the layout's measure specs and always takes the full width and height
 * of the default display. It reads the display from OroBaduk.__rootActivity, which must be set
 * before layout runs.
 */
package jp.or.torviren.ugen_tab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

import jp.or.torviren.ugen_tab.OroBaduk;

public class CVideo extends VideoView {

	public CVideo(Context context) {
		super(context);
	}

	public CVideo(Context context, AttributeSet as) {
		super(context, as);
	}
	public void initGUI(Context context) {
	}
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager)OroBaduk.__rootActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int width  = disp.getWidth();
		int height = disp.getHeight();
    	super.setMeasuredDimension(width, height);
	}
	

}
