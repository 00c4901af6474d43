// Stand-in for the customized XMPP client library (org.jivesoftware.smack): in-process, no network.
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;

/**
 * 消息节。除正文外带有发送者的昵称和头像地址（定制扩展）。
 */
public class Message extends Packet {
	/**
	 * Only normal and chat exist in this stub, while Smack's Message.Type also has groupchat,
	 * headline and error.
	 */
	public enum Type {
		normal, chat
	}

	private Type type = Type.normal;
	private String body;
	private String nickName;
	private String headUrl;

	public Message() {
	}

	public Message(String to, Type type) {
		setTo(to);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** 全部正文：没有正文时为空集合 */
	public Collection<String> getBodies() {
		return body == null ? Collections.<String>emptyList() : Collections.singletonList(body);
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
}
