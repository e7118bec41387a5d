/*
 * Runs periodic refreshes: start() creates a CTTimer whose task calls the given CNetwork's
 * um_updateData with this manager, and stop() stops it and forgets the parent.
 */
package jp.or.torviren.ugen_tab.common;

import jp.or.torviren.ugen_tab.base.CTTimer;
import jp.or.torviren.ugen_tab.network.CNetwork;

//ネットワークコンポーネントから定期的に内部関数を呼び出す
public class CUpdateMgr {
  CNetwork _parent = null;
  CTTimer _timer = null;
  int _delay = 30000;
  
  /**
   * A call with the same parent while a timer exists does nothing, so its delay is ignored.
   */
  public void start(CNetwork parent,int delay)
  {
      if (_parent != parent || _timer == null) {
          // A timer still running for another parent is stopped first, so only one keeps firing.
          if (_timer != null)
              _timer.stop();
          _parent = parent;
          _delay = delay;
          
          _timer = new CTTimer();
          _timer.start(_delay, new Runnable() {
            public void run() {
                if (_parent != null) 
                    _parent.um_updateData(CUpdateMgr.this);
            }
        });
      }
  }
  
  /**
   * Only stores the value; a running timer keeps the delay it started with.
   */
  public void setDelay(int delay)
  {
      _delay = delay;
  }
  
  public void stop()
  {
      if (_timer != null) {
          _timer.stop();
          _timer = null;
      }
      _parent = null;
  }
}
