/*
 * Shows one news article: the title, time and source come from intent extras, and the body is
 * fetched by sid on a background thread and shown in a WebView created at runtime. The worker
 * sends the response as message 3 to the handler, which runs on the main thread, checks the result
 * code and wraps the content in minimal HTML for the WebView. Sharing builds a link from urlname
 * and takes the first src='...' image from the loaded content; the share callbacks report success
 * or failure as messages 0 and 1. Every way out goes to NewsActivity when the article was opened
 * from a push, and otherwise just finishes.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsXilanActivity extends Activity implements View.OnClickListener {
	private ProgressBar bar;
	/**
	 * Article HTML, empty until a 200 response arrives, so sharing before then sends no image.
	 */
	private String content = "";
	private String title = "";
	private String time;
	private String from;
	private String urlname = "";
	private String imgUrl = "";
	/**
	 * Stays 0 when the intent carries no "sid" extra.
	 */
	private int sid;

	private LinearLayout webviewLayout;
	private WebView webView;
	private TextView fromTextView;
	private TextView timeTextView;
	private TextView titleTextView;
	private TextView urlTextView;
	private ImageView refresh;
	private ImageView logo;
	private ImageView menu;
	private ImageView search;
	private ImageView back;
	private TextView share;
	private TextView back_bottom;
	/**
	 * True when the article was opened from a push, so leaving it must open NewsActivity.
	 */
	private boolean createdByPush = false;

	private SocialShare socialShare;
	private String clientID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_xilan);

		back = (ImageView) findViewById(R.id.public_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		back_bottom = (TextView) findViewById(R.id.news_xilan_back_bottom);
		back_bottom.setOnClickListener(this);

		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		socialShare = SocialShare.getInstance(this, clientID);

		urlTextView = (TextView) findViewById(R.id.news_xilan_url);
		urlTextView.setOnClickListener(this);

		// 动态加入webview
		webviewLayout = (LinearLayout) findViewById(R.id.news_xilan_content_webview);
		// The WebView is built with the application context and added to the layout at runtime;
		// onDestroy clears and destroys it.
		webView = new WebView(getApplicationContext());
		webviewLayout.addView(webView);

		menu = (ImageView) findViewById(R.id.public_menu_new);
		search = (ImageView) findViewById(R.id.public_searchicon);
		refresh = (ImageView) findViewById(R.id.public_refresh_new);
		menu.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);

		logo = (ImageView) findViewById(R.id.public_small);
		logo.setOnClickListener(this);
		share = (TextView) findViewById(R.id.news_xilan_shareNews);
		share.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.news_xilan_title);
		timeTextView = (TextView) findViewById(R.id.news_xilan_time);
		fromTextView = (TextView) findViewById(R.id.news_xilan_from);

		bar = (ProgressBar) findViewById(R.id.news_xilan_bar);

		Bundle b = getIntent().getExtras();

		// Each extra is read only when present, so missing keys keep the field defaults.
		if (b.containsKey("createdbypush")) {
			createdByPush = b.getBoolean("createdbypush");
		}
		if (b.get("urltitle") != null) {
			title = b.getString("urltitle");
			titleTextView.setText(title);
		}
		if (b.get("urltime") != null) {
			time = b.getString("urltime");
			timeTextView.setText(time);
		}
		if (b.get("sitename") != null) {
			from = b.getString("sitename");
			fromTextView.setText(from);
		}

		if (b.get("sid") != null) {
			sid = b.getInt("sid");
		}
		if (b.get("urlname") != null) {
			urlname = b.getString("urlname");
		}

		// The network call runs off the main thread; obtainMessage(3, response) carries the raw
		// response to the handler on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = DataTransferManager.getNewsXilan(sid);
				Message msg = handler.obtainMessage(3, response);
				msg.sendToTarget();
			}
		}).start();

		ActionManager.getInstance().add(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除 WebView 的缓存
		// 接着删除所有的视图中的 View
		if (webView != null) {
			// Passing false clears the in-memory cache only and keeps cached files on disk.
			webView.clearCache(false);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from a push opens NewsActivity before finishing, so the user lands in the news list
		// instead of leaving the app.
		if (keyCode == KeyEvent.KEYCODE_BACK && createdByPush) {
			Intent intent = new Intent();
			intent.setClass(this, NewsActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ShareNews() {
		ShareContent shareContent = new ShareContent();
		shareContent.setContent("【" + title + "】 （来自@焦点快报 ）");
		shareContent.setTitle("分享新闻");
		String shareurl = urlname;
		if (!shareurl.trim().equals("")) {
			if (shareurl.trim().endsWith(".htm")) {
				shareurl = shareurl.trim() + "l";
			} else if (shareurl.trim().endsWith(".shtml")) {
				shareurl = shareurl.trim().replace(".shtml", ".html");
			}
			shareContent.setLinkUrl("http://" + shareurl);
		}
		// Scans from just after the first src=' up to the next single quote, e.g. "<img
		// src='p.jpg'>" yields "p.jpg".
		int endIndex = 0;
		if (!content.equals("")) {
			if (content.indexOf("src='") != -1) {
				for (int i = content.indexOf("src='") + 5; i < content.length(); i++) {
					if (content.substring(i, i + 1).equals("'")) {
						endIndex = i;
						break;
					}
				}

				imgUrl = content.substring(content.indexOf("src='") + 5,
						endIndex);
				Log.d("分享的图片地址：", imgUrl);
				shareContent.setImageUri(Uri.parse(imgUrl));

			}
		}
		socialShare.show(this.getWindow().getDecorView(), shareContent,
				SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onComplete(JSONObject jsonObj) {
						// Success is posted to the handler as what=0 so the toast is shown on the
						// main thread.
						Message msg = handler.obtainMessage(0);
						msg.sendToTarget();
					}

					@Override
					public void onComplete(JSONArray jsonObj) {
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(BaiduException e) {
						// Failure is posted as what=1; cancelling posts nothing.
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
						e.printStackTrace();
					}
				});
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress bar, whether it reports sharing or loading.
			bar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				new MyToast(NewsXilanActivity.this).showToast("分享成功", 1000);
				break;
			case 1:
				new MyToast(NewsXilanActivity.this)
						.showToast("分享失败，请稍后重试", 1000);
				break;
			case 3:
				String response = msg.obj.toString();
				// checkData maps the response to a code; a code not listed below only hides the
				// bar.
				int resultcode = DataTransferManager.checkData(response);

				switch (resultcode) {
				case -100:
					new MyToast(NewsXilanActivity.this).showToast("暂无数据", 1000);
					break;
				case -93:
					new MyToast(NewsXilanActivity.this)
							.showToast("服务器错误,请稍后重试", 1000);
					break;
				case -71:
					new MyToast(NewsXilanActivity.this).showToast("暂无数据", 1000);
					break;
				case 200:
					back_bottom.setVisibility(View.VISIBLE);
					try {
						JSONObject json = new JSONObject(response);
						content = json.getString("content");

						// The content is wrapped in a body with a larger font and loaded as HTML
						// with no base URL.
						String htmlData = " ";
						htmlData += "<head>";
						htmlData += "<body><font size=4>" + content;
						htmlData += "</font></body>";
						htmlData += "</head>";

						WebSettings webSet = webView.getSettings();
						webSet.setJavaScriptEnabled(true);
						webSet.setPluginsEnabled(true);
						webSet.setPluginState(WebSettings.PluginState.ON);
						webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						webSet.setJavaScriptEnabled(true);
						webSet.setDefaultTextEncodingName("UTF-8");

						// 下载地址交给外部应用打开
						webView.setDownloadListener(new DownloadListener() {
							public void onDownloadStart(String url,
									String userAgent, String contentDisposition,
									String mimetype, long contentLength) {
								if (url != null && url.startsWith("http://")) {
									NewsXilanActivity.this
											.startActivity(new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(url)));
								}
							}
						});
						// 在当前的 webview 中跳转到新的 url
						webView.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});
						webView.loadDataWithBaseURL(null, htmlData, "text/html",
								"utf-8", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 504:
					new MyToast(NewsXilanActivity.this)
							.showToast("网络连接错误，请稍后重试", 1000);
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void toSite(String urlname){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (!urlname.equals("")) {
			bundle.putString("wburl", "http://" + urlname);
			intent.putExtras(bundle);
			intent.setClass(NewsXilanActivity.this, WBContentActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_xilan_url:
			toSite(urlname);
			break;
		case R.id.news_xilan_shareNews:
			ShareNews();
			break;
		case R.id.news_xilan_back_bottom:
			// The bottom back button, the top back button and the logo share the same rule: open
			// NewsActivity first only when the article came from a push.
			if (createdByPush) {
				startActivity(new Intent(this, NewsActivity.class));
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
			break;
		case R.id.public_back:
			if (createdByPush) {
				startActivity(new Intent(this, NewsActivity.class));
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
			break;
		case R.id.public_small:
			if (createdByPush) {
				startActivity(new Intent(this, NewsActivity.class));
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
			break;
		}
	}
}
