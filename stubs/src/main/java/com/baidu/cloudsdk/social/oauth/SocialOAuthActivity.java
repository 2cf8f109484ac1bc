/*
 * Stand-in for the Baidu cloud social SDK's sign-in screen, which no registry serves. A plain
 * screen built in code: it takes an account name for the platform named by the extra
 * "media_type", stores it as that platform's session (SessionManager) and reports onComplete to
 * the listener set by setListener; Cancel or Back reports onCancel.
 */
package com.baidu.cloudsdk.social.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.SessionManager;

public class SocialOAuthActivity extends Activity {

	private static IBaiduListener sListener;

	private String mMediaType;
	private EditText mName;
	private boolean mReported;

	public static void setListener(IBaiduListener listener) {
		sListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMediaType = getIntent().getStringExtra("media_type");
		if (mMediaType == null) {
			report(new BaiduException("no media_type"));
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("登录 " + mMediaType);
		title.setTextSize(18);
		root.addView(title);
		mName = new EditText(this);
		mName.setHint("账号");
		mName.setSingleLine(true);
		root.addView(mName);
		Button ok = new Button(this);
		ok.setText("授权");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = mName.getText().toString().trim();
				if (name.length() == 0) {
					mName.setError("请输入账号");
					return;
				}
				SessionManager.getInstance(SocialOAuthActivity.this).save(mMediaType, name);
				report(null);
			}
		});
		root.addView(ok);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		if (!mReported && sListener != null) {
			sListener.onCancel();
		}
		mReported = true;
		finish();
	}

	// reports once: success when error is null
	private void report(BaiduException error) {
		if (!mReported && sListener != null) {
			if (error == null) {
				sListener.onComplete();
			} else {
				sListener.onError(error);
			}
		}
		mReported = true;
		finish();
	}
}
