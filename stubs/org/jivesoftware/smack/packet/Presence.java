// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.packet;

/**
 * 出席节。进程内服务器没有花名册，收到出席节不转发给任何人。
 */
public class Presence extends Packet {
	public enum Type {
		available
	}

	private final Type type;

	public Presence(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
