/*
 * Static helpers that bucket elapsed time into labels, test the gap between two millisecond
 * timestamps, format milliseconds as text and parse date strings back to epoch milliseconds.
 * ChatFormat and getTimeDisplay work as a pair: the first maps a timestamp to a TimeStage by
 * minutes elapsed, and the second maps that stage to display text. The two shared formatters serve
 * the FormatTimeMillis and FormatYYMMDD methods, while each parse method builds its own pattern.
 */
package com.obmevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateManager {

	public static SimpleDateFormat hmFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static SimpleDateFormat yymmddFormat=new SimpleDateFormat("yy-MM-dd");

	public enum TimeStage
	{
		just,beforeMin5,beforeMin10,beforeMin30,beforeMin60
	};
	/**
	 * 按距当前的分钟数划分时间段
	 * @param serverDate
	 * @return
	 */
	public static TimeStage ChatFormat(long serverDate)
	{
		// Integer division truncates to whole minutes, so 7.5 minutes ago gives 7 and beforeMin5,
		// and a timestamp in the future gives a negative value that falls into just.
		long distances=(System.currentTimeMillis()-serverDate)/(1000*60);
		if(distances<=5)
			return TimeStage.just;
		else if(distances<10)
			return TimeStage.beforeMin5;
		else if(distances<30)
			return TimeStage.beforeMin10;
		else if(distances<60)
			return TimeStage.beforeMin30;
		else
			return TimeStage.beforeMin60;
	}



	public static String getTimeDisplay(TimeStage stage)
	{
		switch (stage) {
		case just:return "刚刚";
		case beforeMin5:return "5分钟前";
		case beforeMin10:return "10分钟前";
		case beforeMin30:return "30分钟前";
		case beforeMin60:return "1个小时前";
		default:return "很久以前";
		}
	}
	/**
	 * 判定两个长整型时间间隔是否大于3分钟
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean getDistanceForThreadMin(long d1,long d2)
	{
		// Whole minutes from d2 to d1 are truncated: 179999 ms gives 2 and false, while 180000 ms
		// gives 3 and true; if d2 is later than d1 the value is negative and false.
		long distances=(d1-d2)/(1000*60);
		if(distances>=3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 把毫秒数转换为时间格式
	 * @param missils
	 * @return
	 */
	public static String FormatTimeMillis(String missils)
	{
		String result="未知时间";
		try
		{
			// A non-numeric string throws NumberFormatException, which the empty catch swallows,
			// so the placeholder text is returned.
			long timeMisslis=Long.parseLong(missils);
			result=hmFormat.format(new Date(timeMisslis));
		}
		catch(Exception e)
		{
		}

		return result;
	}
	public static String FormatYYMMDD(String missils)
	{
		String result="未知时间";
		try
		{
			long timeMisslis=Long.parseLong(missils);
			result=yymmddFormat.format(new Date(timeMisslis));
		}
		catch(Exception e)
		{
		}

		return result;
	}

	public static String FormatTimeMillis(long missils)
	{
		String result="未知时间";
		try
		{
			result=hmFormat.format(new Date(missils));
		}
		catch(Exception e)
		{
		}

		return result;
	}
	/**
	 * 判断当前时间 是否是在夜晚
	 * @param missils
	 * @return
	 */
	public static boolean isEvening(long missils)
	{
		Calendar calendar=Calendar.getInstance();
		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		if(hour<8||hour>=23)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public static long getStringToDate(String dateString) {    
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		Date date = new Date();    
		try {    
			// On a ParseException the stack trace is printed and date keeps its initial value, so
			// the current time is returned.
			date = sdf.parse(dateString);    
		} catch (ParseException e) {    
			e.printStackTrace(); 
		}    
		return date.getTime();    
	} 
	
	public static long getDayToDate(String dateString) {    
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");    
		Date date = new Date();    
		try {    
			date = sdf.parse(dateString);    
		} catch (ParseException e) {    
			e.printStackTrace(); 
		}    
		return date.getTime();    
	} 
	
	
	public static long getHourToDate(String dateString) {    
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");    
		Date date = new Date();    
		try {    
			date = sdf.parse(dateString);    
		} catch (ParseException e) {    
			e.printStackTrace(); 
		}    
		return date.getTime();    
	} 
}
