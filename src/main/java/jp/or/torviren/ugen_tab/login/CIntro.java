package jp.or.torviren.ugen_tab.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CDBHandler;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.lobby.CSetting;

/**
 * Start-up screen opened by OroBaduk.onCreate. It opens the database, loads the saved settings,
 * then hands over to CLogin and finishes, so that CLogin's finish returns to OroBaduk.
 */
public class CIntro extends CBaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		CDBHandler.getInstance().openDB();
		CSetting.loadSettings();
		CSetting.loadSoundSetting();

		Intent intent = new Intent(this, CLogin.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OroBaduk.__setTopActivity(this, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same as CLogin: back ends the app once OroBaduk is visible again.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			CMyInfo._state = 4;
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
