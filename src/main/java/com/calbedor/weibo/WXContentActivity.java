/*
 * Shows the web page named by the "wburl" intent extra in a WebView under a top bar, and shares
 * that link with the "content" extra as title and text through the social share SDK. Share results
 * come back through listener callbacks that post message codes to the handler, which shows toasts
 * on the thread that built it. The back key walks the WebView history before closing the activity
 * with a slide-down animation. The handler also takes message code 3 carrying a server response,
 * classified by DataTransferManager.checkData.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.ProgressWebView;
import com.calbedor.weibo.util.DataTransferManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXContentActivity extends Activity implements View.OnClickListener{
	private String wbUrl;
	private ProgressBar bar,refreshProgress;
	private ImageView logo,menu,refresh,back,search;
	private ProgressBar weibo_xilan_bar; 
	private String clientID;
	private TextView shareweixin,back_bottom;
	private String content;
	private SocialShare socialShare;
	
	/**
	 * Decides whether the bottom back link opens WeiXinActivity before finishing; it starts false
	 * and only onClick reads it.
	 */
	private  boolean createdByPush = false;
	
	private ProgressWebView wbpage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxcontent);		
		// The starting intent must carry extras holding "wburl", the page loaded and shared, and
		// "content", the share title and text.
		wbUrl = getIntent().getExtras().getString("wburl");
		content = getIntent().getExtras().getString("content");
		back = (ImageView) findViewById(R.id.public_back);
		back.setVisibility(View.VISIBLE);
		back_bottom = (TextView)findViewById(R.id.weixin_xilan_back_bottom);
		back_bottom.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.public_small);
		refreshProgress = (ProgressBar) findViewById(R.id.public_refreshing);
		refreshProgress.setVisibility(View.GONE);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		// The client id for the SDK's own media type is read from SocialConfig and used to get the
		// SocialShare instance that ShareNews shows.
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		socialShare = SocialShare.getInstance(this, clientID);
		shareweixin = (TextView)findViewById(R.id.shareweixin);
		shareweixin.setOnClickListener(this);
		refresh = (ImageView) findViewById(R.id.public_refresh_new);
		refresh.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.public_searchicon);
		menu = (ImageView) findViewById(R.id.public_menu_new);
		weibo_xilan_bar = (ProgressBar) findViewById(R.id.weixin_xilan_bar);

		search.setVisibility(View.INVISIBLE);
		menu.setVisibility(View.INVISIBLE);
		refresh.setVisibility(View.INVISIBLE);
		wbpage = (ProgressWebView)findViewById(R.id.wxPage);
		// JavaScript and plugins are turned on so scripts and embedded media in the page can run.
		wbpage.getSettings().setJavaScriptEnabled(true);
		wbpage.getSettings().setPluginsEnabled(true);
		wbpage.getSettings().setPluginState(WebSettings.PluginState.ON);

		wbpage.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				refresh.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				refreshProgress.setVisibility(View.INVISIBLE);
				// GONE rather than INVISIBLE, so the loading bar also gives up its layout space
				// once the page is done.
				weibo_xilan_bar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each followed link loads into this same view, so navigation stays inside the
				// activity and builds the history that onKeyDown walks back through.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);			
			}
			
		});		
		
		
		try {
			wbpage.loadUrl(wbUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * Wraps content in 【】 with a fixed attribution suffix as share text and uses content as title;
	 * for content "A" the text is "【A】 （来自@焦点快报）".
	 */
	private void ShareNews(){
		ShareContent shareContent = new ShareContent();
		shareContent.setContent("【"+content+"】 （来自@焦点快报）");
		shareContent.setTitle(content);
		System.out.println(1);
		String shareurl = wbUrl;
		// A blank or whitespace-only URL leaves the link unset, so only title and text are shared.
		if (!shareurl.trim().equals("")) {		
			System.out.println(shareurl);
			shareContent.setLinkUrl(shareurl);
		}
		System.out.println(2);
		// For "x src='a.png' y", start is 2, the scan begins at index 7 and meets the closing
		// quote at index 12, so index becomes 13.
		if (!content.equals("") && content.indexOf("src='") != -1) {
			// scan for the closing quote of the image src
			int start = content.indexOf("src='");
			int index = start + 5;
			for (int i = start + 5; i < content.length(); i++) {
				String temp = content.substring(i, i + 1);
				if (temp.equals("'")) {
					index = i + 1;
					break;
				}
			}
			
		}
		System.out.println(3);
		
		// The listener only posts codes to the handler: 0 for success, 1 for error; cancel and the
		// other completion forms do nothing.
		socialShare.show(getWindow().getDecorView(), shareContent, SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {/*对应控件的监听器*/ 
		  
		@Override 
		public void onCancel() { 
		    // 取消分享 
			
		} 
		  
		@Override 
		public void onComplete(JSONObject response) { 
		    // 分享成功
			Message msg = handler.obtainMessage(0);
			msg.sendToTarget();
		} 
		  
		@Override 
		public void onComplete(JSONArray response) { 
			
		} 
		  
		@Override 
		public void onComplete() { 
			
		} 
		  
		@Override 
		public void onError(BaiduException e) { 
		    // 分享错误
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
			e.printStackTrace();
		} 
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Back steps through WebView history first; only on the first page does it finish, and
	    	// then it still falls through to the default handling.
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		if(wbpage.canGoBack()){
	    			wbpage.goBack();
	    			return true;
	    		}else{
	    		
	    			finish();
	    			overridePendingTransition(0, R.anim.push_down_out);
	    		}				
			}
	    	return super.onKeyDown(keyCode, event);    	
	    } 
	   @Override
	   public void onClick(View v) {
		   switch (v.getId()) {
		   case R.id.weixin_xilan_back_bottom:
			   // When true, the list screen is opened first so the user lands there instead of
			   // leaving the app's screens.
			   if (createdByPush) {
				   Intent intent = new Intent(WXContentActivity.this, WeiXinActivity.class);
				   startActivity(intent);
				   finish();
				   overridePendingTransition(0, R.anim.push_down_out);
			} else {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
			break;
		case R.id.public_back:
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.public_small:
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		// Reloads the original wbUrl, not whatever page the user has navigated to since.
		case R.id.public_refresh_new:			
			try {
				wbpage.loadUrl(wbUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.shareweixin:
			ShareNews();
			break;
		}
	}
	
	/**
	 * Built with no looper, so the handler runs on the thread that constructs the activity, where
	 * touching views and showing toasts is allowed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			String response;
			switch (msg.what) {
			case 0:
				new MyToast(WXContentActivity.this).showToast("分享成功", 1000);
				break;
			case 1:
				new MyToast(WXContentActivity.this).showToast("分享失败，请稍后重试", 1000);
				break;
			case 3:
				// msg.obj text is classified by checkData: -71 and -100 give a no-data toast, 504
				// a network error, -93 a server error, 200 parses it; any other code does nothing.
				response = msg.obj.toString();
				int resultcode = DataTransferManager.checkData(response);
				switch (resultcode) {
				case -71:
					new MyToast(WXContentActivity.this).showToast("暂无数据", 1000);
					break;
				case -100:
					new MyToast(WXContentActivity.this).showToast("暂无数据", 1000);
					break;
				case 504:
					new MyToast(WXContentActivity.this).showToast("网络连接错误，请稍后重试", 1000);
					break;
				case -93:
					new MyToast(WXContentActivity.this).showToast("服务器错误,请稍后重试", 1000);
					break;
				case 200:
					back_bottom.setVisibility(View.VISIBLE);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Replaces the content field, so later shares use the server's text as
						// title and message.
						content = jsonObject.getString("content");
						String old = " ";
						old +="<head>";
						old += "<body><font size=4>" + content;
						old +=  "</font></body>";
						old +=  "</head>";
	
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					break;
				}
				break;
			default:
				break;
			}			
			super.handleMessage(msg);
		}
		
	};
	
}
