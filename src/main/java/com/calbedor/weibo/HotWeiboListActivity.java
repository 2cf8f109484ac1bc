/*
 * Shows a scrollable list of hot posts for one event. onCreate fills a header from the launching
 * intent's extras (HTML summary, trend percentage and arrow, keywords, thermometer image) and
 * reads two flags that hide avatars or post images. It then runs GethotEventTask with the source
 * "trs", the event id and today's date. onPostExecute stores a 200-status response in
 * responseweibo, initializehotweibolistAdapter turns it into one map per post in hotWeiboItems,
 * and PaginationAdapter draws those maps. Each row's share button carries its link, image, author
 * and content into the social share dialog, whose success or failure returns to myHandler as
 * message 0 or 1.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.NRoundAngleImageView;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ActionManager;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The XListView listener supplies refresh and load-more callbacks, the scroll callbacks have empty
 * bodies, and the single onClick serves both back2main and xilan_logo_small, so either view closes
 * the screen.
 */
public class HotWeiboListActivity extends Activity implements
		XListView.IXListViewListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private TextView xilanqushi_Num;
	private ImageView xilanqushi;
	private ImageView xilan_logo_small;
	/**
	 * Holds one map per post, keyed by names such as "weibocontent" and "weibotime".
	 * PaginationAdapter keeps this same list object, so anything appended here also shows up in
	 * the adapter's count.
	 */
	private ArrayList<HashMap<String, Object>> hotWeiboItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Raw JSON text of the last response whose status check returned 200. onPostExecute sets it
	 * before parsing.
	 */
	String responseweibo;
	String hotweibolist;
	private ImageView xilanwendujiIV;
	private ProgressBar loadingProgress;
	private TextView xilaninfo, xilankwords;
	private ProgressBar refreshing2;
	private XListView weiboListView;
	private TextView nonetwork2;
	PaginationAdapter hotweibolistAdapter;
	/**
	 * Message code that makes myHandler call printscreen_share. Codes 0 and 1 are the share
	 * success and failure messages.
	 */
	private final static int SENSOR_SHAKE = 10;
	private ImageView back2main;
	/**
	 * Taken from the "eventid" extra. When the extra is absent it stays null and reaches the task
	 * as the text "null", which doInBackground swaps for a fixed default id.
	 */
	String eventid;

	Date date = new Date();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Formatted once when the activity object is built, so an activity left open past midnight
	 * still requests the earlier day.
	 */
	String datePara = dateFormat.format(date);
	/**
	 * Both flags default to false and are replaced from extras in onCreate. When a flag is true,
	 * getView hides the post images or the avatars.
	 */
	private Boolean NO_WEIBO_IMAGE = false;
	private Boolean NO_HEAD_IMAGE = false;
	private String keywords = "";
	private JsonUtil jsonUtil = new JsonUtil();

	private SocialShare socialShare;
	private String clientID;
	private Handler handler;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry an extras bundle, because every getExtras() call below
		// is dereferenced without a null check.
		intent = getIntent();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_weibo_list_new);

		loadingProgress = (ProgressBar) findViewById(R.id.isloading2);
		xilaninfo = (TextView) findViewById(R.id.xilaninfo);
		xilankwords = (TextView) findViewById(R.id.xilankwords);
		xilanwendujiIV = (ImageView) findViewById(R.id.xilanwenduji);
		back2main = (ImageView) findViewById(R.id.back2main);

		refreshing2 = (ProgressBar) findViewById(R.id.refreshing2);
		weiboListView = (XListView) findViewById(R.id.weibolist);
		nonetwork2 = (TextView) findViewById(R.id.nonetwork2);
		xilanqushi = (ImageView) findViewById(R.id.xilanqushi);
		xilanqushi_Num = (TextView) findViewById(R.id.xilanqushi_Num);

		xilan_logo_small = (ImageView) findViewById(R.id.xilan_logo_small);
		String leftString;
		CharSequence s;
		if (intent.getExtras().getString("left") != null) {
			leftString = intent.getExtras().getString("left");

			// The "left" extra is treated as HTML markup, so tags in it are rendered and not shown
			// as text.
			s = Html.fromHtml(leftString);
			xilaninfo.setText(s);
		}
		// Presence is tested with get() because getInt alone would yield 0 for a missing key and
		// draw a flat arrow. A negative value gets green text and a positive one orange-red text,
		// while zero keeps the layout colour; -12, for example, shows "12%" in green with the down
		// arrow.
		if (intent.getExtras().get("trendency") != null) {
			int trendency_Num = intent.getExtras().getInt("trendency");
			if (trendency_Num < 0) {
				xilanqushi_Num.setTextColor(Color.rgb(104, 169, 1));
			} else if (trendency_Num > 0) {
				xilanqushi_Num.setTextColor(Color.rgb(254, 78, 0));
			}

			xilanqushi_Num.setText(Math.abs(trendency_Num) + "%");
			xilanqushi.setImageResource(selectTrendency(trendency_Num));
		}

		if (intent.getExtras().getString("keywords") != null) {
			keywords = intent.getExtras().getString("keywords");

			xilankwords.setText(keywords);
			xilankwords.setSelected(true);
		}
		// Same presence test as above. The value is mapped by selectThermometer, so an off-grid
		// value such as 73 shows the w50 image.
		if (intent.getExtras().get("temperature") != null) {

			int temperature = intent.getExtras().getInt("temperature");

			int temperatureID;
			temperatureID = selectThermometer(temperature);

			xilanwendujiIV.setImageResource(temperatureID);
		}
		// getBoolean returns false for a missing key, so both kinds of image are shown unless the
		// caller asks to hide them.
		NO_HEAD_IMAGE = intent.getExtras().getBoolean("noheadimage");
		NO_WEIBO_IMAGE = intent.getExtras().getBoolean("noweiboimage");
		if (intent.getExtras().getString("eventid") != null) {
			eventid = intent.getExtras().getString("eventid");
			Log.d("eventid----", "" + eventid);
		}

		back2main.setOnClickListener(this);
		xilan_logo_small.setOnClickListener(this);
		weiboListView.setOnScrollListener(this);
		// Opens WBContentActivity with the row's "wburlname" under the key "wburl". Rows without
		// that field ignore the tap.
		weiboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				if (hashMap.get("wburlname") != null) {
					bundle.putString("wburl", hashMap.get("wburlname")
							.toString());
					intent.putExtras(bundle);

					intent.setClass(HotWeiboListActivity.this,
							WBContentActivity.class);
					HotWeiboListActivity.this.startActivity(intent);
				}

			}
		});
		// Created here on the main thread, so messages sent from the share callbacks are handled
		// on the UI thread, where the toasts can be shown.
		handler = new myHandler();
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);

		socialShare = SocialShare.getInstance(this, clientID);

		ActionManager.getInstance().add(this);
		GethotEventTask gethotEventTask = new GethotEventTask();

		// doInBackground reads these parameters by index: 0 is the source, 1 is the event id as
		// text (possibly "null"), and 2 is the date.
		gethotEventTask.execute("trs", "" + eventid, datePara);

		// Load-more is enabled, but onLoadMore only stops the list's indicators and fetches
		// nothing further.
		weiboListView.setPullLoadEnable(true);
		

		weiboListView.setXListViewListener(this);

	}

	protected void onResume() {
		super.onResume();

	}

	// 按钮事件监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the ACTION_DOWN of Back finishes the screen with the push_down_out exit animation.
		// Every key, Back included, is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				this.finish();
				this.overridePendingTransition(0, R.anim.push_down_out);

			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The sign of number picks the arrow: zero gives ping, a positive value gives up and a
	 * negative value gives down. The three branches cover every int.
	 */
	public int selectTrendency(int number) {
		int trendencyID = R.drawable.ping;
		if (number == 0) {
			trendencyID = R.drawable.ping;
		} else if (number > 0) {
			trendencyID = R.drawable.up;

		} else if (number < 0) {
			trendencyID = R.drawable.down;

		}

		return trendencyID;

	}

	/**
	 * Only exact multiples of five from 5 to 100 have their own image. Every other value,
	 * including 0, negatives and numbers such as 37, falls to w50.
	 */
	public int selectThermometer(int number) {

		int temperatureID;

		switch (number) {

		case 100:
			temperatureID = R.drawable.w100;
			break;
		case 95:
			temperatureID = R.drawable.w95;
			break;
		case 90:
			temperatureID = R.drawable.w90;
			break;
		case 85:
			temperatureID = R.drawable.w85;
			break;
		case 80:
			temperatureID = R.drawable.w80;
			break;
		case 75:
			temperatureID = R.drawable.w75;
			break;
		case 70:
			temperatureID = R.drawable.w70;
			break;
		case 65:
			temperatureID = R.drawable.w65;
			break;
		case 60:
			temperatureID = R.drawable.w60;
			break;
		case 55:
			temperatureID = R.drawable.w55;
			break;
		case 50:
			temperatureID = R.drawable.w50;
			break;
		case 45:
			temperatureID = R.drawable.w45;
			break;
		case 40:
			temperatureID = R.drawable.w40;
			break;
		case 35:
			temperatureID = R.drawable.w35;
			break;
		case 30:
			temperatureID = R.drawable.w30;
			break;
		case 25:
			temperatureID = R.drawable.w25;
			break;
		case 20:
			temperatureID = R.drawable.w20;
			break;
		case 15:
			temperatureID = R.drawable.w15;
			break;
		case 10:
			temperatureID = R.drawable.w10;
			break;
		case 5:
			temperatureID = R.drawable.w5;
			break;
		default:
			temperatureID = R.drawable.w50;
			break;
		}
		return temperatureID;

	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false keeps the options menu from being displayed.
		return false;
	}

	/**
	 * Runs from onPostExecute after responseweibo is set. Each JSON field is copied only when
	 * present, and getView hides the views for missing keys. Rows are appended to hotWeiboItems,
	 * which is not cleared here, so every call adds the whole list again.
	 */
	private void initializehotweibolistAdapter() {

		try {
			// This fetch runs on the calling thread, which is the UI thread when called from
			// onPostExecute. eventid is parsed directly here, so a null id throws
			// NumberFormatException, the outer catch takes it, and no adapter is built.
			if (responseweibo == null || responseweibo.equals("")) {
				responseweibo = DataTransferManager.getHotweibo(
						"trs", Integer.parseInt(eventid), datePara);

			}
			String wbimagehead, wbauthor, wbcontent, weibotime, wburlname, wbimageurl;
			int num;

			List<JSONObject> hotWeibo = new ArrayList<JSONObject>();
			if (!responseweibo.equals("") && responseweibo != null) {
				// JsonUtil.getJObjList yields the list of post objects that the loop below walks.
				hotWeibo = jsonUtil.getJObjList(responseweibo);
			}

			// With an empty or unparsable response, hotweibolistAdapter stays null and the
			// no-network view is shown. weiboListView.setAdapter then receives null.
			if (hotWeibo.size() != 0) {
				for (int i = 0, size = hotWeibo.size(); i < size; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					if (hotWeibo.get(i).has("wbimagehead")) {
						wbimagehead = hotWeibo.get(i).getString("wbimagehead");

						map.put("wbimagehead", wbimagehead);
					}

					if (hotWeibo.get(i).has("wbauthor")) {
						wbauthor = hotWeibo.get(i).getString("wbauthor");
						map.put("wbauthor", wbauthor);
					}

					// The displayed number is the 1-based position in this response, so the third
					// object shows 3.
					num = i + 1;

					map.put("weibonumber", num);
					if (hotWeibo.get(i).has("wbcontent")) {
						wbcontent = hotWeibo.get(i).getString("wbcontent");

						map.put("weibocontent", wbcontent);
					}

					if (hotWeibo.get(i).has("wburltime")) {
						try {
							SimpleDateFormat sdf = null;
							java.util.Date yearStart = null;

							// getYear counts years from 1900, so adding 1900 gives the calendar
							// year. yearStart is midnight on 1 January in the local time zone.
							int year = new java.util.Date().getYear() + 1900;

							yearStart = new SimpleDateFormat("yyyy-MM-dd")
									.parse(year + "-01-01");
							// wburltime is cast straight to Long and read as epoch milliseconds.
							// Any failure in this block, such as a value of another numeric type,
							// is caught below and leaves an empty time string.
							java.util.Date postDate = new java.util.Date(
									(Long) hotWeibo.get(i).get("wburltime"));
							// Posts from earlier years show the year, this year's only month and day
							if (postDate.before(yearStart)) {

								sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							} else

							{
								sdf = new SimpleDateFormat("MM月dd日 HH:mm");

							}

							weibotime = sdf.format(postDate);
						} catch (Exception e) {
							Log.e("微博时间转换", e.getMessage());
							weibotime = "";
						}

						map.put("weibotime", weibotime);
					}

					// Only the presence of weightvalue is checked. The map receives a fixed label,
					// not the weight itself.
					if (hotWeibo.get(i).has("weightvalue")) {

						map.put("weibovalue", "热度");
					}

					if (hotWeibo.get(i).has("wburlname")) {

						wburlname = hotWeibo.get(i).getString("wburlname");

						map.put("wburlname", wburlname);
					}
					if (hotWeibo.get(i).has("wbimageurl")) {
						wbimageurl = hotWeibo.get(i).getString("wbimageurl");

						map.put("wbimageurl", wbimageurl);
					}
					// Stored as an int. getView casts it back to Integer and picks one marker for
					// values from -5 to 5.
					if (hotWeibo.get(i).has("wbplusminus")) {

						map.put("wbplusminus",
								hotWeibo.get(i).getInt("wbplusminus"));
					}

					hotWeiboItems.add(map);

				}

				// The adapter wraps the whole accumulated hotWeiboItems list, not just the rows
				// parsed in this call.
				hotweibolistAdapter = new PaginationAdapter(this, hotWeiboItems);

			} else {
				// Reached when parsing yields no posts: a toast appears and the no-network label
				// is shown.
				new MyToast(this).showToast("网络连接出错，请稍后重试", 1000);
				nonetwork2.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		onload();

	}

	@Override
	public void onLoadMore() {
		onload();

	}

	/**
	 * Both pull-to-refresh and load-more end here: the header and footer animations stop and no
	 * data is reloaded.
	 */
	public void onload() {
		weiboListView.stopRefresh();
		weiboListView.stopLoadMore();
	}

	/**
	 * The network call runs off the UI thread in doInBackground, and the result is handled on the
	 * UI thread in onPostExecute.
	 */
	class GethotEventTask extends AsyncTask<String, Integer, String> {
		// 可变长度输入参数，与AsyncTask.exucute()对应
		String result;

		@Override
		protected String doInBackground(String... params) {

			int eventid;

			// The text "null" appears because onCreate builds this parameter as "" + eventid.
			if (params[1] == null || params[1].equals("null")) {

				// 当没有eventid 过来时 取默认的值 ，解决程序报错的问题
				params[1] = "24594688";
			}
			// A non-numeric id throws from here, inside the background thread.
			eventid = Integer.parseInt(params[1]);
			result = DataTransferManager.getHotweibo(params[0],
					eventid, params[2]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both progress bars are hidden before the branch, so every status code clears the
			// loading state.
			refreshing2.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			// checkData maps the response to a code. 200 parses and binds, -93 and 504 show the
			// no-network label with a server or network message, -100 only shows a toast, and any
			// other code shows the label with a generic message.
			switch (DataTransferManager.checkData(result)) {
			case 200:
				responseweibo = result;
				initializehotweibolistAdapter();
				weiboListView.setAdapter(hotweibolistAdapter);

				break;
			case -93:
				nonetwork2.setVisibility(View.VISIBLE);
				new MyToast(HotWeiboListActivity.this)
						.showToast("服务器错误,请稍后重试！", 1000);
				break;
			case 504:
				nonetwork2.setVisibility(View.VISIBLE);
				new MyToast(HotWeiboListActivity.this)
						.showToast("网络连接错误，请稍后重试！", 1000);
				break;

			// The no-data case leaves nonetwork2 hidden, unlike the other error codes.
			case -100:
				new MyToast(HotWeiboListActivity.this)
						.showToast("暂无数据，请返回刷新后重试！", 1000);
				break;
			default:
				nonetwork2.setVisibility(View.VISIBLE);
				new MyToast(HotWeiboListActivity.this)
						.showToast("网络连接有误，请稍后重试！", 1000);
				break;

			}
			loadingProgress.setVisibility(View.GONE);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// refreshing2 is visible from here until onPostExecute hides it.
			refreshing2.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

	}

	/**
	 * Binds each map in listItems to a weibocontentlistview row, and attaches the image-enlarge
	 * and share handlers while binding.
	 */
	class PaginationAdapter extends BaseAdapter {
		List<HashMap<String, Object>> listItems;
		/**
		 * Filled once in the constructor with each row's avatar URL, or an empty string where a
		 * row has none. Rows appended to listItems later get no entry.
		 */
		private ArrayList<String> mList = new ArrayList<String>();

		public PaginationAdapter(Context context,
				List<HashMap<String, Object>> listitems) {
			listItems = listitems;
			for (int i = 0; i < listitems.size(); i++) {
				if (listitems.get(i).get("wbimagehead") != null) {

					String wbimagehead = (String) listitems.get(i).get(
							"wbimagehead");
					mList.add(wbimagehead);

				} else {
					mList.add("");
				}
			}
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows inflate the layout and store their looked-up views in a viewHolder tag,
			// while recycled rows reuse that holder. Because of recycling, every field below is
			// set on both branches so no value carries over from an earlier row.
			View view = convertView;

			viewHolder vHolder = new viewHolder();
			// A new array is made for each bind, so each share button keeps its own row's values.
			// Slots 1 to 4 always receive a string, empty when the field is missing, because the
			// share click calls equals on each of them.
			String[] tags = new String[5];

			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.weibocontentlistview, null);
				vHolder.numberTextView = (TextView) view
						.findViewById(R.id.weibonumber);

				vHolder.weiboContentTextView = (TextView) view
						.findViewById(R.id.weibocontent);
				vHolder.wburltimeTV = (TextView) view
						.findViewById(R.id.weibotime);

				vHolder.xilanauthorTV = (TextView) view
						.findViewById(R.id.xilanauthor);
				vHolder.xilanauthorimageIV = (NRoundAngleImageView) view
						.findViewById(R.id.xilanauthorimage);
				vHolder.xilanwbImage = (NetworkImageView) view
						.findViewById(R.id.xilanwbimage);
				vHolder.shareButton = (ImageButton) view
						.findViewById(R.id.shareButton2);

				vHolder.xilan_pernier0 = (ImageView) view
						.findViewById(R.id.xilan_pernier0);
				vHolder.xilan_pernier1 = (ImageView) view
						.findViewById(R.id.xilan_pernier1);
				vHolder.xilan_pernier2 = (ImageView) view
						.findViewById(R.id.xilan_pernier2);
				vHolder.xilan_pernier3 = (ImageView) view
						.findViewById(R.id.xilan_pernier3);
				vHolder.xilan_pernier4 = (ImageView) view
						.findViewById(R.id.xilan_pernier4);
				vHolder.xilan_pernier5 = (ImageView) view
						.findViewById(R.id.xilan_pernier5);

				vHolder.xilan_pernier_1 = (ImageView) view
						.findViewById(R.id.xilan_pernier_1);
				vHolder.xilan_pernier_2 = (ImageView) view
						.findViewById(R.id.xilan_pernier_2);
				vHolder.xilan_pernier_3 = (ImageView) view
						.findViewById(R.id.xilan_pernier_3);
				vHolder.xilan_pernier_4 = (ImageView) view
						.findViewById(R.id.xilan_pernier_4);
				vHolder.xilan_pernier_5 = (ImageView) view
						.findViewById(R.id.xilan_pernier_5);
				vHolder.emotion_Layout = (RelativeLayout) view
						.findViewById(R.id.xilan_emotion_layout);

				view.setTag(vHolder);

			} else {
				vHolder = (viewHolder) view.getTag();

			}

			// Reset to visible because a recycled row may have been hidden for a post without an
			// image.
			vHolder.xilanwbImage.setVisibility(View.VISIBLE);

			// NO_HEAD_IMAGE is fixed for the activity's life, so every row takes the same branch
			// here and the avatar never needs to be made visible again.
			if (!NO_HEAD_IMAGE) {
				if (listItems.get(position).get("wbimagehead") != null) {

					String wbheadurl = (listItems.get(position).get(
							"wbimagehead")).toString();
					// The URL is kept as the view's tag and read back for loading. nographic is
					// set as the image shown while the shared cache loader works.
					vHolder.xilanauthorimageIV.setTag(wbheadurl);
					vHolder.xilanauthorimageIV
							.setDefaultImageResId(R.drawable.nographic);
					vHolder.xilanauthorimageIV.setImageUrl(vHolder.xilanauthorimageIV
							.getTag().toString(),ImageCacheManager.getInstance()
							.getImageLoader());
				} else {
					vHolder.xilanauthorimageIV
							.setImageResource(R.drawable.nographic);
				}
			}

			else {
				vHolder.xilanauthorimageIV.setVisibility(View.GONE);

			}
			if (listItems.get(position).get("wbauthor") != null) {
				vHolder.xilanauthorTV.setVisibility(View.VISIBLE);
				vHolder.xilanauthorTV.setText((listItems.get(position)
						.get("wbauthor")).toString());
				tags[3] = (listItems.get(position).get("wbauthor")).toString();

			} else {
				tags[3] = "";
				vHolder.xilanauthorTV.setVisibility(View.GONE);
			}

			if (listItems.get(position).get("weibonumber") != null) {
				vHolder.numberTextView.setText((listItems.get(position).get(
						"weibonumber")).toString());

			} else {
				vHolder.numberTextView.setText("");
			}

			// Made visible first so that a recycled row hidden by the else branch shows again when
			// this post has a value.
			vHolder.emotion_Layout.setVisibility(View.VISIBLE);
			if (listItems.get(position).get("wbplusminus") != null) {
				int emotion = (Integer) listItems.get(position).get(
						"wbplusminus");
				// All eleven markers are hidden first. INVISIBLE keeps their space in the layout,
				// and the switch then shows exactly one. For example, -3 shows xilan_pernier_3,
				// while a value outside -5 to 5 leaves all of them hidden.
				vHolder.xilan_pernier0.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier1.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier2.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier3.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier4.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier5.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier_1.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier_2.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier_3.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier_4.setVisibility(View.INVISIBLE);
				vHolder.xilan_pernier_5.setVisibility(View.INVISIBLE);
				switch (emotion) {

				case 0:

					vHolder.xilan_pernier0.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier0.setVisibility(View.VISIBLE);
					break;

				case 1:

					vHolder.xilan_pernier1.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier1.setVisibility(View.VISIBLE);
					break;
				case 2:

					vHolder.xilan_pernier2.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier2.setVisibility(View.VISIBLE);
					break;
				case 3:

					vHolder.xilan_pernier3.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier3.setVisibility(View.VISIBLE);
					break;
				case 4:

					vHolder.xilan_pernier4.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier4.setVisibility(View.VISIBLE);
					break;
				case 5:

					vHolder.xilan_pernier5.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier5.setVisibility(View.VISIBLE);
					break;
				case -1:

					vHolder.xilan_pernier_1
							.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier_1.setVisibility(View.VISIBLE);
					break;
				case -2:

					vHolder.xilan_pernier_2
							.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier_2.setVisibility(View.VISIBLE);
					break;
				case -3:

					vHolder.xilan_pernier_3
							.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier_3.setVisibility(View.VISIBLE);
					break;
				case -4:

					vHolder.xilan_pernier_4
							.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier_4.setVisibility(View.VISIBLE);
					break;
				case -5:

					vHolder.xilan_pernier_5
							.setImageResource(R.drawable.pernier);
					vHolder.xilan_pernier_5.setVisibility(View.VISIBLE);
					break;

				default:

					break;

				}
			}

			else {
				vHolder.emotion_Layout.setVisibility(View.GONE);

			}

			// The time key exists only when the response had wburltime. It may hold an empty
			// string after a conversion error, in which case the view stays visible but blank.
			if (listItems.get(position).get("weibotime") != null) {
				vHolder.wburltimeTV.setVisibility(View.VISIBLE);
				vHolder.wburltimeTV.setText((String) listItems.get(position)
						.get("weibotime"));

			} else {
				vHolder.wburltimeTV.setVisibility(View.GONE);
			}

			if (listItems.get(position).get("weibocontent") != null) {
				String weiboContent = (String) listItems.get(position).get(
						"weibocontent");
				vHolder.weiboContentTextView.setText(weiboContent);
				tags[4] = weiboContent;
			} else {
				tags[4] = "";
				vHolder.weiboContentTextView.setText("");
			}

			if (listItems.get(position).get("wburlname") != null) {
				tags[1] = (listItems.get(position).get("wburlname")).toString();

			} else {
				tags[1] = "";
			}
			if (!NO_WEIBO_IMAGE) {
				if (listItems.get(position).get("wbimageurl") != null) {

					String wbimageurl = (listItems.get(position).get(
							"wbimageurl")).toString();

					vHolder.xilanwbImage.setTag(wbimageurl);
					vHolder.xilanwbImage
							.setDefaultImageResId(R.drawable.news_default_small);

					vHolder.xilanwbImage
							.setImageUrl(vHolder.xilanwbImage.getTag()
									.toString(),ImageCacheManager.getInstance()
									.getImageLoader());

					// The listener reads the view's tag when clicked, so it opens BigImageActivity
					// with the URL of the row currently bound to this recycled view.
					vHolder.xilanwbImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent();
							intent.putExtra("wbimageurl_large", v.getTag()
									.toString());
							intent.setClass(HotWeiboListActivity.this,
									BigImageActivity.class);
							startActivity(intent);

						}
					});
					tags[2] = wbimageurl;
				} else {
					tags[2] = "";
					vHolder.xilanwbImage.setVisibility(View.GONE);
				}
			} else {
				tags[2] = "";
				vHolder.xilanwbImage.setVisibility(View.GONE);
			}
			// tags: [1] link, [2] image url, [3] author, [4] content
			vHolder.shareButton.setTag(tags);
			// The share text is the author, a space and the content, followed by a fixed
			// attribution suffix, and the title is the header keywords. With no author the text
			// begins with a space, and with neither field only the suffix remains.
			vHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] tag = (String[]) v.getTag();

					ShareContent shareContent = new ShareContent();
					String content = "";

					if (!tag[3].equals("")) {
						content = tag[3];
					}

					if (!tag[4].equals("")) {
						content += " " + tag[4];
					}

					content = content + " （来自@示例资讯） ";
					shareContent.setTitle(keywords);
					shareContent.setContent(content);

					if (!tag[1].equals("")) {

						// Share the mobile version of weibo links
						if (tag[1].indexOf("weibo.com") > 0) {
							StringBuffer wburlsb = new StringBuffer(tag[1]);
							wburlsb.insert(tag[1].indexOf("weibo.com"), "m.");
							tag[1] = wburlsb.toString().replace("weibo.com",
									"weibo.cn");
						}

						shareContent.setLinkUrl(tag[1]);
					}

					if (!tag[2].equals("")) {
						// The image URL string is passed on as a Uri. Rows without an image share
						// only text and the link.
						shareContent.setImageUri(Uri.parse(tag[2]));
					}

					// The dialog is anchored to the window's decor view. onError posts message 1,
					// onComplete() posts message 0, and the other callbacks do nothing.
					socialShare.show(HotWeiboListActivity.this.getWindow()
							.getDecorView(), shareContent,
							SocialShare.UIWidgetStyle.DEFAULT,
							new IBaiduListener() {

								@Override
								public void onError(BaiduException exception) {

									Message msg = handler.obtainMessage(1);

									msg.sendToTarget();

								}

								@Override
								public void onComplete(JSONArray array) {

								}

								@Override
								public void onComplete(JSONObject object) {

								}

								@Override
								public void onComplete() {

									Message msg = handler.obtainMessage(0);

									msg.sendToTarget();

								}

								@Override
								public void onCancel() {

								}
							});
				}
			});

			return view;
		}

	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById. The pernier fields are
	 * the markers for values 0 to 5 and -1 to -5.
	 */
	static class viewHolder {

		TextView numberTextView;
		TextView weiboContentTextView;
		TextView wburltimeTV;
		TextView xilanauthorTV;
		NRoundAngleImageView xilanauthorimageIV;
		NetworkImageView xilanwbImage;
		ImageButton shareButton;
		ImageView xilan_pernier0;
		ImageView xilan_pernier1;
		ImageView xilan_pernier2;
		ImageView xilan_pernier3;
		ImageView xilan_pernier4;
		ImageView xilan_pernier5;
		ImageView xilan_pernier_1;
		ImageView xilan_pernier_2;
		ImageView xilan_pernier_3;
		ImageView xilan_pernier_4;
		ImageView xilan_pernier_5;
		RelativeLayout emotion_Layout;

	}

	/**
	 * Runs on the main thread it was created on. Codes 0 and 1 show the share result toasts,
	 * SENSOR_SHAKE starts a screenshot share, and other codes are ignored.
	 */
	class myHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENSOR_SHAKE:
				printscreen_share();

				break;

			case 0:
				new MyToast(HotWeiboListActivity.this)
						.showToast("分享成功", 1000);
				break;

			case 1:
				new MyToast(HotWeiboListActivity.this).showToast(
						"分享失败，请稍后重试", 1000);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return baos.toByteArray();

	}

	/**
	 * Captures the current window as a bitmap and opens the share dialog with that image, a fixed
	 * link and fixed text. Results go to myHandler the same way as a row share.
	 */
	public void printscreen_share() {
		View view = getWindow().getDecorView();
		Display display = getWindowManager().getDefaultDisplay();

		// The decor view is laid out to the full display size before the drawing cache is enabled,
		// so the captured bitmap covers the whole screen.
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);

		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

		ShareContent picContent = new ShareContent();
		picContent.setLinkUrl("http://weibo.com/u/0000000000");
		// The image Uri is cleared so that the shared image comes only from the bitmap set on the
		// next line.
		picContent.setImageUri(null);
		picContent.setContent("分享图片 (来自@示例资讯)");
		picContent.setImageData(bitmap);

		socialShare.show(this.getWindow().getDecorView(), picContent,
				SocialShare.UIWidgetStyle.DEFAULT, new IBaiduListener() {

					@Override
					public void onError(BaiduException exception) {

						Message msg = handler.obtainMessage(1);

						msg.sendToTarget();

					}

					@Override
					public void onComplete(JSONArray array) {

					}

					@Override
					public void onComplete(JSONObject object) {

					}

					@Override
					public void onComplete() {

						Message msg = handler.obtainMessage(0);

						msg.sendToTarget();

					}

					@Override
					public void onCancel() {

					}
				});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public String getRefreshTime() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Same exit as the Back key: finish and play the push_down_out animation.
		this.finish();
		this.overridePendingTransition(0, R.anim.push_down_out);
	}

}
