// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

/**
 * 连接、登录或流错误，可包着引起它的异常。
 */
public class XMPPException extends Exception {
	private final Throwable wrappedThrowable;

	public XMPPException(String message) {
		this(message, null);
	}

	public XMPPException(String message, Throwable wrappedThrowable) {
		super(message, wrappedThrowable);
		this.wrappedThrowable = wrappedThrowable;
	}

	public Throwable getWrappedThrowable() {
		return wrappedThrowable;
	}
}
