/*
 * Shows a feedback form and, before it, asks a forum server whether the logged-in user still needs
 * a forum nickname. BBSRegisterCheck and tobbsregister each run a blocking HTTP GET on their own
 * worker thread. Each reports back only through message codes posted to customLoginHandler, which
 * runs on the UI thread and changes views, the submit button and isneedbbsRegister. sendAdvice
 * hands the feedback text to CustomLoginHttpThread, whose reply comes back to the same handler as
 * code 4. One progressDialog field is shared by all three flows.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqGetCustomAdviceEvt;
import com.welmerex.custom.login.http.event.RspGetCustomAdviceEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 意见反馈页面
 * 
 */
public class GetAdviceActivity extends Activity {
	/**
	 * 注册论坛检查成功
	 */
	public static final int REGISTER_CHECK_OK = 100;
	/**
	 * 注册论坛验证失败
	 */
	public static final int REGISTER_CHECK_FAIL = 101;

	public static final int REGISTER_BBS_OK = 102;

	public static final int REGISTER_BBS_FAIL = 103;

	/**
	 * Subtracted from the numeric login user id before DES encryption in both forum requests; an
	 * id that fails to parse becomes -1 minus this value.
	 */
	public static final Long BBS_UID_OFFSET = 4564823310322L;

	

	private EditText id_et_advice;

	private CustomDialog progressDialog; // 提交进度框

	private TextView tv_sendadvice = null; // 提交按钮

