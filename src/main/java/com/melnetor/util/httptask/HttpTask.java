/*
 * Runs one HTTP request on its own thread and hands the outcome back through an HttpHandler. run
 * completes a relative url with the server path, appends the operator id from SysApp as
 * operator_mobile unless the url already has it, sends GET or POST through HttpUtil, and posts a
 * Message whose what marks success or failure, whose arg1 carries the caller's action id, and
 * whose bundle key result holds the response text, null on failure. Starting it with start() keeps
 * the network call off the caller's thread.
 */
package com.melnetor.util.httptask;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.melnetor.PocketYcpcs2.SysApp;
import com.melnetor.util.common.Constants;

import java.util.Map;

public class HttpTask extends Thread{
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_FAILURE = 0;
	/** 异步请求的地址*/
	private String url = "";
	/** 异步请求的参数*/
	private Map params;
	/** 异步回调*/
	private HttpHandler httpHandler;	
	/** 异步请求的方法名*/
	private String method = "post";
	private static final String TAG = "HttpTask";
	private Context context;
	/**
	 * Returned in msg.arg1 so one handler can tell requests apart; it stays 0 with the
	 * constructors that take no action.
	 */
	private int action = 0;
	
	public HttpTask(Context context,String url, Map params, HttpHandler httpHandler) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.httpHandler = httpHandler;
		this.method = "post";
	}
	
	public HttpTask(Context context, String url, Map params, HttpHandler httpHandler, int action) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.httpHandler = httpHandler;
		this.method = "post";
		this.action = action;
	}
	
	public HttpTask(Context context, String url, Map params, HttpHandler httpHandler,String method) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.httpHandler = httpHandler;
		this.method = method;
	}
	
	public HttpTask(Context context, String url, HttpHandler httpHandler,int action) {
		this.context = context;
		this.url = url;
		this.params = null;
		this.httpHandler = httpHandler;
		this.method = "post";
		this.action = action;
	}

	public HttpTask(Context context,String url, HttpHandler httpHandler,int action,String method) {
		this.context = context;
		this.url = url;
		this.params = null;
		this.httpHandler = httpHandler;
		this.method = method;
		this.action = action;
	}
	
	@Override
	public void run() {
		HttpUtil httpUtils = new HttpUtil();
		//URL全路径
		if(this.url.indexOf("http://")==-1){
			this.url = Constants.SERVER_PATH + this.url;
		}
		//参数附加当前登录操作人员的ID
		if(this.url.indexOf("operator_mobile")==-1){
			String operator_id=((SysApp) context.getApplicationContext()).getOperatorId();
			if(this.url.indexOf("?")==-1)
				this.url+="?operator_mobile="+operator_id;
			else
				this.url+="&operator_mobile="+operator_id;
		}		
		Log.d(TAG, this.url);
		//post or get
		String result = null;
		// The comparison is case-sensitive, so only lowercase get uses doGet and every other value
		// posts.
		if (this.method.equals("get")) {
			result = httpUtils.doGet(this.url, this.params);	
		} else {
			result = httpUtils.doPost(this.url, this.params);	
		}
		
		Message msg = new Message();
		msg.arg1 = this.action;
		Bundle data = new Bundle();
		if (result != null) {
			msg.what = MSG_SUCCESS;
		} else {
			msg.what = MSG_FAILURE;
		}
		data.putString("result", result);
		msg.setData(data);
		// sendMessage queues the message on the handler's own thread, so handleMessage runs there
		// and not on this worker.
		httpHandler.sendMessage(msg);
	}

}
