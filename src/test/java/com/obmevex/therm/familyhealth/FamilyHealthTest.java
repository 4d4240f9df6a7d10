/*
 * Drives the family-health screens end to end under Robolectric through the Host rule: each test
 * goes home, taps views, then checks the display images, the toasts, the User.db tables and the
 * shared preferences the screens write. Probe values are set on host.probe before measure() taps a
 * button, and measure() polls in real time until the success toast appears. Helpers split the
 * work: settings() and family() navigate, addUser() goes through the title dialog, reading()
 * inserts history rows directly, and rows(), prefs(), shown() and hint() read the results back.
 * settings() must run before family(), because family() starts again from home.
 */
package com.obmevex.therm.familyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevex.therm.CHomeActivity;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.therm.baby.CAddSelectMilkActivity;
import com.obmevex.therm.baby.CSelectMilkActivity;
import com.obmevex.therm.dialog.CFamilyHealthDialogActivity;
import com.obmevex.therm.pregnant.CDayChartActivity;
import com.obmevex.therm.pregnant.CMonthChartActivity;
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

/** Family health, the drink checks, the shared drink list and the history charts. */
@RunWith(RobolectricTestRunner.class)
public class FamilyHealthTest {
	/**
	 * JUnit builds a new test instance for every test method, so each test gets its own Host.
	 */
	@Rule
	public Host host = new Host();

	/**
	 * The images expected for 98.7 °F, three digits and then the °F unit image. Two tests use it,
	 * so it is kept here.
	 */
	private static final String F98_7 = "img_test_number_9 img_test_number_8 img_test_number_7 img_test_number_f";

	@Test
	public void familyUsersAreAddedPickedAndDeletedWithTheirReadings() throws Exception {
		// With no user in table_user, the title shows the add-user prompt instead of a name.
		Activity family = family();
		TextView title = (TextView) family.findViewById(R.id.family_health_tv_title);
		assertEquals(family.getString(R.string.baby_helper_click_add_user), title.getText().toString());
		addUser("Dad", false);
		assertEquals("Dad", title.getText().toString());
		addUser("Mum", true);
		// Sex is stored as the localized label text and the tag as "family". rows() joins rows
		// with "," and columns with "|".
		assertEquals("Dad|" + family.getString(R.string.add_user_male) + "|family,Mum|" + family.getString(R.string.add_user_female)
				+ "|family", rows("select name, sex, tag from table_user"));

		// Tapping the title opens a dialog with one child per user, in insertion order. Picking
		// the second child makes Mum current and stores her position (1) under "index".
		title.performClick();
		ViewGroup users = (ViewGroup) dialog().findViewById(R.id.family_health_title_ll_user);
		assertEquals(2, users.getChildCount());
		users.getChildAt(1).performClick();
		assertEquals("Mum", title.getText().toString());
		assertEquals(1, prefs("Family_prf").getInt("index", -1));

		String mum = rows("select _id from table_user where name = 'Mum'");
		// Mum gets a reading so the check below can show that deleting a user also removes that
		// user's readings.
		reading(mum, 37.0f, "2025-01-02 08");
		// A long press asks for confirmation, and the sure button deletes the current user (Mum).
		title.performLongClick();
		dialog().findViewById(R.id.sure_cancel_imgv_btnsure).performClick();
		assertEquals("Dad", rows("select name from table_user"));
		// An empty result means no rows are left, because rows() returns "" when the cursor is
		// empty.
		assertEquals("", rows("select value from table_temprecord"));
		assertEquals("Dad", title.getText().toString());
		// With only Dad left, the saved index drops back to 0.
		assertEquals(0, prefs("Family_prf").getInt("index", -1));
	}

	@Test
	public void addUserRefusesAnEmptyName() {
		Activity family = family();
		family.findViewById(R.id.family_health_tv_title).performClick();
		dialog().findViewById(R.id.family_health_title_tv_add_user).performClick();
		Activity add = host.settle();
		((EditText) add.findViewById(R.id.add_user_et_name)).setText("  ");
		// A name of only spaces is refused, and the add screen stays on top. This shows the name
		// is trimmed before the empty check.
		assertTrue(host.click(R.id.add_user_btn_accomplish) instanceof CAddUserActivity);
		assertEquals(add.getString(R.string.add_user_user_name_not_null), host.lastToast());
		assertEquals("", rows("select name from table_user"));
	}

