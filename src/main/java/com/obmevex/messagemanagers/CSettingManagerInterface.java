/*
 * Callbacks that CSettingManager.messageParser calls on each registered observer, one per reply
 * type, passing the result string and any extra reply field.
 */
package com.obmevex.messagemanagers;

public interface CSettingManagerInterface
{
	/** 
	 * 客户端SDK向服务器发起设备校验请求返回的回调函数
	 */
	void getDeviceCheckReplyCB(String result,String checkCode,String reason);
	
	/** 
	 * 客户端SDK向服务器发送体温数据返回的回调函数
	 */
	void pregnantRecordReplyCB(String result);
	
	/** 
	 * 客户端SDK向服务器请求预测结果返回的回调函数
	 */
	void getForecastResultCB(String result,String forecastResult);
	
	/** 
	 * 客户端SDK提交待产妇个人信息返回的回调函数
	 */
	void preWomanInfoReplyCB(String result);
}
