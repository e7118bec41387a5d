/*
 * Shows a fragment screen with a title bar and a CBenefitEventList, labels the back button with
 * the "ptitle" argument, and routes the list's apply button to pushBenefitEvent. In onStart the
 * fragment pushes itself onto the activity's stack, and exit both removes the fragment and pops
 * that stack. Applying sends the network registration only when the user's kind equals 2;
 * otherwise a message box is shown, and closing it also exits.
 */
package jp.or.torviren.ugen_tab.common;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseFragment;
import jp.or.torviren.ugen_tab.base.CMyInfo;
import jp.or.torviren.ugen_tab.network.CNetwork;

public class CBenefitEvent extends CBaseFragment {
	public static int __sound_on = -1;

	public CTitleBar _titleBar = null;
	public CBenefitEventList _list = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View cv = inflater.inflate(R.layout.cbenefitevent, null);

		// 타이틀바
		_titleBar = (CTitleBar) cv.findViewById(R.id.ctitlebar);

		// getArguments must not be null, so the fragment has to be created with a Bundle holding
		// "ptitle".
		String ptitle = getArguments().getString("ptitle");

		String t = "無料利用権の申込み";
		_titleBar.SetTitle(t, "");
		_titleBar.SetLeftButton(ptitle, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		_list = (CBenefitEventList) cv.findViewById(R.id.list);

		// CBenefitEventList overrides setOnClickListener to keep this listener for the apply
		// button in its notes cell rather than for the list view itself.
		_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushBenefitEvent();
			}
		});

		return cv;
	}

	public void exit() {
		FragmentTransaction ft = this.getActivity()
				.getSupportFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
		((OroBaduk) getActivity()).jPop(); // pop이 들어가야 실제 화면이 없어진다.
	}

	public void pushBenefitEvent() {
		if (CMyInfo.getMyKind() == 2) {
			CNetwork.getInstance().regEvent();
			exit();
		} else {
			String s = "有料会員様のみ申込みが可能です。";
			// Any button that closes the box runs the base handling and then exits this screen.
			CMessageBox mbx = new CMessageBox(CMessageBox.MBS_OK, 0, s) {
				@Override
				public void onSelect(int b) {
					super.onSelect(b);
					CBenefitEvent.this.exit();
				}
			};
			mbx.show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		((OroBaduk) getActivity()).jPush(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onSelectedItem(int item) {

		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();

	}

}
