/*
 * Shows the help images of one topic in a swipeable pager with a current and a total page count.
 * onCreate reads the topic position from the intent, binds the views, picks an image set with
 * selectArray and only then sets the adapter, because the counter and the adapter both read
 * images. The US set is chosen when the application's checkLanguage returns true, and the other
 * set otherwise. Each page is a ZoomImageView decoded from its drawable when the pager creates it
 * and removed when the pager destroys it.
 */
package com.obmevex.therm.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.util.ZoomImageView;

public class CHelpPagerActivity extends CBaseActivity implements OnClickListener{
    private LinearLayout m_backLl = null;
    private Button m_backBtn = null;
    private ViewPager m_pagerShowVp = null;
    private TextView m_currentPagerTv = null;
    private TextView m_tatolPagerTv = null;

    /**
     * Image set shown by the pager; selectArray points it at one of the arrays below, and
     * HelpPageAdapter and the page counter read it.
     */
    private int[] images = null;

    /**
     * Sets one to eight match list positions 0 to 7, and each array holds that topic's pages in
     * order.
     */
    private int[] images1 = new int[]{R.drawable.img_help_pager_1_1 ,R.drawable.img_help_pager_1_2,
            R.drawable.img_help_pager_1_3};
    private int[] images2 = new int[]{R.drawable.img_help_pager_2_1 ,R.drawable.img_help_pager_2_2,
            R.drawable.img_help_pager_2_3};
    private int[] images3 = new int[]{R.drawable.img_help_pager_3_1 ,R.drawable.img_help_pager_3_2};
    private int[] images4 = new int[]{R.drawable.img_help_pager_4_1 };
    private int[] images5 = new int[]{R.drawable.img_help_pager_5_1 ,R.drawable.img_help_pager_5_2};
    private int[] images6 = new int[]{R.drawable.img_help_pager_6_1 ,R.drawable.img_help_pager_6_2,
            R.drawable.img_help_pager_6_3};
    private int[] images7 = new int[]{R.drawable.img_help_pager_7_1 ,R.drawable.img_help_pager_7_2,
            R.drawable.img_help_pager_7_3,R.drawable.img_help_pager_7_4};
    private int[] images8 = new int[]{R.drawable.img_help_pager_8_1 ,R.drawable.img_help_pager_8_2};
    private int[] images9 = new int[]{R.drawable.img_help_pager_1_1 ,R.drawable.img_help_pager_1_2,
            R.drawable.img_help_pager_1_3};
    
    /**
     * Same topics as the arrays above, used when checkLanguage returns true; each US set has as
     * many pages as its counterpart.
     */
    private int[] imagesUS1 = new int[]{R.drawable.img_us_help_pager_1_1 ,R.drawable.img_us_help_pager_1_2,
            R.drawable.img_us_help_pager_1_3};
    private int[] imagesUS2 = new int[]{R.drawable.img_us_help_pager_2_1 ,R.drawable.img_us_help_pager_2_2,
            R.drawable.img_us_help_pager_2_3};
    private int[] imagesUS3 = new int[]{R.drawable.img_us_help_pager_3_1 ,R.drawable.img_us_help_pager_3_2};
    private int[] imagesUS4 = new int[]{R.drawable.img_us_help_pager_4_1 };
    private int[] imagesUS5 = new int[]{R.drawable.img_us_help_pager_5_1 ,R.drawable.img_us_help_pager_5_2};
    private int[] imagesUS6 = new int[]{R.drawable.img_us_help_pager_6_1 ,R.drawable.img_us_help_pager_6_2,
            R.drawable.img_us_help_pager_6_3};
    private int[] imagesUS7 = new int[]{R.drawable.img_us_help_pager_7_1 ,R.drawable.img_us_help_pager_7_2,
            R.drawable.img_us_help_pager_7_3,R.drawable.img_us_help_pager_7_4};
    private int[] imagesUS8 = new int[]{R.drawable.img_us_help_pager_8_1 ,R.drawable.img_us_help_pager_8_2};

