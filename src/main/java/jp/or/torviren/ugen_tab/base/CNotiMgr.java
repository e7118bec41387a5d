/*
 * Shows a notice in a comment view as pieces of at most 25 characters. open splits the text onto a
 * queue and displays the first piece at once. A CTTimer started with a 3000 interval calls
 * onTimer, which shows the next piece, or stops the timer and hides the view once the queue is
 * empty. getInstance lazily creates one shared instance, whose queue and view persist between
 * calls.
 */
package jp.or.torviren.ugen_tab.base;

import android.view.View;

import java.util.ArrayList;

import jp.or.torviren.ugen_tab.common.CComment;

/*
 * 화면에 띄울 공지를 관리하는 클래스
 * 긴 문자열은 여러장으로 쪼개어 보여줌(3초 간격)
 */

public class CNotiMgr {

    final int MAX_TEXTNUM = 25;
    static CNotiMgr _instance = null;
    
    CTTimer _qtimer = null;
    ArrayList<String> _queue = null;
    CComment _tbox_layout = null;
    
    public CNotiMgr() {
        _queue = new ArrayList<String>();
    }
    
    public static CNotiMgr getInstance() {
        if (_instance == null)
            _instance = new CNotiMgr();
        
        return _instance;
    }

    // 공지를 MAX_TEXTNUM 글자씩 나누어 큐에 넣고 첫 조각을 보여준 뒤 타이머 시작
    public void open(CComment layout, String noti) {
        String cur_noti;

    	_tbox_layout = layout;
            
        int len = noti.length();
        int size = 0;
        
        // A 60-character notice gives pieces 0-25, 25-50 and 50-60. New pieces are appended behind
        // any still queued, so the first one shown may come from an earlier notice.
        for (int end = 0, start = 0;len > 0;len -= size, start += size) {
        	if(len > MAX_TEXTNUM)
            	size = MAX_TEXTNUM;
			else
            	size = len;
            
			end = start + size;
			
            cur_noti = noti.substring(start, end);
            _queue.add(cur_noti);
        }
        
        // An empty notice queues nothing and returns before anything is shown.
        if (_queue.size() == 0)
            return;

        cur_noti = _queue.remove(0);
        
        showMsg(cur_noti);

        // A timer already running from an earlier open is kept, so repeated calls never stack
        // timers.
        if (_qtimer == null) {
            _qtimer = new CTTimer();
            _qtimer.start(3000, new Runnable() {
            	@Override
				public void run() {
            		onTimer();
            	}
            });
        }
    }

    // 타이머 정지 및 큐 비우기
    public void close() {
        if (_qtimer != null) {
            _qtimer.stop();
            _qtimer = null;
        }

        if (_queue.size() > 0) {
            
        	_queue.clear();
        }
    }
    
    public void onTimer() {
    	String cur_noti;

    	// close sets the timer to null, so the next open starts a fresh one.
    	if (_queue.size() == 0) {
            close();
            hideMsg();            
        } else {
            cur_noti = _queue.remove(0);
            
            showMsg(cur_noti);
        } 
    }
    
    public void showMsg(String msg) {
    	// Nothing is shown until open has supplied a layout.
    	if (_tbox_layout != null) {
    		_tbox_layout.setVisibility(View.VISIBLE);
        	_tbox_layout.SetComment(msg);
    	}
    }
    
    public void hideMsg() {
    	if (_tbox_layout != null)
    		_tbox_layout.setVisibility(View.GONE);
    }
}
