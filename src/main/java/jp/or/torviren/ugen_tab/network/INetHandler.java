/*
 * Callbacks a network connection uses to report UI events, received bytes, open and close.
 */
package jp.or.torviren.ugen_tab.network;

public interface INetHandler {
	public void net_handleUI(int msg);
	public void net_handleData(byte[] data);
	public void net_onOpen(int error);
	public void net_onClose();
	public void net_onCloseForcibly();
}
