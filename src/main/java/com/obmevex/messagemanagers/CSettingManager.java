/*
 * Sends settings requests as JSON messages and passes the matching replies to registered
 * observers. getInstance builds one shared instance on first use and registers it under
 * messageClass. Each request method fills a JSONObject with a messageType and its fields, then
 * sendMessage tags it with messageClass and hands it to the parent manager. Replies come in
 * through messageParser, which chooses a branch by messageType, reads the result fields and calls
 * the matching CSettingManagerInterface method on the observers in observerSet.
 */
package com.obmevex.messagemanagers;

import android.util.Log;

import com.obmevex.zzframework.SystemConfig;
import com.obmevex.zzframework.message.ZZMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设置消息管理
 */
public class CSettingManager extends ZZMessageManager
{
	// ==================================Variables==================================

    public static CSettingManager manager = null;
    /**
     * The same value names this manager when managerInit registers it and is stamped on every
     * outgoing message in sendMessage, so changing it changes both.
     */
    public String messageClass = "settingManager";
	
    /**
     * The synchronized wrapper lets several threads register at once, and the LinkedHashSet keeps
     * insertion order, so observers are called back in the order they registered.
     */
    private Set<CSettingManagerInterface> observerSet = Collections.synchronizedSet(new LinkedHashSet<CSettingManagerInterface>());
    
	// ==================================Create=========================================
    
    // 构造函数
    public CSettingManager()    
    {
    	
    }
    
    // 单例函数
    public static CSettingManager getInstance()
    {
        //判断是否存在当前单例
        if(manager == null)
        {
        	// Only the first caller reaches this branch, so managerInit and its registration run
        	// once; every later call returns the stored instance.
        	manager = new CSettingManager();
        	manager.managerInit();
        }
        
        return manager;
    }
    
    /**
     * 注册观察者
     */
    public void registerObserver(CSettingManagerInterface observer)
    {
    	// 是否已添加
    	if(!observerSet.contains(observer))
    	{
    		// Registering an observer that is already present has no effect, so each observer
    		// receives a given callback once.
    		observerSet.add(observer);
    	}
    }
    
    /**
     * 注销观察者
     */
    public void unregisterObserver(CSettingManagerInterface observer)
    {
    	// 是否已添加
    	if(observerSet.contains(observer))
    	{
    		// Unregistering an observer that was never added does nothing.
    		observerSet.remove(observer);
    	}
    }
    
	// ==================================Operate============================================
    
    /**
     * 初始化
     */
    void managerInit()
    {
    	// 注册消息管理器
    	registerMessageManager(this, messageClass);
    }
    
