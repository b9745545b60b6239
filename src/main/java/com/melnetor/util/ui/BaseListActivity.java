/*
 * Base class for the app's list screens. Each instance registers with MyApplication when created
 * and reports its current and paused class to the SysApp application object, and subclasses get
 * toast, dialog, menu and web-view helpers. onResume reads the exit and exit-to-login flags kept
 * in SysApp, so once the menu sets the exit flag, any activity of this class that resumes finishes
 * itself. Subclasses receive load results through loadDataComplete, which does nothing here.
 */
package com.melnetor.util.ui;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.PocketYcpcs2.Login;
import com.melnetor.PocketYcpcs2.MyApplication;
import com.melnetor.PocketYcpcs2.R;
import com.melnetor.PocketYcpcs2.SysApp;
import com.melnetor.util.common.ObjectHelper;

public class BaseListActivity extends ListActivity implements ILoadDataListener{
	public ObjectHelper obj=new ObjectHelper();
	public BaseListActivity() {
		
	}

	/**
	 * Empty here; a subclass that starts data loads overrides it to receive each result together
	 * with its action code.
	 */
	@Override
	public void loadDataComplete(int action, Object result) {
		
	}

	//关闭dialog
	public void closeDialog(Dialog dialog){
		// A null dialog is ignored. cancel runs before dismiss so that any cancel listener on the
		// dialog is called.
		if(dialog!=null){
			dialog.cancel();
			dialog.dismiss();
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
        // R.menu.menu must hold items with the ids exit and logout for onOptionsItemSelected to
        // act on them.
        menuInflater.inflate(R.menu.menu, menu);  
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Other ids fall through, but true is still returned, so every item selection counts as
		// handled.
		switch (id) {
		case R.id.exit:
			((SysApp) getApplicationContext()).setExit(true);
			finish();
			break;
		case R.id.logout:
			Intent intent = new Intent();			
			// Logout starts Login and finishes this screen only. No SysApp flag changes here.
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * The extras are put under these exact key strings, case included.
	 */
	public void openWebKit(String url, String title, boolean landscape, boolean allowZoom){
		Intent intent = new Intent();
		intent.setClass(this, WebKit.class);		
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("LANDSCAPE", landscape);
		intent.putExtra("ALLOWZOOM", allowZoom);					
		startActivity(intent);		
	}
	
	public void openWebKit(String url, String title){
		// Portrait with zoom off by default.
		openWebKit(url, title, false, false);	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		((SysApp)getApplicationContext()).setCurClass(getClass());
	}

	public void onRestart(){
		// After a restart this class is recorded as the current one again, because onPause and
		// onStop reported it as paused.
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
		// The exit flag is checked first, so when both flags are set the activity finishes without
		// looking at exit-to-login.
		if(((SysApp)getApplicationContext()).isExit()){
			finish();
		}else{
			// when returning to login, close every activity except the login one
			if(((SysApp)getApplicationContext()).isExitToLogin()){
				// Only a class whose full name ends in Login survives and clears the flag, so the
				// flag stays set until such a screen resumes.
				if(!getClass().getName().endsWith("Login")){
					finish();
					// Returning here skips the re-login check, so a finishing activity does not
					// start another screen.
					return;
				}else{
					((SysApp)getApplicationContext()).setExitToLogin(false);
				}
			}
			// A non-null intent from SysApp is started with request code 10. This class does not
			// override onActivityResult.
			Intent intent = ((SysApp)getApplicationContext()).reLoginActivity();
			if(intent!=null){
				startActivityForResult(intent,10);
			}
		}
		
	}
	
	// returns the longer side of the screen
	public int getHeight(){
		WindowManager windowManager = this.getWindowManager();  
		int width = windowManager.getDefaultDisplay().getWidth();  
		int height = windowManager.getDefaultDisplay().getHeight();
		// Example: 480 wide by 800 high gives 800, and the same screen rotated to 800 by 480 also
		// gives 800, so orientation does not change the result.
		if(width>height)height=width;
		return height;
	}
}
