/*
 * Keeps one lazily created instance that shows a spinning ProgressDialog over the top activity and
 * tracks whether one is showing. start stores the message and then calls show, and show first
 * calls stop, so only the newest dialog and timer stay live.
 */
package jp.or.torviren.ugen_tab.common;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.base.CBaseActivity;

public class CAcIndicator {
	static CAcIndicator _inst = null;
	String _msg;
	ProgressDialog _pd = null;
	CountDownTimer _ctimer = null;
	boolean _istLoading = false;

	public static CAcIndicator getInstance() {
		if (_inst == null)
			_inst = new CAcIndicator();
		return _inst;
	}

	public void start(String msg) {
		_msg = msg;
		show();
	}

	public void show() {

		stop();
		// With no top activity nothing is shown, and the flag stays false because stop has already
		// cleared it.
		CBaseActivity ba = OroBaduk.__getTopAct();
		if (ba != null) {
			_pd = new ProgressDialog(ba);
			_pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_pd.setMessage(_msg);
			_pd.show();

			_ctimer = new CountDownTimer(30000, 30000) {

				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
				}
			}.start();

			_istLoading = true;

		}
	}

	public void stop() {

		// Cleared first, so isProgress reports false even when no dialog existed.
		_istLoading = false;

		if (_pd != null) {

			_pd.dismiss();
			_pd = null;
		}

		if (_ctimer != null) {
			_ctimer.cancel();
			_ctimer = null;
		}
	}

	public boolean isProgress() {
		return _istLoading;
	}
}
