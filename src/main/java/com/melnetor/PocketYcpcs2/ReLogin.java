/*
 * Shows a password form under a custom title and checks that password on the server for the
 * username saved in preferences. httpHandler turns each reply into an Integer and hands it to
 * loadDataComplete. There, code 1 closes this screen with result 10, and the other listed codes
 * show a message. The exit button and the Back key both open one confirmation dialog; confirming
 * sets SysApp's exit flag and shuts down through MyApplication.
 */
package com.melnetor.PocketYcpcs2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.util.common.Constants;
import com.melnetor.util.httptask.HttpHandler;
import com.melnetor.util.httptask.HttpTask;
import com.melnetor.util.ui.BaseActivity;
import com.melnetor.util.ui.ProgressDlg;

import java.util.HashMap;
import java.util.Map;

/**
 * 重新登陆
 *
 */
public class ReLogin extends BaseActivity {

	private static final String TAG = "ReLogin";

	private EditText passwordEditText = null;
	ProgressDlg progressDlg = null;
	private TextView m_titlename=null;
	private Button btnReLogin = null;
	private Button btnExit = null;
	private String imsi = "";

	public HttpHandler httpHandler = new HttpHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			String result = getResult(msg);
			// The reply must be an integer string or Integer.valueOf throws; a null reply is
			// passed as null and skipped in loadDataComplete.
			loadDataComplete(msg.arg1, result == null ? null : Integer.valueOf(result));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 //实现activity页面管理
		 MyApplication.getInstance().addActivity(this);
		 
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// so these calls must keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.relogin);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_main);
		m_titlename=(TextView)this.findViewById(R.id.TitleName);
		m_titlename.setText("用户重新登录");
		
		passwordEditText = (EditText) findViewById(R.id.password);

		
		btnReLogin = (Button) findViewById(R.id.relogin);
		btnReLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkLogin();
			}
		});
		btnExit = (Button) findViewById(R.id.exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog();
			}
		});
		
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imsi = mgr.getSubscriberId();
		
		Log.d(TAG, "imsi=" + imsi);
	}

	public void checkLogin() {
		// An empty field sends nothing and opens no progress dialog; a password of spaces is not
		// empty and is sent.
		if (passwordEditText.getText().toString().equals("")) {
			showShortMessage("密码不能为空!");
		} else {

			progressDlg = new ProgressDlg(this);
			progressDlg.show();
			Map<String, String> params = new HashMap<String, String>();
			// Falls back to an empty username when none has been saved.
			params.put("operator_mobile", getPreference("username", ""));
			params.put("pwd", passwordEditText.getText().toString());
			new HttpTask(this, Constants.SERVICE_URL, params, httpHandler, Constants.CHECK_LOGIN).start();
		}
	}
	
	@Override
	public void loadDataComplete(int action,Object result) {
		super.loadDataComplete(action, result);
		if(result!=null){
			int check_result=(Integer) result;
			closeDialog(progressDlg);
			if (check_result==1) {
				// Result code 10 lets the starting activity tell a successful re-login apart from
				// other returns.
				setResult(10);
				finish();
			} else if (check_result==-1) {
				showLongMessage("用户名不存在！");
			} else if (check_result==-2) {
				showLongMessage("用户名与密码不匹配！");
			} else if (check_result==-3) {
				showLongMessage("无法连接数据库,请联系管理员！");
			} else if (check_result==-4) {
				// Codes not listed, such as 0, only close the progress dialog and show no message.
				showLongMessage("该工号与其他手机号码已绑定！");
			} 
		}
	}
	protected void dialog() { 
		   AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		   builder.setMessage("确定要退出吗?"); 
		   builder.setTitle("提示"); 
		   builder.setPositiveButton("确认", 
		     new android.content.DialogInterface.OnClickListener() { 
		      public void onClick(DialogInterface dialog, int which) { 
		       // The application context must be a SysApp for the cast below. The exit flag is set
		       // first, then this screen finishes, then MyApplication.exit runs.
		       dialog.dismiss(); 
		       ((SysApp)getApplicationContext()).setExit(true);
				
		   		ReLogin.this.finish();
		   		MyApplication.getInstance().exit();

		      } 
		     }); 

		   builder.setNegativeButton("取消", 
		     new android.content.DialogInterface.OnClickListener() { 
		      public void onClick(DialogInterface dialog, int which) { 
		       dialog.dismiss(); 
		      } 
		     }); 

		   builder.create().show(); 
		 } 
	@Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  if (keyCode == KeyEvent.KEYCODE_BACK) { 
	   dialog(); 
	  } 
	  // super.onKeyDown is never called and every key returns false; Back also opens the exit
	  // confirmation.
	  return false; 
	 } 
}
