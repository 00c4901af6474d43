// Stand-in for the chat server that the customized XMPP client library (org.jivesoftware.smack) talks to: in-process, no network.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 进程内聊天服务器：本 JVM 中所有 XMPPConnection 在这里相遇。
 * <ul>
 * <li>任何非空用户名都可登录；同一用户再次登录时，先前的连接以流错误 "stream:error (conflict)"
 * 关闭（ConnectionListener.connectionClosedOnError）。</li>
 * <li>包按 "to" JID（user@service[/resource]）的用户名投递给该用户已登录的连接；该用户不在线时不投递，
 * 也不存离线消息。每条消息都记下，见 messagesTo。出席节不转发。</li>
 * <li>ping（GET）得到同一包 ID 的 RESULT IQ。</li>
 * <li>投递：交给监听器的包和 connectionClosedOnError 都在唯一的投递线程 "InMemoryChatServer" 上按到达顺序
 * 回调，像真实客户端的监听线程一样（发送方的 sendPacket 先返回，应答随后到）。测试先调 awaitDelivery()
 * 等已排队的投递全部完成，再看结果（Robolectric 下再让主 Looper 空转，处理监听器发出的广播和 post）。
 * disconnect() 的 connectionClosed 在调用者线程上同步回调。监听器抛出的异常打印后丢弃。</li>
 * </ul>
 * 给测试和启动器用：send、sendAsLearner、pushModify、dropConnection、unreachable、isLoggedIn、messagesTo、awaitDelivery、reset。
 * 参数中的用户可写作 "user" 或完整 JID；只写 "user" 时域名取最近一次登录所用的服务名。
 */
public final class InMemoryChatServer {
	private static final Map<String, XMPPConnection> sessions = new HashMap<String, XMPPConnection>();
	private static final List<Message> messages = new ArrayList<Message>();
	private static String domain;
	/** 为 true 时服务器连不上（如宕机、地址不通）：XMPPConnection.connect() 抛出 XMPPException；reset 时复原 */
	public static volatile boolean unreachable;

	private static final ExecutorService deliveryThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "InMemoryChatServer");
		thread.setDaemon(true);
		return thread;
	});
	private static final Object idle = new Object();
	private static int pending;

	private InMemoryChatServer() {
	}

	static synchronized void bind(XMPPConnection connection) {
		String jid = connection.getUser();
		domain = jid.substring(jid.indexOf('@') + 1).split("/")[0];
		XMPPConnection previous = sessions.put(userOf(jid), connection);
		if (previous != null && previous != connection) {
			previous.closeOnError(new XMPPException("stream:error (conflict)"));
		}
	}

	static synchronized void unbind(XMPPConnection connection) {
		if (connection.getUser() != null) {
			sessions.remove(userOf(connection.getUser()), connection);
		}
	}

	static void later(Runnable task) {
		synchronized (idle) {
			pending++;
		}
		deliveryThread.execute(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				synchronized (idle) {
					pending--;
					idle.notifyAll();
				}
			}
		});
	}

	/**
	 * 像服务器收到一个包那样处理它：ping 得到应答，其余按 to 投递；消息都记下。连接的 sendPacket 也走这里。
	 */
	public static void send(Packet packet) {
		// Only a ping GET is answered; any other IQ addressed to the server is dropped without
		// reply, whereas an XMPP server must answer every IQ get or set, if only with an error.
		if (packet instanceof Ping && ((Ping) packet).getType() == IQ.Type.GET) {
			IQ pong = new IQ();
			pong.setType(IQ.Type.RESULT);
			pong.setPacketID(packet.getPacketID());
			pong.setFrom(packet.getTo());
			pong.setTo(packet.getFrom());
			packet = pong;
		}
		XMPPConnection target = null;
		synchronized (InMemoryChatServer.class) {
			if (packet instanceof Message) {
				messages.add((Message) packet);
			}
			if (packet.getTo() != null) {
				target = sessions.get(userOf(packet.getTo()));
			}
		}
		if (target != null) {
			target.deliver(packet);
		}
	}

	/** 学员 from 给 to 发一条聊天消息，返回发出的消息（其包 ID 可用来重发） */
	public static Message sendAsLearner(String from, String to, String body, String nickName, String headUrl) {
		Message message = new Message(jid(to), Message.Type.chat);
		message.setFrom(jid(from));
		message.setBody(body);
		message.setNickName(nickName);
		message.setHeadUrl(headUrl);
		send(message);
		return message;
	}

	/** 向 user 推送一组计数（ModifyPacket，RESULT IQ） */
	public static void pushModify(String user, Map<String, Object> modify) {
		ModifyPacket packet = new ModifyPacket(modify);
		synchronized (InMemoryChatServer.class) {
			packet.setFrom(domain);
		}
		packet.setTo(jid(user));
		send(packet);
	}

	/** 以错误 error 断开 user 的连接（如断网），连接收到 connectionClosedOnError */
	public static void dropConnection(String user, String error) {
		XMPPConnection connection;
		synchronized (InMemoryChatServer.class) {
			connection = sessions.get(userOf(user));
		}
		if (connection != null) {
			connection.closeOnError(new XMPPException(error));
		}
	}

	public static synchronized boolean isLoggedIn(String user) {
		return sessions.containsKey(userOf(user));
	}

	/** 发给 user 的全部消息（不论是否投递），按到达顺序 */
	public static synchronized List<Message> messagesTo(String user) {
		List<Message> result = new ArrayList<Message>();
		for (Message message : messages) {
			if (message.getTo() != null && userOf(message.getTo()).equals(userOf(user))) {
				result.add(message);
			}
		}
		return result;
	}

	/** 等到已排队的投递全部完成 */
	public static void awaitDelivery() throws InterruptedException {
		synchronized (idle) {
			while (pending > 0) {
				idle.wait();
			}
		}
	}

	/** 关闭全部会话（不回调）并忘掉记下的消息，供测试之间复位 */
	public static void reset() {
		List<XMPPConnection> open;
		synchronized (InMemoryChatServer.class) {
			open = new ArrayList<XMPPConnection>(sessions.values());
			messages.clear();
			domain = null;
			unreachable = false;
		}
		for (XMPPConnection connection : open) {
			connection.close();
		}
	}

	private static String userOf(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	private static synchronized String jid(String user) {
		return user.indexOf('@') >= 0 || domain == null ? user : user + "@" + domain;
	}
}
