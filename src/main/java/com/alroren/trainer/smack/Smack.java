/*
 * Declares the xmpp session operations: login returns a boolean and may throw CustomException,
 * alongside authentication checks, sending messages, pinging the server and logout.
 */
package com.alroren.trainer.smack;

import com.alroren.trainer.exception.CustomException;

import org.jivesoftware.smack.packet.Message;

/**
 * xmpp 连接的操作：登录、发消息、ping 服务器、登出
 */
public interface Smack {

	public boolean login(String account, String password) throws CustomException;

	public boolean isAuthenticated();

	public void sendMessage(Message message);

	public void sendServerPing();

	public boolean logout();
}
