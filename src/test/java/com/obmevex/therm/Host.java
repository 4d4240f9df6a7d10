/*
 * Plays the Android system around the app in a Robolectric test. before() wipes the app's static
 * singletons so each test starts like a new process, attaches ProbeStandIn as the audio source
 * with a wired headset on, and points SystemConfig at ServerStandIn. It also fakes Wi-Fi, a device
 * ID and the installed permissions. Activities live in m_stack, top last, and services in
 * m_services by class name; only start(), settle() and after() change them. Every action method
 * ends in settle(), which drains the looper and then carries out, pass after pass, the starts,
 * stops and finishes the app requested, so callers get the resulting top screen; after() tears
 * everything down and stops the server.
 */
package com.obmevex.therm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obmevex.sound.PineManager;
import com.obmevex.stubs.ProbeStandIn;
import com.obmevex.stubs.ServerStandIn;
import com.obmevex.zzframework.SystemConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the start and the tests: plugs the probe stand-in into the jack, grants
 * the permissions an app of this target gets at install, launches the launcher activity, and then
 * starts, finishes and resumes the activities and services that the app asks for, delivers
 * activity results and fires scheduled alarms. It never calls into the app in its place.
 */
public class Host extends ExternalResource {
	/** The app's singletons: a new process starts without them. */
	private static final String[] SINGLETONS = { "util.CAppManager", "sound.PineDatas", "sound.PineManager",
			"zzframework.upload.HttpUtil", "zzframework.session.ZZSessionManager",
			"zzframework.message.ZZMessageManager", "zzframework.SystemRunning", "therm.SystemRunning",
			"messagemanagers.CSettingManager", "base.DeviceManager", "base.CheckManager", "base.FileManager",
			"base.PathManager", "base.TemperatureRecordManager", "db.CPregnantDBHelper", "db.CUserDBHelper",
			"db.CMilkDBHelper", "db.CMembersDBHelper", "db.CGroupDBHelper" };
	/**
	 * The Robolectric application; system services and SharedPreferences are all reached through
	 * it.
	 */
	public Application app;
	/**
	 * Replaced by a new ServerStandIn on every before() call and stopped in after().
	 */
	public ServerStandIn server;
	/** Prints each screen as it opens. */
	public boolean printScreens = false;
	/**
	 * Reported by the shadow TelephonyManager as the phone's device ID.
	 */
	public static final String DEVICE_ID = "356938035643809";
	/**
	 * Built with room 30.0, body 37.2, object 45.1 and a good battery, the values AppStart prints.
	 * Tests change them through setReadings and setPlugged, before or during a run.
	 */
	public final ProbeStandIn probe = new ProbeStandIn(30.0f, 37.2f, 45.1f, true);
	/**
	 * Back stack, bottom first; top() is the last element. after() and settle() both walk it from
	 * the end.
	 */
	private final ArrayList<ActivityController<? extends Activity>> m_stack = new ArrayList<>();
	/**
	 * One controller per service class name, so a second start of the same service reuses the
	 * created instance and only calls startCommand again.
	 */
	private final Map<String, ServiceController<? extends Service>> m_services = new HashMap<>();
	/**
	 * The request code each activity was started with. launch() stores -1, and settle() delivers a
	 * result only for codes of 0 or above.
	 */
	private final Map<ActivityController<? extends Activity>, Integer> m_requestCodes = new HashMap<>();

	@Override
	protected void before() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulls every static, non-final, reference-typed field of each listed class, so objects
		// held there by an earlier test in the same JVM are dropped. Static primitives and finals
		// keep whatever value they last had.
		for (String name : SINGLETONS) {
			for (Field field : Class.forName("com.obmevex." + name).getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// From here on, AudioRecord reads are answered by the probe, and the headset flag tells
		// the app something is plugged into the jack.
		ShadowAudioRecord.setSource(probe);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// The maker's server is the local stand-in: no run reaches the addresses in SystemConfig.
		server = new ServerStandIn();
		// Set before any activity is launched, so every request the app builds goes to the local
		// server.
		SystemConfig.HttpServer = server.url();
		SystemConfig.SERVERIP = "127.0.0.1";
		SystemConfig.ASSERVERADDRESS = server.url();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// The phone is on Wi-Fi.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the name is written into the field directly and
		// getTypeName() returns "WIFI".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the shadow's default networks, then registers network 1 as the only one, both as
		// the active network and as the Wi-Fi entry.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Any other entry still listed without a type name gets "MOBILE", so getTypeName() never
		// returns null for what getAllNetworkInfo() gives.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			if (info.getTypeName() == null) {
				ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
			}
		}
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests, as an install gives them to an app of
		// this target.
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Closes every screen and stops the services, as when the process ends. */
	@Override
	protected void after() {
		// Top first, each activity goes through pause, stop and destroy.
		for (int i = m_stack.size() - 1; i >= 0; i--) {
			m_stack.get(i).pause().stop().destroy();
		}
		m_stack.clear();
		for (ServiceController<? extends Service> c : m_services.values()) {
			c.destroy();
		}
		m_services.clear();
		// Needs a prior before(); otherwise server is null.
		server.stop();
	}

