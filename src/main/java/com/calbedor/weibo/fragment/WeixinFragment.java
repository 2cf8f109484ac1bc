/*
 * Shows a dated list of articles for one keyid, fetched as JSON arrays from a web service and
 * cached in a text file per keyid. At creation readCache fills the list from that file; for keyid
 * "0" a refresh also runs when the file is missing or older than ten minutes. Pull-to-refresh, the
 * date picker and the day buttons send page-1 requests built by initRefreshNewsRequest, whose
 * response rebuilds ListItems and the adapter and rewrites the cache; load-more requests page
 * pagecount and appends rows through loadmore. The chosen date is written through
 * FileCacheHelper.writedate and read back while each request is built, so a saved date decides the
 * URL. Every request is tagged with title so stopTask can cancel them, and runTask, onload and
 * refreshCompleted share the isLoadingFinish guard.
 */
package com.calbedor.weibo.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.calbedor.weibo.R;
import com.calbedor.weibo.SearchWeixinActivity;
import com.calbedor.weibo.WXContentActivity;
import com.calbedor.weibo.imagecache.Utils;
import com.calbedor.weibo.imagecache.volley.ImageCacheManager;
import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.XListView;
import com.calbedor.weibo.util.ChangeDate;
import com.calbedor.weibo.util.FileCacheHelper;
import com.calbedor.weibo.util.FileHelper;
import com.calbedor.weibo.util.JsonUtil;
import com.calbedor.weibo.util.MyUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信
 * 
 */
