/*
 * Lets the user upload the app log after confirming in a two-button dialog. On confirmation, a
 * progress dialog appears and a worker thread reads the log path and the stored "_token"
 * preference. The worker wraps both in a ReqUploadLogEvt and passes it to CustomLoginHttpThread,
 * which posts its outcome to customLoginHandler. The handler closes the progress dialog and shows
 * a one-button dialog reporting success or failure. The alertDialog field holds the confirmation
 * dialog first and the result dialog afterwards. progressDialog is assigned before the request
 * starts, so it is already set when the handler runs.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqUploadLogEvt;
import com.welmerex.custom.login.http.event.RspUploadLogEvt;
import com.welmerex.gaea.client.html.js.JSLocTask;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;

public class UploadLogActivity extends Activity implements View.OnClickListener{
	
	private MyAlertDialog alertDialog;
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// The layout has to be set before initView runs, or its findViewById calls would find no
		// views.
		setContentView(R.layout.cuslogin_layout_uploadlog);		
		initView();
	      
	}
	
	private void initView(){
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(this);
		
		TextView cuslogin_header_title=(TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText("上传日志");
		
		Button but_uploadlog=(Button) findViewById(R.id.but_uploadlog);
		but_uploadlog.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.but_uploadlog:
			// The listener reaches the dialog through the alertDialog field, which holds this
			// dialog by the time any of its buttons is clicked.
			alertDialog = new MyAlertDialog(
					UploadLogActivity.this, "提示", "您确定要上传日志吗?",
					MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// button2 only closes the dialog, while button1 closes it and then
							// starts the upload.
							case R.id.button2: {
								alertDialog.dismiss();
								break;
							}
							case R.id.button1: {
								alertDialog.dismiss();
								toexcuteuploadLog();
								break;
							}
							default:
								break;
							}
						}
					});
			alertDialog.show();
			break;
		default:
			break;
		}
		
	}
	
	
	private void toexcuteuploadLog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("正在上传请稍候...");
		progressDialog.show(false);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				String locPath = JSLocTask.getLogPath();
				String auth_code = ActivityUtil.getPreference(UploadLogActivity.this, "_token", "");
			    ReqUploadLogEvt taskReq = new ReqUploadLogEvt(auth_code,locPath);
			    CustomLoginHttpThread customLoginHttpThread = new CustomLoginHttpThread(
			    		customLoginHandler, taskReq);
			    customLoginHttpThread.start();
			}
		}.start();
	}
	
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * and every dialog change it makes run on the UI thread, even though the request runs on a
	 * worker.
	 */
	private Handler customLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// CustomLoginHttpThread sets what to the request's command type. Only
			// GET_CUSTOM_UPLOADLOG_EVENT (5) is handled, and any other type is ignored.
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_UPLOADLOG_EVENT:
			{
				progressDialog.dismiss();
				alertDialog = new MyAlertDialog(UploadLogActivity.this,
						"提示", MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								
								case R.id.button3: {
									alertDialog.dismiss();
									break;
								}
								default:
									break;
								}
							}
						});
				RspUploadLogEvt customLoginEvt = (RspUploadLogEvt) msg.obj;
				// Success needs a non-null response, a valid result flag and a code of "0". A null
				// obj, a flag that is false or any other code shows the failure text. Writing
				// "0".equals(code) also copes with a null code.
				if (customLoginEvt != null && customLoginEvt.isValidResult()
						&& "0".equals(customLoginEvt.code)) {
					alertDialog.setMessage("日志上传成功");
				}else{
					alertDialog.setMessage("日志上传失败");
				}
				alertDialog.show();
				
				break;
			}
			default: {

			}
			}

		}
	};
}
