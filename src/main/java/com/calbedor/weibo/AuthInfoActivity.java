/*
 * Lists two accounts, Sina Weibo and Tencent Weibo, with each one's binding state read from the
 * Baidu SDK's SessionManager, and lets the user drop a stored session or start OAuth for a missing
 * one. Rows are built by the inner adapter from two parallel arrays indexed by the row position.
 * The session field is shared and overwritten by every getView call, click handler and OAuth
 * callback. The back key, the back image or the small logo closes the screen with a slide-down
 * animation.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;
import com.calbedor.weibo.ui.MyToast;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 对已经登录的账号进行解除绑定或者重新绑定
 */

public class AuthInfoActivity extends Activity implements View.OnClickListener {

	private ListView authinfolist;
	/**
	 * Display labels, in the same order as the session keys below; getCount takes the row count
	 * from this array, so the two must stay the same length.
	 */
	private String[] shareTypes = { "新浪微博", "腾讯微博"};
	private String[] shareTypesNames = { MediaType.SINAWEIBO.toString(),
			MediaType.QQWEIBO.toString() };
	private SessionManager sessionManager;
	/**
	 * This field is not tied to a row: it holds whatever session was looked up last.
	 */
	private SessionManager.Session session;
	GestureDetector mGestureDetector;
	private ImageView back;
	private ImageView logo_small;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_info);
		authinfolist = (ListView) findViewById(R.id.authinfolist);
		sessionManager = SessionManager.getInstance(this);

		back = (ImageView) findViewById(R.id.back_from_auth);
		logo_small = (ImageView) findViewById(R.id.logo_small_auth);

		back.setOnClickListener(this);
		logo_small.setOnClickListener(this);

		myAdapter mAdapter = new myAdapter();
		authinfolist.setAdapter(mAdapter);
	}

	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shareTypes.length;
		}

		@Override
		public Object getItem(int id) {
			return shareTypes[id];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored, so every call inflates a fresh row and attaches a new
			// listener.
			View view = LayoutInflater.from(AuthInfoActivity.this).inflate(
					R.layout.authinfostyle, null);
			TextView sharetype = (TextView) view.findViewById(R.id.sharetype);
			final TextView shareID = (TextView) view.findViewById(R.id.shareID);
			final Button bindBtn = (Button) view.findViewById(R.id.bindBtn);

			final ImageView authOnImg = (ImageView) view
					.findViewById(R.id.authOnImg);

			ImageView sharetypeicon = (ImageView) view
					.findViewById(R.id.sharetypeicon);
			sharetype.setText(shareTypes[position]);
			// Only positions 0 and 1 get an icon; any other row keeps the layout's image.
			if (position == 0) {
				sharetypeicon.setImageResource(R.drawable.sharetype_sina);
			} else if (position == 1) {
				sharetypeicon.setImageResource(R.drawable.sharetype_qq);
			}

			// 根据账号是否已经绑定显示授权状态
			session = sessionManager.get(shareTypesNames[position]);

			// Three states: no session shows "未绑定" and "绑定"; an expired one keeps the on icon and
			// offers "重新授权"; a live one shows the account name and "解除".
			if (session != null) {
				authOnImg.setImageResource(R.drawable.auth_on);
				if (session.isExpired()) {
					shareID.setText("已过期");
					bindBtn.setText("重新授权");
				} else {
					shareID.setText(session.getMediaUname());
					bindBtn.setText("解除");
				}

			} else {
				authOnImg.setImageResource(R.drawable.auth_off);
				shareID.setText("未绑定");
				bindBtn.setText("绑定");
			}

			// 重置条目背景
			if (position == 0) {
				if (shareTypes.length == 1) {
					view.setBackgroundResource(R.drawable.expendable_bg1);
				} else {
					view.setBackgroundResource(R.drawable.expendbale_bg2);
				}
			} else if (position == shareTypes.length - 1) {
				view.setBackgroundResource(R.drawable.expendable_bg4);
			} else {
				view.setBackgroundResource(R.drawable.expendable_bg3);
			}

			bindBtn.setTag(Integer.valueOf(position));
			bindBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The session is fetched again at click time, because the field may hold
					// another row's session by now. Any session, expired or not, is removed here,
					// so tapping "重新授权" first unbinds and a second tap opens OAuth.
					session = sessionManager.get(shareTypesNames[(Integer) bindBtn
							.getTag()]);
					if (session != null) {
						sessionManager.remove(shareTypesNames[(Integer) bindBtn
								.getTag()]);
						authOnImg.setImageResource(R.drawable.auth_off);
						shareID.setText("未绑定");
						bindBtn.setText("绑定");
					} else {
						Bundle bundle = new Bundle();
						// The client id comes from the BAIDU entry of SocialConfig, while
						// media_type picks the account to authorise.
						bundle.putString("client_id", SocialConfig
								.getInstance(AuthInfoActivity.this)
								.getClientId(MediaType.BAIDU));

						bundle.putString(
								"media_type",
								shareTypesNames[(Integer) bindBtn.getTag()]);

						Intent intent = new Intent(AuthInfoActivity.this,
								SocialOAuthActivity.class);
						intent.putExtras(bundle);
						// The listener is set statically on SocialOAuthActivity before the
						// activity is started, so it is in place when the result comes back.
						SocialOAuthActivity
								.setListener(new IBaiduListener() {
									@Override
									public void onComplete(JSONArray arg0) {
									}

									@Override
									public void onComplete(JSONObject arg0) {
									}

									@Override
									public void onComplete() {
										// Only this overload updates the row, reading back the
										// session the OAuth flow stored; cancelling leaves the row
										// unchanged.
										session = sessionManager
												.get(shareTypesNames[(Integer) bindBtn
														.getTag()]);

										shareID.setText(session
												.getMediaUname());
										authOnImg.setImageResource(R.drawable.auth_on);
										bindBtn.setText("解除");
									}

									@Override
									public void onCancel() {
									}

									@Override
									public void onError(BaiduException arg0) {
										// A failure shows a toast for 1000 ms and leaves the row
										// unchanged.
										new MyToast(AuthInfoActivity.this)
												.showToast("授权失败", 1000);
									}

								});
						AuthInfoActivity.this.startActivity(intent);
					}
				}
			});

			return view;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() ==KeyEvent.ACTION_DOWN ) {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}	
	return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both the back image and the logo come here, so either one closes the screen.
		finish();
		overridePendingTransition(0, R.anim.push_down_out);

	}

}
