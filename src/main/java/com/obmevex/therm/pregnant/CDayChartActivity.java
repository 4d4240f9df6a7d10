/*
 * Shows one day's temperature readings as markers on a 24-column hour grid, and lets the user pick
 * another day from year, month and day wheels. The caller's "name" extra decides whose readings
 * are shown and which database helper loads them for a yyyy-MM-dd day string. Readings are grouped
 * by hour and averaged to one decimal place. Each hour's average becomes a clickable marker,
 * placed across by hour and down by value, and tapping it shows the value in a toast. Markers are
 * placed from a global layout callback, once the absolute layout has its size, and wheel indexes
 * kept in fields carry the shown day into each opening of the picker.
 */
package com.obmevex.therm.pregnant;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.bean.CUserDTO;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.db.CPregnantDBHelper;
import com.obmevex.db.CUserDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.widget.CTableView;
import com.obmevex.widget.wheelview.OnWheelChangedListener;
import com.obmevex.widget.wheelview.WheelView;
import com.obmevex.widget.wheelview.adapters.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CDayChartActivity extends CBaseActivity implements
		View.OnClickListener {
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView    m_nameTv = null;
	private TextView m_titleTv = null;
	private TextView m_timeSelectTv = null;
	private TextView m_danweiTv = null;
	private TextView m_wendu1Tv = null;
	private TextView m_wendu2Tv = null;
	private TextView m_wendu3Tv = null;
	private TextView m_wendu4Tv = null;
	private TextView m_wendu5Tv = null;
	private TextView m_wendu6Tv = null;
	private AbsoluteLayout m_dayAbl = null;
	private LinearLayout m_dayCountLl = null;
	
	/**
	 * Raw readings for the shown day, replaced by getDayList with whatever the matching database
	 * helper returns.
	 */
	private ArrayList<CTemperatureDTO> m_temList = new ArrayList<CTemperatureDTO>();

	/**
	 * Filled by getAverageList with one record per distinct hour: the first record of each hour,
	 * with its value overwritten by that hour's average.
	 */
	private ArrayList<CTemperatureDTO> m_monthTemList = new ArrayList<CTemperatureDTO>();
	/**
	 * Per-hour averages that the markers are drawn from; each marker's tag is its index in this
	 * list.
	 */
	private ArrayList<CTemperatureDTO> m_datAverageTemList = new ArrayList<CTemperatureDTO>();

	private String m_className = "";
	private CUserDTO m_userDTO  = null;
	private CMembersDTO m_memberDTO = null;
	private CTemperatureDTO m_temperatureDTO = null;
	
	/**
	 * Counts layout passes of the first global layout listener, so markers are placed on the first
	 * pass only.
	 */
	private int num = 0;
	/**
	 * Index in m_monthTemList of the hour being averaged; it must be -1 before a fresh run of
	 * getAverageList.
	 */
	private int listNum = -1;
	/**
	 * Two-digit labels used for months (indexes 0 to 11), for days of the month, and for the first
	 * 24 hour labels on the axis.
	 */
	public String[] days_month = new String[] { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11","12", "13", "14", "15", "16",
			"17", "18", "19", "20", "21", "22","23", "24", "25", "26", "27",
			"28", "29", "30", "31" };
	/**
	 * Wheel positions of the shown day; the year index counts from 1980, and the month and day
	 * indexes count from 0.
	 */
	private int m_yearIndex = 0;
	private int m_monthIndex = 0;
	private int m_dayIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_day_chart);

		// Must run before findView, which reads the class name and the DTOs set here.
		getIntentData();
		
		findView();

		setListener();

		SharedPreferences preferences = getSharedPreferences("temMode", 0);
		int mode = preferences.getInt("mode", 0);
		
		// Mode 0 labels the axis in Celsius from 35 to 40, and any other mode labels the same
		// range in Fahrenheit, from 95 to 104.
		if (mode == 0) {
			m_danweiTv.setText("\u2103");
			
			m_wendu1Tv.setText("40");
			m_wendu2Tv.setText("39");
			m_wendu3Tv.setText("38");
			m_wendu4Tv.setText("37");
			m_wendu5Tv.setText("36");
			m_wendu6Tv.setText("35");
		} else {
			m_danweiTv.setText("\u2109");
			
			m_wendu1Tv.setText("104");
			m_wendu2Tv.setText("102.2");
			m_wendu3Tv.setText("100.4");
			m_wendu4Tv.setText("98.6");
			m_wendu5Tv.setText("96.8");
			m_wendu6Tv.setText("95");
		}
		
		// Seeds the picker indexes from the record's day, then loads that day's readings.
		getYearMonth(m_temperatureDTO.getDay());
		
		getDayList(m_temperatureDTO.getDay());

		if(m_temList != null && m_temList.size() > 0){
			m_datAverageTemList = getAverageList(m_temList);
		}
				
		CTableView tableView = new CTableView(this, 5, 24);
		m_dayAbl.addView(tableView);
		
		// Width and height read as zero before layout, so markers are placed from the first global
		// layout callback, once m_dayAbl has been measured.
		ViewTreeObserver vto = m_dayAbl.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				num++;
				if(num == 1){
					if(m_datAverageTemList != null && m_datAverageTemList.size() > 0){
						for(int i = 0; i < m_datAverageTemList.size(); i ++){
							String dateCount = m_datAverageTemList.get(i).getHour();
							// The hour is the last two characters of getHour; a value ending in 13
							// lands in column 13.
							int count = Integer.parseInt(dateCount.substring(dateCount.length() - 2, dateCount.length()));
							
							setTemView(count,
									m_datAverageTemList.get(i).getTemValue(),
									m_dayAbl.getWidth(), m_dayAbl.getHeight(), i);
						}
					}
				}
			}
			
		});

	}

	//获取上个页面传递的数据
	private void getIntentData() {
		Intent intent = getIntent();
		
		// The caller's class name picks which extras are read; for any other name the DTO fields
		// stay null.
		m_className = intent.getStringExtra("name");
		if(m_className.equals("CFamilyHealthActivity")){
			m_userDTO = (CUserDTO)intent.getSerializableExtra("CUserDTO");
			m_temperatureDTO = (CTemperatureDTO)intent.getSerializableExtra("CTemperatureDTO");
		}else if(m_className.equals("CFeverGroupActivity")){
			m_memberDTO = (CMembersDTO)intent.getSerializableExtra("CMembersDTO");
			m_temperatureDTO = (CTemperatureDTO)intent.getSerializableExtra("CTemperatureDTO");
		}else if(m_className.equals("CDivinePregnantActivity")){
			m_temperatureDTO = (CTemperatureDTO)intent.getSerializableExtra("CTemperatureDTO");
		}
	}

	private void findView() {
		m_backLl = (LinearLayout) findViewById(R.id.day_chart_ll_back);
		m_backBtn = (Button) findViewById(R.id.day_chart_btn_back);
		m_nameTv = (TextView)findViewById(R.id.day_chart_tv_name);
		
		m_titleTv = (TextView) findViewById(R.id.day_chart_tv_title);
		m_timeSelectTv = (TextView) findViewById(R.id.day_chart_tv_time_select);

		m_danweiTv = (TextView) findViewById(R.id.day_tv_danwei);
		m_wendu1Tv = (TextView) findViewById(R.id.day_tv_wendu1);
		m_wendu2Tv = (TextView) findViewById(R.id.day_tv_wendu2);
		m_wendu3Tv = (TextView) findViewById(R.id.day_tv_wendu3);
		m_wendu4Tv = (TextView) findViewById(R.id.day_tv_wendu4);
		m_wendu5Tv = (TextView) findViewById(R.id.day_tv_wendu5);
		m_wendu6Tv = (TextView) findViewById(R.id.day_tv_wendu6);

		m_dayAbl = (AbsoluteLayout) findViewById(R.id.day_chart_abl_day);
		m_dayCountLl = (LinearLayout) findViewById(R.id.day_chart_ll_day_count);

		// Hour labels are added before the name is set, so they do not depend on which caller
		// opened the screen.
		addDayCountView(m_dayCountLl);
		
		if(m_className.equals("CFamilyHealthActivity")){
			//父母体温表
			m_nameTv.setText(m_userDTO.userName);
		}else if(m_className.equals("CFeverGroupActivity")){
			//快乐星校体温表
			m_nameTv.setText(m_memberDTO.membersName);
		}else if(m_className.equals("CDivinePregnantActivity")){
			//孕期贴士体温表
			m_nameTv.setText(getString(R.string.day_basal_temperature));
		}
		m_timeSelectTv.setText(m_temperatureDTO.getDay());
		
	}

	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		
		m_titleTv.setOnClickListener(this);
		m_timeSelectTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.day_chart_ll_back:
		case R.id.day_chart_btn_back:
			finish();
			break;
		case R.id.day_chart_tv_time_select:
			timeSelectDialog(m_yearIndex, m_monthIndex, m_dayIndex);
			break;
		default:
			break;
		}
	}

	private void addDayCountView(LinearLayout linearLayout) {
		// Adds 24 equal-weight labels, 01 to 24, one per hour column, matching the 24 columns
		// setTemView divides the width into.
		for (int i = 0; i < 24; i++) {
			TextView tv = new TextView(this);
			tv.setTextSize(12);
			tv.setText(days_month[i]);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			linearLayout.addView(tv);
		}
	}

	private void setTemView(int count, float temValue, int rootWidth,
			int rootHeight, int flag) {
		// Each hour column is two units wide out of 48, so (2 * count - 1) units is the column's
		// centre: with width 480 and hour 13, perWidth is 10 and x is 250.
		float perWidth = (float) rootWidth / 48;
		// Hour "00" (midnight) goes in the last column, labelled 24.
		if (count == 0) {
			count = 24;
		}
		// The vertical axis spans 5 degrees in 50 units of 0.1 degree, measured down from 40 at
		// the top: with height 500 and value 37.5, perHeight is 10 and y is (40 - 37.5) * 10 * 10
		// = 250.
		float perHeight = (float) rootHeight / 50;

		int width = (int) ((float) (2 * count - 1) * perWidth);
		int height = (int) ((40 - temValue) * 10 * perHeight);

		setImageView(width, height, flag);
	}

	// 添加imageview
	private void setImageView(int width, int height, int flag) {

		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.img_show_normal);
		// The tag is the marker's index in m_datAverageTemList, read back when the marker is
		// tapped.
		imageView.setTag(flag);
        imageView.setOnClickListener(imageClickListener);
		setBitmapAbsultuLocation(m_dayAbl, imageView, width, height);

	}

	//  点击图片的事件监听器
    View.OnClickListener imageClickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View view) {  
        	 // Looks up the average for the tapped marker's hour by the index stored in its tag.
        	 int position = (Integer)view.getTag();
        	 Toast.makeText(CDayChartActivity.this, m_datAverageTemList.get(position).getTemValue() + "", Toast.LENGTH_SHORT).show();
        }  
    };
	
	public void setBitmapAbsultuLocation(ViewGroup viewgroup,
			View viewChild, int X, int Y) {
		// Size and offset are scaled by screen density, and the marker is shifted up and left so
		// it sits over the point; the upward shift is half its height. At density 1.5 the marker
		// is 21 by 14 pixels and moves 8 left and 7 up.
		float scale = getResources().getDisplayMetrics().density;
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, X
						- (int) (8 * scale * 2 / 3), Y
						- (int) (7 * scale * 2 / 3));

		lp1.height = (int) (14 * scale * 2 / 3);
		lp1.width = (int) (14 * scale);

		viewChild.setLayoutParams(lp1);

		viewgroup.addView(viewChild);
	}

	// 从数据库取数据
	private void getDayList(String date){
		// The list is replaced by what the helper returns; the owner's id comes from the DTO
		// chosen in getIntentData.
		m_temList.clear();
		m_temList = null;
		
		if(m_className.equals("CFamilyHealthActivity")){
			//父母体温表
			CUserDBHelper userDBHelper = CUserDBHelper.getInstance(this);
			m_temList = userDBHelper.getUserAllTemperatureRecordDay(m_userDTO.userID, date);
		}else if(m_className.equals("CFeverGroupActivity")){
			//快乐星校体温表
			CMembersDBHelper userDBHelper = CMembersDBHelper.getInstance(this);
			m_temList = userDBHelper.getUserAllTemperatureRecordDay(m_memberDTO.membersID, date);
		}else if(m_className.equals("CDivinePregnantActivity")){
			//孕期贴士体温表
			CPregnantDBHelper pregnantDBHelper = CPregnantDBHelper.getInstance(this);
			m_temList = pregnantDBHelper.getUserAllTemperatureRecordDay(date);
		}
		
	}
	
	// 测量值求平均值
	private ArrayList<CTemperatureDTO> getAverageList(ArrayList<CTemperatureDTO> list) {

		// Recursive: each call takes the hour of the list's first record, collects every record
		// with that hour, averages them, and writes the average into that first record, which sits
		// in m_monthTemList at index listNum. Records with other hours go to the next call. The
		// list must not be empty. Hours 08, 08, 09 with values 36.4, 36.8, 37.0 give two entries:
		// 08 at 36.6 and 09 at 37.0.
		listNum++;
		ArrayList<CTemperatureDTO> restList = new ArrayList<CTemperatureDTO>();
		ArrayList<CTemperatureDTO> hourList = new ArrayList<CTemperatureDTO>();
		hourList.clear();
		m_monthTemList.add(list.get(0));

		for (int i = 0; i < list.size(); i++) {
			String date1 = list.get(0).getHour();

			String date2 = list.get(i).getHour();

			if (date1.equals(date2)) {
				hourList.add(list.get(i));
			} else {
				restList.add(list.get(i));
			}
		}

		float temValue = 0;
		for (int i = 0; i < hourList.size(); i++) {
			temValue += hourList.get(i).getTemValue();
		}
		// 测量平均值
		temValue = temValue / hourList.size();
		// Rounds to one decimal with a dot separator whatever the device locale, so parseFloat can
		// read the text back.
		DecimalFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));

		temValue = Float.parseFloat(df.format(temValue));
		// setTemValue changes the record taken from the input list, so the caller's readings are
		// altered too.
		m_monthTemList.get(listNum).setTemValue(temValue);

		// Recursion stops once no record with another hour remains, so its depth equals the number
		// of distinct hours.
		if (restList != null && restList.size() == 0) {

		} else {
			getAverageList(restList);
		}

		// Every level returns the same shared list, so the outermost call returns all hour
		// averages in order of first appearance.
		return m_monthTemList;
	}
	
	// 时间选择Dialog
	private void timeSelectDialog(int yearIndex, int monthIndex, int dayIndex) {
		final Dialog dialog = new Dialog(CDayChartActivity.this,
				R.style.selectorDialog);
		dialog.show();

		LayoutInflater inflater = LayoutInflater.from(CDayChartActivity.this);
		View view1 = inflater.inflate(R.layout.layout_day_select_time_dialog,
				null);
		// 自己定义的布局
		dialog.setContentView(view1);
		dialog.setCanceledOnTouchOutside(false);
		// 点击dialog外的区域时，dialog不消失

		final WheelView yearWv = (WheelView) view1
				.findViewById(R.id.day_select_time_wv_year);
		// The year wheel covers 1980 to the current year, so an item index plus 1980 is the year.
		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		int currYear = Integer.parseInt(simpleDateFormatYear
				.format(new Date()));
		NumericWheelAdapter wheelYear = new NumericWheelAdapter(
				CDayChartActivity.this, 1980, currYear);
		wheelYear.setItemResource(R.layout.wheel_text_item);
		wheelYear.setItemTextResource(R.id.text);
		yearWv.setViewAdapter(wheelYear);
		yearWv.setCyclic(true);

		final WheelView monthWv = (WheelView) view1
				.findViewById(R.id.day_select_time_wv_month);
		NumericWheelAdapter wheelMonth = new NumericWheelAdapter(
				CDayChartActivity.this, 1, 12, "%02d");
		wheelMonth.setItemResource(R.layout.wheel_text_item);
		wheelMonth.setItemTextResource(R.id.text);
		monthWv.setViewAdapter(wheelMonth);
		monthWv.setCyclic(true);

		final WheelView dayWv = (WheelView) view1
				.findViewById(R.id.day_select_time_wv_day);
		// The day wheel's length comes from the saved year and month, for example 29 items for
		// February of a leap year.
		NumericWheelAdapter wheelDay = new NumericWheelAdapter(
				CDayChartActivity.this, 1, getMonthToDay(
						yearIndex + 1980,
						days_month[monthIndex]), "%02d");
		wheelDay.setItemResource(R.layout.wheel_text_item);
		wheelDay.setItemTextResource(R.id.text);
		dayWv.setViewAdapter(wheelDay);
		dayWv.setCyclic(true);

		yearWv.setCurrentItem(yearIndex);
		monthWv.setCurrentItem(monthIndex);

		// When the year or month changes, the day wheel is rebuilt so its length fits that month,
		// and the day goes back to the first item.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				NumericWheelAdapter wheelDay = new NumericWheelAdapter(
						CDayChartActivity.this, 1, getMonthToDay(
								yearWv.getCurrentItem() + 1980,
								days_month[monthWv.getCurrentItem()]), "%02d");
				wheelDay.setItemResource(R.layout.wheel_text_item);
				wheelDay.setItemTextResource(R.id.text);
				dayWv.setViewAdapter(wheelDay);
				dayWv.setCurrentItem(0);
			}
		};
		// The listener is added only after the saved year and month have been restored, so
		// restoring them does not reset the day. The day is set after that.
		monthWv.addChangingListener(wheelListener_month);
		yearWv.addChangingListener(wheelListener_month);
		dayWv.setCurrentItem(dayIndex);

		Button confirm = (Button) view1
				.findViewById(R.id.day_select_time_btn_confirm);
		Button dismiss = (Button) view1
				.findViewById(R.id.day_select_time_btn_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拼接从数据库获取数据的时间
				String time = (yearWv.getCurrentItem() + 1980) + "-"
						+ days_month[monthWv.getCurrentItem()] + "-"
						+ days_month[dayWv.getCurrentItem()];
				
				getDayList(time);

				// Drops the previous day's averages, so a day with no readings draws no markers.
				if (m_datAverageTemList != null) {
					m_datAverageTemList.clear();
					m_datAverageTemList = null;
				}
				
				if (m_temList != null && m_temList.size() > 0) {
					// getAverageList fills from index listNum + 1, so it must restart from -1 for
					// each newly picked day.
					listNum = -1;
					m_datAverageTemList = getAverageList(m_temList);
				}

				// Removes the grid and every old marker before the new day is drawn.
				m_dayAbl.removeAllViews();
				CTableView tableView = new CTableView(
						CDayChartActivity.this, 5, 24);
				m_dayCountLl.removeAllViews();
				addDayCountView(m_dayCountLl);

				m_timeSelectTv.setText((yearWv.getCurrentItem() + 1980) + "-"
						+ days_month[monthWv.getCurrentItem()] + "-"
						+ days_month[dayWv.getCurrentItem()]);

				
				m_dayAbl.addView(tableView);
				
				ViewTreeObserver vto = m_dayAbl.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					// This counter belongs to this listener alone, so the markers for the new day
					// are also placed only on its first layout pass, after which it is removed.
					int index = 0;
					
					@Override
					public void onGlobalLayout() {

						index++;
						if(index == 1){
							m_dayAbl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							if(m_datAverageTemList != null && m_datAverageTemList.size() > 0){
								for(int i = 0; i < m_datAverageTemList.size(); i ++){
									String dateCount = m_datAverageTemList.get(i).getHour();
									int count = Integer.parseInt(dateCount.substring(dateCount.length() - 2, dateCount.length()));
									
									setTemView(count,
											m_datAverageTemList.get(i).getTemValue(),
											m_dayAbl.getWidth(), m_dayAbl.getHeight(), i);
								}
							}
						}
					}
					
				});

				// Saves the picked positions so the next opening of the picker starts on this day.
				m_yearIndex = yearWv.getCurrentItem();
				m_monthIndex = monthWv.getCurrentItem();
				m_dayIndex = dayWv.getCurrentItem();
				dialog.dismiss();
			}
		});
		dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 从测量日期得到年份、月份和日期对应的索引
	private void getYearMonth(String time) {

		// Expects a yyyy-MM-dd string: a year part of 1995 gives index 15, and the month and day
		// parts drop by one to become zero-based wheel positions.
		String year = time.substring(0, 4);
		int tempYear = Integer.parseInt(year);
		m_yearIndex = tempYear - 1980;

		String month = time.substring(5, 7);
		m_monthIndex = Integer.parseInt(month) - 1;

		String day = time.substring(8, 10);
		m_dayIndex = Integer.parseInt(day) - 1;

	}

	// 获取月份有多少天
	private int getMonthToDay(int year, String month) {

		// Parses the year and two-digit month, then asks the calendar for that month's actual
		// length, so leap years give February 29 days.
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM");
		Date dd = null;
		try {
			dd = sdf0.parse(year + "-" + month);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();

		c.setTime(dd);

		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