public class WeixinFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView preday, nextday;
	// 刷新
	private ImageView refresh;
	/**
	 * Spinner and refresh icon belong to the activity's layout, not this fragment's;
	 * showRefreshing and refreshCompleted swap their visibility.
	 */
	private ProgressBar refreshProgress;
	String selectDate;
	private String title;
	/**
	 * Date label shown at start, "yyyy.MM.dd": the selectdate argument, or the day before today
	 * when that argument is absent or empty.
	 */
	private String todayDate;
	private List<View> viewList;
	private DatePickerDialog datePickerDialog;
	private SimpleDateFormat simpleDateFormat;
	private TextView datepicker;
	private NewsAdapter adapter;
	private ImageView selectdate;
	/**
	 * Last date picked, in label form; the -71 error toast prints it.
	 */
	private String selectedDate = "";
	private Calendar calendar = Calendar.getInstance();
	private XListView news_listview;
	private LayoutInflater mInflater;
	int pageIndex;
	/**
	 * Page that the next load-more asks for; page 1 always comes from the refresh request, so this
	 * restarts at 2 after each refresh response.
	 */
	private int pagecount = 2;
	private List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
	private String readTag;
	private Boolean isSDcardReady;
	private ArrayList<HashMap<String, Object>> NewsArrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * False while a runTask refresh is in flight; set back to true by refreshCompleted and onload.
	 */
	private boolean isLoadingFinish = true;
	private boolean isRefresh = true;
	/**
	 * JSON array text behind the rows on screen, so onResume can rebuild them without a request.
	 */
	private String newsResponse = "";
	private List<HashMap<String, Object>> bigimgInfo_map = new ArrayList<HashMap<String, Object>>();
	/**
	 * When true, getView hides every thumbnail; it is read from the pager's tag and passed on to
	 * the author search screen.
	 */
	private Boolean NO_WEIBO_IMAGE = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the fragment's own views exist, so the activity's layout must already hold
		// these views and the R.id.pager_weixin tag read below.
		refreshProgress = (ProgressBar) getActivity().findViewById(
				R.id.public_refreshing);
		refresh = (ImageView) getActivity().findViewById(
				R.id.public_refresh_new);
		isSDcardReady = Utils.isSDReady();
		viewList = new ArrayList<View>();
		Bundle args = getArguments();
		title = args.getString("title");
		keyid = args.getString("keyid");
		// The same pattern is built by dateListener and is stored by writedate, so label, saved
		// date and dateParam stay convertible by removing the dots.
		simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
		selectDate = args.getString("selectdate");
		if (selectDate == null || selectDate.equals("")) {
			todayDate = simpleDateFormat.format(new Date());
			todayDate = ChangeDate.preDay(todayDate);
		} else {
			todayDate = selectDate;
		}
		dateParam = todayDate.replace(".", "");
		selectedDate = todayDate;
		// The dialog opens on the current calendar date whatever todayDate is.
		datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The pager's tag must be a HashMap holding a Boolean under "no_weibo_img"; getView tests
		// the field unboxed, so a missing key would fail there.
		infos = (HashMap<String, Object>) getActivity().findViewById(
				R.id.pager_weixin).getTag();
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View mainview = mInflater.inflate(R.layout.layout_weixin, container,
				false);
		news_listview = (XListView) mainview
				.findViewById(R.id.fragment_listview4weixin);
		news_listview.setPullLoadEnable(true);
		news_listview.setXListViewListener(this);

		news_listview.setSelected(true);
		datepicker = (TextView) mainview.findViewById(R.id.datepicker_new1);
		datepicker.setText(todayDate);
		selectdate = (ImageView) mainview.findViewById(R.id.selectdate1);
		datepicker.setOnClickListener(this);
		selectdate.setOnClickListener(this);
		preday = (ImageView) mainview.findViewById(R.id.preday_new1);
		nextday = (ImageView) mainview.findViewById(R.id.nextday_new1);
		preday.setOnClickListener(this);
		nextday.setOnClickListener(this);
		// A date saved earlier by the picker or the day buttons takes precedence, on the label too.
		// An empty file falls back to todayDate.
		dateParam = FileCacheHelper.readWeixindate().replace(".", "");
		if (dateParam.equals(""))
			dateParam = todayDate.replace(".", "");
		else
			datepicker.setText(FileCacheHelper.readWeixindate());
 
		// Cached rows are shown first so the list is filled while any refresh below is still
		// running.
		readCache();
		// Only keyid "0" refreshes by itself; other keyids keep showing the cache until the user
		// pulls or changes the date.
		if (keyid.equals("0")) {
			File cache = new File(FileCacheHelper.cacheTextFolder
					+ FileCacheHelper.separator + "weixin_0.txt");
			if (cache.exists()) {
				// 600000 ms is ten minutes since the cache file was last written.
				if (System.currentTimeMillis() - cache.lastModified() > 600000)
					runTask(title);
			} else {
				runTask(title);
			}
		}
		news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 先进行转型
				HashMap<String, Object> hashMap = (HashMap<String, Object>) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Rows without "urlname" do nothing when tapped; when it is present "urltitle"
				// must be too, since its toString is called.
				if (hashMap.get("urlname") != null) {
					bundle.putString("wburl", hashMap.get("urlname").toString());
					bundle.putString("content", hashMap.get("urltitle")
							.toString());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), WXContentActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});



		return mainview;

	}

	@Override
	public void onResume() {
		super.onResume();
		infos = (HashMap<String, Object>) getActivity().findViewById(
				R.id.pager_weixin).getTag();
		// modechanged is unboxed in the test below, so the tag must always carry this key.
		Boolean modechanged = (Boolean) infos
				.get("modechanged");
		NO_WEIBO_IMAGE = (Boolean) infos.get("no_weibo_img");
		// Rebuilds the rows from the JSON text shown last (the cache readCache read, or the latest
		// refresh with the pages loaded after it). The current image setting then applies without
		// a network request.
		if (modechanged && !MyUtil.isTextNull(newsResponse))
			try {
				JSONArray ja = new JSONArray(newsResponse);
				initnewslistAdapter(ja);
				news_listview.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels every request tagged with title, so no response callback updates the views after
		// the pause; the spinner and the loading guard are reset here, as no callback will.
		refreshCompleted();
		stopTask();
	}

	/**
	 * 将阅读数换算为以万为单位、保留两位小数的格式
	 * 
	 * */
	private String changeDouble(String ab) {
		String abc = ab.substring(0, ab.length() - 4);
		return String.format(
				"%.2f",
				Double.parseDouble(abc
						+ "."
						+ ab.substring(ab.length() - 4, ab.length())));
	} 

	/**
	 * 初始化新闻列表加载器
	 */
	private void initnewslistAdapter(JSONArray response) {
		if(ListItems!=null){
		ListItems.clear();
		}
		try {
			if (response != null && response.length() > 0) {
				HashMap<String, Object> item;
				int size = response.length();
				for (int i = 0; i < size; i++) {
					JSONObject jo = response.getJSONObject(i);
					item = new HashMap<String, Object>();
					try {
						if (jo.has("a"))
							item.put("author", jo.getString("a"));
						if (jo.has("dw"))
							item.put("docnumweek", jo.getString("dw"));
						if (jo.has("dt"))
							item.put("docnumtoday", jo.getString("dt"));
						if (jo.has("wou"))
							item.put("wou", jo.getString("wou"));
						if (jo.has("ra"))
							item.put("rdaverage", jo.getString("ra"));
						if (jo.has("rc"))
							item.put("rdcount", jo.getString("rc"));
						if (jo.has("pc"))
							item.put("prcount", jo.getString("pc"));
						if (jo.has("w"))
							item.put("weight", jo.getString("w"));
						// "prl" is stored as an Integer, all other values as strings.
						if (jo.has("prl"))
							item.put("prratiolog", jo.getInt("prl"));
						if (jo.has("ww"))
							item.put("weightweek", jo.getString("ww"));
						// "wid" is stored twice, under "weixinid" and under "wid".
						if (jo.has("wid"))
							item.put("weixinid", jo.getString("wid"));
						if (jo.has("pr"))
							item.put("prratio", jo.getString("pr"));
						if (jo.has("rcs"))
							item.put("rdcountscore", jo.getString("rcs"));
						if (jo.has("prc"))
							item.put("prcountscore", jo.getString("prc"));
						if (jo.has("ras"))
							item.put("rdaveragescore", jo.getString("ras"));
						if (jo.has("wws"))
							item.put("weightweekscore", jo.getString("wws"));
						if (jo.has("un"))
							item.put("urlname", jo.getString("un"));
						if (jo.has("ut")) {
							item.put("urltime", jo.getString("ut"));
						}
						if (jo.has("utt"))
							item.put("urltitle", jo.getString("utt"));
						if (jo.has("wwo"))
							item.put("wwo", jo.getString("wwo"));
						if (jo.has("ws"))
							item.put("ws", jo.getString("ws"));
						if (jo.has("wid"))
							item.put("wid", jo.getString("wid"));
						if (jo.has("sc"))
							item.put("sc", jo.getString("sc"));
						if (jo.has("st"))
							item.put("st", jo.getString("st"));
						if (jo.has("hk"))
							item.put("hk", jo.getString("hk"));
						if (jo.has("awo"))
							item.put("awo", jo.getString("awo"));
						if (jo.has("hp"))
							item.put("hp", jo.getString("hp"));
						if (jo.has("dp"))
							item.put("dp", jo.getString("dp"));
						// An element reaches the list only if every getter above succeeded; for
						// example a non-integer "prl" throws and drops that element alone.
						ListItems.add(item);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The adapter holds ListItems itself, so later additions through addNewsItem
					// show up once notifyDataSetChanged is called.
					adapter = new NewsAdapter(getActivity(), ListItems);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析更多微信数据并追加到列表
	 */
	private void loadmore(String moreResponse) {
		try {
			if (!MyUtil.isTextNull(moreResponse)) {
				// This local array hides the jsonObjects field of the same name.
				JSONArray jsonObjects = new JSONArray(moreResponse);
				if (jsonObjects != null && jsonObjects.length() > 0) {
					HashMap<String, Object> item;
					int size = jsonObjects.length();
					for (int i = 0; i < size; i++) {
						item = new HashMap<String, Object>();
						JSONObject jo = jsonObjects.getJSONObject(i);
						try {
							if (jo.has("a"))
								item.put("author", jo.getString("a"));
							if (jo.has("awo"))
								item.put("awo", jo.getString("awo"));
							if (jo.has("wou"))
								item.put("wou", jo.getString("wou"));
							if (jo.has("dw"))
								item.put("docnumweek", jo.getString("dw"));
							if (jo.has("dt"))
								item.put("docnumtoday", jo.getString("dt"));
							if (jo.has("ra"))
								item.put("rdaverage", jo.getString("ra"));
							if (jo.has("rc"))
								item.put("rdcount", jo.getString("rc"));
							if (jo.has("pc"))
								item.put("prcount", jo.getString("pc"));
							if (jo.has("w"))
								item.put("weight", jo.getString("w"));
							if (jo.has("prl"))
								item.put("prratiolog", jo.getInt("prl"));
							if (jo.has("ww"))
								item.put("weightweek", jo.getString("ww"));
							if (jo.has("wid"))
								item.put("weixinid", jo.getString("wid"));
							if (jo.has("pr"))
								item.put("prratio", jo.getString("pr"));
							if (jo.has("rcs"))
								item.put("rdcountscore", jo.getString("rcs"));
							if (jo.has("prc"))
								item.put("prcountscore", jo.getString("prc"));
							if (jo.has("ras"))
								item.put("rdaveragescore", jo.getString("ras"));
							if (jo.has("wws"))
								item.put("weightweekscore", jo.getString("wws"));
							if (jo.has("un"))
								item.put("urlname", jo.getString("un"));
							if (jo.has("ut")) {
								item.put("urltime", jo.getString("ut"));
							}
							if (jo.has("utt"))
								item.put("urltitle", jo.getString("utt"));
							if (jo.has("wwo"))
								item.put("wwo", jo.getString("wwo"));
							if (jo.has("ws"))
								item.put("ws", jo.getString("ws"));
							if (jo.has("wid"))
								item.put("wid", jo.getString("wid"));
							if (jo.has("sc"))
								item.put("sc", jo.getString("sc"));
							if (jo.has("st"))
								item.put("st", jo.getString("st"));
							if (jo.has("hp"))
								item.put("hp", jo.getString("hp"));
							if (jo.has("dp"))
								item.put("dp", jo.getString("dp"));
							// Goes into the adapter's list, which is ListItems, so the new rows
							// stay when the list is rebuilt from it.
							adapter.addNewsItem(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void showDatePickerDialog() {
		datePickerDialog.show();
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker v, int year, int month, int day) {
			String newmonth;
			String newday;
			if (month + 1 > 9)
				newmonth = new StringBuilder().append(month + 1).toString();
			else
				newmonth = "0" + (month + 1);
			if (day > 9)
				newday = new StringBuilder().append(day).toString();
			else
				newday = "0" + day;
			String dateselected = new StringBuilder().append(year).append(".")
					.append(newmonth).append(".").append(newday).toString();
			Date date = new Date();
			try {
				// The parsed Date itself is not used; if parsing fails, label, saved date and
				// dateParam all stay unchanged.
				date = simpleDateFormat.parse(dateselected);
				datepicker.setText(dateselected);
				// Saved so that initRefreshNewsRequest, which reads the saved date, requests this
				// day.
				FileCacheHelper.writedate(dateselected);
				selectedDate = dateselected;
				dateParam = new StringBuilder().append(year).append(newmonth).append(newday).toString();
				try {
					// Sent directly rather than through runTask, so the isLoadingFinish guard and
					// the toolbar spinner are not touched.
					MyRequestManager.getRequestQueue().add(
							initRefreshNewsRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	};
 
	String keyid = "";

	private static final int TYPE_1 = 1;
	int count = 0;

	private int getCount() {
		int i = 1;
		return i;
	}

	private String selectedDateforChange = "";
	/**
	 * Row data shared by the adapter: initnewslistAdapter clears and refills it, and loadmore
	 * appends to it.
	 */
	List<HashMap<String, Object>> ListItems = new ArrayList<HashMap<String, Object>>();

	// viewHolder1相当于定义了一个规范,以后所有的对象若用viewHolder1去引用则代表符合这个规范
	static class viewHolder1 {
		public NetworkImageView thumbnail;
		public TextView weixinTitle;
		public TextView weixinAuthor;
		public TextView weixinRdcont;
	}

	/**
	 * Binds each row map to a freshly inflated article row: thumbnail from "dp", title from
	 * "urltitle", author link from "author", read count from "rdcount".
	 */
	class NewsAdapter extends BaseAdapter {
		List<HashMap<String, Object>> listItems;

		public NewsAdapter(Context context,
				List<HashMap<String, Object>> listitems) {
			this.listItems = listitems;
		}

		public int getCount() {
			return listItems.size();
		}

		public Object getItem(int arg0) {
			return listItems.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_1;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder1 vHolder1 = null;
			// Each call inflates a new row, so views left unset below keep the layout's defaults.
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.listviewforweixinarticle, null);
			vHolder1 = new viewHolder1();
			vHolder1.thumbnail = (NetworkImageView) convertView
					.findViewById(R.id.weixin_thumbnail);
			vHolder1.weixinTitle = (TextView) convertView
					.findViewById(R.id.weixin_title);
			vHolder1.weixinAuthor = (TextView) convertView
					.findViewById(R.id.weixin_author);
			vHolder1.weixinRdcont = (TextView) convertView
					.findViewById(R.id.weixin_rdcount);
			// With images turned off, every thumbnail is hidden; otherwise a row shows one only
			// when it has a "dp" URL.
			if (NO_WEIBO_IMAGE)
				vHolder1.thumbnail.setVisibility(View.GONE);
			else {
				if (listItems.get(position).get("dp") != null) {
					vHolder1.thumbnail.setVisibility(View.VISIBLE);
					String thumbnail = listItems.get(position).get("dp")
							.toString();
					vHolder1.thumbnail
							.setErrorImageResId(R.drawable.news_default_small);
					vHolder1.thumbnail
							.setDefaultImageResId(R.drawable.news_default_small);
					// Loads through the shared ImageLoader, showing the small default image while
					// loading and on failure.
					vHolder1.thumbnail.setImageUrl(thumbnail,
							ImageCacheManager.getInstance().getImageLoader());
				} else {
					vHolder1.thumbnail.setVisibility(View.GONE);
				}
			}
			if (listItems.get(position).get("urltitle") != null)
				vHolder1.weixinTitle.setText(listItems.get(position)
						.get("urltitle").toString());
			if (listItems.get(position).get("author") != null) {
				vHolder1.weixinAuthor.setVisibility(View.VISIBLE);
				final String contentString = listItems.get(position)
						.get("author").toString();
				vHolder1.weixinAuthor.setText(contentString);
				vHolder1.weixinAuthor.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG);
				// Tapping the author opens the author search with the author string as "authorid"
				// and the current image setting.
				vHolder1.weixinAuthor.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("authorid", contentString);
						bundle.putBoolean("no_weibo_img", NO_WEIBO_IMAGE);
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								SearchWeixinActivity.class);
						startActivity(intent);
					}
				});

			}
			// Counts up to 99 stay hidden. Up to four digits the count is shown as is ("850" is
			// hidden, "1200" shows "1200"); longer ones go through changeDouble ("123456" shows
			// "12.35万"). The value must be numeric, since parseInt is called on it.
			if (listItems.get(position).get("rdcount") != null
					&& Integer.parseInt(listItems.get(position).get("rdcount")
							.toString()) > 99) {
				if (listItems.get(position).get("rdcount").toString().length() > 4) {
					vHolder1.weixinRdcont
							.setText("阅读数 : "
									+ changeDouble(listItems.get(position)
											.get("rdcount").toString()) + "万");
				} else {
					vHolder1.weixinRdcont.setText("阅读数 : "
							+ listItems.get(position).get("rdcount").toString());
				}
				vHolder1.weixinRdcont.setVisibility(View.VISIBLE);
			}
			convertView.setTag(vHolder1);
			return convertView;
		}

		public void addNewsItem(HashMap<String, Object> listitem) {
			listItems.add(listitem);

		}
	}

	/**
	 * Takes the day before the one on the label, saves it to the date file and requests it; the
	 * label, not selectedDate, is what gets shifted.
	 */
	private void yesterday() {
		String nowDate = (String) datepicker.getText();
		datepicker.setText(ChangeDate.preDay(nowDate));
		selectedDate = ChangeDate.preDay(nowDate);
		selectedDateforChange = selectedDate;
		String date = datepicker.getText().toString();
		FileCacheHelper.writedate(date);
		dateParam = selectedDate.replace(".", "");
		// Cancels the requests still running for the old date, so a late response cannot overwrite
		// the list with that date's rows.
		StopRefresh();
		isRefresh = true;
		try {
			MyRequestManager.getRequestQueue().add(
					initRefreshNewsRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as yesterday but one day later; the code sets no upper limit on the date.
	 */
	private void tomorrow() {
		String nowDate = (String) datepicker.getText();
		datepicker.setText(ChangeDate.nextDay(nowDate));
		selectedDate = ChangeDate.nextDay(nowDate);
		String date = datepicker.getText().toString();
		FileCacheHelper.writedate(date);
		selectedDateforChange = selectedDate;
		dateParam = selectedDate.replace(".", "");
		StopRefresh();
		isRefresh = true;
		try {
			MyRequestManager.getRequestQueue().add(
					initRefreshNewsRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void StopRefresh() {
		stopTask();
	}
	String dateParam;
	private HashMap<String, Object> infos;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The date label and the calendar icon both open the picker; the arrow buttons move one
		// day.
		case R.id.preday_new1:

			yesterday();
			break;
		case R.id.datepicker_new1:
			showDatePickerDialog();
			break;
		case R.id.selectdate1:

			showDatePickerDialog();
			break;
		case R.id.nextday_new1:
			tomorrow();
			break;
		}
	} 

	/**
	 * method:读取微信新闻缓存
	 */
	public void readCache() {
		newsResponse = FileCacheHelper.readWeixinCache(keyid);
		if (!MyUtil.isTextNull(newsResponse)) {
			try {
				JSONArray ja = new JSONArray(newsResponse);
				initnewslistAdapter(ja);
				news_listview.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void runTask(String thetitle) {
		// isLoadingFinish prevents overlapping refreshes. A second pull while one is running only
		// stops the list indicators. Both the success and the error paths set it back through
		// refreshCompleted and onload, and onPause does for a cancelled one.
		if (isLoadingFinish == true) {
			isRefresh = true;
			isLoadingFinish = false;
			showRefreshing();
			try {
				JsonArrayRequest jar = initRefreshNewsRequest();
				MyRequestManager.getRequestQueue().add(jar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			news_listview.stopLoadMore();
			news_listview.stopRefresh();
		}
	}

	public void showRefreshing() {
		refresh.setVisibility(View.INVISIBLE);
		refreshProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Volley drops every queued or running request whose tag equals title; both request builders
	 * set that tag, so load-more requests are cancelled too.
	 */
	public void stopTask() {
		System.out.println("stopTask.......");
		try {
			MyRequestManager.getRequestQueue().cancelAll(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		System.out.println("onRefresh......");
		runTask(title);
	}

	@Override
	public void onLoadMore() {
		try {
			MyRequestManager.getRequestQueue().add(initGetMoreNewsRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onload() {
		isLoadingFinish = true;
		isRefresh = false;
		news_listview.stopLoadMore();
		news_listview.stopRefresh();
	}

	@Override
	public String getRefreshTime() {
		// Passes the same command number used in the request URLs, with keyid, to look up the time
		// shown in the pull header.
		return FileHelper.getLastRefreshTime(7544, keyid, 0);
	}

	/**
	 * Reopens the guard and puts the toolbar icon back in place of the spinner.
	 */
	public void refreshCompleted() {
		isLoadingFinish = true;
		refresh.setVisibility(View.VISIBLE);
		refreshProgress.setVisibility(View.INVISIBLE);
	}
	/**
	 * Builds the page-1 request for keyid and the date. A saved date, when present, replaces
	 * dateParam and the label first.
	 */
	private JsonArrayRequest initRefreshNewsRequest() {
		if (!FileCacheHelper.readWeixindate().equals("")) {
			datepicker.setText(FileCacheHelper.readWeixindate());
			dateParam = FileCacheHelper.readWeixindate().replace(".", "");
		}
		String url = "http://t.newsservice.example/webservice.do?cmd=7544" + "&userid="
				+ "demo" + "&keyid=" + keyid + "&date=" + dateParam
				+ "&pagecode=1";
		JsonArrayRequest request;
		try {
			request = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							count = getCount();
							// a refresh or date change shows page 1 again, so load more continues at 2
							pagecount = 2;
							refreshCompleted();
							onload();
							 initnewslistAdapter(response);
							// This file is what readCache loads the next time the fragment opens;
							// onResume rebuilds from the same text.
							newsResponse = response.toString();
							FileCacheHelper.saveWeixinCache(newsResponse,
									keyid);
							news_listview.setAdapter(adapter);
						}
					}, MyErrorListener);
			request.setTag(title);
			// Ten-second timeout, one retry, no backoff growth.
			request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed build returns null; the callers add the result to the queue inside their
			// own try blocks.
			request = null;
		}

		return request;
	}

	/**
	 * Shared by both request builders: it resets the guard and indicators first, then picks a
	 * toast from the error message.
	 */
	private Response.ErrorListener MyErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			System.out.println("网络错误");
			refreshCompleted();
			onload();
			if (error != null && error.getMessage() != null) {
				final String errormessage = error.getMessage();
				Log.d("失败信息：", errormessage);
				// Only a message with a "{" after its first character is parsed: the text from the
				// first "{" to the first "}" must hold an int "retcode". For example "error
				// {"retcode":-71}" shows the selected date with a no-data toast, and a message
				// that starts with "{" gets the generic failure toast.
				if (errormessage.indexOf("{") > 0) {

					try {
						JSONObject jo = new JSONObject(errormessage.substring(
								errormessage.indexOf("{"),
								errormessage.indexOf("}") + 1));
						if (jo != null) {
							int retcode = jo.getInt("retcode");
							switch (retcode) {

							case -100:
								new MyToast(getActivity()).showToast("暂无数据", 1000);
								break;
							case -13: // 无更多数据
								new MyToast(getActivity())
										.showToast("无更多数据", 1000);
								break;
							case -71:
								new MyToast(getActivity())
										.showToast(selectedDate + "暂无数据",
												1000);
								break;
							case -93:
								new MyToast(getActivity())
										.showToast("服务器错误,请稍后重试", 1000);
								break;
							case 504:
								new MyToast(getActivity())
										.showToast("网络连接错误，请稍后重试", 1000);
								break;
							// Other retcodes show no toast.
							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					new MyToast(getActivity()).showToast("获取数据失败", 1000);
			} else
				new MyToast(getActivity()).showToast("获取数据失败", 1000);
		}
	};

	/**
	 * Builds the request for page pagecount on the same date as the refresh, with the same tag,
	 * error listener and retry policy.
	 */
	private JsonArrayRequest initGetMoreNewsRequest() {
		System.out.println("initGetMoreNewsRequest.........");
		if (!FileCacheHelper.readWeixindate().equals("")) {
			datepicker.setText(FileCacheHelper.readWeixindate());
			dateParam = FileCacheHelper.readWeixindate().replace(".", "");
		}
		String url = "http://t.newsservice.example/webservice.do?cmd=7544" + "&userid="
				+ "demo" + "&keyid=" + keyid + "&date=" + dateParam
				+ "&pagecode=" + pagecount;
		JsonArrayRequest jar = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						onload();
						// Advances on every successful response, including one that adds no rows.
						pagecount++;
						// no adapter yet (no cache, and no rows from a refresh): nothing to add to
						if (response != null && adapter != null) {
							loadmore(response.toString());
							adapter.notifyDataSetChanged();
							// onResume rebuilds from newsResponse, so it keeps the added rows too
							try {
								newsResponse = JsonUtil.append(newsResponse, response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, MyErrorListener);
		jar.setTag(title);
		jar.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		return jar;
	}

}
