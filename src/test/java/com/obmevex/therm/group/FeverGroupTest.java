/*
 * Drives the fever-group screens under Robolectric from home: groups live in Group.db, and
 * members, per-round records (table_temprecord) and rounds (table_measure) live in Members.db.
 * Tests add groups through the title dialog and members through the add screen, then measure by
 * tapping the test button and waiting in real time for a toast. They check the counters, the digit
 * images, the day list, the month chart, the spreadsheet export and the photo screens. list()
 * reads tables in _id order, so expected lists follow insertion order. Two shadows, installed only
 * for the gallery test, make BitmapFactory and ViewSwitcher behave as the app expects.
 */
package com.obmevex.therm.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obmevex.sound.PineManager;
import com.obmevex.therm.Host;
import com.obmevex.therm.R;
import com.obmevex.therm.pregnant.CMonthChartActivity;
import com.obmevex.widget.wheelview.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewAnimator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** The fever group, reached from home, with readings from the probe stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeverGroupTest {
	/**
	 * A new Host comes with each test instance, so every test method gets its own.
	 */
	@Rule
	public Host host = new Host();

	/**
	 * Today's date, taken once when the class loads, is compared with the day list's default day
	 * and the sheet's date column.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	public void groupsAreAddedPickedFromTheTitleAndDeletedWithTheirMembersAndReadings() throws Exception {
		Activity group = openGroup();
		assertEquals(host.app.getString(R.string.fever_click_add_group), text(R.id.fever_group_tv_title));
		// An empty group name gives a toast and leaves the add screen on top, so the test backs
		// out before adding real groups.
		addGroup("");
		assertEquals(host.app.getString(R.string.group_group_not_null), host.lastToast());
		assertTrue(host.top() instanceof CAddGroupActivity);
		host.back();
		addGroup("Class A");
		addGroup("Class B");
		// Adding a second group keeps the first one current.
		assertEquals("Class A", text(R.id.fever_group_tv_title));
		assertEquals(List.of("Class A", "Class B"), list("Group.db", "select name from table_group"));

		// Picking position 1 saves that index in Group_prf. Group ids start at 1, so Class B has
		// groupID 2.
		pickGroup(1);
		assertEquals("Class B", text(R.id.fever_group_tv_title));
		assertEquals(1, prefs("Group_prf").getInt("index", -1));
		addMember("Tom");
		assertEquals(List.of("Tom"), list("Members.db", "select name from table_members where groupID=2"));
		// Adding a member also adds a record of 0.0 for the current round.
		assertEquals(List.of("0.0"), list("Members.db", "select value from table_temprecord where groupID=2"));

		group.findViewById(R.id.fever_group_tv_title).performLongClick();
		host.settle();
		// Deleting the current group removes its members and records too. The title and the saved
		// index fall back to the first group.
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		assertEquals(List.of("Class A"), list("Group.db", "select name from table_group"));
		assertEquals(List.of(), list("Members.db", "select name from table_members where groupID=2"));
		assertEquals(List.of(), list("Members.db", "select value from table_temprecord where groupID=2"));
		assertEquals("Class A", text(R.id.fever_group_tv_title));
		assertEquals(0, prefs("Group_prf").getInt("index", -1));
	}

	@Test
	public void deletingTheLastGroupLeavesNoMemberReachableAndAGroupAddedAfterTheDayListShows() throws Exception {
		Activity group = openGroup();
		addGroup("G");
		addMember("Ann");
		addMember("Bob");
		// The day list is opened and left once before the delete, so the empty state is checked
		// after that screen has been visited.
		host.click(R.id.fever_group_btn_search);
		host.back();
		group.findViewById(R.id.fever_group_tv_title).performLongClick();
		host.settle();
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		assertEquals(host.app.getString(R.string.fever_click_add_group), text(R.id.fever_group_tv_title));
		String none = host.app.getString(R.string.fever_no);
		assertEquals(none, text(R.id.fever_group_tv_name));
		// With no group, the name and all three counters show the fever_no text, and both arrows
		// are disabled.
		assertCounters(none, none, none);
		assertFalse(group.findViewById(R.id.fever_group_btn_name_left).isEnabled());
		assertFalse(group.findViewById(R.id.fever_group_btn_name_right).isEnabled());
		host.waitForProbe();
		measure();
		// Measuring with no group stores no record at all.
		assertEquals(List.of(), list("Members.db", "select value from table_temprecord"));
		host.click(R.id.fever_group_btn_restart);
		assertEquals(none, text(R.id.fever_group_tv_name));

		addGroup("H");
		// With no group, the add screen returns straight to the same group screen, and the new
		// group becomes current.
		assertTrue(host.top() == group);
		assertEquals("H", text(R.id.fever_group_tv_title));
	}

	@Test
	public void membersAreAddedListedSelectedDeletedSteppedAndCounted() throws Exception {
		Activity group = openGroup();
		addGroup("G");
		// An empty member name is refused with a toast and the add screen stays, so the test goes
		// back.
		addMember("");
		assertEquals(host.app.getString(R.string.add_user_user_name_not_null), host.lastToast());
		host.back();
		addMember("Ann");
		addMember("Bob");
		// A name that reads as a number is still a member not yet measured (value 0).
		addMember("38.5");
		assertEquals(List.of("0.0", "0.0", "0.0"), list("Members.db", "select value from table_members"));
		assertEquals("Ann", text(R.id.fever_group_tv_name));
		// The counters read total, measured and remaining: 3 added, none measured, 3 left.
		assertCounters("3", "0", "3");
		View left = group.findViewById(R.id.fever_group_btn_name_left);
		View right = group.findViewById(R.id.fever_group_btn_name_right);
		// At the first member the left arrow is disabled; at the last, the right one is.
		assertFalse(left.isEnabled());
		host.click(R.id.fever_group_btn_name_right);
		host.click(R.id.fever_group_btn_name_right);
		assertEquals("38.5", text(R.id.fever_group_tv_name));
		assertFalse(right.isEnabled());
		assertTrue(left.isEnabled());
		host.click(R.id.fever_group_btn_name_left);
		assertEquals("Bob", text(R.id.fever_group_tv_name));

		host.click(R.id.fever_group_tv_name);
		assertTrue(host.top() instanceof CMembersListActivity);
		ListView members = (ListView) host.top().findViewById(R.id.member_list_lv_list);
		host.run(100);
		// The test runs the looper 100 ms first so the list lays out its rows.
		assertEquals(3, members.getChildCount());
		assertEquals("38.5", ((TextView) members.getChildAt(2).findViewById(R.id.member_list_item_tv_name)).getText());
		// Choosing a row makes that member current and returns to the group screen, where the
		// arrows follow the new position.
		members.performItemClick(members.getChildAt(2), 2, 2);
		assertEquals(group, host.settle());
		assertEquals("38.5", text(R.id.fever_group_tv_name));
		assertFalse(right.isEnabled());

		host.click(R.id.fever_group_tv_name);
		members = (ListView) host.top().findViewById(R.id.member_list_lv_list);
		host.run(100);
		// A long press and confirmation delete Ann. The group screen then shows the first
		// remaining member, and the counts drop to 2.
		members.getChildAt(0).performLongClick();
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		assertEquals(group, host.top());
		assertEquals(List.of("Bob", "38.5"), list("Members.db", "select name from table_members"));
		assertEquals("Bob", text(R.id.fever_group_tv_name));
		assertCounters("2", "0", "2");
	}

	@Test
	public void aTapStoresTheMembersReadingHoldingKeepsTheHighestAndRestartBeginsARound() throws Exception {
		host.probe.setReadings(30.0f, 34.6f, 45.1f, true);
		Activity group = openGroup();
		addGroup("G");
		addMember("Ann");
		addMember("Bob");
		host.waitForProbe();
		measure();
		// Below 35 only the member's value is stored, not the round's record.
		assertEquals(List.of("Ann 34.6", "Bob 0.0"), list("Members.db", "select name, value from table_members"));
		assertTrue(Long.parseLong(list("Members.db", "select time from table_members").get(0)) > 0);
		// The round's records belong to measure 1. Ann's below-35 reading leaves her record at
		// 0.0.
		assertEquals(List.of("1 0.0", "1 0.0"), list("Members.db", "select measureID, value from table_temprecord"));
		assertDigits(group, 3, 4, 6);
		// Ann counts as measured even though her reading was not recorded: 2 in total, 1 measured,
		// 1 left.
		assertCounters("2", "1", "1");

		host.probe.setReadings(30.0f, 38.5f, 45.1f, true);
		// The test waits until the new value has reached PineManager, so the next tap reads 38.5
		// and not the old one.
		host.waitFor(() -> PineManager.sharedPineManager().getBodyTem() == 38.5f);
		host.click(R.id.fever_group_btn_name_right);
		measure();
		assertEquals(List.of("Ann 34.6", "Bob 38.5"), list("Members.db", "select name, value from table_members"));
		assertEquals(List.of("1 0.0", "1 38.5"), list("Members.db", "select measureID, value from table_temprecord"));
		assertDigits(group, 3, 8, 5);
		assertCounters("2", "2", "0");

		// Holding: a reading a second, shown but not stored; on release the highest stays.
		View test = group.findViewById(R.id.fever_group_btn_test);
		long down = SystemClock.uptimeMillis();
		int toasts = ShadowToast.shownToastCount();
		// The press is sent straight to the button. After the 1000 ms run, the first held
		// reading's toast shows the hold has begun.
		test.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		host.run(1000);
		host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		host.probe.setReadings(30.0f, 36.6f, 45.1f, true);
		// The held reading is shown as it changes, down to 36.6.
		host.waitFor(() -> digits(group).equals("366"));
		test.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		host.settle();
		// After release the highest value, 38.5, stays on the display, and neither table changes.
		assertDigits(group, 3, 8, 5);
		assertEquals(List.of("Ann 34.6", "Bob 38.5"), list("Members.db", "select name, value from table_members"));

		host.click(R.id.fever_group_btn_restart);
		// Restart adds a new round (id 2), sets every member's value back to 0.0 and gives each
		// member a 0.0 record in that round.
		assertEquals(List.of("1", "2"), list("Members.db", "select _id from table_measure"));
		assertEquals(List.of("Ann 0.0", "Bob 0.0"), list("Members.db", "select name, value from table_members"));
		assertEquals(List.of("2 0.0", "2 0.0"), list("Members.db", "select measureID, value from table_temprecord where measureID=2"));
		assertCounters("2", "0", "2");
	}

	@Test
	public void theDayListShowsTheThreeNewestReadingsPicksADayAndOpensTheMonthChart() throws Exception {
		openGroup();
		addGroup("G");
		addMember("Ann");
		addMember("Bob");
		host.waitForProbe();
		// The first measurement uses the probe's default body value and goes to Ann. After restart
		// Ann is current again and gets 38.4 in round 2. Two more restarts add two rounds with no
		// readings.
		measure();
		host.click(R.id.fever_group_btn_restart);
		host.probe.setReadings(30.0f, 38.4f, 45.1f, true);
		host.waitFor(() -> PineManager.sharedPineManager().getBodyTem() == 38.4f);
		measure();
		host.click(R.id.fever_group_btn_restart);
		host.click(R.id.fever_group_btn_restart);
		host.click(R.id.fever_group_btn_search);
		Activity day = host.top();
		assertTrue(day instanceof CMembersTemListActivity);
		// The day list opens on today's date.
		assertEquals(TODAY, text(R.id.members_tem_list_tv_time_select));
		host.run(100);
		// Ann's readings today are 37.2, 38.4, 0, 0 (two rounds not measured); the newest three show, newest first.
		assertEquals(List.of("Ann", "0.0℃", "0.0℃", "38.4℃"), row(day, 0));
		assertEquals(List.of("Bob", "0.0℃", "0.0℃", "0.0℃"), row(day, 1));

		host.click(R.id.members_tem_list_tv_time_select);
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.day_select_time_wv_year);
		WheelView month = (WheelView) picker.findViewById(R.id.day_select_time_wv_month);
		WheelView dayWheel = (WheelView) picker.findViewById(R.id.day_select_time_wv_day);
		// The year wheel starts at 1980, so index 40 is 2020.
		year.setCurrentItem(2020 - 1980);
		// Turning the month wheel sizes the day wheel for that month: one back from the 1st is the 29th.
		month.setCurrentItem(0);
		month.setCurrentItem(1);
		dayWheel.setCurrentItem(-1);
		clickInDialog(R.id.day_select_time_btn_confirm);
		assertEquals("2020-02-29", text(R.id.members_tem_list_tv_time_select));
		// Reopened on that day, the day wheel is sized for February 2020 again.
		host.click(R.id.members_tem_list_tv_time_select);
		dayWheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day_select_time_wv_day);
		dayWheel.setCurrentItem(0);
		dayWheel.setCurrentItem(-1);
		clickInDialog(R.id.day_select_time_btn_confirm);
		assertEquals("2020-02-29", text(R.id.members_tem_list_tv_time_select));
		host.run(100);
		// A day with no records shows 0.0 in all three value cells.
		assertEquals(List.of("Ann", "0.0℃", "0.0℃", "0.0℃"), row(day, 0));

		ListView rows = (ListView) day.findViewById(R.id.members_tem_list_lv_list);
		// Tapping a member's row opens the month chart for that member.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(host.settle() instanceof CMonthChartActivity);
		assertEquals("Ann", text(R.id.month_chart_tv_name));
	}

	@Test
	public void exportWritesTheDaysReadingsToTemperatureXlsOneSheetPerGroup() throws Exception {
		openGroup();
		addGroup("Class A");
		addMember("Ann");
		addGroup("Class B");
		host.waitForProbe();
		// Only Ann, in Class A, is measured; Class B has no members yet.
		measure();
		File xls = new File(Environment.getExternalStorageDirectory(), "temperature.xls");

		host.click(R.id.fever_group_btn_search);
		host.click(R.id.members_tem_list_btn_export);
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		// With no external storage mounted, the export shows the no-SD toast and then the failure
		// toast, and writes no file.
		assertTrue(ShadowToast.showedToast(host.app.getString(R.string.common_phone_not_sd)));
		assertEquals(host.app.getString(R.string.member_tem_list_export_fail), host.lastToast());
		assertFalse(xls.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.click(R.id.members_tem_list_btn_export);
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		assertEquals(host.app.getString(R.string.member_tem_list_export_success), host.lastToast());
		host.back();
		// Bea joins Class B after the first export, so she only appears in the second one.
		pickGroup(1);
		addMember("Bea");
		host.click(R.id.fever_group_btn_search);
		host.click(R.id.members_tem_list_btn_export);
		clickInDialog(R.id.sure_cancel_imgv_btnsure);
		assertEquals(host.app.getString(R.string.member_tem_list_export_success), host.lastToast());

		Workbook book = Workbook.getWorkbook(xls);
		// Both exports write to the same temperature.xls. The later export's group comes first,
		// and each sheet row holds name, date and value.
		assertEquals(List.of("Class B", "Class A"), List.of(book.getSheetNames()));
		Sheet a = book.getSheet("Class A");
		assertEquals(1, a.getRows());
		assertEquals("Ann", a.getCell(0, 0).getContents());
		assertEquals(TODAY, a.getCell(1, 0).getContents());
		assertEquals(37.2, ((jxl.NumberCell) a.getCell(2, 0)).getValue(), 0.001);
		assertEquals("Bea", book.getSheet("Class B").getCell(0, 0).getContents());
		// Bea was never measured, so her value cell is 0.0.
		assertEquals(0.0, ((jxl.NumberCell) book.getSheet("Class B").getCell(2, 0)).getValue(), 0.001);
		book.close();
	}

	@Test
	public void thePhotoScreenPreviewsSwitchesCameraAndTheLicenceHoldsItsTestButton() throws Exception {
		openGroup();
		host.click(R.id.fever_group_btn_photographed_temperature);
		Activity photo = host.top();
		assertTrue(photo instanceof CPhotographedActivity);
		// The preview only starts once the surface callbacks run, and they open the camera with id
		// 0.
		surfaceCreated(photo);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(photo, "camera")).isPreviewing());
		// The change button reopens the preview on camera 1.
		host.click(R.id.photographed_btn_change);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(photo, "camera")).isPreviewing());

		host.click(R.id.photographed_btn_test);
		host.waitReal(1500);
		assertEquals(host.app.getString(R.string.common_code_tem), host.lastToast());
		assertEquals(View.VISIBLE, photo.findViewById(R.id.photographed_tv_title).getVisibility());
		// The test button only toasts and keeps the title visible; no photo file is written.
		assertEquals(0, photoDir().listFiles().length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	@Config(shadows = { AndroidBitmapFactory.class, AndroidViewSwitcher.class })
	public void theGalleryShowsTheSavedPhotosAndTheSwitcherSwipesAndDeletes() throws Exception {
		openGroup();
		host.click(R.id.fever_group_btn_photographed_temperature);
		for (String name : new String[] { "a", "b", "c" }) {
			try (FileOutputStream out = new FileOutputStream(new File(photoDir(), name + ".jpg"))) {
				// The files hold PNG data but carry a .jpg name. They are decoded from their
				// content.
				Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// listFiles() order is taken as the order the grid and the switcher show.
		File[] files = photoDir().listFiles();
		host.click(R.id.photographed_btn_search);
		assertTrue(host.top() instanceof CLookPhotoActivity);
		GridView grid = (GridView) host.top().findViewById(R.id.grid_view);
		host.run(100);
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(files[i].getPath(), path(((ImageView) grid.getChildAt(i)).getDrawable()));
		}

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity switcher = host.settle();
		assertTrue(switcher instanceof CPhotoSwitcherActivity);
		assertEquals(files[1].getPath(), shown());
		View all = switcher.findViewById(R.id.layout_all);
		// A swipe from x 200 to 100 moves to the next photo. Two swipes the other way go from the
		// third back to the first.
		swipe(all, 200, 100);
		assertEquals(files[2].getPath(), shown());
		swipe(all, 100, 200);
		swipe(all, 100, 200);
		assertEquals(files[0].getPath(), shown());

		host.click(R.id.delete_btn);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// Deleting removes the file and shows the first of the files still on disk.
		assertFalse(files[0].exists());
		assertEquals(2, photoDir().listFiles().length);
		assertEquals(photoDir().listFiles()[0].getPath(), shown());
		host.click(R.id.photo_switcher_btn_back);
		assertTrue(host.top() instanceof CLookPhotoActivity);
		host.run(100);
		// Back to the grid, the looper runs 100 ms so the grid lays out the two remaining photos.
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void switchingToAGroupWithOneMemberDisablesTheRightArrow() throws Exception {
		Activity group = openGroup();
		addGroup("Two");
		addMember("Ann");
		addMember("Bob");
		addGroup("One");
		// Two members in the current group leave the right arrow enabled.
		assertTrue(group.findViewById(R.id.fever_group_btn_name_right).isEnabled());
		pickGroup(1);
		addMember("Cid");
		pickGroup(0);
		assertTrue(group.findViewById(R.id.fever_group_btn_name_right).isEnabled());
		pickGroup(1);
		assertEquals("Cid", text(R.id.fever_group_tv_name));
		// Switching groups sets the arrows again: with only Cid, the right arrow is disabled.
		assertFalse(group.findViewById(R.id.fever_group_btn_name_right).isEnabled());
	}

	/** As on Android, a null stream decodes to null (Robolectric's legacy BitmapFactory throws). */
	@Implements(BitmapFactory.class)
	public static class AndroidBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
			// Any non-null stream goes to the standard shadow decoder.
			return is == null ? null : ShadowBitmapFactory.decodeStream(is, outPadding, opts);
		}
	}

	/**
	 * As on Android, the next view is the one not shown (Robolectric's ViewAnimator keeps the shown
	 * child apart from the field that ViewSwitcher reads, so it always handed back the second view).
	 */
	@Implements(ViewSwitcher.class)
	public static class AndroidViewSwitcher extends ShadowViewAnimator {
		@RealObject
		private ViewSwitcher m_switcher;

		@Implementation
		protected View getNextView() {
			// Children 0 and 1 swap: whichever one is displayed, the other is handed back.
			return m_switcher.getChildAt(m_switcher.getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	// --- helpers ---

	/** Taps the test button and waits (real time) for the probe's reading to come in. */
	private void measure() throws InterruptedException {
		// Any new toast ends the wait, whether it is a success toast or not, so the count is taken
		// before the tap.
		int toasts = ShadowToast.shownToastCount();
		host.click(R.id.fever_group_btn_test);
		host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	private Activity openGroup() {
		host.home();
		Activity group = host.click(R.id.home_imgb_group);
		assertTrue(group instanceof CFeverGroupActivity);
		return group;
	}

	private void addGroup(String name) {
		host.click(R.id.fever_group_tv_title);
		// The add entry sits in the dialog that tapping the title opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.fever_group_group_tv_add_group).performClick();
		host.settle();
		((EditText) host.top().findViewById(R.id.add_group_et_name)).setText(name);
		host.click(R.id.add_group_btn_accomplish);
	}

	/** Picks a group from the list under the title. */
	private void pickGroup(int position) {
		host.click(R.id.fever_group_tv_title);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fever_group_group_ll_group)).getChildAt(position)
				.performClick();
		host.settle();
	}

	private void addMember(String name) {
		// Members are added to the current group from the group screen.
		host.click(R.id.fever_group_btn_add_members);
		((EditText) host.top().findViewById(R.id.add_members_et_name)).setText(name);
		host.click(R.id.add_members_btn_accomplish);
	}

	private void clickInDialog(int id) {
		// After the tap, host.settle() lets any screen change finish.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		host.settle();
	}

	private String text(int id) {
		// The view is looked up on whichever activity is on top.
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private android.content.SharedPreferences prefs(String name) {
		return host.app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private void assertCounters(String total, String measured, String remaining) {
		// The three counters are read in the order total, measured, remaining.
		assertEquals(List.of(total, measured, remaining), List.of(text(R.id.fever_group_tv_people_number),
				text(R.id.fever_group_tv_measured), text(R.id.fever_group_tv_surplus)));
	}

	/** The digit images shown in the tens, units and tenths places. */
	private void assertDigits(Activity screen, int tens, int units, int tenths) {
		assertEquals("" + tens + units + tenths, digits(screen));
	}

	private String digits(Activity screen) {
		ViewGroup show = (ViewGroup) screen.findViewById(R.id.fever_group_abl_show);
		String digits = "";
		for (int i = 0; i < 3; i++) {
			// Children 1 to 3 of the display are the tens, units and tenths digits. With the image
			// prefix taken off, 36.6 reads "366".
			digits += Host.image((ImageView) show.getChildAt(i + 1)).replace("img_test_number_", "");
		}
		return digits;
	}

	/** Each row of the query, its columns joined by a space. */
	private List<String> list(String db, String sql) {
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(host.app.getDatabasePath(db).getPath(), null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = d.rawQuery(sql + " order by _id", null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Float columns are read with getFloat, so a stored 34.6 reads "34.6" to match
					// the expected strings.
					row.append(i > 0 ? " " : "").append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT
							? String.valueOf(c.getFloat(i)) : c.getString(i));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	private List<String> row(Activity day, int position) {
		View row = ((ListView) day.findViewById(R.id.members_tem_list_lv_list)).getChildAt(position);
		List<String> cells = new ArrayList<>();
		for (int id : new int[] { R.id.members_tem_list_item_tv_name, R.id.members_tem_list_item_tv_first_value,
				R.id.members_tem_list_item_tv_second_value, R.id.members_tem_list_item_tv_third_value }) {
			// The cells are the name, then the first, second and third value, which the screen
			// fills newest first.
			cells.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return cells;
	}

	/** Android creates the preview's surface once the screen shows. */
	private void surfaceCreated(Activity photo) {
		SurfaceView view = (SurfaceView) photo.findViewById(R.id.photographed_surfaceview);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// Each callback gets created and then changed with the view's current size.
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		host.settle();
	}

	private static File photoDir() {
		return new File(Environment.getExternalStorageDirectory(), "thermometer/smallImages");
	}

	/** The file the shown picture was decoded from. */
	private static String path(android.graphics.drawable.Drawable drawable) {
		// This needs legacy graphics, so the bitmap still records the path it was decoded from.
		return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromPath();
	}

	private String shown() {
		ImageSwitcher switcher = (ImageSwitcher) host.top().findViewById(R.id.switcher);
		// The switcher's current view is the picture on screen.
		return path(((ImageView) switcher.getCurrentView()).getDrawable());
	}

	private void swipe(View view, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		// The up event comes 100 ms after the down, at the same height. The 400 ms run lets the
		// switch finish before the next check.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
		host.run(400);
	}
}