	@Test
	public void bodyButtonShowsAndSavesTheReadingAndHoldingKeepsTheHighest() throws Exception {
		// As the expected digits show, the body button reads the second value and the water and
		// drink buttons read the third.
		host.probe.setReadings(30.0f, 37.3f, 45.1f, true);
		settings(true, 3); // °F, correction +0.3
		Activity family = family();
		addUser("Dad", false);
		measure(R.id.family_health_btn_body_temperature);
		// 37.3 + 0.3 = 37.6 °C = 99.68 °F
		assertEquals("img_test_number_9 img_test_number_9 img_test_number_6 img_test_number_f", shown(family));
		assertEquals("img_us_baby_slight_fever", hint(family));
		// The stored value is the corrected Celsius reading (37.6), not the °F figure on the
		// display. month, day and hour are prefixes of one "yyyy-MM-dd HH" string, which is also
		// the format reading() writes.
		String dad = rows("select _id from table_user");
		String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
		assertEquals(dad + "|37.6|" + hour.substring(0, 7) + "|" + hour.substring(0, 10) + "|" + hour,
				rows("select userID, round(value, 1), month, day, hour from table_temprecord"));

		// Pressing and running the looper for 700 ms turns the press into a hold before the probe
		// values change. After that, a new reading is shown each second.
		View button = family.findViewById(R.id.family_health_btn_body_temperature);
		host.touch(button, MotionEvent.ACTION_DOWN);
		host.run(700);
		host.probe.setReadings(30.0f, 36.8f, 45.1f, true);
		host.waitFor(() -> shown(family).equals(F98_7)); // each second's reading: 37.1 °C = 98.78 °F
		host.probe.setReadings(30.0f, 36.4f, 45.1f, true);
		// With the 0.3 correction, 36.4 becomes 36.7 °C = 98.06 °F, which is shown as 98.0. Like
		// 98.78 shown as 98.7, this proves the tenths are cut off, not rounded.
		host.waitFor(() -> shown(family).equals("img_test_number_9 img_test_number_8 img_test_number_0 img_test_number_f"));
		host.touch(button, MotionEvent.ACTION_UP);
		host.run(0);
		// released: the highest, not the last; nothing more is saved
		assertEquals(F98_7, shown(family));
		// The kept 37.1 °C falls in the normal band, whereas the single tap at 37.6 °C gave the
		// slight-fever hint.
		assertEquals("img_us_baby_ok", hint(family));
		assertEquals("37.6", rows("select round(value, 1) from table_temprecord"));
	}

	@Test
	public void readingsNeedARecentProbeFrameAndTheTrialWindowAndLowOnesAreNotSaved() throws Exception {
		// With the probe unplugged, the tap gives the no-device toast and takes no reading.
		host.probe.setPlugged(false);
		Activity family = family();
		addUser("Dad", false);
		host.click(R.id.family_health_btn_body_temperature);
		assertEquals(family.getString(R.string.common_device_no), host.lastToast());

		host.probe.setReadings(30.0f, 34.5f, 45.1f, true);
		host.probe.setPlugged(true);
		measure(R.id.family_health_btn_body_temperature);
		// No settings were changed in this test, so the reading is shown in °C with the c unit
		// image.
		assertEquals("img_test_number_3 img_test_number_4 img_test_number_5 img_test_number_c", shown(family));
		assertEquals("img_us_baby_water_temperature_low", hint(family));
		// The low 34.5 reading is shown but never stored.
		assertEquals("", rows("select value from table_temprecord"));

		// trial over: the first-use date written as on a phone used for 11 days (the clock is not changed)
		Calendar first = Calendar.getInstance();
		first.add(Calendar.DATE, -11);
		prefs("FirstStartTime").edit().putString("time", new SimpleDateFormat("yyyy-MM-dd").format(first.getTime())).commit();
		host.click(R.id.family_health_btn_body_temperature);
		// Once the first-use date is 11 days old, a tap gives the common_code_tem toast instead of
		// a reading.
		assertEquals(family.getString(R.string.common_code_tem), host.lastToast());
	}

