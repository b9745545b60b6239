/*
 * Robolectric tests of login, re-login, the update check and photo upload against the local server
 * that Host starts once for the class, with Host.serve setting per test the newest version and the
 * accounts it answers with. Each step that talks to the server is followed by Host.settle before
 * its toasts, dialogs, saved preferences or started activities are checked, and the static version
 * name is reset after each test.
 */
package com.melnetor.PocketYcpcs2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.GridView;

import com.melnetor.PocketYcpcs2.main.Main;
import com.melnetor.util.common.Constants;
import com.melnetor.util.common.Settings;
import com.melnetor.util.ui.WebKit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** What the app does through the server, against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/**
	 * Read by the tests as account 229999, password YOUR_PASSWORD and mobile 13800123456, the
	 * values they expect saved or accepted after login.
	 */
	private static final String ACCOUNT = "229999=YOUR_PASSWORD,13800123456";

	@BeforeClass
	public static void startServer() throws Exception {
		Host.startServer();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		Host.stopServer();
	}

	@Before
	public void install() throws Exception {
		Host.install();
	}

	@After
	public void resetVersion() {
		Settings.version_name = "1.1.0";
	}

	private SharedPreferences preferences() {
		// The preference file that Login and ReLogin are expected to keep the account fields in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.melnetor.PocketYcpcs2", Context.MODE_PRIVATE);
	}

	/**
	 * Login starts its requests during setup without any click, so start settles before handing
	 * the screen back.
	 */
	private Login start() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		Host.settle();
		return login;
	}

	private static long logged(String text) {
		// Counts log lines containing the text, used to check that the password never reaches the
		// log and that the login address appears exactly once.
		return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
	}

	private static void click(int which) throws Exception {
		// Presses a button of the latest alert dialog, then settles as after any request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Host.settle();
	}

	@Test
	public void startLogsInSavesTheAccountAndOpensMain() throws Exception {
		Host.serve("1.1.0", ACCOUNT);
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(phone).setSubscriberId("460001234567890");
		Login login = start();
		// No update dialog, since the served version 1.1.0 is not newer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("229999", preferences().getString("username", ""));
		assertEquals("460001234567890", preferences().getString("imsi", ""));
		assertEquals("13800123456", preferences().getString("mobile", ""));
		// wxcitipwd is expected to equal the last six digits of the mobile field.
		assertEquals("123456", preferences().getString("wxcitipwd", ""));
		assertEquals(0, logged("YOUR_PASSWORD"));
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aNewerVersionAsksToUpdateAndCancelGoesOnToLogIn() throws Exception {
		Host.serve("1.2.0", ACCOUNT);
		Login login = start();
		// A newer version shows a dialog naming it and holds the login back: no screen starts
		// until the dialog is answered.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.2.0"));
		assertNull(shadowOf(login).peekNextStartedActivity());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmingTheUpdateDownloadsTheNewAppFromTheServer() throws Exception {
		Host.serve("1.1.1", ACCOUNT);
		Login login = start();
		// Confirming opens the app's download address with ACTION_VIEW, under the same server path
		// as the requests.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8091/ycpcs/PocketYcpcs.apk", download.getDataString());
	}

	@Test
	public void withAutoUpdateOffLoginSkipsTheVersionCheck() throws Exception {
		Host.serve("9.0.0", ACCOUNT);
		// An autoupdate value of 0 turns the check off, so even 9.0.0 shows no dialog.
		preferences().edit().putString("autoupdate", "0").commit();
		Login login = start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginFailuresShowTheirMessagesAndStay() throws Exception {
		Host.serve("1.1.0", "229999=other,13800123456");
		Login login = start();
		assertEquals("用户名与密码不匹配！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logged("checkLogin.jspa"));
		Host.serve("1.1.0");
		login = start();
		assertEquals("用户名不存在！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	private ReLogin reLogin(String account, String password) throws Exception {
		// ReLogin is expected to take the account from this preference, so it is written before
		// the screen is built.
		preferences().edit().putString("username", account).commit();
		ReLogin relogin = Robolectric.buildActivity(ReLogin.class).setup().get();
		((EditText) relogin.findViewById(R.id.password)).setText(password);
		relogin.findViewById(R.id.relogin).performClick();
		Host.settle();
		return relogin;
	}

	@Test
	public void reLoginChecksThePasswordWithTheServer() throws Exception {
		Host.serve("1.1.0", ACCOUNT);
		ReLogin relogin = reLogin("229999", "");
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(relogin.isFinishing());
		relogin = reLogin("229999", "YOUR_PASSWORD");
		assertTrue(relogin.isFinishing());
		// A correct password finishes ReLogin with result code 10; an empty one above gives its
		// own toast and keeps the screen open.
		assertEquals(10, shadowOf(relogin).getResultCode());
	}

	@Test
	public void reLoginFailuresShowTheirMessages() throws Exception {
		Host.serve("1.1.0", ACCOUNT);
		assertFalse(reLogin("229999", "wrong").isFinishing());
		assertEquals("用户名与密码不匹配！", ShadowToast.getTextOfLatestToast());
		// An account the server does not know gives the unknown-user toast instead of the mismatch
		// one.
		assertFalse(reLogin("111111", "YOUR_PASSWORD").isFinishing());
		assertEquals("用户名不存在！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainsSystemUpdateChecksTheServer() throws Exception {
		Host.serve("1.1.0", ACCOUNT);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Position 8 is the last of Main's nine grid entries, the update item; the same version
		// gives the up-to-date toast, a newer one the update dialog.
		grid.performItemClick(null, 8, 0);
		Host.settle();
		assertEquals("当前版本为最新,无需升级！", ShadowToast.getTextOfLatestToast());
		Host.serve("1.3.0", ACCOUNT);
		grid.performItemClick(null, 8, 0);
		Host.settle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.3.0"));
	}

	@Test
	public void uploadSendsThePhotoThenSubmitsTheForm() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebKit.class)
				.putExtra("url", Constants.SERVER_PATH + "wap/form.jspa");
		WebKit webkit = Robolectric.buildActivity(WebKit.class, intent).setup().get();
		// The page's script bridge is registered under the name Android; its methods are called
		// here directly, as the page would call them.
		WebKit.JSInterface js = (WebKit.JSInterface) shadowOf(Host.page(webkit)).getJavascriptInterface("Android");
		js.openCamera("photo");
		// openCamera starts a camera intent whose EXTRA_OUTPUT names the photo file, which the
		// test then fills with three bytes.
		Intent camera = shadowOf(webkit).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		// The bridge's upload sends that photo, expected under upload/wap in Host.files with its
		// name and bytes unchanged.
		js.uploadFile();
		assertArrayEquals(new byte[] {1, 2, 3},
				Files.readAllBytes(new File(Host.files, "upload/wap/" + photo.getName()).toPath()));
		File named = new File(photo.getParentFile(), "照片.jpg");
		Files.write(named.toPath(), new byte[] {4});
		// A Chinese folder and file name must arrive intact, since both make up the stored path.
		assertTrue(webkit.uploadFile("upload/图片", named));
		assertArrayEquals(new byte[] {4}, Files.readAllBytes(new File(Host.files, "upload/图片/照片.jpg").toPath()));
		// After the upload the page is told to submit form1 through a javascript: URL, the last
		// one loaded.
		assertEquals("javascript:(function() { document.getElementById('form1').submit();})()",
				shadowOf(Host.page(webkit)).getLastLoadedUrl());
	}
}
