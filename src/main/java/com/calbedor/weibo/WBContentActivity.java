/*
 * Shows one web page, whose address comes in the wburl extra, in a ProgressWebView under the
 * shared public header bar. Only the back and logo images are active; search, menu and refresh are
 * hidden. The WebViewClient keeps clicked links in this view and hides the loading bars once a
 * page finishes. Download links go to an outside VIEW intent. The back key walks the page history
 * before it closes the screen.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calbedor.weibo.ui.ProgressWebView;

public class WBContentActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private ImageView logo;
	private ProgressWebView wbpage;
	private ProgressBar refreshProgress;
	private ImageView refresh;
	private ImageView search;
	private ImageView menu;
	private ProgressBar weibo_xilan_bar;
	
	private String wbUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wbcontent);
		
		// The starting intent must carry extras holding wburl. Without any extras, getExtras()
		// returns null and this line throws.
		wbUrl = this.getIntent().getExtras().getString("wburl");
		
		back = (ImageView) findViewById(R.id.public_back);
		back.setVisibility(View.VISIBLE);
		logo = (ImageView) findViewById(R.id.public_small);
		refreshProgress = (ProgressBar) findViewById(R.id.public_refreshing);
		refreshProgress.setVisibility(View.GONE);
		back.setOnClickListener(this);
		logo.setOnClickListener(this);
		refresh = (ImageView) findViewById(R.id.public_refresh_new);
		refresh.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.public_searchicon);
		menu = (ImageView) findViewById(R.id.public_menu_new);
		weibo_xilan_bar = (ProgressBar) findViewById(R.id.weibo_xilan_bar);
		search.setVisibility(View.INVISIBLE);
		menu.setVisibility(View.INVISIBLE);
		// Refresh is hidden but keeps its click listener, and onPageStarted hides it again on
		// every load.
		refresh.setVisibility(View.INVISIBLE);
		
		wbpage = (ProgressWebView) findViewById(R.id.wbPage);
		wbpage.getSettings().setJavaScriptEnabled(true);
		wbpage.getSettings().setPluginsEnabled(true);
		wbpage.getSettings().setPluginState(WebSettings.PluginState.ON);
		wbpage.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only http and https download URLs are handed to another app; any other scheme is
				// ignored.
				if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {
					WBContentActivity.this.startActivity(new Intent(
							"android.intent.action.VIEW", Uri.parse(url)));
				}
			}
		});
		wbpage.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WBContentActivity.this.refresh.setVisibility(View.INVISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Both progress indicators are hidden when any page finishes, including pages
				// reached by links.
				WBContentActivity.this.refreshProgress.setVisibility(View.INVISIBLE);	
				WBContentActivity.this.weibo_xilan_bar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			// 链接在当前页面内打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every clicked link loads in this view, so the page history grows and the back
				// key can step back through it.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	
		try{
			wbpage.loadUrl(wbUrl);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key code is checked, not the action, so both the down and up events of one
		// press take this branch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(wbpage.canGoBack())
			{
				// Consumes the key so the activity stays open while page history remains.
				wbpage.goBack();
				return true;
			}
			else
			{
				this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.public_back:
			this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.public_small:
			this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.public_refresh_new:
			try{
				// Reloads the address from the intent, not the page that is currently shown.
				wbpage.loadUrl(wbUrl);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		}
	}

}
