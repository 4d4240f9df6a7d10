/*
 * Tests the settings and help screens, opened from home through the Host rule: the temperature
 * unit, the correction offset, device verification by scanning a code, and the help pages. Unit
 * and correction are checked in their shared preferences and then in the digit images of the home,
 * baby and bathroom screens. For the scan, recordPosts puts an HTTP recorder in front of the
 * configured server. It keeps each post body and holds each reply until m_reply is counted down,
 * so the loading dialog can be observed while the request is pending. stopRecorder releases and
 * stops the recorder after every test. shown, marks, page and counter turn views into resource
 * names or text for comparison.
 */
package com.obmevex.therm.setting;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevex.db.CUserDBHelper;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.AppPartsTest;
import com.obmevex.therm.CHomeActivity;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.therm.setting.scan.CaptureActivity;
import com.obmevex.util.ZoomImageView;
import com.obmevex.zzframework.SystemConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Settings (unit, correction, device verification) and help, opened from home. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public Host host = new Host();

	/** The app's posts, recorded on their way to the server stand-in, whose replies wait for m_reply. */
	private final List<String> m_posts = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Has a single count: the scan test counts it down to release the held reply, and stopRecorder
	 * does the same so a waiting handler is not left hanging.
	 */
	private final CountDownLatch m_reply = new CountDownLatch(1);
	/**
	 * Stays null unless recordPosts ran, which stopRecorder relies on.
	 */
	private HttpServer m_recorder;

	@Test
	public void unitChoiceIsSavedMarkedAndUsedForEveryReading() throws Exception {
		Activity setting = settings();
		// On a first start the °C mark is blue and the °F mark is not.
		assertEquals("img_select_button_click_blue img_select_button_click_normal", marks(setting));
		host.click(R.id.setting_ll_f);
		assertEquals(1, pref("temMode").getInt("mode", -1));
		assertEquals("img_select_button_click_normal img_select_button_click_blue", marks(setting));

		Activity home = host.back();
		// room 30.0 °C = 86.0 °F
		awaitShown("img_test_number_8 img_test_number_6 img_test_number_0 img_test_number_f", home, R.id.home_abl_show);
		Activity baby = host.click(R.id.home_imgb_baby);
		measure(R.id.baby_helper_btn_test);
		// body 37.2 °C = 98.96 °F
		assertEquals("img_test_number_9 img_test_number_8 img_test_number_9 img_test_number_f", shown(baby, R.id.baby_helper_abl_show));
		Activity bath = host.click(R.id.baby_helper_btn_bathroom);
		// The bathroom's display shows the same converted room reading, 86.0 °F.
		awaitShown("img_bathroom_8 img_bathroom_6 img_bathroom_0 img_bathroom_number_f", bath, R.id.bathroom_abl_entem);

		// One back from the bathroom screen lands directly on home.
		assertTrue(host.back() instanceof CHomeActivity);
		setting = host.click(R.id.home_imgb_setting);
		assertEquals("img_select_button_click_normal img_select_button_click_blue", marks(setting));
		host.click(R.id.setting_ll_c);
		assertEquals(0, pref("temMode").getInt("mode", -1));
		assertEquals("img_select_button_click_blue img_select_button_click_normal", marks(setting));
	}

	@Test
	public void correctionStepsByATenthWithinHalfADegreeAndIsAddedToBodyAndObjectReadings() throws Exception {
		Activity setting = settings();
		TextView code = (TextView) setting.findViewById(R.id.setting_tv_correction_code);
		assertEquals("0.0", code.getText().toString());
		// Each tap adds 0.1: five taps reach the limit of 0.5, and the sixth leaves it there and
		// shows the max toast.
		tap(R.id.setting_btn_add, 6);
		assertEquals("0.5", code.getText().toString());
		assertEquals(setting.getString(R.string.personal_data_max), host.lastToast());
		assertEquals(0.5f, pref("correctionCode_prf").getFloat("correctionCode", 0), 0.001f);
		// Ten taps go from 0.5 down to -0.5, and the eleventh gives the min toast; three more adds
		// then give -0.2.
		tap(R.id.setting_btn_reduce, 11);
		assertEquals("-0.5", code.getText().toString());
		assertEquals(setting.getString(R.string.personal_data_min), host.lastToast());
		assertEquals(-0.5f, pref("correctionCode_prf").getFloat("correctionCode", 0), 0.001f);
		tap(R.id.setting_btn_add, 3);
		assertEquals(-0.2f, pref("correctionCode_prf").getFloat("correctionCode", 0), 0.001f);

		host.back();
		setting = host.click(R.id.home_imgb_setting);
		assertEquals("-0.2", ((TextView) setting.findViewById(R.id.setting_tv_correction_code)).getText().toString());
		host.back();
		host.probe.setReadings(30.0f, 37.1f, 45.1f, true);
		Activity baby = host.click(R.id.home_imgb_baby);
		// A baby user is added through the title dialog before measuring, and the reading is later
		// looked up under that user.
		baby.findViewById(R.id.baby_helper_tv_title).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.baby_title_tv_add_user).performClick();
		((EditText) host.settle().findViewById(R.id.add_user_et_name)).setText("Mia");
		host.click(R.id.add_user_btn_accomplish);
		measure(R.id.baby_helper_btn_test);
		// body 37.1 - 0.2, shown and saved as the tenth
		assertEquals("img_test_number_3 img_test_number_6 img_test_number_9 img_test_number_c", shown(baby, R.id.baby_helper_abl_show));
		// The first baby user's id is used to find the reading stored for that user.
		String mia = CUserDBHelper.getInstance(host.app).selectAllRecord("table_user", "baby").get(0).userID;
		// 37.1 - 0.2 = 36.9 is stored, the same value the display shows.
		assertEquals(36.9f, CUserDBHelper.getInstance(host.app).selectAllTemperatureRecord("table_temprecord", mia).get(0).getTemValue(), 0);
		Activity bath = host.click(R.id.baby_helper_btn_bathroom);
		measure(R.id.bathroom_btn_test);
		// object 45.1 - 0.2
		assertEquals("img_test_number_4 img_test_number_4 img_test_number_9 img_test_number_c", shown(bath, R.id.bathroom_abl_show));
	}

	@Test
	public void scanWithoutANetworkOffersTheWirelessSettingsOrCloses() {
		Activity setting = settings();
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing every network and the active one makes the scan find no connection.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.click(R.id.setting_tv_scan);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(setting.getString(R.string.network_not_connected), text(prompt, R.id.alert_dialog_tv_msg));
		assertEquals(setting.getString(R.string.network_setting), text(prompt, R.id.alert_dialog_tv_btnleft));
		assertEquals(setting.getString(R.string.common_cancel), text(prompt, R.id.alert_dialog_tv_btnright));
		prompt.findViewById(R.id.alert_dialog_imgv_btnleft).performClick();
		assertFalse(prompt.isShowing());
		// The left button closes the prompt and opens the system wireless settings.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(setting).getNextStartedActivityForResult().intent.getAction());

		host.click(R.id.setting_tv_scan);
		// The second tap shows the same dialog object again.
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.alert_dialog_imgv_btnright).performClick();
		assertFalse(prompt.isShowing());
		// The right button only closes the prompt: no activity is started and settings stays on
		// top.
		assertNull(shadowOf(setting).getNextStartedActivityForResult());
		assertTrue(host.settle() instanceof CSettingActivity);
	}

	@Test
	public void scannedCodeIsSentWithThePhoneAndItsLatestLocationAndTheRefusalShown() throws Exception {
		recordPosts();
		LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		// One location fix comes before settings opens and another after; the post must carry the
		// second, so the latest fix is read when the code is sent.
		shadowOf(location).simulateLocation(fix(116.40, 39.90));
		Activity setting = settings();
		shadowOf(location).simulateLocation(fix(121.47, 31.23));
		Dialog before = ShadowDialog.getLatestDialog();

		// back from the scanner: nothing is sent
		assertTrue(host.click(R.id.setting_tv_scan) instanceof CaptureActivity);
		assertTrue(host.click(R.id.capture_btn_back) instanceof CSettingActivity);
		assertTrue(m_posts.isEmpty());
		// The latest dialog is still the earlier one, so leaving the scanner opens no loading
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() == before);

		CaptureActivity capture = (CaptureActivity) host.click(R.id.setting_tv_scan);
		Camera camera = ReflectionHelpers.getField(capture, "m_camera");
		// AppPartsTest builds a 640×480 preview frame carrying the code, and feeding it to the
		// camera's preview callback makes the scanner decode it.
		byte[] frame = ReflectionHelpers.callStaticMethod(AppPartsTest.class, "previewFrame",
				ClassParameter.from(String.class, "OBM-2024-0042"), ClassParameter.from(int.class, 640), ClassParameter.from(int.class, 480));
		shadowOf(camera).invokePreviewCallback(frame);
		// A decoded code closes the scanner and returns to the same settings activity, which shows
		// a progress dialog while sending.
		assertTrue(host.settle() == setting);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		host.waitFor(() -> !m_posts.isEmpty());
		// The body is a form field, messageContent=, followed by URL-encoded JSON; it is stripped
		// and decoded before parsing.
		JSONObject sent = new JSONObject(URLDecoder.decode(m_posts.get(0).substring("messageContent=".length()), UTF_8));
		assertEquals("deviceCheck", sent.getString("messageType"));
		assertEquals("OBM-2024-0042", sent.getString("deviceid"));
		assertEquals(Host.DEVICE_ID, sent.getString("phoneid"));
		assertEquals("121.47", sent.getString("longitude"));
		assertEquals("31.23", sent.getString("latitude"));
		// Half a second later the dialog is still up, because the recorder is still holding the
		// reply.
		host.run(500);
		assertTrue(loading.isShowing());

		// Releasing the reply lets the server's refusal through: the dialog closes, the refusal
		// toast appears, the scan button is usable again with its text, and no check code is kept.
		m_reply.countDown();
		host.waitFor(() -> !loading.isShowing());
		assertEquals("This device is not registered", host.lastToast());
		TextView scan = (TextView) setting.findViewById(R.id.setting_tv_scan);
		assertTrue(scan.isEnabled());
		assertEquals(setting.getString(R.string.setting_scan_code), scan.getText().toString());
		assertEquals("", pref("SettingPre").getString("checkCode", ""));
	}

	@Test
	public void helpListsTheTopicsAndATopicShowsItsPages() {
		host.home();
		Activity help = host.click(R.id.home_imgb_help);
		host.run(100);
		ListView list = (ListView) help.findViewById(R.id.help_lv_list);
		// Eight topics are listed; entries 0 and 6 are checked by name.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(help.getString(R.string.help_product_installation_method), text(list.getChildAt(0), R.id.help_list_item_tv_name));
		assertEquals(help.getString(R.string.help_nursery_assistant_mode_using_the_method), text(list.getChildAt(6), R.id.help_list_item_tv_name));

		// The 7th topic's pages use the img_us_help_pager_7_ names; the counter starts at 1 / 4.
		list.performItemClick(list.getChildAt(6), 6, 6);
		Activity pages = host.settle();
		assertTrue(pages instanceof CHelpPagerActivity);
		host.run(100);
		ArrayList<View> title = new ArrayList<View>();
		pages.getWindow().getDecorView().findViewsWithText(title, pages.getString(R.string.help_help), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, title.size());
		assertEquals("1 / 4", counter(pages));
		assertEquals("img_us_help_pager_7_1", page(pages, 0));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.help_pager_vp_show);
		// Passing false skips the animation, so after 100 ms page 3 is in place and the counter
		// reads 4 / 4.
		pager.setCurrentItem(3, false);
		host.run(100);
		assertEquals("4 / 4", counter(pages));
		assertEquals("img_us_help_pager_7_4", page(pages, 3));

		assertTrue(host.click(R.id.help_pager_btn_back) instanceof CHelpActivity);
		assertTrue(host.back() instanceof CHomeActivity);
	}

	@Test
	@Config(qualifiers = "zh")
	public void helpPagesOfAChinesePhoneAreTheChineseImages() {
		host.home();
		Activity help = host.click(R.id.home_imgb_help);
		host.run(100);
		ListView list = (ListView) help.findViewById(R.id.help_lv_list);
		list.performItemClick(list.getChildAt(3), 3, 3);
		Activity pages = host.settle();
		host.run(100);
		assertEquals("1 / 1", counter(pages));
		assertEquals("img_help_pager_4_1", page(pages, 0));
	}

	/** Puts a recorder between the app and the server stand-in, which keeps no deviceCheck. */
	private void recordPosts() throws IOException {
		// The target is read before SystemConfig.HttpServer is replaced below, so the handler
		// forwards to the real server and not to itself.
		final URL server = new URL(SystemConfig.HttpServer);
		// Port 0 on loopback asks the system for any free port; the port actually bound is read
		// back when the URL is rewritten.
		m_recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_recorder.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			m_posts.add(new String(body, UTF_8));
			HttpURLConnection c = (HttpURLConnection) server.openConnection();
			// Writing the body makes the forwarded request a POST with the app's form body
			// unchanged.
			c.setDoOutput(true);
			c.getOutputStream().write(body);
			byte[] reply = c.getInputStream().readAllBytes();
			try {
				// The server's reply is read first, then held until the test counts m_reply down,
				// or for at most 10 s; an interrupt restores the flag and the reply is still sent.
				m_reply.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The server's content type and the body length are passed on so the app reads the
			// reply exactly as the server sent it.
			exchange.getResponseHeaders().set("Content-Type", c.getContentType());
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		m_recorder.start();
		// The context "/" catches every path, so the app's /messageProcessor? requests reach the
		// recorder.
		SystemConfig.HttpServer = "http://127.0.0.1:" + m_recorder.getAddress().getPort() + "/messageProcessor?";
	}

	@After
	public void stopRecorder() {
		if (m_recorder != null) {
			// Releasing the latch first lets a handler that is still waiting finish, then stop(0)
			// closes the recorder at once.
			m_reply.countDown();
			m_recorder.stop(0);
		}
	}

	/** Home, then settings. */
	private Activity settings() {
		host.home();
		Activity setting = host.click(R.id.home_imgb_setting);
		assertTrue(setting instanceof CSettingActivity);
		// 100 ms lets the screen finish its posted setup before it is read.
		host.run(100);
		return setting;
	}

	private void tap(int id, int times) {
		for (int i = 0; i < times; i++) {
			host.click(id);
		}
	}

	/** Waits for the probe, taps a measuring button and waits for the reading's toast. */
	private void measure(int button) throws InterruptedException {
		// The button only measures once the probe is connected, and the toast count is taken
		// before the tap so only the new toast counts.
		host.waitFor(() -> PineManager.sharedPineManager().isDeviceConnect());
		int toasts = ShadowToast.shownToastCount();
		host.click(button);
		host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(host.app.getString(R.string.common_tem_success_hint), host.lastToast());
	}


	/** Waits for the next readings (the probe sends about once a second) to show the digits and unit. */
	private void awaitShown(String expected, Activity screen, int layout) throws InterruptedException {
		// Up to 50 waits of 100 ms of real time, about 5 s, cover several of the probe's
		// once-a-second readings; the final assert then reports the last value shown.
		for (int i = 0; i < 50 && !expected.equals(shown(screen, layout)); i++) {
			host.waitReal(100);
		}
		assertEquals(expected, shown(screen, layout));
	}

	private static Location fix(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		// The fix is stamped now so it counts as current when the app reads it.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	private SharedPreferences pref(String file) {
		return host.app.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** The °C and °F marks of the settings screen. */
	private static String marks(Activity setting) {
		return Host.image((ImageView) setting.findViewById(R.id.setting_imgv_c)) + " " + Host.image((ImageView) setting.findViewById(R.id.setting_imgv_f));
	}

	/** The three digits and the unit that a screen shows over its background. */
	private static String shown(Activity screen, int layout) {
		// Children 1 to 4 of the layout hold the three digits and the unit; child 0 is the
		// background.
		return Host.images(screen.findViewById(layout), 1, 2, 3, 4);
	}


	/** The image of the help page at the position, a ZoomImageView in the pager. */
	private static String page(Activity pages, int position) {
		ViewPager pager = (ViewPager) pages.findViewById(R.id.help_pager_vp_show);
		// The pager holds several pages as children; the page at a position has its left edge at
		// position × width, so position 3 is the child at 3 × width. Null is returned if that page
		// is not laid out.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof ZoomImageView && child.getLeft() == position * pager.getWidth()) {
				// The shadow bitmap records which resource it was decoded from, which is turned
				// back into the drawable's name.
				int id = shadowOf(((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap()).getCreatedFromResId();
				return pages.getResources().getResourceEntryName(id);
			}
		}
		return null;
	}

	private static String counter(Activity pages) {
		// Both numbers are read from the window's views, giving for example "1 / 4".
		return text(pages.getWindow().getDecorView(), R.id.help_pager_tv_current_pager) + " / "
				+ text(pages.getWindow().getDecorView(), R.id.help_pager_tv_tatol_pager);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
