/*
 * Collects user feedback and submits it off the UI thread. onCreate reads the installed version
 * name and sends clicks on the submit button and the two exit images to onClick. Submitting with
 * empty content only shows a toast. Otherwise the content, the optional contact and the version go
 * to a sendSuggestion task. That task shows a non-cancelable spinner, calls
 * DataTransferManager.sendSuggestion in the background, and reports success only when checkData
 * returns 200.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;

public class SuggestionActivity extends Activity implements View.OnClickListener {

	private EditText suggestionContent;
	private EditText suggestionContact;
	private ImageButton suggestsubmit;
	private ImageView back_form_suggestion;
	private ImageView suggestion_logo_small;
	/**
	 * Stays null if the package lookup fails; it is sent as the third task parameter.
	 */
	private String localVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		ActionManager.getInstance().add(this);
		// 获取当前版本号
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					"com.calbedor.weibo", 0);
			localVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		suggestionContent = (EditText) findViewById(R.id.suggestionContent);
		suggestionContact = (EditText) findViewById(R.id.suggestionContact);

		back_form_suggestion = (ImageView) findViewById(R.id.back_form_suggestion);
		back_form_suggestion.setOnClickListener(this);
		suggestion_logo_small = (ImageView) findViewById(R.id.suggestion_logo_small);
		suggestion_logo_small.setOnClickListener(this);
		suggestsubmit = (ImageButton) findViewById(R.id.suggestsubmit);
		suggestsubmit.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_form_suggestion:
			this.finish();
			break;
		case R.id.suggestion_logo_small:
			this.finish();
			break;
		case R.id.suggestsubmit:
			// Only an empty string blocks sending. Text made only of spaces passes here and is
			// stripped later in doInBackground.
			if ("".equals(suggestionContent.getText().toString())
					|| suggestionContent.getText().toString() == null)
				new MyToast(this).showToast("没有填写任何内容哦", 0);
			else {
				// Contact is optional, and an empty field is sent as an empty string.
				String contact = "";
				if (suggestionContact.getText() != null
						&& !"".equals(suggestionContact.getText().toString())) {
					contact = suggestionContact.getText().toString();
				}
				new sendSuggestion().execute(suggestionContent.getText()
						.toString(), contact, localVersion);
			}
			break;
		}
	}

	/**
	 * Parameters arrive as content, contact and version, in that order. Each submit creates a new
	 * instance, since an AsyncTask can be executed only once.
	 */
	class sendSuggestion extends AsyncTask<String, Integer, String> {
		ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {
			// Content and contact are trimmed and then lose every space, so hello world becomes
			// helloworld. The version is passed unchanged.
			String response = DataTransferManager.sendSuggestion(params[0]
					.trim().replaceAll(" ", ""), params[1].trim().replaceAll(
					" ", ""), params[2]);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPreExecute always runs before this, so the dialog already exists when it is
			// cancelled here.
			progressDialog.cancel();
			// Any code from checkData other than 200 is reported as a failure.
			if (200 == DataTransferManager.checkData(result))
				new MyToast(SuggestionActivity.this).showToast("发送成功！", 1000);
			else
				new MyToast(SuggestionActivity.this).showToast("发送失败，请稍后重试！",
						1000);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SuggestionActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在发送...");
			progressDialog.show();
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

	}
}