	/** The process ends and the user taps the app's icon again. */
	public Activity relaunch() throws Exception {
		// after() then before() drop and rebuild screens, services and singletons.
		// SharedPreferences are not cleared, which is how a later launch knows the intro was
		// already seen.
		after();
		before();
		return launch();
	}

	/** Taps the app's icon. */
	public Activity launch() {
		// A request code of -1 means nothing waits for this activity's result.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
	}

	/** Launches the app and goes through the splash (and the intro on a first run) to home. */
	public Activity home() {
		launch();
		// 2500 ms of looper time covers the splash; after it the top screen is either the intro or
		// home.
		run(2500);
		if (top() instanceof CFirstStartPageActivity) {
			ViewPager pager = (ViewPager) top().findViewById(R.id.first_start_vp_show);
			// Jumps to the last page (count - 1) without smooth scrolling. run(0) then settles so
			// the pager lays that page out before its view is clicked.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			run(0);
			// Clicks the pager's last child view; settle() then pushes the screen the click
			// starts.
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			settle();
		}
		return top();
	}

	/** The running service of this class, as Android created it. */
	public Service service(Class<? extends Service> c) {
		// Throws NullPointerException if no service of this class was started, because the map
		// lookup returns null.
		return m_services.get(c.getName()).get();
	}

