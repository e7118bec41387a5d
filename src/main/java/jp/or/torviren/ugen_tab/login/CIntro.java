package jp.or.torviren.ugen_tab.login;

import android.content.Intent;
import android.os.Bundle;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CDBHandler;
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

		Intent intent = new Intent(this, CLogin.class);
		startActivity(intent);
		finish();
	}
}
