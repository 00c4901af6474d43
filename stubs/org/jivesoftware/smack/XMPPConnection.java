// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 到进程内聊天服务器（InMemoryChatServer）的一条连接。登录后 JID 为 user@服务名/resource；
 * 收到的包在服务器的投递线程上交给过滤器接受的监听器。
 */
public class XMPPConnection {
	private final ConnectionConfiguration config;
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final Map<PacketListener, PacketFilter> packetListeners = new LinkedHashMap<PacketListener, PacketFilter>();
	private volatile boolean connected;
	private volatile boolean authenticated;
	private volatile String user;

	public XMPPConnection(ConnectionConfiguration config) {
		this.config = config;
	}

	/** 服务器连不上（InMemoryChatServer.unreachable）时像真实客户端那样抛出 XMPPException */
	public void connect() throws XMPPException {
		if (InMemoryChatServer.unreachable) {
			throw new XMPPException("Could not connect to server.");
		}
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * 任何非空用户名都可登录，密码不核对。同一用户已登录的另一条连接被服务器以冲突关闭。
	 */
	public void login(String username, String password, String resource) throws XMPPException {
		if (!connected) {
			throw new XMPPException("Not connected to server.");
		}
		if (username == null || username.length() == 0) {
			throw new XMPPException("not-authorized");
		}
		user = username + "@" + config.getServiceName() + (resource == null ? "" : "/" + resource);
		authenticated = true;
		InMemoryChatServer.bind(this);
	}

	/** 登录后的完整 JID */
	String getUser() {
		return user;
	}

	public void disconnect() {
		if (!connected) {
			return;
		}
		close();
		for (ConnectionListener listener : connectionListeners) {
			listener.connectionClosed();
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/**
	 * A null filter makes delivery throw in this stub, and the exception is printed while the
	 * packet is lost for the remaining listeners. Smack instead treats a null filter as accepting
	 * every packet.
	 */
	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		synchronized (packetListeners) {
			packetListeners.put(listener, filter);
		}
	}

	public void removePacketListener(PacketListener listener) {
		synchronized (packetListeners) {
			packetListeners.remove(listener);
		}
	}

	/**
	 * 发送方 JID 由服务器填上；未登录的连接上的包服务器不转发。
	 */
	public void sendPacket(Packet packet) {
		if (!connected) {
			throw new IllegalStateException("Not connected to server.");
		}
		if (authenticated) {
			packet.setFrom(user);
			InMemoryChatServer.send(packet);
		}
	}

	/** 结束会话，不回调 */
	void close() {
		connected = false;
		authenticated = false;
		InMemoryChatServer.unbind(this);
	}

	/** 服务器以错误关闭连接：在投递线程上回调 connectionClosedOnError */
	void closeOnError(final Exception e) {
		close();
		InMemoryChatServer.later(() -> {
			for (ConnectionListener listener : connectionListeners) {
				listener.connectionClosedOnError(e);
			}
		});
	}

	/** 在投递线程上把包交给接受它的监听器；连接那时已关闭则丢弃 */
	void deliver(final Packet packet) {
		InMemoryChatServer.later(() -> {
			if (!authenticated) {
				return;
			}
			Map<PacketListener, PacketFilter> listeners;
			synchronized (packetListeners) {
				listeners = new LinkedHashMap<PacketListener, PacketFilter>(packetListeners);
			}
			for (Map.Entry<PacketListener, PacketFilter> entry : listeners.entrySet()) {
				if (entry.getValue().accept(packet)) {
					entry.getKey().processPacket(packet);
				}
			}
		});
	}
}
