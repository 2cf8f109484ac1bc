/*
 * Shows the user's saved focus lists in three tabs (keywords, regions and listed companies) and
 * lets the user add, rename and delete entries through dialogs. Entries are stored through
 * FileCacheHelper. List type 0 is keywords, 1 is regions and 2 is companies, and this class calls
 * updateMyFocusList2 with 0 to rename, 1 to add and 2 to delete. After each change,
 * setMyFocusAdapter or setCompanyAdapter rebuilds the matching list from storage and toggles its
 * empty-list notice. The list adapters call back into onEdit and onDelete through
 * MyExlistviewAdapterCallback, and a new company name is first checked against the server by the
 * checkCompany task.
 */
package com.calbedor.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.weibo.ui.MyToast;
import com.calbedor.weibo.ui.adapter.MyEplistviewAdapter;
import com.calbedor.weibo.ui.adapter.MyExlistviewAdapterCallback;
import com.calbedor.weibo.ui.adapter.MyFocusListviewAdapter;
import com.calbedor.weibo.util.DataTransferManager;
import com.calbedor.weibo.util.FileCacheHelper;

import java.lang.reflect.Field;

public class MyFocusTabActivity extends Activity implements
		MyExlistviewAdapterCallback, View.OnClickListener {

	private TabHost tabHost;
	private ExpandableListView areaFocusList;
	private ListView comFocusList;
	private ListView myFocusList;
	private MyFocusListviewAdapter companyAdapter;
	private MyFocusListviewAdapter myFocusListviewAdapter;
	GestureDetector mGestureDetector;
	/**
	 * Shown only while the keyword list is empty; nocompanys plays the same role for the company
	 * list.
	 */
	private TextView nokeyords;
	private TextView nocompanys;
	private TextView addcomName;
	private TextView addFocusName;

	private ImageView backformfocus;
	private ImageView logofocus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_my_focus_tab);

		backformfocus = (ImageView) findViewById(R.id.back_form_myFocus);
		logofocus = (ImageView) findViewById(R.id.myFocus_logo_small);
		addFocusName = (TextView) findViewById(R.id.addFocusName);
		addcomName = (TextView) findViewById(R.id.addcomName);
		nokeyords = (TextView) findViewById(R.id.nokeywords);
		nocompanys = (TextView) findViewById(R.id.nocompanys);

		backformfocus.setOnClickListener(this);
		logofocus.setOnClickListener(this);
		addFocusName.setOnClickListener(this);
		addcomName.setOnClickListener(this);

		myFocusList = (ListView) findViewById(R.id.myFocusList);
		areaFocusList = (ExpandableListView) findViewById(R.id.areaFocusList);
		comFocusList = (ListView) findViewById(R.id.comFocusList);

		// Runs after the lookups because it writes to myFocusList and nokeyords.
		setMyFocusAdapter();

		// The region list gets a single adapter here, created once when the activity is created.
		areaFocusList
				.setAdapter(new MyEplistviewAdapter(MyFocusTabActivity.this,
						this));

		setCompanyAdapter();

		// Each tab gets its own inflated indicator view, because one view cannot have two parents.
		View view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		TextView text1 = (TextView) view1.findViewById(R.id.tab_label);
		text1.setText("关键词");
		View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		TextView text2 = (TextView) view2.findViewById(R.id.tab_label);
		text2.setText("地域");
		View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		TextView text3 = (TextView) view3.findViewById(R.id.tab_label);
		text3.setText("上市公司");

		tabHost = (TabHost) findViewById(R.id.myTabHost);
		// setup() must come before addTab when the TabHost is found by id rather than supplied by
		// a TabActivity.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view1)
				.setContent(R.id.view1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2)
				.setContent(R.id.view2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(view3)
				.setContent(R.id.view3));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes the screen with the slide-down exit animation, and the key event still
			// goes on to super.
			MyFocusTabActivity.this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// The back arrow and the small logo both close the screen the same way. Both add buttons
		// go to onAddFocusName, which picks the list from the view id.
		switch (v.getId()) {
		case R.id.back_form_myFocus:
			MyFocusTabActivity.this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.myFocus_logo_small:
			MyFocusTabActivity.this.finish();
			overridePendingTransition(0, R.anim.push_down_out);
			break;
		case R.id.addFocusName:

			onAddFocusName(v);

			break;
		case R.id.addcomName:
			onAddFocusName(v);
			break;
		default:
			break;
		}
	}

	@Override
	public Boolean onAdd() {
		return null;
	}

	@Override
	public Boolean onDelete(final View v, String name) {

		// Nothing is removed until the user confirms, so the name is held for the confirm handler.
		final String mName = name;
		new AlertDialog.Builder(MyFocusTabActivity.this)
				.setTitle("删除")
				.setMessage("确定删除" + mName + "吗？")
				.setIcon(R.drawable.setfocus_delete)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A view id other than the two delete buttons leaves type 0, so the entry
						// is treated as a keyword.
						int type = 0;
						switch (v.getId()) {
						case R.id.deleteFocusName:
							type = 0;
							break;
						case R.id.deletecomName:
							type = 2;
							break;
						default:
							break;

						}

						// Code 2 removes mName from the list of this type; the new-name argument
						// is passed as empty.
						FileCacheHelper.updateMyFocusList2(2, mName, "", type);
						if (type == 0) {
							setMyFocusAdapter();
						} else if (type == 1) {

						} else if (type == 2) {

							setCompanyAdapter();
						}
					}
				}).setNegativeButton("取消", null).show();
		return null;
	}

	@Override
	public Boolean onEdit(final View v, String name) {

		final String mName = name;
		// The field starts with the current name, so the user edits it in place.
		final EditText editText = new EditText(this);
		editText.setText(name);
		new AlertDialog.Builder(this)
				.setTitle("编辑")
				.setIcon(R.drawable.edit_focusname)
				.setView(editText)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An id outside the three child ids keeps type 0.
						int type = 0;
						switch (v.getId()) {
						case R.id.myFocusChilds:
							type = 0;
							break;
						case R.id.areaFocusChilds:
							type = 1;
							break;
						case R.id.comFocusChilds:
							type = 2;
							break;
						}
						String name = editText.getText().toString();
						// A blank entry changes nothing, and the dialog closes as usual.
						if (!name.equals("")) {
							// Both ASCII and full-width commas and semicolons are refused, because
							// the stored list is split on them.
							if ((name.indexOf(",") < 0)
									&& (name.indexOf(";") < 0)
									&& (name.indexOf("，") < 0)
									&& (name.indexOf("；") < 0)) {
								// let the dialog close again
								try {
									// Sets Dialog's private mShowing flag back to true, so the
									// dismiss after the click closes the dialog even if an earlier
									// rejected entry cleared the flag.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Code 0 replaces mName with the new name in the list of this
								// type.
								FileCacheHelper.updateMyFocusList2(0, mName,
										name, type);
								if (type == 0) {
									setMyFocusAdapter();
								} else if (type == 1) {

								} else if (type == 2) {

									setCompanyAdapter();
								}

							} else {
								new MyToast(MyFocusTabActivity.this).showToast(
										"关键词不能包含逗号和分号", 2000);

								// keep the dialog open for a corrected entry
								try {
									// With mShowing false, the dialog counts as already hidden, so
									// the dismiss that follows the click does nothing and the
									// dialog stays on screen.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores mShowing so that Cancel closes a dialog that a rejected entry
						// left flagged as hidden.
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();

		return null;
	}

	public void onAddFocusName(final View v) {

		// An id other than the two add buttons defaults to the keyword list.
		int type = 0;
		switch (v.getId()) {
		case R.id.addFocusName:
			type = 0;
			break;
		case R.id.addcomName:
			type = 2;
			break;
		default:
			break;

		}
		// The type is stored in the view's tag so the dialog's click handler, which runs later,
		// can read it back.
		v.setTag(type);

		// The stored list is one comma-joined string per type.
		String myfocuslist = FileCacheHelper.getSingleFocusList(type);
		String[] names = null;
		if (myfocuslist == null || myfocuslist.equals("")) {

		} else {
			// Ten or more stored names block adding. For example, "a,b,c,d,e,f,g,h,i,j" splits
			// into 10 entries and is refused. The limit applies to companies too. A null or empty
			// list skips the check.
			names = myfocuslist.split(",");
			if (names.length > 9) {
				new MyToast(MyFocusTabActivity.this).showToast("最多只能设置10个关键词",
						0);
				return;
			}
		}

		final EditText editText = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("请输入")
				.setIcon(R.drawable.setfocus_add)
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = editText.getText().toString();
						// Read back from the tag set above.
						int type = (Integer) v.getTag();

						ProgressDialog progressDialog = new ProgressDialog(
								MyFocusTabActivity.this);
						// A company name skips the blank and comma tests here. checkCompany asks
						// the server and stores the name only if the check passes.
						if (type == 2) {
							new checkCompany(MyFocusTabActivity.this,
									progressDialog, name).execute(name);
						} else {
							// A null or blank keyword does nothing, and the dialog closes.
							if ((name != null) && (!name.trim().equals(""))) {
								if ((name.indexOf(",") < 0)
										&& (name.indexOf(";") < 0)
										&& (name.indexOf("，") < 0)
										&& (name.indexOf("；") < 0)) {
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Code 1 adds the name with an empty old name, and the keyword
									// list is then rebuilt from storage.
									FileCacheHelper.updateMyFocusList2(1, "",
											name, type);
									setMyFocusAdapter();

								} else {
									new MyToast(MyFocusTabActivity.this)
											.showToast("关键词不能包含逗号和分号",
													2000);

									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();
	}

	private void setMyFocusAdapter() {

		// A fresh adapter of list type 0 reads the stored list again, so the view shows the latest
		// save.
		myFocusListviewAdapter = new MyFocusListviewAdapter(this, this, 0);

		// An empty list shows the notice; otherwise the notice is removed from the layout.
		if (myFocusListviewAdapter.getCount() > 0) {
			nokeyords.setVisibility(View.GONE);
		} else {
			nokeyords.setVisibility(View.VISIBLE);
		}

		myFocusList.setAdapter(myFocusListviewAdapter);

	}

	private void setCompanyAdapter() {

		// Same as setMyFocusAdapter, but for list type 2 and its own notice.
		companyAdapter = new MyFocusListviewAdapter(this, this, 2);

		if (companyAdapter.getCount() > 0) {
			nocompanys.setVisibility(View.GONE);
		} else {
			nocompanys.setVisibility(View.VISIBLE);
		}

		comFocusList.setAdapter(companyAdapter);

	}

	/**
	 * Checks a company entry off the UI thread. doInBackground fetches stock data for the name.
	 * onPostExecute runs on the UI thread and stores the name as a type-2 entry only when
	 * DataTransferManager.checkData returns 200.
	 */
	class checkCompany extends AsyncTask<String, Integer, String> {

		ProgressDialog progressDialog;

		String name;

		public checkCompany(Context mContext, ProgressDialog progressDialog,
				String name) {
			this.progressDialog = progressDialog;
			this.name = name;

		}

		@Override
		protected void onPreExecute() {
			// A new spinner dialog is built here and made non-cancelable, so the back key cannot
			// dismiss it while the lookup runs.
			progressDialog = new ProgressDialog(MyFocusTabActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("数据校验中...");
			progressDialog.show();
			progressDialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();

			// A status of 200 accepts the company and refreshes the list; any other value shows an
			// error toast and stores nothing.
			int flag = DataTransferManager.checkData(result);
			if (flag == 200) {
				FileCacheHelper.updateMyFocusList2(1, "", name, 2);
				setCompanyAdapter();

			} else {
				progressDialog.cancel();
				new MyToast(MyFocusTabActivity.this).showToast("股票代码或名称不正确...",
						1000);
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			// params[0] is the same name that execute was given and that the constructor stored.
			String company = params[0];
			String result = DataTransferManager.getStock(company);

			return result;
		}

	}

}
