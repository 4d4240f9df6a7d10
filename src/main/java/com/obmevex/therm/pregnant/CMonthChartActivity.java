/*
 * Draws one month of temperature readings as a chart. The records come from one of three database
 * helpers, picked by the caller name in the intent, and are merged into one averaged reading per
 * day. Each day then gets a marker image, placed on an absolute layout over a grid table. onCreate
 * must run getIntentData before findView and getMonthList, because both branch on m_className and
 * read the DTO it sets. Markers are placed in a global layout listener, once the layout's width
 * and height are known. The year/month wheel dialog reloads the data, rebuilds the grid and
 * labels, and redraws; tapping a marker opens CDayChartActivity with that day's record.
 */
package com.obmevex.therm.pregnant;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevex.bean.CMembersDTO;
import com.obmevex.bean.CTemperatureDTO;
import com.obmevex.bean.CUserDTO;
import com.obmevex.db.CMembersDBHelper;
import com.obmevex.db.CPregnantDBHelper;
import com.obmevex.db.CUserDBHelper;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.widget.CTableView;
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

public class CMonthChartActivity extends CBaseActivity implements
        OnClickListener {
    private LinearLayout m_backLl = null;
    private Button m_backBtn = null;
    private TextView m_nameTv = null;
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
    private CTableView m_table = null;
    /**
     * Raw records for the shown month; getMonthList replaces it and leaves it null when the caller
     * name matches none of its branches, so readers check for null.
     */
    private ArrayList<CTemperatureDTO> m_temList = new ArrayList<CTemperatureDTO>();
    /**
     * Accumulator filled by getAverageList: one entry per distinct day, holding the first record
     * of that day with its value overwritten by the day's average.
     */
    private ArrayList<CTemperatureDTO> m_monthTemList = new ArrayList<CTemperatureDTO>();
    /**
     * After getAverageList runs, this is the same list object as m_monthTemList, not a copy, so
     * marker tags index both.
     */
    private ArrayList<CTemperatureDTO> m_datAverageTemList = new ArrayList<CTemperatureDTO>();
    private String m_className = "";
    private CUserDTO m_userDTO = null;
    private CMembersDTO m_memberDTO = null;
    /**
     * Counts layout passes seen by the listener registered in onCreate; only the first pass draws
     * markers.
     */
    private int num = 0;
    /**
     * Index into m_monthTemList of the entry the current getAverageList call writes; it starts at
     * -1 and each call increments it first, so the first call writes index 0.
     */
    private int listNum = -1;

    /**
     * Day labels indexed by day minus one; addDayCountView reads as many as the month has days, at
     * most 31.
     */
    public String days_month[] = {"01", "02", "03", "04", "05", "06", "07",
            "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
            "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
            "30", "31"};

    /**
     * Maps a month wheel index 0 to 11 to the two-digit month used in "yyyy-MM" strings.
     */
    public String m_month[] = {"01", "02", "03", "04", "05", "06", "07", "08",
            "09", "10", "11", "12"};

    /**
     * Year wheel index, counted from 1980; for example, 2024 is stored as 44.
     */
    private int m_yearIndex = 0;
    /**
     * Zero-based month, which matches the month wheel index directly.
     */
    private int m_monthIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_month_chart);

        // getIntentData must come first, because findView and getMonthList both read m_className
        // and the DTO it sets.
        getIntentData();
        findView();
        setListener();
        getYearMonth();

        // Mode 0 gives Celsius axis labels; any other value gives Fahrenheit labels at F = C × 9/5
        // + 32, so 37 becomes 98.6. setTemView always maps positions on the 40-to-35 scale.
        SharedPreferences sp = getSharedPreferences("temMode", MODE_PRIVATE); // 读取模式
        int mode = sp.getInt("mode", 0);
        if (mode == 0) {
            m_danweiTv.setText("℃"); // 标题单位
            m_wendu1Tv.setText("40");
            m_wendu2Tv.setText("39");
            m_wendu3Tv.setText("38");
            m_wendu4Tv.setText("37");
            m_wendu5Tv.setText("36");
            m_wendu6Tv.setText("35");
        } else {
            m_danweiTv.setText("℉"); // 标题单位
            m_wendu1Tv.setText("104");
            m_wendu2Tv.setText("102.2");
            m_wendu3Tv.setText("100.4");
            m_wendu4Tv.setText("98.6");
            m_wendu5Tv.setText("96.8");
            m_wendu6Tv.setText("95");
        }

        // The first month shown is the current one, in the same "yyyy-MM" form that the dialog
        // builds and the helpers are queried with.
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy-MM");
        String month = formatMonth.format(new Date());
        m_timeSelectTv.setText(month);

        getMonthList(month);

        // getAverageList reads list.get(0) straight away, so a null or empty list must not reach
        // it.
        if (m_temList != null && m_temList.size() > 0) {
            m_datAverageTemList = getAverageList(m_temList);
        }

        // The grid is sized to the current month's day count.
        m_table = new CTableView(this, 5, getCurrentMonthLastDay());
        m_dayAbl.addView(m_table);

        // The layout's width and height stay zero until layout has run, so markers are placed from
        // this callback.
        ViewTreeObserver observer = m_dayAbl.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // This listener is never removed and counts every pass, so later layouts,
                // including those after a new month is picked, do not draw again from here.
                num++;
                if (num == 1 && m_datAverageTemList != null
                        && m_datAverageTemList.size() > 0) {

                    for (int i = 0; i < m_datAverageTemList.size(); i++) {

                        String datString = m_datAverageTemList.get(i)
                                .getDay();

                        // The last two characters of the day string give the day of the month; a
                        // string ending in "07" gives 7.
                        int day = Integer.parseInt(datString.substring(
                                datString.length() - 2, datString.length()));
                        // The loop index is passed on as the marker's tag, so a tap can find the
                        // same record in m_monthTemList.
                        setTemView(day,
                                m_datAverageTemList.get(i).getTemValue(),
                                m_dayAbl.getWidth(), m_dayAbl.getHeight(), i);
                    }
                }
            }
        });
    }

    /**
     * 获取上个页面传递过来的值
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The caller must supply "name"; if it is absent, getStringExtra returns null and the
        // equals calls below throw.
        m_className = intent.getStringExtra("name");

        // Only the first two caller names carry a DTO; for the pregnancy caller, records are
        // fetched without any id.
        if (m_className.equals("CFamilyHealthActivity")) {
            m_userDTO = (CUserDTO) intent.getSerializableExtra("CUserDTO");
        } else if (m_className.equals("CFeverGroupActivity")) {
            m_memberDTO = (CMembersDTO) intent
                    .getSerializableExtra("CMembersDTO");
        } else if (m_className.equals("CDivinePregnantActivity")) {

        }
    }

    /**
     * 绑定视图控件
     */
    private void findView() {
        m_backLl = (LinearLayout) findViewById(R.id.month_chart_ll_back);
        m_backBtn = (Button) findViewById(R.id.month_chart_btn_back);
        m_nameTv = (TextView) findViewById(R.id.month_chart_tv_name);
        m_titleTv = (TextView) findViewById(R.id.month_chart_tv_title);
        m_danweiTv = (TextView) findViewById(R.id.month_tv_danwei);
        m_wendu1Tv = (TextView) findViewById(R.id.month_tv_wendu1);
        m_wendu2Tv = (TextView) findViewById(R.id.month_tv_wendu2);
        m_wendu3Tv = (TextView) findViewById(R.id.month_tv_wendu3);
        m_wendu4Tv = (TextView) findViewById(R.id.month_tv_wendu4);
        m_wendu5Tv = (TextView) findViewById(R.id.month_tv_wendu5);
        m_wendu6Tv = (TextView) findViewById(R.id.month_tv_wendu6);
        m_timeSelectTv = (TextView) findViewById(R.id.month_chart_tv_time_select);
        m_dayAbl = (AbsoluteLayout) findViewById(R.id.month_chart_abl_day);
        m_dayCountLl = (LinearLayout) findViewById(R.id.month_chart_ll_day_count);

        // One label per day of the current month; setTemView later uses the number of labels to
        // work out horizontal spacing.
        addDayCountView(m_dayCountLl, getCurrentMonthLastDay());

        // The DTO read here was set by getIntentData, which therefore must already have run.
        if (m_className.equals("CFamilyHealthActivity")) {
            m_nameTv.setText(m_userDTO.userName);
        } else if (m_className.equals("CFeverGroupActivity")) {
            m_nameTv.setText(m_memberDTO.membersName);
        } else if (m_className.equals("CDivinePregnantActivity")) {
            m_nameTv.setText(getString(R.string.day_basal_temperature));
        }
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        m_backLl.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_titleTv.setOnClickListener(this);
        m_timeSelectTv.setOnClickListener(this);
    }

    /**
     * 设置点击事件
     */
    public void onClick(View v) {
        // The title is registered for clicks but falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id.month_chart_ll_back:
            case R.id.month_chart_btn_back:
                finish();
                break;
            case R.id.month_chart_tv_time_select:
                // The dialog opens at the last confirmed year and month, or at today's year and
                // month before any choice is made.
                timeSelectDialog(m_yearIndex, m_monthIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 显示天数视图
     *
     * @param linearLayout
     * @param day
     */
    private void addDayCountView(LinearLayout linearLayout, int day){
        // Each label gets layout weight 1, so the labels share the row width equally, one column
        // per day.
        for (int i = 0; i < day; i++) {
            TextView tv = new TextView(this);
            tv.setTextSize(12);
            tv.setText(days_month[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            linearLayout.addView(tv);
        }
    }

    /**
     * getCurrentMonthLastDay() 获取当前月份的总天数
     *
     * @return
     */
    public static int getCurrentMonthLastDay() {
        // Rolling the date keeps the month fixed and wraps within it, so stepping back from day 1
        // lands on the last day; February 2024 gives 29.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);// 把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
        return a.get(Calendar.DATE);
    }

    /**
     * 根据温度在图中显示
     *
     * @param day
     * @param temperature
     */
    private void setTemView(int day, float temperature, int abW, int abH, int i) {

        // Each day takes two horizontal units, and day d sits at unit 2d-1, the centre of its
        // column, over the days of the month on screen (one label each). With 30 days and width
        // 600, k1 is 10, day 1 lands at x 10 and day 30 at x 590.
        float k1 = (float) abW / (m_dayCountLl.getChildCount() * 2);
        // Vertical unit is height/50, and y = (40 − t) × 10 × k2: 40 sits at the top and 35 at 50
        // units, the bottom. With height 500, k2 is 10 and 37.5 lands at y 250.
        float k2 = (float) abH / 50;

        int x = (int) ((day * 2 - 1) * k1);
        int y = (int) ((40 - temperature) * 10 * k2);

        // The x and y computed here are the marker's target point before setBitmapAbsultuLocation
        // shifts it by its fixed offsets.
        setImageView(x, y, i);
    }

    private void setImageView(int x, int y, int i) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.img_show_normal);
        iv.setTag(i);
        iv.setOnClickListener(imageClickListener);
        setBitmapAbsultuLocation(m_dayAbl, iv, x, y);
    }

    /**
     * The layout params are AbsoluteLayout.LayoutParams, so the viewgroup passed in has to be an
     * AbsoluteLayout.
     */
    public void setBitmapAbsultuLocation(ViewGroup viewgroup, View viewChild,
                                          int X, int Y) {
        // Offsets and size scale with screen density. At density 3, the marker moves 16 px left
        // and 14 px up, and is 42 px wide and 28 px high.
        float density = getResources().getDisplayMetrics().density;
        AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, X
                - (int) (8f * density * 2 / 3), Y
                - (int) (7f * density * 2 / 3));
        temperatureLP.height = (int) (14f * density * 2 / 3);
        temperatureLP.width = (int) (14f * density);
        viewChild.setLayoutParams(temperatureLP);

        viewgroup.addView(viewChild);
    }

    private void getMonthList(String month) {
        // The old list is dropped and the helper's result replaces it; if no branch matches,
        // m_temList stays null.
        m_temList.clear();
        m_temList = null;

        if (m_className.equals("CFamilyHealthActivity")) {
            CUserDBHelper userDBHelper = CUserDBHelper.getInstance(this);
            m_temList = userDBHelper.getUserAllTemperatureRecordMonth(
                    m_userDTO.userID, month);

        } else if (m_className.equals("CFeverGroupActivity")) {
            CMembersDBHelper userDBHelper = CMembersDBHelper.getInstance(this);
            m_temList = userDBHelper.getUserAllTemperatureRecordMonth(
                    m_memberDTO.membersID, month);

        } else if (m_className.equals("CDivinePregnantActivity")) {
            CPregnantDBHelper pregnantDBHelper = CPregnantDBHelper
                    .getInstance(this);
            m_temList = pregnantDBHelper.getUserAllTemperatureRecordMonth(month);
        }

    }

    /**
     * 调用递归函数整理温度信息
     */
    private ArrayList<CTemperatureDTO> getAverageList(
            ArrayList<CTemperatureDTO> list) {
        // Each call takes the first record's day, splits the list into that day's records and the
        // rest, stores the day's average at index listNum, then recurses on the rest. Grouping
        // compares day strings, so input need not be sorted, and output keeps the order of first
        // appearance. The recursion goes as deep as there are distinct days. Example: A 36.5, A
        // 37.1, B 36.8 gives A 36.8, then a second call gives B 36.8.
        listNum++;
        ArrayList<CTemperatureDTO> diverseList = new ArrayList<CTemperatureDTO>();
        ArrayList<CTemperatureDTO> dayList = new ArrayList<CTemperatureDTO>();
        dayList.clear();

        // The stored object is the record itself, so setting its value later also changes that
        // entry in the input list.
        m_monthTemList.add(list.get(0));

        for (int i = 0; i < list.size(); i++) {
            String day = list.get(0).getDay();

            if (day.equals(list.get(i).getDay())) {
                dayList.add(list.get(i));
            } else {
                diverseList.add(list.get(i));
            }
        }

        float averageTem = 0;
        for (int j = 0; j < dayList.size(); j++) {
            averageTem += dayList.get(j).getTemValue();
        }

        // dayList always holds at least list.get(0), so the division is never by zero.
        averageTem = averageTem / dayList.size();
        // Locale.US forces a '.' decimal separator, so Float.parseFloat can read back the
        // one-decimal text.
        DecimalFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
        averageTem = Float.parseFloat(df.format(averageTem));

        m_monthTemList.get(listNum).setTemValue(averageTem);

        // diverseList is never null here; an empty remainder ends the recursion.
        if (diverseList != null && diverseList.size() == 0) {
            return m_monthTemList;
        }
        // The returned value is ignored because every call fills and returns the same shared
        // m_monthTemList.
        getAverageList(diverseList);
        return m_monthTemList;
    }

    /**
     * 时间选择对话框
     */
    private void timeSelectDialog(int yearIndex, int monthIndex) {
        // The dialog is shown before its content view is set.
        final Dialog dialog = new Dialog(CMonthChartActivity.this,
                R.style.selectorDialog);
        dialog.show();
        View view = LayoutInflater.from(CMonthChartActivity.this).inflate(
                R.layout.layout_month_select_time_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        final WheelView yearWv = (WheelView) view
                .findViewById(R.id.month_select_time_wv_year);
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy");
        int year = Integer.parseInt(formatMonth.format(new Date()));
        // The year wheel spans 1980 to the current year, so item index = year − 1980, matching
        // m_yearIndex.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1980, year);
        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        yearWv.setViewAdapter(yearAdapter);
        yearWv.setCyclic(true);

        final WheelView monthWv = (WheelView) view
                .findViewById(R.id.month_select_time_wv_month);
        // Months are shown as 01 to 12; wheel index i maps to m_month[i].
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12,
                "%02d");
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        monthWv.setViewAdapter(monthAdapter);
        monthWv.setCyclic(true);

        Button mConfirmBtn = (Button) view
                .findViewById(R.id.month_select_time_btn_confirm);
        Button mCancelBtn = (Button) view
                .findViewById(R.id.month_select_time_btn_cancel);

        yearWv.setCurrentItem(yearIndex);
        monthWv.setCurrentItem(monthIndex);

        mConfirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the query month; year index 44 and month index 2 give "2024-03".
                String month = (yearWv.getCurrentItem() + 1980) + "-"
                        + m_month[monthWv.getCurrentItem()];

                getMonthList(month);

                // When set by getAverageList, this list is m_monthTemList itself, so clearing it
                // also empties the accumulator. Resetting listNum to -1 below then makes the
                // refill start again at index 0.
                if (m_datAverageTemList != null) {
                    m_datAverageTemList.clear();
                    m_datAverageTemList = null;
                }

                if (m_temList != null && m_temList.size() > 0) {
                    listNum = -1;
                    m_datAverageTemList = getAverageList(m_temList);
                }

                // Removes both the old grid and every old marker before redrawing.
                m_dayAbl.removeAllViews();
                CTableView table = new CTableView(CMonthChartActivity.this, 5,
                        getMonthToDay(yearWv.getCurrentItem() + 1980,
                                m_month[monthWv.getCurrentItem()]));

                // The labels are rebuilt before the next layout pass, so setTemView spaces markers
                // by the new month's day count.
                m_dayCountLl.removeAllViews();
                int day = getMonthToDay(yearWv.getCurrentItem() + 1980,
                        m_month[monthWv.getCurrentItem()]);
                addDayCountView(m_dayCountLl, day);

                m_timeSelectTv.setText((yearWv.getCurrentItem() + 1980) + "-"
                        + m_month[monthWv.getCurrentItem()]);
                m_dayAbl.addView(table);
                ViewTreeObserver observer = m_dayAbl.getViewTreeObserver();
                // A fresh listener is needed because the onCreate listener's counter is already
                // past 1.
                observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    int index = 0;

                    @Override
                    public void onGlobalLayout() {
                        // This listener keeps its own counter, so it draws once, and it is
                        // removed after its first pass.
                        index++;
                        if (index == 1) {
                            m_dayAbl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        if (index == 1 && m_datAverageTemList != null
                                && m_datAverageTemList.size() > 0) {

                            for (int i = 0; i < m_datAverageTemList.size(); i++) {

                                String datString = m_datAverageTemList.get(i)
                                        .getDay();

                                int day = Integer.parseInt(datString.substring(
                                        datString.length() - 2,
                                        datString.length()));
                                setTemView(day,
                                        m_datAverageTemList.get(i)
                                                .getTemValue(),
                                        m_dayAbl.getWidth(),
                                        m_dayAbl.getHeight(), i);
                            }
                        }
                    }
                });

                // The chosen positions are saved so the next dialog opens on them.
                m_yearIndex = yearWv.getCurrentItem();
                m_monthIndex = monthWv.getCurrentItem();
                dialog.dismiss();
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getYearMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, the same as the month wheel index.
        m_monthIndex = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        m_yearIndex = year - 1980;
    }

    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The tag is the record's position set in setImageView, and it indexes m_monthTemList.
            int position = (Integer) v.getTag();

            Intent intent = new Intent(CMonthChartActivity.this,
                    CDayChartActivity.class);
            // The caller name and its DTO are passed on, so the day chart can pick its data source
            // the same way; the pregnancy caller sends only the record.
            intent.putExtra("name", m_className);

            Bundle bundle = new Bundle();
            if (m_className.equals("CFamilyHealthActivity")) {
                bundle.putSerializable("CUserDTO", m_userDTO);
            } else if (m_className.equals("CFeverGroupActivity")) {
                bundle.putSerializable("CMembersDTO", m_memberDTO);
            }
            bundle.putSerializable("CTemperatureDTO",
                    m_monthTemList.get(position));

            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Parses "yyyy-MM" as the first day of that month and returns its actual day count; 2023 "02"
     * gives 28 and 2024 "02" gives 29.
     */
    private int getMonthToDay(int year, String month) {

        // 将yyyy-MM转成日期，取该月总天数
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM");
        Date dd = null;
        try {
            dd = sdf0.parse(year + "-" + month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar a = Calendar.getInstance();

        a.setTime(dd);
        return a.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

}
