// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * 决定一个包是否交给某个监听器。
 */
public interface PacketFilter {
	boolean accept(Packet packet);
}
