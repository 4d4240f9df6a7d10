/*
 * Declares the callbacks a session observer receives and the enums for session state and network
 * type; SessionManagerState ordinals travel in Message.arg1, so their order matters.
 */
package com.obmevex.zzframework.session;

import org.json.JSONObject;

public interface ZZSessionManagerInterface 
{
	enum SessionManagerState
	{
		SessionManagerState_NONE,
		SessionManagerState_GETSEVERS,
		SessionManagerState_CONNECTING,
		SessionManagerState_CONNECT_OK,
		SessionManagerState_CONNECT_FAIL,
		SessionManagerState_CONNECT_MISS,
		SessionManagerState_NET_FAIL,
		SessionManagerState_NET_OK,
	};
	
	enum SessionNetType
	{
		SessionNetType_NONE,
		SessionNetType_2G,
		SessionNetType_WIFI,
		SessionNetType_MAX,
	};
	
	public void sessionStateNotice(SessionManagerState sessionState,JSONObject message);

	public void recvMessage(JSONObject message);
}