	public Activity top() {
		// Returns null once the stack is empty, for example after the last screen finishes.
		return m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1).get();
	}

	/**
	 * Lets the main thread run for the given time, drawing a frame of the top screen every 50 ms
	 * (view animations advance when drawn), and does what the app asked of Android.
	 */
	public Activity run(long millis) {
		// Steps in 50 ms slices: run(2500) makes 50 steps, while run(0) skips the loop and only
		// settles. Each step reads top() again, so a screen the app opened mid-way is the one
		// drawn next.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			View decor = top().getWindow().getDecorView();
			// Only a decor that has been laid out (width above zero) is drawn; createBitmap
			// rejects a zero size.
			if (decor.getWidth() > 0) {
				Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
				// Sets the attach info's drawing time to the current uptime, so anything drawn
				// that reads the drawing time sees the clock the looper just advanced.
				ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			// Settling after each slice carries out starts requested during that slice before the
			// next one begins.
			settle();
		}
		return settle();
	}

	/** Waits in real time (the probe sends frames at its own pace) while the main thread runs. */
	public Activity waitReal(long millis) throws InterruptedException {
		// Uses wall-clock time, not the looper clock, because the probe's frames arrive off the
		// main thread at real speed. Each 50 ms sleep is followed by run(0), so the callbacks
		// those frames post to the main thread get handled.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			run(0);
		}
		return top();
	}

	/** Waits in real time, up to 20 s, until the condition holds; fails if it never does. */
	public void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked first, so one that already holds returns at once. Otherwise it
		// is checked again after every 100 ms of waitReal, and it fails only once the 20000 ms
		// deadline has passed.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			waitReal(100);
		}
	}

	/** Waits until the app has heard the probe's latest frame. */
	public void waitForProbe() throws InterruptedException {
		// Returns as soon as isDeviceConnect() is true; it does not check which readings arrived.
		// Tests that change readings wait on the values themselves, as probe() in BabyHelperTest
		// does.
		waitFor(() -> PineManager.sharedPineManager().isDeviceConnect());
	}

	public Activity click(int id) {
		// Looks the id up on the top screen only. An id from another screen gives null, and
		// performClick then throws.
		View v = top().findViewById(id);
		v.performClick();
		return settle();
	}

	/** Presses the view, holds it past the long-press time and lifts the finger. */
	public void hold(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		// On ACTION_DOWN the long-press check is posted to the main looper. It fires only because
		// run() advances the looper clock by 600 ms before ACTION_UP is sent.
		run(600);
		touch(v, MotionEvent.ACTION_UP);
	}

	public void touch(View v, int action) {
		// Each call builds a lone event at (2, 2) with down time, event time and meta state all 0;
		// hold() pairs a DOWN with an UP at the same point.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, 2, 0));
		settle();
	}

	public Activity back() {
		// Calls onBackPressed directly rather than sending a key event, so key handling in
		// dispatchKeyEvent is bypassed. StartTest sends a real KEYCODE_BACK when it needs that
		// path.
		top().onBackPressed();
		return settle();
	}

	/** The resource name of the image that the view shows. */
	public static String image(ImageView view) {
		// Works only for drawables Robolectric created from a resource. The shadow keeps that
		// resource ID, which is turned back into its entry name, such as "img_test_number_3".
		return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	/** The resource names of the images that the children at these positions show, space-separated. */
	public static String images(View parent, int... children) {
		StringBuilder names = new StringBuilder();
		for (int i : children) {
			// For children 1, 2, 3 showing the images for 3, 7 and 2, the result is
			// "img_test_number_3 img_test_number_7 img_test_number_2", with a space before every
			// name but the first. The parent must be a ViewGroup and each child an ImageView, or
			// the cast throws.
			names.append(names.length() > 0 ? " " : "").append(image((ImageView) ((ViewGroup) parent).getChildAt(i)));
		}
		return names.toString();
	}

	public String lastToast() {
		// Returns the text of the latest toast in the whole test, which was not necessarily shown
		// by the last action. This is why measure() in BabyHelperTest counts toasts first.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fires the next alarm the app scheduled, as the alarm service would. */
	public Activity fireAlarm() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm removes the alarm from the shadow's list, so each call fires the
		// next one. It returns null when nothing is scheduled, and send() then throws.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		alarm.operation.send();
		// Sending the PendingIntent delivers what the app put into it; settle() then starts any
		// screen that delivery opens.
		return settle();
	}

	/** Starts the activities and services the app started, finishes the finished ones. */
	public Activity settle() {
		// Drains the main looper first, so work already posted, such as click handlers, has made
		// its requests before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Repeats whole passes until a pass starts and finishes no activity, because a new or
		// resumed screen may start or finish more. A pass that only handles services does not
		// repeat the loop.
		for (boolean busy = true; busy;) {
			busy = false;
			Intent service;
			// Each started service is created once per class name, then gets startCommand with
			// flags 0 and start ID 1 on every start.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				String name = service.getComponent().getClassName();
				if (!m_services.containsKey(name)) {
					m_services.put(name, Robolectric.buildService(serviceClass(name), service).create());
				}
				m_services.get(name).startCommand(0, 1);
			}
			// A stop for a service that was never created here is ignored.
			while ((service = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> c = m_services.remove(service.getComponent().getClassName());
				if (c != null) {
					c.destroy();
				}
			}
			// Takes at most one activity start per pass, from the top screen's shadow. An intent
			// with no component, or one for another package, is consumed and not started.
			ShadowActivity.IntentForResult next = m_stack.isEmpty() ? null
					: shadowOf(top()).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next.intent, next.requestCode);
				busy = true;
			}
			// Walks from the top down, so removing index i leaves the indices still to visit
			// unchanged.
			for (int i = m_stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = m_stack.get(i);
				if (c.get().isFinishing()) {
					// Only when the top screen finishes does the screen below come back. It first
					// gets the result, for request codes of 0 or above only, and is then restarted
					// and resumed. A finishing screen lower in the stack is destroyed without any
					// result.
					boolean wasTop = i == m_stack.size() - 1;
					m_stack.remove(i);
					c.pause().stop().destroy();
					if (wasTop && !m_stack.isEmpty()) {
						Activity below = top();
						Integer requestCode = m_requestCodes.remove(c);
						if (requestCode != null && requestCode >= 0) {
							ShadowActivity result = shadowOf(c.get());
							shadowOf(below).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
						}
						m_stack.get(m_stack.size() - 1).restart().resume();
					}
					busy = true;
				}
			}
			// Runs the work that restarted screens and new services posted before the next pass
			// reads the requests.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return top();
	}

	private Activity start(Intent intent, int requestCode) {
		// The current top is paused and stopped unless it is already finishing; settle() destroys
		// a finishing one on its next pass.
		if (!m_stack.isEmpty() && !top().isFinishing()) {
			m_stack.get(m_stack.size() - 1).pause().stop();
		}
		// The class named in the intent's component is loaded, so it must be an Activity class on
		// the test classpath.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(intent.getComponent()), intent);
		if (printScreens) {
			System.out.println("screen: " + intent.getComponent().getShortClassName());
		}
		// Pushed before setup(), so that while the new screen's lifecycle runs, top() already
		// returns it and settle() reads the starts it makes.
		m_stack.add(c);
		m_requestCodes.put(c, requestCode);
		// setup() runs create, start, postCreate, resume and visible in order.
		c.setup();
		return settle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(ComponentName name) {
		try {
			return (Class<? extends Activity>) Class.forName(name.getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked IllegalStateException, so callers need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
