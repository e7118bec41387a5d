/*
 * Activity that shows the cvideoview layout and plays the URL from the V_URL intent extra in its
 * CVideo, with a MediaController attached. Playback starts at once in onCreate. The SurfaceHolder
 * callbacks do nothing.
 */
package jp.or.torviren.ugen_tab.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.base.CBaseActivity;

public class CVideoView extends CBaseActivity implements SurfaceHolder.Callback {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cvideoview);

		CVideo video = (CVideo) this.findViewById(R.id.video);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(video);
		// getStringExtra returns null when the extra is missing, so callers must always put V_URL;
		// an empty string leaves the view blank with no controller.
		String vurl = getIntent().getStringExtra("V_URL");
		if( vurl.length() > 0 ) {
			Uri videoUrl = Uri.parse(vurl);
			video.setMediaController(mediaController);
			video.setVideoURI( videoUrl );
			video.requestFocus();
			video.start();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