	@Test
	public void alarmIconSwitchesTheReminderAndItsHourIsChosenOnTheWheel() throws Exception {
		Activity family = family();
		ViewGroup show = (ViewGroup) family.findViewById(R.id.family_health_abl_show);
		// The alarm icon is the sixth child of the display layout.
		ImageView alarm = (ImageView) show.getChildAt(5);
		alarm.performClick();
		assertEquals(family.getString(R.string.baby_helper_alarm_open), host.lastToast());
		assertEquals("img_family_health_img_alarm_clock_click", Host.image(alarm));
		assertTrue(prefs("FamilyAlarmClock").getBoolean("alarmClock", false));
		// The first switch-on schedules a repeating alarm at 07:30 with the default 3-hour
		// interval.
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled.triggerAtTime);
		assertEquals("07:30:00", new SimpleDateFormat("HH:mm:ss").format(at.getTime()));
		assertEquals(3 * 3600000L, scheduled.interval);
		alarm.performClick();
		assertEquals("img_family_health_img_alarm_clock_normal", Host.image(alarm));
		// Switching off cancels the alarm and clears the "alarmClock" flag.
		assertEquals(null, alarms().peekNextScheduledAlarm());
		assertTrue(!prefs("FamilyAlarmClock").getBoolean("alarmClock", true));

		// Holding the icon only opens the wheel: an alarm that is off keeps the new hour for later.
		host.hold(alarm);
		assertEquals("img_family_health_img_alarm_clock_normal", Host.image(alarm));
		WheelView wheel = (WheelView) dialog().findViewById(R.id.family_health_alarm_clock_wv_hour);
		// The wheel's index is the hour minus one, so index 5 below saves hour 6.
		assertEquals(2, wheel.getCurrentItem()); // shows the saved (default) 3
		wheel.setCurrentItem(5);
		dialog().findViewById(R.id.family_health_alarm_clock_btn_confirm).performClick();
		assertEquals(6, prefs("FamilyAlarmClock").getInt("hour", 0));
		assertEquals(null, alarms().peekNextScheduledAlarm());
		alarm.performClick();
		// Switching the alarm back on uses the hour saved while it was off: 6 h is 21,600,000 ms.
		assertEquals(6 * 3600000L, alarms().peekNextScheduledAlarm().interval);
		// A running alarm takes the new hour at once.
		host.hold(alarm);
		assertEquals("img_family_health_img_alarm_clock_click", Host.image(alarm));
		wheel = (WheelView) dialog().findViewById(R.id.family_health_alarm_clock_wv_hour);
		// The wheel reopens at the saved hour 6, which is index 5.
		assertEquals(5, wheel.getCurrentItem());
		wheel.setCurrentItem(6);
		dialog().findViewById(R.id.family_health_alarm_clock_btn_confirm).performClick();
		assertEquals(7 * 3600000L, alarms().peekNextScheduledAlarm().interval);