	private RelativeLayout relayout_advice; // 意见反馈区域
	private LinearLayout llayout_bbs;
	private EditText et_bbsname = null;
	/**
	 * Set only by a REGISTER_CHECK_OK reply and cleared by REGISTER_BBS_OK; while it is true the
	 * submit button runs the nickname registration instead of sending feedback.
	 */
	private boolean isneedbbsRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);

		setContentView(R.layout.cuslogin_layout_getadvice);
		initView();
		// The check starts as soon as the layout is bound, so the feedback form sits under the
		// progress dialog until the handler gets a reply.
		BBSRegisterCheck();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tv_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		tv_header_title.setText("意见反馈");
		ImageView img = (ImageView) findViewById(R.id.cuslogin_header_image2);
		img.setVisibility(View.GONE);

		tv_sendadvice = (TextView) findViewById(R.id.cuslogin_header_righttv);
		tv_sendadvice.setVisibility(View.VISIBLE);
		tv_sendadvice.setText("提交");
		tv_sendadvice.setCompoundDrawables(null, null, null, null);
		tv_sendadvice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled at once so a second tap cannot start a parallel request. Each
				// validation failure and each failure reply re-enables it, while a successful
				// feedback send leaves it disabled because the dialog then closes the activity.
				tv_sendadvice.setEnabled(false);
				if (isneedbbsRegister) {
					tobbsregister();
				} else {
					sendAdvice();
				}

			}
		});
		id_et_advice = (EditText) findViewById(R.id.id_et_advice);
		relayout_advice = (RelativeLayout) findViewById(R.id.id_relayout_advice);
		llayout_bbs = (LinearLayout) findViewById(R.id.id_llayout_bbs);
		et_bbsname = (EditText) findViewById(R.id.id_et_bbsname);
		et_bbsname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String tmpsrt = et_bbsname.getText().toString();
				String bbsnametr = CusloginUtil.filterbbsname(tmpsrt.toString());
				// Replacing the text calls this listener again, but the filtered text then equals
				// itself, so the loop stops after one extra pass; the cursor is moved to the end
				// because setText resets it.
				if (!tmpsrt.equals(bbsnametr)) {
					et_bbsname.setText(bbsnametr);
					et_bbsname.setSelection(bbsnametr.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * 查询用户是否已经注册
	 */
	private void BBSRegisterCheck() {

		showBBScheckDialog();
		// Network work runs off the UI thread; results reach the views only as message codes on
		// customLoginHandler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				HttpClient client = new DefaultHttpClient();
				try {
					// 生成对应的url地址
					String userId = CustomLoginGlobal.getGlobal()
							.getLoginUserId(GetAdviceActivity.this);
					// Both forum requests derive the uid value the same way, so a change here must
					// be made in tobbsregister too.
					DesUtils desUtil = new DesUtils("changeme");
					String enc = desUtil.encrypt(String.valueOf(Utils
							.parseToLong(userId, -1L)
							- BBS_UID_OFFSET));
					// A null from encrypt is treated as a failed check and is not retried.
					if (enc == null) {
						Log.debugMessage("获取用户UID失败，非法的授权信息！");
						customLoginHandler
								.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_FAIL);
						return;

					}
					HttpGet get = new HttpGet(
							"http://bbs.example/plugin.php?id=forum:token&uid="
									+ enc);
					HttpResponse respone = client.execute(get);
					if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 解析返回结果
						ByteArrayOutputStream bos = new ByteArrayOutputStream(
								1024);
						respone.getEntity().writeTo(bos);
						byte[] strByte = bos.toByteArray();
						if (strByte != null) {
							String rsp = new String(strByte, "UTF-8");
							Log.debugMessage("查询用户授权信息内容：" + rsp);
							// Only a body of exactly "0" shows the nickname panel; any other body,
							// a non-200 status or an exception yields REGISTER_CHECK_FAIL, which
							// leaves the feedback form in place.
							if ("0".equals(rsp)) {
								customLoginHandler
										.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_OK);
							} else {
								customLoginHandler
										.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_FAIL);
							}
						} else {
							customLoginHandler
									.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_FAIL);
						}

					} else {
						customLoginHandler
								.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_FAIL);
					}
				} catch (Exception e1) {
					customLoginHandler
							.sendEmptyMessage(GetAdviceActivity.REGISTER_CHECK_FAIL);
				} finally {
					// Runs on every path, including the early return after a failed encryption, so
					// each client's connections are released.
					client.getConnectionManager().shutdown();
				}
			}

		}.start();
	}

	/**
	 * Validates the nickname on the UI thread, then binds it on a worker thread. A body of "1"
	 * sends REGISTER_BBS_OK with success text, "01" sends REGISTER_BBS_FAIL with a
	 * duplicate-nickname text, and any other body sends REGISTER_BBS_FAIL with no obj, so the
	 * handler shows its default text.
	 */
	private void tobbsregister() {
		String bbsname = et_bbsname.getText().toString();
		if (bbsname != null && bbsname.length() > 0) {
			// Example: "abc" (3 characters) is rejected here with a toast and "abcd" passes; the
			// length is counted after the TextWatcher's filtering.
			if (bbsname.length() < 4) {
				Toast.makeText(this, "昵称长度最少四个字符!", Toast.LENGTH_SHORT).show();
				tv_sendadvice.setEnabled(true);
			} else {
				// 向后台发送验证 需要进行UID和昵称关联
				showBBScheckDialog();
				new Thread() {
					@Override
					public void run() {
						super.run();
						HttpClient client = new DefaultHttpClient();
						try {
							// 生成对应的url地址
							String userId = CustomLoginGlobal.getGlobal()
									.getLoginUserId(GetAdviceActivity.this);
							DesUtils desUtil = new DesUtils("changeme");
							String enc = desUtil.encrypt(String.valueOf(Utils
									.parseToLong(userId, -1L)
									- BBS_UID_OFFSET));
							if (enc == null) {
								Log.debugMessage("注册时获取用户UID失败，非法的授权信息！");
								customLoginHandler
										.sendEmptyMessage(GetAdviceActivity.REGISTER_BBS_FAIL);
								return;
							}
							HttpGet get = new HttpGet(
									"http://bbs.example/plugin.php?id=forum:quickbind&code="
											+ enc + "&name=" + URLEncoder.encode(bbsname, "UTF-8"));
							HttpResponse respone = client.execute(get);

							if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								// 解析返回结果
								ByteArrayOutputStream bos = new ByteArrayOutputStream(
										1024);
								respone.getEntity().writeTo(bos);
								byte[] strByte = bos.toByteArray();
								Message msg = new Message();
								if (strByte != null) {
									String rsp = new String(strByte, "UTF-8");
									Log.debugMessage("注册用户信息内容：" + rsp);
									if ("1".equals(rsp)) {
										msg.obj = "用户论坛注册成功!";
										msg.what = GetAdviceActivity.REGISTER_BBS_OK;
										customLoginHandler.sendMessage(msg);
										return;
									} else if ("01".equals(rsp)) {
										msg.obj = "昵称已经存在!";
										msg.what = GetAdviceActivity.REGISTER_BBS_FAIL;
										customLoginHandler.sendMessage(msg);
										return;
									} else {
										customLoginHandler
												.sendEmptyMessage(GetAdviceActivity.REGISTER_BBS_FAIL);
										return;
									}
								} else {
									msg.obj = "用户论坛注册失败，请重试!";
									msg.what = GetAdviceActivity.REGISTER_BBS_FAIL;
									customLoginHandler.sendMessage(msg);
									return;
								}

							}
							// Reached only when the status is not 200, since every branch inside
							// the status check returns.
							customLoginHandler
									.sendEmptyMessage(GetAdviceActivity.REGISTER_BBS_FAIL);

						} catch (Exception e1) {
							customLoginHandler
									.sendEmptyMessage(GetAdviceActivity.REGISTER_BBS_FAIL);
						} finally {
							client.getConnectionManager().shutdown();
							dismissProgressDialog();
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(this, "请输入您的昵称!", Toast.LENGTH_SHORT).show();
			tv_sendadvice.setEnabled(true);
		}

	}

	/**
	 * 发送意见
	 */
	private void sendAdvice() {

		// Empty text shows a toast and re-enables submit without sending any request.
		String content = id_et_advice.getText().toString();
		if (content != null && content.length() > 0) {
			showProgressDialog();
			// The stored "_token" preference is sent as the auth code together with the content.
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			ReqGetCustomAdviceEvt customLogin = new ReqGetCustomAdviceEvt(
					auth_code, content);
			CustomLoginHttpThread customloinghttpthread = new CustomLoginHttpThread(
					customLoginHandler, customLogin);
			customloinghttpthread.start();

		} else {
			Toast.makeText(this, "请输入您的宝贵意见!", Toast.LENGTH_SHORT).show();
			tv_sendadvice.setEnabled(true);

		}

	}



	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there; the worker threads reach the views only through it.
	 */
	private Handler customLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_CHECK_OK:
				// 显示一个提示注册界面
				relayout_advice.setVisibility(View.GONE);
				llayout_bbs.setVisibility(View.VISIBLE);
				isneedbbsRegister = true;
				dismissProgressDialog();
				break;
			// Failure only hides the dialog; isneedbbsRegister stays false, so submit sends
			// feedback directly.
			case REGISTER_CHECK_FAIL:
				dismissProgressDialog();
				break;
			case REGISTER_BBS_OK:
				dismissProgressDialog();
				tv_sendadvice.setEnabled(true);
				relayout_advice.setVisibility(View.VISIBLE);
				llayout_bbs.setVisibility(View.GONE);
				isneedbbsRegister = false;
				Toast.makeText(GetAdviceActivity.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			case REGISTER_BBS_FAIL:
				dismissProgressDialog();
				tv_sendadvice.setEnabled(true);
				String mes = "用户论坛注册失败";
				// A message with no obj, or one whose text is empty, falls back to the generic
				// failure text.
				if (msg.obj != null && String.valueOf(msg.obj).length() > 0) {
					mes = String.valueOf(msg.obj);
				}
				Toast.makeText(GetAdviceActivity.this, mes, Toast.LENGTH_SHORT)
						.show();
				break;
			// Code 4 carries the RspGetCustomAdviceEvt result of the CustomLoginHttpThread
			// request; the cast relies on msg.obj having that type.
			case 4: // 意见反馈请求的返回结果
				dismissProgressDialog();
				RspGetCustomAdviceEvt customLoginEvt = (RspGetCustomAdviceEvt) msg.obj;
				if (customLoginEvt.isValidResult()) {
					String code = customLoginEvt.code;
					// Code "1" means success and opens a dialog whose button closes both the
					// dialog and the activity. Any other code shows the server message or a
					// default. A result that is not valid is reported as a network failure.
					if ("1".equals(code)) {
						alertDialog = new MyAlertDialog(
								GetAdviceActivity.this,
								"提示",
								"反馈提交成功！谢谢您的反馈，请关注示例论坛查看我们的回复！",
								com.welmerex.gaea.client.view.MyAlertDialog.TYPE_ONE,
								new MyAlertDialog.MyAlertDialogListener() {

									@Override
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.button3:
											alertDialog.dismiss();
											finish();
											break;
										default:
											break;
										}
									}
								});
						alertDialog.show();
					} else {

						String message = customLoginEvt.message;
						if (message == null || message.length() == 0) {
							message = "意见反馈发送失败！";
						}

						Toast.makeText(GetAdviceActivity.this, message,
								Toast.LENGTH_SHORT).show();
						tv_sendadvice.setEnabled(true);
					}
				} else {
					Toast.makeText(GetAdviceActivity.this,
							"网络连接失败!", Toast.LENGTH_SHORT)
							.show();
					tv_sendadvice.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};
/**
 * Kept in a field so the listener passed to its own constructor can dismiss it.
 */
private MyAlertDialog alertDialog;
	/**
	 * Both show methods store their new dialog in progressDialog, the one field that
	 * dismissProgressDialog closes.
	 */
	private void showProgressDialog() {
		this.progressDialog = new CustomDialog(this);
		this.progressDialog.setMessage("正在发送请稍候...");
		this.progressDialog.show(false);

	}
	private void showBBScheckDialog() {
		this.progressDialog = new CustomDialog(this);
		this.progressDialog.show(false);

	}
	/**
	 * Nulling the field makes a repeated call do nothing, as happens when tobbsregister's finally
	 * block and the handler both dismiss.
	 */
	private void dismissProgressDialog() {
		if (null != this.progressDialog) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

}
