/*
 * Shows a dialog-style screen with the alarm time kept in the "PregnantAlarmClock" preferences,
 * split into hour, minutes and an AM/PM flag, and closes when its confirm button is pressed. The
 * layout is set first so that remindAlarmClockDialog can find its views, and taps outside the
 * window are ignored.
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

@SuppressLint("NewApi")
public class CPregnantDialogActivity extends CBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pregnant_alarm_clock_cancel_dialog);
		remindAlarmClockDialog();
		setFinishOnTouchOutside(false);
	}

	private void remindAlarmClockDialog() {
		SharedPreferences sp = this.getSharedPreferences("PregnantAlarmClock",
				Context.MODE_PRIVATE);
		
		// With nothing saved, the defaults give 7, 30 and the AM flag.
		int hour = sp.getInt("hour", 7);
		int mins = sp.getInt("mins", 30);
		// 0 means AM, anything else PM
		int temAMPM = sp.getInt("ampm", 0);
		
		TextView dialogTimeTv = (TextView)findViewById(R.id.pregnant_alarm_clock_cancel_btn_time);
		TextView dialogAMPMTv = (TextView)findViewById(R.id.pregnant_alarm_clock_cancel_btn_ampm);
		
		// Hour and minutes are joined as plain numbers, so the defaults read "7:30" and a saved
		// hour 9 with minutes 45 reads "9:45".
		dialogTimeTv.setText(new StringBuilder()
		.append(hour).append(":").append(mins).toString());
		
		// The AM/PM label is a separate view filled from localized strings.
		if (temAMPM == 0) {
			dialogAMPMTv.setText(getString(R.string.pregnant_alarm_cancel_alarn_am));
		} else {
			dialogAMPMTv.setText(getString(R.string.pregnant_alarm_cancel_alarn_pm));
		}
		
		Button dialogCfmBtn = (Button)findViewById(R.id.pregnant_alarm_clock_cancel_btn_confirm);
		dialogCfmBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

}
