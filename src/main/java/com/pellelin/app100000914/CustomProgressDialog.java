/*
 * A dialog in the custom_dialog style whose progress_dialog layout is set at construction, so
 * setMessage can always find and change its message view.
 */
package com.pellelin.app100000914;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 自定义ProgressDialog: 样式custom_dialog, 布局progress_dialog.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
		setContentView(R.layout.progress_dialog);
	}

	public void setMessage(String message) {
		TextView msg = (TextView) findViewById(R.id.progress_dialog_msg);
		msg.setText(message);
	}
}
