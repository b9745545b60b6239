/*
 * Base activity that the app's screens extend. It registers each instance with MyApplication,
 * records the current and paused class in the shared SysApp state, and supplies toast, dialog and
 * preference helpers, a multipart file upload, and a WebView cache-mode decision. Logout and exit
 * are driven by SysApp flags: the menu sets a flag and finishes, and each activity that resumes
 * afterwards sees the flag in onResume and finishes too. Under logout, the screen whose class name
 * ends in Main opens Login and clears the flag. ILoadDataListener results arrive in
 * loadDataComplete.
 */
package com.melnetor.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.melnetor.PocketYcpcs2.Login;
import com.melnetor.PocketYcpcs2.MyApplication;
import com.melnetor.PocketYcpcs2.R;
import com.melnetor.PocketYcpcs2.SysApp;
import com.melnetor.PocketYcpcs2.systemconfig.SystemConfig;
import com.melnetor.util.common.Constants;
import com.melnetor.util.common.DateHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends Activity implements ILoadDataListener {

	@Override
	public void loadDataComplete(int actionId, Object data) {
		// A null data means the load failed, and only that case gives the user feedback; any other
		// value is just logged.
		Log.d("BaseActivity", data+"");
		if(data==null){
			showShortMessage("网络连接失败！请重试！");
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void closeDialog(Dialog dialog){
		// cancel() also triggers any cancel listener on the dialog; a null dialog is ignored.
		if(dialog!=null){
			dialog.cancel();
		}
	}
	
	/**
	 * 弹出对话框
	 */
	public void openDialog(Dialog dialog){
		// The isShowing check stops a second call from re-showing a dialog that is already open.
		if(dialog!=null&&!dialog.isShowing()){
			dialog.show();
		}
	}
	
	public void showShortMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showLongMessage(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater=getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id=item.getItemId();
		Intent intent=new Intent();
		// Logout and exit only set a SysApp flag and finish this screen; the rest of the back
		// stack closes itself in onResume as each activity comes to the front.
		switch(item_id){
			case R.id.logout:
				((SysApp)getApplicationContext()).setExitToLogin(true);
				Log.e("onClick logout", ((SysApp)getApplicationContext()).isExitToLogin()+"");
				finish();
				break;
			case R.id.exit:
				((SysApp)getApplicationContext()).setExit(true);
				Log.e("onClick exit", ((SysApp)getApplicationContext()).isExit()+"");
				finish();
				// Exit also calls MyApplication's exit, in addition to the flag that onResume
				// checks.
				MyApplication.getInstance().exit();
				break;
			case R.id.sysconfig:
				intent.setClass(this, SystemConfig.class);
				startActivity(intent);
				break;
		}
		return true;
	}
	
	/**
	 * 常用数据取得与保存
	 */	
	public String getPreference(String key, String defaultValue){
		// Both helpers use one private preferences file named after the package, so a value stored
		// by setPreference is read back here by any subclass.
		SharedPreferences settings=getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	
	public void setPreference(String key, String value){
		SharedPreferences settings=getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	/**
	 * 常用数据取得与保存（跨应用）
	 */	
	public String getPreference(String key, String defaultValue, String context){
		// The third argument names a preferences file inside the other package; if that package
		// cannot be opened, the exception is swallowed and defaultValue is returned.
		String result=defaultValue;
		Context otherContext=null;
		try{
			otherContext=createPackageContext("com.melnetor.PocketYcdzy", Context.MODE_WORLD_WRITEABLE);
		}
		catch(Exception e){
			
		}
		if(otherContext!=null){
			SharedPreferences settings=otherContext.getSharedPreferences(context, MODE_PRIVATE);
			result=settings.getString(key, defaultValue);
		}
		return result;
	}

	public void setPreference(String key, String value, String context){

		Context otherContext=null;
		try{
			otherContext=createPackageContext("com.melnetor.PocketYcdzy", Context.MODE_WORLD_WRITEABLE);
		}
		catch(Exception e){}
		// When the other package cannot be opened, the write is skipped with no signal to the
		// caller.
		if(otherContext!=null){
			SharedPreferences settings=otherContext.getSharedPreferences(context, MODE_PRIVATE);
			SharedPreferences.Editor editor=settings.edit();
			editor.putString(key, value);
			editor.commit();
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets MyApplication reach every screen; setCurClass records which screen is
		// in front.
		MyApplication.getInstance().addActivity(this);
		((SysApp)getApplicationContext()).setCurClass(this.getClass());
	}
	
	@Override
	public void onRestart() {
		// onCreate does not run when returning to a stopped activity, so the current class is
		// recorded again here.
		super.onRestart();
		((SysApp)getApplicationContext()).setCurClass(this.getClass());
	}
	
	@Override
	public void onPause() {
		// onPause and onStop both record this class as paused.
		super.onPause();
		((SysApp)getApplicationContext()).setPauseClass(this.getClass());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		((SysApp)getApplicationContext()).setPauseClass(this.getClass());
	}
	
	@Override
	public void finish() {
		Log.e("my", this.getClass().getName());
		// Leaving Main clears the exit flag so the next launch is not closed at once; the test
		// matches any class name ending in Main.
		if(this.getClass().getName().endsWith("Main")){			
			((SysApp)getApplicationContext()).setExit(false);
		}
		// On a pending logout from Main, Login is started and the flag cleared before the nested
		// finish(), so that call re-enters this method with the flag already false and does not
		// repeat the branch.
		if(((SysApp)getApplicationContext()).isExitToLogin()&&this.getClass().getName().endsWith("Main")){
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			((SysApp)getApplicationContext()).setExitToLogin(false);
			finish();
		}		
		super.finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The exit flag wins: every screen that resumes while it is set finishes immediately.
		if(((SysApp)getApplicationContext()).isExit()){
			Log.e("exit", this.getClass().getName());
			finish();
		}
		else{
			if(((SysApp)getApplicationContext()).isExitToLogin()){
				Log.e("base", this.getClass().getName());
				// Non-Main screens finish and return, so the stack unwinds down to Main, which
				// then starts Login and clears the flag.
				if(!this.getClass().getName().endsWith("Main")){
					finish();
					return;
				}
				else{
					Intent intent = new Intent();
					intent.setClass(this, Login.class);
					startActivity(intent);
					((SysApp)getApplicationContext()).setExitToLogin(false);
					finish();	
				}
				
			}
			// If neither flag stopped this screen, SysApp may supply an intent that forces a new
			// login, started with request code 10.
			Intent intent=((SysApp)getApplicationContext()).reLoginActivity();
			if(intent!=null){
				startActivityForResult(intent, 10);
			}
		}
	}
	
	/**
	 * 获取屏幕尺寸
	 * @return
	 */
	public int getHeight() {
		// Returns the longer side whatever the orientation: 480x800 and 800x480 both give 800.
		WindowManager windowManager = getWindowManager();
		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		return w>h?w:h;
	}
	
	/**
	 * Posts a multipart/form-data body to UPLOAD_URL with two parts, a text field path and the
	 * file as file1, with headers and path encoded in GBK. It returns true once the response has
	 * been read, whatever its content; any exception shows a dialog and returns false. The network
	 * I/O runs on the calling thread.
	 */
	public boolean uploadFile(String path, File file){
		// 回车
		String end = "\r\n";
		String twoHyphens = "--";	
		// A random UUID boundary is unlikely to occur inside the file bytes, where it would end
		// the part early.
		String boundary = UUID.randomUUID().toString();
		try{
			URL url = new URL(Constants.UPLOAD_URL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// 使用POST方法
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "GBK");
			con.setRequestProperty("Content-Type", "multipart/form-data;" +
					"boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Each part opens with -- plus the boundary, and a blank line separates the part's
			// headers from its content.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.write(("Content-Disposition: form-data; name=\"path\"" + end + end + path).getBytes("GBK"));
			ds.writeBytes(end);
			
			ds.writeBytes(twoHyphens + boundary + end);
			
			ds.write(("Content-Disposition: form-data;" + "name=\"file1\";filename=\"" + file.getName() + "\"" + end).getBytes("GBK"));
			ds.writeBytes("Content-Type: application/octet-stream; charset=GBK" + end);
			ds.writeBytes(end);
			
			// 得到文件的二进制流
			FileInputStream fStream = new FileInputStream(file);
			// 设置每次写入1024bytes
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			
			// 从文件读取数据至缓冲区
			while ((length = fStream.read(buffer)) != -1){
				// 将资料写入DataOutputStream中
				ds.write(buffer, 0, length);
			}			
			ds.writeBytes(end);
			// The closing delimiter adds a trailing -- after the boundary to mark the end of the
			// body.
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
	
			// 关闭流
			fStream.close();
			ds.flush();
			// 读取响应内容
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			while (true) {				
				int ch = is.read();
				if (ch != -1){
					b.append((char) ch);
				}
				else{
					break;
				}
			}
			Log.e("result", b.toString());
			is.close();
			ds.close();
			con.disconnect();
			return true;
		}
		catch(Exception e){
			showDialog("上传失败，" + e);
			return false;
		}
		
	}
	
	private void showDialog(String mess){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle("提示").setMessage(mess)
		       .setNegativeButton("确定",new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}
	
	/**
	 * The database opens in the app's database area, and cached pages are read from
	 * getCacheDir()/webviewCache.
	 */
	private static final String CACHE_DATA_FILE = "webviewCache.db";
	private static final String WEB_VIEW_CACHE_PATH = "webviewCache";

	/**
	 * 处理网页缓存
	 * @param context
	 * @param url
	 * @param webkit
	 */
	public static void dealWebViewCache(Context context, String url, WebView webkit){
		// Looks up the cache record for url and may switch webkit to LOAD_DEFAULT: when the record
		// is more than five days old, or when the max-age found in the cached file exceeds the
		// seconds elapsed since lastmodify. In every other case, including a missing record, file
		// or max-age, the cache mode is left as the caller set it.
		String lastmodify = "";//最后修改时间
		String filepath = "";//html页面缓存文件地址
		Cursor c;
		SQLiteDatabase mDatabase;
		
		//1.读取sqlite缓存数据      
		mDatabase = context.openOrCreateDatabase(CACHE_DATA_FILE, Context.MODE_PRIVATE, null);
		if(mDatabase != null){	
			// Only rows whose lastmodify ends in GMT are taken, because that text is parsed with
			// new Date(String) below; only the first matching row is used.
			c = mDatabase.rawQuery(
					"SELECT filepath,lastmodify FROM cache WHERE lastmodify LIKE '%GMT' AND url = ?", new String[]{url});		
			if(c != null){				
				if(c.moveToFirst()){					
					filepath = c.getString(0);
					lastmodify = c.getString(1);		
					Log.e("BASE", filepath+" 1");
					Log.e("BASE", lastmodify+" 2");
					//缓存文件路径不为空时处理
					if(filepath != null && filepath.trim().length() > 0){
						Date localDate = new Date();
						Date serverDate = new Date(lastmodify);
						//本地和服务器的时间差（天）
						int days = DateHelper.getDaysDiff(localDate, serverDate);
						//本地减服务器 （分钟）再换算成秒，和缓存文件头部的比较
						int minutes = DateHelper.getMinutesDiff(localDate, serverDate)*60;
						
						//网页缓存相差超过5天，使用默认缓存模式
						if(days > 5){
							webkit.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
						}else{
							//2.读取缓存文件内容								
							String filename = context.getCacheDir()+File.separator+WEB_VIEW_CACHE_PATH+File.separator+filepath;								
							FileReader fis = null;
							BufferedReader reader = null;
							StringBuffer fileContentBuffer = new StringBuffer();
							try {
								fis = new FileReader(filename);
							    reader = new BufferedReader(fis);
								String tempString = null;
								int line = 1;
								// 一次读入一行，直到读入null为文件结束
								while ((tempString = reader.readLine()) != null) {
									fileContentBuffer.append(tempString);
									line++;
								}						
								reader.close();
								fis.close();
								
								//3.将缓存文件的内容正则解析 Cache-Control: max-age=300	
								String result = fileContentBuffer.toString();
								// The digits must be followed by a double quote, so max-age=300"
								// gives group 1 = 300.
								Pattern pat = Pattern.compile("max-age\\s*=\\s*([0-9]+)\\s*\"");  
								Matcher mat=pat.matcher(result);  
								if(mat.find()){  
									String res = mat.group(1); 
									res.replace(" ", "");
									res.replace("\"max-age=", "");
									res.replace("\"", "");
									int ageTime=Integer.parseInt(res); //传输的命令 单位是秒
									// With max-age 300 and a lastmodify 4 minutes old, 300 > 240
									// and LOAD_DEFAULT is set; at 6 minutes, 300 < 360 and the
									// mode is left unchanged.
									if(ageTime > minutes){
										webkit.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}finally{
								// reader is non-null only once both streams were opened, so both
								// are closed again here; closing an already closed reader has no
								// effect.
								if(reader != null){
									try {
										reader.close();
										fis.close();
									} catch (IOException e1) {
									}
								}		
							}
						}
					}
				}
				// The cursor is closed whether or not a row matched, and the database after it.
				c.close();		
			}	
			mDatabase.close();
		}
	}
	
}
