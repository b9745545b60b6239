/*
 * Compares the server's version string in Settings.version_name with the installed app's
 * versionName, and shows an upgrade dialog. The dialog's confirm button opens the APK's address on
 * the server in a viewer. Its cancel button passes the click to the listener set through
 * setCancelClickListener, if one was set. Callers decide with checkVersion whether to call
 * showUpdateDialog; the cancel listener must be set before the user taps cancel.
 */
package com.melnetor.PocketYcpcs2.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melnetor.util.common.Constants;
import com.melnetor.util.common.Settings;

/**
 * 版本检测与升级
 *
 */
public class AutoUpdate {

	private Activity activity;
	private DialogInterface.OnClickListener cancelClickListener;

	public AutoUpdate(Activity activity) {
		this.activity = activity;
	}

	public void setCancelClickListener(DialogInterface.OnClickListener cancelClickListener) {
		this.cancelClickListener = cancelClickListener;
	}

	/**
	 * 服务器版本（Settings.version_name）比已安装版本新时返回true
	 */
	public boolean checkVersion() {
		String current;
		try {
			current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be found, the method reports no update.
			return false;
		}
		// Parts are compared as integers from the left, and a missing part counts as zero. Server
		// "1.10" against installed "1.9.2" compares 10 with 9 and returns true; "1.1" against
		// "1.1.0" ends equal and returns false.
		String[] newParts = Settings.version_name.trim().split("\\.");
		String[] curParts = current.split("\\.");
		for (int i = 0; i < Math.max(newParts.length, curParts.length); i++) {
			int n = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
			int c = i < curParts.length ? Integer.parseInt(curParts[i]) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	public void showUpdateDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("软件升级")
				.setMessage("发现新版本 " + Settings.version_name + "，是否下载升级？")
				.setPositiveButton("升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(Constants.SERVER_PATH + Constants.APP_NAME + ".apk");
						activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Without a listener, cancel only closes the dialog.
						if (cancelClickListener != null) {
							cancelClickListener.onClick(dialog, which);
						}
					}
				}).show();
	}
}
