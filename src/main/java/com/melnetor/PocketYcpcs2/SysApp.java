/*
 * Holds app-wide state that screens read and write through getters and setters: exit flags, the
 * current and paused activity classes, a group list and a cached operator id. reLoginActivity uses
 * the two classes and the "relogin" preference to decide whether a ReLogin screen is needed. exit
 * leaves for the home screen and ends the process.
 */
package com.melnetor.PocketYcpcs2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.melnetor.util.ui.WebKit;

import java.util.List;

public class SysApp extends Application {

	private static final String TAG = "SysApp";
	private boolean exit = false;
	private boolean exitToLogin = false;
	public String operator_id = "";

	public boolean isExitToLogin() {
		return exitToLogin;
	}

	public void setExitToLogin(boolean exitToLogin) {
		this.exitToLogin = exitToLogin;
	}

	private Class curClass;

	public Class getCurClass() {
		return this.curClass;
	}
	
	public void setCurClass(Class curClass) {
		this.curClass = curClass;
	}

	private Class pauseClass;
	
	public Class getPauseClass() {
		return this.pauseClass;
	}
	
	public void setPauseClass(Class pauseClass) {
		this.pauseClass = pauseClass;
	}
	
	public boolean isExit() {
		return this.exit;
	}
	
	public void setExit(boolean exit) {
		this.exit = exit;
	}


	private List groupList;
	
	public List getGroupList() {
		return this.groupList;
	}
	
	public void setGroupList(List groupList) {
		this.groupList = groupList;
	}
	
	public Intent reLoginActivity() {
		Intent reLoginIntent = null;

		
		Class cClass=getCurClass();//curclass
		Class pClass=getPauseClass();//previous
		
		// Returns null unless four things hold: both classes are set, the "relogin" preference is
		// "1" (default "0"), the current class equals the paused one, and that class is not
		// ReLogin, Login, Uri or WebKit. For example, both set to Main with relogin "1" gives a
		// ReLogin intent.
		if(cClass!=null && pClass!=null){
			Log.d(TAG, "A1");
			
			Log.d(TAG, "pClass="+pClass.toString());
			Log.d(TAG, "cClass="+cClass.toString());
			
			Log.d(TAG, "A2");
			
			if(getPreference("relogin","0").equals("1")) {
				if(cClass == pClass && 
					cClass != ReLogin.class &&
					cClass != Login.class &&
					cClass != Uri.class &&
					cClass != WebKit.class
					) {
					reLoginIntent = new Intent(this, ReLogin.class);
				}
			}
		}
		return reLoginIntent;
	}

	public void exit() {
		Intent intent = new Intent();
		int sdk_Version = Build.VERSION.SDK_INT;

		// Only API level 8 first brings Login forward with CLEAR_TOP and NEW_TASK. Both branches
		// then start the home screen and call System.exit(0), so nothing runs after it.
		if (sdk_Version == Build.VERSION_CODES.FROYO) {
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(getApplicationContext(), Login.class);
			startActivity(intent);
			
			Intent i = new Intent(Intent.ACTION_MAIN);// 匹配具有指定 <action> 和 <category> 规格的活动。
			i.addCategory(Intent.CATEGORY_HOME);
			// Starting an activity from the Application context requires FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			SysApp.this.startActivity(i);
			System.exit(0);
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);// 匹配具有指定 <action> 和 <category> 规格的活动。
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			Log.d("SysApp", "exit");
			System.exit(0);
		}

	}

	// 添加获取用户信息
	public String getPreference(String name, String defaultValue) {
		SharedPreferences settings;
		settings = getSharedPreferences("com.melnetor.PocketYcpcs2",
				Context.MODE_PRIVATE);
		return settings.getString(name, defaultValue);
	}
	
	public String getOperatorId() {
		// Only an empty id triggers the preference read, so while "username" is unset each call
		// reads it again and returns "".
		if (this.operator_id.equals("")) {
			
			this.operator_id = getPreference("username", "");
		}
		return this.operator_id;
	}
}
