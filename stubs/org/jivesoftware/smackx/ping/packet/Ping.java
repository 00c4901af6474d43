// Stand-in for the customized XMPP client library extensions (org.jivesoftware.smackx): in-process, no network.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * ping 请求（urn:xmpp:ping）。聊天服务器以同一包 ID 的 RESULT IQ 应答。
 */
public class Ping extends IQ {
}
