// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 只接受某一类型（GET/SET/RESULT/ERROR）的 IQ。
 */
public class IQTypeFilter implements PacketFilter {
	private final IQ.Type type;

	public IQTypeFilter(IQ.Type type) {
		this.type = type;
	}

	@Override
	public boolean accept(Packet packet) {
		return packet instanceof IQ && ((IQ) packet).getType() == type;
	}
}
