/*
 * Plays one short sound resource at a time through a single shared MediaPlayer obtained via
 * getInstance. Each play releases the previous player before creating a new one, and close
 * releases it outright.
 */
package jp.or.torviren.ugen_tab.base;

import android.media.MediaPlayer;

import jp.or.torviren.ugen_tab.OroBaduk;
import jp.or.torviren.ugen_tab.R;
import jp.or.torviren.ugen_tab.lobby.CSetting;

public class CSoundMgr {
	static CSoundMgr _inst;
	MediaPlayer _MediaPlayer = null;

	public static CSoundMgr getInstance()
	{
		if (_inst == null)
			_inst = new CSoundMgr();
		return _inst;		
	}
	
	public void close()
	{
		if( _MediaPlayer != null )
		{
			_MediaPlayer.release();
			_MediaPlayer = null;
		}
	}
	
	public void play(int rid)
	{
		if( CSetting.isSound() && CSetting.isRingMode()) {
			// This runs before the id is checked, so an id outside 0 to 9 still stops whatever is
			// playing and then returns without sound.
			close();
			int _res;
			switch( rid )
			{
			case 0:
				_res = R.raw.stone; 
				break;
			case 1:
				_res = R.raw.tl1; 
				break;
			case 2:
				_res = R.raw.tl2; 
				break;
			case 3:
				_res = R.raw.tl3; 
				break;
			case 4:
				_res = R.raw.tl4; 
				break;
			case 5:
				_res = R.raw.tl5; 
				break;
			case 6:
				_res = R.raw.tl6; 
				break;
			case 7:
				_res = R.raw.tl7; 
				break;
			case 8:
				_res = R.raw.tl8; 
				break;
			case 9:
				_res = R.raw.tl9; 
				break;
			default:
				return;
			}
		
			_MediaPlayer = MediaPlayer.create(OroBaduk.__rootActivity.getBaseContext(), _res);
			_MediaPlayer.start();
		}
	}
}
