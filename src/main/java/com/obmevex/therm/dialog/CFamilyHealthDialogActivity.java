/*
 * Shows a dialog-style screen with the hour kept in the "FamilyAlarmClock" preferences, defaulting
 * to 3, and closes when its confirm button is pressed.
 */
package com.obmevex.therm.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

public class CFamilyHealthDialogActivity extends CBaseActivity{

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout must be in place before remindAlarmClockDialog, whose view lookups depend on
		// it.
		setContentView(R.layout.layout_family_health_alarm_clock_cancel_dialog);
		remindAlarmClockDialog();
		// Taps outside the window are ignored, so the confirm button is the way to dismiss.
		setFinishOnTouchOutside(false);
	}
	
	private void remindAlarmClockDialog(){
		SharedPreferences sp = this.getSharedPreferences("FamilyAlarmClock",
				Context.MODE_PRIVATE);
		
		int hour = sp.getInt("hour", 3);
		
		TextView dialogTimeTv = (TextView)findViewById(R.id.family_health_alarm_clock_cancel_btn_time);

		// The hour is turned into text rather than passed as an int, which setText would take as a
		// resource id; for example, hour 3 shows "3".
		dialogTimeTv.setText(new StringBuilder()
		.append(hour).toString());
		
		Button dialogCfmBtn = (Button)findViewById(R.id.family_health_alarm_clock_cancel_btn_confirm);
		dialogCfmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
