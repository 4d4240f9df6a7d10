/*
 * Drives the baby helper through Host as a user would. It covers adding, choosing and deleting
 * babies with their saved readings, a measurement's digit and hint images, holding the test
 * button, and the reminder alarm. It also covers the milk, bath and bedroom checks with their
 * limits. Readings come from host.probe: probe() changes them and waits until PineManager and
 * PineDatas hold exactly the new values, and measure() taps a button and waits for the success
 * toast, so the assertions that follow see a finished measurement. Babies and readings are read
 * back through CUserDBHelper, and settings from the named SharedPreferences.
 */
package com.obmevex.therm.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.bean.CUserDTO;
import com.obmevex.db.CUserDBHelper;
import com.obmevex.sound.PineDatas;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CHomeActivity;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.therm.dialog.CBabyHelperDialogActivity;
import com.obmevex.therm.familyhealth.CAddUserActivity;
import com.obmevex.therm.pregnant.CMonthChartActivity;
import com.obmevex.widget.wheelview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

/** The baby helper with its milk, bath and bedroom checks, reached from home. */
@RunWith(RobolectricTestRunner.class)
public class BabyHelperTest {
	@Rule
	public Host host = new Host();

	@Test
	public void babiesAreAddedListedSelectedAndDeletedWithTheirReadings() throws Exception {
		Activity baby = openBaby();
		TextView title = (TextView) baby.findViewById(R.id.baby_helper_tv_title);
		// With no baby yet, the title asks the user to add one.
		assertEquals(baby.getString(R.string.baby_helper_click_add_user), title.getText().toString());
		addBaby("Mia");
		addBaby("Leo");
		// The first baby added stays selected after the second one is added.
		assertEquals("Mia", title.getText().toString());

		title.performClick();
		// Tapping the title opens a list dialog with one row per baby. Row 1 is Leo, and choosing
		// it stores index 1 in Baby_prf.
		ViewGroup names = (ViewGroup) dialogWith(R.id.baby_title_ll_user).findViewById(R.id.baby_title_ll_user);
		assertEquals(2, names.getChildCount());
		names.getChildAt(1).performClick();
		host.settle();
		assertEquals("Leo", title.getText().toString());
		assertEquals(1, pref("Baby_prf").getInt("index", -1));
		// babies() lists Leo second, matching the dialog's row order.
		String leo = babies().get(1).userID;
		measure(R.id.baby_helper_btn_test);
		// The measurement is saved under the selected baby's ID.
		assertEquals(1, readings(leo).size());

		// A long press on the title asks to delete the selected baby; cancelling keeps both
		// babies.
		host.hold(title);
		dialogWith(R.id.sure_cancel_imgv_btncancel).findViewById(R.id.sure_cancel_imgv_btncancel).performClick();
		assertEquals(2, babies().size());
		host.hold(title);
		Dialog sure = dialogWith(R.id.sure_cancel_imgv_btnsure);
		// The message is the confirm text followed by the baby's name in single quotes.
		assertEquals(baby.getString(R.string.baby_helper_confirm_delete) + "'Leo'",
				((TextView) sure.findViewById(R.id.sure_cancel_tv_msg)).getText().toString());
		sure.findViewById(R.id.sure_cancel_imgv_btnsure).performClick();
		host.settle();
		// Deleting Leo selects Mia again (index 0) and removes Leo's readings as well.
		assertEquals(1, babies().size());
		assertEquals("Mia", title.getText().toString());
		assertEquals(0, pref("Baby_prf").getInt("index", -1));
		assertEquals(0, readings(leo).size());
	}

