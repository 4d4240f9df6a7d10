/*
 * Screen that reads body temperature from a connected thermometer through PineManager, draws the
 * reading as digit images on an absolutely positioned panel, and saves and uploads it with the
 * menses, health and sleep choices made on screen. A tap starts one measurement whose reply
 * arrives in getDeviceTemValue. A long press starts a Timer whose ticks pass through handlerTime
 * to the main thread and measure again each second; release reaches stopTimer, which shows the
 * highest reading. Server replies for the forecast and for uploads come back through the
 * CSettingManager observer callbacks. A daily alarm is set with AlarmManager, and its time and
 * on/off flag are kept in the "PregnantAlarmClock" preferences.
 */
package com.obmevex.therm.pregnant;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.bean.CPregnantDTO;
import com.obmevex.db.CPregnantDBHelper;
import com.obmevex.messagemanagers.CSettingManager;
import com.obmevex.messagemanagers.CSettingManagerInterface;
import com.obmevex.receiver.CPregnantAlarmReceiver;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.zzframework.SystemRunning;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.util.CBitmapUtilManager;
import com.obmevex.util.CSortList;
import com.obmevex.util.DateManager;
import com.obmevex.util.WindowDialogUtil;
import com.obmevex.widget.wheelview.WheelView;
import com.obmevex.widget.wheelview.adapters.ArrayWheelAdapter;
import com.obmevex.widget.wheelview.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PineInterface to receive thermometer callbacks and CSettingManagerInterface to
 * receive server replies; the activity is its own click and touch listener for every control it
 * wires up.
 */
