/*
 * Defines the connection states and the two callbacks that ZZSocketManager calls on its worker
 * threads to report state changes and received text.
 */
package com.obmevex.zzframework.session;

public interface ZZSocketManagerInterface {
	//socket连接状态
	public enum SocketState{
		SocketState_NONE,//还未生成套接字
		SocketState_CONNECTING,//正在连接
		SocketState_CONNECTED,//连接成功
		SocketState_CONNECT_FAIL,//连接失败
		SocketState_CloseByClient,//客户端主动断开或者异常断开
		SocketState_CloseByServer,//服务端主动断开
		SocketState_MAX,
	};
	//socket连接状态通知
	public void socketStateNotice(SocketState socketState);
	//socket消息接收
	public void socketRecvMessage(String messageString);
}
