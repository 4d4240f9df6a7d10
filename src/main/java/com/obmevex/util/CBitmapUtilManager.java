/*
 * Static helpers that size and place images from a scale factor and the screen density, and that
 * turn a temperature into three digit images plus a unit image. getBitmapAtt and setDirectionDTO
 * run sizes and margins through pxToDip, and the set*Location methods then apply them as layout
 * parameters, some also adding the view to its parent. setFloatToInt splits a reading into digits
 * that setNumBitmapShow or setBathroomNumBitmapShow draw. The unit comes from the "temMode"
 * preference that the settings screen writes, where 1 means Fahrenheit and any other value leaves
 * Celsius.
 */
package com.obmevex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmevex.bean.CDirectionDTO;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.therm.R;

/**
 * 图片工具管理
 *
 */
public class CBitmapUtilManager {
	
	//获得px的图片大小
	public static CImageAttributeDTO getBitmapAtt(Context context, int bitmapId, float scalt){

		CImageAttributeDTO attribDTO = new CImageAttributeDTO();
		// Decodes the whole bitmap only to read its pixel size.
		Bitmap bitmapTemp = BitmapFactory.decodeResource(context.getResources(), bitmapId);
		// With scalt at most 1 the size is multiplied by scalt first; in the middle density band
		// pxToDip divides by scalt again, so a 200 px width with scalt 0.5 at density 2.0 comes
		// back as 200.
		if(scalt > 1){
			
			attribDTO.setWidth(pxToDip( context, bitmapTemp.getWidth(), scalt));
			attribDTO.setHeight(pxToDip( context, bitmapTemp.getHeight(), scalt));
		}else{
			
			attribDTO.setWidth(pxToDip( context, bitmapTemp.getWidth()*scalt, scalt));
			attribDTO.setHeight(pxToDip( context, bitmapTemp.getHeight()*scalt, scalt));
		}
		return attribDTO;
	}
	
	//px转dip并缩放
	public static int pxToDip(Context context, double px, float scalt){

		// The result depends on the density band. At density 2.0, px 100 and scalt 2 give 50; at
		// 3.0 they give 75; at 1.0 the scale is ignored and 100 stays 100. Density exactly 1.5
		// falls into the last branch: 100 / 1.5 + 0.5 truncates to 67.
		final float density = context.getResources().getDisplayMetrics().density;  
	    if(density > 1.5 && density < 3.0){
	    	
	    	return (int) (px / scalt + 0.5f);
	    }else if(density >= 3.0){
	    	
	    	return (int) (px / scalt * 1.5f + 0.5f);
	    }else{
	    	
	    	return (int) (px / density + 0.5f);
	    }
	}
	
	//设置方向
	public static  CDirectionDTO setDirectionDTO( Context context, float scaltLeft, float scaltTop, float scaltRight, float scaltBottom, float scalt){
		
		// Each margin is multiplied by scalt before pxToDip; in the middle density band the two
		// cancel, so a margin of 10 stays 10.
		CDirectionDTO directionDTO = new CDirectionDTO();
		
		directionDTO.setLeft(pxToDip( context, scaltLeft * scalt, scalt));
		directionDTO.setTop(pxToDip( context, scaltTop * scalt, scalt));
		directionDTO.setRight(pxToDip( context, scaltRight * scalt , scalt));
		directionDTO.setBottom(pxToDip( context, scaltBottom * scalt, scalt));
		
		return directionDTO;
	}
	
	//设置图片位置
	public static void setBitmapLocation(View layout, View imgView, CImageAttributeDTO imageAttribute, CDirectionDTO directionDTO){
		
		// Starts from the params of the layout argument, not those of imgView, then replaces the
		// margins and the size.
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
		marginParams.setMargins(directionDTO.getLeft(), 
		                          directionDTO.getTop(), 
		                          directionDTO.getRight(),
		                          directionDTO.getBottom());
		// FrameLayout parameters with top-left gravity, so the left and top margins set the
		// image's position inside a FrameLayout parent.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginParams);
		layoutParams.height = imageAttribute.getHeight();
		layoutParams.width = imageAttribute.getWidth();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		imgView.setLayoutParams(layoutParams);
	}
	
