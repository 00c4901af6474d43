// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

/**
 * 全局设置。本替身既不同步等待应答，也不自己发保活 ping，两个设置都无事可做。
 */
public final class SmackConfiguration {
	private SmackConfiguration() {
	}

	public static void setPacketReplyTimeout(int timeout) {
	}

	public static void setDefaultPingInterval(int pingInterval) {
	}
}
