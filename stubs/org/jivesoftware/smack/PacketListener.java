// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/**
 * 接收通过过滤器的包；在聊天服务器的投递线程上调用。
 */
public interface PacketListener {
	void processPacket(Packet packet);
}
