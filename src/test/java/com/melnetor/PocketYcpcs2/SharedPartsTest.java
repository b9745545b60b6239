/*
 * Robolectric tests of the base classes behind list, pager and tab screens and of the helpers they
 * use: the application's current, paused and exit state, menu actions, paging buttons, preference
 * files, the WebView cache rule, picture compression, progress dialogs, the HTTP result handler
 * and a string helper. ListScreen and TabScreen are minimal subclasses so the base classes can be
 * built as activities.
 */
package com.melnetor.PocketYcpcs2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melnetor.PocketYcpcs2.main.Main;
import com.melnetor.util.common.PictureCompressHelper;
import com.melnetor.util.httptask.HttpHandler;
import com.melnetor.util.ui.BaseActivity;
import com.melnetor.util.ui.BasePagerListActivity;
import com.melnetor.util.ui.BaseTabActivity;
import com.melnetor.util.ui.Paginate;
import com.melnetor.util.ui.ProgressDlg;
import com.melnetor.util.ui.WebKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The parts that list, pager and tab screens and the WebView share. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
	/**
	 * Its current class, paused class and exit flags are read and set below; Robolectric gives
	 * each test a new application, so flags set in one test do not carry over.
	 */
	private final SysApp app = (SysApp) RuntimeEnvironment.getApplication();

	/**
	 * Uses the listview layout and calls initControls only after setContentView.
	 */
	public static class ListScreen extends BasePagerListActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.listview);
			initControls();
		}
	}

	public static class TabScreen extends BaseTabActivity {
	}

	@Test
	public void listScreenReportsItsClassAndClosesOnTheFlags() {
		ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
		assertEquals(ListScreen.class, app.getCurClass());
		// With relogin set to 1, stopping records the paused class and the next resume is expected
		// to start ReLogin for a result.
		app.getSharedPreferences("com.melnetor.PocketYcpcs2", Context.MODE_PRIVATE).edit().putString("relogin", "1").commit();
		controller.pause().stop();
		assertEquals(ListScreen.class, app.getPauseClass());
		controller.restart().resume();
		assertEquals(ReLogin.class.getName(), shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		app.setExitToLogin(true);
		// With exitToLogin set, the next resume finishes the screen and leaves the flag set.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
		assertTrue(app.isExitToLogin());
		app.setExitToLogin(false);
		app.setExit(true);
		// With exit set, a newly built screen finishes at once during setup.
		assertTrue(Robolectric.buildActivity(TabScreen.class).setup().get().isFinishing());
	}

	@Test
	public void listMenuOpensPagesAndFiltersRows() {
		ListScreen list = Robolectric.buildActivity(ListScreen.class).setup().get();
		// The two booleans become the LANDSCAPE and ALLOWZOOM extras, in that order.
		list.openWebKit("http://127.0.0.1/a", "标题", true, false);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(WebKit.class.getName(), page.getComponent().getClassName());
		assertEquals("标题", page.getStringExtra("title"));
		assertTrue(page.getBooleanExtra("LANDSCAPE", false));
		assertFalse(page.getBooleanExtra("ALLOWZOOM", true));
		shadowOf(list).clickMenuItem(R.id.logout);
		assertEquals(Login.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		ListScreen other = Robolectric.buildActivity(ListScreen.class).setup().get();
		shadowOf(other).clickMenuItem(R.id.exit);
		assertTrue(app.isExit() && other.isFinishing());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		rows.add(Collections.singletonMap("name", "大米价格"));
		rows.add(Collections.singletonMap("name", "猪肉"));
		// listFilter keeps the rows whose name field contains the text: only the first row has 米.
		assertEquals(rows.subList(0, 1), list.obj.listFilter(rows, "name", "米"));
	}

	@Test
	public void pagerShowsThePageRowsAndOnlyTheButtonsThatApply() {
		ListScreen list = Robolectric.buildActivity(ListScreen.class).setup().get();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 12; i++) rows.add(Collections.singletonMap("n", "" + i));
		list.dataList = rows;
		// VIEW_COUNT is 5 here, as the expected slices below assume.
		list.paginate = new Paginate(rows, 1, list.VIEW_COUNT);
		list.showListItem();
		// Each row is a page number and the expected visibility of Prev and Next; clicks holds
		// what is pressed before each row: nothing, Next, Next, Prev.
		int[][] pages = {{1, View.INVISIBLE, View.VISIBLE}, {2, View.VISIBLE, View.VISIBLE}, {3, View.VISIBLE, View.INVISIBLE}, {2, View.VISIBLE, View.VISIBLE}};
		View[] clicks = {null, list.btnNext, list.btnNext, list.btnPrev};
		for (int i = 0; i < pages.length; i++) {
			int[] p = pages[i];
			if (clicks[i] != null) clicks[i].performClick();
			// Page p shows rows (p-1)*5 up to p*5, cut at 12: page 3 shows only rows 10 and 11.
			assertEquals(rows.subList((p[0] - 1) * 5, Math.min(p[0] * 5, 12)), list.showList);
			assertEquals(p[1], list.btnPrev.getVisibility());
			assertEquals(p[2], list.btnNext.getVisibility());
		}
	}

	@Test
	public void tabScreenKeepsItsOwnPreferencesMenuAndFailureToast() {
		TabScreen tab = Robolectric.buildActivity(TabScreen.class).setup().get();
		assertEquals(TabScreen.class, app.getCurClass());
		tab.setPreference("k", "v");
		assertEquals("v", tab.getPreference("k", ""));
		// Tab screens keep their preferences in a file of their own, apart from the one the login
		// screens use.
		assertEquals("v", app.getSharedPreferences("com.melnetor.PocketTplife", Context.MODE_PRIVATE).getString("k", ""));
		// A null load result reports the network failure.
		tab.loadDataComplete(1, null);
		assertEquals("网络连接失败！请重试！", ShadowToast.getTextOfLatestToast());
		shadowOf(tab).clickMenuItem(R.id.logout);
		assertEquals(Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		// Logging out starts Login and also finishes the tab screen.
		assertTrue(tab.isFinishing());
	}

	@Test
	public void webViewCacheModeFollowsTheCachedPageAge() throws Exception {
		SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long day = 24 * 60 * 60 * 1000L, now = System.currentTimeMillis();
		SQLiteDatabase db = app.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
		// Each cache row gives a URL, its cached file name and a last-modified date in HTTP GMT
		// form, set 10 days or 1 day before now.
		db.execSQL("CREATE TABLE cache (url TEXT, filepath TEXT, lastmodify TEXT)");
		String[][] rows = {{"old", "" + (now - 10 * day)}, {"fresh", "" + (now - day)}, {"stale", "" + (now - day)}};
		for (String[] row : rows) {
			db.execSQL("INSERT INTO cache VALUES (?, ?, ?)", new Object[] {"http://a/" + row[0], row[0], gmt.format(Long.parseLong(row[1]))});
		}
		db.close();
		File dir = new File(app.getCacheDir(), "webviewCache");
		dir.mkdirs();
		// The cached files hold Cache-Control headers: fresh allows far more than its one-day age,
		// stale only 60 seconds.
		Files.write(new File(dir, "fresh").toPath(), "Cache-Control: \"max-age=999999999\"".getBytes());
		Files.write(new File(dir, "stale").toPath(), "Cache-Control: \"max-age=60\"".getBytes());
		WebView view = new WebView(app);
		// Expected modes: the 10-day-old and fresh entries use the cache by default, while the
		// expired one and a URL with no row bypass it.
		String[][] cases = {{"old", "" + WebSettings.LOAD_DEFAULT}, {"fresh", "" + WebSettings.LOAD_DEFAULT},
				{"stale", "" + WebSettings.LOAD_NO_CACHE}, {"none", "" + WebSettings.LOAD_NO_CACHE}};
		for (String[] c : cases) {
			// Each case starts from LOAD_NO_CACHE, so a LOAD_DEFAULT result must come from
			// dealWebViewCache.
			view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			BaseActivity.dealWebViewCache(app, "http://a/" + c[0], view);
			assertEquals(c[0], Integer.parseInt(c[1]), view.getSettings().getCacheMode());
		}
	}

	@Test
	public void companionPreferencesNeedTheCompanionApp() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Without the companion package installed, shared reads give the default.
		assertEquals("d", main.getPreference("k", "d", "shared"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.melnetor.PocketYcdzy";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.targetSdkVersion = 16;
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), info.packageName).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		main.setPreference("k", "v", "shared");
		assertEquals("v", main.getPreference("k", "d", "shared"));
		assertEquals("d", main.getPreference("other", "d", "shared"));
	}

	@Test
	public void compressPicWritesAScaledJpegAndDeletesTheSource() throws Exception {
		File src = File.createTempFile("src", ".png"), out = File.createTempFile("out", ".jpg");
		try (FileOutputStream os = new FileOutputStream(src)) {
			Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		File bad = new File(out.getParent(), "missing.jpg");
		// A source that does not exist is returned as the result instead of out.
		assertEquals(bad, PictureCompressHelper.compressPic(bad, out, 0.5f, 50));
		assertEquals(out, PictureCompressHelper.compressPic(src, out, 0.5f, 50));
		assertFalse(src.exists());
		byte[] jpeg = Files.readAllBytes(out.toPath());
		// FF D8 is the JPEG start-of-image marker, so the PNG source comes out as JPEG.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
		Bitmap scaled = BitmapFactory.decodeFile(out.getPath());
		assertEquals(50, scaled.getWidth());
		// Scale 0.5 takes 100 x 80 to 50 x 40.
		assertEquals(40, scaled.getHeight());
	}

	@Test
	public void progressDialogsCancelAndHandBackToThePreviousOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDlg plain = new ProgressDlg(activity);
		plain.show();
		plain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dismissal run before the dialog's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plain.isShowing());
		AlertDialog previous = new AlertDialog.Builder(activity).setMessage("前一个").create();
		// The previous dialog is never shown before this point, so its showing at the end means
		// cancelling this one shows it.
		ProgressDlg chained = new ProgressDlg(previous, "提交");
		chained.show();
		chained.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chained.isShowing());
		assertTrue(previous.isShowing());
	}

	@Test
	public void httpHandlerShowsTheNetworkFailureForANullResult() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A message with no result string is treated as a network failure.
		new HttpHandler(activity).handleMessage(new Message());
		assertEquals("网络连接失败！请重试！", ShadowToast.getTextOfLatestToast());
		Message msg = new Message();
		msg.getData().putString("result", "1");
		new HttpHandler(activity).handleMessage(msg);
		// A result of 1 adds no toast; the count is still the failure's one.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void testPrintsItsFiguresAndFindStringCutsBetweenMarkers() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Test.main prints to System.out, captured here and restored in finally so a failure
		// cannot leave output redirected.
		System.setOut(new PrintStream(printed));
		try {
			com.melnetor.util.httptask.Test.main(null);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		assertEquals(2, lines.length);
		assertTrue(Integer.parseInt(lines[0].trim()) > 215);
		assertEquals("x", com.melnetor.util.httptask.Test.findString(0, "a[x]b[y]", "[", "]"));
		// findString returns the text between the first start marker at or after the index and the
		// next end marker: from 3, the [ at 5 gives y.
		assertEquals("y", com.melnetor.util.httptask.Test.findString(3, "a[x]b[y]", "[", "]"));
		// With no start marker the result is empty, with no end marker it is the rest of the text,
		// and with nothing between the markers it is empty again.
		assertEquals("", com.melnetor.util.httptask.Test.findString(0, "abc", "[", "]"));
		assertEquals("tail", com.melnetor.util.httptask.Test.findString(0, "a[tail", "[", "]"));
		assertEquals("", com.melnetor.util.httptask.Test.findString(0, "a[]b", "[", "]"));
	}
}
