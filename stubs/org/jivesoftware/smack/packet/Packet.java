// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.packet;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 所有节（stanza）的基类：包 ID、发送方和接收方 JID（user@service/resource）。
 * 每个新包得到一个进程内唯一的 ID。
 */
public abstract class Packet {
	private static final AtomicLong nextId = new AtomicLong();

	private String packetID = "pkt-" + nextId.incrementAndGet();
	private String from;
	private String to;

	public String getPacketID() {
		return packetID;
	}

	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
