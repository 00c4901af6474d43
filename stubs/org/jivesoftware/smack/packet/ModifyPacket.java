// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.packet;

import java.util.Map;

/**
 * 服务器推送的计数（jabber:iq:modify），以 RESULT 类型的 IQ 到达。
 * 键为计数名（unreadTask、unreadTrainerOrder、unreadTrainerRecMoneyOrder、androidVersionCode……），
 * 计数值为 Integer，unreadChatInfo 为一段 JSON 文本。
 */
public class ModifyPacket extends IQ {
	private final Map<String, Object> modify;

	public ModifyPacket(Map<String, Object> modify) {
		this.modify = modify;
		setType(Type.RESULT);
	}

	public Map<String, Object> getModify() {
		return modify;
	}

	@Override
	public String toString() {
		return "modify " + getPacketID() + " " + modify;
	}
}
