/*
 * Shows a confirm dialog with a title, a message, confirm and cancel buttons and an optional third
 * button. Each setter works both before and after the dialog is created. Before onCreate the views
 * do not exist yet, so the value is kept in a field, and onCreate applies the stored values once
 * the layout is set. After onCreate the setters write straight to the views. The layout, default
 * or passed in, must contain every view id that onCreate looks up.
 */
package com.wellavan.lightapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

public class ConfirmDialog extends Dialog {
	Context context;
	private TextView title, message;
	private Button confirmBtn, cancelBtn, thirdBtn;
	private String titleinfo, msginfo, confirmmsg,cancelmsg,thirdmsg;
	private View.OnClickListener confrimListener,cancelListener,thirdListener;
	int layoutRes;

	public ConfirmDialog(Context context) {
		super(context);
		this.context = context;
		this.layoutRes = R.layout.wq_confirm_dialog;
	}

	public ConfirmDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	public ConfirmDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.wq_confirm_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.wq_confirm_cancel_btn);
		// All buttons get the same fixed ARGB text color; the third button gets it below when it
		// is shown.
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		title = (TextView) findViewById(R.id.wq_confirm_title);
		message = (TextView) findViewById(R.id.wq_confirm_info);

		if (titleinfo != null)
			title.setText(titleinfo);
		if (msginfo != null)
			message.setText(msginfo);
		// Text and listener are applied only as a pair, so text stored with a null listener leaves
		// the layout's own button text.
		if (confirmmsg != null && confrimListener != null) {
			confirmBtn.setText(confirmmsg);
			confirmBtn.setOnClickListener(confrimListener);

		}
		if (cancelmsg != null && cancelListener != null) {
			cancelBtn.setText(cancelmsg);
			cancelBtn.setOnClickListener(cancelListener);

		}
		// The third button and its separator line are only looked up and made visible when both
		// its text and its listener were stored beforehand.
		if (thirdmsg != null && thirdListener != null) {
			thirdBtn=(Button) findViewById(R.id.wq_confirm_third_btn);
			thirdBtn.setVisibility(View.VISIBLE);
			thirdBtn.setTextColor(0xFF1E90FF);
			LinearLayout ll=(LinearLayout) findViewById(R.id.wq_confirm_line);
			ll.setVisibility(View.VISIBLE);
			thirdBtn.setText(thirdmsg);
			thirdBtn.setOnClickListener(thirdListener);

		}

	}

	/**
	 * A null title view means onCreate has not run yet, so the text is kept for onCreate to apply.
	 */
	public void setTitle(String titl) {
		if (title == null)
			titleinfo = titl;
		else
			title.setText(titl);
	}

	public void setMessage(String msg) {
		if (message == null)
			msginfo = msg;
		else
			message.setText(msg);
	}

	public void setConfirmTextAndOnClickListener(String confirm,
			View.OnClickListener listener) {
		if (confirmBtn == null) {
			confirmmsg = confirm;
			confrimListener = listener;
		} else {
			confirmBtn.setText(confirm);
			confirmBtn.setOnClickListener(listener);
		}
	}
	public void setCancelTextAndOnClickListener(String confirm,
			View.OnClickListener listener) {
		if (cancelBtn == null) {
			cancelmsg = confirm;
			cancelListener = listener;
		} else {
			cancelBtn.setText(confirm);
			cancelBtn.setOnClickListener(listener);
		}
	}
	public void setThirdTextAndOnClickListener(String confirm,
			View.OnClickListener listener) {
		if (thirdBtn == null) {
			thirdmsg = confirm;
			thirdListener = listener;
		} else {
			thirdBtn.setText(confirm);
			thirdBtn.setOnClickListener(listener);
		}
	}
}
