/*
 * Progress dialog with a confirm button. It is built either from a context, using default Chinese
 * loading texts, or on top of an earlier dialog. In the second form the button cancels this dialog
 * and shows the earlier one again.
 */
package com.melnetor.util.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDlg extends ProgressDialog{
	private Context context;
	
	public ProgressDlg(Context context) {
		// The defaults are a "loading" title and a "please wait" message.
		this(context, "加载中", "请稍候...");		
	}
	
	public ProgressDlg(Context context, String title, String message) {
		super(context);
		this.context = context;
		// The back key can cancel it.
		setCancelable(true);
		setTitle(title);
		setMessage(message);		
		setButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}  
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	public ProgressDlg(final Dialog preDialog, String title) {
		this(preDialog, title, "请稍候...");
	}
	
	public ProgressDlg(final Dialog preDialog, String title, String message) {
		// The context is taken from preDialog, so preDialog must not be null.
		super(preDialog.getContext());
		setCancelable(true);
		setTitle(title);
		setMessage(message);		
		// confirming cancels this dialog and shows the previous one again
		setButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// A cancel through the back key does not reach this listener, so only the button
				// brings preDialog back.
				preDialog.show();
			}  
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
}
