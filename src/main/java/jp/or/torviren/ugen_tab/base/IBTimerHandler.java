package jp.or.torviren.ugen_tab.base;

/**
* Timer用クラス インターフェース
*/
public interface IBTimerHandler {
    /**
     * カウントダウンイベント
     * @param  type	0:Main, 1:Sub 
     * @param  remain_sec	残り秒数
     */
	public void time_onCountdown(final int type, final int remain_sec);

	/**
	 * 時間切れイベント
	 */
	public void time_onTimeover();

	/**
     * 時間修正イベント
     * @param  type	0:Main, 1:Sub 
     * @param  main	Main時間表示用文字列
     * @param  sub	Sub時間表示用文字列
	 */
	public void time_onUpdate(final int type, final String main, final String sub);
}
