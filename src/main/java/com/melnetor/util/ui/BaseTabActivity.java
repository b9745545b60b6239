/*
 * Base class for the app's tab screens, with the same lifecycle bookkeeping as the list base. It
 * registers with MyApplication, reports its current and paused class to SysApp, and in onResume
 * acts on the shared exit and exit-to-login flags and on any re-login intent. Its default load
 * callback warns the user when a result is null. It also offers dialog and toast helpers, an exit
 * and logout menu, and string preferences kept in one private SharedPreferences file.
 */
package com.melnetor.util.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.PocketYcpcs2.Login;
import com.melnetor.PocketYcpcs2.MyApplication;
import com.melnetor.PocketYcpcs2.R;
import com.melnetor.PocketYcpcs2.SysApp;

public class BaseTabActivity extends TabActivity implements ILoadDataListener {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		((SysApp)getApplicationContext()).setCurClass(getClass());
	}
	
	public void onRestart(){
		super.onRestart();
		((SysApp)getApplicationContext()).setCurClass(getClass());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		((SysApp)getApplicationContext()).setPauseClass(getClass());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		((SysApp)getApplicationContext()).setPauseClass(getClass());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With the exit flag set the activity just finishes and skips the login and re-login
		// steps.
		if(((SysApp)getApplicationContext()).isExit()){
			finish();
		}else{			
			// when returning to login, close every activity except the login one
			if(((SysApp)getApplicationContext()).isExitToLogin()){
				// A suffix match on the full class name decides which screen survives, and only
				// that screen clears the flag.
				if(!getClass().getName().endsWith("Login")){
					finish();
					return;
				}else{
					((SysApp)getApplicationContext()).setExitToLogin(false);
				}
			}
			Intent intent = ((SysApp)getApplicationContext()).reLoginActivity();
			if(intent!=null){
				// Request code 10. This class does not override onActivityResult.
				startActivityForResult(intent,10);
			}
		}
		
	}
	
	@Override
	public void loadDataComplete(int action, Object result) {
		// String concatenation makes a null result log as "null" instead of throwing.
		Log.d("BaseActivity", result+"");
		// A null result is treated as a failed network load and shows a short toast asking the
		// user to retry. Non-null results get no further handling here.
		if (result == null) {
			showShortMessage("网络连接失败！请重试！");
		}
	}

	public void closeDialog(Dialog dialog) {
		if (dialog != null) {
			// Only cancels, with no separate dismiss call as in the list base.
			dialog.cancel();
		}
	}
	
	public void openDialog(Dialog dialog) {
		if (dialog != null) {
			// The dialog is shown only when it is not already on screen, so repeated calls do
			// nothing.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	public void showShortMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void showLongMessage(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater= getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);  
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The intent is built on every selection but used only by logout.
		Intent intent = new Intent();
		switch (id) {
		case R.id.exit:
			((SysApp) getApplicationContext()).setExit(true);
			finish();
			break;
		case R.id.logout:
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
			break;
		}
		// Returns true for unknown ids as well.
		return true;
	}
	
	public String getPreference(String name, String defaultValue){
		// Every caller shares one fixed file name in private mode. getString returns defaultValue
		// when the key is absent.
		SharedPreferences settings = getSharedPreferences("com.melnetor.PocketTplife", Context.MODE_PRIVATE);
		return settings.getString(name, defaultValue);
	}
	
	public void setPreference(String name, String value) {
		SharedPreferences settings = getSharedPreferences("com.melnetor.PocketTplife", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
	
	// returns the longer side of the screen
	public int getHeight(){
		WindowManager windowManager = this.getWindowManager();  
		int width = windowManager.getDefaultDisplay().getWidth();  
		int height = windowManager.getDefaultDisplay().getHeight();
		// Example: 720 by 1280 gives 1280 in either orientation.
		if(width>height)height=width;
		return height;
	}
}
