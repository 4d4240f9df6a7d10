/*
 * Handler that, on a CALLBACK message, passes its result field to OnResult on the handler's own
 * thread; subclasses override OnResult.
 */
package com.obmevex.zzframework.upload;

import android.os.Handler;
import android.os.Message;

public class AsyncHandler extends Handler {

	public final static int CALLBACK = 100;

	/**
	 * Written by the worker thread before it posts CALLBACK, then read when that message is
	 * handled.
	 */
	public Object result;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case CALLBACK:
				OnResult(result);
				break;
			default:
				break;
		}
	}

	/**
	 * 回调函数，在Handler所在线程中执行
	 */
	public void OnResult(Object result) {

	}
}