		// The fired alarm opens the reminder screen, and that screen shows the current interval
		// hour.
		Activity remind = host.fireAlarm();
		assertTrue(remind instanceof CFamilyHealthDialogActivity);
		assertEquals("7", ((TextView) remind.findViewById(R.id.family_health_alarm_clock_cancel_btn_time)).getText().toString());
	}

	@Test
	public void searchOpensTheMonthChartAndADaysMarkerTheDayChart() throws Exception {
		// °F with no correction, so the chart axes convert the stored Celsius values.
		settings(true, 0);
		Activity family = family();
		addUser("Dad", false);
		String dad = rows("select _id from table_user");
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// Day 1 gets two readings in hour 08 and one at hour 00, and day 3 gets one. The 2026-11
		// reading is in another month and is only found after the month picker below.
		reading(dad, 36.5f, month + "-01 08");
		reading(dad, 36.9f, month + "-01 08");
		reading(dad, 38.0f, month + "-01 00");
		reading(dad, 36.6f, month + "-03 10");
		reading(dad, 37.4f, "2026-11-28 09");

		Activity chart = host.click(R.id.family_health_btn_search);
		assertTrue(chart instanceof CMonthChartActivity);
		host.run(100);
		assertEquals("Dad", text(chart, R.id.month_chart_tv_name));
		assertEquals(month, text(chart, R.id.month_chart_tv_time_select));
		// The six labels run from 104 down to 95 in steps of 1.8 °F, which is 1 °C each: 40 °C to
		// 35 °C.
		assertEquals("℉ 104 102.2 100.4 98.6 96.8 95", text(chart, R.id.month_tv_danwei) + " " + axis(chart, R.id.month_tv_wendu1));
		List<ImageView> days = markers(chart, R.id.month_chart_abl_day);
		// One marker per day that has readings in the shown month: day 1 and day 3.
		assertEquals(2, days.size());

		days.get(0).performClick();
		Activity day = host.settle();
		assertTrue(day instanceof CDayChartActivity);
		host.run(100);
		assertEquals("Dad " + month + "-01", text(day, R.id.day_chart_tv_name) + " " + text(day, R.id.day_chart_tv_time_select));
		assertEquals("℉ 104 102.2 100.4 98.6 96.8 95", text(day, R.id.day_tv_danwei) + " " + axis(day, R.id.day_tv_wendu1));
		List<ImageView> hours = markers(day, R.id.day_chart_abl_day);
		// Day 1 has two markers, not three, because the two hour-08 readings share one marker.
		assertEquals(2, hours.size());
		int width = day.findViewById(R.id.day_chart_abl_day).getWidth();
		for (ImageView marker : hours) {
			marker.performClick();
			int x = ((AbsoluteLayout.LayoutParams) marker.getLayoutParams()).x;
			// The marker's toast tells which hour was tapped. Hour 00 is drawn as hour 24 at the
			// right edge, past 45/48 of the width.
			if (host.lastToast().equals("38.0")) {
				assertTrue("midnight in column 24: " + x, x > width * 45 / 48 && x < width);
			} else {
				// 36.7 is the mean of 36.5 and 36.9. Hour 8 falls in the eighth of 24 columns,
				// with its marker in that column's left half, 14/48 to 15/48 of the width.
				assertEquals("36.7", host.lastToast());
				assertTrue(x > width * 14 / 48 && x < width * 15 / 48);
			}
		}

		day.findViewById(R.id.day_chart_tv_time_select).performClick();
		Dialog picker = dialog();
		((WheelView) picker.findViewById(R.id.day_select_time_wv_day)).setCurrentItem(2);
		picker.findViewById(R.id.day_select_time_btn_confirm).performClick();
		host.run(100);
		assertEquals(month + "-03", text(day, R.id.day_chart_tv_time_select));
		assertEquals(1, markers(day, R.id.day_chart_abl_day).size());

		assertTrue(host.back() instanceof CMonthChartActivity);
		chart.findViewById(R.id.month_chart_tv_time_select).performClick();
		picker = dialog();
		((WheelView) picker.findViewById(R.id.month_select_time_wv_year)).setCurrentItem(2026 - 1980);
		((WheelView) picker.findViewById(R.id.month_select_time_wv_month)).setCurrentItem(10);
		picker.findViewById(R.id.month_select_time_btn_confirm).performClick();
		host.run(100);
		assertEquals("2026-11", text(chart, R.id.month_chart_tv_time_select));
		List<ImageView> november = markers(chart, R.id.month_chart_abl_day);
		assertEquals(1, november.size());
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) november.get(0).getLayoutParams();
		int centre = at.x + at.width / 2;
		width = chart.findViewById(R.id.month_chart_abl_day).getWidth();
		// November has 30 days, so the 28th's marker centre lies in the 28th of 30 equal columns.
		assertTrue("the 28th of 30 days: " + centre, centre >= width * 27 / 30 && centre < width * 28 / 30);
	}

	@Test
	public void waterShowsTheObjectReadingWithTheWaterHint() throws Exception {
		family();
		Activity water = host.click(R.id.family_health_btn_water);
		assertTrue(water instanceof CWaterActivity);
		measure(R.id.water_btn_test);
		ViewGroup show = (ViewGroup) water.findViewById(R.id.water_abl_show);
		// On the water screen, children 1 to 4 hold the digits and unit and child 5 holds the
		// hint. On the family screen the hint is child 6.
		assertEquals("img_test_number_4 img_test_number_5 img_test_number_1 img_test_number_c", Host.images(show, 1, 2, 3, 4));
		assertEquals("img_us_baby_water_temperature_high", Host.images(show, 5));
	}

	@Test
	public void teaAndCoffeeAreChosenOrAddedAndReadAgainstTheirBand() throws Exception {
		family();
		Activity tea = host.click(R.id.family_health_btn_tea);
		host.click(R.id.tea_btn_water_tem);
		// Measuring before any tea is chosen only gives the prompt to pick one.
		assertEquals(tea.getString(R.string.tea_select_tea_tem), host.lastToast());

		Activity list = host.click(R.id.tea_btn_choice);
		assertTrue(list instanceof CSelectMilkActivity);
		assertEquals(list.getString(R.string.select_tea_select), text(list, R.id.select_milk_tv_title));
		ListView rows = (ListView) list.findViewById(R.id.select_milk_lv_list);
		// The adapter holds 16 teas plus a last add row, which is why one is taken off the count.
		assertEquals(16, rows.getAdapter().getCount() - 1);
		// The add row's own view handles the tap and opens the add screen.
		rows.getAdapter().getView(16, null, rows).performClick();
		Activity add = host.settle();
		assertTrue(add instanceof CAddSelectMilkActivity);
		assertEquals(add.getString(R.string.add_select_add_tea), text(add, R.id.add_milk_tv_title));
		assertEquals(add.getString(R.string.add_select_tea_name), text(add, R.id.add_milk_tv_name));
		host.click(R.id.add_milk_btn_accomplish);
		assertEquals(add.getString(R.string.add_select_name_not_null), host.lastToast());
		((EditText) add.findViewById(R.id.add_milk_et_name)).setText("Mint");
		host.click(R.id.add_milk_btn_accomplish);
		assertEquals(add.getString(R.string.add_select_tem_not_null), host.lastToast());
		((EditText) add.findViewById(R.id.add_milk_et_tem)).setText(".");
		// A temperature of "." is refused as if it were empty, and the add screen stays on top.
		assertTrue(host.click(R.id.add_milk_btn_accomplish) == add);
		assertEquals(add.getString(R.string.add_select_tem_not_null), host.lastToast());
		((EditText) add.findViewById(R.id.add_milk_et_tem)).setText("46");
		assertTrue(host.click(R.id.add_milk_btn_accomplish) instanceof CSelectMilkActivity);
		// The list screen's existing ListView now counts the new tea, without being opened again.
		assertEquals(17, rows.getAdapter().getCount() - 1);
		// Row 16 is now Mint, and choosing it returns to the tea screen.
		rows.performItemClick(rows.getAdapter().getView(16, null, rows), 16, 0);
		assertTrue(host.settle() instanceof CTeaActivity);
		assertEquals("Mint", text(tea, R.id.tea_tv_choice_name));
		SharedPreferences chosen = prefs("tea_prf");
		// The choice is saved in tea_prf as name, band temperature as a float, and the tag as a
		// string.
		assertEquals("Mint 46.0 5", chosen.getString("teaName", "") + " " + chosen.getFloat("temValue", 0) + " " + chosen.getString("tag", ""));

		ViewGroup show = (ViewGroup) tea.findViewById(R.id.tea_abl_show);
		measure(R.id.tea_btn_water_tem);
		// 45.1 lies in Mint's band 41-46
		assertEquals("img_test_number_4 img_test_number_5 img_test_number_1 img_test_number_c", Host.images(show, 1, 2, 3, 4));
		assertEquals("img_us_baby_water_temperature_ok", Host.images(show, 5));
		measure(R.id.tea_btn_milk_tem);
		assertEquals("img_us_baby_water_temperature_high", Host.images(show, 5)); // above the tea's 38-45

		Activity coffee = host.click(R.id.tea_btn_coffee);
		list = host.click(R.id.coffee_btn_choice);
		assertEquals(list.getString(R.string.select_coffee_select), text(list, R.id.select_milk_tv_title));
		rows = (ListView) list.findViewById(R.id.select_milk_lv_list);
		rows.performItemClick(rows.getAdapter().getView(13, null, rows), 13, 0); // Cappuccino, 70
		host.settle();
		assertEquals("Cappuccino", prefs("coffee_prf").getString("teaName", ""));
		measure(R.id.coffee_btn_water_tem);
		// 45.1 is below Cappuccino's 70, so the hint is low.
		assertEquals("img_us_baby_water_temperature_low", Host.images(coffee.findViewById(R.id.coffee_abl_show), 5));
	}

	@Test
	public void tabsSwitchScreensBackClosesAndHomeReturnsHome() {
		family();
		assertTrue(host.click(R.id.family_health_btn_tea) instanceof CTeaActivity);
		assertTrue(host.click(R.id.tea_btn_coffee) instanceof CCoffeeActivity);
		assertTrue(host.click(R.id.coffee_btn_water) instanceof CWaterActivity);
		assertTrue(host.click(R.id.water_btn_coffee) instanceof CCoffeeActivity);
		assertTrue(host.click(R.id.coffee_btn_tea) instanceof CTeaActivity);
		assertTrue(host.click(R.id.tea_btn_water) instanceof CWaterActivity);
		assertTrue(host.click(R.id.water_btn_tea) instanceof CTeaActivity);
		assertTrue(host.click(R.id.tea_btn_family) instanceof CFamilyHealthActivity);
		assertTrue(host.click(R.id.family_health_btn_coffee) instanceof CCoffeeActivity);
		assertTrue(host.click(R.id.coffee_btn_family) instanceof CFamilyHealthActivity);
		assertTrue(host.click(R.id.family_health_btn_water) instanceof CWaterActivity);
		assertTrue(host.click(R.id.water_btn_home) instanceof CHomeActivity);
		host.click(R.id.home_imgb_family_health);
		assertTrue(host.click(R.id.family_health_btn_tea) instanceof CTeaActivity);
		assertTrue(host.click(R.id.tea_btn_home) instanceof CHomeActivity);
		host.click(R.id.home_imgb_family_health);
		assertTrue(host.click(R.id.family_health_btn_coffee) instanceof CCoffeeActivity);
		assertTrue(host.click(R.id.coffee_btn_home) instanceof CHomeActivity);
		host.click(R.id.home_imgb_family_health);
		assertTrue(host.click(R.id.family_health_btn_back) instanceof CHomeActivity);
		host.click(R.id.home_imgb_family_health);
		host.click(R.id.family_health_btn_water);
		assertTrue(host.click(R.id.water_btn_back) instanceof CHomeActivity);
	}

	/**
	 * Taps a reading button as a user does, again while the probe's first frame has not come in
	 * yet (common_device_no), and waits until the reading has come (its toast).
	 */
	private void measure(int button) throws InterruptedException {
		// The loop ends on the success toast. Resetting the toasts first keeps an earlier success
		// toast from ending it at once.
		String done = host.app.getString(R.string.common_tem_success_hint);
		String noProbe = host.app.getString(R.string.common_device_no);
		ShadowToast.reset();
		host.click(button);
		// The loop waits up to 20 s of real time, checking every 200 ms. If it times out it
		// returns without error, and the test's next assertions then fail.
		for (long end = System.currentTimeMillis() + 20000; !done.equals(host.lastToast()) && System.currentTimeMillis() < end;) {
			host.waitReal(200);
			// Tapping before the probe's first frame gives the no-device toast. The toasts are
			// cleared and the button is tapped again until a reading comes.
			if (noProbe.equals(host.lastToast())) {
				ShadowToast.reset();
				host.click(button);
			}
		}
	}


	private Activity family() {
		host.home();
		return host.click(R.id.home_imgb_family_health);
	}

	/** On the settings screen: °F or °C, and the correction raised by taps of +0.1. */
	private void settings(boolean fahrenheit, int taps) {
		// The helper starts from home, so it can be called before family(). It returns through
		// host.back().
		host.home();
		host.click(R.id.home_imgb_setting);
		host.click(fahrenheit ? R.id.setting_ll_f : R.id.setting_ll_c);
		for (int i = 0; i < taps; i++) {
			host.click(R.id.setting_btn_add);
		}
		host.back();
	}

	/** Title, "add", the add screen: name and sex, done. */
	private void addUser(String name, boolean female) {
		// The title must be on the screen on top, so this is called while the family screen shows.
		host.top().findViewById(R.id.family_health_tv_title).performClick();
		dialog().findViewById(R.id.family_health_title_tv_add_user).performClick();
		Activity add = host.settle();
		((EditText) add.findViewById(R.id.add_user_et_name)).setText(name);
		host.click(female ? R.id.add_user_ll_female : R.id.add_user_ll_male);
		host.click(R.id.add_user_btn_accomplish);
	}

	/** A reading saved earlier, stored as the family screen stores it. */
	private void reading(String userID, float value, String hour) throws Exception {
		// time is parsed in the local time zone from the same hour string that fills month, day
		// and hour.
		long time = new SimpleDateFormat("yyyy-MM-dd HH").parse(hour).getTime();
		// The database is opened and closed on each call, so the rows are written before any
		// screen reads them.
		SQLiteDatabase db = host.app.openOrCreateDatabase("User.db", 0, null);
		db.execSQL("insert into table_temprecord(userID, value, time, month, day, hour) values(?, ?, ?, ?, ?, ?)",
				new Object[] { userID, value, time, hour.substring(0, 7), hour.substring(0, 10), hour });
		db.close();
	}

	private String rows(String sql) {
		SQLiteDatabase db = host.app.openOrCreateDatabase("User.db", 0, null);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				// The first column of each row after the first is preceded by ","; the other
				// columns by "|". getString gives float columns as text, so queries use
				// round(value, 1) to compare with "37.6".
				out.append(i == 0 ? (out.length() > 0 ? "," : "") : "|").append(c.getString(i));
			}
		}
		c.close();
		db.close();
		return out.toString();
	}

	private SharedPreferences prefs(String name) {
		return host.app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The six axis labels, top to bottom. */
	private static String axis(Activity a, int first) {
		// All children of the first label's parent are read as TextViews, so that column must hold
		// only the labels.
		ViewGroup column = (ViewGroup) a.findViewById(first).getParent();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < column.getChildCount(); i++) {
			out.append(i > 0 ? " " : "").append(((TextView) column.getChildAt(i)).getText());
		}
		return out.toString();
	}

	private static List<ImageView> markers(Activity a, int id) {
		ViewGroup chart = (ViewGroup) a.findViewById(id);
		List<ImageView> out = new ArrayList<>();
		// Only ImageView children count as markers; other views in the chart layout are skipped.
		for (int i = 0; i < chart.getChildCount(); i++) {
			if (chart.getChildAt(i) instanceof ImageView) {
				out.add((ImageView) chart.getChildAt(i));
			}
		}
		return out;
	}

	/** The digit and unit images of the family screen's display. */
	private static String shown(Activity family) {
		// Children 1 to 4 of the family display are the three digits and the unit image.
		return Host.images(family.findViewById(R.id.family_health_abl_show), 1, 2, 3, 4);
	}

	private static String hint(Activity family) {
		// Child 6 of the same layout holds the hint image.
		return Host.images(family.findViewById(R.id.family_health_abl_show), 6);
	}
}
