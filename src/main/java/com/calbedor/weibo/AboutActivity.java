/*
 * Shows an about screen with the installed version name prefixed by "V", and closes with a
 * slide-down exit animation when the back key goes down or when the back image or the small logo
 * is tapped.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.weibo.util.ActionManager;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView version;
	private ImageView about_logo_small;
	GestureDetector mGestureDetector;
	private ImageView back_from_about;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		version = (TextView) findViewById(R.id.about_version);
		//获取本地版本号
		PackageManager packageManager = this.getPackageManager();
		try {
			// The version is looked up by the fixed package name, so a versionName of "1.2" shows
			// "V1.2"; if that package is not found, the stack trace is printed and the view keeps
			// its layout text.
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.calbedor.weibo", 0);
			String versionNum = packInfo.versionName;
			version.setText("V"+versionNum);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ActionManager.getInstance().add(this);
		back_from_about = (ImageView) findViewById(R.id.back_form_about);
		// Both images share this activity as their click listener, which is why onClick never
		// checks which view was tapped.
		back_from_about.setOnClickListener(this);
		about_logo_small = (ImageView) findViewById(R.id.about_logo_small);
		about_logo_small.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps any options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes on key press. The event still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() ==KeyEvent.ACTION_DOWN ) {
				finish();
				// An enter animation of 0 means none, so only push_down_out plays as this screen
				// leaves.
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}	
	return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.push_down_out);
	}
}