	@Test
	public void babyReadingShowsItsHintSavesFrom35AndHoldingKeepsTheHighest() throws Exception {
		// Sets the default readings again, so the body reading is 37.2.
		host.probe.setReadings(30.0f, 37.2f, 45.1f, true);
		Activity baby = openBaby();
		addBaby("Mia");
		String mia = babies().get(0).userID;
		measure(R.id.baby_helper_btn_test);
		// Children 1 to 4 show 3, 7, 2 and the c sign for 37.2; child 6 is the hint image, which
		// is "ok" here.
		assertEquals("img_test_number_3 img_test_number_7 img_test_number_2 img_test_number_c img_us_baby_ok", shown(baby, R.id.baby_helper_abl_show, 1, 2, 3, 4, 6));
		ArrayList<CTemperatureDTO> saved = readings(mia);
		assertEquals(1, saved.size());
		// A body reading of 37.2 is at or above 35, so one row is saved.
		assertEquals(37.2f, saved.get(0).getTemValue(), 0);

		probe(30.0f, 34.5f, 45.1f);
		// 34.5 is below 35, so the screen shows it with the low hint but adds no row, and the
		// count stays 1.
		measure(R.id.baby_helper_btn_test);
		assertEquals("img_test_number_3 img_test_number_4 img_test_number_5 img_test_number_c img_us_baby_water_temperature_low", shown(baby, R.id.baby_helper_abl_show, 1, 2, 3, 4, 6));
		assertEquals(1, readings(mia).size());

		View test = baby.findViewById(R.id.baby_helper_btn_test);
		// The press is done by hand here, not with hold(), so the probe can change while the
		// finger is down. Meanwhile the screen follows the live reading: first 38.5, then 37.0.
		host.touch(test, MotionEvent.ACTION_DOWN);
		host.run(600);
		probe(30.0f, 38.5f, 45.1f);
		host.waitFor(() -> shown(baby, R.id.baby_helper_abl_show, 1, 2, 3).equals("img_test_number_3 img_test_number_8 img_test_number_5"));
		probe(30.0f, 37.0f, 45.1f);
		host.waitFor(() -> shown(baby, R.id.baby_helper_abl_show, 1, 2, 3).equals("img_test_number_3 img_test_number_7 img_test_number_0"));
		// On release the screen shows the highest value seen during the hold, 38.5, with the high
		// fever hint, and still saves nothing.
		host.touch(test, MotionEvent.ACTION_UP);
		host.waitFor(() -> shown(baby, R.id.baby_helper_abl_show, 1, 2, 3, 4, 6).equals("img_test_number_3 img_test_number_8 img_test_number_5 img_test_number_c img_us_baby_high_fever"));
		assertEquals(1, readings(mia).size());
		// A hold that ends in a cancelled touch stops like a release, and the next hold starts afresh.
		host.touch(test, MotionEvent.ACTION_DOWN);
		host.run(600);
		host.touch(test, MotionEvent.ACTION_CANCEL);
		host.hold(test);

		// The chart opens for the selected baby, whose name the chart screen shows.
		host.click(R.id.baby_helper_btn_search);
		assertTrue(host.top() instanceof CMonthChartActivity);
		assertEquals("Mia", ((TextView) host.top().findViewById(R.id.month_chart_tv_name)).getText().toString());
	}

	@Test
	public void readingIsRefusedWithoutAProbeOrAfterTheTrialAndTheChartNeedsABaby() throws Exception {
		// Unplugged before home(), so the app never reports a device.
		host.probe.setPlugged(false);
		host.home();
		Activity baby = openBabyFromHome();
		// With no baby, the chart is refused first; the measure button is then refused because
		// there is no device.
		host.click(R.id.baby_helper_btn_search);
		assertEquals(baby.getString(R.string.baby_helper_select_user), host.lastToast());
		host.click(R.id.baby_helper_btn_test);
		assertEquals(baby.getString(R.string.common_device_no), host.lastToast());

		// Setting the first start to 11 days before today puts the app past its trial. Measuring
		// is then refused with a different toast.
		pref("FirstStartTime").edit().putString("time", LocalDate.now().minusDays(11).toString()).commit();
		host.click(R.id.baby_helper_btn_test);
		assertEquals(baby.getString(R.string.common_code_tem), host.lastToast());
	}

