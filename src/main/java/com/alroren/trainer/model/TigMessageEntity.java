/*
 * Converts a Smack Message into a flat record of packet id, sender, receiver and decoded text.
 * parseFrom is the factory, and the rest are plain accessors.
 */
package com.alroren.trainer.model;

import com.alroren.trainer.utils.Utils;

import org.jivesoftware.smack.packet.Message;

public class TigMessageEntity {
	private String packetId;
	private String sender;
	
	private String receiver;
	
	private String content;

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Returns null when the message, its from, its to or its bodies collection is null. Otherwise
	 * each address keeps only the part before its first slash, so a value of the form
	 * name/resource becomes name. The body goes through Utils.decodeText before it is stored.
	 */
	public static TigMessageEntity parseFrom(Message message){
		TigMessageEntity me = null;
		if (message == null || message.getFrom() == null || message.getTo() == null ||
			 message.getBodies() == null) {
			return null;
		}
		 
		String from = message.getFrom().split("/")[0] ;
		String con = Utils.decodeText(message.getBody());
		String pid =  message.getPacketID();
		String to  = message.getTo().split("/")[0];
		me = new TigMessageEntity();
		me.setPacketId(pid);
		me.setReceiver(to);
		me.setSender(from);
		me.setContent(con);
	
		
		return me;
	}
	

}
