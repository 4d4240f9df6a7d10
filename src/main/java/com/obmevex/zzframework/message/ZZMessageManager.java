/*
 * Base class for message handlers built on the session manager singleton. Subclasses register
 * themselves under a message class key and send JSON messages through it. They override
 * messageParser to handle incoming JSON, which does nothing here.
 */
package com.obmevex.zzframework.message;

import android.util.Log;

import com.obmevex.zzframework.SystemConfig;
import com.obmevex.zzframework.session.ZZSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZZMessageManager {
    public static ZZMessageManager messageManager = null;

    public void messageParser(JSONObject jsonObject)
    {

    }
    protected void registerMessageManager(ZZMessageManager zzMessageManager_ , String messageClass)
    {
        ZZSessionManager.getInstance().registerMessageManager(zzMessageManager_, messageClass);
    }
    //注销监听者
    protected void unRegisterMessageManager(String messageClass)
    {
        ZZSessionManager.getInstance().unRegisterMessageManager(messageClass);
    }

    protected void sendMessage(JSONObject jsonObject)
    {
        try {
            // If the messageType key is missing, the JSONException is caught and printed, and the
            // message is still sent below.
            Log.e(SystemConfig.APP_TAG, jsonObject.getString("messageType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZZSessionManager.getInstance().sendMessage(jsonObject);
    }

}
