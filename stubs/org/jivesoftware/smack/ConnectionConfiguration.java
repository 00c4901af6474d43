// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

/**
 * 连接设置。没有网络，所以只有服务名（JID 的域名部分）起作用；
 * TLS、SASL、压缩、证书库的设置无事可做，出席由 SmackImpl 手动发送，
 * 本替身也从不自动重连（重连由 MainService 的闹钟完成）。
 */
public class ConnectionConfiguration {
	public enum SecurityMode {
		required
	}

	private final String serviceName;

	public ConnectionConfiguration(String host, int port, String serviceName) {
		this.serviceName = serviceName;
	}

	String getServiceName() {
		return serviceName;
	}

	public void setSASLAuthenticationEnabled(boolean enabled) {
	}

	public void setReconnectionAllowed(boolean allowed) {
	}

	public void setSendPresence(boolean sendPresence) {
	}

	public void setCompressionEnabled(boolean compressionEnabled) {
	}

	public void setTruststorePath(String truststorePath) {
	}

	public void setTruststorePassword(String truststorePassword) {
	}

	public void setTruststoreType(String truststoreType) {
	}

	public void setSecurityMode(SecurityMode securityMode) {
	}
}
