/*
 * Lists one group's members with the temperatures each recorded on a chosen day, starting with
 * today. onCreate turns today's yyyy-MM-dd string into wheel indexes and reads the group from the
 * intent. It then binds views and loads one row per member through setAdapterList and getData. The
 * date dialog rebuilds the rows for the picked day and stores its indexes for the next opening.
 * Export writes the rows shown to a spreadsheet through jxlCreate, and tapping a row opens the
 * month chart for the member at that position.
 */
package com.obmevex.therm.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.adapter.CMemberTemAdapter;
import com.obmevex.bean.CGroupDTO;
import com.obmevex.bean.CMemberTemRecordDTO;
import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.pregnant.CMonthChartActivity;
import com.obmevex.util.jxlCreate;
import com.obmevex.widget.wheelview.OnWheelChangedListener;
import com.obmevex.widget.wheelview.WheelView;
import com.obmevex.widget.wheelview.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CMembersTemListActivity extends CBaseActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener{

	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private Button m_exportBtn = null;
	
	private TextView m_timeSelectTv = null;
	private ListView m_listLv = null;
	private CGroupDTO m_groupDTO = null;
	
	/** 成员适配 */
	private CMemberTemAdapter m_adapter = null;
	
	private ArrayList<CMemberTemRecordDTO> m_membersTemRecordList = new ArrayList<CMemberTemRecordDTO>();
	private ArrayList<CMembersDTO> m_membersList = new ArrayList<CMembersDTO>();
	
	/**
	 * Both the month and the day wheel use this table to turn a zero-based wheel index into a
	 * two-digit string, so index 0 gives "01" and index 11 gives "12".
	 */
	public String[] days_month = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30", "31" };
	/** 年月日的下标 */
	private int m_yearIndex = 0;
	/**
	 * These indexes match the wheels: the year index counts from 1980, and month and day are
	 * zero-based. "2024-03-05" is stored as 44, 2 and 4.
	 */
	private int m_monthIndex = 0;
	private int m_dayIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_members_tem_list);
		
		SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
		String day = formatDay.format(new Date());
		getYearMonth(day);
		
		// This must run before findView and setAdapterList, because both read m_groupDTO (its
		// groupName and groupID).
		getIntentData();
		findView();
		setListener();
		
		// The first load uses the same today string that getYearMonth parsed, so the rows and the
		// saved indexes describe the same day.
		setAdapterList(day);
	}

	private void getIntentData()
	{
		m_groupDTO = (CGroupDTO) this.getIntent().getSerializableExtra("CGroupDTO");
	}
	
	/**
	 * 标签绑定
	 */
	private void findView()
	{
		m_backLl = (LinearLayout) findViewById(R.id.members_tem_list_ll_back);
		m_backBtn = (Button) findViewById(R.id.members_tem_list_btn_back);
		m_titleTv = (TextView) findViewById(R.id.members_tem_list_tv_title);
		m_exportBtn = (Button) findViewById(R.id.members_tem_list_btn_export);
		m_listLv = (ListView) findViewById(R.id.members_tem_list_lv_list);
		m_timeSelectTv = (TextView) findViewById(R.id.members_tem_list_tv_time_select);
		
		m_titleTv.setText(m_groupDTO.groupName);
		
		SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
		String day = formatDay.format(new Date());
		
		m_timeSelectTv.setText(day);
	}

	private void setListener()
	{
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_exportBtn.setOnClickListener(this);
		m_timeSelectTv.setOnClickListener(this);
		m_listLv.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.members_tem_list_ll_back :
		case R.id.members_tem_list_btn_back :
			finish();
			break;
			
		/** 导出体温数据 */
		case R.id.members_tem_list_btn_export :
			exportDialog();
			break;
			
		/** 选择查询时间 */
		case R.id.members_tem_list_tv_time_select :
			timeSelectDialog(m_yearIndex, m_monthIndex, m_dayIndex);
			break;
			
		default :
			break;
		}
	}

	/**
	 * 设置适配; 获取当年当月当前日的体温数据
	 */
	private void setAdapterList(String day)
	{
		// The member list is read again on every reload. getData builds one record per member in
		// the same order, so a row position is also an index into m_membersList for onItemClick.
		if(m_membersTemRecordList != null)
		{
			m_membersTemRecordList.clear();
			m_membersTemRecordList = null;
		}
		
		CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
		m_membersList = membersDBHelper.selectAllRecord("table_members", m_groupDTO.groupID);
		ArrayList<CMemberTemRecordDTO> list = getData(day, m_membersList);
		m_membersTemRecordList = list;
		
		m_adapter = new CMemberTemAdapter(this, list);
		m_listLv.setAdapter(m_adapter);
	}
	
	/** 
	 * 数据
	 * @return
	 */
	private ArrayList<CMemberTemRecordDTO> getData(String day, ArrayList<CMembersDTO> list)
	{
		// A null or empty member list gives an empty list rather than null, so the adapter and the
		// export always get a list.
		ArrayList<CMemberTemRecordDTO> temRecondList = new ArrayList<CMemberTemRecordDTO>();
		if(list != null && list.size() > 0)
		{
			for(int i = 0; i < list.size(); i++)
			{
				CMemberTemRecordDTO temRecordDTO = new CMemberTemRecordDTO();
				temRecordDTO.setMemberID(list.get(i).membersID);
				temRecordDTO.setMemberName(list.get(i).membersName);
				temRecordDTO.setDay(day);
				
				CMembersDBHelper membersDBHelper = CMembersDBHelper.getInstance(this);
				ArrayList<CTemperatureDTO> temList = membersDBHelper.getMeasureAllTemperatureRecordDay(list.get(i).membersID, day);
				// The day's readings fill up to three fixed slots in list order, and a slot with
				// no reading is set to 0. Only a count above three also sets temList.
				if(temList != null && temList.size() > 0)
				{
					if(temList.size() == 1)
					{
						temRecordDTO.setFirstTem(temList.get(0).getTemValue());
						temRecordDTO.setSecondTem(0);
						temRecordDTO.setThirdTem(0);
					}
					else if(temList.size() == 2)
					{
						temRecordDTO.setFirstTem(temList.get(0).getTemValue());
						temRecordDTO.setSecondTem(temList.get(1).getTemValue());
						temRecordDTO.setThirdTem(0);
					}
					else if(temList.size() == 3)
					{
						temRecordDTO.setFirstTem(temList.get(0).getTemValue());
						temRecordDTO.setSecondTem(temList.get(1).getTemValue());
						temRecordDTO.setThirdTem(temList.get(2).getTemValue());
					}
					else if(temList.size() > 3)
					{
						temRecordDTO.setFirstTem(temList.get(0).getTemValue());
						temRecordDTO.setSecondTem(temList.get(1).getTemValue());
						temRecordDTO.setThirdTem(temList.get(2).getTemValue());
						
						// Readings after the third are kept as strings in order. With five
						// readings, the slots hold readings 0 to 2 and temList holds readings 3
						// and 4.
						ArrayList<String> temListString = new ArrayList<String>();
						for(int j = 3; j < temList.size(); j++)
						{
							temListString.add(temList.get(j).getTemValue() + "");
						}
						temRecordDTO.setTemList(temListString);
					}
				}
				else
				{
					// A member with no readings that day still gets a row, with all three slots
					// set to 0.
					temRecordDTO.setFirstTem(0);
					temRecordDTO.setSecondTem(0);
					temRecordDTO.setThirdTem(0);
				}
				
				temRecondList.add(temRecordDTO);
			}
			
			return temRecondList;
		}
		
		return temRecondList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// The position indexes m_membersList directly, which matches the adapter rows because
		// getData keeps the member order.
		CMembersDTO memberDTO = m_membersList.get(position);
		
		Intent intent = new Intent(this, CMonthChartActivity.class);
		intent.putExtra("name", "CFeverGroupActivity");
		
		Bundle data = new Bundle();
		data.putSerializable("CMembersDTO", memberDTO);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	/**
	 * 时间选择
	 * @param yearIndex
	 * @param monthIndex
	 * @param dayIndex
	 */
	private void timeSelectDialog(int yearIndex, int monthIndex, int dayIndex)
	{
		// Builds a three-wheel date picker that opens on the given indexes. Only Confirm changes
		// the shown day and the saved indexes. Cancel leaves both as they were.
		final Dialog dialog = new Dialog(this, R.style.selectorDialog);
		dialog.show();
		
		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_day_select_time_dialog, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		
		final WheelView yearWv = (WheelView) dialogView.findViewById(R.id.day_select_time_wv_year);
		
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(formatYear.format(new Date()));
		// The year wheel runs from 1980 to the current year, so wheel index plus 1980 is the year.
		// Index 44 is 2024.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1980, year);
		// 设置显示年的样式
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		yearWv.setViewAdapter(yearAdapter);
		yearWv.setCyclic(true);// 可循环滚动
		
		final WheelView monthWv = (WheelView) dialogView.findViewById(R.id.day_select_time_wv_month);
		// The month wheel shows 1 to 12, so wheel index plus 1 is the month, and days_month[index]
		// gives its MM string.
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%02d");
		// 设置显示月的样式
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		monthAdapter.setItemTextResource(R.id.text);
		monthWv.setViewAdapter(monthAdapter);
		monthWv.setCyclic(true);
		
		final WheelView dayWv = (WheelView) dialogView.findViewById(R.id.day_select_time_wv_day);
		// Sized for the year and month the wheels are restored to below.
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, getMonthToDay(yearIndex + 1980, days_month[monthIndex]), "%02d");
		// 设置显示日的样式
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		dayWv.setViewAdapter(dayAdapter);
		dayWv.setCyclic(true);
		
		// With year index 44 and month index 1, the day wheel was sized by getMonthToDay(2024,
		// "02"), which gives 29 days.
		yearWv.setCurrentItem(yearIndex);
		monthWv.setCurrentItem(monthIndex);
		
		// Both wheels share this listener, because a change of year can change February's length
		// as well.
		OnWheelChangedListener monthChangedListener = new OnWheelChangedListener() 
		{
			@Override 
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				// 设置显示日的样式
				NumericWheelAdapter dayAdapter = new NumericWheelAdapter(CMembersTemListActivity.this, 1, getMonthToDay(yearWv.getCurrentItem() + 1980, days_month[monthWv.getCurrentItem()]), "%02d");
				dayAdapter.setItemResource(R.layout.wheel_text_item);
				dayAdapter.setItemTextResource(R.id.text);
				dayWv.setViewAdapter(dayAdapter);
				// A new month starts at its 1st; a new year keeps the day, cut to the month's last.
				if(wheel == monthWv)
				{
					dayWv.setCurrentItem(0);
				}
			}
		};
		
		// Added after the initial setCurrentItem calls, so restoring the saved year and month does
		// not rebuild the day wheel or reset the day set below.
		monthWv.addChangingListener(monthChangedListener);
		yearWv.addChangingListener(monthChangedListener);
		dayWv.setCurrentItem(dayIndex);
		
		Button confirmBtn = (Button) dialogView.findViewById(R.id.day_select_time_btn_confirm);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.day_select_time_btn_cancel);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Builds yyyy-MM-dd from the three indexes. Year 44, month 1 and day 28 give
				// "2024-02-29".
				String day = (yearWv.getCurrentItem() + 1980) + "-" + days_month[monthWv.getCurrentItem()] + "-" + days_month[dayWv.getCurrentItem()];
				setAdapterList(day);
				
				m_timeSelectTv.setText((yearWv.getCurrentItem() + 1980) + "-" + days_month[monthWv.getCurrentItem()] + "-" + days_month[dayWv.getCurrentItem()]);
				
				// Saving the indexes makes the next dialog open on this same date.
				m_yearIndex = yearWv.getCurrentItem();
				m_monthIndex = monthWv.getCurrentItem();
				m_dayIndex = dayWv.getCurrentItem();
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 获取年月日下标
	 * @param time
	 */
	private void getYearMonth(String time)
	{
		// Expects a fixed yyyy-MM-dd layout and reads the year, month and day by character
		// position.
		String yearString = time.substring(0, 4);
		int year = Integer.parseInt(yearString);
		m_yearIndex = year - 1980;
		
		String monthString = time.substring(5, 7);
		m_monthIndex = Integer.parseInt(monthString) - 1;
		
		String dayString = time.substring(8, 10);
		m_dayIndex = Integer.parseInt(dayString) - 1;
	}
	
	/**
	 * 获取某年某月的天数
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月(MM)
	 * @return 该月天数
	 */
	private int getMonthToDay(int year, String month) {
		// Parses "yyyy-MM" to the first day of that month, and getActualMaximum returns that
		// month's length. getMonthToDay(2023, "02") gives 28, and (2024, "02") gives 29.
		SimpleDateFormat formatYearMonth = new SimpleDateFormat("yyyy-MM");
		Date date = null;
		try 
		{
			date = formatYearMonth.parse(year + "-" + month);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date);
		return calendar.getActualMaximum(calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 导出确认提示框
	 */
	public void exportDialog()
    {
    	// Confirm closes the dialog and then exports the records built for the day on screen under
    	// the group's name. The boolean result picks the toast.
    	final Dialog customDialog = new Dialog(this, R.style.selectorSureDialog);
		customDialog.show();
		customDialog.setCanceledOnTouchOutside(false);
		
		View sureCancelView = LayoutInflater.from(this).inflate(R.layout.layout_sure_cancel_dialog, null);
		customDialog.setContentView(sureCancelView);
		
		TextView titleTv = (TextView) sureCancelView.findViewById(R.id.sure_cancel_tv_title);
		TextView msgTv = (TextView) sureCancelView.findViewById(R.id.sure_cancel_tv_msg);
		ImageView sureImgV = (ImageView) sureCancelView.findViewById(R.id.sure_cancel_imgv_btnsure);
		ImageView cancelImgV = (ImageView) sureCancelView.findViewById(R.id.sure_cancel_imgv_btncancel);
		
		titleTv.setText(getString(R.string.member_tem_list_export));
		msgTv.setText(getString(R.string.member_tem_list_export_temperature));
		
		sureImgV.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				customDialog.dismiss();
				jxlCreate jxl = new jxlCreate();
				boolean exported = jxl.excelCreateData(CMembersTemListActivity.this, m_groupDTO.groupName, m_membersTemRecordList);
				if(exported)
				{
					Toast.makeText(CMembersTemListActivity.this, R.string.member_tem_list_export_success, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(CMembersTemListActivity.this, R.string.member_tem_list_export_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cancelImgV.setOnClickListener(new View.OnClickListener() 
    	{
    		public void onClick(View v)
    		{
    			customDialog.dismiss();
    		}
    	});
    }
	
}
