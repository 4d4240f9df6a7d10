/*
 * Base activity that adds each instance to CAppManager when created and passes it to
 * finishActivity when destroyed, so subclasses are tracked there.
 */
package com.obmevex.therm;

import android.app.Activity;
import android.os.Bundle;

import com.obmevex.util.CAppManager;

public class CBaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将当前对象添加到CAppManager中
		CAppManager.getAppManager().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CAppManager.getAppManager().finishActivity(this);
	}

}
