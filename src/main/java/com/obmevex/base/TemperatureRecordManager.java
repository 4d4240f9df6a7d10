/*
 * Picks a status image or paint colour for a temperature reading, and merges a reading into a list
 * of per-day records. A single shared instance comes from sharedTemperatureRecordManager. It holds
 * no fields of its own, so each method works only on its arguments. Every image method first reads
 * a boolean from the application's checkLanguage: true selects the img_us_baby_* drawables, false
 * the generic body/object drawables. It then compares the reading with fixed or caller-given
 * bounds and sets one image on the ImageView. A null ImageView gets no image set.
 */
package com.obmevex.base;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;

import com.obmevex.therm.R;
import com.obmevex.zzframework.SystemRunning;
import com.obmevex.therm.application.CThermometerApplication;

import java.util.ArrayList;
import java.util.Calendar;

public class TemperatureRecordManager
{
	/**
	 * Created lazily by sharedTemperatureRecordManager and then reused for the life of the
	 * process.
	 */
	private static TemperatureRecordManager recordManager=null;
	/**
	 * Creates the instance and runs managerInit only on the first call; later calls return the
	 * same object without running init again.
	 */
	public static TemperatureRecordManager sharedTemperatureRecordManager()
	{
		if(recordManager==null)
		{
			recordManager=new TemperatureRecordManager();
			recordManager.managerInit();
		}
		return recordManager;
	}
	void managerInit()
	{}
	/**
	 * Five bands for a body reading: below 35 low, 35 to 37.2 normal, above 37.2 up to 38, above
	 * 38 up to 39, and above 39. For example, 37.5 fails the first two tests and lands in the
	 * third band. A NaN reading fails every comparison, so the image is left as it was.
	 */
	public void manTemperatureColorChange(Context context, ImageView temp_label, float value) 
	{
		// The cast requires the application object to be a CThermometerApplication; any other
		// Application type throws ClassCastException here.
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value>=35 && value<=37.2f) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_us_baby_ok);
				}
			} else if (value < 35) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
			} else if (value > 37.2f && value <= 38) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_slight_fever);
				}
			} else if (value > 38 && value <= 39) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_high_fever);
				}
			} else if (value > 39) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_ultra_high_fever);
				}
			}
		}else{
			if (value>=35 && value<=37.2f) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_body_temperature_normal);
				}
			} else if (value < 35) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_object_temperature_low);
				}
			} else if (value > 37.2f && value <= 38) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_body_temperature_low);
				}
			} else if (value > 38 && value <= 39) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_body_temperature_high);
				}
			} else if (value > 39) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_body_temperature_super_high);
				}
			}
		}
	}
	/**
	 * Three bands: 37.2 or below is low, above 37.2 up to 39 is normal, and above 39 is high. So
	 * 39.0 is still normal and 39.1 is high. NaN sets no image.
	 */
	public void objectTemperatureColorChange(Context context, ImageView temp_label, float value) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value <= 37.2f) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
			} else if (value > 37.2f && value <= 39) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
				}
			} else if (value > 39) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_high);
				}
			}
		}else{
			if (value <= 37.2f) {
				if (temp_label != null) {
					temp_label.setImageResource(R.drawable.img_object_temperature_low);
				}
			} else if (value > 37.2f && value <= 39) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_normal);
				}
			} else if (value > 39) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_high);
				}
			}
		}
	}
	/**
	 * The ok band runs from five below milkTemValue up to milkTemValue, both ends inclusive. With
	 * milkTemValue 50, 44 is low, 45 and 50 are ok, and 50.5 is high. Because the last branch is a
	 * bare else, a NaN reading fails both tests and shows the ok image.
	 */
	public void teaWaterTemChange(Context context,ImageView temp_label, float value, float milkTemValue) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < (milkTemValue - 5)) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
			} else if (value > milkTemValue) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_water_temperature_high);
				}
			} else {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
				}
		}
		}else{
			if (value < (milkTemValue - 5)) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_object_temperature_low);
				}
			} else if (value > milkTemValue) {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_object_temperature_high);
				}
			} else {
				if (temp_label != null) {
					temp_label
							.setImageResource(R.drawable.img_object_temperature_normal);
				}
		}
		}
	}
	/**
	 * Fixed band: below 38 is low, above 45 is high, and 38 to 45 inclusive is ok. As in
	 * teaWaterTemChange, NaN falls through to the ok image.
	 */
	public void teaTemChange(Context context,ImageView temp_label, float value) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < 38) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
		} else if (value > 45) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_high);
			}
		} else {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
			}
		}
		}else{
			if (value < 38) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_low);
				}
		} else if (value > 45) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_high);
			}
		} else {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_normal);
			}
		}
		}
	}
	// shower
	public void bathroomObjectTemChange(Context context, ImageView temp_label, float value) 
	{
		// Same bounds as teaTemChange except that the ok band is 38 to 42 inclusive. Every branch
		// has an explicit test, so a NaN reading sets no image.
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < 38) {
				if(temp_label!=null){
					temp_label.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
		} else if (value >= 38 && value <= 42) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
			}
		} else if (value > 42) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_high);
			}
		}
		}else{
			if (value < 38) {
				if(temp_label!=null){
					temp_label.setImageResource(R.drawable.img_object_temperature_low);
				}
		} else if (value >= 38 && value <= 42) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_normal);
			}
		} else if (value > 42) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_high);
			}
		}
		}
	}
	/**
	 * The ok band is milkTemValue plus or minus 3, both ends inclusive. With milkTemValue 40, 36.9
	 * is low, 37 and 43 are ok, and 43.1 is high. NaN reaches the bare else and shows ok.
	 */
	public void milkWaterTemChange(Context context, ImageView temp_label, float value, float milkTemValue) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < (milkTemValue - 3)) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
		} else if (value > (milkTemValue + 3)) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_high);
			}
		} else {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
			}
		}
		}else{
			if (value < (milkTemValue - 3)) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_low);
				}
		} else if (value > (milkTemValue + 3)) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_high);
			}
		} else {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_normal);
			}
		}
		}
	}
	/**
	 * Fixed ok band of 38 to 42 inclusive. Like milkWaterTemChange it ends in a bare else, so NaN
	 * shows ok.
	 */
	public void milkTemChange(Context context, ImageView temp_label, float value) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < 38) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
			} else if (value > 42) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_high);
				}
			} else {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
				}
			}
		}else{
			if (value < 38) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_low);
				}
			} else if (value > 42) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_high);
				}
			} else {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_normal);
				}
			}
		}
	}
	/**
	 * Ok band of 22 to 26 inclusive, with below 22 low and above 26 high. All three branches test
	 * the value, so NaN sets nothing.
	 */
	public void bathroomEnTemChange(Context context, ImageView temp_label, float value) 
	{
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < 22) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
		} else if (value >= 22 && value <= 26) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
			}
		} else if (value > 26) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_high);
			}
		}
		}else{
			if (value < 22) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_low);
				}
		} else if (value >= 22 && value <= 26) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_normal);
			}
		} else if (value > 26) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_high);
			}
		}
		}
	}
	// bedroom
	public void bedroomTemChange(Context context, ImageView temp_label, float value) 
	{
		// Same shape as bathroomEnTemChange with a narrower ok band of 22 to 24 inclusive, so 25
		// already shows high.
		boolean languageCheck=((CThermometerApplication)context.getApplicationContext()).checkLanguage();
		if(languageCheck==true){
			if (value < 22) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_us_baby_water_temperature_low);
				}
		} else if (value >= 22 && value <= 24) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_ok);
			}
		} else if (value > 24) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_us_baby_water_temperature_high);
			}
		}
		}else{
			if (value < 22) {
				if(temp_label!=null){
					temp_label
					.setImageResource(R.drawable.img_object_temperature_low);
				}
		} else if (value >= 22 && value <= 24) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_normal);
			}
		} else if (value > 24) {
			if(temp_label!=null){
				temp_label
				.setImageResource(R.drawable.img_object_temperature_high);
			}
		}
		}
	}
	/**
	 * Colours the paint by reading: 36 to 37.2 green, up to 38 blue, up to 39 yellow, up to 41
	 * orange, and above 41 red. Below 36, for example 35.5, no branch matches and the paint keeps
	 * whatever colour it already had.
	 */
	public void personTemperatureColorChange(Paint temp_paint,float value){
		// Colours are resolved through the main activity held by SystemRunning rather than a
		// Context argument, so that activity must already be set when this runs.
		Context context=SystemRunning.sharedSystemRunning().getMainActivity();
		 if(value>=36&&value<=37.2f){
				temp_paint.setColor(context.getResources().getColor(R.color.green)); 
			}else if(value>37.2f&&value<=38){
				temp_paint.setColor(context.getResources().getColor(R.color.blue)); 
			}else if(value>38&&value<=39){
				temp_paint.setColor(context.getResources().getColor(R.color.yellow));
			}else if(value>39&&value<=41){
				temp_paint.setColor(context.getResources().getColor(R.color.orange));
			}else if(value>41){
				temp_paint.setColor(context.getResources().getColor(R.color.red));
			}
		
	}
	/**
	 * Stamps cur_record with today's local midnight. If a stored record has exactly that time, its
	 * value is replaced by the mean of the two. Otherwise the list is left unchanged and
	 * cur_record is not added to it.
	 */
	public void updateCurDayTemperatureData(int userID,ArrayList<TemperatureRecord> records,TemperatureRecord cur_record){
		Calendar curdate=Calendar.getInstance();
		// Keeps year, month and day and zeroes hours, minutes and seconds in the default time
		// zone. This set call leaves milliseconds untouched, so the next line clears them; without
		// it, two stamps from the same day would differ and never match.
		curdate.set(curdate.get(Calendar.YEAR), curdate.get(Calendar.MONTH), curdate.get(Calendar.DATE),0,0,0);
		curdate.set(Calendar.MILLISECOND, 0);
		// Overwrites any time the caller had already put in cur_record.
		cur_record.time=curdate.getTimeInMillis();
		long curtime=cur_record.time;
		long oldtime=0;
		float aver_value=0;
		if(records.size()!=0){
		for(int i=0;i<records.size();i++){
			oldtime=records.get(i).time;
			if(curtime==oldtime){
				// Averages only the stored value with the new one, not all of the day's readings.
				// A stored 37 and a new 38 give 37.5; a further 39 then gives 38.25.
				aver_value=(cur_record.recordValue+records.get(i).recordValue)/2;
				records.get(i).recordValue=aver_value;
				// Stops at the first match, so if the list holds several records for the same day,
				// only the earliest in list order is updated.
				return;
			}
		}
		}
	}


}
