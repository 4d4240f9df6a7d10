/*
 * Holds state shared through one lazily created instance returned by sharedPineDatas. The service
 * worker reads if_plug_in and if_snd_cmd and clears if_snd_cmd after a command, and
 * protocolProcessor writes the volatile readings and the low-power flag.
 */
package com.obmevex.sound;

public class PineDatas {

	private static PineDatas pineDatas = null;
	
	public int status=0;
	public  int narrow_cycle;
 
	//存储接收的采样频率的数据。
	public int[]  recv_data;
	public int[]  rev_channel_value=new int[300];
	public int rev_sig_count;//接收信号计数值
	public int snd_sig_count;
	public int[]  snd_channel_value= new int[300];//存储数据的数组，
	public int  play_begin_status=0;
	public int[]  tx_data=new int[3];//发送数据的数组
	
	public boolean if_snd_cmd=false;
	public boolean if_plug_in=false;
	
	public volatile float m_enTem;
	public volatile float m_bodyTem;
	public volatile float m_objectTem;
	public volatile boolean m_lowpower = false;
	
	//单例模式，为保持程序中是同一个PineDatas类
	public static PineDatas sharedPineDatas()
	{
		
		if (pineDatas==null)
		{
			pineDatas = new PineDatas();
		}
		
		
		
		return pineDatas;
	}
	


}
