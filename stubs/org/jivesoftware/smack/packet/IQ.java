// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.packet;

/**
 * 请求/应答节（info/query）。新建的 IQ 类型为 GET。
 */
public class IQ extends Packet {
	public enum Type {
		GET, SET, RESULT, ERROR
	}

	private Type type = Type.GET;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
