/*
 * Serializable holder for one chat conversation entry: ids, sender nickname and avatar, a title, a
 * conversation type, the group room id, and chat content with its date. Every field is a String
 * that stays null until set. The accessors only store and return values, with no checking or
 * conversion.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

public class ConversionModleChat implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * conversation_id, fromId and room_name are independent fields; setting one never fills
     * another.
     */
    private String conversation_id;
    private String reqContent;
    private String partNickName;
    private String Titile;
    private String converType;
    private String room_name;//群聊时返回的群聊Id
    private String fromId;
    private String nickName;
    private String headImg;
    private String chatContent;
    private String chatDate;
    public String getConversation_id() {
        return conversation_id;
    }
    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getReqContent() {
        return reqContent;
    }

    public void setReqContent(String reqContent) {
        this.reqContent = reqContent;
    }

    public String getPartNickName() {
        return partNickName;
    }

    public void setPartNickName(String partNickName) {
        this.partNickName = partNickName;
    }
    public String getTitile() {
        return Titile;
    }

    public void setTitile(String titile) {
        Titile = titile;
    }
    /**
     * converType is free text; this class defines no set of allowed values.
     */
    public String getConverType() {
        return converType;
    }

    public void setConverType(String converType) {
        this.converType = converType;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getChatContent() {
        return chatContent;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public String getChatDate() {
        return chatDate;
    }

    public void setChatDate(String chatDate) {
        this.chatDate = chatDate;
    }
}
