/*
 * Welcome pager for the first start. It saves the current date, picks the US or default image set
 * through checkLanguage, and shows one page per image with a row of dots marking the selected
 * page. A page-change listener moves the highlight between dots. Tapping the last page opens
 * CHomeActivity if the "first" preference is still unset, clears that preference, and closes the
 * pager either way.
 */
package com.obmevex.therm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmevex.therm.application.CThermometerApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CFirstStartPageActivity extends CBaseActivity
{
	private ViewPager viewpager;
	private LinearLayout pointLinear;
	private ImageView[] m_imgs;
	private int m_positon = 0;
	private int m_currentItem;
	private int[] pageImages;
	private int[] images = {R.drawable.img_welcome_page_1,R.drawable.img_welcome_page_2,
			R.drawable.img_welcome_page_3,R.drawable.img_welcome_page_4};
	private int[] imagesUS = {R.drawable.img_us_welcome_page_1,R.drawable.img_us_welcome_page_2,
			R.drawable.img_us_welcome_page_3,R.drawable.img_us_welcome_page_4};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_first_start_page);
		// Runs on every creation, so the stored date is overwritten by the latest one as a
		// year-month-day string.
		saveFirstTime(getFirstSystemTime());
		CThermometerApplication checkLanguageApplication  = (CThermometerApplication) getApplicationContext();
		boolean isUS = checkLanguageApplication.checkLanguage();
		if(isUS)
		{
			pageImages = new int[imagesUS.length];
			// pageImages now refers to the chosen array itself, not a copy.
			pageImages = imagesUS;
		}
		else
		{
			pageImages = new int[images.length];
			pageImages = images;
		}
		// Order matters. initViews finds pointLinear, setFillingView inflates the dots into it,
		// and setPictureNum reads those children. The dot count comes from images.length while
		// setPictureNum reads pageImages.length children, so both image arrays must keep the same
		// length.
		initViews();
 		setFillingView(images.length);
 		setPictureNum();
	}
	
	private void initViews() 
	{
		//实例化ViewPager
		viewpager = (ViewPager) findViewById(R.id.first_start_vp_show);
		//实例化线性布局
		pointLinear = (LinearLayout) findViewById(R.id.first_start_ll_chang);
		//设置ViewPager的adapter
		viewpager.setAdapter(new WelcomPageAdapter());
		//设置监听
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
        {
			@Override
			public void onPageSelected(int position) 
			{
            	// The old dot is reset before the new one is lit; m_currentItem starts at 0 from
            	// setPictureNum, so the first swipe resets dot 0.
            	m_imgs[m_currentItem].setImageResource(R.drawable.img_welcome_page_point);
            	m_imgs[position].setImageResource(R.drawable.img_welcome_page_point_cur);
            	m_currentItem = position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) 
			{
			}
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}
        });
	}
	private void saveFirstTime(String time)
	{
		SharedPreferences setting = getSharedPreferences("FirstStartTime", MODE_PRIVATE);
		SharedPreferences.Editor edit = setting.edit();
		edit.putString("time", time);
		edit.commit();
	}
	private String getFirstSystemTime()
	{
		// Formats in the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//获得日期
		String str = sdf.format(new Date());
		return str;
	}
	/**
	 * 进行线性布局填充的方法
	 * @param num
	 */
	private void setFillingView(int num)
	{
		LayoutInflater inflater  = LayoutInflater.from(this);
		for(int i=0; i<num; i++)
		{
			// With a null parent, the point layout's root layout attributes are not applied;
			// addView gives each dot default wrap-content parameters.
			View point = inflater.inflate(R.layout.layout_first_bottom_point,null);
			pointLinear.addView(point);
			pointLinear.invalidate();
		}
	}
	
	/**
	 * 为相应的imgPoint绑定相应的imageview
	 */
	private void setPictureNum()
	{
		// Needs a dot child for each index below pageImages.length; with four images and four dots
		// that is children 0 to 3.
		m_imgs = new ImageView[pageImages.length];
		for(int i=0; i<pageImages.length; i++)
		{
			//获取每个小点的ImageView
			m_imgs[i]  = (ImageView) pointLinear.getChildAt(i).findViewById(R.id.first_bottom_imgv_point);
			//将所有小圆点设置为默认图片
			m_imgs[i].setImageResource(R.drawable.img_welcome_page_point);
		}
		m_currentItem = 0;
		m_imgs[m_currentItem].setImageResource(R.drawable.img_welcome_page_point_cur);
	}
	/**
	 * ViewPager滑动的Adapter
	 */
	class WelcomPageAdapter extends PagerAdapter implements View.OnClickListener
	{
		@Override
		public int getCount() 
		{//返回pager的数目  
			return pageImages.length;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{//创建指定位置上的页面元素（view）

			ImageView iv  = new ImageView(CFirstStartPageActivity.this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(params);//将新的view添加到容器Container中
			// The ImageView is both the page and its key, which isViewFromObject matches by
			// identity and destroyItem removes.
			container.addView(iv);
			//将指定位置的图片填充上去
			iv.setBackgroundResource(pageImages[position]);
			// Only the final page (index 3 of four) takes clicks, so tapping earlier pages does
			// nothing.
			if(position == pageImages.length - 1)
			{
				iv.setOnClickListener(this);
			}
			return iv;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{//直接在当前容器中删除该view  
			container.removeView((View)object);//将指定index（position）位置的view删除
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{//判断view是否与对象对应  
			return arg0 == arg1;
		}

		@Override
		public void onClick(android.view.View v) 
		{
			
			SharedPreferences sp= getSharedPreferences("FirstStart", MODE_PRIVATE);
         	// Defaults to true when the key is absent, so only the first tap ever opens
         	// CHomeActivity; later visits just close the pager.
         	boolean isFirst=sp.getBoolean("first", true); 
            if(isFirst)
            {
            	Intent intent = new Intent(CFirstStartPageActivity.this, CHomeActivity.class);
				CFirstStartPageActivity.this.startActivity(intent);
                SharedPreferences setting = getSharedPreferences("FirstStart", MODE_PRIVATE);
                SharedPreferences.Editor edit = setting.edit();
                edit.putBoolean("first", false);       	
            	edit.commit();
            }
            // Finishes whether or not the home screen was started.
            CFirstStartPageActivity.this.finish();
			
		}
		
	}
}
