/*
 * Hosts a server page in an Android WebView and lets the page's script reach native features.
 * onCreate reads intent extras for orientation, title bar, zoom and URL, and shows a black loading
 * WebView with a bundled page. It then builds the main WebView, which replaces the loading view
 * when a page finishes. Links outside SERVER_PATH and downloads go to other apps, alerts and
 * confirms become native dialogs, and prompts are cancelled. The inner JSInterface, registered as
 * "Android", opens pickers, the camera, child pages and uploads, and sends results back by
 * injecting JavaScript through runJS. photoFile links openCamera, onActivityResult and uploadFile,
 * so a photo is only uploaded after the camera has set it.
 */
package com.melnetor.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melnetor.PocketYcpcs2.R;
import com.melnetor.PocketYcpcs2.SysApp;
import com.melnetor.util.common.Constants;
import com.melnetor.util.common.DateHelper;
import com.melnetor.util.common.PictureCompressHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WebKit extends BaseActivity {
	/**
	 * Main view; it only becomes the content view in onPageFinished, so the loading view stays on
	 * screen until the first page ends.
	 */
	private WebView webkit;
	/**
	 * Black placeholder, shown at start and again while a refresh requested by a child page
	 * reloads.
	 */
	private WebView webkitLoading;
	/**
	 * Capture target set by openCamera, replaced by a compressed copy in onActivityResult and read
	 * by uploadFile; while it is null, uploadFile just submits the form.
	 */
	private File photoFile;
	private Uri photoURI;
	private String dom;
	
	/**
	 * One instance serves both page script, as "Android", and onActivityResult, which uses its
	 * runJS.
	 */
	private JSInterface jsInterface = new JSInterface();

	/**
	 * Used by JSInterface.uploadFile; progressDialog below is the one page script opens and closes
	 * with showDialog and closeDialog.
	 */
	private ProgressDlg processDlg;
	private ProgressDialog progressDialog;
	
	/**
	 * Scripting is on so the bundled loading page's own scripts can run.
	 */
	private void initWebkitLoading(){
		webkitLoading = new WebView(this);
		webkitLoading.setBackgroundColor(getResources().getColor(R.color.black));
		webkitLoading.getSettings().setJavaScriptEnabled(true);//设置浏览器支持JS
    	webkitLoading.setHorizontalScrollBarEnabled(false);//不显示水平滚动条
    	webkitLoading.setVerticalScrollBarEnabled(false);//不显示垂直滚动条
		webkitLoading.loadUrl("file:///android_asset/loading.html");
	}
	
	private void initWebkit(){
		webkit = new WebView(this);
		WebSettings webSettings = webkit.getSettings();
        webSettings.setJavaScriptEnabled(true);//设置浏览器支持JS
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        
    	// Zoom controls stay off unless the caller passes ALLOWZOOM as true.
    	boolean allowZoom = getIntent().getBooleanExtra("ALLOWZOOM", false);
        webSettings.setBuiltInZoomControls(allowZoom);//设置是否支持缩放   
        
        // LOAD_NO_CACHE makes every load and reload fetch fresh content from the server.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	webkit.setHorizontalScrollBarEnabled(false);//不显示水平滚动条
    	webkit.setVerticalScrollBarEnabled(false);//不显示垂直滚动条		
    	webkit.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				//服务器以外的网页交给浏览器打开，不带JS接口
				if(!url.startsWith(Constants.SERVER_PATH)){
					WebKit.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			@Override
		    public void onPageFinished(WebView view, String url) {
		    	Log.e("webkit", "onPageFinished");
		        super.onPageFinished(view, url);
		        // Runs on every finished page, reloads included, so it both swaps out the loading
		        // view and restores the main view after a refresh.
		        WebKit.this.setContentView(webkit);
		        webkit.requestFocus();
		    }  
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) { 
		    	Log.e("webkitURL", url); 
		        super.onPageStarted(view, url, favicon);  
		    }
    	});
    	
    	webkit.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view,String url,String message,final JsResult result) { 
				Log.e("webkit", "JSalert");
				AlertDialog.Builder  builder = new AlertDialog.Builder (WebKit.this); 
				builder.setTitle("提示对话框"); 
				builder.setMessage(message); 
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) { 
						result.confirm();//点击ok时，这是h5页面的代码开始执行，否则不执行
					} 
				});
				builder.setCancelable(false); 
				builder.create(); 
				builder.show();
				return true;
			}
			@Override 
			//通过JsResult告诉webview用户选择的是哪一个button
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult  result) {
				AlertDialog.Builder  builder = new AlertDialog.Builder (WebKit.this); 
				builder.setTitle("带选择的对话框"); 
				builder.setMessage(message); 
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) { 
						result.confirm(); 
					} 
				}); 
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) { 
						result.cancel(); 
					} 
				}); 
				builder.setCancelable(false); 
				builder.create(); 
				builder.show();
				return true;
			}		
			@Override     
			//拦截prompt对话框，不作显示，取消以免页面一直等待
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,  JsPromptResult result) { 
				result.cancel();
			    return true; 
			}
			
			@Override
			public void onProgressChanged(WebView view, final int newProgress){
				// The window progress bar runs from 0 to 10000 while newProgress runs from 0 to
				// 100, so 50 becomes 5000.
				WebKit.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);			
				super.onProgressChanged(view, newProgress);
			}
          
			@Override
			public void onReceivedTitle(WebView view, String title) {   
				WebKit.this.setTitle(title);
				super.onReceivedTitle(view, title);
			} 		
		});
    	
		// Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW.
		webkit.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				WebKit.this.startActivity(intent);
			}
		});

		webkit.addJavascriptInterface(jsInterface, "Android");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The orientation is requested before super.onCreate, and only when LANDSCAPE is true.
		boolean landscape = getIntent().getBooleanExtra("LANDSCAPE", false);
		if(landscape){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onCreate(savedInstanceState);
		
		String titleFlag = getIntent().getStringExtra("titleFlag");
		
		// Window features must be requested before content is set. A titleFlag of "0" removes the
		// title bar; any other value, or none, gives the custom one.
		if("0".equals(titleFlag)){
			requestWindowFeature(Window.FEATURE_NO_TITLE); //拿掉标题栏
		}else{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			// Content must be set before setFeatureInt can apply the custom title layout.
			setContentView(R.layout.webkit);
			
	        int resId;
	        // A height of 480 or more picks title_bar; a smaller height picks the mdpi layout.
	        if (getHeight()>=480) {
	        	resId=R.layout.title_bar;
	        } else {
	        	resId=R.layout.title_bar_mdpi;
	        }
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE ,resId);
	        
	        Button btnReturn=(Button) findViewById(R.id.titlebutton01);
	        btnReturn.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.e("Webkit", "关闭");
					// Finishing without setResult gives the caller RESULT_CANCELED, so the opener
					// does not reload.
					webkit.stopLoading();
					finish();
				}      	
	        });
        
	        String title=getIntent().getStringExtra("title");
	        TextView tvMainTitle=(TextView) findViewById(R.id.TitleName);
	        tvMainTitle.setText(title);
		}

		
        // The loading view goes up first; the main view is built and starts loading, then
        // onPageFinished replaces it.
        initWebkitLoading();
        setContentView(webkitLoading);
		initWebkit();
		String url = getIntent().getStringExtra("url");
		webkit.loadUrl(url);
	}	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent  data){
		super.onActivityResult(requestCode, resultCode, data);
		// This branch checks only resultCode, so any request that returns RESULT_OK takes the
		// photo path. The refresh branch needs request WEBKIT_OPEN and the WEBKIT_REFRESH code
		// that closeWebkit sets.
		if(resultCode == Activity.RESULT_OK){
			File dir=new File(Environment.getExternalStorageDirectory() + "/tplife");
			dir.mkdirs();
			SharedPreferences sp=this.getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
			String operator_id=sp.getString("username", "");
			// The compressed copy is written under tplife on external storage, named from the
			// stored username plus a yyMMddHHmmss stamp.
			File scalePhotoFile=new File(dir, operator_id + "camera"+DateHelper.getToday("yyMMddHHmmss")+".jpg");
			// Thresholds are checked from the largest down. A 5,000,000-byte photo fails the 8M
			// and 6M tests, matches 4M and is compressed with 0.7f and 70. A file of 2,000,000
			// bytes or less is kept as taken.
			if(photoFile.length() >8000000){
				photoFile = PictureCompressHelper.compressPic(photoFile, scalePhotoFile, 0.5f, 50);	
			}else if(photoFile.length() > 6000000){
				photoFile = PictureCompressHelper.compressPic(photoFile, scalePhotoFile, 0.6f, 60);	
			}else if(photoFile.length() > 4000000){
				photoFile = PictureCompressHelper.compressPic(photoFile, scalePhotoFile, 0.7f, 70);	
			}else if(photoFile.length() > 2000000){
				photoFile = PictureCompressHelper.compressPic(photoFile, scalePhotoFile, 0.8f, 80);	
			}
			String photoName = photoFile.getName();
			// The file name goes into a single-quoted JS string. It is added as text to element
			// imageName and set as the value of element imageName1.
			String js = " var imageName = document.createTextNode('图片名称:"+photoName+"'); "
						+"document.getElementById('imageName').appendChild(imageName); "
						+"document.getElementById('imageName1').value='"+photoName+"';";
			jsInterface.runJS(js);
		}else if(requestCode == Constants.WEBKIT_OPEN && resultCode == Constants.WEBKIT_REFRESH){
			Log.e("webkit", "刷新webkit");
			// The loading view is shown until the reload's onPageFinished restores the main view.
			setContentView(webkitLoading);
			webkit.reload();
		}
	}
	
	public class JSInterface{
		private DatePickerDialog dlgDate;
		private TimePickerDialog dlgTime;
		/**
		 * One Calendar is shared by every picker call. A later openDatePicker with an empty or
		 * unparsable date opens on the last date chosen or parsed.
		 */
		private Calendar c = Calendar.getInstance();
		/**
		 * The script is wrapped in a self-invoking function and loaded as a javascript: URL on the
		 * UI thread, since loadUrl belongs to that thread.
		 */
		private void runJS(final String script){
			WebKit.this.runOnUiThread(new Runnable(){
				public void run() {
					webkit.loadUrl("javascript:(function() { "+ script + "})()");
				}
			});
		}
		
		public void openDatePicker(final String domID,String date){
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
			// Only yyyy-MM-dd strings are parsed; a ParseException is swallowed and leaves the
			// Calendar as it was.
			if(date != null && !date.equals("")){
				try{
					c.setTime(df.parse(date));
				}catch(ParseException ex){}
			}
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			
			dlgDate = new DatePickerDialog(WebKit.this, new OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// The month is zero-based, as Calendar expects; the date is formatted back to
					// yyyy-MM-dd and written into the element named domID.
					c.set(year,monthOfYear,dayOfMonth);
					final String day = df.format(c.getTime());
					runJS("document.getElementById('"+ domID +"').value = '"+day+"';");				
				}
			}, mYear, mMonth, mDay);
			
			// The positive button forwards to the dialog's own onClick so OnDateSetListener fires,
			// then hides it; cancel only hides.
			dlgDate.setButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dlgDate.onClick(dlgDate, which);
					dlgDate.hide();
				}
		    });
		    dlgDate.setButton2("取消", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		dlgDate.hide();
		    	}
			});
			dlgDate.show();
		}
		
		public void openTimePicker(final String domID,String time){
			int hour = 0;
			int min = 0;
			// Expects "H:m". For "8:xx" the hour parses to 8 before the minute fails, so the
			// picker opens at 8:00; empty input opens at 0:00.
			if(time != null && !time.equals("")){
				try{
					hour = Integer.parseInt(time.split(":")[0]);
					min = Integer.parseInt(time.split(":")[1]);
				}catch(NumberFormatException ex){}
			}

			dlgTime = new TimePickerDialog(WebKit.this, new OnTimeSetListener(){ 
				public void onTimeSet(TimePicker view, int hour, int min) {
					String time = "";
					// Pads both parts to two digits, so 7 and 5 become "07:05".
					time += (hour < 10 ? "0" + hour : hour);
					time += ":";
					time += (min < 10 ? "0" + min : min);
					runJS("document.getElementById('"+ domID +"').value = '"+time+"';");
				}
			}, hour, min, true);
			
			dlgTime.setButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dlgTime.onClick(dlgTime, which);
					dlgTime.hide();
				}
		    });
			dlgTime.setButton2("取消", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		dlgTime.hide();
		    	}
			});
			dlgTime.show();
		}
		
		public void call(String phoneCode){
			((SysApp)getApplicationContext()).setCurClass(Uri.class);
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneCode));
			WebKit.this.startActivity(intent);
		}
		
		public void openCamera(String dom){
			WebKit.this.dom = dom;
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The full photo goes under yzmobile on external storage, named like the compressed
			// copy. Request code 1 returns to onActivityResult.
			File dir=new File(Environment.getExternalStorageDirectory() + "/yzmobile");
			if(!dir.exists()){
			     //如果文件夹不存在，则创建文件夹
			     dir.mkdir();
			}
			SharedPreferences sp=WebKit.this.getSharedPreferences("com.melnetor.PocketYcpcs2", MODE_PRIVATE);
			String operator_id=sp.getString("username", "");
			photoFile = new File(dir, operator_id + "camera"+DateHelper.getToday("yyMMddHHmmss")+".jpg");
			photoURI = Uri.fromFile(photoFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			WebKit.this.startActivityForResult(cameraIntent, 1);
		}
		
		public void uploadFile(){
			// The progress dialog wraps the upload. form1 is submitted only if the base uploadFile
			// to "upload/wap" returns true, or at once when there is no photo; the dialog is
			// closed either way.
			processDlg = new ProgressDlg(WebKit.this, "提交服务","请稍吿..");
			openDialog(processDlg);			
			if(photoFile != null){
				if(WebKit.this.uploadFile("upload/wap", photoFile)){
					runJS("document.getElementById('form1').submit();");
				}
				WebKit.this.closeDialog(processDlg);
			}else{
				runJS("document.getElementById('form1').submit();");
				WebKit.this.closeDialog(processDlg);
			}
		}
		
		public void openWebKit(String url,String title) throws UnsupportedEncodingException{
			Log.e("Webkit", title);
			Intent intent = new Intent();
			intent.setClass(WebKit.this, WebKit.class);
			// A relative URL gets SERVER_PATH in front. Opening with WEBKIT_OPEN lets the child's
			// closeWebkit(true) reload this page.
			if(!url.startsWith(Constants.SERVER_PATH)){
				url = Constants.SERVER_PATH+url;
			}
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			Log.e("url", url);
			WebKit.this.startActivityForResult(intent,Constants.WEBKIT_OPEN);			
		}
		
		public void loadWebkit(String url){
			// Same prefix rule, but the page loads in this view, posted to the UI thread.
			if(!url.startsWith(Constants.SERVER_PATH)){
				url = Constants.SERVER_PATH+url;
			}
			Log.e("loadWebkit url", url);
			final String page = url;
			WebKit.this.runOnUiThread(new Runnable(){
				public void run() {
					webkit.loadUrl(page);
				}
			});
		}
		
		/**
		 * The result code tells an opener from openWebKit whether to reload; the activity's own
		 * intent is sent back as data.
		 */
		public void closeWebkit(boolean needRefreshOpener){
			if(needRefreshOpener){
				setResult(Constants.WEBKIT_REFRESH, getIntent());
			}else{
				setResult(Constants.WEBKIT_NO_REFRESH, getIntent());
			}

			finish();
		}
		
		public void showDialog(String title){
			// Each call makes a new dialog that cannot be cancelled and replaces the reference, so
			// only the latest one can be closed by closeDialog.
			progressDialog = new ProgressDialog(WebKit.this);
			progressDialog.setMessage(title);
			progressDialog.setIndeterminate(false);  
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		public void closeDialog(){
			WebKit.this.closeDialog(progressDialog);
		}
		
		public void reLogin(){
			Log.e("js", "reLogin");
			((SysApp)getApplicationContext()).setExitToLogin(true);
			WebKit.this.finish();
		}
	}

}
