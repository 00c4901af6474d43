// Stand-in for the customized XMPP client library extensions (org.jivesoftware.smackx): in-process, no network.
package org.jivesoftware.smackx.provider;

/**
 * 服务器推送计数（jabber:iq:modify，见 ModifyPacket）的解析器，只为在 ProviderManager 登记；进程内的包不经 XML，不需解析。
 */
public class ModifyProvider {
}
