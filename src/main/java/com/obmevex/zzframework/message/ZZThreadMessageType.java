/*
 * Integer codes 1 to 5 for thread messages: socket data received, socket and session state
 * changes, HTTP server response and chat pull-refresh.
 */
package com.obmevex.zzframework.message;

public class ZZThreadMessageType {
    public static final int ZZThreadMessageType_SocketRecvData = 0x1;
    public static final int ZZThreadMessageType_SocketStateChange = 0x2;
    public static final int ZZThreadMessageType_SessionStateChange = 0x3;
    public static final int ZZThreadMessageType_HTTPSERVERRESPONSE = 0x4;
    public static final int PullRefresh_chat_activtity = 0x5;
}
