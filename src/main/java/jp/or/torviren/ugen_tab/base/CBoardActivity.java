/*
 * Base for board screens: it finds the board layout, turns the sound flag off while paused and on
 * again on resume when the setting allows it, and gives empty timer and board callbacks for
 * CBTimer and board views to call.
 */
package jp.or.torviren.ugen_tab.base;

import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.LinearLayout;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.lobby.CSetting;

public class CBoardActivity extends CBaseActivity implements IBTimerHandler{

	LinearLayout _board_layout = null;	//맨 아래 칸
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the content view being set; setBoardBackground skips a null layout.
		_board_layout = (LinearLayout) findViewById(R.id.Board_Layout);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sound stays off while no board screen is in front.
		CSetting.__sound_on = 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (CSetting.isSound2())
			CSetting.__sound_on = 1;
		else
			CSetting.__sound_on = 0;
	}
	
	/*override me*/
	@Override
	public void time_onUpdate(int t, String time, String tick){}
	@Override
	public void time_onTimeover(){}
	@Override
	public void time_onCountdown(int turn, int count){}
	
	public void board_onTouch(int event ){}
	public void board_onDraw(Canvas g ){}
	
	void setBoardBackground(int color){
		if (_board_layout != null)
			_board_layout.setBackgroundColor(color);
	}
	
	public void onLink(String url){}
}
