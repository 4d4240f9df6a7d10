/*
 * Splash screen that fades its layout in from 0.3 to full opacity over 2000 ms, using a background
 * chosen by the application's language check. When the fade ends, the "first" flag in the private
 * "FirstStart" preferences, which defaults to true, chooses between the first-start page and the
 * home screen, and the splash then finishes. The inner Runnable performs the same routing steps. A
 * back press finishes the splash.
 */
package com.obmevex.therm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.obmevex.therm.application.CThermometerApplication;

public class CWelcomeActivity extends CBaseActivity {
	Handler handler = new Handler();
	/**
	 * Filled from the "FirstStart" preferences each time routing runs; the initial true is
	 * replaced before it is read.
	 */
	private boolean m_firstStart = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.layout_welcome, null);
		setContentView(view); // 引入初始页面布局

		RelativeLayout bgRl = (RelativeLayout) findViewById(R.id.welcome_bg);// 初始页面布局
		/**********************************************
		 * 启动页面的语言切换
		 ***********************************************/
		CThermometerApplication application = (CThermometerApplication) getApplicationContext();
		boolean languageCheck = application.checkLanguage();
		if (languageCheck) {
			bgRl.setBackgroundResource(R.drawable.img_us_welcome_bg);
		} else {
			bgRl.setBackgroundResource(R.drawable.img_welcome_bg);
		}
		/**********************************************
		 * 启动页面的语言切换结束
		 ***********************************************/
		AlphaAnimation aa = new AlphaAnimation((float) 0.3, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		// The listener is attached right after startAnimation, which works because the 2000 ms
		// fade ends long after this line runs.
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				SharedPreferences share = getSharedPreferences(
						"FirstStart", MODE_PRIVATE);
				m_firstStart = share.getBoolean("first", true);

				if (m_firstStart) {
					CWelcomeActivity.this.startActivity(new Intent(
							CWelcomeActivity.this,
							CFirstStartPageActivity.class));
				} else {
					Intent intent = new Intent(CWelcomeActivity.this,
							CHomeActivity.class);
					CWelcomeActivity.this.startActivity(intent);

				}
				// Finishing the splash after starting the next screen leaves it off the back
				// stack, so back from home does not return here.
				CWelcomeActivity.this.finish();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean theNext = false;
		// The repeat count of 0 limits this to the first back event of a held key; the event is
		// still passed to the default handling after onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			theNext = super.onKeyDown(keyCode, event);
		} else {
			theNext = super.onKeyDown(keyCode, event);
		}
		return theNext;
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Performs the same FirstStart routing as onAnimationEnd, for use as a Runnable such as a post
	 * to the handler.
	 */
	class spanish implements Runnable {

		@Override
		public void run() {
			SharedPreferences share = getSharedPreferences(
					"FirstStart", MODE_PRIVATE);
			m_firstStart = share.getBoolean("first", true);

			if (m_firstStart) {
				CWelcomeActivity.this.startActivity(new Intent(
						CWelcomeActivity.this, CFirstStartPageActivity.class));
			} else {
				Intent intent = new Intent(CWelcomeActivity.this,
						CHomeActivity.class);
				CWelcomeActivity.this.startActivity(intent);

			}
			CWelcomeActivity.this.finish();

		}
	}
}
