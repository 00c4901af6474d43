// Stand-in for the customized XMPP client library extensions (org.jivesoftware.smackx): in-process, no network.
package org.jivesoftware.smackx.receipts;

/**
 * 送达回执（receipts）扩展。进程内的包不经 XML，只留下在 ProviderManager 登记用的解析器。
 */
public class DeliveryReceipt {
	public static class Provider {
	}
}
