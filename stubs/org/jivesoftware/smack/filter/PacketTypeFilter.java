// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * 只接受某一类（含子类）的包。
 */
public class PacketTypeFilter implements PacketFilter {
	private final Class<? extends Packet> packetType;

	public PacketTypeFilter(Class<? extends Packet> packetType) {
		this.packetType = packetType;
	}

	@Override
	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