    /**
     * Topic index chosen in CHelpActivity; it stays 0 until getIntentData reads the extra.
     */
    private int poistion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_pager);
        getIntentData();
        findView();
        setListener();
        
        selectArray(poistion);

        setAdapter();
    }

    /**
     * getIntExtra returns 0 when the extra is absent, so a launch without it shows the first
     * topic.
     */
    private void getIntentData(){
        poistion = getIntent().getIntExtra("poistion", 0);
    }

    private void findView(){
        m_backLl = (LinearLayout)findViewById(R.id.help_pager_ll_back);
        m_backBtn = (Button)findViewById(R.id.help_pager_btn_back);
        m_pagerShowVp = (ViewPager)findViewById(R.id.help_pager_vp_show);
        m_currentPagerTv = (TextView)findViewById(R.id.help_pager_tv_current_pager);
        m_tatolPagerTv = (TextView)findViewById(R.id.help_pager_tv_tatol_pager);
    }

    private void setListener(){
        m_backLl.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.help_pager_ll_back:
        case R.id.help_pager_btn_back:
            this.finish();
            break;
        default:
            break;
        }
    }

    /**
     * topic is the list position from CHelpActivity. Only 0 to 7 select a set.
     */
    private void selectArray(int topic) {
        // A true checkLanguage selects the US arrays. Each case ends with images referring to the
        // chosen array itself, and any topic outside 0 to 7 leaves images as it was. For example,
        // topic 6 with checkLanguage false gives images7 and a total of 4 pages.
        CThermometerApplication application = (CThermometerApplication)getApplicationContext();
        boolean languageCheck = application.checkLanguage();
        if (languageCheck) {
            switch (topic) {
            case 0:
                images = new int[imagesUS1.length];
                images = imagesUS1;
                break;
            case 1:
                images = new int[imagesUS2.length];
                images = imagesUS2;
                break;
            case 2:
                images = new int[imagesUS3.length];
                images = imagesUS3;
                break;
            case 3:
                images = new int[imagesUS4.length];
                images = imagesUS4;
                break;
            case 4:
                images = new int[imagesUS5.length];
                images = imagesUS5;
                break;
            case 5:
                images = new int[imagesUS6.length];
                images = imagesUS6;
                break;
            case 6:
                images = new int[imagesUS7.length];
                images = imagesUS7;
                break;
            case 7:
                images = new int[imagesUS8.length];
                images = imagesUS8;
                break;
            default:
                break;
            }
        }else {
            switch (topic) {
            case 0:
                images = new int[images1.length];
                images = images1;
                break;
            case 1:
                images = new int[images2.length];
                images = images2;
                break;
            case 2:
                images = new int[images3.length];
                images = images3;
                break;
            case 3:
                images = new int[images4.length];
                images = images4;
                break;
            case 4:
                images = new int[images5.length];
                images = images5;
                break;
            case 5:
                images = new int[images6.length];
                images = images6;
                break;
            case 6:
                images = new int[images7.length];
                images = images7;
                break;
            case 7:
                images = new int[images8.length];
                images = images8;
                break;
            default:
                break;
            }
        }
    }

    
    private void setAdapter() {
        // The counter starts at 1 because a newly set pager opens on position 0; the total is the
        // length of the chosen set.
        m_currentPagerTv.setText("1");
        m_tatolPagerTv.setText(images.length+"");

        m_pagerShowVp.setAdapter(new HelpPageAdapter());
        m_pagerShowVp.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pager positions start at 0, so position 2 is shown as page 3.
                m_currentPagerTv.setText((position + 1) + "");
                m_tatolPagerTv.setText(images.length+"");
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    class HelpPageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The pager asks for this many pages, one per drawable in images.
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new full-size ZoomImageView added to the container and returned as
            // the page key, which isViewFromObject compares by identity.
            ZoomImageView iv = new ZoomImageView(CHelpPagerActivity.this);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            iv.requestLayout();
            container.addView(iv);
            // The bounds check guards the array read, and every position below getCount passes it.
            // A full bitmap is decoded from the resource each time a page is created.
            if (position < images.length) {
                Bitmap bitmap =BitmapFactory.decodeResource(getResources(), images[position]);
                iv.setImageBitmap(bitmap);
            }
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view the pager no longer needs; instantiateItem builds it again if
            // the user swipes back.
            container.removeView((View)object);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
    }

}
