/*
 * Runs the start-up sequence. onCreate reads the SIM subscriber ID, then either logs in at once or
 * first asks the server for its newest version through HttpTask. Every reply arrives in
 * httpHandler, which picks the request by msg.arg1 (version check, login or permission request)
 * and acts only on MSG_SUCCESS with a non-null result. A declined or absent update leads to
 * showLoginDialog, which sends the login request unless refused is set. A login code of 1 saves
 * the account details as preferences and replaces this screen with Main.
 */
package com.melnetor.PocketYcpcs2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.PocketYcpcs2.autoupdate.AutoUpdate;
import com.melnetor.PocketYcpcs2.main.Main;
import com.melnetor.util.common.Constants;
import com.melnetor.util.common.Settings;
import com.melnetor.util.httptask.HttpHandler;
import com.melnetor.util.httptask.HttpTask;
import com.melnetor.util.ui.BaseActivity;
import com.melnetor.util.ui.ProgressDlg;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆类功能实现
 * 
 */
public class Login extends BaseActivity {

	private static final String TAG = "Login";

	public static final int UPDATE_IMAGE = 0x01;

	Handler myHandler;

	private EditText nameEditText = null;
	private EditText passwordEditText = null;
	private EditText telNameEditText = null;
	private EditText telNumEditText = null;
	private TextView imsiTextView = null;
	AlertDialog dlg = null;

	ProgressDlg progressDlg = null;

	/**
	 * Subscriber ID read in onCreate; stored under the "imsi" preference after a successful login.
	 */
	private String imsi = "";
	/** 服务器拒绝登录后不再自动重发 */
	private boolean refused = false;

	public HttpHandler httpHandler = new HttpHandler(Login.this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			closeDialog(progressDlg);

			String result = this.getResult(msg);
			if (result != null) {
				if (msg.arg1 == Constants.CHECK_VERSION) {
					if (msg.what == Constants.MSG_SUCCESS) {
						Log.d(TAG, "new Version =" + result);
						Settings.version_name = result;
						AutoUpdate au = new AutoUpdate(Login.this);
						// Declining the update still goes on to the login request.
						au.setCancelClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showLoginDialog();
							}
						});
						// When checkVersion reports nothing to offer, login starts at once without
						// the update dialog.
						if (au.checkVersion()) {
							au.showUpdateDialog();
						} else {
							showLoginDialog();
						}
					}
				} else if (msg.arg1 == Constants.CHECK_LOGIN) {
					if (msg.what == Constants.MSG_SUCCESS) {
						
						String value = result;
						// The reply is a status code, optionally followed by '&' and more text;
						// "-1" stays "-1", and "1&abcdefgh" gives value "1".
						if (result.indexOf("&") != -1) {
							value = result.substring(0, result.indexOf("&"));
						}
						Log.e("login", result);
						// Set before the branches below: every code other than "1" makes refused
						// true, so the showLoginDialog calls in those branches show their message
						// but send no new request.
						refused = !value.equals("1");
						if (value.equals("1")) {
							// Takes everything after the first '&', then its last six characters:
							// "1&abcdefgh" gives mobile "abcdefgh" and wxcitipwd "cdefgh". With no
							// '&', mobile is the whole reply, and fewer than six characters makes
							// substring throw.
							String mobile = result
									.substring(result.indexOf("&") + 1);
							String wxcitipwd = mobile.substring(mobile
									.length() - 6);
							Log.d("login", value);
							String operator_id = "229999";
							Constants.operator_id = operator_id;
							setPreference("username", operator_id);
							setPreference("imsi", imsi);
							setPreference("mobile", mobile);
							setPreference("wxcitipwd", wxcitipwd);
							Intent intentMain = new Intent();
							intentMain.setClass(Login.this, Main.class);
							startActivity(intentMain);
							finish();
						} else if (value.equals("0")) {
							showLoginDialog();
							showLongMessage("账号或密码不正确！");
						} else if (value.equals("-1")) {
							showLoginDialog();
							showLongMessage("用户名不存在！");
						} else if (value.equals("-6")) {
							showLoginDialog();
							showLongMessage("用户名与密码不匹配！");
						} else if (value.equals("-3")) {
							showLoginDialog();
							showLongMessage("无法连接数据库,请联系管理员！");
						} else if (value.equals("-4")) {
							showLoginDialog();
							showLongMessage("对不起，您的手机没有登录权限，请先申请权限！");
						} else if (value.equals("-10")) {
							showLoginDialog();
							showLongMessage("暂时无法连接网站，请稍后再试！");
						} else if (value.equals("-5")) {
							showLoginDialog();
							showLongMessage("校验码错误，请重试！");
						} else {
							showLoginDialog();
							showShortMessage("网络连接不通,请重试!");
						}

					}
				} else if (msg.arg1 == Constants.SUBMIT_REG) {
					// Only the codes 1, -1 and -2 are handled; any other reply leaves both dialogs
					// as they are.
					if (msg.what == Constants.MSG_SUCCESS) {
						closeDialog(progressDlg);
						if (result.equals("1")) {
							closeDialog(dlg);
							showAlertDialog();
						} else if (result.equals("-1")) {
							closeDialog(dlg);
							showLoginDialog();
							showLongMessage("该imsi已经存在，无需申请！");
						} else if (result.equals("-2")) {
							closeDialog(dlg);
							showLoginDialog();
							showLongMessage("您已经申请权限，请务重复申请！");
						}
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		this.setContentView(R.layout.login);

		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imsi = mgr.getSubscriberId();
		Log.e(TAG, "imsi=" + imsi);

		// The preference defaults to "1", so the version check runs unless something else was
		// stored.
		if (!getPreference("autoupdate", "1").equals("1")) {
			showLoginDialog();
			return;
		}
		String url = "mobile/mobile!getNewVersion2.jspa";
		HttpTask hc = new HttpTask(this, url, httpHandler, Constants.CHECK_VERSION);
		hc.start();

	}	
	public void showLoginDialog() {

		if (!refused) {
			checkLogin(dlg);
		}
	}

	/**
	 * The dialog argument is not read. The account travels in the URL query and the password as a
	 * request parameter, and the reply returns tagged CHECK_LOGIN.
	 */
	public void checkLogin(DialogInterface dialog) {
		String operator_id = "229999";
		String pwd = "YOUR_PASSWORD";
		String url = "mobile/mobile!checkLogin.jspa?operator_mobile="
				+ operator_id;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pwd", pwd);
		// the password goes in the request body, so only the account is logged
		Log.e("login", "checkLogin operator_mobile=" + operator_id);
		HttpTask hc = new HttpTask(this, url, params, httpHandler, Constants.CHECK_LOGIN);
		hc.start();
	}

	/**
	 * 校验手机号码格式
	 */
	public boolean checkTelNum(String s) {
		// Whole-string match of eleven digits: one listed three-digit prefix (13[4-9] covers 134
		// to 139) plus eight digits, so "15012345678" passes and a twelve-digit string fails.
		String regex1 = "(147|150|151|152|157|158|159|182|183|187|188|13[4-9]{1})[0-9]{8}";
		return s.matches(regex1);
	}

	/**
	 * Builds the permission-granted alert into dlg so onStart can reopen it; its OK button closes
	 * it and retries login.
	 */
	public void showAlertDialog() {
		dlg = new AlertDialog.Builder(this)
				.setTitle("权限申请")
				.setMessage("权限申请成功！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								closeDialog(dlg);
								showLoginDialog();
							}
						}).create();
		dlg.show();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reopens whatever dlg currently holds, which stays null until showAlertDialog has run.
		openDialog(dlg);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop()");
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

}
