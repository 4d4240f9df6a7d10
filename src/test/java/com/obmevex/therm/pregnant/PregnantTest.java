/*
 * Drives the pregnancy screen through Robolectric using the Host rule, which supplies the app, a
 * simulated probe, a server that keeps uploaded records, and helpers for clicking, waiting and
 * reading toasts. Each test opens the screen with pregnant(), taps its buttons, and then checks
 * three things: the digit images on the screen (digits()), the rows in Pregnant.db (rows()), and
 * the records the server holds under PHONE. The alarm test reads Robolectric's shadow AlarmManager
 * through alarms() and alarmTime(). digits() always reads whichever activity is on top, so it only
 * makes sense once the pregnancy screen is open.
 */
package com.obmevex.therm.pregnant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmevex.sound.PineManager;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.therm.dialog.CPregnantDialogActivity;
import com.obmevex.widget.wheelview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The pregnancy screens, end to end against the server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PregnantTest {
	/**
	 * The device id that the server files records and personal data under; every server lookup in
	 * these tests uses it.
	 */
	private static final String PHONE = Host.DEVICE_ID;
	@Rule
	public Host host = new Host();

	/** Home, the probe's frames coming in, then the pregnancy screen (Host puts the phone on Wi-Fi). */
	private Activity pregnant(boolean wifi) throws Exception {
		host.home();
		// The Wi-Fi state is changed before the probe wait and the click, so the screen already
		// sees no network when it opens.
		if (!wifi) {
			ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		host.waitForProbe();
		// The toast count is taken before the click, so the wait below passes only on a toast
		// shown after the screen opens.
		int toasts = ShadowToast.shownToastCount();
		Activity screen = host.click(R.id.home_imgb_pregnant);
		if (wifi) {
			host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		}
		return screen;
	}

	@Test
	public void aReadingWithTheChoicesIsShownSavedAndUploadedAsTheBodyValue() throws Exception {
		// As the settings test's comments show, the first three values are the room, body and
		// object readings.
		host.probe.setReadings(30.0f, 36.6f, 45.1f, true);
		pregnant(true);
		// These three choices are stored with the reading: the row checked below reads menses 2,
		// status 2, sleep 1, and the upload carries them as param1 to param3.
		host.click(R.id.divine_pregnant_ll_end);
		host.click(R.id.divine_pregnant_imgv_fever);
		host.click(R.id.divine_pregnant_ll_sleep_togethe);
		host.click(R.id.divine_pregnant_btn_test);
		host.waitFor(() -> "Uploaded".equals(host.lastToast()));
		assertEquals("3 6 6 c", digits());

		// The manager's body value must show the new 30.0 before the button is tapped; otherwise
		// the old 36.6 could be measured again.
		host.probe.setReadings(30.0f, 30.0f, 45.1f, true);
		host.waitFor(() -> PineManager.sharedPineManager().getBodyTem() == 30.0f);
		host.click(R.id.divine_pregnant_btn_test);
		host.waitFor(() -> host.server.records(PHONE).size() == 2);
		host.waitFor(() -> "3 0 0 c".equals(digits()));
		// Only the first reading has a row in Pregnant.db, while the server holds both: 36.6 with
		// its choices, then 30.0.
		assertEquals("[[36.6, 2, 2, 1]]", rows().toString());
		List<Map<String, String>> held = host.server.records(PHONE);
		assertEquals(2, held.size());
		assertEquals("36.6 2 2 1", held.get(0).get("value") + " " + held.get(0).get("param1") + " "
				+ held.get(0).get("param2") + " " + held.get(0).get("param3"));
		assertEquals("30.0", held.get(1).get("value"));
	}

	@Test
	public void holdingShowsTheHighestReadingAndKeepsNothing() throws Exception {
		host.probe.setReadings(30.0f, 37.0f, 45.1f, true);
		View test = pregnant(true).findViewById(R.id.divine_pregnant_btn_test);
		// Pressing without releasing, then advancing the clock 1 s, switches the screen to
		// following the live reading.
		host.touch(test, MotionEvent.ACTION_DOWN);
		host.run(1000);
		host.waitFor(() -> "3 7 0 c".equals(digits()));
		host.probe.setReadings(30.0f, 36.6f, 45.1f, true);
		host.waitFor(() -> "3 6 6 c".equals(digits()));
		host.touch(test, MotionEvent.ACTION_UP);
		// On release the display goes back from the live 36.6 to the highest reading seen while
		// held, 37.0.
		host.waitFor(() -> "3 7 0 c".equals(digits()));
		assertTrue(rows().isEmpty());
		assertTrue(host.server.records(PHONE).isEmpty());
	}

	@Test
	public void theForecastShowsTheIndexComputedFromWhatTheServerHolds() throws Exception {
		Activity screen = pregnant(true);
		// No personal data is stored yet, so opening the screen gives the failure toast and leaves
		// the default hint image.
		assertEquals("The forecast could not be loaded", host.lastToast());
		assertEquals("img_layer_default", Host.image(hint(screen)));

		host.click(R.id.divine_pregnant_ll_start);
		host.click(R.id.divine_pregnant_btn_test);
		host.waitFor(() -> !host.server.records(PHONE).isEmpty());
		Activity personal = host.click(R.id.divine_pregnant_tv_title);
		((EditText) personal.findViewById(R.id.personal_data_et_age)).setText("30");
		((EditText) personal.findViewById(R.id.personal_data_et_menses)).setText("5");
		((EditText) personal.findViewById(R.id.personal_data_et_menses_cycle)).setText("20");
		// Three taps of reduce set a correction before the data is saved; the forecast checked
		// below is computed with it.
		for (int i = 0; i < 3; i++) {
			host.click(R.id.personal_data_btn_reduce);
		}
		host.click(R.id.personal_data_btn_accomplish);
		host.waitFor(() -> host.server.woman(PHONE) != null);
		host.waitFor(() -> host.top() instanceof CDivinePregnantActivity);
		// The screen is left and opened again from home so it loads the forecast again, now that
		// the server holds both a record and the personal data.
		host.back();
		screen = host.click(R.id.home_imgb_pregnant);
		host.waitFor(() -> "Forecast loaded".equals(host.lastToast()));
		assertEquals("img_us_pregnant_ovulation_3", Host.image(hint(screen)));
		assertEquals(8, ((RatingBar) screen.findViewById(R.id.divine_pregnant_rb_bathecomfort)).getProgress());
	}

	@Test
	public void personalDataIsSavedSentAndClosesOnOkAndEmptyFieldsAreRefused() throws Exception {
		pregnant(true);
		Activity personal = host.click(R.id.divine_pregnant_tv_title);
		// Checking runs field by field: with every field empty the age is reported first, and once
		// the age is filled the period days are reported next.
		host.click(R.id.personal_data_btn_accomplish);
		assertEquals("Please fill in your age", host.lastToast());
		((EditText) personal.findViewById(R.id.personal_data_et_age)).setText("31");
		host.click(R.id.personal_data_btn_accomplish);
		assertEquals("Please fill in the period days", host.lastToast());
		((EditText) personal.findViewById(R.id.personal_data_et_menses)).setText("6");
		((EditText) personal.findViewById(R.id.personal_data_et_menses_cycle)).setText("29");
		// Starting from 0, three taps reach the highest correction of 3; the fourth tap changes
		// nothing and shows the limit toast.
		for (int i = 0; i < 4; i++) {
			host.click(R.id.personal_data_btn_add);
		}
		assertEquals("That is the highest value", host.lastToast());
		assertEquals("3", ((TextView) personal.findViewById(R.id.personal_data_tv_correction)).getText().toString());
		// Nothing reaches the server until accomplish is pressed.
		assertNull(host.server.woman(PHONE));

		host.click(R.id.personal_data_btn_accomplish);
		host.waitFor(() -> host.top() instanceof CDivinePregnantActivity);
		assertEquals("Saved", host.lastToast());
		// Copying into a TreeMap sorts the keys so the string is stable; the server and the
		// preferences file use different key names for the same four values.
		assertEquals("{adjust=3, age=31, cycle=29, days=6}", new TreeMap<>(host.server.woman(PHONE)).toString());
		assertEquals("{age=31, correctionCode=3, menses=6, mensesCycle=29}",
				new TreeMap<>(host.app.getSharedPreferences("correction_prf", Context.MODE_PRIVATE).getAll())
						.toString());
	}

	@Test
	public void theAlarmIconTogglesADailyAlarmAndItsLongPressSetsTheTimeTheAlarmShows() throws Exception {
		Activity screen = pregnant(false);
		// Child 5 of the display layout is the alarm icon.
		ImageView icon = (ImageView) show(screen).getChildAt(5);
		icon.performClick();
		assertEquals("Reminder on", host.lastToast());
		// The first tap schedules the default time, 7:30.
		assertEquals("7:30", alarmTime());

		int toasts = ShadowToast.shownToastCount();
		// The third wheel chooses AM or PM: hour 12 with value 1 gives 12:00, with 0 gives 0:00,
		// and 8:15 with 1 gives 20:15.
		assertEquals("12:00", setAlarm(icon, 12, 0, 1));
		assertEquals("0:00", setAlarm(icon, 12, 0, 0));
		assertEquals("20:15", setAlarm(icon, 8, 15, 1));
		// Changing the time through the dialog shows no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("img_family_health_img_alarm_clock_click", Host.image(icon));
		icon.performClick();
		assertEquals("Reminder off", host.lastToast());
		assertEquals("img_family_health_img_alarm_clock_normal", Host.image(icon));
		assertNull(alarms().getNextScheduledAlarm());
		// Turning the reminder back on keeps the last chosen time, 20:15, not the default.
		icon.performClick();
		assertEquals("20:15", alarmTime());

		Activity alarm = host.fireAlarm();
		assertTrue(alarm instanceof CPregnantDialogActivity);
		assertEquals("Time to take a temperature", host.lastToast());
		// The alarm screen shows the 12-hour form of 20:15, 8:15 with PM.
		assertEquals("8:15", ((TextView) alarm.findViewById(R.id.pregnant_alarm_clock_cancel_btn_time)).getText());
		assertEquals("PM", ((TextView) alarm.findViewById(R.id.pregnant_alarm_clock_cancel_btn_ampm)).getText());
	}

	/** Long-presses the alarm icon, confirms the time in its dialog and gives the time the alarm is set to. */
	private String setAlarm(ImageView icon, int hour, int mins, int ampm) {
		// A long press opens the time dialog; the latest dialog is taken to be that one.
		host.hold(icon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.pregnant_alarm_clock_wv_hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.pregnant_alarm_clock_wv_mins)).setCurrentItem(mins);
		((WheelView) dialog.findViewById(R.id.pregnant_alarm_clock_wv_ampm)).setCurrentItem(ampm);
		dialog.findViewById(R.id.pregnant_alarm_clock_btn_confirm).performClick();
		host.settle();
		// Confirming must also close the dialog.
		assertFalse(dialog.isShowing());
		return alarmTime();
	}

	@Test
	public void searchOpensTheMonthAndDayChartsOfTheReadingsInACommaLocaleAndOffWifiNothingIsSent() throws Exception {
		pregnant(false);
		host.click(R.id.divine_pregnant_btn_test);
		host.waitFor(() -> !rows().isEmpty());
		// Off Wi-Fi the reading is still stored, with the default body value 37.2 and all choices
		// at 0, but nothing is uploaded.
		assertEquals("[[37.2, 0, 0, 0]]", rows().toString());
		assertTrue(host.server.records(PHONE).isEmpty());

		Locale locale = Locale.getDefault();
		// A German locale writes decimals with a comma, so the charts are checked under it; the
		// finally block restores the old default so later tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity chart = host.click(R.id.divine_pregnant_btn_search);
			// The chart lays out its marks on posted work, so the clock is advanced before the
			// views are read.
			host.run(200);
			assertTrue(chart instanceof CMonthChartActivity);
			assertEquals("Basal temperature", ((TextView) chart.findViewById(R.id.month_chart_tv_name)).getText());
			List<ImageView> marks = marks(chart.findViewById(R.id.month_chart_abl_day));
			// The one stored reading gives one mark on the month chart; clicking it opens the day
			// chart for that day.
			assertEquals(1, marks.size());
			marks.get(0).performClick();
			Activity day = host.settle();
			host.run(200);
			assertTrue(day instanceof CDayChartActivity);
			assertEquals(1, marks(day.findViewById(R.id.day_chart_abl_day)).size());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * Collects the children of a chart layout that are ImageViews showing img_show_normal, one per
	 * reading; other children are skipped.
	 */
	private static List<ImageView> marks(View chart) {
		List<ImageView> marks = new ArrayList<>();
		ViewGroup days = (ViewGroup) chart;
		for (int i = 0; i < days.getChildCount(); i++) {
			if (days.getChildAt(i) instanceof ImageView && Host.image((ImageView) days.getChildAt(i)).equals("img_show_normal")) {
				marks.add((ImageView) days.getChildAt(i));
			}
		}
		return marks;
	}

	@Test
	public void withoutTheProbeOrAfterTheTrialNoReadingIsTaken() throws Exception {
		host.probe.setPlugged(false);
		host.home();
		host.click(R.id.home_imgb_pregnant);
		// Any toast shows that the screen has finished opening.
		host.waitFor(() -> host.lastToast() != null);
		host.click(R.id.divine_pregnant_btn_test);
		// With a fresh trial, an unplugged probe blocks the reading.
		assertEquals("Plug in the thermometer", host.lastToast());
		// A first start 11 days back ends the trial; the string uses the same yyyy-MM-dd form the
		// app reads.
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -11);
		host.app.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE).edit()
				.putString("time", new SimpleDateFormat("yyyy-MM-dd").format(past.getTime())).commit();
		host.click(R.id.divine_pregnant_btn_test);
		// The probe is still unplugged, yet the trial message appears, so the trial is checked
		// before the probe.
		assertEquals("The trial has ended: verify your device in Settings to measure", host.lastToast());
		assertTrue(rows().isEmpty());
		assertTrue(host.server.records(PHONE).isEmpty());
	}

	private ViewGroup show(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.divine_pregnant_abl_show);
	}

	private ImageView hint(Activity screen) {
		// Child 6 of the display layout is the forecast hint image.
		return (ImageView) show(screen).getChildAt(6);
	}

	/** The three digit images and the unit of the pregnancy screen, e.g. "3 6 6 c". */
	private String digits() {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			// Children 1 to 4 are the three digits and the unit; removing the prefix and
			// underscores turns img_test_number_3 into "3" and img_test_number_c into "c".
			s.append(Host.image((ImageView) show(host.top()).getChildAt(i)).replace("img_test_number", "").replace("_", "")).append(' ');
		}
		return s.toString().trim();
	}


	/** value, menses, status, sleep of each row of Pregnant.db. */
	private List<List<Object>> rows() {
		List<List<Object>> rows = new ArrayList<>();
		// With no reading stored the file does not exist, and a read-only open would fail, so an
		// empty list is returned instead.
		if (!host.app.getDatabasePath("Pregnant.db").exists()) {
			return rows;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("Pregnant.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Ordering by _id gives the rows in the order they were inserted; the cursor is closed by
		// try-with-resources and the database right after.
		try (Cursor c = db.rawQuery("select value, menses, status, sleep from table_pregnant order by _id", null)) {
			while (c.moveToNext()) {
				rows.add(List.of(c.getFloat(0), c.getInt(1), c.getInt(2), c.getInt(3)));
			}
		}
		db.close();
		return rows;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The time of day of the next scheduled alarm, which must repeat daily. */
	private String alarmTime() {
		// Peeking leaves the alarm scheduled; the next alarm must repeat every day.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// "H:mm" uses the default time zone and no leading zero on the hour, so midnight reads
		// "0:00".
		return new SimpleDateFormat("H:mm").format(new Date(alarm.triggerAtTime));
	}
}
