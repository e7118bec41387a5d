/*
 * Shows one message either as a toast or as an alert dialog, with the style chosen by the id given
 * to the constructor. show posts the work to OroBaduk's shared handler, and the popup is built
 * there against the top activity. Subclasses override onSelect, which gets 1 for the positive
 * button and 2 for the negative one, and onClose, which runs when the dialog is cancelled.
 * Two-button dialogs and plain OK dialogs close themselves after a delay if they are still
 * showing.
 */
package jp.or.torviren.ugen_tab.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;
import jp.or.torviren.ugen_tab.base.CUtils;

public class CMessageBox {
	/**
	 * The styles are matched exactly in a switch, so OR-ing two of them together matches no case
	 * and shows nothing.
	 */
	public static final int MBS_NONE      = 0;
	
	public static final int MBS_INVITE    = 0x00000002;
	
	public static final int MBS_OK        = 0x00000004;
	public static final int MBS_OKCANCEL  = 0x00000008;
	public static final int MBS_YESNO     = 0x00000010;	

	public static final int MBS_ANALYSIS  = 0x00000020;
	public static final int MBS_IAP       = 0x00000040;
	
	int  _id  = -1;
	int  _cmd = -1;
	String _msg = "";
	
	public CMessageBox(int s, int n, String m) {_id = s; _cmd = n; _msg = m;}
	public void show() {
		// The popup is always built from the posted runnable, whichever thread calls show.
		OroBaduk.__gHandler.post(new Runnable() {
			public void run() {
				 showMsgBox();
			}
		});
	}

	public void onSelect(int select){}
	public void onClose(){}

	
	private void showMsgBox() {
		CBaseActivity ba = OroBaduk.__getTopAct();
		
		AlertDialog _ab = null;
		
		String s1 = "";
		String s2 = "";
		
		switch(_id) {
		case MBS_NONE: {
				Toast t = Toast.makeText(ba, _msg, Toast.LENGTH_SHORT);
				// The toast sits at the top of the screen, moved by x 20 and y 400 pixels.
				t.setGravity(Gravity.TOP, 20, 400);
				t.show();
			} break;
		case MBS_INVITE:
		case MBS_OKCANCEL:
		case MBS_YESNO:
			{
				if (_id == MBS_INVITE) {
					s1 = CUtils.localString(R.string.MB_ACCEPT, "수락");
					s2 = CUtils.localString(R.string.MB_REJECT, "거절");
				}
				else if (_id == MBS_OKCANCEL) {
					s1 = CUtils.localString(R.string.MB_OK, "확인");
					s2 = CUtils.localString(R.string.MB_CANCEL, "취소");
				}
				else {
					s1 = CUtils.localString(R.string.MB_YES, "예");
					s2 = CUtils.localString(R.string.MB_NO, "아니오");
				}
				
				// Builder.show both creates and displays the dialog; its window is moved
				// afterwards.
				_ab = new AlertDialog.Builder(ba)
				    .setMessage(_msg)
					.setPositiveButton(s1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								onSelect(1);
								dialog.dismiss();
						}
					})
					.setNegativeButton(s2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							onSelect(2);
							// cancel, unlike dismiss, fires the cancel listener set at the end, so
							// onClose follows onSelect(2).
							dialog.cancel();
					}
					})
				    .show();
				
				WindowManager.LayoutParams params = _ab.getWindow().getAttributes();
				// This moves the dialog window 500 pixels in y from where its gravity places it.
				params.y = 500;
				_ab.getWindow().setAttributes(params);
				
				final AlertDialog ab = _ab;
                // If the user has not answered after 5000 ms, this counts as the negative choice:
                // onSelect(2) runs and the dialog is dismissed, which does not call onClose.
                new Handler().postDelayed(new Runnable(){
					public void run() {
	                	if (ab.isShowing()) {
	                		onSelect(2);
	                		ab.dismiss();
	                	}
	                }
	             }, 5000);
			} break;
			
		case MBS_OK:   
		case MBS_ANALYSIS: {
				s1 = CUtils.localString(R.string.MB_OK, "확인");
				_ab = new AlertDialog.Builder(ba)
			    .setMessage(_msg)
				.setPositiveButton(s1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							onSelect(1);
							dialog.dismiss();
					}
				})
			    .show();
				
				// An analysis box is moved down and has no timeout. A plain OK box is
				// auto-confirmed with onSelect(1) after 8000 ms.
				if (_id == MBS_ANALYSIS) {
					WindowManager.LayoutParams params = _ab.getWindow().getAttributes();
					params.y = 500;
					_ab.getWindow().setAttributes(params);
				} else {
					final AlertDialog ab = _ab;
	                new Handler().postDelayed(new Runnable(){
						public void run() {
		                	  if (ab.isShowing()) {
		                		  onSelect(1);
		                		  ab.dismiss();
		                	  }
		                }
		             }, 8000);
				}
		} break;
		// This style shows nothing.
		case MBS_IAP: {				
		} break;
		}
		
		if (_ab != null) {
			 // This is attached after show. It fires on the negative button's cancel and on
			 // back-key cancels, but not when the dialog is dismissed.
			 _ab.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				public void onCancel(DialogInterface dialog) {
					onClose();
				}
			});
		}
	}
}
