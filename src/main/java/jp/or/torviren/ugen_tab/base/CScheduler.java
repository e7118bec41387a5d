/*
 * Runs one repeating timer that ticks every TIME_ELAPSE milliseconds and drives periodic network
 * jobs through CNetwork. Each job has an enable flag and a tick counter. The start_ and stop_
 * methods set and clear those flags. On each tick, TTask runs on the timer thread, advances the
 * counters of enabled jobs, and calls the matching network method once a counter passes its
 * threshold. The network check works differently: when it fires, it disables every job through
 * stopAll and closes the connection. Nothing runs until start has been called.
 */
package jp.or.torviren.ugen_tab.base;

import java.util.Timer;
import java.util.TimerTask;

import jp.or.torviren.ugen_tab.network.CNetwork;

public class CScheduler
{
  /**
   * Thresholds are compared with >, so a job fires on the tick after its count reaches the value.
   * At 3000 ms per tick, ping fires every 9 ticks (27 s), each update every 11 ticks (33 s), and
   * the network check on the 3rd tick (9 s).
   */
  public static final int TIC_PING      = 8;
  public static final int TIC_UPDATE_U  = 10;
  public static final int TIC_UPDATE_G  = 10;
  public static final int TIC_UPDATE_L  = 10;
  public static final int TIC_UPDATE_S  = 10;
  public static final int TIC_CHECK_NET = 2;

  public static final int TIME_ELAPSE = 3000;

  private static CScheduler _instance = null;

  private Timer _timer = new Timer();
  TTask _timerTask = null;

  long _total    = 0;
  long _t_ping   = 0;
  long _t_update_u = 0;
  long _t_update_g = 0;
  long _t_update_l = 0;
  long _t_update_s = 0;
  long _t_check_net = 0;

  boolean _b_ping   = false;
  boolean _b_update_u = false;
  boolean _b_update_g = false;
  boolean _b_update_l = false;
  boolean _b_update_s = false;
  boolean _b_check_net = false;

  public static CScheduler getInstance() {
    if (_instance == null) _instance = new CScheduler();
    return _instance;
  }

  CScheduler() {
  }

  public void start() {
    // This guard stops repeated calls from scheduling a second task on the same timer. The first
    // tick comes only after one full period.
    if (_timerTask != null) return;
    _timerTask = new TTask();
    _timer.schedule(_timerTask, TIME_ELAPSE, TIME_ELAPSE);
  }

  public void stop() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  public void stopAll() {
    _b_ping   = false;
    _b_update_u = false;
    _b_update_g = false;
    _b_update_l = false;
    _b_update_s = false;
    _b_check_net = false;

    _t_ping   = 0;
    _t_update_u = 0;
    _t_update_g = 0;
    _t_update_l = 0;
    _t_update_s = 0;
    _t_check_net = 0;
  }

  public void start_p() {
    _b_ping = true;
  }

  /**
   * Resetting the counter makes a later start_p wait the full interval again instead of resuming a
   * partial count.
   */
  public void stop_p() {
    _b_ping = false;
    _t_ping = 0;
  }

  public void start_u() {
    _b_update_u = true;
  }

  public void stop_u() {
    _b_update_u = false;
    _t_update_u = 0;
  }

  public void start_g() {
    _b_update_g = true;
  }

  public void stop_g() {
    _b_update_g = false;
    _t_update_g = 0;
  }

  public void start_l() {
    _b_update_l = true;
  }

  public void stop_l() {
    _b_update_l = false;
    _t_update_l = 0;
  }

  public void start_s() {
    _b_update_s = true;
  }

  public void stop_s() {
    _b_update_s = false;
    _t_update_s = 0;
  }

  public void start_chk_net() {
    _b_check_net = true;
  }

  public void stop_chk_net() {
    _b_check_net = false;
    _t_check_net = 0;
  }

  class TTask extends TimerTask {
    @Override
    public void run() {
      CNetwork net = CNetwork.getInstance();
      // Because of short-circuit evaluation, a counter advances only while its flag is set.
      if (_b_ping && (++_t_ping) > TIC_PING) {
        _t_ping = 0; net.ping();
      }

      if (_b_update_u && (++_t_update_u) > TIC_UPDATE_U) {
        _t_update_u = 0; net.loadUsers();
      }

      if (_b_update_g && (++_t_update_g) > TIC_UPDATE_G) {
        _t_update_g = 0; net.loadGames();
      }

      if (_b_update_l && (++_t_update_l) > TIC_UPDATE_L) {
        _t_update_l = 0; net.loadLives();
      }

      if (_b_update_s && (++_t_update_s) > TIC_UPDATE_S) {
        _t_update_s = 0; net.loadSlotUsers();
      }

      if (_b_check_net && (++_t_check_net) > TIC_CHECK_NET) {
        stopAll();
        net.netClose();
      }
    }
  }
}
