/*
 * Shows a dialog-style screen driven entirely by intent extras. onCreate hides the title, message,
 * input box and cancel button when their extras are missing or false. onClick reports the choice
 * through setResult before finishing. The caller's "position" extra is echoed back unchanged, so
 * the caller can tell which item the dialog was for.
 */
package com.wellavan.lightapp.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

/**
 * 对话框样式的提示界面：标题、提示文字，可带取消按钮和输入框。
 * 确定时返回 RESULT_OK，带输入内容 "edittext" 和调用方传入的 "position"。
 */
public class AlertDialog extends BaseActivity implements View.OnClickListener {
	/**
	 * Read on OK even when hidden, so an OK result always carries an "edittext" extra.
	 */
	private EditText editText;
	/**
	 * Defaults to true when the extra is missing. When false, both touches outside the dialog and
	 * the back key are blocked.
	 */
	private boolean isCancelable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_alert_dialog);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		boolean cancel = intent.getBooleanExtra("cancel", false);
		boolean editTextShow = intent.getBooleanExtra("editTextShow", false);
		isCancelable = intent.getBooleanExtra("isCancelable", true);
		setFinishOnTouchOutside(isCancelable);

		TextView titleView = (TextView) findViewById(R.id.title);
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		TextView msgView = (TextView) findViewById(R.id.alert_message);
		if (msg != null) {
			msgView.setText(msg);
		} else {
			msgView.setVisibility(View.GONE);
		}
		editText = (EditText) findViewById(R.id.edit);
		editText.setVisibility(editTextShow ? View.VISIBLE : View.GONE);

		Button okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(cancel ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			Intent data = new Intent();
			data.putExtra("edittext", editText.getText().toString());
			// Comes back as -1 when the caller passed no position.
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.btn_cancel:
			// Closing through back or an outside touch sets no result, so the caller sees
			// RESULT_CANCELED then as well.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不可取消时（如账号在别处登录的下线通知）返回键无效，只能点确定
		if (keyCode == KeyEvent.KEYCODE_BACK && !isCancelable) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
