/*
 * Robolectric tests that build Main, SystemConfig and WebKit screens directly and drive them
 * through grid clicks, key events, menus, dialog buttons, WebView clients and the bridge object.
 * They check the intents the screens start, the preferences they save and the URLs their pages
 * load. Each test starts with permissions and the media provider installed and the username 229999
 * saved, a value that appears in URLs and photo names. Requests are checked only as intents or
 * loaded URLs; this file starts no server.
 */
package com.melnetor.PocketYcpcs2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.melnetor.PocketYcpcs2.main.Main;
import com.melnetor.PocketYcpcs2.systemconfig.SystemConfig;
import com.melnetor.util.common.Constants;
import com.melnetor.util.ui.WebKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** Main's grid, the options menu and exit, SystemConfig, WebKit and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void install() throws Exception {
		Host.install();
		// The username is stored before any screen is built; grid URLs carry it as
		// operator_mobile=229999 and photo names begin with it.
		app.getSharedPreferences("com.melnetor.PocketYcpcs2", Context.MODE_PRIVATE).edit().putString("username", "229999").commit();
	}

	private static void press(int which) {
		// Idles the main looper after the click, so work posted by the button runs before the
		// assertions.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SysApp sysApp() {
		// The cast requires the application object to be SysApp.
		return (SysApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void mainItemsOpenTheirPages() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// pages and titles are paired by grid position, 0 to 6.
		String[] pages = {"wap/wapcollectionplan!cpiframe", "wap/njt!getList", "wap/jgyq!getList", "wap/jcfxcx!getList",
				"wap/pjshop!frame", "wap/wapcollectionplan!frameprice", "wap/wapcollectionplan!framepricetrend"};
		String[] titles = {"价格指数", "民生价格", "价格舆情", "监测预警", "平价商店", "价格查询", "价格走势"};
		for (int i = 0; i < pages.length; i++) {
			grid.performItemClick(null, i, 0);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(WebKit.class.getName(), intent.getComponent().getClassName());
			assertEquals(Constants.SERVER_PATH + pages[i] + ".jspa?operator_mobile=229999", intent.getStringExtra("url"));
			assertEquals(titles[i], intent.getStringExtra("title"));
			assertEquals("0", intent.getStringExtra("titleFlag"));
			// Only positions 0 and 6 ask for landscape.
			assertEquals(i == 0 || i == 6, intent.getBooleanExtra("LANDSCAPE", false));
		}
		// Position 7 opens an outside address instead of a WebKit screen.
		grid.performItemClick(null, 7, 0);
		assertEquals("http://yancheng.wxcs.cn/", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void backOnMainAsksThenExitsOrStays() {
		// Built first so the test can check that confirming exit also finishes another open
		// screen.
		Activity config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancel keeps Main open; the second back press shows the dialog again for the confirm
		// path.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(config.isFinishing());
	}

	@Test
	public void menuOpensSettingsLogsOutAndExits() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("注销", menu.findItem(R.id.logout).getTitle().toString());
		// Three items in total; sysconfig, logout and exit are the ones used here.
		assertEquals(3, menu.size());
		shadowOf(main).clickMenuItem(R.id.sysconfig);
		assertEquals(SystemConfig.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// logout on a screen above Main: it closes, and Main goes back to Login when it resumes
		controller.pause();
		SystemConfig config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		shadowOf(config).clickMenuItem(R.id.logout);
		assertTrue(config.isFinishing());
		// On resume, Main starts Login once, since the next call finds nothing, then finishes, and
		// the exit-to-login flag on SysApp is cleared.
		controller.resume();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
		assertFalse(sysApp().isExitToLogin());
		// A fresh pair checks that exit from the top screen also finishes the screen below it.
		Activity other = Robolectric.buildActivity(Main.class).setup().get();
		SystemConfig top = Robolectric.buildActivity(SystemConfig.class).setup().get();
		shadowOf(top).clickMenuItem(R.id.exit);
		assertTrue(other.isFinishing());
		assertTrue(top.isFinishing());
	}

	@Test
	public void systemConfigSavesAutoUpdateAndItsButtonCloses() {
		SystemConfig config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		CheckBox box = (CheckBox) config.findViewById(R.id.chk_autoupdate);
		// Auto-update starts checked when no preference is stored.
		assertTrue(box.isChecked());
		box.performClick();
		// Unchecking stores "0" under autoupdate; it is read back here with the default "1".
		assertEquals("0", config.getPreference("autoupdate", "1"));
		// A new SystemConfig reads the stored value, so the box comes up unchecked.
		config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		assertFalse(((CheckBox) config.findViewById(R.id.chk_autoupdate)).isChecked());
		config.findViewById(R.id.titlebutton01).performClick();
		assertTrue(config.isFinishing());
	}

	private WebKit webkit(String titleFlag, boolean landscape) {
		// ALLOWZOOM follows landscape, so the helper gives either a plain portrait page or a
		// landscape page with zoom; titleFlag "1" asks for the title bar.
		Intent intent = new Intent(app, WebKit.class).putExtra("url", Constants.SERVER_PATH + "wap/a.jspa")
				.putExtra("title", "页面").putExtra("titleFlag", titleFlag).putExtra("LANDSCAPE", landscape).putExtra("ALLOWZOOM", landscape);
		return Robolectric.buildActivity(WebKit.class, intent).setup().get();
	}

	private static WebView shown(Activity activity) {
		// The first child of the content frame is the view being shown, either the loading page or
		// the page view.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static WebKit.JSInterface js(WebKit webkit) throws Exception {
		return (WebKit.JSInterface) shadowOf(Host.page(webkit)).getJavascriptInterface("Android");
	}

	@Test
	public void webKitShowsLoadingThenThePageWithItsOptions() throws Exception {
		WebKit plain = webkit("0", false);
		WebView page = Host.page(plain);
		assertNull(plain.findViewById(R.id.TitleName));
		// Until the page finishes, a loading page from assets is shown while the real URL loads in
		// the page view.
		assertEquals("file:///android_asset/loading.html", shadowOf(shown(plain)).getLastLoadedUrl());
		assertEquals(Constants.SERVER_PATH + "wap/a.jspa", shadowOf(page).getLastLoadedUrl());
		assertFalse(page.getSettings().getBuiltInZoomControls());
		shadowOf(page).getWebViewClient().onPageFinished(page, Constants.SERVER_PATH + "wap/a.jspa");
		// onPageFinished puts the page view into the content frame.
		assertSame(page, shown(plain));
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "价格指数");
		assertEquals("价格指数", plain.getTitle());
		shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1/a.xls", "", "", "", 1);
		assertEquals("http://127.0.0.1/a.xls", shadowOf(plain).getNextStartedActivity().getDataString());
		// A URL off the server returns true and goes to an outside viewer, while a server URL
		// loads in the same view.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(plain).getNextStartedActivity().getDataString());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constants.SERVER_PATH + "wap/b.jspa");
		assertEquals(Constants.SERVER_PATH + "wap/b.jspa", shadowOf(page).getLastLoadedUrl());

		WebKit titled = webkit("1", true);
		assertEquals("页面", ((android.widget.TextView) titled.findViewById(R.id.TitleName)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, titled.getRequestedOrientation());
		assertTrue(Host.page(titled).getSettings().getBuiltInZoomControls());
		titled.findViewById(R.id.titlebutton01).performClick();
		assertTrue(titled.isFinishing());
	}

	@Test
	public void jsAlertAndConfirmAnswerThePage() throws Exception {
		WebKit webkit = webkit("0", false);
		WebView page = Host.page(webkit);
		final boolean[] confirmed = new boolean[1];
		// JsResult calls its receiver on confirm or cancel; the one-element array lets the lambda
		// record the result.
		JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
		// Returning true means the app shows the dialog itself.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "", "已保存", alert));
		assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(confirmed[0]);
		JsResult confirm = new JsResult(r -> { });
		assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "删除吗?", confirm));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(confirm).wasCancelled());
		JsPromptResult prompt = new JsPromptResult(r -> { });
		// A prompt is reported as handled but is cancelled at once.
		assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "?", "", prompt));
		assertTrue(shadowOf(prompt).wasCancelled());
	}

	@Test
	public void bridgeFillsPickersCallsLoadsAndShowsDialogs() throws Exception {
		WebKit webkit = webkit("0", false);
		WebView page = Host.page(webkit);
		js(webkit).openDatePicker("day", "2026-01-02");
		press(AlertDialog.BUTTON_POSITIVE);
		// The picked value reaches the page as a javascript: URL that sets the field with the
		// given id.
		assertEquals("javascript:(function() { document.getElementById('day').value = '2026-01-02';})()", shadowOf(page).getLastLoadedUrl());
		js(webkit).openTimePicker("time", "8:05");
		press(AlertDialog.BUTTON_POSITIVE);
		// The time is zero-padded, so "8:05" becomes "08:05".
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementById('time').value = '08:05'"));
		js(webkit).call("10086");
		Intent call = shadowOf(webkit).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		WebKit.JSInterface bridge = js(webkit);
		// Called from a thread other than main, loadWebkit only posts the load; it shows up after
		// the main looper idles.
		Thread thread = new Thread(() -> bridge.loadWebkit("wap/b.jspa"));
		thread.start();
		thread.join();
		assertNotEquals(Constants.SERVER_PATH + "wap/b.jspa", shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.SERVER_PATH + "wap/b.jspa", shadowOf(page).getLastLoadedUrl());
		js(webkit).showDialog("请稍候");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		js(webkit).closeDialog();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// reLogin sets SysApp's exit-to-login flag and finishes the screen.
		js(webkit).reLogin();
		assertTrue(sysApp().isExitToLogin());
		assertTrue(webkit.isFinishing());
	}

	@Test
	public void childPageRefreshesItsOpenerOnlyWhenAsked() throws Exception {
		// Runs once with a refresh request and once without.
		for (boolean refresh : new boolean[] {true, false}) {
			WebKit parent = webkit("0", false);
			WebView page = Host.page(parent);
			// The parent's page finishes first, so the page view is shown before the child opens.
			shadowOf(page).getWebViewClient().onPageFinished(page, "");
			js(parent).openWebKit("wap/child.jspa", "子页");
			ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
			// The child is opened for a result with WEBKIT_OPEN, and its path is prefixed with
			// SERVER_PATH.
			assertEquals(Constants.WEBKIT_OPEN, started.requestCode);
			assertEquals(Constants.SERVER_PATH + "wap/child.jspa", started.intent.getStringExtra("url"));
			WebKit child = Robolectric.buildActivity(WebKit.class, started.intent).setup().get();
			js(child).closeWebkit(refresh);
			assertTrue(child.isFinishing());
			// The child's result is handed to the parent directly, as Android would after the
			// child finishes.
			shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
			assertEquals(refresh ? 1 : 0, shadowOf(page).getReloadInvocations());
			// With a refresh, the page reloads once and leaves the content frame; without one,
			// neither happens.
			assertEquals(refresh, shown(parent) != page);
		}
	}

	private File takePhoto(WebKit webkit, int bytes) throws Exception {
		// Asks the bridge to take a photo for the field imageName1 and answers with a 40 by 40 PNG
		// set to the given size.
		js(webkit).openCamera("imageName1");
		ShadowActivity.IntentForResult camera = shadowOf(webkit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// setLength pads the file with zeros, or cuts it, to the requested size.
		new RandomAccessFile(photo, "rw").setLength(bytes);
		// The result carries no data intent; the photo is at the path named in the request.
		shadowOf(webkit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void cameraPhotoNameGoesIntoTheFormCompressedWhenLarge() throws Exception {
		WebKit webkit = webkit("0", false);
		File small = takePhoto(webkit, 1000);
		// Photo names start with the stored username followed by "camera".
		assertTrue(small.getName().startsWith("229999camera"));
		assertTrue(shadowOf(Host.page(webkit)).getLastLoadedUrl().contains("'imageName1').value='" + small.getName() + "'"));
		assertTrue(small.exists());
		// At 2,500,000 bytes, the original is removed and a copy under 2,000,000 bytes appears in
		// a tplife folder beside the photo's folder.
		File large = takePhoto(webkit, 2500000);
		assertFalse(large.exists());
		File compressed = new File(large.getParentFile().getParentFile(), "tplife/" + large.getName());
		assertTrue(compressed.length() > 0 && compressed.length() < 2000000);
	}
}
