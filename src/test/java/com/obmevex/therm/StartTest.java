/*
 * Checks the app's start and home screen end to end through Host. It covers the intro on a first
 * run only, home's buttons and back key, and the room temperature in the chosen unit with the
 * stored correction. It also covers low-battery frames, CService's frame parser, a failing
 * recorder, and the headset plug broadcasts that stop and restart the service. Each test gets a
 * fresh Host, so singletons and screens start empty, and the probe keeps its default readings
 * unless a test changes them.
 */
package com.obmevex.therm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.obmevex.sound.CService;
import com.obmevex.sound.PineDatas;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.baby.CBabyHelperActivity;
import com.obmevex.therm.familyhealth.CFamilyHealthActivity;
import com.obmevex.therm.group.CFeverGroupActivity;
import com.obmevex.therm.pregnant.CDivinePregnantActivity;
import com.obmevex.therm.setting.CHelpActivity;
import com.obmevex.therm.setting.CSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Host host = new Host();

	@Test
	public void firstRunShowsTheIntroThenHomeAndLaterRunsGoStraightHome() throws Exception {
		host.launch();
		// 2500 ms of looper time passes the splash; on a first run the intro is then on top.
		Activity intro = host.run(2500);
		assertTrue(intro instanceof CFirstStartPageActivity);
		// The first launch records today's date as yyyy-MM-dd under "time" in the FirstStartTime
		// preferences. BabyHelperTest moves that date back to get past the trial.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				host.app.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE).getString("time", null));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.first_start_vp_show);
		// Index 3 is taken here as the intro's last page; home() computes count - 1 instead.
		pager.setCurrentItem(3, false);
		host.run(0);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(host.settle() instanceof CHomeActivity);

		// After relaunch the preferences still hold the first start, so the splash leads straight
		// to home.
		host.relaunch();
		assertTrue(host.run(2500) instanceof CHomeActivity);
	}

	@Test
	public void homeOpensEachFeatureAndAsksForVerification() {
		host.home();
		// Reaching home opens a prompt dialog; its confirm button leads to the settings screen.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.sure_cancel_imgv_btnsure).performClick();
		assertTrue(host.settle() instanceof CSettingActivity);
		host.back();
		int[] buttons = { R.id.home_imgb_family_health, R.id.home_imgb_pregnant, R.id.home_imgb_baby,
				R.id.home_imgb_group, R.id.home_imgb_setting, R.id.home_imgb_help };
		Class<?>[] screens = { CFamilyHealthActivity.class, CDivinePregnantActivity.class, CBabyHelperActivity.class,
				CFeverGroupActivity.class, CSettingActivity.class, CHelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// The two arrays pair up by index: each button must open its screen, and back must
			// return to home.
			assertEquals(screens[i], host.click(buttons[i]).getClass());
			assertTrue(host.back() instanceof CHomeActivity);
		}
		// A real back key event, unlike host.back(), goes through the screen's key handling. The
		// first press only shows the exit toast, and home keeps running.
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(host.app.getString(R.string.common_exit), host.lastToast());
		assertFalse(host.top().isFinishing());
	}

	@Test
	public void homeShowsTheProbesRoomTemperatureInTheChosenUnit() throws Exception {
		// Mode 1 makes home show Fahrenheit, which is why the last image in the assertion below is
		// the f sign.
		host.app.getSharedPreferences("temMode", Context.MODE_PRIVATE).edit().putInt("mode", 1).commit();
		host.app.getSharedPreferences("correctionCode_prf", Context.MODE_PRIVATE).edit().putFloat("correctionCode", 0.3f).commit();
		Activity home = host.home();
		host.waitForProbe();
		// 30.0 C is 86.0 F
		assertEquals("img_test_number_8 img_test_number_6 img_test_number_0 img_test_number_f", shown(home));
		// The stored correction of 0.3 is added to body and object but not to room: 37.2 + 0.3 =
		// 37.5 and 45.1 + 0.3 = 45.4, while room stays 30.0.
		assertEquals(30.0f, PineManager.sharedPineManager().getEnTem(), 0.01f);
		assertEquals(37.5f, PineManager.sharedPineManager().getBodyTem(), 0.01f);
		assertEquals(45.4f, PineManager.sharedPineManager().getObjectTem(), 0.01f);
		// The battery flag was true, so no low power is reported.
		assertFalse(PineDatas.sharedPineDatas().m_lowpower);
	}

	@Test
	public void lowBatteryFrameIsDecoded() throws Exception {
		// Set before home(), so even the first frames carry these readings and the low battery
		// flag (last argument false).
		host.probe.setReadings(28.5f, 36.6f, 20.0f, false);
		host.home();
		host.waitForProbe();
		assertTrue(PineDatas.sharedPineDatas().m_lowpower);
		assertEquals(28.5f, PineManager.sharedPineManager().getEnTem(), 0.01f);
		assertEquals(36.6f, PineManager.sharedPineManager().getBodyTem(), 0.01f);
	}

	/** Each value is built from its own two bytes, whatever length the frame before it had. */
	@Test
	public void aShortFrameLeavesNoBitsInTheNextFramesValues() {
		// Calls the parser directly on a new CService that was never started; each call passes a
		// byte's index within its frame, then the byte itself.
		CService service = new CService();
		int[] shortFrame = { 0xBB, 0x02, 0x00, 0x81, 0x2C, 0x02 };
		int[] frame = { 0xBB, 0x05, 0x00, 0x81, 0x2C, 0x01, 0x74, 0x01, 0xC3 };
		// The short frame goes in first, then the full one. The asserted values are the default
		// probe readings, which the full frame alone must produce.
		for (int i = 0; i < shortFrame.length; i++) {
			service.protocolProcessor(i, shortFrame[i]);
		}
		for (int i = 0; i < frame.length; i++) {
			service.protocolProcessor(i, frame[i]);
		}
		assertEquals(30.0f, PineDatas.sharedPineDatas().m_enTem, 0.01f);
		assertEquals(37.2f, PineDatas.sharedPineDatas().m_bodyTem, 0.01f);
		assertEquals(45.1f, PineDatas.sharedPineDatas().m_objectTem, 0.01f);
	}

	/** A recorder that answers with an error code (no record permission) ends the worker. */
	@Test
	public void aRecorderErrorEndsTheWorkerThread() throws Exception {
		// Every read returns ERROR_INVALID_OPERATION. The source is set before home(), so the
		// service's very first read fails.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		host.home();
		// mThread is the service's worker thread; the test waits up to 20 s for it to end, then
		// expects no device to be reported.
		Thread worker = ReflectionHelpers.getField(host.service(CService.class), "mThread");
		host.waitFor(() -> !worker.isAlive());
		assertFalse(PineManager.sharedPineManager().isDeviceConnect());
	}

	@Test
	public void unpluggingStopsTheServiceAndPluggingInStartsIt() throws Exception {
		host.home();
		// The app's receiver for android.intent.action.MY_RECEIVER serves as the sign that the
		// service runs. It is registered at home, gone after an unplug (state 0), and back after a
		// plug with a microphone (state 1, microphone 1).
		assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent("android.intent.action.MY_RECEIVER")).isEmpty());
		host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		// settle() lets the broadcast run and carries out the service stop or start it causes.
		host.settle();
		assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("android.intent.action.MY_RECEIVER")).isEmpty());
		host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		host.settle();
		assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent("android.intent.action.MY_RECEIVER")).isEmpty());
		// After plugging in again the probe must be reported as connected.
		host.waitForProbe();
	}

	/** The names of the digit and unit images that home shows over the room background. */
	static String shown(Activity home) {
		// Children 1 to 4 of home_abl_show are the three digits and the unit sign. For 86.0 F they
		// read "img_test_number_8 img_test_number_6 img_test_number_0 img_test_number_f".
		return Host.images(home.findViewById(R.id.home_abl_show), 1, 2, 3, 4);
	}
}
