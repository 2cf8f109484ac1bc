/*
 * Hosts a swipeable set of news categories, one NewNewsFragment per title, inside a sliding-menu
 * activity. onCreate reads cached settings and the cached category list, then builds the adapter
 * and pager and shares display flags with the pages through a HashMap set as the pager's tag.
 * Selecting a page reloads that category when its cache file is missing or older than ten minutes,
 * and the refresh button reloads it every time. The broadcast receiver and onResume keep the flags
 * in that map current, and onPause stops the visible page's task. Back must be pressed twice
 * within two seconds to exit every activity registered with ActionManager.
 */
package com.calbedor.weibo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.weibo.fragment.NewNewsFragment;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.MyUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.HashMap;

public class NewsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView toWeibo;
	private ImageView toWeixin;
	private ImageView refresh;
	private ImageView logo;
	private ImageView search;
	private ImageView menu;
	private PopupWindow popupWindow;
	/**
	 * Set from the launching intent's "hasnewsversion" extra; when true the menu button shows the
	 * update image.
	 */
	private Boolean hasNewVersion = false;
	private Boolean NO_WEIBO_IMAGE = false;
	private boolean NOVOICESEARCH = false;
	private Boolean MODECHANGED = false;
	/**
	 * One map instance reused for the whole activity and re-set as the pager's tag whenever a flag
	 * changes, so pages see the latest values.
	 */
	private HashMap<String, Object> infos = new HashMap<String, Object>();

	private TextView news_low;
	private ViewPager pager;
	private TabPageIndicatorAdapter adapter;
	private TabPageIndicator indicator;

	private MyBroadcastReciever reciever;
	private NewNewsFragment f;
	private ImageView back ;
	/**
	 * Default category list, used when no cached list exists; its length is the page count and its
	 * last index selects full-screen menu swiping.
	 */
	String[] titles = new String[] { "头条", "法制", "财经", "健康", "体育", "国际",
			"军事", "科技", "汽车", "时政", "娱乐", "文鉴", "文教" };
	/**
	 * Time of the last first back press; starting at 0 means the first press always shows the
	 * toast.
	 */
	private long exittime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		refresh = (ImageView) findViewById(R.id.public_refresh_new);
		refresh.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.public_small);
		logo.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.public_searchicon);
		menu = (ImageView)findViewById(R.id.public_menu_new);
		
		search.setOnClickListener(this);
		menu.setOnClickListener(this);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			hasNewVersion = b.getBoolean("hasnewsversion");
		}
		if(hasNewVersion){
			menu.setImageResource(R.drawable.item_bg_update);
		}
		
		// Settings are semicolon-separated key:value pairs; only the value "2" turns a flag on,
		// e.g. "content_image:2;voice_done:1" sets NO_WEIBO_IMAGE and leaves NOVOICESEARCH false.
		String settings = FileCacheHelper.readSettingParams();
		if (settings != null) {
			String[] data = settings.split(";");
			for (int i = 0; i < data.length; i++) {
				String[] tmp = data[i].split(":");
				if ("content_image".equals(tmp[0])) {
					if (tmp[1].equals("2")) {
						NO_WEIBO_IMAGE = true;
					}
				}
				if ("voice_done".equals(tmp[0])) {
					if (tmp[1].equals("2")) {
						NOVOICESEARCH = true;
					}
				}
			}
		}
		
		String newsClassify = FileCacheHelper.readNewsClassify();
		// A cached list replaces the defaults, e.g. "a;b" gives two pages; this must run before
		// the adapter is built because getCount reads titles.length.
		if(!MyUtil.isTextNull(newsClassify)){
			titles = FileCacheHelper.readNewsClassify().split(";");
		}
			
		Log.e("isNull?", newsClassify);
		reciever = new MyBroadcastReciever();
		// Delivers read-mode changes from settings while this activity lives; onDestroy
		// unregisters it.
		registerReceiver(reciever, new IntentFilter("com.calbedor.weibo.SettingActivity.READMODE"));

		indicator = (TabPageIndicator) findViewById(R.id.indicator_news);
		pager = (ViewPager) findViewById(R.id.pager_news);

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		// Keeps one page on each side of the current one alive, so neighbouring fragments can be
		// found by tag.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		// Pages start with no pending mode change and with the image flag read from settings.
		infos.put("modechanged", false);
		infos.put("no_weibo_img", NO_WEIBO_IMAGE);
		pager.setTag(infos);

		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 最后一页全屏可滑出菜单，其余页只在边缘滑出
				if(position == titles.length-1){
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				}else{
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				}
				
				File cacheFile = new File(FileCacheHelper.cacheTextFolder
								+ FileCacheHelper.separator + "news_"
								+ titles[position] + ".txt");
				if (cacheFile.exists()) {
					// 10 * 60 * 1000 = 600000 ms, so a file written 11 minutes ago triggers a
					// reload and one written 5 minutes ago does not.
					if (System.currentTimeMillis()- cacheFile.lastModified()> 10 * 60 * 1000){
						// cacheFile should update
						f = (NewNewsFragment) findFragmentByPosition(position);
						if (f != null) {
							f.runTask(titles[position]);
						}
					}
				} else {
					// cacheFile not exist,must first create it
					f = (NewNewsFragment) findFragmentByPosition(position);
					if (f != null) {
						f.runTask(titles[position]);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Page 0 starts with margin-only swiping; onPageSelected changes this as the user moves
		// between pages.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setShadowDrawable(null);
		getSlidingMenu().setAnimation(null);
		
		// Registers with ActionManager so that exit() in onKeyDown can close this activity
		// together with the others.
		ActionManager.getInstance().add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes any change recorded by the receiver while paused, then clears the field so the
		// change is reported once.
		infos.put("modechanged", MODECHANGED);
		pager.setTag(infos);
		MODECHANGED = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the visible page's task when this activity leaves the foreground.
		stoptask();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(reciever);
		super.onDestroy();
	}

	private void stoptask() {
		NewNewsFragment f = (NewNewsFragment) findFragmentByPosition(pager
				.getCurrentItem());
		if (f != null) {
			f.stopTask();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// An open popup takes the back press first, so a press that closes it never counts
			// toward exiting.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}else{
				// E.g. a first press at t shows the toast; a second press at t+1500 ms exits,
				// while one at t+2500 ms shows the toast again and restarts the window.
				if (System.currentTimeMillis() - exittime > 2000) {
					Toast.makeText(this, "再按一次退出焦点快报", 2000).show();
					exittime = System.currentTimeMillis();
				} else {
					ActionManager.getInstance().exit();
				}
			}
			// Consuming the event keeps the base class from finishing the activity on a single
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * getItem builds a new fragment carrying its category as the "title" argument;
	 * FragmentPagerAdapter only calls it when no fragment is already stored under that page's tag.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new NewNewsFragment();
			Bundle args = new Bundle();
			args.putString("title", titles[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position % titles.length];
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set is
			// reported as changed.
			return POSITION_NONE;
		}
	}

	/**
	 * Records a mode change and updates flags from the extras; "wbimage" is checked first, so
	 * "voiceimage" only counts when "wbimage" is neither 1 nor 2, e.g. wbimage=1 with voiceimage=2
	 * changes only the image flag.
	 */
	class MyBroadcastReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ffffff", "recieve,mode_changed");
			if ("com.calbedor.weibo.SettingActivity.READMODE".equals(intent
					.getAction())) {
				MODECHANGED = true;
				// WeiBoImage Read Mode
				if (intent.getExtras().getInt("wbimage") == 1) {
					NO_WEIBO_IMAGE = false;
				} else if (intent.getExtras().getInt("wbimage") == 2) {
					NO_WEIBO_IMAGE = true;
				}
				// SearchByVoice
				else if (intent.getExtras().getInt("voiceimage") == 1) {
					NOVOICESEARCH = false;
				} else if (intent.getExtras().getInt("voiceimage") == 2) {
					NOVOICESEARCH = true;
				}
			}
			// All three flags are re-published on every broadcast, including the voice flag that
			// onCreate never put into the map.
			infos.put("modechanged", MODECHANGED);
			infos.put("no_weibo_img", NO_WEIBO_IMAGE);
			infos.put("voice", NOVOICESEARCH);
			pager.setTag(infos);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab_bottom_weibo:
			Intent intent = new Intent();
			Bundle b = new Bundle();
			intent.putExtras(b);
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.btn_tab_bottom_weixin:
			intent = new Intent();
			b = new Bundle();
			intent.putExtras(b);
			intent.setClass(this, WeiXinActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		// The logo opens WeiboActivity with "hasnews" set and finishes this activity.
		case R.id.public_small:
			intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("hasnews", true);
			intent.putExtras(bundle);
			intent.setClass(this, WeiboActivity.class);
			startActivity(intent);
			overridePendingTransition(0, R.anim.push_down_out);
			finish();
			break;
		case R.id.public_searchicon:
			intent = new Intent();
			bundle = new Bundle();
			// The search screen receives the current image and voice flags as extras.
			bundle.putBoolean("no_weibo_img", NO_WEIBO_IMAGE);
			bundle.putBoolean("voice", NOVOICESEARCH);
			intent.putExtras(bundle);
			intent.setClass(this, SearchNewsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		case R.id.public_refresh_new:
			// Refresh reloads the visible category whatever the age of its cache file.
			NewNewsFragment f = (NewNewsFragment) findFragmentByPosition(pager
					.getCurrentItem());
			if (f != null) {
				f.runTask(titles[pager.getCurrentItem()]);
			} else {
				f = new NewNewsFragment();
				Bundle args = new Bundle();
				args.putString("title", titles[pager.getCurrentItem()]);
				f.setArguments(args);
				f.runTask(titles[pager.getCurrentItem()]);
			}
			break;
		case R.id.public_menu_new:
			if(getSlidingMenu().isMenuShowing()){
				getSlidingMenu().showContent();
			}else{
				getSlidingMenu().showMenu();
			}
			break;
		}
	}

	/**
	 * 原生的Fragment适配器的实现方式每次生成的Fragment都不是同一个，而是新生成的
	 * 所以当前显示的Fragment不能够通过重新生成一个得到，这么做 会造成异常，下面的方法是关键
	 * 通过传进来的position(当生成一个Fragment的时候传进去的)找到这个当前这个位置的Fragment的对象
	 * 
	 * @param position
	 *            Fragment所在的位置
	 * @return 当前显示的Fragment
	 */
	public Fragment findFragmentByPosition(int position) {
		// FragmentPagerAdapter stores each page under "android:switcher:<pager id>:<item id>", and
		// the default item id equals the position, so position 2 looks up
		// "android:switcher:<id>:2"; the result is null until the pager has added that page.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + pager.getId() + ":"
						+ adapter.getItemId(position));
	}
}