	@Test
	public void reminderTogglesTheRepeatingAlarmSetsItsHoursAndShowsTheDialogWhenFired() throws Exception {
		Activity baby = openBaby();
		// Child 5 of the show layout is the clock icon.
		ImageView clock = (ImageView) ((ViewGroup) baby.findViewById(R.id.baby_helper_abl_show)).getChildAt(5);
		AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		clock.performClick();
		assertEquals(baby.getString(R.string.baby_helper_alarm_open), host.lastToast());
		assertEquals("img_family_health_img_alarm_clock_click", Host.image(clock));
		assertTrue(pref("BabyAlarmClock").getBoolean("alarmClock", false));
		// One tap turns the reminder on and changes three things together: the icon, the
		// alarmClock flag, and a repeating alarm every 3 hours (10800000 ms). A second tap undoes
		// all three.
		assertEquals(3 * 3600 * 1000L, shadowOf(am).peekNextScheduledAlarm().interval);
		clock.performClick();
		assertEquals(baby.getString(R.string.baby_helper_alarm_close), host.lastToast());
		assertEquals("img_family_health_img_alarm_clock_normal", Host.image(clock));
		assertFalse(pref("BabyAlarmClock").getBoolean("alarmClock", true));
		assertNull(shadowOf(am).peekNextScheduledAlarm());

		// Holding the icon only opens the hour wheel; an alarm that is off stays off.
		host.hold(clock);
		assertEquals(baby.getString(R.string.baby_helper_alarm_close), host.lastToast());
		Dialog wheel = dialogWith(R.id.family_health_alarm_clock_wv_hour);
		((WheelView) wheel.findViewById(R.id.family_health_alarm_clock_wv_hour)).setCurrentItem(4);
		wheel.findViewById(R.id.family_health_alarm_clock_btn_confirm).performClick();
		host.settle();
		// Wheel item 4 is stored as hour 5, the index plus one. While the reminder is off nothing
		// is scheduled; the next tap then schedules every 5 hours.
		assertEquals(5, pref("BabyAlarmClock").getInt("hour", 0));
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		clock.performClick();
		assertEquals(5 * 3600 * 1000L, shadowOf(am).peekNextScheduledAlarm().interval);

		// A running alarm takes a new hour at once and stays on.
		host.hold(clock);
		wheel = dialogWith(R.id.family_health_alarm_clock_wv_hour);
		((WheelView) wheel.findViewById(R.id.family_health_alarm_clock_wv_hour)).setCurrentItem(5);
		wheel.findViewById(R.id.family_health_alarm_clock_btn_confirm).performClick();
		host.settle();
		assertEquals("img_family_health_img_alarm_clock_click", Host.image(clock));
		// Item 5 gives 6 hours, and while the reminder is on the alarm is rescheduled at once.
		assertEquals(6 * 3600 * 1000L, shadowOf(am).peekNextScheduledAlarm().interval);

		// Firing the alarm shows a toast and opens the reminder screen with the hour, 6. Its
		// confirm button finishes it and returns to the same baby screen instance.
		Activity dialog = host.fireAlarm();
		assertEquals(baby.getString(R.string.common_alarm_hint), host.lastToast());
		assertTrue(dialog instanceof CBabyHelperDialogActivity);
		assertEquals("6", ((TextView) dialog.findViewById(R.id.baby_helper_alarm_clock_cancel_btn_time)).getText().toString());
		assertTrue(host.click(R.id.baby_helper_alarm_clock_cancel_btn_confirm) == baby);
	}

