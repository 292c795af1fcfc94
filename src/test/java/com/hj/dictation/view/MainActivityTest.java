/*
 * Robolectric tests of the main screen: its list pages of programs, the user's programs, latest
 * items, history and saved audio, plus its menus, update check, statistics and swiping. launch()
 * builds the activity and waits until the programs and latest-items pages both have rows. Tests
 * read pages through page(), row() and text(), which render a row through the adapter, and ids()
 * flattens a page into its ids in order, so one string comparison checks both content and order. A
 * signed-in user is set by writing RegConst.userId before launch().
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation_toefl.R;
import com.hj.stubserver.StubServer;
import com.hj.utils.Const;
import com.hj.utils.PrefsUtil;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.RegConst;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppCase {

	private MainActivity activity;

	/**
	 * Called twice in some tests, it builds a new activity and replaces the field, so later page()
	 * calls read the new screen.
	 */
	private MainActivity launch() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The two pages fill separately, so waiting on one alone could leave the other empty when
		// a test reads it.
		waitFor(() -> page(MainActivity.PAGE_PRO).getCount() > 0 && page(MainActivity.PAGE_ITEM).getCount() > 0);
		return activity;
	}

	private ListView page(int index) {
		return activity.pages[index];
	}

	private View row(int page, int position) {
		// A fresh view from the adapter (convertView null), so its texts show the item now at that
		// position.
		return page(page).getAdapter().getView(position, null, page(page));
	}

	private String text(int page, int position, int id) {
		return ((TextView) row(page, position).findViewById(id)).getText().toString();
	}

	private String ids(int page) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < page(page).getCount(); i++) {
			Object o = page(page).getItemAtPosition(i);
			// Any row that is not an ItemDetail is cast to Program.
			sb.append(o instanceof ItemDetail ? ((ItemDetail) o).getId() : ((com.hj.dictation.bean.Program) o).getId()).append(' ');
		}
		// trim drops the trailing space, so an empty page gives "".
		return sb.toString().trim();
	}

	private void longPress(int page, int position) {
		// The listener is called directly with a null view and the position passed as the id.
		page(page).getOnItemLongClickListener().onItemLongClick(page(page), null, position, position);
	}

	private ItemDetail opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DictationDetail.class.getName(), intent.getComponent().getClassName());
		// Each call takes one intent off the queue and returns the item it carries to
		// DictationDetail.
		return (ItemDetail) intent.getSerializableExtra(Const.BUNDLE_ITEM_DETAIL);
	}

	@Test
	public void programCatalogueWithLanguageLevelAndLogo() throws Exception {
		launch();
		assertEquals("1 2 3 4", ids(MainActivity.PAGE_PRO));
		assertEquals("日语入门", text(MainActivity.PAGE_PRO, 2, R.id.title));
		// Row 2 is program 3, Japanese at level one (日语 一级).
		assertEquals("日语 一级", text(MainActivity.PAGE_PRO, 2, R.id.info));
		final ImageView logo = (ImageView) row(MainActivity.PAGE_PRO, 0).findViewById(R.id.logo);
		waitFor(() -> logo.getDrawable() != null);
		// The logo is also saved under images/, named by program id.
		assertTrue(new File(Const.APP_ROOT_PATH + "images/1.png").isFile());
		// Nobody is signed in: no programs of one's own, no history.
		assertEquals(0, page(MainActivity.PAGE_MYPRO).getCount());
		assertEquals(0, page(MainActivity.PAGE_HIST).getCount());
	}

	@Test
	public void chosenLanguageAndLevelFilterAndTheLanguageIsRemembered() throws Exception {
		launch();
		// With no saved choice the title reads "all languages, all levels".
		assertEquals("所有语言 所有级别", activity.getTitle());
		// MENU_LANG + 1 picks Japanese, narrowing the lists to program 3 and items 301 and 302.
		shadowOf(activity).clickMenuItem(MainActivity.MENU_LANG + 1);
		waitFor(() -> ids(MainActivity.PAGE_PRO).equals("3") && ids(MainActivity.PAGE_ITEM).equals("301 302"));
		shadowOf(activity).clickMenuItem(MainActivity.MENU_LANG);
		shadowOf(activity).clickMenuItem(MainActivity.MENU_LEVEL + 3);
		// MENU_LANG itself is English and MENU_LEVEL + 3 is level three; together they leave
		// program 2 and items 201 and 202.
		waitFor(() -> ids(MainActivity.PAGE_PRO).equals("2") && ids(MainActivity.PAGE_ITEM).equals("201 202"));
		assertEquals("英语 三级", activity.getTitle());
		// Index 0, English, is what is stored.
		assertEquals(0, PrefsUtil.getLangIndex(activity));
		// A new launch restores the language but not the level, so both English programs, 1 and 2,
		// show.
		assertEquals("英语 所有级别", launch().getTitle());
		assertEquals("1 2", ids(MainActivity.PAGE_PRO));
	}

	@Test
	public void latestItemsAreListed() throws Exception {
		launch();
		// Row 6 of this order is item 401, which the detail tests open.
		assertEquals("101 102 201 202 301 302 401 402", ids(MainActivity.PAGE_ITEM));
		assertEquals("Au café", text(MainActivity.PAGE_ITEM, 6, R.id.title));
		assertEquals("法语 二级", text(MainActivity.PAGE_ITEM, 6, R.id.info));
	}

	@Test
	public void aProgramShowsItsItemsAndAnItemOpensTheDetail() throws Exception {
		launch();
		// Program row 2 (program 3) switches the pager to the items page and loads that program's
		// items.
		page(MainActivity.PAGE_PRO).performItemClick(null, 2, 2);
		assertEquals(MainActivity.PAGE_ITEM, activity.pager.getCurrentItem());
		waitFor(() -> ids(MainActivity.PAGE_ITEM).equals("301 302"));
		page(MainActivity.PAGE_ITEM).performItemClick(null, 1, 1);
		// Row 1 of those is item 302.
		assertEquals("ありがとう", opened().getcTitle());
	}

	@Test
	public void savedAudioIsListedDeletedAndCleared() throws Exception {
		launch();
		File media = new File(Const.APP_ROOT_PATH + Const.APP_MEDIA_DIRNAME);
		media.mkdirs();
		new File(media, "102.mp3").createNewFile();
		new File(media, "401.mp3").createNewFile();
		Utils.sendDownloadCompleteBroadcast(activity, 0, "401");
		// Both files end up listed, 102 included although no broadcast named it, so the page shows
		// what the folder holds.
		waitFor(() -> page(MainActivity.PAGE_DOWN).getCount() == 2);
		page(MainActivity.PAGE_DOWN).performItemClick(null, 0, 0);
		// A tap on a saved row opens the detail screen.
		opened();
		longPress(MainActivity.PAGE_DOWN, 0);
		waitFor(() -> page(MainActivity.PAGE_DOWN).getCount() == 1);
		// The long press on row 0 deletes that file as well as its row.
		assertEquals(1, media.list().length);
		shadowOf(activity).clickMenuItem(Const.MENU_CLEAR);
		waitFor(() -> page(MainActivity.PAGE_DOWN).getCount() == 0);
		// Clearing removes the mediaRes folder itself, not only its files.
		assertFalse(media.exists());
	}

	@Test
	public void signedInUserSubscribesAndUnsubscribes() throws Exception {
		// Static, so it must be set before launch() for the screen to start signed in as user 7.
		RegConst.userId = "7";
		launch();
		// User 7 is subscribed to program 2 alone at the start.
		waitFor(() -> ids(MainActivity.PAGE_MYPRO).equals("2"));
		longPress(MainActivity.PAGE_PRO, 0);
		// A long press on program row 0 subscribes to program 1, which comes after 2.
		waitFor(() -> ids(MainActivity.PAGE_MYPRO).equals("2 1"));
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		launch();
		// A relaunch reads the list again and still sees the new subscription.
		waitFor(() -> ids(MainActivity.PAGE_MYPRO).equals("2 1"));
		// Row 1 of the user's programs is program 1; a long press there unsubscribes.
		longPress(MainActivity.PAGE_MYPRO, 1);
		waitFor(() -> ids(MainActivity.PAGE_MYPRO).equals("2"));
		assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyOfTheSignedInUserOpensItsItems() throws Exception {
		RegConst.userId = "7";
		launch();
		waitFor(() -> page(MainActivity.PAGE_HIST).getCount() == 2);
		assertEquals("The water cycle", text(MainActivity.PAGE_HIST, 0, R.id.title));
		// 得分 is the score label.
		assertEquals("得分：85", text(MainActivity.PAGE_HIST, 0, R.id.info));
		page(MainActivity.PAGE_HIST).performItemClick(null, 1, 1);
		ItemDetail item = opened();
		assertEquals("301", item.getId());
		// Row 1 is item 301, and the opened item carries its duration of 6.
		assertEquals("6", item.getDuration());
	}

	@Test
	public void newVersionAtStartAndFromTheMenu() throws Exception {
		launch();
		// The update dialog appears on launch with no menu action.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本：修正了一些问题", shadowOf(atStart).getMessage());
		// The positive button starts downloading the apk.
		atStart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The stand-in apk is unsigned, so the signature check refuses to install it.
		waitFor(() -> "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Const.APP_ROOT_PATH + "apk/dictation.apk").isFile());
		// The file is on the card, but no install activity was started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE);
		// The menu item checks again and shows a new dialog, not the one from the start.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		assertNotSame(atStart, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void statisticsAreSentAtStart() throws Exception {
		RegConst.userId = "7";
		RegConst.userName = "xiaoming";
		// Counted before launch because earlier tests may already have added forms to the shared
		// list.
		int before = StubServer.tongji.size();
		launch();
		waitFor(() -> StubServer.tongji.size() > before);
		// The newest form is the last one.
		Map<String, String> form = StubServer.tongji.get(StubServer.tongji.size() - 1);
		assertEquals("a_txk_toefl", form.get("source"));
		assertEquals("57", form.get("apptype"));
		assertEquals("7", form.get("userid"));
		assertEquals("xiaoming", form.get("user"));
		assertEquals(14, form.get("mac").length());
		assertNotNull(form.get("phonename"));
	}

	@Test
	public void swipingMovesBetweenThePages() throws Exception {
		launch();
		assertEquals(0, activity.pager.getCurrentItem());
		long t = SystemClock.uptimeMillis();
		int y = activity.pager.getHeight() / 2;
		// All events share the down time t, so they make one gesture.
		activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		for (int i = 1; i <= 5; i++)
			activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 250 - i * 40, y, 0));
		// A drag from x 250 to 50 over 60 ms, about 3.3 pixels a millisecond, flips the pager from
		// page 0 to page 1.
		activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
		assertEquals(1, activity.pager.getCurrentItem());
	}
}
