/*
 * Repeatedly posts a Runnable to OroBaduk.__gHandler from a java.util.Timer thread, so the
 * callback runs on the handler's thread rather than the timer's.
 */
package jp.or.torviren.ugen_tab.base;

import java.util.Timer;
import java.util.TimerTask;

import jp.or.torviren.ugen_tab.OroBaduk;

public class CTTimer
{
  Timer _timer = null;
  TTask _timerTask = null;
  Runnable onTimer;
  long _delay = 30000;

  public CTTimer()
  {
    _timer = new Timer();
  }

  public void start(int i_delay, Runnable cb)
  {
    _delay = i_delay;
    onTimer = cb;
    _timerTask = new TTask();
    _timer.schedule(_timerTask, _delay, _delay);
  }

  public void start2(int i_delay, Runnable cb)
  {
    _delay = i_delay;
    onTimer = cb;
    _timerTask = new TTask();
    // Unlike start, the first run happens immediately instead of after one delay.
    _timer.schedule(_timerTask, 0, _delay);
  }

  public void stop()
  {
    // A cancelled java.util.Timer rejects later schedule calls, so this instance can't be started
    // again after stop.
    _timer.cancel();
    _timerTask = null;
  }

  public boolean isRunning()
  {
    return (_timerTask != null && _timer != null);
  }

  class TTask extends TimerTask
  {

    @Override
    public void run()
    {
      OroBaduk.__gHandler.post(onTimer);
    }
  }
}