	@Test
	public void powderedMilkChecksTheWaterAgainstTheChosenMilkAndTheMilkAt38To42() throws Exception {
		openBaby();
		Activity milk = host.click(R.id.baby_helper_btn_powdered_milk);
		assertTrue(milk instanceof CPowderedMilkActivity);
		// Measuring water before a milk is chosen is refused with a toast.
		host.click(R.id.powdered_milk_btn_water_tem);
		assertEquals(milk.getString(R.string.milk_select_milk_tem), host.lastToast());

		Activity select = host.click(R.id.powdered_milk_btn_choice);
		assertTrue(select instanceof CSelectMilkActivity);
		// 100 ms lets the list lay out its rows, so getChildAt(0) returns a view.
		host.run(100);
		ListView list = (ListView) select.findViewById(R.id.select_milk_lv_list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// Choosing a row finishes the select screen, returns to the same milk screen, and stores
		// the chosen milk's temperature, 40, in milk_prf.
		assertTrue(host.settle() == milk);
		assertEquals("meadjohnson Enfamil", ((TextView) milk.findViewById(R.id.powdered_milk_tv_choice_name)).getText().toString());
		assertEquals(40f, pref("milk_prf").getFloat("temValue", 0), 0);

		// An object reading of 37.5 passes as water for the chosen milk ("ok"), but as milk it is
		// below the 38 to 42 range ("low").
		probe(30.0f, 37.2f, 37.5f);
		measure(R.id.powdered_milk_btn_water_tem);
		assertEquals("img_test_number_3 img_test_number_7 img_test_number_5 img_us_baby_water_temperature_ok", shown(milk, R.id.powdered_milk_abl_show, 1, 2, 3, 5));
		measure(R.id.powdered_milk_btn_milk_tem);
		assertEquals("img_us_baby_water_temperature_low", shown(milk, R.id.powdered_milk_abl_show, 5));
	}

	@Test
	@Config(qualifiers = "zh")
	public void aChinesePhoneChoosesFromTheChineseMilksWithPlainHints() throws Exception {
		openBaby();
		Activity milk = host.click(R.id.baby_helper_btn_powdered_milk);
		Activity select = host.click(R.id.powdered_milk_btn_choice);
		host.run(100);
		ListView list = (ListView) select.findViewById(R.id.select_milk_lv_list);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		assertEquals("美赞成安婴儿A+(2-5段)", ((TextView) milk.findViewById(R.id.powdered_milk_tv_choice_name)).getText().toString());
		assertEquals("1", pref("milk_prf").getString("tag", null));
		measure(R.id.powdered_milk_btn_milk_tem);
		assertEquals("img_object_temperature_high", shown(milk, R.id.powdered_milk_abl_show, 5));
	}

	@Test
	public void bathroomShowsTheRoomAndChecksTheBathWaterAt38To42() throws Exception {
		// Room 25.5 appears on the bathroom's own digit images: 2, 5, 5 and the c sign. Water at
		// 40.0 is inside 38 to 42, while 42.5 is above it.
		host.probe.setReadings(25.5f, 37.2f, 40.0f, true);
		openBaby();
		Activity bath = host.click(R.id.baby_helper_btn_bathroom);
		assertTrue(bath instanceof CBathroomActivity);
		assertEquals("img_bathroom_2 img_bathroom_5 img_bathroom_5 img_bathroom_number_c", shown(bath, R.id.bathroom_abl_entem, 1, 2, 3, 4));
		measure(R.id.bathroom_btn_test);
		assertEquals("img_test_number_4 img_test_number_0 img_test_number_0 img_us_baby_water_temperature_ok", shown(bath, R.id.bathroom_abl_show, 1, 2, 3, 5));
		probe(25.5f, 37.2f, 42.5f);
		measure(R.id.bathroom_btn_test);
		assertEquals("img_us_baby_water_temperature_high", shown(bath, R.id.bathroom_abl_show, 5));
	}

	@Test
	public void bedroomChecksTheRoomAt22To24() throws Exception {
		// Room 23.0 is inside 22 to 24 ("ok") and 21.5 is below it ("low"); the bedroom uses the
		// same hint images as the water checks.
		host.probe.setReadings(23.0f, 37.2f, 45.1f, true);
		openBaby();
		Activity bed = host.click(R.id.baby_helper_btn_bedroom);
		assertTrue(bed instanceof CBedroomActivity);
		measure(R.id.bedroom_btn_test);
		assertEquals("img_test_number_2 img_test_number_3 img_test_number_0 img_us_baby_water_temperature_ok", shown(bed, R.id.bedroom_abl_show, 1, 2, 3, 5));
		probe(21.5f, 37.2f, 45.1f);
		measure(R.id.bedroom_btn_test);
		assertEquals("img_us_baby_water_temperature_low", shown(bed, R.id.bedroom_abl_show, 5));
	}

	@Test
	public void tabsSwitchScreensBackAndHomeReturnHome() throws Exception {
		openBaby();
		// After the whole round a single back returns home, so the tab switches leave no extra
		// screens between home and the baby helper.
		assertTrue(host.click(R.id.baby_helper_ll_powdered_milk) instanceof CPowderedMilkActivity);
		assertTrue(host.click(R.id.powdered_milk_ll_bathroom) instanceof CBathroomActivity);
		assertTrue(host.click(R.id.bathroom_ll_bedroom) instanceof CBedroomActivity);
		assertTrue(host.click(R.id.bedroom_ll_powdered_milk) instanceof CPowderedMilkActivity);
		assertTrue(host.click(R.id.powdered_milk_ll_bedroom) instanceof CBedroomActivity);
		assertTrue(host.click(R.id.bedroom_ll_bathroom) instanceof CBathroomActivity);
		assertTrue(host.click(R.id.bathroom_ll_powdered_milk) instanceof CPowderedMilkActivity);
		assertTrue(host.click(R.id.powdered_milk_ll_baby) instanceof CBabyHelperActivity);
		assertTrue(host.click(R.id.baby_helper_ll_bathroom) instanceof CBathroomActivity);
		assertTrue(host.click(R.id.bathroom_ll_baby) instanceof CBabyHelperActivity);
		assertTrue(host.click(R.id.baby_helper_ll_bedroom) instanceof CBedroomActivity);
		assertTrue(host.click(R.id.bedroom_ll_baby) instanceof CBabyHelperActivity);
		assertTrue(host.back() instanceof CHomeActivity);

		// Each home button returns to home, from the milk list, the bathroom, the bedroom and the
		// milk screen alike.
		openBabyFromHome();
		host.click(R.id.baby_helper_btn_powdered_milk);
		host.click(R.id.powdered_milk_btn_choice);
		assertTrue(host.click(R.id.select_milk_ll_home) instanceof CHomeActivity);
		openBabyFromHome();
		host.click(R.id.baby_helper_btn_bathroom);
		assertTrue(host.click(R.id.bathroom_ll_home) instanceof CHomeActivity);
		openBabyFromHome();
		host.click(R.id.baby_helper_btn_bedroom);
		assertTrue(host.click(R.id.bedroom_btn_home) instanceof CHomeActivity);
		openBabyFromHome();
		host.click(R.id.baby_helper_btn_powdered_milk);
		assertTrue(host.click(R.id.powdered_milk_btn_home) instanceof CHomeActivity);
	}

	/** Home, once the app has heard the probe, then the baby helper. */
	private Activity openBaby() throws InterruptedException {
		// Waits for the probe before opening the helper, because measuring refuses without a
		// connected device.
		host.home();
		host.waitFor(() -> PineManager.sharedPineManager().isDeviceConnect());
		return openBabyFromHome();
	}

	private Activity openBabyFromHome() {
		Activity baby = host.click(R.id.home_imgb_baby);
		assertTrue(baby instanceof CBabyHelperActivity);
		// 100 ms lets the baby screen finish its first layout and the work it posted.
		host.run(100);
		return baby;
	}

	/** Taps the title, then "add" in its list, and saves a baby with the given name. */
	private void addBaby(String name) {
		// The title tap opens the list dialog, whose add entry starts CAddUserActivity. Finishing
		// that screen must return to the baby helper.
		host.top().findViewById(R.id.baby_helper_tv_title).performClick();
		dialogWith(R.id.baby_title_tv_add_user).findViewById(R.id.baby_title_tv_add_user).performClick();
		Activity add = host.settle();
		assertTrue(add instanceof CAddUserActivity);
		((EditText) add.findViewById(R.id.add_user_et_name)).setText(name);
		host.click(R.id.add_user_btn_accomplish);
		assertTrue(host.top() instanceof CBabyHelperActivity);
	}

	/** The probe now measures these; waits until the app has them. */
	private void probe(float room, float body, float object) throws InterruptedException {
		host.probe.setReadings(room, body, object, true);
		// Waits for exact equality of all three values, room from PineManager and body and object
		// from PineDatas, so the next measurement cannot use older readings.
		host.waitFor(() -> PineManager.sharedPineManager().getEnTem() == room && PineDatas.sharedPineDatas().m_bodyTem == body
				&& PineDatas.sharedPineDatas().m_objectTem == object);
	}

	/** Taps a measuring button and waits for the reading's toast. */
	private void measure(int button) throws InterruptedException {
		// Counts toasts before the tap, so an earlier toast with the same text cannot satisfy the
		// wait.
		int toasts = ShadowToast.shownToastCount();
		host.click(button);
		host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(host.top().getString(R.string.common_tem_success_hint), host.lastToast());
	}


	/** A finger held on the view past the long-press time, then lifted. */
	private static Dialog dialogWith(int id) {
		// Searches from the newest shown dialog backward and returns the first that is still
		// showing and contains the view. Closed dialogs stay in the shadow's list, which is why
		// isShowing is checked.
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog shows view " + id);
	}

	private String shown(Activity screen, int layout, int... children) {
		// Same format as Host.images, for any layout on the given screen.
		return Host.images(screen.findViewById(layout), children);
	}


	private SharedPreferences pref(String file) {
		return host.app.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	private ArrayList<CUserDTO> babies() {
		// Only rows of table_user tagged "baby".
		return CUserDBHelper.getInstance(host.app).selectAllRecord("table_user", "baby");
	}

	private ArrayList<CTemperatureDTO> readings(String userID) {
		// All saved readings for this user ID; the list is empty once the baby is deleted.
		return CUserDBHelper.getInstance(host.app).selectAllTemperatureRecord("table_temprecord", userID);
	}
}
