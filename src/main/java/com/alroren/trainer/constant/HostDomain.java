/*
 * Holds the chat server host, port and service name.
 */
package com.alroren.trainer.constant;

interface HostDomain {
     /** 域名，用户聊天服务器调用的host**/
    String xmpp_host = "im.chat-host.example";
    int xmpp_port = 5222;
    String xmpp_service_name = "im.chat-host.example";
}
