// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

/**
 * 连接状态回调。本替身不自动重连，reconnect* 三个回调不会被调用。
 */
public interface ConnectionListener {
	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);

	void reconnectionSuccessful();
}
