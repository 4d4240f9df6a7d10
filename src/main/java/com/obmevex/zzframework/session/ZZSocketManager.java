/*
 * Keeps one TCP client connection that sends and receives length-prefixed text packets, and
 * reports state changes and received messages to registered observers. connectServer creates the
 * socket and hands it to ConnectThread, which connects in the background and then calls
 * SocketConnectResult on that thread; on success this opens the output stream and starts
 * RecvThread and SendThread. sendMessage only queues strings, and SendThread drains the queue,
 * writing each as a four-byte big-endian total length followed by the bytes. RecvThread reads the
 * same framing back and passes each body to observers as UTF-8 text. All threads share
 * m_socketState, setting it and then announcing it through NoticeObserverSocketState.
 */
package com.obmevex.zzframework.session;

import android.os.Looper;

import com.obmevex.zzframework.SystemConfig;
import com.obmevex.zzframework.session.ZZSocketManagerInterface.SocketState;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ZZSocketManager {
	
	private Socket m_socket = null;//客户端接口
	/**
	 * Volatile because the connect, receive and send threads all write it while callers read it.
	 */
	public volatile SocketState m_socketState = SocketState.SocketState_NONE;//socket状态
	/**
	 * Created in SocketConnectResult and written only by SendThread.
	 */
	BufferedOutputStream socketWriter = null;
	/**
	 * Each worker loop checks its flag once per pass, so clearing it ends the loop after the
	 * current iteration.
	 */
	volatile boolean recvThreadRunning = false;
	volatile boolean sendThreadRunning = false;
	SendThread sendThread = null;
	
	//保存观察者对象的集合
	private Set<ZZSocketManagerInterface> observerSet = Collections.synchronizedSet(new LinkedHashSet<ZZSocketManagerInterface>());
	//待发送的消息队列
	private ConcurrentLinkedQueue<String> writeQueue = new ConcurrentLinkedQueue<>();
	
	//进行观察者注册
	public void registerObserver(ZZSocketManagerInterface object){
		// LinkedHashSet ignores duplicates and keeps insertion order, so each observer is notified
		// once, in the order it was registered.
		observerSet.add(object);
	}
	
	//对观察者进行取消注册
	public void unregisterObserver(ZZSocketManagerInterface object){
		if(observerSet.contains(object))
			observerSet.remove(object);
	}
	
	//通知观察者socket状态
	public void NoticeObserverSocketState(){
		// Iterating a synchronizedSet needs its lock held, or a concurrent register or unregister
		// could break the loop; callbacks run on whichever thread calls this, often a worker
		// thread.
		synchronized (observerSet) {
			for (ZZSocketManagerInterface observer : observerSet) {
				observer.socketStateNotice(m_socketState);
			}
		}
	}
	
	//关闭socket连接
	public void closeSocket(){
		// A second call does nothing, because the state is already NONE.
		if(m_socketState != SocketState.SocketState_NONE && m_socket!=null){
			recvThreadRunning = false;
			sendThreadRunning = false;
			// Setting NONE before closing lets connectServer accept a new connection afterwards;
			// observers are not notified here.
			m_socketState = SocketState.SocketState_NONE;
			try {
				// Closing the socket makes a read blocked in RecvThread throw, which ends that
				// thread.
				m_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_socket = null;
		}
	}



	/**
	 * 连接服务器，启动连接线程
	 * @param serverIP
	 * @param serverPort
	 */
	public synchronized void connectServer(String serverIP,int serverPort){
		//只有在套接字为空且未连接时才建立新连接
		if(m_socket==null){
			// Connecting needs both a null socket and state NONE; after a failed connect or a drop
			// the socket field stays set, so closeSocket must run before reconnecting.
			if(m_socketState != SocketState.SocketState_NONE)
				return;
		}
		else{
			return;
		}
		// 创建1个新的套接字
		m_socket = new Socket();
        try {
        	// A timeout of 0 makes reads block indefinitely instead of timing out.
        	m_socket.setSoTimeout(0); 
            m_socket.setKeepAlive(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		// CONNECTING is announced before the thread starts, so observers see it before any result.
		m_socketState = SocketState.SocketState_CONNECTING;
		NoticeObserverSocketState();
		new ConnectThread(m_socket,serverIP,serverPort).start();
	}
	
	/**
	 * socket连接异步结果通知
	 */
	public void SocketConnectResult(){
		// Any other state, such as CONNECT_FAIL, only triggers the notification below.
		if(m_socketState == SocketState.SocketState_CONNECTED){
			//接受线程和发送线程同时启动
			try {
				// The writer must exist before SendThread starts, because sends are skipped while
				// it is null.
				socketWriter = new BufferedOutputStream(m_socket.getOutputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
			 //接收数据线程开始
			recvThreadRunning = true;
			new RecvThread(m_socket).start();
			sendThreadRunning = true;
			sendThread = new SendThread();
			sendThread.start();
			System.out.println("Connected success!");
		}
		NoticeObserverSocketState();
	}
	
	/**
	 * 发送数据
	 * @param messageString
	 */
	public void sendMessage(String messageString){
		// Messages offered while not connected are dropped, not kept for later.
		if(messageString==null||m_socket==null||m_socketState!=ZZSocketManagerInterface.SocketState.SocketState_CONNECTED){
			return;
		}
		writeQueue.add(messageString);
	}
	
	/**************************************
	 *                内部类               *
	 *************************************/
	//接收线程
	public class RecvThread extends Thread {
		private Socket m_socket;
		private InputStream socketReader;
		/**
		 * Set after a valid header so the inner loop reads exactly one body, then cleared.
		 */
		boolean getPacket = true;
		
		public RecvThread(Socket socket) {
			m_socket = socket;
			try {
				socketReader = m_socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Big-endian decode of four bytes starting at position, e.g. 0,0,1,4 gives 260.
		 */
		public int byteArrayToInt(byte[] b,int position) { 
			  return   b[3+position] & 0xFF |  
			            (b[2+position] & 0xFF) << 8 |  
			            (b[1+position] & 0xFF) << 16 |  
			            (b[0+position] & 0xFF) << 24 ; 
			  } 
		
		@Override
		public void run() {
			// Prepares a Looper so callbacks on this thread can create a Handler.
			Looper.prepare();
			while(recvThreadRunning){//在连接状态
				//确定包的总长度，构建数组
				long startTime = 0;
				// byteArrayToInt uses the first four bytes of this header.
				byte[] packetlength = new byte[SystemConfig.PACKETHEADSIZE];
				int packetSize = 0;
				int result;
				try{
					//包头可能分几段到达，读满为止
					result = 0;
					int got = 0;
					// A read can return fewer bytes than asked, so this repeats until the header
					// is full or the stream ends with -1.
					while(result < SystemConfig.PACKETHEADSIZE && (got = socketReader.read(packetlength, result, SystemConfig.PACKETHEADSIZE - result)) > 0)
						result += got;
					// A short header means the peer closed the stream.
					if(result < SystemConfig.PACKETHEADSIZE){
						System.out.println("socket error! result is :"+result);
						recvThreadRunning = false;
						getPacket = false;
						m_socketState = SocketState.SocketState_CloseByServer;
						NoticeObserverSocketState();
						return;
					}
					packetSize = byteArrayToInt(packetlength, 0);
					System.out.println("packet size is:"+packetSize+",and the bytes is :"+Arrays.toString(packetlength));
					// The length counts the header too, so a value equal to the header size means
					// an empty body and anything smaller is rejected.
					if(packetSize < SystemConfig.PACKETHEADSIZE){
						System.out.println("socket error! invalid packet size :"+packetSize);
						recvThreadRunning = false;
						getPacket = false;
						m_socketState = SocketState.SocketState_CloseByServer;
						NoticeObserverSocketState();
						return;
					}
					getPacket = true;
					startTime = System.currentTimeMillis();
				}catch (IOException e2 ) {
					System.out.println("socket get connect error:"+e2.getCause());
					recvThreadRunning = false;
					getPacket = false;
					//提取异常信息
					String exceptionMsg = e2.getMessage();
					// Only these two exact messages change the state; any other leaves it as it
					// was but still notifies, and the cleared flags end the loop.
					if("recvfrom failed: ECONNRESET (Connection reset by peer)".equalsIgnoreCase(exceptionMsg))
						m_socketState = SocketState.SocketState_CloseByServer;
					else if("recvfrom failed: ETIMEDOUT (Connection timed out)".equalsIgnoreCase(exceptionMsg))
						m_socketState = SocketState.SocketState_CloseByClient;
					NoticeObserverSocketState();
				}
				while(getPacket){
					//接受Socket包
					int MessageSize = packetSize - SystemConfig.PACKETHEADSIZE;
					ByteArrayOutputStream messageStream = new ByteArrayOutputStream();
					// Chunks of at most 1024 bytes, so a 3000-byte body takes at least three
					// reads; a zero-length body skips the loop and delivers an empty string.
					byte[] segment = new byte[Math.min(MessageSize, 1024)];
					//进行数据的分包装配
					int messageByteLength = 0;
					int readCount = 0;
					while (messageByteLength < MessageSize )
					{
						try {
							// Reads are capped at the remaining body length so the next packet's
							// header is not consumed.
							readCount = socketReader.read(segment, 0, Math.min(segment.length, MessageSize - messageByteLength)); 
						} catch (IOException e3) {
							e3.printStackTrace();
							// An I/O error is handled the same as end of stream.
							readCount = -1;
						}
						if(readCount < 0){
							System.out.println("socket error! result is :"+readCount);
							recvThreadRunning = false;
							getPacket = false;
							m_socketState = SocketState.SocketState_CloseByServer;
							NoticeObserverSocketState();
							return;
						}
						System.out.println("get message packet segment,size is:"+readCount);
						messageStream.write(segment, 0, readCount);
						messageByteLength = messageByteLength + readCount;
					}
					byte[] messageByte = messageStream.toByteArray();
					System.out.println("get message packet ,size is:"+messageByteLength);
					//解包
					try {
						System.out.println("get message packet ,content is :"+new String(messageByte,"UTF-8"));
						// Cleared before the callbacks so each packet is delivered once and the
						// outer loop reads the next header.
						getPacket = false;
						synchronized (observerSet) {
							for (ZZSocketManagerInterface observer : observerSet) {
								observer.socketRecvMessage(new String(messageByte,"UTF-8"));
							}
						}
						System.out.println("\ufffd\ufffd\ufffd\u0735\ufffd\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\u01e3\ufffd"+(System.currentTimeMillis()-startTime));
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
	//发送线程
	public class SendThread extends Thread {
		int packet_bytes_max=2048;//最大包的大小
		int index = 0;
    	/**
    	 * Big-endian encode, the inverse of byteArrayToInt: 260 becomes 0,0,1,4.
    	 */
    	public byte[] intToBytes(int num) {
    		byte[] b =new byte[4];
    		for (int i=b.length-1;i>=0;i--) {
    			b[i]=(byte)(num >>> (24-i*8));
    		}
    		return b;
    	}
		
		public void sendMessage(String messageString){
			// getBytes uses the platform default charset, which is UTF-8 on Android and matches
			// the receiver's decoding.
			byte[] sendData = messageString.getBytes();
			int size = sendData.length;  //数据数组的长度
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+messageString);
			// The length field counts its own four bytes: a 5-byte message is sent with length 9.
			byte[] sizeByte = intToBytes(size+4);//总报文长度为int值 + message内容
			byte[] temp = new byte[size+4];//信息报文
			//进行尺寸和内容填充
			System.arraycopy(sizeByte, 0, temp, 0, 4);//复制信息包尺寸
			System.arraycopy(sendData, 0, temp, 4, size);//复制数据
			//连接正常时发送
			if(m_socketState==SocketState.SocketState_CONNECTED && socketWriter!=null){
				sendDataByIO(temp);
			}
		}
		
		public void sendDataByIO(byte[] temp){
			try {
				socketWriter.write(temp);
				socketWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// The send loop keeps running after this until closeSocket clears its flag.
				m_socketState = SocketState.SocketState_CloseByServer;
				NoticeObserverSocketState();
			}
		}
		
		@Override
		public void run() {
			System.out.println("begain send thread!");
			Looper.prepare();
			while(sendThreadRunning){
				// Peek then remove takes the same head, since this thread is the only consumer;
				// one message per 200 ms pass.
				if(writeQueue.size()>0){
					sendMessage(writeQueue.peek());
					writeQueue.remove();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	//连接线程
	public class ConnectThread extends Thread {
		private Socket m_socket;
		String m_serverIP;
		int m_serverPort;
		
		public ConnectThread(Socket socket,String serverIP,int serverPort) {
			m_socket = socket;
			m_serverIP = serverIP;
			m_serverPort = serverPort;
		}
		
		@Override
		public void run() {
			try {
				System.out.println("connect to sever.......");
				Looper.prepare();
				// Waits up to 5000 ms; a timeout or refusal throws and is reported as
				// CONNECT_FAIL.
				m_socket.connect(new InetSocketAddress(m_serverIP, m_serverPort), 5000);
				if(m_socket.isConnected())
					m_socketState = SocketState.SocketState_CONNECTED;
				else
					m_socketState = SocketState.SocketState_CONNECT_FAIL;
			} catch (IOException e){
				e.printStackTrace();
				m_socketState = SocketState.SocketState_CONNECT_FAIL;
			}
			finally{
				// Clears only this thread's copies; the manager's own socket field is unchanged,
				// and SocketConnectResult runs in every outcome.
				m_serverIP = null;
				m_socket =null;
				SocketConnectResult();
			}
		}
	}
}
