/*
 * Callback contract through which a check reports whether it passed or failed.
 */
package com.obmevex.base;

public interface CheckInterface {
	enum Result {
		Result_NONE,
		Result_OK,			//成功
		Result_FAIL,		//失败
		Result_MAX,
	}
	
	void CheckResultCB(Result result);
}
