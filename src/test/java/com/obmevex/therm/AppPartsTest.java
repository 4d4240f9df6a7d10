/*
 * Robolectric tests that drive the app's screens through a Host rule and check pieces directly:
 * the trial limit, stepping back through screens, the wheel, the QR scanner, the default user
 * state, day averaging and observer callbacks. Screen tests start at home and follow buttons, each
 * click giving the activity it leads to.
 */
package com.obmevex.therm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obmevex.base.TemperatureRecord;
import com.obmevex.base.TemperatureRecordManager;
import com.obmevex.base.UserInfo;
import com.obmevex.messagemanagers.CSettingManager;
import com.obmevex.messagemanagers.CSettingManagerInterface;
import com.obmevex.therm.baby.CSelectMilkActivity;
import com.obmevex.therm.familyhealth.CTeaActivity;
import com.obmevex.therm.familyhealth.CWaterActivity;
import com.obmevex.therm.setting.scan.CaptureActivity;
import com.obmevex.widget.wheelview.WheelView;
import com.obmevex.widget.wheelview.adapters.NumericWheelAdapter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {
	@Rule
	public Host host = new Host();

	/** Without a verification code, readings work for 10 days from first use, then stop. */
	@Test
	public void trialAllowsReadingsForTenDaysWithoutACode() throws Exception {
		host.home();
		host.click(R.id.home_imgb_family_health);
		assertTrue(host.click(R.id.family_health_btn_water) instanceof CWaterActivity);
		host.waitForProbe();
		host.click(R.id.water_btn_test);
		// First measurement, inside the trial, must end with the success toast.
		host.waitFor(() -> host.app.getString(R.string.common_tem_success_hint).equals(host.lastToast()));

		// The first-use date as a phone used for eleven days has it.
		String elevenDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 11 * 86400000L));
		host.app.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE).edit().putString("time", elevenDaysAgo).commit();
		host.click(R.id.water_btn_test);
		// The same button now shows the code-required message instead of measuring.
		assertEquals(host.app.getString(R.string.common_code_tem), host.lastToast());
	}

	/** The home button of the drink list closes the list and the drink screen: back on home. */
	@Test
	public void homeButtonsStepBackThroughTheScreenStack() {
		host.home();
		host.click(R.id.home_imgb_family_health);
		assertTrue(host.click(R.id.family_health_btn_tea) instanceof CTeaActivity);
		assertTrue(host.click(R.id.tea_btn_choice) instanceof CSelectMilkActivity);
		// Home from the drink list lands back on the home screen, not on the tea screen in
		// between.
		assertTrue(host.click(R.id.select_milk_btn_home) instanceof CHomeActivity);
	}

	@Test
	public void wheelKeepsAValidCurrentItemAndReportsChanges() {
		Activity activity = host.home();
		WheelView wheel = new WheelView(activity);
		NumericWheelAdapter adapter = new NumericWheelAdapter(activity, 1, 12, "%02d");
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		wheel.setViewAdapter(adapter);
		wheel.setCyclic(true);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		// 13 wraps to 1 on 12 items, and -1 then wraps to 11: two changes, 0>1 and 1>11.
		wheel.setCurrentItem(13);
		wheel.setCurrentItem(-1);
		assertEquals(11, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>1", "1>11"), changes);

		activity.setContentView(wheel);
		host.run(0);
		int itemHeight = wheel.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// A drag up by 2.5 item heights: the cast gives -2 steps, so 11 - (-2) = 13 wraps to 1,
		// and the half step left over is not enough for another.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - 2.5f * itemHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - 2.5f * itemHeight, 0));
		assertEquals(1, wheel.getCurrentItem());
		// Slot 2 is the middle one; index 1 shows minValue 1 + 1 = 2 as "02".
		assertEquals("02", ((TextView) wheel.getChildAt(2).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void scannerReturnsTheTextOfAQrCodeInThePreview() throws Exception {
		CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
		// The camera opened in onResume is taken from the activity's field to feed it frames.
		Camera camera = ReflectionHelpers.getField(capture, "m_camera");
		// A blank frame of the NV21 size for 640x480, 640*480*3/2 = 460800 bytes, holds no code,
		// so the screen must stay open.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertTrue(!capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(previewFrame("DEVICE-12345", 640, 480));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("DEVICE-12345", shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	/** A user whose state was never set shows the none state. */
	@Test
	public void aUserWithoutAStateShowsNone() {
		host.home();
		assertEquals(host.app.getString(R.string.statenone), new UserInfo().getUserStateString());
	}

	/** A second reading of the day is averaged into the day's record. */
	@Test
	public void aSecondReadingOfTheDayIsAveragedIntoItsRecord() {
		TemperatureRecord today = new TemperatureRecord();
		today.recordValue = 36.0f;
		Calendar midnight = Calendar.getInstance();
		midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DATE), 0, 0, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// Today's midnight makes this record the current day's one.
		today.time = midnight.getTimeInMillis();
		ArrayList<TemperatureRecord> records = new ArrayList<TemperatureRecord>(Arrays.asList(today));
		TemperatureRecord reading = new TemperatureRecord();
		reading.recordValue = 37.0f;
		TemperatureRecordManager.sharedTemperatureRecordManager().updateCurDayTemperatureData(1, records, reading);
		// (36.0 + 37.0) / 2 = 36.5.
		assertEquals(36.5f, today.recordValue, 0.001f);
	}

	/** An observer that leaves during a reply does not keep the reply from the others. */
	@Test
	public void everyObserverGetsTheReplyWhenOneLeavesDuringIt() throws Exception {
		host.home();
		CSettingManager manager = CSettingManager.getInstance();
		final List<String> results = new ArrayList<String>();
		CSettingManagerInterface leaving = new ObserverAdapter() {
			@Override
			public void pregnantRecordReplyCB(String result) {
				// Leaves the observer list while messageParser is still going through it.
				manager.unregisterObserver(this);
			}
		};
		manager.registerObserver(leaving);
		manager.registerObserver(new ObserverAdapter() {
			@Override
			public void pregnantRecordReplyCB(String result) {
				results.add(result);
			}
		});
		manager.messageParser(new JSONObject("{\"messageType\":\"pregnantRecordReply\",\"result\":\"OK\"}"));
		// The observer added after the leaving one must still get the reply.
		assertEquals(Arrays.asList("OK"), results);
	}

	/**
	 * Empty implementation of every callback, so each test observer overrides only the one it
	 * checks.
	 */
	static class ObserverAdapter implements CSettingManagerInterface {
		public void getDeviceCheckReplyCB(String result, String checkCode, String reason) {
		}

		public void pregnantRecordReplyCB(String result) {
		}

		public void getForecastResultCB(String result, String forecastResult) {
		}

		public void preWomanInfoReplyCB(String result) {
		}
	}

	/** A camera preview frame (NV21) showing a QR code of the text. */
	static byte[] previewFrame(String text, int width, int height) throws Exception {
		// Code encoded at 300x300 pixels, each true bit becoming one dark pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[width * height * 3 / 2];
		// Light background of 200 in every byte; only the luminance plane, the first width*height
		// bytes, matters to the decoder, and dark modules are written there as 20.
		Arrays.fill(frame, (byte) 200);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// Offsets 170 and 90 centre the code in 640x480: (640-300)/2 = 170 and
					// (480-300)/2 = 90.
					frame[(y + 90) * width + x + 170] = 20;
				}
			}
		}
		return frame;
	}
}
