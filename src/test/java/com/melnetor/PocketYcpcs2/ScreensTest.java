/*
 * Robolectric tests of the app's screens and shared helpers with no server answering. Each screen
 * is built and checked for its title and controls, login, re-login and upload are expected to
 * report their failure, and the static helpers are checked against worked cases.
 * Settings.version_name is static, so the value one test sets would leak into later tests without
 * the @After step.
 */
package com.melnetor.PocketYcpcs2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melnetor.PocketYcpcs2.autoupdate.AutoUpdate;
import com.melnetor.PocketYcpcs2.main.Main;
import com.melnetor.PocketYcpcs2.systemconfig.SystemConfig;
import com.melnetor.util.common.DateHelper;
import com.melnetor.util.common.Settings;
import com.melnetor.util.httptask.HttpUtil;
import com.melnetor.util.ui.Paginate;
import com.melnetor.util.ui.WebKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@After
	public void resetVersion() {
		// The value the other tests are written against; the version-check test overwrites it case
		// by case.
		Settings.version_name = "1.1.0";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void everyScreenOpensWithItsLayout() throws Exception {
		Host.install();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertNotNull(login.findViewById(android.R.id.content));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("盐城物价通", text(main, R.id.TitleName));
		// Nine entries are expected; ServerTest clicks position 8, the last of them, for the
		// update check.
		assertEquals(9, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
		SystemConfig config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		assertEquals("系统设置", text(config, R.id.TitleName));
		assertNotNull(config.findViewById(R.id.chk_autoupdate));
		ReLogin relogin = Robolectric.buildActivity(ReLogin.class).setup().get();
		assertEquals("用户重新登录", text(relogin, R.id.TitleName));
		assertEquals("登录", text(relogin, R.id.relogin));
		assertEquals("退出", text(relogin, R.id.exit));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebKit.class)
				.putExtra("url", "http://127.0.0.1:8091/ycpcs/a.jspa").putExtra("title", "价格");
		WebKit webkit = Robolectric.buildActivity(WebKit.class, intent).setup().get();
		assertEquals("价格", text(webkit, R.id.TitleName));
		assertEquals("返回", text(webkit, R.id.titlebutton01));
	}

	@Test
	public void loginWithNoServerShowsTheNetworkFailure() throws Exception {
		Host.install();
		// Login sends its request during setup, with no click; the failure toast is read only
		// after Host.settle.
		Robolectric.buildActivity(Login.class).setup();
		Host.settle();
		assertEquals("网络连接失败！请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reLoginWithNoServerShowsTheFailureOnce() throws Exception {
		ReLogin relogin = Robolectric.buildActivity(ReLogin.class).setup().get();
		((EditText) relogin.findViewById(R.id.password)).setText("secret");
		relogin.findViewById(R.id.relogin).performClick();
		Host.settle();
		// Exactly one toast is expected, so the failure is reported once and not twice.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("网络连接失败！请重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(relogin.isFinishing());
	}

	@Test
	public void uploadWithNoServerShowsItsFailureAndIsFalse() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		File photo = File.createTempFile("photo", ".jpg");
		assertFalse(main.uploadFile("upload/wap", photo));
		// Upload failure is shown as an alert dialog rather than a toast, besides the false
		// result.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("上传失败"));
	}

	@Test
	public void exitFinishesEveryKeptScreen() {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		Activity config = Robolectric.buildActivity(SystemConfig.class).setup().get();
		// exit is expected to finish every screen still open, here both screens built above.
		MyApplication.getInstance().exit();
		assertTrue(main.isFinishing());
		assertTrue(config.isFinishing());
	}

	@Test
	public void checkVersionIsTrueOnlyForANewerServerVersion() {
		AutoUpdate update = new AutoUpdate(Robolectric.buildActivity(Activity.class).get());
		// Each pair is a version for Settings.version_name and the expected result. Only 1.1.1,
		// 1.10 and 2 count as newer, so parts compare as numbers (10 beats 1 in 1.10) and the
		// shorter 1.1 is not newer than 1.1.0.
		String[][] cases = {{"1.1.1", "true"}, {"1.10", "true"}, {"2", "true"}, {"1.1.0", "false"},
				{"1.1", "false"}, {"1.0.9", "false"}, {"0.9.9", "false"}};
		for (String[] c : cases) {
			Settings.version_name = c[0];
			assertEquals(c[0], Boolean.parseBoolean(c[1]), update.checkVersion());
		}
	}

	@Test
	public void dateHelperCountsWholeDaysAndMinutesOfAMinusB() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date a = f.parse("2026-12-16 10:00");
		// Whole days of a minus b, cut toward zero: 10:00 minus 23:00 three days earlier is 2 days
		// 11 hours, giving 2.
		assertEquals(2, DateHelper.getDaysDiff(a, f.parse("2026-12-13 23:00")));
		// b one day after a gives -1, so the sign follows a minus b.
		assertEquals(-1, DateHelper.getDaysDiff(a, f.parse("2026-12-17 10:00")));
		// 10:00 minus 08:30 on the same day is 90 minutes.
		assertEquals(90, DateHelper.getMinutesDiff(a, f.parse("2026-12-16 08:30")));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), DateHelper.getToday("yyyy"));
	}

	@Test
	public void httpUtilGivesNullWithNoServer() {
		Map<String, String> params = Collections.singletonMap("pwd", "x");
		// Nothing listens on port 1 of the loopback address, so both calls are expected to return
		// null rather than throw; doPost is also given null parameters.
		assertNull(new HttpUtil().doGet("http://127.0.0.1:1/ycpcs/a.jspa", params));
		assertNull(new HttpUtil().doPost("http://127.0.0.1:1/ycpcs/a.jspa", null));
	}

	@Test
	public void paginateCutsTheListIntoPages() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 12; i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("n", "" + i);
			rows.add(row);
		}
		// Pages count from 1: page 1 of 12 rows at 5 per page holds rows 0 to 4, and 12 / 5
		// rounded up gives 3 pages.
		Paginate first = new Paginate(rows, 1, 5);
		assertEquals(rows.subList(0, 5), first.getList());
		assertEquals(3, first.getMaxPages());
		Paginate last = new Paginate(rows, 3, 5);
		assertEquals(rows.subList(10, 12), last.getList());
		Paginate beyond = new Paginate(rows, 4, 5);
		// A page past the end is clamped to the last page, 3.
		assertEquals(3, beyond.getPageIndex());
		Paginate none = new Paginate(new ArrayList<Map<String, String>>(), 1, 5);
		// An empty list still counts as one page, holding no rows.
		assertEquals(1, none.getMaxPages());
		assertTrue(none.getList().isEmpty());
	}
}
