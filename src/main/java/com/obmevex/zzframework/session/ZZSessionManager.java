/*
 * Keeps one app-wide network session: it watches connectivity broadcasts, opens a TCP socket
 * through ZZSocketManager or sends an HTTP post per message, and routes incoming JSON to the
 * ZZMessageManager registered under its messageClass. Socket callbacks, AS lookups and HTTP
 * replies arrive on worker threads and are posted as Messages to one Handler, which updates
 * m_sessionManagerState and notifies observers on the Handler's thread. The manager observes
 * itself, so a GETSEVERS notice it posts leads back into its own sessionStateNotice. A failed
 * connect or a server close starts a Timer that retries createSessionConnect until a CONNECTED
 * state stops it.
 */
package com.obmevex.zzframework.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.obmevex.zzframework.SystemConfig;
import com.obmevex.zzframework.SystemRunning;
import com.obmevex.zzframework.message.ZZMessageManager;
import com.obmevex.zzframework.message.ZZThreadMessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZZSessionManager implements ZZSocketManagerInterface, ZZSessionManagerInterface
{
	/**
	 * Set by getInstance on first use and reset to null by distroyZZSessionManager.
	 */
	public static ZZSessionManager sessionManager = null;
	
	/**
	 * Maps a messageClass string to its ZZMessageManager; the first registration for a key is
	 * kept, and messageDispatcher looks managers up here.
	 */
	LinkedHashMap<String, Object> messageManagers = null;
	
	ZZSocketManager socketManager = null;

	/**
	 * Observers are notified in registration order; managerInit adds the manager itself.
	 */
	private Set<ZZSessionManagerInterface> observerSet = Collections.synchronizedSet(new LinkedHashSet<ZZSessionManagerInterface>());

	public void registerObserver(ZZSessionManagerInterface observer)
	{
		observerSet.add(observer);
	}
	
	public void unregisterObserver(ZZSessionManagerInterface observer)
	{
		if(observerSet.contains(observer))
		{
			observerSet.remove(observer);
		}
	}
	
	/**
	 * Current session state, written by the Handler, the broadcast receiver and ASServer;
	 * sendMessage reads it to decide whether a TCP send goes out.
	 */
	ZZSessionManagerInterface.SessionManagerState m_sessionManagerState = SessionManagerState.SessionManagerState_NONE;
	
	/**
	 * Cached network type; this class stores only NONE or WIFI, since any available active network
	 * is mapped to WIFI.
	 */
	ZZSessionManagerInterface.SessionNetType m_sessionNetType = SessionNetType.SessionNetType_NONE;
	
	public SessionNetType getNowNetState()
	{
		return m_sessionNetType;
	}
	
	/**
	 * Passes null as the message; only the GETSEVERS branch in the Handler sends observers a JSON
	 * payload.
	 */
	private void NoticeObserverState()
	{
		for(ZZSessionManagerInterface observer:observerSet)
		{
			observer.sessionStateNotice(m_sessionManagerState, null);
		}
	}
	
	/**
	 * The Handler field is built during construction, so it binds to the Looper of the thread
	 * making the first call, and that thread must have one.
	 */
	public  static ZZSessionManager getInstance()
	{
		if(sessionManager == null)
		{
			sessionManager = new ZZSessionManager();
			sessionManager.managerInit();
		}
		return sessionManager;
	}
	
	/**
	 * After this, the next getInstance builds and initialises a fresh manager.
	 */
	public static void distroyZZSessionManager()
	{
		if(sessionManager != null)
		{
			sessionManager.releaseZZSessionManager();
			sessionManager = null;
		}
	}
	
	/**
	 * Stops connectivity callbacks and cancels the retry timer before closing the socket, so
	 * neither can start a new connection afterwards.
	 */
	public void releaseZZSessionManager()
	{
	    unRegisterNetMonitor();
	    closeReConnectSwitch();
	    distroySessionConnect(true);
	}
	
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Reacts only when the freshly read type differs from the cached one; for example,
			// cached WIFI and still WIFI does nothing, so repeated broadcasts for one state are
			// ignored.
			if(getNowNetStateR() != m_sessionNetType)
			{
			    //有新的网络类型出现
			    netStateUpdate();
			    // Losing the network closes the socket as the client; regaining it reconnects at
			    // once rather than waiting for the retry timer.
			    if(m_sessionNetType == SessionNetType.SessionNetType_NONE)
			    {
			    	System.out.println("lost net!!");
			    	m_sessionManagerState = SessionManagerState.SessionManagerState_NET_FAIL;
			    	NoticeObserverState();
			    	distroySessionConnect(true);
			    }
			    else
			    {
			    	System.out.println("get net!");
			    	m_sessionManagerState = SessionManagerState.SessionManagerState_NET_OK;
			    	NoticeObserverState();
			    	createSessionConnect();
			    }
			}
		}
	};
	
	void registerNetMonitor()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registered on the main activity, so unRegisterNetMonitor must reach the same activity to
		// remove it.
		SystemRunning.sharedSystemRunning().getMainActivity().registerReceiver(mBroadcastReceiver, filter);
	}
	
	void unRegisterNetMonitor()
	{
		SystemRunning.sharedSystemRunning().getMainActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	//-----------获取当前网络状态-----------
	ZZSessionManagerInterface.SessionNetType getNowNetStateR() 
	{

		// Applies the same test as netStateUpdate but only returns the type and leaves
		// m_sessionNetType unchanged, so the receiver can compare the old and new types.
		ConnectivityManager manager = (ConnectivityManager)SystemRunning.sharedSystemRunning().getMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		ZZSessionManagerInterface.SessionNetType netType = SessionNetType.SessionNetType_NONE;


		if (networkinfo == null || !networkinfo.isAvailable()) 
		{
			netType = SessionNetType.SessionNetType_NONE;
		} 
		else
		{
			netType = SessionNetType.SessionNetType_WIFI;
		}

	   return netType;

	}
	
	
	void netStateUpdate()
	{
		 ConnectivityManager manager = (ConnectivityManager)SystemRunning.sharedSystemRunning().getMainActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		 NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		 if (networkinfo == null || !networkinfo.isAvailable()) 
		 {
		    m_sessionNetType = SessionNetType.SessionNetType_NONE;
		 } 
		 else
		 {
			m_sessionNetType = SessionNetType.SessionNetType_WIFI;
		 }
	}
	
	
	void managerInit() // 初始化

	{
		// Does not connect by itself; a connection starts from createSessionConnect, a
		// connectivity change or the retry timer.
		messageManagers = new LinkedHashMap<String, Object>();

		socketManager = new ZZSocketManager();

		socketManager.registerObserver(this);	//注册socket状态通知

		netStateUpdate();					    //判单当前网络状态
		
		registerNetMonitor();					//注册网络状态通知
		
		// Registering itself as a session observer is what makes its own sessionStateNotice handle
		// the GETSEVERS notice.
		registerObserver(this);					//注册会话状态通知
	}
	
	public void createSessionConnect()
	{
		//根据网络状态来link
		if(m_sessionNetType == SessionNetType.SessionNetType_NONE)
		{
			//没有网络
			System.out.println("no net!");
		}
		else
		{
		    // With SERVERTYPE "AS", a background ASServer first looks up the server address;
		    // otherwise TCP connects straight to SERVERIP:SERVERPORT, and any other protocol
		    // connects nothing here, because HTTP sends open their own requests. The retry timer
		    // also calls this method on its own thread.
		    if(SystemConfig.SERVERTYPE.equalsIgnoreCase("AS"))
		    {
		    	//AS连接
		    	ASServer server = new ASServer(SystemConfig.ASSERVERADDRESS);
		    	server.start();
		    }
		    else if(SystemConfig.protocolType.equalsIgnoreCase("TCP"))
		    {
		    	if(socketManager != null  && (m_sessionNetType != SessionNetType.SessionNetType_NONE))
		    	{
		    		socketManager.connectServer(SystemConfig.SERVERIP, SystemConfig.SERVERPORT);
		    	}
		    }
		}
	}
	
	public void distroySessionConnect(boolean closeByClient)
	{
		// closeByClient only changes the log line; both cases close the socket the same way.
		if(closeByClient)
		{
			System.out.println("*****close by client******");
		}
		else
		{
			System.out.println("******close by server******");
		}
		if(socketManager != null)
		{
			socketManager.closeSocket();
		}
	}
	
	public void registerMessageManager(ZZMessageManager messageManager, String messageClass)
	{
		// A second registration for the same messageClass is ignored, so the first manager keeps
		// receiving; unregister first to replace it.
		if(!messageManagers.containsKey(messageClass))
		{
			messageManagers.put(messageClass, messageManager);
		}
	}
	
	public void unRegisterMessageManager(String messageClass)
	{
		if(messageManagers.containsKey(messageClass))
		{
			messageManagers.remove(messageClass);
		}
	}

	public void sendMessage(JSONObject messageJSON)	// 发送消息
	{				
		// Over TCP the message goes out only in the CONNECT_OK state and is otherwise dropped
		// without notice; any other protocol starts a new HttpMessageProcessor thread per message,
		// which posts to SystemConfig.HttpServer.
		if(SystemConfig.protocolType.equalsIgnoreCase("TCP"))
		{
			if(socketManager != null && m_sessionManagerState == SessionManagerState.SessionManagerState_CONNECT_OK)
			{
				String messageString = messageJSON.toString();
				sendMessage(messageString);
			}
		}
		else
		{
			HttpMessageProcessor messageProcessor = new HttpMessageProcessor(SystemConfig.HttpServer,messageJSON.toString());
			messageProcessor.start();
		}
	}
	
	public void sendMessage(String messageString)
	{
		// Sends the raw string without checking the session state; only the JSON overload makes
		// that check.
		if(messageString != null)
		{
			if(socketManager != null)
			{	
				socketManager.sendMessage(messageString);
			}
		}
	}

	//处理底层传输上来的消息
	void messageDispatcher(JSONObject message)
	{
		System.out.println("cur thread is :" + Thread.currentThread().toString());
		
			try {
				// A message without messageClass makes get throw a JSONException, which is only
				// printed; a class with no registered manager is ignored.
				String messageClass = (String) message.get("messageClass");
				 if(messageClass != null)
				 {
					 if(messageManagers.containsKey(messageClass))
					 {
						 ZZMessageManager messageManager =(ZZMessageManager) messageManagers.get(messageClass);
						 messageManager.messageParser(message);
					 }
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that constructed the manager;
	 * every worker callback funnels through it, which keeps state changes and observer calls on
	 * that thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
		    if(msg.what == ZZThreadMessageType.ZZThreadMessageType_SocketRecvData)
		    {
		    	String messageString = null;
		    	messageString = (String)msg.obj;
		    	try
		    	{
		    		// Text that cannot be parsed is printed and dropped.
		    		JSONObject messageJSON = new JSONObject(messageString);
		    		ZZSessionManager.this.messageDispatcher(messageJSON);
		    	} catch (JSONException e)
		    	{
		    		e.printStackTrace();
		    	}
		    }
		    else if(msg.what == ZZThreadMessageType.ZZThreadMessageType_SessionStateChange)
		    {
		    	//由AS返回服务器地址
		    	SessionManagerState tempState = SessionManagerState.values()[msg.arg1];
		    	// arg1 carries the enum ordinal set by ASServer, so the order of
		    	// SessionManagerState must stay as declared; observers get the stored state, which
		    	// ASServer already set to GETSEVERS, together with the AS JSON.
		    	switch (tempState) 
		    	{
		    		case SessionManagerState_GETSEVERS:
		    		{
		    			JSONObject messageObject = (JSONObject)msg.obj;
		    			
		    			for(ZZSessionManagerInterface manager:observerSet)
		    			{
		    				manager.sessionStateNotice(m_sessionManagerState, messageObject);
		    			}
		    			break;
		    		}
		    		default:
		    			break;
		    		
		    	}
		    }
		    else if(msg.what == ZZThreadMessageType.ZZThreadMessageType_HTTPSERVERRESPONSE)
		    {
		    	JSONObject messageObject = (JSONObject)msg.obj;
		    	messageDispatcher(messageObject);
		    	
		    }
		    else if(msg.what == ZZThreadMessageType.ZZThreadMessageType_SocketStateChange)
		    {
		    	// Decodes the ordinal that socketStateNotice packed into arg1.
		    	SocketState tempSocketState = SocketState.values()[msg.arg1];
		    	switch (tempSocketState)
		    	{
		    		case SocketState_CONNECTING:
		    		{
		    			m_sessionManagerState = SessionManagerState.SessionManagerState_CONNECTING;
		    			NoticeObserverState();
		    			break;
		    		}
		    		case SocketState_CONNECTED:
		    		{
		    			m_sessionManagerState = SessionManagerState.SessionManagerState_CONNECT_OK;
		    			NoticeObserverState();
		    			// A successful connect cancels any pending retry timer.
		    			closeReConnectSwitch();
		    			break;
		    		}
		    		case SocketState_CONNECT_FAIL:
		    		{
		    			m_sessionManagerState = SessionManagerState.SessionManagerState_CONNECT_FAIL;
		    			NoticeObserverState();
		    			distroySessionConnect(true);
		    			// Failure and server close both close the socket and arm a retry that
		    			// first fires 3 s later and then every 5 s.
		    			openReConnectSwitch(3);
		    			break;
		    		}
		    		case SocketState_CloseByServer:
		    		{
		    			m_sessionManagerState = SessionManagerState.SessionManagerState_CONNECT_MISS;
		    			NoticeObserverState();
		    			distroySessionConnect(false);
		    			openReConnectSwitch(3);
		    			break;
		    		}
		    		default:
		    			break;
		    	}
		    }
		};

	};
	

	public void socketStateNotice(SocketState socketState)
	{
		// Called from the socket side; packs the state's ordinal into arg1 so the Handler can
		// switch on it on its own thread.
		Message message = new Message();
		message.what = ZZThreadMessageType.ZZThreadMessageType_SocketStateChange;
		message.arg1 = socketState.ordinal();
		handler.sendMessage(message);
		
	}

	
	//处理socket上传来的消息
	public void socketRecvMessage(String message)
	{
		System.out.println("socketRecvMessage cur thread is :" + Thread.currentThread().toString());
		System.out.println("ZZSessionManager get message:" + message);
		// Hands the text to the Handler, so parsing and dispatch to message managers happen on the
		// Handler's thread rather than the socket's.
		Message msg = new Message();
		msg.what = ZZThreadMessageType.ZZThreadMessageType_SocketRecvData;
		msg.obj = message;
		handler.sendMessage(msg);
		
	}
	
	private TimerTask reConnectTask = null;

	private Timer  reConnectTimer = null ;
	
	public void openReConnectSwitch(int delay) 
	{
		// Does nothing without a network or while a timer already exists, so repeated failures do
		// not stack timers.
		if(m_sessionNetType != SessionNetType.SessionNetType_NONE)
		{
			if(reConnectTimer == null)
			{
				startReConnectTask(delay);
			}
		}
	}

	public void closeReConnectSwitch() 
	{
		stopReConnectTask();
	}
	
	public void startReConnectTask(int delay) 
	{
		if(reConnectTimer == null)
		{
			reConnectTimer = new Timer();
			reConnectTask = new TimerTask() 
			{
				
				@Override
				public void run() 
				{
					createSessionConnect();
				}
			};
			// The first run comes after delay seconds, then one every 5000 ms; for example, delay
			// 3 fires at 3 s, 8 s, 13 s and onward. Runs on the Timer's own thread.
			reConnectTimer.scheduleAtFixedRate(reConnectTask, delay * 1000,5000);
		}
	}

	public void stopReConnectTask() 
	{
		// Clears both references so openReConnectSwitch can start a new timer later.
		if(reConnectTimer != null)
		{
			reConnectTimer.cancel();
			reConnectTimer = null;
		}
		if(reConnectTask != null)
		{
			reConnectTask.cancel();
			reConnectTask = null;
		}
	}
	
	public void reConnectMechanism()
	{
	    	
	}	

	/**
	 * Thread that fetches the server address from the AS URL, then connects to it or stores it for
	 * HTTP.
	 */
	public class ASServer extends Thread
	{
		private String asServer = null;
		
		public ASServer(String asServer)
		{
			this.asServer = asServer;
		}
		
		public void run() 
		{
			super.run();
			getServersFormAS(asServer);
		}
		
		void getServersFormAS(String asServerAddress)
		{
			String urlStr = asServerAddress;
			try 
			{
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				int respondCode = conn.getResponseCode();
				// A reply other than 200 falls back to a socket connect to the configured
				// SERVERIP:SERVERPORT.
				if(respondCode==200){
					
					InputStream in = conn.getInputStream();
					// 读取完整的响应内容
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int len;
					// Reads the body in 1024-byte chunks until the end of the stream.
					while((len = in.read(b)) != -1)
					{
						out.write(b, 0, len);
					}
					in.close();
					conn.disconnect();
					// Decodes with the platform default charset.
					String msg = new String(out.toByteArray());
					JSONObject json = new JSONObject(msg);
					// The state is set before posting, so the Handler's observer notice reports
					// GETSEVERS.
					m_sessionManagerState = SessionManagerState.SessionManagerState_GETSEVERS;

					String bsServer = (String)json.get("BSServer");
					Message message = new Message();
					message.what = ZZThreadMessageType.ZZThreadMessageType_SessionStateChange;
					message.arg1 = SessionManagerState.SessionManagerState_GETSEVERS.ordinal();
					message.obj = json;
					// The post also reaches this manager's own sessionStateNotice, which connects
					// to BSServer; for TCP, the connect below is issued as well.
					handler.sendMessage(message);
					
					if(SystemConfig.protocolType.equalsIgnoreCase("TCP"))
					{
						if((socketManager != null)  && (m_sessionNetType != SessionNetType.SessionNetType_NONE))
						{
							socketManager.connectServer(bsServer, SystemConfig.SERVERPORT);
						}
					}
					else
					{
						// For HTTP, the address replaces HttpServer, which later sendMessage calls
						// use.
						SystemConfig.HttpServer = null;
						SystemConfig.HttpServer = bsServer;
					}
				}
				else
				{
					//连接AS失败
					conn.disconnect();
					if((socketManager != null)  && (m_sessionNetType != SessionNetType.SessionNetType_NONE))
					{
						socketManager.connectServer(SystemConfig.SERVERIP, SystemConfig.SERVERPORT);
					}
				}
			} catch (MalformedURLException e)
			{
				// Each failure here is only printed, and no retry timer is started from this
				// thread.
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}
	
	/**
	 * Reached through the observer set; only GETSEVERS acts, connecting to the BSServer named in
	 * the AS JSON, and a missing key leaves bsServer null, which is still passed to connectServer.
	 */
	@Override
	public void sessionStateNotice(SessionManagerState sessionState,
			JSONObject message) 
	{
		String bsServer = null;
		switch (sessionState) 
		{
		
			case SessionManagerState_GETSEVERS:
			{
				try {
					bsServer = (String)message.get("BSServer");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if((socketManager != null)  && (m_sessionNetType != SessionNetType.SessionNetType_NONE))
				{
					socketManager.connectServer(bsServer, SystemConfig.SERVERPORT);
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Thread that posts one message as the UTF-8 form field messageContent and hands a JSON reply
	 * with status 200 to the Handler as HTTPSERVERRESPONSE.
	 */
	public class HttpMessageProcessor extends Thread
	{
		private String m_httpServer = null;
		private String m_messageContent = null;
		public HttpMessageProcessor(String httpServer,String messageContent)
		{
			m_httpServer = httpServer;
			m_messageContent = messageContent;
		}
		
		public void run() 
		{
			super.run();
			getResultFromServer(m_httpServer);
		}
		
		void getResultFromServer(String httpServer)
		{
			try 
			{
				HttpPost httpRequest = new HttpPost(httpServer);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("messageContent",m_messageContent));
				HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");
				httpRequest.setEntity(httpentity);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				
				int respondCode = httpResponse.getStatusLine().getStatusCode();
				if(respondCode==200){
					
					String msg = EntityUtils.toString(httpResponse.getEntity());
					JSONObject json = new JSONObject(msg);
					
					Message message = new Message();
					message.what = ZZThreadMessageType.ZZThreadMessageType_HTTPSERVERRESPONSE;
					message.obj = json;
					handler.sendMessage(message);
				}
				else
				{
					// A reply other than 200 falls back to a TCP connect to SERVERIP:SERVERPORT;
					// the message itself is not resent.
					if((socketManager != null)  && (m_sessionNetType != SessionNetType.SessionNetType_NONE))
					{
						socketManager.connectServer(SystemConfig.SERVERIP, SystemConfig.SERVERPORT);
					}
				}
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Part of the observer interface; incoming messages reach managers through messageDispatcher,
	 * so this does nothing.
	 */
	@Override
	public void recvMessage(JSONObject message)
	{
	}
}
