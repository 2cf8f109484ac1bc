/*
 * Robolectric tests for two utility classes. They check the settings file and focus list kept by
 * FileCacheHelper, and the icons MyUtil picks for heat, trend and weather.
 */
package com.calbedor.weibo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.calbedor.weibo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	/**
	 * Both cache files are deleted before every test, so values saved by an earlier test or run
	 * cannot leak into the defaults or focus sections checked below.
	 */
	@Before
	public void removeUserData() {
		new File(FileCacheHelper.userDataFolder, FileCacheHelper.settingFilename).delete();
		new File(FileCacheHelper.userDataFolder, FileCacheHelper.mflist).delete();
	}

	@Test
	public void settingsKeepDefaultsAndSavedValues() {
		// The defaults must already be readable before anything has been saved.
		assertTrue(FileCacheHelper.readSettingParams().contains("content_image:1"));
		FileCacheHelper.updateSettingParams("content_image", 2);
		FileCacheHelper.updateSettingParams("switch_push", 2);
		String settings = FileCacheHelper.readSettingParams();
		assertTrue(settings.contains("content_image:2"));
		assertTrue(settings.contains("switch_push:2"));
		// voice_done was never updated, so its default has to survive both saves.
		assertTrue(settings.contains("voice_done:1"));
	}

	@Test
	public void focusListKeepsEachTypeInItsSection() {
		FileCacheHelper.updateMyFocusList2(1, "", "春运", 0);
		FileCacheHelper.updateMyFocusList2(1, "", "北京", 1);
		FileCacheHelper.updateMyFocusList2(1, "", "上海", 1);
		// 北京 is added a second time, but the expected list below still holds it only once.
		FileCacheHelper.updateMyFocusList2(1, "", "北京", 1);
		// This call, with 春运 as the second argument, is expected to leave section 0 empty again.
		FileCacheHelper.updateMyFocusList2(2, "春运", "", 0);
		assertEquals("", FileCacheHelper.getSingleFocusList(0));
		assertEquals("北京,上海", FileCacheHelper.getSingleFocusList(1));
		assertEquals("", FileCacheHelper.getSingleFocusList(2));
	}

	@Test
	public void iconsFollowHeatTrendAndWeather() {
		MyUtil util = new MyUtil();
		assertEquals(R.drawable.w5, util.selectThermometer(5));
		// 47 is expected to give the w50 icon rather than one named after 47.
		assertEquals(R.drawable.w50, util.selectThermometer(47));
		assertEquals(R.drawable.up, util.selectTrendency(3));
		assertEquals(R.drawable.down, util.selectTrendency(-1));
		assertEquals(R.drawable.ping, util.selectTrendency(0));
		ImageView img = new ImageView(RuntimeEnvironment.getApplication());
		// The same view is reused, so the second call must replace the drawable. 雷阵雨 contains 阵雨
		// but is still expected to get its own icon.
		MyUtil.selectWeathericon("雷阵雨", img);
		assertEquals(R.drawable.weather_leiyu, shadowOf(img.getDrawable()).getCreatedFromResId());
		MyUtil.selectWeathericon("阵雨", img);
		assertEquals(R.drawable.weather_xiaoyuzhuanqing, shadowOf(img.getDrawable()).getCreatedFromResId());
	}
}
