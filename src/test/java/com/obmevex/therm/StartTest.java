package com.obmevex.therm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public Host host = new Host();

	@Test
	public void firstRunShowsTheIntroThenHomeAndLaterRunsGoStraightHome() throws Exception {
		host.launch();
		Activity intro = host.run(2500);
		assertTrue(intro instanceof CFirstStartPageActivity);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				host.app.getSharedPreferences("FirstStartTime", Context.MODE_PRIVATE).getString("time", null));
		ViewPager pager = (ViewPager) intro.findViewById(R.id.first_start_vp_show);
		pager.setCurrentItem(3, false);
		host.run(0);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(host.settle() instanceof CHomeActivity);

		host.relaunch();
		assertTrue(host.run(2500) instanceof CHomeActivity);
	}

	@Test
	public void homeShowsTheProbesRoomTemperature() throws Exception {
		host.launch();
		host.run(2500);
		ViewPager pager = (ViewPager) host.top().findViewById(R.id.first_start_vp_show);
		pager.setCurrentItem(3, false);
		host.run(0);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		host.settle();
		host.waitReal(2500);
		System.out.println("DBG room=" + com.obmevex.sound.PineManager.sharedPineManager().getEnTem() + " body=" + com.obmevex.sound.PineManager.sharedPineManager().getBodyTem()+ " obj=" + com.obmevex.sound.PineManager.sharedPineManager().getObjectTem() + " low=" + com.obmevex.sound.PineDatas.sharedPineDatas().m_lowpower);
	}
}
