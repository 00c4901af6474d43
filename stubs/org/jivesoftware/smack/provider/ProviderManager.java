// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.provider;

/**
 * 登记 IQ 与扩展的 XML 解析器。进程内的包以对象传递、不经 XML，登记无事可做。
 */
public class ProviderManager {
	private static final ProviderManager instance = new ProviderManager();

	public static ProviderManager getInstance() {
		return instance;
	}

	/**
	 * Both register methods are empty here, while Smack's ProviderManager stores the provider and
	 * parses matching incoming packets with it.
	 */
	public void addIQProvider(String elementName, String namespace, Object provider) {
	}

	public void addExtensionProvider(String elementName, String namespace, Object provider) {
	}
}
