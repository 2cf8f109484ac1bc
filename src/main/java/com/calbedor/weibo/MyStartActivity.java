/*
 * Hosts the app's three main screens, the Weibo, WeiXin and News activities, as tabs that are
 * switched by a radio group rather than by the tab widget's own indicators. onCreate registers the
 * activity with ActionManager, scales the button icons, adds the tabs and then checks the Weibo
 * button. That check fires onCheckedChanged, which shows tab "1".
 */
package com.calbedor.weibo;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.calbedor.weibo.util.ActionManager;

public class MyStartActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	
	private TabHost tabHost;
	private RadioGroup radioGroup;
	private RadioButton radioButton_weibo;
	private RadioButton radioButton_weixin;
	private RadioButton radioButton_news;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystart);
		ActionManager.getInstance().add(this);
		
		Drawable drawable_weibo = getResources().getDrawable(R.drawable.weibo_btn);
		Drawable drawable_weixin = getResources().getDrawable(R.drawable.weixin_btn);
		Drawable drawable_news = getResources().getDrawable(R.drawable.news_btn);
		// Each icon is drawn at 4/9 of its minimum size, with integer division rounding down; for
		// example, 90×72 becomes 40×32 (360/9 and 288/9). setCompoundDrawables uses these bounds,
		// so they must be set first.
		drawable_weibo.setBounds(0, 0, drawable_weibo.getMinimumWidth()*4/9, drawable_weibo.getMinimumHeight()*4/9);
		drawable_weixin.setBounds(0, 0, drawable_weixin.getMinimumWidth()*4/9, drawable_weixin.getMinimumHeight()*4/9);
		drawable_news.setBounds(0, 0, drawable_news.getMinimumWidth()*4/9, drawable_news.getMinimumHeight()*4/9);
		radioButton_weibo = (RadioButton) findViewById(R.id.mainTabs_radio_weibo);
		radioButton_weixin = (RadioButton) findViewById(R.id.mainTabs_radio_weixin);
		radioButton_news = (RadioButton) findViewById(R.id.mainTabs_radio_news);
		radioButton_weibo.setCompoundDrawables(null, drawable_weibo, null, null);
		radioButton_weixin.setCompoundDrawables(null, drawable_weixin, null, null);
		radioButton_news.setCompoundDrawables(null, drawable_news, null, null);
		
		tabHost = getTabHost();
		// Tags "1", "2" and "3" must match the tags used in onCheckedChanged. The start extras
		// (createdbypush) go on to the Weibo tab, which reads them.
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1").setContent(new Intent(this, WeiboActivity.class).putExtras(getIntent())));
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2").setContent(new Intent(this, WeiXinActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3").setContent(new Intent(this, NewsActivity.class)));
		
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		// The listener is set before the first check, so that check already selects the matching
		// tab.
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.mainTabs_radio_weibo);   
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

			// An unknown id leaves the current tab unchanged.
			switch(checkedId) {
				case R.id.mainTabs_radio_weibo:
					tabHost.setCurrentTabByTag("1");
					break;
					
				case R.id.mainTabs_radio_weixin:
					tabHost.setCurrentTabByTag("2");
					break;
					
				case R.id.mainTabs_radio_news:
					tabHost.setCurrentTabByTag("3");
					break;
					
				default:
					break;
			}
	}

	
}
