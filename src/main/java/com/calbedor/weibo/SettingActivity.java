/*
 * Shows on/off switches for reader settings and keeps them in step with a settings file. onCreate
 * reads semicolon-separated key:value pairs through FileCacheHelper into static ints, draws each
 * switch as open or closed, and sends clicks from the switches and the two exit images to onClick.
 * Each click flips one value between 1 and 2, redraws its image and writes the value back under
 * its file key. The three display switches also send a READMODE broadcast. The push switch is only
 * saved on click, and onDestroy applies it to PushManager.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.FileCacheHelper;

public class SettingActivity extends Activity implements View.OnClickListener{
	private ImageView back_from_setting;
	private ImageView setting_logo_small;
	private ImageView setting_content;
	private ImageView setting_head;
	private ImageView setting_voice;
	private ImageView setting_push;
	
	// 1打开，2关闭
	private static int set_content = 1;
	/**
	 * These values are static, so they outlive this activity. A later instance starts from
	 * whatever the last one left, and only then reads the file again.
	 */
	private static int set_head = 1;
	private static int set_more = 1;
	private static int set_voice = 1;
	private static int set_push = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ActionManager.getInstance().add(this);
		back_from_setting = (ImageView) findViewById(R.id.back_form_setting);
		setting_logo_small = (ImageView) findViewById(R.id.setting_logo_small);
		setting_content = (ImageView) findViewById(R.id.setting_wbimage);
		setting_head = (ImageView) findViewById(R.id.setting_wbheadimage);
		setting_voice = (ImageView) findViewById(R.id.setting_voiceimage);
		setting_push = (ImageView) findViewById(R.id.setting_pushimage);
		
		// Expected entries look like head_image:2;content_image:1; which gives set_head 2 and
		// set_content 1. Keys missing from the file keep their current static value, and a null
		// result keeps all of them.
		String s = FileCacheHelper.readSettingParams();
		if(s!=null)
		{
			String[] data = s.split(";");
			for(int i=0;i<data.length;i++)
			{
				String[] tmp = data[i].split(":");
				if("head_image".equals(tmp[0]))
				{
					// A value that is not a whole number makes Integer.valueOf throw
					// NumberFormatException, and nothing here catches it.
					set_head = Integer.valueOf(tmp[1]);
				}
				if("content_image".equals(tmp[0]))
				{
					set_content = Integer.valueOf(tmp[1]);
				}
				if("more_done".equals(tmp[0]))
				{
					set_more = Integer.valueOf(tmp[1]);
				}
				if("voice_done".equals(tmp[0]))
				{
					set_voice = Integer.valueOf(tmp[1]);
				}
				if("switch_push".equals(tmp[0]))
				{
					set_push = Integer.valueOf(tmp[1]);
				}
			}
		}
		
		// Only 1 and 2 pick an image; any other stored value leaves the drawable set in the
		// layout.
		if(set_content==1)
			setting_content.setImageResource(R.drawable.setting_open);
		else if(set_content==2)
			setting_content.setImageResource(R.drawable.setting_close);
		
		if(set_head ==1)
			setting_head.setImageResource(R.drawable.setting_open);
		else if(set_head ==2)
			setting_head.setImageResource(R.drawable.setting_close);
		
		if(set_more==1)
			;
		else if(set_more==2)
			;
		
		if(set_voice ==1)
			setting_voice.setImageResource(R.drawable.setting_open);
		else if(set_voice ==2)
			setting_voice.setImageResource(R.drawable.setting_close);
		
		if(set_push ==1)
			setting_push.setImageResource(R.drawable.setting_open);
		else if(set_push ==2)
			setting_push.setImageResource(R.drawable.setting_close);
		
		// All six views share this one listener, and onClick tells them apart by view id.
		back_from_setting.setOnClickListener(this);
		setting_logo_small.setOnClickListener(this);
		setting_content.setOnClickListener(this);
		setting_head.setOnClickListener(this);
		setting_push.setOnClickListener(this);
		setting_voice.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the push_down_out exit animation, and the event still goes on to the
		// default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back_form_setting:
			this.finish();
			break;
		case R.id.setting_logo_small:
			this.finish();
			break;
		case R.id.setting_wbimage:
			// Any value other than 1 counts as closed here, so the else branch turns the switch on
			// and stores 1.
			if(set_content==1)
			{
				setting_content.setImageResource(R.drawable.setting_close);
				set_content=2;
				Intent intent_content = new Intent();
				// Receivers of READMODE get only this switch's key, wbimage, holding the new value
				// (2 after turning off).
				intent_content.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle_content = new Bundle();
				bundle_content.putInt("wbimage", set_content);
				intent_content.putExtras(bundle_content);
				sendBroadcast(intent_content);
			}
			else
			{
				setting_content.setImageResource(R.drawable.setting_open);
				set_content=1;
				Intent intent = new Intent();
				intent.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle = new Bundle();
				bundle.putInt("wbimage", set_content);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			// Saved under content_image, the same key onCreate parses, so the choice is restored
			// the next time the file is read.
			FileCacheHelper.updateSettingParams("content_image", set_content);
			break;
		case R.id.setting_wbheadimage:
			if(set_head==1)
			{
				setting_head.setImageResource(R.drawable.setting_close);
				set_head=2;
				Intent intent_head = new Intent();
				intent_head.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle_head = new Bundle();
				bundle_head.putInt("wbheadimage", set_head);
				intent_head.putExtras(bundle_head);
				sendBroadcast(intent_head);
			}
			else
			{
				setting_head.setImageResource(R.drawable.setting_open);
				set_head=1;
				Intent intent = new Intent();
				intent.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle = new Bundle();
				bundle.putInt("wbheadimage", set_head);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			// The file key is head_image while the broadcast key is wbheadimage, so each side uses
			// its own name for the same value.
			FileCacheHelper.updateSettingParams("head_image", set_head);
			break;
		case R.id.setting_voiceimage:
			if(set_voice==1)
			{
				setting_voice.setImageResource(R.drawable.setting_close);
				set_voice = 2;
				Intent intent_voice = new Intent();
				intent_voice.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle_head = new Bundle();
				bundle_head.putInt("voiceimage", set_voice);
				intent_voice.putExtras(bundle_head);
				sendBroadcast(intent_voice);
			}
			else
			{
				setting_voice.setImageResource(R.drawable.setting_open);
				set_voice = 1;
				Intent intent = new Intent();
				intent.setAction("com.calbedor.weibo.SettingActivity.READMODE");
				Bundle bundle = new Bundle();
				bundle.putInt("voiceimage", set_voice);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			// Stored as voice_done, which matches the key parsed in onCreate, while the broadcast
			// uses voiceimage.
			FileCacheHelper.updateSettingParams("voice_done", set_voice);
			break;
		case R.id.setting_pushimage:
			// Unlike the other switches, no broadcast goes out here. A value outside 1 and 2 is
			// left unchanged but is still written back.
			if(set_push==1)
			{
				set_push = 2;
				setting_push.setImageResource(R.drawable.setting_close);
			}
			else if(set_push==2)
			{
				set_push = 1;
				setting_push.setImageResource(R.drawable.setting_open);
			}
			FileCacheHelper.updateSettingParams("switch_push", set_push);
			break;
		}
	}
	
	/**
	 * Sends one READMODE broadcast carrying all three display values together, plus modechanged
	 * set to true. A receiver can use that flag to tell it apart from the single-key broadcasts
	 * sent by onClick.
	 */
	public void sendcast(){
		Intent intent = new Intent();
		intent.setAction("com.calbedor.weibo.SettingActivity.READMODE");
		Bundle bundle = new Bundle();
		bundle.putInt("wbheadimage", set_head);
		bundle.putInt("wbimage", set_content);
		bundle.putInt("voiceimage", set_voice);
		bundle.putBoolean("modechanged", true);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Push changes only when the saved choice differs from the current PushManager state. A
		// value of 2 while push is enabled stops it, 1 while it is disabled resumes it, and
		// anything else does nothing.
		if(set_push == 2&&PushManager.isPushEnabled(getApplicationContext()))
			PushManager.stopWork(getApplicationContext());
		else if(set_push==1&&!PushManager.isPushEnabled(getApplicationContext()))
			PushManager.resumeWork(getApplicationContext());
	}
}
