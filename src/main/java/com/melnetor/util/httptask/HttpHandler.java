/*
 * Receives HttpTask results on the handler's thread: it reads the result string from the message
 * bundle and shows a network-failure toast when it is null, and getResult exposes the same bundle
 * key to callers.
 */
package com.melnetor.util.httptask;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class HttpHandler extends Handler {
	private Context context;

	public HttpHandler(Context context){
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String result = getResult(msg);
		if (result == null) {
			// 服务异常
			Toast.makeText(context, "网络连接失败！请重试！", Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	public String getResult(Message msg) {
		return msg.getData().getString("result");
	}
}
