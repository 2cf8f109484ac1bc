/*
 * Drives MyFocusTabActivity against the focus file kept by FileCacheHelper. The file's whole text
 * joins the keyword, area and company segments with ";" and the names within a segment with ",".
 * Tests click the add, edit and delete controls, answer the dialogs, then compare the file text,
 * single segments and adapter counts. start rebuilds the activity, and it is called again whenever
 * the file was changed behind the adapters.
 */
package com.calbedor.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.calbedor.weibo.util.FileCacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The focus editor: keywords, areas and companies in the my-focus list file. */
@RunWith(RobolectricTestRunner.class)
public class MyFocusTabActivityTest {
	private MyFocusTabActivity activity;

	@Before
	public void setUp() {
		TestServer.start();
		TestServer.clearFiles();
	}

	private void start() {
		activity = Robolectric.buildActivity(MyFocusTabActivity.class).setup().get();
	}

	/** Types the name into the latest dialog and presses its positive button; returns the dialog. */
	private AlertDialog enter(String name) {
		// The dialog's custom view is expected to be the EditText itself.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		return press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Returns the dialog so callers can check whether it stayed open.
	 */
	private AlertDialog press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		TestServer.waitFor(() -> true, 0);
		return dialog;
	}

	/** A row of a list as the screen shows it. */
	private View row(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// populateItems makes the ListView create its rows, so getChildAt can find the row at that
		// position.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	@Test
	public void keywordsAreAddedEditedAndDeletedOnTheFirstTab() {
		start();
		TabHost tabs = (TabHost) activity.findViewById(R.id.myTabHost);
		// Three tab contents show that all three tab screens were started.
		assertEquals(3, tabs.getTabContentView().getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nokeywords).getVisibility());

		activity.findViewById(R.id.addFocusName).performClick();
		enter("春运");
		activity.findViewById(R.id.addFocusName).performClick();
		enter("房价");
		// Keywords fill the first segment in the order added, and the area and company segments
		// stay empty.
		assertEquals("春运,房价;;", FileCacheHelper.getMyFocusList());
		assertEquals(View.GONE, activity.findViewById(R.id.nokeywords).getVisibility());
		assertEquals(2, ((ListView) activity.findViewById(R.id.myFocusList)).getAdapter().getCount());

		row(R.id.myFocusList, 0).findViewById(R.id.myFocusChilds).performClick();
		AlertDialog edit = enter("春运返程");
		// A valid edit closes the dialog and replaces the name in place, keeping its position.
		assertFalse(edit.isShowing());
		assertEquals("春运返程,房价", FileCacheHelper.getSingleFocusList(0));

		row(R.id.myFocusList, 1).findViewById(R.id.deleteFocusName).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the keyword that the row showed.
		assertEquals("确定删除房价吗？", shadowOf(confirm).getMessage().toString());
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("春运返程", FileCacheHelper.getSingleFocusList(0));
		assertEquals(1, ((ListView) activity.findViewById(R.id.myFocusList)).getAdapter().getCount());
	}

	@Test
	public void commasSemicolonsAndAnEleventhNameAreRefused() {
		start();
		// ASCII and full-width commas and semicolons are all refused: a toast appears, the dialog
		// stays open, and nothing is saved.
		for (String bad : new String[] { "春运,房价", "春运;房价", "春运，房价", "春运；房价" }) {
			activity.findViewById(R.id.addFocusName).performClick();
			AlertDialog dialog = enter(bad);
			assertEquals("关键词不能包含逗号和分号", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			press(dialog, AlertDialog.BUTTON_NEGATIVE);
		}
		assertEquals("", FileCacheHelper.getSingleFocusList(0));

		// an edit is held to the same rule
		FileCacheHelper.updateMyFocusList2(1, "", "春运", 0);
		// Rebuilding the activity makes the keyword adapter reread the file, which now holds the
		// keyword added directly through FileCacheHelper.
		start();
		row(R.id.myFocusList, 0).findViewById(R.id.myFocusChilds).performClick();
		assertTrue(enter("春运,返程").isShowing());
		assertEquals("春运", FileCacheHelper.getSingleFocusList(0));

		// "春运" plus "词2" to "词9" make nine keywords, so the dialog adds the tenth.
		for (int i = 2; i <= 9; i++)
			FileCacheHelper.updateMyFocusList2(1, "", "词" + i, 0);
		activity.findViewById(R.id.addFocusName).performClick();
		enter("第十个");
		assertEquals(10, FileCacheHelper.getSingleFocusList(0).split(",").length);
		AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.addFocusName).performClick();
		// At ten keywords the add button refuses before any dialog opens, so the latest dialog is
		// still the previous one.
		assertEquals("最多只能设置10个关键词", ShadowToast.getTextOfLatestToast());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(10, FileCacheHelper.getSingleFocusList(0).split(",").length);
	}

	@Test
	public void aCompanyIsAddedOnlyWhenTheStockIsFound() {
		start();
		ListView companies = (ListView) activity.findViewById(R.id.comFocusList);

		activity.findViewById(R.id.addcomName).performClick();
		enter("无此公司");
		// The company name is checked by a stock lookup that runs off the main thread; an unknown
		// name shows a toast and adds nothing.
		assertTrue(TestServer.waitFor(() -> "股票代码或名称不正确...".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(0, companies.getAdapter().getCount());

		activity.findViewById(R.id.addcomName).performClick();
		enter("贵州茅台");
		assertTrue(TestServer.waitFor(() -> companies.getAdapter().getCount() == 1, 10000));
		// Companies go in the third segment of the file.
		assertEquals(";;贵州茅台", FileCacheHelper.getMyFocusList());
		assertEquals(View.GONE, activity.findViewById(R.id.nocompanys).getVisibility());

		row(R.id.comFocusList, 0).findViewById(R.id.comFocusChilds).performClick();
		enter("中国平安");
		// The edited name is read back at once, with no wait for a lookup.
		assertEquals("中国平安", FileCacheHelper.getSingleFocusList(2));

		row(R.id.comFocusList, 0).findViewById(R.id.deletecomName).performClick();
		press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Deleting the only company empties the segment and brings back the no-companies hint.
		assertEquals("", FileCacheHelper.getSingleFocusList(2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nocompanys).getVisibility());
	}

	@Test
	public void areasArePickedInTheExpandableList() {
		start();
		ExpandableListView areas = (ExpandableListView) activity.findViewById(R.id.areaFocusList);
		// Group 0 is the first province and has one city, so after expanding, list child 1 is that
		// city and child 0 the group.
		areas.expandGroup(0); // 北京
		shadowOf(areas).populateItems();
		CheckedTextView city = (CheckedTextView) areas.getChildAt(1);
		assertEquals("北京", city.getText().toString());
		assertFalse(city.isChecked());

		city.performClick();
		// The tap adds the city to the middle segment of the file.
		assertEquals(";北京;", FileCacheHelper.getMyFocusList());
		// The rows are rebuilt so they show the check state set after notifyDataSetChanged.
		shadowOf(areas).populateItems();
		assertTrue(((CheckedTextView) areas.getChildAt(1)).isChecked());

		areas.getChildAt(1).performClick();
		// A second tap removes the city and leaves the area segment empty.
		assertEquals("", FileCacheHelper.getSingleFocusList(1));
	}
}