public class CDivinePregnantActivity extends CBaseActivity implements View.OnClickListener, View.OnTouchListener,
                                                                     PineInterface,CSettingManagerInterface
{
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;

	private TextView m_titleTv = null;

	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;

	private AbsoluteLayout m_showAbl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_alarmClockImgV = null;

	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;
	private ImageView m_temperatureHintImgV = null;

	private TextView m_IndexTv = null;
	private RatingBar m_bathecomfortRb = null;

	private Button m_testBtn = null;

	private LinearLayout m_noMensesLl = null;
	private ImageView m_noMensesImgV = null;

	private LinearLayout m_startMensesLl = null;
	private ImageView m_startMensesImgV = null;

	private LinearLayout m_endMensesLl = null;
	private ImageView m_endMensesImgV = null;

	private ImageView m_healthImgV = null;
	private ImageView m_coldImgV = null;
	private ImageView m_feverImgV = null;
	private ImageView m_diarrheaImgV = null;

	private LinearLayout m_sleepNoLl = null;
	private ImageView m_sleepNoImgV = null;

	private LinearLayout m_sleepTogetheLl = null;
	private ImageView m_sleepTogetheImgV = null;

	/**
	 * Ratio of the decoded hint image height to a 599-pixel design height; every position and size
	 * on the temperature panel is a design coordinate multiplied by it.
	 */
	private float scalt = 0f;

	/**
	 * Alarm time as the dialog wheels show it: hour 0 to 12, minutes 0 to 59, and 0 for AM or 1
	 * for PM. Loaded from preferences with 7:30 AM as the default.
	 */
	private int m_alarmHour = 7;
	private int m_alarmMins = 30;
	private int m_alarmAM_PM = 0;
	/**
	 * Whether the daily alarm is on. It is read in getPreferenceData and decides which clock icon
	 * findView shows.
	 */
	private boolean m_alarmClockBoolean = false;

	/**
	 * Menses choice set by the three option rows: 0 none, 1 start, 2 end. It is stored with each
	 * saved reading and sent with each upload.
	 */
	private int m_menses = 0;
	/**
	 * Health choice from selectStatus, 0 to 3. Like m_menses, it goes into saved and uploaded
	 * records.
	 */
	private int m_status = 0;
	/**
	 * Sleep choice from selectSleepTogether: 0 or 1.
	 */
	private int m_sleep = 0;

	private ArrayList< CPregnantDTO > m_listDay = new ArrayList< CPregnantDTO >();
	private ArrayList< CPregnantDTO > m_list = new ArrayList< CPregnantDTO >();
	
	private CSettingManager settingManager = CSettingManager.getInstance();   
	/**
	 * Loading dialog shared by the forecast request and the upload; each reply callback dismisses
	 * the one most recently shown.
	 */
	private ProgressDialog m_progressDialog = null;
	
	/**
	 * A single Timer serves the whole activity; its tasks are cancelled on release, the Timer at
	 * destroy.
	 */
	private Timer timer=new Timer();
	/**
	 * Created by startTimer and set back to null by stopTimer. A TimerTask can be scheduled only
	 * once, so a fresh one is needed for each long press.
	 */
	private TimerTask task = null;
	
	/**
	 * Highest reading seen during the current long press. It starts at 0 so the first reading
	 * always replaces it, and stopTimer resets it.
	 */
	private float m_maxTem = 0f;
	/**
	 * Measuring mode read by getDeviceTemValue and setTemperatureHint: 0 after a tap, 1 once a
	 * timer tick has started a measurement, 3 after release has shown the maximum, which freezes
	 * the digits until the next tap.
	 */
	private int m_onTouch = 0;
	/**
	 * Set to 1 when a long press starts measuring and to 0 by a tap. stopTimer shows the maximum
	 * only when it is 1.
	 */
	private int m_onLong = 0;
	
	protected void onCreate( Bundle savedInstanceState )
		{
			 super.onCreate( savedInstanceState );
			 setContentView( R.layout.layout_divine_pregnant );
			 // Must run before findView, which picks the alarm icon from m_alarmClockBoolean.
			 getPreferenceData();
			 findView();
			 setListener();
			 // Runs after findView because it changes images on views that findView looks up.
			 setLanguageChange();
			 // The forecast is requested only while Wi-Fi is connected; otherwise the hint image
			 // keeps its default.
			 if(isWifiActive(this))
			{
				initForecastResult();
			}
		}
	
	protected void onResume()
	{
		// Re-registering here lets server replies reach the activity again after onPause
		// unregistered it.
		super.onResume();
		float enValue = PineManager.sharedPineManager().getEnTem();
		if( settingManager != null )
		{
			settingManager.registerObserver( this );
		}
	}
	
	protected void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	protected void onPause()
	{
		if( settingManager != null )
		{
			settingManager.unregisterObserver( this );
		}
		super.onPause();
		PineManager.sharedPineManager().unSetDelegate();
	}

	/**
	 * Shows a loading dialog and asks the server for the forecast keyed by the phone's device ID;
	 * getForecastResultCB dismisses the dialog and shows the answer. Registers as observer itself
	 * because onCreate calls this before onResume registers.
	 */
	private void initForecastResult()
	{
		settingManager.registerObserver( this );
		m_progressDialog = WindowDialogUtil.showLoadingDialog( this );
		// The telephony service is taken from the activity stored in SystemRunning, not from this
		// activity.
		TelephonyManager tm = ( TelephonyManager )SystemRunning.sharedSystemRunning().getMainActivity().getSystemService( Context.TELEPHONY_SERVICE );
        String deviceID = tm.getDeviceId();
        settingManager.getForecastResult( deviceID );
	}
	
	/**
	 * Looks up the layout views and builds the temperature panel, which also creates the alarm
	 * icon. The icon check below must come after addViewAbL, or m_alarmClockImgV would still be
	 * null.
	 */
	private void findView()
		{

			 m_backLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_back );
			 m_backBtn = ( Button )findViewById( R.id.divine_pregnant_btn_back );

			 m_titleTv = ( TextView )findViewById( R.id.divine_pregnant_tv_title );

			 m_searchLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_search );
			 m_searchBtn = ( Button )findViewById( R.id.divine_pregnant_btn_search );

			 m_showAbl = ( AbsoluteLayout )findViewById( R.id.divine_pregnant_abl_show );

			 m_bathecomfortRb = ( RatingBar )findViewById( R.id.divine_pregnant_rb_bathecomfort );

			 m_IndexTv = ( TextView )findViewById( R.id.divine_pregnant_tv_index );
			 m_testBtn = ( Button )findViewById( R.id.divine_pregnant_btn_test );

			 addViewAbL( m_showAbl );

			 m_noMensesLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_no );
			 m_noMensesImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_no );

			 m_startMensesLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_start );
			 m_startMensesImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_start );

			 m_endMensesLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_end );
			 m_endMensesImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_end );

			 m_healthImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_health );
			 m_coldImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_cold );
			 m_feverImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_fever );
			 m_diarrheaImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_diarrhea );

			 m_sleepNoLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_sleep_no );
			 m_sleepNoImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_sleep_no );

			 m_sleepTogetheLl = ( LinearLayout )findViewById( R.id.divine_pregnant_ll_sleep_togethe );
			 m_sleepTogetheImgV = ( ImageView )findViewById( R.id.divine_pregnant_imgv_sleep_togethe );

			 if( m_alarmClockBoolean )
			{
				 m_alarmClockImgV.setImageResource( R.drawable.img_family_health_img_alarm_clock_click );
			}
			 else
			{
				 m_alarmClockImgV.setImageResource( R.drawable.img_family_health_img_alarm_clock_normal );
			}
			// The rating bar only displays the forecast level set in setHint, so user input is
			// turned off.
			m_bathecomfortRb.setEnabled( false );
		}

	/**
	 * Attaches this activity as the click handler for every control, plus the long-press and touch
	 * handlers that drive continuous measuring and the alarm dialog.
	 */
	private void setListener()
		{

			 m_backLl.setOnClickListener( this );
			 m_backBtn.setOnClickListener( this );
			 m_titleTv.setOnClickListener( this );

			 m_searchLl.setOnClickListener( this );
			 m_searchBtn.setOnClickListener( this );

			 m_testBtn.setOnClickListener( this );

			 m_noMensesLl.setOnClickListener( this );
			 m_startMensesLl.setOnClickListener( this );
			 m_endMensesLl.setOnClickListener( this );

			 m_healthImgV.setOnClickListener( this );
			 m_coldImgV.setOnClickListener( this );
			 m_feverImgV.setOnClickListener( this );
			 m_diarrheaImgV.setOnClickListener( this );

			 m_sleepNoLl.setOnClickListener( this );
			 m_sleepTogetheLl.setOnClickListener( this );

			 m_alarmClockImgV.setOnClickListener( this );
			 
			 // Holding the test button measures repeatedly once per second until release
			 m_testBtn.setOnLongClickListener( new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						startTimer();
						m_onLong = 1;
						// First tick after one second, then one each second until stopTimer
						// cancels the task.
						timer.schedule(task, 1000, 1000);
						return true;
					}

				});
			 
			 // The touch listener sees the release, where the timer is stopped. It returns false,
			 // so the button's own click and long-click handling still runs.
			 m_testBtn.setOnTouchListener(this);

			 m_alarmClockImgV.setOnLongClickListener( new View.OnLongClickListener() {

				@Override
				public boolean onLongClick( View v )
					{
						 getPreferenceData();
						 alarmClockDialog();
						// Returning true consumes the long press, so the release does not also
						// toggle the alarm in onClick. getPreferenceData runs first so the wheels
						// open on the last confirmed time.
						return true;
					}
				} );
		}

	/**
	 * Builds the temperature panel in code. The hint image height sets scalt; for example, a
	 * decoded height of 1198 gives 1198 / 599.0 = 2.0. The background is sized to 508 by 599
	 * design units, and each overlay is placed at design coordinates times scalt: the three digits
	 * and the unit along y = 222, the alarm icon at (430, 32) and the forecast hint at (88, 400).
	 */
	private void addViewAbL( AbsoluteLayout absoluteLayout )
		{
			 // The bitmap is decoded only to read its height. Dividing by 599.0 keeps the division
			 // in floating point.
			 Bitmap bmp = BitmapFactory.decodeResource( getResources(), R.drawable.img_family_health_imgb_layer_hint );
			int height = bmp.getHeight();
			scalt = ( float )( height / 599.0 );

			 m_temperatureBgImgV = new ImageView( this );
			 m_temperatureBgImgV.setImageResource( R.drawable.img_family_health_imgb_layer_hint );

			 m_temperatureDecadeImgV = new ImageView( this );
			 m_temperatureDecadeImgV.setImageResource( R.drawable.img_test_number );
			 m_temperatureSingleDigitImgV = new ImageView( this );
			 m_temperatureSingleDigitImgV.setImageResource( R.drawable.img_test_number );
			 m_temperatureDecimalImgV = new ImageView( this );
			 m_temperatureDecimalImgV.setImageResource( R.drawable.img_test_number );
			 m_temperatureUnitImgV = new ImageView( this );
			 m_temperatureUnitImgV.setImageResource( R.drawable.img_test_number );
			 // The alarm icon is created here without a layout id, so onClick recognises it by
			 // identity rather than through the switch.
			 m_alarmClockImgV = new ImageView( this );
			 m_alarmClockImgV.setImageResource( R.drawable.img_family_health_img_alarm_clock_normal );

			 m_temperatureHintImgV = new ImageView( this );
			 m_temperatureHintImgV.setImageResource( R.drawable.img_layer_default );

			AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams( AbsoluteLayout.LayoutParams.WRAP_CONTENT,
																						 AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0 );

			temperatureLP.height = CBitmapUtilManager.pxToDip( this, 599 * scalt, scalt );
			temperatureLP.width = CBitmapUtilManager.pxToDip( this, 508 * scalt, scalt );
			 m_temperatureBgImgV.setLayoutParams( temperatureLP );
			absoluteLayout.addView(  m_temperatureBgImgV );

			CImageAttributeDTO attributeDTO1 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_test_number, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_temperatureDecadeImgV, attributeDTO1, CBitmapUtilManager.pxToDip( this,
																																		  135 * scalt,
																																		  scalt ),
						CBitmapUtilManager.pxToDip( this, 222 * scalt, scalt ) );

			CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_test_number, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_temperatureSingleDigitImgV, attributeDTO2,
						CBitmapUtilManager.pxToDip( this, 195 * scalt, scalt ), CBitmapUtilManager.pxToDip( this, 222 * scalt, scalt ) );

			CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_test_number, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_temperatureDecimalImgV, attributeDTO3,
						CBitmapUtilManager.pxToDip( this, 260 * scalt, scalt ), CBitmapUtilManager.pxToDip( this, 222 * scalt, scalt ) );

			CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_test_number, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_temperatureUnitImgV, attributeDTO4,
						CBitmapUtilManager.pxToDip( this, 335 * scalt, scalt ), CBitmapUtilManager.pxToDip( this, 222 * scalt, scalt ) );

			CImageAttributeDTO attributeDTO5 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_family_health_img_alarm_clock_normal, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_alarmClockImgV, attributeDTO5, CBitmapUtilManager.pxToDip( this,
																																		   430 * scalt,
																																		   scalt ),
						CBitmapUtilManager.pxToDip( this, 32 * scalt, scalt ) );

			CImageAttributeDTO attributeDTO6 = CBitmapUtilManager.getBitmapAtt( this, R.drawable.img_layer_default, scalt );
			CBitmapUtilManager.setBitmapAbsultuLocation( absoluteLayout,  m_temperatureHintImgV, attributeDTO6, CBitmapUtilManager.pxToDip( this,
																																			88 * scalt,
																																			scalt ),
						CBitmapUtilManager.pxToDip( this, 400 * scalt, scalt ) );
		}

		@Override
		public void onClick( View v )
			{
				// Menu, chart, test and option controls are matched by id. The alarm icon, which
				// has no id, falls through to default and is handled after the switch.
				switch( v.getId() )
				{
					case R.id.divine_pregnant_ll_back:
					case R.id.divine_pregnant_btn_back:
						 finish();
						break;

					case R.id.divine_pregnant_tv_title:
					{
						Intent intent = new Intent( this, CPersonalDataActivity.class );
						 startActivity( intent );
					}
						break;

					case R.id.divine_pregnant_ll_search:
					case R.id.divine_pregnant_btn_search:
					{
						Intent intent = new Intent( this, CMonthChartActivity.class );
						// The chart screen receives this activity's name under the "name" extra.
						intent.putExtra( "name", "CDivinePregnantActivity" );
						 startActivity( intent );
					}
						break;

					// A tap means a single measurement, so both mode flags are reset. This keeps
					// getDeviceTemValue from treating the reading as continuous and stopTimer from
					// showing an old maximum.
					case R.id.divine_pregnant_btn_test:
						 m_onTouch = 0;
						 m_onLong = 0;
						CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
						String code = application.getpreferenceData();
						// Days between the application's first-use time and now, as computed by
						// the application. With no stored code, measuring is allowed up to day 10;
						// on day 11 only a toast is shown.
						int day = application.getGapCount( application.getFirstTime(), application.getSystemTime() );
						if( code != null && !code.equals( "" ) )
						{
							if( !PineManager.sharedPineManager().isDeviceConnect() )
							{
								Toast.makeText( this, R.string.common_device_no, Toast.LENGTH_SHORT ).show();
								return;
							}			
							// The delegate is set before the request so the reading reaches
							// getDeviceTemValue, which clears it again.
							PineManager.sharedPineManager().setDelegate( this );
							PineManager.sharedPineManager().getTempByType( PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE );
						}
						else
						{
							if( day > 10 )
							{
								Toast.makeText( this, getString( R.string.common_code_tem ), Toast.LENGTH_SHORT ).show();
							}
							else
							{
								if( !PineManager.sharedPineManager().isDeviceConnect() )
								{
									Toast.makeText( this, R.string.common_device_no, Toast.LENGTH_SHORT ).show();
									return;
								}			
								PineManager.sharedPineManager().setDelegate( this );
								PineManager.sharedPineManager().getTempByType( PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE );
							}

						}
						break;

					case R.id.divine_pregnant_ll_no:

						 m_menses = 0;
						mensesStautChange( 0 );
						break;

					case R.id.divine_pregnant_ll_start:
						 m_menses = 1;
						mensesStautChange( 1 );
						break;

					case R.id.divine_pregnant_ll_end:
						 m_menses = 2;
						mensesStautChange( 2 );
						break;
					case R.id.divine_pregnant_imgv_health:
						selectStatus( 0 );
						break;

					case R.id.divine_pregnant_imgv_cold:
						selectStatus( 1 );
						break;

					case R.id.divine_pregnant_imgv_fever:
						selectStatus( 2 );
						break;

					case R.id.divine_pregnant_imgv_diarrhea:
						selectStatus( 3 );
						break;

					case R.id.divine_pregnant_ll_sleep_no:
						selectSleepTogether( 0 );
						break;

					case R.id.divine_pregnant_ll_sleep_togethe:
						selectSleepTogether( 1 );
						break;

					default:
						break;
				}

				// Toggles the daily alarm. The time is read from preferences rather than from the
				// fields, so it matches the last confirmed dialog value, with the same 7:30 AM
				// defaults as getPreferenceData.
				if( v.equals( m_alarmClockImgV ) )
				{
					SharedPreferences preferences = getSharedPreferences( "PregnantAlarmClock", MODE_PRIVATE );
					SharedPreferences.Editor editor = preferences.edit();

					int alarmHour = preferences.getInt( "hour", 7 );
					int alarmMins = preferences.getInt( "mins", 30 );
					int alarmAM_PM = preferences.getInt( "ampm", 0 );

					if( m_alarmClockBoolean )
					{
						Toast.makeText( this, R.string.baby_helper_alarm_close, Toast.LENGTH_SHORT ).show();
						m_alarmClockImgV.setImageResource( R.drawable.img_family_health_img_alarm_clock_normal );
						 m_alarmClockBoolean = false;
						stopAlarmClock();
					}
					else
					{
						Toast.makeText( this, R.string.baby_helper_alarm_open, Toast.LENGTH_SHORT ).show();
						m_alarmClockImgV.setImageResource( R.drawable.img_family_health_img_alarm_clock_click );
						 m_alarmClockBoolean = true;
						startAlarmClock( alarmHour, alarmMins, alarmAM_PM );
					}
					// The new on/off state is saved so the icon is restored on the next visit.
					editor.putBoolean( "alarmClock",  m_alarmClockBoolean );
					editor.commit();
				}
			}

		/**
		 * Loads the alarm flag and time from preferences into the fields, defaulting to off at
		 * 7:30 AM (hour 7, minute 30, AM).
		 */
		private void getPreferenceData()
			{
				SharedPreferences preferences = getSharedPreferences( "PregnantAlarmClock", MODE_PRIVATE );
				 m_alarmClockBoolean = preferences.getBoolean( "alarmClock", false );
				 m_alarmHour = preferences.getInt( "hour", 7 );
				 m_alarmMins = preferences.getInt( "mins", 30 );
				 m_alarmAM_PM = preferences.getInt( "ampm", 0 );
			}

		@Override
		public void getDeviceID( String deviceID )
			{

			}

		@Override
		public void getDeviceTemValue( PineInterface.PINE_TEMP_TYPE tempType, float tempValue, PineInterface.TEM_RESULT result )
			{
				float enValue = PineManager.sharedPineManager().getEnTem();
				String enValueString = PineManager.sharedPineManager().getEnTemShow();
				float value = PineManager.sharedPineManager().getBodyTem();
				// Clearing the delegate means each request gets one callback. During a long press,
				// the timer handler sets it again for the next tick.
				PineManager.sharedPineManager().setDelegate( null );
				// One toast is reused so that readings a second apart do not stack toasts.
				// stopTimer cancels it and sets it back to null.
				if( m_toast == null )
				{
					m_toast = Toast.makeText( this, getResources().getString( R.string.common_tem_success_hint ), Toast.LENGTH_SHORT );
					m_toast.show();
				}
				else
					m_toast.show();

				Log.i( "value", value + "" );
				Log.i( "m_onTouch", m_onTouch + "" );
				
				// 1: continuous measuring while held, 0: single measurement
				if( m_onTouch == 1 )
				{
					// Continuous readings are only shown and compared for the maximum; none of
					// them is saved or uploaded. For example, readings of 36.4, 36.7 and 36.5
					// leave m_maxTem at 36.7.
					setTemperatureHint( value );
					if( value >= m_maxTem )
					{
						m_maxTem = value;
					}
					Log.i( "max", m_maxTem + "" );
				}
				else if( m_onTouch == 0 )		
				{
					setTemperatureHint( value );
					// Only readings of 35 or more are stored locally. Readings from 25 up are
					// uploaded, and only over Wi-Fi, so 30 is uploaded but not saved. The upload
					// sends the body reading value.
					if( value >= 35 )
					{
						saveTem( value );
					}
					if( value >= 25 )
					{
						if(isWifiActive(this))
						{
							uploadData( value );
						}
					}
				}
			}
		
		@Override
		public void getLowVoltageNotice()
			{
			
			}

		/**
		 * Splits the value into digit indices with CBitmapUtilManager and shows them in the three
		 * digit images and the unit image. Skipped in mode 3, so a reading that arrives after
		 * release does not overwrite the maximum shown.
		 */
		private void setTemperatureHint( float value )
		{		
			if (m_onTouch != 3)
			{
				int tmp[] = CBitmapUtilManager.setFloatToInt( this, value );
				CBitmapUtilManager.setNumBitmapShow( 0,  m_temperatureDecadeImgV, tmp[0] );
				CBitmapUtilManager.setNumBitmapShow( 1,  m_temperatureSingleDigitImgV, tmp[1] );
				CBitmapUtilManager.setNumBitmapShow( 1,  m_temperatureDecimalImgV, tmp[2] );
				CBitmapUtilManager.setUnitBitmapShow( this, m_temperatureUnitImgV );
			}
		}
		
	/**
	 * For the language checkLanguage reports, swaps in the alternate image set and highlights
	 * "healthy" and the first sleep option, matching the default values of m_status and m_sleep.
	 */
	private void setLanguageChange()
		{
			CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
			boolean languageCheck = application.checkLanguage();
			if( languageCheck )
			{
				 m_IndexTv.setBackgroundResource( R.drawable.img_us_conceive_index );

				 m_healthImgV.setImageResource( R.drawable.img_us_healthy_click );
				 m_coldImgV.setImageResource( R.drawable.img_us_cold );
				 m_feverImgV.setImageResource( R.drawable.img_us_fever );
				 m_diarrheaImgV.setImageResource( R.drawable.img_us_diarrhea );

				 m_sleepNoLl.setBackgroundResource( R.drawable.img_select_bg1 );
				 m_sleepNoImgV.setImageResource( R.drawable.img_us_sleep_no_click );
				 m_sleepTogetheLl.setBackgroundResource( 0 );
				 m_sleepTogetheImgV.setImageResource( R.drawable.img_us_sleep_togethe );
			}
		}

	/**
	 * Highlights one health option and stores its number in m_status: 0 healthy, 1 cold, 2 fever,
	 * and any other number is treated as 3. The language check only decides which image set is
	 * used.
	 */
	private void selectStatus( int num )
		{
			CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
			boolean languageCheck = application.checkLanguage();
			if( languageCheck )
			{
				if( num == 0 )
				{
					m_healthImgV.setImageResource( R.drawable.img_us_healthy_click );
					 m_coldImgV.setImageResource( R.drawable.img_us_cold );
					 m_feverImgV.setImageResource( R.drawable.img_us_fever );
					 m_diarrheaImgV.setImageResource( R.drawable.img_us_diarrhea );

					 m_status = 0;
				}
				else if( num == 1 )
				{
					m_healthImgV.setImageResource( R.drawable.img_us_healthy );
					m_coldImgV.setImageResource( R.drawable.img_us_cold_click );
					m_feverImgV.setImageResource( R.drawable.img_us_fever );
					m_diarrheaImgV.setImageResource( R.drawable.img_us_diarrhea );

					 m_status = 1;
				}
				else if( num == 2 )
				{
					 m_healthImgV.setImageResource( R.drawable.img_us_healthy );
					 m_coldImgV.setImageResource( R.drawable.img_us_cold );
					 m_feverImgV.setImageResource( R.drawable.img_us_fever_click );
					 m_diarrheaImgV.setImageResource( R.drawable.img_us_diarrhea );

					 m_status = 2;
				}
				else
				{
					m_healthImgV.setImageResource( R.drawable.img_us_healthy );
					m_coldImgV.setImageResource( R.drawable.img_us_cold );
					m_feverImgV.setImageResource( R.drawable.img_us_fever );
					m_diarrheaImgV.setImageResource( R.drawable.img_us_diarrhea_click );

					 m_status = 3;
				}
			}
			else
			{
				if( num == 0 )
				{
					m_healthImgV.setImageResource( R.drawable.img_health_click );
					 m_coldImgV.setImageResource( R.drawable.img_cold );
					 m_feverImgV.setImageResource( R.drawable.img_fever );
					 m_diarrheaImgV.setImageResource( R.drawable.img_diarrhea );

					 m_status = 0;
				}
				else if( num == 1 )
				{
					m_healthImgV.setImageResource( R.drawable.img_health );
					m_coldImgV.setImageResource( R.drawable.img_cold_click );
					m_feverImgV.setImageResource( R.drawable.img_fever );
					m_diarrheaImgV.setImageResource( R.drawable.img_diarrhea );

					 m_status = 1;
				}
				else if( num == 2 )
				{
					 m_healthImgV.setImageResource( R.drawable.img_health );
					 m_coldImgV.setImageResource( R.drawable.img_cold );
					 m_feverImgV.setImageResource( R.drawable.img_fever_click );
					 m_diarrheaImgV.setImageResource( R.drawable.img_diarrhea );

					 m_status = 2;
				}
				else
				{
					m_healthImgV.setImageResource( R.drawable.img_health );
					m_coldImgV.setImageResource( R.drawable.img_cold );
					m_feverImgV.setImageResource( R.drawable.img_fever );
					m_diarrheaImgV.setImageResource( R.drawable.img_diarrhea_click );

					 m_status = 3;
				}
			}
		}

	/**
	 * Highlights one of the two sleep rows by giving it a background and a selected icon, clears
	 * the other, and stores 0 or 1 in m_sleep. Any number other than 0 selects the second row.
	 */
	private void selectSleepTogether( int num )
		{
			CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
			boolean languageCheck = application.checkLanguage();
			if( languageCheck )
			{
				if( num == 0 )
				{
					m_sleepNoLl.setBackgroundResource( R.drawable.img_select_bg1 );
					m_sleepNoImgV.setImageResource( R.drawable.img_us_sleep_no_click );
					 m_sleepTogetheLl.setBackgroundResource( 0 );
					 m_sleepTogetheImgV.setImageResource( R.drawable.img_us_sleep_togethe );

					 m_sleep = 0;
				}
				else
				{
					m_sleepNoLl.setBackgroundResource( 0 );
					m_sleepNoImgV.setImageResource( R.drawable.img_us_sleep_no );
					m_sleepTogetheLl.setBackgroundResource( R.drawable.img_select_bg2 );
					m_sleepTogetheImgV.setImageResource( R.drawable.img_us_sleep_togethe_click );

					 m_sleep = 1;
				}
			}
			else
			{
				if( num == 0 )
				{
					m_sleepNoLl.setBackgroundResource( R.drawable.img_select_bg1 );
					m_sleepNoImgV.setImageResource( R.drawable.img_sleep_no_click );
					 m_sleepTogetheLl.setBackgroundResource( 0 );
					 m_sleepTogetheImgV.setImageResource( R.drawable.img_sleep_togethe );

					 m_sleep = 0;
				}
				else
				{
					m_sleepNoLl.setBackgroundResource( 0 );
					m_sleepNoImgV.setImageResource( R.drawable.img_sleep_no );
					m_sleepTogetheLl.setBackgroundResource( R.drawable.img_select_bg2 );
					m_sleepTogetheImgV.setImageResource( R.drawable.img_sleep_togethe_click );

					 m_sleep = 1;
				}
			}
		}

	/**
	 * Opens the alarm time dialog with wheels for hour 0 to 12, minute 0 to 59 and AM/PM. Each
	 * wheel starts at the field values; because both numeric adapters start at 0, an item index
	 * equals the value it shows.
	 */
	private void alarmClockDialog()
		{
			final int hour = 12;

			final Dialog dialog = new Dialog( CDivinePregnantActivity.this, R.style.selectorDialog );
			// The dialog is shown before its content is set. Touching outside does not close it,
			// so it ends only through confirm or cancel.
			dialog.show();

			LayoutInflater inflater = LayoutInflater.from( CDivinePregnantActivity.this );
			View dialogLayout = inflater.inflate( R.layout.layout_pregnant_alarm_clock_dialog, null );
			dialog.setContentView( dialogLayout );
			dialog.setCanceledOnTouchOutside( false );

			final WheelView hours = ( WheelView )dialogLayout.findViewById( R.id.pregnant_alarm_clock_wv_hour );
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter( CDivinePregnantActivity.this, 0, hour );
			hourAdapter.setItemResource( R.layout.wheel_text_item );
			hourAdapter.setItemTextResource( R.id.text );
			hours.setViewAdapter( hourAdapter );
			hours.setCyclic( true );

			final WheelView mins = ( WheelView )dialogLayout.findViewById( R.id.pregnant_alarm_clock_wv_mins );
			// Minutes are shown with two digits, for example 5 as "05".
			NumericWheelAdapter minAdapter = new NumericWheelAdapter( CDivinePregnantActivity.this, 0, 59, "%02d" );
			minAdapter.setItemResource( R.layout.wheel_text_item );
			minAdapter.setItemTextResource( R.id.text );
			mins.setViewAdapter( minAdapter );
			mins.setCyclic( true );

			final WheelView ampm = ( WheelView )dialogLayout.findViewById( R.id.pregnant_alarm_clock_wv_ampm );
			ArrayWheelAdapter< String > ampmAdapter = new ArrayWheelAdapter< String >( CDivinePregnantActivity.this, new String[] {
						getString( R.string.pregnant_alarm_cancel_alarn_am ),
						getString( R.string.pregnant_alarm_cancel_alarn_pm )
			} );
			ampmAdapter.setItemResource( R.layout.wheel_text_item );
			ampmAdapter.setItemTextResource( R.id.text );
			ampm.setViewAdapter( ampmAdapter );
			mins.setCyclic( true );

			Button confirmBtn = ( Button )dialogLayout.findViewById( R.id.pregnant_alarm_clock_btn_confirm );
			Button cancelBtn = ( Button )dialogLayout.findViewById( R.id.pregnant_alarm_clock_btn_cancel );

			 hours.setCurrentItem( m_alarmHour );
			 mins.setCurrentItem( m_alarmMins );
			 ampm.setCurrentItem( m_alarmAM_PM );

			confirmBtn.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v )
					{
						SharedPreferences settingPreferences = getSharedPreferences( "PregnantAlarmClock", MODE_PRIVATE );
						SharedPreferences.Editor editor = settingPreferences.edit();

						// The new time is stored, and an alarm already running is set again to it.
						editor.putInt( "hour", hours.getCurrentItem() );
						editor.putInt( "mins", mins.getCurrentItem() );
						editor.putInt( "ampm", ampm.getCurrentItem() );
						editor.commit();
						if( m_alarmClockBoolean )
						{
							startAlarmClock( hours.getCurrentItem(), mins.getCurrentItem(), ampm.getCurrentItem() );
						}
						dialog.dismiss();
					}
				} );
			cancelBtn.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick( View v )
					{
						// Cancel closes the dialog without saving, so the fields and preferences
						// keep the previous time.
						dialog.dismiss();
					}
				} );
		}

	/**
	 * Sets a repeating daily wake-up broadcast to CPregnantAlarmReceiver at today's date with the
	 * given time, seconds and milliseconds set to 0. The main activity in SystemRunning is pointed
	 * at this screen first.
	 */
	private void startAlarmClock( int hour, int mins, int ampm )
		{
			SystemRunning.sharedSystemRunning().setMainActivity( this );

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis( System.currentTimeMillis() );
			if( ampm == 0 )
			{
				calendar.set( Calendar.HOUR_OF_DAY, hour % 12 );
			}
			else
			{
				// PM adds 12 to the wheel value, so 7 PM gives 19. The hour wheel also offers 12:
				// 12 AM is midnight (0) and 12 PM is noon (12).
				calendar.set( Calendar.HOUR_OF_DAY, hour % 12 + 12 );
			}
			calendar.set( Calendar.MINUTE, mins );
			calendar.set( Calendar.SECOND, 0 );
			calendar.set( Calendar.MILLISECOND, 0 );

			Intent intent = new Intent( this, CPregnantAlarmReceiver.class );
			// Request code 0 and the same receiver intent form the PendingIntent that
			// stopAlarmClock rebuilds. Because AlarmManager matches them, calling this again
			// replaces the existing alarm instead of adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast( this, 0, intent, 0 );

			AlarmManager am = ( AlarmManager )getSystemService( Context.ALARM_SERVICE );
			// AlarmManager.INTERVAL_DAY repeats the broadcast every 24 hours from the first
			// trigger time.
			am.setRepeating( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi );
		}

	/**
	 * Rebuilds the PendingIntent exactly as startAlarmClock does, so cancel matches and removes
	 * the repeating alarm.
	 */
	private void stopAlarmClock()
		{

			Intent intent = new Intent( this, CPregnantAlarmReceiver.class );
			PendingIntent pi = PendingIntent.getBroadcast( this, 0, intent, 0 );

			AlarmManager am = ( AlarmManager )getSystemService( Context.ALARM_SERVICE );
			am.cancel( pi );
		}

	/**
	 * Builds a record from the reading and the current clock, formatted at second, month, day and
	 * hour precision, and adds the current menses, health and sleep choices before handing it to
	 * the database helper.
	 */
	private void saveTem( float value )
		{

			CPregnantDTO pregnantDTO = new CPregnantDTO();
			 pregnantDTO.setTemValue( value );

			SimpleDateFormat st = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
			String time = st.format( new Date() );
			 pregnantDTO.setTime( DateManager.getStringToDate( time ) );

			SimpleDateFormat temMonth = new SimpleDateFormat( "yyyy-MM" );
			String month = temMonth.format( new Date() );
			 pregnantDTO.setMonth( month );

			SimpleDateFormat temTime = new SimpleDateFormat( "yyyy-MM-dd" );
			String day = temTime.format( new Date() );
			 pregnantDTO.setDay( day );

			SimpleDateFormat temHour = new SimpleDateFormat( "yyyy-MM-dd HH" );
			String hour = temHour.format( new Date() );
			pregnantDTO.setHour( hour );

			 pregnantDTO.setMenses( m_menses );
			 pregnantDTO.setStatus( m_status );
			 pregnantDTO.setSleep( m_sleep );

			CPregnantDBHelper pregnantDBHelper = CPregnantDBHelper.getInstance( this );

			pregnantDBHelper.editPregnantInfo( pregnantDTO );
		}

	private void getPregnantAllData()
		{
			String tableName = "table_pregnant";
			ArrayList< CPregnantDTO > list = CPregnantDBHelper.getInstance( this ).selectAllPregnantRecord( tableName );
			getPregnantDelByDay( list );
			 m_list = getPregnantByTime( delUnqualifiedPregnantData( m_listDay ) );
		}

	// Keeps the first record of each day in m_listDay
	private void getPregnantDelByDay( ArrayList< CPregnantDTO > list )
		{
			ArrayList< CPregnantDTO > diverseList = new ArrayList< CPregnantDTO >();
			m_listDay.add( list.get( 0 ) );
			for (int i = 0; i < list.size(); i++)
			{
				String day = list.get( 0 ).getDay();
				if( !day.equals( list.get( i ).getDay() ) )
				{
					diverseList.add( list.get( i ) );
				}
			}

			if( diverseList == null || diverseList.size() == 0 )
			{
			}
			else
			{
				getPregnantDelByDay( diverseList );
			}
		}

	/**
	 * Returns a new list holding only records with a temperature below 37.2; the input list is not
	 * changed.
	 */
	private ArrayList< CPregnantDTO > delUnqualifiedPregnantData( ArrayList< CPregnantDTO > list )
		{
			ArrayList< CPregnantDTO > qualifiedList = new ArrayList< CPregnantDTO >();
			for (int i = 0; i < list.size(); i++)
			{
					if(list.get( i ).getTemValue() < 37.2)
					{
						qualifiedList.add( list.get( i ) );
					}
			}
			return qualifiedList;
		}

		/**
		 * Sorts the list in place by its "time" field through CSortList and returns that same
		 * list.
		 */
		private ArrayList< CPregnantDTO > getPregnantByTime( ArrayList< CPregnantDTO > list )
			{
				 CSortList<CPregnantDTO> sortList =new CSortList<CPregnantDTO>();
				 sortList.Sort(list,"time", null);
				 return list;
			}
	
	/**
	 * Shows the pink button for the chosen menses option and the normal button for the other two.
	 * Any index other than 0 or 1 selects the third option.
	 */
	private void mensesStautChange( int index )
		{
			if( index == 0 )
			{
				 m_noMensesImgV.setImageResource( R.drawable.img_select_button_click_pink );
				 m_startMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
				 m_endMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
			}
			else if( index == 1 )
			{
				 m_startMensesImgV.setImageResource( R.drawable.img_select_button_click_pink );
				 m_noMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
				 m_endMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
			}
			else
			{
				 m_endMensesImgV.setImageResource( R.drawable.img_select_button_click_pink );
				 m_startMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
				 m_noMensesImgV.setImageResource( R.drawable.img_select_button_click_normal );
			}
		}
	
	// Timer ticks while the test button is held trigger a new measurement
	Handler handlerTime = new Handler()
	{

		@Override
		public void handleMessage( Message msg )
			{
	             switch (msg.what) {
	             case 1:
	            	CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
					String code = application.getpreferenceData();
					// Repeats the tap check each tick: a stored code or a gap of 10 days or fewer
					// allows the measurement. A failed device check shows a toast and skips only
					// this tick; the timer keeps running.
					int day = application.getGapCount( application.getFirstTime(), application.getSystemTime() );
					if( code != null && !code.equals( "" ) )
					{
						if( !PineManager.sharedPineManager().isDeviceConnect() )
						{
							Toast.makeText( CDivinePregnantActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT ).show();
							return;
						}
						// Mode 1 is set only when a request is actually sent, so the reply is
						// treated as a continuous reading.
						m_onTouch = 1;
						PineManager.sharedPineManager().setDelegate( CDivinePregnantActivity.this );
						PineManager.sharedPineManager().getTempByType( PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE );
					}
					else
					{
						if( day > 10 )
						{
							Toast.makeText( CDivinePregnantActivity.this, getString( R.string.common_code_tem ), Toast.LENGTH_SHORT ).show();
						}
						else
						{
							if( !PineManager.sharedPineManager().isDeviceConnect() )
							{
								Toast.makeText( CDivinePregnantActivity.this, R.string.common_device_no, Toast.LENGTH_SHORT ).show();
								return;
							}
							m_onTouch = 1;
							PineManager.sharedPineManager().setDelegate( CDivinePregnantActivity.this );
							PineManager.sharedPineManager().getTempByType( PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE );
						}
					}
	            	break;
	             }
			}

	};
	
    /**
     * Walks every network reported by ConnectivityManager and returns true as soon as one whose
     * type name is "WIFI" is connected. Returns false when the service or the network list is
     * null.
     */
    public boolean isWifiActive(Context icontext){       
        Context context = icontext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null){
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null){
                for (int i = 0; i < info.length; i++){
                	if(info[i].getTypeName().equals("WIFI") && info[i].isConnected()){
                		return true;
                	}
                }
            }
        }
        return false;
    }
    
    /**
     * Creates the tick task only if none exists. Each run posts message 1 to handlerTime rather
     * than touching views from the timer thread.
     */
    private void startTimer()
    {
    	if(task == null)
    	{
        	task = new TimerTask()
        	{
        		public void run() 
        		{
        			Message message = new Message();
        			message.what = 1;
        			handlerTime.sendMessage(message);
        		}		
        	};
    	}
    }
    
    // Ends continuous measuring and shows the highest value measured
    private void stopTimer()
    {
    	// Cancelling the task stops further ticks. Setting it to null lets the next long press
    	// build a new task, since a cancelled one cannot be scheduled again.
    	if(task != null)
    	{
            task.cancel();
            task=null;
    	}
    	if(m_toast != null)
    	{
    		m_toast.cancel();
    		m_toast = null;
    	}
    	// After a plain tap m_onLong is 0, so releasing the finger leaves the single reading on
    	// screen and the mode unchanged.
    	if(m_onLong == 1)
    	{
    		setTemperatureHint(m_maxTem);
    		 m_onTouch = 3;
    		 m_maxTem = 0f;
    	}
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the test button's release matters here; every other touch event passes through
		// untouched.
		if(v.getId() == R.id.divine_pregnant_btn_test)
		{
			switch(event.getAction())
			{
			
			case MotionEvent.ACTION_UP:  
				stopTimer();
			break;
			}
		}
		return false;
	}
	
	/**
	 * Shared toast for reading notices. It is null until the first reading and again after
	 * stopTimer.
	 */
	private Toast m_toast = null;
	
	@Override
	public void getDeviceCheckReplyCB(String result, String checkCode,String reason)
		{
			
		}
	
	@Override
	public void pregnantRecordReplyCB( String result )
		{
			WindowDialogUtil.dismissLoadingDialog( this, m_progressDialog );
			if( result.equalsIgnoreCase( "OK" ) )
			{
				Toast.makeText( this, R.string.pregnant_upload_success, Toast.LENGTH_SHORT ).show();
			}
			else
			{
				Toast.makeText( this, R.string.pregnant_upload_fail, Toast.LENGTH_SHORT ).show();
			}
		}
	
	@Override
	public void getForecastResultCB(String result,String forecastResult)
		{
			WindowDialogUtil.dismissLoadingDialog( this, m_progressDialog );
			if( result.equalsIgnoreCase( "OK" ) )
			{
				Toast.makeText( this, R.string.pregnant_load_success, Toast.LENGTH_SHORT ).show();
				setHint(Integer.parseInt(forecastResult));
			}
			else
			{
				Toast.makeText( this, R.string.pregnant_load_fail, Toast.LENGTH_SHORT ).show();
			}
		}
	
	@Override
	public void preWomanInfoReplyCB( String result )
		{
			
		}
	/**
	 * Shows the forecast picture for index 0 to 11 and sets the rating bar: 12 for indices 0 and
	 * 1, then 2 less per step (2 gives 10, 3 gives 8, 6 gives 2) and 0 from 7 on. Index -1 clears
	 * the picture and the bar. Any other index changes nothing, and the language check only picks
	 * the image set.
	 */
	private void setHint(int index)
	{
		CThermometerApplication application = ( CThermometerApplication )getApplicationContext();
		boolean languageCheck = application.checkLanguage();
		if( languageCheck )
		{
			switch(index)
			{
			case -1:
				m_temperatureHintImgV.setImageResource(0);
				m_bathecomfortRb.setProgress(0);
			break;
			case 0:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_0 );
				m_bathecomfortRb.setProgress(12);
			break;
			case 1:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_1 );
				m_bathecomfortRb.setProgress(12);
			break;
			case 2:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_2 );
				m_bathecomfortRb.setProgress(10);
			break;
			case 3:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_3 );
				m_bathecomfortRb.setProgress(8);
			break;
			case 4:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_4 );
				m_bathecomfortRb.setProgress(6);
			break;
			case 5:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_5 );
				m_bathecomfortRb.setProgress(4);
			break;
			case 6:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_6 );
				m_bathecomfortRb.setProgress(2);
			break;
			case 7:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_7 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 8:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_8 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 9:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_9 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 10:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_10 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 11:
				m_temperatureHintImgV.setImageResource( R.drawable.img_us_pregnant_ovulation_11 );
				m_bathecomfortRb.setProgress(0);
			break;
			}
		}
		else
		{
			switch(index)
			{
			case -1:
				m_temperatureHintImgV.setImageResource(0);
				m_bathecomfortRb.setProgress(0);
			break;
			case 0:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_0 );
				m_bathecomfortRb.setProgress(12);
			break;
			case 1:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_1 );
				m_bathecomfortRb.setProgress(12);
			break;
			case 2:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_2 );
				m_bathecomfortRb.setProgress(10);
			break;
			case 3:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_3 );
				m_bathecomfortRb.setProgress(8);
			break;
			case 4:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_4 );
				m_bathecomfortRb.setProgress(6);
			break;
			case 5:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_5 );
				m_bathecomfortRb.setProgress(4);
			break;
			case 6:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_6 );
				m_bathecomfortRb.setProgress(2);
			break;
			case 7:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_7 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 8:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_8 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 9:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_9 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 10:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_10 );
				m_bathecomfortRb.setProgress(0);
			break;
			case 11:
				m_temperatureHintImgV.setImageResource( R.drawable.img_pregnant_ovulation_11 );
				m_bathecomfortRb.setProgress(0);
			break;
			}
		}
	}
	
	/**
	 * Shows the upload dialog and sends the reading with the device ID and the current menses,
	 * health and sleep choices. Registers as observer so the reply reaches pregnantRecordReplyCB.
	 */
	private void uploadData(float value)	
	{
		settingManager.registerObserver( this );
		m_progressDialog = WindowDialogUtil.showUploadLoadingDialog( this );
		// As in initForecastResult, the device ID comes from the telephony service of the activity
		// stored in SystemRunning.
		TelephonyManager tm = ( TelephonyManager )SystemRunning.sharedSystemRunning().getMainActivity().getSystemService( Context.TELEPHONY_SERVICE );
        String deviceID = tm.getDeviceId();
        settingManager.pregnantRecord( value, deviceID,  m_menses,  m_status, m_sleep);
	}
}