	//线性设置图片位置
    public static void setBitmapLinearLocation(ViewGroup layout, View imgView, CImageAttributeDTO imageAttribute, CDirectionDTO directionDTO){
		
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout.getLayoutParams());
		marginParams.setMargins(directionDTO.getLeft(), 
		                          directionDTO.getTop(), 
		                          directionDTO.getRight(),
		                          directionDTO.getBottom());
		// Horizontal centring makes the left and right margins act around the centred image in a
		// LinearLayout parent.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
		layoutParams.height = imageAttribute.getHeight();
		layoutParams.width = imageAttribute.getWidth();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		imgView.setLayoutParams(layoutParams);
	}
	
	//创建Absulute 的数字tv
	public static void setBitmapAbsultuLocation(ViewGroup layout, View view, CImageAttributeDTO imageAttribute, CDirectionDTO directionDTO){
		
		  // The WRAP_CONTENT values are overwritten by the attribute size just below; only the x
		  // and y taken from the left and top margins remain.
		  AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
				 AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				 AbsoluteLayout.LayoutParams.WRAP_CONTENT,  
				 directionDTO.getLeft(),
				 directionDTO.getTop());
		  
		  temperatureLP.height = imageAttribute.getHeight();
		  temperatureLP.width = imageAttribute.getWidth();
		  view.setLayoutParams(temperatureLP);
		  // Adds the view to layout, so it must not already have a parent; Android refuses a
		  // second parent.
		  layout.addView(view);
	}
	
	//创建Absulute 的数字tv
	public static void setBitmapAbsultuLocation(ViewGroup layout, View view, CImageAttributeDTO imageAttribute, int X, int Y){
		
		  AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
				 AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				 AbsoluteLayout.LayoutParams.WRAP_CONTENT,  
				 X,
				 Y);
		  
		  temperatureLP.height = imageAttribute.getHeight();
		  temperatureLP.width = imageAttribute.getWidth();
		  view.setLayoutParams(temperatureLP);
		  // Same as the overload above, but with explicit x and y.
		  layout.addView(view);
	}
	
	//处理数字跟标记
	public static int[] setFloatToInt(Context context, float f){
        
		//根据模式转换值
		int model=context.getSharedPreferences("temMode",
				Context.MODE_PRIVATE).getInt("mode", 0);
		float fTemp = 0.0f;
		// Mode 1 converts to Fahrenheit, e.g. 36.5 gives 32 + 9 * 36.5 / 5 = 97.7.
		if(model == 1){
			
			fTemp = 32 + (9*(f))/5;
		}else{
			
			fTemp = f;
		}
		//扩大10倍并取整
		int intTemp = (int)((fTemp*10));
		// The value times ten, truncated toward zero, gives hundreds, tens and units; 36.5 gives
		// 365, so [3, 6, 5]. A value of 100.0 or more gives a first digit of 10 or more.
		int[] number = new int[3];
		//百位
		number[0] = intTemp / 100;
		//十位
		number[1] = (intTemp % 100)/10;
		//个位
		number[2] = (intTemp % 10);
		return number;
	}
	
	//绑定数字到控件0-9数字
	public static void setNumBitmapShow(int type, ImageView imgView, int num){
        
        // Only type decides the image for 0; the other digits ignore it.
        switch (num) {
		
		case 0:{
			//0
			if(type == 0){
				
				imgView.setImageResource(R.drawable.img_test_number);
			}
			else{
				
				imgView.setImageResource(R.drawable.img_test_number_0);
			}
		}break;
		
		case 1:{
			//1
			imgView.setImageResource(R.drawable.img_test_number_1);
		}break;
		
		case 2:{
			//2
			imgView.setImageResource(R.drawable.img_test_number_2);
		}break;
		
		case 3:{
			//3
			imgView.setImageResource(R.drawable.img_test_number_3);
		}break;
		
		case 4:{
			//4
			imgView.setImageResource(R.drawable.img_test_number_4);
		}break;
		
		case 5:{
			//5
			imgView.setImageResource(R.drawable.img_test_number_5);
		}break;
		
		case 6:{
			//6
			imgView.setImageResource(R.drawable.img_test_number_6);
		}break;
		
		case 7:{
			//7
			imgView.setImageResource(R.drawable.img_test_number_7);
		}break;
		
		case 8:{
			//8
			imgView.setImageResource(R.drawable.img_test_number_8);
		}break;
		
		case 9:{
			//9
			imgView.setImageResource(R.drawable.img_test_number_9);
		}break;

		// Anything outside 0 to 9, such as a first digit of 10, shows the 9 image.
		default:
			imgView.setImageResource(R.drawable.img_test_number_9);
			break;
		}
	}
	
	//绑定数字到控件0-9数字
	public static void setBathroomNumBitmapShow(int type, ImageView imgView, int num){
        
        // Same mapping as setNumBitmapShow but with the bathroom digit images.
        switch (num) {
		
        case 0:{
			//0
			if(type == 0){
				
				imgView.setImageResource(R.drawable.img_test_number);
			}
			else{
				
				imgView.setImageResource(R.drawable.img_bathroom_0);
			}
		}break;
		
		case 1:{
			//1
			imgView.setImageResource(R.drawable.img_bathroom_1);
		}break;
		
		case 2:{
			//2
			imgView.setImageResource(R.drawable.img_bathroom_2);
		}break;
		
		case 3:{
			//3
			imgView.setImageResource(R.drawable.img_bathroom_3);
		}break;
		
		case 4:{
			//4
			imgView.setImageResource(R.drawable.img_bathroom_4);
		}break;
		
		case 5:{
			//5
			imgView.setImageResource(R.drawable.img_bathroom_5);
		}break;
		
		case 6:{
			//6
			imgView.setImageResource(R.drawable.img_bathroom_6);
		}break;
		
		case 7:{
			//7
			imgView.setImageResource(R.drawable.img_bathroom_7);
		}break;
		
		case 8:{
			//8
			imgView.setImageResource(R.drawable.img_bathroom_8);
		}break;
		
		case 9:{
			//9
			imgView.setImageResource(R.drawable.img_bathroom_9);
		}break;

		default:
			imgView.setImageResource(R.drawable.img_bathroom_9);
			break;
		}
	}
	
	//绑定符号图片
	public static void setUnitBitmapShow(Context context, ImageView imgView){
        
		//根据模式转换值
		int model= context.getSharedPreferences("temMode",
				Context.MODE_PRIVATE).getInt("mode", 0);
        
        // Reads the same preference as setFloatToInt, so the unit image matches the converted
        // digits.
        switch (model) {
		
		case 0:{
			//C
			imgView.setImageResource(R.drawable.img_test_number_c);
		}break;
		
		case 1:{
			//F
			imgView.setImageResource(R.drawable.img_test_number_f);
		}break;

		// Any other mode leaves the current image unchanged.
		default:
			break;
		}
	}
	
	//绑定符号图片
	public static void setBathroomUnitBitmapShow(Context context, ImageView imgView){
        
		//根据模式转换值
		int model= context.getSharedPreferences("temMode",
				Context.MODE_PRIVATE).getInt("mode", 0);
        
        // Same as setUnitBitmapShow but with the bathroom unit images.
        switch (model) {
		
		case 0:{
			//C
			imgView.setImageResource(R.drawable.img_bathroom_number_c);
		}break;
		
		case 1:{
			//F
			imgView.setImageResource(R.drawable.img_bathroom_number_f);
		}break;

		default:
			break;
		}
	}
}
