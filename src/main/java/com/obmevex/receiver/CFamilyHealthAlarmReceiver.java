/*
 * Responds to its broadcast by showing the shared alarm hint as a long toast and then opening
 * CFamilyHealthDialogActivity. It does not read the incoming intent.
 */
package com.obmevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obmevex.therm.R;
import com.obmevex.therm.dialog.CFamilyHealthDialogActivity;

/**
 * Description: 家庭健康闹钟广播
 */
public class CFamilyHealthAlarmReceiver extends BroadcastReceiver 
{
    public void onReceive(Context context, Intent intent) 
    {
    	// 弹出日程对话框提示
        Toast.makeText(context, context.getResources().getString(R.string.common_alarm_hint), Toast.LENGTH_LONG).show();
    	Intent intent0 = new Intent(context, CFamilyHealthDialogActivity.class);                
        // A receiver's context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent0); 
    }
}