    /**
     * 发送向Service的消息
     */
    protected void sendMessage(JSONObject aJSONObject)
    {
		try 
		{
			// Every request leaves with messageClass set; if the put fails, the error is only
			// printed and the message is still passed on.
			aJSONObject.put("messageClass", messageClass);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
    	
    	super.sendMessage(aJSONObject);
    }

    /**
     * 设备信息验证
     */
    public void getDeviceCheck(String uuid, String phoneNo, double longitude, double latitude)
    {
    	JSONObject jsonObject = new JSONObject();
    	
		try
		{
			jsonObject.put("messageType", "deviceCheck");
			jsonObject.put("deviceid", uuid);
			jsonObject.put("phoneid", phoneNo);
			// Coordinates are sent as text, so longitude 116.4 becomes "116.4".
			jsonObject.put("longitude", longitude+"");
			jsonObject.put("latitude", latitude+"");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
    	sendMessage(jsonObject);
    }
    
    /**
     * 发送体温预测
     * @param weight 体重
     * @param phoneid 验证码
     * @param menses 经期状态
     * @param eovulation 排卵状态
     * @param sleep 睡眠状况
     */
    public void pregnantRecord(float weight,String phoneid,int menses,int eovulation,int sleep)
    {
    	JSONObject jsonObject = new JSONObject();
    	
		try
		{
			jsonObject.put("messageType", "pregnantRecord");
			// Numeric fields are sent as strings, so weight 36.5f becomes "36.5". menses,
			// eovulation and sleep go out under the generic keys param1 to param3.
			jsonObject.put("value", weight+"");
			// Concatenation turns a null phoneid into the text "null" instead of leaving the key
			// out.
			jsonObject.put("phoneid", phoneid+"");
			jsonObject.put("param1", menses+"");
			jsonObject.put("param2", eovulation+"");
			jsonObject.put("param3", sleep+"");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
    	sendMessage(jsonObject);
    }
    
    /**
     * 请求预测结果
     * @param phoneid 验证码
     */
    public void getForecastResult(String phoneid)
    {
        	JSONObject jsonObject = new JSONObject();
        	
    		try
    		{
    			jsonObject.put("messageType", "getForecastResult");
    			jsonObject.put("phoneid", phoneid);
    		
    		}
    		catch (JSONException e1)
    		{
    			e1.printStackTrace();
    		}
    		
        	sendMessage(jsonObject);
    }  
    
    /**
     * 发送个人信息
     * @param phoneid 验证码
     * @param age 年龄
     * @param days 经期天数 
     * @param cycle 周期长度
     * @param adjust 待产状态调整天数
     */
    public void preWomanInfo(String phoneid,int age,int days,int cycle,int adjust)
    {
    	JSONObject jsonObject = new JSONObject();
    	
		try
		{
			jsonObject.put("messageType", "preWomanInfo");
			jsonObject.put("phoneid", phoneid);
			// Integers go out as strings, so age 28 becomes "28".
			jsonObject.put("age", age+"");
			jsonObject.put("days", days+"");
			jsonObject.put("cycle", cycle+"");
			jsonObject.put("adjust",adjust+"");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
    	sendMessage(jsonObject);
    }
   
	// ======================Override MessageManager Methods=====================
    
    /**
     * 对消息进行分析
     */
    public void messageParser(JSONObject aJSONObject)
    {
    	// 先让父类进行消息分析
    	super.messageParser(aJSONObject);
    	
    	// 规定消息类型需要字段messageType
    	//解析消息信息
    	String jsonType = "";
		try
		{
			// A message without messageType throws here and drops to the catch, so no observer is
			// notified; message types not matched below are ignored.
			jsonType = aJSONObject.getString("messageType");
			Log.e(SystemConfig.APP_TAG, jsonType+" 返回");
		
    		// Each messageType matches exactly one case-sensitive equals test, unlike the result
    		// checks, which ignore case.
    		if(jsonType.equals("deviceCheckReply"))
    		{
        		String result;
        		Log.i("deviceCheck", aJSONObject.toString());
    			//获取服务器返回的结果
    			result=aJSONObject.getString("result");
    			// Exactly one of checkCode and reason is filled: checkCode when result is OK in
    			// any letter case, reason otherwise; if that field is missing, the method throws
    			// before any callback.
    			String checkCode=null;
    			String reason=null;
    			//如果是验证成功
				if(result.equalsIgnoreCase("OK"))
				{
					checkCode = aJSONObject.getString("checkCode");//获取唯一的验证码，发送预测时需要提供身份标识符
				}
    			else//如果验证失败
    			{
    				reason = aJSONObject.getString("reason");//获取失败原因
    			}
				for (CSettingManagerInterface manager : observerSet) 
	    		{
					manager.getDeviceCheckReplyCB(result,checkCode,reason);
	    		}
    		}
    		else if(jsonType.equals("pregnantRecordReply"))
    		{
    			String result;
    			Log.i("pregnantRecordReply", aJSONObject.toString());
				result = aJSONObject.getString("result");
				// Iterating over a copy lets an observer register or unregister inside its
				// callback without disturbing the loop over the live set.
				for (CSettingManagerInterface manager : new ArrayList<CSettingManagerInterface>(observerSet)) 
	    		{
	    			manager.pregnantRecordReplyCB(result);
	    		}
    		}
    		else if(jsonType.equals("getForecastResultReply"))
    		{
    			String result;
    			Log.i("getForecastResultReply", aJSONObject.toString());
    			//获取服务器返回的结果
    			result=aJSONObject.getString("result");
    			String forecastResult=null;
    			//如果是验证成功
				if(result.equalsIgnoreCase("OK"))
				{
					// forecastResult stays null unless result is OK, ignoring case, and is passed
					// to observers that way.
					forecastResult = aJSONObject.getString("forecastResult");//获取预测结果
				}
				for (CSettingManagerInterface manager : new ArrayList<CSettingManagerInterface>(observerSet)) 
	    		{
					manager.getForecastResultCB(result,forecastResult);
	    		}
		    }
    		else if(jsonType.equals("preWomanInfoReply"))
    		{
    			String result;
    			Log.i("preWomanInfoReply", aJSONObject.toString());
    			//获取服务器返回的结果
    			result=aJSONObject.getString("result");
				for (CSettingManagerInterface manager : new ArrayList<CSettingManagerInterface>(observerSet)) 
	    		{
					manager.preWomanInfoReplyCB(result);
	    		}
            }
    	
		} 
		catch (JSONException e) 
		{
			// Every getString call comes before its callback loop, so a malformed reply notifies
			// no observer and is only logged.
			Log.e(SystemConfig.APP_TAG, e.toString());
			e.printStackTrace();
		}
    }
}
